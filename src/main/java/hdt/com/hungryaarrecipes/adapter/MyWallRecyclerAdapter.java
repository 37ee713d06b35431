/*
 * Shows a paged list of recipe cards in a RecyclerView and lets the user open, share, favourite or
 * unfavourite each recipe. changeData appends each page and keeps an empty BeanRecipes as the last
 * entry, whose row becomes the pagination spinner; in "Y" mode an extra first row shows the "no
 * recipes / start following" layout. onBindViewHolder turns each adapter position into a list
 * index, stores it in view tags, and the click listeners read it back. A favourite tap disables
 * that recipe, runs MakeFavoriteAsynctask to post to the server, updates the bean in the
 * background and redraws on the UI thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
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

public class MyWallRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After any changeData call, the last element is an empty BeanRecipes placeholder whose row is
     * drawn as the pagination footer rather than as a recipe.
     */
    ArrayList<BeanRecipes> arrLatest = new ArrayList<>();
    private final Activity context;
    Typeface type, type_bold;
    String userName, accessToken;
    boolean isLoggedInFlag;
    String platform;
    LayoutInflater inflater;
    /**
     * Decides whether the footer row shows its spinner; it starts true and is read only when a
     * footer row is bound.
     */
    boolean loadingFlag;
    /**
     * Shared by the title and card click listeners, so a tap on either within
     * Constants.clickWaitingTime of the last accepted tap is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * "Y" (compared ignoring case) adds a header row at adapter position 0, which shifts every
     * recipe row one below its list index.
     */
    String isLatest = "N";
    /**
     * getItemViewType returns this for every position, so all rows, header and footer included,
     * use the same holder.
     */
    private int POST_TYPE = 1;
    private int AD_TYPE = 2;

    /**
     * addAll copies the caller's elements into the adapter's own list, so later changes to the
     * caller's list are not seen here. Both typefaces are loaded once and reused by every holder
     * and by the login dialog.
     */
    public MyWallRecyclerAdapter(
            Activity context, ArrayList<BeanRecipes> ArrayLatest, String userName, String accessToken, boolean isLoggedInFlag,
            String platform) {

        this.context = context;
        arrLatest.addAll(ArrayLatest);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        this.userName = userName;
        this.accessToken = accessToken;
        this.isLoggedInFlag = isLoggedInFlag;
        this.platform = platform;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }


    /**
     * Whatever element is last is dropped first, which is expected to be the placeholder from the
     * previous call. Example: [A, B, P] with latest [C, D] becomes [A, B, C, D, P'], with a fresh
     * placeholder P'.
     */
    public void changeData(ArrayList<BeanRecipes> latest, String isLatest) {
        if (arrLatest.size() > 0) {
            arrLatest.remove(arrLatest.size() - 1);
        }
        arrLatest.addAll(latest);

        BeanRecipes recipes = new BeanRecipes();
        arrLatest.add(recipes);

        this.isLatest = isLatest;
        // A full refresh is needed because rows are both removed and added here, and a new
        // isLatest value can shift every position.
        notifyDataSetChanged();
    }

    /**
     * latestPosition is an index into arrLatest, not an adapter position. Any isFav other than 1
     * counts as unfavouriting. Example: 9 favourites with isFav 1 gives 10 and the text "10",
     * written as a plain number.
     */
    public void changeFavStatus(int latestPosition, int isFav) {
        try {
            arrLatest.get(latestPosition).setIsFav(isFav);

            if (isFav == 1) {
                int temp = arrLatest.get(latestPosition).getNoOfFavorites();
                temp++;
                arrLatest.get(latestPosition).setNoOfFavorites(temp);
                arrLatest.get(latestPosition).setFavCountStr(temp + "");
            } else {
                int temp = arrLatest.get(latestPosition).getNoOfFavorites();
                temp--;
                arrLatest.get(latestPosition).setNoOfFavorites(temp);
                arrLatest.get(latestPosition).setFavCountStr(temp + "");
            }

            // An index outside the list throws before this point, and the catch below drops it, so
            // the data is left as it was.
            notifyDataSetChanged();

        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * No notify call is made, so the new value shows only when the footer row is next bound.
     */
    public void changeLoadingStatus(Boolean loading) {
        this.loadingFlag = loading;
    }

    public void changeLoginflag(boolean isLoggedInFlag) {
        this.isLoggedInFlag = isLoggedInFlag;
    }

    /**
     * Only favourite requests started after this call use the new values, because each task
     * receives the credentials when execute is called.
     */
    public void updateCredentials(String userEmailID, String AccessToken) {
        this.userName = userEmailID;
        this.accessToken = AccessToken;
    }

    public void delete(int position) {
        arrLatest.remove(position);
        // position is an index into arrLatest; in "Y" mode its row sits one lower, under the
        // header. The rows after it are bound again, so their position tags follow.
        int row = isLatest.equalsIgnoreCase("Y") ? position + 1 : position;
        notifyItemRemoved(row);
        // The count is read after removal. Example, not "Y": remove index 2 of 5 gives row 2 and
        // count 4, so rows 2 and 3 are rebound.
        notifyItemRangeChanged(row, getItemCount() - row);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The same card layout serves the header, the recipe rows and the footer; onBindViewHolder
        // hides the parts a row does not use.
        v = inflater.inflate(R.layout.my_wall_list_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new MyViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderX, int position) {
        if (holderX.getItemViewType() != AD_TYPE) {
            final MyViewHolder holder = (MyViewHolder) holderX;
            // diff finds the footer. Not "Y": the count equals the list size, so the placeholder's
            // row is size - 1. In "Y" mode the count is size + 1, so the footer is position size.
            // Example: three entries in "Y" mode give a header at 0, recipes at 1 and 2, and the
            // footer at 3.
            int diff = 0;
            if (isLatest.equalsIgnoreCase("Y")) {
                diff = 0;
            } else
                diff = 1;

            // The footer hides the card and the header layout, and shows its spinner only while
            // loadingFlag is true.
            if (position == arrLatest.size() - diff) {
                holder.recipeListCV.setVisibility(View.GONE);
                holder.noRecipesLayout.setVisibility(View.GONE);
                if (loadingFlag) {
                    holder.paginationProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.paginationProgress.setVisibility(View.GONE);
                }
            } else {
                holder.paginationProgress.setVisibility(View.GONE);
                int position1;

                // position1 is the list index behind this row; in "Y" mode it is one less than the
                // adapter position because of the header.
                if (isLatest.equalsIgnoreCase("Y")) {
                    position1 = position - 1;
                } else {
                    position1 = position;
                }

                if (position == 0 && isLatest.equalsIgnoreCase("Y")) {
                    holder.noRecipesLayout.setVisibility(View.VISIBLE);
                    holder.recipeListCV.setVisibility(View.GONE);
                } else {
                    holder.noRecipesLayout.setVisibility(View.GONE);
                    holder.recipeListCV.setVisibility(View.VISIBLE);

                    holder.foodNameTV.setText(arrLatest.get(position1).getHeading());
                    holder.favTV.setText(arrLatest.get(position1).getFavCountStr() + "");
                    holder.viewCountTV.setText(arrLatest.get(position1).getViewsStr() + "");
                    holder.authorName.setText(arrLatest.get(position1).getAuthorName());
                    // The bean's enabled status is false while its favourite request is running,
                    // so a rebind during the request keeps the button disabled.
                    if (arrLatest.get(position1).getIsEnabledStatus()) {
                        holder.favLayout.setEnabled(true);
                    } else {
                        holder.favLayout.setEnabled(false);
                    }

                    if (arrLatest.get(position1).getIsFav() == 1) {
                        holder.favImg.setImageResource(R.mipmap.list_item_like_s);
                    } else {
                        holder.favImg.setImageResource(R.mipmap.list_item_like);
                    }

                    // Only a value that is non-null, non-empty and not the text "null" is loaded.
                    // After splitting on "/", the segment at index 1 is added to the base URLs.
                    // Example: "uploads/abc.jpg" loads "abc.jpg", and "x/y/z.jpg" would load "y".
                    if (arrLatest.get(position1).getImagePath() != null && !arrLatest.get(position1).getImagePath().equals("") && !arrLatest.get(position1).getImagePath().equalsIgnoreCase("null")) {
                        String[] path = arrLatest.get(position1).getImagePath().split("/");

                        if (path.length > 1) {
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL+URLS.GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + path[1])
                                    .placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub)
                                    .into(holder.foodImg);
                        } else {
                            // A path with no "/" splits into one piece, so the stub image is
                            // shown.
                            holder.foodImg.setImageResource(R.mipmap.ic_stub);
                        }
                    } else {
                        holder.foodImg.setImageResource(R.mipmap.ic_stub);
                    }
                    if (arrLatest.get(position1).getAuthorProfilePic() != null && !arrLatest.get(position1).getAuthorProfilePic().equals("") && !arrLatest.get(position1).getAuthorProfilePic().equalsIgnoreCase("null")) {
                        String[] path = arrLatest.get(position1).getAuthorProfilePic().split("/");

                        if (path.length > 1) {
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + path[1])
                                    .placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub)
                                    .into(holder.authorImg);
                        } else {
                            // When the author has no usable picture path, the default avatar is
                            // set directly, while a failed Picasso load shows ic_stub.
                            holder.authorImg.setImageResource(R.mipmap.default_pic);
                        }
                    } else {
                        holder.authorImg.setImageResource(R.mipmap.default_pic);
                    }
                }

                holder.followTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast needs the adapter to be created with a LandingScreen; any other
                        // Activity would throw ClassCastException when this row is clicked.
                        LandingScreen landingScreen = (LandingScreen) context;
                        landingScreen.ChangeToFragmentFromMenuItem(R.id.nav_authors);
                    }
                });

                // The listeners read the index from the view's tag at click time rather than
                // capturing it, so a recycled holder always acts on the item it was last bound to.
                holder.favLayout.setTag(position1);
                holder.favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = (int) view.getTag();
                        if (isLoggedInFlag) {
                            // The button and the bean are disabled before the task starts, so
                            // further taps are blocked until onPostExecute turns the bean back on.
                            // The four execute arguments fill strings[0] to strings[3] in
                            // doInBackground: URL, user name, token and mode.
                            holder.favLayout.setEnabled(false);
                            arrLatest.get(position).setIsEnabledStatus(false);
                            if (arrLatest.get(position).getIsFav() == 0) {
                                MyWallRecyclerAdapter.MakeFavoriteAsynctask selectedUnFavTask = new MyWallRecyclerAdapter.MakeFavoriteAsynctask(context, position, holder.favImg, holder.favTV, holder.latest_favProgressBar);
                                selectedUnFavTask.execute(URLS.MAKE_FAVOURITE_URL, userName, accessToken, "make");
                            } else {
                                MyWallRecyclerAdapter.MakeFavoriteAsynctask selectedUnFavTask = new MyWallRecyclerAdapter.MakeFavoriteAsynctask(context, position, holder.favImg, holder.favTV, holder.latest_favProgressBar);
                                selectedUnFavTask.execute(URLS.UNDO_FAVOURITE_URL, userName, accessToken, "undo");
                            }

                        } else {
                            // When the user is not logged in, no request is made and the login
                            // dialog is shown instead.
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });

                holder.authorImg.setTag(position1);
                holder.authorImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        Activity_Start.authorDetails(context, arrLatest.get(position).getAuthorId(), arrLatest.get(position).getAuthorName(), "", 0);
                    }
                });

                holder.authorName.setTag(position1);
                holder.authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        Activity_Start.authorDetails(context, arrLatest.get(position).getAuthorId(), arrLatest.get(position).getAuthorName(), "", 0);
                    }
                });

                holder.foodNameTV.setTag(position1);
                // Returning true consumes the long press, so the click listener on the same title
                // does not also open the recipe.
                holder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int position = (int) view.getTag();
                        Utils.copyRecipeLink(context, arrLatest.get(position).getHeading(), arrLatest.get(position).getRecipeId());
                        return true;
                    }
                });

                holder.foodNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        // Taps arriving within Constants.clickWaitingTime of the last accepted tap
                        // are dropped, which keeps a double tap from opening the recipe twice.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // A list index is stored here, not an adapter position; in "Y" mode the
                        // two differ by one.
                        Constants.SELECTED_ADAPTER_POS = position;
                        Activity_Start.recipe(context, arrLatest.get(position).getRecipeId(), arrLatest.get(position).getHeading(), 0);
                    }
                });

                holder.recipeListCV.setTag(position1);
                holder.recipeListCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }

                        mLastClickTime = SystemClock.elapsedRealtime();
                        Constants.SELECTED_ADAPTER_POS = position;
                        Activity_Start.recipe(context, arrLatest.get(position).getRecipeId(), arrLatest.get(position).getHeading(), 0);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // In "Y" mode the header row adds one to the list size; the footer is already counted
        // through the placeholder entry.
        if (isLatest.equalsIgnoreCase("Y")) {
            return arrLatest.size() + 1;
        } else {
            return arrLatest.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return POST_TYPE;
    }

    /**
     * Looks up every view once per holder and applies the regular typeface, which the adapter
     * constructor has already loaded.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CardView recipeListCV;
        ImageView foodImg, authorImg, favImg;
        TextView foodNameTV, favTV, viewCountTV, authorName;
        ProgressBar paginationProgress, latest_favProgressBar;
        LinearLayout favLayout;
        RelativeLayout noRecipesLayout;
        TextView NoRecipeStatus, followTV;


        public MyViewHolder(View view) {
            super(view);
            recipeListCV = (CardView) view.findViewById(R.id.recipeListCV);

            foodImg = (ImageView) view.findViewById(R.id.foodImg);
            authorImg = (ImageView) view.findViewById(R.id.authorImg);

            foodNameTV = (TextView) view.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);

            favTV = (TextView) view.findViewById(R.id.latest_NoOfFavTV);
            favTV.setTypeface(type);

            authorName = (TextView) view.findViewById(R.id.authorNameTV);
            authorName.setTypeface(type);

            viewCountTV = (TextView) view.findViewById(R.id.viewCountTV);
            viewCountTV.setTypeface(type);

            favImg = (ImageView) view.findViewById(R.id.latest_favImg);
            paginationProgress = (ProgressBar) view.findViewById(R.id.progressent);

            favLayout = (LinearLayout) view.findViewById(R.id.latest_favLayout);
            latest_favProgressBar = (ProgressBar) view.findViewById(R.id.latest_favProgressBar);

            noRecipesLayout = (RelativeLayout) view.findViewById(R.id.NoRecipesLayout);
            NoRecipeStatus = (TextView) view.findViewById(R.id.NotFollowingTV);
            NoRecipeStatus.setTypeface(type);
            followTV = (TextView) view.findViewById(R.id.StartFollowingTV);
            followTV.setTypeface(type);


        }
    }

    /**
     * Sends a favourite or unfavourite request for one recipe. The bean is captured when the task
     * is built on the UI thread. Its favourite state and count change in doInBackground only after
     * the server reports success, and onPostExecute then updates the captured views and refreshes
     * the list.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {

        Context mContext;
        protected Constants.ServerResult result;
        int position;
        BeanRecipes recipe;
        ImageView favImg;
        TextView favTV;
        ProgressBar latest_favProgressBar;
        String JsonResponse = null;
        JSONObject jObject;


        MakeFavoriteAsynctask(Context mContext, int position, ImageView favImg, TextView favTV, ProgressBar latest_favProgressBar) {
            this.mContext = mContext;
            this.position = position;
            // The bean is captured now, so the recipe sent and updated stays the same even if the
            // list shifts while the request runs.
            this.recipe = arrLatest.get(position);
            this.favImg = favImg;
            this.favTV = favTV;
            this.latest_favProgressBar = latest_favProgressBar;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Each return below first sets result, and onPostExecute switches on that value to
            // choose between the UI update and an alert.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("userName", strings[1]);
            params.put("accessToken", strings[2]);
            // The recipe is the entry that was at position when the row was clicked.
            params.put("recipeId", recipe.getRecipeId());
            // platform is read from the adapter field when the task runs, not when it was created.
            params.put("platform", platform);

            HTTPPostNewRequest httpRequest = new HTTPPostNewRequest(strings[0], params);
            String response;
            try {

                response = httpRequest.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavourite : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite:  localException" + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jsonParser = new JsonParser(response);
            try {

                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite JsonResponse: " + response);
                }

                // The body is also parsed as a JSONObject, so a malformed response raises
                // JSONException and is reported as SERVER_CONNECTION_ERROR.
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(response);

                // An error code of 1 means success. The mode in strings[3] decides the direction:
                // "make" adds one favourite and any other value removes one. The count text is
                // formatted by JsonParser.parsefavCount.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    if (strings[3].equals("make")) {
                        recipe.setIsFav(1);

                        int temp = recipe.getNoOfFavorites();
                        temp++;
                        recipe.setNoOfFavorites(temp);
                        recipe.setFavCountStr(JsonParser.parsefavCount(temp));

                    } else {
                        recipe.setIsFav(0);

                        int temp = recipe.getNoOfFavorites();
                        temp--;
                        recipe.setNoOfFavorites(temp);
                        recipe.setFavCountStr(JsonParser.parsefavCount(temp));
                    }
                    // The server message is also returned on success, but onPostExecute uses it
                    // only in the PHP_ERROR case.
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite: Failed");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                }

                return jsonParser.getErrorMessage();

            } catch (JSONException j) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite: Couldn't get any data from the url JSON EXCEPTION" + j.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            // Runs on the UI thread. The bean is re-enabled whatever the outcome; on failure its
            // favourite state is unchanged, so the old icon and count remain.
            latest_favProgressBar.setVisibility(View.GONE);
            recipe.setIsEnabledStatus(true);

            switch (getResult()) {
                case SUCCESS:
                    if (recipe.getIsFav() == 0) {
                        favImg.setImageResource(R.mipmap.list_item_like);
                    } else {
                        favImg.setImageResource(R.mipmap.list_item_like_s);
                    }
                    favTV.setText(recipe.getFavCountStr()+"");
                    break;

                case NO_NETWORK_CONNECTION:
                    // Utils.warningAlertDialog returns a TextView whose tag holds its Dialog;
                    // tapping the text dismisses that dialog. The network, server and timeout
                    // cases all follow this pattern.
                    TextView t = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView t2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    t2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    TextView t3 = Utils.warningAlertDialog(mContext, errorMessage);
                    // For a server-side failure the server's own message is shown. If that message
                    // is "Access Token invalid", ignoring case, dismissing the dialog logs the
                    // user out and opens the home page.
                    Dialog dialog = (Dialog) t3.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (errorMessage.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout((Activity) mContext);
                                Activity_Start.homePage((Activity) mContext, 1);
                            }
                        }
                    });
                    t3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView t4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    t4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
            // Rebinds every row, so holders recycled while the request ran show the updated bean
            // and have their favourite button enabled again.
            notifyDataSetChanged();
        }
    }
}
