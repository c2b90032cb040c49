package sdk;

/** Names the log tag of the Zalvitra receiver. */
public final class PushTagSource {
    private PushTagSource() {
    }
}
