package concurrent

import java.util.concurrent.CompletableFuture

// The result of a Callable run by BackgroundTask kind 13.
class TaskResultHolder : CompletableFuture<Any?>() {
    fun fail(e: Exception) {
        completeExceptionally(e)
    }
}
