/*
 * Waits half a second, then dismisses every dialog in the manager's loadingDialogs list and
 * empties it; an interrupted wait skips both steps.
 */
package com.velmevia.sdk.arviewer.ar.manager

internal class DismissLoadingDialogRunnable(private val manager: UBAssetApiManager) : Runnable {
    override fun run() {
        try {
            Thread.sleep(500)
            for (dialog in manager.loadingDialogs) {
                dialog.dismiss()
            }
            manager.loadingDialogs.clear()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
