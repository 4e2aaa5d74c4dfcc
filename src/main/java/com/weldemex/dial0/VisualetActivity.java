package com.weldemex.dial0;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.weldemex.dial0.fragments.FragmentVisualet;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer: one zoomable FragmentVisualet page per URL of the "imgUrls" extra,
 * starting at "imagePosition".
 */
public class VisualetActivity extends AppCompatActivity {

    ViewPager pager;
    List<String> alImgUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualet);
        alImgUrls = (List<String>) getIntent().getSerializableExtra("imgUrls");
        if (alImgUrls == null) {
            alImgUrls = new ArrayList<>();
        }
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentVisualet fragmentVisualet = new FragmentVisualet();
            Bundle args = new Bundle();
            args.putString("localImgUrl", alImgUrls.get(position));
            fragmentVisualet.setArguments(args);
            return fragmentVisualet;
        }

        @Override
        public int getCount() {
            return alImgUrls.size();
        }
    }
}
