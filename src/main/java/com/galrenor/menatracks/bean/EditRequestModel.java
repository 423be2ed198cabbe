/*
 * Holds an issue ID together with an asset type, asset ID, address, description and coordinates,
 * on top of the BranchModel fields. All values are stored as given, with no checks.
 */
package com.galrenor.menatracks.bean;

public class EditRequestModel extends BranchModel {
    /**
     * These fields have no access modifier, so code in the same package can read and write them
     * directly, bypassing the getters and setters.
     */
    int AssetTypeID;
    String Address;
    String Description;
    /**
     * Latitude and Longitude are Strings, and nothing here parses or range-checks them.
     */
    String Latitude;
    String Longitude;
    /**
     * Its accessors are getAssetId and setAssetId with a lower-case d, unlike getAssetTypeID and
     * getIssueID.
     */
    int AssetId;
    int IssueID;

    public int getAssetTypeID() {
        return AssetTypeID;
    }

    public void setAssetTypeID(int assetTypeID) {
        AssetTypeID = assetTypeID;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public int getAssetId() {
        return AssetId;
    }

    public void setAssetId(int assetId) {
        AssetId = assetId;
    }

    public int getIssueID() {
        return IssueID;
    }

    public void setIssueID(int issueID) {
        IssueID = issueID;
    }
}
