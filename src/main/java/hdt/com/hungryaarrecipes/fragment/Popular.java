/*
 * Shows a two-column grid of trending recipes fetched page by page from the server, with an
 * optional filter picked from a dialog. onCreateView reads the stored user settings, builds the
 * grid and starts the first load; a scroll listener asks for the next page when the end of the
 * grid is reached, and the floating button reopens the filter dialog. Each load goes through
 * callAsynctask, whose GetLatestAsynctask posts the user's fields, the veg choice, pageNo and
 * filterName, parses the reply into arrLatest and arrFilter, then updates the grid, the empty view
 * and the button on the UI thread. The loading flag and pageNo are shared by the scroll listener
 * and the task, and onPause and onResume cancel and restart a pending load.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.DialogStatusAdapter;
import hdt.com.hungryaarrecipes.adapter.RecipeGridRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.SortByDialog;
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

public class Popular extends Fragment {

    RecyclerView popularList;
    GridLayoutManager mLayoutManager;
    /**
     * Layout positions read on each downward scroll to decide whether the last item is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * True while a next-page request is pending or after a short page has shown there is nothing
     * more; the scroll listener starts no load while it is set.
     */
    private boolean loading = false;
    /**
     * One-based page sent to the server; it is raised before a scroll load, lowered again if that
     * load fails, and reset to 1 when a filter is chosen.
     */
    int pageNo = 1;
    RecipeGridRecyclerAdapter adapter;
    /**
     * Holds only the page most recently parsed, since the task clears it before adding each reply.
     */
    ArrayList<BeanRecipes> arrLatest = new ArrayList<>();
    GetLatestAsynctask getPopularTask;
    RelativeLayout progressLayout, noRecipesLayout;
    TextView progressTV, noItemTV;
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;
    String accessToken, userName, platform;
    Boolean isLoggedInFlag, isVeg, isNonVeg;
    String isVegStr;

    /**
     * Index into arrFilter of the filter last chosen, used to mark that row when the dialog
     * reopens.
     */
    int dialogFilterPos = 0;
    ListView filterByItemsList;

    DialogStatusAdapter dialogFilterAdapter;
    ArrayList<SortByDialog> arrFilter = new ArrayList<>();
    /**
     * Parallel to arrFilter: true only at the chosen index, filled by changeFilterItems.
     */
    ArrayList<Boolean> selectionFilterArr = new ArrayList<>();

    Dialog dialogFilter;
    private ActionBar actionBar;
    FloatingActionButton fab;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popular, container, false);
        if (Constants.SHOW_LOG)
            Log.d(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - Popular");

        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Popular");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        popularList = (RecyclerView) v.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
        progressTV = (TextView) v.findViewById(R.id.progressTV);
        noItemTV = (TextView) v.findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) v.findViewById(R.id.noRecipesLayout);
        fab = (FloatingActionButton) v.findViewById(R.id.fab);


        // Missing keys fall back to the guest defaults given here, so a user who is not logged in
        // still gets a request with values.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        platform = sharedpreferences.getString("platform", "");

        // Two columns, matching the two-item first row that SpacesItemDecoration gives a top
        // margin.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        popularList.setLayoutManager(mLayoutManager);
        popularList.addItemDecoration(new SpacesItemDecoration(2));

        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);

        // -1 in both means no favourite change is waiting; onResume applies a pair set elsewhere
        // and resets it.
        Constants.SELECTED_ADAPTER_POS = -1;
        Constants.FAV_BUTTON_STATUS = -1;
        arrLatest = new ArrayList<>();
        arrFilter = new ArrayList<>();
        fab.setVisibility(View.GONE);

        // Maps the two stored flags to the server value: neither or both gives "Both", only veg
        // gives "Y", only non-veg gives "N".
        if (!isVeg && !isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg && isNonVeg) {
            isVegStr = "Both";
        } else {
            if (isVeg)
                isVegStr = "Y";
            else
                isVegStr = "N";
        }

        adapter = new RecipeGridRecyclerAdapter(getActivity(), arrLatest, userName, accessToken, isLoggedInFlag, platform);
        popularList.setAdapter(adapter);
        // First page is loaded with the full-screen progress shown; later pages pass false.
        callAsynctask(true);

        popularList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward ones skip the position
                // checks.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Example: 6 children visible starting at position 14 of 20 items gives 6
                        // + 14 = 20, which reaches the total, so page pageNo + 1 is requested and
                        // loading blocks repeats until the task resets it.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pageNo++;
                            callAsynctask(false);
                        }
                    }
                }
            }
        });

        fab.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the chosen row first, then copies those marks into the dialog list and
                // shows it; the button only becomes visible after setUpFilterDialog has run, so
                // the dialog and its adapter exist here.
                changeFilterItems(dialogFilterPos);
                initialiseDialogFilter(arrFilter, true);
            }
        }));

        return v;
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        /**
         * With the value 2 used here, each item gets 1 on the left and right, so neighbouring
         * columns are 2 apart, and 2 below.
         */
        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space / 2;
            outRect.right = space / 2;
            outRect.bottom = space;

            // Add top margin only for the first row to avoid double space between items
            if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1)
                outRect.top = space;
        }
    }

    /**
     * Re-reads the login flag on every return, since it may have changed while another screen was
     * on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        adapter.changeLoginflag(isLoggedInFlag);
        // The host activity must be a LandingScreen; the cast fails otherwise.
        LandingScreen activity = (LandingScreen) getActivity();
        activity.changeToolBarTitle("Trending");
        activity.toolbarIconsVisibility(true, false);
        activity.setDRAWER_POSITION(11004);
        activity.setBottonTabBarVisibility(View.VISIBLE);
        // Applies a favourite toggle recorded for one grid position while another screen was
        // shown, then clears the pair so it is applied once.
        if (Constants.SELECTED_ADAPTER_POS != -1 && Constants.FAV_BUTTON_STATUS != -1) {
            adapter.changeFavStatus(Constants.SELECTED_ADAPTER_POS, Constants.FAV_BUTTON_STATUS);
            Constants.SELECTED_ADAPTER_POS = -1;
            Constants.FAV_BUTTON_STATUS = -1;
        }
        // A load stopped by onPause is started again for the same page.
        if (getPopularTask != null && getPopularTask.isCancelled())
            callAsynctask(getPopularTask.showProgress);
    }

    /**
     * Cancelling an unfinished task keeps its onPostExecute from running, so no UI update arrives
     * while paused; onResume sees isCancelled and starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getPopularTask != null && getPopularTask.getStatus() != AsyncTask.Status.FINISHED)
            getPopularTask.cancel(true);
    }

    /**
     * Sent as the "filter" parameter; empty until a row is chosen in the filter dialog.
     */
    String filterName = "";

    /**
     * The parameter order matters: doInBackground reads the URL from index 0, the veg value from 1
     * and the page number from 2.
     */
    public void callAsynctask(boolean showProgress) {
        getPopularTask = new GetLatestAsynctask(getActivity(), showProgress);
        getPopularTask.execute(
                URLS.GET_POPULAR_RECIPES_URL,
                isVegStr,
                pageNo + ""
        );
    }

    /**
     * Rebuilt after each successful non-empty load so the list reflects the arrFilter just parsed.
     */
    public void setUpFilterDialog() {
        dialogFilter = new Dialog(getActivity());
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.dialog_list);

        TextView headerTV = (TextView) dialogFilter.findViewById(R.id.sortByHeaderTV);
        headerTV.setTypeface(type_bold);
        headerTV.setText("Filter");

        filterByItemsList = (ListView) dialogFilter.findViewById(R.id.sortByItemsList);

        dialogFilterAdapter = new DialogStatusAdapter(getActivity(), arrFilter);
        filterByItemsList.setAdapter(dialogFilterAdapter);
        dialogFilterAdapter.setOnDataSubmitListener(new DialogStatusAdapter.OnDataSubmitListener() {
            @Override
            public void onDataSubmitted(String text, int position) {
                // Choosing a filter restarts from page 1 with a fresh empty adapter, so rows from
                // the previous filter are dropped before the new load fills the grid.
                dialogFilter.dismiss();
                dialogFilterPos = position;
                pageNo = 1;
                popularList.setAdapter(adapter = new RecipeGridRecyclerAdapter(getActivity(), new ArrayList<BeanRecipes>(), userName, accessToken, isLoggedInFlag, platform));
                adapter.changeLoadingStatus(true);
                adapter.notifyDataSetChanged();
                filterName = arrFilter.get(position).getName();
                callAsynctask(true);
            }
        });
    }

    /**
     * Example: three filters and position 1 give [false, true, false]; the call below refreshes
     * the dialog list without showing it.
     */
    public void changeFilterItems(int position) {
        selectionFilterArr.clear();
        for (int n = 0; n < arrFilter.size(); n++) {
            if (n == position)
                selectionFilterArr.add(true);
            else
                selectionFilterArr.add(false);
        }
        initialiseDialogFilter(arrFilter, false);
    }

    /**
     * Builds a fresh copy of the dialog items each time, so arrFilter itself is never marked; when
     * processflag is true the copy takes its click state from selectionFilterArr by index and the
     * dialog is shown.
     */
    public void initialiseDialogFilter(ArrayList<SortByDialog> dialogItems, Boolean processflag) {
        ArrayList<SortByDialog> arrFilterAdapter = new ArrayList<>();
        for (int n = 0; n < dialogItems.size(); n++) {
            SortByDialog bean = new SortByDialog();
            bean.setName(dialogItems.get(n).getName());
            bean.setIsClicked(true);
            bean.setIsClicked(dialogItems.get(n).getIsClicked());
            arrFilterAdapter.add(bean);
        }
        if (processflag) {
            for (int i = 0; i < selectionFilterArr.size(); i++) {
                if (selectionFilterArr.get(i)) {
                    arrFilterAdapter.get(i).setIsClicked(true);
                } else
                    arrFilterAdapter.get(i).setIsClicked(false);
            }
        }
        dialogFilterAdapter.changeData(arrFilterAdapter);
        if (processflag)
            dialogFilter.show();
    }

    public class GetLatestAsynctask extends AsyncTask<String, Void, String> {

        String JsonResponse = null;
        protected Constants.ServerResult result;
        Context mContext;
        JSONObject jObject;
        Boolean showProgress;

        /**
         * showProgress also tells onPostExecute whether this was a full load or a scroll load,
         * which decides whether a failure rolls back pageNo.
         */
        GetLatestAsynctask(Context pContext, Boolean showProgress) {
            this.mContext = pContext;
            this.showProgress = showProgress;
        }

        /**
         * Set on each return path of doInBackground and read by onPostExecute to choose the
         * outcome branch.
         */
        public Constants.ServerResult getResult() {
            return this.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress)
                progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // No request is attempted without a connection; the null result plus
            // NO_NETWORK_CONNECTION leads to a warning dialog.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("isVeg", params[1]);
            nameValuePairs.put("pageNo", params[2]);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("filter", filterName);
            // Mask the access token before logging the request parameters
            HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
            loggedPairs.put("accessToken", "***");
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "nameValuePairs: " + loggedPairs.toString());
            HTTPPostNewRequest httpServiceVar = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Popular nameValuePairs " + loggedPairs);
            try {
                // A socket timeout is reported separately from every other failure of the request,
                // which maps to SERVER_CONNECTION_ERROR.
                JsonResponse = httpServiceVar.ExecPOSTRequest();
            } catch (SocketTimeoutException exception) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Popular : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Popular:  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Popular JsonResponse: " + JsonResponse);
                jsonParser.parserResponseHeader();
                // Building this object throws JSONException when the body is not a JSON object,
                // which is reported below as a connection error.
                jObject = new JSONObject(JsonResponse);
                arrLatest.clear();
                // An error code of 1 is the only value treated as success; any other code returns
                // the server's message as PHP_ERROR.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    arrLatest.addAll(jsonParser.parsePopular(pageNo));
                    // The filter list is replaced only from the first page, so scroll loads keep
                    // the filters already shown.
                    if (pageNo == 1) {
                        arrFilter.clear();
                        arrFilter.addAll(jsonParser.getArrFilter());
                    }
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Popular: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException j) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Popular: Couldn't get any data from the url JSON EXCEPTION" + j.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            if (showProgress)
                progressLayout.setVisibility(View.GONE);
            // A failed scroll load undoes its page increment and clears loading, so the next
            // scroll retries the same page; a failed full load keeps pageNo as it is.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                loading = false;
                pageNo--;
            }
            switch (getResult()) {
                case SUCCESS:

                    // An empty reply on page 1 means no recipes at all; an empty later page falls
                    // to the else branch, where size 0 is below PAGECOUNT and ends paging.
                    if (arrLatest.size() == 0 && pageNo == 1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No popular Recipes");

                        popularList.setVisibility(View.GONE);
                    } else
                    {

                        setUpFilterDialog();
                        // The filter button is shown only when the server sent at least one
                        // filter.
                        if(arrFilter.size()>0) {
                            fab.setVisibility(View.VISIBLE);
                        } else{
                            fab.setVisibility(View.GONE);
                        }
                        noRecipesLayout.setVisibility(View.GONE);
                        popularList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrLatest);
                        // A page shorter than PAGECOUNT is taken as the last one, so the adapter's
                        // loading status is switched off and loading stays true to stop further
                        // scroll loads.
                        if (arrLatest.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else
                            loading = false;
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // The warning dialog's button carries its Dialog as the view tag, which the
                    // click handler uses to dismiss it.
                    TextView button = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView button1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView button2 = Utils.warningAlertDialog(mContext, resultStr);
                    Dialog dialog2 = (Dialog) button2.getTag();
                    // On dismiss, an "Access Token invalid" message, in any letter case, logs the
                    // user out and opens the home page; other messages only close the dialog.
                    dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });

                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView button3 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
