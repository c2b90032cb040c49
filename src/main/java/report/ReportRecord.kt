package report

import org.json.JSONObject

// One rollout as the crash report stores it.
data class ReportRecord(val id: String, val key: String, val value: String, val variant: String, val version: Long) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("key", key).put("value", value).put("variant", variant).put("version", version)
}
