/*
 * Shows the latest recipes as a two-column grid that is loaded from a server one page at a time.
 * onCreateView reads the fragment arguments and preferences, builds the adapter over the shared
 * list arrLatest and starts the first page. A scroll listener then requests the next page once the
 * last item is visible. GetLatestAsynctask sends the request in the background, refills arrLatest
 * from the reply and, back on the UI thread, updates the grid or shows a warning dialog. The
 * loading flag and pageNo are shared by the scroll listener and the task, and onPause and onResume
 * cancel and restart an unfinished load.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.RecipeGridRecyclerAdapter;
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

public class Latest extends Fragment{
	RecyclerView latestRecipesList;
	Boolean isLoggedInFlag;
	TextView progressTV,noItemTV;
	RelativeLayout progressLayout, noRecipesLayout;
	SharedPreferences sharedpreferences;
	GetLatestAsynctask getLatestTask;
	Typeface type;
	String userName,accessToken,platform;
	Boolean isVeg,isNonVeg;
	String isVegStr;
	RecipeGridRecyclerAdapter adapter;
	/**
	 * List given to the adapter at creation and refilled by the task. Each reply that arrives
	 * clears it, and a successful one then adds what parseLatest returns for the current pageNo.
	 */
	ArrayList<BeanRecipes> arrLatest = new ArrayList<BeanRecipes>();
	GridLayoutManager mLayoutManager;
	/**
	 * True while a page request is running or when no further page should be requested. The scroll
	 * listener starts a request only while it is false.
	 */
	private boolean loading = false;
	/**
	 * pageNo is the page being requested, starting at 1. It is raised before each scroll request
	 * and lowered again when that request fails.
	 */
	int pageNo=1,pastVisiblesItems, visibleItemCount, totalItemCount;
	public static boolean isFavStatusChanged;
	//promotion dialog data


	String description,titlegcm,sample_url,targetId;
	int gcmType;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.latest, container, false);
		// getArguments() must be non-null, so the fragment has to be created with a Bundle or this
		// line throws.
		description =getArguments().getString("description");
		titlegcm =getArguments().getString("title");

		sample_url=getArguments().getString("sample_url");
		targetId =getArguments().getString("targetId");
		// A missing key gives 0, which hides the visit link in promotionAlert.
		gcmType =getArguments().getInt("gcmType");

		if (Constants.SHOW_LOG)
			Log.d(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - Latest");


		// Each call of onCreateView sends one screen-view hit to Google Analytics.
		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST+" Latest");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");

		latestRecipesList = (RecyclerView) view.findViewById(R.id.latestList);
		progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
		progressTV = (TextView)  view.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);
		noItemTV = (TextView)  view.findViewById(R.id.noItemTV);
		noItemTV.setTypeface(type);
		noRecipesLayout = (RelativeLayout) view.findViewById(R.id.noRecipesLayout);

		// With both reset to -1, onResume applies no favourite change until other code sets both
		// again.
		Constants.SELECTED_ADAPTER_POS = -1;
		Constants.FAV_BUTTON_STATUS = -1;

		sharedpreferences =  getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
		// Missing keys fall back to guest values, so requests are still sent when nobody is logged
		// in.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username","GUEST");
		isVeg = sharedpreferences.getBoolean("isVeg",false);
		isNonVeg = sharedpreferences.getBoolean("isNonVeg",false);
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
		platform = sharedpreferences.getString("platform", "");

		// Two columns. SpacesItemDecoration(2) gives each cell 1 px on the left and right and 2 px
		// below.
		mLayoutManager = new GridLayoutManager(getActivity(), 2);
		latestRecipesList.setLayoutManager(mLayoutManager);
		latestRecipesList.addItemDecoration(new SpacesItemDecoration(2));


		// A recreated view starts again from page 1 even if earlier scrolling advanced the field.
		pageNo = 1;

		// Maps the two preference flags to the server value: veg only gives "Y", non-veg only
		// gives "N", and neither or both give "Both". For example, isVeg true and isNonVeg false
		// sends "Y".
		if (!isVeg && !isNonVeg) {
			isVegStr = "Both";
		}else if(isVeg && isNonVeg){
			isVegStr = "Both";
		}else if(isVeg && !isNonVeg){
			isVegStr = "Y";
		}else if(!isVeg && isNonVeg){
			isVegStr = "N";
		}

		adapter = new RecipeGridRecyclerAdapter(getActivity(), arrLatest, userName, accessToken, isLoggedInFlag, platform);
		latestRecipesList.setAdapter(adapter);

		// The first page shows the progress overlay. Scroll-triggered pages pass false, which also
		// marks them for the pageNo rollback in onPostExecute when they fail.
		getLatestTask = new GetLatestAsynctask(getActivity(), true);
		getLatestTask.execute(URLS.GET_LATEST_RECIPES_URL, isVegStr, pageNo + "");

			latestRecipesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can trigger a request.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (!loading) {
                            // True once the last item is visible. For example, 2 visible children
                            // starting at position 18 in a list of 20 give 2 + 18 >= 20, so page
                            // pageNo+1 is requested and loading blocks further requests until the
                            // reply arrives.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = true;
                                pageNo++;
                                getLatestTask = new GetLatestAsynctask(getActivity(), false);
                                getLatestTask.execute(URLS.GET_LATEST_RECIPES_URL, isVegStr,pageNo + "");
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
		//initializing status
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		adapter.changeLoginflag(isLoggedInFlag);

		// The pair is passed to changeFavStatus only when both values were changed from -1.
		// Resetting them afterwards makes each pair apply once.
		if(Constants.SELECTED_ADAPTER_POS!=-1 && Constants.FAV_BUTTON_STATUS!=-1) {
			adapter.changeFavStatus(Constants.SELECTED_ADAPTER_POS, Constants.FAV_BUTTON_STATUS);
			Constants.SELECTED_ADAPTER_POS= -1;
			Constants.FAV_BUTTON_STATUS = -1;
		}



		//changing action bar according to tab
		LandingScreen landingScreenAcitivity = ((LandingScreen) getActivity());
		// The cast on the previous line requires the host activity to be LandingScreen. The title,
		// icons, drawer position and bottom bar are set for this tab on every resume.
		landingScreenAcitivity.changeToolBarTitle("Latest");
		landingScreenAcitivity.toolbarIconsVisibility(true,false);
		landingScreenAcitivity.setDRAWER_POSITION(11003);
		landingScreenAcitivity.setBottonTabBarVisibility(View.VISIBLE);

		// A load stopped by onPause is started again for the same page.
		if(getLatestTask!=null && getLatestTask.isCancelled()) {
			// The new task keeps the showProgress value of the cancelled one. A cancelled scroll
			// load left loading true, so no other scroll request can start before this restart
			// finishes.
			getLatestTask = new GetLatestAsynctask(getActivity(), getLatestTask.showProgress);
			getLatestTask.execute(URLS.GET_LATEST_RECIPES_URL, isVegStr, pageNo + "");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask does not get onPostExecute, so a page fetched after pause is never
		// shown. onResume starts such a load again.
		if(getLatestTask!=null && getLatestTask.getStatus()!=AsyncTask.Status.FINISHED)
			getLatestTask.cancel(true);



	}



	/**
	 * Fetches one page. Its params are the URL, the veg filter and the page number, all as
	 * strings. doInBackground stores the outcome in result and returns the server message, and
	 * onPostExecute switches on result to update the grid or show a dialog.
	 */
	public class GetLatestAsynctask extends AsyncTask<String, Void, String> {

		String JsonResponse = null;
		/**
		 * Each return in doInBackground sets this first, and onPostExecute reads it through
		 * getResult.
		 */
		protected Constants.ServerResult result;
		Context mContext;
		Boolean showProgress;
		JSONObject jObject;

		public Constants.ServerResult getResult()
		{
			return this.result;
		}

		GetLatestAsynctask(Context mContext, Boolean showProgress)
		{
			this.mContext = mContext;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if(showProgress)
				progressLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... urls) {

			// No request is sent without a connection. Returning null here leads onPostExecute to
			// the NO_NETWORK_CONNECTION dialog.
			if(!Utils.isConnected(mContext))
			{

				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			// POST form fields. isVeg and pageNo come from params 1 and 2, and the others come
			// from the fragment's fields.
			HashMap<String,String> nameValuePairs = new HashMap<String,String>();
			nameValuePairs.put("userName",userName);
			nameValuePairs.put("accessToken",accessToken);
			nameValuePairs.put("isVeg",urls[1]);
			nameValuePairs.put("platform",platform);
			nameValuePairs.put("pageNo",urls[2]);

			HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(urls[0], nameValuePairs);
			if(Constants.SHOW_LOG) {
				// the access token is kept out of the log
				HashMap<String,String> loggedPairs = new HashMap<String,String>(nameValuePairs);
				loggedPairs.remove("accessToken");
				Log.e(Constants.TAG, "Latest nameValuePairs: "+loggedPairs);
			}

			String response;
			try {
				// SocketTimeoutException is caught before the general Exception so a timeout gets
				// its own result and dialog.
				response = httpPostRequest.ExecPOSTRequest();
			} catch (SocketTimeoutException e) {
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Latest : timeOutException");
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			} catch (Exception e) {
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Latest:  localException "+e.getMessage());
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			// Cleared only after a reply arrived, so a failed connection leaves the list
			// unchanged. A reply that is then parsed empties it even when the server reports an
			// error.
			arrLatest.clear();

			JsonParser jsonParser = new JsonParser(response);

			try {
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Latest JsonResponse: "+response);

				jsonParser.parserResponseHeader();
				jObject = new JSONObject(response);

				// Error code 1 means success. Any other code is a server error whose message is
				// returned for the dialog.
				if(jsonParser.getErrorCode()==1)
				{
					result = Constants.ServerResult.SUCCESS;
					arrLatest.addAll(jsonParser.parseLatest(pageNo));
					return jsonParser.getErrorMessage();
				}
				else
				{
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG, "Latest: Failed");
					result =  Constants.ServerResult.PHP_ERROR;
					return jsonParser.getErrorMessage();
				}

			} catch (JSONException e) {
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Latest: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
				// A reply that cannot be parsed is reported like a connection failure.
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

		}

		@Override
		protected void onPostExecute(final String resultStr) {

			if(showProgress)
					progressLayout.setVisibility(View.GONE);

			// A failed later page can be requested again on the next scroll.
			if(getResult()!=Constants.ServerResult.SUCCESS && !showProgress) {
				// For example, if page 3 fails, pageNo goes back to 2 and loading is cleared, so
				// the next scroll to the end asks for page 3 again. The first page, which has
				// showProgress true, is never rolled back.
				pageNo--;
				loading = false;
			}

			switch(getResult())
			{
			case SUCCESS:
					// While Constants.showDialog is set, promotionAlert shows the promotion and
					// clears the flag, so it appears after one successful load only.
					if(Constants.showDialog){
				promotionAlert(titlegcm, sample_url, description, gcmType, targetId);
					}

				// An empty first page shows the no-recipe view instead of the grid. An empty later
				// page takes the else branch.
				if(arrLatest.size()==0 && pageNo==1)
				{
					noRecipesLayout.setVisibility(View.VISIBLE);
					noItemTV.setText("No Recipe");
					latestRecipesList.setVisibility(View.GONE);
				}
				else
				{
					noRecipesLayout.setVisibility(View.GONE);
					latestRecipesList.setVisibility(View.VISIBLE);

					adapter.changeData(arrLatest);

					// A page shorter than Constants.PAGECOUNT is treated as the last one: the
					// adapter's loading status is turned off and loading stays true, so scrolling
					// requests no more pages. A full page clears loading to allow the next
					// request.
					if(arrLatest.size()<Constants.PAGECOUNT) {
						adapter.changeLoadingStatus(false);
						adapter.notifyDataSetChanged();
						loading = true;
					}else {
						loading = false;
					}

				}
				break;

			case NO_NETWORK_CONNECTION:
				Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:

				Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});

				break;
			case PHP_ERROR:
				// The dialog shows the server's own error text.
				TextView dialog = Utils.warningAlertDialog(mContext, resultStr);
				((Dialog) dialog.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Once the dialog is dismissed, the message "Access Token invalid" logs
						// the user out and opens the home page.
						if(resultStr.equalsIgnoreCase("Access Token invalid"))
						{
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:

				Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			default:
				break;
			}


		}
	}


	// recycle view divider code
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;


		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
			// Half the space on each side gives neighbouring cells a full space between them. Only
			// positions 0 and 1, the first row of the two-column grid, also get top space, and
			// later rows are separated by each cell's bottom space.
			outRect.left = space/2;
			outRect.right = space/2;
			outRect.bottom = space;

			if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1)
				outRect.top = space;

		}

	}

	/**
	 * Clears Constants.showDialog first so later loads do not show the dialog again, then fills
	 * the promotion layout. The visit link is visible only for gcmType 10 and opens targetId as a
	 * URI. The image loads from IMAGE_BASE_URL plus sample_url unless sample_url is null, empty or
	 * the text "null", in which case the stub image is shown.
	 */
	public void promotionAlert(String title,String sample_url,String descrip,int gcmType,final String targetId)
	{
		Constants.showDialog = false;
		final Dialog dialog=new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_promotion);

		TextView titleTV = (TextView)dialog.findViewById(R.id.titleTV);
		titleTV.setTypeface(type);

		TextView descripTV = (TextView)dialog.findViewById(R.id.descriptionTV);
		descripTV.setTypeface(type);

		ImageView itemImg = (ImageView)dialog.findViewById(R.id.itemImg);

		TextView visitTV = (TextView)dialog.findViewById(R.id.visitWebsiteTV);
		visitTV.setTypeface(type);



		TextView okayTV = (TextView)dialog.findViewById(R.id.okayTV);
		okayTV.setTypeface(type);


		titleTV.setText(title);
		descripTV.setText(descrip);

		if (gcmType==10) {
			visitTV.setVisibility(View.VISIBLE);
		} else {
			visitTV.setVisibility(View.GONE);
		}
		if ((sample_url!=null && !sample_url.equals(""))&& !sample_url.equals("null")) {
			Picasso.with(getActivity())
					.load(URLS.IMAGE_BASE_URL + sample_url)
					.placeholder(R.mipmap.ic_stub)
					.error(R.mipmap.ic_stub)
					.into(itemImg);
		}else {
			itemImg.setImageResource(R.mipmap.ic_stub);
		}

		visitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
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
