package transport

import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// The process's transport runtime; its uploader posts send requests.
class RuntimeHolder private constructor() {
    val uploader = Uploader(OkHttpClient())

    class Uploader(private val client: OkHttpClient) {
        // Posts the request; a failed attempt is tried again until MAX_ATTEMPTS. Returns whether
        // the server took it.
        fun upload(request: SendRequest, attempt: Int): Boolean {
            val post = Request.Builder().url(request.url)
                .post(request.payload.toRequestBody("application/json".toMediaType())).build()
            val sent = try {
                client.newCall(post).execute().use { it.isSuccessful }
            } catch (e: IOException) {
                false
            }
            return sent || (attempt < MAX_ATTEMPTS && upload(request, attempt + 1))
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 3
        private val instance = RuntimeHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
