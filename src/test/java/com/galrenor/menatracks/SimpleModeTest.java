package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrenor.menatracks.UI.NewRequestSimpleMode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/** Issue 7 jobs: a simple-mode request is submitted and stored; a missing mandatory field is refused. */
@RunWith(RobolectricTestRunner.class)
public class SimpleModeTest {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.login("admin", "admin123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The screen with project "IT Support" chosen and its additional fields loaded. */
    static NewRequestSimpleMode openWithProject() throws Exception {
        NewRequestSimpleMode a = Robolectric.buildActivity(NewRequestSimpleMode.class).setup().get();
        Spinner projects = a.findViewById(R.id.spinnerProjects);
        Backend.waitFor(() -> projects.getCount() == 4);
        projects.setSelection(1);
        Backend.waitFor(() -> a.findViewById(R.id.submit).isEnabled());
        return a;
    }

    static String dialogText() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt);
        return text == null ? "" : text.getText().toString();
    }

    /** Attaches a document: the attach dialog's "Document", then the named file in the chooser. */
    static void attachDocument(Activity a, String file) {
        a.findViewById(R.id.add_attach).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(file)) files.performItemClick(null, i, i);
        }
    }

    @Test
    public void submitStoresRequestWithFieldsAndAttachments() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Files.write(photo.toPath(), PNG);
        Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(), "toner log".getBytes());
        NewRequestSimpleMode a = openWithProject();
        ((EditText) a.findViewById(R.id.edTitle)).setText("Printer broken");
        ((EditText) a.findViewById(R.id.edDescrption)).setText("No toner");
        ((Spinner) a.findViewById(1)).setSelection(2);
        ((EditText) a.findViewById(3)).setText("12");
        a.findViewById(R.id.attach).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        attachDocument(a, "note.txt");
        assertEquals(2, ((ListView) a.findViewById(R.id.listView_Attachment)).getCount());
        a.findViewById(R.id.submit).performClick();
        Backend.waitFor(() -> dialogText().startsWith("Request REQ-"));

        JSONObject row = Backend.call("request/viewrequests", Collections.emptyMap()).getJSONArray(0).getJSONObject(0);
        assertEquals("Printer broken", row.getString("Title"));
        JSONObject details = Backend.call("Request/GetRequestDetails", Collections.singletonMap("IssueID", row.getInt("IssueID")))
                .getJSONArray(0).getJSONObject(0);
        assertEquals("No toner", details.getString("Description"));
        assertEquals("[{\"FieldName\":\"Floor\",\"FieldValue\":\"First\"},{\"FieldName\":\"Room number\",\"FieldValue\":\"12\"},"
                + "{\"FieldName\":\"Needed by\",\"FieldValue\":\"\"}]", details.getJSONArray("AdditionalFields").toString());
        JSONArray files = details.getJSONArray("Attachments");
        assertEquals("photo.png", files.getJSONObject(0).getString("FileName"));
        assertEquals("note.txt", files.getJSONObject(1).getString("FileName"));
    }

    @Test
    public void missingMandatoryFieldIsRefused() throws Exception {
        NewRequestSimpleMode a = openWithProject();
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(R.string.emptyfields), dialogText());
        ((EditText) a.findViewById(R.id.edTitle)).setText("Printer broken");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Please Fill Required Additional Fields", dialogText());
        assertFalse(a.isFinishing());
        assertEquals(3, Backend.call("request/viewrequests", Collections.emptyMap()).getJSONObject(1).getInt("TotalCount"));
    }
}
