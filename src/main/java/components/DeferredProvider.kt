package components

import inject.DeferredValue

// A value that is provided later, once (BackgroundTask kind 10); the handler waiting for it gets it then.
class DeferredProvider {
    @Volatile
    var delegate: DeferredValue = EMPTY
    var handler: Handler? = Handler { }

    fun interface Handler {
        fun handle(value: DeferredValue)
    }

    companion object {
        @JvmField
        val EMPTY = DeferredValue { null }
    }
}
