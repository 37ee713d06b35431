/*
 * Shows a list of user profiles as cards, each with an avatar, name, recipe count and a follow or
 * unfollow button, and uses the last list element as a footer row that only shows a pagination
 * spinner. Data arrives through the constructor and `changeData`, which keeps one empty footer
 * bean at the end. A tap on the follow button either starts `FollowAsynctask` directly or opens
 * the unfollow confirmation dialog, which then starts the same task. The task writes the progress
 * flag, enabled flag and following state into the shared `ProfileBean` objects, and refreshes the
 * list so that the next bind draws the new state. Taps on a card go to an `AuthorDetailsListener`
 * that the host sets.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListRecyclerAdapter extends RecyclerView.Adapter<FollowListRecyclerAdapter.MyViewHolder> {
    Typeface type, type_bold;
    private final Activity context;
    /**
     * The adapter's own list. The final element is always drawn as the pagination footer, so real
     * profiles sit at indexes 0 to size-2.
     */
    ArrayList<ProfileBean> arrItems = new ArrayList<>();
    LayoutInflater inflater;
    Boolean isLoggedInFlag;
    SharedPreferences sharedpreferences;
    String userName, accessToken, loggedInUserId;
    /**
     * Decides whether the footer shows its spinner. It starts true and is changed only through
     * `changeLoadingStatus`.
     */
    boolean loadingFlag;

    /**
     * The typefaces applied here are read from the outer adapter's fields, which the constructor
     * fills before any holder can be created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView authorImg;
        TextView authorNameTV, recipeTV, noOfRecipeTV, followTV;
        CardView cardView;
        LinearLayout followLayout;
        ProgressBar followProgressBar, paginationProgress;

        public MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardView);
            paginationProgress = (ProgressBar) view.findViewById(R.id.progressent);
            authorImg = (ImageView) view.findViewById(R.id.authorImg);
            authorNameTV = (TextView) view.findViewById(R.id.authorNameTV);
            authorNameTV.setTypeface(type);
            recipeTV = (TextView) view.findViewById(R.id.recipeTV);
            recipeTV.setTypeface(type);
            noOfRecipeTV = (TextView) view.findViewById(R.id.noOfRecipeTV);
            noOfRecipeTV.setTypeface(type);
            followTV = (TextView) view.findViewById(R.id.followTV);
            followTV.setTypeface(type_bold);
            followLayout = (LinearLayout) view.findViewById(R.id.followLayout);

            followProgressBar = (ProgressBar) view.findViewById(R.id.followProgressBar);

        }
    }


    /**
     * Copies the given list without appending a footer, so the last element of `alist` is bound as
     * the footer row until `changeData` runs. The typefaces, preferences and inflater are set up
     * once here and reused for every row.
     */
    public FollowListRecyclerAdapter(Activity context,
                                     ArrayList<ProfileBean> alist,
                                     Boolean loginStatus,
                                     String userName, String accessToken, String loggedInUserId) {

        this.context = context;
        this.arrItems.clear();
        this.arrItems.addAll(alist);
        this.isLoggedInFlag = loginStatus;
        this.userName = userName;
        this.accessToken = accessToken;
        this.loggedInUserId = loggedInUserId;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        // This preferences file holds the "loggedIn" flag that each follow tap reads again.
        sharedpreferences = context.getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Only stores the flag and does not refresh the list, so the footer spinner changes the next
     * time the footer row is bound.
     */
    public void changeLoadingStatus(Boolean flag) {
        loadingFlag = flag;
    }

    /**
     * Drops the old footer, appends the new page and then a fresh empty footer. For example, [A,
     * B, footer] plus [C, D] becomes [A, B, C, D, footer]. Because earlier indexes never shift, a
     * `FollowAsynctask` that holds a position still points at the same profile.
     */
    public void changeData(ArrayList<ProfileBean> newFollowers) {
        if (arrItems.size() > 0) {
            arrItems.remove(arrItems.size() - 1);
        }
        arrItems.addAll(newFollowers);
        ProfileBean footerItem = new ProfileBean();
        arrItems.add(footerItem);
        notifyDataSetChanged();
    }

    @Override
    public FollowListRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.author_list_item, parent, false);
        return new FollowListRecyclerAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //Set visibility of progress bar for pagination
        if (position == (arrItems.size() - 1)) {
            // Footer row: the profile card is hidden and only the spinner may show, depending on
            // `loadingFlag`.
            holder.cardView.setVisibility(View.GONE);
            if (loadingFlag) {
                holder.paginationProgress.setVisibility(View.VISIBLE);
            } else {
                holder.paginationProgress.setVisibility(View.GONE);
            }
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.paginationProgress.setVisibility(View.GONE);
            holder.authorNameTV.setText(arrItems.get(position).getFirstName());

            // Tries the remote avatar only when the stored path is non-null, is not the literal
            // text "null" (compared ignoring case) and is not blank after trimming. Otherwise it
            // falls back to the default picture.
            if (arrItems.get(position).getProPic() != null && !arrItems.get(position).getProPic().equalsIgnoreCase("null") && !arrItems.get(position).getProPic().trim().equals("")) {

                // Uses the second "/"-separated segment as the file name. For example,
                // "profile/abc.jpg" gives ["profile", "abc.jpg"], so the medium-size URL ends in
                // "abc.jpg". A path without "/" gives a single segment and shows the default
                // picture.
                String[] imgUrl = arrItems.get(position).getProPic().split("/");
                if (imgUrl.length > 1) {
                    //Load medium image
                    String mediumProfileImgURL = URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + imgUrl[1];
                    Picasso.with(context)
                            .load(mediumProfileImgURL)
                            .placeholder(R.mipmap.ic_stub)
                            .error(R.mipmap.ic_stub)
                            .into(holder.authorImg);
                } else {
                    holder.authorImg.setImageResource(R.mipmap.default_pic);
                }

            } else {
                holder.authorImg.setImageResource(R.mipmap.default_pic);
            }

            holder.noOfRecipeTV.setText(arrItems.get(position).getRecipeCount()); //noOfRecipeTV

            //FollowTV
            if (arrItems.get(position).getIsFollowing().equalsIgnoreCase("Y")) {
                holder.followTV.setText("FOLLOWING");
                holder.followLayout.setBackgroundResource(R.drawable.following_selector);
            } else {
                holder.followTV.setText("FOLLOW");
                holder.followLayout.setBackgroundResource(R.drawable.login_button_selector);

            }

            //Follow layout : check whether the layout is clickable or not
            if (arrItems.get(position).getIsFollowEnabledStatus())
                holder.followLayout.setEnabled(true); //clickable
            else
                holder.followLayout.setEnabled(false); //Non-clickable

            //FollowProgressbar
            if (arrItems.get(position).getShowProgress()) {
                holder.followProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.followProgressBar.setVisibility(View.GONE);
            }

            //set visibility of followLayout
            if (loggedInUserId.equals(arrItems.get(position).getUserId()))
                holder.followLayout.setVisibility(View.GONE);
            else
                holder.followLayout.setVisibility(View.VISIBLE);
        }

        //FollowLayout click
        holder.followLayout.setTag(position);
        // The position is stored as a tag and read back inside each listener, so a click always
        // acts on the item most recently bound to that view. The listeners themselves are replaced
        // on every bind.
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the login state again from preferences on every tap, which overrides the
                // status passed to the constructor. This way a login or logout made elsewhere
                // applies without rebuilding the adapter.
                FollowListRecyclerAdapter.this.isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (isLoggedInFlag) {
                    int position = (int) v.getTag();
                    // An unfollow first asks for confirmation through a dialog. A follow sends its
                    // request straight away.
                    if (arrItems.get(position).getIsFollowing().equalsIgnoreCase("Y"))
                        unfollowDialog(position, arrItems.get(position).getUserId(), arrItems.get(position).getProPic(), arrItems.get(position).getFirstName());
                    else {
                        // The flag is stored on the bean and the view is disabled at once, so a
                        // second tap, even on a recycled view, cannot start a duplicate request.
                        // onPostExecute re-enables it, whatever the outcome.
                        arrItems.get(position).setIsFollowEnabledStatus(false); //disable to perform onClick action
                        holder.followLayout.setEnabled(false);
                        FollowListRecyclerAdapter.FollowAsynctask followAsynctask = new FollowListRecyclerAdapter.FollowAsynctask(context, position);
                        followAsynctask.execute(URLS.FOLLOW_URL, arrItems.get(position).getUserId(), "follow");
                    }
                } else {
                    // When the user is not logged in, no request is sent and only the login prompt
                    // is shown.
                    Utils.loginAlertDialog(context, 110692, type, type_bold);
                }
            }
        });

        //authorImg click
        holder.authorImg.setTag(position);
        holder.authorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The popup receives the stored path as is, not the medium-size URL built during
                // binding.
                if (arrItems.get(position).getProPic().equals("null") || arrItems.get(position).getProPic().equals(""))
                    Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                else
                    openImgPopUp(arrItems.get(position).getProPic());
            }
        });

        //cardView click
        holder.cardView.setTag(position);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // `mAuthorDetailsListener` must be set through `setOnAuthorDetailsClickListener`
                // before any card is tapped.
                mAuthorDetailsListener.onDetailsClick(arrItems.get(position).getUserId(), arrItems.get(position).getFirstName());
            }
        });

    }

    /**
     * Shows the image full size in a `Large_ImagePopup` fragment, passing the URL under the key
     * "imageURL" and using the activity's fragment manager.
     */
    public void openImgPopUp(String imgURL) {
        Bundle arg = new Bundle();
        arg.putString("imageURL", imgURL);

        Large_ImagePopup newFagment = new Large_ImagePopup();
        newFagment.setArguments(arg);
        newFagment.show(context.getFragmentManager(), null);
    }

    /**
     * Builds a title-less confirmation dialog that shows the target user's avatar and name.
     * Confirming sends the unfollow request for `pos`, and cancelling only closes the dialog.
     */
    public void unfollowDialog(final int pos, final String userId, String imgURL, String userName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unfollow);

        ImageView userImg = (ImageView) dialog.findViewById(R.id.userImg);

        TextView unfollowInfoTV = (TextView) dialog.findViewById(R.id.unfollowInfoTV);
        unfollowInfoTV.setTypeface(type);
        String htmlString = "Want to unfollow";
        // The name is HTML-escaped before `Html.fromHtml`, so a name such as "A<b>" appears
        // literally instead of being read as markup. Only the name itself is bold.
        htmlString += "<b> " + TextUtils.htmlEncode(userName) + "</b>?";
        unfollowInfoTV.setText(Html.fromHtml(htmlString));

        //userImg
        if (imgURL != null && !imgURL.equals("null") && !imgURL.equals("")) {

            // Uses the same file-name rule as `onBindViewHolder`: the second "/"-separated
            // segment, or the default picture.
            String[] imgUrl = imgURL.split("/");
            if (imgUrl.length > 1) {

                String mediumProfileImgURL = URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + imgUrl[1];
                Picasso.with(context)
                        .load(mediumProfileImgURL)
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(userImg);
            } else {
                userImg.setImageResource(R.mipmap.default_pic);
            }

        } else {
            userImg.setImageResource(R.mipmap.default_pic);
        }

        //cancelTV
        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);

        //unfollowTV
        TextView unfollowTV = (TextView) dialog.findViewById(R.id.unfollowTV);
        unfollowTV.setTypeface(type);

        // The dialog is closed before the request starts. This path does not disable the follow
        // button, and the row's progress flag is set by `onPreExecute`.
        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FollowListRecyclerAdapter.FollowAsynctask followAsynctask = new FollowListRecyclerAdapter.FollowAsynctask(context, pos);
                followAsynctask.execute(URLS.UN_FOLLOW_URL, userId, "unFollow");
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

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    /**
     * Sends a follow or unfollow request. The `execute` arguments are the endpoint URL, the target
     * user id, and "follow" or any other word for unfollow. The outcome is kept in `result`, and
     * the server message is returned for `onPostExecute`.
     */
    public class FollowAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;
        /**
         * Index into `arrItems` taken when the task is created. The task reads and updates the
         * bean at this index in every phase.
         */
        int pos;

        public Constants.ServerResult getResult() {
            return this.result;
        }

        FollowAsynctask(Context context, int pos) {
            mContext = context;
            this.pos = pos;
        }

        /**
         * Runs on the UI thread before the request and turns on the spinner for this row.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            arrItems.get(pos).setShowProgress(true);
            notifyDataSetChanged();
        }

        protected String doInBackground(String... arg0) {

            // checking if the internet is available or not
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            } else {

                // The server gets the logged-in user's name and access token together with the id
                // of the user to follow or unfollow.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userName", userName);
                params.put("accessToken", accessToken);
                params.put("targetUserId", arg0[1]);

                HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(arg0[0], params);
                String response;
                try {
                    response = httpPostRequest.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetAuthorsAsynctask : timeOutException");
                    }
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception e) {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetAuthorsAsynctask:  localException " + e.getMessage());
                    }
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                JsonParser jsonPaser = new JsonParser(response);

                try {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetAuthorsAsynctask JsonResponse: " + response);
                    }
                    jsonPaser.parserResponseHeader();
                    // Parsing the full body makes a response that is not a JSON object throw
                    // `JSONException`, which ends as `SERVER_CONNECTION_ERROR`.
                    jObject = new JSONObject(response);

                    // An error code of 1 means success. The bean's following state is switched
                    // here, before `onPostExecute` refreshes the list, so the redrawn button
                    // already shows the new label.
                    if (jsonPaser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        if (arg0[2].equals("follow"))
                            arrItems.get(pos).setIsFollowing("Y");
                        else
                            arrItems.get(pos).setIsFollowing("N");

                        // The server message is returned in both the success and the failure
                        // branch, but only `PHP_ERROR` shows it to the user.
                        return jsonPaser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) {
                            Log.e(Constants.TAG, "GetAuthorsAsynctask: Failed");
                        }

                        result = Constants.ServerResult.PHP_ERROR;
                        return jsonPaser.getErrorMessage();
                    }

                } catch (JSONException e) {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetAuthorsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    }
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
            }
        }

        /**
         * Always clears the row's spinner and makes its button tappable again, then reacts to the
         * result and finally redraws the list.
         */
        protected void onPostExecute(String resultStr) {
            arrItems.get(pos).setShowProgress(false);
            arrItems.get(pos).setIsFollowEnabledStatus(true);
            // Each return path of `doInBackground` sets `result` first, so the switch always
            // receives a value.
            switch (getResult()) {
                case SUCCESS:
                    notifyDataSetChanged();
                    // Raises a static flag on `LandingScreen` after a successful follow or
                    // unfollow.
                    LandingScreen.isRefreshRequired = true;
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "RecipeDetails Follow: SUCCESS");
                    }
                    break;

                case NO_NETWORK_CONNECTION:
                    // `Utils.warningAlertDialog` returns the dialog's button view with the
                    // `Dialog` stored as its tag. Clicking that view dismisses the dialog.
                    TextView warningAlertDialogNoNetwork = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    warningAlertDialogNoNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;


                case SERVER_CONNECTION_ERROR://Server is not responding
                    TextView warningAlertDialogServer = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    warningAlertDialogServer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    TextView warningAlertDialogMessage = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) warningAlertDialogMessage.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // If the server rejected the token ("Access Token invalid", compared
                            // ignoring case), the user is logged out and taken to the home page.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout((Activity) mContext);
                                Activity_Start.homePage((Activity) mContext, 1);
                            }
                        }
                    });

                    warningAlertDialogMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView warningAlertDialogTimeOut = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    warningAlertDialogTimeOut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                default:
                    break;
            }
            // Redraws after every outcome, so the cleared spinner and re-enabled button appear
            // even on failure. On success this is a second refresh.
            notifyDataSetChanged();
        }
    }

    /**
     * Receives card taps with the profile's user id and first name. It stays null until the host
     * sets it.
     */
    AuthorDetailsListener mAuthorDetailsListener;

    public interface AuthorDetailsListener {
        void onDetailsClick(String userId, String userName);
    }

    public void setOnAuthorDetailsClickListener(AuthorDetailsListener mAuthorDetailsListener) {
        this.mAuthorDetailsListener = mAuthorDetailsListener;
    }

}
