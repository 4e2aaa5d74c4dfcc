/*
 * Drives LoginPreviousActivity's Google and Facebook buttons under Robolectric by answering their
 * sign-in screens with a token, then checks what the login stored and which screen follows.
 * googleAnswers supplies the Google result, and endsInMain checks the success path both providers
 * share: the dialog, the stored session and the start of MainActivity. A cancelled answer and a
 * token not accepted for Google both end in an error dialog with no session stored.
 */
package com.weldemex.dial0;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.white.easysp.EasySP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: social login on LoginPreviousActivity, and its link to the sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private LoginPreviousActivity a;
    private EasySP sp;

    @Before
    public void setUp() {
        TestSupport.server();
        a = Robolectric.buildActivity(LoginPreviousActivity.class).setup().get();
        // Reads the same preferences the login writes, so the tests can check the stored session.
        sp = EasySP.init(RuntimeEnvironment.getApplication());
    }

    /** Clicks the Google button and answers its sign-in screen with this result. */
    private void googleAnswers(int resultCode, Intent data) {
        a.findViewById(R.id.googleLogin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        // Google sign-in is started for result with request code 100; the answer is routed back
        // under that started request.
        assertEquals(100, signIn.requestCode);
        shadowOf(a).receiveResult(signIn.intent, resultCode, data);
    }

    private void endsInMain(long userId) throws Exception {
        // The session must already be stored when the Congratulations. dialog shows: the user id,
        // a token with the Bearer prefix and isLogin.
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Congratulations."));
        assertEquals(userId, sp.getLong("userId", 0));
        assertTrue(sp.getString("token").startsWith("Bearer "));
        assertTrue(sp.getBoolean("isLogin"));
        // Only confirming the dialog starts MainActivity.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleIdTokenIsExchangedAndEndsInMain() throws Exception {
        googleAnswers(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-anna"));
        // The server maps this Google token to user 1.
        endsInMain(1);
    }

    @Test
    public void facebookTokenIsExchangedAndEndsInMain() throws Exception {
        a.findViewById(R.id.facebookLogin).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        // Facebook's login returns under its own request code, and its token arrives as the
        // access-token extra; the server maps it to user 2.
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "facebook-token-marco"));
        endsInMain(2);
    }

    @Test
    public void cancelledGoogleOrUnknownAccountLogsNobodyIn() throws Exception {
        googleAnswers(Activity.RESULT_CANCELED, null);
        // A cancelled Google answer shows the error at once, with no server call to wait for.
        assertTrue(TestSupport.dialogText().startsWith("Something Went Wrong"));

        // Kept to tell the next dialog apart, since its text starts the same way.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // A Facebook token sent through the Google path is not accepted for Google.
        googleAnswers(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "facebook-token-marco"));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != cancelled
                && TestSupport.dialogText().startsWith("Something Went Wrong"));
        // Neither failure stored a session: isLogin stays false and the token empty.
        assertFalse(sp.getBoolean("isLogin"));
        assertEquals("", sp.getString("token", ""));
    }

    @Test
    public void signUpLinkOpensTheSignUpPage() {
        a.findViewById(R.id.tvSignUp).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // Opened from this link, the sign-up screen starts on pager item 1 with its sign-up button
        // visible.
        assertEquals(1, s.viewPager.getCurrentItem());
        assertTrue(s.findViewById(R.id.btnSignup).isShown());
    }
}
