/*
 * Logs the user in through Facebook, Google, e-mail or as a guest, or registers a refreshed device
 * token, and sends the server's reply to the login screen. onHandleIntent reads the extras and
 * fetches the device token, then picks a path by platformCode. Each path builds one of the inner
 * tasks and calls its doInBackground and then onPostExecute directly, on the service's worker
 * thread. doInBackground stores the parsed fields and a result code in the task, and onPostExecute
 * puts them in a local broadcast. Any exception in that flow ends in a failure broadcast, except
 * for a token refresh.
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

public class LoginIntentService extends IntentService {
    private static final String TAG = "LoginIntentService";
    /**
     * Sent as the accessToken of the e-mail, guest and social requests. The login tasks replace it
     * with the server's own token only on success.
     */
    private static final String GUEST_ACCESS_TOKEN = "GUEST9087654312";

    public LoginIntentService() {
        // The name passed to IntentService names its worker thread, so the blocking calls below
        // run off the main thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing extras bundle makes this throw, which ends in the failure broadcast below.
            // getInt gives 0 for an absent key, so an intent without platformCode takes the
            // Facebook path.
            String userName = intent.getExtras().getString("email");
            String fullName = intent.getExtras().getString("fullName");
            String password = intent.getExtras().getString("pwd");
            String jsonResponse = intent.getExtras().getString("jsonResponse");
            int platformCode = intent.getExtras().getInt("platformCode");
            InstanceID instanceID = InstanceID.getInstance(this);
            // Fetching the token can fail, and that failure is also caught below and reported with
            // resultCode 1.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            //send device token to the server.
            if (platformCode == 0) {
                sendFBRegistrationToServer(token, jsonResponse, platformCode);
            } else if (platformCode == 1) {
                sendGoogleRegistrationToServer(token, fullName, userName, platformCode);
            } else if (platformCode == 2) {
                sendEmailRegistrationToServer(token, userName, password, GUEST_ACCESS_TOKEN);
            } else if (platformCode == 3) {
                sendGcmRegistrationToServer(token, "GUEST", GUEST_ACCESS_TOKEN);
            } else if (platformCode == 4) {
                // a token refresh is registered as a guest's token is, but it is no login: its
                // result is not sent on to the login screen
                new GuestGcmAsynctask(this).doInBackground(URLS.GCM_REGISTRATION_URL, "GUEST", GUEST_ACCESS_TOKEN, token);
            }
        } catch (Exception e) {
            // Catches anything the tasks do not catch themselves, as well as failures reading
            // extras or fetching the token.
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "Failed to complete token refresh", e);
            }
            // The code is read again with null checks because the failure may have come from the
            // intent itself. With a null intent, isTokenRefresh is false and a failure is still
            // broadcast.
            boolean isTokenRefresh = intent != null && intent.getExtras() != null
                    && intent.getExtras().getInt("platformCode") == 4;
            if (!isTokenRefresh) {
                Intent resultIntent = new Intent("emailLoginCompleteHungrYaarRecipes");
                // The cast selects the String overload of putExtra, because a bare null would be
                // ambiguous among its overloads.
                resultIntent.putExtra("sresult", (String) null);
                // This is the same code the tasks use for network and JSON failures, so the
                // receiver sees no difference between them.
                resultIntent.putExtra("resultCode", 1);
                // Send result back to the UI
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
            }
        }
    }

    /**
     * Sends the e-mail login request together with the device token.
     *
     * @param token The device token.
     */
    private void sendEmailRegistrationToServer(String token, String userName, String password, String accessToken) {
        LoginAsynctask loginAsyncTask = new LoginAsynctask(this);
        // Calling the two methods directly instead of execute() makes the login finish and
        // broadcast before onHandleIntent returns.
        loginAsyncTask.onPostExecute(loginAsyncTask.doInBackground(URLS.LOGIN_URL, userName, password, accessToken, token));
    }

    private void sendFBRegistrationToServer(String token, String jsonResponse, int platformCode) {
        SocailLoginAsynctask socailLoginAsynctask = new SocailLoginAsynctask(this, platformCode);
        // The parameters are the URL, the Facebook JSON text, the device token, then empty slots
        // for the name and e-mail that only the Google path fills.
        socailLoginAsynctask.onPostExecute(socailLoginAsynctask.doInBackground(URLS.SOCIAL_MEDIA_LOGIN_URL, jsonResponse, token, "", ""));
    }

    private void sendGoogleRegistrationToServer(String token, String fullName, String userName, int platformCode) {
        SocailLoginAsynctask socailLoginAsynctask = new SocailLoginAsynctask(this, platformCode);
        // For Google the JSON slot is empty and slots 3 and 4 carry the full name and e-mail.
        socailLoginAsynctask.onPostExecute(socailLoginAsynctask.doInBackground(URLS.SOCIAL_MEDIA_LOGIN_URL, "", token, fullName, userName));
    }

    private void sendGcmRegistrationToServer(String token, String userName, String access_token) {
        GuestGcmAsynctask guestGcmAsynctask = new GuestGcmAsynctask(this);
        // The parameters are the URL, user name, access token and device token, in the order
        // GuestGcmAsynctask reads them.
        guestGcmAsynctask.onPostExecute(guestGcmAsynctask.doInBackground(URLS.GCM_REGISTRATION_URL, userName, access_token, token));
    }

    /**
     * doInBackground fills the user fields and result, and onPostExecute reads them. Both must
     * therefore run on the same instance, in that order.
     */
    public class LoginAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * 0 means no connection, 1 means a network or JSON failure, 2 means success and 3 means
         * the server rejected the login.
         */
        int result;
        JSONObject jObject;
        String atoken = "", fullName = "", email = "", proPic = "", platform = "";
        /**
         * These fields start as null while the ones above start as "", so a failed login
         * broadcasts null here and empty strings there.
         */
        String userId, isPhoneVerified, isMsgEnabled, phoneNo;
        String referralCode;

        LoginAsynctask(Context context) {
            mContext = context;
        }

        /**
         * Not reached when the service calls doInBackground directly; it runs only if the task is
         * started with execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a connection no request is made and the message stays null.
            if (!Utils.isConnected(mContext)) {
                result = 0;
                return null;
            }
            // The parameters are the URL, user name, password, access token and device token. The
            // password goes out as the Utils.md5 result, not as typed.
            String passwordHash = Utils.md5(params[2]);
            JsonParser jsonParser;
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("password", passwordHash);
            nameValuePairs.put("accessToken", params[3]);
            nameValuePairs.put("gcmid", params[4]);
            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
            String response;
            try {
                response = request.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login : timeOutException");
                }
                result = 1;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login:  localException");
                }
                result = 1;
                return null;
            }
            jsonParser = new JsonParser(response);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login JsonResponse length: " + (response == null ? 0 : response.length()));
                }
                // An error code of 1 from the parsed header counts as success, and any other value
                // counts as a rejection.
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(response);
                if (jsonParser.getErrorCode() == 1) {
                    result = 2;
                    // A missing key throws JSONException and gives result 1 even though the server
                    // reported success. Fields assigned before that key stay set and are still
                    // broadcast.
                    atoken = jObject.getString("accessToken");
                    fullName = jObject.getString("firstName");
                    email = jObject.getString("email");
                    proPic = jObject.getString("proPic");
                    platform = jObject.getString("platform");
                    userId = jObject.getString("userId");
                    isPhoneVerified = jObject.getString("isPhoneVerified");
                    phoneNo = jObject.getString("phoneNo");
                    isMsgEnabled = jObject.getString("isMsgEnabled");
                    referralCode = jObject.getString("referralCode");
                    // On success the server's message is also returned, and it reaches the
                    // receiver as sresult.
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "Login: Login Failed");
                    }
                    result = 3;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException jsonException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login: Couldn't get any data from the url JSON EXCEPTION"
                            + jsonException.getMessage());
                }
                result = 1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            Intent intent = new Intent("emailLoginCompleteHungrYaarRecipes");
            intent.putExtra("sresult", message);
            intent.putExtra("resultCode", result);
            intent.putExtra("atoken", atoken);
            intent.putExtra("fullName", fullName);
            intent.putExtra("email", email);
            intent.putExtra("proPic", proPic);
            intent.putExtra("platform", platform);
            intent.putExtra("userId", userId);
            intent.putExtra("phoneNo", phoneNo);
            intent.putExtra("isPhoneVerified", isPhoneVerified);
            intent.putExtra("isMsgEnabled", isMsgEnabled);
            intent.putExtra("referralCode", referralCode);
            // An e-mail login always reports an existing user, whereas the social task takes this
            // flag from the server.
            intent.putExtra("userExists", true);
            // Send result back to the UI
            LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(intent);
        }
    }

    /**
     * Registers the device token under the guest account. Its broadcast carries only the message
     * and the result code.
     */
    public class GuestGcmAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        int result;
        JSONObject jObject;
        String atoken = "", fullName = "", email = "", proPic = "", platform = "";
        String userId, isPhoneVerified, isMsgEnabled, phoneNo;
        String referralCode;

        GuestGcmAsynctask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = 0;
                return null;
            }
            // The parameters are the URL, user name, access token and device token. The password
            // field is the md5 of params[2], the same value sent as accessToken.
            String passwordHash = Utils.md5(params[2]);
            JsonParser jsonParser;
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("password", passwordHash);
            nameValuePairs.put("accessToken", params[2]);
            nameValuePairs.put("gcmid", params[3]);
            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
            String response;
            try {
                response = request.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login : timeOutException");
                }
                result = 1;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login:  localException");
                }
                result = 1;
                return null;
            }
            jsonParser = new JsonParser(response);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login JsonResponse length: " + (response == null ? 0 : response.length()));
                }
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(response);
                if (jsonParser.getErrorCode() == 1) {
                    // Success is 200 here rather than 2, which lets the receiver tell guest
                    // registration apart from a login.
                    result = 200;
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "Login: Login Failed");
                    }
                    result = 3;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException jsonException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login: Couldn't get any data from the url JSON EXCEPTION"
                            + jsonException.getMessage());
                }
                result = 1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // This uses the same action as the login broadcasts, so the same receiver gets guest
            // results and must tell them apart by resultCode.
            Intent intent = new Intent("emailLoginCompleteHungrYaarRecipes");
            intent.putExtra("sresult", message);
            intent.putExtra("resultCode", result);
            // Send result back to the UI
            LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(intent);
        }
    }

    public class SocailLoginAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * source is sent unchanged with every request. userId starts as "" here, not null as in
         * LoginAsynctask.
         */
        String atoken = "", fullName = "", email = "", proPic = "", platform = "", source = "mobile-android", userId = "";
        JSONObject jObject;
        int result, platformCode;
        String isPhoneVerified, isMsgEnabled, phoneNo;
        String referralCode;
        /**
         * Stays null unless the server reports success.
         */
        Boolean userExists;


        protected void onPreExecute() {
            super.onPreExecute();
        }

        SocailLoginAsynctask(Context context, int platformCode) {
            mContext = context;
            this.platformCode = platformCode;
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = 0;
                return null;
            }
            JsonParser jsonParser;
            HashMap<String, String> nameValuePairs = new HashMap<>();
            // For Facebook the name and e-mail come from the JSON in params[1]. If either key is
            // missing, the result is 1 and no request is sent.
            if (platformCode == 0) {
                try {
                    // Extract the name from the JSON Info - fullname
                    JSONObject facebook_response = new JSONObject(params[1]);
                    fullName = facebook_response.getString("name");
                    email = facebook_response.getString("email");
                    atoken = GUEST_ACCESS_TOKEN;
                    platform = "Facebook";

                } catch (JSONException e) {
                    result = 1;
                    return null;
                }
            } else if (platformCode == 1) {
                fullName = params[3];
                email = params[4];
                atoken = GUEST_ACCESS_TOKEN;
                platform = "Google";
            }

            // userName gets params[1], which is the Facebook JSON text for platform 0 and an empty
            // string for Google.
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("gcmid", params[2]);
            nameValuePairs.put("email", email);
            nameValuePairs.put("fullName", fullName);
            nameValuePairs.put("source", source);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("accessToken", atoken);
            if (Constants.SHOW_LOG) {
                // Only the array's type and identity and the map's keys are logged, not the
                // values.
                Log.e(Constants.TAG, "ALEX:  PARAMS:" + params.toString());
                Log.e(Constants.TAG, "ALEX:  NAME VALUES:" + nameValuePairs.keySet().toString());
            }
            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
            String response;
            try {
                response = request.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login : timeOutException");
                }
                // 10 marks a timeout, so the receiver can tell it apart from the other failures,
                // which give 1.
                result = 10;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login:  localException:" + localException.getMessage());
                }
                result = 1;
                return null;
            }
            jsonParser = new JsonParser(response);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login JsonResponse length: " + (response == null ? 0 : response.length()));
                }
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(response);
                if (jsonParser.getErrorCode() == 1) {
                    result = 2;
                    atoken = jObject.getString("accessToken");
                    fullName = jObject.getString("firstName");
                    email = jObject.getString("email");
                    proPic = jObject.getString("proPic");
                    platform = jObject.getString("platform");
                    userId = jObject.getString("userId");
                    isPhoneVerified = jObject.getString("isPhoneVerified");
                    phoneNo = jObject.getString("phoneNo");
                    isMsgEnabled = jObject.getString("isMsgEnabled");
                    referralCode = jObject.getString("referralCode");
                    // If userExists is missing or not a boolean, JSONException gives result 1
                    // after the earlier fields are already set.
                    userExists = jObject.getBoolean("userExists");
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "Login: Login Failed");
                    }
                    result = 3;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException jsonException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Login: Couldn't get any data from the url JSON EXCEPTION"
                            + jsonException.getMessage());
                }
                result = 1;
                return null;
            }
        }

        /**
         * On failure, atoken still holds the guest constant and platform holds "Facebook" or
         * "Google" if they were set before the request.
         */
        protected void onPostExecute(String message) {
            Intent intent = new Intent("emailLoginCompleteHungrYaarRecipes");
            intent.putExtra("sresult", message);
            intent.putExtra("resultCode", result);
            intent.putExtra("atoken", atoken);
            intent.putExtra("fullName", fullName);
            intent.putExtra("email", email);
            intent.putExtra("proPic", proPic);
            intent.putExtra("platform", platform);
            intent.putExtra("userId", userId);
            intent.putExtra("phoneNo", phoneNo);
            intent.putExtra("isPhoneVerified", isPhoneVerified);
            intent.putExtra("isMsgEnabled", isMsgEnabled);
            intent.putExtra("referralCode", referralCode);
            intent.putExtra("userExists", userExists);
            // Send result back to the UI
            LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(intent);
        }
    }
}
