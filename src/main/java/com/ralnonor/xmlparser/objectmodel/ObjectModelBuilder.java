package com.ralnonor.xmlparser.objectmodel;

import com.ralnonor.xmlparser.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * This builds an object model from an XML source.
 */

public final class ObjectModelBuilder {

    /** A pointer to the root element of the xml document */
    private XmlElement rootElement;

    /**
     * A pointer to the current element in the parsing structure which tags are
     * added under
     */
    private XmlElement currentElement = null;

    /**
     * Parse an InputStream, converting the XML into a Java Object Model.
     *
     * @param inputStream The InputStream to be parsed
     * @return The root element of the model
     * @throws java.io.IOException Thrown if a problen occured
     *                             with reading from the Reader or InputStream
     */
    public final XmlElement parse(InputStream inputStream)
            throws IOException {
        // A new parser is made on each call, so rootTag and the reader start fresh, and so does the
        // tree built here.
        rootElement = null;
        currentElement = null;
        XmlParser parser = new XmlParser(this);
        parser.parse(inputStream);

        // Null if the input contained no start tag.
        return rootElement;
    }

    /**
     * Start an XML Element
     *
     * @param tag        The tag to start
     * @param attributes The attributes in a Hashtable or null if there aren't
     *                   any attributes.
     */
    public final void startElement(String tag, Hashtable attributes) {
        // The first element started while nothing is open becomes the root.
        XmlElement currentParent = currentElement;
        currentElement = new XmlElement(currentElement, tag, attributes);
        if (currentParent == null) {
            rootElement = currentElement;
        }
    }

    /**
     * Add text to the current tag
     *
     * @param text The character data for the current tag
     */
    public final void appendText(String text) {
        if (currentElement != null) {
            currentElement.appendText(text);
        }
    }

    /**
     * End the current XML Element
     *
     * @param tag The tag to end
     */
    public final void endElement(String tag) {
        // An end tag that comes while no element is open is ignored.
        if (currentElement == null) {
            return;
        }
        String currentTag = currentElement.getTagName();
        // An end tag that doesn't match the open element is ignored, and the current element stays
        // open.
        if (currentTag.equals(tag)) {
            currentElement = currentElement.getParent();
        }
    }
}
