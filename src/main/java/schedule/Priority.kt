/*
 * Send priorities a SendRequest can carry; DEFAULT is its default.
 */
package schedule

enum class Priority {
    DEFAULT,
    HIGHEST,
}
