/*
 * Records one action on an issue: its date, its text and the acting user's full name, plus the
 * IssueID and the inherited BranchModel fields.
 */
package com.galrenor.menatracks.bean;

public class History extends BranchModel
{
    /**
     * ActionDate is kept as a String and never parsed, so its format is whatever the setter
     * received.
     */
    private String ActionDate;
    private String ActionText;
    private int IssueID;
    private String UserFullName;

    public String getActionDate() {
        return ActionDate;
    }

    public String getActionText() {
        return ActionText;
    }

    public int getIssueID() {
        return IssueID;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public void setActionDate(String actionDate) {
        ActionDate = actionDate;
    }

    public void setActionText(String actionText) {
        ActionText = actionText;
    }

    public void setIssueID(int issueID) {
        IssueID = issueID;
    }

    public void setUserFullName(String userFullName) {
        UserFullName = userFullName;
    }
}
