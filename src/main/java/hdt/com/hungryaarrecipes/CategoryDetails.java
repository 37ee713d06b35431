/*
 * Shows a two-column grid of recipes for one category and loads it page by page from the server.
 * onCreate reads the category from the launching intent and the user's credentials and food
 * preference from shared preferences. It then starts the first page request, and a scroll listener
 * requests later pages. The shared loading flag and pageNo gate those requests, and onPostExecute
 * adjusts both from each result. onPause cancels an unfinished request and onResume re-runs it
 * with the same page number, because a cancelled AsyncTask never reaches onPostExecute.
 */
package hdt.com.hungryaarrecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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

public class CategoryDetails extends AppCompatActivity {

    String userName, accessToken, platform;
    SharedPreferences sharedpreferences;
    RecyclerView categoryDetailsRecipesList;
    private ActionBar actionBar;
    private Toolbar mToolbar;
    Typeface type, type_bold;
    /**
     * isVegStr is worked out once in onCreate and sent unchanged with every page request,
     * including the ones re-run from onResume.
     */
    String categoryId, categoryName, isVegStr;
    RelativeLayout progressLayout, noRecipesLayout;
    TextView progressTV, toolbarTitleTV, noItemTV;
    Boolean isLoggedInFlag, isVeg, isNonVeg;
    RecipeGridRecyclerAdapter adapter;
    GetCategoryDetailsAsynctask getCategoryDetailsTask;
    GridLayoutManager mLayoutManager;

    /**
     * True while a page request is in flight and also once a short page has shown there are no
     * more recipes; while true, the scroll listener starts no new request.
     */
    private boolean loading = false;
    /**
     * The page last requested, starting at 1; the scroll listener increments it before a request
     * and onPostExecute decrements it if a scroll-triggered request fails.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, pageNo = 1;

    /**
     * Holds only the most recently fetched page: doInBackground clears it before parsing each
     * response, then hands it to the adapter in onPostExecute.
     */
    ArrayList<BeanRecipes> arrCategoriesItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_details);

        // getExtras() must be non-null, so the activity has to be started with these extras.
        categoryId = getIntent().getExtras().getString("categoryId");
        categoryName = getIntent().getExtras().getString("categoryName");

        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " CategoryDetails-"+categoryName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes - CategoryDetails");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        // This must come before setUpActionBar, which reads getSupportActionBar() and needs
        // toolbarTitleTV already assigned.
        setSupportActionBar(mToolbar);
        setUpActionBar();

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        categoryDetailsRecipesList = (RecyclerView) findViewById(R.id.categoryDetailsList);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView) findViewById(R.id.progressTV);
        noItemTV = (TextView) findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) findViewById(R.id.noRecipesLayout);

        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs",
                Context.MODE_PRIVATE);
        // Guest defaults are used when nothing is stored, so requests still carry a user name and
        // token when logged out.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        platform = sharedpreferences.getString("platform", "");

        // The span count of 2 is why SpacesItemDecoration treats positions 0 and 1 as the top row.
        mLayoutManager = new GridLayoutManager(this, 2);
        categoryDetailsRecipesList.setLayoutManager(mLayoutManager);
        categoryDetailsRecipesList.addItemDecoration(new SpacesItemDecoration(2));

        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        toolbarTitleTV.setTypeface(type_bold);

        // Neither or both preferences map to "Both", only veg maps to "Y", and only non-veg maps
        // to "N"; for example isVeg true and isNonVeg false gives "Y".
        if (!isVeg && !isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg && isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg) {
            isVegStr = "Y";
        } else {
            isVegStr = "N";
        }

        adapter = new RecipeGridRecyclerAdapter(this, arrCategoriesItems, userName, accessToken, isLoggedInFlag, platform);
        categoryDetailsRecipesList.setAdapter(adapter);

        // The first page shows the full-screen progress layout; scroll-triggered pages pass false.
        // That flag also decides in onPostExecute whether a failure rolls back pageNo.
        getCategoryDetailsTask = new GetCategoryDetailsAsynctask(this, true);
        getCategoryDetailsTask.execute(URLS.GET_RECIPE_LIST_FROM_CATEGORY_URL, userName, accessToken, isVegStr, categoryId, String.valueOf(pageNo));

        categoryDetailsRecipesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end of the list, so upward scrolls skip the
                // check.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // True when the last visible item is the last loaded one; for example,
                        // with 10 items loaded, first visible position 6 and 4 children shown, 4 +
                        // 6 >= 10 starts the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // The flag is set before the task starts, so further scroll events
                            // during the request don't queue duplicate pages.
                            loading = true;
                            pageNo = pageNo + 1;
                            getCategoryDetailsTask = new GetCategoryDetailsAsynctask(CategoryDetails.this, false);
                            getCategoryDetailsTask.execute(URLS.GET_RECIPE_LIST_FROM_CATEGORY_URL, userName, accessToken, isVegStr, categoryId, String.valueOf(pageNo));
                        }
                    }
                }
            }
        });

    }

    /**
     * Set up actionbar
     */
    public void setUpActionBar() {

        // The built-in title is hidden because the category name goes into the custom
        // toolbarTitleTV instead. Enabling home-as-up makes the toolbar send android.R.id.home,
        // which onOptionsItemSelected handles.
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false); // disable the button
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        toolbarTitleTV.setText(categoryName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow just finishes this activity rather than navigating to a specific
            // parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Credentials are re-read because the user may have logged in or out on another screen;
        // the adapter gets the new values, but isVegStr is not recalculated.
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        adapter.changeLoginflag(isLoggedInFlag);
        adapter.updateCredentials(userName, accessToken);
        // A task cancelled in onPause skips onPostExecute, so pageNo and loading were left as they
        // were. This repeats the same page with the same progress setting instead of skipping it.
        if (getCategoryDetailsTask != null && getCategoryDetailsTask.isCancelled()) {
            getCategoryDetailsTask = new GetCategoryDetailsAsynctask(this, getCategoryDetailsTask.showProgress);
            getCategoryDetailsTask.execute(URLS.GET_RECIPE_LIST_FROM_CATEGORY_URL, userName, accessToken, isVegStr, categoryId, String.valueOf(pageNo));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here prevents a background result from touching the views while the activity
        // is paused; onResume picks the request up again.
        if (getCategoryDetailsTask != null && getCategoryDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCategoryDetailsTask.cancel(true);
        }
    }

    /**
     * Adds spaces between the grid items
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels: each item gets half on the left and right, so two neighbours are a full
         * space apart.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With space 2, each item gets 1 left, 1 right and 2 bottom. Horizontal gaps between
            // items are then 2, matching the vertical gaps, with 1 at the outer edges.
            outRect.left = space / 2;
            outRect.right = space / 2;
            outRect.bottom = space;

            // Add top margin only for the first two items to avoid double space between items
            if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1) {
                outRect.top = space;
            }
        }
    }

    /**
     * Fetching Category Details
     */
    public class GetCategoryDetailsAsynctask extends AsyncTask<String, Void, String> {

        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;
        protected Constants.ServerResult result;
        /**
         * Also read in onResume to rebuild a cancelled task with the same progress behaviour.
         */
        Boolean showProgress;

        public Constants.ServerResult getResult() {
            return result;
        }

        GetCategoryDetailsAsynctask(Context context, Boolean show) {
            mContext = context;
            showProgress = show;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first-page request covers the screen; later pages load silently behind the
            // list.
            if (showProgress) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Returning early with a result code lets onPostExecute pick the matching warning
            // dialog without attempting the request.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // The params order is fixed by every execute call: URL, user name, access token, veg
            // flag, category id, page number. The platform comes from the activity field instead.
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("accessToken", params[2]);
            nameValuePairs.put("isVeg", params[3]);
            nameValuePairs.put("categoryId", params[4]);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("pageNo", params[5]);

            HTTPPostNewRequest httpRequest = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "CategoryDetails nameValuePairs " + nameValuePairs);
            // The timeout is caught before the general Exception so it gets its own TIME_OUT_ERROR
            // dialog rather than the generic connection error.
            try {
                JsonResponse = httpRequest.ExecPOSTRequest();

            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "CategoryDetails : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "CategoryDetails localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // Clearing before parsing means the list holds just this response's page, which is
            // what onPostExecute checks against the page size.
            arrCategoriesItems.clear();

            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "CategoryDetails JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 is the server's success marker; any other code is shown to
                // the user with the server's own message.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;

                    // pageNo is passed to the parser together with the response.
                    arrCategoriesItems.addAll(parser.parseCategoryDetails(pageNo));
                    // The server's message is returned in both branches; onPostExecute only uses
                    // it in the PHP_ERROR case.
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "CategoryDetails: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "CategoryDetails: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                // Unparseable JSON is reported as a connection error, the same dialog as a failed
                // request.
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            progressLayout.setVisibility(View.GONE);
            // Only scroll-triggered requests roll back, so the next scroll retries the same page.
            // A failed first page leaves pageNo at 1 and loading at its initial false.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }
            // getResult() reads the task's status field; the parameter named result is the server
            // message returned from doInBackground.
            switch (getResult()) {

                case SUCCESS:

                    // The empty view appears only when the very first page has nothing. An empty
                    // later page falls through to the else branch and ends paging.
                    if (arrCategoriesItems.size() == 0 && pageNo == 1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Recipes");
                        categoryDetailsRecipesList.setVisibility(View.GONE);
                    } else {
                        noRecipesLayout.setVisibility(View.GONE);
                        categoryDetailsRecipesList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrCategoriesItems);
                        // A page shorter than Constants.PAGECOUNT is taken as the last one: the
                        // adapter's loading indicator is turned off and loading stays true, so
                        // scrolling requests no more pages. A full page re-enables scroll loading.
                        if (arrCategoriesItems.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            loading = false;
                        }
                    }
                    break;

                case NO_NETWORK_CONNECTION:

                    // Each warning dialog is dismissed by tapping its text; the cast relies on the
                    // returned TextView carrying its Dialog as its tag.
                    TextView noNetWorktextView = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    noNetWorktextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:

                    TextView noResponse = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    noResponse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:

                    // The dialog shows the server's message itself rather than a fixed constant.
                    TextView phpErrorTextView = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) phpErrorTextView.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // An expired or invalid token logs the user out and returns to the
                            // home page once the dialog closes, whether it was closed by a tap or
                            // by another dismissal.
                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(CategoryDetails.this);
                                Activity_Start.homePage(CategoryDetails.this, 1);
                            }
                        }
                    });
                    phpErrorTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:

                    TextView timeOutTextView = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutTextView.setOnClickListener(new View.OnClickListener() {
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
}
