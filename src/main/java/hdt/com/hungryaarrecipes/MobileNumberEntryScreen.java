/*
 * Lets the user enter or change a phone number and confirm it with a verification code sent by the
 * server. A submit tap checks the number's length and runs SendActivationCodeAsynctask, which
 * posts the number with the stored username and access token. When the server accepts it, the
 * number is saved and verifyOTPDialog opens. Submitting a code there runs
 * VerifyPhoneNumberAsynctask, whose success marks the phone as verified and closes the screen.
 * Both tasks share the activity's progress overlay, preferences and phoneNo field, and onPause
 * cancels whichever task is running.
 */
package hdt.com.hungryaarrecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberEntryScreen extends AppCompatActivity {

    private Toolbar mToolbar;
    private ActionBar actionBar;
    TextView progressTV,mobileNoTV,entryInfoTV,toolbarTitleTV;
    EditText numberET;
    Typeface type,type_bold;
    Button submitBtn;
    /**
     * Starts as the number stored in preferences and is overwritten on each submit tap. The send
     * task's success branch saves it, and the code dialog shows and posts it.
     */
    String phoneNo;
    RelativeLayout progressLayout;
    /**
     * These fields are never null once onCreate has run, so onPause can cancel them without
     * further checks; each submit replaces the instance with a fresh one.
     */
    SendActivationCodeAsynctask sendOTPTask;
    VerifyPhoneNumberAsynctask verifyNumberTask;
    String accessToken,userName;
    SharedPreferences sharedpreferences;
    /**
     * Held as a field because the countdown timer and the submit and cancel listeners all dismiss
     * the same dialog.
     */
    Dialog dialog;
    EditText otpET;
    TextView otpSubmitTV;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_number_entry_screen);
        if (Constants.SHOW_LOG)
            Log.d(Constants.TAG, "hdt.com.hungryaarrecipes - MobileNumberEntryScreen");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        setSupportActionBar(mToolbar);
        setUpActionBar();
        // The instances built here are never executed; they only give onPause a non-null object to
        // cancel before the first submit.
        verifyNumberTask = new VerifyPhoneNumberAsynctask(this);
        sendOTPTask = new SendActivationCodeAsynctask(this);
        // Analytics
        Tracker hdtTracker = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        hdtTracker.setScreenName(Constants.ANALYTICS_TEST + " Mobile Number Entry Screen");
        hdtTracker.send(new HitBuilders.ScreenViewBuilder().build());
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView) findViewById(R.id.progressTV);
        mobileNoTV = (TextView) findViewById(R.id.mobileNoTV);
        entryInfoTV = (TextView) findViewById(R.id.entryInfoTV);
        numberET = (EditText) findViewById(R.id.numberET);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        //Shared Preferences
        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // A guest access token and username are used when none are stored, and the phone defaults
        // to an empty string, so the field starts blank.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        phoneNo = sharedpreferences.getString("phoneNo", "");

        //set font
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
        progressTV.setTypeface(type);
        toolbarTitleTV.setTypeface(type_bold);
        mobileNoTV.setTypeface(type_bold);
        entryInfoTV.setTypeface(type);
        numberET.setTypeface(type);
        submitBtn.setTypeface(type_bold);

        // set PHONE NUMBER
        numberET.setText(phoneNo);
        // Moves the cursor to the end of any prefilled number, so typing appends to it.
        numberET.setSelection(numberET.getText().toString().length());

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean cancel = true;
                phoneNo = numberET.getText().toString();
                // Only the length is checked: "98765" (5 characters) sets the error and stops,
                // while any text of 10 or more characters is sent as is.
                if (phoneNo.length() < 10) {
                    numberET.setError("Please enter correct phone number.");
                    cancel = false;
                }
                if (cancel) {
                    // An AsyncTask instance can run only once, so each accepted tap builds a new
                    // one before calling execute.
                    sendOTPTask = new SendActivationCodeAsynctask(MobileNumberEntryScreen.this);
                    // doInBackground reads these by index: slot 0 is the endpoint and slot 1 is
                    // the phone number.
                    String[] params = new String[]{URLS.SEND_ACTIVATION_CODE_URL, phoneNo};
                    sendOTPTask.execute(params);
                    // Hides the soft keyboard so the progress overlay and any result dialog are
                    // not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

            }
        });
    }

    /**
     * Needs setSupportActionBar to have run first, since getSupportActionBar would otherwise give
     * no bar, and needs toolbarTitleTV to be looked up already. Both hold in onCreate.
     */
    public void setUpActionBar() {

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The built-in title is turned off above, so the screen title is shown in the toolbar's
        // own TextView instead.
        toolbarTitleTV.setText(Html.fromHtml("Update Mobile Number"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel(true) interrupts the background request, and a cancelled AsyncTask does not get
        // onPostExecute. That is why the overlay is hidden here rather than left to the task.
        if (sendOTPTask != null) {
            sendOTPTask.cancel(true);
        }
        if (verifyNumberTask != null) {
            verifyNumberTask.cancel(true);
        }
        progressLayout.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen. Every item is reported as handled, including any other
        // ids.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Asks the server to send a verification code to a number. It sets result in the background
     * step and returns the server's message, which onPostExecute turns into a toast or an alert.
     */
    public class SendActivationCodeAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;
        /**
         * Written in doInBackground and read by onPostExecute through getResult to pick the UI
         * response.
         */
        protected Constants.ServerResult result;

        SendActivationCodeAsynctask(Context ctx) {
            mContext = ctx;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the overlay is visible for the whole
            // call.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a connection the request is skipped and null is returned, so onPostExecute
            // shows the no-network alert.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // The request body sends the shared username and token together with the number passed
            // in params[1].
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            postDataParams.put("phoneNo", params[1]);
            HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(params[0], postDataParams);
            try {
                JsonResponse = httpPostRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MobileNumberEntryScreen SendOTPAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MobileNumberEntryScreen SendOTPAsynctask:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MobileNumberEntryScreen SendOTPAsynctask JsonResponse: " + JsonResponse);
                jsonParser.parserResponseHeader();
                // Building the JSONObject throws JSONException when the body is not a JSON object,
                // which sends the flow to the catch below as a connection error.
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 means success. In both branches the server's message is
                // returned: it becomes a toast on success and the alert text on failure.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MobileNumberEntryScreen SendOTPAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MobileNumberEntryScreen SendOTPAsynctask: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);
            // The cases here match the results set in doInBackground: SUCCESS,
            // NO_NETWORK_CONNECTION, SERVER_CONNECTION_ERROR, PHP_ERROR and TIME_OUT_ERROR.
            switch (getResult()) {
                case SUCCESS: {
                    // The number is stored only after the server has accepted it. commit writes
                    // synchronously before the code dialog opens.
                    sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("phoneNo", phoneNo);
                    editor.commit();
                    Toast.makeText(MobileNumberEntryScreen.this, resultStr, Toast.LENGTH_SHORT).show();
                    verifyOTPDialog();
                    break;
                }
                case NO_NETWORK_CONNECTION: {
                    // warningAlertDialog returns a TextView whose tag holds its Dialog, so the
                    // click listener reads the tag to close that dialog.
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case SERVER_CONNECTION_ERROR: {
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case PHP_ERROR: {
                    // For server-side failures the alert shows the server's own message. A dismiss
                    // listener is attached so the follow-up runs however the alert is closed.
                    TextView tv = Utils.warningAlertDialog(mContext, resultStr);
                    Dialog dialog = (Dialog) tv.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Matching ignores case, so "access token invalid" also logs the user
                            // out and opens the home page with argument 1. Any other message just
                            // closes the alert.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(MobileNumberEntryScreen.this);
                                Activity_Start.homePage(MobileNumberEntryScreen.this, 1);
                            }
                        }
                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case TIME_OUT_ERROR: {
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sends the phone number and the entered code for confirmation. params holds the endpoint at
     * 0, the number at 1 and the code at 2.
     */
    public class VerifyPhoneNumberAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;
        protected Constants.ServerResult result;

        VerifyPhoneNumberAsynctask(Context ctx) {
            mContext = ctx;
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
            // The same connection, timeout and parsing checks as the send task decide the result,
            // so the alerts behave in the same way.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            postDataParams.put("phoneNo", params[1]);
            // The only extra field compared with the send request; it carries the code typed in
            // the dialog.
            postDataParams.put("activationCode", params[2]);
            HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(params[0], postDataParams);
            try {
                JsonResponse = httpPostRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask :  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask  JsonResponse: " + JsonResponse);
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // Error code 1 again marks success, and the server message is returned for both
                // outcomes.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask : Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask : Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS: {
                    // Saves the verified flag, shows the server message and closes the screen.
                    // phoneNo was already stored when the code was sent.
                    sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("isPhoneVerified", true);
                    editor.commit();
                    Toast.makeText(MobileNumberEntryScreen.this, resultStr, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                case NO_NETWORK_CONNECTION: {
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case SERVER_CONNECTION_ERROR: {
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case PHP_ERROR: {
                    TextView tv = Utils.warningAlertDialog(mContext, resultStr);
                    Dialog dialog = (Dialog) tv.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A server reply of "Access Token invalid" here also logs out and
                            // returns to the home page once the alert is dismissed.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(MobileNumberEntryScreen.this);
                                Activity_Start.homePage(MobileNumberEntryScreen.this, 1);
                            }
                        }
                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case TIME_OUT_ERROR: {
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    // VERIFY OTP DIALOG
    public void verifyOTPDialog() {
        // A new dialog is built on each call and replaces the field, so the listeners created
        // below always close this instance.
        dialog = new Dialog(MobileNumberEntryScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify_number);
        TextView verifyTV = (TextView) dialog.findViewById(R.id.verifyTV);
        verifyTV.setTypeface(type);
        TextView verifyDetailsTV = (TextView) dialog.findViewById(R.id.verifyDetailsTV);
        verifyDetailsTV.setTypeface(type);
        TextView enterCodeTV = (TextView) dialog.findViewById(R.id.enterCodeTV);
        enterCodeTV.setTypeface(type);
        otpET = (EditText) dialog.findViewById(R.id.otpET);
        otpET.setTypeface(type);
        TextView otpDetailsTV = (TextView) dialog.findViewById(R.id.otpDetailsTV);
        otpDetailsTV.setTypeface(type);
        otpSubmitTV = (TextView) dialog.findViewById(R.id.otpSubmitTV);
        otpSubmitTV.setTypeface(type_bold);
        final TextView countDownTV = (TextView) dialog.findViewById(R.id.countDownTV);
        countDownTV.setTypeface(type_bold);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(type_bold);

        otpDetailsTV.setText(Html.fromHtml("If you entered it wrong number, <font color=\"#3A82A5\">try again</font>"));
        // The bold number is the phoneNo the send task saved on success, so the user sees exactly
        // where the code went.
        verifyDetailsTV.setText(Html.fromHtml("Enter the verification code that was sent to your mobile no. <b>" + phoneNo + "</b>"));

        // Counts down from Constants.VERIFY_OTP_COUNTDOWN_TIMER milliseconds, ticking each second
        // and showing whole seconds left; for example 59500 ms remaining shows "59". When time
        // runs out the dialog closes without verifying.
        final CountDownTimer countDown = new CountDownTimer(Constants.VERIFY_OTP_COUNTDOWN_TIMER, 1000) {
            public void onTick(long millisUntilFinished) {
                countDownTV.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                dialog.dismiss();
            }
        };
        countDown.start();
        // Every way the dialog closes (submit, cancel, timeout or back) goes through this
        // listener, so the timer never keeps ticking after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                countDown.cancel();
            }
        });

        otpSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean cancel = true;
                String otp = otpET.getText().toString();
                // Only an empty code is rejected; any non-empty text is sent for the server to
                // judge.
                if (otp.length() == 0) {
                    otpET.setError("Enter Otp");
                    cancel = false;
                }
                if (cancel) {
                    // The dialog is dismissed first, which also stops the countdown through the
                    // dismiss listener, before the verify request starts under the progress
                    // overlay.
                    dialog.dismiss();
                    // The slot order must match VerifyPhoneNumberAsynctask.doInBackground:
                    // endpoint, then number, then code.
                    String[] params = new String[]{URLS.VERIFY_PHONE_NUMBER_URL, phoneNo, otp};
                    verifyNumberTask = new VerifyPhoneNumberAsynctask(MobileNumberEntryScreen.this);
                    verifyNumberTask.execute(params);
                }
            }
        });
        // Closing with cancel leaves the saved number and the verified flag untouched; tapping
        // submit on the screen again requests a new code.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
