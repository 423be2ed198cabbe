/*
 * Holds two plain data carriers with only getters and setters, so values go in and come out
 * unchanged. ViewRequestsRequest adds filter and paging fields to what BranchModel already holds.
 * ViewRequestsClass keeps the values of a single listed item. Neither class checks or converts
 * what it stores.
 */
package com.galrenor.menatracks.bean;

public  class ViewRequest {

    /**
     * Its int fields start at 0 until set, so an unset ProjectID, ServiceID, StatusID or PageID is
     * read back as 0, not as a missing value.
     */
    public static class ViewRequestsRequest extends BranchModel{

        private int ProjectID;

        /**
         * Starts as "" rather than null, so reading it before any setter call gives an empty
         * string. The same holds for the other String fields of this class.
         */
        private String CreateDate1 = "";

        private String CreateDate2 = "";

        private int ServiceID;

        private int StatusID;

        private int PageID;

        private String GeneralSearch = "";

        private String QuickLink = "";

        private String LinkShortCut = "";

        public String getCreateDate1() {
            return CreateDate1;
        }

        public String getCreateDate2() {
            return CreateDate2;
        }

        public String getGeneralSearch() {
            return GeneralSearch;
        }

        public String getLinkShortCut() {
            return LinkShortCut;
        }

        public int getPageID() {
            return PageID;
        }

        public int getProjectID() {
            return ProjectID;
        }

        public String getQuickLink() {
            return QuickLink;
        }

        public int getServiceID() {
            return ServiceID;
        }

        public int getStatusID() {
            return StatusID;
        }

        /**
         * Stores the argument as given; passing null replaces the "" default with null, and the
         * getter then returns null.
         */
        public void setCreateDate1(String createDate1) {
            CreateDate1 = createDate1;
        }

        public void setCreateDate2(String createDate2) {
            CreateDate2 = createDate2;
        }

        public void setGeneralSearch(String generalSearch) {
            GeneralSearch = generalSearch;
        }

        public void setLinkShortCut(String linkShortCut) {
            LinkShortCut = linkShortCut;
        }

        public void setPageID(int pageID) {
            PageID = pageID;
        }

        public void setProjectID(int projectID) {
            ProjectID = projectID;
        }

        public void setQuickLink(String quickLink) {
            QuickLink = quickLink;
        }

        public void setServiceID(int serviceID) {
            ServiceID = serviceID;
        }

        public void setStatusID(int statusID) {
            StatusID = statusID;
        }
    }

    /**
     * Unlike ViewRequestsRequest, its String fields have no initial value, so a getter called
     * before its setter returns null, and getIssueID returns 0.
     */
    public static class ViewRequestsClass {
        private int IssueID;

        private String Priority;

        private String RefCode;

        private String Status;

        private String SubmitDate;

        private String Title;

        public int getIssueID() {
            return IssueID;
        }

        public String getPriority() {
            return Priority;
        }

        public String getRefCode() {
            return RefCode;
        }

        public String getStatus() {
            return Status;
        }

        public String getSubmitDate() {
            return SubmitDate;
        }

        public String getTitle() {
            return Title;
        }

        public void setIssueID(int issueID) {
            IssueID = issueID;
        }

        public void setPriority(String priority) {
            Priority = priority;
        }

        public void setRefCode(String refCode) {
            RefCode = refCode;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setSubmitDate(String submitDate) {
            SubmitDate = submitDate;
        }

        public void setTitle(String title) {
            Title = title;
        }
    }

}
