/*
 * Runs the sign-in screen, which offers four routes: Facebook, Google, email and password, or
 * skipping sign-in. Each route shows a progress dialog and starts LoginIntentService with the
 * credentials and a platform code. The service's outcome comes back as a local broadcast to a
 * receiver registered in onCreate. That receiver dismisses the dialog, then either shows an error
 * or stores the profile in SharedPreferences and moves on to the next screen. The
 * activityHandlerCode read from the launching intent decides where that next screen is. A separate
 * forgot-password dialog posts the entered email through ForgotPwdAsynctask and reports the
 * server's answer.
 */
package hdt.com.hungryaarrecipes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener so the activity itself can be passed to enableAutoManage
 * as the failure listener for the Google API client.
 */
public class Login extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private CallbackManager callbackManager;
    private TextView forgotPwdTextView;
    private TextView loginTV;
    private TextView registerlater;
    private TextView signUpTV;
    private TextView newUserTV;
    private TextView signUpBtn;
    private TextView orTV;
    /**
     * Read from the "fragmentPos" extra and passed on to every Activity_Start call; the value
     * 110692 makes skip and existing-user login simply finish instead of opening the home page.
     */
    int activityHandlerCode;
    private EditText emailEditText;
    private EditText pwdEditText;
    private Button login;
    boolean validUser = false;
    /**
     * Shared between the sign-in paths and the broadcast receiver: each path creates and shows a
     * new dialog before starting the service, and the receiver dismisses whichever one is current.
     */
    ProgressDialog pDialog = null;

    String emailId;
    String userName;

    String facebookResponse;
    /**
     * Loaded from preferences in onCreate, with guest defaults when nothing is stored, and sent
     * with the forgot-password request.
     */
    String accessToken;
    String googleEmail_Id;
    String googlePersonName;
    String userType;

    /**
     * Request code that onActivityResult matches to route the Google sign-in activity's result to
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code given to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9020;
    /**
     * Listens for the "emailLoginCompleteHungrYaarRecipes" local broadcast that carries every
     * LoginIntentService result, whichever platform started it.
     */
    private BroadcastReceiver mEmailLoginBroadcastReceiver;
    Button facebookLoginBtn;
    Button googleLoginBtn;

    private static final int PROFILE_PIC_SIZE = 400;
    RelativeLayout progressLayout;

    SharedPreferences sharedpreferences;

    private enum PendingAction {
        NONE
    }

    private PendingAction pendingAction = PendingAction.NONE;

    Typeface type;
    Typeface type_bold;

    TextView progressTV;

    Menu menu;
    /**
     * Kept so onPause can cancel a forgot-password request still in flight.
     */
    ForgotPwdAsynctask forgotPwd;

    private Toolbar mToolbar;
    private ActionBar actionBar;
    TextView toolbarTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before LoginManager, CallbackManager and AppEventsLogger
        // are used further down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.login);

        // The launching intent must carry extras, because getExtras() is dereferenced directly; a
        // missing "fragmentPos" key reads as 0.
        activityHandlerCode = getIntent().getExtras().getInt("fragmentPos");

        Tracker tracker;
        // Sends one screen-view hit each time the activity is created, named from the analytics
        // test prefix plus " Login".
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        setSupportActionBar(mToolbar);
        setUpActionBar();


        facebookLoginBtn = (Button) findViewById(R.id.facebookLoginBtn);
        orTV = (TextView) findViewById(R.id.orTV);
        googleLoginBtn = (Button) findViewById(R.id.googleLoginBtn);
        loginTV = (TextView) findViewById(R.id.loginTV);
        registerlater = (TextView) findViewById(R.id.skipTV);
        emailEditText = (EditText) findViewById(R.id.emailET);
        pwdEditText = (EditText) findViewById(R.id.pwdET);
        forgotPwdTextView = (TextView) findViewById(R.id.forgotPwdTV);
        newUserTV = (TextView) findViewById(R.id.newUserTV);
        login = (Button) findViewById(R.id.loginBtn);
        signUpTV = (TextView) findViewById(R.id.signUpTV);
        signUpBtn = (TextView) findViewById(R.id.signUpBtn);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView) findViewById(R.id.progressTV);

        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // These stored values, or the guest defaults when no one has signed in, are what
        // ForgotPwdAsynctask sends as accessToken and userName.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        facebookLoginBtn.setTypeface(type_bold);
        orTV.setTypeface(type);
        toolbarTitleTV.setTypeface(type_bold);
        loginTV.setTypeface(type);
        emailEditText.setTypeface(type);
        pwdEditText.setTypeface(type);
        forgotPwdTextView.setTypeface(type);
        newUserTV.setTypeface(type);
        login.setTypeface(type);
        signUpTV.setTypeface(type);
        signUpBtn.setTypeface(type);
        progressTV.setTypeface(type);

        progressTV.setText(Constants.PD_LOADING);

        // The CallbackManager only receives Facebook login results because onActivityResult
        // forwards every result to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult result) {

                        // On Facebook success, a Graph "me" request fetches the profile
                        // asynchronously; the service is started only in its onCompleted callback.
                        GraphRequest request = GraphRequest.newMeRequest(
                                result.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject me, GraphResponse response) {

                                        if (Constants.SHOW_LOG) {
                                            Log.e(Constants.TAG, "Graph response:" + response);
                                            Log.e(Constants.TAG, "Graph response json:" + me);
                                        }
                                        // The Facebook session is ended as soon as the profile
                                        // arrives, so the app keeps no Facebook login of its own;
                                        // the service receives only the JSON below.
                                        if (AccessToken.getCurrentAccessToken() != null) {
                                            LoginManager.getInstance().logOut();
                                        }

                                        pDialog = new ProgressDialog(Login.this);
                                        if (pDialog != null) {
                                            pDialog.setMessage("Please wait");
                                            pDialog.setCanceledOnTouchOutside(false);
                                            pDialog.show();
                                        }

                                        // The whole Graph response body is forwarded as text, with
                                        // empty email, name and password, so the service must take
                                        // the user details from this JSON.
                                        String jsonResp = response.getJSONObject().toString();

                                        Intent mIntent = new Intent(Login.this, LoginIntentService.class);
                                        mIntent.putExtra("email", "");
                                        mIntent.putExtra("fullName", "");
                                        mIntent.putExtra("pwd", "");
                                        mIntent.putExtra("jsonResponse", jsonResp);
                                        mIntent.putExtra("platformCode", 0);    //0 - Facebook 1 - Google
                                        startService(mIntent);

                                        if (Constants.SHOW_LOG)
                                            Log.e(Constants.TAG, "FB Login response" + response.toString());

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to the name, email and gender fields.
                        parameters.putString("fields", "name,email,gender");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled or failed Facebook login also clears any current Facebook
                        // token, so the next attempt starts without a session.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }

                    }

                    private void showAlert() {
                        new AlertDialog.Builder(Login.this)
                                .setTitle(R.string.cancelled)
                                .setMessage(R.string.permission_not_granted)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });

        // Default Google sign-in with the email scope requested, so GoogleSignInAccount.getEmail()
        // can return the address used in updateUI.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("public_profile, email, user_birthday"));
            }
        });

        forgotPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a fresh untitled dialog on every tap, so nothing from a previous attempt
                // stays in its email field.
                final Dialog d = new Dialog(Login.this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.dialog_forgot_pwd);

                final EditText forgot_pwd_emailIdET = (EditText) d.findViewById(R.id.forgot_pwd_emailIdET);
                forgot_pwd_emailIdET.setTypeface(type);

                TextView forgotPwdTV = (TextView) d.findViewById((R.id.forgotPwdTV));
                forgotPwdTV.setTypeface(type_bold);

                TextView forgot_pwd_emailTV = (TextView) d.findViewById(R.id.forgot_pwd_emailTV);
                forgot_pwd_emailTV.setTypeface(type);

                Button forgot_pwd_submit_Btn = (Button) d.findViewById(R.id.forgot_pwd_submit_Btn);
                forgot_pwd_submit_Btn.setTypeface(type_bold);
                forgot_pwd_submit_Btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String str_emailId;
                        // Despite its name, cancel stays true only when the email passes both
                        // checks, and true is what lets the request be sent.
                        Boolean cancel = true;

                        str_emailId = forgot_pwd_emailIdET.getText().toString();

                        // Empty input and an invalid address get different error texts, and only
                        // one of them is shown at a time.
                        if (str_emailId.length() == 0) {
                            forgot_pwd_emailIdET.setError("Please enter your registered mail id");
                            cancel = false;
                        } else {
                            if (!Utils.isEmailValid(str_emailId)) {
                                forgot_pwd_emailIdET.setError("Please enter valid email address");
                                cancel = false;
                            }
                        }
                        if (cancel) {
                            forgotPwd = new ForgotPwdAsynctask(Login.this);
                            // The URL goes in params[0] and the email in params[1], the order
                            // doInBackground reads them in; the dialog closes only after a valid
                            // submit.
                            forgotPwd.execute(URLS.FORGOT_PWD_URL, str_emailId);
                            d.dismiss();
                        }
                    }
                });

                d.show();
            }
        });

        registerlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With handler code 110692 skipping just returns to the caller; otherwise a guest
                // login (platform code 3) is run through the service.
                if(activityHandlerCode == 110692) {
                    finish();
                }
                else {
                    // If Play services is missing, no dialog or service is started;
                    // checkPlayServices shows its own dialog or finishes the activity.
                    if (checkPlayServices()) {

                        pDialog = new ProgressDialog(Login.this);
                        pDialog.setMessage("Please wait");
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.show();
                        Intent intent = new Intent(Login.this, LoginIntentService.class);
                        intent.putExtra("email", "");
                        intent.putExtra("pwd", "");
                        intent.putExtra("jsonResponse", "");
                        intent.putExtra("fullName", "");
                        intent.putExtra("platformCode", 3);    //0 - Facebook 1 - Google 2 - Email 3 - Skip
                        startService(intent);
                    }
                }
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration receives the same handler code so it can route onward the way this
                // screen would; this screen closes at once.
                Activity_Start.registration(Login.this, activityHandlerCode, "");
                finish();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are always checked before deciding, so empty email and empty
                // password errors can appear together.
                Boolean cancel = true;

                emailId = emailEditText.getText().toString();
                String password = pwdEditText.getText().toString();

                if (emailId.length() == 0) {
                    emailEditText.setError("Please enter email id");
                    cancel = false;
                } else if ((emailId.length() > 0) && !Utils.isEmailValid(emailId)) {
                    emailEditText.setError("Please enter valid email id");
                    cancel = false;
                }

                if (password.length() == 0) {
                    pwdEditText.setError("Please enter password");
                    cancel = false;

                }

                if (cancel) {
                    // Hides the keyboard using the focused view's window token before the progress
                    // dialog covers the screen.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    if(checkPlayServices()) {
                        pDialog = new ProgressDialog(Login.this);
                        pDialog.setMessage("Please wait");
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.show();
                        Intent intent = new Intent(Login.this, LoginIntentService.class);
                        // Email login passes the typed email and password with platform code 2;
                        // the name and JSON extras stay empty.
                        intent.putExtra("email", emailId);
                        intent.putExtra("pwd", password);
                        intent.putExtra("jsonResponse", "");
                        intent.putExtra("fullName", "");
                        intent.putExtra("platformCode", 2);    //0 - Facebook 1 - Google 2 - Email
                        startService(intent);
                    }
                }
            }
        });

        // Handles the service result for every platform; it runs whether the screen is resumed or
        // paused because it is only unregistered in onDestroy.
        mEmailLoginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Assumes a progress dialog was created by the path that started the service,
                // since it is dismissed before the result code is examined.
                pDialog.dismiss();
                final int resultCode = intent.getExtras().getInt("resultCode");
                final String result = intent.getExtras().getString("sresult");

                // Result codes sent by LoginIntentService
                switch (resultCode) {
                    case 2:

                        // Case 2 is a full login: every profile extra is copied out and passed to
                        // updatePreferences, which also decides the next screen.
                        String atoken = intent.getExtras().getString("atoken");
                        String fullName = intent.getExtras().getString("fullName");
                        String email = intent.getExtras().getString("email");
                        String proPic = intent.getExtras().getString("proPic");
                        String platform = intent.getExtras().getString("platform");
                        String userId = intent.getExtras().getString("userId");
                        String phoneNo = intent.getExtras().getString("phoneNo");
                        String isPhoneVerified = intent.getExtras().getString("isPhoneVerified");
                        String isMsgEnabled = intent.getExtras().getString("isMsgEnabled");
                        String referralCode = intent.getExtras().getString("referralCode");
                        Boolean userExists = intent.getExtras().getBoolean("userExists");

                        updatePreferences(fullName, email, platform, atoken, proPic, userId, phoneNo, isPhoneVerified, isMsgEnabled, userExists, referralCode);
                        break;

                    case 0:
                        // Cases 0, 1 and 10 show fixed messages; the dialog comes from the
                        // returned TextView's tag and is closed by tapping the text.
                        TextView msgTV = Utils.warningAlertDialog(Login.this, Constants.NO_NETWORK_CONNECTION);
                        msgTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });
                        break;

                    case 1:
                        TextView msgTV6 = Utils.warningAlertDialog(Login.this, Constants.SERVER_CONNECTION_ERROR);
                        msgTV6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });

                        break;

                    case 10:
                        TextView msgTV7 = Utils.warningAlertDialog(Login.this, Constants.TIME_OUT_ERROR);
                        msgTV7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });
                        break;

                    case 3:

                        // Case 3 shows the service's own "sresult" text instead of a fixed
                        // message.
                        TextView msgTV3 = Utils.warningAlertDialog(Login.this, result);
                        msgTV3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });
                        break;

                    case 200:
                        // Case 200 goes straight to the home page without storing anything here.
                        Activity_Start.homePage(Login.this, activityHandlerCode);
                        finish();
                        break;
                }
            }
        };
        // Registered here and unregistered in onDestroy, so a LoginIntentService result broadcast
        // while the screen is paused is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mEmailLoginBroadcastReceiver, new IntentFilter("emailLoginCompleteHungrYaarRecipes"));
    }

    /**
     * Turns off the stock title and home button so that only the custom toolbar TextView shows the
     * title, rendered from HTML.
     */
    public void setUpActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbarTitleTV.setText(Html.fromHtml(Constants.ACTIONBAR_TITLE_DEFAULT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen; repeated key events from a held key are passed
        // through without calling finish again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook app-event activation and deactivation are paired with resume and pause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

        // An unfinished forgot-password request is cancelled on pause, so its result is never
        // shown on a screen the user has left.
        if(forgotPwd!=null) {
            forgotPwd.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // An IllegalArgumentException from unregistering is swallowed, so onDestroy always
            // reaches super.onDestroy().
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mEmailLoginBroadcastReceiver);
        }catch(IllegalArgumentException i){}
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Every result is handed to the Facebook CallbackManager first; it reacts only to its own
        // request codes, and Google results are then matched by RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, responseCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every start tries a silent Google sign-in; a cached account therefore logs in through
        // the service without any tap.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

        // A result that is already available is handled at once; otherwise the progress layout
        // stays visible until the callback delivers it.
        if (opr.isDone()) {
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            progressLayout.setVisibility(View.VISIBLE);

            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {

                    progressLayout.setVisibility(View.GONE);

                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. A user-fixable problem shows the
     * system dialog; any other problem closes the screen. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "onConnectionFailed:" + connectionResult);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "handleSignInResult:" + result.isSuccess());
        // On success the name and email are copied into fields before signOut runs, because
        // updateUI reads those fields to build the service intent.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            googlePersonName = acct.getDisplayName();
            googleEmail_Id = acct.getEmail();

            // The Google session is signed out right away, so a later silent sign-in in onStart
            // does not find this account cached again.
            signOut();

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "NAME:" + googlePersonName);

            // updateUI(true) starts the service with the copied details; the asynchronous signOut
            // callback later calls updateUI(false), which does nothing.
            updateUI(true);
        } else {
            updateUI(false);
        }
    }

    private void signIn() {
        // Launches Google's account picker; its result comes back through onActivityResult under
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateUI(false);
                    }
                });
    }

    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateUI(false);
                    }
                });
    }

    /**
     * Only the signed-in case acts: it shows the progress dialog and starts the service with
     * platform code 1, the Google name and email, and empty password and JSON.
     */
    private void updateUI(boolean signedIn) {
        if (signedIn) {

            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please wait");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            Intent mIntent = new Intent(Login.this, LoginIntentService.class);
            mIntent.putExtra("email", googleEmail_Id);
            mIntent.putExtra("fullName", googlePersonName);
            mIntent.putExtra("pwd", "");
            mIntent.putExtra("jsonResponse", "");
            mIntent.putExtra("platformCode", 1);    //0 - Facebook 1 - Google
            startService(mIntent);

        }
    }



    /**
     * Stores the profile delivered by a successful login, then routes to the next screen.
     * isPhoneVerified and isMsgEnabled must be non-null, because equalsIgnoreCase is called on
     * them.
     */
    public void updatePreferences(String fullName, String email, String platform, String accessToken, String proPic, String userId, String phoneNo, String isPhoneVerified, String isMsgEnabled, Boolean userExists, String referralCode) {

        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("accessToken", accessToken);
        // The email is stored under both "username" and "email", and the full name goes into
        // "firstName" with "lastName" left empty.
        editor.putString("username", email);
        editor.putString("email", email);
        editor.putString("platform", platform);
        editor.putString("proPic", proPic);
        editor.putBoolean("loggedIn", true);
        editor.putString("firstName", fullName);
        editor.putString("lastName", "");
        editor.putString("referralCode", referralCode);
        editor.putString("userId", userId);
        // A phone number that is null, empty or the text "null" in any case is stored as ""; for
        // example "NULL" becomes "" while "98765" is kept.
        if ((phoneNo != null) && (!phoneNo.equalsIgnoreCase("null")) && (!phoneNo.equals("")))
            editor.putString("phoneNo", phoneNo);
        else
            editor.putString("phoneNo", "");

        // Only "Y" or "y" gives true; any other non-null string, including "N" or "", stores
        // false.
        if (isPhoneVerified.equalsIgnoreCase("Y"))
            editor.putBoolean("isPhoneVerified", true);
        else
            editor.putBoolean("isPhoneVerified", false);

        if (isMsgEnabled.equalsIgnoreCase("Y"))
            editor.putBoolean("isMessageEnabled", true);
        else
            editor.putBoolean("isMessageEnabled", false);

        // commit writes synchronously, so the stored login is in place before the next activity is
        // started below.
        editor.commit();

        // An existing user returns to the caller, or goes to the home page. A new user goes on to
        // referral code entry, which then returns to the caller or goes home in the same way.
        if(userExists) {
            if(activityHandlerCode == 110692) {
                finish();
            }
            else {
                Activity_Start.homePage(Login.this, activityHandlerCode);
                finish();
            }
        }
        else {
            Activity_Start.referralCodeEntryScreen(Login.this, activityHandlerCode);
            finish();
        }
    }

    /**
     * Posts a forgot-password request off the main thread. The outcome is kept in the result field
     * and the server message is the return value, and onPostExecute reads both.
     */
    public class ForgotPwdAsynctask extends AsyncTask<String, Void, String> {

        /**
         * Set on every path through doInBackground before it returns, so getResult() in
         * onPostExecute is never read unset on a normal completion.
         */
        protected Constants.ServerResult result;
        Context mContext;

        public Constants.ServerResult getResult() {
            return result;
        }

        /**
         * The context is used to check connectivity and to show the success Toast and the
         * server-error dialog.
         */
        ForgotPwdAsynctask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared progress layout; both onPostExecute and onCancelled hide it again,
            // so it does not stay visible either way.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a connection no request is made; null is returned with NO_NETWORK_CONNECTION
            // as the result.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;

            } else {
                // The body carries the stored accessToken and userName plus the email from
                // params[1].
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("accessToken", accessToken);
                values.put("userName", userName);
                values.put("email", params[1]);

                // params[0] is the target URL, FORGOT_PWD_URL in this screen.
                HTTPPostNewRequest httpRequest = new HTTPPostNewRequest(params[0], values);
                String jsonResponse;

                try {
                    jsonResponse = httpRequest.ExecPOSTRequest();
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwd_Page: response: " + jsonResponse);
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwd_Page : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;

                } catch (Exception e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwd_Page: Couldn't get any data from the url");
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                // The response header decides the outcome: errorCode 1 is SUCCESS, and any other
                // code is PHP_ERROR; both return the server's message for display.
                JsonParser jsonParser = new JsonParser(jsonResponse);
                try {
                    jsonParser.parserResponseHeader();
                    if (jsonParser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        return jsonParser.getErrorMessage();
                    } else {
                        result = Constants.ServerResult.PHP_ERROR;
                        return jsonParser.getErrorMessage();
                    }

                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwd_Page: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;

                }


            }
        }

        @Override
        protected void onCancelled() {
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);

            // SUCCESS shows the server message as a long Toast; each error case opens a warning
            // dialog closed by tapping its text.
            switch (getResult()) {
                case SUCCESS:
                    Toast.makeText(mContext, resultStr, Toast.LENGTH_LONG).show();
                    break;

                case NO_NETWORK_CONNECTION:
                    TextView msgTV = Utils.warningAlertDialog(Login.this, Constants.NO_NETWORK_CONNECTION);
                    msgTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView msgTV6 = Utils.warningAlertDialog(Login.this, Constants.SERVER_CONNECTION_ERROR);
                    msgTV6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });

                    break;

                case TIME_OUT_ERROR:
                    TextView msgTV7 = Utils.warningAlertDialog(Login.this, Constants.TIME_OUT_ERROR);
                    msgTV7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:

                    TextView msgTV3 = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) msgTV3.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(Login.this);
                                Activity_Start.homePage(Login.this, 1);
                            }
                        }
                    });


                    msgTV3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }



}
