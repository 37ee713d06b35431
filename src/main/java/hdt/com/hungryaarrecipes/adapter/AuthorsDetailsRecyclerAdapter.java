/*
 * Shows an author's profile page in one RecyclerView. Adapter position 0 is a header card with the
 * author's name, counts, picture, follow and message buttons, the middle positions are the
 * author's recipes, and the last position is a pagination spinner. Every row inflates the same
 * layout, and onBindViewHolder uses the position to choose which card is visible. The profile and
 * its recipe list live in authorProfileObj, which the owning screen refreshes through changeData,
 * changeFavStatus, changeLoadingStatus and updateCredentials. Follow, unfollow and favourite taps
 * start FollowAsynctask or MakeFavoriteAsynctask, which post to the server, write the outcome into
 * the shared model and call notifyDataSetChanged so rows are rebound from it.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import hdt.com.hungryaarrecipes.AuthorDetails;
import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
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
 * Row mapping, with n = arrRecipes.size(): getItemCount gives n+1 rows, row 0 is the header, row p
 * for 1 ≤ p < n shows recipe p-1, and row n is the footer. The last list entry therefore takes the
 * footer slot and is not shown as a recipe. changeData relies on this by always appending an empty
 * BeanRecipes. Example: three real recipes plus the trailer make n = 4, so rows 1–3 show recipes
 * 0–2 and row 4 is the spinner.
 */
public class AuthorsDetailsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every bind reads this object, and both async tasks write follow and favourite state into it.
     * The constructor and changeData replace it, so code must not keep an older reference
     * expecting updates.
     */
    ProfileBean authorProfileObj = new ProfileBean();
    private final Activity context;
    LayoutInflater inflater;
    String loggedInUserId;
    Typeface type, type_bold;
    /**
     * Combined with the profile's showMsg value in onBindViewHolder to decide whether the message
     * button appears.
     */
    boolean isMsgEnabled;

    ArchiveListener mArchiveListener;
    OnMsgSendListener mOnMsgSendListener;
    /**
     * While true, the footer row shows its spinner. It starts true and is changed by
     * changeLoadingStatus.
     */
    Boolean loadingFlag;
    /**
     * The login flag gates the follow, message and favourite taps. userName and accessToken are
     * read by the tasks when their requests are built.
     */
    Boolean isLoggedInFlag;
    String userName;
    String accessToken;

    /**
     * Time of the last accepted recipe-open tap. One value is shared by all rows and by both the
     * title and the card listeners, so a second tap anywhere within Constants.clickWaitingTime is
     * dropped.
     */
    private long mLastClickTime = 0;
    /**
     * getItemViewType only ever returns POST_TYPE, so every holder goes through the MyViewHolder
     * branch of onBindViewHolder.
     */
    private int POST_TYPE = 1, AD_TYPE = 2;

    /**
     * Receives 0 after a successful follow and 1 after a successful unfollow. It must be set
     * through setOnUpdateClickListner before a follow request completes.
     */
    OnUpdateListener objOnUpdateListener;

    /**
     * The profile is kept by reference and rows are mapped from its recipe list as described on
     * the class. Both fonts are loaded from assets once here and then reused by every holder and
     * by the unfollow dialog. The inflater is cached for onCreateViewHolder.
     */
    public AuthorsDetailsRecyclerAdapter(Activity context, ProfileBean authorProfileObj, Boolean isLoggedInFlag, String userName, String accessToken,
                                         String loggedInUserId, boolean isMsgEnabled) {
        this.context = context;
        this.authorProfileObj = authorProfileObj;
        this.isLoggedInFlag = isLoggedInFlag;
        this.userName = userName;
        this.accessToken = accessToken;
        this.loggedInUserId = loggedInUserId;
        this.isMsgEnabled = isMsgEnabled;
        loadingFlag = true;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps exactly one empty BeanRecipes at the end of the list. First the current last entry is
     * removed, which is the trailer added by the previous call. Then the argument either replaces
     * the whole profile (showProgress true) or has its recipes appended to the current list
     * (false). Finally a fresh trailer is added. Example: current [A, B, trailer] with incoming
     * recipes [C, D] and false gives [A, B, C, D, trailer].
     */
    public void changeData(ProfileBean authorProfileObj, Boolean showProgress) {
        // This removal acts on the object held before the call, so when showProgress is true it
        // only changes the list being replaced, not the incoming one.
        if (this.authorProfileObj.getArrRecipes().size() > 0)
            this.authorProfileObj.getArrRecipes().remove(this.authorProfileObj.getArrRecipes().size() - 1);
        if (showProgress)
            this.authorProfileObj = authorProfileObj;
        else
            this.authorProfileObj.getArrRecipes().addAll(authorProfileObj.getArrRecipes());
        // This empty entry becomes the footer slot; row count and footer detection both depend on
        // it being last.
        BeanRecipes objBeanRecipes = new BeanRecipes();
        this.authorProfileObj.getArrRecipes().add(objBeanRecipes);
        notifyDataSetChanged();
    }

    /**
     * pos is an adapter position, the same form that the recipe click listeners store in
     * Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS, so the recipe index is pos-1. Example: pos 3,
     * favStatus 1 and a count of 7 make recipe 2 a favourite with count 8 and text "8". Any
     * favStatus other than 1 decrements. The text here is the plain number, whereas
     * MakeFavoriteAsynctask formats it through JsonParser.parsefavCount.
     */
    public void changeFavStatus(int pos, int favStatus) {
        int setPos = pos - 1;
        authorProfileObj.getArrRecipes().get(setPos).setIsFav(favStatus);
        if (favStatus == 1) {
            int favCount = authorProfileObj.getArrRecipes().get(setPos).getNoOfFavorites() + 1;
            authorProfileObj.getArrRecipes().get(setPos).setNoOfFavorites(favCount);
            authorProfileObj.getArrRecipes().get(setPos).setFavCountStr(favCount + "");
        } else {
            int favCount = authorProfileObj.getArrRecipes().get(setPos).getNoOfFavorites() - 1;
            authorProfileObj.getArrRecipes().get(setPos).setNoOfFavorites(favCount);
            authorProfileObj.getArrRecipes().get(setPos).setFavCountStr(favCount + "");

        }

        notifyDataSetChanged();

    }

    /**
     * Does not notify the adapter, so the footer spinner only changes the next time the footer row
     * is bound.
     */
    public void changeLoadingStatus(Boolean flag) {
        loadingFlag = flag;
    }

    /**
     * Only requests whose doInBackground starts after this call use the new credentials, because
     * the tasks read these fields at that point.
     */
    public void updateCredentials(Boolean isLoggedInFlag, String userName, String accessToken) {
        this.userName = userName;
        this.accessToken = accessToken;
        this.isLoggedInFlag = isLoggedInFlag;
    }

    /**
     * One layout holds the header card, the recipe card and the footer spinner, so any holder can
     * be rebound to any row type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View objView;
        objView = inflater.inflate(R.layout.author_details_list_item, parent, false);
        return new MyViewHolder(objView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == AD_TYPE) {
        } else {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Footer row, identified by position equal to the list size: both cards are hidden and
            // only the pagination spinner is driven by loadingFlag.
            if (position == authorProfileObj.getArrRecipes().size()) {
                myViewHolder.recipeListCV.setVisibility(View.GONE);
                myViewHolder.authorDetailCV.setVisibility(View.GONE);
                if (loadingFlag)
                    myViewHolder.paginationProgress.setVisibility(View.VISIBLE);
                else
                    myViewHolder.paginationProgress.setVisibility(View.GONE);
            } else {

                // Visibility is reset on every bind because recycled holders may last have shown a
                // header, recipe or footer row.
                myViewHolder.recipeListCV.setVisibility(View.VISIBLE);
                myViewHolder.authorDetailCV.setVisibility(View.VISIBLE);
                myViewHolder.paginationProgress.setVisibility(View.GONE);

                if (position == 0) {
                    myViewHolder.authorDetailCV.setVisibility(View.VISIBLE);
                    myViewHolder.recipeListCV.setVisibility(View.GONE);
                    // A size of 1 means the list holds only the trailer, so the empty-state layout
                    // is shown under the header.
                    if(authorProfileObj.getArrRecipes().size()==1)
                        myViewHolder.noRecipesLayout.setVisibility(View.VISIBLE);
                    else
                        myViewHolder.noRecipesLayout.setVisibility(View.GONE);

                    myViewHolder.authorNameTop.setText(authorProfileObj.getFirstName());
                    myViewHolder.noOfRecipeTV.setText(authorProfileObj.getRecipeCount());
                    myViewHolder.noOfFollowersTV.setText(authorProfileObj.getFollowerCount());
                    myViewHolder.noOfFollowingTV.setText(authorProfileObj.getFollowingCount());

                    // The about text counts as missing when it is null, the literal text "null" or
                    // empty.
                    if (authorProfileObj.getAboutMe() != null && !authorProfileObj.getAboutMe().equalsIgnoreCase("null") &&
                            !authorProfileObj.getAboutMe().equals("")) {
                        myViewHolder.aboutMeLayout.setVisibility(View.VISIBLE);
                        myViewHolder.aboutMeTV.setText(authorProfileObj.getAboutMe());
                    } else
                        myViewHolder.aboutMeLayout.setVisibility(View.GONE);


                    // Only the segment after the first "/" is appended to the medium profile base
                    // URL; for example "dir/pic.jpg" loads "pic.jpg". A path with no "/" falls
                    // back to default_pic. Picasso shows ic_stub while loading and on failure.
                    if (authorProfileObj.getProPic() != null && !authorProfileObj.getProPic().equalsIgnoreCase("null") &&
                            !authorProfileObj.getProPic().trim().equals("")) {
                        String picUrl = authorProfileObj.getProPic();
                        String[] parts = picUrl.split("/");
                        if (parts.length > 1) {
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + parts[1]).placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub).into(myViewHolder.authorTopImg);
                        } else
                            myViewHolder.authorTopImg.setImageResource(R.mipmap.default_pic);
                    } else
                        myViewHolder.authorTopImg.setImageResource(R.mipmap.default_pic);

                    // A null isFollowing takes the FOLLOWING branch, the same as "Y". This matches
                    // the click handler, which also treats null as already followed.
                    if (authorProfileObj.getIsFollowing() != null && !authorProfileObj.getIsFollowing().equalsIgnoreCase("Y")) {
                        myViewHolder.followTV.setText("FOLLOW");
                        myViewHolder.followLayout.setBackgroundResource(R.drawable.login_button_selector);
                    } else {
                        myViewHolder.followTV.setText("FOLLOWING");
                        myViewHolder.followLayout.setBackgroundResource(R.drawable.following_selector);
                    }

                    // Driven by the model flag rather than the view, so the button stays disabled
                    // across rebinds while a follow request runs.
                    if (authorProfileObj.getIsFollowEnabledStatus())
                        myViewHolder.followLayout.setEnabled(true);
                    else
                        myViewHolder.followLayout.setEnabled(false);

                } else {
                    // Recipe row: the list index is position-1 because row 0 is the header.
                    myViewHolder.authorDetailCV.setVisibility(View.GONE);
                    myViewHolder.recipeListCV.setVisibility(View.VISIBLE);
                    myViewHolder.authorNameTV.setText(authorProfileObj.getArrRecipes().get(position - 1).getAuthorName());
                    myViewHolder.foodNameTV.setText(authorProfileObj.getArrRecipes().get(position - 1).getHeading());
                    myViewHolder.favTV.setText(authorProfileObj.getArrRecipes().get(position - 1).getFavCountStr() + "");
                    myViewHolder.viewCountTV.setText(authorProfileObj.getArrRecipes().get(position - 1).getViewsStr() + "");

                    // The recipe image uses the same null, "null", empty and split rules as the
                    // profile picture, but with the grid base URL, and falls back to ic_stub
                    // instead of default_pic.
                    if (authorProfileObj.getArrRecipes().get(position - 1).getImagePath() != null && !authorProfileObj.
                            getArrRecipes().get(position - 1).getImagePath().equalsIgnoreCase("null") &&
                            !authorProfileObj.getArrRecipes().get(position - 1).getImagePath().equals("")) {
                        String picUrl = authorProfileObj.getArrRecipes().get(position - 1).getImagePath();
                        String[] parts = picUrl.split("/");
                        if (parts.length > 1) {
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + parts[1]).
                                    placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(myViewHolder.foodImg);
                        } else {
                            myViewHolder.foodImg.setImageResource(R.mipmap.ic_stub);
                        }
                    } else {
                        myViewHolder.foodImg.setImageResource(R.mipmap.ic_stub);
                    }

                    // The recipe author's picture uses the small profile base URL, and default_pic
                    // when the path is missing or has no "/".
                    if (authorProfileObj.getArrRecipes().get(position - 1).getAuthorProfilePic() != null && !authorProfileObj
                            .getArrRecipes().get(position - 1).getAuthorProfilePic()
                            .equalsIgnoreCase("null") && !authorProfileObj.getArrRecipes().get(position - 1).getAuthorProfilePic().equals
                            (""))
                    {
                        String picUrl = authorProfileObj.getArrRecipes().get(position - 1).getAuthorProfilePic();
                        String[] parts = picUrl.split("/");
                        if (parts.length > 1) {
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + parts[1]).
                                    placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(myViewHolder.authorImg);
                        } else {
                            myViewHolder.authorImg.setImageResource(R.mipmap.default_pic);
                        }
                    } else {
                        myViewHolder.authorImg.setImageResource(R.mipmap.default_pic);
                    }

                    // Taken from the model so that the disable set on a favourite tap survives
                    // rebinding until MakeFavoriteAsynctask re-enables it.
                    if (authorProfileObj.getArrRecipes().get(position - 1).getIsEnabledStatus())
                        myViewHolder.favLayout.setEnabled(true);
                    else
                        myViewHolder.favLayout.setEnabled(false);

                    if (authorProfileObj.getArrRecipes().get(position - 1).getIsFav() == 1)
                        myViewHolder.favImg.setImageResource(R.mipmap.list_item_like_s);
                    else
                        myViewHolder.favImg.setImageResource(R.mipmap.list_item_like);

                    // Stores the recipe index for the favourite listener. It is set only on recipe
                    // rows.
                    myViewHolder.favLayout.setTag(position - 1);

                }
                // This and the follow and message settings below run for every non-footer row,
                // reading the single profile-wide flags.
                if (authorProfileObj.getShowProgress())
                    myViewHolder.followProgressBar.setVisibility(View.VISIBLE);
                else
                    myViewHolder.followProgressBar.setVisibility(View.GONE);

                // Viewing one's own profile hides the follow and message buttons and words the
                // empty state for the owner. loggedInUserId must be non-null here, because equals
                // is called on it.
                if (loggedInUserId.equals(authorProfileObj.getUserId())) {
                    myViewHolder.followLayout.setVisibility(View.GONE);
                    myViewHolder.messageAuthorLayout.setVisibility(View.GONE);
                    myViewHolder.noItemTV.setText("You have not uploaded any recipe");
                } else {
                    myViewHolder.followLayout.setVisibility(View.VISIBLE);
                    // The message button is hidden only when showMsg is non-null and is either not
                    // "Y" or messaging is disabled. A null showMsg leaves it visible.
                    if (authorProfileObj.getShowMsg() != null && (!authorProfileObj.getShowMsg().equalsIgnoreCase("Y") || !isMsgEnabled))
                        myViewHolder.messageAuthorLayout.setVisibility(View.GONE);
                    else
                        myViewHolder.messageAuthorLayout.setVisibility(View.VISIBLE);
                    myViewHolder.noItemTV.setText("No recipe uploaded by this user");
                }

                // Listeners are set again on each bind because holders are recycled and the
                // listeners capture this holder.
                myViewHolder.followLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isLoggedInFlag) {
                            // Followed (or unknown) authors get a confirmation dialog first. The
                            // unfollow request starts from that dialog's button.
                            if (authorProfileObj.getIsFollowing() == null || authorProfileObj.getIsFollowing().equalsIgnoreCase("Y")) {
                                unfollowDialog(authorProfileObj.getUserId(), authorProfileObj.getProPic(), authorProfileObj.getFirstName());
                            } else {
                                // Both the view and the model flag are switched off, so rebinding
                                // keeps the button off. FollowAsynctask.onPostExecute sets the
                                // model flag back on, whatever the outcome.
                                myViewHolder.followLayout.setEnabled(false);
                                authorProfileObj.setIsFollowEnabledStatus(false);
                                FollowAsynctask followAsynctask = new FollowAsynctask(context);
                                followAsynctask.execute(URLS.FOLLOW_URL, authorProfileObj.getUserId(), "follow");
                            }
                        } else
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                    }
                });

                // Requires a listener registered through setOnMsgClickListener before the first
                // tap.
                myViewHolder.messageAuthorLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isLoggedInFlag) {
                            mOnMsgSendListener.onMsgSendClick(authorProfileObj.getUserId(), authorProfileObj.getFirstName());
                        } else
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                    }
                });

                // Set on every row; the handler comes from setOnArchiveListener.
                myViewHolder.archiveLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mArchiveListener.onArchiveClick();
                    }
                });

                myViewHolder.favLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the recipe index stored at bind time, not the adapter position.
                        int pos = (int) v.getTag();
                        if (isLoggedInFlag) {

                            // Both the view and the model flag are disabled.
                            // MakeFavoriteAsynctask.onPostExecute turns the model flag back on,
                            // and its notifyDataSetChanged re-enables the view.
                            myViewHolder.favLayout.setEnabled(false);
                            authorProfileObj.getArrRecipes().get(pos).setIsEnabledStatus(false);

                            // isFav 0 sends a "make" request and any other value sends "undo". The
                            // third argument decides whether the task raises or lowers the count.
                            if (authorProfileObj.getArrRecipes().get(pos).getIsFav() == 0) {
                                MakeFavoriteAsynctask makeFavoriteAsynctask = new MakeFavoriteAsynctask(context, pos, myViewHolder
                                        .favImg, myViewHolder.favTV, myViewHolder.latest_favProgressBar);
                                makeFavoriteAsynctask.execute(URLS.MAKE_FAVOURITE_URL, authorProfileObj.getArrRecipes().get(pos)
                                        .getRecipeId
                                                (), "make");
                            } else {
                                MakeFavoriteAsynctask makeFavoriteAsynctask = new MakeFavoriteAsynctask(context, pos, myViewHolder
                                        .favImg, myViewHolder.favTV, myViewHolder.latest_favProgressBar);
                                makeFavoriteAsynctask.execute(URLS.UNDO_FAVOURITE_URL, authorProfileObj.getArrRecipes().get(pos).getRecipeId
                                        (), "undo");
                            }
                        } else
                            Utils.loginAlertDialog(context, 110692, type, type_bold);

                    }
                });

                myViewHolder.authorImg.setTag(position - 1);

                // Opens the profile owner's picture, the same one the header shows, and does
                // nothing when that path is missing.
                myViewHolder.authorImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        if (authorProfileObj.getProPic() != null && !authorProfileObj.getProPic().equalsIgnoreCase("null") && !authorProfileObj
                                .getProPic().equals(""))
                            openImgPopUp(authorProfileObj.getProPic());

                    }
                });

                myViewHolder.authorTopImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike the recipe row's picture, a missing header picture produces a
                        // toast.
                        if (authorProfileObj.getProPic() != null && !authorProfileObj.getProPic().equalsIgnoreCase("null") && !authorProfileObj
                                .getProPic().equals(""))
                            openImgPopUp(authorProfileObj.getProPic());
                        else
                            Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                    }
                });

                // The title tag is the recipe index, while the card tag set below is the adapter
                // position.
                myViewHolder.foodNameTV.setTag(position - 1);

                myViewHolder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the title's click listener
                        // does not also fire.
                        int pos = (int) v.getTag();
                        Utils.copyRecipeLink(context, authorProfileObj.getArrRecipes().get(pos).getHeading(),
                                authorProfileObj.getArrRecipes().get(pos).getRecipeId());
                        return true;
                    }
                });

                myViewHolder.foodNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        // Shared debounce with the card listener: taps within
                        // Constants.clickWaitingTime of the last accepted one are ignored.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime)
                            return;
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Stores the adapter position (index + 1), the same form the card listener
                        // stores and changeFavStatus expects.
                        Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS = pos + 1;
                        Activity_Start.recipe(context, authorProfileObj.getArrRecipes().get(pos).getRecipeId(), authorProfileObj.getArrRecipes
                                ().get(pos).getHeading(), 0);
                    }
                });

                myViewHolder.recipeListCV.setTag(position);

                myViewHolder.recipeListCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is the adapter position, so the recipe index is pos-1; for example
                        // row 2 opens recipe 1.
                        int pos = (int) v.getTag();
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime)
                            return;
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Constants.SELECTED_ADAPTER_POS_AUTHOR_DETAILS = pos;
                        Activity_Start.recipe(context, authorProfileObj.getArrRecipes().get(pos - 1).getRecipeId(), authorProfileObj
                                .getArrRecipes().get(pos - 1).getHeading(), 0);
                    }
                });

                myViewHolder.followersCountLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Counts are compared as strings, so only exactly "0" shows the alert.
                        // Otherwise the context is cast to AuthorDetails, so this adapter must be
                        // hosted by that activity or the tap throws ClassCastException.
                        if (authorProfileObj.getFollowerCount().equals("0")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage(Constants.NO_FOLLOWERS_ALERT);
                            alertDialog.setPositiveButton("Okay", null);
                            alertDialog.show();
                        } else {
                            ((AuthorDetails) context).changeToFollowersList(authorProfileObj.getUserId(), authorProfileObj.getFirstName(),
                                    authorProfileObj.getEmail());
                        }
                    }
                });

                myViewHolder.followingCountLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the followers count: exactly "0" shows an alert, and
                        // otherwise the host AuthorDetails switches to the following list.
                        if (authorProfileObj.getFollowingCount().equals("0")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage(Constants.EMPTY_FOLLOWING_LIST_ALERT);
                            alertDialog.setPositiveButton("Okay", null);
                            alertDialog.show();
                        } else {
                            ((AuthorDetails) context).changeToFollowingList(authorProfileObj.getUserId(), authorProfileObj
                                    .getFirstName(), authorProfileObj.getEmail());
                        }

                    }
                });
            }

       }
    }


    /**
     * Passes the stored path unchanged under the "imageURL" key, without the base URL prefixes the
     * Picasso loads add. The popup is shown through the framework FragmentManager of the host
     * activity.
     */
    public void openImgPopUp(String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imgUrl);
        Large_ImagePopup dialogFragment = new Large_ImagePopup();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(context.getFragmentManager(), null);
    }

    /**
     * Nothing, not even the header or footer, is shown until the profile reports its data as
     * loaded. After that the count includes the header row.
     */
    @Override
    public int getItemCount() {
        if (authorProfileObj.isDataLoaded())
            return authorProfileObj.getArrRecipes().size() + 1;
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return POST_TYPE;
    }

    /**
     * Expects args [0] endpoint URL, [1] target user id and [2] "follow" or "unFollow". It shows
     * the follow spinner, posts the credentials and target, records the new follow state in the
     * model on success, then clears the flags and rebinds in onPostExecute.
     */
    public class FollowAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Every return path of doInBackground assigns this, so onPostExecute always has a value to
         * switch on.
         */
        protected Constants.ServerResult result;
        JSONObject jObject;
        /**
         * Assigned only after the connectivity check, so it stays "" when offline. It is read only
         * in the SUCCESS case.
         */
        String status = "";
        Context mContext;

        FollowAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting the model flag and rebinding makes the follow spinner visible on the bound
            // rows while the request runs.
            authorProfileObj.setShowProgress(true);
            notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {

            // When offline, no request is made and the connection warning is shown in
            // onPostExecute.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            status = args[2];

            // Credentials are read from the adapter fields here, so an updateCredentials call made
            // before this point is used.
            HashMap<String, String> postparams = new HashMap<>();
            postparams.put("userName", userName);
            postparams.put("accessToken", accessToken);
            postparams.put("targetUserId", args[1]);

            HTTPPostNewRequest jr = new HTTPPostNewRequest(args[0], postparams);

            String JsonResponse;
            try {
                // A timeout is separated from other failures so that a different warning is shown.
                JsonResponse = jr.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "FollowAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "FollowAsynctask:  localException " + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;

            }


            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "FollowAsynctask JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                // Parsing the whole body here makes a non-JSON response end in the JSONException
                // branch, which reports a server connection error.
                jObject = new JSONObject(JsonResponse);
                // Error code 1 means success. The follow state is written to the model from the
                // background thread, and it becomes visible when onPostExecute rebinds. Any action
                // other than "follow", including "unFollow", stores "N".
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    if (args[2].equalsIgnoreCase("follow"))
                        authorProfileObj.setIsFollowing("Y");
                    else
                        authorProfileObj.setIsFollowing("N");
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "FollowAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "FollowAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMsg) {
            // The spinner is hidden and the follow button re-enabled for every outcome.
            authorProfileObj.setShowProgress(false);
            authorProfileObj.setIsFollowEnabledStatus(true);
            switch (getResult()) {
                case SUCCESS: {

                    // Only success raises LandingScreen.isRefreshRequired and calls the update
                    // listener. The status is compared ignoring case, so the "unFollow" sent by
                    // unfollowDialog matches "unfollow" and reports 1.
                    LandingScreen.isRefreshRequired = true;
                    if (status.equalsIgnoreCase("follow"))
                        objOnUpdateListener.onUpdateClickListener(0);
                    else if (status.equalsIgnoreCase("unfollow"))
                        objOnUpdateListener.onUpdateClickListener(1);
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails Follow: SUCCESS");
                    break;
                }

                case NO_NETWORK_CONNECTION: {
                    // The tap handlers cast the returned view's tag to the Dialog it belongs to,
                    // and dismiss that dialog on tap.
                    TextView textView = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                case SERVER_CONNECTION_ERROR: {
                    TextView textView = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                // Shows the server's message. When that dialog is dismissed, an "Access Token
                // invalid" message logs the user out and returns to the home page.
                case PHP_ERROR: {
                    TextView textView = Utils.warningAlertDialog(mContext, errorMsg);
                    Dialog dialog = (Dialog) textView.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (errorMsg.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(context);
                                Activity_Start.homePage(context, 1);
                            }
                        }
                    });
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                case TIME_OUT_ERROR: {

                    TextView textView = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

            }

            // Rebinds all rows so the header shows the new follow text, the re-enabled button and
            // the hidden spinner.
            notifyDataSetChanged();
        }

    }

    /**
     * Expects args [0] endpoint URL, [1] recipe id and [2] "make" or "undo". It shows the row's
     * favourite spinner, posts the request, updates the recipe's favourite flag and count on
     * success, then re-enables the button and rebinds.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        int position;
        ImageView favImg;
        TextView favTV;
        Context mContext;
        ProgressBar latest_favProgressBar;
        BeanRecipes recipe;

        MakeFavoriteAsynctask(Context mContext, int position,
                              ImageView favImg, TextView favTV, ProgressBar latest_favProgressBar) {
            this.mContext = mContext;
            this.latest_favProgressBar = latest_favProgressBar;
            this.position = position;
            // The recipe object is captured at construction. The result is written to that object
            // even if the list is changed or replaced before the request finishes. position must
            // be a valid index at this moment.
            this.recipe = authorProfileObj.getArrRecipes().get(position);
            this.favImg = favImg;
            this.favTV = favTV;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner belongs to the holder that was tapped when the task was created.
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> postparams = new HashMap<>();
            postparams.put("userName", userName);
            postparams.put("accessToken", accessToken);
            // The recipe id comes from args[1]; the credentials are read from the adapter fields
            // at this moment.
            postparams.put("recipeId", args[1]);

            HTTPPostNewRequest jr = new HTTPPostNewRequest(args[0], postparams);

            String JsonResponse;
            try {
                JsonResponse = jr.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite:  localException" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;

            }


            JsonParser parser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // On success, "make" sets the favourite flag and raises the count, for example 4
                // to 5. Any other action clears the flag and lowers it, for example 5 to 4. The
                // displayed text is produced by JsonParser.parsefavCount.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    if (args[2].equalsIgnoreCase("make")) {
                        recipe.setIsFav(1);
                        int favCount = recipe.getNoOfFavorites() + 1;
                        recipe.setNoOfFavorites(favCount);
                        recipe.setFavCountStr(JsonParser.parsefavCount(favCount));
                    } else {
                        recipe.setIsFav(0);
                        int favCount = recipe.getNoOfFavorites() - 1;
                        recipe.setNoOfFavorites(favCount);
                        recipe.setFavCountStr(JsonParser.parsefavCount(favCount));
                    }

                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "AuthorsDetailsRecyclerAdapter MakeFavorite: Couldn't get any data from the url JSON" +
                            " EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String errorMsg) {
            // Hides the spinner and re-enables the model flag for every outcome. The button view
            // itself is re-enabled by the notifyDataSetChanged at the end.
            latest_favProgressBar.setVisibility(View.GONE);
            recipe.setIsEnabledStatus(true);
            switch (getResult()) {
                case SUCCESS: {

                    // The holder's views are updated directly, and the rebind that follows redraws
                    // all rows from the same model state.
                    if (recipe.getIsFav() == 0)
                        favImg.setImageResource(R.mipmap.list_item_like);
                    else
                        favImg.setImageResource(R.mipmap.list_item_like_s);
                    favTV.setText(recipe.getFavCountStr() + "");
                    break;
                }

                case NO_NETWORK_CONNECTION: {
                    TextView textView = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                case SERVER_CONNECTION_ERROR: {
                    TextView textView = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                case PHP_ERROR: {
                    TextView textView = Utils.warningAlertDialog(mContext, errorMsg);
                    Dialog dialog = (Dialog) textView.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (errorMsg.equalsIgnoreCase("Access Token invalid")) {
                                // mContext is the adapter's Activity, passed in by the favourite
                                // listener, so this cast holds for tasks created there.
                                Utils.logout((Activity) mContext);
                                Activity_Start.homePage((Activity) mContext, 1);
                            }
                        }
                    });
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                case TIME_OUT_ERROR: {
                    TextView textView = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }

            }
            notifyDataSetChanged();
        }

    }

    /**
     * Fired by a tap on the archive area of any bound row.
     */
    public interface ArchiveListener {
        void onArchiveClick();
    }

    /**
     * The userName parameter shadows the credential field of the same name. Inside this method it
     * is only the display name for the prompt, and FollowAsynctask still reads the field. The
     * picture follows the same null, "null", empty and split rules as the header. Unfollow
     * dismisses the dialog before starting the "unFollow" request, and cancel only dismisses it.
     */
    public void unfollowDialog(String userId, String picUrl, String userName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unfollow);

        ImageView userImg = (ImageView) dialog.findViewById(R.id.userImg);
        TextView infoTV = (TextView) dialog.findViewById(R.id.unfollowInfoTV);
        infoTV.setTypeface(type);
        // Html.fromHtml renders the name in bold inside the question.
        infoTV.setText(Html.fromHtml("Want to unfollow<b> " + userName + "</b>?"));

        if (picUrl != null && !picUrl.equalsIgnoreCase("null") && !picUrl.equals(""))

        {
            // For example "dir/pic.jpg" loads "pic.jpg" from the medium profile base URL; a path
            // with no "/" shows default_pic.
            String[] parts = picUrl.split("/");
            if (parts.length > 1) {
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + parts[1]).placeholder(R.mipmap
                        .ic_stub).error(R.mipmap.ic_stub).into(userImg);
            } else
                userImg.setImageResource(R.mipmap.default_pic);
        } else
            userImg.setImageResource(R.mipmap.default_pic);

        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);

        TextView unfollowTV = (TextView) dialog.findViewById(R.id.unfollowTV);
        unfollowTV.setTypeface(type);

        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FollowAsynctask followAsynctask = new FollowAsynctask(context);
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

    /**
     * Called with the profile owner's id and first name when a logged-in user taps the message
     * button.
     */
    public interface OnMsgSendListener {
        void onMsgSendClick(String userId, String name);
    }

    /**
     * pos carries the action, not a row: 0 after a follow and 1 after an unfollow.
     */
    public interface OnUpdateListener {
        void onUpdateClickListener(int pos);
    }

    /**
     * Must be called before any message tap, because the listener is used without a null check.
     */
    public void setOnMsgClickListener(OnMsgSendListener setOnMsgSendListener) {
        mOnMsgSendListener = setOnMsgSendListener;
    }

    /**
     * Must be called before a follow or unfollow succeeds, because FollowAsynctask calls this
     * listener without a null check.
     */
    public void setOnUpdateClickListner(OnUpdateListener setOnUpdateListener) {
        objOnUpdateListener = setOnUpdateListener;
    }

    /**
     * Must be called before any archive tap, because every row's archive area calls this listener
     * directly.
     */
    public void setOnArchiveListener(ArchiveListener setArchiveListener) {
        mArchiveListener = setArchiveListener;
    }

    /**
     * Looks up every view of the shared layout once per holder, so binding only sets content and
     * visibility. Typefaces are applied here because they are the same for every row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CardView authorDetailCV, recipeListCV;
        ImageView authorImg, authorTopImg, foodImg, favImg;
        TextView noItemTV, authorNameTV, authorNameTop, followTV, recipeTV, noOfRecipeTV, followersTV, noOfFollowersTV, followingTV,
                noOfFollowingTV, foodNameTV, aboutMeInfoTV, aboutMeTV, favTV, viewCountTV;
        ProgressBar paginationProgress, latest_favProgressBar, followProgressBar;
        RelativeLayout messageAuthorLayout, archiveLayout, noRecipesLayout;
        LinearLayout followLayout, followersCountLayout, followingCountLayout, aboutMeLayout, favLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            authorDetailCV = (CardView) itemView.findViewById(R.id.authorDetailCV);
            recipeListCV = (CardView) itemView.findViewById(R.id.recipeListCV);
            authorImg = (ImageView) itemView.findViewById(R.id.authorImg);
            authorTopImg = (ImageView) itemView.findViewById(R.id.authorTopImg);
            noItemTV = (TextView) itemView.findViewById(R.id.noItemTV);
            noItemTV.setTypeface(type);

            authorNameTV = (TextView) itemView.findViewById(R.id.authorNameTV);
            authorNameTV.setTypeface(type);

            authorNameTop = (TextView) itemView.findViewById(R.id.authorNameTopTV);
            authorNameTop.setTypeface(type);

            messageAuthorLayout = (RelativeLayout) itemView.findViewById(R.id.messageAuthorLayout);
            archiveLayout = (RelativeLayout) itemView.findViewById(R.id.archiveLayout);

            followTV = (TextView) itemView.findViewById(R.id.followTV);
            // The follow label is the only view given the bold font; the other text views use the
            // regular one.
            followTV.setTypeface(type_bold);
            recipeTV = (TextView) itemView.findViewById(R.id.recipeTV);
            recipeTV.setTypeface(type);
            noOfRecipeTV = (TextView) itemView.findViewById(R.id.noOfRecipeTV);
            noOfRecipeTV.setTypeface(type);
            followersTV = (TextView) itemView.findViewById(R.id.followersTV);
            followersTV.setTypeface(type);
            noOfFollowersTV = (TextView) itemView.findViewById(R.id.noOfFollowersTV);
            noOfFollowersTV.setTypeface(type);
            followingTV = (TextView) itemView.findViewById(R.id.followingTV);
            followingTV.setTypeface(type);
            noOfFollowingTV = (TextView) itemView.findViewById(R.id.noOfFollowingTV);
            noOfFollowingTV.setTypeface(type);
            foodNameTV = (TextView) itemView.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);
            aboutMeInfoTV = (TextView) itemView.findViewById(R.id.aboutMeInfoTV);
            aboutMeInfoTV.setTypeface(type);
            aboutMeTV = (TextView) itemView.findViewById(R.id.aboutMeTV);
            aboutMeTV.setTypeface(type);
            favTV = (TextView) itemView.findViewById(R.id.latest_NoOfFavTV);
            favTV.setTypeface(type);
            viewCountTV = (TextView) itemView.findViewById(R.id.viewCountTV);
            viewCountTV.setTypeface(type);
            foodImg = (ImageView) itemView.findViewById(R.id.foodImg);
            favImg = (ImageView) itemView.findViewById(R.id.latest_favImg);
            favLayout = (LinearLayout) itemView.findViewById(R.id.latest_favLayout);
            latest_favProgressBar = (ProgressBar) itemView.findViewById(R.id.latest_favProgressBar);
            paginationProgress = (ProgressBar) itemView.findViewById(R.id.progressent);
            followLayout = (LinearLayout) itemView.findViewById(R.id.followLayout);
            followersCountLayout = (LinearLayout) itemView.findViewById(R.id.followersCountLayout);
            followingCountLayout = (LinearLayout) itemView.findViewById(R.id.followingCountLayout);
            aboutMeLayout = (LinearLayout) itemView.findViewById(R.id.aboutMeLayout);
            followProgressBar = (ProgressBar) itemView.findViewById(R.id.followProgressBar);
            noRecipesLayout = (RelativeLayout) itemView.findViewById(R.id.noRecipesLayout);
        }
    }

}
