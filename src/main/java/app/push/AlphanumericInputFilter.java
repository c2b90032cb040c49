/*
 * Accepts typed or pasted text only when all of it is ASCII letters and digits, and otherwise
 * discards it.
 */
package app.push;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class AlphanumericInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the change and null keeps it; a deletion passes an empty source,
        // which fails the + match, and "" still deletes.
        if (!Pattern.compile("^[a-zA-Z0-9]+$").matcher(source).matches())
            return "";
        return null;
    }
}
