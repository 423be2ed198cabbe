/*
 * Gathers the creator, requester, project, service, category and subcategory IDs, plus an assignee
 * ID and a group flag, on top of the BranchModel fields. Each is a plain int or a boolean,
 * defaulting to 0 or false until set, with no validation in any setter.
 */
package com.galrenor.menatracks.bean;

public class AutoAssign extends BranchModel
{
    private int AssignToID;
    private int CategoryID;
    private int CreatorID;
    /**
     * Kept beside AssignToID as a separate flag. Its accessors are isAssignToGroup and
     * setAssignToGroup, matching the request classes in ActionsRequests and MoveTo, so one helper
     * can set the flag the same way on any of them.
     */
    private boolean IsAssignToGroup;
    private int ProjectID;
    private int RequesterID;
    private int ServiceID;
    private int SubCategoryID;

    public int getAssignToID()
    {
        return AssignToID;
    }


    public int getCategoryID()
    {
        return CategoryID;
    }

    public int getCreatorID()
    {
        return CreatorID;
    }

    public int getProjectID()
    {
        return ProjectID;
    }

    public int getRequesterID()
    {
        return RequesterID;
    }

    public int getServiceID()
    {
        return ServiceID;
    }

    public int getSubCategoryID()
    {
        return SubCategoryID;
    }

    public boolean isAssignToGroup()
    {
        return IsAssignToGroup;
    }

    public void setAssignToGroup(boolean assignToGroup)
    {
        IsAssignToGroup = assignToGroup;
    }


    public void setAssignToID(int assignToID) {
        AssignToID = assignToID;
    }

    public void setCategoryID(int categoryID)
    {
        CategoryID = categoryID;
    }

    public void setCreatorID(int creatorID)
    {
        CreatorID = creatorID;
    }

    public void setProjectID(int projectID)
    {
        ProjectID = projectID;
    }

    public void setRequesterID(int requesterID)
    {
        RequesterID = requesterID;
    }

    public void setServiceID(int serviceID)
    {
        ServiceID = serviceID;
    }

    public void setSubCategoryID(int subCategoryID)
    {
        SubCategoryID = subCategoryID;
    }
}
