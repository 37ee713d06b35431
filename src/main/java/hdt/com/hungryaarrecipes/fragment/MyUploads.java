/*
 * Shows the stored user's uploaded recipes in a two-column grid. Recipes are fetched page by page
 * from the server, with an optional status filter. A GetMyRecipeListAsynctask posts the stored
 * user name, access token, page number and status, and parses the reply into arrRecipe. Back on
 * the UI thread it shows an empty state, fills the adapter, or opens a warning dialog for the kind
 * of failure. Scrolling to the end raises pageNo and starts a fetch, guarded by the loading flag,
 * and the floating button's status dialog reloads from page 1. onPause cancels a running fetch and
 * onResume restarts a cancelled full-screen one.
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
import hdt.com.hungryaarrecipes.adapter.MyUploadsRecyclerAdapter;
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

/**
 * Must be hosted by LandingScreen, since onResume casts its activity to that class.
 */
public class MyUploads extends Fragment {
    MyUploadsRecyclerAdapter adapter;
    RecyclerView authorList;
    GridLayoutManager mLayoutManager;
    /**
     * Filled from the grid layout manager on each downward scroll, to test whether the last item
     * is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The most recently started fetch. rollBackPage compares against it so only the current task
     * undoes a page change, and onPause and onResume cancel or restart it.
     */
    GetMyRecipeListAsynctask getRecipeListTask;
    RelativeLayout progressLayout, noRecipesLayout;
    TextView progressTV;
    /**
     * recipeStatus is sent as the status parameter; empty means the All entry, and it also decides
     * whether the upload link appears in the empty state.
     */
    String userName, accessToken, recipeStatus = "";
    SharedPreferences sharedpreferences;
    Boolean isLoggedInFlag;
    /**
     * Blocks further scroll-triggered fetches; it is also left true after a short page so the end
     * of the list stops requesting more.
     */
    private boolean loading = false;
    FloatingActionButton fab;
    Typeface type, type_bold;
    /**
     * 1-based page sent with each request; on success, page 1 also makes the adapter's data be
     * replaced instead of added to.
     */
    int pageNo = 1;
    TextView noItemTV, uploadRecipeTV;
    /**
     * Holds only the rows of the latest response: doInBackground clears and refills it, and
     * onPostExecute hands it to the adapter.
     */
    ArrayList<BeanRecipes> arrRecipe = new ArrayList<>();
    Dialog dialogFilter;
    DialogStatusAdapter dialogFilterAdapter;
    ListView filterByItemsList;
    /**
     * Index of the status chosen in the filter dialog, 0 being All; used to mark that entry when
     * the dialog is reopened.
     */
    int dialogFilterPos = 0;
    ArrayList<SortByDialog> arrFilterDialogItems = new ArrayList<>();
    /**
     * Parallel to arrFilterDialogItems, with true only at the selected index; built by
     * changeFilterItems and applied when the dialog is shown.
     */
    ArrayList<Boolean> selectionFilterArr = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.my_uploads, container, false);

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragments - AuthorsFragment");

        // Records one screen view each time the view is created.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST+" My Uploads");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        authorList = (RecyclerView) rootView.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        noItemTV = (TextView) rootView.findViewById(R.id.noItemTV);
        uploadRecipeTV = (TextView) rootView.findViewById(R.id.uploadRecipeTV);
        noRecipesLayout = (RelativeLayout) rootView.findViewById(R.id.noRecipesLayout);

        // Missing keys fall back to fixed guest defaults, and whatever is read here is what every
        // request sends.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        userName = sharedpreferences.getString("username", "GUEST");
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        uploadRecipeTV.setTypeface(type);

        // Two spans per row; SpacesItemDecoration's top gap for positions 0 and 1 relies on this
        // count.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        authorList.setLayoutManager(mLayoutManager);
        authorList.addItemDecoration(new SpacesItemDecoration(2));

        // The adapter receives the same list object that the task later clears and refills.
        adapter = new MyUploadsRecyclerAdapter(getActivity(), arrRecipe, isLoggedInFlag, userName, accessToken);
        authorList.setAdapter(adapter);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // The dialog reads type_bold, so this must come after the fonts are loaded, and it must
        // exist before the button handler calls changeFilterItems.
        setUpFilterDialog();
        pageNo = 1;
        // First load of page 1, with the progress overlay and no status filter.
        callAsynctask(recipeStatus, true);

        // Stays hidden until a non-empty page is shown in onPostExecute.
        fab.setVisibility(View.GONE);
        authorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // loading is set true before each scroll-triggered fetch. A full successful
                    // page, a failed fetch or a cancelled fetch sets it false again.
                    if (!loading) {
                        // True once the last item is on screen: with 6 items and 4 children
                        // starting at position 2, 4 + 2 >= 6, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            // pageNo is raised before the request and lowered again when the
                            // request fails or is cancelled.
                            pageNo++;
                            callAsynctask(recipeStatus, false);
                        }
                    }
                }
            }
        });

        uploadRecipeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Start.uploadRecipe(getActivity());
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the current choice first, then shows the dialog with that marking applied
                // to fresh copies of the items.
                changeFilterItems(dialogFilterPos);
                initialiseDialogFilter(arrFilterDialogItems, true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws ClassCastException if the host is any other activity.
        LandingScreen activity = (LandingScreen) getActivity();
        activity.changeToolBarTitle("My Recipes");
        activity.setDRAWER_POSITION(R.id.nav_my_uploads);

        // isStatusChanged is a static flag on LandingScreen; clearing it after use makes the
        // switch happen once per change.
        if (LandingScreen.isStatusChanged) {
            activity.changeToMyUploads();
            LandingScreen.isStatusChanged = false;
        }
        // Only a full-screen load cancelled by onPause is restarted, with the current pageNo and
        // filter. A cancelled scroll fetch has already rolled back and waits for the next scroll.
        if (getRecipeListTask != null && getRecipeListTask.isCancelled() && getRecipeListTask.showProgress)
            callAsynctask(recipeStatus, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the request, and AsyncTask skips onPostExecute for a cancelled
        // task. Its result never reaches the views, and a cancelled scroll fetch rolls back its page.
        if (getRecipeListTask != null && getRecipeListTask.getStatus() != AsyncTask.Status.FINISHED)
            getRecipeListTask.cancel(true);
    }

    /**
     * Params go in the order doInBackground reads them: URL, page number as text, status.
     * Replacing getRecipeListTask makes any older task no longer current for rollBackPage.
     */
    public void callAsynctask(String status, Boolean showProgress) {
        getRecipeListTask = new GetMyRecipeListAsynctask(getActivity(), showProgress);
        getRecipeListTask.execute(URLS.GET_MY_RECIPE_LIST_URL, pageNo + "", status);
    }

    public class GetMyRecipeListAsynctask extends AsyncTask<String, Void, String> {


        /**
         * Set in doInBackground and read in onPostExecute to choose the UI outcome.
         */
        protected Constants.ServerResult result;
        Context mContext;
        /**
         * True for a full-screen load with the overlay, false for a scroll-triggered next page.
         */
        Boolean showProgress;

        GetMyRecipeListAsynctask(Context context, Boolean showProgress) {
            mContext = context;
            this.showProgress = showProgress;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        /**
         * Undoes the page raise of a scroll fetch so the next scroll retries the same page: a
         * failed fetch of page 3 returns pageNo to 2 and clears loading. Full-screen loads and
         * superseded tasks leave the state alone.
         */
        private void rollBackPage() {
            if (!showProgress && getRecipeListTask == this) {
                pageNo--;
                loading = false;
            }
        }

        @Override
        protected void onCancelled() {
            rollBackPage();
        }

        /**
         * Raw reply text, kept between the request and the parsing steps.
         */
        String JsonResponse = null;
        JSONObject jObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress)
                progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            // Returns before any network call when offline; onPostExecute decides by result, not
            // by the null return.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // POST fields; urls[1] and urls[2] are the page number and status passed by
            // callAsynctask.
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("pageNo", urls[1]);
            nameValuePairs.put("status", urls[2]);

            HTTPPostNewRequest request = new HTTPPostNewRequest(urls[0], nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "MyUploads nameValuePairs: pageNo=" + urls[1] + ", status=" + urls[2]);
            try {
                JsonResponse = request.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyUploads : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyUploads:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // Cleared only after a reply has arrived, so a failed request returns before touching
            // the previous rows.
            arrRecipe.clear();

            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyUploads JsonResponse: " + JsonResponse);

                // The header supplies the error code and message. Building a JSONObject as well
                // sends a reply that is not valid JSON into the JSONException branch.
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);

                // Error code 1 is success; any other code is a server-reported error, and its
                // message is returned for the dialog.
                if (jsonParser.getErrorCode() == 1) {

                    result = Constants.ServerResult.SUCCESS;
                    arrRecipe.addAll(jsonParser.parseMyUploads());
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MyUploads: Failed");

                    result = Constants.ServerResult.PHP_ERROR;// real server errors
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyUploads: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errMsg) {
            // Runs on the UI thread, so all view changes for the fetch happen here.
            if (showProgress)
                progressLayout.setVisibility(View.GONE);

            // A failed current scroll fetch lowers pageNo before any dialog opens.
            if (getResult() != Constants.ServerResult.SUCCESS)
                rollBackPage();

            switch (getResult()) {
                case NO_NETWORK_CONNECTION:
                    TextView closeNoNetTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    closeNoNetTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SUCCESS:
                    // An empty first page shows the empty state; the upload link is offered only
                    // under the All filter, when recipeStatus is empty.
                    if (arrRecipe.size() == 0 && pageNo == 1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Recipes Found");
                        if(recipeStatus.trim().length()==0)
                        uploadRecipeTV.setVisibility(View.VISIBLE);
                        authorList.setVisibility(View.GONE);
                    } else {
                        uploadRecipeTV.setVisibility(View.GONE);
                        noRecipesLayout.setVisibility(View.GONE);
                        authorList.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.VISIBLE);
                        // Page 1 replaces the grid's rows, as after a new filter; later pages add
                        // to what the adapter holds.
                        if (pageNo == 1) {
                            adapter.clearData();
                        }
                        adapter.changeData(arrRecipe);

                        // A page shorter than Constants.PAGECOUNT is taken as the last. The
                        // adapter's loading status is turned off and loading stays true, so
                        // scrolling requests no more pages. An empty later page also lands here,
                        // since a size of 0 is below the count.
                        if (arrRecipe.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            // A full page allows the next scroll fetch.
                            loading = false;
                        }


                    }
                    break;
                case PHP_ERROR:
                    // The returned view's tag is its dialog, which is why the dismiss listener can
                    // be attached to it.
                    TextView closePhpTV = Utils.warningAlertDialog(mContext, errMsg);
                    ((Dialog) closePhpTV.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only this message, compared ignoring case, triggers Utils.logout and
                            // Activity_Start.homePage, and only after the dialog closes.
                            if (errMsg.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    closePhpTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView closeServerErrorTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    closeServerErrorTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView closeTimeOutTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    closeTimeOutTV.setOnClickListener(new View.OnClickListener() {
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
     * Item spacing for the two-column grid: each side gets half the space, so neighbouring cells
     * end up a full space apart, and only the first row gets a top gap. With space 2 this gives
     * left 1, right 1, bottom 2, and top 2 for positions 0 and 1.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space / 2;
            outRect.right = space / 2;
            outRect.bottom = space;

            if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1) {
                outRect.top = space;
            }
        }
    }


    /**
     * Builds the status dialog once, with five entries holding ids 0 to 4 and All marked as
     * clicked. Its submit listener starts a reload.
     */
    public void setUpFilterDialog() {
        dialogFilter = new Dialog(getActivity());
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.dialog_list);
        TextView sortByCancelBTN = (TextView) dialogFilter.findViewById(R.id.sortByHeaderTV);
        sortByCancelBTN.setTypeface(type_bold);
        sortByCancelBTN.setText("STATUS");
        filterByItemsList = (ListView) dialogFilter.findViewById(R.id.sortByItemsList);


        // A new list each call, so calling this again does not duplicate the entries.
        arrFilterDialogItems = new ArrayList<>();

        SortByDialog sortByInfo = new SortByDialog();
        sortByInfo.setId("0");
        sortByInfo.setIsClicked(true);
        sortByInfo.setName("All");

        SortByDialog sortByInfo1 = new SortByDialog();
        sortByInfo1.setId("1");
        sortByInfo1.setIsClicked(false);
        sortByInfo1.setName(Constants.RECIPE_STATUS_PUBLISHED);

        SortByDialog sortByInfo2 = new SortByDialog();
        sortByInfo2.setId("2");
        sortByInfo2.setIsClicked(false);
        sortByInfo2.setName(Constants.RECIPE_STATUS_SAVED_AS_DRAFTS);

        SortByDialog sortByInfo3 = new SortByDialog();
        sortByInfo3.setId("3");
        sortByInfo3.setIsClicked(false);
        sortByInfo3.setName(Constants.RECIPE_STATUS_UNDER_REVIEW);

        SortByDialog sortByInfo4 = new SortByDialog();
        sortByInfo4.setId("4");
        sortByInfo4.setIsClicked(false);
        sortByInfo4.setName(Constants.RECIPE_STATUS_UNPUBLISHED);

        arrFilterDialogItems.add(sortByInfo);
        arrFilterDialogItems.add(sortByInfo1);
        arrFilterDialogItems.add(sortByInfo2);
        arrFilterDialogItems.add(sortByInfo3);
        arrFilterDialogItems.add(sortByInfo4);

        dialogFilterAdapter = new DialogStatusAdapter(getActivity(), arrFilterDialogItems);

        filterByItemsList.setAdapter(dialogFilterAdapter);


        dialogFilterAdapter.setOnDataSubmitListener(new DialogStatusAdapter.OnDataSubmitListener() {
            @Override
            public void onDataSubmitted(String status, int pos) {

                // A new filter restarts paging at page 1 and turns the adapter's loading status
                // back on before the full-screen fetch.
                dialogFilter.dismiss();
                dialogFilterPos = pos;

                pageNo = 1;
                adapter.changeLoadingStatus(true);
                adapter.notifyDataSetChanged();

                // Position 0 means All and sends an empty status; positions 1 to 4 send the status
                // the adapter reports. Any other position keeps the previous filter.
                switch (pos) {
                    case 0:
                        recipeStatus = "";
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        recipeStatus = status;
                        break;
                }

                callAsynctask(recipeStatus, true);
            }
        });
    }

    /**
     * Records the selection as one true flag at pos; for pos 2 that is false, false, true, false,
     * false. It then refreshes the dialog adapter with copies keeping the items' own clicked
     * flags, without showing the dialog.
     */
    public void changeFilterItems(int pos) {
        selectionFilterArr.clear();
        for (int i = 0; i < arrFilterDialogItems.size(); i++) {
            if (i == pos) {
                selectionFilterArr.add(true);
            } else {
                selectionFilterArr.add(false);
            }
        }

        initialiseDialogFilter(arrFilterDialogItems, false);
    }

    /**
     * Builds new SortByDialog copies, so marking the selection never changes the clicked flags
     * stored in arrFilterDialogItems. With isShow true, each copy takes its flag from
     * selectionFilterArr and the dialog opens. That list must not be longer than arrItems.
     */
    public void initialiseDialogFilter(ArrayList<SortByDialog> arrItems, Boolean isShow) {
        ArrayList<SortByDialog> arrCopyItems = new ArrayList<>();
        for (int i = 0; i < arrItems.size(); i++) {
            SortByDialog sortByDialog = new SortByDialog();
            sortByDialog.setName(arrItems.get(i).getName());
            sortByDialog.setId(arrItems.get(i).getId());
            sortByDialog.setIsClicked(true);
            sortByDialog.setIsClicked(arrItems.get(i).getIsClicked());
            arrCopyItems.add(sortByDialog);
        }

        if (isShow) {
            for (int i = 0; i < selectionFilterArr.size(); i++) {
                if (selectionFilterArr.get(i)) {
                    arrCopyItems.get(i).setIsClicked(true);
                } else {
                    arrCopyItems.get(i).setIsClicked(false);
                }
            }
        }

        dialogFilterAdapter.changeData(arrCopyItems);
        if (isShow)
            dialogFilter.show();
    }
}
