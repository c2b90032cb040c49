package state

import java.util.concurrent.atomic.AtomicMarkableReference
import report.ReportSink
import worker.BackgroundExecutor

// The crash report's user metadata for one session: the user id (marked while not yet written)
// and the rollouts state, written to store on the executor's worker.
class StateHolder(
    val sessionId: String,
    val store: ReportSink,
    val executor: BackgroundExecutor,
    val rollouts: Any,
) {
    val userId = AtomicMarkableReference<String?>(null, false)
}
