/*
 * Fetches a list of author profiles from the server and shows it in a vertical list that the user
 * can filter by first name while typing. onCreateView reads the login details from shared
 * preferences and binds an AuthorsRecyclerAdapter to arrAuthor. It then starts GetAuthorsAsynctask
 * with the authors URL and a page number. The task posts userName, accessToken and pageNo in the
 * background and parses the reply into its own list. onPostExecute then copies that list into
 * arrAuthor and hands it to the adapter, or shows a warning dialog that matches the kind of
 * failure. A text watcher rebuilds arrSearchedAuthor from arrAuthor on each keystroke; onPause
 * cancels an unfinished task and onResume starts a fresh one if the old task was cancelled.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.AuthorsRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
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

public class AuthorsFragment extends Fragment {
    RecyclerView authorList;
    ImageView clearTextImg;
    RelativeLayout progressLayout, searchLayout, searchLayoutSpace;
    TextView progressTV;
    LinearLayoutManager mLayoutManager;
    EditText searchET;
    AuthorsRecyclerAdapter adapter;
    SharedPreferences sharedpreferences;
    String accessToken;
    Boolean isLoggedInFlag;
    String userName, userId;
    Typeface type, type_bold;
    /**
     * Trimmed search text; the editor action, the text watcher and a tap on the search area all
     * update it, but only the text watcher filters with it.
     */
    String queryText = "";
    /**
     * Sent as the "pageNo" POST value; it is set to 1 before the first load, and nothing in this
     * class moves it past 1.
     */
    int pageNo = 1;
    /**
     * Kept so onPause can cancel an unfinished load and onResume can tell whether a cancelled load
     * needs restarting.
     */
    GetAuthorsAsynctask getAuthorTask;
    /**
     * Full author list. It is handed to the adapter at creation and refilled from the background
     * task's result on every load.
     */
    ArrayList<ProfileBean> arrAuthor = new ArrayList<ProfileBean>();
    /**
     * Filtered subset rebuilt from arrAuthor on each text change; it holds the same ProfileBean
     * objects, not copies made here.
     */
    ArrayList<ProfileBean> arrSearchedAuthor = new ArrayList<ProfileBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragments - AuthorsFragment");
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Authors");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The typefaces must be loaded before findViewById runs, because that method applies
        // `type` to the search field and progress text; calling it earlier would pass a null
        // typeface.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        findViewById(view);

        // Defaults stand in for a signed-out user: a guest name and guest token, a false login
        // flag and an empty user id.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        userName = sharedpreferences.getString("username", "GUEST");
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        userId = sharedpreferences.getString("userId", "");

        progressTV.setTypeface(type);

        mLayoutManager = new LinearLayoutManager(getActivity());
        authorList.setLayoutManager(mLayoutManager);
        // arrAuthor is handed over here and later refilled in place by onPostExecute, which then
        // calls changeData so the list shows the new content.
        adapter = new AuthorsRecyclerAdapter(getActivity(), arrAuthor, isLoggedInFlag, userName, accessToken, userId);
        authorList.setAdapter(adapter);

        pageNo = 1;

        // The spacer under the search bar stays hidden until a load succeeds, when onPostExecute
        // shows it.
        searchLayoutSpace.setVisibility(View.GONE);
        searchET.setHint("Search author");
        // Parameter order matters: doInBackground reads params[0] as the URL and params[1] as the
        // page number string; true makes the progress overlay cover this first load.
        getAuthorTask = new GetAuthorsAsynctask(getActivity(), true);
        getAuthorTask.execute(new String[]{URLS.GET_AUTHORS_URL, pageNo + ""});

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action is handled. It hides the keyboard and returns
                // true (consuming the event) only for a non-empty query. Filtering itself already
                // happened in the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    queryText = searchET.getText().toString().trim();

                    if (queryText.length() == 0)
                        clearTextImg.setVisibility(View.GONE);
                    else {
                        clearTextImg.setVisibility(View.VISIBLE);
                        queryText = searchET.getText().toString().trim();
                        return true;
                    }
                }
                return false;
            }
        });

        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring match on first name, rerun from the full list on
                // every change. For example, typing "an" keeps "Anita" and "Sanjay" but drops
                // "Ravi". An empty query matches every non-null first name, and authors whose
                // first name is null are always left out.
                queryText = s.toString().trim();

                if (queryText.length() == 0)
                    clearTextImg.setVisibility(View.GONE);
                else
                    clearTextImg.setVisibility(View.VISIBLE);
                arrSearchedAuthor.clear();
                for (int position = 0; position < arrAuthor.size(); position++) {
                    if (arrAuthor.get(position).getFirstName() != null && arrAuthor.get(position).getFirstName().toLowerCase().contains(queryText.toLowerCase()))
                        arrSearchedAuthor.add(arrAuthor.get(position));
                }
                // The adapter now shows the filtered list; the clear button switches it back to
                // the full arrAuthor.
                adapter.changeData(arrSearchedAuthor);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the search area hides the keyboard and captures the trimmed text; empty text
        // leaves queryText as it was.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (searchET.getText().toString().length() == 0)
                    ;
                else
                    queryText = searchET.getText().toString().trim();
            }
        });

        // setText("") first fires the text watcher, which filters with an empty query. The
        // changeData call then replaces that result with the full list, including authors with no
        // first name.
        clearTextImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchET.setText("");
                adapter.changeData(arrAuthor);
            }
        });

        // A row tap opens the author's detail screen with the name and object id the adapter
        // reports; the last two arguments are fixed here as "" and 0.
        adapter.setOnAuthorDetailsClickListener(new AuthorsRecyclerAdapter.AuthorDetailsListener() {
            @Override
            public void onDetailsClick(String profileName, String objectId) {
                Activity_Start.authorDetails(getActivity(), profileName, objectId, "", 0);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the hosting activity is LandingScreen; the cast fails for any other host.
        LandingScreen landingScreen = (LandingScreen) getActivity();
        landingScreen.changeToolBarTitle("Authors");
        landingScreen.setDRAWER_POSITION(R.id.nav_authors);
        // Only a cancelled task, the state onPause leaves behind, is restarted. A finished task is
        // left alone, so returning after a completed load does not fetch again.
        if (getAuthorTask != null && getAuthorTask.isCancelled()) {
            getAuthorTask = new GetAuthorsAsynctask(getActivity(), true);
            getAuthorTask.execute(new String[]{URLS.GET_AUTHORS_URL, pageNo + ""});
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background thread; a cancelled AsyncTask does not run
        // onPostExecute, so arrAuthor and the adapter stay as they were.
        if (getAuthorTask != null && getAuthorTask.getStatus() != AsyncTask.Status.FINISHED)
            getAuthorTask.cancel(true);
    }

    public void findViewById(View layoutView) {
        searchET = (EditText) layoutView.findViewById(R.id.autoCompleteET);
        searchET.setTypeface(type);
        authorList = (RecyclerView) layoutView.findViewById(R.id.latestList);
        progressLayout = (RelativeLayout) layoutView.findViewById(R.id.progressLayout);
        progressTV = (TextView) layoutView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        clearTextImg = (ImageView) layoutView.findViewById(R.id.clearTextImg);
        searchLayout = (RelativeLayout) layoutView.findViewById(R.id.searchLayout);
        searchLayoutSpace = (RelativeLayout) layoutView.findViewById(R.id.searchLayoutSpace);
    }

    /**
     * Loads one page of authors. The returned string is the server's message, or null when no
     * usable reply arrived; the outcome kind is stored in `result` for onPostExecute to switch on.
     */
    public class GetAuthorsAsynctask extends AsyncTask<String, Void, String> {
        String JsonResponse = null;
        JSONObject jObject;
        protected Constants.ServerResult result;
        Context mContext;
        Boolean showProgress;
        /**
         * Stays null until a server reply arrives; onPostExecute treats null as "no reply" and
         * leaves arrAuthor untouched.
         */
        ArrayList<ProfileBean> loadedAuthors;

        GetAuthorsAsynctask(Context mContext, Boolean showProgress) {
            this.mContext = mContext;
            this.showProgress = showProgress;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With showProgress set, the overlay is shown and the search spacer hidden until the
            // task ends.
            if (showProgress) {
                progressLayout.setVisibility(View.VISIBLE);
                searchLayoutSpace.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Checks connectivity before any request is built, so a device with no connection
            // never attempts the POST.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            final HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("pageNo", params[1]);

            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "GetAuthorsAsynctask userName: " + userName + ", pageNo: " + params[1]);
            String response;
            try {
                response = request.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask:  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // Replaced once a response has arrived, so a server error or a malformed body leaves
            // the list empty rather than stale.
            loadedAuthors = new ArrayList<ProfileBean>();
            JsonParser jsonParser = new JsonParser(response);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask JsonResponse: " + response);
                jsonParser.parserResponseHeader();
                // A body that is not a valid JSON object throws JSONException here and is reported
                // as SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(response);

                // Error code 1 means success and fills loadedAuthors; any other code becomes
                // PHP_ERROR, and the server's message is passed on for the dialog.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    loadedAuthors.addAll(jsonParser.parseAuthorList());
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetAuthorsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            // The copy into arrAuthor runs on the main thread, so the list the adapter holds is
            // never changed from the background thread.
            if (loadedAuthors != null) {
                arrAuthor.clear();
                arrAuthor.addAll(loadedAuthors);
            }
            if (showProgress) {
                progressLayout.setVisibility(View.GONE);
            }

            // Each return path in doInBackground sets `result` first, so this switch always sees
            // the outcome of this run.
            switch (getResult()) {
                case SUCCESS:
                    searchLayoutSpace.setVisibility(View.VISIBLE);
                    // A successful load reveals the search spacer and pushes the full list to the
                    // adapter.
                    adapter.changeData(arrAuthor);
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView noNetworkDialogOkButton = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    noNetworkDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView serverConnErrorDialogOkButton = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverConnErrorDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // The dialog shows the server's own message. When it is dismissed and the
                    // message equals "Access Token invalid" (ignoring case), the user is logged
                    // out and sent to the home page.
                    final TextView phpErrorDialogOkButton = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) phpErrorDialogOkButton.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    // Dismissing through the OK button also triggers the dismiss listener set
                    // above.
                    phpErrorDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView serverTimeOutErrorDialogOkButton = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    serverTimeOutErrorDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }

    }
}
