/*
 * Tests downloading one organization's data and browsing it offline. Each test logs in and builds
 * DataDownloadActivity with the organization name and id extras. It then waits for the final
 * dialog and checks three things: the MY_NODES and MY_PRODUCTS tables, the image files under
 * files/imagesx, and the isDataDownload and lastSyncedDate preferences. Later tests open
 * MyOrganizationDataActivity and MyProductViewActivity on that data, finding views by id and
 * visible text. Helpers either swap the server's seed for a larger one or wrap the Retrofit client
 * to inject error statuses, and tearDown undoes the seed swap.
 */
package com.weldemex.dial0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.weldemex.dial0.api.ImageApi;
import com.weldemex.dial0.constants.ConstantsViewPager;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.stubserver.StubServer;
import com.white.easysp.EasySP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the own organization's products downloaded (DataDownloadActivity), then browsed, searched and viewed offline. */
@RunWith(RobolectricTestRunner.class)
public class MyProductsOfflineTest {

    /**
     * Reused by every download. A test that needs another id copies it with new Intent(start)
     * instead of changing it.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        // The database singleton keeps the context of an earlier test's application.
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting it to null makes the next getInstance create a new instance bound to this test's
        // application.
        instance.set(null, null);
        TestSupport.server();
        // The download requests need a logged-in session, so the login happens before any activity
        // is built.
        TestSupport.logIn(1);
        // As MainActivity.openMyProducts gives them for Anna Keller (organization 1, Acme).
        start = new Intent(RuntimeEnvironment.getApplication(), DataDownloadActivity.class)
                .putExtra("orgName", "Acme").putExtra("orgId", 1L);
    }

    @After
    public void tearDown() {
        // Starts the server again, because some tests stop it to simulate failures.
        StubServer.start();
        String seed = System.getProperty("dial0.seed");
        // The property is only set by serveSixtyOneMoreProducts, so the other tests skip this
        // cleanup.
        if (seed != null) {   // back to the seed of the other tests
            File dir = new File(seed).getParentFile();
            // The link is deleted first, then the seed file, then the directory. File.delete fails
            // on a non-empty directory, so this order is needed. Deleting a symbolic link removes
            // only the link, not the served image folder.
            new File(dir, "files").delete();
            new File(seed).delete();
            dir.delete();
            System.clearProperty("dial0.seed");
            // The restart makes the server load its default seed again now that the property is
            // cleared.
            StubServer.stop();
            StubServer.start();
        }
    }

    /** Restarts the stand-in server on the seed plus 60 more products of organization 1 (no images) and one whose image host refuses. */
    private static void serveSixtyOneMoreProducts() throws Exception {
        File dir = Files.createTempDirectory("seed").toFile();
        // The file lives in a fresh temporary directory, so the link and the seed cannot clash
        // with another run.
        File file = new File(dir, "seed.json");
        // The server serves the images of the files/ folder beside its seed.
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File("stubs/server/files").getAbsoluteFile().toPath());
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(
                new File("stubs/server/seed.json").toPath()), "UTF-8"), JsonObject.class);
        // Adds 61 products with ids x101 to x161, all under leaf n109 and all without images.
        for (int i = 1; i <= 61; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", "x" + (100 + i));
            p.addProperty("organizationId", 1);
            p.addProperty("name", "Filler Rod " + i);
            p.addProperty("leafId", "n109");
            p.add("imgUrls", new JsonArray());
            seed.getAsJsonArray("products").add(p);
        }
        // Only the last product, x161, gets an image URL. Its host refuses the connection, so the
        // download fails after the earlier products' images are saved.
        seed.getAsJsonArray("products").get(seed.getAsJsonArray("products").size() - 1).getAsJsonObject()
                .getAsJsonArray("imgUrls").add("http://127.0.0.1:1/files/images/rod.png");
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        // The server reads its seed from this property when it starts, so it is stopped and
        // started to load the new file.
        System.setProperty("dial0.seed", file.getPath());
        StubServer.stop();
        StubServer.start();
        // Logs in again on the restarted server before the next download.
        TestSupport.logIn(1);
    }

    /** From here on the app's requests whose URL contains part get this error status and an error body as the server's. */
    private static void answer(String part, int status) {
        // Builds a new client from the existing one with one extra interceptor. A request whose
        // URL contains part gets a local reply with the given status and a JSON error body, and
        // never reaches the server. Every other request goes on unchanged.
        OkHttpClient client = ((OkHttpClient) ApplicationController.retrofit.callFactory()).newBuilder().addInterceptor(chain ->
                !chain.request().url().toString().contains(part) ? chain.proceed(chain.request())
                        : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("Error")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                "{\"status\":" + status + ",\"responseCode\":0,\"message\":\"Error\"}")).build()).build();
        // ApplicationController.retrofit is static, so the app's later requests go through the new
        // client.
        ApplicationController.retrofit = ApplicationController.retrofit.newBuilder().client(client).build();
    }

    private static EasySP sp() {
        return EasySP.init(RuntimeEnvironment.getApplication());
    }

    private static DatabaseAccess db() {
        // Every call opens the database, so callers never need to check whether it is already
        // open.
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        // Reads the first column of each row as a string; a SQL NULL comes back as null.
        Cursor c = db().database.rawQuery(sql, null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /** Runs the download to its "Done" dialog and returns the activity. */
    private Activity download() throws Exception {
        Activity activity = Robolectric.buildActivity(DataDownloadActivity.class, start).setup().get();
        // Waits for either the success dialog or any dialog that mentions a failure. Tests that
        // expect a failure then check the exact text.
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Done") || TestSupport.dialogText().contains("fail"));
        return activity;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the work the click posted to the main looper, such as saving the sync date or
        // starting the next activity, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the visible TextViews with the given id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out, null);
        return out;
    }

    /**
     * Searches the same visible subtree as texts and returns the first view whose text matches
     * exactly.
     */
    private static View find(View root, int id, String text) {
        List<View> hit = new ArrayList<>();
        collect(root, id, new ArrayList<String>(), hit);
        for (View v : hit) {
            if (((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        // The message lists the texts that are visible, which helps when a label has changed.
        throw new AssertionError("no view with text " + text + " in " + texts(root, id));
    }

    /**
     * Walks the tree depth first in child order, which gives layout order. It stops at any view
     * that is not VISIBLE, because its children cannot be seen either.
     */
    private static void collect(View v, int id, List<String> out, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
            // views is null when only the texts are wanted.
            if (views != null) {
                views.add(v);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out, views);
            }
        }
    }

    private static View top(Activity a) {
        ViewGroup frame = a.findViewById(R.id.frameLayout1);
        // The last child of the frame is the level added most recently, which is the one on
        // screen.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void downloadStoresNodesProductsAndImagesThenOpensTheOfflineScreen() throws Exception {
        Activity activity = download();
        assertEquals("Done Products download completed.", TestSupport.dialogText());
        assertTrue(sp().getBoolean("isDataDownload"));
        // All nine nodes n101 to n109 are stored, sorted here by their server id.
        assertEquals(Arrays.asList("n101", "n102", "n103", "n104", "n105", "n106", "n107", "n108", "n109"),
                column("select SERVER_ID from MY_NODES order by SERVER_ID"));
        assertEquals(Arrays.asList("p101", "p102", "p103", "p104", "p105"),
                column("select SERVER_ID from MY_PRODUCTS order by SERVER_ID"));
        // A product's controls are stored as a JSON array of name/value pairs.
        assertEquals("[{\"name\":\"Cable length\",\"value\":\"3 m\"}]",
                column("select CONTROLS from MY_PRODUCTS where SERVER_ID = 'p104'").get(0));
        // Local image URLs are file URIs in files/imagesx, named after the served file.
        List<String> local = db().getProductsByLeafNode("n104").get(0).getLocalImgUrls();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imagesx");
        assertEquals(Arrays.asList(Uri.fromFile(new File(dir, "mig200-front.png")).toString(),
                Uri.fromFile(new File(dir, "mig200-side.png")).toString()), local);
        File served = new File("stubs/server/files/images/mig200-front.png");
        // Equal sizes show the file was saved in full.
        assertEquals(served.length(), new File(dir, "mig200-front.png").length());
        // Five image files are saved across all products.
        assertEquals(5, dir.list().length);
        // p105 has no images, so its column stays NULL instead of holding an empty list.
        assertNull(column("select LOCAL_IMG_URLS from MY_PRODUCTS where SERVER_ID = 'p105'").get(0));
        // The sync date is saved only when the success dialog is confirmed, so it is still empty
        // here.
        assertEquals("", sp().getString("lastSyncedDate", ""));

        confirm();
        String synced = sp().getString("lastSyncedDate", "");
        assertFalse(synced.isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrganizationDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Acme", next.getStringExtra("orgName"));
        assertEquals(1L, next.getLongExtra("orgId", 0));
        // The offline screen gets the same date that was just saved.
        assertEquals(synced, next.getStringExtra("lastSynced"));
        assertTrue(activity.isFinishing());

        // "My products" browses this data for a user of Acme; a user of another organization downloads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyProducts).performClick();
        assertEquals(MyOrganizationDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Switches to a user of organization 2. The same button now starts a download for that
        // organization instead of opening the offline data of organization 1.
        TestSupport.logIn(3);
        main.findViewById(R.id.btnMyProducts).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("orgId", 0));
        assertEquals("Borealis Tools", next.getStringExtra("orgName"));
    }

    @Test
    public void withoutNetworkTheOldDataStaysAndAFailingServerClearsItAndResetsTheFlag() throws Exception {
        download();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imagesx");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(DataDownloadActivity.class, start).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("No Internet"));
        // Without a connection nothing is deleted: the 9 nodes, 5 products and the flag from the
        // first download remain.
        assertEquals(9, column("select SERVER_ID from MY_NODES").size());
        assertEquals(5, column("select SERVER_ID from MY_PRODUCTS").size());
        assertTrue(sp().getBoolean("isDataDownload"));
        confirm();
        assertTrue(offline.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the server stopped the requests fail, which takes the failure path.
        StubServer.stop();
        Activity failed = Robolectric.buildActivity(DataDownloadActivity.class, start).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().contains("fail"));
        assertEquals("Data download fail Try again or contact admin", TestSupport.dialogText());
        assertFalse(sp().getBoolean("isDataDownload"));
        // The failure empties both tables but leaves the five image files on disk.
        assertTrue(column("select SERVER_ID from MY_NODES").isEmpty());
        assertTrue(column("select SERVER_ID from MY_PRODUCTS").isEmpty());
        assertEquals(5, dir.list().length);
        confirm();
        assertTrue(failed.isFinishing());
        // After a failure, confirming the dialog only closes the activity and opens nothing.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /** The download's OK, then the offline screen with the extras the download gives it. */
    private Activity openOffline() throws Exception {
        Activity downloaded = download();
        confirm();
        Activity activity = Robolectric.buildActivity(MyOrganizationDataActivity.class,
                shadowOf(downloaded).getNextStartedActivity()).setup().get();
        // Lets the fragment transactions and list bindings posted during setup finish.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View root, int id, String text) {
        find(root, id, text).performClick();
        // Idles the main looper so the new level or breadcrumb is laid out before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseShowsTheDownloadedTreeUnderBreadcrumbsAndALeafsProducts() throws Exception {
        Activity a = openOffline();
        assertEquals("Acme", ((TextView) a.findViewById(R.id.tvCompanyName)).getText().toString());
        assertEquals("Last synced: " + sp().getString("lastSyncedDate", ""),
                ((TextView) a.findViewById(R.id.tvLastSynced)).getText().toString());
        View crumbs = a.findViewById(R.id.rvBreadScrumb);
        // At the root the breadcrumb holds only "Home".
        assertEquals(Arrays.asList("Home"), texts(crumbs, R.id.tvDisplayName));
        assertEquals(Arrays.asList("Welding Machines", "Consumables", "Spare Parts"), texts(top(a), R.id.tvNode));

        click(top(a), R.id.tvNode, "Welding Machines");
        assertEquals(Arrays.asList("MIG Welders", "TIG Welders", "Accessories"), texts(top(a), R.id.tvNode));
        ((View) find(top(a), R.id.tvNode, "Accessories").getParent()).performClick();   // the row
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Torches"), texts(top(a), R.id.tvNode));
        click(top(a), R.id.tvNode, "Torches");
        // A leaf shows its products instead of child nodes.
        assertEquals(Arrays.asList("Torch MB 15"), texts(top(a), R.id.tvProductName));
        assertEquals(Arrays.asList("Home", "Welding Machines", "Accessories", "Torches"), texts(crumbs, R.id.tvDisplayName));

        click(top(a), R.id.tvProductName, "Torch MB 15");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(MyProductViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("normal", view.getStringExtra("type"));
        assertEquals("p104", ((List<ProductPojo>) view.getSerializableExtra("products")).get(0).getId());
        // Back removes one level: the leaf's products disappear and the breadcrumb loses its last
        // entry.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Torches"), texts(top(a), R.id.tvNode));
        assertEquals(Arrays.asList("Home", "Welding Machines", "Accessories"), texts(crumbs, R.id.tvDisplayName));

        // Clicking a breadcrumb jumps back to that level and removes the entries after it.
        click(crumbs, R.id.tvDisplayName, "Welding Machines");
        assertEquals(Arrays.asList("MIG Welders", "TIG Welders", "Accessories"), texts(top(a), R.id.tvNode));
        assertEquals(Arrays.asList("Home", "Welding Machines"), texts(crumbs, R.id.tvDisplayName));
        click(crumbs, R.id.tvDisplayName, "Home");
        click(top(a), R.id.tvNode, "Spare Parts");
        // A node with neither children nor products only shows a toast, and the breadcrumb stays
        // at "Home".
        assertEquals("not found", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Home"), texts(crumbs, R.id.tvDisplayName));
    }

    @Test
    public void searchOfThreeOrMoreCharactersListsProductsByNameOrControls() throws Exception {
        MyOrganizationDataActivity a = (MyOrganizationDataActivity) openOffline();
        // The field is set when the options menu is created, so it must exist before a query can
        // be typed.
        assertNotNull("the search of the options menu", a.search);
        // Two characters are rejected with a toast, and the tree stays as it was.
        a.search.setQuery("25", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter minimum 3 chars", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Welding Machines", "Consumables", "Spare Parts"), texts(top(a), R.id.tvNode));

        a.search.setQuery("250", true);
        shadowOf(Looper.getMainLooper()).idle();
        // MIG 250 Pro by its name, the electrode by its control "Pack: 250 pieces".
        assertEquals(Arrays.asList("MIG 250 Pro", "Rutile Electrode 2.5 Mm"), texts(top(a), R.id.tvProductName));
        // The query itself becomes the breadcrumb entry after "Home".
        assertEquals(Arrays.asList("Home", "250"), texts(a.findViewById(R.id.rvBreadScrumb), R.id.tvDisplayName));
        click(top(a), R.id.tvProductName, "Rutile Electrode 2.5 Mm");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(MyProductViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("search", view.getStringExtra("type"));
        assertEquals("250", view.getStringExtra("text"));
        // Position 1 is the second result, the one that was clicked.
        assertEquals(1, view.getIntExtra("position", -1));
    }

    /** The page of the pager's current product. */
    private static View page(MyProductViewActivity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Each page fragment is matched by the "test" argument, which holds its index in the
            // pager.
            if (f.getArguments().getInt("test") == pager.getCurrentItem()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    @Test
    public void productViewShowsLocalImagesAndControlsWithNoServer() throws Exception {
        download();
        List<ProductPojo> products = db().getProductsByLeafNode("n104");
        // With the server stopped, everything shown must come from the database and local files.
        StubServer.stop();
        // As MyProductAdapter gives them for the leaf "MIG Welders".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProductViewActivity.class)
                .putExtra("products", (Serializable) products).putExtra("position", 0).putExtra("orgId", 1L)
                .putExtra("type", "normal").putExtra("text", "n104");
        MyProductViewActivity a = Robolectric.buildActivity(MyProductViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(a);
        assertEquals(Arrays.asList("MIG 200 Compact"), texts(page, R.id.tvProductName));
        assertEquals(Arrays.asList("Welding Current", "Input Voltage", "Weight", "Manual"), texts(page, R.id.tvTitle));
        // The value of a control that holds a link is shown as "Click Here".
        assertEquals(Arrays.asList("30-200 A", "230 V", "14 kg", "Click Here"), texts(page, R.id.tvValue));
        ViewPager images = page.findViewById(R.id.pagerImages);
        ImageView image = images.findViewById(R.id.product_image);
        TestSupport.waitFor(() -> image.getDrawable() != null);   // decoded from files/imagesx
        assertEquals(2, images.getAdapter().getCount());
        find(page, R.id.tvValue, "Click Here").performClick();
        // Clicking that value opens the link as the intent's data.
        assertEquals(Uri.parse("http://acme-welding.example/manuals/mig200"), shadowOf(a).getNextStartedActivity().getData());

        image.performClick();
        Intent visual = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), visual.getComponent().getClassName());
        List<String> local = (List<String>) visual.getSerializableExtra("imgUrls");
        // The photo viewer gets the local file URIs, not server URLs.
        assertEquals(products.get(0).getLocalImgUrls(), local);
        assertTrue(new File(Uri.parse(local.get(1)).getPath()).isFile());

        // From the search "250" (FragmentMyProducts, type "search"): the electrode has no image.
        intent.putExtra("type", "search").putExtra("text", "250").putExtra("position", 1).removeExtra("products");
        a = Robolectric.buildActivity(MyProductViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = page(a);
        assertEquals(Arrays.asList("Rutile Electrode 2.5 mm"), texts(page, R.id.tvProductName));
        assertEquals(Arrays.asList("2.5 mm", "250 pieces"), texts(page, R.id.tvValue));
        // On the last of the two results, only the left indicator is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgLeftIndicator).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgRightIndicator).getVisibility());
        page.findViewById(R.id.product_image).performClick();
        // A product without images answers an image click with a dialog instead of the photo
        // viewer.
        assertEquals("No Image No Image Found !", TestSupport.dialogText());
    }

    @Test
    public void aControlWithoutAValueIsShownAsText() {
        // A control that has a name but no value.
        ProductPojo product = new Gson().fromJson("{\"id\":\"p1\",\"name\":\"Rod\",\"controls\":[{\"name\":\"duty cycle\"}]}", ProductPojo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProductViewActivity.class)
                .putExtra("products", new ArrayList<>(Arrays.asList(product))).putExtra("type", "normal");
        MyProductViewActivity a = Robolectric.buildActivity(MyProductViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Its name is shown as a title with each word capitalized, so "duty cycle" becomes "Duty
        // Cycle".
        assertEquals(Arrays.asList("Duty Cycle"), texts(page(a), R.id.tvTitle));
    }

    @Test
    public void playedSlideshowMovesOnePageEachPeriodAndWraps() throws Exception {
        download();
        // Sets the static slide period to 3000 ms before the activity is built, so the slideshow
        // uses that period.
        ConstantsViewPager.timerTime = 3000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProductViewActivity.class)
                .putExtra("orgId", 1L).putExtra("type", "search").putExtra("text", "welding current");
        MyProductViewActivity a = Robolectric.buildActivity(MyProductViewActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        // Three downloaded products match the text "welding current".
        assertEquals(3, pager.getAdapter().getCount());
        a.findViewById(R.id.imgPlayStop).performClick();
        // Timing starts at the first move so the start-up delay is not measured.
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
        long moved = System.currentTimeMillis();
        TestSupport.waitFor(() -> pager.getCurrentItem() == 2);
        long period = System.currentTimeMillis() - moved;
        // The bounds of 1000 to 5000 ms allow for polling delay around the 3000 ms period.
        assertTrue("next page after " + period + " ms", period > 1000 && period < 5000);
        // After the last page the slideshow wraps back to the first one.
        TestSupport.waitFor(() -> pager.getCurrentItem() == 0);
        // Clicking again stops the slideshow so its timer does not keep running after the test.
        a.findViewById(R.id.imgPlayStop).performClick();
    }

    @Test
    public void anImageIsFetchedByItsPathUnderTheBaseUrl() throws Exception {
        // The relative path is resolved against the Retrofit base URL. The test compares the byte
        // count with the file the server reads.
        okhttp3.ResponseBody body = ApplicationController.retrofit.create(ImageApi.class).getImage("files/images/mig200-front.png").execute().body();
        assertNotNull(body);
        assertEquals(new File("stubs/server/files/images/mig200-front.png").length(), body.bytes().length);
    }

    @Test
    public void productsComePageByPageAndAFailingImageLeavesTheRowsAndEarlierFiles() throws Exception {
        serveSixtyOneMoreProducts();
        Activity activity = download();
        assertEquals("Data download fail Try again or contact admin", TestSupport.dialogText());
        assertFalse(sp().getBoolean("isDataDownload"));
        assertEquals(9, column("select SERVER_ID from MY_NODES").size());
        List<String> ids = column("select SERVER_ID from MY_PRODUCTS order by ID");
        // 5 seed products plus 61 added make 66 rows, all distinct. Pages are neither repeated nor
        // skipped, and x161 is stored last.
        assertEquals(66, ids.size());
        assertEquals(66, new HashSet<>(ids).size());
        assertEquals("x161", ids.get(65));
        assertEquals(Arrays.asList("p101", "p102", "p103", "p104"),
                column("select SERVER_ID from MY_PRODUCTS where LOCAL_IMG_URLS is not null order by ID"));
        // The files saved before the failing image remain.
        assertEquals(5, new File(RuntimeEnvironment.getApplication().getFilesDir(), "imagesx").list().length);
        confirm();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aProductPageAnsweredWithAnErrorStatusEndsTheDownloadAsFailed() throws Exception {
        // Simulates a finished download of organization 2, which this download must clear.
        sp().putBoolean("isDataDownload", true);   // another organization's download, cleared by this one
        sp().put("dataDownloadOrgId", 2L);
        // Only the request for this exact product page fails; all other requests pass through.
        answer("v1/products?projection=detail&size=50&page=1", 500);
        Activity activity = Robolectric.buildActivity(DataDownloadActivity.class, start).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Error"));
        assertEquals("Error Something went Wrong please try again", TestSupport.dialogText());
        // The products already stored remain after the error.
        assertEquals(5, column("select SERVER_ID from MY_PRODUCTS").size());
        assertFalse(sp().getBoolean("isDataDownload"));
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNodeRequestAnsweredWithAnErrorStatusSaysSoAndCloses() throws Exception {
        // An organization the server does not have: 404, a status with no message of its own.
        Activity gone = Robolectric.buildActivity(DataDownloadActivity.class, new Intent(start).putExtra("orgId", 99L)).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().contains("fail"));
        confirm();
        assertTrue(gone.isFinishing());

        // Every node request now gets status 500, which the app reports as an internal server
        // error.
        answer("v1/nodes", 500);
        Activity failed = Robolectric.buildActivity(DataDownloadActivity.class, start).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Internal server error"));
        confirm();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void anImageThatCannotBeWrittenFailsTheDownloadAndIsNotRecorded() throws Exception {
        // A folder in the way of the first image: its write fails, as on a full disk.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "imagesx/mig200-front.png").mkdirs());
        download();
        assertEquals("Data download fail Try again or contact admin", TestSupport.dialogText());
        // p101's image failed, so its row gets no local URLs.
        assertNull(column("select LOCAL_IMG_URLS from MY_PRODUCTS where SERVER_ID = 'p101'").get(0));
    }
}
