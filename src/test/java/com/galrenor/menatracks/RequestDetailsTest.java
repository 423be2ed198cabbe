/*
 * Drives the request details screen and its edit screen under Robolectric against a Backend that
 * setUp starts and tearDown stops, so every test begins from the same stored request data. Tests
 * open the screen through open(), which builds the activity with an IssueID extra and waits until
 * the request number is filled. They then click views and check both the visible widgets and what
 * Backend reports as stored. Dialogs are reached through Robolectric's latest-dialog shadows, so
 * dialog() and listDialog() always mean the most recently opened dialog, and a test must finish
 * with one dialog before it opens the next.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.Edit;
import com.galrenor.menatracks.UI.RequestDetails;
import com.galrenor.menatracks.bean.AssetResponce;
import com.galrenor.menatracks.bean.History;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestDetailsTest {
    /**
     * The activity under test; every open() call replaces it, so the view helpers always act on
     * the most recently opened screen.
     */
    private RequestDetails screen;

    @Before
    public void setUp() throws Exception {
        // Paired with Backend.stop() in tearDown, so each test gets its own server state.
        Backend.startAsAdminWithStorage();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Builds the screen with the IssueID extra and runs it through setup(). The details load after
     * setup returns, so waiting for the request number keeps tests from reading widgets before the
     * data arrives.
     */
    private void open(int issueId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestDetails.class).putExtra("IssueID", issueId);
        screen = Robolectric.buildActivity(RequestDetails.class, intent).setup().get();
        Backend.waitFor(() -> text(R.id.numberRequest).length() > 0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts adapter rows rather than child views, so rows that were never laid out still count; a
     * list with no adapter yet reports 0 instead of throwing.
     */
    private int rows(int listId) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Request 1 has one note and one attachment row, and its status offers close but hides reopen.
     * The first click on users_notes moves the LinearLayout3 section to the top of MainContainer
     * and shows the notes; a second click hides them again.
     */
    @Test
    public void detailsShowTheRequestAndSectionsOpenAndClose() throws Exception {
        open(1);
        assertEquals("REQ-000001", text(R.id.numberRequest));
        assertEquals("John Doe", text(R.id.NameTXT));
        assertEquals("IT Support", text(R.id.ProjectTXT));
        assertEquals("Printer not working", text(R.id.TitleTXT));
        assertEquals("The printer on the second floor jams.", text(R.id.DescrptionTXT).trim());
        assertEquals(1, rows(R.id.listNotes));
        assertEquals(1, rows(R.id.listRequests));
        // status 1 (new): close is offered, reopen is not
        assertTrue(screen.findViewById(R.id.closerequest).isEnabled());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.reopen).getVisibility());

        click(R.id.users_notes);
        LinearLayout main = screen.findViewById(R.id.MainContainer);
        // The opened section must be the first child of MainContainer, so reordering the layout
        // changes this check.
        assertEquals(R.id.LinearLayout3, main.getChildAt(0).getId());
        assertTrue(screen.findViewById(R.id.users_notes_dialog).isShown());
        click(R.id.users_notes);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.users_notes_dialog).getVisibility());
    }

    /**
     * Reads the history from the server rather than the screen; the reply's first element is the
     * entry array, which callers index by position.
     */
    private JSONArray history(int issueId) throws Exception {
        History body = new History();
        body.setIssueID(issueId);
        return Backend.call("Request/GetRequestHistory", body).getJSONArray(0);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until the latest dialog is a showing MessageDialog before reading its text, because
     * validation messages can appear after the click returns.
     */
    private String message() throws Exception {
        Backend.waitFor(() -> dialog() instanceof MessageDialog && dialog().isShowing());
        return Backend.dialogText();
    }

    /** The list of the history or asset dialog, once it shows. */
    private ListView listDialog() throws Exception {
        // Polls because the dialog and its list appear only after a load; both must exist before
        // the list is returned.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
    }

    /**
     * dialog() is read again for each field, but it returns the dialog that add_note just opened
     * each time, so every field and submit land in the same dialog.
     */
    private void addNote(String title, String description) {
        click(R.id.add_note);
        ((EditText) dialog().findViewById(R.id.title)).setText(title);
        ((EditText) dialog().findViewById(R.id.description)).setText(description);
        dialog().findViewById(R.id.submit).performClick();
    }

    /**
     * The new note follows the seeded one, so it sits at index 1 in both the notes list and the
     * history.
     */
    @Test
    public void addedNoteShowsAfterReloadAndInHistory() throws Exception {
        open(1);
        addNote("Vendor called", "Technician comes Monday");
        Backend.waitFor(() -> rows(R.id.listNotes) == 2);
        ListView notes = screen.findViewById(R.id.listNotes);
        View row = notes.getAdapter().getView(1, null, notes);
        assertEquals("Technician comes Monday", ((TextView) row.findViewById(R.id.descrptionNote)).getText().toString());
        // The history text joins a fixed prefix with the note's title, not its description.
        assertEquals("Note added: Vendor called", history(1).getJSONObject(1).getString("ActionText"));
    }

    @Test
    public void emptyNoteIsRefused() throws Exception {
        // An empty title with a whitespace-only description counts as an empty note; the stored
        // note count stays at the one seeded note.
        open(1);
        addNote("", " ");
        assertEquals("The note is empty", message());
        assertEquals(1, Backend.requestDetails(1).getJSONArray("Notes").length());
    }

    /**
     * Adds four attachments through one attach dialog: a gallery pick (source 1), a camera photo
     * (source 0), a document, and the dialog's own picture picker. After submit the list shows the
     * seeded attachment plus these four, stored in the order they were added.
     */
    @Test
    public void attachmentsFromGalleryCameraAndChooserAreListedAfterReload() throws Exception {
        // Installed before opening, so the camera path's gallery insert goes to a store that the
        // test can count afterwards.
        FakeMediaStore.install();
        open(1);
        click(R.id.add_attachment);
        // Kept in a local because the later picks return results to the activity, and dialog()
        // might no longer mean the attach dialog.
        Dialog attachDialog = dialog();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        // A 4x4 bitmap compressed to PNG gives a small but real image file. The .jpeg copy has the
        // same bytes under another name, so the stored name is checked only by its extension.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File jpeg = new File(image.getParentFile(), "screen.jpeg");
        Files.copy(image.toPath(), jpeg.toPath());
        Backend.chooseAttachSource(attachDialog.findViewById(R.id.add_attach), 1);
        Backend.returnResult(screen, new Intent().setData(Uri.fromFile(jpeg)));
        Backend.chooseAttachSource(attachDialog.findViewById(R.id.add_attach), 0);
        Backend.returnResult(screen, new Intent().putExtra("data", bitmap));
        // The photo took one gallery entry, so the next entry is number 2.
        assertEquals("2", screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()).getLastPathSegment());
        File doc = new File(Environment.getExternalStorageDirectory(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("log".getBytes());
        }
        Backend.attachDocument(attachDialog.findViewById(R.id.add_attach), "report.txt");
        attachDialog.findViewById(R.id.attach).performClick(); // the dialog's own picture picker
        Backend.returnResult(screen, new Intent().setData(Uri.fromFile(image)));
        // Four pending rows: the jpeg, the camera photo, report.txt and the png. None is uploaded
        // until submit is clicked.
        assertEquals(4, ((ListView) attachDialog.findViewById(R.id.listView_Attachment)).getAdapter().getCount());
        attachDialog.findViewById(R.id.submit).performClick();
        // Five rows: the one seeded attachment plus the four just submitted.
        Backend.waitFor(() -> rows(R.id.listRequests) == 5);
        JSONArray stored = Backend.requestDetails(1).getJSONArray("Attachments");
        assertTrue(stored.getJSONObject(1).getString("FileName").endsWith(".jpeg"));
        // Fetches the stored AttachPath to show that the file bytes reached the server, not just
        // its name.
        assertTrue(new URL(stored.getJSONObject(1).getString("AttachPath")).openStream().readAllBytes().length > 0);
        // The camera bitmap comes without a file name and is stored as 1.jpg.
        assertEquals("1.jpg", stored.getJSONObject(2).getString("FileName"));
        assertEquals("report.txt", stored.getJSONObject(3).getString("FileName"));
        assertTrue(stored.getJSONObject(4).getString("FileName").endsWith(".png"));
    }

    /**
     * A row's download area opens a dialog whose icon starts the download. The shadow
     * DownloadManager must then hold exactly one request, for the file URL built on
     * AppConfig.baseUrl.
     */
    @Test
    public void attachmentRowDownloadsThroughDownloadManager() throws Exception {
        open(1);
        ListView list = screen.findViewById(R.id.listRequests);
        list.getAdapter().getView(0, null, list).findViewById(R.id.download_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.icon).performClick();
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse(AppConfig.baseUrl + "files/1/jam.png"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
    }

    /**
     * Builds a fresh row view for the position, so it reads the adapter's current, possibly
     * filtered, data rather than the on-screen children.
     */
    private static String historyText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ActionTextdata)).getText().toString();
    }

    /**
     * History starts with the creation entry. Searching "SEAL" still finds "Seal broken", so the
     * match ignores case, and clearing the search text brings back both entries.
     */
    @Test
    public void historyListsTheActionsAndSearchNarrowsThem() throws Exception {
        open(1);
        addNote("Seal broken", "The door seal is torn");
        Backend.waitFor(() -> rows(R.id.listNotes) == 2);
        click(R.id.btn_history);
        ListView list = listDialog();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Request created", historyText(list, 0));
        assertEquals("John Doe", ((TextView) row.findViewById(R.id.UserFullNamedata)).getText().toString());
        EditText search = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.searchBox);
        search.setText("SEAL");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Note added: Seal broken", historyText(list, 0));
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * The request information section must be opened before the asset name view is checked. In the
     * asset dialog, row 1 holds the AssetName key with its value.
     */
    @Test
    public void assetDetailsShowKeyValuePairs() throws Exception {
        open(1);
        click(R.id.request_information);
        assertEquals("Laptop-02", text(R.id.AssetNameTXT));
        click(R.id.assetsdetails);
        ListView list = listDialog();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("AssetName", ((TextView) row.findViewById(R.id.key)).getText().toString());
        assertEquals("Laptop-02", ((TextView) row.findViewById(R.id.data)).getText().toString());
    }

    /**
     * Stores CanAccessFullMode=true in loginPrefs before opening, so the screen opens with
     * full-mode access. The intent that the edit button starts is taken from the shadow and built
     * into a live Edit activity.
     */
    private Edit openEdit() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).edit().putBoolean("CanAccessFullMode", true).commit();
        open(1);
        click(R.id.editBtn);
        return Robolectric.buildActivity(Edit.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editStoresDescriptionAndAddressAndDetailsShowThem() throws Exception {
        Edit edit = openEdit();
        ((EditText) edit.findViewById(R.id.edDescrption)).setText("Printer replaced");
        edit.findViewById(R.id.btn_location).performClick();
        // Stands in for the location picker's result. Only the name is shown, and 31.95 is later
        // read back as the stored Latitude string.
        Backend.returnResult(edit, new Intent().putExtra("name", "Main office").putExtra("latitude", 31.95).putExtra("longitude", 35.91));
        assertEquals("Main office", ((TextView) edit.findViewById(R.id.addressEdt)).getText().toString());
        edit.findViewById(R.id.submit).performClick();
        Backend.waitFor(() -> dialog() instanceof MessageDialog);
        // Answering no on the result message lets Edit finish; idling the main looper runs that
        // finish before isFinishing is checked.
        dialog().findViewById(R.id.noButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        JSONObject stored = Backend.requestDetails(1);
        assertEquals("Main office", stored.getString("Address"));
        assertEquals("31.95", stored.getString("Latitude"));
        // Reopening builds a new details screen, so the new description has to come back from the
        // server.
        open(1);
        assertEquals("Printer replaced", text(R.id.DescrptionTXT).trim());
    }

    /**
     * The picker first shows 10 assets. After two seconds of looper time it fetches the rest,
     * reaching 12, and clicking position 11 puts Laptop-12 into the edit field.
     */
    @Test
    public void assetPickerPagesAndEditStoresTheChosenAsset() throws Exception {
        Edit edit = openEdit();
        edit.findViewById(R.id.searchassets).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        Backend.waitFor(() -> list.getAdapter().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitFor(() -> list.getAdapter().getCount() == 12);
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        assertEquals("Laptop-12", ((TextView) edit.findViewById(R.id.ed_assets)).getText().toString());
        edit.findViewById(R.id.submit).performClick();
        Backend.waitFor(() -> dialog() instanceof MessageDialog);
        assertEquals("Laptop-12", Backend.requestDetails(1).getString("AssetName"));
    }

    /** The picker's rows; with pages, after it has polled (every 2 s) for all of them. */
    private static List<String> assets(ListView list, boolean pages) throws Exception {
        // With pages, it runs four rounds of settling pending work and then advancing the looper
        // by two seconds. Without pages only the final settle runs, so only rows that are already
        // loaded are read.
        for (int poll = 0; pages && poll < 4; poll++) {
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        Backend.settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((AssetResponce) list.getAdapter().getItem(i)).getAssetName());
        return names;
    }

    /**
     * %02d pads to two digits, so ("Laptop", 12) gives Laptop-01 through Laptop-12.
     */
    private static List<String> numbered(String name, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= count; i++) names.add(String.format("%s-%02d", name, i));
        return names;
    }

    /**
     * Switching type mid-load must drop the other type's late page and stop the earlier type's
     * polling. Choosing computers before the other CIs' page arrives shows only their first 10
     * laptops. Returning to other CIs while a computers poll waits must give exactly Printer-01 to
     * Printer-33, with no laptops or duplicates mixed in.
     */
    @Test
    public void assetPickerListsEachPageOnceForTheChosenType() throws Exception {
        Edit edit = openEdit();
        edit.findViewById(R.id.searchassets).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.findViewById(R.id.list);
        assertEquals(numbered("Laptop", 12), assets(list, true));
        picker.findViewById(R.id.othercis).performClick();
        picker.findViewById(R.id.ComputersInventory).performClick(); // before the other CIs' page is in
        assertEquals(numbered("Laptop", 10), assets(list, false));
        picker.findViewById(R.id.othercis).performClick(); // while the computers' next poll waits
        assertEquals(numbered("Printer", 33), assets(list, true));
    }

    /**
     * Calling starts ACTION_DIAL with a tel: URI built from the requester's number; email starts
     * ACTION_SEND with the address as the first EXTRA_EMAIL entry.
     */
    @Test
    public void callAndEmailStartTheDialerAndMail() throws Exception {
        open(1);
        click(R.id.call);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05000002", dial.getDataString());
        click(R.id.email);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("jdoe@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Request 2 lacks both a number and an address, so each click only shows its toast and no
     * activity is started.
     */
    @Test
    public void missingNumberOrAddressShowsItsMessage() throws Exception {
        open(2);
        click(R.id.call);
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        click(R.id.email);
        assertEquals(screen.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void callWhenTheDetailsDidNotLoadShowsItsMessage() throws Exception {
        Backend.stop(); // the server can't be reached, so the details never load
        // Built from a bare Intent, and settle() replaces open() because the number never fills;
        // the call button must still give its message when no details were loaded.
        screen = Robolectric.buildActivity(RequestDetails.class, new Intent().putExtra("IssueID", 1)).setup().get();
        Backend.settle();
        click(R.id.call);
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Home starts BaseActivity. Back shows the logout panel, noButton hides it again, and
     * yesButton starts an intent with EXIT set and empties loginPrefs.
     */
    @Test
    public void homeReturnsToBaseAndLogoutPanelLogsOut() throws Exception {
        open(1);
        click(R.id.home);
        assertEquals(BaseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.back);
        assertTrue(screen.findViewById(R.id.logOut).isShown());
        click(R.id.noButton);
        assertEquals(View.GONE, screen.findViewById(R.id.logOut).getVisibility());
        click(R.id.back);
        click(R.id.yesButton);
        Intent exit = shadowOf(screen).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(screen.getSharedPreferences("loginPrefs", 0).getAll().isEmpty());
    }
}
