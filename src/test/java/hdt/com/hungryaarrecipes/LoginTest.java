/*
 * Drives the Login screen through its email form against a backend server that Phone.boot starts
 * before each test. Each test types an email and password, taps login, and then reads what came
 * back: the screen Phone.started reports, any warning Phone.warning returns, field errors on the
 * form, and the user fields stored in Phone.prefs. The successful case then follows on to the home
 * page, to show that the saved token works for a later request.
 */
package hdt.com.hungryaarrecipes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hdt.com.hungryaarrecipes.utils.Constants;

import backend.BackendServer;

import static hdt.com.hungryaarrecipes.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer server;

    @Before
    public void boot() throws Exception {
        // A new server per test keeps its stored users and messages from leaking between tests.
        server = Phone.boot();
    }

    private Login openLogin() throws Exception {
        // Every test opens Login with the same fragmentPos extra of 1.
        return Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
    }

    /**
     * Fills both fields and only then taps login, returning the activity so callers can inspect
     * its field errors or whether it is finishing.
     */
    private Login logIn(String email, String password) throws Exception {
        Login login = openLogin();
        Phone.type(login, R.id.emailET, email);
        Phone.type(login, R.id.pwdET, password);
        Phone.tap(login, R.id.loginBtn);
        return login;
    }

    @Test
    public void emailLoginStoresTheUserAndOpensHome() throws Exception {
        Login login = logIn("asha@example.com", "secret123");
        assertEquals(LandingScreen.class.getName(), Phone.started());
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("loggedIn", false));
        assertEquals("1", prefs().getString("userId", null));
        assertEquals("Asha Rao", prefs().getString("firstName", null));
        assertEquals("asha@example.com", prefs().getString("username", null));
        assertEquals("ASHA20", prefs().getString("referralCode", null));
        assertTrue(prefs().getBoolean("isMessageEnabled", false));
        assertFalse(prefs().getBoolean("isPhoneVerified", true));
        // The stored token must differ from this fixed value, so the one the server issued has
        // replaced it.
        assertNotEquals("GUEST9087654312", prefs().getString("accessToken", null));
        // the token the server issued is accepted by the home page's wall
        LandingScreen home = (LandingScreen) Phone.follow();
        // A null warning means the home page's request made with the stored token was not refused.
        assertNull(Phone.warning());
        // Vikram's four recipes and the paging footer
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.latestList)).getAdapter().getItemCount());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // A rejected password leaves the server's text as the warning, starts no screen and leaves
        // loggedIn unset.
        logIn("asha@example.com", "not-the-password");
        assertEquals("Invalid email or password", Phone.warning());
        assertNull(Phone.started());
        assertFalse(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedByTheForm() throws Exception {
        // With both fields empty, each field carries its own error from the same tap.
        Login login = logIn("", "");
        assertEquals("Please enter email id", ((EditText) login.findViewById(R.id.emailET)).getError().toString());
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.pwdET)).getError().toString());
        // The same activity is reused with a non-empty password, so the only error left to check
        // is the email without a dot-separated domain.
        Phone.type(login, R.id.emailET, "asha@example");
        Phone.type(login, R.id.pwdET, "secret123");
        Phone.tap(login, R.id.loginBtn);
        assertEquals("Please enter valid email id", ((EditText) login.findViewById(R.id.emailET)).getError().toString());
        assertNull(Phone.started());
    }

    @Test
    public void withoutANetworkLoginSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline before any
        // request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("asha@example.com", "secret123");
        assertEquals(Constants.NO_NETWORK_CONNECTION, Phone.warning());
        // loggedIn keeps its default of false, so nothing was saved without a network.
        assertFalse(prefs().getBoolean("loggedIn", false));
    }
}
