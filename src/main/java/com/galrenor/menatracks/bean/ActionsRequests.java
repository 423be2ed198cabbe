/*
 * Groups two kinds of types: lookup entries used when closing, and request shapes that each refer
 * to an issue by IssueID. The three CloseAction lookup classes each pair an int ID with a
 * description, and their toString returns only the description. RequestClose then stores the
 * chosen IDs as plain ints rather than holding the lookup objects. Every Request class extends
 * BranchModel, so each also carries BranchID, CompanyID, LanguageID and UserID next to its own
 * fields.
 */
package com.galrenor.menatracks.bean;

public class ActionsRequests
{
    public static class CloseAction
    {
        /**
         * Lookup entry for a close category. It has no no-argument constructor, so an instance can
         * only be built with both the ID and the description.
         */
        public static class CloseActionCategory
        {
            private int CloseCategoryID;
            private String CloseCategoryDesc;

            public CloseActionCategory(int closeCategoryID, String closeCategoryDesc)
            {
                CloseCategoryID = closeCategoryID;
                CloseCategoryDesc = closeCategoryDesc;
            }

            public String getCloseCategoryDesc()
            {
                return CloseCategoryDesc;
            }

            public int getCloseCategoryID()
            {
                return CloseCategoryID;
            }

            public void setCloseCategoryDesc(String closeCategoryDesc)
            {
                CloseCategoryDesc = closeCategoryDesc;
            }

            public void setCloseCategoryID(int closeCategoryID)
            {
                CloseCategoryID = closeCategoryID;
            }

            /**
             * Returns the description alone, so code that renders this object through toString
             * shows the text and not the ID. A null description yields null.
             */
            @Override
            public String toString()
            {
                return CloseCategoryDesc;
            }
        }

        /**
         * Same ID-plus-description shape as CloseActionCategory, used for close reasons; it is
         * also built only through its two-argument constructor.
         */
        public static class CloseActionReason
        {
            private int CloseReasonID;
            private String CloseReasonDesc;

            public CloseActionReason(int closeReasonID, String closeReasonDesc)
            {
                CloseReasonID = closeReasonID;
                CloseReasonDesc = closeReasonDesc;
            }

            public String getCloseReasonDesc()
            {
                return CloseReasonDesc;
            }

            public int getCloseReasonID()
            {
                return CloseReasonID;
            }

            public void setCloseReasonDesc(String closeReasonDesc)
            {
                CloseReasonDesc = closeReasonDesc;
            }

            public void setCloseReasonID(int closeReasonID)
            {
                CloseReasonID = closeReasonID;
            }

            /**
             * Prints only the reason description, the same way CloseActionCategory.toString does.
             */
            @Override
            public String toString()
            {
                return CloseReasonDesc;
            }
        }

        /**
         * Same shape again for close statuses, with the same two-argument-only construction.
         */
        public static class CloseActionStatus
        {
            private int CloseStatusID;
            private String CloseStatusDesc;

            public CloseActionStatus(int closeStatusID, String closeStatusDesc)
            {
                CloseStatusID = closeStatusID;
                CloseStatusDesc = closeStatusDesc;
            }

            public String getCloseStatusDesc()
            {
                return CloseStatusDesc;
            }

            public int getCloseStatusID()
            {
                return CloseStatusID;
            }

            public void setCloseStatusDesc(String closeStatusDesc)
            {
                CloseStatusDesc = closeStatusDesc;
            }

            public void setCloseStatusID(int closeStatusID)
            {
                CloseStatusID = closeStatusID;
            }

            /**
             * Returns only the status description, so a printed status shows text with no ID.
             */
            @Override
            public String toString()
            {
                return CloseStatusDesc;
            }
        }

        /**
         * Holds the chosen category, reason and status as int IDs, which a caller can copy from
         * getCloseCategoryID, getCloseReasonID and getCloseStatusID on the lookup objects above.
         * An ID that is never set stays 0, and ActionTaken stays null.
         */
        public static class RequestClose extends BranchModel
        {
            private String ActionTaken;
            private int CloseCategoryID;
            private int CloseReasonID;
            private int CloseStatusID;
            private int IssueID;

            public String getActionTaken()
            {
                return ActionTaken;
            }

            public int getCloseCategoryID()
            {
                return CloseCategoryID;
            }

            public int getCloseReasonID()
            {
                return CloseReasonID;
            }

            public int getCloseStatusID()
            {
                return CloseStatusID;
            }

            public int getIssueID()
            {
                return IssueID;
            }

            public void setActionTaken(String actionTaken)
            {
                ActionTaken = actionTaken;
            }

            public void setCloseCategoryID(int closeCategoryID)
            {
                CloseCategoryID = closeCategoryID;
            }

            public void setCloseReasonID(int closeReasonID)
            {
                CloseReasonID = closeReasonID;
            }

            public void setCloseStatusID(int closeStatusID)
            {
                CloseStatusID = closeStatusID;
            }

            public void setIssueID(int issueID)
            {
                IssueID = issueID;
            }
        }
    }

    /**
     * Has the same four fields as RequestReassign, with identical accessor names, so code that
     * fills one can fill the other. Unset values default to 0, false and null.
     */
    public static class RequestReOpen extends BranchModel
    {
        private int AssignToID;
        private boolean IsAssignToGroup;
        private int IssueID;
        private String Reason;

        public int getAssignToID()
        {
            return AssignToID;
        }

        public int getIssueID()
        {
            return IssueID;
        }

        public String getReason()
        {
            return Reason;
        }

        /**
         * The getter is isAssignToGroup and the setter is setAssignToGroup, both without the
         * field's Is prefix. Code that finds accessors by name must use these forms.
         */
        public boolean isAssignToGroup()
        {
            return IsAssignToGroup;
        }

        public void setAssignToGroup(boolean assignToGroup)
        {
            IsAssignToGroup = assignToGroup;
        }

        public void setAssignToID(int assignToID)
        {
            AssignToID = assignToID;
        }

        public void setIssueID(int issueID)
        {
            IssueID = issueID;
        }

        public void setReason(String reason)
        {
            Reason = reason;
        }
    }

    /**
     * The smallest request here: only the issue ID, on top of the inherited BranchModel fields.
     */
    public static class RequestRemind extends BranchModel
    {
        private int IssueID;

        public int getIssueID()
        {
            return IssueID;
        }

        public void setIssueID(int issueID)
        {
            IssueID = issueID;
        }
    }

    /**
     * Same fields and accessor names as RequestReOpen, kept as a separate type. The boolean again
     * uses isAssignToGroup and setAssignToGroup.
     */
    public static class RequestReassign extends BranchModel
    {
        private int AssignToID;
        private boolean IsAssignToGroup;
        private int IssueID;
        private String Reason;

        public int getAssignToID()
        {
            return AssignToID;
        }

        public int getIssueID()
        {
            return IssueID;
        }

        public String getReason()
        {
            return Reason;
        }

        public boolean isAssignToGroup()
        {
            return IsAssignToGroup;
        }

        public void setAssignToGroup(boolean assignToGroup)
        {
            IsAssignToGroup = assignToGroup;
        }

        public void setAssignToID(int assignToID)
        {
            AssignToID = assignToID;
        }

        public void setIssueID(int issueID)
        {
            IssueID = issueID;
        }

        public void setReason(String reason)
        {
            Reason = reason;
        }
    }

    /**
     * Pairs the issue ID with a signature file value held as a String rather than bytes. The class
     * does no conversion, so the value is stored and returned exactly as given.
     */
    public static class RequestFinalClose extends BranchModel
    {
        private int IssueID;
        private String SignatureFileValue;

        public int getIssueID()
        {
            return IssueID;
        }

        public String getSignatureFileValue()
        {
            return SignatureFileValue;
        }

        public void setIssueID(int issueID)
        {
            IssueID = issueID;
        }

        public void setSignatureFileValue(String signatureFileValue)
        {
            SignatureFileValue = signatureFileValue;
        }
    }

    /**
     * Holds a title and description for the issue. Neither is checked, so null or empty text
     * passes through as set.
     */
    public static class RequestAddNote extends BranchModel
    {
        private String Description;
        private int IssueID;
        private String Title;

        public String getDescription()
        {
            return Description;
        }

        public int getIssueID()
        {
            return IssueID;
        }

        public String getTitle()
        {
            return Title;
        }

        public void setDescription(String description)
        {
            Description = description;
        }

        public void setIssueID(int issueID)
        {
            IssueID = issueID;
        }

        public void setTitle(String title)
        {
            Title = title;
        }
    }

}
