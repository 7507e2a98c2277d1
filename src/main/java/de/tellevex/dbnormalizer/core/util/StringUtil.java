package de.tellevex.dbnormalizer.core.util;

import java.util.LinkedList;

/**
 * Utility methods for String objects
 *
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Parses a comma separated string and returns an String array of the
     * individual elements.
     */
    public static String[] parseStringArray(String commaSeparatedStrings) {
        LinkedList<String> linkedList = new LinkedList<String>();
        // A null argument throws; empty and whitespace-only pieces are dropped, so " a, ,b," gives
        // ["a", "b"].
        String[] parts = commaSeparatedStrings.split(",");
        for (String str : parts) {
            String trimmed = str.trim();
            if (!"".equals(trimmed)) {
                linkedList.add(trimmed);
            }
        }
        String[] arr = new String[linkedList.size()];
        linkedList.toArray(arr);
        return arr;
    }

    /**
     * Returns <code>true</code> if the string is either null or a zero-length
     * string.
     */
    public static boolean isBlank(String str) {
        // Whitespace-only strings are not blank here.
        return ((str == null) || (str.length() == 0));
    }
}
