package inject

// A value that is fetched when it is asked for.
fun interface DeferredValue {
    fun get(): Any?
}
