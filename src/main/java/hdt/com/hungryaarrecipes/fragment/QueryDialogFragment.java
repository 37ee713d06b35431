/*
 * Shows the replies to one recipe comment in a popup dialog and lets the user add, edit and delete
 * replies through the server. onCreateView reads the recipe and comment ids from the fragment
 * arguments, gives the adapter the shared arrAllComments list and starts GetCommentsAsynctask. The
 * send button and the adapter's edit and delete callbacks each start a new task. Each of the four
 * tasks posts userName and accessToken plus its own fields in doInBackground and records a
 * Constants.ServerResult, and onPostExecute switches on that result to refresh the list or show an
 * alert. onPause cancels only the comment load, and onResume reloads the user details from
 * preferences and restarts a load that was cut off.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.CommentRecyclerAdapter;
import hdt.com.hungryaarrecipes.bean.Comments;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDialogFragment extends DialogFragment {

	/**
	 * Set through setOnDismissListener and called from onDismiss after the framework's own
	 * dismissal handling; it stays null, and nothing extra runs, if no listener was set.
	 */
	private DialogInterface.OnDismissListener onDismissListener;
	/**
	 * Each task field holds only the most recent instance, and that instance is what onPause and
	 * onDestroy cancel; an earlier edit or delete that is still running can no longer be reached
	 * through these fields.
	 */
	EditReplyAsynctask editReplyTask;
	DeleteReplyAsynctask deleteReplyTask;
	GetCommentsAsynctask getCommentsAsynctask;
	AddCommentsAsynctask addCommentTask;
	SharedPreferences sharedpreferences;
	RelativeLayout sendMsgLayout;
	RelativeLayout backImgLayout;
	RecyclerView commentList;
	EditText writeCommentET;
	ProgressBar loadingProgressBar;

	CommentRecyclerAdapter commentAdapter;
	/**
	 * The one list object handed to CommentRecyclerAdapter. Every task edits this same object and
	 * then passes it to changeData, and the positions the adapter reports are indexes into it.
	 */
	ArrayList<Comments> arrAllComments = new ArrayList<Comments>();

	/**
	 * recipeCommentId starts as "-1" and commentText as "", but onCreateView overwrites
	 * recipeCommentId from the arguments, and the send handler sets commentText before each
	 * addComment call.
	 */
	String accessToken, userName, recipeId,commentText = "",proPic, recipeCommentId = "-1",fullName;
	String userId;
	boolean loggedInFlag;
	Typeface type;
	Typeface type_bold;

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// The dialog window exists by now, so its animation style can be set here rather than in
		// newInstance.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	/**
	 * No arguments are set here. The caller must supply recipeId, recipeCommentId, fullName,
	 * userName, accessToken, proPic and userId through setArguments before the dialog is shown,
	 * because onCreateView reads getArguments() without a null check.
	 */
	public static QueryDialogFragment newInstance() {
		QueryDialogFragment f = new QueryDialogFragment();

		f.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Dialog);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own backgrounds
		// are visible around the dialog.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = inflater.inflate(R.layout.popup_layout, container, false);

		recipeId = getArguments().getString("recipeId");
		recipeCommentId = getArguments().getString("recipeCommentId");
		fullName = getArguments().getString("fullName");
		userName = getArguments().getString("userName");
		accessToken = getArguments().getString("accessToken");
		proPic = getArguments().getString("proPic");
		userId = getArguments().getString("userId");

		// These typefaces are passed to the login alert when a user who is not logged in tries to
		// send a reply.
		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

		// Taps that reach the root view close the dialog, in the same way as the back layout
		// further down.
		view.findViewById(R.id.popup_root).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
		backImgLayout = (RelativeLayout) view.findViewById(R.id.backImgLayout);
		commentList = (RecyclerView) view.findViewById(R.id.commentsList);
		writeCommentET = (EditText) view.findViewById(R.id.chatTextET);
		sendMsgLayout = (RelativeLayout) view.findViewById(R.id.sendMsgLayout);

		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		commentList.setLayoutManager(layoutManager);
		// The adapter receives the userId from the arguments. onResume later reassigns the field
		// from preferences, but the adapter keeps the String reference it was given.
		commentAdapter = new CommentRecyclerAdapter(getActivity(), arrAllComments,userId);
		commentList.setAdapter(commentAdapter);

		// The load starts only after the adapter is attached, so onPostExecute always has an
		// adapter to refresh.
		getCommentsAsynctask = new GetCommentsAsynctask(getActivity());
		getCommentsAsynctask.execute(URLS.GET_COMMENT_LIST_URL,recipeId,recipeCommentId);

		backImgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		sendMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of spaces has length 0 and nothing is
				// sent.
				commentText = writeCommentET.getText().toString().trim();

				boolean textFlag = (commentText.length()!= 0);
				if (textFlag) {
					// The login flag is read again on every tap instead of relying on the value
					// from onCreateView or onResume, so a change in preferences takes effect
					// before the next send.
					loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
					if (loggedInFlag){
						// The field is cleared only after commentText has been read, so addComment
						// still sends the typed text.
						writeCommentET.setText("");
						addComment();
					} else {
						Utils.loginAlertDialog(getActivity(), 110692, type, type_bold);
					}
				}
			}
		});

		commentAdapter.setOnUpdateReplyClickListner(new CommentRecyclerAdapter.OnUpdateReplyListener() {
			@Override
			public void onUpdateClickListener(String comment,String replyId, int position) {
				// A new task is created for each click because an AsyncTask instance can be
				// executed only once.
				editReplyTask = new EditReplyAsynctask(getActivity());
				// The row is captured by reference when the user clicks, so position must be a
				// valid index into arrAllComments at that moment or get throws. On success,
				// doInBackground writes the new text and date onto this object, whatever index it
				// holds by then.
				editReplyTask.target = arrAllComments.get(position);
				// The execute arguments are, in order, the URL, the new text, the reply id and the
				// position as a string; doInBackground reads them as params[0] to params[3].
				editReplyTask.execute(URLS.EDIT_REPLY_URL,comment,replyId, String.valueOf(position));
			}
		});

		commentAdapter.setOnDeleteReplyClickListner(new CommentRecyclerAdapter.OnDeleteReplyListener() {
			@Override
			public void onDeleteClickListener(String replyId, int position) {
				// As with an edit, the row is captured by reference. The execute arguments are the
				// URL, the reply id and the position, read back as params[0] to params[2].
				deleteReplyTask = new DeleteReplyAsynctask(getActivity());
				deleteReplyTask.target = arrAllComments.get(position);
				deleteReplyTask.execute(URLS.DELETE_REPLY_URL,replyId, String.valueOf(position));
			}
		});
		return view;
	}

	/**
	 * commentText must already hold the trimmed, non-empty text set by the send handler. The reply
	 * is shown before the server confirms it and is removed again if the request fails.
	 */
	public void addComment(){
		// Show the new reply at the top right away, with a progress indicator until the server answers
		Comments model = new Comments();
		model.setReplyComment(commentText);
		model.setFirstName(fullName);
		model.setProPic(proPic);
		model.setShowProgress(true);
		model.setTargetUserId(userId);

		// The pending reply goes to index 0, at the top; AddCommentsAsynctask fills and removes
		// that row by reference.
		arrAllComments.add(0,model);
		commentAdapter.changeData(arrAllComments);

		// The published count includes the pending row. For example, with 3 replies shown,
		// noOfComments becomes 4 at once, and it falls back to 3 if a failure later removes the
		// row.
		RecipeReview.isCommented = true;
		RecipeReview.noOfComments = arrAllComments.size();

		try {
			URLEncoder.encode(commentText, Charset.forName("UTF-8").name());
		} catch (UnsupportedEncodingException e) {
			TextView view = Utils.warningAlertDialog(getActivity(), "Text not supported");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).dismiss();
				}
			});
		}
		// The task keeps the same Comments object so that onPostExecute can clear its spinner and
		// remove it by reference.
		addCommentTask = new AddCommentsAsynctask(getActivity());
		addCommentTask.model = model;
		// The execute arguments are the URL, recipeId, recipeCommentId and the reply text, read as
		// params[0] to params[3].
		addCommentTask.execute(URLS.REPLY_TO_COMMENT_LIST_URL, recipeId,recipeCommentId,commentText);
	}

	public class AddCommentsAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Every path through doInBackground sets this field before returning. onPostExecute reads
		 * it through getResult, because its own parameter named result holds the server's message
		 * instead.
		 */
		protected Constants.ServerResult result;
		JSONObject jObject;
		int pos = 0;
		Comments model;
		Context mContext;

		AddCommentsAsynctask(Context mContext) {
			this.mContext = mContext;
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
			// Without a connection, no request is made and only the outcome is recorded.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("recipeId", params[1]);
				nameValuePairs.put("recipeCommentId", params[2]);
				nameValuePairs.put("replyComment", params[3]);
				
				if (Constants.SHOW_LOG) {
					// The log prints a copy with the token removed, so the map that is actually
					// sent still carries accessToken.
					HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
					loggedPairs.remove("accessToken");
					Log.e(Constants.TAG, "nameValuePairs: " + loggedPairs);
				}
				
				HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
				String JsonResponse;
				try {
					// The SocketTimeoutException handler must come before the general Exception
					// handler, which Java requires for a subtype; this order is what gives
					// timeouts their own result and message.
					JsonResponse = request.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "AddCommentsAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return null;
				} catch (Exception e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "AddCommentsAsynctask:  localException " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				JsonParser jsonParser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "AddCommentsAsynctask JsonResponse: " + JsonResponse);

					// An error code of 1 means success, and any other code becomes PHP_ERROR
					// carrying the server's message. A JSONException from either parse step lands
					// in the catch below and returns null.
					jsonParser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);

					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;

						// If a success response lacks replyDate or replyId, getString throws
						// JSONException, and the catch replaces the SUCCESS already set with
						// SERVER_CONNECTION_ERROR.
						String replyDate = jObject.getString("replyDate");
						String replyId = jObject.getString("replyId");

						// The server's date and id are written onto the row addComment inserted,
						// so later edit and delete calls have a replyId to send.
						model.setReplyDate(replyDate);
						model.setReplyId(replyId);

						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG) Log.e(Constants.TAG, "AddCommentsAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						return jsonParser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG,"AddCommentsAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			
			// This clears the pending row's spinner whatever the outcome.
			model.setShowProgress(false);
			
			switch (getResult()) {
			case SUCCESS:
				// The row is already in the list with its date and id filled in, so changeData
				// only needs to redraw it without the spinner.
				commentAdapter.changeData(arrAllComments);
				break;

			case NO_NETWORK_CONNECTION:
				// The network, server and timeout alerts cannot be cancelled. The pending row is
				// removed only when OK is tapped, so it stays visible until then. For example, 4
				// rows drop to 3 and noOfComments becomes 3.
				AlertDialog.Builder builder_lan = Utils.createSimpleAlertDialog(mContext, null,
						Constants.NO_NETWORK_CONNECTION);
				builder_lan.setCancelable(false);
				builder_lan.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								arrAllComments.remove(model);
								commentAdapter.changeData(arrAllComments);
								RecipeReview.noOfComments = arrAllComments.size();
							}
						}).create().show();
				break;

			case SERVER_CONNECTION_ERROR:
				AlertDialog.Builder builder_server = Utils.createSimpleAlertDialog(mContext, null,
						Constants.SERVER_CONNECTION_ERROR);
				builder_server.setCancelable(false);
				builder_server.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								arrAllComments.remove(model);
								commentAdapter.changeData(arrAllComments);
								RecipeReview.noOfComments = arrAllComments.size();
							}
						}).create().show();
				break;

			case PHP_ERROR:
				// On a server-side error the pending row is removed at once, before the warning is
				// shown.
				arrAllComments.remove(model);
				commentAdapter.changeData(arrAllComments);
				RecipeReview.noOfComments = arrAllComments.size();
				TextView dlg = Utils.warningAlertDialog(mContext, result);
				((Dialog) dlg.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (result.equalsIgnoreCase("Access Token invalid")){
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				dlg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				AlertDialog.Builder builder_time = Utils.createSimpleAlertDialog(mContext, null,
						Constants.TIME_OUT_ERROR);
				builder_time.setCancelable(false);
				builder_time.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								arrAllComments.remove(model);
								commentAdapter.changeData(arrAllComments);
								RecipeReview.noOfComments = arrAllComments.size();
							}
						}).create().show();
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * Loads the whole reply list for recipeId and recipeCommentId and, on success, swaps it into
	 * arrAllComments.
	 */
	public class GetCommentsAsynctask extends AsyncTask<String, Void, String> {

		protected Constants.ServerResult result;
		String JsonResponse = null;
		boolean flag = false;
		ArrayList<Comments> parsedComments = new ArrayList<Comments>();
		Context mContext;

		GetCommentsAsynctask(Context mContext) {
			this.mContext = mContext;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The bar is shown here and hidden only in onPostExecute. A cancelled task skips
			// onPostExecute, so the bar stays visible, and onResume uses that as the sign that a
			// load never finished.
			loadingProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("recipeId", params[1]);
				// The execute arguments are the URL, recipeId and recipeCommentId, read as
				// params[0] to params[2].
				nameValuePairs.put("recipeCommentId", params[2]);

				HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
				String JsonResponse;
				try {
					JsonResponse = request.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetCommentsAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return null;
				} catch (Exception e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetCommentsAsynctask:  localException " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				
				// The shown list is replaced only in onPostExecute after a successful response, so
				// failures keep the rows already shown.
				
				JsonParser jsonParser = new JsonParser(JsonResponse);
				try {

					if (Constants.SHOW_LOG) Log.e(Constants.TAG,
							"GetCommentsAsynctask JsonResponse: " + JsonResponse);

					jsonParser.parserResponseHeader();

					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;

						// Kept aside here; onPostExecute refills the list object the adapter holds,
						// so changeData shows the new rows.
						parsedComments.addAll(jsonParser.parseComments());

						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetCommentsAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						return jsonParser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG,
							"GetCommentsAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			// The bar is hidden first, whatever the outcome.
			loadingProgressBar.setVisibility(View.GONE);
			switch (getResult()) {
			case SUCCESS:
				// Every row is replaced by the server's list, including a row addComment may still
				// have pending.
				arrAllComments.clear();
				arrAllComments.addAll(parsedComments);
				commentAdapter.changeData(arrAllComments);
				break;

			case NO_NETWORK_CONNECTION:
				// The failure cases leave the rows already shown as they are and only show a
				// warning, which closes when its text is tapped.
				TextView view = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				TextView convrsView_server = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
				convrsView_server.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case PHP_ERROR:
				TextView dlg = Utils.warningAlertDialog(mContext, result);
				((Dialog) dlg.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (result.equalsIgnoreCase("Access Token invalid")){
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				dlg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				TextView convrsView_time = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
				convrsView_time.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * Sends new text for one reply and, once the server confirms, updates that reply's row in
	 * place.
	 */
	public class EditReplyAsynctask extends AsyncTask<String, Void, String> {

		protected Constants.ServerResult result;
		JSONObject jObject;
		int pos = 0;
		Comments target;
		Context mContext;

		EditReplyAsynctask(Context mContext) {
			this.mContext = mContext;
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
			} else {

				// params[3] always comes from String.valueOf(position) in the click handler, so it
				// parses as an int.
				pos = Integer.parseInt(params[3]);
				
				String replyComment = params[1];

				String replyId = params[2];

				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("replyComment", replyComment);
				nameValuePairs.put("replyId", replyId);
				
				HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
				if (Constants.SHOW_LOG) {
					HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
					loggedPairs.remove("accessToken");
					Log.e(Constants.TAG, "EditReplyAsynctask nameValuePairs: " + loggedPairs);
				}
				
				String JsonResponse;
				try {
					JsonResponse = request.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "EditReplyAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return null;
				} catch (Exception e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "EditReplyAsynctask:  localException " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				JsonParser jsonParser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "EditReplyAsynctask JsonResponse: " + JsonResponse);

					jsonParser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);

					if (jsonParser.getErrorCode() == 1) {

						result = Constants.ServerResult.SUCCESS;

						// The existing date gets the suffix once, so "12 Mar" becomes "12 Mar
						// (Edited)" and stays so on a second edit.
						String replyDate = target.getReplyDate();
						
						// The target's fields are written here, on the background thread, but they
						// appear on screen only when onPostExecute calls changeData.
						target.setReplyComment(replyComment);
						target.setReplyDate(replyDate != null && replyDate.endsWith(" (Edited)") ? replyDate : replyDate + " (Edited)");

						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG) Log.e(Constants.TAG, "EditReplyAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						return jsonParser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG,"EditReplyAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String result) {

			// The row's text changes only on SUCCESS, because target is written only after the
			// server confirms. Every failure leaves the old text on screen.
			switch (getResult()) {
			case SUCCESS:
				// No list edit is needed, because the target object was already changed in place.
				commentAdapter.changeData(arrAllComments);

				break;

			case NO_NETWORK_CONNECTION:
				TextView okButton = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				TextView convrsView_server = Utils.warningAlertDialog(mContext ,Constants.SERVER_CONNECTION_ERROR);
				convrsView_server.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case PHP_ERROR:
				TextView dlg = Utils.warningAlertDialog(mContext, result);
				((Dialog) dlg.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (result.equalsIgnoreCase("Access Token invalid")){
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				dlg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				TextView convrsView_time = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
				convrsView_time.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * Deletes one reply on the server and removes its row only after the server confirms.
	 */
	public class DeleteReplyAsynctask extends AsyncTask<String, Void, String> {

		protected Constants.ServerResult result;
		JSONObject jObject;
		int pos = 0;
		Comments target;
		Context mContext;

		DeleteReplyAsynctask(Context mContext) {
			this.mContext = mContext;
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
			} else {

				// The position arrives as the third execute argument; the row removed when the
				// server confirms the delete is the one chosen at click time.
				pos = Integer.parseInt(params[2]);

				String replyId = params[1];

				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("replyId", replyId);

				HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], nameValuePairs);
				if (Constants.SHOW_LOG) {
					HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
					loggedPairs.remove("accessToken");
					Log.e(Constants.TAG, "DeleteReplyAsynctask nameValuePairs: " + loggedPairs);
				}
				
				String JsonResponse;
				try {
					JsonResponse = request.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "DeleteReplyAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return null;
				} catch (Exception e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG, "DeleteReplyAsynctask localException " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return null;
				}
				JsonParser jsonParser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG,
							"DeleteReplyAsynctask JsonResponse: " + JsonResponse);

					jsonParser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);

					if (jsonParser.getErrorCode() == 1) {

						result = Constants.ServerResult.SUCCESS;

						return jsonParser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG) Log.e(Constants.TAG, "DeleteReplyAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						return jsonParser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG) Log.e(Constants.TAG,"DeleteReplyAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String result) {

			switch (getResult()) {
			case SUCCESS:
				// The row is removed by object rather than by the saved position. For example, if
				// the reply was at index 2 and a new reply was then inserted at index 0, it now
				// sits at index 3 and is still the one removed.
				arrAllComments.remove(target);
				commentAdapter.changeData(arrAllComments);
				
				// The count drops with the removal, for example from 5 to 4. On failure the row
				// stays in place.
				RecipeReview.isCommented = true;
				RecipeReview.noOfComments = arrAllComments.size();
				
				break;

			case NO_NETWORK_CONNECTION:
				TextView okButton = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				TextView convrsView_server = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
				convrsView_server.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;

			case PHP_ERROR:
				TextView dlg = Utils.warningAlertDialog(mContext, result);
				((Dialog) dlg.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (result.equalsIgnoreCase("Access Token invalid")){
							Utils.logout(getActivity());
							Activity_Start.homePage(getActivity(), 1);
						}
					}
				});
				dlg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
				
			case TIME_OUT_ERROR:
				TextView convrsView_time = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
				convrsView_time.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * A later call replaces any earlier listener, and the listener takes effect only if it is set
	 * before the dialog is dismissed.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so these values from preferences replace the argument
		// values for every request sent after this point. The given defaults are used when a key
		// is absent.
		sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString("accessToken","GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
		proPic = sharedpreferences.getString("proPic", "");
		fullName = sharedpreferences.getString("firstName", "GUEST");
		userId = sharedpreferences.getString("userId", "");
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		// A load cancelled in onPause before it finished is started again.
		if (getCommentsAsynctask != null && getCommentsAsynctask.isCancelled()
				&& loadingProgressBar.getVisibility() == View.VISIBLE) {
			getCommentsAsynctask = new GetCommentsAsynctask(getActivity());
			getCommentsAsynctask.execute(URLS.GET_COMMENT_LIST_URL,recipeId,recipeCommentId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelled tasks skip onPostExecute, so this load runs no dialog or list update against
		// a paused fragment; a reply being sent, edited or deleted is left to finish.
		if (getCommentsAsynctask != null) getCommentsAsynctask.cancel(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled tasks skip onPostExecute, so no alert or list update from an add, edit or
		// delete runs after the fragment is destroyed. cancel(true) may also interrupt the request
		// thread.
		if (addCommentTask != null) addCommentTask.cancel(true);
		if (editReplyTask != null) editReplyTask.cancel(true);
		if (deleteReplyTask != null) deleteReplyTask.cancel(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The DialogFragment's own dismissal handling runs before the external listener is told
		// about it.
		super.onDismiss(dialog);

		if (onDismissListener != null)
			onDismissListener.onDismiss(dialog);
	}

}
