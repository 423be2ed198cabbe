/*
 * Holds descriptive text for one asset: ID, name, DNS name, domain name, manufacturer and model.
 * All six are Strings with plain getters and setters.
 */
package com.galrenor.menatracks.bean;

public class AssetsDetailsResponce
{
    /**
     * AssetID is a String here, while AssetResponce and Assets use an int. Moving an ID between
     * them needs Integer.parseInt or String.valueOf, and parseInt throws NumberFormatException on
     * non-numeric text such as "A12".
     */
    private String AssetID;
    private String AssetName;
    private String DnsName;
    private String DomainName;
    private String ManufactureDesc;
    private String Model;

    public String getAssetID()
    {
        return AssetID;
    }

    public String getAssetName()
    {
        return AssetName;
    }

    public String getDnsName()
    {
        return DnsName;
    }

    public String getDomainName()
    {
        return DomainName;
    }

    public String getManufactureDesc()
    {
        return ManufactureDesc;
    }

    public String getModel()
    {
        return Model;
    }

    public void setAssetID(String assetID)
    {
        AssetID = assetID;
    }

    public void setAssetName(String assetName)
    {
        AssetName = assetName;
    }

    public void setDnsName(String dnsName)
    {
        DnsName = dnsName;
    }

    public void setDomainName(String domainName)
    {
        DomainName = domainName;
    }

    public void setManufactureDesc(String manufactureDesc)
    {
        ManufactureDesc = manufactureDesc;
    }

    public void setModel(String model)
    {
        Model = model;
    }
}
