package report

object StringTruncator {
    // Trims the value and cuts it to at most max characters; null stays null.
    @JvmStatic
    fun truncate(max: Int, value: String?): String? {
        val trimmed = value?.trim() ?: return null
        return if (trimmed.length > max) trimmed.substring(0, max) else trimmed
    }
}
