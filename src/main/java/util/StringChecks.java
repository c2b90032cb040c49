package util;

/** The app's own string check (not Glide API). */
public final class StringChecks {
    private StringChecks() {
    }

    /** True for text that holds something: not null, not blank and not the word "null". */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim());
    }
}
