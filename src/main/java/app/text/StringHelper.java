/*
 * Concatenates three strings in order; a null part becomes the text "null".
 */
package app.text;

public final class StringHelper {
    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
