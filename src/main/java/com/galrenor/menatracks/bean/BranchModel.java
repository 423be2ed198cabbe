/*
 * Base class for the request beans, holding branch, company, language and user IDs as ints. Every
 * subclass inherits these four fields and their accessors, and a value that is never set stays 0.
 */
package com.galrenor.menatracks.bean;

public class BranchModel
{
    private int BranchID;
    private int CompanyID;
    private int  LanguageID;
    private int UserID;

    public int getBranchID() {
        return BranchID;
    }

    public int getCompanyID() {
        return CompanyID;
    }

    public int getLanguageID() {
        return  LanguageID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setBranchID(int branchID) {
        BranchID = branchID;
    }

    public void setCompanyID(int companyID) {
        CompanyID = companyID;
    }

    public void setLanguageID(int  languageID) {
        LanguageID = languageID;
    }

    public void setUserID(int userID) { UserID = userID; }
}
