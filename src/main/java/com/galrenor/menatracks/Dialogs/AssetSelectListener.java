/*
 * Callback receiving a picked asset's display name and ID.
 */
package com.galrenor.menatracks.Dialogs;

public interface AssetSelectListener {
    void onAssetSelected(String name, int id);
}
