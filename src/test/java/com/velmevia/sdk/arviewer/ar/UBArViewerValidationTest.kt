/*
 * Checks that a viewer built while the validation service refuses the app stays inert. It asks for
 * validation once, with the package name, then adds no child views, exposes no UI manager and
 * returns no screenshot.
 */
package com.velmevia.sdk.arviewer.ar

import android.util.AttributeSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import testsupport.ArStandIn
import testsupport.RestStandIn

@RunWith(RobolectricTestRunner::class)
class UBArViewerValidationTest {
    @get:Rule val ar = ArStandIn()

    @Test
    fun aRefusedServiceValidationLeavesTheViewerEmpty() {
        val context = RuntimeEnvironment.getApplication()
        val viewer = UBArViewer(context, null as AttributeSet?)
        // Waiting for the refusal log makes the assertions run after validation has answered
        // rather than before.
        RestStandIn.waitFor { ShadowLog.getLogsForTag("ARViewer").any { it.msg == "This App is not support ARViewer SDK" } }

        assertEquals(listOf(context.packageName), ar.vendor.validations)
        assertEquals(0, viewer.childCount)
        assertNull(viewer.getUiManager())
        assertNull(viewer.takeScreenShot())
    }
}
