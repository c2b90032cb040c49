package channels;

import logging.Logger;

/** Marks the Zalvitra default channel as set up in this process; the receiver then (re)creates it. */
public final class ChannelInitializer {
    public static volatile boolean initialized;

    private ChannelInitializer() {
    }

    public static void initialize() {
        if (!initialized) {
            initialized = true;
            Logger.debug("ZalvitraChannel", "Setting up the default notification channel");
        }
    }
}
