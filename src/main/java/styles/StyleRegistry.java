package styles;

/** The shared notification style registry of the Zalvitra receiver, made once. */
public final class StyleRegistry {
    public static volatile StyleRegistry instance;
    public final int version;

    public StyleRegistry(int version) {
        this.version = version;
    }
}
