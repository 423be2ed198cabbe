/*
 * Walks the predefined-request chain: a project spinner, then grids of services, categories,
 * sub-categories and issues. Each screen is built from the intent the previous tap started, and
 * each grid is read through its adapter. Picking an issue opens a popup whose Create starts
 * AttachmentVisualMode with the chosen ids. The visual-mode tests build that screen directly from
 * the same extras, fill its generated fields, attach a document and a camera photo, submit, and
 * check the stored request on the backend. setUp starts the server logged in as admin with storage
 * available.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrenor.menatracks.UI.AttachmentVisualMode;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest_Cat;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest_IssuesActivity;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest_SubCat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 9 jobs: project -> service -> category -> sub-category -> issue; visual-mode submit. */
@RunWith(RobolectricTestRunner.class)
public class PredefinedTest {
    @Before
    public void setUp() throws Exception {
        // Every test needs a logged-in admin, and the attachment test also writes to external
        // storage.
        Backend.startAsAdminWithStorage();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The tile titles of the screen's grid, as its adapter draws them. */
    static String titles(Activity a) throws Exception {
        // Each tile is drawn through the adapter's getView with no recycled view, so titles are
        // read even for tiles never laid out on screen. The list's toString gives the "[a, b]"
        // form the tests compare.
        GridView grid = a.findViewById(R.id.services);
        // The adapter is set only after the server reply, so reading earlier would see no grid at
        // all.
        Backend.waitFor(() -> grid.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.service_title)).getText().toString());
        }
        return out.toString();
    }

    /** Taps the first tile and opens the screen it starts. */
    static <T extends Activity> T tapFirst(Activity a, Class<T> next) throws Exception {
        ((GridView) a.findViewById(R.id.services)).performItemClick(null, 0, 0);
        // peek leaves the started intent in place while waiting; get then takes it to build the
        // next screen.
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(next, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void eachStepListsWhatTheServerHolds() throws Exception {
        NewRequestPredefinedRequest pre = Robolectric.buildActivity(NewRequestPredefinedRequest.class).setup().get();
        Spinner projects = pre.findViewById(R.id.spinnerProjects);
        // This waits until the project list holds all four rows, then selects row 1, which fills
        // the grid with that project's services.
        Backend.waitFor(() -> projects.getCount() == 4);
        projects.setSelection(1);
        assertEquals("[Hardware, Software, Network]", titles(pre));
        NewRequestPredefinedRequest_Cat cat = tapFirst(pre, NewRequestPredefinedRequest_Cat.class);
        assertEquals("[Printer, Laptop]", titles(cat));
        NewRequestPredefinedRequest_SubCat sub = tapFirst(cat, NewRequestPredefinedRequest_SubCat.class);
        assertEquals("[Paper jam, Toner]", titles(sub));
        ((GridView) sub.findViewById(R.id.services)).performItemClick(null, 0, 0);
        // The issues screen uses the same services grid id as the earlier steps, so titles() reads
        // it unchanged.
        NewRequestPredefinedRequest_IssuesActivity issues = Robolectric.buildActivity(
                NewRequestPredefinedRequest_IssuesActivity.class, shadowOf(sub).getNextStartedActivity()).setup().get();
        assertEquals("[Clear a paper jam, Printer out of paper]", titles(issues));
        ((GridView) issues.findViewById(R.id.services)).performItemClick(null, 0, 0);
        // Tapping an issue opens a dialog with its description, and Create there starts the
        // visual-mode screen.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Paper is stuck in the printer; a technician will clear it.",
                ((TextView) popup.findViewById(R.id.description)).getText().toString());
        popup.findViewById(R.id.create).performClick();
        Intent visual = shadowOf(issues).getNextStartedActivity();
        assertEquals(AttachmentVisualMode.class.getName(), visual.getComponent().getClassName());
        assertEquals("Clear a paper jam", visual.getStringExtra("IssueTitle"));
        // These ids come from the path taken: project 10, sub-category 2000, and rule 101 of the
        // first issue.
        assertEquals(10, visual.getIntExtra("project_id", -1));
        assertEquals(2000, visual.getIntExtra("sub_cat_id", -1));
        assertEquals(101, visual.getIntExtra("RuleID", -1));
    }

    /** The visual-mode screen as the chain's Create opens it for "Clear a paper jam". */
    static ActivityController<AttachmentVisualMode> visualMode() {
        // Carries the extras the chain's Create sends, plus service and category ids, so these
        // tests skip the four-step walk.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentVisualMode.class)
                .putExtra("IssueTitle", "Clear a paper jam").putExtra("IssueDescription", "Paper is stuck.").putExtra("RuleID", 101)
                .putExtra("project_id", 10).putExtra("service_id", 100).putExtra("cat_id", 1000).putExtra("sub_cat_id", 2000);
        return Robolectric.buildActivity(AttachmentVisualMode.class, intent).setup();
    }

    @Test
    public void visualModeSubmitsIssueAndRefusesMissingField() throws Exception {
        // The fake media store is installed before the screen starts, so the camera photo's
        // gallery entry goes into it and can be counted below.
        FakeMediaStore.install();
        // A text file in external storage for attachDocument to pick by name.
        Files.write(new File(Environment.getExternalStorageDirectory(), "jam.txt").toPath(), "tray 2".getBytes());
        AttachmentVisualMode v = visualMode().get();
        // Settling lets the field definitions arrive. The generated fields carry plain numeric
        // ids: spinner id 1 at selection 1 is sent as Floor=Ground, and text field 6 is the
        // Printer tag.
        Backend.settle();
        ((Spinner) v.findViewById(1)).setSelection(1);
        v.findViewById(R.id.submit).performClick();
        // Submit is refused while the required field with view id 6 is blank.
        assertEquals("Please Fill Required Additional Fields", Backend.dialogText());
        ((EditText) v.findViewById(6)).setText("PRN-7");
        Backend.attachDocument(v.findViewById(R.id.add_attach), "jam.txt");
        // Source 0 takes the camera path. The returned intent holds a 4x4 bitmap under "data", the
        // form in which a camera thumbnail comes back.
        Backend.chooseAttachSource(v.findViewById(R.id.add_attach), 0);
        Backend.returnResult(v, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The photo took one gallery entry, so the next entry is number 2.
        assertEquals("2", v.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()).getLastPathSegment());
        v.findViewById(R.id.submit).performClick();
        // The success dialog begins with the new request number, so the wait ends only once the
        // submit has been stored.
        Backend.waitFor(() -> Backend.dialogText().startsWith("Request REQ-"));

        JSONObject row = Backend.newestRequest();
        assertEquals("Clear a paper jam", row.getString("Title"));
        JSONObject details = Backend.requestDetails(row.getInt("IssueID"));
        assertEquals("Paper is stuck.", details.getString("Description"));
        assertEquals(1000, details.getInt("CategoryID"));
        assertEquals(2000, details.getInt("SubCategoryID"));
        // Fields left blank are still sent, with empty values, in the order of the form.
        assertEquals("[{\"FieldName\":\"Floor\",\"FieldValue\":\"Ground\"},{\"FieldName\":\"Room number\",\"FieldValue\":\"\"},"
                + "{\"FieldName\":\"Needed by\",\"FieldValue\":\"\"},{\"FieldName\":\"Printer tag\",\"FieldValue\":\"PRN-7\"}]",
                details.getJSONArray("AdditionalFields").toString());
        assertEquals("jam.txt", details.getJSONArray("Attachments").getJSONObject(0).getString("FileName"));
        // The document is the first attachment. The photo is stored as 1.jpg, matching the first
        // gallery entry it took.
        assertEquals("1.jpg", details.getJSONArray("Attachments").getJSONObject(1).getString("FileName"));
    }

    @Test
    public void visualModeRestoredFromSavedStateShowsItsFields() throws Exception {
        ActivityController<AttachmentVisualMode> c = visualMode();
        Backend.settle();
        // recreate() destroys the screen and rebuilds it with its saved instance state. Settling
        // before and after lets both loads of the field list finish.
        c.recreate();
        Backend.settle();
        // All six generated fields come back and Submit is enabled.
        assertEquals(6, ((LinearLayout) c.get().findViewById(R.id.AdditionalFieldsContainer)).getChildCount());
        assertTrue(c.get().findViewById(R.id.submit).isEnabled());
    }
}
