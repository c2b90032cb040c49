/*
 * Single-method callback that receives the asset a user picked in AddItemDialog.
 */
package com.velmevia.sdk.arviewer.ui.listener;

import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset;

public interface AddItemDialogListener {

    public void onItemClicked(UBCategoryAsset item);

}
