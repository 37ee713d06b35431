/*
 * Shows the signed-in user's reward points in a list, lets the user redeem a reward, and runs a
 * phone-number verification flow by SMS code. onCreateView reads the user's identity from shared
 * preferences, wires an adapter over the shared arrayList and starts GetRewardListAsynctask; a
 * redeem click starts GetRedeemPointsAsynctask, which opens the result screen on success.
 * Verification runs numberEntryDialog, then SendActivationCodeAsynctask, then verifyOTPDialog,
 * whose code field an SMS receiver can fill and submit, then VerifyPhoneNumberAsynctask. Each of
 * the four inner tasks shows progressLayout, posts a form with userName and accessToken, records a
 * Constants.ServerResult, then hides progress and switches on that result; onPause cancels them
 * and onResume may refetch the list.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsMessage;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import hdt.com.hungryaarrecipes.adapter.MyRewardPointsAdapter;
import hdt.com.hungryaarrecipes.bean.RewardPoints;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.MyMarshMallowPermissions;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRewardPoints extends Fragment {
    /**
     * Static flag read and cleared in onResume: when it is true, the next resume refetches the
     * reward list and resets it to false, so it works as a one-shot request to reload.
     */
    public static boolean IS_BACK_FROM_RESULT_SCREEN = false;
    RecyclerView rewardList;
    RelativeLayout progressLayout;
    TextView progressTV;
    TextView noItemTV;
    MyMarshMallowPermissions marshMallowPermission;
    /**
     * The one list shared by the adapter and GetRewardListAsynctask; the task clears and refills
     * this same instance and then hands it back to the adapter through changeData.
     */
    ArrayList<RewardPoints> arrayList = new ArrayList<>();
    /**
     * Built once in onCreateView with the user's first name, verification state and phone number,
     * and given this fragment so it can reach the public dialog methods.
     */
    MyRewardPointsAdapter adapter;
    //Async task
    GetRewardListAsynctask getRewardListAsynctask;
    /**
     * The latest instance of each task is kept so onPause can cancel it; starting a new one
     * overwrites the reference to the previous one.
     */
    SendActivationCodeAsynctask sendOTPTask;
    VerifyPhoneNumberAsynctask verifyNumberTask;
    GetRedeemPointsAsynctask getRedeemPointsAynctask;

    /**
     * Loaded from shared preferences in onCreateView; userName and accessToken go into every
     * request, and phoneNo is overwritten by the number dialog before the activation code is sent.
     */
    String userName, firstName, accessToken, phoneNo;
    SharedPreferences sharedpreferences;
    /**
     * Re-read in onResume, because VerifyPhoneNumberAsynctask writes the preference but does not
     * update this field.
     */
    boolean isVerifiedMobileNumber;
    Typeface type;
    Typeface type_bold;

    /**
     * The verification-code dialog currently shown; the countdown timer, submit button and cancel
     * button all dismiss it through this field.
     */
    Dialog dialog;
    /**
     * Set each time verifyOTPDialog runs and null before the first call; the SMS receiver fills
     * this field and clicks otpSubmitTV, so it does nothing until a code dialog has been built.
     */
    EditText otpET;
    TextView otpSubmitTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, logs a screen view to the analytics tracker, loads the user state,
        // starts the first list fetch and prepares the SMS receiver; registering the receiver is
        // left to onResume.
        View view = inflater.inflate(R.layout.my_reward_point_list, container, false);
        //ANALYTICS CODE
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " My Reward Points");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.message - MyRewardPoints");
        }
        rewardList = (RecyclerView) view.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        // Each read has a guest fallback, so a user with no stored login still gets a request sent
        // under guest values rather than a null name or token.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        firstName = sharedpreferences.getString("firstName", "GUEST");
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
        phoneNo = sharedpreferences.getString("phoneNo", "");
        type = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Bold.ttf");
        // Created before the list is fetched, so it starts with an empty arrayList and is
        // refreshed when GetRewardListAsynctask posts its result.
        adapter = new MyRewardPointsAdapter(getActivity(), arrayList, firstName, isVerifiedMobileNumber, phoneNo,MyRewardPoints.this);
        rewardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rewardList.setAdapter(adapter);
        // The task is passed the hosting Activity as its Context for the connectivity check and
        // error dialogs.
        getRewardListAsynctask = new GetRewardListAsynctask(getActivity());
        getRewardListAsynctask.execute(URLS.GET_MY_REWARD_DETAILS_URL);
        // Only creates the receiver object; onResume registers it, and it must exist before that
        // first onResume or registerReceiver would get null.
        initialiseSMSReceiver();
        marshMallowPermission = new MyMarshMallowPermissions(MyRewardPoints.this);
        // The adapter hands back the redeem master id of the tapped row, which becomes the second
        // argument, strings[1], of the redeem task.
        adapter.setOnRedeemClickListener(new MyRewardPointsAdapter.onRedeemClickListener() {
            @Override
            public void onClick(String redeemMasterId) {
                getRedeemPointsAynctask = new GetRedeemPointsAsynctask(getActivity());
                getRedeemPointsAynctask.execute(URLS.GET_REDEEM_POINTS_URL,redeemMasterId);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host Activity is LandingScreen; any other host makes this cast throw
        // ClassCastException.
        LandingScreen landingAcitvity = (LandingScreen) getActivity();
        landingAcitvity.changeToolBarTitle("My Reward Points");
        landingAcitvity.setDRAWER_POSITION(R.id.nav_my_reward_point);
        // Picks up a verification that VerifyPhoneNumberAsynctask saved while this fragment was in
        // use.
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
        // registered on every resume, as onPause unregisters it
        registerSMSReceiver();
        // Refetches after returning from the result screen, or when onPause cancelled an
        // unfinished list load; a cancelled AsyncTask never reaches onPostExecute, so without this
        // the list would stay stale.
        if (IS_BACK_FROM_RESULT_SCREEN || (getRewardListAsynctask != null && getRewardListAsynctask.isCancelled())) {
            IS_BACK_FROM_RESULT_SCREEN = false;
            getRewardListAsynctask = new GetRewardListAsynctask(getActivity());
            getRewardListAsynctask.execute(URLS.GET_MY_REWARD_DETAILS_URL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; IllegalArgumentException is thrown when the
        // receiver is not registered and is swallowed so pausing never fails.
        try {
            getActivity().unregisterReceiver(mSMSBroadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        // Only an unfinished list task is cancelled, so a finished one keeps isCancelled() false
        // and onResume does not fetch the list again.
        if (getRewardListAsynctask != null && getRewardListAsynctask.getStatus() != AsyncTask.Status.FINISHED)
            getRewardListAsynctask.cancel(true);
        if (sendOTPTask != null)
            sendOTPTask.cancel(true);
        if (verifyNumberTask != null)
            verifyNumberTask.cancel(true);
        if (getRedeemPointsAynctask != null)
            getRedeemPointsAynctask.cancel(true);
        // Hidden here because cancelled tasks skip onPostExecute, which would otherwise be the
        // step that hides it.
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 5 is handled; any other code falls through with no action.
        switch (requestCode) {
            case 5:
                // An empty grantResults array counts as a denial; on a grant this starts the same
                // send-activation task that numberEntryDialog starts when the permission is
                // already held, using the phoneNo saved there.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendOTPTask = new SendActivationCodeAsynctask(getActivity());
                    sendOTPTask.execute(URLS.SEND_ACTIVATION_CODE_URL, phoneNo);
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "Receive SMS Permission not granted");
                    }
                }
        }
    }

    private void registerSMSReceiver() {
        // Listens for the platform's incoming-SMS broadcast so an arriving verification code can
        // be read without the user typing it.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(mSMSBroadcastReceiver, filter);

    }

    /**
     * Created in initialiseSMSReceiver, registered in onResume and unregistered in onPause, so it
     * is only active while the fragment is resumed.
     */
    private BroadcastReceiver mSMSBroadcastReceiver;

    private void initialiseSMSReceiver() {
        mSMSBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A single broadcast can carry several PDUs; each one is decoded and checked
                    // by itself.
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");
                    for (int i = 0; i < pdusObj.length; i++) {
                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        String message = currentMessage.getDisplayMessageBody();
                        // Takes the text after the first "code is " as the code; for the body
                        // "Your code is 4821", parts is ["Your ", "4821"] and "4821" is used,
                        // while a body without the phrase gives one part and is ignored.
                        String[] parts = message.split("code is ");
                        if (parts.length > 1) {
                            // Filling the field and clicking submit runs the same validation and
                            // verify request as a manual entry.
                            if (otpET != null) {
                                otpET.setText(parts[1]);
                                if (otpSubmitTV != null) {
                                    otpSubmitTV.performClick();
                                }
                            }

                        }
                    }
                }
            }
        };
    }

    //Dialog to enter mobile number
    public void numberEntryDialog() {
        // Collects the phone number to verify; a valid entry closes this dialog and either asks
        // for the SMS permission or sends the activation code straight away.
        final Dialog dialogNumberEntry = new Dialog(getActivity());
        dialogNumberEntry.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNumberEntry.setContentView(R.layout.dialog_number_entry);

        TextView header = (TextView) dialogNumberEntry.findViewById(R.id.mobileNoTV);
        header.setTypeface(type);
        TextView info = (TextView) dialogNumberEntry.findViewById(R.id.entryInfoTV);
        info.setTypeface(type);
        final EditText numberET = (EditText) dialogNumberEntry.findViewById(R.id.numberET);
        numberET.setTypeface(type);
        TextView submitTV = (TextView) dialogNumberEntry.findViewById(R.id.submitTV);
        submitTV.setTypeface(type_bold);
        TextView cancelTV = (TextView) dialogNumberEntry.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type_bold);
        // Prefills the stored number and moves the cursor to its end so the user can edit it in
        // place.
        numberET.setText(phoneNo);
        numberET.setSelection(numberET.getText().toString().length());
        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isValid = true;
                // The field is overwritten before validation, so even a rejected entry replaces
                // phoneNo for later use.
                phoneNo = numberET.getText().toString();
                // Only length is checked: "987654321" (9 characters) is rejected with an error,
                // while any 10 or more characters pass.
                if (phoneNo.length() < 10) {
                    isValid = false;
                    numberET.setError("Enter phone number");
                }
                if (isValid) {
                    dialogNumberEntry.dismiss();
                    // Without the permission this only issues the request and stops;
                    // onRequestPermissionsResult then sends the code once it is granted.
                    if (!marshMallowPermission.checkPermissionForSMS()) {
                        marshMallowPermission.requestPermissionForSendSMS();
                    } else {
                        if (Constants.SHOW_LOG) {
                            Log.e(Constants.TAG, "MyRewardPoints numberEntryDialog()");
                        }
                        sendOTPTask = new SendActivationCodeAsynctask(getActivity());
                        sendOTPTask.execute(URLS.SEND_ACTIVATION_CODE_URL, phoneNo);
                    }
                }
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNumberEntry.dismiss();
            }
        });
        dialogNumberEntry.show();
    }

    //Dialog to verify mobile number
    public void verifyOTPDialog() {
        // Builds the dialog where the user enters the received code, with a countdown that closes
        // it on timeout; it is opened after the activation code is sent.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify_number);

        TextView header = (TextView) dialog.findViewById(R.id.verifyTV);
        header.setTypeface(type);
        TextView info = (TextView) dialog.findViewById(R.id.verifyDetailsTV);
        info.setTypeface(type);
        TextView enterCodeHeader = (TextView) dialog.findViewById(R.id.enterCodeTV);
        enterCodeHeader.setTypeface(type);
        // Stored in fields rather than locals so the SMS receiver can fill in the code and press
        // submit.
        otpET = (EditText) dialog.findViewById(R.id.otpET);
        otpET.setTypeface(type);
        TextView otpInfoTv = (TextView) dialog.findViewById(R.id.otpDetailsTV);
        otpInfoTv.setTypeface(type);
        otpSubmitTV = (TextView) dialog.findViewById(R.id.otpSubmitTV);
        otpSubmitTV.setTypeface(type_bold);
        final TextView countDownTV = (TextView) dialog.findViewById(R.id.countDownTV);
        countDownTV.setTypeface(type_bold);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(type_bold);
        otpInfoTv.setText(Html.fromHtml("If you entered it wrong number, <font color=\"#3A82A5\">try again</font>"));
        // Shows the number from phoneNo, as set by numberEntryDialog, so the user sees where the
        // code was sent.
        info.setText(Html.fromHtml("Enter the verification code that was sent to your mobile no. <b>" + phoneNo + "</b>"));

        // Counts down from Constants.VERIFY_OTP_COUNTDOWN_TIMER milliseconds in one-second steps;
        // when it finishes it dismisses the dialog, ending the chance to enter the code.
        final CountDownTimer countDownTimer = new CountDownTimer(Constants.VERIFY_OTP_COUNTDOWN_TIMER, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left: 59500 ms displays as "59".
                countDownTV.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                dialog.dismiss();
            }
        }.start();
        // Every way of closing the dialog, including submit, cancel and timeout, stops the timer
        // so it does not keep ticking or dismiss the dialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                countDownTimer.cancel();
            }
        });
        otpSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isValid = true;
                // Only an empty code is rejected; any non-empty text is sent to the server for
                // checking.
                String otp = otpET.getText().toString();
                if (otp.length() == 0) {
                    otpET.setError("Enter Otp");
                    isValid = false;
                }
                if (isValid) {
                    // The dialog is closed before the request, and its dismiss listener stops the
                    // countdown; the code is sent with the phoneNo captured in numberEntryDialog.
                    dialog.dismiss();
                    verifyNumberTask = new VerifyPhoneNumberAsynctask(getActivity());
                    verifyNumberTask.execute(URLS.VERIFY_PHONE_NUMBER_URL, phoneNo, otp);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //ASYNC TASK

    //Verify phone number
    public class VerifyPhoneNumberAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Posts the phone number and entered code for checking; on success it marks the phone as
         * verified in shared preferences, otherwise it shows a warning dialog matching the
         * failure.
         */
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;
        /**
         * Set on every return path of doInBackground and read by onPostExecute to choose what to
         * show; it stays null until doInBackground has run.
         */
        protected Constants.ServerResult result;

        VerifyPhoneNumberAsynctask(Context mContext) {
            this.mContext = mContext;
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
        protected String doInBackground(String... strings) {
            // Checked first so no request is attempted while offline; returning null here is fine
            // because none of the non-success branches read the returned string except PHP_ERROR.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }


            // Form fields sent with the request: user identity and token from preferences, plus
            // the number (strings[1]) and code (strings[2]) passed to execute.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userName", userName);
            hashMap.put("accessToken", accessToken);
            hashMap.put("phoneNo", strings[1]);
            hashMap.put("activationCode", strings[2]);
            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(strings[0], hashMap);
            try {
                // A socket timeout is told apart from every other failure so the user sees a
                // timeout message instead of a generic connection error.
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask :  localException" + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // The parser reads the response header for the error code and message; a malformed
            // body throws JSONException, which is reported as a connection error.
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask  JsonResponse: " + JsonResponse);
                }
                parser.parserResponseHeader();
                this.jObject = new JSONObject(JsonResponse);
                // An error code of 1 is success; any other code is a server-side error whose
                // message is returned so it can be shown to the user.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask : Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UpdateMobileNumberFragment verifyNumberTask : Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // On success the server's message text is still returned and appears as the success
            // toast.
            return parser.getErrorMessage();
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            // Runs on the UI thread after doInBackground; hides the progress overlay first so
            // every outcome clears it.
            progressLayout.setVisibility(View.GONE);
            // Each failure opens a warning dialog; the OK handler casts the button's tag to Dialog
            // to close it, so it relies on Utils.warningAlertDialog storing its Dialog there.
            switch (getResult()) {
                case SUCCESS:
                    // Saves the verified state so onResume and later screens read it as true.
                    sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("isPhoneVerified", true);
                    editor.commit();
                    Toast.makeText(mContext, resultStr, Toast.LENGTH_SHORT).show();
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView okBtn = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView errorOkBtn = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    errorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // Shows the server's own message; after the dialog closes, the message "Access
                    // Token invalid" (any case) logs the user out and returns to the home page.
                    TextView phpErrorOkBtn = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpErrorOkBtn.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    phpErrorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutOkBtn = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }

    //Send activation
    public class SendActivationCodeAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Sends an activation code to phoneNo; on success it saves the number in preferences and
         * opens the code-entry dialog, otherwise it shows a warning dialog matching the failure.
         */
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;

        SendActivationCodeAsynctask(Context mContext) {
            this.mContext = mContext;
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
        protected String doInBackground(String... strings) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userName", userName);
            hashMap.put("accessToken", accessToken);
            // Only the number in strings[1] is sent here; the code itself comes back by SMS and is
            // handled by the receiver or typed into verifyOTPDialog.
            hashMap.put("phoneNo", strings[1]);
            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(strings[0], hashMap);
            try {
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MyRewardPoints SendOTPAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MyRewardPoints SendOTPAsynctask:  localException" + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MyRewardPoints SendOTPAsynctask JsonResponse: " + JsonResponse);
                }
                parser.parserResponseHeader();
                this.jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "MyRewardPoints SendOTPAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MyRewardPoints SendOTPAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            return parser.getErrorMessage();
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    // Stores the number only after the server accepts it, so a failed send leaves
                    // the saved preference unchanged even though the phoneNo field already
                    // changed.
                    sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("phoneNo", phoneNo);
                    editor.commit();
                    Toast.makeText(getActivity(), resultStr, Toast.LENGTH_SHORT).show();
                    // Opening the code dialog here makes a successful send the only path into
                    // verifyOTPDialog within this fragment.
                    verifyOTPDialog();
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView okBtn = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView errorOkBtn = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    errorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView phpErrorOkBtn = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpErrorOkBtn.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    phpErrorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutOkBtn = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Posts a redeem request for one reward; on success it opens the result screen with the
     * returned request id, otherwise it shows a warning dialog matching the failure.
     */
    public class GetRedeemPointsAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        /**
         * rewardId keeps "N/A" unless a successful response supplies redeemRequestId.
         */
        String JsonResponse = null,rewardId = "N/A";
        Context mContext;
        protected Constants.ServerResult result;

        GetRedeemPointsAsynctask(Context mContext) {
            this.mContext = mContext;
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
        protected String doInBackground(String... strings) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userName", userName);
            hashMap.put("accessToken", accessToken);
            // The redeem master id comes from the adapter's click callback through execute's
            // second argument.
            hashMap.put("redeemMasterId", strings[1]);
            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(strings[0], hashMap);
            if (Constants.SHOW_LOG) {
                // Keep the access token out of the log
                HashMap<String, String> logMap = new HashMap<>(hashMap);
                logMap.remove("accessToken");
                Log.e(Constants.TAG, logMap.toString());
            }
            try {
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRedeemPointsAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRedeemPointsAsynctask:  localException " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRedeemPointsAsynctask JsonResponse: " + JsonResponse);
                }
                parser.parserResponseHeader();
                this.jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // getString throws JSONException when redeemRequestId is missing, so a success
                    // code without that field is reported as a connection error.
                    rewardId = this.jObject.getString("redeemRequestId");
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetRedeemPointsAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRedeemPointsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            return parser.getErrorMessage();
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    // Opens the result screen with the request id; IS_BACK_FROM_RESULT_SCREEN is
                    // the flag onResume checks to reload the list when this fragment comes back.
                    Activity_Start.resultScreen(getActivity(),rewardId);
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView okBtn = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView errorOkBtn = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    errorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView phpErrorOkBtn = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpErrorOkBtn.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    phpErrorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutOkBtn = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Fetches the user's reward entries into the shared arrayList and refreshes the adapter; the
     * same warning-dialog handling as the other tasks covers failures.
     */
    public class GetRewardListAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;

        GetRewardListAsynctask(Context mContext) {
            this.mContext = mContext;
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
        protected String doInBackground(String... strings) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userName", userName);
            hashMap.put("accessToken", accessToken);
            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(strings[0], hashMap);
            if (Constants.SHOW_LOG) {
                // Keep the access token out of the log
                HashMap<String, String> logMap = new HashMap<>(hashMap);
                logMap.remove("accessToken");
                Log.e(Constants.TAG, logMap.toString());
            }
            try {
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRewardListAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRewardListAsynctask:  localException " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // Cleared only after a response has arrived, so offline, timeout and connection
            // failures keep the entries already shown.
            arrayList.clear();
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRewardListAsynctask JsonResponse: " + JsonResponse);
                }
                parser.parserResponseHeader();
                this.jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // Entries are added only for a success code; a server error leaves the list
                    // empty.
                    arrayList.addAll(parser.parseReward());
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetRewardListAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetRewardListAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            return parser.getErrorMessage();
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                        // Exactly one parsed entry shows the "Coming Soon" text; any other count,
                        // including zero, hides it.
                        if (arrayList.size() == 1) {
                            noItemTV.setVisibility(View.VISIBLE);
                            noItemTV.setText("Coming Soon");
                        } else {
                            noItemTV.setVisibility(View.GONE);
                        }
                    // Hands the same arrayList instance back to the adapter, which shares it from
                    // construction.
                    adapter.changeData(arrayList);
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView okBtn = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView errorOkBtn = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    errorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView phpErrorOkBtn = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpErrorOkBtn.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    phpErrorOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutOkBtn = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }
}
