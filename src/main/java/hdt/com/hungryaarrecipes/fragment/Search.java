/*
 * Runs a recipe search screen that sends paged POST requests and shows the results in a
 * RecyclerView. A search starts from three places: typed text of three or more trimmed characters,
 * the keyboard search action, or a tap on the search area. Scrolling to the bottom asks for the
 * next page. Each request runs in the inner AsyncTask, which sends the stored user name, access
 * token and diet preference with the query and page number, then updates the list, the empty-state
 * view or a warning dialog on the main thread. The fragment and the task share pageNo, loading,
 * arrSearch and getAllRecipesTask. A failed or cancelled request rolls back pageNo and loading
 * only while it is still the task held in getAllRecipesTask, so an older task cannot undo a newer
 * search's state.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.SearchRecyclerAdapter;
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

public class Search extends Fragment{

    /**
     * Read once in onCreateView from shared preferences; a missing user name or access token falls
     * back to a guest value, and both are sent with every request.
     */
    String userName,accessToken,platform;

    SharedPreferences sharedpreferences;

    RecyclerView searchList;

    RelativeLayout progressLayout,noRecipesLayout,searchLayout;
    TextView progressTV,noItemTV;

    EditText searchET;

    SearchRecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;

    Typeface type;

    GetAllRecipesAsynctask getAllRecipesTask;

    /**
     * The first three hold the scroll check's latest figures. pageNo is the 1-based page of the
     * current query: every new search resets it to 1, and each scroll-triggered request adds one.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, pageNo;

    ImageView clearTextImg;

    /**
     * isVegStr is derived once from the two stored flags and sent as the diet filter on every
     * request of this fragment's life.
     */
    Boolean isVeg,isNonVeg;
    String isVegStr;
    String queryText;

    private boolean loading = false;

    ArrayList<BeanRecipes> arrSearch = new ArrayList<BeanRecipes>();
    /**
     * Emptied and handed to a fresh adapter each time a search starts from the keyboard action or
     * the search area, so the list goes blank before the first page arrives.
     */
    ArrayList<BeanRecipes> arrItems = new ArrayList<BeanRecipes>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search, container, false);

        if(Constants.SHOW_LOG) Log.d(Constants.TAG, "hdt.com.hungryaarrecipes - Search");

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        clearTextImg = (ImageView) rootView.findViewById(R.id.clearTextImg);
        searchET = (EditText) rootView.findViewById(R.id.autoCompleteET);
        searchList = (RecyclerView) rootView.findViewById(R.id.latestList);
        noItemTV = (TextView) rootView.findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) rootView.findViewById(R.id.noRecipesLayout);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.searchLayout);

        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);

        userName = sharedpreferences.getString("username", "GUEST");
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        isVeg = sharedpreferences.getBoolean("isVeg",false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg",false);
        platform = sharedpreferences.getString("platform","");

        pageNo = 1;

        mLayoutManager = new LinearLayoutManager(getActivity());
        searchList.setLayoutManager(mLayoutManager);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);
        searchET.setTypeface(type);
        noItemTV.setTypeface(type);

        // At first the adapter is backed by arrSearch. Keyboard and search-area searches swap in
        // an adapter backed by arrItems, while text-change searches keep whichever adapter is
        // current.
        adapter = new SearchRecyclerAdapter(getActivity(),arrSearch);
        searchList.setAdapter(adapter);

        // Choosing both or neither means no filter: veg only gives "Y", non-veg only gives "N",
        // and true/true or false/false gives "Both".
        if(!isVeg && !isNonVeg){
            isVegStr = "Both";
        }else if(isVeg && isNonVeg){
            isVegStr = "Both";
        }else if(isVeg){
            isVegStr = "Y";
        }else{
            isVegStr = "N";
        }

        clearTextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchET.setText("");
            }
        });
        searchET.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
                    // The trimmed value only decides whether to search, so a query of spaces alone
                    // clears the icon and starts nothing.
                    queryText = searchET.getText().toString();
                    queryText=queryText.trim();
                    if (queryText.length() != 0) {
                        clearTextImg.setVisibility(View.VISIBLE);
                        // The request sends the text as typed, surrounding spaces included, not
                        // the trimmed copy.
                        queryText = searchET.getText().toString();
                        //To clear array list and recycler view data
                        arrItems.clear();
                        adapter = new SearchRecyclerAdapter(getActivity(),arrItems);
                        searchList.setAdapter(adapter);

                        pageNo =1;

                        // true makes this a first-page request: it shows the full-screen progress
                        // and has no part in the pagination rollback.
                        getAllRecipesTask = new GetAllRecipesAsynctask(getActivity(),true);
                        getAllRecipesTask.execute(URLS.SEARCH_RECIPE_URL,queryText,isVegStr,String.valueOf(pageNo));
                        // Returning true consumes the search action. An empty query returns false
                        // so the system handles the key as usual.
                        return true;
                    }else{
                        clearTextImg.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        searchET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                queryText = s.toString().trim();
                if (queryText.length() == 0){
                    clearTextImg.setVisibility(View.GONE);
                }else{
                    clearTextImg.setVisibility(View.VISIBLE);
                }
                // Only three or more trimmed characters start a search: "egg" sends a request,
                // "eg" does not.
                if (queryText == null || queryText.length() <= 2) {
                }else {
                    // With cancel(false) the running request finishes, but AsyncTask then calls
                    // onCancelled instead of onPostExecute. By that time getAllRecipesTask already
                    // points at the new task, so the old task leaves pageNo and loading alone.
                    if (getAllRecipesTask != null && !getAllRecipesTask.isCancelled()) {
                        getAllRecipesTask.cancel(false);
                    }

                    pageNo =1;

                    // Unlike the other two entry points, this keeps the current adapter. The
                    // previous query's rows are removed in onPostExecute through clearArray
                    // because pageNo is 1.
                    getAllRecipesTask = new GetAllRecipesAsynctask(getActivity(),true);
                    getAllRecipesTask.execute(URLS.SEARCH_RECIPE_URL,queryText,isVegStr,String.valueOf(pageNo));
                }

            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Unlike the keyboard action, this checks the untrimmed text, so any non-empty
                // text starts a search.
                if (searchET.getText().toString().length() != 0) {
                    queryText = searchET.getText().toString();
                    //To clear array list and recycler view data
                    arrItems.clear();
                    adapter = new SearchRecyclerAdapter(getActivity(),arrItems);
                    searchList.setAdapter(adapter);

                    pageNo =1;

                    getAllRecipesTask = new GetAllRecipesAsynctask(getActivity(),true);
                    getAllRecipesTask.execute(URLS.SEARCH_RECIPE_URL,queryText,isVegStr,String.valueOf(pageNo));
                }
            }
        });
        //Pagination
        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The loading flag allows at most one page request at a time. It is set before the
                // request and cleared by a full page in onPostExecute, or when a page request
                // fails or is cancelled.
                if(dy > 0) //check for scroll down
                {
                    // Example: 20 items loaded, the first visible at position 16 and 4 rows on
                    // screen gives 16 + 4 >= 20, so page 2 is requested.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading)
                    {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Set before the request starts so that further scroll events cannot
                            // start a second request for the same page.
                            loading = true;
                            // Raised before the request. onPostExecute or onCancelled lowers it
                            // again if this page request fails or is cancelled, so the next scroll
                            // asks for the same page.
                            pageNo++;
                            getAllRecipesTask = new GetAllRecipesAsynctask(getActivity(),false);
                            getAllRecipesTask.execute(URLS.SEARCH_RECIPE_URL,queryText,isVegStr,""+pageNo);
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


    }
    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background thread. onCancelled then hides the progress or
        // rolls back the page state, provided this is still the current task.
        if (getAllRecipesTask != null) {
            getAllRecipesTask.cancel(true);
        }
    }
    /**
     * Runs one search request. The params must be ordered as URL, search key, diet filter and page
     * number, and each instance can be executed only once, so every search builds a new one.
     */
    public class GetAllRecipesAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        String JsonResponse = null;
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute. AsyncTask makes the value written in the background visible there.
         */
        protected Constants.ServerResult result;
        Boolean showFullscreenProgress;
        ArrayList<BeanRecipes> pageItems = new ArrayList<BeanRecipes>();

        /**
         * showProgress true marks a new search for page 1. false marks a pagination request, the
         * only kind whose failure rolls back loading and pageNo in onPostExecute.
         */
        GetAllRecipesAsynctask(Context context, Boolean showProgress) {
            mContext = context;
            showFullscreenProgress = showProgress;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(showFullscreenProgress){
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Without a connection no request is made. onPostExecute shows the no-network warning,
            // and for a page request it also rolls back the page state.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("searchKey", params[1]);
            nameValuePairs.put("isVeg", params[2]);
            nameValuePairs.put("pageNo", params[3]);

            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG) {
                // Keep the access token out of the log
                HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                loggedPairs.remove("accessToken");
                Log.e(Constants.TAG, "Search nameValuePairs: " + loggedPairs);
            }
            String JsonResponse = null;
            try {
                // A timeout is reported apart from any other failure so the user sees the matching
                // warning. In both cases the method returns null without parsing.
                JsonResponse = request.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)Log.e(Constants.TAG, "Search : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Search:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // arrSearch holds only the latest page. The parsed page is collected here and copied
            // into it on the main thread when the request succeeds.
            pageItems.clear();

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Search JsonResponse: " + JsonResponse);

                // The header must be parsed before getErrorCode and getErrorMessage are read.
                parser.parserResponseHeader();

                // Code 1 means success. Any other code is a server-reported error whose message is
                // returned and later shown to the user as is.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    pageItems.addAll(parser.parseSearch());
                    return parser.getErrorMessage();

                }else {
                    if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Search: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Search: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                // Malformed JSON is reported to the user as a server connection error.
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String msg) {

            // Only first-page requests showed the full-screen progress, so only they hide it.
            if(showFullscreenProgress){
                progressLayout.setVisibility(View.GONE);
            }
            // Example: page 3 times out while still current, so pageNo goes back to 2 and loading
            // becomes false, and the next scroll asks for page 3 again. A server-reported error is
            // left out, so loading stays true and no further page is requested.
            if (!showFullscreenProgress && this == getAllRecipesTask
                    && getResult() != Constants.ServerResult.SUCCESS
                    && getResult() != Constants.ServerResult.PHP_ERROR) {
                loading = false;
                pageNo--;
            }
            // A final copy is kept because the dismiss listener below reads it after this method
            // returns.
            final String resultStr = msg;
            TextView alertDialogView;
            Dialog alertDialog;

            switch (getResult()) {
                case SUCCESS:
                    // Only this page's items are handed to the adapter, not everything loaded so
                    // far.
                    arrSearch.clear();
                    arrSearch.addAll(pageItems);
                    // An empty first page shows the empty-state view. An empty later page goes to
                    // the else branch and ends pagination, because 0 is below PAGECOUNT.
                    if(arrSearch.size()==0 && pageNo==1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Recipes found");
                        searchList.setVisibility(View.GONE);
                    }else {
                        noRecipesLayout.setVisibility(View.GONE);
                        searchList.setVisibility(View.VISIBLE);

                        // Only the first page of a search clears the adapter, which drops rows
                        // from any earlier query before the new ones are handed over.
                        if(pageNo==1) {
                            adapter.clearArray();
                        }

                        adapter.changeData(arrSearch);

                        // A page shorter than Constants.PAGECOUNT is taken as the last one.
                        // Loading stays true so scrolling asks for no more pages. A full page
                        // sets it back to false and allows the next request.
                        if(arrSearch.size() < Constants.PAGECOUNT){
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        }else{
                            loading = false;
                        }

                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // The returned view carries its Dialog as its tag, so the click listener can
                    // dismiss the dialog from the view alone.
                    alertDialogView = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    alertDialogView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((Dialog) view.getTag()).dismiss();
                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((Dialog) view.getTag()).dismiss();

                                }
                            });
                    break;
                case PHP_ERROR:
                    // Shows the server's own message instead of a fixed text.
                    alertDialogView = Utils.warningAlertDialog(mContext, msg);
                    alertDialog = (Dialog) alertDialogView.getTag();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // When the server rejects the access token, the user is logged out and
                            // sent to the home page, but only after this dialog is dismissed.
                            if(resultStr.equalsIgnoreCase("Access Token invalid")){
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    alertDialogView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((Dialog) view.getTag()).dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A task that has been replaced by a newer one must not touch shared state. The
            // current first-page task only hides its progress, while the current page task undoes
            // its pageNo increment and frees loading for a retry.
            if (this == getAllRecipesTask) {
                if (showFullscreenProgress) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    loading = false;
                    pageNo--;
                }
            }
        }
    }
}
