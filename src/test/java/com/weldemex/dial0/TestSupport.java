package com.weldemex.dial0;

import android.app.Dialog;
import android.os.Looper;

import com.google.gson.Gson;
import com.weldemex.dial0.api.UserApi;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.UserInfoPojo;
import com.weldemex.dial0.stubserver.StubServer;
import com.white.easysp.EasySP;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the stand-in server, a logged-in user, waiting for background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in server of this JVM, with its store back at the seed. */
    public static StubServer server() {
        StubServer.start();
        return StubServer.reset();
    }

    /** Runs the main looper until the condition holds: Retrofit answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last dialog: " + dialogText());
            }
            Thread.sleep(20);
        }
    }

    /** Stores what a login of the seed user stores: the tokens, then the user's info as the server gives it. */
    public static UserInfoPojo logIn(long userId) {
        String[] tokens = StubServer.start().tokensFor(userId);
        EasySP sp = EasySP.init(RuntimeEnvironment.getApplication());
        sp.putString("token", "Bearer " + tokens[0]);
        sp.putString("refreshToken", "Bearer " + tokens[1]);
        UserInfoPojo user = ApplicationController.retrofit.create(UserApi.class).getOrganizationInformation().blockingGet();
        sp.putString("userInfo", new Gson().toJson(user));
        sp.put("userId", user.getId());
        sp.put("userOrgId", user.getOrganizationPojo().getId());
        sp.putBoolean("isLogin", true);
        return user;
    }

    /** Title and text of the SweetAlertDialog on top, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof SweetAlertDialog) || !dialog.isShowing()) {
            return "";
        }
        SweetAlertDialog alert = (SweetAlertDialog) dialog;
        return alert.getTitleText() + " " + alert.getContentText();
    }
}
