/*
 * Each write creates dir/sessionId when it is missing and overwrites the named file, so a later
 * call replaces an earlier one.
 */
package report

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

// Writes a session's user id and rollouts as JSON files under dir/<sessionId>/.
class ReportSink(private val dir: File) {
    fun writeRollouts(sessionId: String, rollouts: List<ReportRecord>) {
        write(sessionId, "rollouts.json", JSONObject().put("rollouts", JSONArray(rollouts.map { it.toJson() })))
    }

    fun writeUserId(sessionId: String, userId: String?) {
        // A null user id is stored as JSON null, because putting null would remove the key
        // instead.
        write(sessionId, "user.json", JSONObject().put("userId", userId ?: JSONObject.NULL))
    }

    private fun write(sessionId: String, name: String, json: JSONObject) {
        val sessionDir = File(dir, sessionId)
        sessionDir.mkdirs()
        File(sessionDir, name).writeText(json.toString())
    }
}
