/*
 * Failure callback for asset JSON: ignores the message and marks processChecker failed.
 */
package com.velmevia.sdk.arviewer.ar.manager

internal class OnAssetJsonFailed(
    private val manager: FigureLoadManager
) :
    (String) -> Unit {
    override fun invoke(t: String) {
        manager.processChecker.fail()
    }
}
