/*
 * Shows the signed-in user's favourite recipes in a two-column grid and lets the user remove one.
 * onCreateView reads the credentials from shared preferences, binds the adapter to the shared list
 * arrFav and starts GetMyFavouriteAsynctask, which refills arrFav in the background and then shows
 * either the grid or an empty-state message. A tap reported by the adapter starts
 * MakeFavoriteAsynctask, which posts an undo for that recipe and, on success, reloads the whole
 * list. Pause and view destruction cancel pending tasks, and onResume restarts a load that was
 * cancelled. Failures become ServerResult values shown in warning dialogs, and an "Access Token
 * invalid" message logs the user out when its dialog is dismissed.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.FavouriteRecyclerAdapter;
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

public class Favourite extends Fragment {

    TextView progressTV,noItemTV;
    RecyclerView favList;
    RelativeLayout progressLayout,noRecipesLayout;
    /**
     * The adapter is handed this same list instance. GetMyFavouriteAsynctask clears and refills
     * it, and MakeFavoriteAsynctask reads recipes from it by position.
     */
    ArrayList<BeanRecipes> arrFav = new ArrayList<BeanRecipes>();
    FavouriteRecyclerAdapter adapter;
    /**
     * The first is the load started from onCreateView or onResume. The second is the reload
     * started after a successful undo. They are held apart so onPause can cancel each one.
     */
    GetMyFavouriteAsynctask getMyFavouriteAsynctask,getMyFavouriteTempAsynctask;
    GridLayoutManager mLayoutManager;
    /**
     * Holds only the most recent undo task, for onPause. makeFavouriteTasks keeps every one
     * started, so onDestroyView can cancel them all.
     */
    MakeFavoriteAsynctask makeFavouriteTask;
    ArrayList<MakeFavoriteAsynctask> makeFavouriteTasks = new ArrayList<MakeFavoriteAsynctask>();
    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreateView and sent with every request from both task classes.
     */
    String accessToken,platform,userName;
    Typeface type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

     /*================Inflating Layout=============*/

        View view = inflater.inflate(R.layout.latest, container, false);

     /*================Initializing views============*/

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - Favourite");
        /*===================Google Analytics========*/
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        // A screen-view hit is sent each time the view is created, not on each resume.
        t.setScreenName(Constants.ANALYTICS_TEST+" " + "Favourites");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        favList = (RecyclerView) view.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        noRecipesLayout=(RelativeLayout)view.findViewById(R.id.noRecipesLayout);
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs",
                Context.MODE_PRIVATE);
        // With nothing stored, the name falls back to "GUEST", the token to a fixed guest literal
        // and the platform to an empty string.
        accessToken=sharedpreferences.getString("accessToken","GUEST9087654312");
        userName=sharedpreferences.getString("username","GUEST");
        platform=sharedpreferences.getString("platform", "");
        // Two columns, matched by the two-item first row that SpacesItemDecoration pads at the
        // top.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        favList.setLayoutManager(mLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(2);
        favList.addItemDecoration(decoration);
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        adapter = new FavouriteRecyclerAdapter(getActivity(), arrFav,userName,accessToken);
        favList.setAdapter(adapter);
        // The grid stays hidden until the load finishes. onPostExecute decides between the grid
        // and the empty-state layout.
        favList.setVisibility(View.GONE);
        getMyFavouriteAsynctask = new GetMyFavouriteAsynctask(getActivity());
        getMyFavouriteAsynctask.execute(URLS.GET_MYFAVOURITE_URL,userName,accessToken);



        // position is the adapter index at tap time. MakeFavoriteAsynctask's constructor calls
        // arrFav.get(position) at once, so the index must still be valid in arrFav when the tap
        // arrives.
        adapter.setOnDataSubmitListener(new FavouriteRecyclerAdapter.OnDataSubmitListener() {
            @Override
            public void onDataSubmitted(int position, ImageView favImg, TextView favTV, ProgressBar latest_favProgressBar) {

                makeFavouriteTask=new MakeFavoriteAsynctask(getActivity(),position,favImg,favTV,latest_favProgressBar);
                makeFavouriteTasks.add(makeFavouriteTask);
                // The second argument "undo" selects the branch in doInBackground that clears
                // isFav and lowers the favourite count.
                makeFavouriteTask.execute(URLS.UNDO_FAVOURITE_URL, "undo");
            }
        });


        return view;


    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreen landingScreen=(LandingScreen)getActivity();
        landingScreen.changeToolBarTitle("Favourite");
        landingScreen.setDRAWER_POSITION(R.id.nav_favourites);
        // isCancelled is true only when onPause cancelled a load that had not finished. A load
        // that already completed is not repeated, so returning to the fragment keeps the list
        // shown before. The post-undo reload is not restarted here.
        if(getMyFavouriteAsynctask!=null && getMyFavouriteAsynctask.isCancelled())
        {
            getMyFavouriteAsynctask = new GetMyFavouriteAsynctask(getActivity());
            getMyFavouriteAsynctask.execute(URLS.GET_MYFAVOURITE_URL,userName,accessToken);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reload, the first load if still running, and the latest undo are cancelled when the
        // fragment pauses. A cancelled AsyncTask does not
        // run onPostExecute, so no views are updated or dialogs shown after this point.
        if(getMyFavouriteTempAsynctask!=null)
        {
            getMyFavouriteTempAsynctask.cancel(true);
        }

        // A finished load is skipped, so it is not marked cancelled and onResume will not start it
        // again.
        if(getMyFavouriteAsynctask!=null && getMyFavouriteAsynctask.getStatus()!=AsyncTask.Status.FINISHED)
            getMyFavouriteAsynctask.cancel(true);
        if(makeFavouriteTask!=null)
            makeFavouriteTask.cancel(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every undo task started since this view was created, then empties the list so
        // the old task objects and the row views they hold are not kept.
        for (MakeFavoriteAsynctask task : makeFavouriteTasks)
            task.cancel(true);
        makeFavouriteTasks.clear();
    }


    /**
     * Each item gets half the space on its left and right, so two neighbouring columns add up to
     * the full space between them. With space 2, left and right are 1 each, the gap between
     * columns is 2 and the bottom is 2.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space/2;
            outRect.right = space/2;
            outRect.bottom = space;

            // Positions 0 and 1 form the first row of the two-column grid. Every later row already
            // gets its top gap from the bottom offset of the row above.
            if (parent.getChildPosition(view) == 0||parent.getChildPosition(view) == 1)
                outRect.top = space;

        }
    }
    /**
     * Posts a favourite change for the recipe at one position and drives that row's progress bar.
     * doInBackground stores a ServerResult in result, and onPostExecute reads it to choose what to
     * show.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {

        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        Context mContext;
        int position;
        BeanRecipes recipe;
        ImageView favImg;
        TextView favTV;
        ProgressBar latest_favProgressBar;

        /**
         * Each return path of doInBackground sets result first, so onPostExecute always switches
         * on a non-null value.
         */
        public Constants.ServerResult getResult() {
            return result;
        }

        MakeFavoriteAsynctask(Context mContext, int position, ImageView favImg, TextView favTV, ProgressBar favProgressBar) {
            this.mContext = mContext;
            this.position = position;
            // The recipe object is captured now. If a reload later clears arrFav, the request
            // still names this recipe, and the count changes are made on this same bean.
            this.recipe = arrFav.get(position);
            this.favImg = favImg;
            this.favTV = favTV;
            this.latest_favProgressBar = favProgressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String data = null;
            //Checking the connectivity status
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return data;
            }

            HashMap<String, String> hashParam = new HashMap<String, String>();
            hashParam.put("userName",userName);
            hashParam.put("accessToken",accessToken);
            // The recipe is the one at the index the adapter reported at click time.
            hashParam.put("recipeId",recipe.getRecipeId());
            hashParam.put("platform",platform);


            HTTPPostNewRequest param1 = new HTTPPostNewRequest(params[0], hashParam);


            try {
                // SocketTimeoutException is caught before the general Exception, so a timeout
                // reaches the timeout dialog rather than the server-error one.
                JsonResponse = param1.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return data;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite MakeFavorite:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return data;
            }


            JsonParser parser = new JsonParser(JsonResponse);


            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite MakeFavorite JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                // Building a JSONObject throws JSONException when the body is not a JSON object.
                // That case is reported as SERVER_CONNECTION_ERROR below.
                jObject = new JSONObject(JsonResponse);
                // Error code 1 means success. Any other code is a server-side refusal, and its
                // message becomes the dialog text.
                if (parser.getErrorCode() == 1) {

                    result = Constants.ServerResult.SUCCESS;
                    // This runs on the background thread and changes the bean the adapter shows.
                    // With 5 favourites, isFav becomes 0, the count becomes 4 and the display
                    // string is rebuilt from 4.
                    if (params[1].equals("undo")) {
                        recipe.setIsFav(0);
                        int noOfFavorites = recipe.getNoOfFavorites();
                        noOfFavorites = noOfFavorites - 1;
                        recipe.setNoOfFavorites(noOfFavorites);
                        recipe.setFavCountStr(JsonParser.parsefavCount(noOfFavorites));

                    }
                    // The server message is returned on success too. It is used only as the
                    // PHP_ERROR dialog text.
                    data = parser.getErrorMessage();


                } else {

                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Favourite MakeFavorite: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    data = parser.getErrorMessage();

                }

            } catch (JSONException localJSONException) {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite MakeFavorite: Couldn't get any data from the url JSON EXCEPTION" + localJSONException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return data;
            }
            return data;
        }

        @Override
        protected void onPostExecute(final String data) {

            // The progress bar is hidden before the switch, so it disappears for every outcome.
            latest_favProgressBar.setVisibility(View.GONE);

            switch (getResult()) {


                case SUCCESS:

                    // The list is refetched rather than the item being removed locally, so the
                    // grid follows the server. Each success replaces the handle, and onPause
                    // cancels only the latest reload.
                    getMyFavouriteTempAsynctask = new GetMyFavouriteAsynctask(getActivity());
                    getMyFavouriteTempAsynctask.execute(URLS.GET_MYFAVOURITE_URL,userName,accessToken);
                    break;

                case TIME_OUT_ERROR:
                    // warningAlertDialog returns a TextView whose tag holds the Dialog, as the
                    // cast in the click listener relies on. A click dismisses the dialog.
                    TextView timeOutTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });


                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView serverErrorTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverErrorTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView networkCheckTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    networkCheckTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;
                case PHP_ERROR:
                    // data is the server's message. On dismissal it is compared, ignoring case,
                    // with "Access Token invalid". A match logs the user out and opens the home
                    // page.
                    TextView phpErrorTV = Utils.warningAlertDialog(mContext, data);
                    Dialog dialog=(Dialog) phpErrorTV.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if(data.equalsIgnoreCase("Access Token invalid"))
                            {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(),1);
                            }
                        }
                    });
                    phpErrorTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;


            }

        }
    }

    /**
     * Fetches the user's favourites. It takes the URL, user name and access token as execute
     * arguments and the platform from the fragment field, and publishes the result into arrFav.
     */
    public class GetMyFavouriteAsynctask extends AsyncTask<String, Void, String> {

        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        Context mContext;

        public Constants.ServerResult getResult() {
            return result;
        }

        GetMyFavouriteAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the grid and shows the progress layout on the main thread before the request
            // starts.
            favList.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String data = null;
            //Checking the connectivity status
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return data;
            }

            HashMap<String, String> hashParam = new HashMap<String, String>();
            hashParam.put("userName", params[1]);
            hashParam.put("accessToken", params[2]);
            hashParam.put("platform", platform);



            HTTPPostNewRequest param1 = new HTTPPostNewRequest(params[0], hashParam);


            try {
                JsonResponse = param1.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return data;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite:  localException");
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return data;
            }


            JsonParser parser = new JsonParser(JsonResponse);


            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // The list is cleared before the error code is checked, so a non-success response
                // also leaves it empty. The adapter learns of the change only in onPostExecute
                // through changeData.
                arrFav.clear();
                if (parser.getErrorCode() == 1) {

                    result = Constants.ServerResult.SUCCESS;

                    // parseFavourite builds the recipe beans from the same response body the
                    // header was read from.
                    arrFav.addAll(parser.parseFavourite());
                    data = parser.getErrorMessage();


                } else {

                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Favourite: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    data = parser.getErrorMessage();

                }

            } catch (JSONException localJSONException) {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Favourite: Couldn't get any data from the url JSON EXCEPTION" + localJSONException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return data;
            }
            return data;
        }

        @Override
        protected void onPostExecute(final String data) {
            // The grid is shown and the progress layout hidden for every result, including errors.
            // The SUCCESS branch may hide the grid again.
            favList.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {


                case SUCCESS:

                    // For an empty list, the server message becomes the empty-state text and the
                    // grid is hidden. The adapter is still given the empty list so it drops any
                    // rows from before.
                    if (arrFav.size() == 0) {
                        adapter.changeData(arrFav);
                        noRecipesLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText(data);
                        favList.setVisibility(View.GONE);
                        if(Constants.SHOW_LOG)
                            Log.e(Constants.TAG,"arrFav size 0");
                        adapter.changeData(arrFav);
                    }
                    else {
                        favList.setVisibility(View.VISIBLE);
                        noRecipesLayout.setVisibility(View.GONE);
                        adapter.changeData(arrFav);
                    }

                    break;
                case TIME_OUT_ERROR:
                    TextView timeOutTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });


                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView serverErrorTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverErrorTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView networkCheckTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    networkCheckTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;
                case PHP_ERROR:
                    // Same handling as the undo task: the server message is shown, and dismissing
                    // an "Access Token invalid" message logs the user out and opens the home page.
                    TextView phpErrorTV = Utils.warningAlertDialog(mContext, data);
                    Dialog dialog=(Dialog)phpErrorTV.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if(data.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(),1);
                            }
                        }
                    });
                    phpErrorTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;

            }

        }
    }
}
