/*
 * Holds activity and version flags for the app, a reason string for each flag, a version string
 * and an int DeviceType. Values are only stored and returned; nothing checks that a reason is
 * present when a flag is false.
 */
package com.galrenor.menatracks.bean;

public class AppInfo
{
    private String ActiveReason;
    private int DeviceType;
    private boolean IsAppActive;
    private boolean IsVersionActive;
    private String Version;
    private String VersionReason;

    public String getActiveReason()
    {
        return ActiveReason;
    }

    public int getDeviceType()
    {
        return DeviceType;
    }

    public String getVersion()
    {
        return Version;
    }

    public String getVersionReason()
    {
        return VersionReason;
    }

    public boolean isAppActive()
    {
        return IsAppActive;
    }

    public boolean isVersionActive()
    {
        return IsVersionActive;
    }

    public void setActiveReason(String activeReason)
    {
        ActiveReason = activeReason;
    }

    public void setDeviceType(int deviceType)
    {
        DeviceType = deviceType;
    }

    /**
     * These setters keep the Is prefix (setIsAppActive, setIsVersionActive), while the getters are
     * isAppActive and isVersionActive. The accessor pairs therefore do not follow one naming
     * pattern.
     */
    public void setIsAppActive(boolean isAppActive)
    {
        IsAppActive = isAppActive;
    }

    public void setIsVersionActive(boolean isVersionActive)
    {
        IsVersionActive = isVersionActive;
    }

    public void setVersion(String version)
    {
        Version = version;
    }

    public void setVersionReason(String versionReason)
    {
        VersionReason = versionReason;
    }

}
