package com.weldemex.dial0;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.weldemex.dial0.api.UserApi;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.fragments.FragmentOrganizationInfo;
import com.weldemex.dial0.fragments.FragmentUserInfo;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.UserInfoPojo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Profile of a scanned person (extras "userId", "userName"): loads the user from the server and
 * shows it in FragmentUserInfo and FragmentOrganizationInfo.
 */
public class MyScannedUserInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scanned_user_info);
        setTitle(getIntent().getStringExtra("userName"));
        if (ConstantsMethods.isConnected(this)) {
            getData(getIntent().getLongExtra("userId", 0));
        }
    }

    private void getData(long userId) {
        ConstantsMethods.showProgessDialogWithCancelable(this, "Loading user info...");
        ApplicationController.retrofit.create(UserApi.class).getUserById(userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<UserInfoPojo>() {
                    @Override
                    public void onSuccess(UserInfoPojo userInfoPojo) {
                        ConstantsMethods.cancleProgessDialog();
                        Bundle args = new Bundle();
                        args.putString("userinfo", new Gson().toJson(userInfoPojo));
                        FragmentUserInfo fragmentUserInfo = new FragmentUserInfo();
                        fragmentUserInfo.setArguments(args);
                        FragmentOrganizationInfo fragmentOrganizationInfo = new FragmentOrganizationInfo();
                        fragmentOrganizationInfo.setArguments(args);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.flUserInfo, fragmentUserInfo)
                                .replace(R.id.flOrganizationInfo, fragmentOrganizationInfo)
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ConstantsMethods.cancleProgessDialog();
                        ConstantsMethods.showServerError(e, MyScannedUserInfoActivity.this);
                    }
                });
    }
}
