/*
 * Describes a stored request template as a flat record. For most classifications it keeps a
 * numeric id and its display text side by side, such as CategoryID with CategoryDesc and
 * PriorityID with PriorityDesc. It also holds the template's own id, title and description.
 * Getters and setters only copy values, so nothing keeps an id in step with its text; a caller
 * that changes one must change the other itself. Unlike most types in this package it does not
 * extend BranchModel.
 */
package com.galrenor.menatracks.bean;

public class ShortCutTemplate {
    /**
     * Spelled AssginToName in the field and both accessors, while the id is AssignToID; code
     * referring to either must use these exact spellings.
     */
    private String AssginToName;
    private int AssignToID;
    private String CategoryDesc;
    private int CategoryID;
    private String ImpactDesc;
    private int ImpactID;
    /**
     * An int here, whereas ProjectAssignees keeps a field of the same name as a boolean;
     * converting between the two is left to callers, and the default is 0.
     */
    private int IsAssignToGroup;
    private String PriorityDesc;
    private int PriorityID;
    private int ProjectID;
    private String ProjectName;
    private String RequestTypeDesc;
    private int RequestTypeID;
    /**
     * ServiceID and ServiceName use Name rather than Desc for the text half of the pair.
     */
    private int ServiceID;
    private String ServiceName;
    private String SubCategoryDesc;
    private int SubCategoryID;
    private String SubItemDesc;
    private int SubItemID;
    private String TemplateDescription;
    /**
     * TemplateID is 0 until set, the same default as every other id here, so a zero id cannot be
     * told apart from an unset one.
     */
    private int TemplateID;
    private String TemplateTitle;
    private String UrgencyDesc;
    private int UrgencyID;

    /**
     * Returns null until setAssginToName runs.
     */
    public String getAssginToName() {
        return AssginToName;
    }

    public int getAssignToID() {
        return AssignToID;
    }

    public String getCategoryDesc() {
        return CategoryDesc;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public String getImpactDesc() {
        return ImpactDesc;
    }

    public int getImpactID() {
        return ImpactID;
    }

    /**
     * Returns the raw int as stored; no boolean view is offered.
     */
    public int getIsAssignToGroup() {
        return IsAssignToGroup;
    }

    public String getPriorityDesc() {
        return PriorityDesc;
    }

    public int getPriorityID() {
        return PriorityID;
    }

    public int getProjectID() {
        return ProjectID;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public String getRequestTypeDesc() {
        return RequestTypeDesc;
    }

    public int getRequestTypeID() {
        return RequestTypeID;
    }

    public int getServiceID() {
        return ServiceID;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public String getSubCategoryDesc() {
        return SubCategoryDesc;
    }

    public int getSubCategoryID() {
        return SubCategoryID;
    }

    public String getSubItemDesc() {
        return SubItemDesc;
    }

    public int getSubItemID() {
        return SubItemID;
    }

    public String getTemplateDescription() {
        return TemplateDescription;
    }

    public int getTemplateID() {
        return TemplateID;
    }

    public String getTemplateTitle() {
        return TemplateTitle;
    }

    public String getUrgencyDesc() {
        return UrgencyDesc;
    }

    public int getUrgencyID() {
        return UrgencyID;
    }

    public void setAssginToName(String assginToName) {
        AssginToName = assginToName;
    }

    public void setAssignToID(int assignToID) {
        AssignToID = assignToID;
    }

    public void setCategoryDesc(String categoryDesc) {
        CategoryDesc = categoryDesc;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public void setImpactDesc(String impactDesc) {
        ImpactDesc = impactDesc;
    }

    public void setImpactID(int impactID) {
        ImpactID = impactID;
    }

    /**
     * Accepts any int, not just 0 or 1.
     */
    public void setIsAssignToGroup(int isAssignToGroup) {
        IsAssignToGroup = isAssignToGroup;
    }

    public void setPriorityDesc(String priorityDesc) {
        PriorityDesc = priorityDesc;
    }

    public void setPriorityID(int priorityID) {
        PriorityID = priorityID;
    }

    public void setProjectID(int projectID) {
        ProjectID = projectID;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public void setRequestTypeDesc(String requestTypeDesc) {
        RequestTypeDesc = requestTypeDesc;
    }

    public void setRequestTypeID(int requestTypeID) {
        RequestTypeID = requestTypeID;
    }

    public void setServiceID(int serviceID) {
        ServiceID = serviceID;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public void setSubCategoryDesc(String subCategoryDesc) {
        SubCategoryDesc = subCategoryDesc;
    }

    public void setSubCategoryID(int subCategoryID) {
        SubCategoryID = subCategoryID;
    }

    public void setSubItemDesc(String subItemDesc) {
        SubItemDesc = subItemDesc;
    }

    public void setSubItemID(int subItemID) {
        SubItemID = subItemID;
    }

    public void setTemplateDescription(String templateDescription) {
        TemplateDescription = templateDescription;
    }

    public void setTemplateID(int templateID) {
        TemplateID = templateID;
    }

    public void setTemplateTitle(String templateTitle) {
        TemplateTitle = templateTitle;
    }

    public void setUrgencyDesc(String urgencyDesc) {
        UrgencyDesc = urgencyDesc;
    }

    public void setUrgencyID(int urgencyID) {
        UrgencyID = urgencyID;
    }


}
