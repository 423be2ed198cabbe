/*
 * Robolectric tests of the request-list screen against a backend that is started and stopped
 * around each test. open logs a user in, starts the screen and keeps its controller so that a test
 * can drive the lifecycle, then waits for the expected number of rows. Rows are read by asking the
 * adapter for fresh row views rather than by reading on-screen children. Other tests reach the
 * advanced-search dialog, the date pickers inside it, the paging that happens when the list is
 * scrolled, a failing server reply and the tap that opens a request's details.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.galrenor.menatracks.UI.RequestDetails;
import com.galrenor.menatracks.UI.ViewRequests;
import com.galrenor.menatracks.bean.NewRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRequestsTest {
    /**
     * Kept so that a test can call pause() and resume() on the running screen.
     */
    private ActivityController<ViewRequests> controller;
    private ViewRequests screen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private void open(String user, String password, int rows) throws Exception {
        controller = Backend.loginAndStart(ViewRequests.class, user, password);
        screen = controller.get();
        waitForRows(rows);
    }

    private ListView list() {
        // The ListView is the first child of the infiniteListView container; a different layout
        // would make this cast fail.
        return (ListView) ((ViewGroup) screen.findViewById(R.id.infiniteListView)).getChildAt(0);
    }

    private void waitForRows(int rows) throws Exception {
        // ListView.getCount includes footer rows, so, for example, 25 loaded rows plus a loading
        // footer give 26; requiring no footer means that only finished rows are counted.
        Backend.waitFor(() -> list().getFooterViewsCount() == 0 && list().getCount() == rows);
    }

    /** The reference codes of the rows, as each row shows it. */
    private List<String> refCodes() {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the row need not be laid
            // out on screen.
            View row = list().getAdapter().getView(i, null, list());
            codes.add(((TextView) row.findViewById(R.id.Number)).getText().toString());
        }
        return codes;
    }

    private static long dispatcherThreads() {
        // Each Volley request queue starts its own NetworkDispatcher threads, so a change in this
        // count shows that a new queue was created.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private void search(String text) throws Exception {
        ((EditText) screen.findViewById(R.id.searchEd)).setText(text);
        screen.findViewById(R.id.search).performClick();
    }

    @Test
    public void listShowsTheUsersOwnRequestsNewestFirst() throws Exception {
        // jdoe sees only his own two requests, the newest first.
        open("jdoe", "secret", 2);
        assertEquals(Arrays.asList("REQ-000003", "REQ-000001"), refCodes());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("2024-05-03", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("Closed", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void nextPageLoadsAtTheEndOfTheList() throws Exception {
        Backend.login("admin", "admin123");
        // With the three requests already stored, 27 more give 30; the first page shows 25 of
        // them.
        for (int i = 0; i < 27; i++) {
            NewRequest.NewRequestSimpleModeClass request = new NewRequest.NewRequestSimpleModeClass();
            request.setTitle("Request " + i);
            request.setProjectID(10);
            Backend.call("request/newrequest", request);
        }
        open("admin", "admin123", 25);
        long dispatchers = dispatcherThreads();
        // Selecting the last loaded row, index 24, reaches the end of the list and loads the
        // remaining 5; index 29 is then the oldest request.
        list().setSelection(24);
        waitForRows(30);
        assertEquals("REQ-000001", refCodes().get(29));
        assertEquals("the page load starts no new request queue", dispatchers, dispatcherThreads());
    }

    @Test
    public void searchNarrowsTheListAndAnEmptySearchListsAll() throws Exception {
        open("admin", "admin123", 3);
        // The upper-case text still finds the one matching request, so matching ignores case here.
        search("PRINTER");
        waitForRows(1);
        assertEquals(Arrays.asList("REQ-000001"), refCodes());
        // An empty search brings back all three rows instead of matching nothing.
        search("");
        waitForRows(3);
    }

    @Test
    public void searchIsForgottenWhenTheListReloads() throws Exception {
        open("admin", "admin123", 3);
        search("printer");
        waitForRows(1);
        // Pausing and resuming reloads the list; it comes back with all 3 rows, not the 1 row that
        // the search had narrowed it to.
        controller.pause().resume();
        waitForRows(3);
    }

    @Test
    public void aReplyThatIsNotTheServersEndsTheLoading() throws Exception {
        Backend.login("jdoe", "secret");
        AppConfig.baseUrl += "img/"; // the picture folder answers every call with a picture
        // Built directly rather than through loginAndStart; the login happened above, before the
        // URL was changed.
        screen = Robolectric.buildActivity(ViewRequests.class).setup().get();
        Backend.settle();
        // A reply that cannot be read is reported with the connection toast, and the loading
        // footer is removed rather than left spinning.
        assertEquals(screen.getString(R.string.internetconnection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getFooterViewsCount());
    }

    /** The shown dialog that holds the given view. */
    private static Dialog dialogWith(int viewId) {
        // getShownDialogs also lists dialogs that have since closed, so both isShowing and the
        // view lookup are checked; null is returned when nothing matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    private void pickDate(int viewId, int year, int month, int day) {
        dialogWith(viewId).findViewById(viewId).performClick();
        Dialog picker = dialogWith(R.id.date_picker);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        picker.findViewById(R.id.date_time_set).performClick();
    }

    private Dialog openAdvancedSearch() throws Exception {
        open("admin", "admin123", 3);
        screen.findViewById(R.id.advanceSearch).performClick();
        return dialogWith(R.id.spinnerProjects);
    }

    @Test
    public void advancedSearchNarrowsByProjectServiceStatusAndDates() throws Exception {
        Dialog dialog = openAdvancedSearch();
        Spinner projects = dialog.findViewById(R.id.spinnerProjects), statuses = dialog.findViewById(R.id.spinnerStatus);
        // All three spinners load separately; selecting before they are filled would select
        // nothing.
        Backend.waitFor(() -> projects.getCount() == 5 && statuses.getCount() == 7 && ((Spinner) dialog.findViewById(R.id.spinnerQuick)).getCount() > 0);
        projects.setSelection(2);
        statuses.setSelection(2);
        Backend.settle(); // the chosen project's services replace the list
        Spinner services = dialog.findViewById(R.id.spinnerServices);
        // After project index 2 is chosen, its services replace the list, which then holds 5
        // entries.
        assertEquals(5, services.getCount());
        services.setSelection(2);
        // The end date is set before the start date, so the start falls inside the range and the
        // end stays as picked.
        pickDate(R.id.dateTo, 2024, 5, 1);
        pickDate(R.id.dateFrom, 2024, 4, 2);
        assertEquals("01/06/2024", ((TextView) dialog.findViewById(R.id.dateTo)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        waitForRows(1);
        assertEquals(Arrays.asList("REQ-000002"), refCodes());
    }

    @Test
    public void startPickedPastTheEndMovesTheEndThatIsSearched() throws Exception {
        Dialog dialog = openAdvancedSearch();
        pickDate(R.id.dateTo, 2024, 4, 1);
        // Here the start, 2 May, falls after the end, 1 May, so the end is moved: it is asserted
        // as 09/05/2024, seven days after the start.
        pickDate(R.id.dateFrom, 2024, 4, 2);
        assertEquals("09/05/2024", ((TextView) dialog.findViewById(R.id.dateTo)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        waitForRows(2);
    }

    @Test
    public void tappingARequestOpensItsDetails() throws Exception {
        open("jdoe", "secret", 2);
        // Position 1 is the second row, REQ-000001, whose IssueID of 1 must travel in the intent.
        list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RequestDetails.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the assertion rather than match.
        assertEquals(1, started.getIntExtra("IssueID", -1));
    }
}
