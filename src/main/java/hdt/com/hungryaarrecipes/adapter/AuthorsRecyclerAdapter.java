/*
 * Shows a list of user profiles as cards with a name, a picture, a recipe count and a follow
 * button, and lets a logged-in user follow or unfollow each one through a background POST. The
 * constructor copies the list and loads fonts and preferences, and onBindViewHolder fills each
 * MyViewHolder and wires its click listeners using the row position stored as a view tag. A follow
 * tap starts FollowAsynctask directly, while an unfollow tap first goes through unfollowDialog.
 * The task flips the row bean's progress and enabled flags, posts the request, updates the bean's
 * following flag and redraws the list. Per-row UI state lives in the ProfileBean objects rather
 * than the views, so a recycled row rebinds with its in-flight state intact.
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

/**
 * Rows are typed as plain ViewHolders, but every holder created here is a MyViewHolder.
 */
public class AuthorsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The adapter's own list: the constructor and changeData copy element references into it, so
     * replacing the caller's list has no effect until changeData is called, while changes to a
     * bean are seen by both sides.
     */
    ArrayList<ProfileBean> arrItems = new ArrayList<ProfileBean>();
    private final Activity context;
    /**
     * getItemViewType always returns POST_TYPE, so the AD_TYPE check in onBindViewHolder never
     * skips a row.
     */
    private int POST_TYPE = 1;
    private int AD_TYPE = 2;

    SharedPreferences sharedpreferences;
    /**
     * Captured once at construction; userName and accessToken go into the body of every follow
     * request, and loggedInUserId hides the follow button on the user's own card.
     */
    String userName, accessToken, loggedInUserId;
    Boolean isLoggedInFlag;

    Typeface type, type_bold;

    LayoutInflater inflater;

    /**
     * Called from every card tap without a null check, so it must be set before the list can be
     * tapped.
     */
    AuthorDetailsListener mAuthorDetailsListener;

    public interface AuthorDetailsListener {
        public void onDetailsClick(String strUserId, String strUserName);
    }

    public void setOnAuthorDetailsClickListener(AuthorDetailsListener listener) {
        this.mAuthorDetailsListener = listener;
    }

    public AuthorsRecyclerAdapter(Activity context, ArrayList<ProfileBean> arrFollowersList, Boolean isLoginFlag, String userNameStr, String accessTokenStr, String loggedInUserIdStr) {

        this.context = context;
        this.arrItems.addAll(arrFollowersList);

        isLoggedInFlag = isLoginFlag;
        userName = userNameStr;
        accessToken = accessTokenStr;
        loggedInUserId = loggedInUserIdStr;

        type = Typeface.createFromAsset(this.context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(this.context.getAssets(), "font/Lato-Bold.ttf");

        // Read again on each follow tap for the "loggedIn" flag, so a login made after the adapter
        // was built still counts.
        sharedpreferences = this.context.getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);

        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Positions saved in view tags and in running tasks index into arrItems, so after this call
     * they point at whatever bean now sits at that index.
     */
    public void changeData(ArrayList<ProfileBean> arrProfileBeans) {
        arrItems.clear();
        arrItems.addAll(arrProfileBeans);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout whatever viewType is passed.
        View itemLayoutView = inflater.inflate(R.layout.author_list_item, parent, false);
        return new MyViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() != AD_TYPE) {

            final MyViewHolder mHolder = (MyViewHolder) holder;

            mHolder.authorNameTV.setText(arrItems.get(position).getFirstName());

            // The picture path must be non-null, not the text "null" and not blank. Only its
            // second "/" segment is appended to the base URLs, e.g. "uploads/abc.jpg" loads
            // ".../abc.jpg", and a path with no slash falls back to the default picture.
            if (arrItems.get(position).getProPic() != null && !arrItems.get(position).getProPic().equalsIgnoreCase("null") && !arrItems.get(position).getProPic().trim().equals("")) {
                String[] prof = arrItems.get(position).getProPic().split("/");
                if (prof.length > 1) {
                    Picasso.with(context)
                            .load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + prof[1])
                            .placeholder(R.mipmap.ic_stub)
                            .error(R.mipmap.ic_stub)
                            .into(mHolder.authorImg);
                } else {
                    mHolder.authorImg.setImageResource(R.mipmap.default_pic);
                }
            } else {
                mHolder.authorImg.setImageResource(R.mipmap.default_pic);
            }

            mHolder.noOfRecipeTV.setText(arrItems.get(position).getRecipeCount());

            // The bean holds the follow state as text, and "Y" in any case means the user already
            // follows this profile.
            if (arrItems.get(position).getIsFollowing().equalsIgnoreCase("Y")) {
                mHolder.followTV.setText("FOLLOWING");
                mHolder.followLayout.setBackgroundResource(R.drawable.following_selector);
            } else {
                mHolder.followTV.setText("FOLLOW");
                mHolder.followLayout.setBackgroundResource(R.drawable.login_button_selector);
            }

            // The enabled and spinner flags come from the bean, so a row scrolled away and back
            // while its request runs still shows the spinner and a disabled button.
            if (arrItems.get(position).getIsFollowEnabledStatus()) {
                mHolder.followLayout.setEnabled(true);
            } else {
                mHolder.followLayout.setEnabled(false);
            }

            if (arrItems.get(position).getShowProgress()) {
                mHolder.followProgressBar.setVisibility(View.VISIBLE);
            } else {
                mHolder.followProgressBar.setVisibility(View.GONE);
            }

            // The follow button is hidden on the logged-in user's own card; loggedInUserId must
            // not be null or this line throws.
            if (loggedInUserId.equals(arrItems.get(position).getUserId())) {
                mHolder.followLayout.setVisibility(View.GONE);
            } else {
                mHolder.followLayout.setVisibility(View.VISIBLE);
            }


            // The position is stored on the view because the listener reads it back from the tag
            // when tapped.
            mHolder.followLayout.setTag(Integer.valueOf(position));
            mHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

                    if (isLoggedInFlag) {

                        int pos = (Integer) v.getTag();

                        // Unfollowing asks for confirmation first, while following is sent at
                        // once.
                        if (arrItems.get(pos).getIsFollowing().equalsIgnoreCase("Y")) {
                            unfollowDialog(pos, arrItems.get(pos).getUserId(), arrItems.get(pos).getProPic(), arrItems.get(pos).getFirstName());
                        } else {
                            // The follow button is disabled before the request so repeated taps
                            // can't start a second follow for the same row. It is re-enabled in
                            // onPostExecute, whatever the outcome.
                            arrItems.get(pos).setIsFollowEnabledStatus(false);
                            mHolder.followLayout.setEnabled(false);
                            FollowAsynctask followTask = new FollowAsynctask(context, pos);
                            followTask.execute(new String[]{URLS.FOLLOW_URL, arrItems.get(pos).getUserId(), "follow"});
                        }

                    } else {
                        // Without a login, only the shared login prompt is shown and no request is
                        // made.
                        Utils.loginAlertDialog(context, 110692, type, type_bold);
                    }
                }
            });

            // A picture tap opens the full stored path in the popup, not just its second segment
            // as used for the thumbnail.
            mHolder.authorImg.setTag(position);
            mHolder.authorImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int) v.getTag();

                    if (arrItems.get(p).getProPic() != null && !arrItems.get(p).getProPic().equals("null") && !arrItems.get(p).getProPic().equals("")) {
                        openImgPopUp(arrItems.get(p).getProPic());
                    } else {
                        Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            mHolder.cardView.setTag(position);
            mHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int) v.getTag();

                    // Hands the row's user id and first name to the listener, which decides what
                    // the details tap does.
                    mAuthorDetailsListener.onDetailsClick(arrItems.get(pos).getUserId(), arrItems.get(pos).getFirstName());

                }
            });

        }
    }

    /**
     * Passes the path to Large_ImagePopup under the "imageURL" key and shows it with the
     * activity's fragment manager.
     */
    public void openImgPopUp(String prof_img) {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", prof_img);
        Large_ImagePopup fragment = new Large_ImagePopup();
        fragment.setArguments(bundle);
        fragment.show(context.getFragmentManager(), null);
    }


    /**
     * Looks up each view once per holder and applies the fonts here, which relies on the
     * constructor having loaded type and type_bold before any holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView authorImg;
        TextView authorNameTV, recipeTV, noOfRecipeTV, followTV;
        LinearLayout followLayout;
        ProgressBar followProgressBar;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cardView);
            authorImg = (ImageView) itemView.findViewById(R.id.authorImg);
            authorNameTV = (TextView) itemView.findViewById(R.id.authorNameTV);
            authorNameTV.setTypeface(type);
            recipeTV = (TextView) itemView.findViewById(R.id.recipeTV);
            recipeTV.setTypeface(type);
            noOfRecipeTV = (TextView) itemView.findViewById(R.id.noOfRecipeTV);
            noOfRecipeTV.setTypeface(type);
            followTV = (TextView) itemView.findViewById(R.id.followTV);
            followTV.setTypeface(type_bold);
            followLayout = (LinearLayout) itemView.findViewById(R.id.followLayout);
            followProgressBar = (ProgressBar) itemView.findViewById(R.id.followProgressBar);
        }
    }


    /**
     * Builds a title-less confirmation dialog with the name in bold through Html.fromHtml, loads
     * the picture by the same second-segment rule as the list, and on Unfollow dismisses it and
     * posts to UN_FOLLOW_URL with the "unFollow" action. Cancel only dismisses.
     */
    public void unfollowDialog(final int pos, final String userId, String prof_img, String strName) {

        final Dialog actionDialog = new Dialog(context);
        actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionDialog.setContentView(R.layout.dialog_unfollow);
        ImageView userImg = (ImageView) actionDialog.findViewById(R.id.userImg);
        TextView unfollowInfoTV = (TextView) actionDialog.findViewById(R.id.unfollowInfoTV);
        unfollowInfoTV.setTypeface(type);
        unfollowInfoTV.setText(Html.fromHtml("Want to unfollow" + "<b>" + " " + strName + "</b>?"));

        if (prof_img != null && !prof_img.equals("null") && !prof_img.equals("")) {
            String[] profImg = prof_img.split("/");
            if (profImg.length > 1) {
                Picasso.with(context)
                        .load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + profImg[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(userImg);
            } else {
                userImg.setImageResource(R.mipmap.default_pic);
            }
        } else {
            userImg.setImageResource(R.mipmap.default_pic);
        }

        TextView cancelTV = (TextView) actionDialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);
        TextView unfollowTV = (TextView) actionDialog.findViewById(R.id.unfollowTV);
        unfollowTV.setTypeface(type);

        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionDialog.dismiss();
                FollowAsynctask followTask = new FollowAsynctask(context, pos);
                followTask.execute(new String[]{URLS.UN_FOLLOW_URL, userId, "unFollow"});
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionDialog.dismiss();

            }
        });
        actionDialog.show();
    }

    @Override
    public int getItemCount() {

        return arrItems.size();
    }


    /**
     * Runs one follow or unfollow request for row pos. It takes arguments in the order URL, target
     * user id, action. doInBackground stores the outcome in result and returns the server message,
     * and onPostExecute reads both to decide what to show.
     */
    public class FollowAsynctask extends AsyncTask<String, Void, String> {

        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;
        int pos;
        protected Constants.ServerResult result;

        public Constants.ServerResult getResult() {
            return this.result;
        }

        FollowAsynctask(Context con, int pos) {
            this.mContext = con;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner flag is set on the UI thread before the request, and the full redraw
            // makes the row show it.
            arrItems.get(pos).setShowProgress(true);
            notifyDataSetChanged();

        }

        @Override
        protected String doInBackground(String... arg) {

            // Without a connection the task stops before building the request and reports
            // NO_NETWORK_CONNECTION.
            if (!Utils.isConnected(mContext)) {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> map = new HashMap<>();

            // The POST body carries the stored credentials and the target user id taken from the
            // second argument.
            map.put("userName", userName);
            map.put("accessToken", accessToken);
            map.put("targetUserId", arg[1]);

            HTTPPostNewRequest followRequest = new HTTPPostNewRequest(arg[0], map);
            try {
                JsonResponse = followRequest.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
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

            JsonParser j_parser = new JsonParser(JsonResponse);

            try {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask JsonResponse: " + JsonResponse);

                // The response header is parsed first, and an error code of 1 is the only value
                // treated as success.
                j_parser.parserResponseHeader();

                jObject = new JSONObject(JsonResponse);

                if (j_parser.getErrorCode() == 1) {

                    result = Constants.ServerResult.SUCCESS;

                    // Any action other than "follow" sets "N". The bean is changed here on the
                    // background thread, and the row only changes on screen at the redraw in
                    // onPostExecute.
                    if (arg[2].equals("follow")) {
                        arrItems.get(pos).setIsFollowing("Y");
                    } else {
                        arrItems.get(pos).setIsFollowing("N");
                    }

                    // The server message is returned on both branches; it is shown to the user
                    // only in the PHP_ERROR case.
                    return j_parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetAuthorsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return j_parser.getErrorMessage();
                }
            } catch (JSONException localJSONException) {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + localJSONException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String result) {

            // The spinner is cleared and the button re-enabled whatever the outcome. The
            // notifyDataSetChanged at the end of this method redraws it.
            arrItems.get(pos).setShowProgress(false);
            arrItems.get(pos).setIsFollowEnabledStatus(true);
            // Every return path of doInBackground sets result first, so the switch gets one of the
            // five cases it handles.
            switch (getResult()) {
                case SUCCESS:
                    notifyDataSetChanged();
                    // A static flag that tells the landing screen its data is stale after a follow
                    // change.
                    LandingScreen.isRefreshRequired = true;

                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails Follow: SUCCESS");
                    break;

                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns the message view with its dialog stored as the
                    // tag, so tapping the message closes the dialog.
                    TextView msgTVNTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    msgTVNTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView msgTVSCE = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    msgTVSCE.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // Shows the server's own message. When that dialog is dismissed, the text
                    // "Access Token invalid" (any case) logs the user out and opens the home page.
                    TextView msg = Utils.warningAlertDialog(mContext, result);

                    Dialog dialog = (Dialog) msg.getTag();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (result.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout((Activity) mContext);
                                Activity_Start.homePage((Activity) mContext, 1);
                            }
                        }
                    });

                    msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView msgTVTT = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    msgTVTT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
            // Runs for every outcome, so the spinner and enabled flags cleared above always reach
            // the screen; on success the list is redrawn twice.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for all rows, so onCreateViewHolder can always build a MyViewHolder.
        return POST_TYPE;

    }

}
