/*
 * Opens account screens from the landing drawer for a logged-in user and checks each against the
 * backend store and shared preferences. Rewards tests redeem points, verify a phone number through
 * a simulated incoming SMS and a permission grant, and follow the balance after a redeem. Other
 * tests cover the referral code, which is fetched once and then cached in preferences, plus the
 * settings switches and the feedback mail. Each test boots a fresh backend, so point balances and
 * tables start from the same seed.
 */
package hdt.com.hungryaarrecipes;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import backend.BackendServer;
import hdt.com.hungryaarrecipes.utils.Constants;

import static hdt.com.hungryaarrecipes.Phone.prefs;
import static hdt.com.hungryaarrecipes.ProfileTest.drawer;
import static hdt.com.hungryaarrecipes.ProfileTest.error;
import static hdt.com.hungryaarrecipes.Phone.logIn;
import static hdt.com.hungryaarrecipes.ProfileTest.open;
import static hdt.com.hungryaarrecipes.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account from the drawer: reward points and redeeming, how to earn points, refer friends, settings, feedback. */
@RunWith(RobolectricTestRunner.class)
public class RewardsAndSettingsTest {

    /**
     * Recreated before each test, so redeem requests and balances never carry over between tests.
     */
    private BackendServer server;

    @Before
    public void boot() throws Exception {
        server = Phone.boot();
    }

    private static View row(LandingScreen home, int position) {
        RecyclerView list = home.findViewById(R.id.latestList);
        // A 4000-high exact layout binds every row of the short lists read here, so the view
        // holder lookup finds a row at any position used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(LandingScreen home, int position, int id) {
        return ((TextView) row(home, position).findViewById(id)).getText().toString();
    }

    /** Taps a reward's redeem and, in the confirmation, Okay. */
    private static void redeem(LandingScreen home, int position) throws Exception {
        // Only valid for a user whose phone is verified; otherwise the tap opens the number dialog
        // instead and there is no Okay to press.
        Phone.tap(row(home, position).findViewById(R.id.redeemTV));
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okayBtn));
    }

    @Test
    public void redeemingSpendsThePointsAndShowsTheRequestId() throws Exception {
        LandingScreen home = open("vikram@example.com", R.id.nav_my_reward_point);
        // Three rows: row 0 is the balance header and rows 1 and 2 are rewards.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.latestList)).getAdapter().getItemCount());
        assertEquals("40 points", rowText(home, 0, R.id.myRewardPointsNumberTV));
        assertEquals("30 points", rowText(home, 1, R.id.noOfPointsTV));
        assertEquals("300 points", rowText(home, 2, R.id.noOfPointsTV));

        // Redeems the 30-point reward against Vikram's 40, leaving 40 - 30 = 10.
        redeem(home, 1);
        ResultScreen result = (ResultScreen) Phone.follow();
        assertEquals("Your Reward Request ID is RR1001", text(result, R.id.orderIdTV));
        assertEquals(10, server.store.user("2").getInt("rewardPoints"));
        assertEquals("RR1001", server.store.table("redeemRequests").getJSONObject(0).getString("redeemRequestId"));
        // back on the list, the balance is fetched again
        Phone.tap(result, R.id.req_submitBtn);
        assertEquals("10 points", rowText(home, 0, R.id.myRewardPointsNumberTV));
    }

    @Test
    public void aRewardCostingMoreThanTheBalanceIsRefused() throws Exception {
        LandingScreen home = open("vikram@example.com", R.id.nav_my_reward_point);
        // The 300-point reward is more than the 40 points held, so the request is refused before
        // any confirmation leads on.
        redeem(home, 2);
        assertEquals("You don't have enough points to redeem this reward", Phone.warning());
        // No screen was started, and the checks below show the balance and the requests table were
        // left unchanged.
        assertNull(Phone.started());
        assertEquals(40, server.store.user("2").getInt("rewardPoints"));
        assertEquals(0, server.store.table("redeemRequests").length());
    }

    /** The SMS-DELIVER the phone hands to receivers of SMS_RECEIVED (text in UCS-2). */
    private static Intent sms(String text) throws Exception {
        // UCS-2 here means two bytes per character, big-endian: a 10-character text gives a
        // 20-byte body.
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The final header byte is the body length in bytes, so the body must stay within 255
        // bytes, about 127 characters.
        pdu.write(new byte[]{0x00, 0x04, 0x0A, (byte) 0x91, 0x19, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.write(body);
        // The "format" extra names the 3GPP decoder, so SmsMessage.createFromPdu reads this
        // GSM-style PDU correctly.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void redeemingAsksToVerifyThePhoneAndTheCodeIsReadFromTheIncomingSms() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_my_reward_point);
        // Asha's phone is not yet verified, so redeem opens the number entry dialog rather than
        // the confirmation.
        Phone.tap(row(home, 1).findViewById(R.id.redeemTV));
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.numberET)).setText("9811122233");
        Phone.tap(entry.findViewById(R.id.submitTV));

        // the app asks for RECEIVE_SMS; the prompt covers the screen and the user allows it
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECEIVE_SMS, ask.requestedPermissions[0]);
        Phone.covered(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
            // The permission result is passed to the activity by hand, since no system dialog runs
            // under Robolectric.
            home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        });
        // The number is saved to preferences once the permission is granted, before any code has
        // been checked.
        assertEquals("9811122233", prefs().getString("phoneNo", null));
        Dialog otp = ShadowDialog.getLatestDialog();
        assertTrue(otp.isShowing());

        // The code is read from the backend's activationCodes row for the number, so the SMS
        // carries the one value the server will accept.
        String code = server.store.find(server.store.table("activationCodes"), "phoneNo", "9811122233").getString("code");
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Your Hungryaar Recipes verification code is " + code));
        Phone.settle();
        // The receiver filled the code into the OTP field unaided, and verification then ran, as
        // the toast and both flags show.
        assertEquals(code, ((EditText) otp.findViewById(R.id.otpET)).getText().toString());
        assertEquals("Phone number verified", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("isPhoneVerified", false));
        assertEquals("Y", server.store.user("1").getString("isPhoneVerified"));

        // now redeeming asks for confirmation
        Phone.tap(row(home, 1).findViewById(R.id.redeemTV));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.okayBtn).isShown());
    }

    @Test
    public void referFriendsFetchesTheCodeOnceSharesTheInviteAndOpensHowToEarnPoints() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        // Removing the cached code forces the Refer Friend screen to fetch it from the server this
        // time.
        prefs().edit().remove("referralCode").commit();
        drawer(home, R.id.nav_refer_friend);
        assertEquals("ASHA20", text(home, R.id.inviteCodeTV));
        assertEquals("ASHA20", prefs().getString("referralCode", null));

        Phone.tap(home, R.id.inviteFriendTV);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // Only the ending is checked: the invite link built from the code.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://www.recipes-app.example/invitecode/ASHA20"));

        Phone.tap(home, R.id.howToEarnPointsTV);
        assertEquals("Earn Points", text(home, R.id.toolbarTitleTV));
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.latestList)).getAdapter().getItemCount());
        assertEquals("Invite a friend who signs up with your invite code", rowText(home, 0, R.id.rewardDetailsTV));
        // The label may break its line with a trailing space, which is dropped before comparing.
        assertEquals("20\npoints", rowText(home, 0, R.id.rewardPointsTV).replace("\n ", "\n"));

        // back on Refer Friend the code comes from the preferences, not the server
        server.store.user("1").put("referralCode", "ASHA99");
        home.onBackPressed();
        Phone.settle();
        assertEquals("ASHA20", text(home, R.id.inviteCodeTV));
    }

    @Test
    public void settingsStoreTheFiltersAndSwitchesAndSendAllowMessages() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_settings);
        // Veg and non-veg are exclusive: choosing one clears the other in preferences.
        Phone.tap(home, R.id.vegLayout);
        assertTrue(prefs().getBoolean("isVeg", false));
        assertFalse(prefs().getBoolean("isNonVeg", true));
        Phone.tap(home, R.id.nonVegLayout);
        assertFalse(prefs().getBoolean("isVeg", true));
        assertTrue(prefs().getBoolean("isNonVeg", false));

        Phone.tap(home, R.id.followerNotifyOnOffBtn);
        Phone.tap(home, R.id.commentNotifyOnOffBtn);
        // Defaults opposite to the expected values make each assertion fail if the key was never
        // written.
        assertFalse(prefs().getBoolean("isFollowerNotify", true));
        assertFalse(prefs().getBoolean("isCommentNotify", true));

        Phone.tap(home, R.id.showMsgOnOffBtn);
        assertEquals("Message setting updated", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isMessageEnabled", true));
        // The message switch is also sent to the server, which stores the flag as "N".
        assertEquals("N", server.store.user("1").getString("isMsgEnabled"));
    }

    @Test
    public void feedbackGoesToAnEmailAppAndAnEmptyMessageIsRefused() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_feedback);
        Phone.tap(home, R.id.sendFeedbackBtn);
        // An empty message gets an error on the field and no mail app is started.
        assertEquals("Enter your feedback", error(home, R.id.feedbackET));
        assertNull(shadowOf(home).getNextStartedActivity());

        Phone.type(home, R.id.feedbackET, "Please add more millet recipes");
        Phone.tap(home, R.id.sendFeedbackBtn);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the address constant through a mailto URI, with the typed text as the
        // body.
        assertEquals("mailto:" + Constants.FEEDBACK_EMAIL, mail.getDataString());
        assertEquals("Please add more millet recipes", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
