package com.landerel.utils;

/**
 * HTML 4 escaping, handed on to commons-text.
 */
public class StringEscapeUtils {

    public static String escapeHtm4(String input) {
        return org.apache.commons.text.StringEscapeUtils.escapeHtml4(input);
    }

    public static String unescapeHtml4(String input) {
        return org.apache.commons.text.StringEscapeUtils.unescapeHtml4(input);
    }
}
