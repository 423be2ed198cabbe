/*
 * Holds a login's credentials, device, session token, role id and access-mode flags on top of the
 * BranchModel fields, and can copy itself through clone. Every accessor reads or writes one field
 * with no validation. All flags default to false and all ints to 0 until set.
 */
package com.galrenor.menatracks.bean;

/**
 * Implementing Cloneable is what lets the clone below succeed through Object.clone instead of
 * throwing CloneNotSupportedException.
 */
public class UserLogin extends BranchModel implements Cloneable {
    private String BranchCode;
    private boolean CanAccessFullMode;
    private boolean CanAccessSimpleMode;
    private boolean CanAccessVisualMode;
    private String CompanyCode;
    private String DeviceID;
    private int DeviceType;
    private boolean IsActive;
    /**
     * Password and NewPassword are separate fields, so one object can carry both the current value
     * and a replacement at once.
     */
    private String NewPassword;
    private String Password;
    private boolean Restricted;
    private String Token;
    private String UserImg;
    private String UserName;
    private int UserRoleID;

    /**
     * Returns a shallow copy typed as Object, so callers cast it to UserLogin. The fields declared
     * here are all primitives or strings, so setting one on the copy leaves the original
     * untouched.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
            return super.clone();
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public String getNewPassword() {
        return NewPassword;
    }

    public String getPassword() {
        return Password;
    }

    public String getToken() {
        return Token;
    }

    public String getUserImg() {
        return UserImg;
    }

    public String getUserName() {
        return UserName;
    }

    public int getUserRoleID() {
        return UserRoleID;
    }

    /**
     * isActive and setActive are named after the flag, while the field is IsActive.
     */
    public boolean isActive() {
        return IsActive;
    }

    public boolean isCanAccessFullMode() {
        return CanAccessFullMode;
    }

    public boolean isCanAccessSimpleMode() {
        return CanAccessSimpleMode;
    }

    public boolean isCanAccessVisualMode() {
        return CanAccessVisualMode;
    }

    public boolean isRestricted() {
        return Restricted;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public void setBranchCode(String branchCode) {
        BranchCode = branchCode;
    }

    public void setCanAccessFullMode(boolean canAccessFullMode) {
        CanAccessFullMode = canAccessFullMode;
    }

    public void setCanAccessSimpleMode(boolean canAccessSimpleMode) {
        CanAccessSimpleMode = canAccessSimpleMode;
    }

    public void setCanAccessVisualMode(boolean canAccessVisualMode) {
        CanAccessVisualMode = canAccessVisualMode;
    }

    public void setCompanyCode(String companyCode) {
        CompanyCode = companyCode;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public void setNewPassword(String newPassword) {
        NewPassword = newPassword;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setRestricted(boolean restricted) {
        Restricted = restricted;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setUserImg(String userImg) {
        UserImg = userImg;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserRoleID(int userRoleID) {
        UserRoleID = userRoleID;
    }
}
