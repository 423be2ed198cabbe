package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * close, final close, survey, reassign, reopen, remind, pause, move-to, assignees and auto-assign.
 * Status model (server.md F): 1 new, 5 reopened, 4 paused, 3 closed, 2 final closed.
 */
class Actions {
    static JsonArray closeStatuses, closeReasons, closeCategories, groups, surveys;
    // Caller's UserID -> IssueID of the last survey fetched (RequestSurvey carries no IssueID).
    static final Map<Integer, Integer> surveyIssue = new HashMap<>();

    private static JsonArray list(String idKey, String nameKey, int firstId, String... names) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty(idKey, firstId + i);
            o.addProperty(nameKey, names[i]);
            out.add(o);
        }
        return out;
    }

    /** The project's members, as assignees. */
    private static JsonArray users(int projectId) {
        JsonObject project = Lists.find(Lists.projects, "ProjectID", projectId);
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.users) {
            JsonObject u = e.getAsJsonObject();
            if (project == null || !project.getAsJsonArray("UserIDs").contains(u.get("UserID"))) continue;
            JsonObject o = new JsonObject();
            o.add("AssignToID", u.get("UserID"));
            o.add("AssignToName", u.get("FullName"));
            out.add(o);
        }
        return out;
    }

    /** The assignee's name, or null if there is none with that id. */
    private static String assigneeName(boolean group, int id, int projectId) {
        JsonObject a = Lists.find(group ? groups : users(projectId), "AssignToID", id);
        return a == null ? null : a.get("AssignToName").getAsString();
    }

    private static void assign(JsonObject r, boolean group, int id, String name) {
        r.addProperty("AssignToID", id);
        r.addProperty("IsAssignToGroup", group);
        r.addProperty("AssigneeName", name);
    }

    /** Assigns the request to the body's assignee; the assignee's name, or null if there is none with that id. */
    private static String reassign(JsonObject r, JsonObject body) {
        boolean group = body.get("IsAssignToGroup").getAsBoolean();
        String name = assigneeName(group, Store.num(body, "AssignToID", -1), r.get("ProjectID").getAsInt());
        if (name != null) assign(r, group, Store.num(body, "AssignToID", -1), name);
        return name;
    }

    /** The request of the body, if the caller may do this action on it (its status allows it). */
    private static JsonObject request(JsonObject body, JsonObject user, String action) {
        JsonObject r = Details.find(Store.num(body, "IssueID", -1));
        if (r == null) return null;
        int status = r.get("StatusID").getAsInt();
        JsonObject allowed = Details.permissions(status, Store.num(user, "UserRoleID", 1));
        boolean ok = allowed.has(action) ? allowed.get(action).getAsBoolean()
                : action.equals("Remind") ? status == 1 || status == 5 : status == 3;
        return ok ? r : null;
    }

    /** Default assignee, most specific rule first: hardware to Field Support (a person: John Doe), IT Support to the admin,
     *  the rest to the Service Desk (a person: the admin); a group only when the caller asks for one (toGroup). */
    static JsonObject autoAssign(int projectId, int serviceId, int categoryId, int subCategoryId, boolean toGroup) {
        JsonObject o = new JsonObject();
        boolean group = toGroup && (serviceId == 100 || projectId != 10);
        o.addProperty("AssignToID", projectId == -1 ? -1 : serviceId == 100 ? group ? 102 : 2 : group ? 101 : 1);
        o.addProperty("IsAssignToGroup", projectId != -1 && group);
        return o;
    }

    /** The catalogue entry with that id under its parent (parentKey/parentId), or null; -1 is none chosen. */
    private static JsonObject child(JsonArray list, String key, int id, String parentKey, int parentId) {
        JsonObject o = id == -1 ? null : Lists.find(list, key, id);
        return o != null && o.get(parentKey).getAsInt() == parentId ? o : null;
    }

    static void register() {
        closeStatuses = list("CloseStatusID", "CloseStatusDesc", 1, "Resolved", "Workaround provided", "Not reproducible");
        closeReasons = list("CloseReasonID", "CloseReasonDesc", 1, "Fixed by support", "Duplicate request", "Cancelled by requester");
        closeCategories = list("CloseCategoryID", "CloseCategoryDesc", 1, "Hardware", "Software", "Network");
        groups = list("AssignToID", "AssignToName", 101, "Service Desk", "Field Support");
        surveyIssue.clear();
        surveys = new JsonArray();
        JsonObject survey = new JsonObject();
        survey.addProperty("SurveyID", 1);
        survey.addProperty("SurveyGroupID", 1);
        survey.addProperty("SurveyTitle", "Customer satisfaction");
        survey.addProperty("SurveyDesc", "Tell us how we did");
        JsonArray questions = new JsonArray();
        String[] texts = {"How satisfied are you with the solution?", "Was the request handled in time?"};
        String[][] answers = {{"Very satisfied", "Satisfied", "Not satisfied"}, {"Yes", "No"}};
        for (int q = 0; q < texts.length; q++) {
            JsonObject question = new JsonObject();
            question.addProperty("QuestionID", q + 1);
            question.addProperty("Question", texts[q]);
            question.add("SurveyQuestionAnswers", list("AnswerID", "Answer", (q + 1) * 10 + 1, answers[q]));
            questions.add(question);
        }
        survey.add("SurveyQuestions", questions);
        surveys.add(survey);

        Server.route("Request/GetRequestCloseLists", (body, user) -> {
            JsonArray lists = new JsonArray();
            lists.add(closeStatuses);
            lists.add(closeReasons);
            lists.add(closeCategories);
            return Server.reply(lists, 1, "OK");
        });
        Server.route("Request/RequestClose", (body, user) -> {
            JsonObject r = request(body, user, "Close");
            if (r == null) return Server.reply(null, -1, "This request cannot be closed");
            JsonObject status = Lists.find(closeStatuses, "CloseStatusID", Store.num(body, "CloseStatusID", -1));
            if (status == null) return Server.reply(null, -1, "Please select a close status");
            if (Store.str(body, "ActionTaken").trim().isEmpty()) return Server.reply(null, -1, "Please enter the action taken");
            for (String key : new String[]{"CloseStatusID", "CloseReasonID", "CloseCategoryID", "ActionTaken"}) r.add(key, body.get(key));
            r.addProperty("StatusID", 3);
            Details.history(r, "Closed (" + status.get("CloseStatusDesc").getAsString() + "): " + Store.str(body, "ActionTaken"), user);
            return Server.reply(null, 1, "The request was closed");
        });
        Server.route("Request/RequestFinalClose", (body, user) -> {
            JsonObject r = request(body, user, "FinalClose");
            if (r == null) return Server.reply(null, -1, "This request cannot be final closed");
            String signature = Store.str(body, "SignatureFileValue");
            if (signature.trim().isEmpty()) return Server.reply(null, -1, "The signature is missing");
            String path = "files/" + r.get("IssueID").getAsInt() + "/signature.png";
            Details.files.put(path, Base64.getMimeDecoder().decode(signature));
            JsonObject a = new JsonObject();
            a.addProperty("FileName", "signature.png");
            a.addProperty("AttachPath", path);
            a.addProperty("UploadDate", Details.now("yyyy-MM-dd HH:mm"));
            a.addProperty("UploadedBy", Store.str(user, "FullName"));
            r.getAsJsonArray("Attachments").add(a);
            r.addProperty("StatusID", 2);
            Details.history(r, "Final closed with the customer's signature", user);
            return Server.reply(null, 1, "The request was final closed");
        });
        Server.route("Request/GetRequestSurveyDetails", (body, user) -> {
            JsonObject r = Details.find(Store.num(body, "IssueID", -1));
            if (r == null) return Server.reply(new JsonArray(), -1, "Request not found");
            surveyIssue.put(Store.num(user, "UserID", 0), r.get("IssueID").getAsInt());
            return Server.reply(surveys, 1, "OK");
        });
        Server.route("Request/RequestSurvey", (body, user) -> {
            Integer issue = surveyIssue.get(Store.num(user, "UserID", 0));
            JsonObject r = issue == null ? null : Details.find(issue);
            if (r == null) return Server.reply(null, -1, "No survey was opened");
            JsonArray given = body.has("SurveyQuestionsAnswers") ? body.getAsJsonArray("SurveyQuestionsAnswers") : new JsonArray();
            for (JsonElement q : surveys.get(0).getAsJsonObject().getAsJsonArray("SurveyQuestions")) {
                JsonObject question = q.getAsJsonObject();
                boolean answered = false;
                for (JsonElement g : given) {
                    answered |= g.getAsJsonObject().get("QuestionID").getAsInt() == question.get("QuestionID").getAsInt()
                            && Lists.find(question.getAsJsonArray("SurveyQuestionAnswers"), "AnswerID", Store.num(g.getAsJsonObject(), "AnswerID", -1)) != null;
                }
                if (!answered) return Server.reply(null, -1, "Please answer every question");
            }
            JsonObject stored = new JsonObject();
            for (String key : new String[]{"SurveyID", "SurveyGroupID", "SurveyComments", "SurveyQuestionsAnswers"}) stored.add(key, body.get(key));
            r.add("Survey", stored);
            Details.history(r, "Survey answered", user);
            return Server.reply(null, 1, "Thank you for answering the survey");
        });
        Server.route("Request/GetProjectAssignees", (body, user) -> {
            int project = Store.num(body, "ProjectID", -1);
            if (project == -1) return Server.reply(new JsonArray(), 1, "OK");
            boolean group = body.has("IsAssignToGroup") && body.get("IsAssignToGroup").getAsBoolean();
            return Server.reply(group ? groups : users(project), 1, "OK");
        });
        Server.route("Request/ProjectAutoAssign", (body, user) -> Server.reply(autoAssign(Store.num(body, "ProjectID", -1),
                Store.num(body, "ServiceID", -1), Store.num(body, "CategoryID", -1), Store.num(body, "SubCategoryID", -1),
                body.get("IsAssignToGroup").getAsBoolean()), 1, "OK"));
        Server.route("Request/RequestReassign", (body, user) -> {
            JsonObject r = request(body, user, "Reassign");
            if (r == null) return Server.reply(null, -1, "This request cannot be reassigned");
            String name = reassign(r, body);
            if (name == null) return Server.reply(null, -1, "Please select an assignee");
            Details.history(r, "Reassigned to " + name + ": " + Store.str(body, "Reason"), user);
            return Server.reply(null, 1, "The request was reassigned to " + name);
        });
        Server.route("Request/RequestReOpen", (body, user) -> {
            JsonObject r = request(body, user, "Reopen");
            if (r == null) return Server.reply(null, -1, "This request cannot be reopened");
            String name = reassign(r, body);
            if (name == null) return Server.reply(null, -1, "Please select an assignee");
            r.addProperty("StatusID", 5);
            Details.history(r, "Reopened and assigned to " + name + ": " + Store.str(body, "Reason"), user);
            return Server.reply(null, 1, "The request was reopened");
        });
        Server.route("Request/RequestRemind", (body, user) -> {
            JsonObject r = request(body, user, "Remind");
            if (r == null) return Server.reply(null, -1, "No reminder can be sent for this request");
            r.addProperty("Reminders", Store.num(r, "Reminders", 0) + 1);
            Details.history(r, "Reminder sent", user);
            return Server.reply(null, 1, "A reminder was sent to " + Store.str(r, "AssigneeName"));
        });
        Server.route("Request/RequestPause", (body, user) -> {
            JsonObject r = request(body, user, "Pause");
            if (r == null) return Server.reply(null, -1, "This request cannot be paused");
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            format.setLenient(false);
            try {
                format.parse(Store.str(body, "ReOpenDate"));
            } catch (ParseException e) {
                return Server.reply(null, -1, "Please give the reopen date");
            }
            if (Store.str(body, "Reason").trim().isEmpty()) return Server.reply(null, -1, "Please give a reason");
            r.add("ReOpenDate", body.get("ReOpenDate"));
            r.add("PauseReason", body.get("Reason"));
            r.addProperty("StatusID", 4);
            Details.history(r, "Paused until " + Store.str(body, "ReOpenDate") + ": " + Store.str(body, "Reason"), user);
            return Server.reply(null, 1, "The request was paused until " + Store.str(body, "ReOpenDate"));
        });
        Server.route("Request/RequestMoveTo", (body, user) -> {
            JsonObject r = request(body, user, "MoveTo");
            if (r == null) return Server.reply(null, -1, "This request cannot be moved");
            int service = Store.num(body, "ServiceID", -1), category = Store.num(body, "CategoryID", -1);
            int subCategory = Store.num(body, "SubCategoryID", -1), subItem = Store.num(body, "SubItemID", -1);
            JsonObject project = Lists.find(Lists.projects, "ProjectID", Store.num(body, "ProjectID", -1));
            if (project == null) return Server.reply(null, -1, "Select a project");
            JsonObject s = child(Lists.services, "ServiceID", service, "ProjectID", project.get("ProjectID").getAsInt());
            JsonObject c = s == null ? null : child(Lists.categories, "CategoryID", category, "ServiceID", service);
            JsonObject sub = c == null ? null : Lists.find(c.getAsJsonArray("SubCategories"), "SubCategoryID", subCategory);
            JsonObject item = sub == null ? null : Lists.find(sub.getAsJsonArray("SubItems"), "SubItemID", subItem);
            if (service != -1 && s == null || category != -1 && c == null || subCategory != -1 && sub == null || subItem != -1 && item == null) {
                return Server.reply(null, -1, "The selection does not belong to the project");
            }
            boolean group = body.get("IsAssignToGroup").getAsBoolean();
            int assignTo = Store.num(body, "AssignTo", -1);
            if (assignTo == -1) {
                JsonObject auto = autoAssign(project.get("ProjectID").getAsInt(), service, category, subCategory, group);
                group = auto.get("IsAssignToGroup").getAsBoolean();
                assignTo = auto.get("AssignToID").getAsInt();
            }
            String name = assigneeName(group, assignTo, project.get("ProjectID").getAsInt());
            if (name == null) return Server.reply(null, -1, "Please select an assignee");
            r.add("ProjectID", project.get("ProjectID"));
            r.add("ProjectName", project.get("ProjectName"));
            r.addProperty("ServiceID", service);
            r.addProperty("ServiceName", s == null ? "" : s.get("ServiceName").getAsString());
            r.addProperty("CategoryID", category);
            r.addProperty("SubCategoryID", subCategory);
            r.addProperty("SubItemID", subItem);
            assign(r, group, assignTo, name);
            Details.history(r, "Moved to " + Store.str(r, "ProjectName") + ": " + Store.str(body, "Reason"), user);
            return Server.reply(null, 1, "The request was moved");
        });
    }
}
