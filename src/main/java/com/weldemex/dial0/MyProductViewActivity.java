/*
 * Full-screen pager of product pages, one MyProductViewFragment per product, with a cube
 * transition, left/right arrows and an optional timed slideshow. onCreate fills alProducts from
 * the "products" extra ("normal") or a database name search ("search"), sets NUM_PAGES from its
 * size and opens at the "position" extra. A page-change listener keeps currentPosition and the
 * arrows in step with the shown page. The play/stop button starts or cancels a Timer whose task
 * posts a page step to a main-thread Handler. pauseBackground and touch let other code stop the
 * slideshow or toggle the control bar.
 */
package com.weldemex.dial0;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eftimoff.viewpagertransformers.CubeOutTransformer;
import com.weldemex.dial0.constants.ConstantsViewPager;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.fragments.MyProductViewFragment;
import com.weldemex.dial0.interfaces.Communicator;
import com.weldemex.dial0.interfaces.MyTouchListner;
import com.weldemex.dial0.pojo.ProductPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyProductViewActivity extends FragmentActivity implements View.OnClickListener, Communicator, MyTouchListner {
    /**
     * The trailing spaces pad the gap before the seconds, so 5000 ms shows "Slide Show      5
     * Sec.".
     */
    String slideShow = "Slide Show      ";
    ImageView imgMinus, imgPlayStop, imgPlus, imgLeftIndicator, imgRightIndicator;
    /**
     * The number of product pages to show.
     */
    private int NUM_PAGES = 0;
    /**
     * A cancelled java.util.Timer rejects new tasks, so each press of play builds a new one.
     */
    Timer swipeTimer;
    RelativeLayout rlSlideShowLayout;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next products.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    /**
     * Current page; the slideshow moves to the one after it. It is updated by both swipes and the
     * timer.
     */
    public int currentPosition = 0;
    TextView tvSlideShow;
    List<ProductPojo> alProducts = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product_view);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imgMinus = (ImageView) findViewById(R.id.imgMinus);
        imgPlayStop = (ImageView) findViewById(R.id.imgPlayStop);
        // The tag is the play/stop state read by onClick: "stop" means running, "play" means
        // stopped. It is reset to "play" at the end of onCreate, so the slideshow starts stopped.
        imgPlayStop.setTag("stop");
        imgPlus = (ImageView) findViewById(R.id.imgPlus);
        imgMinus.setOnClickListener(this);
        imgPlayStop.setOnClickListener(this);
        imgPlus.setOnClickListener(this);

        tvSlideShow = (TextView) findViewById(R.id.tvSlideShow);
        rlSlideShowLayout = (RelativeLayout) findViewById(R.id.rlSlideShowLayout);


        // timerTime is in milliseconds, and integer division gives whole seconds: 7000 shows 7.
        tvSlideShow.setText(slideShow + ConstantsViewPager.timerTime / 1000 + "  " + "Sec.");
        String type = getIntent().getStringExtra("type");

        currentPosition = getIntent().getIntExtra("position", 0);
        imgLeftIndicator = (ImageView) findViewById(R.id.imgLeftIndicator);
        imgRightIndicator = (ImageView) findViewById(R.id.imgRightIndicator);
        imgLeftIndicator.setOnClickListener(this);
        imgRightIndicator.setOnClickListener(this);

        // A missing "type" extra throws NullPointerException here; any other value leaves
        // alProducts empty and NUM_PAGES 0.
        if(type.equalsIgnoreCase("normal")){
            alProducts = (List<ProductPojo>) getIntent().getSerializableExtra("products");
            // Runs while NUM_PAGES is still 0, so the left arrow is always hidden, and the right
            // one hides only for a single product (0 == size-1). Example: with 5 products, left is
            // hidden and right is visible.
            toggleArrowVisibility(NUM_PAGES==0, NUM_PAGES==(alProducts.size()-1));
            NUM_PAGES = alProducts.size();

        }else if(type.equalsIgnoreCase("search")){
            String text = getIntent().getStringExtra("text");
            // The database is opened only for the search and closed once the results replace
            // alProducts.
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
            databaseAccess.open();
            alProducts = databaseAccess.searchProductsByName(text);
            toggleArrowVisibility(NUM_PAGES==0, NUM_PAGES==(alProducts.size()-1));
            NUM_PAGES = alProducts.size();
            databaseAccess.close();
        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // getItem reads alProducts and getCount reads NUM_PAGES, so both must be set before
        // setAdapter.
        mPagerAdapter = new MyProductViewActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With 4 products, page 0 hides the left arrow and page 3 hides the right.
                toggleArrowVisibility(position==0, position==alProducts.size()-1);

                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new CubeOutTransformer());
        // The listener is registered first, so a non-zero start position fires onPageSelected and
        // sets the arrows and currentPosition. A start at 0 fires nothing.
        mPager.setCurrentItem(currentPosition);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                if (currentPosition == NUM_PAGES) {
                    currentPosition = 0;
                }
                mPager.setCurrentItem(currentPosition++, true);
            }
        };
        // Creating a Timer here gives onDestroy and onBackPressed a non-null timer to cancel even
        // if play is never pressed.
        swipeTimer = new Timer();
        imgPlayStop.setTag("play");
        imgPlayStop.setImageResource(R.drawable.play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        swipeTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back cancels the timer and finishes only when swipeTimer is non-null.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgMinus) {
            // Steps down by 1000 ms with a floor of 3000: 4000 becomes 3000, and 3000 stays.
            // timerTime is a static field, so the value outlives this activity.
            if (ConstantsViewPager.timerTime <= 3000) {
                ConstantsViewPager.timerTime = 3000;
            } else {
                ConstantsViewPager.timerTime = ConstantsViewPager.timerTime - 1000;
            }
            tvSlideShow.setText(slideShow + ConstantsViewPager.timerTime / 1000 + "  " + "Sec.");
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {

                    if (currentPosition == NUM_PAGES) {
                        currentPosition = 0;
                    }
                    mPager.setCurrentItem(currentPosition++, true);
                }
            };
        } else if (v.getId() == R.id.imgPlus) {
            // Steps up by 1000 ms with a ceiling of 10000: 9000 becomes 10000, and 10000 stays.
            if (ConstantsViewPager.timerTime >= 10000) {
                ConstantsViewPager.timerTime = 10000;
            } else {
                ConstantsViewPager.timerTime = ConstantsViewPager.timerTime + 1000;
            }
            tvSlideShow.setText(slideShow + ConstantsViewPager.timerTime / 1000 + "  " + "Sec.");
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {

                    if (currentPosition == NUM_PAGES) {
                        currentPosition = 0;
                    }
                    mPager.setCurrentItem(currentPosition++, true);
                }
            };
        } else if (v.getId() == R.id.imgPlayStop) {
            if (imgPlayStop.getTag().equals("stop")) {

                if (swipeTimer != null) {
                    // Cancelling stops further ticks, but an Update already posted to the Handler
                    // still runs.
                    swipeTimer.cancel();
                    imgPlayStop.setTag("play");
                    imgPlayStop.setImageResource(R.drawable.play);
                }
            } else if (imgPlayStop.getTag().equals("play")) {
                final Handler handler = new Handler();
                final Runnable Update = new Runnable() {
                    public void run() {

                        // currentPosition is the page shown (set by onPageSelected): move on by one,
                        // wrapping after the last page.
                        if (++currentPosition == NUM_PAGES) {
                            currentPosition = 0;
                        }
                        // Smooth-scrolls to the new page; onPageSelected then writes the same
                        // index back. Example: with 3 pages at page 2, ++ gives 3, which equals
                        // NUM_PAGES, so it wraps to 0.
                        mPager.setCurrentItem(currentPosition, true);
                    }
                };
                swipeTimer = new Timer();
                // The first step comes after 1000 ms, then one every timerTime ms as read now, so
                // +/- changes apply at the next play. Ticks run on the Timer thread and are posted
                // to the Handler, because the pager must change on the main thread.
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 1000, ConstantsViewPager.timerTime);
                imgPlayStop.setTag("stop");
                imgPlayStop.setImageResource(R.drawable.stop);
            }
        } else if (v.getId() == R.id.imgLeftIndicator) {
            // Moves one page, the same as a swipe, so onPageSelected updates currentPosition and the
            // arrows.
            mPager.arrowScroll(View.FOCUS_LEFT);
        } else if (v.getId() == R.id.imgRightIndicator) {
            mPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * A pager adapter that represents one MyProductViewFragment per product, in
     * sequence.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter drops fragments for pages out of range and saves their state,
         * so a page's fragment can be rebuilt from getItem's arguments.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyProductViewFragment myProductViewFragment = new MyProductViewFragment();
            android.os.Bundle args = new android.os.Bundle();
            // The page index goes in as "test", the intent's "orgId" (default 0) as "orgId", and
            // the product as "productPojo".
            args.putInt("test", position);
            args.putLong("orgId", getIntent().getLongExtra("orgId", 0));

            // position ranges over 0 to NUM_PAGES-1, which matches the list indices since
            // NUM_PAGES is the list size.
            args.putSerializable("productPojo", alProducts.get(position));
            myProductViewFragment.setArguments(args);
            return myProductViewFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void pauseBackground() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            imgPlayStop.setTag("play");
            imgPlayStop.setImageResource(R.drawable.play);
        }
    }

    @Override
    public void touch() {
        // Toggles the control bar: INVISIBLE slides it up into view, VISIBLE slides it down and
        // hides it, and GONE matches neither branch.
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        if (rlSlideShowLayout.getVisibility() == View.INVISIBLE) {
            rlSlideShowLayout.setVisibility(View.VISIBLE);
            rlSlideShowLayout.setAnimation(slideUp);
        } else if (rlSlideShowLayout.getVisibility() == View.VISIBLE) {

            rlSlideShowLayout.setAnimation(slideDown);
            rlSlideShowLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each arrow is hidden when its flag is true; INVISIBLE keeps its layout space, so the other
     * views do not shift.
     */
    public void toggleArrowVisibility(boolean isFirstPositon, boolean isLastPositon){
        if(isFirstPositon == true){
            imgLeftIndicator.setVisibility(View.INVISIBLE);
        }else{
            imgLeftIndicator.setVisibility(View.VISIBLE);
        }

        if(isLastPositon == true){
            imgRightIndicator.setVisibility(View.INVISIBLE);
        }else{
            imgRightIndicator.setVisibility(View.VISIBLE);
        }
    }
}
