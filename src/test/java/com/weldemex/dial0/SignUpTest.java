/*
 * Fills SignUpActivity's form under Robolectric, checks the dialog it shows, then confirms the
 * outcome against the stub server. signUp and expect work in pairs: the form is filled in a fixed
 * field order, and expect polls the main looper until the dialog text begins with the awaited
 * message. usernameStepError asks the server's first login step about a user name, which tells
 * whether sign-up created an account and whether it is verified. One test holds the request on a
 * TestScheduler to close the page before the answer arrives.
 */
package com.weldemex.dial0;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.dial0.api.LoginApi;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.pojo.UserInfoPojo;
import com.weldemex.dial0.stubserver.StubServer;
import com.white.easysp.EasySP;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.HttpException;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: sign-up on the SIGNUP page (SignUpActivity). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private SignUpActivity a;

    @Before
    public void setUp() {
        // Resets the stub server to its seed, so the seed email already exists and the mail outbox
        // starts empty.
        TestSupport.server();
        // As in LoginTest: the LOGIN page then asks for no permissions, so the login screens start only the login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /** Fills the form (first, last, email, mobile without country code, password, confirmation) and clicks Sign up. */
    private void signUp(String... values) {
        // The values must come in this order with at least six entries, or the loop throws; the
        // mobile field gets the number without country code.
        int[] ids = {R.id.txtFirstName, R.id.txtLastName, R.id.txtEmailId, R.id.txtMobileNumber, R.id.txtPassword, R.id.txtConfirmPassword};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        a.findViewById(R.id.btnSignup).performClick();
    }

    private static void expect(String text) throws Exception {
        // Each awaited message differs from the one before it, so a dialog still open from the
        // previous step cannot end the wait early.
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith(text));
    }

    /** The error code the server's username step gives this user name: 10 unknown, 17 not verified. */
    private static int usernameStepError(String userName) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("username", userName);
        try {
            // A token here would mean the name can log in straight away, which no caller expects.
            ApplicationController.retrofit.create(LoginApi.class).getStep1Token(user).blockingGet();
            throw new AssertionError("a step token for " + userName);
        } catch (HttpException e) {
            // The HTTP failure's error body is parsed as a ResponsePojo and its response code
            // returned.
            return new Gson().fromJson(e.response().errorBody().string(), ResponsePojo.class).getResponseCode();
        }
    }

    @Test
    public void validFormRegistersAndReturnsToLogin() throws Exception {
        signUp("Eva", "Graf", "eva.graf@mail.com", "2015550123", "eva12345", "eva12345");
        expect("Registration Successful");
        // Confirming the success dialog moves the pager to page 0, the login page, and clears the
        // form.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertEquals("", ((EditText) a.findViewById(R.id.txtEmailId)).getText().toString());
        // Known to the server by the full number, awaiting verification.
        assertEquals(17, usernameStepError("+12015550123"));

        // Back on the sign-up page, item 1, the same number with another email must be refused.
        a.viewPager.setCurrentItem(1);
        signUp("Eve", "Graf", "eve.graf@mail.com", "2015550123", "eve12345", "eve12345");
        expect("Phone Number Already Exists!");

        // The link of the confirmation mail verifies the new user, who can then log in.
        String link = StubServer.outbox().get(0).replaceAll(".*(http\\S+).*", "$1");
        // Opening the link must answer 200; after it, password login succeeds and stores the new
        // user's info.
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        LoginTest.passwordLogin(LoginTest.loginPage(), "eva.graf@mail.com", "eva12345");
        assertEquals("eva.graf@mail.com", new Gson().fromJson(EasySP.init(a).getString("userInfo"), UserInfoPojo.class).getEmail());
    }

    @Test
    public void fieldErrorsAsTheFormShowsThem() throws Exception {
        signUp("", "", "", "", "", "");
        // With every field empty, each of these five error views shows; the mobile number has none
        // here, and the later calls show it may stay empty.
        for (int id : new int[]{R.id.tvFirstNameError, R.id.tvLastNameError, R.id.tvEmailIdError, R.id.tvPasswordError, R.id.tvConfirmPasswordError}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Each following call breaks one rule only: a space in the first name, a five-digit
        // mobile, an email without domain, a five-character password, then a confirmation that
        // differs.
        signUp("Eva Maria", "Graf", "eva.graf@mail.com", "", "eva12345", "eva12345");
        expect("No Spacs Allowed");
        signUp("Eva", "Graf", "eva.graf@mail.com", "12345", "eva12345", "eva12345");
        expect("Invalid! Please Enter Valid Mobile Number");
        signUp("Eva", "Graf", "eva.graf@", "", "eva12345", "eva12345");
        expect("Invalid! Please Enter Valid Email Id");
        signUp("Eva", "Graf", "eva.graf@mail.com", "", "eva12", "eva12");
        expect("Invalid Password Should be Between Six and Fifteen");
        signUp("Eva", "Graf", "eva.graf@mail.com", "2015550123", "eva12345", "eva54321");
        expect("Mismatch!");
        // None of these attempts registered the email: the server still reports it unknown.
        assertEquals(10, usernameStepError("eva.graf@mail.com"));
    }

    @Test
    public void aSignUpPageClosedBeforeTheAnswerShowsNothingLater() throws Exception {
        TestScheduler held = new TestScheduler();   // the request waits until triggered
        // Every newThread scheduler RxJava hands out becomes the held TestScheduler, so the
        // sign-up request is queued instead of run.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> held);
        try {
            ActivityController<SignUpActivity> page = Robolectric.buildActivity(SignUpActivity.class).setup();
            // a must point at this new page so signUp fills its form.
            a = page.get();
            signUp("Eva", "Graf", "eva.graf@mail.com", "", "eva12345", "eva12345");
            page.pause().stop().destroy();
            // The request runs only now, after the page was destroyed; settle lets its answer
            // reach the main thread, where no success dialog may appear.
            held.triggerActions();
            FavouritesTest.settle();
            assertFalse(TestSupport.dialogText().startsWith("Registration Successful"));
        } finally {
            // Resetting the handler to null restores RxJava's default scheduler for later tests,
            // even when an assertion failed.
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
    }

    @Test
    public void existingEmailIsRefused() throws Exception {
        signUp("Eva", "Graf", "anna.keller@acme-welding.ch", "", "eva12345", "eva12345");
        expect("Email Already Exists!");
    }
}
