/*
 * Marks the manager's shared load as failed; the message is not used.
 */
package com.velmevia.sdk.arviewer.ar.manager

class MaterialLoadFailCallback(
    private val manager: FigureLoadManager,
) : (String) -> Unit {
    override fun invoke(message: String) {
        manager.processChecker.fail()
    }
}
