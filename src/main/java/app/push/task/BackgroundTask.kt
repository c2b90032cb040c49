/*
 * Runs one of many unrelated background or UI jobs, chosen by an integer kind, with two untyped
 * payload slots that each branch casts to the types it expects. A caller must pair each kind with
 * the matching payload types, or the cast throws ClassCastException when run() starts. Some
 * branches hand work on by building new instances: the download branch posts kind 1 or 2 back to
 * the UI thread, the rollout branch submits kind 17 to a worker, and the secondary constructor
 * always builds kind 18 for web-bridge events. No state is shared between instances except through
 * the objects passed in the payloads.
 */
package app.push.task

import api.EndpointPaths
import app.delegate.AlertDialogBuilder
import app.push2.CampaignListToken
import app.push2.PushSdk
import callback.ReportDiskTask
import com.bumptech.glide.e_2
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.web.FingerPushWebInterface
import com.fingerpush.android.web.LoggedResult
import com.fingerpush.android.web.PageResult
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.internal.bind.JsonTreeReader
import components.DeferredProvider
import components.PendingResults
import concurrent.TaskResultHolder
import concurrent.ThreadSettings
import crash.ConfigRoot
import crash.StateStore
import executor.ScopedRunnable
import androidx.core.content.res.ResourcesCompat.FontCallback
import holder.ReportContext
import inject.DeferredValue
import com.google.gson.JsonArray
import json.JsonParser
import logging.Logger
import app.events.JobCallback
import model.RequestConfig
import prefs.PrefKeys
import queue.RetryWorker
import reflect.TypeTokenBase
import report.ReportRecord
import report.StringTruncator
import rollout.ReportBatch
import schedule.Priority
import state.StateHolder
import token.TokenFetcher
import transport.RuntimeHolder
import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.webkit.URLUtil
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import org.json.JSONException
import org.json.JSONObject

/**
 * The kind selects the branch in run() and fixes what value1 and value2 must hold. Any kind
 * outside 0 to 18 falls through to the final branch, which expects a RetryWorker and a
 * CountDownLatch.
 */
class BackgroundTask(val kind: Int, val value1: Any?, val value2: Any?) : Runnable {
    // 輔助建構子：方便呼叫時只傳兩個參數
    constructor(
        webHandler: FingerPushWebInterface,
        row: String
    ) : this(kind = 18, value1 = webHandler, value2 = row)

    override fun run() {

        // The branches do not fall through into each other. A few of them return early from run(),
        // so no work follows in those cases.
        when (this.kind) {
            0 -> {
                // Kind 0 does network and file I/O, so it must run off the main thread; it still
                // needs an Activity to post the result back to the UI.
                val url = this.value2 as String
                val handler = this.value1 as WebChromeHandler
                val activity = handler.webView.context as Activity
                try {
                    val downloadUrl = URL(url)
                    val connection = downloadUrl.openConnection() as HttpURLConnection
                    connection.connect()
                    val inputStream = connection.inputStream
                    // The saved name is the URL's guessed file name, URL-decoded, with spaces
                    // turned into underscores and the characters \ / : * ? " < > | & removed. For
                    // example, "My%20Report%261.pdf" decodes to "My Report&1.pdf", then becomes
                    // "My_Report&1.pdf", then "My_Report1.pdf". The file goes into the app's
                    // filesDir, and a later download with the same name overwrites it.
                    val file =
                        File(
                            handler.context.filesDir,
                            URLDecoder.decode(URLUtil.guessFileName(url, null, null), "UTF-8")
                                .replace(" ", "_").replace("[\\\\/:*?\"<>|&]".toRegex(), ""),
                        )
                    val outputStream = FileOutputStream(file)
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // Copies the body in chunks of up to 4096 bytes until read() returns -1 at end
                    // of stream.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.close()
                    inputStream.close()
                    // Opening a viewer and showing a Toast need the UI thread, so success is
                    // handed on as kind 1 carrying the saved File.
                    activity.runOnUiThread(BackgroundTask(1, handler, file))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Failure is handed on as kind 2 carrying the exception, and the UI thread
                    // shows a Toast for it.
                    activity.runOnUiThread(BackgroundTask(2, handler, e))
                }
            }

            1 -> {
                val handler = this.value1 as WebChromeHandler
                // The authority is the package name plus ".fileprovider", which must match a
                // provider declared in the manifest. The file must also lie under a path that
                // provider exposes, otherwise getUriForFile throws.
                val publicURL =
                    FileProvider.getUriForFile(
                        handler.webView.context,
                        handler.webView.context.packageName + ".fileprovider",
                        this.value2 as File,
                    )
                // Asks for any app that can view application/pdf. FLAG_GRANT_READ_URI_PERMISSION
                // lets that app read the content URI without direct access to filesDir.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(publicURL, "application/pdf")
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // If no installed app handles the intent, startActivity throws. The catch turns
                // that into a long Toast rather than a crash.
                try {
                    handler.webView.context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                        handler.webView.context,
                        "PDF 뷰어 앱이 없습니다.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Kind 2 runs on the UI thread. If the exception message is null, Kotlin string
            // concatenation appends the text "null".
            2 -> {
                Toast.makeText(
                    (this.value1 as WebChromeHandler).webView.context,
                    "PDF 다운로드 실패: " + (this.value2 as Exception).message,
                    Toast.LENGTH_LONG
                ).show()
            }

            // Kind 3 tells JobScheduler the job is done; passing false means the job is not
            // rescheduled.
            3 -> {
                val jobService = this.value1 as JobInfoSchedulerService
                jobService.jobFinished(this.value2 as JobParameters, false)
            }

            // Kind 4 delivers a loaded Typeface to its callback, presumably posted to the thread
            // the callback expects.
            4 -> {
                (this.value1 as FontCallback).onFontRetrieved(this.value2 as Typeface)
            }

            // Kind 5 hands the Intent in value2 to the JobCallback in value1.
            5 -> {
                (this.value1 as JobCallback).handleIntent(this.value2 as Intent)
            }

            // blockingGetToken blocks until the token is available, so kind 6 must not run on the
            // main thread. Success or failure always completes the TaskCompletionSource, so
            // whoever waits on its Task is always released.
            6 -> {
                val task = this.value2 as TaskCompletionSource<Any?>

                try {
                    val token = (this.value1 as FirebaseMessaging).blockingGetToken()

                    task.setResult(token)
                } catch (e: Exception) {
                    task.setException(e)
                }
            }

            // Kind 7 follows the same complete-or-fail pattern as kind 6, but uses
            // TokenFetcher.fetchToken.
            7 -> {
                val task = this.value2 as TaskCompletionSource<Any?>

                try {
                    val token = (this.value1 as TokenFetcher).fetchToken()


                    task.setResult(token)
                } catch (e: Exception) {
                    task.setException(e)
                }
            }

            // Kind 8 sends push-open events for a list of campaigns given as a JSON array in
            // value2.
            8 -> {
                val sdk = this.value1 as PushSdk
                val TAG = PushSdk.TAG

                try {
                    // When the SDK is not authenticated, nothing is sent and the campaign list in
                    // value2 is neither saved nor cleared.
                    if (!PushSdk.authenticated) {
                        Logger.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.")
                        return
                    }

                    // Read config values from the stored preferences
                    val serviceKey = sdk.preferences.getString(PrefKeys.SERVICE_KEY, null)
                    // The stored server URL passes through sdk.memberIdOf before use; a missing
                    // preference reaches it as null.
                    val serverUrl = sdk.memberIdOf(sdk.preferences.getString(PrefKeys.SERVER_URL, null))
                    val configJson = sdk.preferences.getString(PrefKeys.CONFIG, null)

                    // The stored configuration JSON is parsed into the RequestConfig that travels
                    // with the request.
                    val requestConfig = JsonParser().parse(configJson) as RequestConfig

                    var sk = serviceKey

                    // When e_2.n returns true for the stored service key, the device id is used in
                    // its place.
                    if (e_2.n(sk)) {
                        sk = sdk.deviceId()
                    }

                    // The type from CampaignListToken tells the parser what element type to build
                    // while reading the JsonArray in value2 through a tree reader.
                    val pushOpenType = CampaignListToken().type
                    val aPushOpenCampaignList = JsonParser().read(
                        JsonTreeReader(this.value2 as JsonArray), TypeTokenBase<Any?>(pushOpenType)) as MutableList<Any?>
                    // The parsed list is saved first, then the CAMPAIGN_LIST preference is
                    // overwritten with an empty string. apply() writes asynchronously, so the
                    // reset may reach disk after this method returns.
                    PushSdk.saveCampaignList(aPushOpenCampaignList)

                    val editor = sdk.preferences.edit()
                    PrefKeys.putString(editor, PrefKeys.CAMPAIGN_LIST, "")
                    editor.apply()

                    // A request is built and posted only when at least one campaign was parsed; an
                    // empty array sends nothing.
                    if (aPushOpenCampaignList.size > 0) {
                        val aPushOpenSend = e_2.a(
                            sdk.appInfo.appKey(),
                            sdk.deviceId(),
                            sk,
                            "PO",
                            serverUrl,
                            requestConfig,
                            false, aPushOpenCampaignList
                        )
                        // The request object is serialized to a JSON string and re-parsed as a
                        // JSONObject, because eventSender.send takes that type. It is posted to
                        // the push-event prefix joined with the PUSH_OPEN path.
                        val json = JSONObject(JsonParser().toJson(aPushOpenSend))
                        sdk.eventSender.send(PushSdk.pushEventPrefix + EndpointPaths.PUSH_OPEN, json)
                    }

                } catch (e: Exception) {
                    // Any failure in parsing, preferences or sending ends here with a log entry,
                    // with no retry.
                    Logger.error(e, TAG, "Error method logPushIndirectOpened() logging")
                }

            }

            // Kind 9 turns a rollout batch into ReportRecord entries and stores them in the
            // crash-report state.
            9 -> {
                val reportContext = this.value1 as ReportContext
                val reports = this.value2 as ReportBatch
                val state = reportContext.value as StateHolder

                val reportEntries = arrayListOf<ReportRecord>()

                for (report in reports.entries) {
                    val id = report.id
                    val key = report.key
                    var value = report.value
                    val variant = report.variant
                    val version = report.version

                    // A value longer than 256 characters keeps only its first 256. A 300-character
                    // value keeps indices 0 to 255; id, key, variant and version are copied
                    // unchanged.
                    if (value.length > 256) {
                        value = value.substring(0, 256)
                    }

                    val record = ReportRecord(id, key, value, variant, version)
                    reportEntries.add(record)
                }

                // Locking the rollouts object makes update and snapshot one step, so the snapshot
                // matches the update that produced it. Persistence (kind 17) is queued only when
                // update reports a change, and the disk write happens later on the worker.
                synchronized(state.rollouts as AlertDialogBuilder) {
                    if ((state.rollouts as AlertDialogBuilder).update(reportEntries)) {

                        val snapshot = (state.rollouts as AlertDialogBuilder).snapshot()

                        state.executor.worker.submit(BackgroundTask(17, state, snapshot))
                    }
                }
                // Level 3 is Log.DEBUG, so this message appears only when debug logging is enabled
                // for that tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Updated Crashlytics Rollout State", null)
                }
            }

            // Kind 10 fulfils a DeferredProvider exactly once: it installs the value as delegate
            // and passes it to whichever handler was waiting.
            10 -> {
                val provider = this.value1 as DeferredProvider
                val value = this.value2 as DeferredValue
                // A second call finds a delegate other than EMPTY and throws
                // IllegalStateException.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The handler is read and cleared and the delegate is set in one locked step. The
                // handler is then invoked outside the lock, so its work cannot block other users
                // of the provider.
                val handler = synchronized(provider) {
                    val current = provider.handler
                    provider.handler = null
                    provider.delegate = value
                    current
                }
                // Precondition: a handler must be set before this runs, because !! throws
                // NullPointerException when it is null.
                handler!!.handle(value)
            }

            // Kind 11 records a newly available DeferredValue. While values is null, the provider
            // itself is queued. Once values exists, the value is resolved at once with get() and
            // added, all under the same lock.
            11 -> {
                val pending = this.value1 as PendingResults
                val value = this.value2 as DeferredValue

                synchronized(pending) {
                    val values = pending.values
                    if (values == null) {
                        pending.providers.add(value)
                    } else {
                        values.add(value.get())
                    }
                }
            }

            // Kind 12 changes the priority of the thread running it and, when one is set, its
            // StrictMode policy, then runs the wrapped Runnable. Both settings stay on that thread
            // after the Runnable returns.
            12 -> {
                val threadSettings = this.value1 as ThreadSettings
                Process.setThreadPriority(threadSettings.threadPriority)

                val threadPolicy = threadSettings.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }

                (this.value2 as Runnable).run()
            }

            // Kind 13 runs a Callable and stores its outcome in the TaskResultHolder held by the
            // ReportContext.
            13 -> {
                // 取得要執行的 Callable 與 Handler
                val task = this.value1 as Callable<*>
                val handler = this.value2 as ReportContext

                // 取得持有結果的物件
                val holder = handler.value as TaskResultHolder

                try {
                    // 執行實際工作，並將結果存入 Holder
                    holder.complete(task.call())
                } catch (e: Exception) {
                    // Only Exception is routed to fail(); an Error thrown by call() propagates out
                    // of run() and leaves the holder incomplete.
                    holder.fail(e)
                }
            }

            // Kind 14 runs one queued Runnable. The finally block makes sure scheduleNext is
            // called even when that Runnable throws, so later tasks in the ScopedRunnable still
            // get their turn.
            14 -> {
                val executor = this.value1 as ScopedRunnable
                val runnable = this.value2 as Runnable

                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }

            // Kind 15 stores false under the key given in value2.
            15 -> {
                (this.value1 as StateStore).put(this.value2 as String, false)
            }

            // Kind 16 records a new user id in the crash-report metadata and schedules a disk
            // write only when the id changed.
            16 -> {
                val configRoot = this.value1 as ConfigRoot
                val userId = this.value2 as String

                val stateHolder = configRoot.controller.metadata

                // Ids longer than 1024 characters are cut to 1024 before comparing and storing, so
                // two ids that differ only after that point count as the same.
                val truncatedId = StringTruncator.truncate(1024, userId)
                val atomicMarkableReference = stateHolder.userId

                synchronized(atomicMarkableReference) {
                    // Setting the same id again returns with no write. Otherwise the new id is
                    // stored with its mark set to true, and the check and set happen under one
                    // lock.
                    if (truncatedId == atomicMarkableReference.getReference()) {
                        return
                    }
                    atomicMarkableReference.set(truncatedId, true)
                }

                val backgroundExecutor = stateHolder.executor.worker

                // The disk work is handed to the metadata's own worker executor instead of being
                // done on this thread.
                val diskTask = ReportDiskTask(stateHolder, 19)


                backgroundExecutor.submit(diskTask)
            }

            // Kind 17 persists a rollout snapshot, normally the one submitted by kind 9, under the
            // current session id.
            17 -> {
                val stateHolder = this.value1 as StateHolder

                stateHolder.store.writeRollouts(stateHolder.sessionId, this.value2 as List<ReportRecord>)
            }

            // Kind 18 routes one web-bridge message to FingerPushManager. The event name is read
            // from FingerHandlerEventKey and its arguments from FingerHandlerParamKey.
            18 -> {
                val webInterface = this.value1 as FingerPushWebInterface
                var row = this.value2 as String

                // row must be a JSON object string; a JSONException thrown here is not caught and
                // leaves run().
                val json = JSONObject(row)
                val fingerEvent = json.opt("FingerHandlerEventKey")
                val fingerParam = json.opt("FingerHandlerParamKey")

                // The parameters are kept as a string and re-parsed by each branch. A missing key
                // gives "", which JSONObject rejects, so those branches end in their catch and do
                // nothing.
                var params = fingerParam?.toString() ?: ""

                val ctx = webInterface.context

                // Comparing the Any? from opt with a String literal is true only for a matching
                // string. An unknown event matches no branch and is ignored.
                if (fingerEvent == "setDevice") {

                    FingerPushManager.getInstance(ctx).setDevice(LoggedResult("setDevice"))

                } else if (fingerEvent == "checkPush") {

                    try {
                        val paramsJson = JSONObject(params)

                        val msgTag = paramsJson.opt("msgTag")
                        val mode = paramsJson.opt("mode")
                        val lcode = paramsJson.opt("lcode")

                        // The call is made only when msgTag, mode and lcode are all JSON strings.
                        // A missing key or a non-string value drops the request without any log.
                        if (msgTag is String && mode is String && lcode is String) {
                            FingerPushManager.getInstance(ctx)
                                .checkPush(
                                    msgTag,
                                    mode,
                                    lcode,
                                    LoggedResult("checkPush")
                                )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "setPushEnable") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val enable = paramsJson1.opt("enable")

                        // enable must be a JSON boolean; the string "true" does not pass this
                        // check and nothing is sent.
                        if (enable is Boolean) {

                            FingerPushManager.getInstance(ctx)
                                .setPushEnable(
                                    enable,
                                    LoggedResult("setPushEnable")
                                )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "setAdvertisePushEnable") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val enable = paramsJson1.opt("enable")

                        if (enable is Boolean) {
                            FingerPushManager.getInstance(ctx)
                                .setAdvertisePushEnable(
                                    enable,
                                    LoggedResult("setAdvertisePushEnable")
                                )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "setIdentity") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val id = paramsJson1.opt("id")

                        if (id is String) {
                            FingerPushManager.getInstance(ctx)
                                .setIdentity(id, LoggedResult("setIdentity"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "setUniqueIdentity") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val id = paramsJson1.opt("id")
                        val isAlram = paramsJson1.opt("isAlram")
                        val msg = paramsJson1.opt("msg")

                        // Note that the boolean key is spelled isAlram. The call needs all three
                        // arguments to have the checked types, and otherwise is skipped.
                        if (id is String && msg is String && isAlram is Boolean) {
                            FingerPushManager.getInstance(ctx)
                                .setUniqueIdentity(id, isAlram, msg, LoggedResult("setUniqueIdentity"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "removeIdentity") {

                    // removeIdentity takes no parameters, so the params string is not parsed for
                    // this event.
                    try {
                        FingerPushManager.getInstance(ctx)
                            .removeIdentity(LoggedResult("removeIdentity"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "initTag") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val tags = paramsJson1.opt("tags")

                        // tags is passed as one string, and FingerPushManager interprets its
                        // format. initTag, addTag and removeTag all check tags the same way.
                        if (tags is String) {
                            FingerPushManager.getInstance(ctx)
                                .initTag(tags, LoggedResult("initTag"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "addTag") {

                    try {
                        val paramsJson = JSONObject(params)

                        val tags = paramsJson.opt("tags")

                        if (tags is String) {
                            FingerPushManager.getInstance(ctx)
                                .addTag(tags, LoggedResult("addTag"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "removeTag") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val tags = paramsJson1.opt("tags")

                        if (tags is String) {
                            FingerPushManager.getInstance(ctx)
                                .removeTag(tags, LoggedResult("removeTag"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "getPushList") {

                    // PushList 데이터 리턴
                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        // fnc names the script function that PageResult uses to return the result
                        // through webInterface. The getter and showInAppPush branches below all
                        // follow this pattern.
                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .getPushList(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "getDeviceTag") {

                    // SDK에 등록된 태그 리턴
                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .getDeviceTag(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "getAllTag") {

                    // 모든 태그 리턴
                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .getAllTag(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "getDeviceInfo") {

                    // 디바이스 정보 리턴
                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .getDeviceInfo(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "getAppReport") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .getAppReport(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "showInAppPush") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .showInAppPush(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "showInAppPushDeft") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .showInAppPushDeft(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "showInAppPushTarget") {

                    try {
                        val paramsJson1 = JSONObject(params)

                        val fnc = paramsJson1.opt("fnc")

                        if (fnc is String) {
                            FingerPushManager.getInstance(ctx)
                                .showInAppPushTarget(PageResult(webInterface, fnc))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (fingerEvent == "sendUserSegment") {
                    // Unlike the other branches, this one has no catch. A missing data key makes
                    // optString return "", and JSONObject("") then throws JSONException out of
                    // run().
                    if (params.isNotEmpty()) {
                        val paramsJson2 = JSONObject(params)

                        val data = JSONObject(paramsJson2.optString("data"))

                        FingerPushManager.getInstance(ctx).requestSendSegment(data, null)
                    }
                }
            }
            else -> {
                // This default branch serves every kind not listed above and expects value1 to be
                // a RetryWorker and value2 to be a CountDownLatch.
                val worker = this.value1 as RetryWorker
                try {
                    val schedulerHolder = worker.transport
                    // The pending request is copied with Priority.HIGHEST and uploaded with
                    // attempt number 1. Any failure is swallowed, and the latch below is counted
                    // down either way, so a thread waiting on it is released whether or not the
                    // upload worked.
                    val request = schedulerHolder.sendRequest.withPriority(Priority.HIGHEST)
                    RuntimeHolder.getInstance().uploader.upload(request, 1)
                } catch (e: Exception) {

                }
                (this.value2 as CountDownLatch).countDown()
            }

        }

    }
}
