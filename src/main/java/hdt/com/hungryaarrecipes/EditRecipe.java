/*
 * Loads one of the user's uploaded recipes from the server and then walks the user through editing
 * it in four fragment steps. onCreate resets the shared static bean UPLOADRECIPE_EDIT and starts
 * GetRecipeItemDetailsAsynctask. That task posts the user name, access token and recipe id, then
 * copies the parsed recipe into the bean. On success the first step is shown, and each changeTo
 * method records its step in FragmentPos and pushes its fragment onto the back stack. onPause
 * cancels a load still running and onResume restarts it; each failure result ends in a warning
 * dialog.
 */
package hdt.com.hungryaarrecipes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.UploadRecipeBean;
import hdt.com.hungryaarrecipes.fragment.EditRecipeFragment1;
import hdt.com.hungryaarrecipes.fragment.EditRecipeFragment2;
import hdt.com.hungryaarrecipes.fragment.EditRecipeFragment3;
import hdt.com.hungryaarrecipes.fragment.EditRecipeFragment4;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Constants.ServerResult;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static hdt.com.hungryaarrecipes.utils.Constants.ANALYTICS_TEST;
import static hdt.com.hungryaarrecipes.utils.Constants.SHOW_LOG;
import static hdt.com.hungryaarrecipes.utils.Constants.TAG;

public class EditRecipe extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Static, so its value outlives any one instance; onCreate sets it back to false each time the
     * screen opens.
     */
    public static Boolean isPhotoAdded = false;

    private Toolbar mToolbar;
    TextView toolbarTitleTV;

    Typeface type, type_bold;

    //shared preferences
    SharedPreferences sharedpreferences;
    /**
     * flag is set to "false" in onCreate and sent unchanged as the request's flag parameter;
     * platform comes from shared preferences.
     */
    String accessToken, userName, platform, flag;
    Boolean isLoggedInFlag;

    GetRecipeItemDetailsAsynctask getRecipeDetailsTask;

    CharSequence mTitle;
    /**
     * Read from the launching intent and passed on, with recipeId, only to the fourth step's
     * fragment arguments.
     */
    Boolean isFromRecipeDetailsMyUploads;

    /**
     * Set by onBackPressed when the user leaves step two with the back key; onCreate clears it.
     */
    public static Boolean backFromUploadFragment2 = false;

    /**
     * Step number from 1 to 4 of the fragment last opened through a changeTo method; popping the
     * back stack does not lower it.
     */
    public static int FragmentPos;


    /**
     * Public and static, so the edited recipe can be reached without a reference to this activity;
     * onCreate and onResume replace it with a new empty bean before each load.
     */
    public static UploadRecipeBean UPLOADRECIPE_EDIT = new UploadRecipeBean();


    RelativeLayout progressLayout;
    TextView progressTV;

    /**
     * Replaced by the background load with the parsed server recipe.
     */
    BeanRecipes recipeObj = new BeanRecipes();
    String recipeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_recipe);


        // The launching intent must carry extras, with recipeId being the recipe to load and edit.
        Bundle bundle = getIntent().getExtras();
        recipeId = bundle.getString("recipeId");
        isFromRecipeDetailsMyUploads = getIntent().getExtras().getBoolean("isFromRecipeDetailsMyUploads");

        flag = "false";
        isPhotoAdded = false;
        if (SHOW_LOG)
            Log.e(TAG, "hdt.com.hungryaarrecipes - EditRecipe");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        setSupportActionBar(mToolbar);
        setUpActionBar();

        Tracker t = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(ANALYTICS_TEST + " Edit Recipe");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView) findViewById(R.id.progressTV);


        backFromUploadFragment2 = false;
        //shared preferences
        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // These defaults apply when no login has been stored, giving a user name of "GUEST" and an
        // empty platform.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        platform = sharedpreferences.getString("platform", "");

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        progressTV.setTypeface(type);

        toolbarTitleTV.setTypeface(type_bold);


        // removing all the previous data from uploadObject
        UPLOADRECIPE_EDIT = new UploadRecipeBean();

        // The task must be built after the reset above, because its recipeBean field captures
        // UPLOADRECIPE_EDIT at construction; built earlier, it would fill the previous bean.
        getRecipeDetailsTask = new GetRecipeItemDetailsAsynctask(EditRecipe.this);
        // Argument order matters: doInBackground reads the URL, user name, access token and recipe
        // id as params 0 to 3.
        getRecipeDetailsTask.execute(URLS.GET_RECIPES_DETAILS_MYUPLOADS_URL, userName, accessToken, recipeId);

    }


    public void setUpActionBar() {

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Parsed with Html.fromHtml, so the title constant may carry simple HTML markup.
        toolbarTitleTV.setText(Html.fromHtml(Constants.ACTIONBAR_TITLE_EDIT_RECIPE));

    }

    public void setToolbarTitle(String toolBarTitleStr) {
        toolbarTitleTV.setText(toolBarTitleStr);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button only asks for confirmation; Yes finishes the activity and Cancel just
        // closes the dialog. The superclass result is returned either way.
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditRecipe.this);
            builder.setMessage("Are you sure you want to discard the changes?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Only step two raises this flag; backing out of any other step leaves it unchanged.
        if (FragmentPos == 2)
            backFromUploadFragment2 = true;
        // Every step fragment is added to the back stack, so one entry means the first step is
        // showing; popping it would leave an empty container, so the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause stopped starts again into an empty bean, as onCreate's does.
        if (getRecipeDetailsTask != null && getRecipeDetailsTask.isCancelled()) {
            UPLOADRECIPE_EDIT = new UploadRecipeBean();
            getRecipeDetailsTask = new GetRecipeItemDetailsAsynctask(EditRecipe.this);
            getRecipeDetailsTask.execute(URLS.GET_RECIPES_DETAILS_MYUPLOADS_URL, userName, accessToken, recipeId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After cancel, AsyncTask does not deliver onPostExecute, so a load still running shows no
        // step and no error dialog; onResume starts it again.
        if (getRecipeDetailsTask != null && getRecipeDetailsTask.getStatus() != AsyncTask.Status.FINISHED)
            getRecipeDetailsTask.cancel(true);
    }


    public void changeTo1HeadingFragment() {

        FragmentPos = 1;
        // The fragment tag is the current time to the second, and replaceFragment only proceeds
        // when no fragment already holds that tag.
        String tag = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        EditRecipeFragment1 uploadRecipeFragment1 = new EditRecipeFragment1();
        replaceFragment(uploadRecipeFragment1, tag);
    }

    //  add descritption
    public void changeTo2DescriptionFragment() {

        FragmentPos = 2;
        String tag = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        EditRecipeFragment2 uploadRecipeFragment2 = new EditRecipeFragment2();
        replaceFragment(uploadRecipeFragment2, tag);
    }

    public void changeTo3InstructionsFragment() {

        FragmentPos = 3;
        String tag = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        EditRecipeFragment3 editRecipeFragment3 = new EditRecipeFragment3();
        replaceFragment(editRecipeFragment3, tag);
    }

    public void changeTo4UploadImage() {

        FragmentPos = 4;
        //  add bundle
        Bundle bundle = new Bundle();
        // The fourth step alone receives arguments: the recipe id and where the edit was started
        // from.
        bundle.putString("recipeId", recipeId);
        bundle.putBoolean("isFromRecipeDetailsMyUploads", isFromRecipeDetailsMyUploads);

        String tag = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        EditRecipeFragment4 editRecipeFragment4 = new EditRecipeFragment4();
        editRecipeFragment4.setArguments(bundle);          // adding bundle
        replaceFragment(editRecipeFragment4, tag);
    }

    private void replaceFragment(Fragment fragment, String tag) {
        // The back stack entry is named after the fragment's class.
        String backStateName = fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        //no fragment with this tag yet, create it.
        if (fragmentManager.findFragmentByTag(tag) == null) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment the container holds before adding the new one.
            fragmentTransaction.replace(R.id.container_frame, fragment, tag);
            // Adding the transaction to the back stack lets the back key return to the previous
            // step; onBackPressed relies on this count.
            fragmentTransaction.addToBackStack(backStateName);
            fragmentTransaction.commit();
        }
    }


    /**
     * Runs the recipe detail request off the main thread, fills recipeBean and records a
     * ServerResult that onPostExecute switches on to show the first step or a warning dialog.
     */
    public class GetRecipeItemDetailsAsynctask extends AsyncTask<String, Void, String> {

        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;
        /**
         * Set on each return path of doInBackground and read through getResult once the task
         * finishes.
         */
        protected ServerResult result;
        /**
         * The bean this load fills: UPLOADRECIPE_EDIT when the task is made. A later reset gives
         * the next load a new bean, so a cancelled load still running can't append to it.
         */
        UploadRecipeBean recipeBean = UPLOADRECIPE_EDIT;

        GetRecipeItemDetailsAsynctask(Context con) {
            mContext = con;
        }

        public ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The progress overlay stays visible until onPostExecute hides it.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Without a connection no request is sent and onPostExecute shows the no-network
            // dialog.
            if (!Utils.isConnected(mContext)) {
                result = ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // Only the user name, access token and recipe id come from params; flag and platform
            // are read from the activity's fields.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("userName", params[1]);
            requestParams.put("accessToken", params[2]);
            requestParams.put("recipeId", params[3]);
            requestParams.put("flag", flag);
            requestParams.put("platform", platform);
            HTTPPostNewRequest mHTTPPostRequest = new HTTPPostNewRequest(params[0], requestParams);
            try {
                JsonResponse = mHTTPPostRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (SHOW_LOG)
                    Log.e(TAG, "EditRecipe : timeOutException");
                result = ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {

                if (SHOW_LOG)
                    Log.e(TAG, "EditRecipe:  localException " + localException.getMessage());
                // Any other failure while sending or reading the request counts as a server
                // connection error.
                result = ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            recipeObj = new BeanRecipes();
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (SHOW_LOG)
                    Log.e(TAG, "EditRecipe JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();

                // Building a JSONObject from the body turns a response that is not valid JSON into
                // the JSONException path below.
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 marks success; any other code is reported with the server's
                // message.
                if (parser.getErrorCode() == 1) {

                    result = ServerResult.SUCCESS;

                    recipeObj = parser.parseRecipesDetails();


                    // The three lists are appended to, not replaced, so the bean must start empty;
                    // loading twice into one bean would repeat each step, ingredient and category.
                    recipeBean.procedure.addAll(recipeObj.getProcedure());
                    recipeBean.uploadIngredients.addAll(recipeObj.getIngredients());
                    recipeBean.recipeCategory.addAll(recipeObj.getCategories());
                    recipeBean.serves = recipeObj.getServings();
                    recipeBean.cookTime = recipeObj.getCookTime();
                    recipeBean.prepTime = recipeObj.getPrepTime();
                    recipeBean.spicyLevel = recipeObj.getSpicyLevel();
                    recipeBean.title = recipeObj.getHeading();
                    recipeBean.authorId = recipeObj.getAuthorId();
                    recipeBean.isVeg = recipeObj.getIsVeg();
                    recipeBean.difficultyLevel = recipeObj.getDifficultyLevel();
                    recipeBean.smallImagePath = recipeObj.getImagePath();
                    recipeBean.bigImagePath = recipeObj.getImagePathBanner();
                    recipeBean.status = recipeObj.getStatus();
                    recipeBean.shortDesc = recipeObj.getShortDesc();
                    recipeBean.selectedLanguage = recipeObj.getSelectedLanguage();
                    recipeBean.keywords = recipeObj.getKeywords();


                } else {
                    if (SHOW_LOG)
                        Log.e(TAG, "EditRecipe: Failed");
                    result = ServerResult.PHP_ERROR;
                    // The server's message is handed to onPostExecute, which shows it and checks
                    // it for an invalid token.
                    return parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (SHOW_LOG)
                    Log.e(TAG, "EditRecipe: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // On success the returned message is unused, since the SUCCESS case ignores resultStr.
            return parser.getErrorMessage();

        }

        @Override
        protected void onPostExecute(final String resultStr) {

            // Hidden before the switch, so the overlay goes away for each outcome.
            progressLayout.setVisibility(View.GONE);


            switch (getResult()) {

                case SUCCESS:

                    // The first step is shown only once the bean holds the loaded recipe.
                    changeTo1HeadingFragment();
                    break;

                case NO_NETWORK_CONNECTION:
                    // The returned TextView holds its Dialog as its view tag, so a click on it
                    // dismisses that dialog.
                    TextView mTextView = Utils.warningAlertDialog(EditRecipe.this, Constants.NO_NETWORK_CONNECTION);
                    {
                        mTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                ((Dialog) v.getTag()).dismiss();
                            }
                        });
                    }
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView mTextViewserverConnectionError = Utils.warningAlertDialog(EditRecipe.this, Constants.SERVER_CONNECTION_ERROR);
                    {
                        mTextViewserverConnectionError.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                ((Dialog) v.getTag()).dismiss();
                            }
                        });
                    }
                    break;
                case PHP_ERROR:
                    // mContext is the activity itself, passed in when the task is built.
                    TextView mTextViewLoginFail = Utils.warningAlertDialog(mContext, resultStr);
                    {
                        mTextViewLoginFail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                ((Dialog) v.getTag()).dismiss();
                            }
                        });
                        ((Dialog) mTextViewLoginFail.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                // Only the exact message "Access Token invalid", in any letter
                                // case, logs the user out and opens the home page once the dialog
                                // is dismissed.
                                if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                    Utils.logout(EditRecipe.this);
                                    Activity_Start.homePage(EditRecipe.this, 1);
                                }
                            }
                        });
                    }
                    break;

                case TIME_OUT_ERROR:
                    TextView mTextViewError = Utils.warningAlertDialog(EditRecipe.this, Constants.TIME_OUT_ERROR);
                    {
                        mTextViewError.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                ((Dialog) v.getTag()).dismiss();
                            }
                        });
                    }
                    break;
                // Any other result shows nothing, beyond the progress overlay being hidden.
                default:
                    break;
            }
        }
    }

}
