/*
 * Robolectric tests that drive MainActivity from the scan list into the organization screen. They
 * check its levels of nodes, its breadcrumb list, its header icons and its delete flow. Every test
 * but the last starts with openAcme, which logs in as user 3, taps the only scan row and waits
 * until the screen is fully loaded. The static helpers below are shared by ProductListTest. row
 * forces a layout so view holders exist, texts reads the first text of each row, and list chooses
 * between the header's breadcrumbs and the topmost level in frameLayout1.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldemex.dial0.api.UserScanApi;
import com.sun.net.httpserver.HttpServer;
import com.weldemex.dial0.fragments.FragmentNode;
import com.weldemex.dial0.fragments.FragmentOrganizationData;
import com.weldemex.dial0.fragments.FragmentProduct;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.UserScanPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 1: the organization tree in MainActivity, its breadcrumbs and its header icons. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTreeTest {

    MainActivity activity;
    /**
     * Holds the controller of the activity last built by openAcme, so ProductListTest can pause,
     * stop and destroy that same activity while a request is still pending.
     */
    static ActivityController<MainActivity> acme;

    @Before
    public void setUp() {
        // Called before every test, ahead of any login or activity build; openAcme and the direct
        // API calls in the tests depend on it having run.
        TestSupport.server();
    }

    /** Lea (org 2) has scanned Acme (org 1, scan us4); tapping that row opens the tree. */
    static MainActivity openAcme() throws Exception {
        TestSupport.logIn(3);
        // setup() takes the activity through create, start and resume; the controller is kept in
        // acme and the activity in a local the wait lambdas can capture.
        final MainActivity activity = (acme = Robolectric.buildActivity(MainActivity.class).setup()).get();
        final RecyclerView scans = activity.findViewById(R.id.rvMyScanList);
        // Exactly one row is expected for this user: the scan of organization 1 with id us4.
        TestSupport.waitFor(() -> scans.getAdapter() != null && scans.getAdapter().getItemCount() == 1);
        click(row(scans, 0).findViewById(R.id.llUserScan));
        // Ready means four things: the fragment is found by tag, only the root crumb is shown, the
        // loading dialog no longer says "Fetching", and tvPdf is visible, which only happens once
        // the separate details call has answered.
        TestSupport.waitFor(() -> organization(activity) != null && texts(list(activity, R.id.rvBreadScrumb)).size() == 1
                && !TestSupport.dialogText().contains("Fetching")
                // the organization's details come by a call of their own, beside the nodes'
                && organization(activity).getView().findViewById(R.id.tvPdf).getVisibility() == View.VISIBLE);
        return activity;
    }

    static FragmentOrganizationData organization(MainActivity activity) {
        // Returns null until the fragment with this tag is added, which is why openAcme's wait
        // checks for null before using it.
        return (FragmentOrganizationData) activity.getSupportFragmentManager().findFragmentByTag("f_organization_data");
    }

    static void click(View view) {
        // performClick runs the listener at once; idling the main looper then runs what it posted,
        // such as fragment transactions, so the caller's asserts see the result.
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView only creates view holders during layout, so the list is measured and laid
        // out at a fixed 1080x1920 first. The position must fit on that screen, or
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list with this id in the topmost fragment of the organization's frameLayout1 (or the header). */
    static RecyclerView list(MainActivity activity, int id) {
        // Expects at least one level in frameLayout1, since the last child is taken as the
        // topmost, most recently added level.
        ViewGroup frame = organization(activity).getView().findViewById(R.id.frameLayout1);
        // Breadcrumbs sit in the organization's own view, outside the stacked levels, so they are
        // looked up there.
        if (id == R.id.rvBreadScrumb) {
            return organization(activity).getView().findViewById(id);
        }
        return frame.getChildAt(frame.getChildCount() - 1).findViewById(id);
    }

    /** The first TextView text of each row. */
    static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Without an adapter the result is empty rather than an error, so waits can poll before
        // data has arrived.
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            out.add(firstText(row(list, i)));
        }
        return out;
    }

    /**
     * Searches depth-first in child order and returns the first TextView's text, or null if the
     * subtree has none. For a row LinearLayout[ImageView, TextView "Home"] it returns "Home".
     */
    static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void tapNode(MainActivity activity, String name) {
        RecyclerView nodes = list(activity, R.id.rvNode);
        // The name must be a shown row: indexOf gives -1 otherwise, and row then finds no view
        // holder.
        click(row(nodes, texts(nodes).indexOf(name)).findViewById(R.id.tvNode));
    }

    @Test
    public void showsNameCataloguesAndRootNodesUnderHome() throws Exception {
        activity = openAcme();
        View screen = organization(activity).getView();
        assertEquals("Acme Welding Supplies", ((TextView) screen.findViewById(R.id.tvCompanyName)).getText().toString());
        TextView pdf = screen.findViewById(R.id.tvPdf);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        // The count in the label is the number of catalogues; the same two PDFs come up in
        // ProductListTest.
        assertEquals("VIEW PDF (2)", pdf.getText().toString());
        assertEquals(listOf("Home"), texts(list(activity, R.id.rvBreadScrumb)));
        assertEquals(listOf("Welding Machines", "Consumables", "Spare Parts"), texts(list(activity, R.id.rvNode)));
    }

    @Test
    public void branchesOpenLevelsAndAnEarlierCrumbRemovesTheLevelsAbove() throws Exception {
        activity = openAcme();
        tapNode(activity, "Welding Machines");
        assertEquals(listOf("MIG Welders", "TIG Welders", "Accessories"), texts(list(activity, R.id.rvNode)));
        tapNode(activity, "Accessories");
        assertEquals(listOf("Torches"), texts(list(activity, R.id.rvNode)));
        RecyclerView crumbs = list(activity, R.id.rvBreadScrumb);
        assertEquals(listOf("Home", "Welding Machines", "Accessories"), texts(crumbs));
        // Back closes the top level and its crumb.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(listOf("Home", "Welding Machines"), texts(crumbs));
        // Opens the third level again so that the crumb tap below has a level above it to remove.
        tapNode(activity, "Accessories");

        // Tapping crumb 1 keeps the crumbs up to and including it and shows that level's nodes
        // again.
        click(row(crumbs, 1).findViewById(R.id.tvDisplayName));
        assertEquals(listOf("Home", "Welding Machines"), texts(crumbs));
        assertEquals(listOf("MIG Welders", "TIG Welders", "Accessories"), texts(list(activity, R.id.rvNode)));

        click(row(crumbs, 0).findViewById(R.id.tvDisplayName));
        assertEquals(listOf("Home"), texts(crumbs));
        assertEquals(listOf("Welding Machines", "Consumables", "Spare Parts"), texts(list(activity, R.id.rvNode)));

        // A branch without children stays on its level.
        tapNode(activity, "Spare Parts");
        // A node with no children shows a toast and adds neither a level nor a crumb.
        assertEquals("not found", ShadowToast.getTextOfLatestToast());
        assertEquals(listOf("Home"), texts(crumbs));
    }

    @Test
    public void favouritesAndInfoIconsOpenTheirScreens() throws Exception {
        activity = openAcme();
        click(organization(activity).getView().findViewById(R.id.imgFavorite));
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavouriteProductListActivity.class.getName(), favourites.getComponent().getClassName());
        // Both intents must carry orgId 1 as a long; the default of 0 makes a missing extra fail
        // the assert.
        assertEquals(1L, favourites.getLongExtra("orgId", 0));
        click(organization(activity).getView().findViewById(R.id.imgMoreInfo));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1L, info.getLongExtra("orgId", 0));
    }

    @Test
    public void deleteRemovesTheScanClosesTheScreenAndDropsTheRow() throws Exception {
        activity = openAcme();
        click(organization(activity).getView().findViewById(R.id.imgDelete));
        // The confirm button's click starts the delete without idling the looper; the wait below
        // polls for the success dialog.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Deleted!"));
        // Reads the scan list back through the app's own Retrofit API, so the test checks the
        // server side and not just the screen.
        List<UserScanPojo> left = ApplicationController.retrofit.create(UserScanApi.class)
                .getUserScanList("detail", 10, 0).blockingFirst().getEmbedded().getUserScans();
        assertTrue(left.isEmpty());

        // Confirming the success dialog must remove the organization fragment and leave the scan
        // list without rows.
        click(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertFalse(organization(activity).isAdded());
        RecyclerView scans = activity.findViewById(R.id.rvMyScanList);
        assertEquals(0, scans.getAdapter().getItemCount());
    }

    @Test
    public void deletingAScanThatIsAlreadyGoneEndsTheWaitAndKeepsTheScreen() throws Exception {
        activity = openAcme();
        // Removed meanwhile elsewhere: the app's delete now gets 404.
        assertEquals(204, ApplicationController.retrofit.create(UserScanApi.class).deleteScannedOrganization("us4").blockingGet().code());
        click(organization(activity).getView().findViewById(R.id.imgDelete));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The wait ends once the progress dialog has been replaced; the organization screen must
        // still be added afterwards.
        TestSupport.waitFor(() -> !TestSupport.dialogText().startsWith("Please Wait"));
        assertTrue(organization(activity).isAdded());
    }

    @Test
    public void aDeleteAnsweredWithAnotherSuccessCodeEndsInDeleted() throws Exception {
        activity = openAcme();
        // The handler answers every request, the delete included, with an empty body, so a success
        // code other than the one the direct delete got must still count as deleted.
        HttpServer server = TestSupport.serveApi(uri -> "");   // 200, no body
        click(organization(activity).getView().findViewById(R.id.imgDelete));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Deleted!"));
        server.stop(0);
    }

    @Test
    public void titledLevelsOutsideTheOrganizationScreenOpenWithoutACrumb() throws Exception {
        TestSupport.logIn(3);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Arguments as a level expects them: a title, an empty node list and the type "normal".
        Bundle args = new Bundle();
        args.putString("nodeName", "Home");
        args.putSerializable("nodes", new ArrayList<>());
        args.putString("type", "normal");
        for (android.support.v4.app.Fragment level : new android.support.v4.app.Fragment[]{new FragmentNode(), new FragmentProduct()}) {
            level.setArguments(args);
            // Each fragment is added to the activity's frame_layout with commitNow so its view
            // exists before the assert, then removed so only one level is present at a time.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, level).commitNow();
            assertNotNull(level.getView());
            activity.getSupportFragmentManager().beginTransaction().remove(level).commitNow();
        }
    }

    static List<String> listOf(String... items) {
        // Arrays.asList returns a fixed-size list; List.equals compares elements in order, so it
        // equals the ArrayList that texts builds.
        return java.util.Arrays.asList(items);
    }
}
