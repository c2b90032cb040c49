/*
 * Fetches a list of UBServiceInfoData over HTTP GET with OkHttp and parses the JSON array with
 * Gson. Both check methods go through executeRequest, which builds the URL and headers and returns
 * null on any exception. The list comes back only for a successful response; otherwise the
 * response is closed and null is returned. checkServiceInfo blocks the caller, while
 * checkServiceInfo1 does the same work on the IO dispatcher and returns a Deferred.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velmevia.sdk.arviewer.model.UBServiceInfoData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class UBServiceManager (context: Context){
    /**
     * Each manager instance gets its own client, with 30-second connect, read and write limits.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    data  class HttpHeader(
        var name : String,
        var value : String)

    private fun addHeaders(requestBuilder: Request.Builder, headers: ArrayList<HttpHeader>?) {
        if (headers != null) {
            // Headers are added, not set, so two entries with the same name are both sent.
            for (security in headers) {
                requestBuilder.addHeader(security.name, security.value)
            }
        }
    }

    fun checkServiceInfo(url: String, query : String? ,headers : ArrayList<HttpHeader>?) : List<UBServiceInfoData>? {
        val response = executeRequest(url, query, headers)
        if (response != null && response.isSuccessful) {
            // getParameterized builds the List-of-UBServiceInfoData type, because List::class
            // alone carries no element type for Gson.
            return Gson()
                .fromJson(
                    response.body?.string(),
                    TypeToken.getParameterized(List::class.java, UBServiceInfoData::class.java).type
                )
        }

        response?.close()
        return null
    }

    suspend fun checkServiceInfo1(url: String, query : String? ,headers : ArrayList<HttpHeader>?) : Deferred<List<UBServiceInfoData>?>
    = withContext(Dispatchers.IO){
        // withContext waits for this child to finish, so the Deferred is already complete when it
        // is returned.
        async {
            suspendCoroutine<List<UBServiceInfoData>?> { continuation ->
                val response = executeRequest(url, query, headers)
                if (response != null && response.isSuccessful) {
                    continuation.resume(
                        Gson()
                            .fromJson(
                                response.body?.string(),
                                TypeToken.getParameterized(List::class.java, UBServiceInfoData::class.java).type
                            )
                    )
                } else {
                    response?.close()
                    continuation.resume(null)
                }
            }
        }
    }

    internal fun executeRequest(url: String, query : String? ,headers : ArrayList<HttpHeader>?) : Response? {
        try {
            // Example: query "a=1" gives url + "?a=1", while a null or empty query leaves the url
            // unchanged.
            val urlQuery = if(query.isNullOrEmpty()){
                ""
            }else{
                "?$query"
            }
            var request = Request.Builder()
                .url(url+urlQuery)
                .method("GET", null)
            addHeaders(request, headers)

            return httpClient.newCall(request.build()).execute()

        } catch (e : Exception){ }
        return null
    }
}
