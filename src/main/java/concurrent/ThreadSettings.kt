package concurrent

import android.os.StrictMode

// Priority and StrictMode policy that BackgroundTask kind 12 applies to its thread before the work.
class ThreadSettings(val threadPriority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
