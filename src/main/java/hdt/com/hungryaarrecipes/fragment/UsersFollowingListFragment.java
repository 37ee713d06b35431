/*
 * Shows a paged list of the accounts a target user follows, fetched one page at a time by a
 * background task and shown in a RecyclerView. onCreateView reads the target user from the
 * fragment arguments and the viewer's credentials from shared preferences, then requests page 1. A
 * scroll listener requests the next page when the last row comes into view. The task posts to the
 * following-list URL, refills the shared arrAuthor list off the main thread and, in onPostExecute,
 * hands it to the adapter or shows a warning dialog. The pageNo and loading fields are shared by
 * the listener and the task, and onPause and onResume cancel and rerun an unfinished request.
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

import org.json.JSONException;
import org.json.JSONObject;

public class UsersFollowingListFragment extends Fragment {
    Typeface type, type_bold;
    /**
     * Holds only the rows of the most recently fetched page, because the task clears it before
     * adding each response's items; the same list object is handed to the adapter at creation.
     */
    ArrayList<ProfileBean> arrAuthor = new ArrayList<>();
    int pageNo = 1;
    SharedPreferences sharedpreferences;
    String accessToken, userName, platform, userId;
    RecyclerView authorList;
    RelativeLayout progressLayout, noRecipesLayout;
    TextView noItemTV, progressTV;
    GetFollowingListAsynctask getFollowingListTask;
    /**
     * The loading flag blocks further scroll-triggered requests while one is in flight, and stays
     * true after a short page so no more pages are asked for. The isComingFromMessageScr flag
     * decides which host activity this fragment casts to.
     */
    boolean loading = false, isComingFromMessageScr;
    FollowListRecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;
    Boolean isLoggedInFlag;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    String targetUserId, targetUserName, authorFullName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.latest, container, false);
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragments - FollowersList");
        // Fragment arguments must be set, since getArguments() is dereferenced directly; "userId"
        // and "authorEmail" pick whose following list is loaded, and authorFullName builds the
        // toolbar title.
        targetUserId = getArguments().getString("userId");
        targetUserName = getArguments().getString("authorEmail");
        authorFullName = getArguments().getString("authorFullName");
        isComingFromMessageScr = getArguments().getBoolean("isComingFromMessageScr");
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
        // These fallbacks apply when no session is stored; whatever is read is sent with every
        // request and passed to the adapter.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        platform = sharedpreferences.getString("platform", "");
        userId = sharedpreferences.getString("userId", "");
        pageNo = 1;
        mLayoutManager = new LinearLayoutManager(getActivity());
        authorList.setLayoutManager(mLayoutManager);
        // Resetting pageNo and clearing the list means a recreated view always starts again from
        // page 1.
        arrAuthor.clear();

        adapter = new FollowListRecyclerAdapter(getActivity(), arrAuthor, isLoggedInFlag, userName, accessToken, userId);
        authorList.setAdapter(adapter);
        // The list stays hidden until a response succeeds with at least one row; until then the
        // progress overlay or the empty-state layout is what shows.
        authorList.setVisibility(View.GONE);

        getFollowingListTask = new GetFollowingListAsynctask(getActivity(), true);
        // The first request passes showProgress true, so the task shows the progress overlay and
        // does not roll pageNo back if it fails.
        getFollowingListTask.execute(new String[]{URLS.GET_USERS_FOLLOWING_LIST_URL, pageNo + ""});

        authorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // With 10 rows loaded, the first visible at position 6 and 4 on screen, 4
                        // + 6 >= 10, so page 2 is requested and loading blocks repeats until the
                        // response arrives.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pageNo++;
                            getFollowingListTask = new GetFollowingListAsynctask(getActivity(), false);
                            getFollowingListTask.execute(new String[]{URLS.GET_USERS_FOLLOWING_LIST_URL, pageNo + ""});
                        }
                    }
                }
            }
        });
        // A tapped row passes its user id and email to whichever host activity was chosen by
        // isComingFromMessageScr; the cast fails if the fragment sits in a different activity.
        adapter.setOnAuthorDetailsClickListener(new FollowListRecyclerAdapter.AuthorDetailsListener() {
            @Override
            public void onDetailsClick(String userId, String emailId) {
                if(isComingFromMessageScr)
                {
                    ((MessageDetails) getActivity()).changeToUserProfile(userId, emailId);
                }else{
                    ((AuthorDetails) getActivity()).changeToAuthorDetails(userId, emailId);
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this fragment restores the "'s Following" title,
        // hides the toolbar image and resets the host's static flag.
        if(isComingFromMessageScr)
        {
            MessageDetails.isMessageDetails = false;
            ((MessageDetails) getActivity()).changeToolBarTitle(authorFullName +"'s Following");
            ((MessageDetails) getActivity()).hideToolbarImg();
        }else{
            AuthorDetails.isAuthorMessageDetails = false;
            ((AuthorDetails) getActivity()).changeToolBarTitle(authorFullName +"'s Following");
            ((AuthorDetails) getActivity()).hideToolbarImg();
        }
        // A task cancelled in onPause never reaches onPostExecute, so pageNo and loading still
        // describe that request; an AsyncTask can run only once, so a new one refetches the same
        // page with the same showProgress.
        if (getFollowingListTask != null && getFollowingListTask.isCancelled()) {
            getFollowingListTask = new GetFollowingListAsynctask(getActivity(), getFollowingListTask.showProgress);
            getFollowingListTask.execute(new String[]{URLS.GET_USERS_FOLLOWING_LIST_URL, pageNo + ""});
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) also interrupts the worker thread, so a request still waiting on the
        // network is abandoned.
        if (getFollowingListTask != null && getFollowingListTask.getStatus() != AsyncTask.Status.FINISHED)
            getFollowingListTask.cancel(true);
    }

    /**
     * Runs one page request: params[0] is the URL and params[1] the page number as a string; the
     * outcome is recorded in result, and the returned string is the server's message.
     */
    public class GetFollowingListAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        Boolean showProgress;
        JSONObject jObject;

        GetFollowingListAsynctask(Context context, Boolean showProgress) {
            mContext = context;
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
            // Without a connection no request is made; onPostExecute reads the result code and
            // shows the network warning.
            if (!Utils.isConnected(mContext)) {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("targetUserId", targetUserId);
            nameValuePairs.put("targetUserName", targetUserName);
            nameValuePairs.put("pageNo", params[1]);
            HTTPPostNewRequest requestObj = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "GetFollowingListAsynctask nameValuePairs: " + nameValuePairs);
            try {
                // A timeout is told apart from other failures so each gets its own warning text.
                JsonResponse = requestObj.ExecPOSTRequest();
            } catch (SocketTimeoutException tException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowingListAsynctask : timeOutException");
                this.result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowingListAsynctask:  localException " + e.getMessage());
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // Cleared only once a response has arrived, so a request that fails before this keeps
            // the previous page's rows.
            arrAuthor.clear();
            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowingListAsynctask JsonResponse: " + JsonResponse);
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // Error code 1 means success; any other code becomes PHP_ERROR, and the parser's
                // error message is returned for the dialog.
                if (jsonParser.getErrorCode() == 1) {
                    this.result = Constants.ServerResult.SUCCESS;
                    arrAuthor.addAll(jsonParser.parseFollowingList());
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetFollowingListAsynctask: Failed");
                    this.result = Constants.ServerResult.PHP_ERROR;
                }
                return jsonParser.getErrorMessage();
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetFollowingListAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                // Malformed JSON is reported to the user the same way as a failed connection.
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            if (showProgress)
                progressLayout.setVisibility(View.GONE);
            // Rolls back a failed scroll-triggered page, for example pageNo 3 goes back to 2 and
            // loading is cleared, so the next scroll asks for page 3 again; the first load keeps
            // pageNo at 1.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }
            switch (getResult()) {

                case SUCCESS:
                    // The empty-state message appears only when page 1 has no rows; an empty later
                    // page takes the else branch, where its size is below PAGECOUNT and paging
                    // stops.
                    if (arrAuthor.size() == 0 && pageNo == 1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("Not Following anyone");
                        authorList.setVisibility(View.GONE);
                    } else {
                        noRecipesLayout.setVisibility(View.GONE);
                        authorList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrAuthor);
                        // A page with fewer than Constants.PAGECOUNT rows is taken as the last
                        // one: the adapter's loading indicator is switched off and loading stays
                        // true, so the listener never requests another page.
                        if (arrAuthor.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            loading = false;
                        }
                    }
                    break;

                case NO_NETWORK_CONNECTION:
                    // The helper returns a TextView whose tag holds its Dialog, which is how the
                    // click handler finds the dialog to dismiss.
                    TextView warningTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    warningTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    warningTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    warningTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // The server's own message is shown as the dialog text.
                    warningTV = Utils.warningAlertDialog(mContext, resultStr);
                    Dialog dialog = (Dialog) warningTV.getTag();
                    // When the message equals "Access Token invalid", ignoring case, dismissing
                    // the dialog logs the user out and opens the home page.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    warningTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;
                case TIME_OUT_ERROR:
                    warningTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    warningTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = (Dialog) v.getTag();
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
