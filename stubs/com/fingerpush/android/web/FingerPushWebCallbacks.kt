// Stand-ins for the FingerPush SDK web interface's callbacks (com.fingerpush.android.web
// FingerPushWebInterface$<command>$1..., outside code, not served), one per command that
// app.push.task.BackgroundTask (kind 18) hands to FingerPushManager. Commands without a page
// function log their result; the others hand {code, message, data} to the page's function.
package com.fingerpush.android.web

import android.util.Log
import com.fingerpush.android.FingerPushListener
import org.json.JSONObject

open class LoggedResult internal constructor(private val command: String) : FingerPushListener {
    override fun onComplete(code: String, message: String, data: Any?) {
        Log.d("FingerPushWeb", "$command: $code $message")
    }

    override fun onError(code: String, message: String) {
        Log.w("FingerPushWeb", "$command failed: $code $message")
    }
}

open class PageResult internal constructor(private val web: FingerPushWebInterface, private val fnc: String) :
    FingerPushListener {
    override fun onComplete(code: String, message: String, data: Any?) {
        web.sendResult(fnc, JSONObject().put("code", code).put("message", message).put("data", data ?: JSONObject.NULL))
    }

    override fun onError(code: String, message: String) {
        web.sendResult(fnc, JSONObject().put("code", code).put("message", message))
    }
}

class `FingerPushWebInterface$setDevice$1` : LoggedResult("setDevice")
class `FingerPushWebInterface$checkPush$1$1` : LoggedResult("checkPush")
class `FingerPushWebInterface$setPushEnable$1$1` : LoggedResult("setPushEnable")
class `FingerPushWebInterface$setAdvertisePushEnable$1$1` : LoggedResult("setAdvertisePushEnable")
class `FingerPushWebInterface$setIdentity$1$1` : LoggedResult("setIdentity")
class `FingerPushWebInterface$setUniqueIdentity$1$1` : LoggedResult("setUniqueIdentity")
class `FingerPushWebInterface$removeIdentity$1` : LoggedResult("removeIdentity")
class `FingerPushWebInterface$initTag$1$1` : LoggedResult("initTag")
class `FingerPushWebInterface$addTag$1$1` : LoggedResult("addTag")
class `FingerPushWebInterface$removeTag$1$1` : LoggedResult("removeTag")

class `FingerPushWebInterface$getPushList$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$getDeviceTag$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$getAllTag$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$getDeviceInfo$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$getAppReport$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$showInAppPush$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$showInAppPushDeft$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
class `FingerPushWebInterface$showInAppPushTarget$1$1`(web: FingerPushWebInterface, fnc: String) : PageResult(web, fnc)
