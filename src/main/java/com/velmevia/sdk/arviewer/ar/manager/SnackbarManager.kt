/*
 * Shows a long Snackbar for a string resource, but only after parentView's next global layout
 * pass. The layout listener removes itself first, so each call produces a single snackbar. The
 * snackbar is made from the view's root view and styled with the library's background and text
 * colours, a 40sp text size and a font loaded through ResourcesCompat.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import com.velmevia.sdk.arviewer.R

class SnackbarManager {
    companion object {
        fun show(context: Context, parentView: View, message: Int) {
            val observer = parentView.viewTreeObserver
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    parentView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Snackbar.make walks up from the view it is given to find a parent to attach
                    // to, so starting at the root view covers the whole hierarchy.
                    val rootView = parentView.rootView
                    val messageString = context.getString(message)

                    val snackbar = Snackbar.make(rootView, messageString, Snackbar.LENGTH_LONG)

                    // set Style
                    val snackbarView = snackbar.view

                    // background color
                    snackbarView.setBackgroundColor(context.getColor(R.color.snackbar_background))

                    // message color
                    val snackbarMessageTextView =
                        snackbarView.findViewById<TextView>(R.id.snackbar_text)!!
                    val typeface = ResourcesCompat.getFont(context, R.font.futura_pt_demi)
                    snackbarMessageTextView.setTextColor(context.getColor(R.color.snackbar_text))
                    // COMPLEX_UNIT_SP makes 40 a scaled-pixel size, which follows the user's font
                    // scale setting.
                    snackbarMessageTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        40f
                    )
                    snackbarMessageTextView.typeface = typeface
                    snackbar.show()
                }
            })
        }
    }
}
