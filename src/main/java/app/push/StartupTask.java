/*
 * Runnable holding three jobs chosen by type. Type 0 shows DialogHelper's alert over the top
 * activity, with DialogClickListener type 2, whose button finishes every activity. Type 1 runs
 * inside a trace section named for the EmojiCompat initializer and calls i_2.a().c() only when
 * i_2.k is non-null. Any other type, including the shared INSTANCE with type 2, calls zzkl.zzc.
 */
package app.push;

import android.os.Trace;

import com.google.android.gms.internal.measurement.zzkl;

import java.lang.reflect.Method;

import tracing.TraceHelper;

import dialog.DialogHelper;

import util.ActivityStack;

public final class StartupTask implements Runnable {
    public static final StartupTask INSTANCE = new StartupTask(2);
    public final int type;

    public StartupTask(int i) {
        this.type = i;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DialogHelper.showAlert(ActivityStack.getInstance().getTopActivity(), new DialogClickListener(2));
                return;
            case 1:
                try {
                    Method method = TraceHelper.traceMethod;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (androidx.emoji2.text.i_2.k != null) {
                        androidx.emoji2.text.i_2.a().c();
                    }
                } catch (Throwable th) {
                    // Each beginSection needs exactly one endSection on the same thread, so the
                    // failure path closes the section before rethrowing.
                    Method method2 = TraceHelper.traceMethod;
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
                return;
            default:
                zzkl.zzc();
                return;
        }
    }
}
