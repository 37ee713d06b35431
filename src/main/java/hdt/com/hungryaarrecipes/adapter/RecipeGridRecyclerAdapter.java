/*
 * Backs a RecyclerView grid of recipe cards from a list of BeanRecipes, and the bind step treats
 * the list's last entry as a placeholder row that shows a pagination spinner instead of a card.
 * changeData appends each new page and keeps a fresh placeholder at the end. onBindViewHolder
 * fills each card and wires click handlers, which read the row position from the view tag and open
 * the recipe or author screens. When the user is logged in, tapping the favourite area disables it
 * and runs MakeFavoriteAsynctask. That task posts to the server off the main thread, updates the
 * same BeanRecipes object, and then on the main thread either refreshes the icon and count or
 * shows a warning dialog. The login flag, credentials and loading flag are set from outside and
 * read when a row is bound or clicked.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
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

public class RecipeGridRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The Activity used for fonts, the inflater, Picasso, dialogs and screen starts;
     * MakeFavoriteAsynctask casts its context back to Activity when the access token is rejected,
     * so it must stay an Activity.
     */
    private final Activity context;
    /**
     * The adapter's own list: the constructor adds the caller's elements to it, so adding to or
     * removing from the caller's list later does not change the rows, though both lists hold the
     * same BeanRecipes objects.
     */
    ArrayList<BeanRecipes> arrLatest = new ArrayList<>();
    /**
     * Loaded once in the constructor, applied to every holder's text views and handed to the login
     * dialog.
     */
    Typeface type, type_bold;
    /**
     * Read only when a favourite is tapped, so updateCredentials must run after a new login for
     * later requests to use the new token.
     */
    String userName, accessToken;
    boolean isLoggedInFlag;
    String platform;
    LayoutInflater inflater;
    /**
     * Shared by the title and card click handlers, so a tap on either within
     * Constants.clickWaitingTime milliseconds of the last accepted tap is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Decides whether the placeholder row shows its spinner; it starts true, and
     * changeLoadingStatus does not notify, so a change shows on the next bind.
     */
    boolean loadingFlag;
    /**
     * getItemViewType returns POST_TYPE for every position, so every row is bound as a
     * MyViewHolder.
     */
    private int POST_TYPE = 1, AD_TYPE = 2;

    public RecipeGridRecyclerAdapter(Activity c, ArrayList<BeanRecipes> arr, String username, String access_token, boolean isLoggedInFlag, String platform) {
        this.context = c;
        this.arrLatest.addAll(arr);
        this.type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        this.type_bold = Typeface.createFromAsset(context.getAssets(),
                "font/Lato-Bold.ttf");
        this.userName = username;
        this.accessToken = access_token;
        this.isLoggedInFlag = isLoggedInFlag;
        this.platform = platform;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Drops the current last entry, appends the new page, then adds an empty BeanRecipes as the
     * new placeholder; with 11 entries whose last is the placeholder and a page of 5, the result
     * is 10 + 5 + 1 = 16 entries.
     */
    public void changeData(ArrayList<BeanRecipes> data) {

        // On an empty list there is nothing to remove, and the page plus a placeholder is added.
        if (arrLatest.size() > 0) {
            arrLatest.remove(arrLatest.size() - 1);
        }

        arrLatest.addAll(data);
        BeanRecipes b = new BeanRecipes();
        arrLatest.add(b);

        notifyDataSetChanged();
    }

    /**
     * Sets the flag only; the placeholder row picks it up the next time it is bound.
     */
    public void changeLoadingStatus(Boolean status){
        loadingFlag = status;
    }

    public void changeLoginflag(boolean loggedStatus) {
        this.isLoggedInFlag = loggedStatus;
    }

    /**
     * Sets the flag and moves the count by one; any isFav other than 1 counts as unfavourite and
     * subtracts, and the shown string is the bare number, e.g. 12 becomes "13".
     */
    public void changeFavStatus(int position, int isFav){
        arrLatest.get(position).setIsFav(isFav);
        if(isFav == 1){
            int fav = arrLatest.get(position).getNoOfFavorites() + 1;
            arrLatest.get(position).setNoOfFavorites(fav);
            arrLatest.get(position).setFavCountStr("" + fav);

        } else {
            int fav = arrLatest.get(position).getNoOfFavorites() - 1;
            arrLatest.get(position).setNoOfFavorites(fav);
            arrLatest.get(position).setFavCountStr(""+fav);

        }
        // Rebinds every row, not only the changed one.
        notifyDataSetChanged();
    }

    /**
     * Later favourite taps read these fields, while a request already started keeps the values it
     * was executed with.
     */
    public void updateCredentials(String username, String accessToken){
        this.userName = username;
        this.accessToken = accessToken;
    }

    /**
     * The rows after the removed one are bound again, so their stored position tags follow.
     */
    public void delete(int i){
        arrLatest.remove(i);
        notifyItemRemoved(i);
        // getItemCount is read after the removal: with 10 rows, deleting position 3 leaves 9 and
        // rebinds positions 3 to 8, which is 6 rows.
        notifyItemRangeChanged(i, getItemCount() - i);
    }

    /**
     * Looks up the card's views once per holder and gives the text views the regular typeface.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView foodImg, authorImg, favImg;
        TextView foodNameTV, authorName, favTV, viewCountTV;
        LinearLayout favLayout;
        CardView appsListCV;
        ProgressBar paginationProgress, latest_favProgressBar;

        public MyViewHolder(View v) {
            super(v);

            appsListCV = (CardView) v.findViewById(R.id.recipeListCV);

            foodImg = (ImageView) v.findViewById(R.id.foodImg);

            authorImg = (ImageView) v.findViewById(R.id.authorImg);

            foodNameTV = (TextView) v.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);

            favTV = (TextView) v.findViewById(R.id.latest_NoOfFavTV);
            favTV.setTypeface(type);

            authorName = (TextView) v.findViewById(R.id.authorNameTV);
            authorName.setTypeface(type);

            viewCountTV = (TextView) v.findViewById(R.id.viewCountTV);
            viewCountTV.setTypeface(type);

            favImg = (ImageView) v.findViewById(R.id.latest_favImg);

            // Shown only on the placeholder row; real cards hide it.
            paginationProgress = (ProgressBar) v.findViewById(R.id.progressent);

            favLayout = (LinearLayout) v.findViewById(R.id.latest_favLayout);

            latest_favProgressBar = (ProgressBar) v.findViewById(R.id.latest_favProgressBar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Every view type inflates the same layout, so the placeholder is an ordinary card with
        // its content hidden.
        view = inflater.inflate(R.layout.latest_list_item, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {


        // Always passes, because getItemViewType never returns AD_TYPE.
        if (viewHolder.getItemViewType() != AD_TYPE) {

            final MyViewHolder holder = (MyViewHolder) viewHolder;

            // The last item is the pagination placeholder
            if (pos == arrLatest.size() - 1) {

                // The placeholder row has no recipe data, so the card is hidden and only the
                // spinner may show.
                holder.appsListCV.setVisibility(View.GONE);

                if (loadingFlag)
                    holder.paginationProgress.setVisibility(View.VISIBLE);
                else
                    holder.paginationProgress.setVisibility(View.GONE);

            } else {

                holder.appsListCV.setVisibility(View.VISIBLE);
                holder.paginationProgress.setVisibility(View.GONE);

                holder.foodNameTV.setText(arrLatest.get(pos).getHeading());
                holder.favTV.setText("" + arrLatest.get(pos).getFavCountStr());
                holder.viewCountTV.setText("" + arrLatest.get(pos).getViewsStr());
                holder.authorName.setText(arrLatest.get(pos).getAuthorName());

                // Mirrors the bean's enabled status, which is cleared while a favourite request
                // runs, so a rebind during the request keeps the button disabled.
                if (arrLatest.get(pos).getIsEnabledStatus())
                    holder.favLayout.setEnabled(true);
                else
                    holder.favLayout.setEnabled(false);

                // Only isFav == 1 gets the filled icon; any other value gets the outline.
                if (arrLatest.get(pos).getIsFav() == 1) {

                    holder.favImg.setImageResource(R.mipmap.list_item_like_s);

                } else {

                    holder.favImg.setImageResource(R.mipmap.list_item_like);


                }

                // Null, empty or the literal text "null" in any case gives the stub image;
                // otherwise the second segment after splitting on "/" is appended to the base
                // URLs, e.g. "recipes/abc.jpg" loads ".../abc.jpg".
                if (arrLatest.get(pos).getImagePath() != null && !arrLatest.get(pos).getImagePath().equalsIgnoreCase("null") && !arrLatest.get(pos).getImagePath().equals("")) {
                    String[] string = arrLatest.get(pos).getImagePath().split("/");
                    if (string.length > 1) {
                        Picasso.with(context)
                                .load(URLS.IMAGE_BASE_URL + URLS.GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + string[1])
                                .placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(holder.foodImg);

                    } else {
                        // A path with no "/" splits into one element and gets the stub.
                        holder.foodImg.setImageResource(R.mipmap.ic_stub);
                    }
                } else {
                    holder.foodImg.setImageResource(R.mipmap.ic_stub);
                }

                // Same rules as the recipe image, but a missing author picture falls back to
                // default_pic while a failed load shows ic_stub.
                if (arrLatest.get(pos).getAuthorProfilePic() != null && !arrLatest.get(pos).getAuthorProfilePic().equals("") && !arrLatest.get(pos).getAuthorProfilePic().equalsIgnoreCase(("null"))) {
                    String[] string1 = arrLatest.get(pos).getAuthorProfilePic().split("/");
                    if (string1.length > 1) {
                        Picasso.with(context)
                                .load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + string1[1])
                                .placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(holder.authorImg);
                    } else {
                        holder.authorImg.setImageResource(R.mipmap.default_pic);
                    }
                } else {
                    holder.authorImg.setImageResource(R.mipmap.default_pic);
                }


                // The position is stored on the view and read at click time, so a later rebind
                // after delete updates what the click uses.
                holder.favLayout.setTag(pos);
                holder.favLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int clickedPos = (int) v.getTag();

                        if (isLoggedInFlag) {

                            // The view and the bean are both disabled right away so further taps
                            // cannot start a second request before this one returns.
                            holder.favLayout.setEnabled(false);

                            arrLatest.get(clickedPos).setIsEnabledStatus(false);

                            // The fourth argument tells doInBackground whether to add or subtract
                            // a favourite; params are URL, user name, token, action.
                            if (arrLatest.get(clickedPos).getIsFav() == 0) {
                                /**
                                 * Make new FavoriteRecipe
                                 */

                                new MakeFavoriteAsynctask(context, clickedPos, holder.favImg, holder.favTV, holder.latest_favProgressBar).execute(URLS.MAKE_FAVOURITE_URL, userName, accessToken, "make");

                            } else {
                                /**
                                 * UnFavorite the FavoriteRecipe
                                 */
                                new MakeFavoriteAsynctask(context, clickedPos, holder.favImg, holder.favTV, holder.latest_favProgressBar).execute(URLS.UNDO_FAVOURITE_URL, userName, accessToken, "undo");

                            }

                        } else {

                            // A logged-out tap sends no request and only shows the login prompt
                            // using the adapter's fonts.
                            Utils.loginAlertDialog(context,
                                    110692, type, type_bold);

                        }


                    }
                });

                holder.authorImg.setTag(pos);
                holder.authorImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int clickedPos = (int) v.getTag();

                        // Opens the author screen with this row's author id and name.
                        Activity_Start.authorDetails(context,
                                arrLatest.get(clickedPos).getAuthorId(),
                                arrLatest.get(clickedPos).getAuthorName(), ""  , 0);

                    }
                });

                holder.authorName.setTag(pos);
                holder.authorName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int clickedPos = (int) v.getTag();

                        Activity_Start.authorDetails(context,
                                arrLatest.get(clickedPos).getAuthorId(),
                                arrLatest.get(clickedPos).getAuthorName(), "", 0);

                    }
                });

                holder.foodNameTV.setTag(pos);
                // Copies a link built from the recipe heading and id; returning true consumes the
                // press so the title's click handler does not also run.
                holder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int clickedPos = (int) v.getTag();
                        Utils.copyRecipeLink(context,arrLatest.get(clickedPos).getHeading(), arrLatest.get(clickedPos).getRecipeId());
                        return true;
                    }
                });


                // Reads the tag set on the title above, which both the long-press and click
                // handlers share.
                holder.foodNameTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int clickedPos = (int) v.getTag();

                        // Debounce: a second tap within the wait time is dropped and does not
                        // reset mLastClickTime.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // The clicked position is stored in a shared static before the recipe
                        // screen opens.
                        Constants.SELECTED_ADAPTER_POS = clickedPos;

                        Activity_Start.recipe(context,
                                arrLatest.get(clickedPos).getRecipeId(),
                                    arrLatest.get(clickedPos).getHeading(), 0);

                    }
                });

                holder.appsListCV.setTag(pos);
                // A tap anywhere on the card behaves like a tap on the title and shares the same
                // debounce timestamp.
                holder.appsListCV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int clickedPos = (int) v.getTag();

                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        Constants.SELECTED_ADAPTER_POS = clickedPos;

                        Activity_Start.recipe(context,
                                arrLatest.get(clickedPos).getRecipeId(),
                                arrLatest.get(clickedPos).getHeading(), 0);

                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder entry.
        return arrLatest.size();
    }

    @Override
    public int getItemViewType(int position) {

        return POST_TYPE;
    }


    /**
     * Runs one favourite or unfavourite request; execute takes the URL, user name, access token
     * and "make" or "undo", in that order.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {

        /**
         * Every return path of doInBackground sets this before onPostExecute switches on it.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        int position;
        BeanRecipes recipe;
        ImageView favImg;
        ProgressBar latest_favProgressBar;
        TextView favTV;
        JSONObject jObject;

        MakeFavoriteAsynctask(Context context, int pos, ImageView favImg, TextView favTV, ProgressBar progressdialog_traker) {
            mContext = context;
            this.position = pos;
            // The bean is captured when the task is created, so the response updates that recipe
            // even if the list changes before it arrives.
            this.recipe = arrLatest.get(pos);
            this.favImg = favImg;
            this.favTV = favTV;
            this.latest_favProgressBar = progressdialog_traker;

        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts; onPostExecute hides the spinner
            // again on every result.
            this.latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a connection no request is built, and onPostExecute shows the no-network
            // dialog.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // The request body carries the caller's credentials, this recipe's id and the
            // adapter's platform value.
            HashMap<String, String> mHashMap = new HashMap<String, String>();
            mHashMap.put("userName", params[1]);
            mHashMap.put("accessToken", params[2]);
            // The recipe is the one taken from the list at the position given when the task was
            // created.
            mHashMap.put("recipeId", recipe.getRecipeId());
            mHashMap.put("platform", platform);

            HTTPPostNewRequest mHttpPost = new HTTPPostNewRequest(params[0],
                    mHashMap);

            try {

                // A timeout is caught separately from other failures so the user sees a distinct
                // timeout message.
                JsonResponse = mHttpPost.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG,
                            "RecipeGridRecyclerAdapter MakeFavourite : timeOutException");

                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG,
                            "RecipeGridRecyclerAdapter MakeFavorite:  localException"
                                    + localException.getMessage());

                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser mParser = new JsonParser(JsonResponse);

            try {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG,
                            "RecipeGridRecyclerAdapter MakeFavorite JsonResponse: " + JsonResponse);

                mParser.parserResponseHeader();
                // Building a JSONObject makes a body that is not valid JSON throw JSONException,
                // which is reported as a server connection error.
                jObject = new JSONObject(JsonResponse);


                // Error code 1 means success; the bean is changed here on the background thread
                // and the views are updated later in onPostExecute, e.g. 12 favourites becomes 13
                // on "make".
                if (mParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    if (params[3].equals("make")) {
                        recipe.setIsFav(1);
                        int fav = recipe.getNoOfFavorites() + 1;
                        recipe.setNoOfFavorites(fav);
                        recipe.setFavCountStr(JsonParser.parsefavCount(fav));
                    }else {
                        recipe.setIsFav(0);
                        int fav = recipe.getNoOfFavorites() - 1;
                        recipe.setNoOfFavorites(fav);
                        recipe.setFavCountStr(JsonParser.parsefavCount(fav));
                    }

                    return mParser.getErrorMessage();

                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite: Failed");
                    // Any other code is a server-side failure, and the server's message is passed
                    // on to be shown in the dialog.
                    result = Constants.ServerResult.PHP_ERROR;
                    return mParser.getErrorMessage();
                }
            } catch (JSONException jsonExce) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG,
                            "RecipeGridRecyclerAdapter MakeFavorite: Couldn't get any data from the url JSON EXCEPTION"
                                    + jsonExce.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String errMessage) {

            // The bean is re-enabled whatever the result, and the rebind at the end re-enables the
            // button on screen.
            this.latest_favProgressBar.setVisibility(View.GONE);
            recipe.setIsEnabledStatus(true);
            switch (getResult()) {

                case SUCCESS:
                    // On success the icon follows the bean's new isFav; on failure the bean's
                    // favourite state and count are left as they were.
                    if(recipe.getIsFav()==0)
                        this.favImg.setImageResource(R.mipmap.list_item_like);
                    else
                        this.favImg.setImageResource(R.mipmap.list_item_like_s);
                    this.favTV.setText("" + recipe.getFavCountStr());

                    break;
                case NO_NETWORK_CONNECTION:
                    // The returned TextView carries its Dialog as a tag, so clicking it dismisses
                    // that dialog.
                    TextView NO_NETWORK_TV = Utils.warningAlertDialog(mContext,
                            Constants.NO_NETWORK_CONNECTION);

                    NO_NETWORK_TV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:

                    TextView SERVER_ERROR_TV = Utils.warningAlertDialog(mContext,
                            Constants.SERVER_CONNECTION_ERROR);

                    SERVER_ERROR_TV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                // Shows the server's own message as the warning text.
                case PHP_ERROR:

                    TextView php_error_tv = Utils.warningAlertDialog(mContext,
                            errMessage);
                    ((Dialog) php_error_tv.getTag())
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    // Only when the message is "Access Token invalid", compared
                                    // ignoring case, does dismissing the dialog log the user out
                                    // and open the home page.
                                    if (errMessage
                                            .equalsIgnoreCase("Access Token invalid")) {
                                        Utils.logout((Activity) mContext);
                                        Activity_Start.homePage((Activity) mContext, 1);
                                    }
                                }
                            });

                    php_error_tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).dismiss();
                        }
                    });

                    break;
                case TIME_OUT_ERROR:

                    TextView TIME_OUT_ERROR_ERROR = Utils.warningAlertDialog(mContext,
                            Constants.TIME_OUT_ERROR);

                    TIME_OUT_ERROR_ERROR.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }

            // Rebinds every row so the re-enabled status and any new count are applied.
            notifyDataSetChanged();
        }
    }

}
