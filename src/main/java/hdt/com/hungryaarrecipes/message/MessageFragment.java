/*
 * Shows the signed-in user's message conversations in a RecyclerView. On view creation it reads
 * the user's credentials from shared preferences and starts GetMessageListAsynctask, which posts
 * them to the message-list URL off the main thread and, in onPostExecute, either refills the
 * shared arrList and refreshes the adapter or shows a warning dialog. While the fragment is
 * resumed, mMessageReceiver listens for "messageList" broadcasts and updates or adds the sender's
 * entry in the same arrList. onPause unregisters the receiver and cancels an unfinished load, and
 * onResume starts a new load when that load was cancelled or LandingScreen.newMessages is set.
 */
package hdt.com.hungryaarrecipes.message;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment{
    MessageAdapter adapter;
    GetMessageListAsynctask getAllMsgTask;
    RecyclerView messageList;
    RelativeLayout progressLayout,noRecipesLayout;
    TextView progressTV,noItemTV;
    SharedPreferences sharedpreferences;
    String accessToken,userName,userId;
    /**
     * Backing list shared by reference with the adapter, the receiver and the task. The shown code
     * changes it only on the main thread (the click listener, onReceive and onPostExecute), while
     * the background work builds a separate list.
     */
    ArrayList<MessageBean> arrList=new ArrayList<>();
    Typeface type,type_bold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.latest, container, false);

        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST +" Message Users List");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.message - MessageFragment");

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        noItemTV = (TextView) rootView.findViewById(R.id.noItemTV);
        noRecipesLayout  = (RelativeLayout)rootView.findViewById(R.id.noRecipesLayout);

        messageList = (RecyclerView)rootView.findViewById(R.id.latestList);

        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);

        // Missing keys fall back to guest defaults. An absent userId becomes an empty string, and
        // that empty string is still sent as targetUserId.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        userId = sharedpreferences.getString("userId", "");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        ((LandingScreen) getActivity()).changeMessageCount(0);

        adapter = new MessageAdapter(getActivity(),arrList);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.setAdapter(adapter);

        // The first argument is the endpoint and the second becomes targetUserId in the POST body.
        getAllMsgTask =   new GetMessageListAsynctask(getActivity());
        getAllMsgTask.execute(URLS.GET_ALL_MESSAGE_LIST_URL,userId);

        adapter.setOnUpdateClickListner(new MessageAdapter.OnUpdateListener() {
            @Override
            public void onUpdateClickListener(int position) {
                // The unread count is cleared locally before the conversation opens, so the badge
                // is already gone when the user comes back, without waiting for a reload.
                arrList.get(position).setUnreadCount("0");
                adapter.notifyDataSetChanged();
                Activity_Start.messageDetails(getActivity(), arrList.get(position).getUserId(), arrList.get(position).firstName);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //  Register BroadCast Receiver
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("messageList"));

        // Static flag that stays true only between onResume and onPause.
        Constants.IS_MSG_LIST_SCREEN_OPEN = true;

        // onPause cancels a load that is still running, and a cancelled AsyncTask never reaches
        // onPostExecute, so without this restart the list would stay empty or stale. On the first
        // resume after onCreateView the task is not cancelled, so no second load starts unless
        // newMessages is set.
        if (LandingScreen.newMessages || (getAllMsgTask != null && getAllMsgTask.isCancelled())) {
            LandingScreen.newMessages = false;
            //  load the data again
            getAllMsgTask =   new GetMessageListAsynctask(getActivity());
            getAllMsgTask.execute(URLS.GET_ALL_MESSAGE_LIST_URL,userId);
        }

        Utils.cancelNotification(getActivity(),11);
}

    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That exception is ignored here.
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
        }catch (IllegalArgumentException e){}

        Constants.IS_MSG_LIST_SCREEN_OPEN = false;

        // cancel(true) also interrupts the background thread if it is blocked in the POST request.
        if(getAllMsgTask != null && getAllMsgTask.getStatus() != AsyncTask.Status.FINISHED){
            getAllMsgTask.cancel(true);
        }
    }

    /*
     * BroadCast Receiver to get data from GCM
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract data included in the Intent
            String message = intent.getStringExtra("message");

            try {
                // The payload must be JSON with a "gcmNotification" object holding Userfrom,
                // Usermessage, userFromName and proPic. Any missing field throws JSONException,
                // which abandons the update silently, but the adapter is still refreshed below.
                JSONObject jObject = new JSONObject(message);
                JSONObject jobj =jObject.getJSONObject("gcmNotification");

                String userName=jobj.getString("Userfrom");
                Boolean isAvail = false;
                int i=0;

                // This is a linear search on user id that stops at the first match, so only one
                // entry per sender is ever updated.
                for(;i<arrList.size();i++) {

                    if(arrList.get(i).getUserId().equals(userName)){

                        isAvail = true;

                        // The unread count is stored as a string, so it is parsed, incremented and
                        // written back, for example "2" becomes "3".
                        arrList.get(i).setUnreadCount(""+ (Integer.parseInt(arrList.get(i).getUnreadCount())+1));

                        String msg = "";
                        try {
                            // The message arrives URL-encoded. If decoding fails, the entry's text
                            // becomes an empty string.
                            msg = URLDecoder.decode(jobj.getString("Usermessage"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        arrList.get(i).setMessage(msg);

                        break;
                    }
                }
                // A sender not yet in the list is appended at the end with an unread count of "1".
                // The list is not re-sorted.
                if(!isAvail){
                    MessageBean bean = new MessageBean();
                    bean.setFirstName(jobj.getString("userFromName"));
                    bean.setUserId(userName);
                    String msg = "";
                    try {
                        msg = URLDecoder.decode(jobj.getString("Usermessage"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    bean.setMessage(msg);
                    bean.setUnreadCount("1");
                    bean.setProPic(jobj.getString("proPic"));
                    arrList.add(bean);
                }
            } catch (JSONException e) {}

            adapter.changeData(arrList);

        }
    };

    /*
     * AsyncTask to get details of the responce in background
     */
    public class GetMessageListAsynctask extends AsyncTask<String, Void, String> {

        /**
         * Every return path of doInBackground sets this value, and onPostExecute switches on it to
         * choose between showing the list and showing a dialog.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        ArrayList<MessageBean> newList;
        JSONObject jObject;
        Context mContext;

        GetMessageListAsynctask(Context mContext) {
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

        /**
         * Returns the server's message whenever the response header was parsed, and null on
         * offline, timeout, connection or JSON failures.
         */
        protected String doInBackground(String... urls) {

            String urlToGetData = urls[0];
            String userId=urls[1];

            // With no connection, no request is made and only the result code is set.
            if (Utils.isConnected(mContext)) {

                HashMap<String,String> map = new HashMap<>();
                map.put("userName", userName);
                map.put("accessToken", accessToken);
                map.put("targetUserId", userId);

                HTTPPostNewRequest postreq = new HTTPPostNewRequest(urlToGetData, map);
                // the access token is left out of the log
                if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetMessageListAsynctask nameValuePairs: userName=" + userName + ", targetUserId=" + userId);

                try {
                    JsonResponse = postreq.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetMessageListAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetMessageListAsynctask:  localException " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                JsonParser jParser = new JsonParser(JsonResponse);

                try {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetMessageListAsynctask JsonResponse: " + JsonResponse);

                    jParser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    newList = new ArrayList<>();

                    // An error code of 1 means success. Any other code goes to the PHP_ERROR path,
                    // which shows the server's own message.
                    if (jParser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        newList.addAll(jParser.parseMessageList());

                        return jParser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetMessageListAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return jParser.getErrorMessage();
                    }
                } catch (JSONException je) {
                    // A response that cannot be parsed is reported the same way as a failed
                    // connection.
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetMessageListAsynctask: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;

                    return null;
                }
            }else{
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
        }

        protected void onPostExecute(final String resultStr) {

            // onPostExecute runs on the main thread, so it can touch the views and arrList
            // directly.
            progressLayout.setVisibility(View.GONE);

            switch (getResult()) {

                case SUCCESS:

                    // The list is refilled in place rather than reassigned, so the adapter and the
                    // receiver keep working on the same list object.
                    arrList.clear();
                    arrList.addAll(newList);

                    // An empty successful response shows the no-history placeholder instead of a
                    // blank list.
                    if (arrList.size() == 0) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Message History");
                    } else noRecipesLayout.setVisibility(View.GONE);

                    adapter.changeData(arrList);
                    break;

                case NO_NETWORK_CONNECTION: {

                    // warningAlertDialog returns the dialog's OK view with the Dialog stored in
                    // its tag. The listener reads that tag back to dismiss the dialog.
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;
                }
                case PHP_ERROR: {

                    // Here the dialog shows the server's own message, which the dismiss listener
                    // below checks.
                    TextView okBtn = Utils.warningAlertDialog(mContext, resultStr);

                    ((Dialog) okBtn.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // Only this exact server message, ignoring case, signs the user out
                            // and opens the home page, and only after the dialog has been
                            // dismissed.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                }
                case SERVER_CONNECTION_ERROR: {

                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                }
                case TIME_OUT_ERROR: {

                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                }
            }
        }
    }

}
