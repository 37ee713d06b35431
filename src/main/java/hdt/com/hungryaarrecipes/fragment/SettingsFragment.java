/*
 * Shows the settings screen and keeps its choices in the private preferences file
 * "HungrYaarRecipesPrefs". onCreateView reads the stored values, paints the three-way diet filter
 * and the switches to match, and then attaches listeners, so only user actions write back. The
 * filter and the four notification switches are saved to preferences on the spot. The
 * show-messages switch instead posts its new state to the server through ChangeMsgStatusAsynctask,
 * and the preference is written only when the server replies with success. onPause cancels any
 * running request and hides the progress overlay.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;

/* 
 * File: SettingsFragment.java
 * 
 * Purpose: Displaying all settings available for the application.
 */
public class SettingsFragment extends Fragment {
	TextView notificationTitleTV,msgNotificationTitleTV, vegNVegTitleTV, followerTV,showAllTV, messageTV, promotionalTV, commentTV,vegTV, nonVegTV;
	Switch followerNotifyOnOffBtn, msgNotifyOnOffBtn, promotionalNotifyOnOffBtn, commentNotifyOnOffBtn,showMsgOnOffBtn;

	String accessToken, userName;
	Typeface type, type_bold;
	/**
	 * Tracks which diet filter is highlighted: 1 means show all, 2 vegetarian and 3
	 * non-vegetarian. The click handlers compare against it, so tapping the option that is already
	 * active does nothing.
	 */
	int filterAlreadySelectedPos = 1;
	LinearLayout showAllLayout,nonVegLayout, vegLayout;
	CardView notificationSettingCV, vegFilterationCV,messageSettingCV;
	RelativeLayout progressLayout;
	TextView progressTV;
	SharedPreferences sharedpreferences;
	/**
	 * Each of these flags is read once in onCreateView. The switch listeners write preferences
	 * directly and do not update these fields afterwards.
	 */
	boolean isLoggedinFlag;
    boolean isVeg;
    boolean isNVeg;
    boolean isFollowerNotify;
    boolean isMsgNotify;
    boolean isPromotionalNotify;
    boolean isCommentNotify;
	boolean isMessageEnabled;
	/**
	 * Holds the most recent server request so that onPause can cancel it. A new task replaces it
	 * each time the switch is toggled.
	 */
	ChangeMsgStatusAsynctask changeMsgStatusTask;

	/**
	 * Builds the view and loads the saved state into it. It sends an analytics screen view on
	 * every call, so the view is counted each time it is recreated, not once per fragment.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings, container, false);
		
		if (Constants.SHOW_LOG) {
			Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.message - " + "SettingsFragment");
		}
		
        // Get tracker.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);

        // Set screen name.
        t.setScreenName(Constants.ANALYTICS_TEST + " Settings");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Looks up all widgets from the inflated layout. The listeners and the async task below
		// reach them through these fields, so this must run before any of them can fire.
		notificationSettingCV = (CardView) rootView.findViewById(R.id.notificationSettingCV);		
		vegFilterationCV = (CardView) rootView.findViewById(R.id.vegFilterationCV);		
		messageSettingCV = (CardView) rootView.findViewById(R.id.messageSettingCV);	
		followerNotifyOnOffBtn = (Switch) rootView.findViewById(R.id.followerNotifyOnOffBtn);
		followerNotifyOnOffBtn = (Switch) rootView.findViewById(R.id.followerNotifyOnOffBtn);
		msgNotifyOnOffBtn = (Switch) rootView.findViewById(R.id.msgNotifyOnOffBtn);
		showMsgOnOffBtn = (Switch) rootView.findViewById(R.id.showMsgOnOffBtn);		
		promotionalNotifyOnOffBtn = (Switch) rootView.findViewById(R.id.promotionalNotifyOnOffBtn);
		commentNotifyOnOffBtn = (Switch) rootView.findViewById(R.id.commentNotifyOnOffBtn);
		
		notificationTitleTV = (TextView) rootView.findViewById(R.id.notificationTitleTV);
		followerTV = (TextView) rootView.findViewById(R.id.followerTV);
		messageTV = (TextView) rootView.findViewById(R.id.messageTV);
		promotionalTV = (TextView) rootView.findViewById(R.id.promotionalTV);
		commentTV = (TextView) rootView.findViewById(R.id.commentTV);
		vegNVegTitleTV = (TextView) rootView.findViewById(R.id.vegNVegTitleTV);
		msgNotificationTitleTV = (TextView) rootView.findViewById(R.id.msgNotificationTitleTV);
		vegTV = (TextView) rootView.findViewById(R.id.vegTV);
		nonVegTV = (TextView) rootView.findViewById(R.id.nonVegTV);
		showAllTV = (TextView) rootView.findViewById(R.id.showAllTV);
		vegLayout = (LinearLayout) rootView.findViewById(R.id.vegLayout);
		nonVegLayout = (LinearLayout) rootView.findViewById(R.id.nonVegLayout);
		showAllLayout = (LinearLayout) rootView.findViewById(R.id.showAllLayout);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);		
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);

		// Reads stored values with defaults for a first run. When no account is stored, the access
		// token and user name fall back to fixed guest strings, the diet filter to show all, and
		// every notification and message switch to on.
		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
		isLoggedinFlag = sharedpreferences.getBoolean("loggedIn", false);
		isVeg = sharedpreferences.getBoolean("isVeg", false);
		isNVeg = sharedpreferences.getBoolean("isNonVeg", false);
		isFollowerNotify = sharedpreferences.getBoolean("isFollowerNotify", true);
		isMsgNotify = sharedpreferences.getBoolean("isMsgNotify", true);
		isPromotionalNotify = sharedpreferences.getBoolean("isPromotionalNotify", true);
		isCommentNotify = sharedpreferences.getBoolean("isCommentNotify", true);
		isMessageEnabled = sharedpreferences.getBoolean("isMessageEnabled", true);

		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Bold.ttf");
		vegTV.setTypeface(type_bold);
		nonVegTV.setTypeface(type_bold);
		showAllTV.setTypeface(type_bold);
		progressTV.setTypeface(type);
		
		
		
		// The notification and message cards only make sense for a signed-in user, so a guest sees
		// only the diet filter card.
		if (isLoggedinFlag) {
			notificationSettingCV.setVisibility(View.VISIBLE);
			messageSettingCV.setVisibility(View.VISIBLE);
		} else {
			notificationSettingCV.setVisibility(View.GONE);
			messageSettingCV.setVisibility(View.GONE);
		}
		
		// Vegetarian is tested first, so if both flags were somehow true, vegetarian wins. If
		// neither is set, show all is highlighted. The highlighted option gets the filled
		// background and white text, and the other two get the plain background and black text.
		if (isVeg) {
			vegLayout.setBackgroundResource(R.drawable.veg_filtration_layout);
			vegTV.setTextColor(Color.parseColor("#ffffff"));
			nonVegLayout.setBackgroundResource(R.drawable.search_bg);
			nonVegTV.setTextColor(Color.parseColor("#000000"));
			showAllLayout.setBackgroundResource(R.drawable.search_bg);
			showAllTV.setTextColor(Color.parseColor("#000000"));
			filterAlreadySelectedPos = 2;
		} else if (isNVeg) {
			vegLayout.setBackgroundResource(R.drawable.search_bg);
			vegTV.setTextColor(Color.parseColor("#000000"));
			nonVegLayout.setBackgroundResource(R.drawable.veg_filtration_layout);
			nonVegTV.setTextColor(Color.parseColor("#ffffff"));
			showAllLayout.setBackgroundResource(R.drawable.search_bg);
			showAllTV.setTextColor(Color.parseColor("#000000"));
			filterAlreadySelectedPos = 3;
			
		} else {
			vegLayout.setBackgroundResource(R.drawable.search_bg);
			vegTV.setTextColor(Color.parseColor("#000000"));
			nonVegLayout.setBackgroundResource(R.drawable.search_bg);
			nonVegTV.setTextColor(Color.parseColor("#000000"));
			showAllLayout.setBackgroundResource(R.drawable.veg_filtration_layout);
			showAllTV.setTextColor(Color.parseColor("#ffffff"));
			filterAlreadySelectedPos = 1;
		}
		
		// The stored states are applied before any listener is attached. setChecked therefore
		// triggers no preference write and no server call when the screen opens.
		followerNotifyOnOffBtn.setChecked(isFollowerNotify);
		msgNotifyOnOffBtn.setChecked(isMsgNotify);
		promotionalNotifyOnOffBtn.setChecked(isPromotionalNotify);
		commentNotifyOnOffBtn.setChecked(isCommentNotify);
		showMsgOnOffBtn.setChecked(isMessageEnabled);
		
		// Saves the follower-notification choice as soon as it changes, using a synchronous
		// commit. The preferences object is fetched again from the current activity on each
		// toggle.
		followerNotifyOnOffBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if (isChecked) {
					editor.putBoolean("isFollowerNotify", true);
					editor.commit();
				}else {
					editor.putBoolean("isFollowerNotify", false);
					editor.commit();
				}
			}
		});
		
		// Stores the message-notification choice in the same way, under "isMsgNotify".
		msgNotifyOnOffBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if (isChecked) {
					editor.putBoolean("isMsgNotify", true);
					editor.commit();
				}else {
					editor.putBoolean("isMsgNotify", false);
					editor.commit();
				}
			}
		});
		
		// Stores the promotional-notification choice under "isPromotionalNotify".
		promotionalNotifyOnOffBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if (isChecked) {
					editor.putBoolean("isPromotionalNotify", true);
					editor.commit();
				}else {
					editor.putBoolean("isPromotionalNotify", false);
					editor.commit();
				}
			}
		});
		
		// Stores the comment-notification choice under "isCommentNotify".
		commentNotifyOnOffBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if (isChecked) {
					editor.putBoolean("isCommentNotify", true);
					editor.commit();
				}else {
					editor.putBoolean("isCommentNotify", false);
					editor.commit();
				}
			}
		});


		// Sends "Y" or "N" to the message-status endpoint instead of saving locally. For example,
		// turning the switch off runs the task with "N", and "isMessageEnabled" becomes false only
		// after a success reply. Any other outcome leaves the preference unchanged.
		showMsgOnOffBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					changeMsgStatusTask = new ChangeMsgStatusAsynctask(getActivity());
					changeMsgStatusTask.execute(URLS.MSG_STATUS_UPDATE, "Y");
				}else {
					changeMsgStatusTask = new ChangeMsgStatusAsynctask(getActivity());
					changeMsgStatusTask.execute(URLS.MSG_STATUS_UPDATE, "N");
				}
			}
		});
		
		
		// Selects vegetarian. It restyles all three options and stores isVeg=true with
		// isNonVeg=false, so at most one of the two flags is ever true after a click.
		vegLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (filterAlreadySelectedPos != 2) {
					filterAlreadySelectedPos = 2;
					vegLayout.setBackgroundResource(R.drawable.veg_filtration_layout);
					vegTV.setTextColor(Color.parseColor("#ffffff"));
					nonVegLayout.setBackgroundResource(R.drawable.search_bg);
					nonVegTV.setTextColor(Color.parseColor("#000000"));
					showAllLayout.setBackgroundResource(R.drawable.search_bg);
					showAllTV.setTextColor(Color.parseColor("#000000"));
					
					
					sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putBoolean("isVeg", true);
					editor.putBoolean("isNonVeg", false);
					editor.commit();
				}
			}
		});
		
		
		// Selects non-vegetarian, the mirror case: isVeg=false and isNonVeg=true.
		nonVegLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (filterAlreadySelectedPos != 3) {
					filterAlreadySelectedPos = 3;
					vegLayout.setBackgroundResource(R.drawable.search_bg);
					vegTV.setTextColor(Color.parseColor("#000000"));
					nonVegLayout.setBackgroundResource(R.drawable.veg_filtration_layout);
					nonVegTV.setTextColor(Color.parseColor("#ffffff"));
					showAllLayout.setBackgroundResource(R.drawable.search_bg);
					showAllTV.setTextColor(Color.parseColor("#000000"));
					
					sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putBoolean("isVeg", false);
					editor.putBoolean("isNonVeg", true);
					editor.commit();
				}
			}
		});
		
		// Selects show all by clearing both flags, which is the same state the loader treats as
		// its default.
		showAllLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (filterAlreadySelectedPos != 1) {
					filterAlreadySelectedPos = 1;
					vegLayout.setBackgroundResource(R.drawable.search_bg);
					vegTV.setTextColor(Color.parseColor("#000000"));
					nonVegLayout.setBackgroundResource(R.drawable.search_bg);
					nonVegTV.setTextColor(Color.parseColor("#000000"));
					showAllLayout.setBackgroundResource(R.drawable.veg_filtration_layout);
					showAllTV.setTextColor(Color.parseColor("#ffffff"));
					
					sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putBoolean("isNonVeg", false);
					editor.putBoolean("isVeg", false);
					editor.commit();
				}
			}
		});

		return rootView;
	}

	
	/**
	 * Cancelling with interruption stops AsyncTask from calling onPostExecute. The overlay is
	 * therefore hidden here, because that callback would otherwise do it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(changeMsgStatusTask != null) {
			changeMsgStatusTask.cancel(true);	
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	
	/*
	 *  @Method: public void onResume()
	 *  
	 *  @Usage: This method is called when resuming the current instance of this fragment.
	 */
	@Override
	public void onResume() {
		// The host activity must be a LandingScreen. The casts below fail with a
		// ClassCastException under any other activity.
		super.onResume();
		
		((LandingScreen) getActivity())
		.changeToolBarTitle("Settings");
		((LandingScreen) getActivity()).setDRAWER_POSITION(R.id.nav_settings);
		
	}


	/**
	 * Posts the user's message-visibility flag to the server off the main thread and reports the
	 * outcome in onPostExecute. The outcome is stored in result, and the server's message is
	 * passed along as the return string.
	 */
	public class ChangeMsgStatusAsynctask extends
	AsyncTask<String, Void, String> {
		/**
		 * Set by doInBackground on every path it takes and read back in onPostExecute through
		 * getResult.
		 */
		protected Constants.ServerResult result;

		Context mContext;
		String JsonResponse = null;
		public Constants.ServerResult getResult() {
			return result;
		}

		ChangeMsgStatusAsynctask(Context mContext) {
			this.mContext = mContext;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress overlay, which stays up until onPostExecute or onPause hides it.
			progressLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Remembers the "Y"/"N" value sent to the server, so that onPostExecute can store the
		 * matching preference on success.
		 */
		String flag;
		/**
		 * Expects params[0] to be the endpoint URL and params[1] the flag. It returns the server's
		 * message, or null when there was no network, the connection failed or timed out, or the
		 * response was not valid JSON.
		 */
		@Override
		protected String doInBackground(String... params) {

			// With no connectivity the request is skipped entirely, and only the result code is
			// set.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;

			} else {
				// The stored user name and access token go along with the flag, so that the server
				// can identify whose setting changes.
				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("userName", userName);
				postDataParams.put("accessToken", accessToken);
				postDataParams.put("showMsgFlag", params[1]);
				flag = params[1];

				HTTPPostNewRequest request = new HTTPPostNewRequest(params[0],
						postDataParams);
				
				// A timeout is caught before the general handler so that it gets its own result
				// code and its own warning text.
				try {
					JsonResponse = request.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG) {
						Log.e(Constants.TAG,
								"ChangeMsgStatusAsynctask : timeOutException");
					}
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return null;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG) {
						Log.e(Constants.TAG,
								"ChangeMsgStatusAsynctask:  localException"
										+ localException.getMessage());
					}
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}

				// Reads the response header. An error code of 1 counts as success, and any other
				// code becomes PHP_ERROR. In both cases the header's message is returned for
				// display.
				JsonParser jsonParser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG) {
						Log.e(Constants.TAG,
								"ChangeMsgStatusAsynctask JsonResponse: "
										+ JsonResponse);
					}

					jsonParser.parserResponseHeader();
					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;

						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG) {
							Log.e(Constants.TAG,
									"ChangeMsgStatusAsynctask: Failed");
						}
						result = Constants.ServerResult.PHP_ERROR;

						return jsonParser.getErrorMessage();
					}

				} catch (JSONException e) {
					// A response that cannot be parsed is reported the same way as a failed
					// connection.
					if (Constants.SHOW_LOG) {
						Log.e(Constants.TAG,
								"ChangeMsgStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION"
										+ e.getMessage());
					}

					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(final String resultStr) {
			// Hides the overlay first, so it disappears whatever the outcome.
			progressLayout.setVisibility(View.GONE);
			

			// Chooses the feedback by result code. Every failure case opens a warning dialog. The
			// TextView returned by Utils.warningAlertDialog carries its Dialog as its tag, which
			// is how each click handler dismisses it.
			switch (getResult()) {
			case SUCCESS:					
					// Persists the confirmed state only now, after the server accepted it, and
					// shows the server's message as a toast.
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE).edit();
					if (flag.equalsIgnoreCase("Y")) {
						editor.putBoolean("isMessageEnabled", true);
					}else {
						editor.putBoolean("isMessageEnabled", false);
					}
					editor.commit();
					Toast.makeText(getActivity(), resultStr, Toast.LENGTH_SHORT).show();
					
				break;

			case NO_NETWORK_CONNECTION:
				TextView textView = Utils.warningAlertDialog(mContext,
						Constants.NO_NETWORK_CONNECTION);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();

					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				TextView textView1 = Utils.warningAlertDialog(mContext,
						Constants.SERVER_CONNECTION_ERROR);
				textView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();

					}
				});
				break;

			// Shows the server's own error text rather than a fixed message.
			case PHP_ERROR:
				TextView textView2 = Utils
						.warningAlertDialog(mContext, resultStr);
				((Dialog) textView2.getTag())
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								// If the server rejected the access token, the user is logged out
								// and sent to the home page once the dialog closes. Any other
								// server error just closes the dialog.
								if (resultStr
										.equalsIgnoreCase("Access Token invalid")) {
									Utils.logout(getActivity());
									Activity_Start.homePage(getActivity(), 1);

								}

							}
						});
				textView2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						((Dialog) v.getTag()).dismiss();
					}
				});

				break;

			// A timeout gets a warning separate from the general connection error.
			case TIME_OUT_ERROR:
				TextView textView3 = Utils.warningAlertDialog(mContext,
						Constants.TIME_OUT_ERROR);
				textView3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();

					}
				});

				break;

			default:
				break;
			}
		}
	}
}
