/*
 * Drives the forgot-password screen under Robolectric against the stub server. Each case types an
 * address, clicks submit and waits for an alert dialog whose text starts with the expected title.
 * It then counts the mails in the server's outbox: a successful reset sends exactly one, and a
 * refusal sends none.
 */
package com.weldemex.dial0;

import android.widget.EditText;

import com.weldemex.dial0.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: a new password for a forgotten one. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Built fresh for each test in setUp, so the cases share no screen state.
     */
    private ForgotPasswordActivity a;

    @Before
    public void setUp() {
        // Prepares the stub server before the activity starts, because the submit request goes to
        // it.
        TestSupport.server();
        a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    }

    /**
     * Waits instead of asserting at once because the reply comes back asynchronously; waitFor
     * keeps polling until the latest dialog's text begins with the expected title.
     */
    private void submit(String email, String expected) throws Exception {
        ((EditText) a.findViewById(R.id.txtForgotPasswordUsername)).setText(email);
        a.findViewById(R.id.btnForgotPasswordSubmit).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText().startsWith(expected));
    }

    @Test
    public void knownEmailGetsANewPasswordByMail() throws Exception {
        submit("lea.meier@borealis-tools.ch", "Congrats Password Changed");
        assertEquals(1, StubServer.outbox().size());
        assertTrue(StubServer.outbox().get(0).startsWith("Your new weldemex password is "));
        // Confirming the success dialog is what finishes the activity; the assertion that follows
        // depends on this click.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyInvalidOrUnverifiedEmailIsRefused() throws Exception {
        // The three refusals run one after another on the same activity. Each wait ends only on
        // its own title, because every case produces a different one. A single space counts as
        // empty input.
        submit(" ", "Empty");
        submit("lea.meier@", "Email Not Valid!");
        submit("nina.frei@mail.ch", "Email Email not Verified");
        // A refused address, including one that exists but is not verified, must not cause a mail
        // to be sent.
        assertEquals(0, StubServer.outbox().size());
    }
}
