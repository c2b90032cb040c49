package reporting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The log of the crash-log store: lines written in order by LogTasks on one worker thread. */
public final class ReportCore {
    /** When the store started; log lines carry their time since then. */
    public final long startTime = System.currentTimeMillis();
    public final Workers workers = new Workers();
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    public static final class Workers {
        public final ExecutorService common = Executors.newSingleThreadExecutor();
    }
}
