package com.ralnonor.xmlparser;

/**
 * Thrown by the parser to end a parse: at the end of the input, or after the root element's end
 * tag.
 */
public final class ParseStopException extends Exception {
}
