/*
 * Shows a paged list of notifications fetched from the server with POST requests. onCreateView
 * reads the user's credentials from preferences, binds a RecyclerView to an adapter backed by the
 * shared arrNotification list, and starts the page 1 request behind a progress overlay. A scroll
 * listener then requests the next page once the last item comes into view, and the loading flag
 * keeps requests from overlapping. The inner AsyncTask posts userName, accessToken, platform and
 * the page number, refills arrNotification, and then either updates the adapter or shows a warning
 * dialog for the result. onPause cancels a running task, and onResume restarts it for the same
 * pageNo.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import hdt.com.hungryaarrecipes.adapter.NotificationRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.NotificationBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    /**
     * Set to true while a next-page request is in flight, and also once a short page shows there
     * are no more pages, so the scroll listener stops requesting.
     */
    private boolean loading = false;
    /**
     * Holds the page number last requested. A scroll request increments it before sending, and a
     * failed scroll request decrements it again.
     */
    int pageNo = 1;

    RecyclerView notificationList;
    GetNotificationAsynctask getNotificationtask;

    LinearLayoutManager mLayoutManager;

    /**
     * Scroll metrics refreshed in onScrolled to decide whether the end of the list is visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * The same list object is handed to the adapter and refilled by the background task, so both
     * work on one shared instance.
     */
    ArrayList<NotificationBean> arrNotification = new ArrayList<NotificationBean>();

    NotificationRecyclerAdapter adapter;

    RelativeLayout progressLayout;
    TextView progressTV;

    SharedPreferences sharedpreferences;
    String accessToken;
    String userName;
    String platform;

    Typeface type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification, container, false);

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.HDT.hungryaarrecipes - Notification");
        Tracker g_tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        g_tracker.setScreenName(Constants.ANALYTICS_TEST + " Notifications");
        g_tracker.send(new HitBuilders.ScreenViewBuilder().build());

        notificationList = (RecyclerView) rootView.findViewById(R.id.notificationList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);

        // When a key is missing, guest defaults are used for the token and the name.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        //Get the following variables from the preferences
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        platform = sharedpreferences.getString("platform", "");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);

        // The page is reset because a fragment instance keeps its field values when its view is
        // recreated.
        pageNo = 1;

        ((LandingScreen) getActivity()).changeNotificationCount(0);

        mLayoutManager = new LinearLayoutManager(getActivity());
        notificationList.setLayoutManager(mLayoutManager);
        adapter = new NotificationRecyclerAdapter(getActivity(), arrNotification, userName, accessToken);
        notificationList.setAdapter(adapter);

        // The first page passes true to show the progress overlay. Later pages pass false, which
        // also lets a failed request roll pageNo back.
        getNotificationtask = new GetNotificationAsynctask(getActivity(), true);
        getNotificationtask.execute(new String[]{URLS.NOTIFICATION_URL, "" + pageNo});

        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a load, so scrolling up never fetches.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // For example, 5 visible children starting at position 15 of 20 items
                        // gives 5 + 15 = 20 >= 20, so the next page is requested. loading is set
                        // before the task starts, so later scroll events don't send duplicates.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pageNo = (pageNo + 1);

                            getNotificationtask = new GetNotificationAsynctask(getActivity(), false);
                            getNotificationtask.execute(new String[]{URLS.NOTIFICATION_URL, "" + pageNo});
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the page again if its request was cancelled by onPause.
        if (getNotificationtask != null && getNotificationtask.isCancelled()) {
            // A cancelled task never reaches onPostExecute, so pageNo was not rolled back and
            // loading is still set. Requesting the same pageNo with the old showProgress value
            // resumes exactly the interrupted request.
            getNotificationtask = new GetNotificationAsynctask(getActivity(), getNotificationtask.showProgress);
            getNotificationtask.execute(new String[]{URLS.NOTIFICATION_URL, "" + pageNo});
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background request. After cancelling, onPostExecute is
        // skipped, which is what onResume relies on.
        if (getNotificationtask != null && getNotificationtask.getStatus() != AsyncTask.Status.FINISHED)
            getNotificationtask.cancel(true);
    }

    public class GetNotificationAsynctask extends
            AsyncTask<String, Void, String> {
        /**
         * Each return path of doInBackground sets this, and onPostExecute reads it through
         * getResult to choose how to react.
         */
        protected Constants.ServerResult result;

        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;
        Boolean showProgress = false;

        public Constants.ServerResult getResult() {
            return this.result;
        }

        GetNotificationAsynctask(Context c, Boolean showProgress) {
            mContext = c;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress)
                progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Without a connection the task returns early, before any request is built.
            if (!Utils.isConnected(mContext)) {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // These are the form parameters of the POST. The page number comes from urls[1] and
            // the URL from urls[0].
            HashMap nameValuePairs = new HashMap();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("pageNo", urls[1]);

            HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(urls[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "GetNotificationAsynctask pageNo: " + urls[1]);
            String response;
            try {
                response = httpPostRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNotificationAsynctask : " + "timeOutException");
                this.result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNotificationAsynctask localException: "
                            + localException.getMessage());
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // The list is cleared before parsing, so if parsing fails it stays empty rather than
            // keeping the previous page.
            arrNotification.clear();
            JsonParser parser = new JsonParser(response);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNotificationAsynctask JsonResponse: " + response);
                parser.parserResponseHeader();
                // Building a JSONObject throws JSONException on malformed text, which sends the
                // task to the catch below with SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(response);
                // An error code of 1 is treated as success. Any other code is a server-side
                // failure whose message is returned for display.
                if (parser.getErrorCode() == 1) {
                    this.result = Constants.ServerResult.SUCCESS;
                    arrNotification.addAll(parser.parseNotification());
                    // The returned string reaches onPostExecute as resultStr, but only the
                    // PHP_ERROR branch shows it.
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetNotificationAsynctask: " + "Failed");
                    this.result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG,
                            "GetNotificationAsynctask: "
                                    + "Couldn't get any data from the url"
                                    + " JSON EXCEPTION" + e.getMessage());
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }


        @Override
        protected void onPostExecute(final String resultStr) {
            // Only the page 1 request shows the overlay, so only it hides the overlay.
            if (showProgress)
                progressLayout.setVisibility(View.GONE);
            // A failed scroll request rolls the page back and re-enables loading. For example, if
            // page 3 fails, pageNo returns to 2 and the next scroll asks for 3 again. A failed
            // page 1 request changes neither field.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }

            switch (getResult()) {
                case SUCCESS:
                    adapter.changeData(arrNotification);
                    // A page with fewer than PAGECOUNT items is taken as the last one. The
                    // adapter's loading indicator is turned off and loading stays true, so no
                    // further page is requested. A full page clears loading so scrolling can fetch
                    // the next.
                    if (arrNotification.size() < Constants.PAGECOUNT) {
                        adapter.changeLoadingStatus(false);
                        adapter.notifyDataSetChanged();
                        loading = true;
                    } else {
                        loading = false;
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // The returned TextView carries its Dialog as the view tag, so the click
                    // handler can dismiss that dialog.
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialogView = (Dialog) v.getTag();
                            dialogView.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialogView = (Dialog) v.getTag();
                            dialogView.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:

                    // The dialog shows the server's own message. If that message is "Access Token
                    // invalid", ignoring case, dismissing the dialog logs the user out and opens
                    // the home page.
                    tv = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) tv.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialogView = (Dialog) v.getTag();
                            dialogView.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialogView = (Dialog) v.getTag();
                            dialogView.dismiss();
                        }
                    });
                    break;
                // Results not produced by this task fall through without any reaction.
                default:
                    break;
            }
        }
    }
}
