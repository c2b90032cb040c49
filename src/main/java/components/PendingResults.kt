package components

import inject.DeferredValue

// Results gathered from providers: until values is set, added providers wait in providers
// (BackgroundTask kind 11).
class PendingResults {
    val providers: MutableSet<DeferredValue> = LinkedHashSet()
    var values: MutableSet<Any?>? = null
}
