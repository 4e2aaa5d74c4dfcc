/*
 * Checks the first-start flow and the routing that follows it. The boolean preferences "isIntro"
 * and "isLogin", stored through EasySP, decide where each screen sends the user. Finishing or
 * skipping the intro sets isIntro and opens the new login page, and a later intro launch forwards
 * to the splash screen. The splash screen then opens the main screen when isLogin is set, or the
 * older login page when it is not. The helper next() reads which activity a screen launched.
 */
package com.weldemex.dial0;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.white.easysp.EasySP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-2 of the start: the intro slides and SplashActivity's routing. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Takes the next started intent from the activity's shadow, so calling it twice returns two
     * different launches; it throws a NullPointerException when nothing was started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsFourSlidesAndDoneOpensLogin() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // The adapter holds four slides, so the last one is index 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // The done button only shows on the last page, and the page change can finish after
        // setCurrentItem returns, so the test polls.
        TestSupport.waitFor(() -> intro.findViewById(R.id.done).isShown());
        intro.findViewById(R.id.done).performClick();
        assertEquals(LoginNewActivity.class.getName(), next(intro));
        assertTrue(intro.isFinishing());
        // The flag must be saved before leaving the intro, because a later start reads it to skip
        // the slides.
        assertTrue(EasySP.init(intro).getBoolean("isIntro"));
    }

    @Test
    public void skipSetsFlagAndALaterStartGoesToSplash() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.skip).performClick();
        assertEquals(LoginNewActivity.class.getName(), next(intro));

        // It finishes in onCreate, where Android runs no later lifecycle step.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).create().get();
        // The splash screen is the target because the earlier skip already set isIntro for this
        // application.
        assertEquals(SplashActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashRoutesByIsLogin() {
        // Intro seen, nobody logged in: the login screen with social login and the sign-up link.
        SplashActivity out = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginPreviousActivity.class.getName(), next(out));
        assertTrue(out.isFinishing());

        // Writes the flag straight into the preferences, as a completed login does, so the second
        // splash screen takes the other branch.
        EasySP.init(RuntimeEnvironment.getApplication()).putBoolean("isLogin", true);
        SplashActivity in = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        assertEquals(MainActivity.class.getName(), next(in));
        assertTrue(in.isFinishing());
    }
}
