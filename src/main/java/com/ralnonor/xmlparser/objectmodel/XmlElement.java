package com.ralnonor.xmlparser.objectmodel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An XML element. If the xml for the element was <a><b>Text</b></a> then the
 * object would contain an array of XmlElement's. Accessing these elements
 * would retain the attributes specified in the structure.
 * <p/>
 * This class is primarly for use with the ObjetModelBuilder. This may create
 * a possible Out of Memory Condition.
 */
public final class XmlElement {

    /** The parent of this element */
    private XmlElement parent;

    /** This element's attributes or null if none exist */
    public Hashtable attributes;

    /** This element's children or null if none exist */
    public Vector children;

    /**
     * The name of the tag represented by this element.
     */
    private String tagName;

    /**
     * The text contained in this element.
     */
    private StringBuffer text;

    /**
     * Set up an XML Element.
     *
     * @param parent     The parent of the element
     * @param tagName    The name of the tag represented by this element
     * @param attributes The Hashtable of attributes for this element or null
     *                   if no attributes were present
     */
    public XmlElement(XmlElement parent, String tagName, Hashtable attributes) {
        // Registering with the parent here keeps children in creation order. When built by
        // ObjectModelBuilder, that is document order.
        this.tagName = tagName;
        this.attributes = attributes;

        this.parent = parent;
        if (this.parent != null) {
            this.parent.addChild(this);
        }
    }

    /**
     * Append the character data for this element
     *
     * @param inputStr The text contained within this element
     */
    public final void appendText(String inputStr) {
        // Text arriving in several pieces, such as around child elements, is concatenated into one
        // buffer.
        if (text == null) {
            text = new StringBuffer();
        }

        text.append(inputStr);
    }

    /**
     * Get the text contained in this element
     *
     * @return The text within the element
     */
    public final String getText() {
        // Returns "" rather than null when no text was appended.
        String textStr = "";

        if (text != null) {
            textStr = text.toString();
        }

        return textStr;
    }

    /**
     * Get this element's tag name
     *
     * @return The name of the tag represented by this element
     */
    public final String getTagName() {
        return tagName;
    }

    /**
     * Add a new child to this element
     *
     * @param child The new child
     */
    private void addChild(XmlElement child) {
        if (children == null) {
            children = new Vector();
        }

        children.addElement(child);
    }

    /**
     * Convert this XML element to a String representation
     *
     * @return The String representation of this element
     */
    public final String toString() {
        String tn = getTagName();
        StringBuffer sb = new StringBuffer("<");

        sb.append(tn);

        // Attributes are written in Hashtable enumeration order, which need not match the source
        // order.
        if (attributes != null) {
            synchronized (attributes) {
                Enumeration attribKeys = attributes.keys();
                while (attribKeys.hasMoreElements()) {
                    String key = (String) attribKeys.nextElement();
                    String value = (String) attributes.get(key);
                    sb.append(' ');
                    sb.append(key);
                    sb.append("=\"");
                    sb.append(value);
                    sb.append('"');
                }
            }
        }

        // An element with neither children nor text prints as <tag/>.
        if ((children == null || children.size() == 0)
                && (text == null || text.length() == 0)) {
            sb.append("/>");
        } else {
            sb.append(">");

            // All text is written before any child, so text that sat between children moves ahead
            // of them.
            if (text != null) {
                sb.append(text);
            }

            if (children != null) {
                synchronized (children) {
                    Enumeration childTags = children.elements();
                    while (childTags.hasMoreElements()) {
                        Object currentChild = childTags.nextElement();
                        sb.append(currentChild.toString());
                    }
                }
            }

            sb.append("</");
            sb.append(tn);
            sb.append(">");
        }

        return sb.toString();
    }

    /**
     * Get the elements below this one with the tag name tagName. Due to
     * constraints on sizes of jars the DOM 'standard' of using NodeLists has
     * not been used.
     *
     * @param tagName The tagname to be searched for
     * @return The vector of XmlElements of the appropriate tag name
     */
    public final Vector getElementsByTagName(String tagName) {
        // Only descendants are searched, not this element itself. Results come in depth-first
        // pre-order, each parent before its own descendants.
        Vector matchingTags = new Vector();

        collectByTagName(tagName, matchingTags);

        return matchingTags;
    }

    /**
     * Do the work for getElementsByTagName. This iterates through the
     * children, checking each one and calling collectByTagName on it.
     *
     * @param tagName      The tagname to be searched for
     * @param matchingTags The vector to collect matching tags on
     */
    private void collectByTagName(String tagName, Vector matchingTags) {
        if (children == null) {
            return;
        }

        // An enumeration ending early ends the search, keeping what was collected so far.
        try {
            synchronized (children) {
                Enumeration childTags = children.elements();
                while (childTags.hasMoreElements()) {
                    XmlElement child = (XmlElement) childTags.nextElement();
                    String name = child.getTagName();
                    if (name.equals(tagName)) {
                        matchingTags.addElement(child);
                    }

                    child.collectByTagName(tagName, matchingTags);
                }
            }
        } catch (NoSuchElementException nsee) {
        }
    }

    /**
     * Get the parent of this XMLELement
     *
     * @return The parent XMLElement or null if the root element
     */
    public final XmlElement getParent() {
        return parent;
    }

    /**
     * Get the value of an attribute of this element
     *
     * @param name The name of the attribute
     * @return The value or null if the attribute is not present
     */
    public final String getAttribute(String name) {
        if (attributes == null) {
            return null;
        }

        return (String) attributes.get(name);
    }

    /**
     * Get this element's children
     *
     * @return The children or null if none exist
     */
    public final Vector getChildren() {
        // The returned Vector is the element's own list, so changing it changes the tree.
        if (children == null) {
            return null;
        }

        return children;
    }
}
