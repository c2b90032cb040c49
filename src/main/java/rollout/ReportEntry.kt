package rollout

// One rollout as it arrives: its id, parameter key and value, variant and template version.
class ReportEntry(val id: String, val key: String, val value: String, val variant: String, val version: Long)
