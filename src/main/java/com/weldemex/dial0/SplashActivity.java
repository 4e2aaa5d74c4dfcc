package com.weldemex.dial0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.white.easysp.EasySP;

/**
 * Routes a start after the intro: to MainActivity when logged in, else to the login screen with
 * social login and the sign-up link.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLogin = EasySP.init(this).getBoolean("isLogin");
        startActivity(new Intent(this, isLogin ? MainActivity.class : LoginPreviousActivity.class));
        finish();
    }
}
