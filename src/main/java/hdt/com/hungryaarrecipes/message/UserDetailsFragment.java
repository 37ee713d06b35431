/*
 * Shows one user's profile and recipes in a two-column grid, loading pages from the server with an
 * AsyncTask and adding more pages as the list is scrolled to its end. onCreateView reads the
 * fragment arguments and stored credentials, binds the adapter to an empty profile, and starts
 * page 1 with the progress overlay; the scroll listener starts later pages without it. Each task
 * posts the credentials, target id and page number, parses the reply into arrAuthorDetails in the
 * background, and onPostExecute either hands that bean to the adapter or shows a warning dialog.
 * The scroll listener and the task share pageNo and the loading flag; onPause cancels a running
 * task, and onResume restarts a cancelled one for the same page.
 */
package hdt.com.hungryaarrecipes.message;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.UserDetailsRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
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

public class UserDetailsFragment extends Fragment {

	// Declare Variables

	String userName;
	/**
	 * Both come from the fragment arguments; authorId is sent as targetUserId on every page
	 * request and is also passed when archiving.
	 */
	String authorId, authorFullName;
	String accessToken, platform;
	boolean isLoggedInFlag;
	String userId;

	UserDetailsRecyclerAdapter adapter;

	/**
	 * Page being requested: a scroll request raises it before starting, and a failed scroll
	 * request lowers it again so the next scroll asks for the same page.
	 */
	int pageNo = 1;
	/**
	 * Each task replaces this with a fresh bean before parsing, so it holds only the most recently
	 * parsed page.
	 */
	ProfileBean arrAuthorDetails = new ProfileBean();
	/** The first page's bean, the one the adapter shows; later pages carry only recipes. */
	ProfileBean userProfile;

	SharedPreferences sharedpreferences;
	RecyclerView authorList;

	RelativeLayout progressLayout;
	RelativeLayout noRecipesLayout;

	boolean isMsgEnabled;

	/**
	 * Filled in by the scroll listener from the layout manager on each downward scroll.
	 */
	int visibleItemCount, totalItemCount, pastVisiblesItems;

	/**
	 * True while a scroll-started page is in flight, and left true for good once a short page
	 * marks the end, which stops further scroll requests.
	 */
	private boolean loading = false;
	GetAuthorDetailsAsynctask getAuthorDetailsAsynctask;

	TextView progressTV;
	TextView noItemTV;
	Typeface type;

	GridLayoutManager gridLayoutManager;

	// Declare Variables End

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.author_details_fragment, container, false);

		authorId = getArguments().getString("authorId");
		authorFullName = getArguments().getString("authorFullName");

		((MessageDetails) getActivity()).updateUserId(authorId, authorFullName);

		if (Constants.SHOW_LOG) {
			Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - UserDetailsFragment");
		}

		// ***********analytics**********
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		mTracker.setScreenName(Constants.ANALYTICS_TEST + " User Details" + "-" + authorFullName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// *******************************************

		authorList = (RecyclerView) view.findViewById(R.id.recipeList);
		progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
		progressTV = (TextView) view.findViewById(R.id.progressTV);
		noItemTV = (TextView) view.findViewById(R.id.noItemTV);
		noRecipesLayout = (RelativeLayout) view.findViewById(R.id.noRecipesLayout);

		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", 0);

		// Credentials fall back to guest values when nothing is stored; onResume reads them again.
		userName = sharedpreferences.getString("username", "GUEST");
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		platform = sharedpreferences.getString("platform", "");
		userId = sharedpreferences.getString("userId", "");

		isMsgEnabled = sharedpreferences.getBoolean("isMessageEnabled", true);

		// Two columns: the lookup gives position 0 both spans, and every later item one span, so
		// items 1 and 2 share a row.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (position == 0 ? 2 : 1);
			}
		});
		authorList.setLayoutManager(gridLayoutManager);

		// Font familes
		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		progressTV.setTypeface(type);
		noItemTV.setTypeface(type);

		// Font familes end

		setHasOptionsMenu(false);

		// sets the adapter
		adapter = new UserDetailsRecyclerAdapter(getActivity(), arrAuthorDetails, isLoggedInFlag, userName, accessToken,
				userId, isMsgEnabled);
		authorList.setAdapter(adapter);

		// The true flag marks the first-page request: it shows the overlay, tells the adapter to
		// take the data as new, and keeps pageNo from being rolled back on failure.
		getAuthorDetailsAsynctask = new GetAuthorDetailsAsynctask(getActivity(), true);
		getAuthorDetailsAsynctask
				.execute(new String[] { URLS.GET_AUTHORS_DETAILS_URL, authorId, String.valueOf(pageNo) });

		authorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// Only downward scrolls can trigger the next page.
				if (dy > 0) // check for scroll down
				{
					visibleItemCount = gridLayoutManager.getChildCount();
					totalItemCount = gridLayoutManager.getItemCount();
					pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

					if (!loading) {
						// For example 6 children on screen, first visible at 14, and 20 items in
						// all gives 6 + 14 = 20 ≥ 20, so the next page starts.
						if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
							// Set before starting the task so later scroll events cannot start the
							// same page twice. A successful page of at least PAGECOUNT recipes,
							// or a failed request, clears it again.
							loading = true;
							pageNo++;

							getAuthorDetailsAsynctask = new GetAuthorDetailsAsynctask(getActivity(), false);
							getAuthorDetailsAsynctask.execute(new String[] { URLS.GET_AUTHORS_DETAILS_URL, authorId,
									String.valueOf(pageNo) });
						}
					}
				}
			}
		});

		adapter.setOnMsgClickListener(new UserDetailsRecyclerAdapter.OnMsgSendListener() {
			@Override
			public void onMsgSendClick(String userId, String userFullName) {
				((MessageDetails) getActivity()).changeToMessageDetails(userId, userFullName);
			}
		});

		adapter.setOnUpdateClickListner(new UserDetailsRecyclerAdapter.OnUpdateListener() {
			@Override
			public void onUpdateClickListener(int status) {
				switch (status) {
				// The follower count is stored as a string, so it is parsed, changed by one and
				// written back, turning "12" into "13"; userProfile is set only once the first
				// page has loaded.
				case 0: { // follow clicked
					userProfile.setFollowerCount(""
							+ (Integer.parseInt(userProfile.getFollowerCount()) + 1));
					break;
				}

				case 1: { // unfollow clicked
					userProfile.setFollowerCount(""
							+ (Integer.parseInt(userProfile.getFollowerCount()) - 1));
					break;
				}
				}
				// Redraws the list so the changed count shows.
				adapter.notifyDataSetChanged();
			}
		});

		adapter.setOnArchiveListener(new UserDetailsRecyclerAdapter.ArchiveListener() {
			@Override
			public void onArchiveClick() {
				Activity_Start.archiveRecipes(getActivity(), authorId);
			}
		});
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem
	 * )
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pressing home closes the host activity; every item is reported as handled by returning
		// true.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;

		default:
			break;
		}
		return true;
	}

	// Async task to get the author details and recipes
	public class GetAuthorDetailsAsynctask extends AsyncTask<String, Void, String> {

		String JsonResponse = null;
		JSONObject jObject;

		/**
		 * Set in doInBackground and read in onPostExecute through getResult to pick which branch
		 * runs.
		 */
		protected Constants.ServerResult result;

		Context mContext;
		Boolean showProgress;

		// to get the serverResult outside the class
		public Constants.ServerResult getResult() {
			return result;
		}

		/**
		 * showProgress decides the overlay, whether the adapter treats the data as the first page,
		 * and whether a failure rolls back pageNo.
		 */
		GetAuthorDetailsAsynctask(Context passedContext, Boolean showProgress) {
			mContext = passedContext;
			this.showProgress = showProgress;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (showProgress)
				progressLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {

			// Without a network, no request is made and onPostExecute shows the no-connection
			// dialog.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			// params hold the URL at 0, the target user id at 1 and the page number at 2.
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();

			nameValuePairs.put("userName", userName);
			nameValuePairs.put("accessToken", accessToken);
			nameValuePairs.put("targetUserId", params[1]);
			nameValuePairs.put("pageNo", params[2]);
			nameValuePairs.put("platform", platform);

			HTTPPostNewRequest postNewRequest = new HTTPPostNewRequest(params[0], nameValuePairs);

			try {
				// Call author details URL to get response
				JsonResponse = postNewRequest.ExecPOSTRequest();
			} catch (SocketTimeoutException timeOutException) {
				if (Constants.SHOW_LOG) {
					Log.e(Constants.TAG, "GetAuthorDetailsAsynctask : timeOutException");
				}
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;

			} catch (Exception localEcxeption) {
				if (Constants.SHOW_LOG) {
					Log.e(Constants.TAG, "GetAuthorDetailsAsynctask:  localException" + localEcxeption.getMessage());
				}
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			// resets the profile before parsing the response
			arrAuthorDetails = new ProfileBean();

			JsonParser jParser = new JsonParser(JsonResponse);
			try {

				if (Constants.SHOW_LOG) {
					Log.e(Constants.TAG, "GetAuthorDetailsAsynctask JsonResponse: " + JsonResponse);
				}

				// The header is read first; an error code of 1 means the body can be parsed, and
				// any other value sends the server's message to the PHP_ERROR dialog.
				jParser.parserResponseHeader();

				// A body that is not valid JSON throws JSONException here, which is reported as a
				// server connection error.
				jObject = new JSONObject(JsonResponse);

				if (jParser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;
					arrAuthorDetails = jParser.parseAuthorDetails(pageNo);
					return jParser.getErrorMessage();
				} else {
					if (Constants.SHOW_LOG) {
						Log.e(Constants.TAG, "GetAuthorDetailsAsynctask: Failed");
					}
					result = Constants.ServerResult.PHP_ERROR;// php error
					return jParser.getErrorMessage();// php error
				}
			} catch (JSONException e) {
				if (Constants.SHOW_LOG) {
					Log.e(Constants.TAG, "GetAuthorDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION"
							+ e.getMessage());
				}
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final String resultStr) {

			if (showProgress)
				progressLayout.setVisibility(View.GONE);

			// Only failures of scroll-started pages are rolled back: if page 3 fails, pageNo
			// returns to 2 and loading is cleared, so the next scroll asks for page 3 again.
			if (getResult() != Constants.ServerResult.SUCCESS && !showProgress) {
				pageNo--;
				loading = false;
			}

			TextView okBtn;
			switch (getResult()) {
			case SUCCESS:
				noRecipesLayout.setVisibility(View.GONE);
				authorList.setVisibility(View.VISIBLE);

				// The adapter gets the new bean and the first-page flag to decide how to apply it.
				adapter.changeData(arrAuthorDetails, showProgress);
				// Only the first page's bean is kept, since the follow and unfollow handlers
				// change its follower count.
				if (showProgress)
					userProfile = arrAuthorDetails;

				// A page with fewer recipes than PAGECOUNT is taken as the last one, so the
				// adapter's loading row is turned off and loading stays true to block later scroll
				// requests.
				if (arrAuthorDetails.getArrRecipes().size() < Constants.PAGECOUNT) {
					adapter.changeLoadingStatus(false);
					adapter.notifyDataSetChanged();
					loading = true;
				} else {
					loading = false;
				}
				break;

			case TIME_OUT_ERROR:
				okBtn = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog md = (Dialog) v.getTag();
						md.dismiss();
					}
				});
				break;

			case NO_NETWORK_CONNECTION:
				okBtn = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog md = (Dialog) v.getTag();
						md.dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				okBtn = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog md = (Dialog) v.getTag();
						md.dismiss();
					}
				});
				break;

			case PHP_ERROR:
				okBtn = Utils.warningAlertDialog(mContext, resultStr);

				// The warning dialog is stored as the button's tag, which is how both this
				// listener and the click handler reach it.
				Dialog md = (Dialog) okBtn.getTag();
				md.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Only this exact message, ignoring case, logs the user out and returns to
						// the home page once the dialog closes.
						if (resultStr.equalsIgnoreCase("Access Token invalid")) {
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});

				// Dismissing through the button also runs the dismiss listener above.
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog md = (Dialog) v.getTag();
						md.dismiss();
					}
				});
				break;

			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Credentials are read again so the adapter and later requests use the values stored now.
		MessageDetails.isMessageDetails = false;
		((MessageDetails) getActivity()).hideToolbarImg();

		userName = sharedpreferences.getString("username", "GUEST");
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		adapter.updateCredentials(isLoggedInFlag, userName, accessToken);
		((MessageDetails) getActivity()).changeToolBarTitle(authorFullName + "'s Profile");

		// A cancelled AsyncTask never runs onPostExecute, so pageNo and loading keep the values of
		// the cut-off request; a new task with the same showProgress asks for that same page
		// again.
		if (getAuthorDetailsAsynctask != null && getAuthorDetailsAsynctask.isCancelled()) {
			Boolean wasShowingProgress = getAuthorDetailsAsynctask.showProgress;
			getAuthorDetailsAsynctask = new GetAuthorDetailsAsynctask(getActivity(), wasShowingProgress);
			getAuthorDetailsAsynctask
					.execute(new String[] { URLS.GET_AUTHORS_DETAILS_URL, authorId, String.valueOf(pageNo) });
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling with interruption stops a request still running when the fragment pauses;
		// onResume then sees isCancelled and restarts it.
		if (getAuthorDetailsAsynctask != null
				&& getAuthorDetailsAsynctask.getStatus() != AsyncTask.Status.FINISHED)
			getAuthorDetailsAsynctask.cancel(true);
	}
}
