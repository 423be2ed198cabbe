/*
 * Holds the data types used to build and describe a new request. There are payloads for three
 * submission forms (full, simple and visual), a query type for extra fields, and lookup types for
 * services, priorities, users, record types and predefined issues. The three payloads, the
 * extra-field query and PredefinedRequests extend BranchModel, so they also carry whatever that
 * base declares. Services, Categories, SubCategories and SubItems nest into a Serializable tree,
 * with each level holding an ArrayList of the next. No type checks its input: every setter stores
 * the value exactly as given.
 */
package com.galrenor.menatracks.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no state of its own. Each nested class is static, so it can be created without an enclosing
 * instance, e.g. new NewRequest.Services().
 */
public class NewRequest {

    /**
     * Describes one extra form field: its ID, name and type, the values in FieldValues, and three
     * flags.
     */
    public static class AdditionalFieldsClass {

        /**
         * ConditionalFieldID and ConditionalFieldValue are plain ints that default to 0. Nothing
         * here checks them against IsConditional, so the pair and the flag can be set
         * independently.
         */
        private int ConditionalFieldID;
        private int ConditionalFieldValue;
        private int FieldID;
        private String FieldName;
        private int FieldTypeID;
        private ArrayList<FieldValuesClass> FieldValues;
        /**
         * The boolean accessors drop the Is prefix (isCascade, setCascade). JavaBeans-style
         * property names are therefore cascade, conditional and required, while the field names
         * keep IsCascade, IsConditional and IsRequired.
         */
        private boolean IsCascade;
        private boolean IsConditional;
        private boolean IsRequired;


        public int getConditionalFieldID() {
            return ConditionalFieldID;
        }

        public int getConditionalFieldValue() {
            return ConditionalFieldValue;
        }

        public int getFieldID() {
            return FieldID;
        }

        public String getFieldName() {
            return FieldName;
        }

        public int getFieldTypeID() {
            return FieldTypeID;
        }

        /**
         * Returns the stored list itself, so changes made through it show in this object. It is
         * null until setFieldValues is called.
         */
        public ArrayList<FieldValuesClass> getFieldValues() {
            return FieldValues;
        }

        public boolean isCascade() {
            return IsCascade;
        }

        public boolean isConditional() {
            return IsConditional;
        }

        public boolean isRequired() {
            return IsRequired;
        }

        public void setCascade(boolean cascade) {
            IsCascade = cascade;
        }

        public void setConditional(boolean conditional) {
            IsConditional = conditional;
        }

        public void setConditionalFieldID(int conditionalFieldID) {
            ConditionalFieldID = conditionalFieldID;
        }

        public void setConditionalFieldValue(int conditionalFieldValue) {
            ConditionalFieldValue = conditionalFieldValue;
        }

        public void setFieldID(int fieldID) {
            FieldID = fieldID;
        }

        public void setFieldName(String fieldName) {
            FieldName = fieldName;
        }

        public void setFieldTypeID(int fieldTypeID) {
            FieldTypeID = fieldTypeID;
        }

        public void setFieldValues(ArrayList<FieldValuesClass> fieldValues) {
            FieldValues = fieldValues;
        }

        public void setRequired(boolean required) {
            IsRequired = required;
        }
    }

    /**
     * Query describing the selection whose extra fields are wanted: project, service, category,
     * subcategory, sub item and scope.
     */
    public static class AdditionalFieldsRequestClass extends BranchModel {
        /**
         * The scope constants are final instance fields, not static, so each object carries its
         * own copy and an instance is needed to read them. ScopeID is a plain int, and nothing
         * here limits it to these four values.
         */
        public final int AdditionalFieldScope_AllActions = -1;
        public final int AdditionalFieldScope_New = 1;
        public final int AdditionalFieldScope_Reassign = 2;
        public final int AdditionalFieldScope_Close = 3;


        private int CategoryID, ProjectID, ScopeID, ServiceID, SubCategoryID;
        /**
         * SubItemID starts at -1 while the other IDs start at 0. A query built without calling
         * setSubItemID therefore reads -1, not 0.
         */
        private int SubItemID = -1;


        public int getCategoryID() {
            return CategoryID;
        }


        public int getProjectID() {
            return ProjectID;
        }

        public int getScopeID() {
            return ScopeID;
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

        public void setCategoryID(int categoryID) {
            CategoryID = categoryID;
        }


        public void setProjectID(int projectID) {
            ProjectID = projectID;
        }

        public void setScopeID(int scopeID) {
            ScopeID = scopeID;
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

    /**
     * Payload for the full new-request form: classification IDs, assignment, priority, requester,
     * record type, location and asset, plus the lists of extra field values and attachments.
     */
    public static class NewRequestFullMode extends BranchModel {

        /**
         * PageID, AssetID and AssetTypeID are public and can be written directly, skipping their
         * setters. All other fields of this class are private.
         */
        public int PageID;
        public int AssetID;
        public int AssetTypeID;
        private String Address;
        private int AssignToID;
        private int CategoryID;
        private String Description;
        private boolean IsAssignToGroup;
        /**
         * Latitude and Longitude are kept as Strings, so no parsing or range check happens here.
         * For example, "24.7" is stored exactly as passed, and so is a non-numeric value.
         */
        private String Latitude;
        private String Longitude;
        private int PriorityID;
        private int ProjectID;
        private int RecordTypeID;
        /**
         * Both lists are stored by reference through their setters and stay null until set. Later
         * changes to the caller's list show up here.
         */
        private List<RequestClass.RequestAdditionalFields> RequestAdditionalFields;
        private List<RequestClass.RequestAttachments> RequestAttachments;
        private int RequestedByTypeID;
        private int RequesterID;
        private int ServiceID;
        private int SubCategoryID;
        private String Title;

        public String getAddress() {
            return Address;
        }

        public int getAssetID() {
            return AssetID;
        }

        public int getAssetTypeID() {
            return AssetTypeID;
        }

        public int getAssignToID() {
            return AssignToID;
        }

        public int getCategoryID() {
            return CategoryID;
        }

        public String getDescription() {
            return Description;
        }

        public String getLatitude() {
            return Latitude;
        }

        public String getLongitude() {
            return Longitude;
        }

        public int getPageID() {
            return PageID;
        }

        public int getPriorityID() {
            return PriorityID;
        }

        public int getProjectID() {
            return ProjectID;
        }

        public int getRecordTypeID() {
            return RecordTypeID;
        }


        public List<RequestClass.RequestAdditionalFields> getRequestAdditionalFields() {
            return RequestAdditionalFields;
        }

        public List<RequestClass.RequestAttachments> getRequestAttachments() {
            return RequestAttachments;
        }

        public int getRequestedByTypeID() {
            return RequestedByTypeID;
        }

        public int getRequesterID() {
            return RequesterID;
        }

        public int getServiceID() {
            return ServiceID;
        }

        public int getSubCategoryID() {
            return SubCategoryID;
        }

        public String getTitle() {
            return Title;
        }

        public boolean isAssignToGroup() {
            return IsAssignToGroup;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public void setAssetID(int assetID) {
            AssetID = assetID;
        }

        public void setAssetTypeID(int assetTypeID) {
            AssetTypeID = assetTypeID;
        }

        public void setAssignToGroup(boolean assignToGroup) {
            IsAssignToGroup = assignToGroup;
        }

        public void setAssignToID(int assignToID) {
            AssignToID = assignToID;
        }

        public void setCategoryID(int categoryID) {
            CategoryID = categoryID;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public void setLatitude(String latitude) {
            Latitude = latitude;
        }

        public void setLongitude(String longitude) {
            Longitude = longitude;
        }

        public void setPageID(int pageID) {
            PageID = pageID;
        }

        public void setPriorityID(int priorityID) {
            PriorityID = priorityID;
        }

        public void setProjectID(int projectID) {
            ProjectID = projectID;
        }

        public void setRecordTypeID(int recordTypeID) {
            RecordTypeID = recordTypeID;
        }


        public void setRequestAdditionalFields(List<RequestClass.RequestAdditionalFields> requestAdditionalFields) {
            RequestAdditionalFields = requestAdditionalFields;
        }

        public void setRequestAttachments(List<RequestClass.RequestAttachments> requestAttachments) {
            RequestAttachments = requestAttachments;
        }

        public void setRequestedByTypeID(int requestedByTypeID) {
            RequestedByTypeID = requestedByTypeID;
        }

        public void setRequesterID(int requesterID) {
            RequesterID = requesterID;
        }

        public void setServiceID(int serviceID) {
            ServiceID = serviceID;
        }

        public void setSubCategoryID(int subCategoryID) {
            SubCategoryID = subCategoryID;
        }

        public void setTitle(String title) {
            Title = title;
        }
    }

    /**
     * Smaller payload holding only the project, title, description, extra fields and attachments.
     */
    public static class NewRequestSimpleModeClass extends BranchModel {

        private String Description;
        private int ProjectID;
        private List<RequestClass.RequestAdditionalFields> RequestAdditionalFields;
        private List<RequestClass.RequestAttachments> RequestAttachments;
        private String Title;

        public String getDescription() {
            return Description;
        }

        public int getProjectID() {
            return ProjectID;
        }

        public List<RequestClass.RequestAdditionalFields> getRequestAdditionalFields() {
            return RequestAdditionalFields;
        }

        public List<RequestClass.RequestAttachments> getRequestAttachments() {
            return RequestAttachments;
        }

        public String getTitle() {
            return Title;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public void setProjectID(int projectID) {
            ProjectID = projectID;
        }

        public void setRequestAdditionalFields(List<RequestClass.RequestAdditionalFields> requestAdditionalFields) {
            RequestAdditionalFields = requestAdditionalFields;
        }

        public void setRequestAttachments(List<RequestClass.RequestAttachments> requestAttachments) {
            RequestAttachments = requestAttachments;
        }

        public void setTitle(String title) {
            Title = title;
        }

        /**
         * Builds a debug string field by field. Unset Strings print as null inside the quotes, and
         * the lists use their own toString. Example: ProjectID=3 and Title "A" with nothing else
         * set gives NewRequestSimpleModeClass{ProjectID=3, Title='A', Description='null',
         * RequestAdditionalFields=null, RequestAttachments=null}.
         */
        @Override
        public String toString() {
            return "NewRequestSimpleModeClass{" +
                    "ProjectID=" + ProjectID +
                    ", Title='" + Title + '\'' +
                    ", Description='" + Description + '\'' +
                    ", RequestAdditionalFields=" + RequestAdditionalFields +
                    ", RequestAttachments=" + RequestAttachments +
                    '}';
        }
    }

    /**
     * Payload for a request built from a predefined issue. IssueTitle, IssueDescription and RuleID
     * share names and types with PredefinedRequestsResponse, so a chosen entry's values can be
     * copied across, with ProjectID and ServiceID added.
     */
    public static class NewRequestVisualModeClass extends BranchModel {

        private String IssueDescription;
        private String IssueTitle;
        private int ProjectID;
        private List<RequestClass.RequestAdditionalFields> RequestAdditionalFields;
        private List<RequestClass.RequestAttachments> RequestAttachments;
        private int RuleID;
        private int ServiceID;

        public String getIssueDescription() {
            return IssueDescription;
        }

        public String getIssueTitle() {
            return IssueTitle;
        }

        public int getProjectID() {
            return ProjectID;
        }

        public List<RequestClass.RequestAdditionalFields> getRequestAdditionalFields() {
            return RequestAdditionalFields;
        }

        public List<RequestClass.RequestAttachments> getRequestAttachments() {
            return RequestAttachments;
        }

        public int getRuleID() {
            return RuleID;
        }

        public int getServiceID() {
            return ServiceID;
        }

        public void setIssueDescription(String issueDescription) {
            IssueDescription = issueDescription;
        }

        public void setIssueTitle(String issueTitle) {
            IssueTitle = issueTitle;
        }

        public void setProjectID(int projectID) {
            ProjectID = projectID;
        }

        public void setRequestAdditionalFields(List<RequestClass.RequestAdditionalFields> requestAdditionalFields) {
            RequestAdditionalFields = requestAdditionalFields;
        }

        public void setRequestAttachments(List<RequestClass.RequestAttachments> requestAttachments) {
            RequestAttachments = requestAttachments;
        }

        public void setRuleID(int ruleID) {
            RuleID = ruleID;
        }

        public void setServiceID(int serviceID) {
            ServiceID = serviceID;
        }
    }

    /**
     * Top of the lookup tree: Services, then Categories, SubCategories and SubItems. Each level
     * implements Serializable and keeps its children in an ArrayList, so a whole service with all
     * its nested levels can be serialized.
     */
    public static class Services implements Serializable {

        private String ImagePath;
        private ArrayList<Categories> ServiceCategories;
        private int ServiceID;
        private String ServiceName;

        public String getImagePath() {
            return ImagePath;
        }

        /**
         * Returns the stored list, not a copy. It is null until setServiceCategories runs, so code
         * walking the tree can meet null at this level and at each level below.
         */
        public ArrayList<Categories> getServiceCategories() {
            return ServiceCategories;
        }

        public int getServiceID() {
            return ServiceID;
        }

        public String getServiceName() {
            return ServiceName;
        }

        public void setImagePath(String imagePath) {
            ImagePath = imagePath;
        }

        public void setServiceCategories(ArrayList<Categories> serviceCategories) {
            ServiceCategories = serviceCategories;
        }

        public void setServiceID(int serviceID) {
            ServiceID = serviceID;
        }

        public void setServiceName(String serviceName) {
            ServiceName = serviceName;
        }

        /**
         * Returns only the name, so anything that shows the object through toString displays
         * ServiceName. It returns null if the name was never set.
         */
        @Override
        public String toString() {
            return ServiceName;
        }
    }

    public static class Categories implements Serializable {

        private String CategoryDesc;
        private int CategoryID;
        private String ImagePath;
        private ArrayList<SubCategories> SubCategories;

        public String getCategoryDesc() {
            return CategoryDesc;
        }

        public int getCategoryID() {
            return CategoryID;
        }

        public String getImagePath() {
            return ImagePath;
        }

        /**
         * Returns the stored list; null until setSubCategories is called.
         */
        public ArrayList<SubCategories> getSubCategories() {
            return SubCategories;
        }

        public void setCategoryDesc(String categoryDesc) {
            CategoryDesc = categoryDesc;
        }

        public void setCategoryID(int categoryID) {
            CategoryID = categoryID;
        }

        public void setImagePath(String imagePath) {
            ImagePath = imagePath;
        }

        public void setSubCategories(ArrayList<SubCategories> subCategories) {
            SubCategories = subCategories;
        }

        /**
         * Displays the category as CategoryDesc; null when unset.
         */
        @Override
        public String toString() {
            return CategoryDesc;
        }
    }

    public static class SubCategories implements Serializable {
        private String ImagePath;
        private String SubCategoryDesc;
        private int SubCategoryID;
        private ArrayList<SubItems> SubItems;

        public String getImagePath() {
            return ImagePath;
        }

        public String getSubCategoryDesc() {
            return SubCategoryDesc;
        }

        public int getSubCategoryID() {
            return SubCategoryID;
        }

        /**
         * Returns the stored list; null until setSubItems is called.
         */
        public ArrayList<SubItems> getSubItems() {
            return SubItems;
        }

        public void setImagePath(String imagePath) {
            ImagePath = imagePath;
        }

        public void setSubCategoryDesc(String subCategoryDesc) {
            SubCategoryDesc = subCategoryDesc;
        }

        public void setSubCategoryID(int subCategoryID) {
            SubCategoryID = subCategoryID;
        }

        public void setSubItems(ArrayList<SubItems> subItems) {
            SubItems = subItems;
        }

        /**
         * Displays the subcategory as SubCategoryDesc; null when unset.
         */
        @Override
        public String toString() {
            return SubCategoryDesc;
        }
    }

    /**
     * Leaf of the tree. Unlike the levels above, it keeps Object's toString, so it does not
     * display as SubItemDesc.
     */
    public static class SubItems implements Serializable {

        private String SubItemDesc;
        private int SubItemID;

        public String getSubItemDesc() {
            return SubItemDesc;
        }

        public int getSubItemID() {
            return SubItemID;
        }

        public void setSubItemDesc(String subItemDesc) {
            SubItemDesc = subItemDesc;
        }

        public void setSubItemID(int subItemID) {
            SubItemID = subItemID;
        }
    }

    /**
     * Priority lookup entry holding a description and an ID.
     */
    public static class Priorities {
        private String PriorityDesc;
        private int PriorityID;

        public String getPriorityDesc() {
            return PriorityDesc;
        }

        public int getPriorityID() {
            return PriorityID;
        }

        public void setPriorityDesc(String priorityDesc) {
            PriorityDesc = priorityDesc;
        }

        public void setPriorityID(int priorityID) {
            PriorityID = priorityID;
        }

        /**
         * Returns PriorityDesc, so a priority displays by its description.
         */
        @Override
        public String toString() {
            return PriorityDesc;
        }
    }

    /**
     * Holds an account or a user, with two ID fields and two name fields. The getters merge each
     * pair, so a caller gets a value whichever field of the pair was filled.
     */
    public static class BranchUsers {
        private int AccountID;
        private String AccountName;
        private String FullName;
        private int UserID;

        /**
         * Returns AccountID unless it is 0, otherwise UserID. getUserID applies the same rule, so
         * both getters give one value. AccountID 0 with UserID 42 gives 42 from each; AccountID 5
         * with UserID 42 gives 5 from each.
         */
        public int getAccountID() {
            if (AccountID != 0)
                return AccountID;
            else
                return UserID;
        }

        /**
         * Returns AccountName unless it is null, otherwise FullName. getFullName is identical, so
         * both name getters give one value. An empty AccountName is not null and is returned as
         * is.
         */
        public String getAccountName() {
            if (AccountName != null)
                return AccountName;
            else
                return FullName;
        }

        public String getFullName() {
            if (AccountName != null)
                return AccountName;
            else
                return FullName;
        }

        /**
         * Because a nonzero AccountID wins, setUserID(7) on an object with AccountID 5 still reads
         * back 5.
         */
        public int getUserID() {
            if (AccountID != 0)
                return AccountID;
            else
                return UserID;
        }

        public void setAccountID(int accountID) {
            AccountID = accountID;
        }

        public void setAccountName(String accountName) {
            AccountName = accountName;
        }

        public void setFullName(String fullName) {
            FullName = fullName;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }

        /**
         * Checks the names in the opposite order to the getters: FullName first, then AccountName.
         * With AccountName "a" and FullName "b", getFullName returns "a" while toString returns
         * "b".
         */
        @Override
        public String toString() {
            if (FullName != null)
                return FullName;
            else
                return AccountName;
        }
    }

    /**
     * Record type lookup entry.
     */
    public static class RecordTypes {
        private String RecordTypeDesc;
        private int RecordTypeID;

        public String getRecordTypeDesc() {
            return RecordTypeDesc;
        }

        public int getRecordTypeID() {
            return RecordTypeID;
        }

        public void setRecordTypeDesc(String recordTypeDesc) {
            RecordTypeDesc = recordTypeDesc;
        }

        public void setRecordTypeID(int recordTypeID) {
            RecordTypeID = recordTypeID;
        }

        /**
         * Returns RecordTypeDesc, so a record type displays by its description.
         */
        @Override
        public String toString() {
            return RecordTypeDesc;
        }
    }

    /**
     * Entry describing one predefined issue: title, description, logo, PreIssueID and RuleID. It
     * has no toString override, so it does not display by title.
     */
    public static class PredefinedRequestsResponse {
        private String IssueDescription;
        private String IssueTitle;
        private String Logo;
        private int PreIssueID;
        private int RuleID;

        public String getIssueDescription() {
            return IssueDescription;
        }

        public String getIssueTitle() {
            return IssueTitle;
        }

        public String getLogo() {
            return Logo;
        }

        public int getPreIssueID() {
            return PreIssueID;
        }

        public int getRuleID() {
            return RuleID;
        }

        public void setIssueDescription(String issueDescription) {
            IssueDescription = issueDescription;
        }

        public void setIssueTitle(String issueTitle) {
            IssueTitle = issueTitle;
        }

        public void setLogo(String logo) {
            Logo = logo;
        }

        public void setPreIssueID(int preIssueID) {
            PreIssueID = preIssueID;
        }

        public void setRuleID(int ruleID) {
            RuleID = ruleID;
        }
    }

    /**
     * Query holding a category ID and a subcategory ID; both are 0 until set.
     */
    public static class PredefinedRequests extends BranchModel {
        private int CategoryID, SubCategoryID;

        public int getCategoryID() {
            return CategoryID;
        }

        public int getSubCategoryID() {
            return SubCategoryID;
        }

        public void setCategoryID(int categoryID) {
            CategoryID = categoryID;
        }

        public void setSubCategoryID(int subCategoryID) {
            SubCategoryID = subCategoryID;
        }
    }
}
