/*
 * Shows the recipes of one category as a two-column grid that loads page by page from a server.
 * onCreateView reads the saved user settings, builds the adapter over the shared arrLatest list
 * and starts the first GetLatestAsynctask with a progress view, while a scroll listener starts
 * later pages. Each task posts the settings, category and page number in the background, refills
 * arrLatest from the reply, then on the main thread either refreshes the grid or shows a warning
 * dialog. The pageNo and loading fields are shared by the listener and the tasks, and onPause and
 * onResume cancel and restart an unfinished request.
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
import android.support.v7.widget.GridLayoutManager;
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

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.RecipeGridRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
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

public class RecipeListFromCategory extends Fragment {
    RecyclerView latestRecipesList;
    RelativeLayout progressLayout, noRecipesLayout;
    TextView progressTV, noItemTV;
    Typeface type, type_bold;

    String categoryId, categoryName, accessToken, userName, isVegStr, platform;
    Boolean isVeg, isNonVeg, isLoggedInFlag;
    /**
     * pageNo is the page most recently requested, starting at 1; the other three are scratch
     * values written by the scroll listener on each downward scroll.
     */
    int pageNo = 1, pastVisiblesItems, visibleItemCount, totalItemCount;
    SharedPreferences sharedpreferences;
    RecipeGridRecyclerAdapter adapter;
    /**
     * The adapter and every task share this one list; each completed request clears it and refills
     * it with only the page just fetched.
     */
    ArrayList<BeanRecipes> arrLatest = new ArrayList<BeanRecipes>();
    GetLatestAsynctask getRecipeListTask;
    /**
     * While true, the scroll listener starts no new request: it is set when a scroll-triggered
     * page is requested and also after a short last page arrives.
     */
    private boolean loading = false;
    GridLayoutManager mLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RecipeListView = inflater.inflate(R.layout.latest, container, false);

        // The fragment must be created with an arguments bundle; categoryId is sent with every
        // request, while categoryName only labels the analytics screen.
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - RecipeListFromCategory");
        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        mTracker.setScreenName(Constants.ANALYTICS_TEST + " " + "RecipeListFromCategory" + "-" + categoryName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        latestRecipesList = (RecyclerView) RecipeListView.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) RecipeListView.findViewById(R.id.progressLayout);
        progressTV = (TextView) RecipeListView.findViewById(R.id.progressTV);
        noItemTV = (TextView) RecipeListView.findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) RecipeListView.findViewById(R.id.noRecipesLayout);

        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // Without saved values the request goes out as a guest, with the placeholder token and
        // user name.
        accessToken = sharedpreferences.getString("accessToken", "GUEST_ACCESS_TOKEN");
        userName = sharedpreferences.getString("username", "GUEST");
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        platform = sharedpreferences.getString("platform", "");

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        latestRecipesList.setLayoutManager(mLayoutManager);
        latestRecipesList.addItemDecoration(new SpacesItemDecoration(2));

        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);

        // Both flags equal means no filter; for example isVeg true and isNonVeg false sends "Y",
        // and the reverse sends "N".
        if (!isVeg && !isNonVeg) // both false
            isVegStr = "Both";
        else if (isVeg && isNonVeg) // both true
            isVegStr = "Both";
        else if (isVeg)
            isVegStr = "Y";
        else
            isVegStr = "N";

        adapter = new RecipeGridRecyclerAdapter(getActivity(), arrLatest, userName, accessToken, isLoggedInFlag, platform);
        latestRecipesList.setAdapter(adapter);

        // The first page shows the full progress layout; later pages are started with showProgress
        // false.
        getRecipeListTask = new GetLatestAsynctask(getActivity(), true);
        getRecipeListTask.execute(URLS.GET_RECIPE_LIST_FROM_CATEGORY_URL, isVegStr, "" + pageNo);

        latestRecipesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView Rview, int dx, int dy) {
                // Only downward scrolls can trigger a load; upward or horizontal ones are ignored.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The last item is on screen when the first visible position plus the visible
                    // count reaches the total, e.g. first 14, visible 6, total 20.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = true;

                        // The page number is advanced before the request; onPostExecute steps it
                        // back if that request fails.
                        pageNo++;
                        getRecipeListTask = new GetLatestAsynctask(getActivity(), false);
                        getRecipeListTask.execute(URLS.GET_RECIPE_LIST_FROM_CATEGORY_URL, isVegStr, "" + pageNo);
                    }
                }
            }
        });

        return RecipeListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read so that a login or logout done while this fragment was paused reaches the
        // adapter.
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        adapter.changeLoginflag(isLoggedInFlag);
        // A task cancelled in onPause never runs onPostExecute, so pageNo still names the page it
        // wanted; this reissues that page, with progress only for page 1.
        if (getRecipeListTask != null && getRecipeListTask.isCancelled()) {
            getRecipeListTask = new GetLatestAsynctask(getActivity(), pageNo == 1);
            getRecipeListTask.execute(URLS.GET_RECIPE_LIST_FROM_CATEGORY_URL, isVegStr, "" + pageNo);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling with interruption stops a running request; its results are then never shown.
        if (getRecipeListTask != null && getRecipeListTask.getStatus() != AsyncTask.Status.FINISHED)
            getRecipeListTask.cancel(true);
    }

    /**
     * Expects its parameters in the order URL, veg filter string, page number.
     */
    public class GetLatestAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        String JsonResponse = null;
        /**
         * Set in doInBackground and read in onPostExecute to choose between refreshing the grid
         * and a warning dialog.
         */
        protected Constants.ServerResult result;
        Context mContext;
        Boolean showProgress;

        GetLatestAsynctask(Context mContext, Boolean showProgress) {
            this.mContext = mContext;
            this.showProgress = showProgress;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress)
                progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Without a connection no request is sent and the list is left untouched.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("isVeg", params[1]);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("categoryId", categoryId);
            nameValuePairs.put("pageNo", params[2]);

            HTTPPostNewRequest sh = new HTTPPostNewRequest(params[0], nameValuePairs);

            if (Constants.SHOW_LOG) {
                // the access token is masked so it never reaches the log
                HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
                loggedPairs.put("accessToken", "***");
                Log.e(Constants.TAG, "RecipeListFromCategory nameValuePairs " + loggedPairs);
            }

            // A timeout is reported apart from every other request failure, which all count as a
            // server connection error.
            try {
                JsonResponse = sh.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeListFromCategory : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeListFromCategory:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // The list is cleared only once a response has arrived, so a failed request leaves the
            // previous page in place.
            arrLatest.clear();

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeListFromCategory JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 means success; any other code returns the server's message
                // for the PHP_ERROR dialog.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // Parsing uses the fragment's current pageNo field rather than the page string
                    // passed in params.
                    arrLatest.addAll((parser.parseRecipeListFromCategory(pageNo)));
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeListFromCategory: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException e1) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeListFromCategory: Couldn't get any data from the url JSON EXCEPTION" + e1.getMessage());
                // Malformed JSON is shown to the user as a server connection error.
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            return parser.getErrorMessage();
        }

        @Override
        protected void onPostExecute(String resultStr) {
            if (showProgress)
                progressLayout.setVisibility(View.GONE);

            // Only scroll-triggered pages roll back: if page 3 fails, pageNo returns to 2 and
            // loading is cleared, so the next scroll asks for page 3 again.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }

            switch (getResult()) {
                case SUCCESS:
                    // An empty first page shows the no-recipes message in place of the grid; an
                    // empty later page falls through to the next branch.
                    if ((arrLatest.size() == 0) && (pageNo == 1)) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Recipes");
                        latestRecipesList.setVisibility(View.GONE);
                    } else {
                        noRecipesLayout.setVisibility(View.GONE);
                        latestRecipesList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrLatest);
                        // A page shorter than Constants.PAGECOUNT is taken as the last one: the
                        // adapter stops its loading indicator and loading stays true, so scrolling
                        // requests nothing more.
                        if (arrLatest.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            loading = false;
                        }
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // Each warning dialog returns a TextView whose tag holds the dialog itself,
                    // which its click listener dismisses.
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // The server's own message is shown here, and the dismiss listener reacts to
                    // it once the dialog closes.
                    TextView tv = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) tv.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // An invalid access token logs the user out and returns to the home
                            // page; any other message only closes the dialog.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Spaces grid cells by the given pixel amount, splitting the horizontal gap between
     * neighbouring cells.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With space 2 each cell gets 1 on each side, so adjacent cells end up 2 apart, plus 2
            // below.
            outRect.left = space / 2;
            outRect.right = space / 2;
            outRect.bottom = space;

            // Add top margin only for the first two items to avoid double space between items
            if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1)
                outRect.top = space;

        }
    }
}
