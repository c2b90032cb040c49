package api

// Path pieces of the push SDK's server; BackgroundTask kind 8 posts the indirect push-open ("PO")
// events to PushSdk.pushEventPrefix + PUSH_OPEN.
object EndpointPaths {
    const val PUSH_OPEN = "push"
}
