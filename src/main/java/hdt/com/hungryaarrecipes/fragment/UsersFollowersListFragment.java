/*
 * Shows a paged list of the followers of the user whose id arrives in the fragment arguments,
 * inside either a MessageDetails or an AuthorDetails host activity. onCreateView reads the
 * arguments and the saved login from shared preferences, wires a FollowListRecyclerAdapter to the
 * shared arrAuthor list and starts page 1 with a visible progress layout. A scroll listener asks
 * for each further page when the last row comes into view, guarded by the loading flag and pageNo.
 * Each GetFollowersListAsynctask posts the credentials and page number, refills arrAuthor in the
 * background, then in onPostExecute shows an error dialog, an empty state or the new rows. onPause
 * cancels a running request and onResume repeats it for the same page.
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

import hdt.com.hungryaarrecipes.AuthorDetails;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.FollowListRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
import hdt.com.hungryaarrecipes.message.MessageDetails;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersFollowersListFragment extends Fragment {
    SharedPreferences sharedpreferences;
    String accessToken, userName, platform;
    Boolean isLoggedInFlag;

    TextView progressTV, noItemTV;
    RelativeLayout progressLayout, noRecipesLayout;
    Typeface type, type_bold;
    RecyclerView authorList;
    /**
     * Set true while a next page is in flight, or once a short page shows the end has been
     * reached; the scroll listener starts no request while it is true.
     */
    private boolean loading = false;

    /**
     * Shared between the UI and the background task: doInBackground clears it and refills it with
     * only the page just fetched, and onPostExecute hands it to the adapter.
     */
    ArrayList<ProfileBean> arrAuthor = new ArrayList<>();
    FollowListRecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    GetFollowersListAsynctask getFollowersListTask;

    /**
     * Page last requested; starts at 1, is raised before each scroll load and lowered again if
     * that load fails.
     */
    int pageNo = 1;

    String targetUserId, targetUserName;
    String userId;
    /**
     * Chooses which host activity getActivity() is cast to, both in the row click listener and in
     * the toolbar calls of onResume.
     */
    boolean isComingFromMessageScr;

    String authorFullName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.latest, container, false);

        // Arguments must be set by the caller, since a null from getArguments() would throw here.
        // The value under the authorEmail key is later sent to the server as targetUserName.
        targetUserId = getArguments().getString("userId");
        targetUserName = getArguments().getString("authorEmail");
        authorFullName = getArguments().getString("authorFullName");
        isComingFromMessageScr = getArguments().getBoolean("isComingFromMessageScr");

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragments - FollowersList");
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        authorList = (RecyclerView) view.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        noItemTV.setTypeface(type);
        noRecipesLayout = (RelativeLayout) view.findViewById(R.id.noRecipesLayout);

        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // Missing preference values fall back to guest defaults, so requests still carry a
        // userName and accessToken when nobody is logged in.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        platform = sharedpreferences.getString("platform", "");
        userId = sharedpreferences.getString("userId", "");

        // Reset here because onCreateView runs again when the view is recreated while the fragment
        // instance and its fields survive.
        pageNo = 1;
        arrAuthor.clear();


        mLayoutManager = new LinearLayoutManager(getActivity());
        authorList.setLayoutManager(mLayoutManager);


        adapter = new FollowListRecyclerAdapter(getActivity(), arrAuthor, isLoggedInFlag, userName, accessToken, userId);
        authorList.setAdapter(adapter);
        // The list stays hidden until the first successful response decides between showing it and
        // showing the empty-state layout.
        authorList.setVisibility(View.GONE);

        // The first page passes true, so its task shows and later hides the progress layout and
        // never rolls back pageNo on failure.
        getFollowersListTask = new GetFollowersListAsynctask(getActivity(),true);
        getFollowersListTask.execute(URLS.GET_USERS_FOLLOWERS_LIST_URL, pageNo + "");

        // Load the next page once the user scrolls down to the end of the list
        authorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load; dy is zero or negative when the list
                // is laid out or scrolled up.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Example: first visible position 15 plus 5 children reaches an item count
                        // of 20, so page 2 is requested. loading is set before the task starts so
                        // further scroll events during the request are ignored.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pageNo++;
                            getFollowersListTask = new GetFollowersListAsynctask(getActivity(), false);
                            getFollowersListTask.execute(URLS.GET_USERS_FOLLOWERS_LIST_URL, pageNo + "");
                        }
                    }
                }
            }
        });

        adapter.setOnAuthorDetailsClickListener(new FollowListRecyclerAdapter.AuthorDetailsListener() {
            @Override
            public void onDetailsClick(String authorId, String authorName) {

                // A row click hands the author id and name to the host activity, which must be the
                // type matching isComingFromMessageScr or the cast throws ClassCastException.
                if(isComingFromMessageScr)
                    ((MessageDetails) getActivity()).changeToUserProfile(authorId, authorName);
                else
                    ((AuthorDetails) getActivity()).changeToAuthorDetails(authorId, authorName);

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page cancelled in onPause is requested again.
        if (getFollowersListTask != null && getFollowersListTask.isCancelled()) {
            getFollowersListTask = new GetFollowersListAsynctask(getActivity(), getFollowersListTask.showProgress);
            getFollowersListTask.execute(URLS.GET_USERS_FOLLOWERS_LIST_URL, pageNo + "");
        }
        if (isComingFromMessageScr) {
            // The host's static flag is cleared and its toolbar is retitled with the author's full
            // name each time the fragment comes back to the front.
            MessageDetails.isMessageDetails = false;
            ((MessageDetails) getActivity()).changeToolBarTitle(authorFullName+"'s Followers");
            ((MessageDetails) getActivity()).hideToolbarImg();

        } else {
            AuthorDetails.isAuthorMessageDetails = false;
            ((AuthorDetails) getActivity()).changeToolBarTitle(authorFullName+"'s Followers");
            ((AuthorDetails) getActivity()).hideToolbarImg();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an unfinished task is cancelled; cancel(true) may interrupt the POST, and onResume
        // checks isCancelled to decide whether to retry.
        if (getFollowersListTask != null && getFollowersListTask.getStatus() != AsyncTask.Status.FINISHED)
            getFollowersListTask.cancel(true);
    }

    /**
     * Takes the URL as param[0] and the page number as a string in param[1]. It records the
     * outcome in result and returns the server's error message, or null for local failures.
     */
    public class GetFollowersListAsynctask extends AsyncTask<String, Void, String> {

        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        Context mContext;
        /**
         * True only for the initial load; it decides whether the progress layout is used and
         * whether a failure rolls back pageNo.
         */
        Boolean showProgress;

        GetFollowersListAsynctask(Context cont, Boolean showProgress) {
            this.mContext = cont;
            this.showProgress = showProgress;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showProgress) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... param) {


            // Without a connection no request is made and the list is left untouched.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            Map<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("targetUserId", targetUserId);
            nameValuePairs.put("targetUserName", targetUserName);
            nameValuePairs.put("pageNo", param[1]);

            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(param[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "GetFollowersListAsynctask targetUserId: " + targetUserId + ", pageNo: " + param[1]);

            String response = "";
            try {
                        // A socket timeout is reported as TIME_OUT_ERROR, separately from every
                        // other exception, which becomes SERVER_CONNECTION_ERROR.
                        response = httpPostNewRequest.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowersListAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowersListAsynctask:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // Cleared only after a response has arrived, so a failed network call keeps the
            // previous page's entries.
            arrAuthor.clear();
            JsonParser parser = new JsonParser(response);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowersListAsynctask JsonResponse: " + response);

                parser.parserResponseHeader();
                // Parsing the whole response as a JSONObject throws JSONException for a body that
                // is not a JSON object, sending it to the catch below as SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(response);
                // An error code of 1 is the only success value; any other code makes the server's
                // error message the task result for the PHP_ERROR dialog.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    ArrayList<ProfileBean> arrTemp = parser.parseFollowerList();
                    arrAuthor.addAll(arrTemp);

                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetFollowersListAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowersListAsynctask: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            return parser.getErrorMessage();
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            if(showProgress) {
                progressLayout.setVisibility(View.GONE);
            }
            // A failed scroll load undoes its pageNo increment and clears loading, so the next
            // downward scroll to the end asks for the same page again; for example, a failed page
            // 3 sets pageNo back to 2.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }

            TextView errorTv = null;
            // Each error case shows a warning dialog. The returned TextView carries that Dialog as
            // its tag, which the click listener casts back in order to dismiss it.
            switch (getResult()) {

                case NO_NETWORK_CONNECTION:
                    errorTv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    errorTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    errorTv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    errorTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    errorTv = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) errorTv.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    errorTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    errorTv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    errorTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SUCCESS:
                    // An empty first page shows the empty state. An empty later page falls to the
                    // else branch, where its size of zero ends paging.
                    if (arrAuthor.size() == 0 && pageNo == 1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Followers Found");

                        authorList.setVisibility(View.GONE);
                    } else {
                        noRecipesLayout.setVisibility(View.GONE);
                        authorList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrAuthor);

                        // A page shorter than Constants.PAGECOUNT is taken as the last one: the
                        // adapter's loading row is turned off and loading stays true so no more
                        // pages are requested. A full page clears loading to allow the next.
                        if (arrAuthor.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else
                            loading = false;
                    }
                    break;

                default:
                    break;
            }

        }
    }
}
