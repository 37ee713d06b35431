/*
 * Shows one author's archived recipes in a two-column grid, loading them from the server one page
 * at a time. onCreateView reads the author id and the saved user settings, builds the adapter over
 * the shared arrLatest list, and starts the first load with a progress panel. A scroll listener
 * then asks for the next page when the user scrolls down to the end. Each load runs in
 * GetLatestAsynctask, which posts the request off the main thread, fills arrLatest and records a
 * result code. onPostExecute turns that code into list updates or an alert dialog. The loading
 * flag and pageNo are shared by the listener and the task, and onPause cancels a running task that
 * onResume starts again.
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
import hdt.com.hungryaarrecipes.adapter.RecipeGridArchiveAdapter;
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

public class ArchiveRecipesFragment extends Fragment {

    RecyclerView       latestRecipesList;

    private             Typeface                        type;
    private GridLayoutManager mLayoutManager;
    int visibleItemCount;
    int totalItemCount;

    int pastVisiblesItems;

    TextView            noItemTV, progressTV;

    RelativeLayout      progressLayout;
    RelativeLayout      noRecipesLayout;

    /**
     * Page number sent with each request; it starts at 1 and is reset to 1 whenever the view is
     * recreated.
     */
    int                 pageNo = 1;

    /**
     * Filled by the background task and passed to the adapter, so the grid and the task work on
     * the same list.
     */
    ArrayList<BeanRecipes>  arrLatest = new ArrayList<>();

    RecipeGridArchiveAdapter adapter;

    GetLatestAsynctask getArchiveTask;

    String  accessToken;

    String  userName;

    String  platform;

    String  authorId;

    Boolean isVeg,isNonVeg;

    String  isVegStr;

    Boolean isLoggedInFlag;

    SharedPreferences   sharedpreferences;

    /**
     * Guards the scroll listener: while true, no further page is requested. It is set before a
     * page load starts and also kept true once the last page has arrived.
     */
    private boolean loading = false;
    public ArchiveRecipesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.latest, container, false);

        // getArguments() must be non-null and carry authorId, because the value is sent as
        // targetUserId with every request.
        authorId = getArguments().getString("authorId");
        if (Constants.SHOW_LOG)
            Log.d(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - ArchiveRecipes");

        /*
        Create Google analytics
         */
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Latest");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");

        latestRecipesList = (RecyclerView) rootView.findViewById(R.id.latestList);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);

        noItemTV =  (TextView) rootView.findViewById(R.id.noItemTV);
        noItemTV.setTypeface(type);

        noRecipesLayout = (RelativeLayout) rootView.findViewById(R.id.noRecipesLayout);


        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // When a preference is absent, the request falls back to the guest defaults given here;
        // platform falls back to an empty string.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        platform = sharedpreferences.getString("platform", "");

        mLayoutManager = new GridLayoutManager(getActivity(),2);
        latestRecipesList.setLayoutManager(mLayoutManager);
        // The spacing value 2 matches the two grid columns set on the layout manager above.
        latestRecipesList.addItemDecoration(new SpacesItemDecoration(2));

        pageNo = 1;

        // Maps the two diet flags to the server's filter value: neither or both selected gives
        // "Both", veg only gives "Y", and non-veg only gives "N".
        if ((!isVeg) && (!isNonVeg))
            isVegStr = "Both";
        else if (isVeg && isNonVeg)
            isVegStr = "Both";
        else if(isVeg)
            isVegStr = "Y";
        else
            isVegStr = "N";

        adapter = new RecipeGridArchiveAdapter(getActivity(), arrLatest, userName, accessToken, isLoggedInFlag, platform);
        latestRecipesList.setAdapter(adapter);

        // The first page shows the progress panel; later pages load silently, so showProgress also
        // tells the task whether it is the initial load.
        callAsynctask(true);


        latestRecipesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, so scrolling back up never triggers a load.
                if(dy > 0)
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading)
                    {
                        // The end is reached when the first visible position plus the visible
                        // child count covers the item count. For example, with 20 items, first
                        // visible 16 and 4 children, 16+4 >= 20 asks for the next page.
                        if ( (visibleItemCount+pastVisiblesItems ) >= totalItemCount)
                        {
                            // loading is set before the task starts so that further scroll events
                            // during the request do not queue duplicate pages.
                            loading = true;
                            pageNo++;
                            callAsynctask(false);
                        }
                    }
                }
            }
        });
        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The user may have logged in or out in another screen, so the adapter's flag is refreshed
        // on every resume.
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        adapter.changeLoginflag(isLoggedInFlag);
        // A task cancelled by onPause is restarted with the same progress mode. pageNo still holds
        // the value that task was requesting, so the same page is fetched again.
        if (getArchiveTask != null && getArchiveTask.isCancelled())
            callAsynctask(getArchiveTask.showProgress);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Any task not yet finished is cancelled when the fragment pauses; onResume detects this
        // through isCancelled.
        if(getArchiveTask != null && getArchiveTask.getStatus() != AsyncTask.Status.FINISHED)
            getArchiveTask.cancel(true);
    }

    public void callAsynctask(boolean showProgress) {
        getArchiveTask = new GetLatestAsynctask(getActivity(), showProgress);
        // The task reads the URL, diet filter and page number from params[0], params[1] and
        // params[2] in that order.
        getArchiveTask.execute(URLS.GET_ARCHIVE_RECIPES_URL, isVegStr, pageNo + "");
    }


    /**
     * Runs one page request. doInBackground stores the outcome in result, and onPostExecute reads
     * it through getResult on the main thread.
     */
    public class GetLatestAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        Context mContext;
        /**
         * Kept on the task so onResume can restart a cancelled load in the same mode.
         */
        Boolean showProgress;
        protected Constants.ServerResult result;
        JSONObject jObject;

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
            if(showProgress)
                progressLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            // Without a connection the task returns at once with NO_NETWORK_CONNECTION, and no
            // request is built.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("isVeg", params[1]);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("pageNo", params[2]);
            nameValuePairs.put("targetUserId", authorId);

            HTTPPostNewRequest myClient = new HTTPPostNewRequest(params[0], nameValuePairs);

            if (Constants.SHOW_LOG) {
                // Keep the access token out of the log
                HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
                loggedPairs.remove("accessToken");
                Log.e(Constants.TAG, "Latest nameValuePairs: " + loggedPairs);
            }

            // A socket timeout is caught before the general handler so that it is reported as
            // TIME_OUT_ERROR; any other failure becomes SERVER_CONNECTION_ERROR.
            try {
                JsonResponse = myClient.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Latest : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Latest:  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // The list is emptied only after a response has arrived, so failed requests leave the
            // previous contents in place.
            arrLatest.clear();
            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Latest JsonResponse: " + JsonResponse);

                // If a JSONException is thrown here or when building jObject, control drops to the
                // catch block and the result is SERVER_CONNECTION_ERROR.
                jsonParser.parserResponseHeader();

                jObject = new JSONObject(JsonResponse);

                // An error code of 1 marks success. Any other code is PHP_ERROR, and the server's
                // message is returned for the dialog.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // The parser is given the pageNo field, while the request itself used the page
                    // string passed in params[2].
                    arrLatest.addAll(jsonParser.parseArchiveRecipe(pageNo));
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "Latest: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Latest: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
            }
            result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
            return null;
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            if(showProgress)
                progressLayout.setVisibility(View.GONE);

            TextView alertTV ;
            // A failed background page load undoes the increment made by the scroll listener and
            // clears loading, so the next scroll retries that page. For example, if page 3 fails,
            // pageNo goes back to 2 and the next scroll asks for 3 again.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }
            switch (getResult()) {
                case SUCCESS:
                    // An empty result means "No Recipe" only on page 1. An empty later page falls
                    // into the else branch, where a size of 0 is below PAGECOUNT and stops paging.
                    if( (arrLatest.size() == 0) && (pageNo == 1)){
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Recipe");
                        latestRecipesList.setVisibility(View.GONE);
                    }else {
                        noRecipesLayout.setVisibility(View.GONE);
                        latestRecipesList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrLatest);

                        // A page shorter than PAGECOUNT is treated as the last one. The adapter's
                        // loading indicator is switched off, and loading stays true so the scroll
                        // listener never requests another page.
                        if (arrLatest.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else
                            loading = false;
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    alertTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    alertTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The alert helper keeps its Dialog in the text view's tag, which is
                            // how the click handler finds the dialog to dismiss.
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    alertTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    alertTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    alertTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    alertTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    alertTV = Utils.warningAlertDialog(mContext,resultStr );
                    Dialog dialog1 = (Dialog) alertTV.getTag();
                    // Logout happens on dismiss rather than on click, so it runs however the
                    // dialog is closed, but only when the server message matches the invalid-token
                    // text, ignoring case.
                    dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    alertTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Spaces grid cells evenly. Each cell gets half the space on its left and right, so two
     * neighbouring cells are separated by the full space, plus the full space below.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.left = space/2;
            outRect.right = space/2;
            outRect.bottom = space;

            // Positions 0 and 1 form the first row of the two-column grid, so only that row gets
            // top padding. With space 2, every cell gets left 1, right 1 and bottom 2, and the
            // first row also gets top 2.
            if (parent.getChildPosition(view) == 0 ||
                    parent.getChildPosition(view) == 1 )
                outRect.top = space;

        }
    }
}
