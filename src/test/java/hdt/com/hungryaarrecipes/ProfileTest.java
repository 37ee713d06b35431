/*
 * Drives the profile screen as a user would, through the Phone helper: each test boots a fresh
 * backend, logs in, opens the profile from the navigation drawer, and then types, taps and answers
 * system pickers. After each step it checks three places: what the screen shows, toasts and field
 * errors, and what the backend store and shared preferences hold. The photo tests stand in for the
 * gallery, camera and crop activities by handing results back through Robolectric's shadows.
 */
package hdt.com.hungryaarrecipes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import backend.BackendServer;
import eu.janmuller.android.simplecropimage.CropImage;
import hdt.com.hungryaarrecipes.utils.Utils;

import static hdt.com.hungryaarrecipes.Phone.logIn;
import static hdt.com.hungryaarrecipes.Phone.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account, the profile screen: counts, about me, password, photo, phone verification, delivery address. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set before each test by Phone.boot; the tests read server.store to check what the app
     * actually sent, not just what it displayed.
     */
    private BackendServer server;

    @Before
    public void boot() throws Exception {
        // Runs before every test, so each test starts with a new backend store, reset static
        // fields and an empty activity stack.
        server = Phone.boot();
    }

    /**
     * performIdentifierAction acts like tapping that navigation menu item. The settle afterwards
     * lets the fragment change and its requests finish before anything is asserted.
     */
    static void drawer(LandingScreen home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Phone.settle();
    }

    /**
     * The profile and address forms are fragments inside LandingScreen, so the home activity is
     * the screen the tests search for views.
     */
    static LandingScreen open(String email, int drawerItem) throws Exception {
        LandingScreen home = logIn(email);
        drawer(home, drawerItem);
        return home;
    }

    /**
     * Also works for EditText ids, since EditText is a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field has no error set, so tests can tell a passing field from one
     * that was refused.
     */
    static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void theProfileShowsTheServersCountsAndSavesAboutMeAndANewPassword() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_profile);
        assertEquals("ASHA RAO", text(home, R.id.firstNameTView));
        assertEquals("5", text(home, R.id.noOfRecipeTV));
        assertEquals("2", text(home, R.id.noOfFollowersTV));
        assertEquals("1", text(home, R.id.noOfFollowingTV));
        assertEquals("120", text(home, R.id.myPointsTV));
        assertEquals("Home cook from Mysore", text(home, R.id.aboutMeET));
        assertEquals("Status: Not Verified", text(home, R.id.phnVerifiedStatusTV));

        Phone.type(home, R.id.aboutMeET, "Loves filter coffee");
        Phone.tap(home, R.id.updateAboutMeBtn);
        assertEquals("About me updated", ShadowToast.getTextOfLatestToast());
        // User "1" is the account signed in with this email; the server row shows the update
        // really reached the backend.
        assertEquals("Loves filter coffee", server.store.user("1").getString("aboutMe"));

        Phone.type(home, R.id.oldPwdEText, "secret123");
        Phone.type(home, R.id.newPwdEText, "newsecret9");
        Phone.type(home, R.id.confirmPwdEText, "newsecret9");
        Phone.tap(home, R.id.btnChangePwd);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The stored password is compared with Utils.md5 of the new one, so the backend holds the
        // hash, not the plain text.
        assertEquals(Utils.md5("newsecret9"), server.store.user("1").getString("password"));
        // The old-password field is read back empty after a successful change.
        assertEquals("", text(home, R.id.oldPwdEText));
    }

    @Test
    public void thePasswordFormRefusesEmptyAndMismatchedFieldsAndTheServerAWrongOldPassword() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_profile);
        // A tap with all three fields empty, so each field should show its own required message.
        Phone.tap(home, R.id.btnChangePwd);
        assertEquals("Enter password", error(home, R.id.oldPwdEText));
        assertEquals("Choose a password min 8 letters", error(home, R.id.newPwdEText));
        assertEquals("Confirm your password", error(home, R.id.confirmPwdEText));

        Phone.type(home, R.id.oldPwdEText, "secret123");
        Phone.type(home, R.id.newPwdEText, "newsecret9");
        Phone.type(home, R.id.confirmPwdEText, "newsecret8");
        Phone.tap(home, R.id.btnChangePwd);
        assertEquals("Password mismatch", error(home, R.id.confirmPwdEText));
        // The mismatch shows only as a field error; no warning dialog appears.
        assertNull(Phone.warning());

        // The new-password field still holds "newsecret9" from the last attempt, so after this
        // retyping only the old password is wrong.
        Phone.type(home, R.id.oldPwdEText, "notmypassword");
        Phone.type(home, R.id.confirmPwdEText, "newsecret9");
        Phone.tap(home, R.id.btnChangePwd);
        assertEquals("Old password is incorrect", Phone.warning());
        // The stored hash is still that of the original password, so the refused change left the
        // account untouched.
        assertEquals(Utils.md5("secret123"), server.store.user("1").getString("password"));
    }

    /** A w x h PNG, as a photo app would hand over. */
    private static byte[] photo(int w, int h) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap is enough, since only the image's size matters to the tests.
        // PNG ignores the quality value of 100.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Taps the profile picture's edit icon and the chooser's gallery or camera row; returns the picker's intent. */
    private static ShadowActivity.IntentForResult choosePhoto(LandingScreen home, int row) throws Exception {
        // Both permissions are granted before the tap, so the tests never have to answer a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Phone.tap(home, R.id.userProfile_editImg);
        // The latest dialog is the chooser that the edit icon opened; row selects its gallery or
        // camera entry.
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(row));
        // This consumes the picker's intent, so the next read of started activities sees only what
        // the app starts after the picker returns.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Plays the host for the crop activity the profile started: runs it and hands its result back; checks the upload. */
    private void cropAndCheckUpload(LandingScreen home) throws Exception {
        // The profile starts the crop activity only after it gets the picker's result, so this is
        // the next intent for a result.
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // Only create() is run; the test then reads whatever result code and intent the crop
        // activity has set by then.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Settle lets the upload request and its toast finish before the store and screen are
        // checked.
        Phone.settle();

        assertEquals("Profile picture Uploaded", ShadowToast.getTextOfLatestToast());
        String path = server.store.user("1").getString("proPic");
        assertEquals(path, prefs().getString("proPic", null));
        byte[] stored = server.store.image(path);
        // The bytes uploaded must match the file named by the crop intent's "image-path" extra.
        assertArrayEquals(Files.readAllBytes(Paths.get(crop.intent.getStringExtra("image-path"))), stored);
        Bitmap square = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Both inputs, 800x600 from the gallery and 600x900 from the camera, must come out as
        // 512x512. The square size therefore does not depend on the source's shape.
        assertEquals(512, square.getWidth());
        assertEquals(512, square.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.userProfile_img)).getDrawable()).getBitmap();
        assertEquals(512, shown.getWidth());
    }

    @Test
    public void aGalleryPhotoIsCroppedUploadedAndShown() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_profile);
        ShadowActivity.IntentForResult pick = choosePhoto(home, R.id.galleryLayout);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver answers this URI with the PNG stream, standing in for the
        // gallery's image.
        shadowOf(home.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(photo(800, 600)));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        cropAndCheckUpload(home);
    }

    @Test
    public void aCameraPhotoWrittenThroughTheAppsProviderIsCroppedAndUploaded() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_profile);
        ShadowActivity.IntentForResult capture = choosePhoto(home, R.id.cameraLayout);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes the photo where EXTRA_OUTPUT says (no external storage here: the app's provider)
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent must point at the app's own provider address, so the photo is written
        // there.
        assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
        // Writing through the content resolver is what the camera app would do with EXTRA_OUTPUT.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(photo(600, 900));
        }
        // A null result intent means the app can only get the photo from the output address it
        // gave.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndCheckUpload(home);
    }

    @Test
    public void aPhoneNumberIsVerifiedFromTheProfileAndAWrongCodeIsRefused() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_profile);
        Phone.tap(home, R.id.verifyNumberNowTV);
        MobileNumberEntryScreen entry = (MobileNumberEntryScreen) Phone.follow();
        Phone.type(entry, R.id.numberET, "9811122233");
        Phone.tap(entry, R.id.submitBtn);
        assertEquals("Verification code sent to 9811122233", ShadowToast.getTextOfLatestToast());
        assertEquals("9811122233", prefs().getString("phoneNo", null));
        // Reads the code the backend stored for this number in its activationCodes table, so the
        // test can enter a wrong one and then the right one.
        String code = server.store.find(server.store.table("activationCodes"), "phoneNo", "9811122233").getString("code");

        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.otpET)).setText(code.equals("0000") ? "1111" : "0000");
        Phone.tap(otp.findViewById(R.id.otpSubmitTV));
        assertEquals("Invalid verification code", Phone.warning());
        assertFalse(prefs().getBoolean("isPhoneVerified", true));
        assertEquals("N", server.store.user("1").getString("isPhoneVerified"));
        // The warning is dismissed so that the later warning checks cannot find this old dialog.
        Phone.warningDialog().dismiss();

        Phone.tap(entry, R.id.submitBtn);
        // The code is read again after the resend, taking whichever code the store now holds for
        // the number.
        code = server.store.find(server.store.table("activationCodes"), "phoneNo", "9811122233").getString("code");
        otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.otpET)).setText(code);
        Phone.tap(otp.findViewById(R.id.otpSubmitTV));
        assertTrue(prefs().getBoolean("isPhoneVerified", false));
        assertEquals("Y", server.store.user("1").getString("isPhoneVerified"));
        assertEquals("9811122233", server.store.user("1").getString("phoneNo"));
        // the number screen closes and the profile shows the verified number
        assertTrue(entry.isFinishing());
        assertEquals("Ph: 9811122233", text(home, R.id.phoneNumberTV));
        assertEquals("Status: Verified", text(home, R.id.phnVerifiedStatusTV));
    }

    @Test
    public void aDeliveryAddressIsCheckedAndSavedFromTheProfile() throws Exception {
        LandingScreen home = open("asha@example.com", R.id.nav_profile);
        Phone.tap(home, R.id.addAddressTV);
        // Tapping add-address changes the toolbar title to "Add Address", which shows the address
        // form has opened.
        assertEquals("Add Address", text(home, R.id.toolbarTitleTV));
        // The name field is already filled in from the account before the user types anything.
        assertEquals("Asha Rao", text(home, R.id.nameEditText));
        // "5700" has only four digits, so the pin code is refused even though it is filled in,
        // while the other fields fail for being empty.
        Phone.type(home, R.id.pinCodeEditText, "5700");
        Phone.tap(home, R.id.saveAddressBtn);
        assertEquals("Please enter the address", error(home, R.id.delAddressEditText));
        assertEquals("Please enter the city", error(home, R.id.cityEditText));
        assertEquals("Please enter 6 digit pin code", error(home, R.id.pinCodeEditText));
        assertEquals("Please enter the phone number", error(home, R.id.phoneNumEditText));
        // No address row is stored while any field is invalid.
        assertEquals(0, server.store.table("addresses").length());

        Phone.type(home, R.id.phoneNumEditText, "9811122233");
        Phone.type(home, R.id.delAddressEditText, "12 Temple Road");
        Phone.type(home, R.id.pinCodeEditText, "570001");
        Phone.type(home, R.id.cityEditText, "Mysore");
        Phone.tap(home, R.id.saveAddressBtn);
        assertEquals("Address Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The one row saved by the tap; the fields are compared in order with what was typed and
        // the prefilled name.
        org.json.JSONObject saved = server.store.table("addresses").getJSONObject(0);
        assertEquals("1", saved.getString("userId"));
        assertEquals(Arrays.asList("Asha Rao", "9811122233", "12 Temple Road", "570001", "Mysore"),
                Arrays.asList(saved.getString("name"), saved.getString("phoneNo"), saved.getString("address"),
                        saved.getString("pincode"), saved.getString("city")));

        // back returns to the profile
        home.onBackPressed();
        // Settle runs the work queued by the back press before the toolbar title is read.
        Phone.settle();
        assertEquals("Profile", text(home, R.id.toolbarTitleTV));
    }
}
