/*
 * Exercises the actions on RequestDetails against the Backend server, logged in as admin: close,
 * final close with signature and survey, reassign, reopen, reminder, pause, and move to another
 * project. Each test opens a request by IssueID, drives the action's dialog or the MoveToDialog
 * screen, reads the result message, and checks the stored request through Backend.requestDetails.
 * Helpers find dialogs by a view they contain, because several, including progress dialogs, can be
 * shown at once. Spinner rows are picked only after pending replies are in; the move-to helpers
 * open the drop-down list and retry until it holds enough rows.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrenor.menatracks.Dialogs.MoveToDialog;
import com.galrenor.menatracks.UI.RequestDetails;
import com.galrenor.menatracks.bean.RequestClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestActionsTest {
    private RequestDetails screen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Every test starts logged in, so RequestDetails can load its request straight away.
        Backend.login("admin", "admin123");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private void open(int issueId) throws Exception {
        screen = Robolectric.buildActivity(RequestDetails.class, new Intent().putExtra("IssueID", issueId)).setup().get();
        // The title filling in is the sign that the details reply arrived. Actions clicked earlier
        // would work on an empty screen.
        Backend.waitFor(() -> text(screen.findViewById(R.id.TitleTXT)).length() > 0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The latest dialog on screen that holds the view (progress dialogs come on top of the others). */
    private static Dialog dialogWith(int viewId) {
        // The loop scans from the newest shown dialog backwards so the top-most one holding the id
        // wins. isShowing skips dialogs that are still listed but already dismissed. Returns null
        // when none matches.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) return shown.get(i);
        }
        return null;
    }

    /** Waits for a message dialog, closes it and returns its text. */
    private static String message() throws Exception {
        // The dialog is dismissed before its text is read, so the next dialogWith call won't find
        // the same message again. The view keeps its text after dismissal.
        Backend.waitFor(() -> dialogWith(R.id.messageTxt) != null);
        Dialog message = dialogWith(R.id.messageTxt);
        message.dismiss();
        return text(message.findViewById(R.id.messageTxt));
    }

    /** Waits for the spinner's list (hint row first; every reply in) and picks row n of it. */
    private static void pick(Dialog d, int spinnerId, int row) throws Exception {
        Spinner spinner = d.findViewById(spinnerId);
        // Settling first lets earlier requests finish, so the count checked is the final list and
        // not a partial one. Row 0 is the hint, so real choices start at 1.
        Backend.settle();
        Backend.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > row);
        spinner.setSelection(row);
        // Idling after the selection runs the spinner's listener, which may start loading the next
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeNeedsAStatusThenClosesWithReasonCategoryAndAction() throws Exception {
        open(1);
        screen.findViewById(R.id.closerequest).performClick();
        Dialog close = dialogWith(R.id.actiontaken);
        close.findViewById(R.id.save).performClick();
        // Save with no status chosen is refused with the select-status message.
        assertEquals(screen.getString(R.string.select_status), message());
        pick(close, R.id.spinnerStatusClose, 2);
        pick(close, R.id.spinnerCloseReason, 3);
        // Status row 2, reason row 3 and category row 1 are stored as ids 2, 3 and 1, so each
        // row's position matches its id on the test server.
        pick(close, R.id.spinnerCloseCategory, 1);
        ((EditText) close.findViewById(R.id.actiontaken)).setText("Replaced the fuser");
        close.findViewById(R.id.save).performClick();
        assertEquals("The request was closed", message());
        // After a close the screen hides Close and shows Reopen.
        Backend.waitFor(() -> !close.isShowing() && screen.findViewById(R.id.reopen).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.closerequest).getVisibility());
        JSONObject r = Backend.requestDetails(1);
        // StatusID 3 is what the server stores for a closed request; reopen gives 5 and pause
        // gives 4.
        assertEquals(3, r.getInt("StatusID"));
        assertEquals(2, r.getInt("CloseStatusID"));
        assertEquals(3, r.getInt("CloseReasonID"));
        assertEquals(1, r.getInt("CloseCategoryID"));
        assertEquals("Replaced the fuser", r.getString("ActionTaken"));
    }

    @Test
    public void finalCloseWithADrawnSignatureAfterTheSurvey() throws Exception {
        // a file holds the side folder's name, so ServiceHub/sample.png can't be written: the close still goes
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "ServiceHub").createNewFile());
        open(3);
        screen.findViewById(R.id.finalclose).performClick();
        Dialog finalClose = dialogWith(R.id.sign);
        // The drawing pad is the first child of the sign container. Idling the looper runs posted
        // setup work before the strokes arrive.
        View pad = ((ViewGroup) finalClose.findViewById(R.id.sign)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // One stroke: down at (10,10), a move, and up at (200,40). All events are stamped from the
        // current uptime, so the pad records a real drawn path.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 40, 0));

        finalClose.findViewById(R.id.take_survey).performClick();
        Dialog survey = dialogWith(R.id.SurveiesContainer);
        ViewGroup questions = survey.findViewById(R.id.SurveiesContainer);
        // Two questions load from the server. In each row the second child is its RadioGroup, and
        // the first radio button is checked.
        Backend.waitFor(() -> questions.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            RadioGroup answers = (RadioGroup) ((ViewGroup) questions.getChildAt(i)).getChildAt(1);
            answers.check(answers.getChildAt(0).getId());
        }
        ((EditText) survey.findViewById(R.id.comment)).setText("Quick fix");
        survey.findViewById(R.id.submit).performClick();
        assertEquals("Thank you for answering the survey", message());
        // A successful survey closes its own dialog and leaves the final-close dialog open
        // underneath.
        assertTrue(!survey.isShowing());

        finalClose.findViewById(R.id.submit).performClick();
        assertEquals("The request was final closed", message());
        Backend.waitFor(() -> !finalClose.isShowing() && !screen.findViewById(R.id.finalclose).isEnabled());
        JSONObject r = Backend.requestDetails(3);
        assertEquals(2, r.getInt("StatusID"));
        // The signature is sent as the first attachment, named signature.png, even though the side
        // copy could not be written.
        assertEquals("signature.png", r.getJSONArray("Attachments").getJSONObject(0).getString("FileName"));
        assertEquals("Quick fix", r.getJSONObject("Survey").getString("SurveyComments"));
        // Answer id 21 is the first option of the second question, matching the check of child 0.
        assertEquals(21, r.getJSONObject("Survey").getJSONArray("SurveyQuestionsAnswers").getJSONObject(1).getInt("AnswerID"));
    }

    @Test
    public void reassignToAPersonThenToAGroup() throws Exception {
        open(2);
        screen.findViewById(R.id.delegate).performClick();
        Dialog reassign = dialogWith(R.id.reason);
        // Row 2 of the people list is John Doe. The screen's assignee label changes only after the
        // server reply, hence the wait.
        pick(reassign, R.id.spinnerUsers, 2);
        ((EditText) reassign.findViewById(R.id.reason)).setText("On site");
        reassign.findViewById(R.id.submit).performClick();
        assertEquals("The request was reassigned to John Doe", message());
        Backend.waitFor(() -> text(screen.findViewById(R.id.assignenameTxv)).equals("John Doe"));

        screen.findViewById(R.id.delegate).performClick();
        Dialog toGroup = dialogWith(R.id.reason);
        Backend.settle(); // the people list is in before the box asks for the groups
        ((CheckBox) toGroup.findViewById(R.id.isgrouped)).setChecked(true);
        // Ticking the box switches the list to groups. Row 2 there is Field Support, stored as
        // AssignToID 102 with the group flag set.
        pick(toGroup, R.id.spinnerUsers, 2);
        toGroup.findViewById(R.id.submit).performClick();
        assertEquals("The request was reassigned to Field Support", message());
        JSONObject r = Backend.requestDetails(2);
        assertEquals(102, r.getInt("AssignToID"));
        assertTrue(r.getBoolean("IsAssignToGroup"));
    }

    @Test
    public void reopenAClosedRequestWithReasonAndAssignee() throws Exception {
        open(3);
        screen.findViewById(R.id.reopen).performClick();
        Dialog reopen = dialogWith(R.id.description);
        // Row 1 of the people list here is Admin User, who becomes the assignee of the reopened
        // request.
        pick(reopen, R.id.spinnerUsers, 1);
        ((EditText) reopen.findViewById(R.id.description)).setText("Still broken");
        reopen.findViewById(R.id.submit).performClick();
        assertEquals("The request was reopened", message());
        Backend.waitFor(() -> screen.findViewById(R.id.closerequest).getVisibility() == View.VISIBLE);
        JSONObject r = Backend.requestDetails(3);
        // StatusID 5 is the reopened state, in which the screen shows Close again.
        assertEquals(5, r.getInt("StatusID"));
        assertEquals("Admin User", r.getString("AssigneeName"));
    }

    @Test
    public void reopenAfterAReassignOnTheSameScreenNeedsAnAssignee() throws Exception {
        // Reassign and then close on the same open screen. When Reopen is opened next, no user is
        // preselected, so Submit is refused and the request stays closed with status 3.
        open(1);
        screen.findViewById(R.id.delegate).performClick();
        pick(dialogWith(R.id.reason), R.id.spinnerUsers, 2);
        dialogWith(R.id.reason).findViewById(R.id.submit).performClick();
        assertEquals("The request was reassigned to John Doe", message());
        screen.findViewById(R.id.closerequest).performClick();
        Dialog close = dialogWith(R.id.actiontaken);
        pick(close, R.id.spinnerStatusClose, 2);
        ((EditText) close.findViewById(R.id.actiontaken)).setText("Fixed");
        close.findViewById(R.id.save).performClick();
        assertEquals("The request was closed", message());
        Backend.waitFor(() -> screen.findViewById(R.id.reopen).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.reopen).performClick();
        Spinner users = dialogWith(R.id.description).findViewById(R.id.spinnerUsers);
        Backend.waitFor(() -> users.getAdapter() != null);
        dialogWith(R.id.description).findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.select_user), message());
        assertEquals(3, Backend.requestDetails(1).getInt("StatusID"));
    }

    @Test
    public void remindTheAssignee() throws Exception {
        open(1);
        screen.findViewById(R.id.reminder).performClick();
        // The reminder goes to the current assignee, and the server's per-request counter reads 1
        // afterwards.
        assertEquals("A reminder was sent to Admin User", message());
        assertEquals(1, Backend.requestDetails(1).getInt("Reminders"));
    }

    @Test
    public void pauseNeedsDateAndReason() throws Exception {
        open(1);
        screen.findViewById(R.id.pause).performClick();
        Dialog closed = dialogWith(R.id.edt_date);
        closed.findViewById(R.id.closeContainer).performClick(); // closes the dialog, not the screen
        assertTrue(!closed.isShowing() && !screen.isFinishing());
        screen.findViewById(R.id.pause).performClick();
        Dialog pause = dialogWith(R.id.edt_date);
        ((EditText) pause.findViewById(R.id.edt_Reason)).setText("Waiting for parts");
        pause.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.emptyfields), message());
        // The date field opens a DatePickerDialog. Month 0 is January, so 2030, 0, 15 appears as
        // 01/15/2030 in month/day/year order.
        pause.findViewById(R.id.edt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/15/2030", text(pause.findViewById(R.id.edt_date)));
        ((EditText) pause.findViewById(R.id.edt_Reason)).setText("");
        // The date is set but the reason is cleared, so the save is refused with the same
        // empty-fields message.
        pause.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.emptyfields), message());
        ((EditText) pause.findViewById(R.id.edt_Reason)).setText("Waiting for parts");
        pause.findViewById(R.id.btn_save).performClick();
        assertEquals("The request was paused until 01/15/2030", message());
        JSONObject r = Backend.requestDetails(1);
        // StatusID 4 is the paused state, stored together with the reason.
        assertEquals(4, r.getInt("StatusID"));
        assertEquals("Waiting for parts", r.getString("PauseReason"));
    }

    /** Opens the drop-down list of a DropdownSpinner and taps row n. */
    private static void choose(MoveToDialog move, int spinnerId, int row) throws Exception {
        // Each poll clicks the custom spinner, which opens an AlertDialog list. While replies are
        // pending the list can be short, or the latest AlertDialog can be a progress dialog, so
        // that try dismisses it and the next poll clicks again.
        View spinner = move.findViewById(spinnerId);
        Backend.settle();
        Backend.waitFor(() -> {
            spinner.performClick();
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog(); // a progress dialog has no list
            if (list.isShowing() && list.getListView() != null && list.getListView().getAdapter().getCount() > row) return true;
            list.dismiss();
            return false;
        });
        // The list opened by the successful poll is still showing, and the row is tapped on it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /** Whether the move-to screen's assignee list offers the name. */
    private static boolean offers(MoveToDialog move, String name) {
        // The list is dismissed at once; its ListView still holds the adapter, so the rows can be
        // read. Rows are ProjectAssigneesRequest beans compared by assignee name.
        move.findViewById(R.id.spinnerAssignTo).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.dismiss();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            if (((RequestClass.ProjectAssigneesRequest) list.getListView().getItemAtPosition(i)).getAssignToName().equals(name)) return true;
        }
        return false;
    }

    @Test
    public void moveToAnotherProjectWithAutoAssign() throws Exception {
        open(2);
        screen.findViewById(R.id.moveto).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        MoveToDialog move = Robolectric.buildActivity(MoveToDialog.class, started).setup().get();
        View projects = move.findViewById(R.id.spinnerProjects);
        // The project label shows the project hint string once the project list has arrived.
        Backend.waitFor(() -> text(projects).equals(move.getString(R.string.project)));
        choose(move, R.id.spinnerProjects, 1);
        choose(move, R.id.spinnerServices, 0);
        choose(move, R.id.spinnerCategory, 0);
        Backend.settle();
        CheckBox group = move.findViewById(R.id.isgrouped);
        // The group box is ticked and then unticked, with settles in between. The list must return
        // to the project's people and the box must stay clear. The assignee label keeps Admin
        // User, which was filled in automatically while the groups were listed.
        group.performClick();
        Backend.settle();
        group.performClick(); // unticked again: the project's people, and the box stays so
        Backend.settle();
        assertTrue(offers(move, "John Doe"));
        assertTrue(!group.isChecked());
        assertEquals("Admin User", text(move.findViewById(R.id.spinnerAssignTo))); // auto-assigned while the groups were listed
        choose(move, R.id.spinnerSubCategory, 0);
        Backend.settle();
        assertEquals("Admin User", text(move.findViewById(R.id.spinnerAssignTo))); // no assignee picked: Save sends this one
        ((EditText) move.findViewById(R.id.edt_Reason)).setText("Belongs to facilities");
        move.findViewById(R.id.btn_save).performClick();
        Backend.waitFor(move::isFinishing);
        JSONObject r = Backend.requestDetails(2);
        assertEquals("Facilities", r.getString("ProjectName"));
        assertEquals("Maintenance", r.getString("ServiceName"));
        // 2007 is the id of sub-category row 0 under Facilities and Maintenance.
        assertEquals(2007, r.getInt("SubCategoryID"));
        assertEquals("Admin User", r.getString("AssigneeName"));
    }

    @Test
    public void moveToDropsTheSubItemOfAnEarlierChoice() throws Exception {
        open(2);
        screen.findViewById(R.id.moveto).performClick();
        MoveToDialog move = Robolectric.buildActivity(MoveToDialog.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> text(move.findViewById(R.id.spinnerProjects)).equals(move.getString(R.string.project)));
        choose(move, R.id.spinnerProjects, 0); // IT Support
        choose(move, R.id.spinnerServices, 0); // Hardware
        choose(move, R.id.spinnerCategory, 1); // Laptop
        choose(move, R.id.spinnerSubCategory, 0); // Screen
        choose(move, R.id.spinnerSubItem, 0); // Cracked
        // Switching to a sub-category that has no sub-items must clear the earlier choice. The
        // label empties, and clicking opens no list, so the count of shown dialogs is unchanged.
        choose(move, R.id.spinnerSubCategory, 1); // Battery, which has no sub-items
        View subItem = move.findViewById(R.id.spinnerSubItem);
        int shown = ShadowDialog.getShownDialogs().size();
        subItem.performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // Screen's sub-items are not offered
        assertEquals("", text(subItem));
        choose(move, R.id.spinnerSubCategory, 0);
        choose(move, R.id.spinnerSubItem, 0); // Cracked again, then another service
        // Changing the service after a sub-item was chosen must drop that sub-item as well. The
        // saved request carries SubItemID -1.
        choose(move, R.id.spinnerServices, 1); // Software
        Backend.settle();
        move.findViewById(R.id.btn_save).performClick();
        Backend.waitFor(move::isFinishing);
        JSONObject r = Backend.requestDetails(2);
        assertEquals("Software", r.getString("ServiceName"));
        assertEquals(-1, r.getInt("SubItemID"));
    }

    @Test
    public void moveToWithTheServerDownStaysOpen() throws Exception {
        open(2);
        screen.findViewById(R.id.moveto).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        Backend.stop(); // the project list and the save find no server
        MoveToDialog move = Robolectric.buildActivity(MoveToDialog.class, started).setup().get();
        // Settling lets the failed requests finish, both before the save and after it, so the
        // check sees the screen's final state.
        Backend.settle();
        move.findViewById(R.id.btn_save).performClick();
        Backend.settle();
        assertTrue(!move.isFinishing());
    }
}
