/*
 * Shows a form for a new delivery address, checks the input and posts it to the server on a
 * background thread. onCreateView loads two fonts and binds the views through findViewById. It
 * reads the user's name, phone and access token from shared preferences and prefills the form. The
 * save button's handler copies the form into fields, validates it and starts SaveAddressAsynctask
 * with the URL and seven values in a fixed order. The task stores an outcome in its result field,
 * which onPostExecute reads to show either a toast or an alert dialog; onPause cancels a pending
 * task.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddress extends Fragment
{

	Typeface type, type_bold;
	SharedPreferences sharedpreferences;
	String accessToken;
	String userName;
	String firstName;
	String phoneNo;
	boolean isVerifiedMobileNumber;
	/**
	 * Filled from the form on each save click, then passed to the task as execute arguments.
	 */
	String name, companyName, address, city, pinCode, phone_no, landmark;
	SaveAddressAsynctask saveAddressTask;
	RelativeLayout progressLayout;
	TextView progressTV,nameTV,phoneNoTV,addressTV,cityTV,landmarkTV,pinCodeTV,companyNameTV;
	EditText nameET,phone_no_ET,addressET,pinET,landmarkET,cityET,companyNameET;
	Button saveAddressBtn;


	public AddNewAddress()
	{
		super();
	}

	/**
	 * The fonts must be created before findViewById runs, because findViewById applies the field
	 * type to every bound view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.add_address, container, false);
		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " AddNewAddress");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		findViewById(v);

		/* Get the preferences */
		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", getActivity().MODE_PRIVATE);
		// When no token is stored, a fixed guest value is used, and the background request sends
		// it as accessToken.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
		firstName = sharedpreferences.getString("firstName", "GUEST");
		isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
		phoneNo = sharedpreferences.getString("phoneNo", "");

		nameET.setText(firstName);
		phone_no_ET.setText(phoneNo);
		// Puts the cursor after the prefilled first name so the user can edit it straight away.
		nameET.setSelection(nameET.getText().toString().length());

		saveAddressBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
                // Every check runs instead of stopping at the first failure, so all empty or short
                // fields show their errors together.
                Boolean isValid = true;
                name = nameET.getText().toString();
                phone_no = phone_no_ET.getText().toString();
                address = addressET.getText().toString();
                pinCode = pinET.getText().toString();
                landmark = landmarkET.getText().toString();
                city = cityET.getText().toString();
                companyName = companyNameET.getText().toString();

                if (address.trim().length() == 0) {

                    addressET.setError("Please enter the address");
                    isValid = false;
                }
                if (name.trim().length() == 0) {

                    nameET.setError("Please enter the Name");
                    isValid = false;
                }
                if (city.trim().length() == 0) {

                    cityET.setError("Please enter the city");
                    isValid = false;
                }
                // Only the trimmed length is checked, not whether the characters are digits;
                // "56001" (5 characters) fails, while any 6 or more characters pass.
                if (pinCode.trim().length() == 0) {

                    pinET.setError("Please enter the pin code");
                    isValid = false;
                }
                else if (pinCode.trim().length() < 6)
                {
                    pinET.setError("Please enter 6 digit pin code");
                    isValid = false;
                }
                // Same length-only rule as the pin: "98765" gives length 5 and fails, and 10 or
                // more characters of any kind pass.
                if (phone_no.trim().length() == 0) {

                    phone_no_ET.setError("Please enter the phone number");
                    isValid = false;
                }
                else if (phone_no.trim().length() < 10)
                {
                    phone_no_ET.setError("Please enter 10 digit phone number");
                    isValid = false;
                }

                if (isValid)
                {
                    saveAddressTask = new SaveAddressAsynctask(getActivity());
                    // The argument order is a contract with doInBackground, which reads by
                    // position: 0 is the URL, then 1 name, 2 phone, 3 address, 4 pin, 5 landmark,
                    // 6 city, 7 company name.
                    saveAddressTask.execute(URLS.SAVE_ADDRESS_URL, name, phone_no, address, pinCode, landmark, city, companyName);
                }
			}
		});

		return v;
	}

	@Override
	public void onResume()
	{
		// Assumes the host activity is a LandingScreen; any other host throws ClassCastException
		// here.
		super.onResume();
		((LandingScreen) getActivity()).changeToolBarTitle("Add Address");
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (saveAddressTask != null)
		{
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the progress
			// overlay is hidden here or it would stay visible.
			saveAddressTask.cancel(true);
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds each label and input from the inflated layout and applies the regular font; it relies
	 * on type already being assigned.
	 */
	public void findViewById(View v)
	{
		progressLayout = (RelativeLayout)v.findViewById(R.id.progressLayout);

		progressTV = (TextView)v.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);

		nameET = (EditText)v.findViewById(R.id.nameEditText);
		nameET.setTypeface(type);
		nameTV = (TextView)v.findViewById(R.id.nameTV);
		nameTV.setTypeface(type);
		phoneNoTV = (TextView)v.findViewById(R.id.phoneNoTV);
		phoneNoTV.setTypeface(type);
		phone_no_ET = (EditText)v.findViewById(R.id.phoneNumEditText);
		phone_no_ET.setTypeface(type);
		companyNameTV = (TextView)v.findViewById(R.id.companyNameTV);
		companyNameTV.setTypeface(type);
		companyNameET = (EditText)v.findViewById(R.id.companyNameET);
		companyNameET.setTypeface(type);
		addressTV = (TextView)v.findViewById(R.id.addressTV);
		addressTV.setTypeface(type);
		addressET = (EditText)v.findViewById(R.id.delAddressEditText);
		addressET.setTypeface(type);
		pinCodeTV = (TextView)v.findViewById(R.id.pinCodeTV);
		pinCodeTV.setTypeface(type);
		pinET = (EditText)v.findViewById(R.id.pinCodeEditText);
		pinET.setTypeface(type);
		landmarkTV = (TextView)v.findViewById(R.id.landmarkTV);
		landmarkTV.setTypeface(type);
		landmarkET = (EditText)v.findViewById(R.id.landmarkEditText);
		landmarkET.setTypeface(type);
		cityTV = (TextView)v.findViewById(R.id.cityTV);
		cityTV.setTypeface(type);
		cityET = (EditText)v.findViewById(R.id.cityEditText);
		cityET.setTypeface(type);
		saveAddressBtn = (Button)v.findViewById(R.id.saveAddressBtn);
		saveAddressBtn.setTypeface(type);
	}

	/**
	 * Inner class, so it reads the fragment's userName, accessToken and progressLayout directly;
	 * doInBackground returns the server's message or null, and the outcome travels separately in
	 * result.
	 */
	public class SaveAddressAsynctask extends AsyncTask<String, Void, String>
	{
		/**
		 * Every return path in doInBackground assigns this before returning, and onPostExecute
		 * switches on it to choose the feedback.
		 */
		protected Constants.ServerResult result;
		String JsonResponse = null;
		JSONObject jObject;
		Context mContext;

		public Constants.ServerResult getResult()
		{
			return result;
		}

		SaveAddressAsynctask(Context context)
		{
			mContext = context;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Fails fast without building a request when there is no connection; the null message
			// is unused for this outcome.
			if (!Utils.isConnected(mContext))
			{
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}
			// Keys are the server's field names, and each value is taken from the execute argument
			// at the matching position.
			HashMap<String, String> userDataMap = new HashMap<String, String>();
			userDataMap.put("userName", userName);
			userDataMap.put("accessToken", accessToken);
            userDataMap.put("name", params[1]);
            userDataMap.put("phoneNo", params[2]);
            userDataMap.put("address", params[3]);
            userDataMap.put("pincode", params[4]);
            userDataMap.put("landMark", params[5]);
            userDataMap.put("city", params[6]);
            userDataMap.put("compName", params[7]);

			HTTPPostNewRequest postRequest = new HTTPPostNewRequest(params[0], userDataMap);
			if (Constants.SHOW_LOG)
			{
				// Keep the access token out of the log
				HashMap<String, String> loggedDataMap = new HashMap<String, String>(userDataMap);
				// The removal is done on a copy so the posted map still carries the token.
				loggedDataMap.remove("accessToken");
				Log.e(Constants.TAG, "SaveAddressAsynctask nameValuePairs: " + loggedDataMap);
			}
			String response;
			try
			{
				// SocketTimeoutException is caught before the general Exception so timeouts get
				// their own result; Java requires the subclass catch to come first.
				response = postRequest.ExecPOSTRequest();
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "SaveAddressAsynctask: Response" + response);
			}
			catch (SocketTimeoutException timeoutException)
			{
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "SaveAddressAsynctask : timeOutException");
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			}
			catch (Exception localException)
			{
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "SaveAddressAsynctask: localException " + localException.getMessage());

				// Any other failure while sending, for example an I/O error, is reported as a
				// server connection error.
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}


			JsonParser jsonParser = new JsonParser(response);
			try
			{
				jsonParser.parserResponseHeader();
				jObject = new JSONObject(response);
				// An error code of 1 counts as success; any other code becomes PHP_ERROR, and the
				// server's message is returned so the dialog can show it.
				if (jsonParser.getErrorCode() == 1)
				{
					result = Constants.ServerResult.SUCCESS;
					return jsonParser.getErrorMessage();
				}
				else
				{
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG, "SaveAddressAsynctask: Failed");
					result = Constants.ServerResult.PHP_ERROR;
					return jsonParser.getErrorMessage();
				}
			}
			catch (JSONException e)
			{

				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "SaveAddressAsynctask: Couldn't get any data from the url Json Exception "+e.getMessage());
				// A response that is not valid JSON is reported to the user the same way as a
				// failed connection.
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String message)
		{
			// Hidden before the switch so the overlay goes away whatever the outcome.
			progressLayout.setVisibility(View.GONE);
			switch (getResult())
			{

				case SUCCESS:

					// On success only a toast is shown; the form stays filled and the server's
					// message is not used.
					Toast.makeText(getActivity(),"Address Saved Successfully",Toast.LENGTH_SHORT).show();

					break;
				case NO_NETWORK_CONNECTION:
					Utils.createSimpleAlertDialog(mContext, null, Constants.NO_NETWORK_CONNECTION).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();

					break;

				case SERVER_CONNECTION_ERROR:

					Utils.createSimpleAlertDialog(mContext, null, Constants.SERVER_CONNECTION_ERROR).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();

					break;

				case PHP_ERROR:

					// Unlike the other cases, this dialog shows the text from the server instead
					// of a fixed constant.
					Utils.createSimpleAlertDialog(mContext, null, message).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();
					break;
				case TIME_OUT_ERROR:
					// Uses the fixed timeout text set in the SocketTimeoutException branch of
					// doInBackground.
					Utils.createSimpleAlertDialog(mContext, null, Constants.TIME_OUT_ERROR).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();
					break;

			}

		}

	}
}
