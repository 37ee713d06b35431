/*
 * Loads recipe categories from the server, filtered by the user's veg preference, and lists them
 * in a vertical RecyclerView. onCreateView reads the user name, token, veg flags and platform from
 * shared preferences and folds the two flags into "Y", "N" or "Both". It then starts
 * GetLatestAsynctask with the categories URL and that string. The task posts these values, fills
 * arrLatest in the background, and onPostExecute gives the list to the adapter or shows a warning
 * dialog for the failure kind. onPause cancels an unfinished task and onResume starts a new one if
 * the old one was cancelled.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import hdt.com.hungryaarrecipes.adapter.CategoriesRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.CategoriesBean;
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

public class Categories extends Fragment {
    /**
     * Shared with the adapter; the background task clears and refills it once a reply parses, and
     * onPostExecute then passes it to changeData.
     */
    ArrayList<CategoriesBean> arrLatest = new ArrayList<CategoriesBean>();
    RecyclerView gridView;
    CategoriesRecyclerAdapter adapter;
    RelativeLayout progressLayout;
    TextView progressTV;
    SharedPreferences sharedpreferences;
    String accessToken;
    /**
     * Kept so onPause can cancel a running load and onResume can restart a cancelled one.
     */
    GetLatestAsynctask getLatestTask;
    Typeface type, type_bold;
    String userName, platform;
    private ActionBar actionBar;
    Boolean isVeg, isNonVeg;
    String isVegStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.categories, container, false);
        //Get tracker.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        //Set screen name.

        t.setScreenName(Constants.ANALYTICS_TEST + " Categories");
        //Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.HDT.hungryaarrecipes - Categories");

        gridView = (RecyclerView) view.findViewById(R.id.categoriesGridView);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);

        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        // Sent with the request as "platform"; it is empty when the preference was never stored.
        platform = sharedpreferences.getString("platform", "");

        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);

        // Neither or both flags set gives "Both"; only isVeg gives "Y"; only isNonVeg gives "N".
        // For example, isVeg=false and isNonVeg=true lead to "N".
        if ((!isVeg && !isNonVeg) || (isVeg && isNonVeg))
            isVegStr = "Both";
        else if (isVeg)
            isVegStr = "Y";
        else
            isVegStr = "N";

        adapter = new CategoriesRecyclerAdapter(getActivity(), arrLatest, userName, accessToken);
        gridView.setLayoutManager(new LinearLayoutManager(getActivity()));
        gridView.setAdapter(adapter);

        // doInBackground reads params[0] as the URL and params[1] as the veg filter string.
        getLatestTask = new GetLatestAsynctask(getActivity());
        getLatestTask.execute(new String[]{URLS.GET_CATEGORIES_URL, isVegStr});
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreen landingScreen = (LandingScreen) getActivity();
        landingScreen.changeToolBarTitle("Categories");
        landingScreen.toolbarIconsVisibility(true, false);
        landingScreen.setDRAWER_POSITION(11005);
        landingScreen.setBottonTabBarVisibility(View.VISIBLE);
        // The restart reuses the isVegStr computed in onCreateView, so a changed veg preference is
        // only picked up when the view is created again.
        if (getLatestTask != null && getLatestTask.isCancelled()) {
            getLatestTask = new GetLatestAsynctask(getActivity());
            getLatestTask.execute(new String[]{URLS.GET_CATEGORIES_URL, isVegStr});
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled task skips onPostExecute, so the progress overlay and list keep their
        // current state until onResume restarts the load.
        if (getLatestTask != null && getLatestTask.getStatus() != AsyncTask.Status.FINISHED)
            getLatestTask.cancel(true);
    }

    public class GetLatestAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        JSONObject jObject;
        protected Constants.ServerResult result;
        Context mContext;

        /**
         * Each run is single-use, as AsyncTask requires, so onResume builds a new instance instead
         * of re-executing this one.
         */
        GetLatestAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress overlay is shown on every run and hidden in onPostExecute whatever the
            // outcome.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // With no connection, no request is made and onPostExecute shows the no-network
            // dialog.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            final HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("isVeg", params[1]);
            nameValuePairs.put("platform", platform);

            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
            String response;
            try {
                response = request.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Categories : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Categories:  localException");
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jsonParser = new JsonParser(response);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Categories JsonResponse: " + response);
                jsonParser.parserResponseHeader();
                // A body that is not a JSON object throws here, before arrLatest is cleared, so
                // the previous categories survive a malformed reply.
                jObject = new JSONObject(response);
                // After this point, a server error code leaves arrLatest empty, and only success
                // refills it.
                arrLatest.clear();

                // Error code 1 means success; any other code becomes PHP_ERROR with the server's
                // message.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    arrLatest.addAll(jsonParser.parseCategories());
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Categories: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Categories: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            progressLayout.setVisibility(View.GONE);

            // `result` is set on every return path of doInBackground, so the switch reflects this
            // run.
            switch (getResult()) {
                case SUCCESS:
                    adapter.changeData(arrLatest);
                            break;
                case NO_NETWORK_CONNECTION:
                    TextView noNetworkDialogOkButton = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    noNetworkDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView serverConnErrorDialogOkButton = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverConnErrorDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // When this dialog is dismissed and the message equals "Access Token invalid"
                    // (ignoring case), the user is logged out and taken to the home page.
                    final TextView phpErrorDialogOkButton = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpErrorDialogOkButton.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    phpErrorDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView serverTimeOutErrorDialogOkButton = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    serverTimeOutErrorDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Item spacing: each item gets half the space on its left and right and the full space below.
     * For example, space 20 gives left 10, right 10 and bottom 20, so two side-by-side neighbours
     * are separated by 10+10=20.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space / 2;
            outRect.right = space / 2;
            outRect.bottom = space;

            // Only positions 0 and 1 get a top gap; every later item relies on the bottom gap of
            // the item above it.
            if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1)
                outRect.top = space;

        }
    }
}
