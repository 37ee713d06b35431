/*
 * Launcher screen that waits two seconds and then routes by stored state: a first run goes to the
 * slider screen, and a signed-in user or a dashboard already shown goes to the home page at
 * position 1. Everything else goes to the login screen at position 1. When opened with a view
 * intent, it stores the data URI's last path segment as "sharedReferralCode", which
 * Registration_Page prefills. Each launch increments "appCount" and calls Utils.cancelNotification
 * for IDs 0, 11, 12 and 13. The MyCount timer calls startLandingScreenActivity when it finishes;
 * the back key and onDestroy cancel it.
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Utils;

public class Splash extends Activity {

	/**
	 * Milliseconds; with the 100 ms interval the empty onTick runs about twenty times before
	 * onFinish.
	 */
	protected int splashTime = 2000;
	SharedPreferences sharedpreferences;
	boolean loggedInFlag;
	boolean isFirstTime, isDashboardShown;
	Intent myIntent;
	ProgressBar splashProgressBar;
	String sharedReferralCode;
	int appCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);
		Intent intent = getIntent();

		// opened from a shared link: the last path segment is the referral code
		if (intent.getAction() == Intent.ACTION_VIEW) {
			Uri data = intent.getData();
			// For a path ending in "/invite/ABC12" the stored code is "ABC12".
			sharedReferralCode = data.getLastPathSegment();
			sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("sharedReferralCode", sharedReferralCode);
			editor.commit();

			if (Constants.SHOW_LOG)
				Log.e(Constants.TAG, "Splash Data:" + data + " lastpath: "
						+ sharedReferralCode);

	    }
		

		Tracker t = GoogleAnalytics.getInstance(this)
				.newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " Splash");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		splashProgressBar = (ProgressBar)findViewById(R.id.splashprogress);

		sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs",
				Context.MODE_PRIVATE);
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		// "firstTime" defaults to true when the key has never been written, so a fresh install
		// starts on the slider.
		isFirstTime = sharedpreferences.getBoolean("firstTime", true);
		// loggedInAs is read here but plays no part in the routing below.
		loggedInAs = sharedpreferences.getInt("loggedInAs", 100);
		isDashboardShown = sharedpreferences.getBoolean("isDashboardShown", false);
		
		// appCount defaults to 0 here, so the first launch stores 1; the field's initial value of
		// 1 is always overwritten.
		appCount = sharedpreferences.getInt("appCount", 0);
		splashtimer = new MyCount(splashTime, 100);
		splashtimer.start();
		Utils.cancelNotification(this, 0);
		Utils.cancelNotification(this, 11);
		Utils.cancelNotification(this, 12);
		Utils.cancelNotification(this, 13);
		
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt("appCount", appCount + 1);
		// apply writes in the background, unlike the commit calls elsewhere in these screens.
		editor.apply();
	}

	int loggedInAs;

	private MyCount splashtimer;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// The timer is cancelled before finishing so onFinish cannot open the next screen
			// after the user has left.
			splashtimer.cancel();
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			startLandingScreenActivity();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before onCreate reached the timer's
		// creation.
		if (splashtimer != null) {
			splashtimer.cancel();
		}
		super.onDestroy();
	}

	public void startLandingScreenActivity() {
		// The first-run check comes before the login state, so the slider shows even if a session
		// is stored.
		if (isFirstTime) {
			Activity_Start.initialSliderActivity(this);
			finish();
		} else {
			if (loggedInFlag) {
				Activity_Start.homePage(this, 1);
				finish();
			} else {
				
				// A user who is not signed in but has already seen the dashboard still goes to the
				// home page instead of login.
				if(this.isDashboardShown){
					Activity_Start.homePage(this, 1);
					finish();
					
					
				}else{
					Activity_Start.login(this, 1);
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the login flag on resume, so a change made while the splash was paused is used
		// when the timer fires.
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
	}

	public void setUpMaterialMenu() {

	}

	public void setUpActionBar() {

	}
}
