/*
 * Robolectric tests of the guest path, logout and a refused access token. Each test runs against a
 * BackendServer returned by Phone.boot before it, and uses Phone to launch screens, type, tap and
 * follow the screen started next. The checks cover what the app stores in shared preferences, what
 * the server records, and which screen starts after each step.
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static hdt.com.hungryaarrecipes.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestAndLogoutTest {

    private BackendServer server;

    @Before
    public void boot() throws Exception {
        server = Phone.boot();
    }

    /**
     * Fires the drawer item as if it were chosen, then settles pending work so the resulting
     * screen is in place before the caller checks it.
     */
    private static void drawer(Activity home, int itemId) throws Exception {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        Phone.settle();
    }

    @Test
    public void aGuestRegistersTheDeviceGoesHomeAndLogsInFromAGatedItem() throws Exception {
        // Skipping login as a guest must register this device's token with the server.
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        Phone.tap(login, R.id.skipTV);
        // The token is fetched with the same arguments the test expects the app to use, so the
        // server's guest list must hold exactly that one token.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("0", "GCM", null);
        assertEquals(java.util.Collections.singletonList(token), server.store.guestGcmIds);

        Activity home = Phone.follow();
        assertEquals(LandingScreen.class, home.getClass());
        // For a guest, the drawer's logout item is titled Login.
        assertEquals("Login", ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout).getTitle());
        // a guest's home is the latest recipes: a full page and the paging footer
        assertEquals(11, ((RecyclerView) home.findViewById(R.id.latestList)).getAdapter().getItemCount());

        drawer(home, R.id.nav_profile);
        Phone.tap(home, R.id.loginBtn);
        Login gated = (Login) Phone.follow();
        // A Login opened from a gated drawer item carries fragmentPos 11002, unlike the 1 given to
        // the first Login.
        assertEquals(11002, gated.getIntent().getIntExtra("fragmentPos", 0));
        Phone.type(gated, R.id.emailET, "vikram@example.com");
        Phone.type(gated, R.id.pwdET, "secret123");
        Phone.tap(gated, R.id.loginBtn);
        // After a successful login, Login itself starts LandingScreen and stores loggedIn as true.
        Intent back = shadowOf(gated).getNextStartedActivity();
        assertEquals(LandingScreen.class.getName(), back.getComponent().getClassName());
        assertTrue(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void logoutFromTheDrawerRestoresTheGuestValues() throws Exception {
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        Phone.type(login, R.id.emailET, "asha@example.com");
        Phone.type(login, R.id.pwdET, "secret123");
        Phone.tap(login, R.id.loginBtn);
        Activity home = Phone.follow();
        drawer(home, R.id.nav_logout);
        // Logout writes the guest values back: loggedIn false, the guest access token and first
        // name, and an empty user id.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", null));
        assertEquals("GUEST", prefs().getString("firstName", null));
        assertEquals("", prefs().getString("userId", null));
        Activity guestHome = Phone.follow();
        // Nothing else was started, so the home page opened exactly once.
        assertNull("the home page opens once", Phone.started());
        assertEquals("GUEST", ((TextView) ((NavigationView) guestHome.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.usernameTV)).getText().toString());
    }

    @Test
    public void aRefusedAccessTokenLogsOut() throws Exception {
        // Seeds a logged-in state whose token the server will refuse.
        prefs().edit().putBoolean("loggedIn", true).putString("accessToken", "stale-token").putString("username", "asha@example.com")
                .putString("userId", "1").commit();
        ReferralCodeEntryScreen screen = Phone.launch(ReferralCodeEntryScreen.class, new Intent().putExtra("activityHandlerCode", 1));
        Phone.type(screen, R.id.numberET, "VIKR42");
        Phone.tap(screen, R.id.submitBtn);
        // Submitting a referral code with the refused token makes the app show the server's
        // refusal text.
        assertEquals("Access Token invalid", Phone.warning());
        Phone.tap(Phone.warningDialog().findViewById(R.id.okayBtn));
        // Confirming the warning logs out the same way the drawer does, and starts LandingScreen
        // exactly once.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", null));
        assertEquals(LandingScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull("the home page opens once", shadowOf(screen).getNextStartedActivity());
    }
}
