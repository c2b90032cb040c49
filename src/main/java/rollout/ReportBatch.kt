package rollout

// The rollouts handed to the crash reporter at once (BackgroundTask kind 9).
class ReportBatch(val entries: List<ReportEntry>)
