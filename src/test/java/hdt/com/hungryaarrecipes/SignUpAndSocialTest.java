/*
 * Robolectric tests that drive sign-up, Facebook and Google sign-in, the referral code screen and
 * forgot-password through the app's activities. They run against the BackendServer from
 * Phone.boot(), then check the next started activity, the saved preferences and the server's user
 * store. The social sign-in stubs take their account from JVM-wide system properties. Each test
 * sets these before tapping a button, and the @After method clears them. Helpers open Login with
 * fragmentPos 1, submit a valid sign-up form, or finish a Google sign-in and return the
 * ReferralCodeEntryScreen that follows it.
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static hdt.com.hungryaarrecipes.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndSocialTest {

    /**
     * Server from the latest boot; tests read its store to check what sign-up and referrals wrote.
     */
    private BackendServer server;

    @Before
    public void boot() throws Exception {
        server = Phone.boot();
    }

    @After
    public void forgetAccounts() {
        System.clearProperty("stub.google.name");
        System.clearProperty("stub.google.email");
        System.clearProperty("stub.facebook.email");
    }

    private Login openLogin() throws Exception {
        // fragmentPos 1 is the value the common tests start Login with;
        // signInStartedFromAnotherScreenReturnsToIt uses another value and expects a different
        // ending.
        return Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
    }

    private Registration_Page fillSignUp(String email) throws Exception {
        // Goes from Login through the sign-up button to Registration_Page and submits a form that
        // passes the field checks: a 10-character name, matching 9-letter passwords, and the
        // checkbox clicked before registering.
        Login login = openLogin();
        Phone.tap(login, R.id.signUpBtn);
        Registration_Page page = (Registration_Page) Phone.follow();
        Phone.type(page, R.id.nameET, "Neha Joshi");
        Phone.type(page, R.id.rEmailIdET, email);
        Phone.type(page, R.id.pwdEText, "password1");
        Phone.type(page, R.id.confirmPwdEText, "password1");
        page.findViewById(R.id.checkBox).performClick();
        Phone.tap(page, R.id.registerButton);
        return page;
    }

    @Test
    public void signUpTakesTheReferralCodeOfTheInviteLink() throws Exception {
        // Splash is started only to receive the invite link; the link's last path segment, ASHA20,
        // is the code the sign-up form is expected to show in its referral field.
        Splash splash = Phone.launch(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipes-app.example/invitecode/ASHA20")));
        splash.finish();
        Registration_Page page = fillSignUp("neha@example.com");
        assertEquals("ASHA20", ((EditText) page.findViewById(R.id.referralCodeEText)).getText().toString());
        assertEquals(LandingScreen.class.getName(), Phone.started());
        assertTrue(prefs().getBoolean("loggedIn", false));
        // The new user is looked up by email because the server assigns its id; that id must match
        // the userId saved in preferences.
        JSONObject neha = server.store.find(server.store.users, "email", "neha@example.com");
        assertEquals(neha.getString("userId"), prefs().getString("userId", null));
        // ASHA20 is expected to belong to user 1, so that user is recorded as the referrer and its
        // reward points are checked.
        assertEquals("1", neha.getString("referredBy"));
        assertEquals(140, server.store.user("1").getInt("rewardPoints"));
    }

    @Test
    public void aRegisteredEmailIsRefused() throws Exception {
        fillSignUp("vikram@example.com");
        assertEquals("This email id is already registered", Phone.warning());
        assertEquals(4, server.store.users.length());
    }

    @Test
    public void anExistingFacebookUserGoesHome() throws Exception {
        System.setProperty("stub.facebook.email", "asha@example.com");
        Login login = openLogin();
        Phone.tap(login, R.id.facebookLoginBtn);
        assertEquals(LandingScreen.class.getName(), Phone.started());
        assertEquals("1", prefs().getString("userId", null));
        assertEquals("Email", prefs().getString("platform", null));
    }

    private ReferralCodeEntryScreen newGoogleUser() throws Exception {
        System.setProperty("stub.google.name", "Kiran Das");
        System.setProperty("stub.google.email", "kiran@example.com");
        Login login = openLogin();
        Phone.tap(login, R.id.googleLoginBtn);
        // Play services answers the sign-in intent with the chosen account
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The started intent is passed back as the result data because the GoogleSignInApi stub
        // reads the account name and email from the extras it put into that intent.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        Phone.settle();
        // Once sign-in is done, Login must be finishing, and a new Google user goes to the
        // referral code screen instead of straight home.
        assertTrue(login.isFinishing());
        assertEquals("Google", prefs().getString("platform", null));
        return (ReferralCodeEntryScreen) Phone.follow();
    }

    @Test
    public void aNewGoogleUserEntersAReferralCode() throws Exception {
        ReferralCodeEntryScreen screen = newGoogleUser();
        // NOSUCH matches no user, so a warning dialog opens; its okay button is tapped before the
        // second code is typed.
        Phone.type(screen, R.id.numberET, "NOSUCH");
        Phone.tap(screen, R.id.submitBtn);
        assertEquals("Invalid referral code", Phone.warning());
        Phone.tap(Phone.warningDialog().findViewById(R.id.okayBtn));
        // VIKR42 is expected to be user 2's code, which the new user's referredBy confirms.
        Phone.type(screen, R.id.numberET, "VIKR42");
        Phone.tap(screen, R.id.submitBtn);
        assertEquals(LandingScreen.class.getName(), Phone.started());
        assertEquals("2", server.store.find(server.store.users, "email", "kiran@example.com").getString("referredBy"));
    }

    @Test
    public void aNewGoogleUserMaySkipTheReferralCode() throws Exception {
        ReferralCodeEntryScreen screen = newGoogleUser();
        Phone.tap(screen, R.id.cancelRefBtn);
        assertEquals(LandingScreen.class.getName(), Phone.started());
        assertTrue(prefs().getBoolean("loggedIn", false));
    }

    private void forgotPassword(String email) throws Exception {
        Login login = openLogin();
        Phone.tap(login, R.id.forgotPwdTV);
        // getLatestDialog returns the most recently shown dialog, so each call of this helper
        // fills the dialog its own tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgot_pwd_emailIdET)).setText(email);
        Phone.tap(dialog.findViewById(R.id.forgot_pwd_submit_Btn));
    }

    @Test
    public void forgotPasswordAcceptsAKnownEmailAndRefusesAnUnknownOne() throws Exception {
        forgotPassword("meera@example.com");
        assertEquals("A link to reset your password was sent to meera@example.com", ShadowToast.getTextOfLatestToast());
        forgotPassword("nobody@example.com");
        assertEquals("This email id is not registered", Phone.warning());
    }

    @Test
    public void theSignUpFormRefusesBadFieldsAndUncheckedTerms() throws Exception {
        // Launched directly rather than through Login; each field breaks one rule and the checkbox
        // is left unticked.
        Registration_Page page = Phone.launch(Registration_Page.class, new Intent().putExtra("activityCode", 1).putExtra("fragmentPos", 1));
        // "Ne" has 2 letters, under the minimum of 3; "short" has 5, under 8; and the confirmation
        // differs from it.
        Phone.type(page, R.id.nameET, "Ne");
        Phone.type(page, R.id.rEmailIdET, "neha@example.com");
        Phone.type(page, R.id.pwdEText, "short");
        Phone.type(page, R.id.confirmPwdEText, "shorter");
        Phone.tap(page, R.id.registerButton);
        assertEquals("Enter min of 3 letters", ((EditText) page.findViewById(R.id.nameET)).getError().toString());
        assertEquals("Password should be of min 8 letters", ((EditText) page.findViewById(R.id.pwdEText)).getError().toString());
        assertEquals("Password mismatch", ((EditText) page.findViewById(R.id.confirmPwdEText)).getError().toString());
        // No user is added while the form shows errors.
        assertEquals(4, server.store.users.length());
    }

    @Test
    public void signInStartedFromAnotherScreenReturnsToIt() throws Exception {
        // A fragmentPos other than 1 marks a sign-in started from another screen; going back from
        // sign-up must relaunch Login with the same value.
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 110692));
        Phone.tap(login, R.id.signUpBtn);
        Registration_Page page = (Registration_Page) Phone.follow();
        page.onBackPressed();
        Login again = (Login) Phone.follow();
        assertEquals(110692, again.getIntent().getIntExtra("fragmentPos", 0));

        // This email is not among the users, so the Facebook login takes the new-user path through
        // the referral screen.
        System.setProperty("stub.facebook.email", "new.cook@example.com");
        Phone.tap(again, R.id.facebookLoginBtn);
        assertTrue("Login closes once the user is in", again.isFinishing());
        ReferralCodeEntryScreen referral = (ReferralCodeEntryScreen) Phone.follow();
        Phone.tap(referral, R.id.cancelRefBtn);
        assertTrue(referral.isFinishing());
        // Unlike the fragmentPos 1 case in aNewGoogleUserMaySkipTheReferralCode, cancelling here
        // finishes the referral screen without starting LandingScreen.
        assertEquals(null, Phone.started());
    }
}
