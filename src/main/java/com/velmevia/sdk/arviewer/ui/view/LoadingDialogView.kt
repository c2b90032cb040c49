/*
 * Inflates the loading layout once and adds it as the only child of this FrameLayout; onClick is
 * empty and is never registered on any view.
 */
package com.velmevia.sdk.arviewer.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.velmevia.sdk.arviewer.R

class LoadingDialogView(context: Context): FrameLayout(context), View.OnClickListener {

    var layout: View = LayoutInflater.from(context).inflate(R.layout.layout_ar_loading, null, false)


    init {
        addView(layout)
    }


    //region Listeners

    override fun onClick(v: View?) {}

    //endregion
}
