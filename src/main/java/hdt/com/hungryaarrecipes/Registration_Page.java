/*
 * Collects a name, email, password, password confirmation and referral code, checks them on the
 * device, and hands a valid form to RegistrationIntentService. The service reports back through a
 * local broadcast with the action "registrationCompleteHungrYaarRecipes". onCreate reads the
 * launch extras and stored preferences, wires the click listeners and registers the receiver, and
 * onDestroy unregisters it. The receiver's resultCode picks either a warning dialog or
 * updatePreferences, which stores the new session and moves on to the home page or just closes.
 * Both the toolbar up arrow and the system back key lead to the login screen at the stored
 * fragment position.
 */
package hdt.com.hungryaarrecipes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Utils;

public class Registration_Page extends AppCompatActivity {
	EditText nameEditText, emailEditText, pwdEditText, cnfrmPwdEditText,
			referralCodeEText;
	TextView nameTV, emailTV, pwdTV, confirmPwdTV, referralCodeTV,
			agreeToTermsConditionTV, progressTV, toolbarTitleTV;
	CheckBox checkBox;
	Button registerBtn;
	RelativeLayout progressLayout;
	SharedPreferences sharedpreferences;
	Typeface type;
	Typeface type_bold;
	/**
	 * isVeg and isNVeg are read from preferences in onCreate and written back unchanged by
	 * updatePreferences, so the stored diet choices survive the session overwrite.
	 */
	boolean isVeg, isNVeg, flag = false;
	/**
	 * accessToken falls back to "GUEST_ACCESS_TOKEN" when nothing is stored; the receiver declares
	 * a local with the same name, so the token saved on success is the broadcast's, not this
	 * field.
	 */
	String accessToken, sharedReferralCode = "";
	int displaypos = 0;
	int activityHandlerCode;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	private Toolbar mToolbar;
	private ActionBar actionBar;
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	int loginPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_page);
		// getExtras() must be non-null, so the launcher has to supply extras; a missing
		// "activityCode" or "fragmentPos" key reads as 0.
		activityHandlerCode = getIntent().getExtras().getInt("activityCode");
		// displaypos is passed on to the login and home screens and decides in updatePreferences
		// whether to open the home page.
		displaypos = getIntent().getExtras().getInt("fragmentPos");
		if (Constants.SHOW_LOG)
			Log.d(Constants.TAG, "hdt.com.hungryaarrecipes - Registration_Page");
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
		setSupportActionBar(mToolbar);
		// setUpActionBar writes into toolbarTitleTV, so it must run after the lookup on the line
		// above.
		setUpActionBar();
		type = Typeface.createFromAsset(getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getAssets(),
				"font/Lato-Bold.ttf");
		// activityFindViewById applies type and type_bold, so it must come after both fonts are
		// created.
		activityFindViewById();
		sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs",
				Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString("accessToken",
				"GUEST_ACCESS_TOKEN");
		isVeg = sharedpreferences.getBoolean("isVeg", false);
		isNVeg = sharedpreferences.getBoolean("isNonVeg", false);
		sharedReferralCode = sharedpreferences.getString(
				"sharedReferralCode", "");
		progressTV.setText(Constants.PD_LOADING);
		// Prefills the referral code that Splash stored from a shared link; setSelection puts the
		// cursor after it, e.g. at 5 for a 5-character code.
		referralCodeEText.setText(sharedReferralCode);
		referralCodeEText.setSelection(referralCodeEText.length());
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("sharedReferralCode", sharedReferralCode);
		editor.commit();
		agreeToTermsConditionTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.samplekitchen.example/terms"));
				startActivity(i);
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// valid only accumulates failures, and every check below always runs, so all field
				// errors show at once instead of stopping at the first.
				Boolean valid = true;

				String username = nameEditText.getText().toString();
				String fullname = nameEditText.getText().toString();
				String email = emailEditText.getText().toString();
				String pwd = pwdEditText.getText().toString();
				String confirmPwd = cnfrmPwdEditText.getText().toString();
				String referralByCode = referralCodeEText.getText().toString();

				// Example: "Al" is not empty but has length 2, so it gets "Enter min of 3
				// letters".
				if (username.length() == 0) {
					nameEditText.setError("Please enter name");
					valid = false;

				} else if (username.length() < 3) {
					nameEditText.setError("Enter min of 3 letters");
					valid = false;
				}

				if (email.length() == 0) {
					emailEditText.setError("Please enter email address");
					valid = false;
				} else if (email.length() > 0 && !Utils.isEmailValid(email)) {
					emailEditText.setError("Please enter valid email address");
					valid = false;
				}

				if (pwd.length() == 0) {
					pwdEditText.setError("Please enter the password");
					valid = false;
				} else if (pwd.length() < 8) {
					pwdEditText.setError("Password should be of min 8 letters");
					valid = false;
				}

				if (confirmPwd.length() == 0) {
					cnfrmPwdEditText.setError("Please confirm the password");
					valid = false;

				} else if (!confirmPwd.equals(pwd)) {
					cnfrmPwdEditText.setError("Password mismatch");
					valid = false;
				}
				// The unchecked terms box is reported with a Snackbar rather than a field error,
				// because a CheckBox has no error text here.
				if (!checkBox.isChecked()) {
					Snackbar
							.make(view,
									"Please agree to our Terms and Conditions",
									Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
					valid = false;
				}

				if (valid) {
					// The keyboard is hidden before the progress overlay appears, so it does not
					// cover it.
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					// When Play Services are missing no service is started; checkPlayServices has
					// already shown a dialog or closed the screen.
					if (checkPlayServices()) {
						// The overlay stays up until the receiver hides it when the result
						// arrives.
						progressLayout.setVisibility(View.VISIBLE);
						Intent intent = new Intent(Registration_Page.this,
								RegistrationIntentService.class);
						intent.putExtra("name", username);
						intent.putExtra("email", email);
						intent.putExtra("pwd", pwd);
						// The platform is fixed to "Email" for this form; the broadcast returns a
						// platform value that updatePreferences stores.
						intent.putExtra("platform", "Email");
						intent.putExtra("referralByCode", referralByCode);
						// The result comes back as a local broadcast, handled by
						// mRegistrationBroadcastReceiver until this screen is destroyed.
						startService(intent);
					}
				}

			}

		});

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Bundle.getInt returns 0 for a missing key, so a broadcast without "resultCode"
				// lands in the no-network branch.
				int resultCode = intent.getExtras().getInt("resultCode");
				String sresult = intent.getExtras().getString("sresult");
				String accessToken = intent.getExtras().getString("accessToken");
				String email = intent.getExtras().getString("email");
				String fullName = intent.getExtras().getString("fullName");
				String ppUrl = intent.getExtras().getString("proPic");
				String platform = intent.getExtras().getString("platform");
				String refCode = intent.getExtras().getString("referralCode");
				String source = intent.getExtras().getString("source");
				String userId = intent.getExtras().getString("userId");
				// The overlay is hidden for every result, including unknown codes that fall to
				// default and do nothing.
				progressLayout.setVisibility(View.GONE);
				switch (resultCode) {
					case 0:
						Utils.warningAlertDialog(
								Registration_Page.this,
								Constants.NO_NETWORK_CONNECTION)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog is kept in the clicked view's tag, so the
										// listener can dismiss it without holding a reference.
										Dialog diag = (Dialog) v.getTag();
										diag.dismiss();
									}
								});
						break;
					case 1:
						Utils.warningAlertDialog(
								Registration_Page.this,
								Constants.SERVER_CONNECTION_ERROR)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Dialog diag = (Dialog) v.getTag();
										diag.dismiss();
									}
								});
						break;
					case 2:
						// An empty profile picture URL is stored because email sign-up has none.
						updatePreferences(fullName, email, platform,
								accessToken, "", refCode, source, userId);
						break;
					// Code 3 shows the text sent in "sresult" as it is.
					case 3:
						Utils.warningAlertDialog(
								Registration_Page.this, sresult)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Dialog diag = (Dialog) v.getTag();
										diag.dismiss();
									}
								});
						break;

					default:
				}
			}
		};
		// Registered here and unregistered in onDestroy, so a result broadcast sent while the
		// screen is paused is still received.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("registrationCompleteHungrYaarRecipes"));
	}

	public void setUpActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// With the up arrow shown, a tap arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		toolbarTitleTV.setText(Html.fromHtml(Constants.ACTIONBAR_TITLE_REGISTRATION));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up leads to the login screen through backPressed rather than a plain finish.
				backPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// An IllegalArgumentException from unregistering is swallowed so onDestroy always reaches
		// super.onDestroy().
		try {
			// An IllegalArgumentException is thrown here if the receiver is not registered at this
			// point.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mRegistrationBroadcastReceiver);
		} catch (IllegalArgumentException e) {

		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes the activity, and backPressed then still starts the login
		// screen at displaypos.
		super.onBackPressed();
		backPressed();
	}

	public void activityFindViewById() {
		nameTV = (TextView) findViewById(R.id.nameTV);
		nameTV.setTypeface(type);
		nameEditText = (EditText) findViewById(R.id.nameET);
		nameEditText.setTypeface(type);
		emailTV = (TextView) findViewById(R.id.emailTV);
		emailTV.setTypeface(type);
		emailEditText = (EditText) findViewById(R.id.rEmailIdET);
		emailEditText.setTypeface(type);
		pwdTV = (TextView) findViewById(R.id.pwdTV);
		pwdTV.setTypeface(type);
		pwdEditText = (EditText) findViewById(R.id.pwdEText);
		pwdEditText.setTypeface(type);
		confirmPwdTV = (TextView) findViewById(R.id.confirmPwdTV);
		confirmPwdTV.setTypeface(type);
		cnfrmPwdEditText = (EditText) findViewById(R.id.confirmPwdEText);
		cnfrmPwdEditText.setTypeface(type);
		referralCodeTV = (TextView) findViewById(R.id.referralCodeTV);
		referralCodeTV.setTypeface(type);
		referralCodeEText = (EditText) findViewById(R.id.referralCodeEText);
		referralCodeEText.setTypeface(type);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		agreeToTermsConditionTV = (TextView) findViewById(R.id.agreeToTermsConditionTV);
		agreeToTermsConditionTV.setTypeface(type_bold);
		registerBtn = (Button) findViewById(R.id.registerButton);
		registerBtn.setTypeface(type_bold);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressTV = (TextView) findViewById(R.id.progressTV);
		progressTV.setTypeface(type);
		toolbarTitleTV.setTypeface(type_bold);
	}

	public void backPressed() {
		Activity_Start.login(this, displaypos);
		finish();

	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		// Any result other than SUCCESS returns false: a user-resolvable error shows Google's
		// dialog and keeps the screen, and any other error closes it.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(Constants.TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	public void updatePreferences(String fullName, String email,
								  String platform, String accessToken, String prpicUrl, String refCode, String source, String userId) {
		// Reopens the same preferences file that onCreate used, under the same name and mode.
		sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("accessToken", accessToken);
		// The email doubles as the stored username.
		editor.putString("username", email);
		editor.putString("email", email);
		editor.putBoolean("loggedIn", true);
		// Splash reads "loggedInAs" with a default of 100 when the key is missing.
		editor.putInt("loggedInAs", 1);
		editor.putBoolean("isVeg", isVeg);
		editor.putBoolean("isNonVeg", isNVeg);
		editor.putString("firstName", fullName);
		// Phone fields are reset to unverified and empty for a fresh account.
		editor.putBoolean("isPhoneVerified", false);
		editor.putBoolean("isMessageEnabled", true);
		editor.putString("phoneNo", "");
		editor.putString("platform", platform);
		editor.putString("proPic", prpicUrl);
		editor.putString("referralCode", refCode);
		editor.putString("source", source);
		editor.putString("userId", userId);
		// commit writes synchronously, so the screen opened next reads the new session values.
		editor.commit();
		// this position means: just close and return to the caller
		if (displaypos == 110692) {
			finish();
		} else {
			// Otherwise the home page opens at the position this screen was started with.
			Activity_Start.homePage(Registration_Page.this, displaypos);
			finish();
		}
	}
}
