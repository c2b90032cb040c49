package token

// Fetches a push token, blocking until it has one (BackgroundTask kind 7).
fun interface TokenFetcher {
    fun fetchToken(): String
}
