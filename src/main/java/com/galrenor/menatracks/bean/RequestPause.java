/*
 * Carries a pause on top of the BranchModel fields: the issue id, plus a reopen date and a reason
 * kept as plain text.
 */
package com.galrenor.menatracks.bean;

public class RequestPause extends BranchModel {
    /**
     * The fields are public, so they can be set directly as well as through the setters.
     */
    public int IssueID;
    public String ReOpenDate;
    public String Reason;



    public int getIssueID() {
        return IssueID;
    }

    public String getReOpenDate() {
        return ReOpenDate;
    }

    public String getReason() {
        return Reason;
    }

    public void setIssueID(int issueID) {
        IssueID = issueID;
    }

    public void setReOpenDate(String reOpenDate) {
        ReOpenDate = reOpenDate;
    }

    public void setReason(String reason) {
        Reason = reason;
    }
}
