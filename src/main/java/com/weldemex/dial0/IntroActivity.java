/*
 * Shows a four-slide introduction once and then sends the user to login. The "isIntro" flag,
 * stored through EasySP, decides the path in onCreate. When the flag is set, the activity finishes
 * and opens SplashActivity without adding slides; otherwise it adds the slides with a depth
 * animation and a custom done label. Skip and done both set the flag, finish and open
 * LoginNewActivity, so later launches bypass the slides.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.weldemex.dial0.fragments.FragmentIntro1;
import com.weldemex.dial0.fragments.FragmentIntro2;
import com.weldemex.dial0.fragments.FragmentIntro3;
import com.weldemex.dial0.fragments.FragmentIntro4;
import com.white.easysp.EasySP;

public class IntroActivity extends AppIntro{

    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Full screen is applied on both paths, before the flag is read.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        boolean isIntroShown = EasySP.init(this).getBoolean("isIntro");

        if (isIntroShown){
            // finish only marks the activity for closing, so the startActivity call after it still
            // runs.
            finish();
            startActivity(new Intent(IntroActivity.this, SplashActivity.class));
        }else{
            FragmentIntro1 fragmentIntro1 = new FragmentIntro1();
            FragmentIntro2 fragmentIntro2 = new FragmentIntro2();
            FragmentIntro3 fragmentIntro3 = new FragmentIntro3();
            FragmentIntro4 fragmentIntro4 = new FragmentIntro4();

            addSlide(fragmentIntro1);
            addSlide(fragmentIntro2);
            addSlide(fragmentIntro3);
            addSlide(fragmentIntro4);

            setDepthAnimation();
            setDoneText("Let's Start");
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();

        EasySP.init(IntroActivity.this).putBoolean("isIntro", true);

        startActivity(new Intent(IntroActivity.this, LoginNewActivity.class));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();

        EasySP.init(IntroActivity.this).putBoolean("isIntro", true);
        startActivity(new Intent(IntroActivity.this, LoginNewActivity.class));
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
