/*
 * Robolectric tests that drive the full-mode new-request screen against the local test server and
 * check what the server stored. Before each test, the server starts, admin logs in with storage
 * permission, the screen opens and its loading replies are handled. pick taps a field and chooses
 * a labelled row in the list dialog it opens, and submit taps the submit button and waits for the
 * result message. Stored values are read back through the server's list and details calls, not
 * from the screen.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrenor.menatracks.UI.NewRequestFullMode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FullModeTest {
    private NewRequestFullMode a;

    @Before
    public void setUp() throws Exception {
        Backend.startAsAdminWithStorage();
        // setup() takes the screen all the way to resumed, and in doing so it sends its opening
        // requests.
        a = Robolectric.buildActivity(NewRequestFullMode.class).setup().get();
        Backend.settle(); // the opening's overlapping reply chains, each ending with the additional fields
    }

    @After
    public void tearDown() {
        // Each test starts its own server on a new free port, so the previous one is stopped here.
        Backend.stop();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the row of a list dialog that shows label, if it is there. */
    private static boolean clickItem(Dialog d, String label) {
        // Three kinds of dialog expose their list differently: a custom one with R.id.list, a
        // platform AlertDialog and an AndroidX AlertDialog.
        ListView list = d.findViewById(R.id.list) != null ? d.findViewById(R.id.list) : d instanceof AlertDialog
                ? ((AlertDialog) d).getListView() : ((androidx.appcompat.app.AlertDialog) d).getListView();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, so its text can be read whether or not the list
            // has laid it out.
            View row = list.getAdapter().getView(i, null, list);
            // Custom rows hold their text in R.id.labelsp; any other row is cast straight to
            // TextView.
            TextView t = row.findViewById(R.id.labelsp) != null ? row.findViewById(R.id.labelsp) : (TextView) row;
            // performItemClick returns true only if a click listener ran, so a list without a
            // listener counts as not picked.
            if (label.equals(t.getText().toString())) return list.performItemClick(row, i, i);
        }
        return false;
    }

    /** Taps a view, then the row of the list dialog it opens that shows label (reopening it until the row is there). */
    private void pick(int id, String label) throws Exception {
        // One-element arrays hold the state the lambda changes, because captured locals must be
        // effectively final.
        Dialog[] open = {null};
        int[] tries = {0};
        Backend.waitFor(() -> {
            // On every tenth poll (about every 200 ms with waitFor's 20 ms sleep), the dialog is
            // closed and the view tapped again. A list that opened before its data arrived is then
            // rebuilt with the loaded rows.
            if (tries[0]++ % 10 == 0) {
                if (open[0] != null) open[0].dismiss();
                Dialog before = ShadowDialog.getLatestDialog();
                a.findViewById(id).performClick();
                // If the tap opened no new dialog, open stays null and the next retry taps again.
                open[0] = ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
            }
            return open[0] != null && clickItem(open[0], label);
        });
        // This lets the requests started by the pick be answered before the next step uses their
        // results.
        Backend.settle();
    }

    private void submit() throws Exception {
        a.findViewById(R.id.submit).performClick();
        // The message dialog is recognised by its R.id.messageTxt view, which both the success and
        // the refusal messages use.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt) != null);
    }

    @Test
    public void chosenValuesAreSubmittedStoredAndListed() throws Exception {
        // Installed before the camera photos below, which are stored in the media store.
        FakeMediaStore.install();
        pick(R.id.spinnerRequestTypes, "Service request");
        pick(R.id.edUserTxt, "John Doe");
        pick(R.id.spinnerProjects, "Facilities");
        pick(R.id.spinnerServices, "Maintenance");
        pick(R.id.spinnerCategory, "Air conditioning");
        pick(R.id.spinnerSubCategory, "Too warm");
        pick(R.id.spinnerSubItem, "Meeting room");
        pick(R.id.spinnerPriority, "High");
        // The assignee is never picked in this test; the check is on the value the screen filled
        // in itself.
        assertEquals("Admin User", text(R.id.spinnerAssignTo));
        assertTrue(!((CheckBox) a.findViewById(R.id.isgrouped)).isChecked());
        pick(R.id.searchUserassets, "Laptop-02");
        // Tapping the address row starts an activity for a result; returnResult answers it with a
        // place name and coordinates, which later come back as the stored address, latitude and
        // longitude.
        a.findViewById(R.id.rl_address).performClick();
        Backend.returnResult(a, new Intent().putExtra("name", "Tower B").putExtra("latitude", 24.5).putExtra("longitude", 46.25));
        // The file is written so that the document chooser has it to offer.
        File file = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        a.findViewById(R.id.add_attach).performClick();
        // The source chooser and then the file chooser are each the latest dialog in turn.
        assertTrue(clickItem(ShadowDialog.getLatestDialog(), "Document"));
        assertTrue(clickItem(ShadowDialog.getLatestDialog(), "report.pdf"));
        File photo = new File(file.getParentFile(), "photo.png");
        // The decoded bytes are written to photo.png for the gallery pick below.
        Files.write(photo.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        // R.id.attach starts an activity for a result, which is answered with the photo's file
        // URI.
        a.findViewById(R.id.attach).performClick();
        Backend.returnResult(a, new Intent().setData(Uri.fromFile(photo)));
        for (int shot = 0; shot < 2; shot++) { // two camera photos, each stored once in the media store
            Backend.chooseAttachSource(a.findViewById(R.id.add_attach), 0);
            // A bitmap in the "data" extra is the form a camera thumbnail result takes.
            Backend.returnResult(a, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
        ((EditText) a.findViewById(5)).setText("Block C"); // the project's "Building" field
        ((EditText) a.findViewById(R.id.edTitle)).setText("Office too warm");
        ((EditText) a.findViewById(R.id.edDescrption)).setText("The AC is off");
        submit();
        assertTrue(Backend.dialogText().contains("was created"));

        // Both objects come from the server, so the checks below test what was stored, not what
        // the screen shows.
        JSONObject row = Backend.newestRequest(), r = Backend.requestDetails(row.getInt("IssueID"));
        assertEquals("Office too warm", row.getString("Title"));
        // The list gives the priority in lower case, although the screen showed "High".
        assertEquals("high", row.getString("Priority"));
        // The coordinates come back as strings, and they match the values the address result
        // carried.
        assertEquals("[5, Facilities, Maintenance, Air conditioning, Too warm, John Doe, Admin User, Laptop-02, Tower B, 24.5, 46.25]",
                Arrays.toString(new Object[]{r.getInt("RequestTypeID"), r.getString("ProjectName"), r.getString("ServiceName"),
                        r.getString("CategoryDesc"), r.getString("SubCategoryDesc"), r.getString("RequesterName"), r.getString("AssigneeName"),
                        r.getString("AssetName"), r.getString("Address"), r.getString("Latitude"), r.getString("Longitude")}));
        // Attachments are stored in the order they were added: the document, the gallery photo
        // (whose name need only start with photo.png), then the two camera photos named after
        // media store rows 1 and 2.
        assertEquals("report.pdf", r.getJSONArray("Attachments").getJSONObject(0).getString("FileName"));
        assertTrue(r.getJSONArray("Attachments").getJSONObject(1).getString("FileName").startsWith("photo.png"));
        assertEquals("1.jpg", r.getJSONArray("Attachments").getJSONObject(2).getString("FileName"));
        assertEquals("2.jpg", r.getJSONArray("Attachments").getJSONObject(3).getString("FileName"));
        // The single additional field holds the text typed into the view with id 5.
        assertEquals("Block C", r.getJSONArray("AdditionalFields").getJSONObject(0).getString("FieldValue"));
    }

    @Test
    public void shortcutTemplateFillsTheForm() throws Exception {
        // Picking a template fills the other fields. They are compared as one string, so a failure
        // shows every value at once.
        pick(R.id.spinnertemplate, "Printer paper jam");
        assertEquals("[IT Support, Hardware, Printer, Paper jam, Tray 1, Medium, Incident, John Doe, Printer paper jam]",
                Arrays.toString(new String[]{text(R.id.spinnerProjects), text(R.id.spinnerServices), text(R.id.spinnerCategory),
                        text(R.id.spinnerSubCategory), text(R.id.spinnerSubItem), text(R.id.spinnerPriority),
                        text(R.id.spinnerRequestTypes), text(R.id.spinnerAssignTo), text(R.id.edTitle)}));
        ((Spinner) a.findViewById(1)).setSelection(2); // the required "Floor" list; "Other floor" and "Visit date" stay hidden
        ((EditText) a.findViewById(3)).setText("12");
        submit();
        JSONObject row = Backend.newestRequest(), r = Backend.requestDetails(row.getInt("IssueID"));
        // The success message quotes the new request's reference code, taken from the newest row
        // on the server.
        assertEquals("Request " + row.getString("RefCode") + " was created", Backend.dialogText());
        assertEquals("Printer paper jam / Hardware / Printer / John Doe", r.getString("Title") + " / " + r.getString("ServiceName")
                + " / " + r.getString("CategoryDesc") + " / " + r.getString("AssigneeName"));
        // The hidden fields are still sent, with empty values, and the stored fields keep their
        // form order.
        assertEquals("[{\"FieldName\":\"Floor\",\"FieldValue\":\"First\"},{\"FieldName\":\"Other floor\",\"FieldValue\":\"\"},"
                + "{\"FieldName\":\"Room number\",\"FieldValue\":\"12\"},{\"FieldName\":\"Needed by\",\"FieldValue\":\"\"}]",
                r.getJSONArray("AdditionalFields").toString());
    }

    @Test
    public void missingMandatoryFieldIsRefused() throws Exception {
        // The newest id is recorded before submitting; if it is unchanged afterwards, no request
        // was created.
        int before = Backend.newestRequest().getInt("IssueID");
        ((EditText) a.findViewById(R.id.edTitle)).setText("No record type chosen");
        submit();
        // With the record type left empty, submit shows the empty-fields message instead of
        // sending the request.
        assertEquals(a.getString(R.string.emptyfields), Backend.dialogText());
        // The record type row gets the red required border, checked through the resource id its
        // background drawable was created from.
        assertEquals(R.drawable.required_red_border, shadowOf(a.findViewById(R.id.LinearLayout_requestRequestType).getBackground()).getCreatedFromResId());
        assertEquals(before, Backend.newestRequest().getInt("IssueID"));
    }
}
