/*
 * Exercises login against the stub server. It covers the username step on the new login page, the
 * password or OTP step in LoginActivity, an OTP that arrives by SMS, and token refresh through the
 * Retrofit interceptor. usernameStep produces the intent that LoginActivity is built from, and
 * passwordLogin chains the two steps for other tests. The session lives in EasySP preferences
 * ("token", "refreshToken", "userInfo", "isLogin"). The tests read these preferences to check that
 * a session was stored or cleared.
 */
package com.weldemex.dial0;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.weldemex.dial0.api.UserApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.stubserver.StubServer;
import com.white.easysp.EasySP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-5 and 9: the username step, the password / OTP step, the OTP read from the SMS, session upkeep. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Points at the same application preferences the app writes, so assertions see the app's
     * session values.
     */
    private EasySP sp;

    @Before
    public void setUp() {
        TestSupport.server();
        // Grants these permissions up front so the login screens' permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        sp = EasySP.init(RuntimeEnvironment.getApplication());
    }

    /** Types the user name on the LOGIN page and clicks Next; returns the activity it started, or null. */
    private static Intent usernameStep(LoginNewActivity a, String userName, boolean otp) throws Exception {
        ((EditText) a.findViewById(R.id.txtUserName)).setText(userName);
        ((CheckBox) a.findViewById(R.id.chkLoginWithOtp)).setChecked(otp);
        // Remembers the current dialog so the wait can tell a new dialog from one left by an
        // earlier call on the same page.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btnNext).performClick();
        Intent[] started = new Intent[1];
        // The wait ends on either outcome. One is a started activity, which the condition stores
        // in started[0] as a side effect. The other is a newer dialog whose text does not start
        // with "Authenticating". The (?s) flag lets the pattern match across newlines, and the
        // lookahead rejects the progress text.
        TestSupport.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != before && TestSupport.dialogText().matches("(?s)(?!Authenticating).+"));
        // Null means the step ended in a dialog instead of opening LoginActivity.
        return started[0];
    }

    /**
     * Package-private and static so other test classes can open the same page.
     */
    static LoginNewActivity loginPage() {
        return Robolectric.buildActivity(LoginNewActivity.class).setup().get();
    }

    private static void assertDialog(String title) {
        // Passing the actual dialog text as the message shows it when the title does not match.
        assertTrue(TestSupport.dialogText(), TestSupport.dialogText().startsWith(title));
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void usernameStepChecksInputAndHandsOnTheStepToken() throws Exception {
        LoginNewActivity a = loginPage();
        // A user name that is only whitespace is treated as empty.
        assertNull(usernameStep(a, "  ", false));
        assertDialog("Empty Data");
        assertNull(usernameStep(a, "anna.keller@", false));
        assertDialog("Invalid !");

        // A valid address opens LoginActivity and hands on the step token, the user name and the
        // two mode flags as extras.
        Intent i = usernameStep(a, "anna.keller@acme-welding.ch", false);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertNotNull(i.getStringExtra("accessToken"));
        assertFalse(i.getBooleanExtra("isLoginWithOtp", true));
        assertFalse(i.getBooleanExtra("isDigitOnly", true));
        assertEquals("anna.keller@acme-welding.ch", i.getStringExtra("userName"));

        // A phone number with the OTP box checked sets both isLoginWithOtp and isDigitOnly.
        i = usernameStep(a, "+41791234567", true);
        assertTrue(i.getBooleanExtra("isLoginWithOtp", false));
        assertTrue(i.getBooleanExtra("isDigitOnly", false));
    }

    @Test
    public void usernameStepRefusesUnverifiedAndUnknownUsers() throws Exception {
        LoginNewActivity a = loginPage();
        assertNull(usernameStep(a, "nina.frei@mail.ch", false));
        assertDialog("User not verified");
        assertNull(usernameStep(a, "nobody@mail.ch", false));
        assertDialog("Unauthorized");
    }

    @Test
    public void aStepAnswerWithoutATokenEndsTheWaitWithAnError() throws Exception {
        // Starts a local HTTP server that answers every URI with an empty JSON object. The
        // username step therefore gets a reply that lacks the step token.
        HttpServer server = TestSupport.serve(uri -> "{}");
        String base = Constants.BASE_ENDPOINT;
        // Constants.BASE_ENDPOINT is static, so it is restored in finally; otherwise later tests
        // would call the dead server.
        Constants.BASE_ENDPOINT = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertNull(usernameStep(loginPage(), "anna.keller@acme-welding.ch", false));
            assertDialog("Error");
        } finally {
            Constants.BASE_ENDPOINT = base;
            server.stop(0);
        }
    }

    @Test
    public void aLoginPageClosedDuringTheUsernameStepOpensNothingLater() throws Exception {
        ActivityController<LoginNewActivity> page = Robolectric.buildActivity(LoginNewActivity.class).setup();
        ((EditText) page.get().findViewById(R.id.txtUserName)).setText("anna.keller@acme-welding.ch");
        page.get().findViewById(R.id.btnNext).performClick();
        // The page is destroyed while the username request is still in flight.
        page.pause().stop().destroy();
        // When the late answer arrives it must throw nothing and start no LoginActivity from the
        // destroyed page.
        assertEquals(Arrays.asList(), TestSupport.crashes(FavouritesTest::settle));
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    /** Logs in from this login page with a password, up to the "Congratulations." dialog. */
    static LoginActivity passwordLogin(LoginNewActivity page, String userName, String password) throws Exception {
        // The intent from the username step carries the step token and the user name into
        // LoginActivity.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, usernameStep(page, userName, false)).setup().get();
        ((EditText) l.findViewById(R.id.txtPassword)).setText(password);
        l.findViewById(R.id.btnLogin).performClick();
        // Stops at the success dialog without confirming it, so each caller decides whether to
        // click on.
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Congratulations."));
        return l;
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensMain() throws Exception {
        LoginActivity l = passwordLogin(loginPage(), "anna.keller@acme-welding.ch", "anna1234");
        assertTrue(sp.getString("token").startsWith("Bearer "));
        assertTrue(sp.getString("refreshToken").startsWith("Bearer "));
        assertTrue(sp.getString("userInfo").contains("Anna"));
        // Zero is the default, so a missing value fails the assertion instead of passing.
        assertEquals(1, sp.getLong("userId", 0));
        assertEquals(1, sp.getLong("userOrgId", 0));
        assertTrue(sp.getBoolean("isLogin"));
        confirmDialog();
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordLeavesNoTokens() throws Exception {
        // Seeds an old token to show that a failed login clears existing session values, not just
        // that it adds none.
        sp.putString("token", "Bearer old");
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class,
                usernameStep(loginPage(), "marco.rossi@acme-welding.ch", false)).setup().get();
        ((EditText) l.findViewById(R.id.txtPassword)).setText("anna1234");
        l.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Unauthorized"));
        assertEquals("", sp.getString("token", ""));
        assertEquals("", sp.getString("refreshToken", ""));
        assertFalse(sp.getBoolean("isLogin"));
    }

    @Test
    public void resendOtpGetsANewStepTokenForTheNewCode() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class,
                usernameStep(loginPage(), "+41791234567", true)).setup().get();
        // In OTP mode the OTP field is shown instead of the password field.
        assertTrue(l.findViewById(R.id.textInputlayoutOtp).isShown());
        l.findViewById(R.id.tvResendOtp).performClick();
        // The username step already sent one code, so two outbox entries mean the resend reached
        // the server. The toast shows that the app reacted to the reply.
        TestSupport.waitFor(() -> StubServer.outbox().size() == 2 && ShadowToast.getTextOfLatestToast() != null);
        List<String> outbox = StubServer.outbox();
        // Removes every non-digit from the second message to get the new code; for example, "code:
        // 4821" becomes "4821".
        String code = outbox.get(1).replaceAll("\\D", "");
        ((EditText) l.findViewById(R.id.txtOtp)).setText(code);
        l.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Congratulations."));
        assertTrue(sp.getBoolean("isLogin"));
    }

    /** A GSM SMS-DELIVER PDU from +41791234567 carrying the text in UCS-2. */
    private static byte[] smsPdu(String text) {
        // The header bytes are copied unchanged. Only the user-data length byte and the text after
        // it depend on the argument.
        byte[] head = {0x00, 0x04, 0x0B, (byte) 0x91, 0x14, (byte) 0x97, 0x21, 0x43, 0x65, (byte) 0xF7,
                0x00, 0x08, 0x62, 0x21, 0x71, 0x01, 0x51, 0x03, 0x00};
        // UTF-16BE uses two bytes for each character here, so a six-digit code becomes 12 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // copyOf pads with zeros to make room for the length byte and the body.
        byte[] pdu = Arrays.copyOf(head, head.length + 1 + body.length);
        // The length byte holds the body's byte count, for example 12 for a six-digit code.
        pdu[head.length] = (byte) body.length;
        System.arraycopy(body, 0, pdu, head.length + 1, body.length);
        return pdu;
    }

    @Test
    public void otpFromTheSmsIsFilledInAndLogsInAfterAPause() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class,
                usernameStep(loginPage(), "+41791234567", true)).setup().pause().resume().get();
        // The first outbox entry is the message the username step sent, so the SMS carries the
        // current code.
        String sms = StubServer.outbox().get(0);
        Intent smsIntent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{smsPdu(sms)});
        // The system hands an SMS to the receiver the manifest declares for it.
        List<ResolveInfo> declared = l.getPackageManager().queryBroadcastReceivers(smsIntent, 0);
        // Exactly one receiver must be declared for this action. It is instantiated by name and
        // called directly with the application context.
        assertEquals(1, declared.size());
        ((BroadcastReceiver) Class.forName(declared.get(0).activityInfo.name).newInstance()).onReceive(l.getApplicationContext(), smsIntent);
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith("Congratulations."));
        // The field holds only the digits of the message, the same extraction the resend test
        // uses.
        assertEquals(sms.replaceAll("\\D", ""), ((EditText) l.findViewById(R.id.txtOtp)).getText().toString());
        assertTrue(sp.getBoolean("isLogin"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetried() {
        TestSupport.logIn(2);
        String old = sp.getString("token");
        // Only access tokens are expired here, so the stored refresh token can still get a new
        // one.
        StubServer.start().expireAccessTokens();
        // blockingGet runs the request synchronously. It can only return organization 2 if the
        // interceptor refreshed the token and retried after the 401.
        assertEquals(2, ApplicationController.retrofit.create(UserApi.class).getOrganizationInformation().blockingGet().getId());
        assertTrue(sp.getString("token").startsWith("Bearer "));
        // The stored token must be the new one, not the expired one.
        assertNotEquals(old, sp.getString("token"));
        assertTrue(sp.getBoolean("isLogin"));
    }

    @Test
    public void failedRefreshEndsTheSessionEachTimeAndTheLoginPageSaysSo() throws Exception {
        // Resets a static flag of ApplicationController that earlier tests may have changed, so
        // this test starts from a known value.
        ApplicationController.isShowLoginScreen = false;
        TestSupport.logIn(2);
        // Two rounds check that expiry still ends the session after the user has logged in again,
        // not just the first time.
        for (int round = 0; round < 2; round++) {
            // With the refresh token expired as well, the refresh fails and the original call
            // surfaces a 401 HttpException.
            StubServer.start().expireAllTokens();
            try {
                ApplicationController.retrofit.create(UserApi.class).getOrganizationInformation().blockingGet();
                fail("expected 401");
            } catch (HttpException e) {
                assertEquals(401, e.code());
            }
            assertFalse(sp.getBoolean("isLogin"));
            assertEquals("", sp.getString("token", ""));
            assertEquals("", sp.getString("userInfo", ""));
            // The interceptor starts the login page from the application context and marks it with
            // the fromInterceptor extra.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("fromInterceptor", false));
            LoginNewActivity a = Robolectric.buildActivity(LoginNewActivity.class, next).setup().get();
            // That extra is what makes the page show the session-expired message.
            assertTrue(a.findViewById(R.id.tvSessionExpiredmsg).isShown());
            // The user logs in again from there, and a later expiry must end that session too.
            passwordLogin(a, "marco.rossi@acme-welding.ch", "marco1234");
        }
        // A page opened without the extra keeps the message hidden.
        assertFalse(loginPage().findViewById(R.id.tvSessionExpiredmsg).isShown());
    }
}
