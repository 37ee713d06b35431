/*
 * Shows one recipe as a portal web page inside a WebView and, in parallel, fetches the recipe's
 * details from the server into recipeObj, which drives the toolbar actions (favourite, rate,
 * reviews, share, edit) and the author panel with its follow button. Each action starts a nested
 * AsyncTask that posts form pairs carrying the user's name and token, maps the outcome to a
 * Constants.ServerResult, and then either redraws through updateUI or shows a warning dialog.
 * recipeObj is the shared state: the details task replaces it, and the follow and favourite tasks
 * change its flags before updateUI reads them back. onPause cancels running tasks and onResume
 * restarts a details fetch that was cancelled.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.Recipe;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The toolbar views used here belong to the host activity, not to this fragment's layout, so every
 * listener set on them in onCreateView replaces whatever listener a previous screen had put on the
 * same view.
 */
public class RecipeDetailsWebViewFragment extends Fragment {
    String recipeId;
    String recipeName;
    String accessToken;
    String userId;
    String userName;
    /**
     * Full page address, built once in onCreateView from the recipe id and name; loadPage posts to
     * it and BrowserClass uses its scheme and host to decide which links stay inside the WebView.
     */
    String strGenerated = "";
    String platform;

    boolean fromNotification;
    /**
     * Time of the last accepted share tap, in SystemClock.elapsedRealtime milliseconds, used to
     * drop repeated taps that come too quickly.
     */
    private long mLastClickTime = 0;

    /**
     * Read from preferences in onCreateView and again in onResume; every write action checks it
     * and shows the login dialog instead when it is false.
     */
    Boolean isLoggedInFlag;
    SharedPreferences sharedpreferences;
    Toolbar mFragmentToolbar;
    GetRecipeItemDetailsAsynctask getItemDetailsAsynctask;
    InsertReviewAsynctask insertReviewTask;
    UpdateRecipeStatusAsynctask updateRecipeStatusTask;
    MakeFavoriteAsynctask makeFavTask;
    FollowAsynctask followTask;
    /**
     * After a successful rating submit, ratingDialog shows this value and not recipeObj's rating,
     * because recipeObj is not fetched again after the rating is sent.
     */
    float myUpdatedRating = 0;
    boolean isRatedNow = false;

    TextView progressTV, authorNameTV, followTV;
    RelativeLayout progressLayout, action_fav, action_rating, action_edit, action_share, action_reviewLayout;
    LinearLayout overflowMenuLayout, followLayout, authorDetailsLayout;
    ProgressBar progressBar1, favProgressBar, followProgressBar;
    TextView action_reviewCountTV;
    Typeface type, type_bold;
    WebView xWebView;
    ImageView ratingImg, recipeDetailFavImg, authorImg;
    /**
     * Null until GetRecipeItemDetailsAsynctask assigns it on its background thread; updateUI and
     * the action listeners read it, and the follow and favourite tasks write its flags.
     */
    BeanRecipes recipeObj;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.recipe_details_webview, container, false);

        // The arguments bundle must hold recipeId and recipeName; recipeName is trimmed below, so
        // a missing name fails at that point.
        recipeId = getArguments().getString("recipeId");
        recipeName = getArguments().getString("recipeName");
        fromNotification = getArguments().getBoolean("fromNotification");

        // A screen-view hit is sent each time the view is created; a second hit named after the
        // recipe heading is sent once the details arrive.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " RecipeDetailsWebViewFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - RecipeDetailsWebViewFragment");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");


        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);

        //Get the widgets information
        authorImg = (ImageView) view.findViewById(R.id.authorImg);
        authorNameTV = (TextView) view.findViewById(R.id.authorNameTV);
        authorNameTV.setTypeface(type);
        followTV = (TextView) view.findViewById(R.id.followTV);
        followTV.setTypeface(type);
        followProgressBar = (ProgressBar) view.findViewById(R.id.followProgressBar);
        followLayout = (LinearLayout) view.findViewById(R.id.followLayout);
        authorDetailsLayout = (LinearLayout) view.findViewById(R.id.authorDetailsLayout);

        xWebView = (WebView) view.findViewById(R.id.xWebView);

        // The toolbar comes from the activity, so these lookups only work while the activity's
        // layout includes R.id.toolbar with these child ids.
        mFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        overflowMenuLayout = (LinearLayout) mFragmentToolbar.findViewById(R.id.rightLayout);
        action_edit = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_edit);
        action_fav = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_fav);

        favProgressBar = (ProgressBar) mFragmentToolbar.findViewById(R.id.favProgressBar);
        recipeDetailFavImg = (ImageView) mFragmentToolbar.findViewById(R.id.recipeDetailFavImg);
        ratingImg = (ImageView) mFragmentToolbar.findViewById(R.id.ratingImg);
        action_rating = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_rating);
        action_share = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_share);
        action_reviewCountTV = (TextView) mFragmentToolbar.findViewById(R.id.reviewCountTV);
        action_reviewLayout = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_reviewLayout);


        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // Logged-out users get fixed guest values, so the same request code paths run for guests
        // and for signed-in users.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        userId = sharedpreferences.getString("userId", "");
        platform = sharedpreferences.getString("platform", "");


        //Hide the Author Details layout and toolbar actions until the details are loaded
        authorDetailsLayout.setVisibility(View.GONE);
        // Both stay hidden until updateUI runs after a successful details fetch, which keeps taps
        // on actions that read recipeObj from happening before it exists.
        overflowMenuLayout.setVisibility(View.GONE);

        // Builds the page slug from the name: spaces become hyphens, then every character outside
        // letters, digits and hyphen is removed. For "Egg & Rice" the steps give "Egg-&-Rice",
        // then "Egg--Rice".
        Pattern pattern = Pattern.compile("[^A-Za-z0-9\\-]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(recipeName.trim().replace(" ", "-"));
        String resultString = matcher.replaceAll("");

        // One pass of replace collapses each non-overlapping double hyphen, so "Egg--Rice" becomes
        // "Egg-Rice", while a run of three, as in "a---b", becomes "a--b".
        resultString = resultString.replace("--", "-");

        // The lowercased slug follows the id and a hyphen; recipe id 42 named "Egg & Rice" ends in
        // "/recipes/42-egg-rice".
        strGenerated = "https://www.food-portal.example/recipes/" + recipeId + "-" + resultString.toLowerCase();
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "Url strGenerated: " + strGenerated);

        // JavaScript must be on for the page's scripts to run at all, including the ones that call
        // the interface registered next.
        xWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach these methods as window.rp.<method>, so the name "rp" and the method
        // signatures must match the page. The methods run on a WebView thread, not the main
        // thread, so the screen changes are posted to the main thread; they assume the host
        // activity is a Recipe.
        xWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void performClick(final String recipeId, final String recipeName) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "performClick- recipeId: " + recipeId + "recipeName: " + recipeName);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Recipe) getActivity()).changeToRecipeDetailsFragment(recipeId, recipeName, true);
                    }
                });
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void categoryClick(String categoryId, String categoryName) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "categoryClick- categoryId: " + categoryId + "categoryName: " + categoryName);

                Activity_Start.categoryDetails(getActivity(), categoryId, categoryName);
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void languageClick(final String recipeId, final String recipeName) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "doRecipeRedirect- recipeId: " + recipeId + "recipeName: " + recipeName);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Recipe) getActivity()).changeToRecipeDetailsFragment(recipeId, recipeName, true);
                    }
                });
            }

        }, "rp");


        // The client is installed before the first load so that the initial page start and finish
        // already toggle progressBar1.
        xWebView.setWebViewClient(new BrowserClass());
        loadPage();

        //Call the WebService for Recipe Details
        getItemDetailsAsynctask = new GetRecipeItemDetailsAsynctask(getActivity());
        // Only the URL argument is read by doInBackground; the user name, token and recipe id it
        // sends come from the fragment's fields at the time the task runs.
        getItemDetailsAsynctask.execute(URLS.GET_RECIPES_DETAILS_URL, userName, accessToken, recipeId);


        // The edit action is visible only when updateUI finds that the signed-in user wrote the
        // recipe.
        action_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditRecipeAlertDialog();
            }
        });

        recipeDetailFavImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and recipeObj's enabled flag are switched off before the request so a
                // second tap cannot start another request; MakeFavoriteAsynctask switches both
                // back on when it finishes or is cancelled.
                if (isLoggedInFlag) {
                    recipeDetailFavImg.setEnabled(false);
                    recipeObj.setIsEnabledStatus(false);

                    // The current flag picks the direction: 0 sends the "make" request and any
                    // other value sends "undo", and the task sets the flag to match once the
                    // server reports success.
                    if (recipeObj.getIsFav() == 0) {
                        makeFavTask = new MakeFavoriteAsynctask(getActivity(), favProgressBar);
                        makeFavTask.execute(URLS.MAKE_FAVOURITE_URL, userName, accessToken, "make");
                    } else {
                        makeFavTask = new MakeFavoriteAsynctask(getActivity(), favProgressBar);
                        makeFavTask.execute(URLS.UNDO_FAVOURITE_URL, userName, accessToken, "undo");
                    }
                } else
                    Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);
            }
        });

        // A touch listener that returns true for every event consumes the whole gesture, so the
        // pressed look is set by hand on down and cleared on up and cancel.
        action_rating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The rating dialog opens on finger up, seeded with the rating that came with the
                // recipe details.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isLoggedInFlag)
                        ratingDialog(recipeObj.getRecipeId(), recipeObj.getMyRating());
                    else
                        Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);

                    v.setPressed(false);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;
            }
        });


        action_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps that arrive within Constants.clickWaitingTime milliseconds of the last
                // accepted tap are dropped without updating the stored time.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < Constants.clickWaitingTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hungryaar - " + recipeObj.getHeading());
                try {
                    // The heading is URL-encoded and each plus sign, which is how the encoder
                    // writes a space, becomes a hyphen; "Butter Chicken" becomes "Butter-Chicken"
                    // in the shared link.
                    String x = URLEncoder.encode(recipeObj.getHeading(), "UTF-8").replace("+", "-");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hungryaar Recipes - " + recipeObj.getHeading() + " " + Constants.URLFORMAT + recipeObj.getRecipeId() + "-" + x);
                } catch (UnsupportedEncodingException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Cannot share this recipe. Please try again after some time");
                }
                // The chooser opens even when encoding threw, in which case the intent carries
                // only the subject and no text.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        // The host activity must be a Recipe; the true flag is passed through to its comment
        // screen as is.
        action_reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Recipe) getActivity()).changeToCommentFragment(recipeId, true);
            }
        });

        // The page's text can't be resized: the toolbar's text-size action opens the same recipe
        // in RecipesItemDetails, whose ingredients also go to the shopping list.
        mFragmentToolbar.findViewById(R.id.action_text_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fragment receives this fragment's own arguments bundle, so it opens on
                // the same recipeId and recipeName, and the back stack entry lets Back return
                // here.
                Fragment details = new RecipesItemDetails();
                details.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.container_frame, details).addToBackStack(null).commit();
            }
        });

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check whether user following is Yes or No
                //If Yes, then ask to confirm unfollow dialog
                //If No, perform follow
                if (isLoggedInFlag) {
                    // An author already followed needs a confirmation dialog before unfollowing;
                    // following needs none and starts at once with the button disabled.
                    if (recipeObj.getIsFollowing().equalsIgnoreCase("Y"))
                        unfollowDialog(recipeObj.getAuthorId(), recipeObj.getAuthorProfilePic(), recipeObj.getAuthorName());
                    else {
                        followLayout.setEnabled(false);
                        recipeObj.setIsFollowEnabledStatus(false);

                        followTask = new FollowAsynctask(getActivity());
                        followTask.execute(URLS.FOLLOW_URL, recipeObj.getAuthorId(), "follow");
                    }
                } else
                    Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);
            }
        });

        authorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server may send the literal text "null" for a missing picture, so both it
                // and an empty string count as no image.
                if (!recipeObj.getAuthorProfilePic().equals("null") && !recipeObj.getAuthorProfilePic().equals(""))
                    openImgPopUp(recipeObj.getAuthorProfilePic());
                else
                    Toast.makeText(getActivity(), Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
            }
        });

        authorDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author screen with an empty string and 0 as the last two arguments.
                Activity_Start.authorDetails(getActivity(), recipeObj.getAuthorId(), recipeObj.getAuthorName(), "", 0);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The values read in onCreateView are read again here, so that a login made from the login
        // dialog unlocks the actions and they are sent with the new user's token.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        userId = sharedpreferences.getString("userId", "");
        platform = sharedpreferences.getString("platform", "");
        // The details task is restarted only when onPause cancelled it while it was still running;
        // a task that finished before the pause is left alone, so a completed fetch is not
        // repeated.
        if (getItemDetailsAsynctask != null && getItemDetailsAsynctask.isCancelled()) {
            getItemDetailsAsynctask = new GetRecipeItemDetailsAsynctask(getActivity());
            getItemDetailsAsynctask.execute(URLS.GET_RECIPES_DETAILS_URL, userName, accessToken, recipeId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an unfinished details task is cancelled; the other tasks are cancelled whenever
        // they exist, and cancel on a finished AsyncTask returns false without any effect.
        if (getItemDetailsAsynctask != null && getItemDetailsAsynctask.getStatus() != AsyncTask.Status.FINISHED)
            getItemDetailsAsynctask.cancel(true);

        if (updateRecipeStatusTask != null)
            updateRecipeStatusTask.cancel(true);

        if (insertReviewTask != null)
            insertReviewTask.cancel(true);

        if (makeFavTask != null)
            makeFavTask.cancel(true);

        if (followTask != null)
            followTask.cancel(true);
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the review and
        // status tasks would never hide this overlay themselves; it is hidden here.
        progressLayout.setVisibility(View.GONE);
    }


    public void loadPage() {
        // The page is requested by POST with the single form field isMobile=Y; loadPage is also
        // called after a rating is saved so the page shows the new rating.
        String postData = "isMobile=" + "Y";
        xWebView.postUrl(strGenerated, org.apache.http.util.EncodingUtils.getBytes(postData, "BASE64"));
    }

    /**
     * Redraws the author panel and toolbar entirely from recipeObj, so calling it again after a
     * follow or favourite change shows the new state; it needs recipeObj to be non-null.
     */
    public void updateUI() {
        //Set the Static data in the Author Details layout
        authorDetailsLayout.setVisibility(View.VISIBLE);
        overflowMenuLayout.setVisibility(View.VISIBLE);

        action_fav.setVisibility(View.VISIBLE);
        action_rating.setVisibility(View.VISIBLE);
        action_reviewLayout.setVisibility(View.VISIBLE);
        action_share.setVisibility(View.VISIBLE);

        // The edit action appears only when the stored userId equals the recipe's author id; a
        // guest's userId defaults to an empty string and so never matches a real author id.
        if (userId.equals(recipeObj.getAuthorId()))
            action_edit.setVisibility(View.VISIBLE);
        else
            action_edit.setVisibility(View.GONE);

        //Check review zero or not
        if (recipeObj.getCommentCount() == 0)
            action_reviewCountTV.setVisibility(View.GONE);
        else {
            action_reviewCountTV.setVisibility(View.VISIBLE);
            action_reviewCountTV.setText("" + recipeObj.getCommentCount());
        }

        authorNameTV.setText(recipeObj.getAuthorName());

        // A missing picture may arrive as null, an empty string or the text "null"; each case
        // shows the default picture.
        if (recipeObj.getAuthorProfilePic() == null || recipeObj.getAuthorProfilePic().equals("") || recipeObj.getAuthorProfilePic().equalsIgnoreCase("null"))
            authorImg.setImageResource(R.mipmap.default_pic);
        else {
            // Only the second path segment is kept and appended to the medium profile image base;
            // "profile/ab12.jpg" gives "ab12.jpg", while a path without a slash splits into one
            // part and falls back to the default picture.
            String strUserProfilePic[] = recipeObj.getAuthorProfilePic().split("/");
            if (strUserProfilePic.length > 1)
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + strUserProfilePic[1]).placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(authorImg);
            else
                authorImg.setImageResource(R.mipmap.default_pic);
        }

        // Only the value 1 shows the filled favourite icon; 0 and any other value show the empty
        // one.
        if (recipeObj.getIsFav() == 1)
            recipeDetailFavImg.setImageResource(R.mipmap.a_fav_s);
        else
            recipeDetailFavImg.setImageResource(R.mipmap.a_fav);

        // Any rating above zero marks the rating icon as used by this user.
        if (recipeObj.getMyRating() > 0)
            ratingImg.setImageResource(R.mipmap.a_rating_s);
        else
            ratingImg.setImageResource(R.mipmap.a_rating);

        // The spinner follows recipeObj's flag, which FollowAsynctask sets in onPreExecute and
        // clears when it ends, so a redraw during a follow request keeps it spinning.
        if (recipeObj.getShowProgress())
            followProgressBar.setVisibility(View.VISIBLE);
        else
            followProgressBar.setVisibility(View.GONE);


        // The server marks a followed author with "Y" in any case; any other value, such as "N",
        // shows the FOLLOW state.
        if (recipeObj.getIsFollowing().equalsIgnoreCase("Y")) {
            followTV.setText("FOLLOWING");
            followLayout.setBackgroundResource(R.drawable.following_selector);
        } else {
            followTV.setText("FOLLOW");
            followLayout.setBackgroundResource(R.drawable.login_button_selector);
        }

        // Users cannot follow themselves, so the button is hidden on their own recipes, under the
        // same author-id test used for the edit action.
        if (userId.equals(recipeObj.getAuthorId()))
            followLayout.setVisibility(View.GONE);
        else
            followLayout.setVisibility(View.VISIBLE);

        // The follow button is disabled while a follow request is in flight and is enabled again
        // when FollowAsynctask ends, whatever the outcome.
        if (recipeObj.getIsFollowEnabledStatus())
            followLayout.setEnabled(true);
        else
            followLayout.setEnabled(false);
    }


    /**
     * Sends a star rating; the execute arguments are the URL, the recipe id and the rating as
     * text, while the user name and token come from the fragment's fields.
     */
    public class InsertReviewAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;

        InsertReviewAsynctask(Context context) {
            this.mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full-screen overlay blocks the page while the rating is being saved; onPostExecute
            // hides it, and onPause hides it when the task is cancelled.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... URL) {

            // With no network the request is skipped and onPostExecute shows the no-network
            // dialog.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("userName", userName);
            pairs.put("accessToken", accessToken);
            pairs.put("recipeId", URL[1]);
            pairs.put("rating", URL[2]);

            HTTPPostNewRequest jsonWebService = new HTTPPostNewRequest(URL[0], pairs);
            // The logged copy drops the token; the request itself still sends it.
            if (Constants.SHOW_LOG) {
                //Keep the access token out of the log
                HashMap<String, String> logPairs = new HashMap<>(pairs);
                logPairs.remove("accessToken");
                Log.e(Constants.TAG, "InsertReviewAsynctask" + " nameValuePairs: " + logPairs);
            }


            // A socket timeout is reported apart from other failures so the user sees the timeout
            // message; any other exception is treated as a server connection error.
            try {
                JsonResponse = jsonWebService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeoutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask: " + " localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask" + " JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                // Building a JSONObject from the text throws JSONException when it is not valid
                // JSON, which maps to a server connection error just as a parse failure in the
                // header step does.
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 means success; in both branches the server's message is
                // returned, to be shown as a toast on success or in the warning dialog on failure.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            progressLayout.setVisibility(View.GONE);
            // Utils.warningAlertDialog returns the dialog's TextView with the Dialog stored as its
            // tag, which is why each click listener below casts the tag to Dialog in order to
            // dismiss it.
            switch (getResult()) {
                case SUCCESS:
                    // The page is posted again so its contents show the rating just saved.
                    loadPage();
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    break;

                case NO_NETWORK_CONNECTION:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:
                    TextView tv3 = Utils.warningAlertDialog(mContext, errorMessage);
                    ((Dialog) tv3.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // When the server says the token is invalid, the user is logged out
                            // and sent to the home page once the warning is dismissed, so the
                            // message is read first.
                            if (errorMessage.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Changes a recipe's publish status; the execute arguments are the URL, the recipe id and the
     * new status constant.
     */
    public class UpdateRecipeStatusAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;

        UpdateRecipeStatusAsynctask(Context context) {
            this.mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... URL) {

            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("userName", userName);
            pairs.put("accessToken", accessToken);
            pairs.put("recipeId", URL[1]);
            pairs.put("status", URL[2]);

            HTTPPostNewRequest jsonWebService = new HTTPPostNewRequest(URL[0], pairs);
            if (Constants.SHOW_LOG) {
                //Keep the access token out of the log
                HashMap<String, String> logPairs = new HashMap<>(pairs);
                logPairs.remove("accessToken");
                Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask" + " nameValuePairs: " + logPairs);
            }


            try {
                JsonResponse = jsonWebService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeoutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: " + " localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask" + " JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    //Refresh the Home Page
                    LandingScreen.isRefreshRequired = true;
                    getActivity().finish();
                    break;

                case NO_NETWORK_CONNECTION:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:
                    TextView tv3 = Utils.warningAlertDialog(mContext, errorMessage);
                    ((Dialog) tv3.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (errorMessage.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Follows or unfollows an author; the execute arguments are the URL, the target user id and
     * either "follow" or "unFollow", and the third one decides which flag is stored on success.
     */
    public class FollowAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;

        FollowAsynctask(Context context) {
            this.mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress flag is kept in recipeObj as well as on the view so that updateUI, if
            // it runs during the request, still shows the spinner.
            recipeObj.setShowProgress(true);
            followProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            recipeObj.setShowProgress(false);
            followProgressBar.setVisibility(View.GONE);
            recipeObj.setIsFollowEnabledStatus(true);
            followLayout.setEnabled(true);
        }

        @Override
        protected String doInBackground(String... URL) {

            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("userName", userName);
            pairs.put("accessToken", accessToken);
            pairs.put("targetUserId", URL[1]);

            HTTPPostNewRequest jsonWebService = new HTTPPostNewRequest(URL[0], pairs);


            try {
                JsonResponse = jsonWebService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeoutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask: " + " localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask" + " JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;

                    // Only the exact text "follow" sets "Y"; "unFollow", or anything else, sets
                    // "N". The flag is written on the background thread and read by updateUI
                    // afterwards.
                    if (URL[2].equals("follow"))
                        recipeObj.setIsFollowing("Y");
                    else
                        recipeObj.setIsFollowing("N");

                    return parser.getErrorMessage();

                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetAuthorsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            // The button state is reset before the switch, so it becomes usable again whatever the
            // outcome.
            recipeObj.setShowProgress(false);
            followProgressBar.setVisibility(View.GONE);
            recipeObj.setIsFollowEnabledStatus(true);
            followLayout.setEnabled(true);
            switch (getResult()) {
                case SUCCESS:

                    //Refresh the Home Page
                    LandingScreen.isRefreshFollowingRequired = !LandingScreen.isRefreshFollowingRequired;
                    followProgressBar.setVisibility(View.GONE);
                    updateUI();
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails Follow: SUCCESS");

                    break;

                case NO_NETWORK_CONNECTION:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:
                    // On an invalid token this task logs out and leaves at once, before the
                    // warning is even shown, unlike the other tasks, which wait for the dialog to
                    // be dismissed.
                    if (errorMessage.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                        Activity_Start.homePage(getActivity(), 1);
                    }
                    TextView tv3 = Utils.warningAlertDialog(mContext, errorMessage);
                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Adds or removes the recipe as a favourite; the execute arguments are the URL, the user name,
     * the token and either "make" or "undo", so the name and token are the values captured at tap
     * time.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        Context mContext;
        int position;
        JSONObject jObject;
        String JsonResponse = null;
        /**
         * The progress bar to toggle is passed in, and the toolbar's favProgressBar is the one
         * given.
         */
        ProgressBar latest_favProgressBar;

        MakeFavoriteAsynctask(Context context, ProgressBar latest_favProgressBar) {
            this.mContext = context;
            this.latest_favProgressBar = latest_favProgressBar;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            latest_favProgressBar.setVisibility(View.GONE);
            recipeObj.setIsEnabledStatus(true);
            recipeDetailFavImg.setEnabled(true);
        }

        @Override
        protected String doInBackground(String... Url) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("userName", Url[1]);
            pairs.put("accessToken", Url[2]);
            // The recipe id comes from recipeObj, so this task needs the details to have been
            // loaded first.
            pairs.put("recipeId", recipeObj.getRecipeId());
            pairs.put("platform", platform);

            HTTPPostNewRequest jsonWebService = new HTTPPostNewRequest(Url[0], pairs);
            try {
                JsonResponse = jsonWebService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeoutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite: " + " localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite" + " JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;

                    // Only "make" marks the recipe as a favourite; any other action text clears
                    // the flag.
                    if (Url[3].equals("make")) {
                        recipeObj.setIsFav(1);
                    } else {
                        //Else Undo Fav
                        recipeObj.setIsFav(0);
                    }
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails MakeFavorite: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            latest_favProgressBar.setVisibility(View.GONE);
            recipeObj.setIsEnabledStatus(true);
            recipeDetailFavImg.setEnabled(true);
            switch (getResult()) {
                case SUCCESS:
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails MakeFavorite: SUCCESS");

                    // The new favourite state is also published in shared static fields so other
                    // screens showing this recipe can pick it up.
                    Constants.FAV_BUTTON_STATUS = recipeObj.getIsFav();
                    Constants.FAV_BUTTON_STATUS_AUTHOR_DETAILS = recipeObj.getIsFav();

                    //Refresh the Home Page
                    LandingScreen.isRefreshFavRequired = !LandingScreen.isRefreshFavRequired;

                    //Refresh the Recipe Details screen to update the favourite status
                    updateUI();

                    break;

                case NO_NETWORK_CONNECTION:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:
                    TextView tv3 = Utils.warningAlertDialog(mContext, errorMessage);
                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }

        }
    }


    /**
     * Loads the recipe's details into recipeObj; only the URL argument is read, and the other
     * request values come from fragment fields.
     */
    public class GetRecipeItemDetailsAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;

        GetRecipeItemDetailsAsynctask(Context context) {
            this.mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... URL) {

            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("userName", userName);
            pairs.put("accessToken", accessToken);
            pairs.put("recipeId", recipeId);
            // Sends the constant "false" as the flag field, together with the platform read from
            // preferences.
            pairs.put("flag", "false");
            pairs.put("platform", platform);

            HTTPPostNewRequest jsonWebService = new HTTPPostNewRequest(URL[0], pairs);
            if (Constants.SHOW_LOG) {
                //Keep the access token out of the log
                HashMap<String, String> logPairs = new HashMap<>(pairs);
                logPairs.remove("accessToken");
                Log.e(Constants.TAG, "RecipesItemDetails" + " nameValuePairs: " + logPairs);
            }


            try {
                JsonResponse = jsonWebService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeoutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetails : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetails: " + " localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // recipeObj is replaced by an empty bean before parsing, so after a failed parse the
            // screen still holds a non-null object, just one without details.
            recipeObj = new BeanRecipes();

            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetails" + " JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;

                    // The parsed bean replaces recipeObj only on success, and updateUI then reads
                    // it on the main thread.
                    recipeObj = parser.parseRecipesDetails();

                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipesItemDetails: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetails: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            switch (getResult()) {
                case SUCCESS:
                    // updateUI makes the author panel and toolbar visible for the first time here.
                    updateUI();

                    //Analytics
                    Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
                    // A second screen-view hit is named after the recipe heading, which is only
                    // known once the details have loaded.
                    tracker.setScreenName(Constants.ANALYTICS_TEST + " Recipe" + "-" + recipeObj.getHeading());
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());

                    // When the screen was opened from a notification, an extra event with the
                    // heading as its label is also sent.
                    if (fromNotification)
                        tracker.send(new HitBuilders.EventBuilder("GCM Notification", "Recipe Details Notification").setLabel(recipeObj.getHeading()).build());
                    break;

                case NO_NETWORK_CONNECTION:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:
                    TextView tv3 = Utils.warningAlertDialog(mContext, errorMessage);
                    ((Dialog) tv3.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (errorMessage.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }

    //---------------------- RECIPE DETAILS ASYNCTASK END ---------------------------------------------------


    public void openImgPopUp(String profile_pic) {
        // The stored picture path is passed as is, without the base URL prefix that updateUI adds,
        // so Large_ImagePopup receives the raw server value.
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", profile_pic);

        Large_ImagePopup dialog = new Large_ImagePopup();
        dialog.setArguments(bundle);
        // The popup is shown through the activity's framework fragment manager, not the support
        // manager this fragment uses elsewhere.
        dialog.show(getActivity().getFragmentManager(), null);
    }

    public void EditRecipeAlertDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_recipe);

        TextView statusTV = (TextView) dialog.findViewById(R.id.statusTV);
        statusTV.setTypeface(type_bold);

        TextView editTV = (TextView) dialog.findViewById(R.id.editTV);
        editTV.setTypeface(type_bold);

        TextView publishTV = (TextView) dialog.findViewById(R.id.publishTV);
        publishTV.setTypeface(type_bold);

        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type_bold);

        // A published recipe shows its status and no publish option, a draft shows a PUBLISH
        // RECIPE option, and any other status shows only its text; Html.fromHtml on the published
        // branch lets that constant carry markup.
        if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)) {
            statusTV.setText(Html.fromHtml("Status: " + Constants.RECIPE_STATUS_PUBLISHED));
            publishTV.setVisibility(View.GONE);
        } else if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_SAVED_AS_DRAFTS)) {
            statusTV.setText("Status: " + recipeObj.getStatus());
            publishTV.setText("PUBLISH RECIPE");
            publishTV.setVisibility(View.VISIBLE);
        } else {
            statusTV.setText("Status: " + recipeObj.getStatus());
            publishTV.setVisibility(View.GONE);
        }

        editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The false flag is passed through to the edit screen; editing leaves this
                // fragment in place behind it.
                Activity_Start.EditRecipe(getActivity(), recipeObj.getRecipeId(), false);
            }
        });


        publishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // publishTV is made visible only for drafts above, so a tap on it always takes the
                // else branch and sends the recipe for review.
                if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)) {
                    updateRecipeStatusTask = new UpdateRecipeStatusAsynctask(getActivity());
                    updateRecipeStatusTask.execute(URLS.UPDATE_RECIPE_STATUS, recipeObj.getRecipeId(), Constants.RECIPE_STATUS_SAVED_AS_DRAFTS);
                } else {
                    updateRecipeStatusTask = new UpdateRecipeStatusAsynctask(getActivity());
                    updateRecipeStatusTask.execute(URLS.UPDATE_RECIPE_STATUS, recipeObj.getRecipeId(), Constants.RECIPE_STATUS_UNDER_REVIEW);
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The userId parameter shadows the field of the same name; inside this method it is the
     * author's id, which is sent as the unfollow target.
     */
    public void unfollowDialog(final String userId, String profilePic, String authorName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unfollow);

        ImageView userImg = (ImageView) dialog.findViewById(R.id.userImg);

        TextView unfollowInfoTV = (TextView) dialog.findViewById(R.id.unfollowInfoTV);
        unfollowInfoTV.setTypeface(type);
        // The author's name is set in bold by the HTML b tag inside the question.
        unfollowInfoTV.setText(Html.fromHtml("Want to unfollow<b> " + authorName + "</b>?"));

        if (profilePic == null || profilePic.equalsIgnoreCase("null") || profilePic.equals(""))
            userImg.setImageResource(R.mipmap.default_pic);
        else {
            // The picture is loaded from the small profile image base using the second path
            // segment, following the same rule as the author picture in updateUI.
            String strUserProfilePic[] = profilePic.split("/");
            if (strUserProfilePic.length > 1)
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + strUserProfilePic[1]).placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(userImg);
            else
                userImg.setImageResource(R.mipmap.default_pic);
        }

        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);

        TextView unfollowTV = (TextView) dialog.findViewById(R.id.unfollowTV);
        unfollowTV.setTypeface(type);

        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, and FollowAsynctask then shows its
                // own progress and outcome in the author panel.
                dialog.dismiss();
                followTask = new FollowAsynctask(getActivity());
                followTask.execute(URLS.UN_FOLLOW_URL, userId, "unFollow");
            }
        });


        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The recipeId parameter is the id from recipeObj and is passed straight through to the rating
     * request.
     */
    public void ratingDialog(final String recipeId, float myRating) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        // Touches outside the dialog do not close it, so only Submit or Cancel ends it.
        dialog.setCanceledOnTouchOutside(false);

        final RatingBar reviewRatingBar = (RatingBar) dialog.findViewById(R.id.reviewRatingBar);
        TextView reviewRateTV = (TextView) dialog.findViewById(R.id.reviewRateTV);
        reviewRateTV.setTypeface(type);

        Button submitBtn = (Button) dialog.findViewById(R.id.reviewSubmitBtn);
        submitBtn.setTypeface(type_bold);

        Button cancelBtn = (Button) dialog.findViewById(R.id.review_dialogCancel_Btn);
        cancelBtn.setTypeface(type_bold);


        // Once a rating has been submitted from this screen, the bar starts at that value; before
        // that, it starts at the rating from the details.
        if (isRatedNow)
            reviewRatingBar.setRating(myUpdatedRating);
        else
            reviewRatingBar.setRating(myRating);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating means nothing was chosen; the dialog stays open with a prompt
                // until the user picks at least one step.
                if (reviewRatingBar.getRating() == 0)
                    Toast.makeText(getActivity(), "Please give rating", Toast.LENGTH_SHORT).show();
                else {
                    // The float is sent as its text form, so a rating of 4 is sent as "4.0" and
                    // 3.5 as "3.5".
                    String rating_value = "" + reviewRatingBar.getRating();
                    myUpdatedRating = reviewRatingBar.getRating();
                    isRatedNow = true;
                    dialog.dismiss();
                    insertReviewTask = new InsertReviewAsynctask(getActivity());
                    insertReviewTask.execute(URLS.INSERT_RATING_URL, recipeId, rating_value);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    //Loading Screen
    private class BrowserClass extends WebViewClient {
        boolean isShowProgressBar;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the portal's scheme and host load here with the spinner shown, while any
            // other link opens in whatever app handles ACTION_VIEW for it.
            if (isPortalUrl(url)) {
                view.loadUrl(url);
                progressBar1.setVisibility(View.VISIBLE);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "No application can open: " + url);
                }
            }
            // Returning true in both branches tells the WebView the app has handled the link, so
            // the WebView never loads it itself.
            return true;
        }

        /**
         * Both the scheme and the host must match strGenerated, ignoring case. A link to the same
         * host over http instead of https fails the scheme test and opens outside the app, and a
         * null URL or one with no scheme never matches.
         */
        private boolean isPortalUrl(String url) {
            if (url == null)
                return false;
            Uri base = Uri.parse(strGenerated);
            Uri target = Uri.parse(url);
            return base.getHost() != null
                    && base.getScheme() != null
                    && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getHost().equalsIgnoreCase(target.getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner shows for every page start, including the first post from loadPage and
            // reloads after a rating.
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner again for each finished load, covering the ones
            // shouldOverrideUrlLoading starts as well as the first post.
            progressBar1.setVisibility(View.GONE);
        }
    }

}
