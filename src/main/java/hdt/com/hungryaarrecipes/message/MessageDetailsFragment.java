/*
 * Shows one chat conversation between the signed-in user and another user, and lets the signed-in
 * user send messages to that user. onCreateView reads the other user from the fragment arguments
 * and the credentials from shared preferences, then starts a GetMessageAsynctask that replaces the
 * contents of arrItems, the list ChatDetailsAdapter renders. A sent message is added to arrItems
 * at once, marked unsent, and a SendMessageAsynctask either marks it sent or removes it. While the
 * fragment is resumed, a broadcast receiver adds incoming messages from this user to the list or
 * raises a notification for other senders, then starts a MakeMessageReadAsynctask. Every inner
 * task follows one pattern: check connectivity, POST userName and accessToken plus extra fields,
 * parse the response header, and map the outcome to a Constants.ServerResult that onPostExecute
 * turns into list updates, a toast or an alert dialog.
 */
package hdt.com.hungryaarrecipes.message;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.AuthorDetails;
import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.MyGcmListenerService;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs arguments holding activityHandleCode, authorId and fullName. The host activity must be
 * MessageDetails when activityHandleCode is 0 or 3, and AuthorDetails when it is 1, because
 * onResume and GetMessageAsynctask cast getActivity() to that type.
 */
public class MessageDetailsFragment extends Fragment {
    private EditText chatTextET;
    private RecyclerView messageDetailsList;
    Typeface type, type_bold;
    TextView progressTV;
    RelativeLayout progressLayout,sendMsgLayout;
    SharedPreferences sharedpreferences;
    GetMessageAsynctask getMsgTask;
    SendMessageAsynctask sendMsgTask;
    MakeMessageReadAsynctask makeMessageReadTask;
    /**
     * accessToken and userName go into every POST, and userId marks the signed-in user's own
     * messages. targetUserId is the other party and is sent as the conversation key. targetProPic
     * is filled from the load response and passed to the host's toolbar.
     */
    String accessToken, userId, userName, targetUserId,authorsName = "", targetProPic ="";
    /**
     * A single list object is shared by the adapter, the broadcast receiver and the send and load
     * tasks. It is only changed on the main thread (listeners, the receiver's onReceive,
     * onPostExecute), so it needs no locking.
     */
    ArrayList<MessageDetailsBean> arrItems = new ArrayList<>();
    ChatDetailsAdapter adapter;
    /**
     * Chooses the host cast: 0 or 3 means MessageDetails and 1 means AuthorDetails. Any other
     * value skips the toolbar title and image updates.
     */
    int activityHandleCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_details_fragment, container, false);
        // getArguments() must not be null here; a fragment created without arguments throws a
        // NullPointerException on this line.
        activityHandleCode = getArguments().getInt("activityHandleCode");
        targetUserId = getArguments().getString("authorId");
        authorsName = getArguments().getString("fullName");

        // Get tracker.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);

        // A screen view is sent each time the view is created, so returning from the back stack
        // counts again.
        t.setScreenName(Constants.ANALYTICS_TEST + " Users Message History");

        t.send(new HitBuilders.ScreenViewBuilder().build());
        if(Constants.SHOW_LOG){
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.message - MessageFragment");
        }
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        messageDetailsList = (RecyclerView)view.findViewById(R.id.messageDetailsList);
        chatTextET = (EditText)view.findViewById(R.id.chatTextET);
        sendMsgLayout = (RelativeLayout)view.findViewById(R.id.sendMsgLayout);
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // The defaults apply when no login has been stored, so guest values are posted in that
        // case.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        userId = sharedpreferences.getString("userId","");
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        setHasOptionsMenu(true);
        // Created up front so onDestroy always has a task to cancel, even if nothing was sent.
        // Each send replaces it with a new instance.
        sendMsgTask = new SendMessageAsynctask(getActivity());
        adapter = new ChatDetailsAdapter(getActivity(),arrItems,userId);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        // Stacking from the end anchors the content to the bottom of the list, so the newest
        // messages sit next to the input field, as in a chat.
        layout.setStackFromEnd(true);
        messageDetailsList.setLayoutManager(layout);
        messageDetailsList.setAdapter(adapter);

        getMsgTask = new GetMessageAsynctask(getActivity());
        // The first load starts as soon as the view exists. Parameters are positional: arg0[0] is
        // the URL and arg0[1] is the target user id.
        getMsgTask.execute(URLS.GET_MESSAGE_URL,targetUserId);

        chatTextET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press sends once and not again on key
                // up. Returning sendChatMessage's true consumes Enter, so no newline enters the
                // field. Other keys return false and type normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            return sendChatMessage();
                    }
                }
                return false;
            }
        });

        sendMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatMessage();
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes the whole host activity, not only this fragment. super is still
            // called after finish().
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These static flags are read elsewhere to tell that this screen is showing. onPause
        // clears IS_MSG_DETAILS_SCREEN_OPEN.
        Constants.IS_MSG_DETAILS_SCREEN_OPEN = true;
        MessageDetails.isMessageDetails = true;
        AuthorDetails.isAuthorMessageDetails = true;
        // The receiver is registered only between onResume and onPause, so "messageDetails"
        // broadcasts are handled only while the screen is visible.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("messageDetails"));
        // onPause cancels a load that has not finished, and an AsyncTask can run only once, so a
        // fresh task is built here. A load that finished normally is not cancelled and is not
        // rerun, so returning to the screen keeps the current list.
        if (getMsgTask != null && getMsgTask.isCancelled()) {
            getMsgTask = new GetMessageAsynctask(getActivity());
            getMsgTask.execute(URLS.GET_MESSAGE_URL,targetUserId);
        }
        // The same title update reaches two different activity types, so the call is routed by
        // activityHandleCode.
        if( activityHandleCode == 0 || activityHandleCode == 3)
            ((MessageDetails) getActivity()).changeToolBarTitle(authorsName);
        if( activityHandleCode == 1)
            ((AuthorDetails) getActivity()).changeToolBarTitle(authorsName);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. That exception is swallowed so pausing never crashes.
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (IllegalArgumentException ex) {
            // ignore exception
        }
        Constants.IS_MSG_DETAILS_SCREEN_OPEN = false;
        // Cancelling only an unfinished load is what makes isCancelled() true, and onResume checks
        // that flag to decide whether to reload.
        if(getMsgTask != null && getMsgTask.getStatus() != AsyncTask.Status.FINISHED)
            getMsgTask.cancel(true);
        if(makeMessageReadTask != null)
            makeMessageReadTask.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends are cancelled only on destroy, not on pause. A send that is still running survives
        // pause and resume, and its onPostExecute can still update the bubble.
        if(sendMsgTask != null)
            sendMsgTask.cancel(true);
    }

    /**
     * Adds the typed message to the list right away, before the server answers, then hands the
     * same bean to a new SendMessageAsynctask. It always returns true, so the key listener also
     * consumes Enter when the field is empty.
     */
    private boolean sendChatMessage() {
        String enteredMessage = chatTextET.getText().toString().trim();

        // Text is trimmed first, so input made only of spaces counts as length 0 and sends
        // nothing.
        if(enteredMessage.length() != 0) {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            // The formatter has no locale argument, so month names and the AM/PM marker follow the
            // device default locale; Locale.ENGLISH only affects the Calendar.
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");
            String insertedDate = formatter1.format(calendar.getTime());
            // The limit of 2 splits only at the first ", ". The "dd MMMM yyyy" part becomes the
            // date at index 0 and the "hh:mm a" part, such as 02:30 PM, becomes the time at index
            // 1.
            String[] splitTime = insertedDate.split(", ", 2);

            MessageDetailsBean bean = new MessageDetailsBean();
            bean.setMessage(enteredMessage);
            bean.setSentTime(splitTime[1]);
            bean.setSentDate(splitTime[0]);
            bean.setUserFrom(userId);
            // The bubble starts unsent; SendMessageAsynctask sets this to true only when the
            // server reports success.
            bean.setIsMessageSent(false);
            arrItems.add(bean);
            adapter.changeData(arrItems);
            chatTextET.setText("");
            // This is the new bubble's index as a string, because AsyncTask parameters are
            // strings; the task parses it back. For example, with 4 earlier items the new bubble
            // is at index 4 and pos is "4".
            final String pos = "" + (arrItems.size() - 1);
            int lastVisible = adapter.getItemCount() - 1;
            // Selecting and scrolling to the last index keeps the new bubble in view after the
            // adapter refresh.
            adapter.setSelectedItem(lastVisible);
            messageDetailsList.scrollToPosition(lastVisible);
            // A new task is needed for every send because an AsyncTask executes only once. Only
            // the latest instance stays referenced, so onDestroy cancels only that one.
            sendMsgTask = new SendMessageAsynctask(getActivity());
            // The bean is handed over by reference, so onPostExecute marks or removes this exact
            // object even if more messages were added in the meantime.
            sendMsgTask.sentBean = bean;
            // Positional parameters: URL, target user id, message text, list position.
            sendMsgTask.execute(URLS.SEND_MESSAGE_URL, targetUserId, enteredMessage,pos);
        }
        return true;
    }

    private int getNotificationIcon() {
        // From Lollipop on, the platform draws small icons from their alpha channel only, so a
        // separate notification logo is used there and the launcher icon is used below Lollipop.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.notificationlogo : R.mipmap.ic_launcher;
    }

    /**
     * Raises a system notification for a message from someone other than the open conversation's
     * user. Tapping it opens MessageDetails with that sender's id and name as extras.
     */
    private void sendMessageNotification(String fromId, String message, String userNameFrom, String profilePic) {
        Intent intent = new Intent(getActivity(), MessageDetails.class);
        // CLEAR_TOP reuses an existing MessageDetails in the task and clears the activities above
        // it, so chat screens do not pile up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromNotification", true);
        intent.putExtra("userId", fromId);
        intent.putExtra("userFromName",userNameFrom );
        // Request code 0 is shared by every such notification, and FLAG_ONE_SHOT lets the pending
        // intent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(userNameFrom)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(MyGcmListenerService.NoticationColor)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);

        NotificationManager notiManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses the fixed id 11, so a newer message notification replaces the
        // previous one instead of stacking.
        notiManager.notify(11, notiBuilder.build());
    }

    /**
     * Handles "messageDetails" broadcasts. The "message" extra must be JSON with a
     * "gcmNotification" object carrying Userfrom, Usermessage and sent. For other senders it must
     * also carry userFromName and proPic, or the JSONException path is taken.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageDetailsBean bean;
            String message = intent.getStringExtra("message");
            try {
                String messageDesc, messageDate, messageTime;
                JSONObject mJsonResponse = new JSONObject(message);
                mJsonResponse = mJsonResponse.getJSONObject("gcmNotification");
                String fromId = mJsonResponse.getString("Userfrom");

                // Only messages from the user of the open conversation are shown inline; messages
                // from anyone else become a notification.
                if(targetUserId.equals(fromId)) {
                    bean = new MessageDetailsBean();
                    messageDesc = mJsonResponse.getString("Usermessage");
                    // "sent" holds Unix seconds as a string and is scaled to milliseconds for the
                    // Calendar. For example, "1500" becomes 1500000 ms. A non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    Long unixSeconds = Long.parseLong(mJsonResponse.getString("sent"));
                    Calendar c = Calendar.getInstance(Locale.ENGLISH);
                    c.setTimeInMillis((long) unixSeconds * 1000);
                    SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");
                    String insertedDate = formatter1.format(c.getTime());
                    String[] splitTime = insertedDate.split(", ", 2);
                    bean.setMessage(messageDesc);
                    messageDate = splitTime[0];
                    messageTime = splitTime[1];
                    bean.setSentTime(messageTime);
                    bean.setSentDate(messageDate);
                    Log.e(Constants.TAG, "MsgDetailsFragment do in background date: " + insertedDate + ", splitTime" + messageTime);
                    // The sender's id is stored here, while messages the user sends are stored
                    // with userId. That difference is how the two kinds of message are told apart
                    // in the list.
                    bean.setUserFrom(fromId);
                    arrItems.add(bean);
                } else {
                    String fromUserName = mJsonResponse.getString("userFromName");
                    String fromProPic = mJsonResponse.getString("proPic");
                    sendMessageNotification(fromId,mJsonResponse.getString("Usermessage"), fromUserName, fromProPic);
                }
            } catch (JSONException e) {
            }
            // These steps run whether parsing succeeded or not, and also after a notification was
            // raised for another sender: flag new messages, refresh, scroll to the end, and mark
            // the open conversation read on the server.
            LandingScreen.newMessages = true;
            adapter.changeData(arrItems);
            int lastVisible = adapter.getItemCount() - 1;
            adapter.setSelectedItem(lastVisible);
            messageDetailsList.scrollToPosition(lastVisible);
            // The application context is enough here, because the task uses it only for the
            // connectivity check.
            makeMessageReadTask = new MakeMessageReadAsynctask(getActivity().getApplicationContext());
            makeMessageReadTask.execute(URLS.MAKE_MESSAGE_READ_URL,targetUserId);
        }
    };

    /**
     * Tells the server that the open conversation has been read. Parameters are URL and target
     * user id. onPostExecute is empty, so the outcome is only kept in result and the user sees
     * nothing.
     */
    public class MakeMessageReadAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;
        public Constants.ServerResult getResult() {
            return result;
        }
        MakeMessageReadAsynctask(Context c) {
            mContext = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Parsing the whole response into jObject makes malformed JSON throw JSONException, which
         * maps to SERVER_CONNECTION_ERROR.
         */
        JSONObject jObject;

        @Override
        protected String doInBackground(String... arg0) {
            // Without a connection the task stops before building the request and returns null
            // with NO_NETWORK_CONNECTION.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            if(Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Executing makeMessageread");
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            postDataParams.put("targetUserId",arg0[1]);
            HTTPPostNewRequest mRequestObject = new HTTPPostNewRequest(arg0[0],
                    postDataParams);
            try {
                JsonResponse = mRequestObject.ExecPOSTRequest();
            } catch (SocketTimeoutException ste) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetMessageAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetMessageAsynctask:  localException " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser mParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetMessageAsynctask JsonResponse: "
                            + JsonResponse);
                }
                // The header's error code decides the outcome. 1 means success, and any other
                // value gives PHP_ERROR with the server's error message returned to onPostExecute.
                mParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (mParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetMessageAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return mParser.getErrorMessage();
                }
                return mParser.getErrorMessage();
            } catch (JSONException jsone) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG,
                            "GetMessageAsynctask: Couldn't get any data from the url JSON EXCEPTION"
                                    + jsone.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        /**
         * Intentionally empty: marking messages read gives no visible feedback.
         */
        @Override
        protected void onPostExecute(final String resultMessage) {
        }
    }

    /**
     * Loads the full conversation with targetUserId. It hides the list behind the progress layout
     * while running, and on success it replaces arrItems and shows the other user's picture in the
     * host toolbar.
     */
    public class GetMessageAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;
        public Constants.ServerResult getResult() {
            return result;
        }

        /**
         * Filled on the background thread and kept apart from arrItems, so the adapter's list is
         * only changed in onPostExecute on the main thread.
         */
        ArrayList<MessageDetailsBean> loadedItems = new ArrayList<>();

        GetMessageAsynctask(Context c) {
            mContext = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden and the progress layout shown until onPostExecute swaps them
            // back, whatever the outcome.
            progressLayout.setVisibility(View.VISIBLE);
            messageDetailsList.setVisibility(View.GONE);
        }
        JSONObject jObject;

        @Override
        protected String doInBackground(String... arg0) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            postDataParams.put("targetUserId",arg0[1]);
            HTTPPostNewRequest mRequestObject = new HTTPPostNewRequest(arg0[0],
                    postDataParams);
            try {
                JsonResponse = mRequestObject.ExecPOSTRequest();
            } catch (SocketTimeoutException ste) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetMessageAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetMessageAsynctask:  localException " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser mParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GetMessageAsynctask JsonResponse: "
                            + JsonResponse);
                }
                mParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (mParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // A response without a top-level "targetProPic" throws JSONException, so the
                    // load counts as SERVER_CONNECTION_ERROR even when the error code is 1.
                    targetProPic = jObject.getString("targetProPic");
                    loadedItems.addAll(mParser.parseMessageDetails());
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetMessageAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return mParser.getErrorMessage();
                }
                // The server message is returned on success too, but the SUCCESS branch does not
                // use it.
                return mParser.getErrorMessage();
            } catch (JSONException jsone) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG,
                            "GetMessageAsynctask: Couldn't get any data from the url JSON EXCEPTION"
                                    + jsone.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultMessage) {
            progressLayout.setVisibility(View.GONE);
            messageDetailsList.setVisibility(View.VISIBLE);
            switch (getResult()) {
                case SUCCESS:
                    // The casts must match the host chosen by activityHandleCode; another host
                    // type throws ClassCastException here.
                    if( activityHandleCode == 0 || activityHandleCode == 3)
                        ((MessageDetails) getActivity()).showToolbarImg(targetProPic);
                    if( activityHandleCode == 1)
                        ((AuthorDetails) getActivity()).showToolbarImg(targetProPic);
                    // Clearing and refilling in place keeps arrItems the same object the adapter
                    // and the send tasks hold. Entries added locally before this point are
                    // replaced by the server's list.
                    arrItems.clear();
                    arrItems.addAll(loadedItems);
                    adapter.changeData(arrItems);
                    break;
                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns the dialog's TextView with the Dialog stored as
                    // its tag, so the click handler dismisses the dialog through getTag().
                    TextView unableToConnectTV = Utils
                            .warningAlertDialog(mContext,
                                    Constants.NO_NETWORK_CONNECTION);
                    unableToConnectTV
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView mServerErrorView = Utils
                            .warningAlertDialog(
                                    mContext,
                                    Constants.SERVER_CONNECTION_ERROR);
                    mServerErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                case PHP_ERROR:
                    TextView mTextView1 = Utils.warningAlertDialog(mContext,
                            resultMessage);
                    // The dismiss listener treats the server text "Access Token invalid", in any
                    // letter case, as an expired session: it logs the user out and opens the home
                    // page. Other PHP errors only close the dialog.
                    Dialog mDialog1 = (Dialog) mTextView1.getTag();
                    mDialog1.setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultMessage
                                    .equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);

                            }
                        }
                    });
                    mTextView1.setOnClickListener(new TextView.OnClickListener() {
                        @Override
                        public void onClick(View Tview) {
                            Dialog mDialog1 = (Dialog) Tview.getTag();
                            mDialog1.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutErrorView = Utils.warningAlertDialog(
                            mContext, Constants.TIME_OUT_ERROR);
                    timeOutErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts one chat message for the bubble that sendChatMessage added. On success the bubble is
     * marked sent. On no network, server error or PHP error the bubble is removed from arrItems.
     * On timeout it stays unsent. The adapter is refreshed after every outcome.
     */
    public class SendMessageAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;
        /**
         * Parsed from arg0[3] on both the no-network path and the normal path.
         */
        int pos = 0;
        /**
         * Must be assigned before execute(); onPostExecute dereferences it for every result except
         * TIME_OUT_ERROR and the default case.
         */
        MessageDetailsBean sentBean;
        public Constants.ServerResult getResult() {
            return result;
        }

        SendMessageAsynctask(Context c) {
            mContext = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        JSONObject jObject;

        @Override
        protected String doInBackground(String... arg0) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                pos = Integer.parseInt(arg0[3]);
                return null;
            }
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            // The "email" field carries userName as well.
            postDataParams.put("email",userName );
            postDataParams.put("targetUserId",arg0[1]);
            postDataParams.put("message", arg0[2]);
            pos = Integer.parseInt(arg0[3]);
            HTTPPostNewRequest mRequestObject = new HTTPPostNewRequest(arg0[0],
                    postDataParams);
            try {
                JsonResponse = mRequestObject.ExecPOSTRequest();
            } catch (SocketTimeoutException ste) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SendMessageAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SendMessageAsynctask:  localException " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser mParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SendMessageAsynctask JsonResponse: "
                            + JsonResponse);
                }
                mParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (mParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "SendMessageAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return mParser.getErrorMessage();
                }
                return mParser.getErrorMessage();
            } catch (JSONException jsone) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG,
                            "SendMessageAsynctask: Couldn't get any data from the url JSON EXCEPTION"
                                    + jsone.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultMessage) {
            switch (getResult()) {
                case SUCCESS:
                    // Asks the host activity to rebuild its options menu after a successful send.
                    getActivity().invalidateOptionsMenu();
                    LandingScreen.newMessages = true;
                    // Mutates the shared bean in place; the adapter refresh at the end of this
                    // method shows the sent state.
                    sentBean.setIsMessageSent(true);
                    break;
                case NO_NETWORK_CONNECTION:
                    // The optimistic bubble is removed before the alert appears, so the failed
                    // message disappears from the list.
                    arrItems.remove(sentBean);
                    TextView unableToConnectTV = Utils
                            .warningAlertDialog(mContext,
                                    Constants.NO_NETWORK_CONNECTION);
                    unableToConnectTV
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    arrItems.remove(sentBean);
                    TextView mServerErrorView = Utils
                            .warningAlertDialog(
                                    mContext,
                                    Constants.SERVER_CONNECTION_ERROR);
                    mServerErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                case PHP_ERROR:
                    arrItems.remove(sentBean);
                    TextView mTextView1 = Utils.warningAlertDialog(mContext,
                            resultMessage);
                    Dialog mDialog1 = (Dialog) mTextView1.getTag();
                    mDialog1.setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultMessage
                                    .equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);

                            }
                        }
                    });
                    mTextView1.setOnClickListener(new TextView.OnClickListener() {
                        @Override
                        public void onClick(View Tview) {
                            Dialog mDialog1 = (Dialog) Tview.getTag();
                            mDialog1.dismiss();
                        }
                    });
                    break;
                // A timeout does not remove the bubble, so the message stays in the list with
                // isMessageSent false.
                case TIME_OUT_ERROR:
                    TextView timeOutErrorView = Utils.warningAlertDialog(
                            mContext, Constants.TIME_OUT_ERROR);
                    timeOutErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }
            // Runs after every branch, so both additions and removals from above reach the
            // adapter.
            adapter.changeData(arrItems);
        }
    }

    /**
     * Asks the server to delete the conversation, sending arg0[1] as userId. On success it only
     * shows a toast; arrItems is left as it is. Its error handling matches the other tasks.
     */
    public class ClearConversationAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;
        public Constants.ServerResult getResult() {
            return result;
        }

        ClearConversationAsynctask(Context c) {
            mContext = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Like the load task, it hides the list while the request runs and shows it again in
            // onPostExecute.
            progressLayout.setVisibility(View.VISIBLE);
            messageDetailsList.setVisibility(View.GONE);
        }
        JSONObject jObject;

        @Override
        protected String doInBackground(String... arg0) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            postDataParams.put("userId",arg0[1]);

            HTTPPostNewRequest mRequestObject = new HTTPPostNewRequest(arg0[0],
                    postDataParams);
            try {
                JsonResponse = mRequestObject.ExecPOSTRequest();
            } catch (SocketTimeoutException ste) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MessageDetails ClearConversationAsynctask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MessageDetails ClearConversationAsynctask:  localException " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser mParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MessageDetails ClearConversationAsynctask JsonResponse: "
                            + JsonResponse);
                }
                mParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);

                // Same header rule as the other tasks: error code 1 is success, and anything else
                // returns the server's message as PHP_ERROR.
                if (mParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "MessageDetails ClearConversationAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return mParser.getErrorMessage();
                }
                return mParser.getErrorMessage();
            } catch (JSONException jsone) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG,
                            "MessageDetails ClearConversationAsynctask: Couldn't get any data from the url JSON EXCEPTION"
                                    + jsone.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultMessage) {
            progressLayout.setVisibility(View.GONE);
            messageDetailsList.setVisibility(View.VISIBLE);
            switch (getResult()) {
                case SUCCESS:
                    // getActivity() must still return the host when this runs, or the toast call
                    // fails.
                    Toast.makeText(getActivity(), "Conversation deleted successfully", Toast.LENGTH_SHORT).show();
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView unableToConnectTV = Utils
                            .warningAlertDialog(mContext,
                                    Constants.NO_NETWORK_CONNECTION);
                    unableToConnectTV
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView mServerErrorView = Utils
                            .warningAlertDialog(
                                    mContext,
                                    Constants.SERVER_CONNECTION_ERROR);
                    mServerErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                case PHP_ERROR:
                    TextView mTextView1 = Utils.warningAlertDialog(mContext,
                            resultMessage);
                    Dialog mDialog1 = (Dialog) mTextView1.getTag();
                    mDialog1.setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Same expired-session rule as in the load task: an "Access Token
                            // invalid" message leads to logout and the home page once the dialog
                            // closes.
                            if (resultMessage
                                    .equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);

                            }
                        }
                    });
                    mTextView1.setOnClickListener(new TextView.OnClickListener() {
                        @Override
                        public void onClick(View Tview) {
                            Dialog mDialog1 = (Dialog) Tview.getTag();
                            mDialog1.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutErrorView = Utils.warningAlertDialog(
                            mContext, Constants.TIME_OUT_ERROR);
                    timeOutErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server to block a user, sending arg0[1] as userId. On success it only shows a "User
     * Blocked" toast; the list and the open conversation are not changed.
     */
    public class BlockUserAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        Context mContext;
        protected Constants.ServerResult result;
        public Constants.ServerResult getResult() {
            return result;
        }

        BlockUserAsynctask(Context c) {
            mContext = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout covers the list until onPostExecute restores it, for every
            // outcome.
            progressLayout.setVisibility(View.VISIBLE);
            messageDetailsList.setVisibility(View.GONE);
        }
        JSONObject jObject;

        @Override
        protected String doInBackground(String... arg0) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);
            postDataParams.put("userId",arg0[1]);
            HTTPPostNewRequest mRequestObject = new HTTPPostNewRequest(arg0[0],
                    postDataParams);
            try {
                JsonResponse = mRequestObject.ExecPOSTRequest();
            } catch (SocketTimeoutException ste) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MessageDetails Block User : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MessageDetails Block User:  localException" );
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser mParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "MessageDetails Block User JsonResponse: "
                            + JsonResponse);
                }
                mParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);

                // Error code 1 counts as a successful block; any other code shows the server's
                // message in an alert.
                if (mParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "MessageDetails Block User: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return mParser.getErrorMessage();
                }
                return mParser.getErrorMessage();
            } catch (JSONException jsone) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG,
                            "MessageDetails Block User: Couldn't get any data from the url JSON EXCEPTION"
                                    + jsone.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultMessage) {
            progressLayout.setVisibility(View.GONE);
            messageDetailsList.setVisibility(View.VISIBLE);
            // Each failure opens one alert dialog. Tapping its text dismisses it through the tag,
            // and for PHP errors the dismiss listener may also log the user out.
            switch (getResult()) {
                case SUCCESS:
                    Toast.makeText(getActivity(), "User Blocked", Toast.LENGTH_SHORT).show();
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView unableToConnectTV = Utils
                            .warningAlertDialog(mContext,
                                    Constants.NO_NETWORK_CONNECTION);
                    unableToConnectTV
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView mServerErrorView = Utils
                            .warningAlertDialog(
                                    mContext,
                                    Constants.SERVER_CONNECTION_ERROR);
                    mServerErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                case PHP_ERROR:
                    TextView mTextView1 = Utils.warningAlertDialog(mContext,
                            resultMessage);
                    Dialog mDialog1 = (Dialog) mTextView1.getTag();
                    mDialog1.setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultMessage
                                    .equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);

                            }
                        }
                    });
                    mTextView1.setOnClickListener(new TextView.OnClickListener() {
                        @Override
                        public void onClick(View Tview) {
                            Dialog mDialog1 = (Dialog) Tview.getTag();
                            mDialog1.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutErrorView = Utils.warningAlertDialog(
                            mContext, Constants.TIME_OUT_ERROR);
                    timeOutErrorView
                            .setOnClickListener(new TextView.OnClickListener() {
                                @Override
                                public void onClick(View Tview) {
                                    Dialog mDialog = (Dialog) Tview.getTag();
                                    mDialog.dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }
}
