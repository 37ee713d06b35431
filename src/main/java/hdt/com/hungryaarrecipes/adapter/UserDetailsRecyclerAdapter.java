/*
 * Binds one user's profile screen into a RecyclerView: row 0 is a profile header with counts,
 * picture, about text and follow and message buttons, the next rows are that user's recipe cards,
 * and the last row is a pagination spinner. Every row inflates the same layout and picks which
 * card or progress bar to show from its position, with recipe rows reading index position minus
 * one from the shared ProfileBean. changeData keeps one empty BeanRecipes at the end of the recipe
 * list, so the item count of list size plus one leaves room for both the header and the spinner.
 * Follow, unfollow and favourite taps start AsyncTasks that post the stored userName and
 * accessToken, update the ProfileBean or recipe on success, show a warning dialog on failure, and
 * redraw through notifyDataSetChanged. Message, archive and follow-result events go out through
 * listener interfaces that the host registers with the setter methods.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
import hdt.com.hungryaarrecipes.message.MessageDetails;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be an Activity: it supplies the fragment manager for the image popup, is cast
 * to MessageDetails by the follower and following counters, and is passed to Utils.logout when the
 * token is rejected.
 */
public class UserDetailsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    SharedPreferences sharedpreferences;

    /**
     * The profile shown by the header, plus its recipe list. changeData replaces or extends it,
     * and both AsyncTasks change it in place, so any change shows up at the next bind.
     */
    ProfileBean arrItems = new ProfileBean();
    /**
     * userName and accessToken go into every follow and favourite post. loggedInUserId is compared
     * with the profile's user id to hide follow and message on one's own profile.
     */
    String userName, accessToken,loggedInUserId;
    /**
     * isLoggedInFlag gates the follow, message and favourite taps. loadingFlag decides whether the
     * last row shows its progress bar. It starts as true.
     */
    Boolean isLoggedInFlag, loadingFlag;
    /**
     * The listener fields are called without null checks, so the host must set each one before the
     * matching tap or follow result can happen.
     */
    OnMsgSendListener mOnMsgSendListener;
    OnUpdateListener objOnUpdateListener;
    ArchiveListener mArchiveListener;
    /**
     * Shared by the recipe-name and recipe-card click handlers. A tap that comes less than
     * Constants.clickWaitingTime after the last accepted one is dropped, whichever of the two
     * views it hits.
     */
    private long mLastClickTime = 0;
    /**
     * Loaded once in the constructor and reused by every holder, by the unfollow dialog and by the
     * login alert, rather than read from assets per row.
     */
    Typeface type, type_bold;
    /**
     * View type codes. getItemViewType returns POST_TYPE for every row.
     */
    private int POST_TYPE = 1;
    private int AD_TYPE = 2;

    private final Activity context;
    LayoutInflater inflater;
    /**
     * The message button shows only when this is true and the profile's showMsg is "Y".
     */
    boolean isMsgEnabled;
    /**
     * Stores the initial profile and credentials and reads both Lato fonts from the app's assets.
     * Nothing is drawn until getItemCount sees the profile as loaded.
     */
    public UserDetailsRecyclerAdapter(Activity context,ProfileBean arrItems,Boolean isLoggedInFlag,String userName,String accessToken,String loggedInUserId,boolean isMsgEnabled){
        this.context = context;
        this.arrItems = arrItems;
        this.isLoggedInFlag = isLoggedInFlag;
        this.userName = userName;
        this.accessToken = accessToken;
        this.loggedInUserId = loggedInUserId;
        this.isMsgEnabled = isMsgEnabled;
        loadingFlag = true;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService( context.LAYOUT_INFLATER_SERVICE );
    }
    /**
     * Removes the trailing placeholder before merging, then appends a fresh empty BeanRecipes, so
     * the list ends with one placeholder after the call. With hasCleared true, the incoming bean
     * replaces the whole profile, header fields included. Otherwise only its recipes are appended
     * and the current header stays. Example: 3 recipes plus the placeholder (size 4) with a page
     * of 2 gives 3, then 5, then 6. getItemCount then returns 7: the header, 5 recipe rows and the
     * spinner row.
     */
    public void changeData(ProfileBean itemTemp, Boolean hasCleared) {

        // Guards the first call, when the list may be empty and there is no placeholder to remove
        // yet.
        if (this.arrItems.getArrRecipes().size() > 0)
        {
            this.arrItems.getArrRecipes().remove(this.arrItems.getArrRecipes().size() - 1);
        }

        if (hasCleared) {
            this.arrItems = itemTemp;
        }
        else {
            this.arrItems.getArrRecipes().addAll(itemTemp.getArrRecipes()) ;
        }

        // The placeholder is never bound as a recipe. Position equal to the list size is the
        // spinner row, so recipe index size minus one is never reached. It only makes the count
        // come out right.
        BeanRecipes temp = new BeanRecipes();
        this.arrItems.getArrRecipes().add(temp);
        notifyDataSetChanged();
    }
    /**
     * Does not notify. The new value takes effect the next time the last row is bound.
     */
    public void changeLoadingStatus(Boolean status) {
        loadingFlag = status;
    }
    /**
     * Later taps and requests use these values. loggedInUserId is not updated here, so the
     * own-profile check keeps its constructor value.
     */
    public void updateCredentials(Boolean isLoggedInFlag,String userName,String accessToken){

        this.userName = userName;
        this.accessToken = accessToken;
        this.isLoggedInFlag = isLoggedInFlag;

    }
    /**
     * One layout holds both the header card and the recipe card. onBindViewHolder hides whichever
     * one the position does not need.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.author_details_list_item, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    /**
     * Chooses among three row kinds by position: the last row is the spinner, row 0 is the header,
     * and any other row is recipe position minus one. Follow, message and archive handlers, and
     * the own-profile visibility rules, are attached to every non-spinner row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {

        if(viewholder.getItemViewType() != AD_TYPE)
        {

            final MyViewHolder holder = (MyViewHolder) viewholder;
            // The last adapter position (list size) is the pagination row. Both cards are hidden
            // and only the spinner may show, depending on loadingFlag.
            if (position == arrItems.getArrRecipes().size()) {
                holder.recipeListCV.setVisibility(View.GONE);
                holder.authorDetailCV.setVisibility(View.GONE);
                if (loadingFlag) {
                    holder.paginationProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.paginationProgress.setVisibility(View.GONE);
                }
            } else {
                holder.recipeListCV.setVisibility(View.VISIBLE);
                holder.authorDetailCV.setVisibility(View.VISIBLE);
                holder.paginationProgress.setVisibility(View.GONE);

                // The header row shows the profile card and hides the recipe card. It is redrawn
                // from arrItems on every bind, so a follow-state change needs only a notify.
                if (position == 0) {
                    holder.authorDetailCV.setVisibility(View.VISIBLE);
                    holder.recipeListCV.setVisibility(View.GONE);
                    // A size of 1 means the list holds only the placeholder, so the user has no
                    // recipes and the empty-state layout shows.
                    if(arrItems.getArrRecipes().size()==1){
                        holder.noRecipesLayout.setVisibility(View.VISIBLE);
                    }else{
                        holder.noRecipesLayout.setVisibility(View.GONE);
                    }
                    holder.authorNameTop.setText(arrItems.getFirstName());
                    holder.noOfRecipeTV.setText(arrItems.getRecipeCount());
                    holder.noOfFollowersTV.setText(arrItems.getFollowerCount());
                    holder.noOfFollowingTV.setText(arrItems.getFollowingCount());

                    // A picture path counts as missing when it is null, the literal text "null" or
                    // empty. The same three-way test recurs for every image in this class. A
                    // missing picture loads the bundled default instead of a URL.
                    if (arrItems.getProPic() != null && !arrItems.getProPic().equals("null") && !arrItems.getProPic().equals("")) {
                        Picasso.with(context)
                                .load(URLS.IMAGE_BASE_URL + arrItems.getProPic())
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder.authorTopImg);

                    } else {
                        Picasso.with(context)
                                .load(R.mipmap.default_pic)
                                .into(holder.authorTopImg);
                    }
                    // A null follow state is drawn as FOLLOWING. The follow handler treats null
                    // the same way and opens the unfollow dialog.
                    if (arrItems.getIsFollowing() == null || arrItems.getIsFollowing().equalsIgnoreCase("Y")) {
                        holder.followTV.setText("FOLLOWING");
                        holder.followLayout.setBackgroundResource(R.drawable.following_selector);
                    } else {
                        holder.followTV.setText("FOLLOW");
                        holder.followLayout.setBackgroundResource(R.drawable.login_button_selector);
                    }
                    // The enabled flag is kept in the bean rather than on the view, so the button
                    // stays disabled across rebinds while a follow request runs.
                    if (arrItems.getIsFollowEnabledStatus()) {
                        holder.followLayout.setEnabled(true);
                    } else {
                        holder.followLayout.setEnabled(false);
                    }

                    // The about text is hidden under the same null, "null" or empty rule used for
                    // picture paths.
                    if (arrItems.getAboutMe() != null && !arrItems.getAboutMe().equalsIgnoreCase("null") && !arrItems.getAboutMe().equals("")) {
                        holder.aboutMeLayout.setVisibility(View.VISIBLE);
                        holder.aboutMeTV.setText(arrItems.getAboutMe());
                    } else {
                        holder.aboutMeLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Recipe rows read recipe index position minus one because row 0 is taken by
                    // the header. For example, position 3 shows the recipe at index 2.
                    holder.authorDetailCV.setVisibility(View.GONE);
                    holder.recipeListCV.setVisibility(View.VISIBLE);
                    holder.authorNameTV.setText(arrItems.getArrRecipes().get(position - 1).getAuthorName());
                    holder.foodNameTV.setText(arrItems.getArrRecipes().get(position - 1).getHeading());
                    holder.favTV.setText("" + arrItems.getArrRecipes().get(position - 1).getFavCountStr());
                    holder.viewCountTV.setText("" + arrItems.getArrRecipes().get(position - 1).getViewsStr());

                    if (arrItems.getArrRecipes().get(position - 1).getImagePath() != null && !arrItems.getArrRecipes().get(position - 1).getImagePath().equals("null") && !arrItems.getArrRecipes().get(position - 1).getImagePath().equals("")) {
                        Picasso.with(context)
                                .load(URLS.IMAGE_BASE_URL + arrItems.getArrRecipes().get(position - 1).getImagePath())
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder.foodImg);
                    } else {
                        Picasso.with(context)
                                .load(R.mipmap.ic_stub)
                                .into(holder.foodImg);
                    }

                    if (arrItems.getArrRecipes().get(position - 1).getAuthorProfilePic() != null && !arrItems.getArrRecipes().get(position - 1).getAuthorProfilePic().equals("null") && !arrItems.getArrRecipes().get(position - 1).getAuthorProfilePic().equals("")) {
                        Picasso.with(context)
                                .load(URLS.IMAGE_BASE_URL + arrItems.getArrRecipes().get(position - 1).getAuthorProfilePic())
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder.authorImg);

                    } else {
                        Picasso.with(context)
                                .load(R.mipmap.default_pic)
                                .into(holder.authorImg);
                    }
                    // The recipe's enabled flag is false while its favourite request is running,
                    // which blocks a second tap after a rebind.
                    if (arrItems.getArrRecipes().get(position - 1).getIsEnabledStatus()) {
                        holder.favLayout.setEnabled(true);
                    } else {
                        holder.favLayout.setEnabled(false);
                    }
                    // isFav 1 shows the selected heart. Any other value shows the plain one.
                    if (arrItems.getArrRecipes().get(position - 1).getIsFav() == 1) {
                        holder.favImg.setImageResource(R.mipmap.list_item_like_s);
                    } else {
                        holder.favImg.setImageResource(R.mipmap.list_item_like);
                    }
                    // Tags store the recipe index. Handlers read the tag at click time instead of
                    // capturing position, so a recycled holder acts on the recipe it was last
                    // bound to.
                    holder.favLayout.setTag(position - 1);
                    holder.foodNameTV.setTag(position - 1);

                    // Returning true consumes the long press, so the normal click that opens the
                    // recipe does not also fire.
                    holder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final int position = (Integer) v.getTag();
                            Utils.copyRecipeLink(context, arrItems.getArrRecipes().get(position).getHeading(), arrItems.getArrRecipes().get(position).getRecipeId());
                            return true;

                        }
                    });

                    holder.foodNameTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int position = (Integer) v.getTag();

                            // The click is ignored if it falls within the shared debounce window.
                            // This stops a double tap from opening the recipe screen twice.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            Activity_Start.recipe(context, arrItems.getArrRecipes().get(position).getRecipeId(), arrItems.getArrRecipes().get(position).getHeading(), 0);
                        }
                    });


                }
                // showProgress is set by FollowAsynctask for the length of a follow request. It is
                // applied to every non-spinner row that holds the bar.
                if (arrItems.getShowProgress()) {
                    holder.followProgressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.followProgressBar.setVisibility(View.GONE);
                }
                // On one's own profile, follow and message are hidden and the empty-state text
                // speaks to the owner. This check and the one below run for header and recipe rows
                // alike.
                if (loggedInUserId.equals(arrItems.getUserId())) {
                    holder.followLayout.setVisibility(View.GONE);

                    holder.messageAuthorLayout.setVisibility(View.GONE);
                    holder.noItemTV.setText("You have not uploaded any recipe");
                } else {
                    holder.followLayout.setVisibility(View.VISIBLE);

                    // Also depends on isMsgEnabled from the constructor. getShowMsg must not be
                    // null here.
                    if (arrItems.getShowMsg().equalsIgnoreCase("Y") && isMsgEnabled) {
                        holder.messageAuthorLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.messageAuthorLayout.setVisibility(View.GONE);
                    }
                    holder.noItemTV.setText("No recipe uploaded by this user");

                }

                // A non-null state other than "Y" sends a follow request right away. "Y" or null
                // opens the unfollow confirmation instead. The button is disabled first so that a
                // second tap cannot start a second request.
                holder.followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isLoggedInFlag) {
                            if (arrItems.getIsFollowing() != null && !arrItems.getIsFollowing().equalsIgnoreCase("Y")) {
                                holder.followLayout.setEnabled(false);
                                arrItems.setIsFollowEnabledStatus(false);
                                new FollowAsynctask(context).execute(URLS.FOLLOW_URL, arrItems.getUserId(), "follow");
                            } else {
                                // The unfollow request is sent only if the user confirms in the
                                // dialog.
                                unfollowDialog(arrItems.getUserId(), arrItems.getProPic(), arrItems.getFirstName());
                            }
                        } else {
                            // A logged-out user gets the login prompt instead of a request. The
                            // same prompt guards the message and favourite taps.
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });

                // Hands the profile's id and first name to the host. This adapter sends no message
                // itself.
                holder.messageAuthorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoggedInFlag) {

                            mOnMsgSendListener.onMsgSendClick(arrItems.getUserId(), arrItems.getFirstName());
                        } else {
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });
                // Unlike follow and message, the archive tap does not check login. It only
                // notifies the host listener.
                holder.archiveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mArchiveListener.onArchiveClick();
                    }
                });


                // Reads the recipe index from the tag, disables the heart on the view and in the
                // recipe, then picks the undo or make endpoint from the current isFav. The
                // holder's heart image and small progress bar go to the task so it can update this
                // row directly.
                holder.favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = (Integer) v.getTag();

                        if (isLoggedInFlag) {
                            holder.favLayout.setEnabled(false);
                            arrItems.getArrRecipes().get(position).setIsEnabledStatus(false);
                            if (arrItems.getArrRecipes().get(position).getIsFav() == 0) {
                                new MakeFavoriteAsynctask(context, position, holder.favImg, holder.latest_favProgressBar).execute(URLS.MAKE_FAVOURITE_URL, arrItems.getArrRecipes().get(position).getRecipeId(), "make");
                            } else {
                                new MakeFavoriteAsynctask(context, position, holder.favImg, holder.latest_favProgressBar).execute(URLS.UNDO_FAVOURITE_URL, arrItems.getArrRecipes().get(position).getRecipeId(), "undo");
                            }
                        } else {
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });

                // Opens the profile's own picture, not the recipe's author picture. Nothing
                // happens when that path is missing.
                holder.authorImg.setTag(position - 1);
                holder.authorImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = (Integer) v.getTag();
                        if (arrItems.getProPic() != null && !arrItems.getProPic().equals("null") && !arrItems.getProPic().equals("")) {
                            openImgPopUp(arrItems.getProPic());
                        }

                    }
                });

                // Shows the header picture enlarged, or a short toast if the profile has no
                // picture.
                holder.authorTopImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (arrItems.getProPic() != null && !arrItems.getProPic().equals("null") && !arrItems.getProPic().equals("")) {
                            openImgPopUp(arrItems.getProPic());
                        }else {
                            Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                // Tapping anywhere on the recipe card opens the recipe, with the same debounce as
                // the recipe name.
                holder.recipeListCV.setTag(position - 1);
                holder.recipeListCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = (Integer) v.getTag();

                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Activity_Start.recipe(context, arrItems.getArrRecipes().get(position).getRecipeId(), arrItems.getArrRecipes().get(position).getHeading(), 0);
                    }
                });

                // Counts are compared as strings. Null or "0" shows an alert instead of switching
                // to the followers list, which is done by the host Activity cast to
                // MessageDetails.
                holder.followersCountLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(arrItems.getFollowerCount()!=null && !arrItems.getFollowerCount().equals("0")){
                            ((MessageDetails) context).changeToFollowersList(arrItems.getUserId(),
                                    arrItems.getFirstName(),
                                    arrItems.getEmail());
                        }else{
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(Constants.NO_FOLLOWERS_ALERT);
                            alertDialogBuilder.setPositiveButton("Okay", null );
                            alertDialogBuilder.show();
                        }

                    }
                });
                // Same rule as the followers counter, but for the following list and its own empty
                // alert text.
                holder.followingCountLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(arrItems.getFollowingCount()!=null && !arrItems.getFollowingCount().equals("0")){
                            ((MessageDetails) context).changeToFollowingList(arrItems.getUserId(),
                                    arrItems.getFirstName(),
                                    arrItems.getEmail());
                        }else{
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(Constants.EMPTY_FOLLOWING_LIST_ALERT);
                            alertDialogBuilder.setPositiveButton("Okay", null );
                            alertDialogBuilder.show();
                        }
                    }
                });
            }
        }
    }
    /**
     * Passes the stored path under the "imageURL" key as given, without the IMAGE_BASE_URL prefix
     * that the thumbnails add. Large_ImagePopup is shown through the Activity's fragment manager.
     */
    public void openImgPopUp(String imgPath) {

        Bundle bundle = new Bundle();
        bundle.putString("imageURL",imgPath);
        Large_ImagePopup dialogFragment = new Large_ImagePopup ();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(context.getFragmentManager(), null);

    }
    /**
     * Returns 0 until the profile is marked loaded, so no header or spinner appears before the
     * first data arrives. After that it is the list size (which includes the placeholder) plus
     * one.
     */
    @Override
    public int getItemCount() {
        if (arrItems.isDataLoaded()) {
            return arrItems.getArrRecipes().size() + 1;
        } else {
            return 0;
        }
    }

    /**
     * Every row reports POST_TYPE, so every holder is a MyViewHolder and passes the type check in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return POST_TYPE;
    }

    public interface OnMsgSendListener {
        public void onMsgSendClick(String id, String name);
    }
    /**
     * Builds a confirmation dialog with the user's picture and bold name. Only the unfollow button
     * sends a request, with UN_FOLLOW_URL and the action "unFollow".
     */
    public void unfollowDialog(final String id, String path, final String userName) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unfollow);

        final ImageView userImg = (ImageView)dialog.findViewById(R.id.userImg);
        TextView unfollowInfoTV = (TextView)dialog.findViewById(R.id.unfollowInfoTV);
        unfollowInfoTV.setTypeface(type);
        // The name is placed inside HTML markup and wrapped in bold tags before Html.fromHtml
        // renders it.
        unfollowInfoTV.setText(Html.fromHtml("Want to unfollow<b> "+userName+"</b>?"));

        if (path != null && !path.equals("null") && !path.equals("")) {
            Picasso.with(context)
                    .load(URLS.IMAGE_BASE_URL + path)
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(userImg);

        } else {
            Picasso.with(context)
                    .load(R.mipmap.default_pic)
                    .into(userImg);
        }

        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);

        TextView unfollowTV = (TextView) dialog.findViewById(R.id.unfollowTV);
        unfollowTV.setTypeface(type);

        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed before the task starts. From then on, the follow button
                // and progress bar reflect the request state.
                dialog.dismiss();
                new FollowAsynctask(context).execute(URLS.UN_FOLLOW_URL, id, "unFollow");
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


    public void setOnMsgClickListener(OnMsgSendListener listener) {
        mOnMsgSendListener = listener;
    }

    /**
     * Called with 0 after a successful follow and 1 after a successful unfollow.
     */
    public interface OnUpdateListener {
        public void onUpdateClickListener(int status);
    }
    public void setOnUpdateClickListner(OnUpdateListener listner){
        objOnUpdateListener = listner;

    }
    public void setOnArchiveListener(ArchiveListener listener) {
        mArchiveListener = listener;
    }
    public interface ArchiveListener {
        public void onArchiveClick();
    }

    /**
     * Looks up every view of the shared layout once and applies the fonts. The bold face goes only
     * to the follow label.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView authorImg, authorTopImg,foodImg, favImg ;
        TextView noItemTV, authorNameTV, authorNameTop, recipeTV,followersTV,followingTV, noOfRecipeTV, noOfFollowersTV,noOfFollowingTV, foodNameTV, aboutMeTV, favTV,viewCountTV,followTV;
        ProgressBar latest_favProgressBar, followProgressBar,paginationProgress;
        LinearLayout favLayout,followLayout,followersCountLayout,followingCountLayout,aboutMeLayout;
        RelativeLayout messageAuthorLayout,archiveLayout,noRecipesLayout;
        CardView authorDetailCV,recipeListCV;

        public MyViewHolder(View v) {
            super(v);
            authorDetailCV =(CardView)v.findViewById(R.id.authorDetailCV);
            recipeListCV =(CardView)v.findViewById(R.id.recipeListCV);
            authorImg = (ImageView) v.findViewById(R.id.authorImg);
            authorTopImg = (ImageView) v.findViewById(R.id.authorTopImg);
            noItemTV = (TextView) v.findViewById(R.id.noItemTV);
            noItemTV.setTypeface(type);
            authorNameTV = (TextView) v.findViewById(R.id.authorNameTV);
            authorNameTV.setTypeface(type);
            authorNameTop = (TextView) v.findViewById(R.id.authorNameTopTV);
            authorNameTop.setTypeface(type);
            messageAuthorLayout = (RelativeLayout) v.findViewById(R.id.messageAuthorLayout);
            archiveLayout = (RelativeLayout) v.findViewById(R.id.archiveLayout);


            followTV = (TextView) v.findViewById(R.id.followTV);
            followTV.setTypeface(type_bold);
            recipeTV = (TextView) v.findViewById(R.id.recipeTV);
            recipeTV.setTypeface(type);
            noOfRecipeTV = (TextView) v.findViewById(R.id.noOfRecipeTV);
            noOfRecipeTV.setTypeface(type);
            followersTV = (TextView) v.findViewById(R.id.followersTV);
            followersTV.setTypeface(type);
            noOfFollowersTV = (TextView) v.findViewById(R.id.noOfFollowersTV);
            noOfFollowersTV.setTypeface(type);
            followingTV = (TextView) v.findViewById(R.id.followingTV);
            followingTV.setTypeface(type);
            noOfFollowingTV = (TextView) v.findViewById(R.id.noOfFollowingTV);
            noOfFollowingTV.setTypeface(type);
            foodNameTV = (TextView) v.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);
            aboutMeTV = (TextView) v.findViewById(R.id.aboutMeTV);
            aboutMeTV.setTypeface(type);

            favTV = (TextView) v.findViewById(R.id.latest_NoOfFavTV);
            favTV.setTypeface(type);
            viewCountTV=(TextView)v.findViewById(R.id.viewCountTV);
            viewCountTV.setTypeface(type);
            foodImg = (ImageView) v.findViewById(R.id.foodImg);
            favImg = (ImageView) v.findViewById(R.id.latest_favImg);
            favLayout = (LinearLayout) v.findViewById(R.id.latest_favLayout);
            latest_favProgressBar = (ProgressBar) v.findViewById(R.id.latest_favProgressBar);
            paginationProgress = (ProgressBar) v.findViewById(R.id.progressent);
            followLayout = (LinearLayout) v.findViewById(R.id.followLayout);
            followersCountLayout = (LinearLayout) v.findViewById(R.id.followersCountLayout);
            followingCountLayout = (LinearLayout) v.findViewById(R.id.followingCountLayout);
            aboutMeLayout = (LinearLayout) v.findViewById(R.id.aboutMeLayout);

            followProgressBar = (ProgressBar) v.findViewById(R.id.followProgressBar);
            noRecipesLayout = (RelativeLayout) v.findViewById(R.id.noRecipesLayout);


        }

    }

    /**
     * Sends a favourite or unfavourite post for one recipe. Parameters are the endpoint URL, the
     * recipe id, and "make" or "undo".
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Set on every return path of doInBackground and read back by onPostExecute to choose the
         * UI reaction.
         */
        protected Constants.ServerResult result;

        int position;
        BeanRecipes recipe;
        JSONObject jObject;
        String JsonResponse = null;
        ProgressBar latest_favProgressBar;
        ImageView favImg;
        Context mContext;


        /**
         * Takes the recipe object out of the list at construction. The result is applied to that
         * object even if the list changes while the request runs.
         */
        MakeFavoriteAsynctask(Context context, int pos, ImageView mFavImg, ProgressBar mProgressBar) {

            this.mContext = context;
            this.latest_favProgressBar = mProgressBar;
            this.position = pos;
            this.recipe = arrItems.getArrRecipes().get(pos);
            favImg = mFavImg;
        }


        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request and shows the progress bar of the row that
            // was tapped.
            latest_favProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            // With no network, no request is made and onPostExecute shows the no-connection
            // warning.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // The same credentials are sent with every request, along with the recipe id from
            // params[1].
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("userName", userName);
            args.put("accessToken", accessToken);
            args.put("recipeId", params[1]);

            HTTPPostNewRequest MakeFavJSONRequest = new HTTPPostNewRequest(params[0], args);

            String json = "";
            try {
                // A socket timeout is reported separately from any other failure. Every other
                // exception counts as a server connection error.
                json = MakeFavJSONRequest.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite : timeOutException");

                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite:  localException" + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // An error code of 1 from the response header means success. Building the JSONObject
            // confirms the body is JSON. A JSONException from parsing becomes
            // SERVER_CONNECTION_ERROR.
            JsonParser jParser = new JsonParser(json);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite JsonResponse: " + json);
                }
                jParser.parserResponseHeader();
                jObject = new JSONObject(json);
                if (jParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // isFav is changed on the background thread. The screen shows it only when
                    // onPostExecute sets the icon and notifies.
                    if (params[2].equals("make")) {
                        recipe.setIsFav(1);
                    } else {
                        recipe.setIsFav(0);
                    }
                    // The server's message is returned on both success and failure. Only PHP_ERROR
                    // shows it to the user.
                    return jParser.getErrorMessage();

                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return jParser.getErrorMessage();
                }


            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;

            }
        }

        /**
         * Hides the row spinner and re-enables the recipe's heart for every result, then handles
         * the result and rebinds all rows at the end.
         */
        @Override
        protected void onPostExecute(final String json_message) {
            latest_favProgressBar.setVisibility(View.GONE);
            recipe.setIsEnabledStatus(true);
            View view;
            switch (getResult()) {
                case SUCCESS:
                    // The heart on the captured view is set right away from the new isFav. The
                    // rebind at the end draws the same value from the recipe.
                    if (recipe.getIsFav() == 0) {
                        favImg.setImageResource(R.mipmap.list_item_like);
                    } else {
                        favImg.setImageResource(R.mipmap.list_item_like_s);

                    }
                    break;
                case NO_NETWORK_CONNECTION:

                    // warningAlertDialog returns a view whose tag is its Dialog. The click handler
                    // uses that tag to dismiss it.
                    view = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });

                    break;
                case SERVER_CONNECTION_ERROR:
                    view = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });

                    break;

                // Shows the server's own message. On dismiss, a message of "Access Token invalid"
                // (any case) logs the user out and opens the home page.
                case PHP_ERROR:

                    view = Utils.warningAlertDialog(mContext, json_message);

                    ((Dialog) view.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface mDialog) {

                            if (json_message.equalsIgnoreCase("Access Token invalid")) {

                                Utils.logout((Activity) mContext);

                                Activity_Start.homePage((Activity) mContext, 1);

                            }

                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });

                    break;
                case TIME_OUT_ERROR:
                    view = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }

            // A full rebind picks up the recipe's restored enabled flag and any isFav change.
            notifyDataSetChanged();
        }

    }


    /**
     * Sends a follow or unfollow post for the profile's user. Parameters are the endpoint URL, the
     * target user id, and "follow" or "unFollow".
     */
    public class FollowAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        /**
         * Set from params[2] only after the network check, so it stays empty when there is no
         * connection. That case never reaches the SUCCESS branch.
         */
        String status ="";
        Context mContext;

        FollowAsynctask(Context context) {

            this.mContext = context;

        }


        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting showProgress and notifying makes every bound row show its follow progress
            // bar until onPostExecute clears it.
            arrItems.setShowProgress(true);
            notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            status = params[2];
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("userName", userName);
            args.put("accessToken", accessToken);
            // The target user id comes from params[1], next to the same credentials the favourite
            // task sends.
            args.put("targetUserId",params[1]);



            HTTPPostNewRequest FollowJSONRequest = new HTTPPostNewRequest(params[0],args);
            String json = "";
            try {
                json = FollowJSONRequest.ExecPOSTRequest();
            }catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "FollowAsynctask : timeOutException");

                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "FollowAsynctask:  localException "+localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jParser = new JsonParser(json);
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "FollowAsynctask JsonResponse: " + json);
                }
                jParser.parserResponseHeader();
                jObject = new JSONObject(json);
                if (jParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // Any action other than "follow", such as "unFollow", marks the profile as not
                    // followed. The header then shows FOLLOW at the next bind.
                    if (params[2].equals("follow")) {
                        arrItems.setIsFollowing("Y");
                    } else {
                        arrItems.setIsFollowing("N");
                    }
                    return jParser.getErrorMessage();

                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "FollowAsynctask: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    return jParser.getErrorMessage();
                }


            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "FollowAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;

            }
        }

        @Override
        protected void onPostExecute(final String json_message) {
            // The spinner is cleared and the follow button re-enabled for every result. It is
            // redrawn by the notifyDataSetChanged at the end.
            arrItems.setShowProgress(false);
            arrItems.setIsFollowEnabledStatus(true);
            View view;
            switch (getResult()) {
                case SUCCESS:
                    // Sets a static flag on LandingScreen, which is then marked for refresh once a
                    // follow or unfollow succeeds.
                    LandingScreen.isRefreshRequired = true;
                    // The match ignores case, so the "unFollow" action sent by unfollowDialog
                    // reaches the branch that reports 1.
                    if(status.equalsIgnoreCase("follow")){
                        objOnUpdateListener.onUpdateClickListener(0);
                    }else if(status.equalsIgnoreCase("unfollow")){
                        objOnUpdateListener.onUpdateClickListener(1);
                    }


                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "RecipeDetails Follow: SUCCESS");
                    }
                    break;
                case NO_NETWORK_CONNECTION:

                   view = Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });

                    break;
                case SERVER_CONNECTION_ERROR:
                    view = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });

                    break;

                // As in the favourite task, an invalid-token message ends the session once the
                // dialog is dismissed.
                case PHP_ERROR:

                    view = Utils.warningAlertDialog(mContext,json_message);

                    ((Dialog)view.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface mDialog){

                            if(json_message.equalsIgnoreCase("Access Token invalid")){

                                Utils.logout((Activity)mContext);

                                Activity_Start.homePage((Activity)mContext,1);

                            }

                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });

                    break;
                case TIME_OUT_ERROR:
                    view = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Dialog mDialog = (Dialog) v.getTag();
                            mDialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }

            // Redraws the header with the new follow state, the hidden progress bar and the
            // re-enabled button.
            notifyDataSetChanged();
        }

    }
}
