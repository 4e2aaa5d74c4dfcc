/*
 * Robolectric tests for the favourites screens, run against the stub server with user 1 logged in.
 * They drive MainActivity's favourite-organization and liked-by-others lists,
 * FavouriteProductListActivity, ProductInfoActivity and MyProductFavouriteViewerActivity, and then
 * check the server's state directly through FavouriteApi. Helpers either swap the shared Retrofit
 * client for one that counts, holds or fails chosen requests, or answer every call from a local
 * HTTP server through TestSupport.serveApi, so that paging retries, offline scrolling and late
 * answers can be exercised. A test that serves a larger seed sets a system property, which
 * tearDown clears before restarting the server.
 */
package com.weldemex.dial0;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.FavouriteProductPojo;
import com.weldemex.dial0.pojo.MyProductFavouriteViewerPojo;
import com.weldemex.dial0.stubserver.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: favourites by organization, one organization's favourite products, product details, favourites by others. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Runs before each test, so each one starts with the server up and user 1 logged in.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.logIn(1);   // Anna, Acme (org 1); her favourites are of Borealis (2) and Cobalt (3)
    }

    @After
    public void tearDown() {
        // Only serveMoreBorealisFavourites sets this property; clearing it before the restart puts
        // the server back on its default seed for the tests that follow.
        if (System.getProperty("dial0.seed") != null) {   // back to the seed of the other tests
            System.clearProperty("dial0.seed");
            StubServer.stop();
            StubServer.start();
        }
    }

    /** Restarts the stand-in on the seed plus n more Borealis products, each a favourite of Anna's. */
    private static void serveMoreBorealisFavourites(int n) throws Exception {
        // Reading the seed as a JsonObject lets its products and favourites arrays be extended in
        // memory before the file is served.
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(
                new File("stubs/server/seed.json").toPath()), "UTF-8"), JsonObject.class);
        // For n = 3 this adds products x1 to x3, named Spanner 1 to 3, under organization 2, and
        // favourites xfav1 to xfav3 of user 1 that point at them.
        for (int i = 1; i <= n; i++) {
            JsonObject p = new JsonObject(), f = new JsonObject();
            p.addProperty("id", "x" + i);
            p.addProperty("organizationId", 2);
            p.addProperty("name", "Spanner " + i);
            seed.getAsJsonArray("products").add(p);
            f.addProperty("id", "xfav" + i);
            f.addProperty("userId", 1);
            f.addProperty("productId", "x" + i);
            // The day is a 0 followed by i, so it stays a two-digit day only for i from 1 to 9;
            // the one caller passes 9.
            f.addProperty("created", "2026-11-0" + i + "T09:00:00.000+0000");
            seed.getAsJsonArray("favourites").add(f);
        }
        // The JVM deletes this temporary file on exit; the server reads it through the dial0.seed
        // property when it restarts.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        System.setProperty("dial0.seed", file.getPath());
        StubServer.stop();
        StubServer.start();
        // Repeats setUp's login against the restarted server.
        TestSupport.logIn(1);
    }

    /** The app's requests whose URL contains part, counted; each waits for the gate, and the first fails if fail is set, as a dropped connection does. */
    static AtomicInteger requests(String part, CountDownLatch gate, boolean fail) {
        AtomicInteger count = new AtomicInteger();
        // newBuilder copies the app's OkHttp client with its existing settings and adds one more
        // interceptor; the cast assumes Retrofit's call factory is an OkHttpClient.
        OkHttpClient client = ((OkHttpClient) ApplicationController.retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            // Matching is by substring of the whole URL, query included, so "page=1" catches every
            // request for the second page.
            if (chain.request().url().toString().contains(part)) {
                int n = count.incrementAndGet();
                try {
                    // A latch with count 0 lets the request through at once; a higher count holds
                    // it on its network thread until the test counts the latch down.
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Only the first matching request throws; Retrofit reports the IOException to the
                // caller as a network error, and later requests go through.
                if (fail && n == 1) {
                    throw new IOException("connection dropped");
                }
            }
            return chain.proceed(chain.request());
        }).build();
        // Replaces the shared Retrofit instance, so only services created from it after this call
        // use the counting client.
        ApplicationController.retrofit = ApplicationController.retrofit.newBuilder().client(client).build();
        return count;
    }

    static MainActivity mainShowing(int buttonId) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the first screen is
        // already showing before the button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        return main;
    }

    static RecyclerView list(android.app.Activity activity, int id) throws Exception {
        final RecyclerView rv = activity.findViewById(id);
        // Returns only once the adapter is set and at least one row has been laid out.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return rv;
    }

    /** A row's text; the row is scrolled into view first. */
    static String text(RecyclerView rv, int row, int id) throws Exception {
        // Only rows near the visible area have view holders, so the row is scrolled to first and
        // the helper waits until its holder exists.
        rv.scrollToPosition(row);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(row) != null);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Lets the calls that a first page starts (the next page's) come back. */
    static void settle() throws Exception {
        // Nothing signals when these answers arrive, so the helper just lets 1500 ms pass through
        // waitFor.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Clicks a row's delete, then OK in the question it asks. */
    static void deleteRow(RecyclerView rv, int row) {
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Checking the text makes sure the dialog found is the delete question and not an older
        // dialog.
        assertTrue(TestSupport.dialogText().startsWith("Are You Sure Want to Delete"));
        // The confirm button's id comes from the SweetAlert library's resources.
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static List<FavouriteProductPojo> favouritesOf(long orgId) {
        // The API is called directly and blocks, so the test sees what the server holds,
        // independent of what the screen shows.
        return ApplicationController.retrofit.create(FavouriteApi.class)
                .getFavouriteProductsByOrganizationId(orgId, "detail", 50, 0).blockingFirst().getEmbedded().getFavouriteProducts();
    }

    @Test
    public void favouriteOrganizationsListAndOpenTheirProducts() throws Exception {
        // The favourites tab lists one row per organization that owns products the user has
        // favourited.
        MainActivity main = mainShowing(R.id.btnFavourites);
        RecyclerView rv = list(main, R.id.rvFavourite);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Borealis Tools", text(rv, 0, R.id.tvOrganization));
        assertEquals("Cobalt Fasteners", text(rv, 1, R.id.tvOrganization));
        // Waits for the next-page request that the first page starts, so its empty answer has
        // returned before the dialog text is checked.
        settle();
        assertEquals("", TestSupport.dialogText());   // the empty next page is no "Not found"

        // The row's organization id and name go to the next screen as the orgId (a long) and
        // orgName extras.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("orgId", 0));
        assertEquals("Borealis Tools", next.getStringExtra("orgName"));

        // Cobalt's one favourite product removed: back on the list, Cobalt is gone.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric does not launch started activities, so the intent captured here is used to
        // build the product list by hand.
        ShadowActivity.IntentForResult cobalt = shadowOf(main).getNextStartedActivityForResult();
        FavouriteProductListActivity products = Robolectric.buildActivity(FavouriteProductListActivity.class, cobalt.intent).setup().get();
        deleteRow(list(products, R.id.rvFavouriteProducts), 0);
        // Deleting the only favourite makes the product list finish.
        TestSupport.waitFor(products::isFinishing);
        // Handing the finished screen's result back to MainActivity, as the system would, makes it
        // load the organization list again.
        shadowOf(main).receiveResult(cobalt.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        RecyclerView reloaded = list(main, R.id.rvFavourite);
        assertEquals(1, reloaded.getAdapter().getItemCount());
        assertEquals("Borealis Tools", text(reloaded, 0, R.id.tvOrganization));
    }

    @Test
    public void noFavouriteOrganizationsSaysNotFound() throws Exception {
        // Deletes every favourite of organizations 2 and 3 through the API, leaving the user with
        // no favourite organization at all.
        for (long org : new long[]{2, 3}) {
            for (FavouriteProductPojo f : favouritesOf(org)) {
                ApplicationController.retrofit.create(FavouriteApi.class).deleteFavouriteProduct(f.getId()).blockingFirst();
            }
        }
        mainShowing(R.id.btnFavourites);
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Not found Favourite organization data not found"));
    }

    @Test
    public void favouriteProductsOfOneOrganizationOpenAndDelete() throws Exception {
        // These extras match what a row click on the organization list passes.
        Intent intent = new Intent().putExtra("orgId", 2L).putExtra("orgName", "Borealis Tools");
        FavouriteProductListActivity activity = Robolectric.buildActivity(FavouriteProductListActivity.class, intent).setup().get();
        RecyclerView rv = list(activity, R.id.rvFavouriteProducts);
        // The title is the favourite count in brackets, followed by the organization name.
        assertEquals("(2) Borealis Tools", activity.getSupportActionBar().getTitle());
        assertEquals("Needle Nose Pliers", text(rv, 0, R.id.tvProductName));   // newest first

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        // The product id and the organization id both leave as String extras, although the list
        // received orgId as a long.
        assertEquals("p203", next.getStringExtra("id"));
        assertEquals("2", next.getStringExtra("orgId"));

        // After one delete, the row count, the title's count and the server's list all drop to
        // one.
        deleteRow(rv, 0);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("(1) Borealis Tools", activity.getSupportActionBar().getTitle());
        assertEquals(1, favouritesOf(2).size());
        assertEquals("Combination Wrench 13 Mm", text(rv, 0, R.id.tvProductName));

        // Removing the last favourite closes the screen with result code 900.
        deleteRow(rv, 0);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(900, shadowOf(activity).getResultCode());
        assertEquals(0, favouritesOf(2).size());
    }

    @Test
    public void aNextPageOfFavouriteProductsSkippedOfflineOrFailedLoadsOnALaterScroll() throws Exception {
        serveMoreBorealisFavourites(9);   // 11 of Anna's: a page of 10 and one more
        // The gate is open, and the first page=1 request fails, so only a retry can deliver the
        // eleventh row.
        AtomicInteger nextPage = requests("page=1", new CountDownLatch(0), true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Intent intent = new Intent().putExtra("orgId", 2L).putExtra("orgName", "Borealis Tools");
        // Only create() runs at this point; the rest of the lifecycle runs after the network has
        // been taken away.
        ActivityController<FavouriteProductListActivity> controller = Robolectric.buildActivity(FavouriteProductListActivity.class, intent).create();
        shadowOf(cm).setActiveNetworkInfo(null);   // the first page is on its way; the list end comes offline
        FavouriteProductListActivity activity = controller.start().postCreate(null).resume().visible().get();
        RecyclerView rv = list(activity, R.id.rvFavouriteProducts);
        settle();
        // Putting the saved network info back lets the next scroll find a connection again.
        shadowOf(cm).setActiveNetworkInfo(network);
        // No page=1 request went out while the device was offline.
        assertEquals(0, nextPage.get());

        rv.scrollToPosition(9);   // online again: the next page is asked for, and its request fails
        // This first page=1 request is the one the interceptor fails.
        TestSupport.waitFor(() -> nextPage.get() == 1);
        settle();
        // The failed page adds no rows, so only the first ten are shown.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling away and back, with the main looper drained in between, makes a fresh reach of
        // the list's end, which asks for page 1 again.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollToPosition(9);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // Two page-1 requests in all: the one that failed and the retry.
        assertEquals(2, nextPage.get());
        assertEquals("(11) Borealis Tools", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void noFavouriteProductsInTheOrganizationSaysNotFoundAndCloses() throws Exception {
        Intent intent = new Intent().putExtra("orgId", 1L).putExtra("orgName", "Acme Welding Supplies");
        FavouriteProductListActivity activity = Robolectric.buildActivity(FavouriteProductListActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("Not found Favourite products data not found"));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productDetailsShowNameImagesControlsAndOpenTheViewer() throws Exception {
        // Here orgId is passed as a String, the form in which ProductInfoActivity receives it from
        // the favourite list.
        Intent intent = new Intent().putExtra("id", "p101").putExtra("orgId", "1");
        ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        final LinearLayout controls = activity.findViewById(R.id.llData);
        TestSupport.waitFor(() -> controls.getChildCount() > 0);
        assertEquals("MIG 200 Compact", ((TextView) activity.findViewById(R.id.tvProductName)).getText().toString());
        // The seed gives this product four controls, with one row each in llData.
        assertEquals(4, controls.getChildCount());
        assertEquals("Welding Current", ((TextView) controls.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("30-200 A", ((TextView) controls.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pagerImages);
        assertEquals(2, pager.getAdapter().getCount());
        TestSupport.waitFor(() -> pager.getChildCount() > 0);
        // The indicator shows one dot per image page.
        assertEquals(2, dots(activity.findViewById(R.id.dots_indicator)));

        pager.getChildAt(0).findViewById(R.id.product_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((List<?>) next.getSerializableExtra("imgUrls")).size());
        // Only the end of the URL is checked, because the host depends on where the server runs.
        assertTrue(((List<?>) next.getSerializableExtra("imgUrls")).get(0).toString().endsWith("files/images/mig200-front.png"));
    }

    @Test
    public void productsWithoutAnImageListShowNoPages() throws Exception {
        // The app's API answers every call with one product that has no imgUrls.
        HttpServer http = TestSupport.serveApi(uri -> "{\"id\":\"p9\",\"name\":\"Bare Anvil\"}");
        // Both screens read the same bare answer, so both must show the name and zero image pages
        // when there is no imgUrls key.
        android.app.Activity info = Robolectric.buildActivity(ProductInfoActivity.class, new Intent().putExtra("id", "p9").putExtra("orgId", "1")).setup().get();
        android.app.Activity viewer = Robolectric.buildActivity(MyProductFavouriteViewerActivity.class, new Intent().putExtra("productId", "p9")).setup().get();
        for (android.app.Activity a : new android.app.Activity[]{info, viewer}) {
            TestSupport.waitFor(() -> "Bare Anvil".equals(((TextView) a.findViewById(R.id.tvProductName)).getText().toString()));
            assertEquals(0, ((ViewPager) a.findViewById(R.id.pagerImages)).getAdapter().getCount());
        }
        http.stop(0);
    }

    @Test
    public void aClosedFavouriteViewerTakesNoLateAnswer() throws Exception {
        // A TestScheduler runs nothing until triggerActions, and the hook makes every newThread
        // scheduler return it, so the request is held.
        TestScheduler held = new TestScheduler();   // the request waits until triggered
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> held);
        try {
            ActivityController<MyProductFavouriteViewerActivity> viewer = Robolectric.buildActivity(MyProductFavouriteViewerActivity.class, new Intent().putExtra("productId", "p102")).setup();
            viewer.get().findViewById(R.id.cancelButton).performClick();
            // The screen is closed and destroyed before any of the held work has run.
            viewer.pause().stop().destroy();
            // Releases the held request only after destroy, so its answer arrives late.
            held.triggerActions();
            settle();
            // An answer that comes after destroy must not fill the controls layout.
            assertEquals(0, ((LinearLayout) viewer.get().findViewById(R.id.llData)).getChildCount());
        } finally {
            // Restores the default so later tests get real new-thread scheduling.
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
    }

    /** Favourite organizations or likes of my products: ten on page 0, two on page 1 (whose first request fails), none after. */
    static String pageOf(String uri, Set<String> failed) {
        // The path without its query is the key for failures, so each endpoint's page 1 fails
        // once.
        String path = uri.replaceAll("\\?.*", "");
        // For "...?size=10&page=1" the regex leaves "1"; the URI must contain a page parameter.
        int page = Integer.parseInt(uri.replaceAll(".*[?&]page=(\\d+).*", "$1"));
        // Set.add returns true only on the first call for a path, so only that first page-1
        // request gets null, the failing answer.
        if (page == 1 && failed.add(path)) {
            return null;
        }
        StringBuilder rows = new StringBuilder();
        // Ten rows on page 0, two on page 1 and none after; ids are page*10+i, so page 1 gives 11
        // and 12.
        for (int i = 1; i <= (page == 0 ? 10 : page == 1 ? 2 : 0); i++) {
            // Each row carries the keys of both list kinds, so one row shape serves both
            // endpoints.
            rows.append(rows.length() > 0 ? "," : "").append("{\"id\":").append(page * 10 + i)
                    .append(",\"displayName\":\"Org\",\"userName\":\"Eva\",\"productName\":\"Rod\",\"created\":\"2026-12-01T09:10:00.000+0000\"}");
        }
        // The liked-by-others endpoint is wrapped in "_embedded"; favourite organizations come
        // back as a bare array.
        return path.contains("reverse") ? "{\"_embedded\":{\"reverseFavouriteProducts\":[" + rows + "]}}" : "[" + rows + "]";
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server answers on its own threads, so the set of failed paths must be safe to use
        // concurrently.
        Set<String> failed = ConcurrentHashMap.newKeySet();
        HttpServer server = TestSupport.serveApi(uri -> pageOf(uri, failed));
        for (int[] shown : new int[][]{{R.id.btnFavourites, R.id.rvFavourite}, {R.id.btnFavouritesByOthers, R.id.rvFavouriteMyProductViewer}}) {
            main.findViewById(shown[0]).performClick();
            RecyclerView rv = list(main, shown[1]);
            boolean[] top = {false};
            // Each poll flips between top and bottom, so every return to the bottom is a new
            // end-of-list reach; polling stops once both pages, 12 rows, are shown.
            TestSupport.waitFor(() -> {
                rv.scrollToPosition((top[0] = !top[0]) ? 0 : rv.getAdapter().getItemCount() - 1);
                return rv.getAdapter().getItemCount() == 12;
            });
        }
        // One failed path per list shows that each list met the failure and then recovered.
        assertEquals(2, failed.size());
        server.stop(0);
    }

    @Test
    public void aListLeftWhileItLoadsShowsNothingLater() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both lists get empty answers, which would normally raise a Not found dialog.
        HttpServer server = TestSupport.serveApi(uri -> uri.contains("reverse") ? "{\"_embedded\":{\"reverseFavouriteProducts\":[]}}" : "[]");
        for (int button : new int[]{R.id.btnFavourites, R.id.btnFavouritesByOthers}) {
            main.findViewById(button).performClick();
            // Switching to the profile tab before the empty answer returns; the list that was left
            // must not show its dialog later.
            main.findViewById(R.id.btnProfile).performClick();
            settle();
            assertFalse(TestSupport.dialogText(), TestSupport.dialogText().startsWith("Not found"));
        }
        server.stop(0);
    }

    /** The dots of the indicator: its child views. */
    private static int dots(View indicator) {
        // -1 tells a view that is not a ViewGroup apart from an indicator with no dots.
        return indicator instanceof android.view.ViewGroup ? ((android.view.ViewGroup) indicator).getChildCount() : -1;
    }

    @Test
    public void myProductsLikedByOthersOpenAndDelete() throws Exception {
        MainActivity main = mainShowing(R.id.btnFavouritesByOthers);
        RecyclerView rv = list(main, R.id.rvFavouriteMyProductViewer);
        // The seed has four favourites that other users made of the user's organization's
        // products.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Marco Rossi", text(rv, 0, R.id.tvName));
        assertEquals("MIG 250 Pro", text(rv, 0, R.id.tvProductName));
        // The scan date is shown with the short month name and the year.
        assertTrue(text(rv, 0, R.id.tvScannedDate).contains("Dec 2026"));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyProductFavouriteViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p102", next.getStringExtra("productId"));
        // Built by hand from the captured intent, since Robolectric does not start it.
        MyProductFavouriteViewerActivity viewer = Robolectric.buildActivity(MyProductFavouriteViewerActivity.class, next).setup().get();
        final TextView name = viewer.findViewById(R.id.tvProductName);
        TestSupport.waitFor(() -> "MIG 250 Pro".equals(name.getText().toString()));

        // The delete runs on MainActivity's list, which stays live while the viewer is open.
        deleteRow(rv, 0);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The next row moves up into position 0.
        assertEquals("Tom Baker", text(rv, 0, R.id.tvName));
        List<String> left = new ArrayList<>();
        // Asks the server directly, so the check covers what was deleted there and not only what
        // the list shows.
        for (MyProductFavouriteViewerPojo p : ApplicationController.retrofit.create(FavouriteApi.class)
                .getMyProductFavouriteList("detail", 50, 0).blockingFirst().getEmbedded().getAlMyFavourite()) {
            left.add(p.getUserName());
        }
        assertEquals(3, left.size());
        assertTrue(!left.contains("Marco Rossi"));
    }
}
