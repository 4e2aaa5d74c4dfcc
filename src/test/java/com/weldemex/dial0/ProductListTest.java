/*
 * Robolectric tests for the product lists inside the organization screen: the products of a leaf
 * node, the product search in the action-bar menu, and leaves that have no products. setUp runs
 * OrganizationTreeTest.setUp's server call and then openAcme, so every test starts at the root of
 * organization 1, and the row, list and tap helpers come from that class. menuSearch walks the
 * decor view to find the menu's SearchView, and search submits a query through it. Two tests pass
 * their own handler to TestSupport.serveApi to change or hold back the server's answers.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.weldemex.dial0.pojo.ProductPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.weldemex.dial0.OrganizationTreeTest.click;
import static com.weldemex.dial0.OrganizationTreeTest.list;
import static com.weldemex.dial0.OrganizationTreeTest.listOf;
import static com.weldemex.dial0.OrganizationTreeTest.openAcme;
import static com.weldemex.dial0.OrganizationTreeTest.organization;
import static com.weldemex.dial0.OrganizationTreeTest.row;
import static com.weldemex.dial0.OrganizationTreeTest.tapNode;
import static com.weldemex.dial0.OrganizationTreeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 2: the products of a leaf and the product search of the organization's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        activity = openAcme();
    }

    /** The organization menu's SearchView in the action bar (not the scan list's own). */
    static SearchView menuSearch(View view) {
        // R.id.searchView is the scan list's own SearchView; any other SearchView found first in
        // depth-first order is taken as the menu's.
        if (view instanceof SearchView && view.getId() != R.id.searchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = menuSearch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void search(String text) {
        SearchView search = menuSearch(activity.getWindow().getDecorView());
        // The view is expanded first; setQuery with submit set to true then delivers the text as a
        // submitted query, not just typed text.
        search.setIconified(false);
        search.setQuery(text, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aLeafListsItsProductsAndATapOpensTheProductView() throws Exception {
        tapNode(activity, "Welding Machines");
        tapNode(activity, "MIG Welders");
        // The product list belongs to the new top level, so the wait polls list() until that
        // level's adapter is set.
        TestSupport.waitFor(() -> list(activity, R.id.rvProduct).getAdapter() != null);
        RecyclerView products = list(activity, R.id.rvProduct);
        assertEquals(listOf("MIG 200 Compact", "MIG 250 Pro"), texts(products));
        assertEquals(listOf("Home", "Welding Machines", "MIG Welders"), texts(list(activity, R.id.rvBreadScrumb)));

        // Tapping row 1 must hand ProductViewActivity the whole list of two products and the
        // position 1, not just the tapped product.
        click(row(products, 1).findViewById(R.id.llProduct));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("position", -1));
        assertEquals(1L, view.getLongExtra("orgId", 0));
        assertEquals(2, ((List<ProductPojo>) view.getSerializableExtra("products")).size());
    }

    @Test
    public void theMenuSearchListsProductsWhoseNameContainsTheText() throws Exception {
        search("mig");
        TestSupport.waitFor(() -> list(activity, R.id.rvProduct).getAdapter() != null);
        assertEquals(listOf("MIG 200 Compact", "MIG 250 Pro"), texts(list(activity, R.id.rvProduct)));
        // The search adds a level whose crumb is the query shown as "Mig", directly after the root
        // crumb.
        assertEquals(listOf("Home", "Mig"), texts(list(activity, R.id.rvBreadScrumb)));
    }

    @Test
    public void searchRulesShortTextAndNoMatch() throws Exception {
        search("mi");
        // Two characters are below the minimum of three, so only a toast is expected.
        assertEquals("Enter minimum 3 chars", ShadowToast.getTextOfLatestToast());
        search("plasma");
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Empty No Products Found"));
        // Confirming leaves the empty result: the tree and its crumbs are back to the root.
        click(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        // Confirming the empty result removes the search level, so the root crumb and the three
        // root nodes are shown again.
        assertEquals(listOf("Home"), texts(list(activity, R.id.rvBreadScrumb)));
        assertEquals(listOf("Welding Machines", "Consumables", "Spare Parts"), texts(list(activity, R.id.rvNode)));
    }

    @Test
    public void aLeafWithoutProductsOpensTheStoredCatalogues() throws Exception {
        tapNode(activity, "Consumables");
        tapNode(activity, "Welding Wire");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read it after the wait.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pdfs = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfListActivity.class.getName(), pdfs.getComponent().getClassName());
        List<String> urls = (List<String>) pdfs.getSerializableExtra("pdfList");
        // Two URLs, the same number the root screen's "VIEW PDF (2)" label shows.
        assertEquals(2, urls.size());
        assertTrue(urls.toString().contains("files/catalogues/acme-welding-2026.pdf"));
        // The leaf opens another screen instead of a level, so no crumb is added for it.
        assertEquals(listOf("Home", "Consumables"), texts(list(activity, R.id.rvBreadScrumb)));
    }

    @Test
    public void aLeafClosedWhileItLoadsOpensNothingLater() throws Exception {
        // The latch holds the server's answer back until the activity has been destroyed.
        CountDownLatch closed = new CountDownLatch(1);
        HttpServer server = TestSupport.serveApi(uri -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // An empty product list is the answer that would otherwise lead to the catalogue
            // screen.
            return "{\"_embedded\":{\"products\":[]}}";   // no products: the answer would open the catalogues
        });
        tapNode(activity, "Consumables");
        tapNode(activity, "Welding Wire");
        // Goes through the controller kept by openAcme, because only it can drive this activity's
        // lifecycle.
        OrganizationTreeTest.acme.pause().stop().destroy();
        closed.countDown();
        // Settles pending work and expects no crashes from the late answer reaching a destroyed
        // activity.
        assertEquals(listOf(), TestSupport.crashes(FavouritesTest::settle));
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.stop(0);
    }

    @Test
    public void anEmptyLeafOfAnOrganizationWithoutCataloguesOpensNoEarlierOnes() throws Exception {
        // Acme's catalogues were loaded; Anna then opens Borealis Tools (none) from her scans.
        TestSupport.logIn(1);
        // setUp has already loaded organization 1's catalogues, so the later assert shows they are
        // not reused here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView scans = activity.findViewById(R.id.rvMyScanList);
        TestSupport.waitFor(() -> scans.getAdapter() != null && scans.getAdapter().getItemCount() == 3);
        // Row 2 of this user's three scans is an organization without catalogues.
        click(row(scans, 2).findViewById(R.id.llUserScan));
        TestSupport.waitFor(() -> organization(activity) != null && texts(list(activity, R.id.rvBreadScrumb)).size() == 1
                && !TestSupport.dialogText().contains("Fetching"));
        tapNode(activity, "Saws");
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Empty No Products Found"));
        // With no catalogues of its own, the empty leaf only shows the dialog and starts no
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
