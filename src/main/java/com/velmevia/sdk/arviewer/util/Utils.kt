/*
 * Provides static helpers. observeTaskFinish polls two shared counters, which the caller's tasks
 * increment, every half second until their sum equals an expected total or a timeout passes, then
 * runs the matching callback on the main thread. The other helpers convert dp to pixels and
 * vibrate the device once.
 */
package com.velmevia.sdk.arviewer.util

import android.content.Context
import android.os.Vibrator
import android.util.TypedValue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class Utils {
    companion object {
        fun observeTaskFinish(
            successCount: AtomicInteger,
            failCount: AtomicInteger,
            totalCount: Int,
            timeOutMills: Long = 15000,
            onSuccess: (() -> Unit)? = null,
            onFailure: (() -> Unit)? = null,
            onTimeOut: (() -> Unit)? = null
        ) {
            GlobalScope.launch {
                val finished = async {
                    withTimeoutOrNull(timeOutMills) {
                        // The first check waits 500 ms, so counters that are already complete
                        // still report about half a second later.
                        delay(500)

                        while (true) {
                            val success = successCount.get()
                            val fail = failCount.get()

                            if (success + fail == totalCount) {
                                // Leaving the block normally yields Unit, so a non-null result
                                // means all tasks reported before the deadline.
                                return@withTimeoutOrNull
                            }
                            delay(500)
                        }
                    }
                }.await()

                GlobalScope.launch(Dispatchers.Main) {
                    if (finished == null) { // null = timeout
                        onTimeOut?.invoke()
                    } else if (failCount.get() > 0) {
                        onFailure?.invoke()
                    } else {
                        onSuccess?.invoke()
                    }
                }
            }
        }

        @JvmStatic
         fun dpToPixels(context: Context, dp: Int): Int {
            // The result is truncated, so 3 dp at density 1.5 gives 4.5 and returns 4.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                context.resources.displayMetrics
            ).toInt()
        }

        fun startVibrateOnce(context: Context, millis: Long) {
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            vibrator.vibrate(millis)
        }
    }
}
