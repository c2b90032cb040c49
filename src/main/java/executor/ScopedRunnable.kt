package executor

import app.push.task.BackgroundTask
import java.util.concurrent.Executor

// Runs the tasks given to it one after another on executor: each is wrapped in BackgroundTask
// kind 14, which calls scheduleNext when the task ends.
class ScopedRunnable(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.addLast(BackgroundTask(14, this, command))
        if (active == null) {
            scheduleNext()
        }
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.removeFirstOrNull()
        active?.let { executor.execute(it) }
    }
}
