/*
 * Groups static wrappers over platform and java.util APIs for locales, ICU time zones and date
 * formats, EXIF reading and spliterators, most of them a single call. shutdownAndAwait is the one
 * with logic: it shuts an executor down and blocks until it terminates.
 */
package app.push.task;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.media.ExifInterface;
import android.os.Build;
import android.os.LocaleList;

import com.google.android.gms.internal.common.zzag;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CompatUtils {
    /**
     * Calls equals on list2, so list2 must not be null while list may be any object.
     */
    public static boolean localeListEquals(Object list, LocaleList list2) {
        return list2.equals(list);
    }

    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static ExifInterface openExifInterface(InputStream in) throws IOException {
        return new ExifInterface(in);
    }

    public static Locale firstLocale(LocaleList locales) {
        return locales.get(0);
    }

    public static Spliterator commonSpliterator(zzag c) {
        // Spliterators.spliterator adds SIZED and SUBSIZED to the given characteristics because
        // the collection reports its size; the three spliterator methods pass the same value.
        return Spliterators.spliterator(c, 1296);
    }

    public static Spliterator authSpliterator(List c) {
        return Spliterators.spliterator(c, 1296);
    }

    public static Spliterator locationSpliterator(List c) {
        return Spliterators.spliterator(c, 1296);
    }

    public static void setCapitalizedContext(DateFormat fmt) {
        fmt.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    public static void shutdownAndAwait(ExecutorService es) {
        // On SDK above 23 the common ForkJoinPool is left alone: shutdown has no effect on it, so
        // it would never terminate and the loop below would not end.
        if (Build.VERSION.SDK_INT > 23 && es == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = es.isTerminated();
        if (!terminated) {
            es.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = es.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        es.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
