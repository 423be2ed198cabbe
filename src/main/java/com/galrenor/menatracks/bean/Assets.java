/*
 * Identifies an asset and its type by int ID, on top of the BranchModel fields. Both fields are
 * public, so they can be read directly as well as through the accessors.
 */
package com.galrenor.menatracks.bean;

public class Assets extends BranchModel
{
    public int AssetID;
    public int AssetTypeID;

    public int getAssetID()
    {
        return AssetID;
    }

    public int getAssetTypeID()
    {
        return AssetTypeID;
    }

    public void setAssetID(int assetID)
    {
        AssetID = assetID;
    }

    public void setAssetTypeID(int assetTypeID)
    {
        AssetTypeID = assetTypeID;
    }
}
