package com.velmevia.sdk.arviewer.ui.view.progress

/**
 * One ring of a RingProgress: progress in percent, drawn from startColor to endColor, with a
 * name and a value text for the caller.
 */
class Ring(
    val progress: Int,
    val name: String,
    val value: String,
    val startColor: Int,
    val endColor: Int
)
