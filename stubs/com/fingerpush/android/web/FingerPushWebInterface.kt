// Stand-in for the FingerPush SDK's web interface (com.fingerpush.android.web.FingerPushWebInterface,
// outside code, not served). A page posts a command row, JSON with "FingerHandlerEventKey" and
// "FingerHandlerParamKey", to window.FingerPushWebInterface.postMessage (BaseWebActivity.setupPayment
// registers it); app.push.task.BackgroundTask (kind 18) runs it on the UI thread against FingerPushManager,
// and the result of a command that names a page function ("fnc") is handed back to that function.
package com.fingerpush.android.web

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.push.task.BackgroundTask
import org.json.JSONObject

class FingerPushWebInterface(@JvmField val context: Context, private val webView: WebView) {
    @JavascriptInterface
    fun postMessage(row: String) {
        webView.post(BackgroundTask(this, row))
    }

    // Calls the page's function fnc with the result as its one argument.
    fun sendResult(fnc: String, result: JSONObject) {
        webView.post { webView.evaluateJavascript("$fnc($result)", null) }
    }
}
