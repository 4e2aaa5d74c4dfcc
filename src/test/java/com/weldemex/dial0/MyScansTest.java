/*
 * Robolectric tests of the scan list on the main screen: its paging, its search, deleting a row,
 * and the screens a row opens. Before each test a server is running and user 1 is logged in. Each
 * test either builds the main activity through scanList or starts an info activity directly, then
 * checks view text, dialogs, toasts and started intents. addToStore puts records into the server's
 * private store by reflection, so it must run before the activity loads its first page. rows lays
 * the list out tall enough that every loaded row is attached as a child view.
 */
package com.weldemex.dial0;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldemex.dial0.api.UserScanApi;
import com.weldemex.dial0.constants.ConstantsControls;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.UserScanPojo;
import com.weldemex.dial0.stubserver.StubServer;
import com.white.easysp.EasySP;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the scan list in MainActivity, its search, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MyScansTest {

    /**
     * Set by scanList or by a test that builds the activity itself; later steps read its fragment
     * manager and the intents it started.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with a running server and with user 1's
        // scans as the list's content.
        TestSupport.server();
        TestSupport.logIn(1);
    }

    /** Adds a record to a list of the stand-in server's store (e.g. "userScans"), built by Gson from JSON. */
    @SuppressWarnings("unchecked")
    private static void addToStore(String list, String json) throws Exception {
        // The store is read from the instance that StubServer.start() returns, so records added
        // here are the ones later requests are answered from.
        Field storeField = StubServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(StubServer.start());
        Field listField = store.getClass().getDeclaredField(list);
        listField.setAccessible(true);
        // The element class comes from the field's generic type, so Gson builds the record as the
        // list's own element type; for a field declared as List<X>, getActualTypeArguments()[0] is
        // X.
        Class<?> type = (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
        ((List<Object>) listField.get(store)).add(new Gson().fromJson(json, type));
    }

    /** Anna scanned Marco Rossi n more times, on 2026-11-01 .. (older than the seed's scans). */
    private static void addOlderScans(int n) throws Exception {
        // i serves both as the id suffix and as the day of the month through %02d, so i = 3 gives
        // id t3 on day 03; n must stay within the month's days for the dates to be valid.
        for (int i = 1; i <= n; i++)
            addToStore("userScans", String.format("{id:'t%d',userId:1,scannedUserId:2,created:'2026-11-%02dT08:00:00.000+0000'}", i, i));
    }

    private RecyclerView scanList() throws Exception {
        // setup() takes the activity through create, start and resume; the first page arrives
        // asynchronously, so the wait lasts until the list has an adapter.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = main.findViewById(R.id.rvMyScanList);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    /** A layout pass of the list at this height: the frame that also tells the list it scrolled. */
    private static void layout(RecyclerView rv, int height) {
        // Both specs are EXACTLY, so the list gets exactly 1080 by height pixels, and the layout
        // manager attaches only the rows that fit; a small height keeps the end of the list out of
        // view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }

    /** All rows of the list, laid out tall enough to hold them. */
    private static List<View> rows(RecyclerView rv) {
        // At 4000 pixels every loaded row in these tests fits; rows beyond the height would not be
        // attached and so would not be returned.
        layout(rv, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asks the server directly with the current token and blocks on the first emission, giving the
     * server's own list to compare the screen against.
     */
    private static List<UserScanPojo> serverScans() {
        return ApplicationController.retrofit.create(UserScanApi.class).getUserScanList("detail", 50, 0)
                .blockingFirst().getEmbedded().getUserScans();
    }

    /**
     * Clicks the confirm button of the most recently shown dialog, using the id from the
     * SweetAlert library's resources.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /**
     * Returns the drawable resource the tag image's background was created from, which is how
     * tests tell organization rows from person rows.
     */
    private static int tagOf(View row) {
        return shadowOf(row.findViewById(R.id.imgTag).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsNewestFirstTenAPageAndMoreOnScroll() throws Exception {
        // The server already holds three scans for user 1, so 3 + 9 = 12 in all: a first page of
        // 10 and a second page of 2.
        addOlderScans(9);
        final RecyclerView rv = scanList();
        assertEquals(10, rv.getAdapter().getItemCount());
        // At 300 pixels only a few rows show, so the large scroll reaches the end of the list and
        // asks for the next page.
        layout(rv, 300);
        rv.scrollBy(0, 5000);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        List<View> rows = rows(rv);
        assertEquals("Cobalt Fasteners", text(rows.get(0), R.id.tvOrganization));
        assertEquals(ConstantsMethods.convertStringToDateStringFull("2026-12-03T14:15:00.000+0000"), text(rows.get(0), R.id.tvScannedDate));
        // An organization row carries the organization tag and a visible PDF link; a person row
        // carries the user tag and keeps the link's space but hides it.
        assertEquals(R.drawable.tag_org, tagOf(rows.get(0)));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.tvViewPdf).getVisibility());
        assertEquals("Lea Meier", text(rows.get(1), R.id.tvOrganization));
        assertEquals(R.drawable.tag_user, tagOf(rows.get(1)));
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.tvViewPdf).getVisibility());
        // The list is newest first, so the last row, index 11, is the oldest added scan, the one
        // with day 01.
        assertEquals(ConstantsMethods.convertStringToDateStringFull("2026-11-01T08:00:00.000+0000"), text(rows.get(11), R.id.tvScannedDate));
    }

    @Test
    public void pagingAsksPastAFullLastPageOnceThenStops() throws Exception {
        // 3 + 7 = 10 is exactly one page, so the list cannot tell it has reached the end until the
        // next request comes back empty.
        addOlderScans(7);   // ten in all: one full page
        final RecyclerView rv = scanList();
        final View bar = main.findViewById(R.id.progressbar);
        layout(rv, 300);   // three rows show: far from the end, nothing more is asked for
        assertEquals(View.INVISIBLE, bar.getVisibility());
        rv.scrollBy(0, 5000);   // at the end: the next page is asked for
        // The bar is checked right after the scroll with no wait, so the request for the next page
        // must start within the scroll itself.
        assertEquals(View.VISIBLE, bar.getVisibility());
        TestSupport.waitFor(() -> bar.getVisibility() == View.INVISIBLE);
        // Scrolling up and back down reaches the end again; the bar staying hidden shows the empty
        // page stopped further requests.
        rv.scrollBy(0, -5000);
        rv.scrollBy(0, 5000);   // the empty page ended it: nothing more is asked for
        assertEquals(View.INVISIBLE, bar.getVisibility());
        List<String> shown = new ArrayList<>(), expected = new ArrayList<>();
        for (View row : rows(rv)) shown.add(text(row, R.id.tvScannedDate));
        // Compared in the server's order, so every scan must appear once, in the same order, with
        // no page shown twice.
        for (UserScanPojo p : serverScans()) expected.add(ConstantsMethods.convertStringToDateStringFull(p.getCreated()));
        assertEquals(expected, shown);
    }

    @Test
    public void noScansShowNotFound() throws Exception {
        // User 2's list is emptied by deleting us7 through the API before the activity loads, so
        // the first answer holds no scans.
        TestSupport.logIn(2);
        ApplicationController.retrofit.create(UserScanApi.class).deleteScannedOrganization("us7").blockingGet();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Not found"));
    }

    @Test
    public void deleteAsksCallsTheServerAndDropsTheRow() throws Exception {
        final RecyclerView rv = scanList();
        // Row 0 is the newest scan, an organization; its delete icon opens a confirm dialog that
        // names it.
        rows(rv).get(0).findViewById(R.id.imgDelete).performClick();
        assertTrue(TestSupport.dialogText(), TestSupport.dialogText().startsWith("Are You Sure Want to Delete Cobalt Fasteners"));
        // The first confirm sends the delete; the second closes the success dialog, after which
        // the row should be gone.
        confirmDialog();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Deleted!"));
        confirmDialog();
        TestSupport.waitFor(() -> true);
        // Three rows minus the deleted one leave 2, both on the screen and on the server.
        assertEquals(2, rows(rv).size());
        assertEquals("Lea Meier", text(rows(rv).get(0), R.id.tvOrganization));
        assertEquals(2, serverScans().size());
    }

    @Test
    public void aRefusedDeleteSaysWhyOrAtLeastEndsTheWaitAndKeepsTheRow() throws Exception {
        final RecyclerView rv = scanList();
        // Deleted meanwhile elsewhere: 404.
        ApplicationController.retrofit.create(UserScanApi.class).deleteScannedOrganization("us3").blockingGet();
        rows(rv).get(0).findViewById(R.id.imgDelete).performClick();
        confirmDialog();
        // Waits until the progress dialog exists and is closed again, so the error path must
        // dismiss it.
        TestSupport.waitFor(() -> ConstantsControls.progressDialog != null && !ConstantsControls.progressDialog.isShowing());
        assertEquals(3, rows(rv).size());

        // Now the token is Marco's: Anna's scan is not his (403).
        EasySP.init(RuntimeEnvironment.getApplication()).putString("token", "Bearer " + StubServer.start().tokensFor(2)[0]);
        rows(rv).get(1).findViewById(R.id.imgDelete).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Access Denied"));
        // After the refusal the progress dialog is closed and all three rows remain.
        assertFalse(ConstantsControls.progressDialog.isShowing());
        assertEquals(3, rows(rv).size());
    }

    @Test
    public void searchNeedsThreeCharsAndListsScansWhoseNameContainsIt() throws Exception {
        scanList();
        SearchView search = main.findViewById(R.id.searchView);
        // With submit set to true each query is submitted; two characters only raise a toast,
        // while a three-character query matches a name regardless of case.
        search.setQuery("le", true);
        assertEquals("Enter minimum 3 chars", ShadowToast.getTextOfLatestToast());
        search.setQuery("MEI", true);
        // Results appear in a fragment tagged f_my_scan_search_list, which has its own list,
        // progress bar and search view.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f_my_scan_search_list") != null);
        final Fragment found = main.getSupportFragmentManager().findFragmentByTag("f_my_scan_search_list");
        final RecyclerView rv = found.getView().findViewById(R.id.rvMyScanList);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        List<View> rows = rows(rv);
        assertEquals(1, rows.size());
        assertEquals("Lea Meier", text(rows.get(0), R.id.tvOrganization));

        SearchView again = found.getView().findViewById(R.id.searchView);
        // A search from the results with no match shows a dialog and leaves the previous single
        // result in place.
        again.setQuery("welding", true);
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Not found"));
        assertEquals(1, rows(rv).size());
    }

    @Test
    public void aNewSearchFromTheResultsPagesItsQueryWhereTheListStands() throws Exception {
        // With 12 added scans that match the later query, that query's results come as a page of
        // 10 and then a page of 2.
        addOlderScans(12);   // Marco Rossi twelve times
        scanList();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("MEI", true);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f_my_scan_search_list") != null);
        final Fragment found = main.getSupportFragmentManager().findFragmentByTag("f_my_scan_search_list");
        final RecyclerView rv = found.getView().findViewById(R.id.rvMyScanList);
        final View bar = found.getView().findViewById(R.id.progressbar);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        // The single result fits easily at 300 pixels, so the end is reached and the first query's
        // empty next page is requested; waiting for the bar to hide lets that request finish.
        layout(rv, 300);   // one row: its empty next page is asked for
        TestSupport.waitFor(() -> bar.getVisibility() == View.INVISIBLE);

        ((SearchView) found.getView().findViewById(R.id.searchView)).setQuery("ross", true);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        layout(rv, 300);
        rv.scrollBy(0, 5000);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        layout(rv, 300);
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void leavingTheSearchBeforeItsAnswerBreaksNothing() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // RxJava errors that cannot be delivered are collected rather than thrown; reset in
        // finally so later tests get the default handler back.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            scanList();
            ((SearchView) main.findViewById(R.id.searchView)).setQuery("welding", true);   // no match: a dialog
            // The search fragment is committed before leaving the screen, so its no-match answer
            // arrives after the switch; the error list must stay empty.
            main.getSupportFragmentManager().executePendingTransactions();
            main.findViewById(R.id.btnViewers).performClick();
            FavouritesTest.settle();
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void anOrganizationRowOpensItsDataAndItsInfoShowsDetailsWithDashes() throws Exception {
        // Organization 4 has only a display name, and its scan is the newest, so it becomes row 0
        // and the organization with id 3 moves to row 1.
        addToStore("organizations", "{id:4,displayName:'Delta Works'}");
        addToStore("userScans", "{id:'t1',userId:1,scannedOrganizationId:4,created:'2026-12-20T08:00:00.000+0000'}");
        final RecyclerView rv = scanList();
        View delta = rows(rv).get(0), cobalt = rows(rv).get(1);
        cobalt.performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f_organization_data") != null);
        // Clicking an organization row opens the fragment tagged f_organization_data with that
        // organization's id as the orgId argument.
        assertEquals(3L, main.getSupportFragmentManager().findFragmentByTag("f_organization_data").getArguments().getLong("orgId"));

        cobalt.findViewById(R.id.imgInfo).performClick();
        // Robolectric records a started activity without running it, so the recorded intent is
        // built into OrganizationInfoActivity here.
        final Activity info = Robolectric.buildActivity(OrganizationInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(info.getWindow().getDecorView(), R.id.tvOrgName).equals("Cobalt Fasteners"));
        View v = info.getWindow().getDecorView();
        assertEquals("Bolts, nuts and washers.", text(v, R.id.tvDescription));
        assertEquals("http://cobalt-fasteners.example", text(v, R.id.tvWebsite));
        assertEquals("orders@cobalt-fasteners.ch", text(v, R.id.tvEmailId));
        assertEquals("+41313330000", text(v, R.id.tvContactNumber));
        assertEquals("Bern", text(v, R.id.tvCity));

        delta.findViewById(R.id.imgInfo).performClick();
        final Activity bare = Robolectric.buildActivity(OrganizationInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(bare.getWindow().getDecorView(), R.id.tvOrgName).equals("Delta Works"));
        // Every detail that organization 4 lacks is shown as a dash.
        for (int id : new int[]{R.id.tvDescription, R.id.tvWebsite, R.id.tvEmailId, R.id.tvContactNumber, R.id.tvAddress, R.id.tvCountry, R.id.tvRegion, R.id.tvCity, R.id.tvPostalCode})
            assertEquals("-", text(bare.getWindow().getDecorView(), id));
    }

    @Test
    public void anUnknownOrganizationSaysNotFoundAndTheScreenCloses() throws Exception {
        // Id 99 is not in the store, so the info screen reports Not Found, and confirming that
        // dialog finishes the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationInfoActivity.class).putExtra("orgId", 99L).putExtra("orgName", "gone");
        Activity info = Robolectric.buildActivity(OrganizationInfoActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Not Found"));
        confirmDialog();
        assertTrue(info.isFinishing());
    }

    @Test
    public void anInfoScreenClosedBeforeItsAnswerShowsNoDialog() throws Exception {
        // Requests on the new-thread scheduler wait here until triggerActions, so the activity can
        // be destroyed before the answer arrives.
        TestScheduler held = new TestScheduler();   // the request waits until triggered
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> held);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationInfoActivity.class).putExtra("orgId", 99L).putExtra("orgName", "gone");
            Robolectric.buildActivity(OrganizationInfoActivity.class, intent).setup().pause().stop().destroy();
            held.triggerActions();
            // Idling the main looper delivers whatever the answer posted; no Not Found dialog may
            // appear for a destroyed screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(TestSupport.dialogText().startsWith("Not Found"));
        } finally {
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
    }

    @Test
    public void viewPdfListsTheCataloguesAndATapOpensOneOrSaysNoAppOrNoList() throws Exception {
        final RecyclerView rv = scanList();
        // The organization in row 2 has no catalogues, so a toast appears and no activity is
        // started.
        rows(rv).get(2).findViewById(R.id.tvViewPdf).performClick();   // Borealis Tools: none
        TestSupport.waitFor(() -> "PDF list not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        rows(rv).get(0).findViewById(R.id.tvViewPdf).performClick();   // Cobalt Fasteners: one
        // The PDF list is fetched asynchronously, so the wait lasts until an intent has been
        // started; the row shows the file name.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfListActivity.class.getName(), list.getComponent().getClassName());
        Activity pdfs = Robolectric.buildActivity(PdfListActivity.class, list).setup().get();
        View row = rows((RecyclerView) pdfs.findViewById(R.id.rvPdfList)).get(0);
        assertEquals("cobalt-fasteners.pdf", text(row, R.id.tvPDF));
        // The expected link is the catalogue path joined to the server's base URL.
        String url = StubServer.start().baseUrl() + "files/catalogues/cobalt-fasteners.pdf";

        // With checkActivities on, starting an intent that nothing resolves throws, and the app
        // answers with a No App Found dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.rlPDF).performClick();
        assertTrue(TestSupport.dialogText().startsWith("No App Found !"));

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "some.pdf.viewer";
        viewer.activityInfo.name = "some.pdf.viewer.View";
        // Once a viewer is registered for ACTION_VIEW of that exact URL, the same tap starts a
        // view intent carrying it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)), viewer);
        row.findViewById(R.id.rlPDF).performClick();
        Intent view = shadowOf(pdfs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void aPersonRowOpensThatUsersInfoAndOrganization() throws Exception {
        final RecyclerView rv = scanList();
        // Row 1 is a person; clicking it starts MyScannedUserInfoActivity with the user's id and
        // name as extras.
        rows(rv).get(1).performClick();   // Lea Meier
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyScannedUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3L, intent.getLongExtra("userId", 0));
        assertEquals("Lea Meier", intent.getStringExtra("userName"));
        final Activity user = Robolectric.buildActivity(MyScannedUserInfoActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> user.findViewById(R.id.tvFirstName) != null);
        // The info screen shows the user's fields inside flUserInfo and the user's organization
        // inside flOrganizationInfo.
        View u = user.findViewById(R.id.flUserInfo), o = user.findViewById(R.id.flOrganizationInfo);
        assertEquals(Arrays.asList("Lea", "Meier", "Geneva"), Arrays.asList(text(u, R.id.tvFirstName), text(u, R.id.tvLastName), text(u, R.id.tvCity)));
        assertEquals("Borealis Tools", text(o, R.id.tvOrgName));
    }
}
