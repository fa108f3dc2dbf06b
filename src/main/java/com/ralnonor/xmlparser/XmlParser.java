package com.ralnonor.xmlparser;

import com.ralnonor.xmlparser.objectmodel.ObjectModelBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * XMLParser - This is the top level XML parser class.
 * <p/>
 * Once an instance of this class has been created parse(InputStream) should
 * be called. When parsing it will call methods in the ObjectModelBuilder
 * given to the constructor at various stages of the parse.
 */
public final class XmlParser {

    /** The reader used for this parser */
    private Reader reader;

    /** The delegate used for calling the appropriate XML Event methods on */
    private ObjectModelBuilder handler;

    /** The root tag we are looking for the end element to throw an end
     * parse exception.
     * @see ParseStopException
     */
    private String rootTag = null;

    /** How many elements named rootTag are open; the parse stops when the last of them ends. */
    private int rootDepth = 0;

    /** If true assumes the document is UTF-8 encoded */
    private boolean utf8;

    /**
     * The InputStream being parsed.
     */
    private InputStream inputStream;

    /** If true tag names are converted to lower case */
    private boolean lowerCaseTags;

    /**
     * Create a parser which reports the parse events to the given builder.
     *
     * @param handler The builder receiving the parse events
     */
    public XmlParser(ObjectModelBuilder handler) {
        // Tag names are lower-cased by default, so handlers compare against lower-case names.
        // Attribute names are left as written.
        super();
        this.handler = handler;
        this.lowerCaseTags = true;
    }

    /**
     * Read a character from the reader, decoding UTF-8 sequences if utf8
     * is set.
     *
     * @return The char read or -1 if none could be read
     * @throws java.io.IOException Thrown if a problen occured
     *         with reading from the Reader or InputStream
     *         set in this object
     */
    private int readChar() throws IOException {
        // Stays -1 when the lead byte matches none of the UTF-8 patterns below, and callers treat
        // -1 as end of input.
        int nextChar = -1;
        int nextByte;

        if ((nextByte = reader.read()) == -1) {
            return -1;
        }

        // When utf8 is false, the reader's own decoding is used and each char is returned
        // unchanged.
        if (!utf8) {
            // Not UTF-8 - return the value as read
            return nextByte;
        }

        // Deal with UTF-8
        nextByte = nextByte & 255;
        if ((nextByte & 128) == 0) {
            nextChar = nextByte;
        } else {
            if ((nextByte & 248) == 240) {
                nextByte = nextByte & 31;
                nextChar = nextByte << 6;
                nextByte = reader.read() & 255;

                if ((nextByte & 192) != 128) {
                    throw new IOException("Invalid UTF-8 format");
                }

                nextByte = nextByte & 63;
                nextChar = nextChar + (nextByte << 6);

                nextByte = reader.read() & 255;

                if ((nextByte & 192) != 128) {
                    throw new IOException("Invalid UTF-8 format");
                }

                nextByte = nextByte & 63;
                nextChar = nextChar + (nextByte << 6);

                nextByte = reader.read() & 255;

                if ((nextByte & 192) != 128) {
                    throw new IOException("Invalid UTF-8 format");
                }

                nextByte = nextByte & 63;
                nextChar += nextByte;
            } else if ((nextByte & 240) == 224) {
                nextByte = nextByte & 31;
                nextChar = nextByte << 6;
                nextByte = reader.read() & 255;
                if ((nextByte & 192) != 128) {
                    throw new IOException("Invalid UTF-8 format");
                }

                nextByte = nextByte & 63;
                nextChar = nextChar + (nextByte << 6);

                nextByte = reader.read() & 255;
                if ((nextByte & 192) != 128) {
                    throw new IOException("Invalid UTF-8 format");
                }

                nextByte = nextByte & 63;
                nextChar += nextByte;
            } else if ((nextByte & 224) == 192) {
                // Two-byte sequence. For example, 0xC3 0xA9 gives (3 << 6) + 0x29 = 0xE9.
                nextByte = nextByte & 31;
                nextChar = nextByte << 6;
                // Masking with 255 turns end of stream (-1) into 255. That fails the continuation
                // check, so a truncated sequence throws IOException instead of returning -1.
                nextByte = reader.read() & 255;

                // Every continuation byte must have the form 10xxxxxx.
                if ((nextByte & 192) != 128) {
                    throw new IOException("Invalid UTF-8 format");
                }

                nextByte = nextByte & 63;
                nextChar = nextChar + nextByte;
            }
        }

        return nextChar;
    }

    /**
     * Read all the data until termChar is reached from the InputStream into a
     * String.
     *
     * @param termChar The character which when reached the read is stopped
     * @return The characters read before termChar
     * @throws java.io.IOException   There was a problem reading the InputStream
     * @throws com.ralnonor.xmlparser.ParseStopException
     *                               If there was no data to read
     */
    private String readUntil(char termChar) throws IOException, ParseStopException {
        StringBuffer chars = new StringBuffer();
        int nextByte;

        // Check the first char read so we know when to throw a
        // ParseStopException if the InputStream has
        // ended.
        if ((nextByte = readChar()) == -1) {
            // Nothing to read at the very start is the only end-of-input signal here. It
            // propagates to parseReader, which treats it as the normal end of the parse.
            throw new ParseStopException();
        }

        // Loop until we hit the terminating character
        while (nextByte != -1 && nextByte != termChar) {
            chars.append((char) nextByte);
            nextByte = readChar();
        }

        if (nextByte != -1 && nextByte != '>' && nextByte != '<') {
            // The terminator was eaten so readd it
            chars.append((char) nextByte);
        }
        return chars.toString();
    }

    private static boolean isWhitespace(char space) {
        return ((space == ' ') || (space == '\t') || (space == '\r') || (space == '\n'));
    }

    /**
     * Convert a string of attributes into a Hashtable
     *
     * @param attrs The String of attributes
     * @return Hashtable containing attributes as key-value pairs
     */
    private Hashtable parseAttributes(String attrs) {
        // For example, a="1" b='x y' c=2 gives {a=1, b=x y, c=2}. An unquoted value ends at
        // whitespace and a quoted one at its matching quote. A repeated name overwrites the
        // earlier value.
        Hashtable attributesHash = new Hashtable();
        int strLength = attrs.length();

        int i = 0;
        while (i < strLength) {
            StringBuffer buffer = new StringBuffer();
            char currentChar = attrs.charAt(i);

            // Skip leading whitespace
            while (isWhitespace(currentChar)) {
                i = i + 1;
                if (i == strLength) {
                    break;
                }
                currentChar = attrs.charAt(i);
            }

            // If run out of string, end loop
            if ((currentChar == '>') || (i == strLength)) {
                break;
            }

            // Read the attribute name up to the '=' sign
            while (currentChar != '=') {
                buffer.append(currentChar);
                i = i + 1;
                if (i == strLength) {
                    break;
                }
                currentChar = attrs.charAt(i);
            }

            // If run out of string, end loop
            if (i == strLength) {
                // A trailing name with no '=' is dropped, and the attributes read so far are
                // returned.
                return attributesHash;
            }

            String name = buffer.toString().trim();

            // Move beyond the '=' sign
            i = i + 1;
            currentChar = attrs.charAt(i);

            // Skip whitespace between '=' sign and attribute value
            while (isWhitespace(currentChar)) {
                i = i + 1;
                if (i == strLength) {
                    break;
                }
                currentChar = attrs.charAt(i);
            }

            // Deal with quoting char
            int quoteType = 0;
            if (currentChar == '"') {
                quoteType = 1;
            } else if (currentChar == '\'') {
                quoteType = 2;
            }

            buffer = new StringBuffer();

            // The first char of an unquoted value was already read by the whitespace skip, so it
            // is kept here.
            if (quoteType == 0) {
                buffer.append(currentChar);
            }

            // read until the attribute value ends
            i = i + 1;
            while (i < strLength) {
                currentChar = attrs.charAt(i);
                i = i + 1;

                if (((quoteType == 0) && isWhitespace(currentChar))
                        || ((quoteType == 1) && (currentChar == '"'))
                        || ((quoteType == 2) && (currentChar == '\''))) {
                    break;

                } else {
                    buffer.append(currentChar);
                }
            }

            String value = buffer.toString();
            attributesHash.put(name, value);
        }

        return attributesHash;
    }

    private void processTag() throws IOException,
            ParseStopException {
        boolean isStart = true;
        boolean doEndTag = false;
        String tag = null;
        Hashtable attributesHash = null;

        // The body excludes both the '<' eaten by processText and the closing '>'.
        String tagValue = readUntil('>');

        // Processing instructions such as the XML declaration, and comments, DOCTYPE and CDATA
        // sections, produce no events.
        if (tagValue.startsWith("?") || tagValue.startsWith("!")) {
            return;
        }

        int start = 0;
        int end = tagValue.length();

        if (tagValue.startsWith("/")) {
            isStart = false;
            start = start + 1;
        }

        // A self-closing tag like <br/> yields startElement followed at once by endElement.
        if (tagValue.endsWith("/")) {
            doEndTag = true;
            end = end - 1;
        }

        tagValue = tagValue.substring(start, end);

        int i = 0;
        while (i < tagValue.length()) {
            char tagValueChar = tagValue.charAt(i);

            if (isWhitespace(tagValueChar)) {
                break;
            }

            i += 1;
        }

        tag = tagValue.substring(0, i);
        if (lowerCaseTags) {
            tag = tag.toLowerCase();
        }

        if (i != tagValue.length()) {
            // substring(i + 1) skips the single whitespace char that ended the tag name.
            attributesHash = parseAttributes(tagValue.substring(i + 1));
        }

        if (isStart) {
            // The first start tag seen becomes the root. Its matching end tag stops the parse, so
            // nothing after it is read.
            if (rootTag == null) {
                rootTag = tag;
            }
            if (tag.equals(rootTag)) {
                rootDepth++;
            }
            handler.startElement(tag, attributesHash);
        }

        if (doEndTag || !isStart) {
            handler.endElement(tag);

            if ((rootTag != null) && tag.equals(rootTag) && --rootDepth <= 0) {
                throw new ParseStopException();
            }
        }
    }

    private void processText() throws IOException,
            ParseStopException {
        // Text before the first tag is passed on too. The builder ignores it while no element is
        // open.
        String cdata= readUntil('<');
        handler.appendText(cdata);
    }

    public final void parse(InputStream inputStream)
            throws IOException {
        this.inputStream = inputStream;
        InputStreamReader inputStreamReader = new InputStreamReader(this.inputStream);
        parseReader(inputStreamReader);
    }

    private void parseReader(Reader reader)
            throws IOException {
        this.reader = reader;

        try {
            // Text and tags alternate: each text read eats the next '<', and each tag read eats
            // its '>'. The loop ends only through ParseStopException, from end of input or from
            // the root's end tag.
            while (true) {
                // Process text blocks until we hit an end of the input stream 
                // or run out of text blocks
                processText();

                // Process tags until we run out of tags or the end of stream is reached
                processTag();
            }
        } catch (ParseStopException parseStop) { /* End of the parse */ }
    }
}
