/*
 * Shows the signed-in user's referral code and lets them share it through a chooser of
 * text-sending apps. The code is read from private shared preferences first. Only when none is
 * stored does GetMyReferralCodeAsynctask POST the user name and access token to the server. The
 * task then either fills in and saves the code or shows a warning dialog for the failure kind.
 * onPause cancels an unfinished task, and onResume starts a new one if the last one was cancelled.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment--Screen refer_friend
 * Refer Friend screen has a TextView to display information to refer a friend to register to Hungryaar Recipes App
 *
 * */

public class ReferFriendsFragment extends Fragment {

    /**
     * Holds the code shown in inviteCodeTV and placed in the share text; it is set from
     * preferences or from a successful fetch.
     */
    String referralCode;
    TextView howToEarnPointsTV, progressTV, inviteInfoTV, inviteCodeTV, shareCodeInfoTV, inviteFriendTV;
    RelativeLayout progressLayout;


    SharedPreferences sharedpreferences;
    Typeface type, type_bold;
    String userName, accessToken;


    /**
     * Stays null when a stored code was found, so onResume and onPause then do nothing with it.
     */
    GetMyReferralCodeAsynctask getReferralCodeTask;

    public ReferFriendsFragment() {

    }

    /**
     * Inflates the refer friend layout and sets up its views
     * return layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.refer_friend, container, false);
        // GoogleAnalytics code to track screen/fragment in App
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);              // Send a screen view.
        t.setScreenName(Constants.ANALYTICS_TEST + " Refer Friend");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // GoogleAnalytics code ends

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - ReferFriendsFragment");

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        inviteInfoTV = (TextView) rootView.findViewById(R.id.inviteInfoTV);
        inviteCodeTV = (TextView) rootView.findViewById(R.id.inviteCodeTV);
        shareCodeInfoTV = (TextView) rootView.findViewById(R.id.shareCodeInfoTV);
        howToEarnPointsTV = (TextView) rootView.findViewById(R.id.howToEarnPointsTV);
        inviteFriendTV = (TextView) rootView.findViewById(R.id.inviteFriendTV);


        // The same preferences file is written in the SUCCESS branch, so a code fetched once is
        // read here on later visits.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        // if invite code is already stored we can get from Shared Preference
        referralCode = sharedpreferences.getString("referralCode", "");


        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        progressTV.setTypeface(type);
        inviteInfoTV.setTypeface(type);
        inviteCodeTV.setTypeface(type_bold);
        shareCodeInfoTV.setTypeface(type);
        howToEarnPointsTV.setTypeface(type);
        inviteFriendTV.setTypeface(type_bold);


        // invite code stored in SharedPreference. So just set it in Textview and no need to run asynctask
        if(referralCode==null || referralCode.equalsIgnoreCase("null") || referralCode.equals("")){
            // Reached when the stored code is null, the text "null" in any letter case, or empty,
            // which covers the missing-key default; the view is then filled by onPostExecute.
            getReferralCodeTask = new GetMyReferralCodeAsynctask(getActivity());
            getReferralCodeTask.execute(URLS.GET_MY_REFERRAL_CODE_URL);
        }else{
            // A stored code is shown directly, with no network request.
            inviteCodeTV.setText(referralCode);
        }


        // The cast assumes the host activity is LandingScreen; "referFriend" is passed along with
        // the switch to the how-to-earn-points screen.
        howToEarnPointsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LandingScreen) getActivity()).ChangeToHowToEarnPoints(true, "referFriend");
            }
        });


        inviteFriendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text is built when the button is tapped, so it holds whatever
                // referralCode is at that moment, even if the fetch has not finished yet.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Use my invite Code " + referralCode);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am giving you 20 extra reward points. Use my invite Code " + referralCode + " to sign up. Use this link to Download Hungryaar Recipes App. http://www.recipes-app.example/invitecode/" + referralCode);

                try {

                    // URLEncoder turns spaces into "+", which are then changed to "-"; for example
                    // "AB CD" becomes "AB+CD" and then "AB-CD".
                    String suffixInviteCode = URLEncoder.encode(referralCode, "UTF-8").replace("+","-");
                    // This replaces the EXTRA_TEXT set above; if encoding throws, the earlier text
                    // with the raw code stays in the intent.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am giving you 20 extra reward points. Use my invite Code " + referralCode + " to sign up. Use this link to Download Hungryaar Recipes App. " + Constants.INVITE_CODE_URL_FORMAT + suffixInviteCode);

                }catch (UnsupportedEncodingException unException){
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Cannot share this recipe. Please try again after some time");

                }


                // createChooser lets the user pick the sending app, with "Invite friends" as its
                // title.
                startActivity(Intent.createChooser(sharingIntent, "Invite friends"));
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((LandingScreen) getActivity()).changeToolBarTitle("Refer Friend");
        ((LandingScreen) getActivity()).setDRAWER_POSITION(R.id.nav_refer_friend);
        // A task cancelled by onPause never reaches onPostExecute, so it is started again here
        // with a fresh instance, because an AsyncTask can run only once.
        if (getReferralCodeTask != null && getReferralCodeTask.isCancelled()) {
            getReferralCodeTask = new GetMyReferralCodeAsynctask(getActivity());
            getReferralCodeTask.execute(URLS.GET_MY_REFERRAL_CODE_URL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The task is cancelled only while pending or running; a finished task is left alone, so
        // onResume will not restart it.
        if (getReferralCodeTask != null && getReferralCodeTask.getStatus() != AsyncTask.Status.FINISHED)
            getReferralCodeTask.cancel(true);
    }

    /**
     * Inner class so that its callbacks can reach the fragment's views, preferences and
     * referralCode directly.
     */
    public class GetMyReferralCodeAsynctask extends AsyncTask<String, Void, String> {

        /**
         * The outcome kind, set in doInBackground and read through getResult in onPostExecute to
         * choose the dialog or success path.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        String myReferralCode;
        JSONObject jObject;
        Context mContext;

        GetMyReferralCodeAsynctask(Context mContext){
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request; it is hidden again at the start of
            // onPostExecute.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            // Without a connection no request is sent and onPostExecute shows the no-network
            // warning.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);

            // The first URL passed to execute is the endpoint; the body carries the user name and
            // access token from preferences.
            HTTPPostNewRequest httpRequest = new HTTPPostNewRequest(urls[0], postDataParams);
            try {
                JsonResponse = httpRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetMyReferralCodeAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetMyReferralCodeAsynctask:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }


            // The parser reads the response header fields, while a separate JSONObject reads the
            // referralCode field.
            JsonParser jParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetMyReferralCodeAsynctask  JsonResponse: " + JsonResponse);

                jParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);

                // Error code 1 means success; any other value is treated as a server-side error
                // whose message the dialog will show.
                if (jParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    myReferralCode = jObject.getString("referralCode");
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetMyReferralCodeAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                }
                // The server's error message is returned on both branches and arrives as the
                // String parameter of onPostExecute.
                return jParser.getErrorMessage();

            } catch (JSONException jsonExcp) {
                // A malformed response is reported to the user as a server connection error.
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetMyReferralCodeAsynctask: Couldn't get any data from the url JSON EXCEPTION" + jsonExcp.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }


        @Override
        protected void onPostExecute(final String result) {

            // The progress overlay is hidden before any branch runs.
            progressLayout.setVisibility(View.GONE);
            // getResult() reads the task's ServerResult field; inside this method the name result
            // refers to the String message parameter, which hides that field.
            switch (getResult()) {

                case NO_NETWORK_CONNECTION:
                    TextView noNetwork = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();

                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOut_Error = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOut_Error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // Unlike the other branches, the dialog shows the server's own message instead
                    // of a fixed constant.
                    final TextView phpError = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) phpError.getTag()).setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // an invalid access token logs the user out
                            if (result.equalsIgnoreCase("Access Token invalid")){
                                // Runs only after the dialog is dismissed and only when the
                                // message equals "Access Token invalid", ignoring letter case: the
                                // user is logged out and sent to the home page.
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    phpError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView serverConnectionError = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverConnectionError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SUCCESS:
                    // Updating the field lets the share button use the fetched code without
                    // reloading the screen.
                    referralCode = myReferralCode;
                    inviteCodeTV.setText(myReferralCode);
                    // STORING Referral Code in Shared Preference
                    sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
                    // Saving the code means the next onCreateView finds it and skips the request.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("referralCode", myReferralCode);
                    // commit writes to disk synchronously on the UI thread before the branch ends.
                    editor.commit();
                    break;

                default:
                    break;
            }
        }


    }

}
