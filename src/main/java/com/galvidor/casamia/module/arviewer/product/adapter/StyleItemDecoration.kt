package com.galvidor.casamia.module.arviewer.product.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space around the style items: horizontal pixels on either side, vertical pixels below each item
 * and above the first.
 */
class StyleItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontal
        outRect.right = horizontal
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) vertical else 0
        outRect.bottom = vertical
    }
}
