/*
 * Registers a new account in the background. onHandleIntent reads the signup fields from the
 * intent extras and gets a GCM token from InstanceID for the app's sender id. The fields and the
 * token then go to REGISTRATION_URL. SignUpAsynctask is used as a plain object: its doInBackground
 * and onPostExecute are called directly, one after the other, on the service's worker thread, so
 * the request runs synchronously and is never executed as a task. The outcome goes out as the
 * local broadcast "registrationCompleteHungrYaarRecipes", carrying a numeric result code and the
 * account fields.
 */
package hdt.com.hungryaarrecipes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            // The intent must carry extras. Any exception here or from getToken, such as a null
            // extras bundle, is caught below, and then no broadcast is sent.
            String name = intent.getExtras().getString("name");
            String email = intent.getExtras().getString("email");
            String pwd = intent.getExtras().getString("pwd");
            String phone = intent.getExtras().getString("phoneNo");
            String platform = intent.getExtras().getString("platform");
            String referralByCode = intent.getExtras().getString("referralByCode");

            InstanceID instanceID = InstanceID.getInstance(this);

            // getToken blocks while it contacts the server, which the worker thread of an
            // IntentService allows.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            // The argument order must match the parameter list, which is then repacked so
            // doInBackground sees URL, pwd, email, name, platform, referralByCode, token as
            // param[0] to param[6].
            sendRegistrationToServer(pwd, email, name, platform, referralByCode, token);


        } catch (Exception e) {
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Failed to complete token refresh", e);

        }
    }

    private void sendRegistrationToServer(String pwd, String email, String name, String platform, String referralByCode, String gcmToken) {


        SignUpAsynctask registrationAsnycTask = new SignUpAsynctask(RegistrationIntentService.this);
        // Calling doInBackground and onPostExecute directly skips onPreExecute and AsyncTask's own
        // threading; the broadcast is sent from this worker thread before onHandleIntent returns.
        registrationAsnycTask.onPostExecute(registrationAsnycTask.doInBackground(URLS.REGISTRATION_URL, pwd, email, name, platform, referralByCode, gcmToken));

    }

    public class SignUpAsynctask extends AsyncTask<String, Void, String> {


        JSONObject jObject;
        Context mContext;

        String fullName, email, proPic, source, platform, atoken, userId, referralCode, referralByCode;
        /**
         * Result codes: 0 no network, 1 timeout, connection or JSON failure, 2 success, 3 server
         * rejected the signup.
         */
        int result;
        String gcmToken = "";

        SignUpAsynctask(Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            // With no network the method returns before filling email, fullName and the other
            // fields, so the broadcast carries nulls for them.
            if (!Utils.isConnected(mContext)) {
                result = 0;
                return null;
            }

            // The post body gets the output of Utils.md5 for the password, not the password as
            // typed.
            String password = Utils.md5(param[1]);

            email = param[2];
            fullName = param[3];
            proPic = "";
            source = "mobile-android";
            platform = param[4];
            referralByCode = param[5];
            gcmToken = param[6];


            HashMap<String, String> data = new HashMap<String, String>();
            // Uses the same fixed token that the activities fall back to as their accessToken
            // default.
            data.put("accessToken", "GUEST9087654312");
            data.put("platform", platform);
            data.put("password", password);
            data.put("email", email);
            data.put("firstName", fullName);
            data.put("lastName", "");
            data.put("userType", Constants.USER_TYPE);
            data.put("source", source);
            data.put("referralByCode", referralByCode);
            data.put("gcmid", gcmToken);
            HTTPPostNewRequest reqEntity = new HTTPPostNewRequest(param[0], data);

            String JsonResponse;
            try {

                JsonResponse = reqEntity.ExecPOSTRequest();
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ExtraInfo SignUpAsynctask: Response" + JsonResponse);

            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Login : timeOutException");
                // A timeout and any other request failure both map to 1, the same code as a JSON
                // failure, so the receiver cannot tell them apart.
                result = 1;

                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ExtraInfo SignUpAsynctask: localException" + localException.getMessage());
                result = 1;

                return null;
            }

            JsonParser jparser = new JsonParser(JsonResponse);

            try {
                jparser.parserResponseHeader();

                jObject = new JSONObject(JsonResponse);
                int errorcode = jparser.getErrorCode();
                if (errorcode == 1) {
                    // Result is set to 2 before the three getString calls. If any of those keys is
                    // missing, getString throws JSONException, and the catch below changes the
                    // result to 1 while email and fullName stay filled.
                    result = 2;
                    atoken = jObject.getString("accessToken");
                    userId = jObject.getString("userId");
                    referralCode = jObject.getString("referralCode");
                    return jparser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ExtraInfo SignUpAsynctask: Registration Failed");
                    result = 3;
                    return jparser.getErrorMessage();

                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ExtraInfo SignUpAsynctask: Couldn't get any data from the url Json Exception msg " + je.getMessage());
                result = 1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            // Receivers must register for this exact action string; on any failure atoken, userId
            // and referralCode are null, and resultStr holds the server message only for codes 2
            // and 3.
            Intent registrationComplete = new Intent("registrationCompleteHungrYaarRecipes");
            registrationComplete.putExtra("sresult", resultStr);
            registrationComplete.putExtra("resultCode", result);
            registrationComplete.putExtra("accessToken", atoken);
            registrationComplete.putExtra("fullName", fullName);
            registrationComplete.putExtra("email", email);
            registrationComplete.putExtra("platform", platform);
            registrationComplete.putExtra("referralCode", referralCode);
            registrationComplete.putExtra("userId", userId);
            registrationComplete.putExtra("source", source);
            LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);

        }
    }

}
