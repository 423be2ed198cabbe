/*
 * Robolectric tests that drive the simple-mode new-request screen against a backend that is
 * started before each test and stopped after it. Both tests open the screen through
 * openWithProject, which waits for the project list, picks an entry and lets the dependent loads
 * settle. Only after that do the additional-field views with ids 1 and 3 exist. The first test
 * fills every field, adds four attachments, submits, and reads the stored request back through
 * Backend. The second test submits incomplete forms and checks that each is refused and that
 * nothing is stored.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrenor.menatracks.UI.NewRequestSimpleMode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/** Issue 7 jobs: a simple-mode request is submitted and stored; a missing mandatory field is refused. */
@RunWith(RobolectricTestRunner.class)
public class SimpleModeTest {
    /**
     * Decoded once when the class loads; the first test writes these bytes out as photo.png so
     * that the gallery pick has a real file to attach.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Before
    public void setUp() throws Exception {
        // Paired with the Backend.stop in tearDown, so every test runs against a backend that it
        // started itself.
        Backend.startAsAdminWithStorage();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The screen with project "IT Support" chosen and its additional fields loaded. */
    static NewRequestSimpleMode openWithProject() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loads have begun before any lookup.
        NewRequestSimpleMode a = Robolectric.buildActivity(NewRequestSimpleMode.class).setup().get();
        Spinner projects = a.findViewById(R.id.spinnerProjects);
        // The spinner is filled asynchronously, so waiting for four entries ensures the project
        // list has arrived before a selection is made; selecting earlier would act on an empty
        // spinner.
        Backend.waitFor(() -> projects.getCount() == 4);
        projects.setSelection(1);
        // Lets the work that the selection starts finish before returning; callers look up
        // additional-field views that appear only after this.
        Backend.settle();
        return a;
    }

    @Test
    public void submitStoresRequestWithFieldsAndAttachments() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Files.write(photo.toPath(), PNG);
        // note.txt is not attached here; attachDocument picks it later by this name from the same
        // storage directory.
        Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(), "toner log".getBytes());
        FakeMediaStore.install();
        NewRequestSimpleMode a = openWithProject();
        ((EditText) a.findViewById(R.id.edTitle)).setText("Printer broken");
        ((EditText) a.findViewById(R.id.edDescrption)).setText("No toner");
        ((Spinner) a.findViewById(1)).setSelection(2);
        ((EditText) a.findViewById(3)).setText("12");
        // Opens the attachment chooser; the returned Intent carries the photo's file URI, so it
        // arrives as a picked file under its own name.
        a.findViewById(R.id.attach).performClick();
        Backend.returnResult(a, new Intent().setData(Uri.fromFile(photo)));
        for (int shot = 0; shot < 2; shot++) { // two camera photos, each stored once in the media store
            // Source 0 is the camera; its result comes back as a bitmap in the "data" extra, which
            // is how a camera thumbnail is returned.
            Backend.chooseAttachSource(a.findViewById(R.id.add_attach), 0);
            Backend.returnResult(a, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
        Backend.attachDocument(a.findViewById(R.id.add_attach), "note.txt");
        // One gallery pick, two camera shots and one document give the four list entries.
        assertEquals(4, ((ListView) a.findViewById(R.id.listView_Attachment)).getCount());
        a.findViewById(R.id.submit).performClick();
        // Submission finishes asynchronously, so the reads below wait for the confirmation dialog.
        Backend.waitFor(() -> Backend.dialogText().startsWith("Request REQ-"));

        JSONObject row = Backend.newestRequest();
        assertEquals("Printer broken", row.getString("Title"));
        JSONObject details = Backend.requestDetails(row.getInt("IssueID"));
        assertEquals("No toner", details.getString("Description"));
        // Fields keep their form order: spinner index 2 is stored as "First", the text 12 as the
        // room number, and the untouched "Needed by" as an empty value rather than being left out.
        assertEquals("[{\"FieldName\":\"Floor\",\"FieldValue\":\"First\"},{\"FieldName\":\"Room number\",\"FieldValue\":\"12\"},"
                + "{\"FieldName\":\"Needed by\",\"FieldValue\":\"\"}]", details.getJSONArray("AdditionalFields").toString());
        JSONArray files = details.getJSONArray("Attachments");
        // Attachments keep the order in which they were added; picked files keep their names,
        // while camera shots are numbered 1.jpg and 2.jpg in the order they were taken.
        assertEquals("photo.png", files.getJSONObject(0).getString("FileName"));
        assertEquals("1.jpg", files.getJSONObject(1).getString("FileName"));
        assertEquals("2.jpg", files.getJSONObject(2).getString("FileName"));
        assertEquals("note.txt", files.getJSONObject(3).getString("FileName"));
    }

    @Test
    public void missingMandatoryFieldIsRefused() throws Exception {
        NewRequestSimpleMode a = openWithProject();
        // With the title still empty, the general empty-fields message comes first, before the
        // additional fields are checked.
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(R.string.emptyfields), Backend.dialogText());
        ((EditText) a.findViewById(R.id.edTitle)).setText("Printer broken");
        a.findViewById(R.id.submit).performClick();
        // With the title filled, the unset mandatory additional field is what is refused.
        assertEquals("Please Fill Required Additional Fields", Backend.dialogText());
        assertFalse(a.isFinishing());
        // The second element of the list reply holds TotalCount; it stays at 3, so neither refused
        // submit stored a request.
        assertEquals(3, Backend.call("request/viewrequests", Collections.emptyMap()).getJSONObject(1).getInt("TotalCount"));
    }
}
