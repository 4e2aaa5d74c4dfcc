package com.weldemex.dial0;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.weldemex.dial0.fragments.FragmentPhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer: one zoomable FragmentPhotoView page per URL of the "imgUrls" extra,
 * starting at "imagePosition".
 */
public class PhotoViewActivity extends AppCompatActivity {

    ViewPager pager;
    List<String> alImgUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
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
            FragmentPhotoView fragmentPhotoView = new FragmentPhotoView();
            Bundle args = new Bundle();
            args.putString("localImgUrl", alImgUrls.get(position));
            fragmentPhotoView.setArguments(args);
            return fragmentPhotoView;
        }

        @Override
        public int getCount() {
            return alImgUrls.size();
        }
    }
}
