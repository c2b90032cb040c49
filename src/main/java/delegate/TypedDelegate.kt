/*
 * Implements many unrelated callback and provider interfaces in one class, where an integer role
 * code picked at construction decides which methods are meaningful and what kind of object sits in
 * the shared parent field. Each constructor sets the role, and some build the parent themselves:
 * an empty map, a counter, a copied consent map, a content provider client or a node provider.
 * Interface methods cast parent to the type their role expects and delegate to it, so calling a
 * method that does not match the instance's role fails with a ClassCastException. Methods shared
 * by several roles, such as toString, buildLoader and get, switch on type to choose their
 * behaviour.
 */
package delegate

import accessibility.LegacyNodeProvider
import accessibility.ModernNodeProvider
import accessibility.NodeInfo

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.util.Log
import android.view.View

import androidx.activity.result.b_2
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.K_2
import androidx.fragment.app.N_2
import androidx.fragment.app.O_2
import androidx.fragment.app.n_2
import androidx.lifecycle.B_2
import androidx.recyclerview.widget.RecyclerView

import auth.ApiClient
import auth.ResultCallback

import com.bumptech.glide.load.data.e_2
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.common.internal.J_2
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.internal.measurement.zzr
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import compat.FlingTarget
import compat.InsetsListener
import compat.WindowInsetsWrapper

import crash.CrashController
import crash.CrashCore

import datastore.Store

import di.ValueFactory
import di.ValueProvider

import firebase.App

import function.Callback

import header.EndOfFileException
import header.Reader

import helper.ContextHelper

import inject.LazyProvider

import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicInteger

import loader.FetcherFactory
import loader.Loader
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.ResourceLoader
import loader.UriLoader

import measurement.ConsentSource
import measurement.ConsentType
import measurement.ListenerComponent
import measurement.LogChannel
import measurement.MeasurementService

import menu.MenuBuilder
import menu.PresenterCallback

import panel.WindowDelegate

import params.ParamsBuilder

import provider.QueryWrapper

import recycler.BoundsCallback
import recycler.ItemLayoutParams
import recycler.LayoutManager

import reflect.Allocator
import reflect.InstanceConstructor

import request.RequestOptions

import sessions.SessionComponent

import settings.SettingsCache

import storage.DatabaseHelper

import transport.InstanceFactory
import transport.Provider

// Each instance serves one of several roles, chosen by [type]; [parent] holds the object that role works on.
open class TypedDelegate : InsetsListener, Provider, BoundsCallback, QueryWrapper, B_2, b_2, ValueProvider, LoaderFactory, FetcherFactory, Reader, FlingTarget, Continuation<Any?, Any?>, InstanceConstructor, v_2, PresenterCallback, SuccessContinuation<Any?, Void>, zzr {
    /**
     * Fixed at construction; selects the branch taken by toString, buildLoader, get and the
     * default-parent setup in constructor(type).
     */
    val type: Int
    /**
     * Shared target of every role method; its runtime type must match the role, because the
     * methods cast it without checking.
     */
    var parent: Any? = null

    /**
     * Leaves parent null, so this instance suits only roles that never read parent or that assign
     * it afterwards.
     */
    constructor(type: Int, nothing: Boolean) {
        this.type = type
    }

    constructor(parent: Any?, type: Int) {
        this.type = type
        this.parent = parent
    }

    /**
     * Stores only the options; accept later hands them to the service.
     */
    constructor(client: ApiClient, options: RequestOptions) {
        this.type = 23
        this.parent = options
    }

    constructor(component: ListenerComponent) {
        this.type = 29
        this.parent = component
    }

    /**
     * Copies the given entries into a fresh map, so later changes to the caller's map do not reach
     * this instance and setStatus never alters the caller's map.
     */
    constructor(parent: EnumMap<ConsentType, ConsentSource>) {
        this.type = 28
        val p = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        this.parent = p
        parent.let { p.putAll(it) }
    }

    /**
     * Builds a default parent for the role: role 14 gets a node provider chosen by platform level,
     * the modern one from API 26 onward; role 24 gets a counter starting at 0; role 28 gets an
     * empty consent map; any other role gets an empty HashMap.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            14 -> this.parent = if (Build.VERSION.SDK_INT >= 26) ModernNodeProvider(this) else LegacyNodeProvider(this)
            24 -> this.parent = AtomicInteger(0)
            28 -> this.parent = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            else -> {
                this.parent = HashMap<Any?, Any?>()
                HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Copies the builder's values and wraps them read-only, so later builder changes are not seen
     * and writes through the stored map throw.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(builder: ParamsBuilder) {
        this.type = 17
        this.parent = Collections.unmodifiableMap(HashMap(builder.values as HashMap<Any?, Any?>))
    }

    constructor(context: Context) {
        this.type = 9
        this.parent = ContextHelper(context)
    }

    constructor(callback: Callback) {
        this.type = 25
        this.parent = callback as kotlin.jvm.internal.j_2
    }

    constructor(core: CrashCore, name: String) {
        this.type = 27
        this.parent = core
    }

    /**
     * The client can be null when no provider answers for the URI; query then returns null and
     * close does nothing. Once queries are done, close must be called to release the client.
     */
    constructor(context: Context, uri: Uri) {
        this.type = 7
        this.parent = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    /**
     * Cast helpers for parent; each throws ClassCastException when parent holds a different type
     * than the caller's role expects.
     */
    private inline val asIS get() = parent as InputStream
    private inline val asNSV get() = parent as NestedScrollView
    private inline val asLayoutManager get() = parent as LayoutManager
    private inline val asWindowDelegate get() = parent as WindowDelegate
    @Suppress("UNCHECKED_CAST")
    private inline val asConsent get() = parent as EnumMap<ConsentType, ConsentSource>

    /**
     * For role 28, encodes the consent map as "1" followed by one code per consent type in enum
     * declaration order. Types with no entry write the UNSET code, so every type always has a
     * position. Other roles use the default object string.
     */
    override fun toString(): String = when (type) {
        28 -> StringBuilder("1").apply {
            for (key in ConsentType.values()) {
                this.append((asConsent[key] ?: ConsentSource.UNSET).code)
            }
        }.toString()
        else -> super.toString()
    }

    /**
     * On success the token string is passed to the wrapper. On failure the error is logged and the
     * fixed placeholder token is passed instead, so the failure never propagates and the result
     * always comes from the wrapper.
     */
    override fun then(task: Task<Any?>): Any? {
        val wrapper = parent as com.bumptech.glide.d_2
        if (task.isSuccessful) {
            return wrapper.J(task.result as String)
        } else {
            val exception = task.exception
            J_2.h(exception)
            Log.e(
                "RecaptchaCallWrapper",
                "Failed to get Recaptcha token, error - " + exception!!.message +
                        "\n\n Failing open with a fake token."
            )
            return wrapper.J("NO_RECAPTCHA")
        }
    }

    /**
     * Creates an instance of the Class held in parent through Allocator. Any exception is rethrown
     * as a RuntimeException that names the class and keeps the original as its cause.
     */
    override fun construct(): Any? {
        val type = parent as Class<*>
        return try {
            Allocator.INSTANCE.newInstance(type)
        } catch (e: Exception) {
            throw RuntimeException(
                ("Unable to create instance of " + type + ". Registering an InstanceCreator"
                        + " or a TypeAdapter for this type, or adding a no-args constructor may"
                        + " fix this problem."),
                e
            )
        }
    }

    /**
     * Returns the scroll view's vertical scroll factor negated.
     */
    override fun getScrollFactor(): Float = -asNSV.verticalScrollFactorCompat

    /**
     * Reads two bytes big-endian: Kotlin evaluates operands left to right, so the first read
     * supplies the high byte. Bytes 0x01 then 0x02 give 258. End of stream in either read throws
     * through readUInt8.
     */
    @Throws(IOException::class)
    override fun readUInt16(): Int = (readUInt8().toInt() shl 8) or readUInt8().toInt()

    /**
     * Null values are ignored, and nothing happens while the dialog's o0 flag is false. The
     * fragment's view must not already have a parent, otherwise this throws. When s0 is non-null,
     * the view becomes its content view.
     */
    override fun c(any: Any?) {
        if (any == null) {
            return
        }
        val dialog = parent as n_2
        if (!dialog.o0) {
            return
        }
        val view = dialog.requireView()
        if (view.parent != null) {
            throw IllegalStateException("DialogFragment can not be attached to a container view")
        }
        val shownDialog = dialog.s0
        if (shownDialog != null) {
            if (N_2.G(3)) {
                Log.d("FragmentManager", "DialogFragment ${this} setting the content view on $shownDialog")
            }
            shownDialog.setContentView(view)
        }
    }

    /**
     * Role 15 wraps the Resources held in parent together with a Uri to ParcelFileDescriptor
     * loader from the factory. Every other role returns a UriLoader backed by this instance, whose
     * buildFetcher then needs a ContentResolver in parent.
     */
    override fun buildLoader(multiFactory: MultiLoaderFactory): Loader = when (type) {
        15 -> {
            val uriLoader = multiFactory.loaderFor(Uri::class.java, ParcelFileDescriptor::class.java)
            ResourceLoader(parent as Resources, uriLoader)
        }
        else -> UriLoader(this)
    }

    /**
     * A null settings value only logs and returns a task already completed with null, so nothing
     * is sent. Otherwise the returned task completes once both the submission and the report
     * sending, run on the background worker's executor, have finished.
     */
    override fun then(applicationSettings: Any?): Task<Void> {
        if (applicationSettings == null) {
            Log.w("FirebaseCrashlytics",
                "Received null app settings, cannot send reports at crash time.", null
            )
            return Tasks.forResult<Void>(null)
        }
        val controller = (parent as CrashCore).controller
        return Tasks.whenAll(
            CrashController.submitAll(controller),
            controller.reportingCoordinator.sendReports(
                controller.backgroundWorker.executor, null
            )
        )
    }

    /**
     * Turns the permission result map into a names array and a parallel grant array. Both come
     * from the same map, so positions line up: {A: true, B: false} gives grants [GRANTED, DENIED].
     */
    @Suppress("UNCHECKED_CAST")
    override fun h(result: Any?) {
        val result = result as Map<String, Boolean>
        val permissions = result.keys.toTypedArray()
        val resultValues = ArrayList<Boolean>(result.values)
        val grantResults = IntArray(resultValues.size)
        for (i in resultValues.indices) {
            grantResults[i] = if (resultValues[i]) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val fragmentManager = parent as O_2
        // Takes the oldest pending request; when the queue is empty the method only logs, so
        // results with no pending request are dropped.
        val requestedFragment =
            fragmentManager.C.pollFirst() as K_2?
        if (requestedFragment == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = requestedFragment.a
        // An unknown fragment id logs and returns early through the elvis branch, so only a found
        // fragment receives the result, along with the stored request code.
        val f = fragmentManager.c.h(who)
            ?: Log.w(
                "FragmentManager",
                "Permission request result delivered for unknown Fragment $who"
            )
                .let { return }
        f.onRequestPermissionsResult(
            requestedFragment.b,
            permissions,
            grantResults
        )
    }

    /**
     * Clears any running animation on the child before removing it. When there is no child at the
     * index, that step is skipped, but removeViewAt still runs.
     */
    fun detachChildAt(index: Int) {
        val recyclerView = parent as RecyclerView
        val v = recyclerView.getChildAt(index)
        if (v != null) {
            RecyclerView.M(v)
            v.clearAnimation()
        }
        recyclerView.removeViewAt(index)
    }

    /**
     * Wraps the completion source in a ResultCallback so the service's answer completes the task.
     * Sends the request options stored by the (client, options) constructor.
     */
    override fun accept(client: Any?, source: Any?) {
        val gmsClient = client as zzp
        val completionSource = source as TaskCompletionSource<*>
        val callback = ResultCallback(completionSource)
        (gmsClient.service as zzs).zzc(callback, parent as RequestOptions)
    }

    /**
     * A zero velocity returns false and leaves any running fling alone. Otherwise the current
     * fling is stopped first and the velocity is truncated to an int, so 1500.7 starts a fling at
     * 1500.
     */
    override fun startFling(f: Float): Boolean {
        if (f == 0f) {
            return false
        }
        stopFling()
        asNSV.j(f.toInt())
        return true
    }

    /**
     * Negative counts skip nothing. When the stream's skip makes no progress, one byte is read to
     * tell a stall from end of stream: a byte counts as one skipped, and -1 ends the loop. The
     * method returns the number actually skipped, so n = 10 on a stream holding 6 bytes gives 6.
     */
    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        if (n < 0L) {
            return 0L
        }
        var remaining = n
        while (remaining > 0L) {
            val skipped = asIS.skip(remaining)
            if (skipped > 0L) {
                remaining -= skipped
            } else {
                if (asIS.read() == -1) {
                    break
                } else {
                    remaining--
                }
            }
        }
        return n - remaining
    }

    /**
     * Picks the channel from level - 1: 0 gives debug, 1 error, 3 verbose, 4 warning, and anything
     * else info. For warnings and errors, monitored takes precedence, and otherwise plain false
     * selects the service variant over the plain one.
     */
    override fun zza(
        level: Int,
        str: String,
        strs: List<*>,
        monitored: Boolean,
        plain: Boolean
    ) {
        val logger = ((parent as ListenerComponent).host as MeasurementService).logger
        MeasurementService.checkInitialized(logger)
        val u: LogChannel
        when (level - 1) {
            0 -> u = logger.debug
            3 -> u = logger.verbose
            4 -> u = if (monitored) {
                logger.warningMonitored
            } else if (!plain) {
                logger.warningService
            } else {
                logger.warning
            }
            1 -> u = if (monitored) {
                logger.errorMonitored
            } else if (!plain) {
                logger.errorService
            } else {
                logger.error
            }
            else -> u = logger.info
        }
        // Up to three arguments are passed with the message. An empty list, or more than three
        // arguments, logs the message alone and drops the arguments. logOne takes the argument
        // before the message, unlike the other calls.
        when (strs.size) {
            1 -> u.logOne(strs[0], str)
            2 -> u.logTwo(str, strs[0], strs[1])
            3 -> u.logThree(str, strs[0], strs[1], strs[2])
            else -> u.log(str)
        }
    }

    /**
     * Vertical bounds for the layout manager: the parent starts at its top padding.
     */
    override fun getParentStart(): Int = asLayoutManager.getPaddingTop()

    /**
     * The child's end lies past its bottom by the bottom decor inset and margin; bottom 100, inset
     * 4 and margin 8 give 112.
     */
    override fun getChildEnd(preload: View): Int = preload.bottom + (preload.layoutParams as ItemLayoutParams).decorInsets.bottom + (preload.layoutParams as ItemLayoutParams).bottomMargin

    /**
     * The child's start lies above its top by the top inset and margin; top 50, inset 2 and margin
     * 6 give 42.
     */
    override fun getChildStart(preload: View): Int = preload.top - (preload.layoutParams as ItemLayoutParams).decorInsets.top - (preload.layoutParams as ItemLayoutParams).topMargin

    /**
     * Height minus bottom padding; a height of 800 with padding 16 gives 784.
     */
    override fun getParentEnd(): Int = asLayoutManager.height - asLayoutManager.getPaddingBottom()

    override fun getChildAt(index: Int): View? = asLayoutManager.getChildAt(index)

    /**
     * A submenu is matched through its root menu, and null panel entries are skipped. For a
     * submenu, the close is reported with the panel's feature id and the panel is then closed with
     * true; a top-level close passes isMenu through. When no panel matches, nothing happens.
     */
    override fun onCloseMenu(menu: MenuBuilder, isMenu: Boolean) {
        val lr = menu.getRootMenu().let { if (it !== menu) it else null }
        val closeMenu = lr ?: menu
        val delegate = asWindowDelegate
        val panelIndex = delegate.panels
        val levelPanel = panelIndex?.firstOrNull { (it ?: return@firstOrNull false).menu === closeMenu }
        levelPanel?.let { panel ->
            val isSubMenu = lr != null
            if (isSubMenu) {
                delegate.callOnPanelClosed(panel.featureId, panel, closeMenu)
                delegate.closePanel(panel, true)
            } else {
                delegate.closePanel(panel, isMenu)
            }
        }
    }

    /**
     * Only a root menu is reported, and only when the delegate has an action bar, the window has a
     * callback and the delegate is not destroyed. The method returns true in every case.
     */
    override fun onOpenSubMenu(m: MenuBuilder): Boolean {
        if (m === m.getRootMenu()) {
            val delegate = asWindowDelegate
            if (delegate.hasActionBar) {
                val callback = delegate.window.callback
                if (callback != null && !delegate.isDestroyed) {
                    callback.onMenuOpened(108, m)
                }
            }
        }
        return true
    }

    fun setStatus(key: ConsentType, status: ConsentSource) {
        asConsent[key] = status
    }

    /**
     * Codes outside the listed ones map to UNSET, and 0 is treated the same as -20.
     */
    fun setStatusFromCode(key: ConsentType, code: Int) {
        asConsent[key] = when(code) {
            -10 -> ConsentSource.MANIFEST
            -20, 0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            -30 -> ConsentSource.TCF
            else -> ConsentSource.UNSET
        }
    }

    /**
     * The old insets callback is removed before a new one is built from the latest insets, so the
     * stale one never stays registered. The contains check prevents a second registration. The
     * insets are returned unchanged, so they are not consumed here.
     */
    override fun onApplyInsets(preload: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        val dialog = parent as SheetDialog
        val previousInsets = dialog.insetsCallback
        if (previousInsets != null) {
            dialog.behavior.W.remove(previousInsets)
        }
        dialog.insetsCallback = InsetsCallback(dialog.sheetView, insets)
        dialog.insetsCallback!!.setWindow(dialog.window)
        val bottomSheetBehavior = dialog.behavior
        val callback = dialog.insetsCallback
        // Adds the insets callback if it is not already added.
        val callbacks = bottomSheetBehavior.W
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
        return insets
    }

    @Throws(IOException::class)
    override fun readUInt8(): Short = asIS.read().let { if (it == -1) throw EndOfFileException() else it }.toShort()

    /**
     * Uses the fixed selection "query = ?", so selectionArgs must supply exactly one value. A
     * RemoteException is logged and turned into null, the same result as a missing client.
     */
    override fun query(url: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val client = parent as ContentProviderClient?
        if (client == null) {
            return null
        }
        try {
            return client.query(url, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            return null
        }
    }

    override fun close() {
        val client = parent as ContentProviderClient?
        client?.release()
    }

    /**
     * Role 13 builds a session component for the app taken from the factory. Role 2 builds a
     * database helper for the transport events database at the current schema version. Every other
     * role wraps the store from a lazy provider in a settings cache, so its parent must be a
     * LazyProvider.
     */
    override fun get(): Any? = when (type) {
        13 -> {
            val firebaseApp = (parent as ValueFactory).value as App
            SessionComponent.forApp(firebaseApp)
        }
        2 -> {
            val context = (parent as InstanceFactory).instance as Context
            DatabaseHelper(DatabaseHelper.SCHEMA_VERSION, context, "com.google.android.datatransport.events")
        }
        else -> {
            SettingsCache((parent as LazyProvider).get() as Store)
        }
    }

    /**
     * Needs a ContentResolver in parent; this is the fetcher used by the UriLoader from
     * buildLoader.
     */
    override fun buildFetcher(uri: Uri): e_2 = com.bumptech.glide.load.data.a_2(parent as ContentResolver, uri, 0)

    fun createNodeInfo(virtualViewId: Int): NodeInfo? = null

    fun findFocus(focus: Int): NodeInfo? = null

    fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

    /**
     * startFling calls this before each new fling.
     */
    override fun stopFling() {
        asNSV.d.abortAnimation()
    }
}
