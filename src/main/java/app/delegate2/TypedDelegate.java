/*
 * Puts many unrelated callback interfaces on one class. Each instance holds a wrapped object and
 * an integer kind, and each interface method casts wrapped to the type it expects, then forwards
 * to it or computes from it. The constructors fix the pairing: the int constructor allocates a
 * fresh object by kind, with a latch as the default, while the typed constructors wrap a given
 * logger, flag, text helper or byte buffer. Only toString, build and onFailure branch on kind.
 * Every other method assumes the instance was built with a matching wrapped type, and a mismatch
 * shows up as a ClassCastException at the first cast.
 */
package app.delegate2;

import analytics.EventConnector;

import auth.TokenException;

import buffers.BufferPool;

import cache.ModelCache;

import common.SettingsSource;

import compat.CompatDelegate;

import construct.InstanceFactory;

import coroutines.ResumableCall;

import crash.CrashController;
import crash.TaskAwaiter;
import crash.UncaughtTask;

import di.ContextModule;
import di.ValueProvider;

import encode.DataEncoder;
import encode.EncodeOptions;

import engine.JobFactory;
import engine.JobListener;

import events.EventHandler;
import events.EventLogger;
import events.ResponseCallback;
import events.ResponseHandler;

import exec.TaskExecutor;

import factories.PoolFactory;

import fragments.FragmentRef;
import fragments.LifecycleHook;

import gif.HeaderParser;

import header.ByteReader;
import header.EndOfDataException;

import helpers.DialogHelper;

import hooks.EventReceiver;

import json.JsonFailure;

import loaders.CachingLoader;

import loading.DataLoader;
import loading.Loader;
import loading.LoaderFactory;
import loading.LoaderRegistry;
import loading.StreamOpener;

import logs.TaggedLogger;

import menu.MenuCallback;
import menu.MenuModel;

import motion.FlingTarget;

import objects.ObjectPool;

import app.pushlist.PushListAdapter;

import recycler.BoundsCallback;
import recycler.ItemLayoutParams;
import recycler.LayoutController;
import recycler.ViewCallback;

import session.TokenRefresher;

import signal.CancelListener;

import text.TextHelper;

import tokens.TokenSource;

import util.HexTable;

import widget.HolderTuple;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.i0_2;
import androidx.fragment.app.j0_2;
import androidx.fragment.app.y_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TypedDelegate implements OnCompleteListener, ValueProvider, BoundsCallback, CancelListener, ViewCallback, OnSuccessListener, OnFailureListener, OnCanceledListener, PoolFactory, FlingTarget, LoaderFactory, DataEncoder, ByteReader, InstanceFactory, LifecycleHook, EventReceiver, MenuCallback, ResponseCallback, EventHandler {
    /**
     * Picks the behaviour in the methods that switch on it; a constructor sets it once and it
     * never changes.
     */
    public final int kind;
    /**
     * The single target that every method casts and delegates to; its runtime type must match
     * whichever interface method is called on this instance.
     */
    public final Object wrapped;

    public TypedDelegate(Object obj, int i) {
        this.kind = i;
        this.wrapped = obj;
    }

    @Override
    public final String toString() {
        // Only kind 19 appends the wrapped fragment to the default identity string; every other
        // kind returns the plain identity string.
        switch (this.kind) {
            case 19:
                return super.toString() + "{fragment=" + ((FragmentRef) this.wrapped) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public final int getParentEnd() {
        // Right edge of the usable area is the controller width minus its right padding, e.g.
        // width 400 and padding 16 give 384.
        LayoutController layoutController = (LayoutController) this.wrapped;
        return layoutController.width - layoutController.getPaddingRight();
    }

    @Override
    public final int getParentStart() {
        return ((LayoutController) this.wrapped).getPaddingLeft();
    }

    public final void flushHost() {
        ((y_2) this.wrapped).h.L();
    }

    @Override
    public final int getChildEnd(View view) {
        // Outer right edge of a child is its right coordinate plus the decoration inset and the
        // right margin, e.g. 200 + 8 + 4 = 212.
        return view.getRight() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.right + ((ViewGroup.MarginLayoutParams) ((ItemLayoutParams) view.getLayoutParams())).rightMargin;
    }

    @Override
    public final View getChildAt(int i) {
        return ((LayoutController) this.wrapped).getChildAt(i);
    }

    /**
     * Locking on the controller makes concurrent crashes run one at a time; the crashing thread is
     * blocked until the submitted task finishes or the await gives up.
     */
    public final void handleUncaughtException(SettingsSource settingsSource, Thread thread, Throwable th) {
        CrashController controller = (CrashController) this.wrapped;
        synchronized (controller) {
            String concat = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();
            // Level 3 is Log.DEBUG, so this message appears only when debug logging is enabled for
            // that tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", concat, (Throwable) null);
            }
            Task task = controller.worker.queue.submit(new UncaughtTask(controller, System.currentTimeMillis(), th, thread, settingsSource));
            try {
                // Waiting here keeps the thread alive until the report task has run; a timeout or
                // other error is logged rather than rethrown, so the handler returns normally.
                TaskAwaiter.await(task);
            } catch (TimeoutException unused) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", (Throwable) null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    /**
     * Clears the parser's data references before pooling it so an idle pooled parser keeps no
     * earlier data alive; synchronized because the ArrayDeque pool is not thread-safe.
     */
    public final synchronized void release(HeaderParser headerParser) {
        headerParser.rawData = null;
        headerParser.header = null;
        ((ArrayDeque) this.wrapped).offer(headerParser);
    }

    @Override
    public final Object get() {
        // Supplies the application package name from the module's context; a null name becomes a
        // NullPointerException instead of a null result.
        String packageName = ((Context) ((ContextModule) this.wrapped).context).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public final int getChildStart(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        // Outer left edge of a child is its left coordinate minus the decoration inset and the
        // left margin, e.g. 100 - 8 - 4 = 88.
        return view.getLeft() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.left - layoutParams.leftMargin;
    }

    @Override
    public final void onCloseMenu(MenuModel menuModel, boolean z) {
        ((CompatDelegate) this.wrapped).closeActionMenu(menuModel);
    }

    @Override
    public final Loader build(LoaderRegistry registry) {
        // Kind 11 pairs with the StreamOpener that the int constructor creates for 11; every other
        // kind is taken to wrap a ModelCache, which the int constructor creates for 14.
        switch (this.kind) {
            case 11:
                return new DataLoader((StreamOpener) this.wrapped, 1);
            default:
                return new CachingLoader((ModelCache) this.wrapped);
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuModel menuModel) {
        // Passes the submenu to the window callback when one exists; the method returns true in
        // both branches.
        Window.Callback callback = ((CompatDelegate) this.wrapped).window.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menuModel);
            return true;
        }
        return true;
    }

    @Override
    public final Object construct() {
        // Builds an empty EnumMap keyed by the first type argument, so a map type whose key is
        // enum Color yields new EnumMap(Color.class); a raw type or a non-class argument such as a
        // wildcard fails with JsonFailure.
        Type type = (Type) this.wrapped;
        if (type instanceof ParameterizedType) {
            Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (type2 instanceof Class) {
                return new EnumMap((Class) type2);
            }
        }
        throw new JsonFailure("Invalid EnumMap type: " + type.toString());
    }

    public TypedDelegate(int i) {
        this.kind = i;
        // Allocates the wrapped object by kind; any kind not listed, including 7, gets a one-count
        // latch that onSuccess, onFailure or onCanceled releases.
        switch (i) {
            case 11:
                this.wrapped = new StreamOpener(7);
                return;
            case 13:
                this.wrapped = new HashMap();
                return;
            case 14:
                this.wrapped = new ModelCache(18);
                return;
            case 17:
                char[] chars = HexTable.chars;
                this.wrapped = new ArrayDeque(0);
                return;
            case 20:
                this.wrapped = new ArrayList();
                return;
            default:
                this.wrapped = new CountDownLatch(1);
                return;
        }
    }

    @Override
    public final short readUnsignedByte() throws EndOfDataException {
        ByteBuffer byteBuffer = (ByteBuffer) this.wrapped;
        if (byteBuffer.remaining() >= 1) {
            // Masking with 255 maps the signed byte to 0..255, so 0xFF reads as 255 and not -1;
            // with nothing remaining it throws EndOfDataException and the position does not move.
            return (short) (byteBuffer.get() & 255);
        }
        throw new EndOfDataException();
    }

    @Override
    public final int readUnsignedShort() throws EndOfDataException {
        // Big-endian: Java evaluates the left read first, so bytes 0x12 then 0x34 give 0x1234.
        // With only one byte left, the first read consumes it before the second read throws.
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    @Override
    public final void onFailure(Exception exc) {
        // Kind 7 only releases the latch; other kinds react only to TokenException and ignore any
        // other failure.
        switch (this.kind) {
            case 7:
                ((CountDownLatch) this.wrapped).countDown();
                return;
            default:
                if (exc instanceof TokenException) {
                    TaggedLogger logger = TokenRefresher.LOG;
                    logger.log("Failure to refresh token; scheduling refresh after failure");
                    TokenRefresher refresher = (TokenRefresher) ((TokenSource) this.wrapped).refresher;
                    int delay = (int) refresher.delaySeconds;
                    // Doubles the delay inside the backoff steps, keeps 960 and falls back to 30 otherwise
                    refresher.delaySeconds = delay != 30 && delay != 60 && delay != 120 && delay != 240 && delay != 480 ? delay != 960 ? 30L : 960L : 2L * refresher.delaySeconds;
                    // Example: a delay of 120 becomes 240, so the next refresh is posted 240000 ms
                    // from now; 960 stays 960, and an off-sequence value such as 45 restarts at
                    // 30.
                    long currentTimeMillis = System.currentTimeMillis();
                    refresher.nextRefreshMillis = refresher.delaySeconds * 1000L + currentTimeMillis;
                    logger.log(j0_2.i(refresher.nextRefreshMillis, "Scheduling refresh for "));
                    refresher.handler.postDelayed(refresher.refreshTask, refresher.delaySeconds * 1000L);
                }
                return;
        }
    }

    @Override
    public final void onComplete(Task task) {
        Exception exception = task.getException();
        ResumableCall continuation = (ResumableCall) this.wrapped;
        // The exception is checked first, so a failed task resumes with a failure value even if it
        // was also canceled; only a task without an exception can cancel or resume with its
        // result.
        if (exception == null) {
            if (task.isCanceled()) {
                continuation.cancel(null);
                return;
            } else {
                continuation.resumeWith(task.getResult());
                return;
            }
        }
        continuation.resumeWith(DialogHelper.createFailure(exception));
    }

    @Override
    public final void onCanceled() {
        ((CountDownLatch) this.wrapped).countDown();
    }

    @Override
    public final void onSuccess(Object obj) {
        ((CountDownLatch) this.wrapped).countDown();
    }

    @Override
    public final Object create() {
        // Unpacks the tuple by slot: one to four are executors, five and six are listeners and
        // seven is the pool, reordered to match the JobFactory argument order.
        HolderTuple tuple = (HolderTuple) this.wrapped;
        TaskExecutor firstExecutor = (TaskExecutor) tuple.first;
        JobListener firstListener = (JobListener) tuple.fifth;
        JobListener secondListener = (JobListener) tuple.sixth;
        TaskExecutor secondExecutor = (TaskExecutor) tuple.second;
        TaskExecutor thirdExecutor = (TaskExecutor) tuple.third;
        TaskExecutor fourthExecutor = (TaskExecutor) tuple.fourth;
        ObjectPool pool = (ObjectPool) tuple.seventh;
        return new JobFactory(firstExecutor, secondExecutor, thirdExecutor, fourthExecutor, firstListener, secondListener, pool);
    }

    @Override
    public final long skip(long j) {
        ByteBuffer byteBuffer = (ByteBuffer) this.wrapped;
        // Advances by no more than the remaining bytes and returns the distance moved, e.g. 10
        // remaining and a request of 100 skips and returns 10.
        int min = (int) Math.min(byteBuffer.remaining(), j);
        byteBuffer.position(byteBuffer.position() + min);
        return min;
    }

    @Override
    public final boolean startFling(float f) {
        int vertical;
        int horizontal;
        RecyclerView recyclerView = (RecyclerView) this.wrapped;
        // Uses only one axis, vertical first when both can scroll; a velocity that truncates to
        // zero, between -1 and 1, or a layout that scrolls neither way returns false before the
        // view is touched.
        if (recyclerView.n.canScrollVertically()) {
            vertical = (int) f;
            horizontal = 0;
        } else if (recyclerView.n.canScrollHorizontally()) {
            horizontal = (int) f;
            vertical = 0;
        } else {
            vertical = 0;
            horizontal = 0;
        }
        if (vertical == 0 && horizontal == 0) {
            return false;
        }
        recyclerView.n0();
        return recyclerView.I(horizontal, vertical, 0, Integer.MAX_VALUE);
    }

    @Override
    public final float getScrollFactor() {
        RecyclerView recyclerView = (RecyclerView) this.wrapped;
        // Vertical takes precedence, as in startFling; the factor is 0 when neither axis can
        // scroll.
        if (recyclerView.n.canScrollVertically()) {
            return -recyclerView.i0;
        }
        if (recyclerView.n.canScrollHorizontally()) {
            return -recyclerView.h0;
        }
        return 0.0f;
    }

    @Override
    public final void stopFling() {
        ((RecyclerView) this.wrapped).n0();
    }

    @Override
    public final void onItemsInserted(int i, int i2) {
        ((PushListAdapter) this.wrapped).observable.notifyRangeInserted(i, i2);
    }

    @Override
    public final void onItemsChanged(Object obj, int i, int i2) {
        ((PushListAdapter) this.wrapped).observable.notifyRangeChanged(obj, i, i2);
    }

    @Override
    public final void onItemMoved(int i, int i2) {
        ((PushListAdapter) this.wrapped).observable.notifyMoved(i, i2);
    }

    @Override
    public final void onItemsRemoved(int i, int i2) {
        ((PushListAdapter) this.wrapped).observable.notifyRangeRemoved(i, i2);
    }

    @Override
    public final boolean encode(Object obj, File file, EncodeOptions options) {
        InputStream inputStream = (InputStream) obj;
        BufferPool bufferPool = (BufferPool) this.wrapped;
        // Copies the whole stream into the file through a 64 KiB buffer borrowed from the pool. It
        // returns false on any IOException, and the finally block closes the file and returns the
        // buffer to the pool on both paths.
        byte[] buffer = (byte[]) bufferPool.acquire(65536, byte[].class);
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            // Closing inside the try lets a failed close count as a failed encode; the close in
            // finally then runs a second time on an already closed stream.
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", (Throwable) e);
            }
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            bufferPool.release(buffer);
        }
    }

    @Override
    public final void onEvent(String str, String str2, Bundle bundle) {
        // Only a null or empty origin is accepted and any other origin throws; the bundle is then
        // logged with the current time.
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException("Unexpected call on client side");
        }
        EventLogger eventLogger = (EventLogger) this.wrapped;
        eventLogger.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    @Override
    public final void onResponse(String str, int i, IOException iOException, byte[] bArr, Map map) {
        ((ResponseHandler) this.wrapped).handleResponse(str, i, iOException, bArr, map);
    }

    @Override
    public final void onCancel() {
        ((i0_2) this.wrapped).a();
    }

    @Override
    public final void forwardEvent(Bundle bundle) {
        ((EventConnector) this.wrapped).logEvent("clx", "_ae", bundle);
    }

    public TypedDelegate(EventLogger eventLogger) {
        this.kind = 26;
        this.wrapped = eventLogger;
    }

    public TypedDelegate(boolean z) {
        this.kind = 24;
        this.wrapped = new AtomicBoolean(z);
    }

    public TypedDelegate(TextView textView) {
        this.kind = 28;
        this.wrapped = new TextHelper(textView);
    }

    public TypedDelegate(ByteBuffer byteBuffer) {
        this.kind = 15;
        this.wrapped = byteBuffer;
        // Sets the byte order on the caller's buffer object itself, so the change stays in effect
        // for any other code that reads it.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }
}
