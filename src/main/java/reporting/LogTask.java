package reporting;

/** Writes one message into the store's log, stamped with its milliseconds since the start. */
public final class LogTask implements Runnable {
    public final ReportCore core;
    public final long elapsed;
    public final String message;
    public final int kind;

    public LogTask(ReportCore core, long elapsed, String message, int kind) {
        this.core = core;
        this.elapsed = elapsed;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        core.lines.add(elapsed + " " + message);
    }
}
