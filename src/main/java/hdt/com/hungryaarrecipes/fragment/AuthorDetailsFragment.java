/*
 * Shows one author's profile and recipes in a two-column grid, fetching them from the server one
 * page at a time as the user scrolls. onCreateView reads the author id and the saved login
 * details, wires up the adapter, and starts the first page request with a progress overlay; the
 * scroll listener requests each later page without the overlay. GetAuthorDetailsAsynctask posts
 * the credentials and page number, parses the reply into a ProfileBean on a background thread, and
 * hands it to the adapter in onPostExecute. The pageNo and loading fields are shared by the
 * listener and the task, and together they decide whether another page may be requested. onPause
 * cancels an unfinished request and onResume restarts a cancelled one for the same page.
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

import hdt.com.hungryaarrecipes.AuthorDetails;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.AuthorsDetailsRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDetailsFragment extends Fragment {
    String authorFullName, authorId;
    RecyclerView authorList;
    Typeface type;
    AuthorsDetailsRecyclerAdapter adapter;
    GridLayoutManager gridLayoutManager;
    /**
     * pageNo is the last page requested, starting at 1. The scroll listener raises it before each
     * request, and onPostExecute lowers it again when a scroll-triggered request fails, so a retry
     * asks for the same page.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems, pageNo = 1;
    /**
     * True while a later page is in flight. It is also left true once a page returns fewer than
     * Constants.PAGECOUNT recipes, which stops the scroll listener from asking for more.
     */
    private boolean loading = false;

    /**
     * The most recent request; onPause and onResume check it to cancel and restart.
     */
    GetAuthorDetailsAsynctask getAuthorDetailsAsynctask;
    TextView progressTV, noItemTV;
    RelativeLayout progressLayout, noRecipesLayout;
    SharedPreferences sharedpreferences;
    String userName, accessToken, platform, userId;
    boolean isLoggedInFlag, isMsgEnabled;
    /**
     * Most recently parsed page, replaced on the background thread in doInBackground and read back
     * in onPostExecute.
     */
    ProfileBean authorDetails = new ProfileBean();
    /** The first page's bean, the one the adapter shows; later pages carry only recipes. */
    ProfileBean authorProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.author_details_fragment, container, false);
        // The arguments bundle must carry authorId and authorFullName; authorId is sent as
        // targetUserId with every page request.
        authorId = getArguments().getString("authorId");
        authorFullName = getArguments().getString("authorFullName");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - AuthorDetailsFragment");
        // Each view creation sends one screen-view hit whose name includes the author's full name.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " Author Details-" + authorFullName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        authorList = (RecyclerView) view.findViewById(R.id.recipeList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) view.findViewById(R.id.noRecipesLayout);

        // Resetting both to -1 clears any pending favourite change, so onResume does not apply an
        // old one to this new list.
        Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS = -1;
        Constants.FAV_BUTTON_STATUS_AUTHOR_DETAILS = -1;
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs",
                Context.MODE_PRIVATE);
        // Missing keys fall back to the guest defaults, which are then posted with every request.
        userName = sharedpreferences.getString("username", "GUEST");
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        platform = sharedpreferences.getString("platform", "");
        userId = sharedpreferences.getString("userId", "");
        isMsgEnabled = sharedpreferences.getBoolean("isMessageEnabled", true);
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);

        // A fresh empty bean and page 1 make the adapter start blank and the first request fetch
        // page one, even when the view is recreated.
        authorDetails = new ProfileBean();
        pageNo = 1;
        adapter = new AuthorsDetailsRecyclerAdapter(getActivity(), authorDetails, isLoggedInFlag, userName, accessToken, userId, isMsgEnabled);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans both columns and every later item takes one, so with 5 items
                // the rows hold 1, 2 and 2 items.
                return (position == 0) ? 2 : 1;
            }
        });
        authorList.setLayoutManager(gridLayoutManager);
        authorList.setAdapter(adapter);
        // true shows the progress overlay and marks this as the first-page request, which
        // onPostExecute treats differently on failure and uses to set authorProfile.
        getAuthorDetailsAsynctask = new GetAuthorDetailsAsynctask(getActivity(), true);
        getAuthorDetailsAsynctask.execute(URLS.GET_AUTHORS_DETAILS_URL, authorId, String.valueOf(pageNo));

        authorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // Fires once the last item is on screen: with 11 items, the first visible
                        // at position 7 and 4 visible, 4 + 7 >= 11 triggers the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the request starts, so further scroll events do nothing
                            // until onPostExecute clears it.
                            loading = true;
                            pageNo = pageNo + 1;
                            // Later pages run without the overlay; the false flag also tells
                            // onPostExecute to undo the page increment if this request fails.
                            getAuthorDetailsAsynctask = new GetAuthorDetailsAsynctask(getActivity(), false);
                            getAuthorDetailsAsynctask.execute(URLS.GET_AUTHORS_DETAILS_URL, authorId, String.valueOf(pageNo));
                        }
                    }
                }
            }
        });

        // Message taps are forwarded to the hosting AuthorDetails activity, so the cast requires
        // this fragment to sit in that activity.
        adapter.setOnMsgClickListener(new AuthorsDetailsRecyclerAdapter.OnMsgSendListener() {
            @Override
            public void onMsgSendClick(String userId, String userName) {
                ((AuthorDetails) getActivity()).changeToMessageDetailsFragment(userId, userName);
            }
        });

        adapter.setOnUpdateClickListner(new AuthorsDetailsRecyclerAdapter.OnUpdateListener() {
            @Override
            public void onUpdateClickListener(int pos) {
                // Code 0 means the viewer followed the author, so the count on the first-page bean
                // goes up by one ("12" becomes "13"). Code 1 means they unfollowed, so it goes
                // down by one, and other codes only refresh the list. This needs authorProfile,
                // which is set only after the first page loads, and a follower count held as
                // integer text.
                switch (pos) {
                    case 0: //follow
                        authorProfile.setFollowerCount(String.valueOf(Integer.parseInt(authorProfile.getFollowerCount()) + 1));
                        break;
                    case 1: //unfollow
                        authorProfile.setFollowerCount(String.valueOf(Integer.parseInt(authorProfile.getFollowerCount()) - 1));
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnArchiveListener(new AuthorsDetailsRecyclerAdapter.ArchiveListener() {
            @Override
            public void onArchiveClick() {
                Activity_Start.archiveRecipes(getActivity(), authorId);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AuthorDetails.isAuthorMessageDetails = false;
        userName = sharedpreferences.getString("username", "GUEST");
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        // A pending favourite change is applied only when both a position and a status are set.
        // Both are then reset to -1, so the change is applied once.
        if (Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS != -1 && Constants.FAV_BUTTON_STATUS_AUTHOR_DETAILS != -1) {
            adapter.changeFavStatus(Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS, Constants.FAV_BUTTON_STATUS_AUTHOR_DETAILS);
            Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS = -1;
            Constants.FAV_BUTTON_STATUS_AUTHOR_DETAILS = -1;
        }
        // The saved login is re-read above and pushed to the adapter, so changes made to it while
        // the fragment was paused reach the list.
        adapter.updateCredentials(isLoggedInFlag, userName, accessToken);
        ((AuthorDetails) getActivity()).changeToolBarTitle(authorFullName + "'s Profile");
        ((AuthorDetails) getActivity()).hideToolbarImg();
        // A cancelled task never reaches onPostExecute, so pageNo and loading keep the values they
        // had when it started. A new task with the same progress flag therefore re-requests that
        // same page.
        if (getAuthorDetailsAsynctask != null && getAuthorDetailsAsynctask.isCancelled()) {
            getAuthorDetailsAsynctask = new GetAuthorDetailsAsynctask(getActivity(), getAuthorDetailsAsynctask.showProgress);
            getAuthorDetailsAsynctask.execute(URLS.GET_AUTHORS_DETAILS_URL, authorId, String.valueOf(pageNo));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling an unfinished request keeps its result from being applied while the fragment
        // is paused; onResume starts it again.
        if (getAuthorDetailsAsynctask != null && getAuthorDetailsAsynctask.getStatus() != AsyncTask.Status.FINISHED) {
            getAuthorDetailsAsynctask.cancel(true);
        }
    }

    public class GetAuthorDetailsAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Outcome of the background work, read by onPostExecute through getResult. The String
         * passed to onPostExecute is only the server message.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        Context mContext;
        /**
         * true for the first page: it shows the overlay, keeps pageNo unchanged on failure, and
         * stores the bean as authorProfile.
         */
        Boolean showProgress;

        GetAuthorDetailsAsynctask(Context c, Boolean showProgress) {
            this.mContext = c;
            this.showProgress = showProgress;
        }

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
            // Each early exit returns null and leaves the reason in result.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // params[0] is the URL, params[1] the author id and params[2] the page number,
            // matching every execute call.
            Map<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("targetUserId", params[1]);
            nameValuePairs.put("pageNo", params[2]);
            nameValuePairs.put("platform", platform);
            if (Constants.SHOW_LOG) {
                // keep the access token out of the log
                Map<String, String> loggedPairs = new HashMap<>(nameValuePairs);
                loggedPairs.put("accessToken", "***");
                Log.e(Constants.TAG, "nameValuePairs: " + loggedPairs.toString());
            }

            // A timeout is reported separately from every other failure to send or read the
            // request.
            HTTPPostNewRequest httpPostRequesty = new HTTPPostNewRequest(params[0], nameValuePairs);
            try {
                JsonResponse = httpPostRequesty.ExecPOSTRequest();
            }  catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorDetailsAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorDetailsAsynctask:  localException"+ localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // Clears the previous page before parsing; the bean reaches the adapter only when the
            // result is SUCCESS.
            authorDetails = new ProfileBean();
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorDetailsAsynctask JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                // Building a JSONObject from the raw reply throws JSONException when the reply is
                // not valid JSON, which maps to SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 means success. Any other code returns the server's message,
                // so onPostExecute can show it.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    authorDetails = parser.parseAuthorDetails(pageNo);
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetAuthorDetailsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (showProgress)
                progressLayout.setVisibility(View.GONE);
            // A failed scroll request gives back its page number and reopens loading, so the next
            // scroll retries the same page. A failed first request leaves pageNo at 1 and loading
            // false.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo = pageNo - 1;
                loading = false;
            }
            switch (getResult()) {
                case SUCCESS:
                    noRecipesLayout.setVisibility(View.GONE);
                    authorList.setVisibility(View.VISIBLE);
                    adapter.changeData(authorDetails, showProgress);
                    if (showProgress)
                        authorProfile = authorDetails;
                    // A page shorter than Constants.PAGECOUNT is treated as the last one: the
                    // adapter's loading status is switched off and loading stays true, so the
                    // scroll listener never asks again. A full page reopens loading.
                    if (authorDetails.getArrRecipes().size() < Constants.PAGECOUNT) {
                        adapter.changeLoadingStatus(false);
                        adapter.notifyDataSetChanged();
                        loading = true;
                    } else {
                        loading = false;
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // Each connection failure shows a warning dialog; the close button's tag holds
                    // the dialog it dismisses.
                    TextView closeButton = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView closeButton1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    closeButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView closeButton2 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    closeButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // For a server-side error, the server's own message is shown. If that message
                    // is "Access Token invalid" in any letter case, dismissing the dialog logs the
                    // user out and opens the home page.
                    TextView closeButton3 = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) closeButton3.getTag()).setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    closeButton3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }
}
