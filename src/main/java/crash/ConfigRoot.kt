package crash

import java.io.File
import java.util.UUID
import report.ReportSink
import state.StateHolder
import worker.BackgroundExecutor

// Root of the crash-report state for this run: its controller's metadata holds the user id and
// the rollouts (the given rollouts state), written to files under dir (BackgroundTask kinds 9, 16, 17).
open class ConfigRoot(dir: File, rollouts: Any) {
    val controller = Controller(
        StateHolder(UUID.randomUUID().toString().replace("-", ""), ReportSink(dir), BackgroundExecutor(), rollouts)
    )

    class Controller(val metadata: StateHolder)
}
