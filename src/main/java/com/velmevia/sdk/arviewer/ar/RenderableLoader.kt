package com.velmevia.sdk.arviewer.ar

import android.util.Log
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

/**
 * Hands a renderable or material to its consumer once its future completes. A failed build is
 * only logged, so the consumer is never called with a missing value.
 */
object RenderableLoader {
    fun <T> load(future: CompletableFuture<T>, consumer: Consumer<T>) {
        future.thenAccept(consumer).exceptionally { error ->
            Log.e("ARViewer", "Renderable load failed : $error")
            null
        }
    }

    fun <T> onLoaded(future: CompletableFuture<T>, consumer: Consumer<T>) = load(future, consumer)

    fun <T> acceptRenderable(future: CompletableFuture<T>, consumer: Consumer<T>) = load(future, consumer)

    fun <T> loadMaterial(future: CompletableFuture<T>, consumer: Consumer<T>) = load(future, consumer)

    fun <T> whenReady(future: CompletableFuture<T>, consumer: Consumer<T>) = load(future, consumer)
}
