package com.weldemex.dial0;

import android.os.Bundle;

/**
 * The login screen opened on its SIGNUP page, where FragmentSignUp lives.
 */
public class SignUpActivity extends LoginNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager.setCurrentItem(1);
    }
}
