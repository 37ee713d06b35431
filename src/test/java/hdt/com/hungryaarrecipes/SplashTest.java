/*
 * Robolectric tests of where Splash sends the user. Each test builds Splash with a launch intent,
 * advances the main looper 2100 ms so its timer fires, and reads which activity was started. Flags
 * preset in HungrYaarRecipesPrefs (firstTime, loggedIn, isDashboardShown) choose between the intro
 * slider, Login and LandingScreen. An invite link's last path segment is saved as
 * sharedReferralCode.
 */
package hdt.com.hungryaarrecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private SharedPreferences prefs() {
        // This is the preferences file Splash reads; Robolectric gives each test an empty one, so
        // aFreshInstallOpensTheIntroSlider needs no setup.
        return RuntimeEnvironment.getApplication().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
    }

    /** Runs Splash from its launch intent until its timer has picked the next screen. */
    private Intent routeFrom(Intent launch) {
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        assertNull("routing waits for the timer", shadowOf(splash).peekNextStartedActivity());
        // 2100 ms of virtual time on the paused main looper runs the timer, so these tests expect
        // it to be set for no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent route() {
        return routeFrom(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void aFreshInstallOpensTheIntroSlider() {
        assertEquals(InitialSlider.class.getName(), route().getComponent().getClassName());
        // With no saved flags, the launch counter goes from its default of 0 to 1.
        assertEquals(1, prefs().getInt("appCount", 0));
    }

    @Test
    public void aLoggedInUserGoesHome() {
        prefs().edit().putBoolean("firstTime", false).putBoolean("loggedIn", true).commit();
        Intent next = route();
        assertEquals(LandingScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fragmentPos", 0));
    }

    @Test
    public void aGuestWhoSawTheDashboardGoesHomeAndOthersToLogin() {
        prefs().edit().putBoolean("firstTime", false).commit();
        assertEquals(Login.class.getName(), route().getComponent().getClassName());
        // The test routes twice, each time with a new Splash, so the second run sees the flag
        // added between them.
        prefs().edit().putBoolean("isDashboardShown", true).commit();
        assertEquals(LandingScreen.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void anInviteLinkKeepsTheReferralCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipes-app.example/invitecode/AB12CD"));
        routeFrom(link);
        assertEquals("AB12CD", prefs().getString("sharedReferralCode", null));
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A null KeyEvent is passed; Splash is expected to act on the key code alone and drop the
        // pending route, so nothing starts once the timer's time has passed.
        splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(prefs().getBoolean("loggedIn", false));
    }
}
