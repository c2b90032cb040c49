package holder

// Holds the object that a BackgroundTask works on (the user metadata for kind 9, the result
// holder for kind 13).
class ReportContext(@JvmField val value: Any?)
