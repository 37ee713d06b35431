/*
 * Loads the list with GetEarnPointsAsynctask, which posts the saved user name and access token,
 * parses the reply off the main thread and then, back on the main thread, either fills the adapter
 * or shows a warning dialog for the kind of failure. The task is cancelled in onPause and
 * restarted in onResume only if it was cancelled, so a load cut short by leaving the screen runs
 * again on return. The task works directly on the fragment's views, list and adapter, so
 * onCreateView must set them up before it calls execute.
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
import hdt.com.hungryaarrecipes.adapter.HowToEarnPointsAdapter;
import hdt.com.hungryaarrecipes.bean.EarnPointDetails;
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

/**
 * Fragment--Screen latest
 * How To Earn Points screen lists the ways of earning reward points (points and description per
 * row), loaded from the reward points master data. Opened from Refer Friend and My Reward Points
 * through LandingScreen.ChangeToHowToEarnPoints, which also sets the title and drawer position.
 */
public class HowToEarnPointsFragment extends Fragment {

    /**
     * Bound to the latestList id of the shared layout; only the rows differ.
     */
    RecyclerView earnPointsList;
    RelativeLayout progressLayout, noRecipesLayout;
    TextView progressTV, noItemTV;
    /**
     * The rows on screen; the task replaces them only on SUCCESS, so a failed reload keeps the
     * previous rows.
     */
    ArrayList<EarnPointDetails> arrEarnPoints = new ArrayList<>();
    HowToEarnPointsAdapter adapter;
    /**
     * A new instance is made for every run, because one AsyncTask can be executed only once.
     */
    GetEarnPointsAsynctask getEarnPointsAsynctask;

    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreateView and sent with every request this task makes.
     */
    String userName, accessToken;
    Typeface type;

    public HowToEarnPointsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the latest-recipes layout, so every view below is looked up by that layout's ids.
        View view = inflater.inflate(R.layout.latest, container, false);
        // GoogleAnalytics code to track screen/fragment in App
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " How To Earn Points");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // GoogleAnalytics code ends

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - HowToEarnPointsFragment");

        earnPointsList = (RecyclerView) view.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) view.findViewById(R.id.noRecipesLayout);

        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // When no one is logged in, these defaults are sent instead, and the server decides how to
        // treat them.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);

        // The adapter copies the list; rows are replaced through changeData after each load.
        adapter = new HowToEarnPointsAdapter(getActivity(), arrEarnPoints);
        // A vertical LinearLayoutManager shows one rule per row.
        earnPointsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        earnPointsList.setAdapter(adapter);

        // Started only after the adapter and views exist, because onPreExecute and onPostExecute
        // use them at once.
        getEarnPointsAsynctask = new GetEarnPointsAsynctask(getActivity());
        getEarnPointsAsynctask.execute(URLS.GET_REWARD_POINTS_MASTER_DATA_URL);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer position depends on the screen this was opened from, so it is left as
        // ChangeToHowToEarnPoints set it.
        ((LandingScreen) getActivity()).changeToolBarTitle("Earn Points");
        // A task that finished or is still running is left alone; only one cancelled in onPause is
        // replaced, so a finished list is not fetched twice.
        if (getEarnPointsAsynctask != null && getEarnPointsAsynctask.isCancelled()) {
            getEarnPointsAsynctask = new GetEarnPointsAsynctask(getActivity());
            getEarnPointsAsynctask.execute(URLS.GET_REWARD_POINTS_MASTER_DATA_URL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled task does not run onPostExecute, so no views or dialogs are touched after
        // the fragment pauses.
        if (getEarnPointsAsynctask != null && getEarnPointsAsynctask.getStatus() != AsyncTask.Status.FINISHED)
            getEarnPointsAsynctask.cancel(true);
    }

    /**
     * Performs one POST and records its outcome in result. Every return path of doInBackground
     * sets result before returning, so onPostExecute can switch on it, and the returned string is
     * the server's message when the reply could be parsed and null otherwise.
     */
    public class GetEarnPointsAsynctask extends AsyncTask<String, Void, String> {

        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        /**
         * Filled in the background and copied into arrEarnPoints in onPostExecute, so the list the
         * adapter uses is changed only on the main thread.
         */
        ArrayList<EarnPointDetails> arrResult = new ArrayList<>();
        Context mContext;

        GetEarnPointsAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides any earlier "No Data" view before the request starts.
            progressLayout.setVisibility(View.VISIBLE);
            noRecipesLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... urls) {

            // Without a connection no request is built and the dialog comes from the
            // NO_NETWORK_CONNECTION case.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // The server expects exactly these two keys.
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("userName", userName);
            postDataParams.put("accessToken", accessToken);

            HTTPPostNewRequest httpRequest = new HTTPPostNewRequest(urls[0], postDataParams);
            try {
                // Blocks this worker thread until the reply arrives or the request fails.
                JsonResponse = httpRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetEarnPointsAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetEarnPointsAsynctask:  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // The header is parsed first, so the error code and message are available before any
            // rows are read.
            JsonParser jParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetEarnPointsAsynctask JsonResponse: " + JsonResponse);

                jParser.parserResponseHeader();
                // An error code of 1 means success. Any other code is reported with the server's
                // own message.
                if (jParser.getErrorCode() == 1) {
                    // Rows are parsed only when the code reports success; with any other code
                    // arrResult stays empty.
                    arrResult.addAll(jParser.parseEarnPoints());
                    result = Constants.ServerResult.SUCCESS;
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetEarnPointsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                }
                // Returned for both outcomes, but only the PHP_ERROR branch of onPostExecute uses
                // it.
                return jParser.getErrorMessage();

            } catch (JSONException jsonExcp) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetEarnPointsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + jsonExcp.getMessage());
                // Malformed JSON gets the same dialog as a failed connection.
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {

            // Hidden first, so the spinner goes away whatever the outcome.
            progressLayout.setVisibility(View.GONE);
            // Each failure shows a warning dialog and leaves the list as it was.
            switch (getResult()) {

                case SUCCESS:
                    // Clearing before addAll replaces the rows rather than appending a second copy
                    // on a reload.
                    arrEarnPoints.clear();
                    arrEarnPoints.addAll(arrResult);
                    // The adapter keeps its own copy, so it must be given the new list explicitly.
                    adapter.changeData(arrEarnPoints);
                    // A successful reply with zero rules shows "No Data" in place of the empty
                    // list.
                    if (arrEarnPoints.size() == 0) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Data");
                        earnPointsList.setVisibility(View.GONE);
                    } else {
                        noRecipesLayout.setVisibility(View.GONE);
                        earnPointsList.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns the dialog's tappable text with the Dialog stored
                    // as its tag, so the click handler closes it via getTag.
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
                    // Shows the server's own message. The dismiss listener runs however the dialog
                    // closes, so the token check happens only after the user has seen the message.
                    final TextView phpError = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpError.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // an invalid access token logs the user out
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                // Clears the stored login before opening the home page, so the
                                // next screen no longer has the rejected token.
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
                    // Used for thrown network errors and for unparseable replies alike.
                    TextView serverConnectionError = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverConnectionError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                // Any other result shows nothing beyond hiding the spinner.
                default:
                    break;
            }
        }
    }
}
