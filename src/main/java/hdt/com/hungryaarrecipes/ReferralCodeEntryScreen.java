/*
 * A screen where the user enters a referral code, prefilled from the stored sharedReferralCode,
 * and sends it to the server. Submit starts UpdateReferralByCodeAsynctask, which posts the code
 * with the stored username and access token. In the background it records a
 * Constants.ServerResult, and onPostExecute switches on that result. Success leaves the screen.
 * Each failure shows a warning dialog, and the server message "Access Token invalid" logs the user
 * out once its dialog closes. Every exit (Cancel, Up, Back, success) follows the same rule set by
 * activityHandlerCode: 110692 just finishes, and any other value first opens the home page through
 * Activity_Start with that code.
 */
package hdt.com.hungryaarrecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ReferralCodeEntryScreen extends AppCompatActivity {
    String accessToken, userName, sharedReferralCode;
    UpdateReferralByCodeAsynctask updateReferralTask;
    /**
     * Read once from the intent extras; compared against 110692 on every exit path and otherwise
     * forwarded to Activity_Start.homePage.
     */
    int activityHandlerCode;

    Typeface type, type_bold;
    RelativeLayout progressLayout;
    private Toolbar mToolbar;
    private ActionBar actionBar;
    SharedPreferences sharedpreferences;
    TextView mobileNoTV, entryInfoTV, toolbarTitleTV, progressTV;
    EditText numberET;
    Button submitBtn, cancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_code_entry_screen);

        activityHandlerCode = getIntent().getExtras().getInt("activityHandlerCode");
        if (Constants.SHOW_LOG)
            Log.d(Constants.TAG, "hdt.com.hungryaarrecipes - MobileNumberEntryScreen");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        setSupportActionBar(mToolbar);
        setUpActionBar();
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView) findViewById(R.id.progressTV);

        mobileNoTV = (TextView) findViewById(R.id.mobileNoTV);
        entryInfoTV = (TextView) findViewById(R.id.entryInfoTV);
        numberET = (EditText) findViewById(R.id.numberET);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        cancelBtn = (Button) findViewById(R.id.cancelRefBtn);

        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        // Empty default, so the entry field starts blank when no referral code has been stored.
        sharedReferralCode = sharedpreferences.getString("sharedReferralCode", "");

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        progressTV.setTypeface(type);
        toolbarTitleTV.setTypeface(type_bold);
        mobileNoTV.setTypeface(type);
        entryInfoTV.setTypeface(type);
        numberET.setTypeface(type);
        numberET.setText(sharedReferralCode);
        submitBtn.setTypeface(type_bold);
        cancelBtn.setTypeface(type_bold);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This exit rule is repeated in onOptionsItemSelected, onBackPressed and the
                // SUCCESS branch; the copies need to change together. The keyboard is hidden
                // through the window token of the currently focused view.
                if (activityHandlerCode == 110692) {
                    finish();
                } else {
                    Activity_Start.homePage(ReferralCodeEntryScreen.this, activityHandlerCode);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    finish();
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean flag = true;
                // The input is trimmed, so a field holding only spaces counts as empty: the field
                // shows an error and no request starts.
                String referralCode = numberET.getText().toString().trim();
                if (referralCode.length() == 0) {
                    numberET.setError("Please enter rerral code");
                    flag = false;
                }

                if (flag) {
                    updateReferralTask = new UpdateReferralByCodeAsynctask(ReferralCodeEntryScreen.this);
                    // Parameter order matters: doInBackground reads param[0] as the URL and
                    // param[1] as the referral code.
                    updateReferralTask.execute(URLS.UPDATE_REFERRAL_BY_CODE_URL, referralCode);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }


            }
        });
    }

    public void setUpActionBar() {

        actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarTitleTV.setText(Html.fromHtml("Referral Code"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (activityHandlerCode == 110692) {
                    finish();
                } else {
                    Activity_Start.homePage(ReferralCodeEntryScreen.this, activityHandlerCode);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    finish();
                }
                break;
            default:
                break;
        }
        // Returns true for every item, so the selection is always consumed here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (updateReferralTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so the progress overlay it would
            // have hidden is hidden here instead.
            updateReferralTask.cancel(true);
        }
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (activityHandlerCode == 110692) {
            finish();
        } else {
            Activity_Start.homePage(ReferralCodeEntryScreen.this, activityHandlerCode);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Posts the referral code on a background thread, then shows the outcome on the UI thread. It
     * reads userName, accessToken, progressLayout and activityHandlerCode from the enclosing
     * activity.
     */
    public class UpdateReferralByCodeAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * Every return path of doInBackground sets result before returning, and onPostExecute
         * switches on it; the returned string is the server message, or null when no reply was
         * parsed.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;

        UpdateReferralByCodeAsynctask(Context context) {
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
        protected String doInBackground(String... param) {

            // Connectivity is checked first, so with no network the POST is never built and the
            // result is NO_NETWORK_CONNECTION.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userName", userName);
            data.put("accessToken", accessToken);
            data.put("referralByCode", param[1]);

            HTTPPostNewRequest reqEntity = new HTTPPostNewRequest(param[0], data);

            String response;
            try {

                response = reqEntity.ExecPOSTRequest();


            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateReferralByCodeAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateReferralByCodeAsynctask:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;

            }


            JsonParser jparser = new JsonParser(response);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateReferralByCodeAsynctask  JsonResponse: " + response);
                jparser.parserResponseHeader();

                // A body that is not valid JSON makes the JSONObject constructor throw, which
                // lands in the JSONException branch as SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(response);
                int errorcode = jparser.getErrorCode();
                // Only error code 1 counts as success; any other code becomes PHP_ERROR, and the
                // server's message is returned so the dialog can show it.
                if (errorcode == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return jparser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "UpdateReferralByCodeAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jparser.getErrorMessage();

                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateReferralByCodeAsynctask: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }


        }

        @Override
        protected void onPostExecute(final String resultStr) {

            // The overlay is hidden before the switch, so it goes away for every outcome,
            // including results that fall to default.
            progressLayout.setVisibility(View.GONE);

            switch (getResult()) {
                case SUCCESS:
                    if (activityHandlerCode == 110692) {
                        finish();
                    } else {
                        Activity_Start.homePage(ReferralCodeEntryScreen.this, activityHandlerCode);
                        finish();
                    }

                    break;
                case NO_NETWORK_CONNECTION:

                    // The code treats the TextView returned by Utils.warningAlertDialog as the
                    // dialog's OK button, with the Dialog stored as its tag; the click handler
                    // dismisses it through that tag.
                    TextView alertOk_Button = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    alertOk_Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog invalidInfoAlertDilaog = (Dialog) v.getTag();
                            invalidInfoAlertDilaog.dismiss();

                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:

                    TextView alertOk_Button1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    alertOk_Button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog invalidInfoAlertDilaog = (Dialog) v.getTag();
                            invalidInfoAlertDilaog.dismiss();

                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView alertPHP_Button = Utils.warningAlertDialog(mContext, resultStr);

                    // The dismiss listener goes on the Dialog itself, so the logout check runs
                    // however the dialog is closed, not only through the OK button.
                    Dialog phpalertDialog = (Dialog) alertPHP_Button.getTag();
                    phpalertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Matched case-insensitively against the exact server text; on a match
                            // the user is logged out and sent to the home page with code 1 instead
                            // of activityHandlerCode.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(ReferralCodeEntryScreen.this);
                                Activity_Start.homePage(ReferralCodeEntryScreen.this, 1);

                            }
                        }
                    });

                    alertPHP_Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog invalidInfoAlertDilaog = (Dialog) v.getTag();
                            invalidInfoAlertDilaog.dismiss();

                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView alertOk_Button2 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    alertOk_Button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog invalidInfoAlertDilaog = (Dialog) v.getTag();
                            invalidInfoAlertDilaog.dismiss();

                        }
                    });
                    break;
                default:
                    break;

            }


        }

    }
}
