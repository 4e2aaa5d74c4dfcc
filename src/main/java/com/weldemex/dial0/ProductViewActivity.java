/*
 * Pages through a list of products passed in the intent, one ProductViewFragment per product,
 * starting at a given position, with left and right arrows that hide at the ends. A slide show
 * advances the pager from a Timer whose task posts to a main-thread Handler, because the timer
 * thread must not touch views; play creates and schedules a fresh Timer, while stop,
 * pauseBackground, back and onDestroy cancel it. The minus and plus buttons change the shared
 * ConstantsViewPager.timerTime interval, and the imgPlayStop tag ("play" or "stop") records which
 * action the next tap performs. touch slides the control bar in or out.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eftimoff.viewpagertransformers.CubeOutTransformer;
import com.weldemex.dial0.constants.ConstantsViewPager;
import com.weldemex.dial0.fragments.ProductViewFragment;
import com.weldemex.dial0.interfaces.Communicator;
import com.weldemex.dial0.interfaces.MyTouchListner;
import com.weldemex.dial0.pojo.ProductPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProductViewActivity extends FragmentActivity implements View.OnClickListener, Communicator, MyTouchListner {

    ImageView imgMinus, imgPlayStop, imgPlus, imgLeftIndicator, imgRightIndicator;
    TextView tvSlideShow;
    RelativeLayout rlSlideShowLayout;
    /**
     * Label prefix; the interval in whole seconds is appended, so 5000 ms shows as "Slide Show
     * 5  Sec.".
     */
    String slideShow = "Slide Show      ";

    List<ProductPojo> alProducts = new ArrayList<>();
    /**
     * The number of product pages to show.
     */
    private int NUM_PAGES = 0;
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
     * Tracks the current page; the slide show moves to the one after it. onPageSelected
     * overwrites it after every swipe.
     */
    public int currentPosition = 0;
    /**
     * Recreated on every play, because a cancelled java.util.Timer rejects any further schedule
     * call.
     */
    Timer swipeTimer;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_view);

        imgMinus = (ImageView) findViewById(R.id.imgMinus);
        imgPlayStop = (ImageView) findViewById(R.id.imgPlayStop);
        imgPlayStop.setTag("stop");
        imgPlus = (ImageView) findViewById(R.id.imgPlus);
        imgMinus.setOnClickListener(this);
        imgPlayStop.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        tvSlideShow = (TextView) findViewById(R.id.tvSlideShow);
        rlSlideShowLayout = (RelativeLayout) findViewById(R.id.rlSlideShowLayout);
        tvSlideShow.setText(slideShow + (ConstantsViewPager.timerTime / 1000) + "  Sec.");

        // The starting page comes from the intent, defaulting to the first, and it also seeds
        // currentPosition for the slide show.
        currentPosition = getIntent().getIntExtra("position", 0);

        imgLeftIndicator = (ImageView) findViewById(R.id.imgLeftIndicator);
        imgRightIndicator = (ImageView) findViewById(R.id.imgRightIndicator);
        imgLeftIndicator.setOnClickListener(this);
        imgRightIndicator.setOnClickListener(this);
        // The "products" extra is required: if it is absent, alProducts is null and the size()
        // calls below throw.
        alProducts = (List<ProductPojo>) getIntent().getSerializableExtra("products");
        toggleArrowVisibility(NUM_PAGES == 0, NUM_PAGES == alProducts.size() - 1);
        // getCount returns this value, so the pager has one page per product.
        NUM_PAGES = alProducts.size();

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the left arrow on the first page and the right arrow on the last; with
                // three products, position 2 hides only the right one, and a single product hides
                // both.
                toggleArrowVisibility(position == 0, position == alProducts.size() - 1);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.addOnPageChangeListener(listener);
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new CubeOutTransformer());
        // Set after the adapter so the page at currentPosition exists when it is selected.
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

        // The slide show starts paused; the timer is only scheduled on play.
        swipeTimer = new Timer();
        imgPlayStop.setTag("play");
        imgPlayStop.setImageResource(R.drawable.play);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no further Update is posted to a pager whose activity is
        // destroyed.
        swipeTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Stops the slide show before closing so the timer does not keep posting page changes; the
        // default back handling is not called.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            finish();
        }
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imgMinus) {
            // Shortens the interval by one second, clamped at 3 seconds: 5000 becomes 4000 and
            // 3000 stays 3000. The new value is read only when play next schedules a timer, so a
            // running slide show keeps its old pace.
            if (ConstantsViewPager.timerTime <= 3000) {
                ConstantsViewPager.timerTime = 3000;
            } else {
                ConstantsViewPager.timerTime = ConstantsViewPager.timerTime - 1000;
            }
            tvSlideShow.setText(slideShow + (ConstantsViewPager.timerTime / 1000) + "  Sec.");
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
            // Lengthens the interval by one second, clamped at 10 seconds: 9000 becomes 10000 and
            // 10000 stays 10000.
            if (ConstantsViewPager.timerTime >= 10000) {
                ConstantsViewPager.timerTime = 10000;
            } else {
                ConstantsViewPager.timerTime = ConstantsViewPager.timerTime + 1000;
            }
            tvSlideShow.setText(slideShow + (ConstantsViewPager.timerTime / 1000) + "  Sec.");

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
            // A "stop" tag means the show is running, so this tap cancels the timer and turns the
            // button back into play.
            if (imgPlayStop.getTag().equals("stop")) {
                if (swipeTimer != null) {
                    swipeTimer.cancel();
                    imgPlayStop.setTag("play");
                    imgPlayStop.setImageResource(R.drawable.play);
                }
            } else if (imgPlayStop.getTag().equals("play")) {
                final Handler handler = new Handler();
                final Runnable Update = new Runnable() {
                    public void run() {
                        // currentPosition is the page shown (set by onPageSelected): move on by one.
                        if (++currentPosition == NUM_PAGES) {
                            currentPosition = 0;
                        }
                        // With three pages, a tick from page 1 goes to 2 and one from page 2 wraps
                        // to 0; the animated change fires onPageSelected, which stores the same
                        // index.
                        mPager.setCurrentItem(currentPosition, true);
                    }
                };

                // The first page change comes one second after play, then one every timerTime
                // milliseconds, using the value timerTime had at this moment.
                swipeTimer = new Timer();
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
            mPager.arrowScroll(ViewPager.FOCUS_LEFT);
        } else if (v.getId() == R.id.imgRightIndicator) {
            mPager.arrowScroll(ViewPager.FOCUS_RIGHT);
        }

    }

    /**
     * Lets other code stop the slide show through the Communicator interface; it cancels the timer
     * and resets the button so the next tap on it plays again.
     */
    @Override
    public void pauseBackground() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            imgPlayStop.setTag("play");
            imgPlayStop.setImageResource(R.drawable.play);
        }
    }

    /**
     * Toggles the slide-show control bar: an invisible bar is shown and slides up, a visible one
     * slides down and becomes invisible, and any other visibility such as GONE is left unchanged.
     */
    @Override
    public void touch() {
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);

        if (rlSlideShowLayout.getVisibility() == View.INVISIBLE) {
            rlSlideShowLayout.setVisibility(View.VISIBLE);
            rlSlideShowLayout.setAnimation(slide_up);
        } else if (rlSlideShowLayout.getVisibility() == View.VISIBLE) {
            rlSlideShowLayout.setAnimation(slide_down);
            rlSlideShowLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each arrow's space in the layout, so showing or hiding one
     * does not shift the other views.
     */
    public void toggleArrowVisibility(boolean leftFlag, boolean rightFlag) {
        if (leftFlag) {
            imgLeftIndicator.setVisibility(View.INVISIBLE);
        } else {
            imgLeftIndicator.setVisibility(View.VISIBLE);
        }

        if (rightFlag) {
            imgRightIndicator.setVisibility(View.INVISIBLE);
        } else {
            imgRightIndicator.setVisibility(View.VISIBLE);
        }
    }


    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and create them again through
     * getItem, so each fragment gets everything it needs in its arguments: its index, the "orgId"
     * long from the intent (0 if absent) and its product.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ProductViewFragment fragment = new ProductViewFragment();
            Bundle args = new Bundle();
            args.putInt("test", position);
            args.putLong("orgId", getIntent().getLongExtra("orgId", 0));
            args.putSerializable("productPojo", alProducts.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
