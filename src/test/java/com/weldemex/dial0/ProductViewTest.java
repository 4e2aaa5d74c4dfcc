/*
 * Robolectric tests for ProductViewActivity, which pages through a product list it receives by
 * intent, and for the PhotoViewActivity it opens for an image. setUp logs in as user 3, resets the
 * shared slideshow period and fetches the products of leaf n104 of organization 1 through
 * ProductApi. open then starts the view with that list, a position and orgId 1. current forces a
 * layout and returns the pager fragment that is visible to the user, and page reads the product
 * name, images, control rows and heart from that fragment's view. Favourites are checked against
 * the server through FavouriteApi.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.api.ProductApi;
import com.weldemex.dial0.constants.ConstantsViewPager;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ControlsPojo;
import com.weldemex.dial0.pojo.FavouriteProductPojo;
import com.weldemex.dial0.pojo.ProductPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.weldemex.dial0.OrganizationTreeTest.listOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 3 and 4: the product view (pager, images, controls, slideshow, heart) and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProductViewTest {

    List<ProductPojo> products;
    ProductViewActivity activity;
    ViewPager pager;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.logIn(3);
        // timerTime is static and survives between tests; the period test leaves it at 3000, and
        // the label tests expect to start from 5 seconds.
        ConstantsViewPager.timerTime = 5000;
        // What ProductAdapter hands on for the leaf "MIG Welders" of Acme (org 1).
        products = ApplicationController.retrofit.create(ProductApi.class)
                .getProductsByOrgIdAndLeafId(1, "n104", "detail", 1000, 0).blockingFirst().getEmbedded().getProducts();
    }

    void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductViewActivity.class);
        // The cast picks the Serializable overload of putExtra; a List is not statically
        // Serializable.
        intent.putExtra("products", (Serializable) products);
        intent.putExtra("position", position);
        intent.putExtra("orgId", 1L);
        activity = Robolectric.buildActivity(ProductViewActivity.class, intent).setup().get();
        pager = activity.findViewById(R.id.pager);
    }

    static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View page(FragmentActivity activity) {
        return current(activity).getView();
    }

    /** The pager's current fragment, after a layout pass. */
    static Fragment current(FragmentActivity activity) {
        // The ViewPager only creates its pages during layout, so the decor view is measured and
        // laid out before the fragments are searched.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager adapter marks only the primary page as visible to the user; pages kept on
            // either side have views but no such hint.
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no current page");
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static int drawable(ImageView view) {
        // The resource id the drawable was loaded from, which lets the icon be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensAtTheTappedProductSwipesAndShowsImagesDotsAndControls() {
        open(1);
        assertEquals("MIG 250 Pro", text(page(activity), R.id.tvProductName));
        // From position 1 the left arrow moves to product 0.
        click(activity.findViewById(R.id.imgLeftIndicator));
        View page = page(activity);
        assertEquals("MIG 200 Compact", text(page, R.id.tvProductName));

        ViewPager images = page.findViewById(R.id.pagerImages);
        ViewGroup dots = page.findViewById(R.id.dots_indicator);
        // Two images give two dot views; selecting image 1 must select dot 1 and deselect dot 0.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        images.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        LinearLayout rows = page.findViewById(R.id.llData);
        assertEquals(4, rows.getChildCount());
        assertEquals("Welding Current", text(rows.getChildAt(0), R.id.tvTitle));
        assertEquals("30-200 A", text(rows.getChildAt(0), R.id.tvValue));
        // A control whose value is a link is shown as "Click Here"; tapping it starts an
        // ACTION_VIEW intent with the URL.
        assertEquals("Click Here", text(rows.getChildAt(3), R.id.tvValue));
        click(rows.getChildAt(3).findViewById(R.id.tvValue));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://acme-welding.example/manuals/mig200", link.getDataString());
    }

    @Test
    public void aControlWithoutAValueIsShownAsText() {
        // Changes the list fetched in setUp; the next test fetches it again, so the change does
        // not carry over. The bare name is shown as the title "Duty Cycle".
        products.get(0).getControls().add(new Gson().fromJson("{\"name\":\"duty cycle\"}", ControlsPojo.class));
        open(0);
        LinearLayout rows = page(activity).findViewById(R.id.llData);
        assertEquals(5, rows.getChildCount());
        assertEquals("Duty Cycle", text(rows.getChildAt(4), R.id.tvTitle));
    }

    @Test
    public void slideshowPeriodStepsBetweenThreeAndTenSeconds() {
        open(0);
        TextView label = activity.findViewById(R.id.tvSlideShow);
        assertTrue(label.getText().toString().endsWith(" 5  Sec."));
        // Seven clicks up from 5 and nine down from 10 are more than either bound needs, so the
        // label must stop at 10 and at 3.
        for (int i = 0; i < 7; i++) {
            click(activity.findViewById(R.id.imgPlus));
        }
        assertTrue(label.getText().toString().endsWith(" 10  Sec."));
        for (int i = 0; i < 9; i++) {
            click(activity.findViewById(R.id.imgMinus));
        }
        assertTrue(label.getText().toString().endsWith(" 3  Sec."));
        // The last value shown, 3 seconds, is kept as 3000 ms in the static timerTime.
        assertEquals(3000, ConstantsViewPager.timerTime);
    }

    @Test
    public void playedSlideshowMovesOnePageEachPeriodAndWrapsAround() throws Exception {
        open(0);
        // Two clicks down from 5 seconds set a 3-second period.
        click(activity.findViewById(R.id.imgMinus));
        click(activity.findViewById(R.id.imgMinus));
        ImageView play = activity.findViewById(R.id.imgPlayStop);
        click(play);
        assertEquals(R.drawable.stop, drawable(play));
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
        long moved = System.currentTimeMillis();
        TestSupport.waitFor(() -> pager.getCurrentItem() == 0);
        // Measures the step from page 1 back to page 0, which is the wrap around a list of two
        // products; the bounds 1000 and 5000 ms bracket the 3000 ms period.
        long period = System.currentTimeMillis() - moved;
        assertTrue("next page after " + period + " ms", period > 1000 && period < 5000);
        click(play);
        assertEquals(R.drawable.play, drawable(play));
    }

    @Test
    public void heartAddsTheFavouriteAndRemovesItAgain() throws Exception {
        // Lea's favourites of Acme hold MIG 200 Compact already; MIG 250 Pro is not one yet.
        open(1);
        final ImageView heart = page(activity).findViewById(R.id.imgFavorite);
        // MIG 250 Pro (p102) is not a favourite yet; p101 already is.
        assertEquals(R.drawable.favorite_empty, drawable(heart));
        click(heart);
        TestSupport.waitFor(() -> drawable(heart) == R.drawable.favorite_filled);
        assertEquals(listOf("p101", "p102"), favouritesOfAcme());

        // Opened again, the heart starts empty; the like answers with the favourite there is.
        activity.finish();
        open(1);
        final ImageView again = page(activity).findViewById(R.id.imgFavorite);
        // A newly opened view starts with an empty heart even though p102 is already a favourite.
        assertEquals(R.drawable.favorite_empty, drawable(again));
        click(again);
        TestSupport.waitFor(() -> drawable(again) == R.drawable.favorite_filled);
        // Liking a product that is already a favourite must leave one entry, not two.
        assertEquals(listOf("p101", "p102"), favouritesOfAcme());
        click(again);
        TestSupport.waitFor(() -> drawable(again) == R.drawable.favorite_empty);
        assertEquals(listOf("p101"), favouritesOfAcme());
    }

    /** Product ids of the caller's favourites of Acme, as the app's own API gives them. */
    static List<String> favouritesOfAcme() {
        List<String> ids = new ArrayList<>();
        for (FavouriteProductPojo f : ApplicationController.retrofit.create(FavouriteApi.class)
                .getFavouriteProductsByOrganizationId(1L, "detail", 100, 0).blockingFirst().getEmbedded().getFavouriteProducts()) {
            ids.add(f.getProductId());
        }
        // Sorted, so comparisons do not depend on the order the server returns them in.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void anImageOpensTheViewerAtThatImage() {
        open(0);
        ImageView play = activity.findViewById(R.id.imgPlayStop);
        // Starts the slideshow so that the assert below can show that tapping an image stops it.
        click(play);
        ViewPager images = page(activity).findViewById(R.id.pagerImages);
        // Pages are added in the order the pager creates them: the current one (0), then 1.
        click(images.getChildAt(1).findViewById(R.id.product_image));
        assertEquals(R.drawable.play, drawable(play));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        List<String> urls = (List<String>) intent.getSerializableExtra("imgUrls");
        assertEquals(products.get(0).getImgUrls(), urls);
        // The viewer receives all of product 0's image URLs and the tapped index, 1.
        assertEquals(1, intent.getIntExtra("imagePosition", -1));

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        Fragment shown = current(viewer);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        // The viewer opens at page 1, and the fragment shown there received URL 1 as
        // "localImgUrl".
        assertEquals(urls.get(1), shown.getArguments().getString("localImgUrl"));
        assertTrue(shown.getView().findViewById(R.id.imgView) instanceof PhotoView);
    }

    @Test
    public void arrowsHideAtTheEndsOfTheList() {
        open(1);
        View left = activity.findViewById(R.id.imgLeftIndicator), right = activity.findViewById(R.id.imgRightIndicator);
        assertEquals(View.VISIBLE, left.getVisibility());
        // INVISIBLE keeps the arrow's space in the layout; at the last position only the right
        // arrow is hidden, and at position 0 only the left one.
        assertEquals(View.INVISIBLE, right.getVisibility());
        click(left);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }
}
