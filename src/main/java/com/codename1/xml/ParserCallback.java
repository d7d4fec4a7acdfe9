/*
 * Declares XML parser error codes 0 through 9 and one callback through which a parser reports a
 * problem: the code, the tag, attribute name and value involved, and a message, receiving a
 * boolean answer back.
 */
package com.codename1.xml;

public interface ParserCallback {
    public static final int ERROR_TAG_NOT_SUPPORTED = 0;
    public static final int ERROR_ATTRIBUTE_NOT_SUPPORTED = 1;
    public static final int ERROR_ATTIBUTE_VALUE_INVALID = 2;
    public static final int ERROR_NO_CLOSE_TAG = 3;
    public static final int ERROR_UNRECOGNIZED_CHAR_ENTITY = 4;
    public static final int ERROR_UNEXPECTED_TAG_CLOSING = 5;
    public static final int ERROR_UNEXPECTED_CHARACTER = 6;
    public static final int ERROR_MULTIPLE_ROOTS = 7;
    public static final int ERROR_NO_ROOTS = 8;
    public static final int ERROR_ENCODING = 9;
    public boolean parsingError(int errorCode, String tag, String attributeName, String attributeValue, String message);
}
