/*
 * Pairs an asset's int ID with its name. Here the ID is an int, unlike AssetsDetailsResponce,
 * where it is a String.
 */
package com.galrenor.menatracks.bean;

public class AssetResponce
{
    private int AssetID;
    private String AssetName;

    public int getAssetID()
    {
        return AssetID;
    }

    public String getAssetName()
    {
        return AssetName;
    }

    public void setAssetID(int assetID)
    {
        AssetID = assetID;
    }

    public void setAssetName(String assetName)
    {
        AssetName = assetName;
    }
}
