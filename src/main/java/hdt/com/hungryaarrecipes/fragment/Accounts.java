/*
 * Shows the signed-in user's profile and lets them change their password, edit their "about me"
 * text and replace their profile picture. Cached identity values come from shared preferences.
 * GetProfileAsynctask then fetches counts and the about-me text, and updateUI fills the views from
 * that result. The four AsyncTask inner classes share one pattern: onPreExecute shows
 * progressLayout, doInBackground sets the result enum and returns the server message, and
 * onPostExecute switches on that enum to show a toast or a warning dialog. A new picture goes
 * through gallery or camera, then crop, then upload, all through the one file in mFileTemp, with
 * request codes telling onActivityResult which step just returned.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import hdt.com.hungryaarrecipes.InternalStorageContentProvider;
import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.MyMarshMallowPermissions;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by LandingScreen, because several click handlers and onResume cast getActivity()
 * to it. The lifecycle order is onCreate (restores mFileTemp), onCreateView (binds views, starts
 * the profile fetch), onResume (toolbar and phone status), and onPause (cancels tasks).
 */
public class Accounts extends Fragment {

	/**
	 * Both fonts are created in onCreateView before findViewById runs, because findViewById
	 * applies them to every bound view.
	 */
	Typeface type, type_bold;
	SharedPreferences sharedpreferences;
	private ActionBar actionBar;
	/**
	 * Filled from shared preferences in onCreateView; userName and accessToken go into every
	 * server request these tasks make.
	 */
	String firstName, emailId, proPicURL, platformName, lastName, userName, accessToken, profileImage, phoneNo, imageFileNametotal, queryText;
	TextView firstNameTV, email_Id_textView, changePwdBtn, noOfRecipeTV, recipeTV, noOfFollowersTV, noOfFollowingTV, followersTV, followingTV, myPointsTV, redeemPointTV, verifyNumberNowTV, phnVerifiedStatusTV, progressTV;

	EditText oldPwdEditText, newPwdEditText, confirmPwdEditText, aboutMeET;
	ChangePwdAsynctask changePwdTask;
	UpdateAboutMeAsynctask updateAboutMeTask;

	ImageView userProfile_img, userProfile_editImg, updatePwdEditImg, updateAboutMeEditImg, clearTextImg;
	LinearLayout changePwdLayout, aboutMeUpdationLayout, recipeCountLayout, followingCountLayout, followersCountLayout;
	Menu menu;
	boolean flag, isVerifiedMobileNumber;
	/**
	 * The edit icon and the header row both toggle the password panel, so this one flag keeps the
	 * two toggles in step.
	 */
	boolean isUpdatePwdLayoutVisible = false;
	/**
	 * Plays the same role for the about-me panel, which also has two toggles.
	 */
	boolean isUpdateAboutMeLayoutVisible = false;
	/**
	 * Starts as an empty bean and is replaced by GetProfileAsynctask.doInBackground; onPostExecute
	 * hands it to updateUI only on SUCCESS.
	 */
	ProfileBean profileObj = new ProfileBean();
	GetProfileAsynctask getProfileTask;
	TextView updatePwdTV, updateAboutMeTV, updateAboutMeBtn, myRedeemPointInfoTV, phoneNumberTV;
	RelativeLayout updatePwdLayout, updateAboutMeLayout, progressLayout;
	CardView changePwdCV;
	ScrollView scrollView;

	Boolean isPhotoAdded = false;
	/**
	 * The one temp file shared by the gallery copy, the camera output, the cropper's input and the
	 * upload. Its path is saved in onSaveInstanceState and restored in onCreate, so it survives
	 * the fragment being recreated while the camera or crop screen is in front.
	 */
	private File mFileTemp;
	/**
	 * The three request codes let onActivityResult tell a gallery pick, a camera capture and a
	 * finished crop apart.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	UploadPhotoInsertTask uploadPhotoTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.profile, container, false);

		// A screen-view hit is sent each time the view is created, not each time the fragment
		// resumes.
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		tracker.setScreenName(Constants.ANALYTICS_TEST+" Profile");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - Account");

		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
		findViewById(view);
		// Each read has a default, so a missing key yields "GUEST", "" or false instead of null;
		// the string defaults matter because later code calls methods such as equalsIgnoreCase and
		// toUpperCase on these values.
		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", getActivity().MODE_PRIVATE);
		userName = sharedpreferences.getString("username", "GUEST");
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		flag = sharedpreferences.getBoolean("loggedIn", false);
		proPicURL = sharedpreferences.getString("proPic", "");
		emailId = sharedpreferences.getString("email", "GUEST");
		firstName = sharedpreferences.getString("firstName", "GUEST");
		lastName = sharedpreferences.getString("lastName", "GUEST");
		platformName = sharedpreferences.getString("platform", "");
		isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
		phoneNo = sharedpreferences.getString("phoneNo", "");
		// Created here, before any click listener can reach openGallery or takePicture, both of
		// which call it.
		marshMallowPermission = new MyMarshMallowPermissions(Accounts.this);

		// The content stays hidden until updateUI makes it visible after a successful fetch, so a
		// failed fetch leaves only the progress overlay's result dialog.
		scrollView.setVisibility(View.GONE);
		scrollView.scrollTo(0, scrollView.getBottom());
		// The fetch starts once per view creation; onResume relaunches it only if onPause
		// cancelled it before it finished.
		getProfileTask = new GetProfileAsynctask(getActivity());
		getProfileTask.execute(URLS.GET_MY_PROFILE_URL);

		verifyNumberNowTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity_Start.numberEntryScreen(getActivity());
			}
		});
		redeemPointTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((LandingScreen) getActivity()).ChangeToFragmentFromMenuItem(R.id.nav_my_reward_point);
			}
		});
		updatePwdEditImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isUpdatePwdLayoutVisible) {
					changePwdLayout.setVisibility(View.GONE);
					isUpdatePwdLayoutVisible = false;
				} else {
					changePwdLayout.setVisibility(View.VISIBLE);
					isUpdatePwdLayoutVisible = true;
					// fullScroll to the bottom brings the just-expanded panel into view.
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			}
		});
		updatePwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isUpdatePwdLayoutVisible) {
					changePwdLayout.setVisibility(View.GONE);
					isUpdatePwdLayoutVisible = false;
				} else {
					changePwdLayout.setVisibility(View.VISIBLE);
					isUpdatePwdLayoutVisible = true;
					// Same toggle as the edit icon above, so tapping either the icon or the row
					// header opens or closes the panel.
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			}
		});

		updateAboutMeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUpdateAboutMeLayoutVisible) {
					aboutMeUpdationLayout.setVisibility(View.GONE);
					isUpdateAboutMeLayoutVisible = false;
				} else {
					aboutMeUpdationLayout.setVisibility(View.VISIBLE);
					isUpdateAboutMeLayoutVisible = true;
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			}
		});
		updateAboutMeEditImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUpdateAboutMeLayoutVisible) {
					aboutMeUpdationLayout.setVisibility(View.GONE);
					isUpdateAboutMeLayoutVisible = false;
				} else {
					aboutMeUpdationLayout.setVisibility(View.VISIBLE);
					isUpdateAboutMeLayoutVisible = true;
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			}
		});

		updateAboutMeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of spaces counts as empty: the field
				// shows an error and no request is sent.
				String updatedAboutMeInfo = aboutMeET.getText().toString().trim();
				if (updatedAboutMeInfo.length() == 0) {
					aboutMeET.setError("Please enter something about yourself");
				} else {
					updateAboutMeTask = new UpdateAboutMeAsynctask(getActivity());
					updateAboutMeTask.execute(URLS.UPDATE_ABOUT_ME, updatedAboutMeInfo);
				}

				// The keyboard is hidden on both branches, whether or not a request was sent.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

			}
		});
		changePwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local flag shadows the field of the same name; it starts true, and any
				// failed check below sets it false.
				Boolean flag = true;
				String oldPassWordValue = oldPwdEditText.getText().toString();
				String newPasswordValue = newPwdEditText.getText().toString();
				String confirmPasswordValue = confirmPwdEditText.getText().toString();

				// All three fields are checked on every click, so each can show its own error at
				// once. For example, old "abc" gets "min 8 letters", new "password1" passes, and
				// confirm "password2" gets "Password mismatch"; no request is sent.
				if (oldPassWordValue.length() == 0) {
					oldPwdEditText.setError("Enter password");
					flag = false;
				} else if (oldPassWordValue.length() < 8) {
					oldPwdEditText.setError("Enter password of min 8 letters");
					flag = false;
				}
				// Any length under 8, including empty, gets the same message.
				if (newPasswordValue.length() == 0 || newPasswordValue.length() < 8) {
					newPwdEditText.setError("Choose a password min 8 letters");
					flag = false;
				}

				if (confirmPasswordValue.length() == 0) {
					confirmPwdEditText.setError("Confirm your password");
					flag = false;
				} else if (confirmPasswordValue.length() < 8) {
					confirmPwdEditText.setError("Password should be of min 8 letters");
					flag = false;
				} else if (!confirmPasswordValue.equals(newPasswordValue)) {
					confirmPwdEditText.setError("Password mismatch");
					flag = false;
				}

				if (flag) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(oldPwdEditText.getWindowToken(), 0);
					changePwdTask = new ChangePwdAsynctask(getActivity());
					// Plain-text passwords are handed to the task, which hashes both before
					// building the request.
					changePwdTask.execute(URLS.CHANGE_PWD_URL, oldPassWordValue, newPasswordValue);

				}
			}
		});

		// This view is looked up here rather than in findViewById because only this listener uses
		// it.
		view.findViewById(R.id.addAddressTV).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LandingScreen) getActivity()).changeToAddNewAddress();
			}
		});

		userProfile_editImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadImgDialog();
			}

		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the temp-file path saved in onSaveInstanceState, so onActivityResult still has
		// a file to read after the fragment is recreated.
		if (savedInstanceState != null && savedInstanceState.getString("mFileTemp") != null)
			mFileTemp = new File(savedInstanceState.getString("mFileTemp"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is saved; the File is rebuilt from it in onCreate.
		if (mFileTemp != null)
			outState.putString("mFileTemp", mFileTemp.getPath());
	}

	@Override
	public void onResume() {
		super.onResume();

		LandingScreen landingSceen = (LandingScreen) getActivity();
		landingSceen.changeToolBarTitle("Profile");
		landingSceen.setDRAWER_POSITION(R.id.nav_profile);
		// Toolbar title, drawer selection and icon visibility are reset on every resume, since the
		// host activity's toolbar is shared with other screens.
		landingSceen.toolbarIconsVisibility(true, false);

		// onPause cancels the fetch only when it has not finished. So a task found cancelled here
		// was interrupted, and it is restarted; a completed fetch is not repeated on return to
		// this screen.
		if (getProfileTask != null && getProfileTask.isCancelled()) {
			getProfileTask = new GetProfileAsynctask(getActivity());
			getProfileTask.execute(URLS.GET_MY_PROFILE_URL);
		}

		// Re-read on each resume, so the phone line reflects the preferences as they stand now
		// rather than as they were when the view was created.
		isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
		phoneNo = sharedpreferences.getString("phoneNo", "");

		// A stored "null" or empty string becomes "N/A", so the line reads "Ph: N/A" instead of
		// showing a blank.
		if (phoneNo.equalsIgnoreCase("null") || phoneNo.equalsIgnoreCase("")) {
			phoneNo = "N/A";
		}

		if (phoneNo.length() == 0) {
			phoneNumberTV.setVisibility(View.GONE);
		} else {
			phoneNumberTV.setText("Ph: " + phoneNo);
			// When verified, the "verify now" link is hidden and the status shows #cc0000.
			// Otherwise the link is shown and the status shows #FF3300.
			if (isVerifiedMobileNumber) {
				verifyNumberNowTV.setVisibility(View.GONE);
				phnVerifiedStatusTV.setText("Status: Verified");
				phnVerifiedStatusTV.setTextColor(Color.parseColor("#cc0000"));// Dark Red
			} else {
				phnVerifiedStatusTV.setText("Status: Not Verified");
				verifyNumberNowTV.setVisibility(View.VISIBLE);
				phnVerifiedStatusTV.setTextColor(Color.parseColor("#FF3300"));// Orange
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The password, upload and about-me tasks are cancelled whenever they exist, whatever
		// their state. The profile fetch is cancelled only while it is unfinished, which is what
		// onResume's isCancelled test depends on.
		if (changePwdTask != null)
			changePwdTask.cancel(true);
		if (uploadPhotoTask != null)
			uploadPhotoTask.cancel(true);
		if (getProfileTask != null && getProfileTask.getStatus() != AsyncTask.Status.FINISHED)
			getProfileTask.cancel(true);
		if (updateAboutMeTask != null)
			updateAboutMeTask.cancel(true);
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the overlay that
		// onPreExecute showed would otherwise stay up.
		progressLayout.setVisibility(View.GONE);

	}

	/**
	 * Binds every view field and applies the fonts; it must run after type and type_bold are
	 * created, and before any listener or task touches these fields.
	 */
	public void findViewById(View view) {

		progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
		progressTV = (TextView) view.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);

		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		firstNameTV = (TextView) view.findViewById(R.id.firstNameTView);
		firstNameTV.setTypeface(type);

		email_Id_textView = (TextView) view.findViewById(R.id.emailTView);
		email_Id_textView.setTypeface(type);

		myRedeemPointInfoTV = (TextView) view.findViewById(R.id.myRedeemPointInfoTV);
		myRedeemPointInfoTV.setTypeface(type_bold);

		myPointsTV = (TextView) view.findViewById(R.id.myPointsTV);
		myPointsTV.setTypeface(type);

		redeemPointTV = (TextView) view.findViewById(R.id.redeemPointTV);
		redeemPointTV.setTypeface(type);

		// Repeats the typeface calls made above for these two views; the result is the same.
		firstNameTV.setTypeface(type);
		email_Id_textView.setTypeface(type);

		changePwdBtn = (TextView) view.findViewById(R.id.btnChangePwd);
		changePwdBtn.setTypeface(type_bold);

		noOfRecipeTV = (TextView) view.findViewById(R.id.noOfRecipeTV);
		noOfRecipeTV.setTypeface(type);

		recipeTV = (TextView) view.findViewById(R.id.recipeTV);
		recipeTV.setTypeface(type);

		noOfFollowersTV = (TextView) view.findViewById(R.id.noOfFollowersTV);
		noOfFollowersTV.setTypeface(type);

		followersTV = (TextView) view.findViewById(R.id.followersTV);
		followersTV.setTypeface(type);

		followingTV = (TextView) view.findViewById(R.id.followingTV);
		followingTV.setTypeface(type);

		noOfFollowingTV = (TextView) view.findViewById(R.id.noOfFollowingTV);
		noOfFollowingTV.setTypeface(type);

		recipeCountLayout = (LinearLayout) view.findViewById(R.id.recipeCountLayout);
		followersCountLayout = (LinearLayout) view.findViewById(R.id.followersCountLayout);
		followingCountLayout = (LinearLayout) view.findViewById(R.id.followingCountLayout);

		updatePwdTV = (TextView) view.findViewById(R.id.updatePwdTV);
		updatePwdTV.setTypeface(type);

		updateAboutMeTV = (TextView) view.findViewById(R.id.updateAboutMeTV);
		updateAboutMeTV.setTypeface(type);

		changePwdCV = (CardView) view.findViewById(R.id.changePwdCV);
		changePwdLayout = (LinearLayout) view.findViewById(R.id.changePwdLayout);
		aboutMeUpdationLayout = (LinearLayout) view.findViewById(R.id.aboutMeUpdationLayout);
		updateAboutMeLayout = (RelativeLayout) view.findViewById(R.id.updateAboutMeLayout);
		updatePwdLayout = (RelativeLayout) view.findViewById(R.id.updatePwdLayout);

		userProfile_img = (ImageView) view.findViewById(R.id.userProfile_img);
		userProfile_editImg = (ImageView) view.findViewById(R.id.userProfile_editImg);
		updateAboutMeEditImg = (ImageView) view.findViewById(R.id.updateAboutMeEditImg);
		clearTextImg = (ImageView) view.findViewById(R.id.clearTextImg);
		updatePwdEditImg = (ImageView) view.findViewById(R.id.updatePwdEditImg);

		oldPwdEditText = (EditText) view.findViewById(R.id.oldPwdEText);
		oldPwdEditText.setTypeface(type);

		newPwdEditText = (EditText) view.findViewById(R.id.newPwdEText);
		newPwdEditText.setTypeface(type);

		confirmPwdEditText = (EditText) view.findViewById(R.id.confirmPwdEText);
		confirmPwdEditText.setTypeface(type);

		aboutMeET = (EditText) view.findViewById(R.id.aboutMeET);
		aboutMeET.setTypeface(type);

		updateAboutMeBtn = (TextView) view.findViewById(R.id.updateAboutMeBtn);
		updateAboutMeBtn.setTypeface(type_bold);

		phoneNumberTV = (TextView) view.findViewById(R.id.phoneNumberTV);
		phoneNumberTV.setTypeface(type_bold);

		verifyNumberNowTV = (TextView) view.findViewById(R.id.verifyNumberNowTV);
		verifyNumberNowTV.setTypeface(type);

		phnVerifiedStatusTV = (TextView) view.findViewById(R.id.phnVerifiedStatusTV);
		phnVerifiedStatusTV.setTypeface(type);

	}

	/**
	 * Sends the password change. execute takes the URL, then the old password, then the new
	 * password.
	 */
	public class ChangePwdAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Every path through doInBackground sets this before returning, so the switch in
		 * onPostExecute always has a value to read.
		 */
		protected Constants.ServerResult result;
		String JsonResponse = null;
		/**
		 * Shadows the fragment's field of the same name inside this task.
		 */
		boolean flag = false;
		Context mContext;

		ChangePwdAsynctask(Context context) {
			this.mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// With no connection, no request is built; the NO_NETWORK_CONNECTION result alone
			// drives the dialog in onPostExecute.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			// Both passwords are passed through Utils.md5, so only the two hashes go into the
			// request parameters.
			String oldPasswordHash = Utils.md5(params[1]);
			String password = Utils.md5(params[2]);
			HashMap<String, String> paramList = new HashMap<String, String>();
			paramList.put("userName", userName);
			paramList.put("accessToken", accessToken);
			paramList.put("password", oldPasswordHash);
			paramList.put("newPassword", password);
			paramList.put("platform", platformName);

			// A timeout becomes TIME_OUT_ERROR, and any other exception from the POST becomes
			// SERVER_CONNECTION_ERROR. Both return null, so resultMessage is null in those cases
			// and the dialogs use fixed Constants texts instead.
			HTTPPostNewRequest webservice = new HTTPPostNewRequest(params[0], paramList);
			try {
				JsonResponse = webservice.ExecPOSTRequest();

			} catch (SocketTimeoutException timeOutException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account ChangePwdAsynctask : timeOutException");
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			} catch (Exception localException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account ChangePwdAsynctask:  localException " + localException.getMessage());
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			JsonParser appparser = new JsonParser(JsonResponse);
			try {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account ChangePwdAsynctask: " + JsonResponse);
				appparser.parserResponseHeader();
				// An error code of 1 means success. Any other code becomes PHP_ERROR, carrying the
				// server's own message, so the user sees why the change was refused.
				if (appparser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;
					return appparser.getErrorMessage();

				} else {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "Account ChangePwdAsynctask: Failed");
					result = Constants.ServerResult.PHP_ERROR;
					return appparser.getErrorMessage();
				}
			} catch (JSONException e1) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account ChangePwdAsynctask: Couldn't get any data from the url JSON EXCEPTION");
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

		}

		protected void onPostExecute(final String resultMessage) {
			// The overlay is hidden before the switch, so it goes away on every outcome.
			progressLayout.setVisibility(View.GONE);
			switch (getResult()) {

			case SUCCESS:
				Toast.makeText(mContext, resultMessage, Toast.LENGTH_LONG).show();
				// On success, all three password fields are cleared, so the old values are not
				// left on screen.
				oldPwdEditText.setText("");
				newPwdEditText.setText("");
				confirmPwdEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				break;

			case NO_NETWORK_CONNECTION:
				// Each warning dialog returns a TextView whose tag holds its Dialog; the click
				// listener dismisses the dialog through that tag.
				Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// For a server-side refusal, the dialog shows the server's message. If that
				// message is "Access Token invalid", dismissing the dialog logs the user out and
				// opens the home page, so the stored session is dropped only after the user has
				// read the reason.
				TextView phpMessage = Utils.warningAlertDialog(mContext, resultMessage);
				((Dialog) phpMessage.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (resultMessage.equalsIgnoreCase("Access Token invalid")) {
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				phpMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			}
		}
	}

	/*
	 * Update Profile Pic
	 */
	public void uploadImgDialog() {
		// The name comes from the current time in yyyyMMdd_HHmmss form, so each picture attempt
		// gets a new file name. It is written to the shared Constants field rather than held
		// locally.
		Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_.jpeg";

		// Uses external storage when it is mounted, otherwise the app's internal files directory.
		// takePicture makes the same mounted check when it chooses the camera output URI, so both
		// refer to the same place.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
			imageFileNametotal = mFileTemp.getName();
		} else {
			mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
			imageFileNametotal = mFileTemp.getName();
		}
		// A title-less custom dialog offering camera, gallery or cancel; each choice dismisses it
		// after starting its action.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_upload_img);
		RelativeLayout cameraLayout = (RelativeLayout) dialog.findViewById(R.id.cameraLayout);
		TextView galleryTV = (TextView) dialog.findViewById(R.id.galleryTV);
		galleryTV.setTypeface(type);
		TextView uploadImgHeaderTV = (TextView) dialog.findViewById(R.id.uploadImgHeaderTV);
		uploadImgHeaderTV.setTypeface(type_bold);
		TextView cameraTV = (TextView) dialog.findViewById(R.id.cameraTV);
		cameraTV.setTypeface(type);
		RelativeLayout galleryLayout = (RelativeLayout) dialog.findViewById(R.id.galleryLayout);
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
		cancel_button.setTypeface(type_bold);

		cameraLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
				dialog.dismiss();
			}
		});

		galleryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openGallery();
				dialog.dismiss();
			}
		});

		cancel_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	MyMarshMallowPermissions marshMallowPermission;

	private void openGallery() {
		// If storage permission is missing, this only requests it. onRequestPermissionsResult
		// calls openGallery again for request code 2 when the permission is granted.
		if (!marshMallowPermission.checkPermissionForExternalStorage()) {
			marshMallowPermission.requestPermissionForExternalStorage();
		} else {
			final Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);

			startActivityForResult(intent, REQUEST_CODE_GALLERY);
		}

	}

	private void takePicture() {
		// Permissions are checked one at a time, camera first and then storage. Each request
		// returns through onRequestPermissionsResult, which calls takePicture again for codes 3
		// and 4, so a fresh run checks the next permission until both are granted.
		if (!marshMallowPermission.checkPermissionForCamera()) {
			marshMallowPermission.requestPermissionForCamera();
		} else {
			if (!marshMallowPermission.checkPermissionForExternalStorageCamera()) {
				marshMallowPermission.requestPermissionForExternalStorageCamera();
			} else {
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				Uri mImageCaptureUri = null;
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					mImageCaptureUri = Uri.fromFile(mFileTemp);
				} else {
					// No external storage: let the camera write through the internal content provider
					mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
				}
				// The camera is told to write straight into mFileTemp, or into the internal
				// provider's URI, so onActivityResult can crop without reading any image from the
				// returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
				// If no activity handles the capture intent, the exception is only logged and the
				// user gets no feedback.
				try {
					startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				} catch (ActivityNotFoundException e) {
					if (Constants.SHOW_LOG)
						Log.d(Constants.TAG, "cannot take picture", e);
				}
			}
		}

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. It flushes and closes nothing; the
	 * caller's try-with-resources closes both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Opens the cropper on mFileTemp with a 1:1 ratio and a 512 by 512 output. The
	 * REQUEST_CODE_CROP_IMAGE branch then decodes mFileTemp again, relying on the cropper writing
	 * its result back to the path it was given.
	 */
	private void performCrop() {
		// Start Crop to Square Image
		Intent cropIntent = new Intent(getActivity(), CropImage.class);
		cropIntent.putExtra("image-path", mFileTemp.getPath());
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 512);
		cropIntent.putExtra("outputY", 512);

		startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Any result other than RESULT_OK, such as the user backing out, is ignored for all three
		// request codes.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_CODE_GALLERY) {

				try {
					if (imageReturnedIntent != null) {

						// The picked image is copied into mFileTemp so the cropper can work from a
						// file path. Any failure, including a null stream, is caught below and
						// shown as a short toast.
						try (InputStream inputStream = getActivity().getContentResolver().openInputStream(imageReturnedIntent.getData());
							 FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
							copyStream(inputStream, fileOutputStream);
						}

						performCrop();
					}

				} catch (Exception e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "Error while creating temp file", e);
					Toast.makeText(getActivity(), "Unable to load the selected image", Toast.LENGTH_SHORT).show();
				}

			} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {

				// The camera has already written into mFileTemp, so cropping can start at once.
				performCrop();

			} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

				if (imageReturnedIntent != null) {
					String path = imageReturnedIntent.getStringExtra("image-path");
					// When the cropper returns no path, nothing is shown and nothing is uploaded.
					if (path == null) {

						return;
					}

					// The cropped image is shown right away, before the upload finishes; if the
					// upload fails, the screen keeps the new picture while the server keeps the
					// old one.
					Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
					userProfile_img.setImageBitmap(bitmap);
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "getpath " + mFileTemp.getPath() + " mfiletemp " + mFileTemp);

					isPhotoAdded = true;
					uploadPhotoTask = new UploadPhotoInsertTask(getActivity());
					// The upload runs from the same file just decoded for display.
					uploadPhotoTask.execute(URLS.UPLOAD_PROFILE_PIC_URL, mFileTemp.getPath(), userName, accessToken);
				}
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Dispatches on the request code given to the permission helper. Codes 3 and 4 retry
		// takePicture and code 2 retries openGallery. A denial, or an empty grant array from a
		// cancelled request, is only logged.
		switch (requestCode) {
		case 3:

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Camera Permission not granted");
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery();
			} else {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Gallery Permission not granted");
			}
			break;
		case 4:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Camera Permission not granted");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads mFileTemp as the new profile picture and, on success, stores the server's picture
	 * path in preferences.
	 */
	public class UploadPhotoInsertTask extends AsyncTask<String, Void, String> {

		protected Constants.ServerResult result;
		Context mContext;
		String JsonResponse = "";
		JSONObject jObject;
		String proPic;

		public UploadPhotoInsertTask(Context context) {
			this.mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			// Built with the URL alone, because the file and credentials go to
			// ExecImagePOSTRequest instead of a parameter map.
			HTTPPostNewRequest webservice = new HTTPPostNewRequest(params[0]);
			try {
				JsonResponse = webservice.ExecImagePOSTRequest(mFileTemp, userName, accessToken);

			} catch (SocketTimeoutException timeOutException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account UploadPhotoInsertTask : timeOutException");
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			} catch (Exception localException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account UploadPhotoInsertTask:  localException " + localException.getMessage());
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			JsonParser appparser = new JsonParser(JsonResponse);
			try {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account UploadPhotoInsertTask JsonResponse: " + JsonResponse);
				appparser.parserResponseHeader();
				// The raw response is parsed a second time so the "profilePic" field can be read.
				// If the field is missing on a success response, a JSONException is thrown and the
				// result becomes SERVER_CONNECTION_ERROR.
				jObject = new JSONObject(JsonResponse);
				if (appparser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;
					proPic = jObject.getString("profilePic");

					return appparser.getErrorMessage();
				} else {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "Account UploadPhotoInsertTask: Couldn't get any data from the url PHP Error");
					result = Constants.ServerResult.PHP_ERROR;
					return appparser.getErrorMessage();
				}
			} catch (JSONException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Account UploadPhotoInsertTask Couldn't get any data from the url Json Exception " + e.getMessage());
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

		}

		protected void onPostExecute(final String resultMessage) {
			progressLayout.setVisibility(View.GONE);
			switch (getResult()) {

			case SUCCESS:
				Toast.makeText(getActivity(), "Profile picture Uploaded", Toast.LENGTH_LONG).show();
				// commit writes the new picture path synchronously before the drawer header is
				// updated. Later taps on the profile image re-read this key, so they open the new
				// picture.
				sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", getActivity().MODE_PRIVATE);

				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("proPic", proPic);
				editor.commit();
				((LandingScreen) getActivity()).updateNavigationProfileLayout(firstName, proPic);
				break;

			case NO_NETWORK_CONNECTION:
				Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case PHP_ERROR:
				TextView phpMessage = Utils.warningAlertDialog(mContext, resultMessage);
				((Dialog) phpMessage.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (resultMessage.equalsIgnoreCase("Access Token invalid")) {
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				phpMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			}
		}

	}

	/*
	 * Get Profile Details
	 */
	public class GetProfileAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Loads the user's profile, sending only userName and accessToken; execute takes just the
		 * URL.
		 */
		protected Constants.ServerResult result;
		Context mContext;
		JSONObject jObject;
		String JsonResponse = null;

		GetProfileAsynctask(Context context) {
			this.mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... input) {

			// Without a connection, profileObj keeps whatever it held before, and updateUI is not
			// called.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			HashMap<String, String> paramList = new HashMap<String, String>();
			paramList.put("userName", userName);
			paramList.put("accessToken", accessToken);

			HTTPPostNewRequest webservice = new HTTPPostNewRequest(input[0], paramList);
			try {
				JsonResponse = webservice.ExecPOSTRequest();

			} catch (SocketTimeoutException timeOutException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetProfileAsynctask : timeOutException");

				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			} catch (Exception localException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetProfileAsynctask:  localException " + localException.getMessage());

				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			// Reset to an empty bean before parsing, so a failed parse leaves no values from an
			// earlier fetch; updateUI only ever sees a bean from a successful parse.
			profileObj = new ProfileBean();

			JsonParser appparser = new JsonParser(JsonResponse);

			try {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetProfileAsynctask JsonResponse: " + JsonResponse);
				appparser.parserResponseHeader();
				jObject = new JSONObject(JsonResponse);
				if (appparser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;
					// The profile is parsed only after the header reports success.
					profileObj = appparser.parseProfile();

					return appparser.getErrorMessage();
				} else {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetProfileAsynctask: Failed");
					result = Constants.ServerResult.PHP_ERROR;
					return appparser.getErrorMessage();
				}
			} catch (JSONException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetProfileAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

		}

		protected void onPostExecute(final String resultMessage) {
			progressLayout.setVisibility(View.GONE);
			switch (getResult()) {

			case SUCCESS:
				// updateUI is the only place the scroll view becomes visible, so this success
				// branch is what reveals the profile content.
				updateUI(profileObj);
				break;

			case NO_NETWORK_CONNECTION:
				Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case PHP_ERROR:
				TextView phpMessage = Utils.warningAlertDialog(mContext, resultMessage);
				((Dialog) phpMessage.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (resultMessage.equalsIgnoreCase("Access Token invalid")) {
							// Same logout-on-dismiss rule as the other tasks, keyed on the exact
							// server text "Access Token invalid", compared without regard to case.
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				phpMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			}
		}

	}

	/*
	 * Update Profile UI
	 */
	public void updateUI(final ProfileBean profileObj) {

		// Fills the screen from the fetched bean plus values cached from preferences. The picture
		// and name come from preferences, while the counts, points and about-me text come from the
		// server response.
		scrollView.setVisibility(View.VISIBLE);

		// Loads the image from the image base URL plus the stored path. Both an empty string and
		// the literal "null" count as no picture and show the default image instead. Picasso shows
		// the stub while loading and again on error.
		if (proPicURL != null && !proPicURL.equals("") && !proPicURL.equals("null")) {
			Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + proPicURL).placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(userProfile_img);

		} else {
			userProfile_img.setImageResource(R.mipmap.default_pic);
		}

		// The name comes from preferences, not from the fetched profile, and is shown in upper
		// case.
		firstNameTV.setText(firstName.toUpperCase());
		email_Id_textView.setText(emailId);

		// The counts are strings; the click listeners below compare them with "0" as strings.
		noOfRecipeTV.setText(profileObj.getRecipeCount());
		noOfFollowingTV.setText(profileObj.getFollowingCount());
		noOfFollowersTV.setText(profileObj.getFollowerCount());
		myPointsTV.setText(profileObj.getRewardPoints());

		final String aboutMeInfo = profileObj.getAboutMe();

		aboutMeET.setText(aboutMeInfo);
		// Moves the cursor to the end of the loaded text; an empty text gives position 0 and hides
		// the clear icon.
		aboutMeET.setSelection(aboutMeInfo.length());
		if (aboutMeInfo.length() == 0) {
			clearTextImg.setVisibility(View.GONE);
		} else {
			clearTextImg.setVisibility(View.VISIBLE);
		}

		// Listeners are attached each time updateUI runs; the about-me TextWatcher is added, not
		// replaced, so every successful fetch on the same view adds one more.
		aboutMeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action hides the keyboard. It returns true, consuming the action,
				// only when the field has text; otherwise it hides the clear icon and returns
				// false so default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					if (String.valueOf(aboutMeET.getText().toString()).length() != 0) {
						clearTextImg.setVisibility(View.VISIBLE);
						return true;
					}
					clearTextImg.setVisibility(View.GONE);
				}
				return false;
			}
		});

		aboutMeET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon tracks whether the field has text on every edit, including the
				// setText("") done by the clear icon itself, which hides it again.
				queryText = s.toString();
				if (queryText.length() == 0) {
					clearTextImg.setVisibility(View.GONE);
				} else {
					clearTextImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearTextImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutMeET.setText("");
			}
		});

		// The password card is shown only for the "Email" and "WebEmail" platforms, compared
		// without regard to case; any other sign-in platform hides it.
		if (platformName.equalsIgnoreCase("Email") || platformName.equalsIgnoreCase("WebEmail")) {
			changePwdCV.setVisibility(View.VISIBLE);
		} else {
			changePwdCV.setVisibility(View.GONE);
		}

		userProfile_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the preference rather than using the field, so a picture uploaded
				// during this visit is the one opened.
				proPicURL = sharedpreferences.getString("proPic", "");
				if (!(proPicURL.equals("")) && !(proPicURL.equals("null"))) {
					Activity_Start.imageDetails(getActivity(), proPicURL, "Profile");
				}
			}
		});

		followersCountLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count of exactly "0" shows a dialog instead of opening the author screen. The
				// last argument to authorDetails is 1 for followers here and 2 for following
				// below.
				if (profileObj.getFollowerCount().equals("0")) {
					noFollowersDialog();
				} else {
					Activity_Start.authorDetails(getActivity(), profileObj.getUserId(), profileObj.getFirstName(), profileObj.getEmail(), 1);
				}
			}
		});

		followingCountLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileObj.getFollowingCount().equals("0")) {
					followDialog();
				} else {
					Activity_Start.authorDetails(getActivity(), profileObj.getUserId(), profileObj.getFirstName(), profileObj.getEmail(), 2);
				}

			}
		});
	}

	/**
	 * Saves the about-me text. execute takes the URL, then the trimmed text.
	 */
	public class UpdateAboutMeAsynctask extends AsyncTask<String, Void, String> {

		protected Constants.ServerResult result;
		Context mContext;
		JSONObject jObject;
		String JsonResponse = null;

		UpdateAboutMeAsynctask(Context context) {
			this.mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... input) {

			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			HashMap<String, String> paramList = new HashMap<String, String>();
			paramList.put("userName", userName);
			paramList.put("accessToken", accessToken);
			paramList.put("aboutMe", input[1]);

			HTTPPostNewRequest webservice = new HTTPPostNewRequest(input[0], paramList);
			try {
				JsonResponse = webservice.ExecPOSTRequest();

			} catch (SocketTimeoutException timeOutException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "UpdateAboutMeAsynctask : timeOutException");

				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			} catch (Exception localException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "UpdateAboutMeAsynctask:  localException" + localException.getMessage());

				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			JsonParser appparser = new JsonParser(JsonResponse);

			try {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "UpdateAboutMeAsynctask JsonResponse: " + JsonResponse);
				appparser.parserResponseHeader();
				// The response is parsed again into jObject; a parse failure there is also
				// reported as SERVER_CONNECTION_ERROR.
				jObject = new JSONObject(JsonResponse);
				if (appparser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;

					return appparser.getErrorMessage();
				} else {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "UpdateAboutMeAsynctask: Failed");
					result = Constants.ServerResult.PHP_ERROR;
					return appparser.getErrorMessage();
				}
			} catch (JSONException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "UpdateAboutMeAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

		}

		protected void onPostExecute(final String resultMessage) {
			progressLayout.setVisibility(View.GONE);
			switch (getResult()) {

			case SUCCESS:
				// On success, only a toast is shown; the edit field already holds the saved text,
				// so nothing else is refreshed.
				Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
				break;

			case NO_NETWORK_CONNECTION:
				Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// Unlike the other three tasks, this one logs out and goes to the home page at
				// once when the token is invalid, and then still shows the warning dialog.
				if (resultMessage.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
					Activity_Start.homePage(getActivity(), 1);
				}
				Utils.warningAlertDialog(mContext, resultMessage).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			}
		}

	}

	/**
	 * Shown when the following count is "0"; its follow button closes the dialog and switches the
	 * host to the authors list.
	 */
	public void followDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_follow_author);

		TextView followInfoTV = (TextView) dialog.findViewById(R.id.followInfoTV);
		followInfoTV.setTypeface(type);

		Button followBtn = (Button) dialog.findViewById(R.id.followBtn);
		followBtn.setTypeface(type_bold);

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
		cancelBtn.setTypeface(type_bold);

		// Html.fromHtml turns the <br> into a line break inside the message.
		followInfoTV.setText(Html.fromHtml("You are not following anyone.<br> Please follow!"));

		followBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((LandingScreen) getActivity()).ChangeToFragmentFromMenuItem(R.id.nav_authors);

			}

		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shown when the follower count is "0"; it has only an OK button, which dismisses it.
	 */
	public void noFollowersDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_no_followers);

		TextView followInfoTV = (TextView) dialog.findViewById(R.id.followInfoTV);
		followInfoTV.setTypeface(type);

		Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
		okBtn.setTypeface(type_bold);

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
