/*
 * Shows a paged list of recipe videos with their YouTube view counts. onCreateView reads user
 * settings from shared preferences, sets up the list and adapter, and starts a background task for
 * page 1. A scroll listener starts the next page when the last row comes into view. Each task
 * posts the user, token, veg filter, platform and page number to the recipe server, fills the
 * shared arrLatest list, then asks the YouTube Data API for statistics of those video ids. The
 * loading flag and pageNo are shared by the scroll listener and the task, and onPause and onResume
 * cancel and restart an unfinished task.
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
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
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.com.google.common.base.Joiner;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.VideosRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends Fragment {
    /**
     * Most recently started task. onPause cancels it if unfinished, and onResume uses isCancelled
     * to decide whether to run the same page again.
     */
    GetVideoListAsynctask getVideoListTask;
    SharedPreferences sharedpreferences;

    private ActionBar actionBar;
    RecyclerView popularList;
    VideosRecyclerAdapter adapter;
    /**
     * isVegStr is computed once in onCreateView and sent unchanged with every page request.
     */
    String accessToken, userName, platform, isVegStr;
    Boolean isLoggedInFlag, isVeg, isNonVeg;

    RelativeLayout progressLayout, noRecipesLayout;
    TextView progressTV, noItemTV;
    Typeface type;

    LinearLayoutManager mLayoutManager;
    /**
     * While true, the scroll listener starts no fetch. It is set when a page is requested and
     * cleared in onPostExecute after a full page or a failed paged fetch. It stays true after a
     * short page, so no further pages are asked for.
     */
    private boolean loading = false;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Page sent to the server, starting at 1. It is incremented before each paged request and
     * decremented again if that request fails.
     */
    int pageNo = 1;
    /**
     * Filled by the background task and handed to the adapter. doInBackground clears it before
     * each response is parsed, so it holds only the latest response's recipes, not all pages so
     * far.
     */
    ArrayList<BeanRecipes> arrLatest = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.latest, container, false);

        // A screen-view hit is sent each time the view is created, not only on the first visit.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Videos");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - Videos");

        popularList = (RecyclerView) view.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        noRecipesLayout = (RelativeLayout) view.findViewById(R.id.noRecipesLayout);

        // Preferences are read once here. Only the logged-in flag is read again in onResume.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        platform = sharedpreferences.getString("platform", "");

        mLayoutManager = new LinearLayoutManager(getActivity());
        popularList.setLayoutManager(mLayoutManager);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);

        // Neither or both flags give "Both", only isVeg gives "Y", and only isNonVeg gives "N".
        // For example, isVeg true and isNonVeg false gives "Y".
        if (isVeg == false && isNonVeg == false)
            isVegStr = "Both";
        else if (isVeg == true && isNonVeg == true)
            isVegStr = "Both";
        else if (isVeg)
            isVegStr = "Y";
        else
            isVegStr = "N";

        // The adapter gets the same list object that the task later clears and refills.
        adapter = new VideosRecyclerAdapter(getActivity(), arrLatest, userName, accessToken, isLoggedInFlag, platform);
        popularList.setAdapter(adapter);

        // The first load passes true so the progress overlay is shown. Paged loads pass false.
        // doInBackground reads the parameters by position: URL, veg filter, page number.
        getVideoListTask = new GetVideoListAsynctask(getActivity(), true);
        getVideoListTask.execute(URLS.GET_RECIPE_VIDEOS_URL, isVegStr, "" + pageNo);

        popularList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls (dy > 0) can trigger pagination.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Worked case: 5 children visible, first visible position 15, 20 items in
                        // total. 5 + 15 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            // Do pagination.. i.e. fetch new data
                            pageNo = pageNo + 1;

                            getVideoListTask = new GetVideoListAsynctask(getActivity(), false);
                            getVideoListTask.execute(URLS.GET_RECIPE_VIDEOS_URL, isVegStr, "" + pageNo);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a login state that changed while this fragment was not resumed, and passes it
        // to the adapter.
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        adapter.changeLoginflag(isLoggedInFlag);
        // Only a task that onPause cancelled is rerun, with its own showProgress value and the
        // current pageNo. A finished task is not repeated.
        if (getVideoListTask != null && getVideoListTask.isCancelled()) {
            getVideoListTask = new GetVideoListAsynctask(getActivity(), getVideoListTask.showProgress);
            getVideoListTask.execute(URLS.GET_RECIPE_VIDEOS_URL, isVegStr, "" + pageNo);
        }
        // The cast requires the host activity to be a LandingScreen; any other host throws
        // ClassCastException here.
        LandingScreen landingScreen = (LandingScreen) getActivity();
        landingScreen.changeToolBarTitle("Videos");
        landingScreen.setDRAWER_POSITION(R.id.nav_videos);
        landingScreen.toolbarIconsVisibility(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the request. AsyncTask then skips onPostExecute, so loading
        // and pageNo keep their values until onResume starts the task again.
        if (getVideoListTask != null && getVideoListTask.getStatus() != AsyncTask.Status.FINISHED)
            getVideoListTask.cancel(true);
    }

    public class GetVideoListAsynctask extends AsyncTask<String, Void, String> {
        Boolean showProgress;
        Context mContext;
        JSONObject jObject;
        /**
         * Set on each return path of doInBackground and read by onPostExecute to choose what to
         * show.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;

        public Constants.ServerResult getResult() {
            return result;
        }

        GetVideoListAsynctask(Context context, Boolean showPrgs) {
            mContext = context;
            showProgress = showPrgs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before executing doInBackground()
            // update your views

            if (showProgress)
                progressLayout.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... arg) {

            // With no connection, no request is made and the task ends with NO_NETWORK_CONNECTION.
            if (Utils.isConnected(mContext) == false) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();

            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("isVeg", arg[1]);
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("pageNo", arg[2]);

            // The log copy leaves out accessToken. The map sent to the server is not changed.
            if (Constants.SHOW_LOG) {
                // the access token is left out of the log
                HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                loggedPairs.remove("accessToken");
                Log.e(Constants.TAG, "GetVideoListAsynctask nameValuePairs: " + loggedPairs.toString());
            }

            // arg[0] is the endpoint URL passed in by execute.
            HTTPPostNewRequest posrtRequest = new HTTPPostNewRequest(arg[0], nameValuePairs);

            try {
                JsonResponse = posrtRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetVideoListAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;

                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetVideoListAsynctask:  localException "
                        + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetVideoListAsynctask JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();

                // Building a JSONObject throws JSONException for a body that is not a JSON object.
                // That is reported as SERVER_CONNECTION_ERROR in the catch below.
                jObject = new JSONObject(JsonResponse);
                // The list is cleared before the error code is checked, so a server error also
                // leaves it empty.
                arrLatest.clear();
                if (parser.getErrorCode() == 1) {
                    // SUCCESS is set before the YouTube call. If that call throws an IOException,
                    // the result stays SUCCESS and the recipes are shown without view counts.
                    result = Constants.ServerResult.SUCCESS;
                    arrLatest.addAll(parser.parseRecipeVideos());

                    // The request initializer does nothing. The root URL comes from the system
                    // property hungryaar.youtubeRootUrl if it is set, otherwise from the library
                    // default.
                    YouTube youtube = new YouTube.Builder( new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest request) throws IOException {

                        }
                    }).setRootUrl(System.getProperty("hungryaar.youtubeRootUrl", YouTube.DEFAULT_ROOT_URL)).build();

                    // Asking only for the "statistics" part keeps the response to view-count data.
                    YouTube.Videos.List videoRequest = youtube.videos().list("statistics");

                    ArrayList<String> arrVideoId = new ArrayList<>();
                    for (int i = 0; i < arrLatest.size(); i++)
                        arrVideoId.add(arrLatest.get(i).getVideoId());

                    // All ids go in one request as a comma-separated list, for example "a,b,c", in
                    // arrLatest order.
                    videoRequest.setId(Joiner.on(',').join(arrVideoId));
                    // The fields filter limits the response to the id and statistics of each item,
                    // which is all the loop below reads.
                    videoRequest.setFields("items(id,statistics)");
                    videoRequest.setKey("YOUR_YOUTUBE_API_KEY");

                    VideoListResponse listResponse = videoRequest.execute();

                    List<Video> videoList = listResponse.getItems();
                    BigInteger viewsCount = new BigInteger("0");

                    if (videoList != null && videoList.size() > 0) {

                        // View counts are matched to recipes by video id. Recipes with no
                        // returned item keep whatever count they already had.
                        for (int i = 0; i < videoList.size(); i++) {
                            // The count is a BigInteger and is stored on the recipe as text
                            // through string concatenation.
                            viewsCount = videoList.get(i).getStatistics().getViewCount();
                            for (int j = 0; j < arrLatest.size(); j++) {
                                // Each returned item is compared with every recipe, so work grows
                                // with items × recipes. Recipes that share a video id all get the
                                // same count.
                                if (videoList.get(i).getId() != null && videoList.get(i).getId().equals(arrLatest.get(j).getVideoId()))
                                    arrLatest.get(j).setVideoViewsCount(viewsCount + "");
                            }
                        }
                    }
                    // The server message is returned even on success; the SUCCESS case in
                    // onPostExecute does not use it.
                    return parser.getErrorMessage();

                } else {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetVideoListAsynctask: Failed");
                    // The server's own error message is returned so onPostExecute can show it in
                    // the dialog.
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            }   catch (JSONException jSONException) {
                if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetVideoListAsynctask: Couldn't get any data from the url JSON EXCEPTION"
                        + jSONException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            } catch (IOException e) {
                // Once result is SUCCESS, an IOException keeps that result and returns the server
                // message, so the parsed recipes are still shown. Before that point, an
                // IOException counts as a connection error.
                if (result == Constants.ServerResult.SUCCESS)
                    return parser.getErrorMessage();
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            // after executing doInBackground()
            // update your views

            if (showProgress)
                progressLayout.setVisibility(View.GONE);

            // A failed paged fetch (showProgress false) undoes its page increment and clears
            // loading so a later scroll can retry. For example, pageNo 3 fails, goes back to 2,
            // and the next trigger asks for 3 again. A failed first load changes neither value.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
                pageNo--;
                loading = false;
            }

            switch (getResult()) {

                case SUCCESS:
                    // The empty-state message is shown only for page 1. An empty later page takes
                    // the else branch, where a size of 0 is below PAGECOUNT and pagination stops.
                    if (arrLatest.size() == 0 && pageNo == 1) {
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No video available now");
                        popularList.setVisibility(View.GONE);
                    } else {
                        noRecipesLayout.setVisibility(View.GONE);
                        popularList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrLatest);

                        // A page shorter than PAGECOUNT is treated as the last one: the adapter's
                        // loading status is turned off and loading stays true, so scrolling
                        // triggers no further fetch. A full page clears loading so the next page
                        // can load.
                        if (arrLatest.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            loading = false;
                        }
                    }
                    break;

                // Utils.warningAlertDialog returns a TextView whose tag is its Dialog, as each
                // click handler assumes. Tapping the message dismisses the dialog.
                case NO_NETWORK_CONNECTION: {
                    TextView messageTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    messageTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog1 = (Dialog) v.getTag();
                            dialog1.dismiss();
                        }
                    });
                }
                break;

                case SERVER_CONNECTION_ERROR: {
                    TextView messageTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    messageTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog1 = (Dialog) v.getTag();
                            dialog1.dismiss();
                        }
                    });
                }
                break;

                // Shows the server's message. When the dialog is dismissed and the message equals
                // "Access Token invalid", ignoring case, the user is logged out and sent to the
                // home page.
                case PHP_ERROR: {
                    TextView messageTV = Utils.warningAlertDialog(mContext, resultStr);
                    Dialog dialog = (Dialog) messageTV.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    messageTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog1 = (Dialog) v.getTag();
                            dialog1.dismiss();
                        }
                    });
                }
                break;

                case TIME_OUT_ERROR: {
                    // A timeout gets its own message but is otherwise handled like the other
                    // errors: the dialog closes on tap, and for paged fetches pageNo and loading
                    // were already reset above.
                    TextView messageTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    messageTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog1 = (Dialog) v.getTag();
                            dialog1.dismiss();
                        }
                    });
                }
                break;
            }
        }
    }
}
