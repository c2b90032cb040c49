/*
 * RecyclerView adapter for the AR viewer's style choices. setItems replaces the list and marks the
 * default style. Binding fills each row's name and loads its colour chip with Glide, and shows the
 * row as selected when it matches selectedPosition. A tap moves the selection, redraws the old and
 * new rows and passes the style to onStyleSelected.
 */
package com.galvidor.casamia.module.arviewer.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvidor.casamia.R
import com.velmevia.sdk.arviewer.model.network.AssetStyle

/**
 * The colour styles of the shown model, each with its colour chip and name. Tapping one marks it
 * and hands it to onStyleSelected.
 */
class CustomStyleItemAdapter(
    private val context: Context,
    private val onStyleSelected: (AssetStyle) -> Unit
) : RecyclerView.Adapter<CustomStyleItemAdapter.StyleHolder>() {

    /**
     * The styles are copied into this list, so the caller's list object is not kept.
     */
    private val items = ArrayList<AssetStyle>()
    /**
     * NO_POSITION (-1) means no row is marked.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /** Shows styles, with the default style marked. */
    fun setItems(styles: List<AssetStyle>) {
        items.clear()
        items.addAll(styles)
        // indexOfFirst returns -1 when no style has is_default true; a null flag counts as not
        // default. -1 equals NO_POSITION, so no row is marked.
        selectedPosition = items.indexOfFirst { it.is_default == true }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StyleHolder(LayoutInflater.from(context).inflate(R.layout.item_ar_style, parent, false))

    override fun onBindViewHolder(holder: StyleHolder, position: Int) {
        val style = items[position]
        holder.name.text = style.name
        Glide.with(context).load(style.color_chip_path).into(holder.colorChip)
        // This is set on every bind because recycled row views keep the state of the row they
        // showed before.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            val previous = selectedPosition
            selectedPosition = holder.adapterPosition
            // Both rows are rebound so only one looks selected: moving the selection from 0 to 2
            // rebinds rows 0 and 2.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            onStyleSelected(style)
        }
    }

    class StyleHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation throw when the inflated layout lacks these ids.
         */
        val colorChip: ImageView = view.findViewById<ImageView>(R.id.iv_style_chip)!!
        val name: TextView = view.findViewById<TextView>(R.id.tv_style_name)!!
    }
}
