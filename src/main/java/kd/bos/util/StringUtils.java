/*
 * Null counts as empty; a whitespace-only string counts as not empty.
 */
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
