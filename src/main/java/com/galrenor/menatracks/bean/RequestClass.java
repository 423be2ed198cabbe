/*
 * Holds the nested data types for a request. RequestDetailsResponse gathers a request's fields
 * together with lists of notes, attachments and additional fields and a permission set. Smaller
 * types carry statuses, assignees, additional field values, attachment uploads and detail lookups.
 * Every nested type only stores values through plain getters and setters with no checks, so a
 * caller can fill one in and read it back in any order. Lists and nested objects are held by
 * reference: a list passed to a setter and later changed is seen through the getter too. Several
 * types extend BranchModel and add only their own fields.
 */
package com.galrenor.menatracks.bean;

import java.util.ArrayList;

/**
 * Has no fields or methods of its own and serves as a namespace for the nested types; only
 * Perimssion needs an instance of it.
 */
public class RequestClass {

    /**
     * Declared without static, so unlike every other nested type here it is an inner class: it can
     * only be created through an enclosing RequestClass instance, for example new
     * RequestClass().new Perimssion(), and each instance holds a hidden reference to that outer
     * object. All five flags start false until a setter runs.
     */
    public class Perimssion {
        private boolean Close;
        private boolean MoveTo;
        private boolean Pause;
        private boolean Reassign;
        private boolean Reopen;

        /**
         * These boolean flags use get-prefixed accessors rather than is-prefixed ones, unlike
         * isAssignToGroup further down.
         */
        public boolean getClose() {
            return Close;
        }

        public boolean getMoveTo() {
            return MoveTo;
        }

        public boolean getPause() {
            return Pause;
        }

        public boolean getReassign() {
            return Reassign;
        }

        public boolean getReopen() {
            return Reopen;
        }

        public void setClose(boolean Close) {
            this.Close = Close;
        }

        public void setMoveTo(boolean MoveTo) {
            this.MoveTo = MoveTo;
        }

        public void setPause(boolean Pause) {
            this.Pause = Pause;
        }

        public void setReassign(boolean Reassign) {
            this.Reassign = Reassign;
        }

        public void setReopen(boolean Reopen) {
            this.Reopen = Reopen;
        }
    }

    /**
     * Nothing here turns CreateDate into a date, so it stays whatever text was stored, and null
     * until set.
     */
    public static class RequestNotesResponse {
        private String CreateDate;
        private String CreatedBy;
        private String NoteDescription;
        private String NoteTitle;

        public String getCreateDate() {
            return CreateDate;
        }

        public String getCreatedBy() {
            return CreatedBy;
        }

        public String getNoteDescription() {
            return NoteDescription;
        }

        public String getNoteTitle() {
            return NoteTitle;
        }

        public void setCreateDate(String CreateDate) {
            this.CreateDate = CreateDate;
        }

        public void setCreatedBy(String CreatedBy) {
            this.CreatedBy = CreatedBy;
        }

        public void setNoteDescription(String NoteDescription) {
            this.NoteDescription = NoteDescription;
        }

        public void setNoteTitle(String NoteTitle) {
            this.NoteTitle = NoteTitle;
        }
    }

    /**
     * Pairs a numeric status with its text; StatusID starts at 0 until set.
     */
    public static class RequestStatuses {

        private String StatusDesc;
        private int StatusID;

        public String getStatusDesc() {
            return StatusDesc;
        }

        public int getStatusID() {
            return StatusID;
        }

        public void setStatusDesc(String StatusDesc) {
            this.StatusDesc = StatusDesc;
        }

        public void setStatusID(int StatusID) {
            this.StatusID = StatusID;
        }

        /**
         * Returning only the description means anything that renders this object through toString
         * shows the text, not the id; it returns null when StatusDesc was never set.
         */
        @Override
        public String toString() {
            return StatusDesc;
        }
    }

    public static class ProjectAssigneesRequest {

        private int AssignToID;
        private String AssignToName;

        /**
         * Leaves AssignToID at 0 and AssignToName null, so toString returns null until the name is
         * set.
         */
        public ProjectAssigneesRequest() {
        }

        /**
         * Sets both fields at once; for example new ProjectAssigneesRequest(7, "Support") gives
         * toString() equal to "Support" while getAssignToID() gives 7.
         */
        public ProjectAssigneesRequest(int AssignToID, String AssignToName) {
            this.AssignToID = AssignToID;
            this.AssignToName = AssignToName;
        }

        public int getAssignToID() {
            return AssignToID;
        }

        public String getAssignToName() {
            return AssignToName;
        }

        public void setAssignToID(int AssignToID) {
            this.AssignToID = AssignToID;
        }

        public void setAssignToName(String AssignToName) {
            this.AssignToName = AssignToName;
        }

        /**
         * Shows the name only, so two entries with the same name and different ids look alike when
         * rendered as text.
         */
        @Override
        public String toString() {
            return AssignToName;
        }
    }

    /**
     * Carries a value keyed by the numeric FieldID, whereas RequestAdditionalFieldsResponse below
     * carries a value keyed by FieldName text.
     */
    public static class RequestAdditionalFields {
        private int FieldID;
        private String FieldValue;

        public int getFieldID() {
            return FieldID;
        }

        public String getFieldValue() {
            return FieldValue;
        }

        public void setFieldID(int FieldID) {
            this.FieldID = FieldID;
        }

        public void setFieldValue(String FieldValue) {
            this.FieldValue = FieldValue;
        }

        /**
         * Yields the raw value, or null if none was set.
         */
        @Override
        public String toString() {
            return FieldValue;
        }
    }

    public static class RequestAdditionalFieldsResponse {
        private String FieldName;
        private String FieldValue;

        public String getFieldName() {
            return FieldName;
        }

        public String getFieldValue() {
            return FieldValue;
        }

        public void setFieldName(String FieldName) {
            this.FieldName = FieldName;
        }

        public void setFieldValue(String FieldValue) {
            this.FieldValue = FieldValue;
        }
    }

    /**
     * Both parts are strings; whatever form FileValue takes is left entirely to the code that
     * fills it.
     */
    public static class RequestAttachments {
        private String FileName;
        private String FileValue;

        public String getFileName() {
            return FileName;
        }

        public String getFileValue() {
            return FileValue;
        }

        public void setFileName(String FileName) {
            this.FileName = FileName;
        }

        public void setFileValue(String FileValue) {
            this.FileValue = FileValue;
        }
    }

    /**
     * Adds a project id and a group flag to the BranchModel fields; they default to 0 and false.
     */
    public static class ProjectAssignees extends BranchModel {
        private int ProjectID;
        private boolean IsAssignToGroup;

        public int getProjectID() {
            return ProjectID;
        }

        /**
         * The accessor pair is isAssignToGroup and setAssignToGroup, named after the flag rather
         * than the field IsAssignToGroup.
         */
        public boolean isAssignToGroup() {
            return IsAssignToGroup;
        }

        public void setAssignToGroup(boolean assignToGroup) {
            IsAssignToGroup = assignToGroup;
        }

        public void setProjectID(int projectID) {
            ProjectID = projectID;
        }
    }

    /**
     * Attachments starts null rather than empty, so a reader must check for null before iterating.
     */
    public static class RequestAddAttachments extends BranchModel {
        private ArrayList<RequestAttachments> Attachments;
        private int IssueID;

        public ArrayList<RequestAttachments> getAttachments() {
            return Attachments;
        }

        public int getIssueID() {
            return IssueID;
        }

        /**
         * Stores the caller's list itself, not a copy; adding to that list afterwards changes what
         * getAttachments returns.
         */
        public void setAttachments(ArrayList<RequestAttachments> Attachments) {
            this.Attachments = Attachments;
        }

        public void setIssueID(int IssueID) {
            this.IssueID = IssueID;
        }
    }

    /**
     * Upload details kept as strings; UploadDate is not parsed here.
     */
    public static class RequestAttachmentsResponse {
        private String AttachPath;
        private String FileName;
        private String UploadDate;
        private String UploadedBy;

        public String getAttachPath() {
            return AttachPath;
        }

        public String getFileName() {
            return FileName;
        }

        public String getUploadDate() {
            return UploadDate;
        }

        public String getUploadedBy() {
            return UploadedBy;
        }

        public void setAttachPath(String AttachPath) {
            this.AttachPath = AttachPath;
        }

        public void setFileName(String FileName) {
            this.FileName = FileName;
        }

        public void setUploadDate(String UploadDate) {
            this.UploadDate = UploadDate;
        }

        public void setUploadedBy(String UploadedBy) {
            this.UploadedBy = UploadedBy;
        }
    }

    /**
     * Adds only the issue id to the BranchModel fields; IssueID is 0 until set.
     */
    public static class RequestDetailsRequest extends BranchModel {
        private int IssueID;

        public int getIssueID() {
            return IssueID;
        }

        public void setIssueID(int IssueID) {
            this.IssueID = IssueID;
        }
    }

    /**
     * Aggregates a request's text, ids, requester contact, location and nested collections; the
     * three lists and the permission object start null, and each setter stores the given reference
     * without copying.
     */
    public static class RequestDetailsResponse {
        private ArrayList<RequestAdditionalFieldsResponse> AdditionalFields;
        private String Address;
        /**
         * AssetID and AssetTypeID are public, so they can be written directly as well as through
         * setAssetID and setAssetTypeID; both routes change the same field.
         */
        public int AssetID;
        private String AssetName;
        public int AssetTypeID;
        private String AssigneeName;
        private ArrayList<RequestAttachmentsResponse> Attachments;
        private String Description;
        private int ProjectID;
        private String ProjectName;
        private String Refcode;
        private ArrayList<RequestNotesResponse> Notes;
        private int RequestTypeID;
        /**
         * Holds the inner Perimssion type, so any value put here has to be created through a
         * RequestClass instance.
         */
        private Perimssion RequestUserPermissions;
        private String RequesterEmail;
        /**
         * Starts at -1, while every other int here starts at 0, so an unset requester id reads as
         * -1 until setRequesterID overwrites it.
         */
        private int RequesterID = -1;
        private String RequesterMobile;
        private String RequesterName;
        private String Title;
        private int StatusID;

        /**
         * Coordinates are kept as text, not numbers, so any parsing or range check happens
         * elsewhere.
         */
        private String Latitude;
        private String Longitude;

        public ArrayList<RequestAdditionalFieldsResponse> getAdditionalFields() {
            return AdditionalFields;
        }

        public String getAddress() {
            return Address;
        }

        public int getAssetID() {
            return AssetID;
        }

        public String getAssetName() {
            return AssetName;
        }

        public int getAssetTypeID() {
            return AssetTypeID;
        }

        public String getAssigneeName() {
            return AssigneeName;
        }

        public ArrayList<RequestAttachmentsResponse> getAttachments() {
            return Attachments;
        }

        public String getDescription() {
            return Description;
        }

        public int getProjectID() {
            return ProjectID;
        }

        public String getProjectName() {
            return ProjectName;
        }

        public String getRefcode() {
            return Refcode;
        }

        public ArrayList<RequestNotesResponse> getNotes() {
            return Notes;
        }

        public int getRequestTypeID() {
            return RequestTypeID;
        }

        /**
         * Returns the stored reference, which is null when no permission set was given, so callers
         * reading flags must guard against that.
         */
        public Perimssion getRequestUserPermissions() {
            return RequestUserPermissions;
        }

        public String getRequesterEmail() {
            return RequesterEmail;
        }

        /**
         * Gives -1 until a requester id has been set.
         */
        public int getRequesterID() {
            return RequesterID;
        }

        public String getRequesterMobile() {
            return RequesterMobile;
        }

        public String getRequesterName() {
            return RequesterName;
        }

        public String getTitle() {
            return Title;
        }

        public int getStatusID() {
            return StatusID;
        }

        public void setAdditionalFields(ArrayList<RequestAdditionalFieldsResponse> AdditionalFields) {
            this.AdditionalFields = AdditionalFields;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public void setAssetID(int AssetID) {
            this.AssetID = AssetID;
        }

        public void setAssetName(String AssetName) {
            this.AssetName = AssetName;
        }

        public void setAssetTypeID(int AssetTypeID) {
            this.AssetTypeID = AssetTypeID;
        }

        public void setAssigneeName(String AssigneeName) {
            this.AssigneeName = AssigneeName;
        }

        public void setAttachments(ArrayList<RequestAttachmentsResponse> Attachments) {
            this.Attachments = Attachments;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public void setProjectID(int ProjectID) {
            this.ProjectID = ProjectID;
        }

        public void setProjectName(String ProjectName) {
            this.ProjectName = ProjectName;
        }

        public void setRefcode(String Refcode) {
            this.Refcode = Refcode;
        }

        public void setNotes(ArrayList<RequestNotesResponse> Notes) {
            this.Notes = Notes;
        }

        public void setRequestTypeID(int RequestTypeID) {
            this.RequestTypeID = RequestTypeID;
        }

        public void setRequestUserPermissions(Perimssion RequestUserPermissions) {
            this.RequestUserPermissions = RequestUserPermissions;
        }

        public void setRequesterEmail(String RequesterEmail) {
            this.RequesterEmail = RequesterEmail;
        }

        public void setRequesterID(int RequesterID) {
            this.RequesterID = RequesterID;
        }

        public void setRequesterMobile(String RequesterMobile) {
            this.RequesterMobile = RequesterMobile;
        }

        public void setRequesterName(String RequesterName) {
            this.RequesterName = RequesterName;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public void setStatusID(int StatusID) {
            this.StatusID = StatusID;
        }

        public String getLatitude() {
            return Latitude;
        }

        public String getLongitude() {
            return Longitude;
        }

        public void setLatitude(String latitude) {
            Latitude = latitude;
        }

        public void setLongitude(String longitude) {
            Longitude = longitude;
        }
    }
}
