/*
 * Models surveys in two shapes. RequestSurvey nests details over questions over answer options,
 * each with its own text and id. RequestSurveySubmitting carries a flat list of pairs, each a
 * QuestionID with an AnswerID, plus comments and the survey and group ids. The ids line up across
 * both shapes: SurveyID, SurveyGroupID, QuestionID and AnswerID appear in each. All lists start
 * null and are stored by reference.
 */
package com.galrenor.menatracks.bean;

import java.util.ArrayList;
import java.util.List;

public class SurveyClass {

    /**
     * The field SurveyQuestionsAnswers has the same name as its element type; Java keeps field
     * names and type names apart, so both resolve.
     */
    public static class RequestSurveySubmitting extends BranchModel {
        private String SurveyComments;
        private int SurveyGroupID;
        private int SurveyID;
        private ArrayList<SurveyQuestionsAnswers> SurveyQuestionsAnswers;

        public String getSurveyComments() {
            return SurveyComments;
        }

        public int getSurveyGroupID() {
            return SurveyGroupID;
        }

        public int getSurveyID() {
            return SurveyID;
        }

        public ArrayList<SurveyQuestionsAnswers> getSurveyQuestionsAnswers() {
            return SurveyQuestionsAnswers;
        }

        public void setSurveyComments(String SurveyComments) {
            this.SurveyComments = SurveyComments;
        }

        public void setSurveyGroupID(int SurveyGroupID) {
            this.SurveyGroupID = SurveyGroupID;
        }

        public void setSurveyID(int SurveyID) {
            this.SurveyID = SurveyID;
        }

        public void setSurveyQuestionsAnswers(ArrayList<SurveyQuestionsAnswers> SurveyQuestionsAnswers) {
            this.SurveyQuestionsAnswers = SurveyQuestionsAnswers;
        }
    }

    /**
     * Distinct from RequestSurvey.SurveyQuestionAnswers below: this one holds only two ids, that
     * one an answer's text and id.
     */
    public static class SurveyQuestionsAnswers {
        private int AnswerID;
        private int QuestionID;

        public int getAnswerID() {
            return AnswerID;
        }

        public int getQuestionID() {
            return QuestionID;
        }

        public void setAnswerID(int AnswerID) {
            this.AnswerID = AnswerID;
        }

        public void setQuestionID(int QuestionID) {
            this.QuestionID = QuestionID;
        }
    }

    public static class RequestSurvey {
        /**
         * The list getters in these nested types return List, typed with the full nested name,
         * while the setters take ArrayList, so a caller gets back the same ArrayList object it
         * stored, seen through the List interface.
         */
        public static class RequestSurveyDetails {
            private String SurveyDesc;
            private int SurveyGroupID;
            private int SurveyID;
            private String SurveyTitle;
            private ArrayList<SurveyQuestions> SurveyQuestions;

            public String getSurveyDesc() {
                return SurveyDesc;
            }

            public int getSurveyGroupID() {
                return SurveyGroupID;
            }

            public int getSurveyID() {
                return SurveyID;
            }

            public List<SurveyClass.RequestSurvey.SurveyQuestions> getSurveyQuestions() {
                return SurveyQuestions;
            }

            public String getSurveyTitle() {
                return SurveyTitle;
            }

            public void setSurveyDesc(String SurveyDesc) {
                this.SurveyDesc = SurveyDesc;
            }

            public void setSurveyGroupID(int SurveyGroupID) {
                this.SurveyGroupID = SurveyGroupID;
            }

            public void setSurveyID(int SurveyID) {
                this.SurveyID = SurveyID;
            }

            public void setSurveyQuestions(ArrayList<SurveyQuestions> SurveyQuestions) {
                this.SurveyQuestions = SurveyQuestions;
            }

            public void setSurveyTitle(String SurveyTitle) {
                this.SurveyTitle = SurveyTitle;
            }
        }

        /**
         * Each question carries its own list of answer options; QuestionID is 0 and the options
         * list null until set.
         */
        public static class SurveyQuestions {
            private String Question;
            private int QuestionID;
            private ArrayList<SurveyQuestionAnswers> SurveyQuestionAnswers;

            public String getQuestion() {
                return Question;
            }

            public int getQuestionID() {
                return QuestionID;
            }

            public List<SurveyClass.RequestSurvey.SurveyQuestionAnswers> getSurveyQuestionAnswers() {
                return SurveyQuestionAnswers;
            }

            public void setQuestion(String Question) {
                this.Question = Question;
            }

            public void setQuestionID(int QuestionID) {
                this.QuestionID = QuestionID;
            }

            public void setSurveyQuestionAnswers(ArrayList<SurveyQuestionAnswers> SurveyQuestionAnswers) {
                this.SurveyQuestionAnswers = SurveyQuestionAnswers;
            }
        }

        /**
         * One selectable option: the text shown and an AnswerID that matches the field of that
         * name in SurveyQuestionsAnswers.
         */
        public static class SurveyQuestionAnswers {
            private String Answer;
            private int AnswerID;

            public String getAnswer() {
                return Answer;
            }

            public int getAnswerID() {
                return AnswerID;
            }

            public void setAnswer(String Answer) {
                this.Answer = Answer;
            }

            public void setAnswerID(int AnswerID) {
                this.AnswerID = AnswerID;
            }
        }
    }
}
