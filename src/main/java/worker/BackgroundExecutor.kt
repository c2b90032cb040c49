package worker

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// The crash reporter's workers: common for its own steps, worker for the writes to disk. Each runs
// its tasks one at a time, in order.
class BackgroundExecutor {
    val common: ExecutorService = single("report-common")
    val worker: ExecutorService = single("report-disk")

    private fun single(name: String): ExecutorService =
        Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }
}
