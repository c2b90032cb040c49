package transport

import schedule.Priority

// A JSON payload to post to url, with the priority it is sent at.
data class SendRequest(val url: String, val payload: String, val priority: Priority = Priority.DEFAULT) {
    fun withPriority(priority: Priority) = copy(priority = priority)
}
