package com.velmevia.sdk.arviewer.ar.behavior

import java.util.concurrent.CompletableFuture
import java.util.function.Function

/**
 * Gives a load's future the handler that runs when the load or its follow-up step fails. The
 * handler's result (normally null) completes the handled stage.
 */
object FutureErrorHandler {
    fun <T> attachErrorHandler(future: CompletableFuture<T>, handler: (Throwable) -> T?) {
        future.exceptionally { error -> handler(error) }
    }

    fun <T> handle(future: CompletableFuture<T>, handler: (Throwable) -> T?) = attachErrorHandler(future, handler)

    fun <T> onError(future: CompletableFuture<T>, handler: Function<Throwable, T?>) {
        future.exceptionally(handler)
    }

    fun <T> exceptionally(future: CompletableFuture<T>, handler: Function<Throwable, T?>) = onError(future, handler)
}
