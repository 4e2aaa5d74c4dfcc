/*
 * Exercises the organization's viewers screen, its search results fragment and the search list
 * activity against a local HTTP server, driven through Robolectric. Helpers sign up extra users
 * over plain HTTP so that each one scans organization 1, and a helper reads the server's current
 * viewer list back through the app's own Retrofit client. Each test logs in, opens the viewers tab
 * and waits on the RecyclerView's adapter. It then checks paging of ten rows at a time, deletes,
 * search rules, the "Not found" and "No Internet" dialogs, and what survives leaving a screen
 * before its answer arrives.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.weldemex.dial0.api.OrganizationScanApi;
import com.weldemex.dial0.constants.ConstantsControls;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.OrganizationScanPojo;
import com.weldemex.dial0.stubserver.StubServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static com.weldemex.dial0.FavouritesTest.deleteRow;
import static com.weldemex.dial0.FavouritesTest.mainShowing;
import static com.weldemex.dial0.FavouritesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: who scanned my organization (viewers), and the search among them. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test talks to the server that TestSupport.server() sets
        // up.
        TestSupport.server();
    }

    /** A plain request to the stand-in server; returns the body. */
    private static String http(String method, String path, String token, String org, String body) throws Exception {
        // The base URL comes from StubServer.start(), so the request goes to the server the app is
        // also using.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // A null token or organization leaves that header out entirely, which is how sign-up is
        // sent unauthenticated.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (org != null) c.setRequestProperty("X-Requested-Organization", org);
        // Output is enabled only when there is a body; a bodiless DELETE is sent without a request
        // stream.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode() sends the request. Checking the status before getInputStream() turns
        // an error status into a failed assertion naming the path and code, instead of the
        // IOException that HttpURLConnection throws when reading an error body.
        assertTrue(path + " " + c.getResponseCode(), c.getResponseCode() < 300);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the body one byte at a time and decodes it as UTF-8 only at the end, so multi-byte
        // characters are not split.
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toString("UTF-8");
    }

    /** Signs up "Viewer 1".."Viewer n", each of whom then scans organization 1 (Acme): n more viewers of Acme, Viewer n newest. */
    private static void addAcmeViewers(int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            String reply = http("POST", "users", null, null, "{\"firstName\":\"Viewer\",\"lastName\":\"" + i + "\",\"email\":\"viewer" + i
                    + "@example.org\",\"password\":\"secret1\",\"matchingPassword\":\"secret1\"}");
            // Takes the digits after the last "id": in the reply, with or without quotes; for
            // example, {"id":"42",...} gives 42. Replies without that key fail in parseLong.
            long id = Long.parseLong(reply.replaceAll(".*\"id\":\"?(\\d+).*", "$1"));
            // The scan is sent with the new user's first token and organization header "1", making
            // that user a viewer of organization 1.
            http("POST", "user-scan", StubServer.start().tokensFor(id)[0], "1", "{}");
        }
    }

    /**
     * Reads the viewers as the server now holds them, so a test can confirm that a delete reached
     * the server and did not just change the list.
     */
    private static List<String> serverViewers() {
        List<String> names = new ArrayList<>();
        for (OrganizationScanPojo p : ApplicationController.retrofit.create(OrganizationScanApi.class)
                .getOrganizationScanList("detail", 50, 0).blockingFirst().getEmbedded().getOrganizationScans()) {
            names.add(p.getName());
        }
        return names;
    }

    private static RecyclerView listOf(Fragment fragment) throws Exception {
        final RecyclerView rv = fragment.getView().findViewById(R.id.rvMyViewersList);
        // A set adapter alone is not enough: the list counts as loaded only once at least one row
        // is laid out.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return rv;
    }

    /** Scrolls to the end and waits until the list holds `count` rows. */
    private static void scrollUntil(final RecyclerView rv, final int count) throws Exception {
        // Scrolling to the last row is what makes the list ask for its next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == count);
    }

    @Test
    public void viewersListNewestFirstPagedAndDeletable() throws Exception {
        // Eleven new viewers plus the two seeded viewers of organization 1 make 13, which needs
        // two pages of ten.
        addAcmeViewers(11);
        TestSupport.logIn(1);
        MainActivity main = mainShowing(R.id.btnViewers);
        RecyclerView rv = listOf(main.getSupportFragmentManager().findFragmentByTag("f_my_viewers"));
        // Only the first page of ten is loaded before any scroll.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Viewer 11", text(rv, 0, R.id.tvName));
        // The second page adds the remaining three rows, and the two seeded viewers sit at the end
        // as the oldest.
        scrollUntil(rv, 13);
        assertEquals("Tom Baker", text(rv, 11, R.id.tvName));
        assertEquals("Lea Meier", text(rv, 12, R.id.tvName));
        assertTrue(text(rv, 12, R.id.tvScannedDate).startsWith("04 Dec 2026"));

        // Deleting the last row must shrink the list to 12 and also remove the row on the server.
        deleteRow(rv, 12);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertFalse(serverViewers().contains("Lea Meier"));
        assertEquals(12, serverViewers().size());
    }

    @Test
    public void deletingAViewerGoneFromTheServerSaysErrorAndKeepsTheRow() throws Exception {
        TestSupport.logIn(1);
        MainActivity main = mainShowing(R.id.btnViewers);
        RecyclerView rv = listOf(main.getSupportFragmentManager().findFragmentByTag("f_my_viewers"));
        assertEquals("Tom Baker", text(rv, 0, R.id.tvName));
        // Another member of the same organization deletes the scan on the server first, so the row
        // shown at position 0 no longer exists there.
        http("DELETE", "organization-scans/os4", StubServer.start().tokensFor(2)[0], null, null);   // Marco, also of Acme

        // The failed delete must show the generic error dialog and leave both rows in place.
        deleteRow(rv, 0);
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Error Something went wrong please try later."));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void noViewersSaysNotFound() throws Exception {
        TestSupport.logIn(3);   // Lea, Borealis (org 2): viewers os1 and os5
        // Removing the organization's two scans on the server leaves it with no viewers before the
        // screen opens.
        http("DELETE", "organization-scans/os1", StubServer.start().tokensFor(3)[0], null, null);
        http("DELETE", "organization-scans/os5", StubServer.start().tokensFor(3)[0], null, null);
        MainActivity main = mainShowing(R.id.btnViewers);
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Not found User scan data not found"));
        // With nothing found, no adapter is ever set on the list.
        assertNull(((RecyclerView) main.findViewById(R.id.rvMyViewersList)).getAdapter());
    }

    @Test
    public void viewersSearchNeedsThreeCharsAndPagesItsResults() throws Exception {
        addAcmeViewers(11);
        TestSupport.logIn(1);
        MainActivity main = mainShowing(R.id.btnViewers);
        Fragment viewers = main.getSupportFragmentManager().findFragmentByTag("f_my_viewers");
        listOf(viewers);
        SearchView search = viewers.getView().findViewById(R.id.searchView);

        // Two characters are below the minimum, so only a toast appears and no results fragment is
        // added.
        search.setQuery("vi", true);
        assertEquals("Enter minimum 3 chars", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("f_my_viewer_search_list"));

        // The upper-case query still matches all eleven new viewers, so matching ignores case and
        // the results page by ten like the main list.
        search.setQuery("VIEWER", true);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f_my_viewer_search_list") != null);
        RecyclerView rv = listOf(main.getSupportFragmentManager().findFragmentByTag("f_my_viewer_search_list"));
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Viewer 11", text(rv, 0, R.id.tvName));
        scrollUntil(rv, 11);
    }

    @Test
    public void aNewSearchFromTheResultsPagesTheNewQuery() throws Exception {
        addAcmeViewers(11);
        TestSupport.logIn(1);
        MainActivity main = mainShowing(R.id.btnViewers);
        Fragment viewers = main.getSupportFragmentManager().findFragmentByTag("f_my_viewers");
        listOf(viewers);
        ((SearchView) viewers.getView().findViewById(R.id.searchView)).setQuery("meier", true);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f_my_viewer_search_list") != null);
        Fragment results = main.getSupportFragmentManager().findFragmentByTag("f_my_viewer_search_list");
        RecyclerView rv = listOf(results);
        assertEquals("Lea Meier", text(rv, 0, R.id.tvName));
        // Lets pending work finish before the second search, so that search starts from a quiet
        // screen.
        FavouritesTest.settle();

        ((SearchView) results.getView().findViewById(R.id.searchView)).setQuery("viewer", true);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        scrollUntil(rv, 11);
        assertEquals("Viewer 1", text(rv, 10, R.id.tvName));

        ((SearchView) results.getView().findViewById(R.id.searchView)).setQuery("zorro", true);   // keeps what shows
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Not found Viewers data not found"));
        // After the no-match dialog for the third query, the rows of the second query are still
        // shown.
        assertEquals(11, rv.getAdapter().getItemCount());
        assertEquals("Viewer 11", text(rv, 0, R.id.tvName));
    }

    @Test
    public void aFailedPageAndAnOfflineScrollLeaveThePagingToGoOn() throws Exception {
        addAcmeViewers(11);
        TestSupport.logIn(1);
        MainActivity main = mainShowing(R.id.btnViewers);
        RecyclerView rv = listOf(main.getSupportFragmentManager().findFragmentByTag("f_my_viewers"));
        View bar = main.findViewById(R.id.progressbar);
        // Stopping the server makes the request for the next page fail.
        StubServer.stop();
        rv.scrollBy(0, 5000);   // page 1 is asked for and fails
        // The progress bar is visible right after the scroll, while the page is pending.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar must be hidden again once the request fails.
        TestSupport.waitFor(() -> bar.getVisibility() == View.INVISIBLE);
        // The restarted server needs the extra viewers and the login again before the list can
        // fill up.
        TestSupport.server();   // back, with the same viewers
        addAcmeViewers(11);
        TestSupport.logIn(1);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the next scroll must show the No Internet dialog instead of a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The dialog is shown only when this field is null, so a value left from an earlier test
        // would hide it.
        ConstantsControls.sadNoInternet = null;   // one an earlier test left showing
        // Scrolling up and then down again makes a new move to the end, which asks for the page
        // again.
        rv.scrollBy(0, -5000);
        rv.scrollBy(0, 5000);
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("No Internet"));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Restoring the network and scrolling once more must still load the page, so neither
        // failure stopped the paging.
        shadowOf(cm).setActiveNetworkInfo(network);
        rv.scrollBy(0, -5000);
        rv.scrollBy(0, 5000);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void leavingTheViewersOrTheirSearchBeforeTheAnswerBreaksNothing() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that RxJava could not deliver to a subscriber, such as an answer
        // arriving for a screen already left.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            TestSupport.logIn(3);   // Lea, Borealis: no viewers left, so each answer has its dialog
            http("DELETE", "organization-scans/os1", StubServer.start().tokensFor(3)[0], null, null);
            http("DELETE", "organization-scans/os5", StubServer.start().tokensFor(3)[0], null, null);
            MainActivity main = mainShowing(R.id.btnViewers);
            Fragment viewers = main.getSupportFragmentManager().findFragmentByTag("f_my_viewers");
            ((SearchView) viewers.getView().findViewById(R.id.searchView)).setQuery("meier", true);
            // Runs the search transaction at once, so the user leaves while the search request is
            // still pending.
            main.getSupportFragmentManager().executePendingTransactions();
            main.findViewById(R.id.btnScans).performClick();
            FavouritesTest.settle();
            assertEquals("[]", errors.toString());
        } finally {
            // Resetting in finally keeps the collecting handler from affecting later tests even
            // when an assertion fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void viewersSearchWithNoMatchSaysNotFoundAndGoesBack() throws Exception {
        TestSupport.logIn(1);
        MainActivity main = mainShowing(R.id.btnViewers);
        Fragment viewers = main.getSupportFragmentManager().findFragmentByTag("f_my_viewers");
        listOf(viewers);
        ((SearchView) viewers.getView().findViewById(R.id.searchView)).setQuery("zorro", true);
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Not found Viewers not found"));
        // Confirming the dialog must close the results fragment and return to the viewers list.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f_my_viewer_search_list") == null);
    }

    /** MyViewersSearchListActivity as a search among the viewers hands it over: the query and its first page. */
    private static MyViewersSearchListActivity searchList(String query) throws Exception {
        // Fetches the first page of ten search results directly, as the screen that opens the
        // activity would do.
        ArrayList<OrganizationScanPojo> first = new ArrayList<>(ApplicationController.retrofit.create(OrganizationScanApi.class)
                .searchOrgScanListContainingName(query, "detail", 10, 0).blockingFirst().getEmbedded().getOrganizationScans());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyViewersSearchListActivity.class)
                .putExtra("searchText", query).putExtra("viewers", first);
        // Registers the activity with the shadow package manager so Robolectric can build it with
        // the right theme.
        ActivityInfo info = new ActivityInfo();   // undeclared in the manifest; its toolbar needs a theme without an action bar
        info.name = MyViewersSearchListActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.theme = R.style.AppTheme_NoActionBar;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        // setup() takes the activity through create, start and resume, so its list is ready when
        // it returns.
        return Robolectric.buildActivity(MyViewersSearchListActivity.class, intent).setup().get();
    }

    @Test
    public void searchListActivityAsksForAFailedNextPageAgainOnTheNextScroll() throws Exception {
        addAcmeViewers(11);
        TestSupport.logIn(1);
        // Counts requests for page 1. The open latch does not hold them, and the true flag, as the
        // comment after the wait says, makes the request fail.
        AtomicInteger nextPage = FavouritesTest.requests("page=1", new CountDownLatch(0), true);
        RecyclerView rv = FavouritesTest.list(searchList("viewer"), R.id.rvMyViewersList);
        rv.scrollToPosition(9);
        TestSupport.waitFor(() -> nextPage.get() == 1);   // the next page, asked for and failed
        FavouritesTest.settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling back to the top and idling the main looper comes before scrolling to the end
        // again, which must ask for the failed page once more and bring the list to 11.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollUntil(rv, 11);
        assertEquals("Viewer 1", text(rv, 10, R.id.tvName));
    }

    @Test
    public void aNewSearchInTheSearchListActivityShowsOnlyItsOwnRows() throws Exception {
        addAcmeViewers(11);
        TestSupport.logIn(1);
        // The latch holds the first query's next page until the new search has started.
        CountDownLatch gate = new CountDownLatch(1);   // holds the next page of the first query
        AtomicInteger nextPage = FavouritesTest.requests("page=1", gate, false);
        MyViewersSearchListActivity a = searchList("viewer");
        RecyclerView rv = FavouritesTest.list(a, R.id.rvMyViewersList);
        rv.scrollToPosition(9);
        TestSupport.waitFor(() -> nextPage.get() == 1);   // the next page is on its way
        a.search.setQuery("Meier", true);
        // Scrolling before the new results arrive must not ask for more pages of the old query.
        rv.scrollBy(0, -2000);   // before the new results arrive
        gate.countDown();        // the first query's next page comes back
        FavouritesTest.settle();
        // The old query's late page must be dropped, so only the single match of the new query
        // remains.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Lea Meier", text(rv, 0, R.id.tvName));
    }
}
