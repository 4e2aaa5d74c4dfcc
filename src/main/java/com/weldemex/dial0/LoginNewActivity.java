/*
 * Hosts the login and signup fragments in a CustomViewPager linked to a TabLayout. When the page
 * changes, the soft keyboard is hidden and the matching header layout is swapped in. Fragments can
 * collapse or expand the app bar through the CollapsingToolbarController methods.
 */
package com.weldemex.dial0;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldemex.dial0.fragments.FragmentLogin;
import com.weldemex.dial0.fragments.FragmentSignUp;
import com.weldemex.dial0.interfaces.CollapsingToolbarController;
import com.weldemex.dial0.ui.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoginNewActivity extends AppCompatActivity implements CollapsingToolbarController{

    LinearLayout llLoginScreen, llSignUpScreen;
    Typeface edgaramoundRegular, robotoRegular;
    TextView tvLoginText, tvSignupText;
    /**
     * Public, so code holding this activity can reach the pager directly.
     */
    public CustomViewPager viewPager;
    CollapsingToolbarLayout collapse_toolbar;
    TabLayout tabLayout;
    AppBarLayout appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        getControls();
    }

    private void getControls() {
        llLoginScreen = findViewById(R.id.llLoginScreen);
        llSignUpScreen = findViewById(R.id.llSignUpScreen);
        tvLoginText = findViewById(R.id.tvLoginText);
        tvSignupText = findViewById(R.id.tvSignupText);
        viewPager = findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        collapse_toolbar = findViewById(R.id.collapse_toolbar);
        edgaramoundRegular = Typeface.createFromAsset(getAssets(), "fonts/ebgaramound_regular.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        tvLoginText.setTypeface(robotoRegular);
        tvSignupText.setTypeface(robotoRegular);
        // The tabs take their labels from the adapter's getPageTitle, so their text comes from the
        // titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        getData(viewPager);
    }

    private void getData(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        FragmentLogin loginFragment=new FragmentLogin();
        FragmentSignUp fragmentSignUp=new FragmentSignUp();
        // The order of addFragment calls fixes the positions: 0 is LOGIN and 1 is SIGNUP, which is
        // what onPageSelected checks.
        adapter.addFragment(loginFragment, "LOGIN");
        adapter.addFragment(fragmentSignUp, "SIGNUP");
        viewPager.setAdapter(adapter);
        viewPager.disableScroll(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each branch hides the keyboard using the window token of a header view, then
                // shows only the header for the selected page.
                if (i == 0) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(llLoginScreen.getWindowToken(), 0);
                    llLoginScreen.setVisibility(View.VISIBLE);
                    llSignUpScreen.setVisibility(View.GONE);
                } else if (i == 1) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(llSignUpScreen.getWindowToken(), 0);
                    llLoginScreen.setVisibility(View.GONE);
                    llSignUpScreen.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void scrollToolbar() {
        // Collapses the app bar with animation; returnToNormal expands it again.
        appBar.setExpanded(false,true);
    }

    @Override
    public void returnToNormal() {
        appBar.setExpanded(true,true);
    }

    /**
     * Holds pages and titles in two parallel lists; addFragment appends to both, so index i gives
     * a fragment and its title. Fragments must be added before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; a position outside the list throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
