/*
 * Shows one recipe's details in a RecyclerView. It reads the session from shared preferences,
 * fetches the recipe by HTTP POST in a background task, and marks each ingredient that is already
 * in the shopping list by querying a content provider. The result goes to
 * RecipeDetailsRecyclerAdapter. Adapter callbacks start DBAsynctask, which adds or removes
 * ingredients and their recipe row in the provider's two tables, and InsertReviewAsynctask, which
 * posts a rating after the shown average is updated locally. The author's edit dialog starts
 * UpdateRecipeStatusAsynctask, which changes the recipe status on the server and then finishes the
 * activity. The fields recipeObj and currentTime are shared by the fetch task, the adapter and the
 * database tasks. onPause cancels pending tasks, and onResume restarts a fetch that onPause
 * cancelled.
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
import android.support.v7.app.ActionBar;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.Recipe;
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

public class RecipesItemDetails extends Fragment{
	RecyclerView recipeDetailsList;
	Toolbar mFragmentToolbar;
	TextView progressTV;
	ProgressBar progress;
	RelativeLayout progressLayout;

	/**
	 * The running tasks are kept in fields so that onPause can cancel them.
	 */
	GetRecipeItemDetailsAsynctask getItemDetailsAsynctask;
	UpdateRecipeStatusAsynctask updateRecipeStatusTask;
	InsertReviewAsynctask insertReviewTask;
	/**
	 * Session values come from shared preferences in onCreateView; userName, accessToken and
	 * isLoggedInFlag are read again in onResume, and userId in updateRecipeDetails.
	 */
	String userName,userId, recipeId,accessToken,firstName,proPicURL;
	/**
	 * flag comes from the fragment arguments and platform from preferences; doInBackground of the
	 * details task reads both fields directly instead of taking them as arguments.
	 */
	String flag,platform;
	Boolean isLoggedInFlag;
    boolean isMsgEnabled;
	// sharedPreferences
	SharedPreferences sharedpreferences;

	RelativeLayout action_edit,action_text_size,action_reviewLayout;
	TextView action_reviewCountTV;

	Typeface type, type_bold;

	RecipeDetailsRecyclerAdapter adapter;
	/**
	 * Text size step, cycled 0 -> 1 -> 2 -> 0 by changeTextSize and passed to the adapter.
	 */
	int textSize = 0;
	/**
	 * Only the most recently started DBAsynctask is held here, so onPause can cancel only that
	 * one.
	 */
	DBAsynctask db;
	/**
	 * Server time taken from the details response; it is passed to the adapter with every
	 * changeData call.
	 */
	String currentTime = "";
	/**
	 * Starts as an empty bean so the adapter has an object before the fetch finishes; the details
	 * task replaces it with the parsed recipe.
	 */
	BeanRecipes recipeObj = new BeanRecipes();
	private ActionBar actionBar;
	/**
	 * When true, a successful fetch also sends an analytics event for the notification.
	 */
	boolean fromNotification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recipe_details_recyclerview, container, false);
		// getArguments() must be set and carry "recipeId", "fromNotification" and "flag"; a
		// missing bundle throws a NullPointerException here.
		recipeId = getArguments().getString("recipeId");
		fromNotification = getArguments().getBoolean("fromNotification");
		flag=getArguments().getString("flag");
		if (Constants.SHOW_LOG) Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - RecipesItemDetails");
		recipeDetailsList=(RecyclerView)view.findViewById(R.id.recipeDetailsList);
		progressLayout = (RelativeLayout)view.findViewById(R.id.progressLayout);
		progressTV = (TextView)view.findViewById(R.id.progressTV);
		progress=(ProgressBar)view.findViewById(R.id.progressBaradd);

		// The toolbar belongs to the host activity's layout, so the edit, text-size and review
		// buttons are found there and not in this fragment's view.
		mFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		action_text_size = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_text_size);
		action_reviewCountTV = (TextView) mFragmentToolbar.findViewById(R.id.reviewCountTV);
		action_edit = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_edit);
		action_reviewLayout = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_reviewLayout);
		((AppCompatActivity) getActivity()).setSupportActionBar(mFragmentToolbar);
		recipeDetailsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		// SharedPreferences Initialization
		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
		// Without saved values the request goes out with guest defaults for the token and user
		// name.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		userId=sharedpreferences.getString("userId", "");
		platform = sharedpreferences.getString("platform", "");
		isMsgEnabled = sharedpreferences.getBoolean("isMessageEnabled", true);
		proPicURL = sharedpreferences.getString("proPic", "");
		firstName = sharedpreferences.getString("firstName", "GUEST");

		// set font
		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
		progressTV.setTypeface(type);

		// initializing menu options
		setHasOptionsMenu(true);
		currentTime = "";
		// The adapter is built with the empty recipeObj and an empty time; the real data reaches
		// it through changeData in updateRecipeDetails.
		adapter = new RecipeDetailsRecyclerAdapter(getActivity(),recipeObj,isLoggedInFlag,userName,firstName,proPicURL,accessToken,platform, userId, true, false, isMsgEnabled, currentTime);
		recipeDetailsList.setAdapter(adapter);

		// Arguments are, in order: URL, user name, access token, recipe id, matching the indexes
		// read in doInBackground.
		getItemDetailsAsynctask = new GetRecipeItemDetailsAsynctask(getActivity());
		getItemDetailsAsynctask.execute(URLS.GET_RECIPES_DETAILS_URL, userName, accessToken, recipeId);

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
		// Opens the comment screen through the host activity, which must be a Recipe or the cast
		// throws.
		action_reviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Recipe) getActivity()).changeToCommentFragment(recipeId, true);
			}
		});

		// An added ingredient runs DBAsynctask operation 0 (insert one row); a removed one runs
		// operation 1 (delete one row), both at the adapter position.
		adapter.setOnImageChangeListener(new RecipeDetailsRecyclerAdapter.OnImageChangeListener() {
			@Override
			public void onImageChanged(Boolean isAdded, int position, BeanRecipes recipesObj) {
				if(isAdded){
					db=new DBAsynctask(getActivity(),progress, 0, position, recipesObj);
					db.execute();
				}
				else{
					db=new DBAsynctask(getActivity(),progress, 1, position, recipesObj);
					db.execute();
				}
			}
		});

		// Operation 2 adds every ingredient not yet in the list; isAdded is ignored and the
		// position -1 is never read by that operation.
		adapter.setOnButtonClickListener(new RecipeDetailsRecyclerAdapter.OnButtonClickListener() {
			@Override
			public void onButtonClick(Boolean isAdded, BeanRecipes recipesObj) {
				db=new DBAsynctask(getActivity(),progress, 2, -1, recipesObj);
				db.execute();
			}
		});

		// The recipeId parameter hides the field of the same name, so the rating is posted for the
		// id the adapter passes in.
		adapter.setOnDataSubmitListener(new RecipeDetailsRecyclerAdapter.OnDataSubmitListener() {
			@Override
			public void onDataSubmitted(String recipeId, String rating) {
				// Update rating value
				int myRating = recipeObj.getMyRating();
				// The count grows by one only for a first rating (myRating 0); a changed rating
				// replaces the old one in the total. Example: 4 ratings totalling 16, first rating
				// "5": (16-0+5)/5 = 4.2; with an earlier rating of 3: (16-3+5)/4 = 4.5.
				int count = recipeObj.getRatingsCount()+(myRating==0 ? 1 : 0);
				// Float.parseFloat throws NumberFormatException if the adapter passes a
				// non-numeric rating. Only the average is written back; count, total and myRating
				// are left as they are on recipeObj.
				double avgRating = (recipeObj.getRatingsTotal()-myRating+Float.parseFloat(rating))/count;
                recipeObj.setRating(avgRating);

				insertReviewTask = new InsertReviewAsynctask(getActivity());
				insertReviewTask.execute(URLS.INSERT_RATING_URL, recipeId, rating);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state may have changed on another screen, so it is read again and pushed to the
		// adapter before any restart.
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName=sharedpreferences.getString("username", "GUEST");
		adapter.changeLoginflag(isLoggedInFlag,userName,accessToken);
		// onPause cancels the fetch only while it is unfinished, so isCancelled() is true only for
		// a fetch that was cut off; a completed fetch is not repeated.
		if (getItemDetailsAsynctask != null && getItemDetailsAsynctask.isCancelled()) {
			getItemDetailsAsynctask = new GetRecipeItemDetailsAsynctask(getActivity());
			getItemDetailsAsynctask.execute(URLS.GET_RECIPES_DETAILS_URL, userName, accessToken, recipeId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask skips onPostExecute, which is why the progress overlay is hidden
		// here directly.
		if (getItemDetailsAsynctask != null && getItemDetailsAsynctask.getStatus() != AsyncTask.Status.FINISHED)
			getItemDetailsAsynctask.cancel(true);
		// These tasks are cancelled whatever their status; cancelling a finished task has no
		// effect.
		if (updateRecipeStatusTask != null)
			updateRecipeStatusTask.cancel(true);
		if (insertReviewTask != null)
			insertReviewTask.cancel(true);
		if (db != null)
			db.cancel(true);
		// Hides the overlay that the network tasks' onPreExecute showed.
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches and parses one recipe. Arguments: URL, user name, access token, recipe id. Every
	 * path of doInBackground sets result, which onPostExecute switches on.
	 */
	public class GetRecipeItemDetailsAsynctask extends AsyncTask<String, Void, String> {
		protected Constants.ServerResult result;
		String JsonResponse = null;
		JSONObject jObject;
		Context mContext;

		GetRecipeItemDetailsAsynctask(Context context){
			mContext = context;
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
		protected String doInBackground(String... args) {
			// Without a connection no request is made, and the null message goes with
			// NO_NETWORK_CONNECTION.
			if (Utils.isConnected(mContext)) {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", args[1]);
				nameValuePairs.put("accessToken", args[2]);
				nameValuePairs.put("recipeId", args[3]);
				nameValuePairs.put("flag", flag);
				nameValuePairs.put("platform", platform);
				HTTPPostNewRequest performPost = new HTTPPostNewRequest(args[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "RecipesItemDetails nameValuePairs: " + nameValuePairs);
				String response;
				try {
					// A socket timeout is reported as TIME_OUT_ERROR; any other failure of the
					// POST is reported as SERVER_CONNECTION_ERROR.
					response = performPost.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "RecipesItemDetails : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return null;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "RecipesItemDetails:  localException " + localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				// recipeObj is replaced on the background thread before parsing, so a failed parse
				// leaves it an empty bean; the adapter keeps its old object until changeData.
				recipeObj = new BeanRecipes();
				JsonParser jsonParser = new JsonParser(response);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "RecipesItemDetails JsonResponse: " + response);
					// The header parse yields the error code and message; code 1 means success,
					// anything else leads to PHP_ERROR with the server's message.
					jsonParser.parserResponseHeader();
					jObject = new JSONObject(response);
					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						recipeObj = jsonParser.parseRecipesDetails();
						// A response without "currentTime" throws JSONException and ends as
						// SERVER_CONNECTION_ERROR even though the code was 1.
						currentTime = jObject.getString("currentTime");
						// Each ingredient's cart flag comes from a provider query made on this
						// background thread, one query per ingredient.
						for(int i = 0; i< recipeObj.getIngredients().size(); i++){
							recipeObj.getIngredients().get(i).setIsAddedToCart(isAddedToCart(recipeObj.getIngredients().get(i).getIngredientId()));
						}
						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "RecipesItemDetails: Failed");
						result = Constants.ServerResult.PHP_ERROR;
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "RecipesItemDetails: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				// Reached only for a non-success code, so the server's message becomes the
				// PHP_ERROR dialog text.
				return jsonParser.getErrorMessage();
			} else {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}
		}

		protected void onPostExecute(final String result_msg) {
			progressLayout.setVisibility(View.GONE);
			// The labelled switch breaks behave like plain breaks; each case shows one outcome.
			L:
			switch (getResult()) {
				case SUCCESS:
					// Updates the toolbar and adapter first, then reports the screen view with the
					// recipe heading in the screen name.
					updateRecipeDetails(currentTime);
					Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
					t.setScreenName(Constants.ANALYTICS_TEST + " Recipe-" + recipeObj.getHeading());
					t.send(new HitBuilders.ScreenViewBuilder().build());
					if(fromNotification){
						t.send(new HitBuilders.EventBuilder()
								.setCategory("GCM Notification")
								.setAction("Recipe Details Notification")
								.setLabel(recipeObj.getHeading())
								.build());
					}
					break L;
				case NO_NETWORK_CONNECTION:
					(Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}});
					break L;
				case SERVER_CONNECTION_ERROR:
					(Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
				case PHP_ERROR: {
					// The server message is shown. On dismissal, the exact text "Access Token
					// invalid" (ignoring case) logs the user out and opens the home page.
					TextView warningTV = Utils.warningAlertDialog(mContext,result_msg);
					((Dialog)warningTV.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(result_msg.equalsIgnoreCase("Access Token invalid")) {
								Utils.logout(getActivity());
								Activity_Start.homePage(getActivity(), 1);
							}
						}
					});
					warningTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
				}
				case TIME_OUT_ERROR:
					(Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
			}
		}
	}

	/**
	 * Dialog for the recipe's author. The publish option is visible only for the saved-as-drafts
	 * status, and for a published status the text only reports it. getStatus() must not be null.
	 */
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

		if(recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)){
			statusTV.setText(Html.fromHtml("Status: "+Constants.RECIPE_STATUS_PUBLISHED));
			publishTV.setVisibility(View.GONE);
		}
		else if(recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_SAVED_AS_DRAFTS)){
			statusTV.setText("Status: "+recipeObj.getStatus());
			publishTV.setText("PUBLISH RECIPE");
			publishTV.setVisibility(View.VISIBLE);
		}
		else{
			statusTV.setText("Status: "+recipeObj.getStatus());
			publishTV.setVisibility(View.GONE);
		}
		editTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the edit screen starts so it does not stay open
				// behind it.
				dialog.dismiss();
					Activity_Start.EditRecipe(getActivity(), recipeObj.getRecipeId(), false);
			}
		});
		publishTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// A published recipe is set back to drafts; any other status is sent as under
				// review.
				if(recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)) {
					updateRecipeStatusTask = new UpdateRecipeStatusAsynctask(getActivity());
					updateRecipeStatusTask.execute(URLS.UPDATE_RECIPE_STATUS, recipeId, Constants.RECIPE_STATUS_SAVED_AS_DRAFTS);
				}else {
					updateRecipeStatusTask = new UpdateRecipeStatusAsynctask(getActivity());
					updateRecipeStatusTask.execute(URLS.UPDATE_RECIPE_STATUS, recipeId, Constants.RECIPE_STATUS_UNDER_REVIEW);
				}
			}
		});

		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

			dialog.show();
	}

	/**
	 * Changes a recipe's status on the server. Arguments: URL, recipe id, new status; the user
	 * name and token come from the fragment fields, not the arguments.
	 */
	public class UpdateRecipeStatusAsynctask extends AsyncTask<String, Void, String> {
		protected Constants.ServerResult result;
		String JsonResponse = null;
		JSONObject jObject;
		Context mContext;

		UpdateRecipeStatusAsynctask(Context context){
			mContext = context;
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
		protected String doInBackground(String... args) {
			if (Utils.isConnected(mContext)) {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("recipeId", args[1]);
				nameValuePairs.put("status", args[2]);
				HTTPPostNewRequest performPost = new HTTPPostNewRequest(args[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask nameValuePairs: " + nameValuePairs);
				String response;
				try {
					response = performPost.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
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
				// Same parsing as the details task: code 1 is success, other codes become
				// PHP_ERROR with the server message, and a JSON failure becomes
				// SERVER_CONNECTION_ERROR.
				JsonParser jsonParser = new JsonParser(response);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask JsonResponse: " + response);
					jsonParser.parserResponseHeader();
					jObject = new JSONObject(response);
					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "UpdateRecipeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				return jsonParser.getErrorMessage();
			} else {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}
		}

		protected void onPostExecute(final String result_msg) {
			progressLayout.setVisibility(View.GONE);
			L:
			switch (getResult()) {
				case SUCCESS:
					Toast.makeText(getActivity(), result_msg, Toast.LENGTH_SHORT).show();

					// Sets the static flag so the landing screen reloads, then finishes the host
					// activity because the shown status is now out of date.
					LandingScreen.isRefreshRequired = true;
					getActivity().finish();
					break L;
				case NO_NETWORK_CONNECTION:
					(Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}});
					break L;
				case SERVER_CONNECTION_ERROR:
					(Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
				case PHP_ERROR: {
					// Same handling as the details task: an "Access Token invalid" message logs
					// out on dismissal.
					TextView warningTV = Utils.warningAlertDialog(mContext,result_msg);
					((Dialog)warningTV.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(result_msg.equalsIgnoreCase("Access Token invalid")) {
								Utils.logout(getActivity());
								Activity_Start.homePage(getActivity(), 1);
							}
						}
					});
					warningTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
				}
				case TIME_OUT_ERROR:
					(Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
			}
		}
	}

    /**
     * Posts a rating. Arguments: URL, recipe id, rating text; the user name and token come from
     * the fragment fields.
     */
    public class InsertReviewAsynctask extends AsyncTask<String, Void, String> {
		protected Constants.ServerResult result;
		String JsonResponse = null;
		JSONObject jObject;
        Context mContext;

        InsertReviewAsynctask(Context context){
            mContext = context;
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
		protected String doInBackground(String... args) {
			if (Utils.isConnected(mContext)) {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("recipeId", args[1]);
				nameValuePairs.put("rating", args[2]);
				HTTPPostNewRequest performPost = new HTTPPostNewRequest(args[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "InsertReviewAsynctask nameValuePairs: " + nameValuePairs);
				String response;
				try {
					response = performPost.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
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
				JsonParser jsonParser = new JsonParser(response);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "InsertReviewAsynctask JsonResponse: " + response);
					jsonParser.parserResponseHeader();
					jObject = new JSONObject(response);
					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "InsertReviewAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "InsertReviewAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				return jsonParser.getErrorMessage();
			} else {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}
		}

		protected void onPostExecute(final String result_msg) {
			progressLayout.setVisibility(View.GONE);
			L:
			switch (getResult()) {
				case SUCCESS:
					// A success only shows the server's message; the average was already updated
					// before the task started.
					Toast.makeText(getActivity(), result_msg, Toast.LENGTH_SHORT).show();
					break L;
				case NO_NETWORK_CONNECTION:
					(Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}});
					break L;
				case SERVER_CONNECTION_ERROR:
					(Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
				case PHP_ERROR: {
					// An "Access Token invalid" message logs the user out once the dialog is
					// dismissed, as in the other tasks.
					TextView warningTV = Utils.warningAlertDialog(mContext,result_msg);
					((Dialog)warningTV.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(result_msg.equalsIgnoreCase("Access Token invalid")) {
								Utils.logout(getActivity());
								Activity_Start.homePage(getActivity(), 1);
							}
						}
					});
					warningTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
				}
				case TIME_OUT_ERROR:
					(Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
			}
		}
	}

	/**
	 * Local shopping-list changes. operationId 0 adds one ingredient, 1 removes one, 2 adds every
	 * missing one, and any other id gives FAILURE. It sets the cart flags on recipeObjAsync in the
	 * background and then passes that bean to the adapter.
	 */
	public class DBAsynctask extends AsyncTask<String, Void, String> {
		protected Constants.ServerResult result;
		Context mContext;
		/**
		 * The fragment passes its own progress bar, which is shown for the duration of the task.
		 */
		ProgressBar latest_favProgressBar;
		int operationId;
		int position;
		BeanRecipes recipeObjAsync;

		DBAsynctask(Context context, ProgressBar latest_favProgressBar, int id, int position, BeanRecipes recipeObjAsync) {
			this.mContext = context;
			this.latest_favProgressBar = latest_favProgressBar;
			operationId = id;
			this.recipeObjAsync = recipeObjAsync;
			this.position = position;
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
		protected String doInBackground(String... params) {
			switch (operationId) {
				default:
					result = Constants.ServerResult.FAILURE;
					return null;
				// The recipe row is ensured before the ingredient row, so every ingredient row has
				// its recipe row.
				case 0:
						recipeObjAsync.getIngredients().get(position).setIsAddedToCart(true);
						insertInRecipeTable(recipeId, recipeObjAsync.getHeading());
						// A quantity of 0 stores the bare name; otherwise the quantity is
						// formatted to two decimals in front of it, e.g. 1.5 and "sugar" give
						// "1.50 sugar". String.format uses the default locale, so the separator
						// can be a comma.
						String ingredientName = recipeObjAsync.getIngredients().get(position).getQuantity() == 0 ? recipeObjAsync.getIngredients().get(position).getIngredient() : String.format("%.2f", recipeObjAsync.getIngredients().get(position).getQuantity())+" "+recipeObjAsync.getIngredients().get(position).getIngredient();
						// The ingredient row uses the bean's recipe id, while the recipe row above
						// uses the fragment's recipeId field.
						insertInIngredientsTable(recipeObjAsync.getIngredients().get(position).getQuantity(), ingredientName, recipeObjAsync.getRecipeId(),recipeObjAsync.getIngredients().get(position).getIngredientId());
						result = Constants.ServerResult.SUCCESS;
						return null;

				case 1:
						recipeObjAsync.getIngredients().get(position).setIsAddedToCart(false);
						// deleteFromIngradTable also removes the recipe row once the recipe has no
						// ingredient rows left.
						deleteFromIngradTable(recipeObjAsync.getIngredients().get(position).getIngredientId(), recipeId);
					result = Constants.ServerResult.SUCCESS;
					return null;
				// Ingredients already flagged are skipped, so repeating this adds no duplicates.
				// insertInRecipeTable runs per ingredient but inserts only the first time because
				// it checks for an existing row.
				case 2:
					String name = "";
					for(int i=0; i < recipeObjAsync.getIngredients().size(); i++){
						if(!recipeObjAsync.getIngredients().get(i).getIsAddedToCart()){
							recipeObjAsync.getIngredients().get(i).setIsAddedToCart(true);

							// The quantity is tested on recipeObjAsync but formatted from the
							// fragment's recipeObj at the same index.
							name = recipeObjAsync.getIngredients().get(i).getQuantity() == 0 ? recipeObjAsync.getIngredients().get(i).getIngredient() : String.format("%.2f", recipeObj.getIngredients().get(i).getQuantity())+" "+recipeObjAsync.getIngredients().get(i).getIngredient();
							insertInRecipeTable(recipeId, recipeObjAsync.getHeading());
							insertInIngredientsTable(recipeObjAsync.getIngredients().get(i).getQuantity(), name, recipeObjAsync.getRecipeId(), recipeObjAsync.getIngredients().get(i).getIngredientId());
						}
					}
					result = Constants.ServerResult.SUCCESS;
					return null;
			}
		}
		protected void onPostExecute(final String result_msg) {
			latest_favProgressBar.setVisibility(View.GONE);
			L:
			switch (getResult()) {

				// Operations 0 and 1 show a toast and operation 2 shows none; every success
				// refreshes the adapter with the changed bean.
				case SUCCESS:
					switch (operationId) {
						case 0:
							Toast.makeText(getActivity(), "Item added to Shopping List", Toast.LENGTH_LONG).show();
							break;

						case 1:
							Toast.makeText(getActivity(), "Item removed from Shopping List", Toast.LENGTH_LONG).show();
							break;

						default:
							break;
					}
					adapter.changeData(recipeObjAsync, currentTime);
					break L;
				// FAILURE arises only from an unknown operationId.
				case FAILURE:
					(Utils.warningAlertDialog(mContext, Constants.FAILURE)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
					break L;
			}
		}
	}

	/**
	 * True when the cte2 table has any row with this ingredient id. A NullPointerException, such
	 * as getActivity() returning null after the fragment is detached, leaves the result false.
	 */
	public boolean isAddedToCart(String ingredientId) {
		boolean flag = false;
		try {
			Uri mUri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte2");
			Cursor cursor = this.getActivity().getContentResolver().query(mUri, null, "ingredientId = ?", new String[]{""+ingredientId}, null);
			// A null cursor also leaves the result false.
			if (cursor != null)
				if (cursor.getCount() > 0) {
					flag = true;
				} else {
					flag = false;
				}
			if (cursor != null)
				cursor.close();
		} catch (NullPointerException e) {
		}
		return flag;
	}

	/**
	 * Looks up through the cte path and inserts through RecipeProvider.CONTENT_URI only when no
	 * row with this recipeId exists, so this path adds at most one row per recipe.
	 */
	public void insertInRecipeTable(String recipeId, String recipeName) {
		ContentResolver cr = this.getActivity().getContentResolver();
		Uri mUri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte");
		Cursor cursor = cr.query(mUri, null, "recipeId = ?", new String[]{""+recipeId}, null);
		boolean flag = false;
		if (cursor != null)
			if (cursor.getCount() > 0) {
				flag = true;
			} else {
				flag = false;
			}
		if (cursor != null)
			cursor.close();
		if (flag == false) {
			// inserting the record
			ContentValues value = new ContentValues();
			value.put("recipeId", recipeId);
			value.put("recipeName", recipeName);
			cr.insert(RecipeProvider.CONTENT_URI, value);

		}

	}

	/**
	 * Inserts one ingredient row through RecipeProvider.CONTENT_URI2 without a duplicate check;
	 * callers rely on the cart flag to avoid repeats. Returns whatever URI the provider gives
	 * back.
	 */
	public Uri insertInIngredientsTable(double ingredientQty, String ingredientName, String recipeId, String ingredientId) {
		ContentValues values = new ContentValues();
		Uri uri = null;
		ContentResolver cr = this.getActivity().getContentResolver();
		values.put("ingredientQty", ingredientQty);
		values.put("ingredientName", ingredientName);
		values.put("recipeId", recipeId);
		values.put("ingredientId", ingredientId);
		uri = cr.insert(RecipeProvider.CONTENT_URI2, values);

		return uri;
	}

	/**
	 * Deletes every cte row with this recipeId.
	 */
	public void deleteFromRecipeTable(String recipeId) {
		this.getActivity().getContentResolver().delete(Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte"),"recipeId = ?", new String[]{"" + recipeId});
	}

	/**
	 * The ingredient delete filters only on ingredientId, so rows with that id under any recipe
	 * are removed. The recipe row is then deleted when no ingredient row for recipeId remains.
	 */
	public void deleteFromIngradTable(String ingredientId, String recipeId) {
		ContentResolver cr = this.getActivity().getContentResolver();
		Uri mUri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte2");
		cr.delete(mUri, "ingredientId = ?", new String[]{""+ingredientId});
		Cursor cursor = cr.query(mUri, null, "recipeId = ?", new String[]{""+recipeId}, null);
		boolean flag = false;
		if (cursor != null)
			if (cursor.getCount() > 0) {
				flag = true;
			} else {
				flag = false;
			}
		if (cursor != null)
			cursor.close();
		if (flag == false) {
			deleteFromRecipeTable(recipeId);
		}
	}

	/**
	 * Cycles through three sizes; for example 2 becomes 0, and any unexpected value also resets to
	 * 0.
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
				break;
		}

		adapter.changeTextSize(textSize);
	}

	/**
	 * Runs on the UI thread after a successful fetch. Only the author sees the edit button, while
	 * text size and reviews are always shown; then the parsed recipe and server time go to the
	 * adapter.
	 */
	public void updateRecipeDetails(String currentTime)
	{
		// Read again because the login may have changed since onCreateView.
		userId = sharedpreferences.getString("userId", "");
		if (userId.equals(recipeObj.getAuthorId())) {
			action_edit.setVisibility(View.VISIBLE);
			action_text_size.setVisibility(View.VISIBLE);
			action_reviewLayout.setVisibility(View.VISIBLE);
		} else {
			action_edit.setVisibility(View.GONE);
			action_text_size.setVisibility(View.VISIBLE);
			action_reviewLayout.setVisibility(View.VISIBLE);
		}
        // The review badge is hidden for zero comments and otherwise shows the count.
        if(recipeObj.getCommentCount() ==0)
            action_reviewCountTV.setVisibility(View.GONE);
        else {
            action_reviewCountTV.setVisibility(View.VISIBLE);
            action_reviewCountTV.setText(""+recipeObj.getCommentCount());
        }
		adapter.changeData(recipeObj, currentTime);
	}
}
