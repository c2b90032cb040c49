package callback

import state.StateHolder

// Work of the crash reporter's disk worker, chosen by kind. Kind 19 writes the user id that
// BackgroundTask kind 16 marked as changed.
class ReportDiskTask(private val state: StateHolder, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            19 -> {
                val userId = state.userId
                val id = synchronized(userId) {
                    if (!userId.isMarked) return
                    userId.reference.also { userId.set(it, false) }
                }
                state.store.writeUserId(state.sessionId, id)
            }
        }
    }
}
