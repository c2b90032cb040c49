package reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crash.ConfigRoot;

/**
 * The log of the crash-log store: lines written in order by LogTasks on one worker thread. It is
 * also the crash report's root, whose user id BackgroundTask kind 16 sets (files in the temp dir).
 */
public final class ReportCore extends ConfigRoot {
    /** When the store started; log lines carry their time since then. */
    public final long startTime = System.currentTimeMillis();
    public final Workers workers = new Workers();
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    public ReportCore() {
        super(new File(System.getProperty("java.io.tmpdir"), "crash_reports"), new ArrayList<>());
    }

    public static final class Workers {
        public final ExecutorService common = Executors.newSingleThreadExecutor();
    }
}
