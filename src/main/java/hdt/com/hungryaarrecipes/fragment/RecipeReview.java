/*
 * Shows the reviews of one recipe in a list and lets the signed-in user add, edit and delete
 * reviews or open a reply dialog, with each server call in its own AsyncTask. onCreateView reads
 * the recipe id, a flag and the stored credentials, hides the toolbar actions, builds the adapter
 * over the shared arrReviews list and starts the load task; onResume and onPause restart or cancel
 * that load. Every task checks the network, posts userName and accessToken along with its own
 * fields, and treats error code 1 as success. Other outcomes become a ServerResult, which
 * onPostExecute turns into a list update or a warning dialog. A new review appears at the top at
 * once with a spinner and is filled in or removed when its insert task ends, while edits and
 * deletes change the list only after the server accepts them.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.RecipeReviewRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.ReviewsBean;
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

/**
 * Holds the view references, the cached credentials and the review list that the load, insert,
 * edit and delete tasks all read and change; the tasks are inner classes, so they reach these
 * fields directly.
 */
public class RecipeReview extends Fragment {
    /**
     * Lato regular and bold faces loaded from assets in onCreateView, used for the progress and
     * empty texts and passed to the login dialog.
     */
    Typeface type_bold, type;
    Toolbar mFragmentToolbar;
    /**
     * Action views that live in the host activity's toolbar, not in this fragment's layout;
     * onCreateView hides each of them while the reviews are shown.
     */
    RelativeLayout action_text_size, action_edit, action_fav, action_share, action_rating, action_reviewLayout;
    TextView action_reviewCountTV;
    /**
     * recipeId comes from the fragment arguments and is sent with the load and insert requests;
     * recipeCommentId holds the comment whose reply button was tapped last and is handed to the
     * reply dialog.
     */
    String recipeId;
    String recipeCommentId;
    RecyclerView commentList;
    RelativeLayout progressLayout;
    TextView progressTV, noItemTV;
    RelativeLayout noCommentLayout;
    RecipeReviewRecyclerAdapter adapter;

    /**
     * Credentials and profile data read from SharedPreferences in onCreateView and again in
     * onResume. flag is a fragment argument forwarded unchanged with the load request.
     */
    String accessToken, userName, proPic, firstName, userId, flag;
    SharedPreferences sharedpreferences;
    /**
     * Static, so a single value is shared by every instance of this fragment and can be written by
     * the reply dialog before it is dismissed.
     */
    public static boolean isCommented = false;
    public static int noOfComments = 0;
    /**
     * Row index of the last reply tap; it stays -1 until a reply button is pressed.
     */
    int commentedPosition = -1;
    /**
     * Read again from preferences just before each send, so a login done through the login dialog
     * counts right away.
     */
    Boolean loggedInFlag;
    private EditText chatTextET;
    RelativeLayout sendMsgLayout;
    /**
     * Elapsed-realtime stamp of the last accepted reply tap, used to drop taps that come too close
     * together.
     */
    private long mLastClickTime = 0;
    /**
     * The list the adapter is built over; the load task refills it, sendChatMessage adds to its
     * front, and the insert and delete tasks remove entries, each followed by adapter.changeData.
     */
    ArrayList<ReviewsBean> arrReviews = new ArrayList<>();

    /**
     * Builds the view and starts the first load. getArguments() must hold "recipeId" and "flag"
     * because it is not null-checked, and the host activity must have a toolbar with the action
     * views looked up below.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipe_review_fragment, container, false);
        recipeId = getArguments().getString("recipeId");
        flag = getArguments().getString("flag");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.Fragments - RecipeReview");
        // The later setHasOptionsMenu(true) call is the one that takes effect, so
        // onOptionsItemSelected receives the home item.
        setHasOptionsMenu(false);
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        // Looked up through getActivity(), so hiding these views changes the activity's toolbar
        // and not only this fragment's layout.
        mFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        action_text_size = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_text_size);
        action_edit = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_edit);
        action_fav = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_fav);
        action_rating = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_rating);
        action_share = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_share);
        action_reviewCountTV = (TextView) mFragmentToolbar.findViewById(R.id.reviewCountTV);
        action_reviewLayout = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_reviewLayout);

        commentList = (RecyclerView) view.findViewById(R.id.reviewList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        noItemTV = (TextView) view.findViewById(R.id.noItemTV);
        noCommentLayout = (RelativeLayout) view.findViewById(R.id.noCommentLayout);
        chatTextET = (EditText) view.findViewById(R.id.chatTextET);
        sendMsgLayout = (RelativeLayout) view.findViewById(R.id.sendMsgLayout);

        // Same file name and keys as onResume; both places must stay in step.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // Missing keys fall back to guest values, so a guest can still load reviews; sending is
        // gated separately by the "loggedIn" flag.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        proPic = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("firstName", "GUEST");
        userId = sharedpreferences.getString("userId", "");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        setHasOptionsMenu(true);
        // Every toolbar action is hidden on this screen, and nothing in this fragment shows them
        // again.
        action_text_size.setVisibility(View.GONE);
        action_edit.setVisibility(View.GONE);
        action_fav.setVisibility(View.GONE);
        action_rating.setVisibility(View.GONE);
        action_reviewLayout.setVisibility(View.GONE);
        action_reviewCountTV.setVisibility(View.GONE);
        action_share.setVisibility(View.GONE);

        // The list stays hidden until the load task's onPostExecute chooses between the list and
        // the empty layout.
        commentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built over arrReviews itself and the userId read above; later list changes reach the
        // adapter through changeData.
        adapter = new RecipeReviewRecyclerAdapter(getActivity(), arrReviews, userId);
        commentList.setAdapter(adapter);
        commentList.setVisibility(View.GONE);
        // execute() runs onPreExecute at once on this thread, which shows the progress layout; the
        // URL is the only argument the load task reads.
        getReviewTask = new GetReviewsAsynctask(getActivity());
        getReviewTask.execute(URLS.GET_REVIEWS_URL);

        // Acts only on the key-down of Enter; key-up and every other key fall through to the
        // return false and reach the EditText.
        chatTextET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                    // When logged in, sendChatMessage returns true even for empty text, so Enter
                    // is consumed and no newline is inserted.
                    if (loggedInFlag) {
                        // Perform action on key press
                        return sendChatMessage();
                    } else {
                        // Not logged in: the login prompt opens with the same arguments as the
                        // send button uses, and the key event is not consumed.
                        Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);

                    }

                }
                return false;
            }
        });
        // Same login check as the Enter key; the boolean from sendChatMessage is ignored here.
        sendMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (loggedInFlag) {
                    sendChatMessage();
                } else {
                    Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);

                }
            }
        });
        // Opens the reply dialog for the tapped row after a debounce check.
        adapter.setOnReplyClickListner(new RecipeReviewRecyclerAdapter.OnReplyClickListener() {


            @Override
            public void onReplyClickListener(int position, String recipeCommentId) {
                // A tap is dropped when less than Constants.clickWaitingTime has passed since the
                // last accepted one; with a wait of W ms, a second tap W/2 ms after the first
                // opens no second dialog.
                if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Both values must be set before commentFragment, which bundles recipeCommentId,
                // and before its dismiss listener, which updates the row at commentedPosition.
                commentedPosition = position;
                RecipeReview.this.recipeCommentId = recipeCommentId;
                commentFragment();
            }
        });
        adapter.setOnUpdateCommentClickListner(new RecipeReviewRecyclerAdapter.OnUpdateCommentListener() {


            @Override
            public void onUpdateClickListener(String comment, String recipeCommentId, int position) {
                // The bean is captured now on the main thread, so the task edits this exact object
                // even if rows shift before the request ends; arguments are URL, new text, comment
                // id and position as a string.
                editCommentAsynctask = new EditCommentAsynctask(getActivity());
                editCommentAsynctask.target = arrReviews.get(position);
                editCommentAsynctask.execute(URLS.EDIT_COMMENT_URL, comment, recipeCommentId, String.valueOf(position));
            }
        });
        adapter.setOnDeleteCommentClickListner(new RecipeReviewRecyclerAdapter.OnDeleteCommentListener() {


            @Override
            public void onDeleteClickListener(String recipeCommentId, int position) {
                // Captured the same way as for edit, so on success the task removes this object
                // rather than an index. Arguments are URL, comment id and position.
                deleteCommentAsynctask = new DeleteCommentAsynctask(getActivity());
                deleteCommentAsynctask.target = arrReviews.get(position);
                deleteCommentAsynctask.execute(URLS.DELETE_COMMENT_URL, recipeCommentId, String.valueOf(position));
            }
        });
        return view;
    }

    /**
     * Runs after onCreateView on first show and after each return; the credentials are re-read so
     * a login or logout made meanwhile is used by later requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        proPic = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("firstName", "GUEST");
        userId = sharedpreferences.getString("userId", "");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        // A new load starts only if onPause cancelled the previous one before it finished. A
        // finished task is not cancelled there, so returning to a loaded screen does not reload,
        // and the first resume does not start a second load.
        if (getReviewTask != null && getReviewTask.isCancelled()) {
            getReviewTask = new GetReviewsAsynctask(getActivity());
            getReviewTask.execute(URLS.GET_REVIEWS_URL);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt a running request. Under the AsyncTask contract, a cancelled
        // task gets onCancelled instead of onPostExecute, so its dialogs and list updates are
        // skipped. A review being sent, edited or deleted is left to finish.
        if (getReviewTask != null && getReviewTask.getStatus() != AsyncTask.Status.FINISHED) {
            getReviewTask.cancel(true);
        }
    }

    /**
     * Cancels the insert, edit and delete tasks, which onPause leaves running; cancel on a task
     * that already finished has no effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (insertReviewAsynctask != null) {
            insertReviewAsynctask.cancel(true);
        }
        if (editCommentAsynctask != null) {
            editCommentAsynctask.cancel(true);
        }
        if (deleteCommentAsynctask != null) {
            deleteCommentAsynctask.cancel(true);
        }
    }

    /**
     * The current load task; onPause checks its status and onResume replaces it after a cancel.
     */
    GetReviewsAsynctask getReviewTask;

    /**
     * Loads every review for recipeId. doInBackground sets result and refills arrReviews, and
     * onPostExecute on the main thread chooses what to show from result.
     */
    public class GetReviewsAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * Set by doInBackground and read through getResult in onPostExecute; AsyncTask makes
         * writes in doInBackground visible there.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;

        GetReviewsAsynctask(Context context) {
            super();
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner shown and list hidden on the main thread before the request starts.
            progressLayout.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }

        /**
         * Returns the server message, or null when no usable response came back; the outcome
         * itself is kept in result.
         */
        @Override
        protected String doInBackground(String... params) {
            // Offline: no request is sent and the list keeps its current rows.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // Form fields posted to params[0]; recipeId and flag come from the fragment arguments.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userName", userName);
            data.put("accessToken", accessToken);
            data.put("recipeId", recipeId);
            data.put("flag", flag);
            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(params[0], data);
            try {
                // A timeout maps to TIME_OUT_ERROR and any other failure to
                // SERVER_CONNECTION_ERROR; either way the clear below is not reached, so the old
                // rows stay.
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Reviews : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Reviews:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            // Cleared only once a response has arrived; if parsing then fails, the list is left
            // empty.
            arrReviews.clear();
            JsonParser dataJsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Reviews JsonResponse: " + JsonResponse);
                // Reads the error code and message used below: code 1 means success, and any other
                // code is a refusal whose message is shown to the user.
                dataJsonParser.parserResponseHeader();
                // Throws JSONException when the body is not a JSON object, which ends the task as
                // SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(JsonResponse);
                if (dataJsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // Parsed reviews are appended in the parser's order, and the server message is
                    // returned to onPostExecute.
                    arrReviews.addAll(dataJsonParser.parseReviews());
                    return dataJsonParser.getErrorMessage();

                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "Reviews: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return dataJsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Reviews: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        /**
         * The parameter result is the server message returned by doInBackground and hides the enum
         * field, which is read through getResult().
         */
        @Override
        protected void onPostExecute(final String result) {
            // Progress is hidden and the list shown for every outcome, so after a failure the
            // earlier rows stay visible.
            progressLayout.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);

            switch (getResult()) {
                case SUCCESS:// its Okay
                    // A successful load with no reviews shows the empty layout in place of the
                    // list.
                    if (arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Comment");
                        commentList.setVisibility(View.GONE);
                    } else {
                        noCommentLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrReviews);
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns a TextView whose tag is its Dialog; the click
                    // handler closes the dialog through that tag, and the other warning cases use
                    // the same pattern.
                    TextView str = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    str.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView str1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    str1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // A refusal shows the server's own message; if that message equals "Access
                    // Token invalid" ignoring case, dismissing the dialog logs the user out and
                    // opens the home page.
                    TextView str2 = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) str2.getTag()).setOnDismissListener(new Dialog.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    str2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView str4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    str4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
            }

        }
    }

    /**
     * Opens the reply dialog for the comment saved by the reply listener, so recipeCommentId and
     * commentedPosition must already be set.
     */
    public void commentFragment() {
        Bundle data = new Bundle();
        data.putString("recipeId", recipeId);
        data.putString("recipeCommentId", recipeCommentId);
        // firstName is passed under the "fullName" key.
        data.putString("fullName", firstName);
        data.putString("userName", userName);
        data.putString("accessToken", accessToken);
        data.putString("proPic", proPic);
        data.putString("userId", userId);
        QueryDialogFragment dialogFragment = new QueryDialogFragment();
        dialogFragment.setArguments(data);
        // QueryDialogFragment is shown through the activity's platform FragmentManager, not
        // through a support manager.
        dialogFragment.show(getActivity().getFragmentManager(), null);
        // Attached after show(), which only commits a transaction, so the dialog is not yet shown
        // or dismissed when this runs.
        dialogFragment.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // isCommented and noOfComments are public static, so code outside this instance
                // (QueryDialogFragment) can set them. They are cleared here after
                // use so a later dismiss does not apply a stale count. commentedPosition must
                // already hold the tapped row, or get(-1) throws.
                if (isCommented) {
                    // Updates the row through the adapter's static arrReviews list, not this
                    // fragment's arrReviews, and then redraws.
                    RecipeReviewRecyclerAdapter.arrReviews.get(commentedPosition).setReplyCount(noOfComments);
                    adapter.notifyDataSetChanged();
                    isCommented = false;
                }
            }
        });
    }

    /**
     * Handles only the home item: the keyboard is closed against chatTextET's window and the
     * activity finishes. Every item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(chatTextET.getWindowToken(), 0);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the typed review and returns true whether or not anything was sent.
     */
    private boolean sendChatMessage() {
        // Trimmed, so "  good  " is sent as "good" and input made only of spaces sends nothing.
        String inputMsg = chatTextET.getText().toString().trim();
        if (inputMsg.length() != 0) {
            chatTextET.setText("");
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            // A local entry is drawn at once with a spinner, dated "Just Now" until the server
            // replies.
            ReviewsBean bean = new ReviewsBean();
            bean.setReview(inputMsg);
            // No id is known yet. The server id is set when the insert succeeds.
            bean.setCommentId(null);
            bean.setDate("Just Now");
            bean.setFirstName(firstName);
            bean.setProPic(proPic);
            bean.setShowProgress(true);
            bean.setTargetUserId(userId);
            // Added at index 0 because the insert task's onPreExecute takes arrReviews.get(0) as
            // its entry.
            arrReviews.add(0, bean);
            noCommentLayout.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            adapter.changeData(arrReviews);
            chatTextET.setText("");
            // execute() calls onPreExecute synchronously on this thread, so the bean just added at
            // index 0 is captured before anything else can change the front of the list. Arguments
            // are URL, recipe id and message.
            insertReviewAsynctask = new InsertReviewAsynctask(getActivity());
            insertReviewAsynctask.execute(URLS.INSERT_REVIEW_URL, recipeId, inputMsg);

        }
        return true;
    }

    InsertReviewAsynctask insertReviewAsynctask;

    /**
     * Sends one new review and updates the pending entry that sendChatMessage put at the top of
     * the list.
     */
    public class InsertReviewAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        int pos = 0;

        /**
         * The pending entry, captured in onPreExecute and used on every outcome, to fill it in,
         * stop its spinner or remove it.
         */
        ReviewsBean bean;

        InsertReviewAsynctask(Context context) {
            super();
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bean = arrReviews.get(0);
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // Unlike the load task, recipe id and text come from params instead of fields:
            // params[1] is the recipe id and params[2] the trimmed message.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userName", userName);
            data.put("accessToken", accessToken);
            data.put("recipeId", params[1]);
            data.put("review", params[2]);

            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(params[0], data);
            try {
                // Timeouts and other failures map as in the load task; the pending entry stays in
                // the list until onPostExecute.
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReview : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReview:  localException");
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser dataJsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReview JsonResponse: " + JsonResponse);
                dataJsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // On success the body also carries top-level "commentDate" and "recipeCommentId"
                // strings, read next.
                if (dataJsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    String commentDate = jObject.getString("commentDate");
                    String recipeCommentId = jObject.getString("recipeCommentId");

                    // Fills this task's pending entry with the id and date the server assigned,
                    // replacing the placeholder id and "Just Now" set in sendChatMessage. A
                    // missing key makes getString throw JSONException, and the task then ends as
                    // SERVER_CONNECTION_ERROR.
                    bean.setCommentId(recipeCommentId);
                    bean.setDate(commentDate);
                    return dataJsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReview: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return dataJsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "InsertReview: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        /**
         * Runs on the main thread; the result parameter is the server message and hides the enum
         * field read by getResult().
         */
        @Override
        protected void onPostExecute(final String result) {

            // This task's pending entry has its spinner turned off whatever the outcome.
            bean.setShowProgress(false);
            switch (getResult()) {
                case SUCCESS:
                    adapter.changeData(arrReviews);
                    break;
                case NO_NETWORK_CONNECTION:
                    // Not cancelable, so the user must press OK; only then is the pending entry
                    // removed, and the empty layout shown if the list became empty. The
                    // server-error and timeout cases below do the same.
                    AlertDialog.Builder noNetWorkBuilder = Utils.createSimpleAlertDialog(mContext, null, Constants.NO_NETWORK_CONNECTION);
                    noNetWorkBuilder.setCancelable(false);
                    noNetWorkBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            arrReviews.remove(bean);
                            if (arrReviews.size() == 0) {
                                noCommentLayout.setVisibility(View.VISIBLE);
                                noItemTV.setText("No Comments");
                                commentList.setVisibility(View.GONE);
                            } else {
                                noCommentLayout.setVisibility(View.GONE);
                                commentList.setVisibility(View.VISIBLE);
                                adapter.changeData(arrReviews);
                            }

                        }
                    });
                    AlertDialog noNetworkDialog = noNetWorkBuilder.create();
                    noNetworkDialog.show();
                    break;
                case SERVER_CONNECTION_ERROR:
                    AlertDialog.Builder serverErrorBuilder = Utils.createSimpleAlertDialog(mContext, null, Constants.SERVER_CONNECTION_ERROR);
                    serverErrorBuilder.setCancelable(false);
                    serverErrorBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            arrReviews.remove(bean);
                            if (arrReviews.size() == 0) {
                                noCommentLayout.setVisibility(View.VISIBLE);
                                noItemTV.setText("No Comments");
                                commentList.setVisibility(View.GONE);
                            } else {
                                noCommentLayout.setVisibility(View.GONE);
                                commentList.setVisibility(View.VISIBLE);
                                adapter.changeData(arrReviews);
                            }

                        }
                    });
                    AlertDialog serverErrorDialog = serverErrorBuilder.create();
                    serverErrorDialog.show();
                    break;
                case PHP_ERROR:
                    // Same handling as the load task: an "Access Token invalid" message logs out
                    // on dismiss. The refused entry is removed at once.
                    arrReviews.remove(bean);
                    adapter.changeData(arrReviews);
                    TextView str2 = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) str2.getTag()).setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    str2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    AlertDialog.Builder timeOutBuilder = Utils.createSimpleAlertDialog(mContext, null, Constants.TIME_OUT_ERROR);
                    timeOutBuilder.setCancelable(false);
                    timeOutBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            arrReviews.remove(bean);
                            if (arrReviews.size() == 0) {
                                noCommentLayout.setVisibility(View.VISIBLE);
                                noItemTV.setText("No Comments");
                                commentList.setVisibility(View.GONE);
                            } else {
                                noCommentLayout.setVisibility(View.GONE);
                                commentList.setVisibility(View.VISIBLE);
                                adapter.changeData(arrReviews);
                            }
                        }
                    });
                    AlertDialog timeOutDialog = timeOutBuilder.create();
                    timeOutDialog.show();
                    break;
            }
            // Redraws after every outcome, so the stopped spinner is drawn even while an error
            // dialog still waits for OK.
            adapter.changeData(arrReviews);
        }
    }

    EditCommentAsynctask editCommentAsynctask;

    /**
     * Sends new text for one comment; the list entry changes only after the server accepts it, so
     * a failure needs no rollback.
     */
    public class EditCommentAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        int pos = 0;
        /**
         * Set by the caller before execute, so it is ready before doInBackground runs.
         */
        ReviewsBean target;

        EditCommentAsynctask(Context context) {
            super();
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // Params are URL, new text, comment id and position; the position is parsed into pos.
            pos = Integer.parseInt(params[3]);
            String inputMsg = params[1];
            String commentId = params[2];

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userName", userName);
            data.put("accessToken", accessToken);
            // The request carries the comment id and text but no recipe id.
            data.put("comment", inputMsg);
            data.put("recipeCommentId", commentId);

            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(params[0], data);
            try {
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditCommentAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditCommentAsynctask:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser dataJsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditCommentAsynctask JsonResponse: " + JsonResponse);
                dataJsonParser.parserResponseHeader();
                // Parsed to confirm the body is a JSON object; a JSONException ends the task as
                // SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(JsonResponse);
                if (dataJsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;

                    // Keeps the old date and appends a marker once, e.g. "2 days ago" becomes "2 days
                    // ago (Edited)". The list is changed here on the background thread, and
                    // onPostExecute redraws it.
                    String dateTime = target.getDate();
                    target.setReview(inputMsg);
                    target.setDate(dateTime != null && dateTime.endsWith(" (Edited)") ? dateTime : dateTime + " (Edited)");
                    return dataJsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "EditCommentAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    // Refusal: target is left unchanged and the server message goes to
                    // onPostExecute.
                    return dataJsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditCommentAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String result) {

            // Failures only show a dialog; target was never changed on those paths, so the row
            // keeps its old text.
            switch (getResult()) {
                case SUCCESS:
                    adapter.changeData(arrReviews);
                    break;

                case NO_NETWORK_CONNECTION:
                    TextView str = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    str.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView str1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    str1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView str2 = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) str2.getTag()).setOnDismissListener(new Dialog.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    str2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView str4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    str4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
            }
            // Redraws after every outcome, including failures that changed nothing.
            adapter.changeData(arrReviews);
        }
    }

    DeleteCommentAsynctask deleteCommentAsynctask;

    /**
     * Deletes one comment on the server and removes its row only after the server accepts.
     */
    public class DeleteCommentAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        int pos = 0;
        /**
         * The row to remove, captured by the delete listener when delete was tapped.
         */
        ReviewsBean target;

        DeleteCommentAsynctask(Context context) {
            super();
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // Params are URL, comment id and position; only the comment id is sent, with the
            // credentials.
            pos = Integer.parseInt(params[2]);
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userName", userName);
            data.put("accessToken", accessToken);
            data.put("recipeCommentId", params[1]);

            HTTPPostNewRequest httpPostNewRequest = new HTTPPostNewRequest(params[0], data);
            try {
                JsonResponse = httpPostNewRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "DeleteCommentAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "DeleteCommentAsynctask:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser dataJsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "DeleteCommentAsynctask JsonResponse: " + JsonResponse);
                dataJsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (dataJsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // onPostExecute removes the row chosen when delete was tapped. This happens
                    // only when the error code is 1, so any failure keeps the row.
                    return dataJsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "DeleteCommentAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return dataJsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "DeleteCommentAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        /**
         * Runs on the main thread; result here is the server message, while the outcome comes from
         * getResult().
         */
        @Override
        protected void onPostExecute(final String result) {

            switch (getResult()) {
                case SUCCESS:
                    // remove(Object) takes out the captured bean rather than whatever now sits at
                    // the tapped index; if it is already gone, the list is unchanged.
                    arrReviews.remove(target);
                    adapter.changeData(arrReviews);
                    break;

                case NO_NETWORK_CONNECTION:
                    // Failures only warn; the row stays in the list.
                    TextView str = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    str.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView str1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    str1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView str2 = Utils.warningAlertDialog(mContext, result);
                    ((Dialog) str2.getTag()).setOnDismissListener(new Dialog.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    str2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView str4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    str4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = (Dialog) v.getTag();
                            alertDialog.dismiss();
                        }
                    });
                    break;
            }
            // Redraws the list after every outcome.
            adapter.changeData(arrReviews);
        }
    }
}
