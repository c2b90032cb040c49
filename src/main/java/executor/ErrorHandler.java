package executor;

import logging.Logger;

/** Logs what a push SDK thread throws instead of losing it. */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger.error("PushExecutor", "Uncaught error in " + thread.getName(), error);
    }
}
