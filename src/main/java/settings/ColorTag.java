package settings;

/** Log tag of the accent colour lookup. */
public final class ColorTag {
    public static final String TAG = "ZalvitraColor";

    private ColorTag() {
    }
}
