/*
 * Shows a paged two-column wall of recipes fetched from the server by POST, and pops up a one-time
 * promotion dialog built from the fragment's arguments. onCreateView reads preferences and
 * arguments, builds the grid and adapter, and starts page 1. A scroll listener starts each later
 * page when the last item comes into view. GetMyWallAsynctask posts each request off the main
 * thread and parses the reply into myWallObj; back on the main thread it hands the list to the
 * adapter or shows an error dialog. The fragment and its task share pageNo, loading, isLatest and
 * myWallObj, and onPause and onResume cancel and restart an unfinished request.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.MyWallRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.MyWallBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWall extends Fragment {
    RecyclerView popularList;
    TextView progressTV;
    TextView notFollowingTV;
    TextView startFollowingTV;

    private ActionBar actionBar;
    Typeface type;

    Typeface type_bold;
    RelativeLayout progressLayout;
    RelativeLayout noRecipesLayout;

    GetMyWallAsynctask getWallPostAsynctask;
    /**
     * Page number of the most recent request, starting at 1. The scroll listener raises it before
     * a request, doInBackground sets it again from the request's own argument, and onPostExecute
     * lowers it when a scroll-triggered page fails.
     */
    int pageNo = 1;

    MyWallRecyclerAdapter adapter;

    /**
     * Holds only the page last parsed, because each response replaces this bean before parsing.
     */
    MyWallBean myWallObj = new MyWallBean();

    SharedPreferences sharedpreferences;
    String accessToken, userName, platform;
    Boolean isLoggedInFlag;
    Boolean isVeg, isNonVeg;
    String isVegStr;
    /**
     * Sent to the server and set from the page-1 response. "Y" picks getArrLatest over getArrWall
     * and makes item 0 span both grid columns.
     */
    String isLatest = "N";
    /**
     * Blocks overlapping page requests: true while a page is in flight, and also once a page comes
     * back shorter than Constants.PAGECOUNT, which stops further paging.
     */
    private boolean loading = false;

    GridLayoutManager mLayoutManager;

    /**
     * Promotion data from the fragment arguments, passed to promotionAlert on a successful load.
     */
    String titlegcm;
    int gcmType;
    String description;
    String sample_url;
    String targetId;

    int totalItemCount, visibleItemCount, pastVisiblesItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.my_wall, container, false);

        // The fragment must be given an arguments Bundle, because these calls dereference it
        // directly; missing keys give null strings and gcmType 0.
        description = getArguments().getString("description");
        titlegcm = getArguments().getString("title");
        sample_url = getArguments().getString("sample_url");
        targetId = getArguments().getString("targetId");
        gcmType = getArguments().getInt("gcmType");

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - My Wall");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        popularList = (RecyclerView) v.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);

        progressTV = (TextView) v.findViewById(R.id.progressTV);

        notFollowingTV = (TextView) v.findViewById(R.id.notFollowingTV);
        startFollowingTV = (TextView) v.findViewById(R.id.startFollowingTV);

        noRecipesLayout = (RelativeLayout) v.findViewById(R.id.noRecipesLayout);

        // Session values come from the private preference file; when absent, guest defaults are
        // used for token and user name, false for the flags, and an empty platform.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);

        platform = sharedpreferences.getString("platform", "");

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // With isLatest "Y" the first item fills both columns and the rest take one column each;
        // otherwise every item takes one of the two columns.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isLatest.equalsIgnoreCase("Y"))
                    return position == 0 ? 2 : 1;
                else
                    return 1;
            }
        });
        popularList.setLayoutManager(mLayoutManager);

        // The space is 2 pixels; SpacesItemDecoration shows how it is split.
        popularList.addItemDecoration(new SpacesItemDecoration(2));


        progressTV.setTypeface(type);

        notFollowingTV.setTypeface(type);
        startFollowingTV.setTypeface(type);

        pageNo = 1;

        // Maps the two diet flags to the isVeg request value: neither or both give "Both", only
        // veg gives "Y", only non-veg gives "N".
        if ((!isVeg) && (!isNonVeg))
            isVegStr = "Both";
        else if ((isVeg) && (isNonVeg))
            isVegStr = "Both";
        else if (isVeg)
            isVegStr = "Y";
        else
            isVegStr = "N";

        myWallObj = new MyWallBean();

        // The adapter starts with the list of a fresh bean and is later filled through changeData.
        adapter = new MyWallRecyclerAdapter(getActivity(), myWallObj.getArrWall(), userName, accessToken, isLoggedInFlag, platform);

        popularList.setAdapter(adapter);

        // Page 1 is loaded with the progress overlay. Later pages pass false, so no overlay is
        // shown and a failure rolls the page back.
        getWallPostAsynctask = new GetMyWallAsynctask(getActivity(), true);
        getWallPostAsynctask.execute(URLS.GET_MY_WALL_URL, isVegStr, String.valueOf(pageNo));

        // Opens the authors screen through the host activity, which must be a LandingScreen for
        // this cast to succeed.
        startFollowingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingScreen) getActivity()).ChangeToFragmentFromMenuItem(R.id.nav_authors);
            }
        });

        popularList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // True once the last item is on screen. For example, with 10 items, the
                        // first visible at position 6 and 4 children laid out, 4 + 6 >= 10 starts
                        // the next page. loading is set before the request so later scroll events
                        // do not start the same page twice.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pageNo = pageNo + 1;

                            getWallPostAsynctask = new GetMyWallAsynctask(getActivity(), false);
                            getWallPostAsynctask.execute(URLS.GET_MY_WALL_URL, isVegStr, String.valueOf(pageNo));
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Gives each cell half the space on its left and right, so two neighbouring cells are
     * separated by the full space, plus a full space below. Only positions 0 and 1, the top row of
     * the two-column grid, also get a top gap. With space 2, each cell gets 1 px on each side and
     * 2 px below.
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

            if ((parent.getChildPosition(view) == 0)
                    || (parent.getChildPosition(view) == 1))
                outRect.top = space;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login may have changed while the fragment was away, so the flag is reread and pushed to
        // the adapter.
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        adapter.changeLoginflag(isLoggedInFlag);
        LandingScreen activity = (LandingScreen) getActivity();
        activity.changeToolBarTitle("Home");
        activity.toolbarIconsVisibility(true, false);
        activity.setDRAWER_POSITION(R.id.nav_dashboard);
        activity.setBottonTabBarVisibility(View.VISIBLE);

        // A pending favourite change is held in two static fields, with -1 meaning none. It is
        // applied to the adapter and then reset, so it is applied only once.
        if ((Constants.SELECTED_ADAPTER_POS != -1) && (Constants.FAV_BUTTON_STATUS != -1)) {
            adapter.changeFavStatus(Constants.SELECTED_ADAPTER_POS, Constants.FAV_BUTTON_STATUS);
            Constants.SELECTED_ADAPTER_POS = -1;
            Constants.FAV_BUTTON_STATUS = -1;
        }

        // A page request cancelled in onPause is started again for the same page.
        if (getWallPostAsynctask != null && getWallPostAsynctask.isCancelled()) {
            getWallPostAsynctask = new GetMyWallAsynctask(getActivity(), getWallPostAsynctask.showProgress);
            getWallPostAsynctask.execute(URLS.GET_MY_WALL_URL, isVegStr, String.valueOf(pageNo));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling with interruption stops the request. AsyncTask then skips onPostExecute for
        // it, so loading and pageNo keep their values for the restart in onResume.
        if (getWallPostAsynctask != null && getWallPostAsynctask.getStatus() != AsyncTask.Status.FINISHED)
            getWallPostAsynctask.cancel(true);
    }

    /**
     * Runs one page request: a network check and POST in doInBackground, then UI updates in
     * onPostExecute. The outcome kind is kept in result, and the returned string is the server's
     * message, used by the PHP_ERROR dialog.
     */
    public class GetMyWallAsynctask extends AsyncTask<String, Void, String> {

        protected Constants.ServerResult result;

        public Constants.ServerResult getResult() {
            return result;
        }

        String JsonResponse = null;
        JSONObject jObject;

        Context mContext;
        /**
         * True for the first page, where it shows the progress overlay. False marks a
         * scroll-triggered page whose failure is rolled back.
         */
        Boolean showProgress;

        GetMyWallAsynctask(Context context, Boolean showProgress) {
            this.mContext = context;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress)
                progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a connection no request is made and only the result kind is reported.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // Written on the background thread from the request argument, which is the page the
            // caller asked for.
            pageNo = Integer.parseInt(params[2]);
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("isVeg", params[1]);

            nameValuePairs.put("platform", platform);
            nameValuePairs.put("pageNo", params[2]);
            // Sends the current isLatest value; before the first response sets it, the field holds
            // its initial "N".
            nameValuePairs.put("isLatest", isLatest);

            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "MyWall nameValuePairs: " + nameValuePairs);
            // A socket timeout is reported on its own, while every other request failure counts as
            // a connection error.
            try {
                JsonResponse = request.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyWall : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyWall:  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jsonParser = new JsonParser(JsonResponse);
            // Replaced before parsing, so an error response leaves a fresh bean rather than the
            // previous page's data.
            myWallObj = new MyWallBean();
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyWall JsonResponse: " + JsonResponse);

                // A response that is not valid JSON makes parsing throw JSONException, which is
                // reported as a connection error.
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // Error code 1 marks success; any other code is a server-side error whose message
                // is shown to the user.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    myWallObj = jsonParser.parseMyWall(pageNo);
                    // Only page 1 decides the list type, so later pages keep the layout chosen for
                    // the first.
                    if (pageNo == 1)
                        isLatest = myWallObj.getIsLatest();
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MyWall: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyWall: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (showProgress)
                progressLayout.setVisibility(View.GONE);
            // A failed scroll-triggered page is undone: pageNo drops back and loading is cleared,
            // so the next scroll retries the same page. A failed first page keeps pageNo at 1.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }

            switch (getResult()) {
                case SUCCESS:
                    // promotionAlert clears Constants.showDialog, so the promotion is shown at
                    // most once until that flag is set again.
                    if (Constants.showDialog)
                        promotionAlert(titlegcm, sample_url, description, gcmType, targetId);
                    if (isLatest.equalsIgnoreCase("Y")) {
                        // An empty first page shows the no-recipes layout instead of the list; an
                        // empty later page still goes to the adapter.
                        if ((myWallObj.getArrLatest().size() == 0) && (pageNo == 1)) {
                            noRecipesLayout.setVisibility(View.VISIBLE);
                            popularList.setVisibility(View.GONE);
                        } else {
                            noRecipesLayout.setVisibility(View.GONE);
                            popularList.setVisibility(View.VISIBLE);
                            adapter.changeData(myWallObj.getArrLatest(), isLatest);
                            // A full page of at least PAGECOUNT items means more may follow, so
                            // paging stays open. A shorter page is the last one: the adapter's
                            // loading status is turned off and loading stays true to block further
                            // requests.
                            if (myWallObj.getArrLatest().size() >= Constants.PAGECOUNT) {
                                loading = false;
                            } else {
                                adapter.changeLoadingStatus(false);
                                adapter.notifyDataSetChanged();
                                loading = true;
                            }
                        }
                    } else {
                        // Same handling as the latest list, applied to the wall list.
                        if ((myWallObj.getArrWall().size() == 0) && (pageNo == 1)) {
                            noRecipesLayout.setVisibility(View.VISIBLE);
                            popularList.setVisibility(View.GONE);
                        } else {
                            noRecipesLayout.setVisibility(View.GONE);
                            popularList.setVisibility(View.VISIBLE);
                            adapter.changeData(myWallObj.getArrWall(), isLatest);
                            if (myWallObj.getArrWall().size() >= Constants.PAGECOUNT) {
                                loading = false;
                            } else {
                                adapter.changeLoadingStatus(false);
                                adapter.notifyDataSetChanged();
                                loading = true;
                            }
                        }
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tv_connection = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv_connection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each dismiss handler reads the Dialog back from the returned view's
                            // tag, relying on Utils.warningAlertDialog to store it there.
                            android.app.Dialog dialog = (android.app.Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView tv_error = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.app.Dialog dialog = (android.app.Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // Here result is the server message returned by doInBackground, shadowing the
                    // task's result field, which getResult reads.
                    TextView tv_phperror = Utils.warningAlertDialog(mContext, result);
                    android.app.Dialog dialog = (android.app.Dialog) tv_phperror.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // An invalid-token message ends the session once the dialog closes:
                            // the user is logged out and sent to the home page.
                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });

                    tv_phperror.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.app.Dialog dialog = (android.app.Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView tv_timeout = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv_timeout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.app.Dialog dialog = (android.app.Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shows the promotion dialog built from notification data. Clearing Constants.showDialog first
     * stops later loads from showing it again.
     */
    public void promotionAlert(String title, String imgUrl, String description, int notificationType, String targetId) {
        Constants.showDialog = false;
        final android.app.Dialog dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promotion);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        titleTV.setTypeface(type);
        TextView descriptionTV = (TextView) dialog.findViewById(R.id.descriptionTV);
        descriptionTV.setTypeface(type);
        ImageView itemImg = (ImageView) dialog.findViewById(R.id.itemImg);
        final TextView visitWebsiteTV = (TextView) dialog.findViewById(R.id.visitWebsiteTV);
        visitWebsiteTV.setTypeface(type);
        TextView okayTV = (TextView) dialog.findViewById(R.id.okayTV);
        okayTV.setTypeface(type);

        titleTV.setText(title);
        descriptionTV.setText(description);

        // type 10 carries a website link
        if (notificationType == 10)
            visitWebsiteTV.setVisibility(View.VISIBLE);
        else
            visitWebsiteTV.setVisibility(View.GONE);

        // An image path is used only if it is non-null, non-empty and not the text "null", and is
        // resolved against URLS.IMAGE_BASE_URL. Otherwise, and when loading fails, the stub image
        // shows.
        if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null"))
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + imgUrl).placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(itemImg);
        else
            itemImg.setImageResource(R.mipmap.ic_stub);

        visitWebsiteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // targetId is parsed as a URI and handed to any app that handles ACTION_VIEW for
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetId)));
            }
        });

        okayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
