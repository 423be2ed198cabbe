/*
 * Carries an issue ID together with a target project, service, category, subcategory and sub-item,
 * an assignee with a group flag, and a reason, on top of the BranchModel fields. The ints default
 * to 0, the flag to false and Reason to null.
 */
package com.galrenor.menatracks.bean;

public class MoveTo extends BranchModel
{
    /**
     * Named AssignTo, without the ID suffix that AutoAssign and the ActionsRequests classes use.
     * Its accessors are therefore getAssignTo and setAssignTo, not getAssignToID.
     */
    private int AssignTo;
    private int CategoryID;
    /**
     * Its accessors are isAssignToGroup and setAssignToGroup, the same names the other beans use
     * for this flag.
     */
    private boolean IsAssignToGroup;
    private int IssueID;
    private int ProjectID;
    /**
     * Reason is the only object field, so it is the only one that can be null. It is stored
     * without any length or emptiness check.
     */
    private String Reason;
    private int ServiceID;
    private int SubCategoryID;
    private int SubItemID;

    public int getAssignTo() {
        return AssignTo;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public int getIssueID() {
        return IssueID;
    }

    public int getProjectID() {
        return ProjectID;
    }

    public String getReason() {
        return Reason;
    }

    public int getServiceID() {
        return ServiceID;
    }

    public int getSubCategoryID() {
        return SubCategoryID;
    }

    public int getSubItemID() {
        return SubItemID;
    }

    public boolean isAssignToGroup() {
        return IsAssignToGroup;
    }

    public void setAssignTo(int assignTo) {
        AssignTo = assignTo;
    }

    public void setAssignToGroup(boolean assignToGroup) {
        IsAssignToGroup = assignToGroup;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public void setIssueID(int issueID) {
        IssueID = issueID;
    }

    public void setProjectID(int projectID) {
        ProjectID = projectID;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setServiceID(int serviceID) {
        ServiceID = serviceID;
    }

    public void setSubCategoryID(int subCategoryID) {
        SubCategoryID = subCategoryID;
    }

    public void setSubItemID(int subItemID) {
        SubItemID = subItemID;
    }
}
