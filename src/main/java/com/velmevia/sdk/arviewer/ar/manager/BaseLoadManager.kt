/*
 * Serves as the base for loaders that fetch several assets at once and report the batch result
 * through ProcessChecker. A run starts with startTask, which resets the counters and hands the
 * success and fail counters to Utils.observeTaskFinish. Worker code reports each asset through
 * success, fail and setPercentPerTask. Every callback given to the observer ends in
 * dispatchResult, which delivers the counts to onTaskFinish and resets the run.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.util.FileStorageUtil
import com.velmevia.sdk.arviewer.util.Utils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseLoadManager(val context: Context) {
    inner class ProcessChecker<T>(val context: Context, val onTaskFinish: ((ArrayList<T>, Int, Int) -> Unit)? = null) {
        private var successCount: AtomicInteger = AtomicInteger()
        private var failCount: AtomicInteger = AtomicInteger()
        private var percentPerTask: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
        private var assetUUIDs: ArrayList<String> = arrayListOf()
        private var figures: ArrayList<Figure> = arrayListOf()

        /**
         * True from startTask until dispatchResult, so callers can tell that a batch is in flight.
         */
        private var block: Boolean = false
        fun isBlock(): Boolean = block

        val wholePercent: Int
            get() {
                var percent = 0
                percentPerTask.forEach { (_, v) ->
                    percent += v
                }

                // Averages the reported per-asset percentages over all assets, so unreported
                // assets count as 0: with three assets at 100 and 50, the result is 150 / 3 = 50.
                return (percent.toFloat() / assetUUIDs.size.toFloat()).toInt()
            }

        /**
         * タスクをスタートします
         */
        fun startTask(assetUUIDs: ArrayList<String>) {
            clearTasks()
            this.assetUUIDs = assetUUIDs
            block = true

            val taskNum = assetUUIDs.size
            Utils.observeTaskFinish(successCount, failCount, taskNum, 15000L, {
                dispatchResult()
            }, {
                dispatchResult()
            }, {
                dispatchResult()
            })
        }

        /**
         * 結果を通知し、タスクの進捗状態をリセットします
         */
        private fun dispatchResult() {
            // If nothing was reported at all, the whole batch is reported as failed.
            if (successCount.toInt() + failCount.toInt() == 0) {
                this.failCount.set(assetUUIDs.size)
            }

            // Figure loaders receive the loaded figures and other loaders the asset IDs; the
            // unchecked cast relies on T matching that choice.
            if (this@BaseLoadManager is FigureLoadManager) {
                this.onTaskFinish?.invoke(figures as ArrayList<T>, successCount.toInt(), failCount.toInt())
            } else {
                this.onTaskFinish?.invoke(assetUUIDs as ArrayList<T>, successCount.toInt(), failCount.toInt())
            }

            // figures is not cleared here; it is emptied at the next startTask.
            this.successCount.set(0)
            this.failCount.set(0)

            percentPerTask.clear()

            block = false
        }

        private fun clearTasks() {
            // A result that arrives after the last dispatch (a timeout) is not counted into this run.
            successCount.set(0)
            failCount.set(0)
            percentPerTask.clear()
            figures.clear()
            assetUUIDs.clear()
        }

        @Synchronized
        fun success(figure: Figure) {
            successCount.getAndIncrement()
            figures.add(figure)
        }

        @Synchronized
        fun success() {
            successCount.getAndIncrement()
        }

        @Synchronized
        fun fail() {
            failCount.getAndIncrement()
        }

        @Synchronized
        fun setPercentPerTask(assetUUID: String, percent: Int) {
            percentPerTask[assetUUID] = percent
        }
    }

    abstract fun cancelAll()

    fun clearCache() {
        FileStorageUtil.clearCache(context)
    }
}
