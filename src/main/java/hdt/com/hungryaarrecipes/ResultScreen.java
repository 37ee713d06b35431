/*
 * Confirms a reward-point redemption by showing a fixed success message and the "rewardId" passed
 * in the launch extras. The OK button, the toolbar up arrow and the back key all just close it. On
 * creation it sets the static flag MyRewardPoints.IS_BACK_FROM_RESULT_SCREEN to true, state shared
 * with that fragment, and sends one Analytics screen view.
 */
package hdt.com.hungryaarrecipes;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.fragment.MyRewardPoints;
import hdt.com.hungryaarrecipes.utils.Constants;

public class ResultScreen extends AppCompatActivity {

	TextView okBtn, successinfoTV, respMsgTv, orderidTV, toolbarTitleTV;
	Typeface type;
	Typeface type_bold;
	String rewardId;
	private Toolbar mToolbar;
	private ActionBar actionBar;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_screen_new);
		// getExtras() must be non-null; a missing "rewardId" gives null, which then shows as the
		// text "null" in the ID line.
		rewardId = getIntent().getExtras().getString("rewardId");
		// The flag is set on every creation, before any button is pressed, so it is true however
		// the user leaves.
		MyRewardPoints.IS_BACK_FROM_RESULT_SCREEN = true;
		Tracker t = GoogleAnalytics.getInstance(this)
				.newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " Redeem Result screen");
		// One screen view is sent per creation, so a recreated activity counts again.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
		setSupportActionBar(mToolbar);
		setUpActionBar();
		type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
		okBtn = (TextView) findViewById(R.id.req_submitBtn);
		okBtn.setTypeface(type_bold);
		successinfoTV = (TextView) findViewById(R.id.successinfoTV);
		successinfoTV.setTypeface(type);
		orderidTV = (TextView) findViewById(R.id.orderIdTV);
		orderidTV.setTypeface(type_bold);
		respMsgTv = (TextView) findViewById(R.id.resultInfoTV);
		respMsgTv.setTypeface(type);
		respMsgTv
				.setText(Html
						.fromHtml("You have Successfully redeemed your points. Please note down your Reward Request ID. Sample Kitchen Team will contact you shortly."));
		// The ID is appended as a raw string, e.g. rewardId "R42" gives "Your Reward Request ID is
		// R42".
		orderidTV.setText("Your Reward Request ID is " + rewardId);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	public void setUpActionBar() {

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		toolbarTitleTV.setText("Redeem");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				// Up closes this screen and returns to whatever started it instead of opening a
				// new one.
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);

		}

		return true;

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}


	@Override
	protected void onPause() {
		super.onPause();

	}
}
