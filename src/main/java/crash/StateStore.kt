package crash

import android.content.SharedPreferences

// Flags of the crash reporter, kept in preferences (BackgroundTask kind 15 clears one).
class StateStore(private val prefs: SharedPreferences) {
    fun put(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
