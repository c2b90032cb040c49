// Stand-ins for the FingerPush SDK web interface's callbacks (com.fingerpush.android.web, outside
// code, not served), which app.push.task.BackgroundTask (kind 18) hands to FingerPushManager with
// each command. A command without a page function logs its result; the others hand {code, message,
// data} to the page's function.
package com.fingerpush.android.web

import android.util.Log
import com.fingerpush.android.FingerPushListener
import org.json.JSONObject

class LoggedResult internal constructor(private val command: String) : FingerPushListener {
    override fun onComplete(code: String, message: String, data: Any?) {
        Log.d("FingerPushWeb", "$command: $code $message")
    }

    override fun onError(code: String, message: String) {
        Log.w("FingerPushWeb", "$command failed: $code $message")
    }
}

class PageResult internal constructor(private val web: FingerPushWebInterface, private val fnc: String) :
    FingerPushListener {
    override fun onComplete(code: String, message: String, data: Any?) {
        web.sendResult(fnc, JSONObject().put("code", code).put("message", message).put("data", data ?: JSONObject.NULL))
    }

    override fun onError(code: String, message: String) {
        web.sendResult(fnc, JSONObject().put("code", code).put("message", message))
    }
}
