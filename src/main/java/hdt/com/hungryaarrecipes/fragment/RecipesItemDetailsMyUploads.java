/*
 * Shows one recipe from the user's uploads, fetched from the server, in a RecyclerView, and wires
 * the toolbar buttons for text size, editing or publishing, and reviews. onCreateView reads
 * recipeId and flag from the fragment arguments and the login state from shared preferences. It
 * then builds the adapter around an empty BeanRecipes and starts GetRecipeItemDetailsAsynctask,
 * whose parsed result replaces recipeObj and is pushed to the adapter together with the server's
 * currentTime. Adapter callbacks start DBAsynctask, which adds or removes ingredients in a local
 * shopping list through a content provider, or InsertReviewAsynctask, which posts a rating; the
 * edit dialog can start UpdateRecipeStatusAsynctask. onPause cancels the network tasks, and
 * onResume restarts the details fetch if it was cancelled and reloads the screen after an edit.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.RecipeDetailsMyUploads;
import hdt.com.hungryaarrecipes.adapter.RecipeDetailsRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.Ingredients;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.RecipeProvider;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created with an arguments Bundle, because onCreateView reads it without a null check,
 * and the host activity is cast to RecipeDetailsMyUploads and must own a toolbar with the action
 * views looked up below.
 */
public class RecipesItemDetailsMyUploads extends Fragment {

    RecyclerView recipeDetailsList;
    RecipeDetailsRecyclerAdapter adapter;
    RelativeLayout progressLayout,action_reviewLayout,action_edit,action_text_size;
    TextView progressTV,action_reviewCountTV;
    ProgressBar progress;
    SharedPreferences sharedpreferences;
    /**
     * Filled from shared preferences in onCreateView; onResume re-reads accessToken and userName
     * so requests made after a login or logout use the current identity.
     */
    String accessToken, recipeId, userName, userId, platform, proPicURL, firstName;
    /**
     * Re-read from preferences before each review tap and in onResume, so it follows logins made
     * while this fragment exists.
     */
    Boolean isLoggedInFlag;
    Toolbar mFragmentToolbar;
    Typeface type, type_bold;
    /**
     * Font size step handed to the adapter; changeTextSize cycles it through 0, 1 and 2.
     */
    int textSize = 0;

    /**
     * The three network task references are kept so that onPause can cancel whichever one is still
     * running.
     */
    GetRecipeItemDetailsAsynctask getItemDetailsAsynctask;
    InsertReviewAsynctask insertReviewTask;
    UpdateRecipeStatusAsynctask updateRecipeStatusTask;



    /**
     * Read once when the view is created and passed to the adapter constructor; later changes to
     * the preference are not picked up here.
     */
    boolean isMsgEnabled;
    /**
     * flag comes from the arguments and is sent with the details request; currentTime holds the
     * server's currentTime string, empty until the first successful fetch, and is passed to the
     * adapter with every data change.
     */
    String flag, currentTime = "";



    /**
     * Starts empty so the adapter has an object to bind before the fetch finishes.
     * GetRecipeItemDetailsAsynctask replaces it, and the rating listener, the edit dialog and
     * DBAsynctask read it afterwards.
     */
    BeanRecipes recipeObj = new BeanRecipes();
    /**
     * Static and public so that code outside this fragment can set it; onResume consumes it once
     * and resets it to false.
     */
    public static boolean isRecipeEdited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.recipe_details_recyclerview, container, false);
        // recipeId is used in every server request and in the shopping-list rows written through
        // the content provider.
        recipeId = getArguments().getString("recipeId");
        flag = getArguments().getString("flag");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - RecipesItemDetailsMyUploads");


        recipeDetailsList = (RecyclerView) v.findViewById(R.id.recipeDetailsList);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
        progressTV = (TextView) v.findViewById(R.id.progressTV);
        progress = (ProgressBar) v.findViewById(R.id.progressBaradd);
        // Initializing Toolbar and setting it as the actionbar
        mFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // These views belong to the activity's toolbar, not to the inflated layout, so the
        // visibility changes made after a fetch act on the shared toolbar.
        action_reviewCountTV = (TextView) mFragmentToolbar.findViewById(R.id.reviewCountTV);
        action_text_size = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_text_size);
        action_edit = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_edit);
        action_reviewLayout = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_reviewLayout);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mFragmentToolbar);

        // The RecyclerView shows nothing until it has a layout manager, so this must be set before
        // the adapter is attached.
        recipeDetailsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Login state is read from this named private preferences file; each getString default
        // below gives a guest identity when nothing has been stored.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        userId = sharedpreferences.getString("userId", "");
        platform = sharedpreferences.getString("platform", "");
        isMsgEnabled = sharedpreferences.getBoolean("isMessageEnabled", true);
        proPicURL = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("firstName", "GUEST");

        // Both fonts are loaded from the app's assets folder; createFromAsset fails at runtime if
        // the path does not exist.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        progressTV.setTypeface(type);
        setHasOptionsMenu(true);


        // currentTime is cleared so a recreated view does not show a time left over from an
        // earlier fetch before the new one arrives.
        currentTime="";
        // The adapter receives the still-empty recipeObj plus the user's identity values; the real
        // data arrives later through adapter.changeData.
        adapter = new RecipeDetailsRecyclerAdapter(getActivity(), recipeObj, isLoggedInFlag, userName, firstName, proPicURL, accessToken, platform, userId, false, true, isMsgEnabled, currentTime);
        recipeDetailsList.setAdapter(adapter);

        getItemDetailsAsynctask = new GetRecipeItemDetailsAsynctask(getActivity());
        // The argument order is URL, userName, accessToken, recipeId, which doInBackground reads
        // as arg0[0] to arg0[3].
        getItemDetailsAsynctask.execute(URLS.GET_RECIPES_DETAILS_MYUPLOADS_URL, userName, accessToken, recipeId);

        action_text_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize();
            }
        });

        action_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditRecipeAlertDialog();
            }
        });

        action_reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again on each tap because the user may have logged in since the
                // view was built; guests get the login dialog instead of the comments screen.
                isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (isLoggedInFlag)
                    ((RecipeDetailsMyUploads) getActivity()).changeToCommentFragment(recipeId);
                else
                    Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);


            }
        });



        // isChanged true maps to DBAsynctask operation 0, which adds the ingredient at position to
        // the shopping list; false maps to operation 1, which removes it.
        adapter.setOnImageChangeListener(new RecipeDetailsRecyclerAdapter.OnImageChangeListener() {
            @Override
            public void onImageChanged(Boolean isChanged, int position, BeanRecipes recipeObj) {
                new DBAsynctask(getActivity(), progress, isChanged ? 0 : 1, position, recipeObj).execute();
            }
        });

        adapter.setOnButtonClickListener(new RecipeDetailsRecyclerAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(Boolean checkedTab, BeanRecipes recipeObj) {
                // Operation 2 adds every ingredient not yet in the shopping list; it never reads
                // position, so -1 is passed.
                new DBAsynctask(getActivity(), progress, 2, -1, recipeObj).execute();
            }
        });


        adapter.setOnDataSubmitListener(new RecipeDetailsRecyclerAdapter.OnDataSubmitListener() {
            @Override
            public void onDataSubmitted(String recipeId, String rating) {

                // A previous rating of 0 means this user had not voted, so the vote count grows by
                // one; otherwise the old vote is replaced rather than added.
                int myPreviousRating = recipeObj.getMyRating();
                int votesCount = recipeObj.getRatingsCount();

                if (myPreviousRating == 0)
                    votesCount = votesCount + 1;

                // Example with a total of 16 from 4 votes and a new rating of 5: with no earlier
                // vote, (16 - 0 + 5) / 5 = 4.2; with an earlier vote of 3, (16 - 3 + 5) / 4 = 4.5.
                // Float.parseFloat throws NumberFormatException if rating is not numeric.
                double newRating = (recipeObj.getRatingsTotal() - myPreviousRating + Float.parseFloat(rating)) / votesCount;
                recipeObj.setRating(newRating);

                // The local average is set before the server answers, and no branch of
                // InsertReviewAsynctask changes it back.
                insertReviewTask = new InsertReviewAsynctask(getActivity());
                insertReviewTask.execute(URLS.INSERT_RATING_URL, recipeId, rating);


            }
        });




        return v;

    }

    @Override
    public void onResume() {
        super.onResume();



        // Credentials are refreshed on every resume and pushed to the adapter, so a login or
        // logout done on another screen shows up when this fragment returns.
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        adapter.changeLoginflag(isLoggedInFlag, userName, accessToken);

        // onPause cancels an unfinished fetch, so the fetch is repeated only when it was cancelled
        // that way; a finished or still-running task is left alone.
        if (getItemDetailsAsynctask != null && getItemDetailsAsynctask.isCancelled()) {
            getItemDetailsAsynctask = new GetRecipeItemDetailsAsynctask(getActivity());
            getItemDetailsAsynctask.execute(URLS.GET_RECIPES_DETAILS_MYUPLOADS_URL, userName, accessToken, recipeId);
        }


        // When the edit screen has set the flag, the activity swaps in a fresh details fragment;
        // clearing the flag afterwards keeps this from repeating on the next resume.
        if (isRecipeEdited) {
            ((RecipeDetailsMyUploads) getActivity()).changeToRecipeDetailsFragment(recipeId);
            isRecipeEdited = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background thread, and AsyncTask never calls
        // onPostExecute for a cancelled task, which is why the progress layout is hidden here
        // directly.
        if (getItemDetailsAsynctask != null && getItemDetailsAsynctask.getStatus() != AsyncTask.Status.FINISHED)
            getItemDetailsAsynctask.cancel(true);
        if (updateRecipeStatusTask != null)
            updateRecipeStatusTask.cancel(true);
        if (insertReviewTask != null)
            insertReviewTask.cancel(true);
        progressLayout.setVisibility(View.GONE);

    }


    /**
     * Posts the user, token, recipe id, flag and platform to the details URL, parses the reply
     * into a new recipeObj and, on the UI thread, updates the toolbar actions and the adapter. The
     * result enum is written in doInBackground and read in onPostExecute.
     */
    public class GetRecipeItemDetailsAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;


        public Constants.ServerResult getResult() {
            return result;
        }

        GetRecipeItemDetailsAsynctask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Without a connection no request is made and onPostExecute shows the no-network
            // dialog.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();

            nameValuePairs.put("userName", arg0[1]);
            nameValuePairs.put("accessToken", arg0[2]);
            nameValuePairs.put("recipeId", arg0[3]);
            // flag and platform come from the fragment's fields, not from the execute arguments.
            nameValuePairs.put("flag", flag);
            nameValuePairs.put("platform", platform);

            HTTPPostNewRequest service = new HTTPPostNewRequest(arg0[0],
                    nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "RecipesItemDetailsMyUploads nameValuePairs: " + nameValuePairs);

            try {
                // Every exception here, a timeout included, is reported as
                // SERVER_CONNECTION_ERROR.
                JsonResponse = service.ExecPOSTRequest();
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetailsMyUploads:  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // The shared field is reset before parsing, so if parsing fails it stays an empty bean
            // while the adapter keeps the object it was last given.
            recipeObj = new BeanRecipes();

            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetailsMyUploads JsonResponse: " + JsonResponse);
                // parserResponseHeader reads the response status; error code 1 is success and any
                // other code is shown as the server's message.
                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    recipeObj = parser.parseRecipesDetails();
                    // A reply without a currentTime key throws JSONException, which turns the
                    // whole fetch into SERVER_CONNECTION_ERROR even though the error code was 1.
                    currentTime=jObject.getString("currentTime");
                    // Each ingredient is marked with whether it is already in the local shopping
                    // list, which costs one content-provider query per ingredient on the
                    // background thread.
                    for (int i = 0; i < recipeObj.getIngredients().size(); i++) {
                        recipeObj.getIngredients().get(i).setIsAddedToCart(isAddedToCart(recipeObj.getIngredients().get(i).getIngredientId()));
                    }

                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipesItemDetailsMyUploads: Failed");
                    result = Constants.ServerResult.PHP_ERROR;

                }
                // The server message is returned in both branches, but onPostExecute only shows it
                // in the PHP_ERROR case.
                return parser.getErrorMessage();
            } catch (JSONException e1) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipesItemDetailsMyUploads: Couldn't get any data from the url JSON EXCEPTION" +
                            e1.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            progressLayout.setVisibility(View.GONE);

            switch (getResult()) {
                case SUCCESS:
                    // The stored userId is read again so the author check uses the current login
                    // rather than the value read when the view was created.
                    userId = sharedpreferences.getString("userId", "");
                    // Only the recipe's author sees the edit button; the text-size button shows
                    // for everyone, and reviews show only when the status equals the published
                    // constant, ignoring case.
                    if (userId.equals(recipeObj.getAuthorId())) {

                        action_edit.setVisibility(View.VISIBLE);
                        action_text_size.setVisibility(View.VISIBLE);

                        if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED))
                            action_reviewLayout.setVisibility(View.VISIBLE);
                        else
                            action_reviewLayout.setVisibility(View.GONE);


                    } else {
                        action_edit.setVisibility(View.GONE);
                        action_text_size.setVisibility(View.VISIBLE);
                        if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED))
                            action_reviewLayout.setVisibility(View.VISIBLE);
                        else
                            action_reviewLayout.setVisibility(View.GONE);
                    }

                    // The badge is hidden when there are no comments; for example, a count of 7 is
                    // shown as the text "7".
                    if (recipeObj.getCommentCount() == 0)
                        action_reviewCountTV.setVisibility(View.GONE);
                    else {
                        action_reviewCountTV.setVisibility(View.VISIBLE);
                        action_reviewCountTV.setText("" + recipeObj.getCommentCount());
                    }


                    // The adapter gets the newly parsed object, which keeps it in step with the
                    // recipeObj field used by the dialog and the listeners.
                    adapter.changeData(recipeObj,currentTime);
                    break;

                case NO_NETWORK_CONNECTION:
                    // Utils.warningAlertDialog returns a TextView whose tag holds the Dialog, so
                    // each click handler casts the tag back and dismisses it.
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;

                case PHP_ERROR:
                    // The text shown is the server's error message returned from doInBackground.
                    TextView dialogTag1 = Utils.warningAlertDialog(mContext, result);

                    dialogTag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });

                    ((Dialog) dialogTag1.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (result.equalsIgnoreCase("Access Token invalid")) {

                                Utils.logout(getActivity());

                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Posts the user's rating for a recipe and shows the server's reply; the execute arguments are
     * URL, recipeId and rating, while userName and accessToken come from the fragment's fields.
     */
    public class InsertReviewAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;


        public Constants.ServerResult getResult() {
            return result;
        }

        InsertReviewAsynctask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();

            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("recipeId", arg0[1]);
            nameValuePairs.put("rating", arg0[2]);


            HTTPPostNewRequest service = new HTTPPostNewRequest(arg0[0],
                    nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "InsertReviewAsynctask nameValuePairs: " + nameValuePairs);
            try {
                JsonResponse = service.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                // The JSONObject is built only so that malformed JSON ends in the JSONException
                // branch; none of its values are read.
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException e1) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReviewAsynctask: Couldn't get any data from the url JSON EXCEPTION" +
                            e1.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String result1) {
            progressLayout.setVisibility(View.GONE);

            switch (getResult()) {
                case SUCCESS:
                    // On success the server's message is shown in a short toast.
                    Toast.makeText(getActivity(), result1, Toast.LENGTH_SHORT).show();
                    break;
                case NO_NETWORK_CONNECTION:
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;

                case PHP_ERROR:
                    TextView dialogTag1 = Utils.warningAlertDialog(mContext, result1);

                    dialogTag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });

                    ((Dialog) dialogTag1.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // An invalid token logs the user out and opens the home page once the
                            // error dialog is dismissed.
                            if (result1.equalsIgnoreCase("Access Token invalid")) {

                                Utils.logout(getActivity());

                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }



    /**
     * Reads recipeObj.getStatus(), so it relies on a successful fetch; the edit button that opens
     * it only becomes visible after one, and only for the author.
     */
    public void EditRecipeAlertDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_recipe);

        final TextView statusTV = (TextView) dialog.findViewById(R.id.statusTV);
        statusTV.setTypeface(type_bold);
        final TextView editTV = (TextView) dialog.findViewById(R.id.editTV);
        editTV.setTypeface(type_bold);
        final TextView publishTV = (TextView) dialog.findViewById(R.id.publishTV);
        publishTV.setTypeface(type_bold);
        final TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type_bold);



        // A published recipe shows its status without a publish button, a draft shows "PUBLISH
        // RECIPE", and any other status, such as under review, shows only its status text.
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

                // The dialog is closed before the edit screen opens, so it does not stay on screen
                // when this fragment returns.
                Activity_Start.EditRecipe(getActivity(), recipeObj.getRecipeId(), true);
            }
        });

        publishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A published recipe is sent back to drafts, anything else to under review; for
                // example, tapping PUBLISH RECIPE on a draft posts the under-review status.
                if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)) {    //Change status to SaveAsDraft

                    updateRecipeStatusTask = new UpdateRecipeStatusAsynctask(getActivity());
                    updateRecipeStatusTask.execute(URLS.UPDATE_RECIPE_STATUS, recipeId, Constants.RECIPE_STATUS_SAVED_AS_DRAFTS);

                } else {        //Change status to UnderReview


                    updateRecipeStatusTask = new UpdateRecipeStatusAsynctask(getActivity());
                    updateRecipeStatusTask.execute(URLS.UPDATE_RECIPE_STATUS, recipeId, Constants.RECIPE_STATUS_UNDER_REVIEW);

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
     * Posts a new status for the recipe; the execute arguments are URL, recipeId and status. On
     * success it reloads the details fragment, and on error code 2 it reports the fields the
     * server lists as missing.
     */
    public class UpdateRecipeStatusAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;


        public Constants.ServerResult getResult() {
            return result;
        }

        UpdateRecipeStatusAsynctask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();

            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("recipeId", arg0[1]);
            nameValuePairs.put("status", arg0[2]);


            HTTPPostNewRequest service = new HTTPPostNewRequest(arg0[0],
                    nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask nameValuePairs: " + nameValuePairs);
            try {
                JsonResponse = service.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                // Error code 1 is success, 2 means required recipe fields are missing, and
                // anything else is treated as a server error carrying its own message.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    return parser.getErrorMessage();
                } else if (parser.getErrorCode() == 2) {
                    result = Constants.ServerResult.MISSING_FIELDS;
                    jObject = new JSONObject(JsonResponse);
                    // The "missing" array is shown as JSON text; for example, ["image","steps"]
                    // produces Error: ["image","steps"] field(s) are missing. A reply without that
                    // key throws JSONException and becomes SERVER_CONNECTION_ERROR.
                    String missingFeilds = jObject.getJSONArray("missing").toString();
                    return "Error: " + missingFeilds + " field(s) are missing";
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }


            } catch (JSONException e1) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" +
                            e1.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String result1) {
            progressLayout.setVisibility(View.GONE);

            switch (getResult()) {
                case SUCCESS:

                    ((RecipeDetailsMyUploads) getActivity()).changeToRecipeDetailsFragment(recipeId);
                    // The static flag tells LandingScreen that a recipe status changed; the
                    // activity has already been asked to load a fresh details fragment for the
                    // same recipeId.
                    LandingScreen.isStatusChanged = true;

                    break;

                case NO_NETWORK_CONNECTION:
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;

                case MISSING_FIELDS:
                    Utils.warningAlertDialog(mContext, result1).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;

                case PHP_ERROR:
                    // Here logout happens at once, before the dialog appears, whereas the other
                    // two tasks wait for the dialog to be dismissed.
                    if (result1.equalsIgnoreCase("Access Token invalid")) {

                        Utils.logout(getActivity());

                        Activity_Start.homePage(getActivity(), 1);
                    }

                    Utils.warningAlertDialog(mContext, result1).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.dismiss();

                                }
                            });
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns true only when the query returns a non-null cursor with at least one row; rows are
     * matched on ingredientId alone, not on the recipe.
     */
    public boolean isAddedToCart(String ingredientId) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte2");
        String selection = "ingredientId = ?";
        // The id is passed as a selection argument rather than joined into the selection string;
        // prefixing "" turns a null id into the text "null".
        String[] selectionArgs = {"" + ingredientId};
        Cursor c = cr.query(uri, null, selection, selectionArgs, null);

        if (c != null) {
            boolean added = c.getCount() > 0;
            c.close();
            if (added)
                return true;
        }
        return false;
    }


    /**
     * Adds a parent row for the recipe through RecipeProvider.CONTENT_URI unless a row with this
     * recipeId is already returned from the cte path, so repeated calls for one recipe add at most
     * one row.
     */
    public void insertInRecipeTable(String recipeId, String recipeName) {

        ContentResolver cr = getActivity().getContentResolver();
        Uri uri2 = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte");

        String selection = "recipeId = ?";
        String[] selectionArgs = {"" + recipeId};
        Cursor c = cr.query(uri2, null, selection, selectionArgs, null);

        // A null cursor means the recipe row could not be checked, so nothing is inserted
        if (c != null && c.getCount() <= 0) {
            ContentValues values;
            values = new ContentValues();
            values.put("recipeId", recipeId);
            values.put("recipeName", recipeName);
            cr.insert(RecipeProvider.CONTENT_URI, values);
        }
        if (c != null)
            c.close();

    }

    /**
     * Writes one shopping-list row for an ingredient without checking for duplicates and returns
     * the Uri given back by the provider's insert.
     */
    public Uri insertInIngredientsTable(double ingredientQty, String ingredient, String recipeId, String ingredientId) {
        ContentValues values;
        ContentResolver cr = getActivity().getContentResolver();
        values = new ContentValues();
        values.put("ingredientQty", ingredientQty);
        values.put("ingredientName", ingredient);
        values.put("recipeId", recipeId);
        values.put("ingredientId", ingredientId);
        return cr.insert(RecipeProvider.CONTENT_URI2, values);

    }

    /**
     * Runs one shopping-list change off the UI thread, chosen by operationId: 0 adds the
     * ingredient at position, 1 removes it, 2 adds every ingredient not yet added, and any other
     * value ends as FAILURE. Each change also updates the isAddedToCart flag on recipeObjAsync,
     * which is then handed to the adapter.
     */
    public class DBAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        Context mContext;
        ProgressBar latest_favProgressBar;
        int operationId, position;
        BeanRecipes recipeObjAsync;

        public Constants.ServerResult getResult() {
            return result;
        }

        DBAsynctask(Context context, ProgressBar latest_favProgressBar, int operationId, int position, BeanRecipes recipeObjAsync) {
            mContext = context;
            this.latest_favProgressBar = latest_favProgressBar;
            this.operationId = operationId;
            this.recipeObjAsync = recipeObjAsync;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar passed in is the fragment's own progress view, shown while the
            // database work runs.
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            String ingredient;
            // The parent recipe row is written first, and the ingredient row's display text
            // includes the quantity only when it is non-zero.
            if (operationId == 0) {
                recipeObjAsync.getIngredients().get(position).setIsAddedToCart(true);
                insertInRecipeTable(recipeId, recipeObjAsync.getHeading());
                // With a quantity of 1.5 and the name "sugar", the stored text is "1.50 sugar",
                // formatted with the default locale; with a quantity of 0 it is just "sugar".
                if (recipeObjAsync.getIngredients().get(position).getQuantity() == 0)
                    ingredient = recipeObjAsync.getIngredients().get(position).getIngredient();
                else
                    ingredient = String.format("%.2f", recipeObj.getIngredients().get(position).getQuantity()) + " " + recipeObjAsync.getIngredients().get(position).getIngredient();
                insertInIngredientsTable(recipeObjAsync.getIngredients().get(position).getQuantity(), ingredient, recipeObjAsync.getRecipeId(), recipeObjAsync.getIngredients().get(position).getIngredientId());
                result = Constants.ServerResult.SUCCESS;
                return null;
            } else if (operationId == 1) {
                // Removes the ingredient's rows and, through deleteFromIngradTable, the recipe row
                // once no ingredients of that recipe remain.
                recipeObjAsync.getIngredients().get(position).setIsAddedToCart(false);
                deleteFromIngradTable(recipeObjAsync.getIngredients().get(position).getIngredientId(), recipeId);
                result = Constants.ServerResult.SUCCESS;
                return null;
            } else if (operationId == 2) {
                // Only ingredients not already flagged are inserted, so nothing is written twice;
                // insertInRecipeTable runs for each one but adds the recipe row only once. If
                // every ingredient is already flagged, nothing is written and the task still
                // succeeds.
                for (int i = 0; i < recipeObjAsync.getIngredients().size(); i++) {
                    if (!recipeObjAsync.getIngredients().get(i).getIsAddedToCart()) {
                        recipeObjAsync.getIngredients().get(i).setIsAddedToCart(true);
                        if (recipeObjAsync.getIngredients().get(i).getQuantity() == 0)
                            ingredient = recipeObjAsync.getIngredients().get(i).getIngredient();
                        else
                            ingredient = String.format("%.2f", recipeObj.getIngredients().get(i).getQuantity()) + " " + recipeObjAsync.getIngredients().get(i).getIngredient();
                        insertInRecipeTable(recipeId, recipeObjAsync.getHeading());
                        insertInIngredientsTable(recipeObjAsync.getIngredients().get(i).getQuantity(), ingredient, recipeObjAsync.getRecipeId(), recipeObjAsync.getIngredients().get(i).getIngredientId());
                    }
                }
                result = Constants.ServerResult.SUCCESS;
                return null;
            }
            result = Constants.ServerResult.FAILURE;
            return null;

        }

        @Override
        protected void onPostExecute(final String result1) {
            latest_favProgressBar.setVisibility(View.GONE);

            switch (getResult()) {
                case SUCCESS:
                    // Only operations 0 and 1 show a toast; operation 2 refreshes the list
                    // silently.
                    switch (operationId) {
                        case 0:
                            Toast.makeText(getActivity(), "Item added to Shopping List", Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Toast.makeText(getActivity(), "Item removed from Shopping List", Toast.LENGTH_LONG).show();
                            break;
                    }

                    // The adapter gets the changed object so the cart markers update; currentTime
                    // is passed again unchanged.
                    adapter.changeData(recipeObjAsync,currentTime);
                    break;
                case FAILURE:
                    Utils.warningAlertDialog(mContext, Constants.FAILURE).
                            setOnClickListener(new View.OnClickListener() {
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
     * Deletes every row in the cte path whose recipeId matches.
     */
    public void deleteFromRecipeTable(String recipeId) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri3 = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte");
        String selection2 = "recipeId = ?";
        String[] selectionArgs2 = {"" + recipeId};
        cr.delete(uri3, selection2, selectionArgs2);
    }

    /**
     * Deletes every shopping-list row with this ingredientId, whatever recipe it belongs to, then
     * checks whether any ingredient rows for recipeId remain.
     */
    public void deleteFromIngradTable(String ingredientId, String recipeId) {

        ContentResolver cr = getActivity().getContentResolver();
        Uri uri2 = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte2");
        String selection = "ingredientId = ?";
        String[] selectionArgs = {"" + ingredientId};
        cr.delete(uri2, selection, selectionArgs);

        String selection1 = "recipeId = ?";
        String[] selectionArgs1 = {"" + recipeId};
        Cursor c;
        c = cr.query(uri2, null, selection1, selectionArgs1, null);

        // The recipe row is removed once none of its ingredients remain; a null cursor leaves it untouched
        if (c != null && c.getCount() <= 0) {
            deleteFromRecipeTable(recipeId);
        }
        if (c != null)
            c.close();
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0; any unexpected value restarts at 0. The adapter receives
     * the new step each time.
     */
    public void changeTextSize() {
        switch (textSize) {
            case 0:
                textSize = 1;
                break;
            case 1:
                textSize = 2;
                break;
            case 2:
                textSize = 0;
                break;
            default:
                textSize = 0;
        }
        adapter.changeTextSize(textSize);
    }
}
