/*
 * Shows one recipe's detail screen as a RecyclerView list whose rows all come from a single
 * BeanRecipes object: a header with image or YouTube thumbnail, timing info, an ingredients
 * heading with a language picker, one row per ingredient, an add-all row, a procedure heading, one
 * row per step, and an author, rating and category footer. getItemViewType maps a position to a
 * row kind from the ingredient and procedure counts, and onBindViewHolder uses the same counts to
 * turn a position back into a list index, so both must agree with getItemCount. Ingredient taps,
 * add-all and rating submits go to the host through three listener interfaces. Follow and favorite
 * requests run in AsyncTasks that update recipeObj and rebind every row. Session state such as the
 * rating just given, the text size and the login details lives in adapter fields that click
 * handlers read when they fire.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.RecipeDetailsMyUploads;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.CategoriesBean;
import hdt.com.hungryaarrecipes.bean.Ingredients;
import hdt.com.hungryaarrecipes.bean.LanguageBean;
import hdt.com.hungryaarrecipes.bean.Procedure;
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
 * Each row kind has its own holder subclass of MainViewHolder, and onBindViewHolder casts the
 * holder after switching on getItemViewType, so the type returned for a position must match the
 * holder that onCreateViewHolder builds for that type.
 */
public class RecipeDetailsRecyclerAdapter extends RecyclerView.Adapter<RecipeDetailsRecyclerAdapter.MainViewHolder> {

    /**
     * The one recipe every row reads. changeData replaces it, while the rating dialog and both
     * AsyncTasks change it in place, so the next rebind shows their new values.
     */
    BeanRecipes recipeObj = new BeanRecipes();

    /**
     * Called from the rating dialog's submit with the recipe id and the new rating as text, for
     * example "4.0" for four stars. The adapter itself sends no rating request.
     */
    public interface OnDataSubmitListener {
        void onDataSubmitted(String recipeId, String rating);
    }

    /**
     * Called when an ingredient's add image is tapped. isAdded is true when the ingredient is not
     * yet in the cart, and position is the index into getIngredients(), not the adapter position.
     */
    public interface OnImageChangeListener {
        void onImageChanged(Boolean isAdded, int position, BeanRecipes recipeObj);
    }

    /**
     * The add-all row is the only caller, and it always passes true.
     */
    public interface OnButtonClickListener {
        void onButtonClick(Boolean isAddAll, BeanRecipes recipeObj);
    }

    private final Activity context;
    /**
     * The listener fields are called without null checks, so each must be set through its setter
     * before its control can be tapped.
     */
    OnDataSubmitListener mOnDataSubmitListener;
    OnImageChangeListener mOnImageChangeListener;
    OnButtonClickListener mOnButtonClickListener;
    /**
     * Time of the last accepted share tap, from SystemClock.elapsedRealtime. Taps closer to it
     * than Constants.clickWaitingTime are dropped.
     */
    private long mLastClickTime = 0;
    /**
     * Loaded once in the constructor and applied by the holders' constructors, which is why they
     * must be ready before any holder is created.
     */
    Typeface type, type_bold, type_italic;
    String loggedInUserId;
    LayoutInflater inflater;
    YouTubeThumbnailLoader youTubeThumbnailLoader;
    /**
     * Boxed flags. The click handlers unbox isLoggedInFlag in plain if tests, so it must not be
     * null.
     */
    Boolean isLoggedInFlag, showShare;
    String userName, firstName, usersPic;
    /**
     * userName and accessToken are sent by both request tasks, platform only by the favorite
     * request. currentTime is the reference time for the header's last-updated text.
     */
    String accessToken, platform, currentTime;
    /**
     * Rating submitted during this adapter's lifetime; it stays 0 until the first submit. Once
     * isRatedNow is true, it replaces recipeObj.getMyRating() in the author row and as the
     * dialog's starting value.
     */
    float myUpdatedRating = 0;
    boolean isRatedNow = false;
    /**
     * Text size for the ingredient and procedure rows: 0 medium, 1 large, 2 extra large. Any other
     * value leaves the sizes the holder already had.
     */
    int textSize = 0;
    /**
     * isMsgEnabled gates the message-author button together with the recipe's showMsg flag.
     * isMyUploadRecipeDetails makes a language pick pass the chosen recipe id to
     * RecipeDetailsMyUploads.
     */
    boolean isMsgEnabled, isMyUploadRecipeDetails =false;

    public RecipeDetailsRecyclerAdapter(Activity context, BeanRecipes recipe, Boolean isLoggedInFlag, String userName, String firstName, String usersPic, String accessToken, String platform, String loggedInUserId, Boolean showShare, boolean isMyUploadRecipeDetails, boolean isMsgEnabled, String currentTime) {
        this.context = context;
        recipeObj = recipe;
        this.loggedInUserId = loggedInUserId;
        this.isMyUploadRecipeDetails = isMyUploadRecipeDetails;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        type_italic = Typeface.createFromAsset(context.getAssets(), "font/Lato-Italic.ttf");
        this.isLoggedInFlag = isLoggedInFlag;
        this.userName = userName;
        this.firstName = firstName;
        this.usersPic = usersPic;
        this.accessToken = accessToken;
        this.platform = platform;
        this.isMsgEnabled = isMsgEnabled;
        this.currentTime = currentTime;
        textSize = 0;
        // The same inflater builds every holder and the category rows added during the author
        // bind.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showShare = showShare;

    }

    /*Notifies that the item at the given position was removed*/
    public void delete(int position) {
        // Only notifies. getItemCount is still computed from recipeObj, so the caller must already
        // have changed the recipe so that the count is one lower.
        notifyItemRemoved(position);
    }

    /*Updates the login state used by the click handlers*/
    public void changeLoginflag(boolean isLoggedInFlag, String userName, String accessToken) {
        // No rebind follows. The handlers read these fields when they fire, so the new values take
        // effect on the next tap. loggedInUserId, which decides the author-only controls, is not
        // changed here.
        this.isLoggedInFlag = isLoggedInFlag;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public void changeData(BeanRecipes recipeObj, String curTime) {
        this.recipeObj = new BeanRecipes();
        this.recipeObj = recipeObj;
        this.currentTime = curTime;
        // A full rebind is needed because the row count, and every position after the ingredients,
        // depend on the new recipe's ingredient and procedure counts.
        notifyDataSetChanged();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;

        if (viewType == 0) {
            v = inflater.inflate(R.layout.recipes_details_1header, viewGroup, false);
            HeaderHolder vh = new HeaderHolder(v);
            return vh;
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.recipes_details_2time, viewGroup, false);
            TextHolder vh = new TextHolder(v);
            return vh;
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.recipes_details_4spinnerlayout, viewGroup, false);
            SpinnerHolder2 vh = new SpinnerHolder2(v);
            return vh;
        } else if (viewType == 3) {
            v = inflater.inflate(R.layout.ingredients_layout, viewGroup, false);
            IngredientsHolder vh = new IngredientsHolder(v);
            return vh;
        } else if (viewType == 4) {
            v = inflater.inflate(R.layout.recipes_details_4add_all_shopping_list, viewGroup, false);
            AddAllHolder vh = new AddAllHolder(v);
            return vh;
        } else if (viewType == 5) {
            v = inflater.inflate(R.layout.directions_layout, viewGroup, false);
            ProcedureHolder vh = new ProcedureHolder(v);
            return vh;
        } else if (viewType == 6) {
            v = inflater.inflate(R.layout.recipes_details_3spinnerlayout, viewGroup, false);
            SpinnerHolder vh = new SpinnerHolder(v);
            return vh;
        } else if (viewType == 7) {
            v = inflater.inflate(R.layout.recipes_details_5author, viewGroup, false);
            AuthorHolder vh = new AuthorHolder(v);
            return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {

        // Every case reads the shared recipeObj. Cases 3 and 5 turn the adapter position back into
        // a list index with the same offsets that getItemViewType uses.
        switch (getItemViewType(position)) {
            case 0:
                final HeaderHolder holder0 = (HeaderHolder) holder;
                // A link that is null, empty or the text "null" counts as no video. In that case
                // the large image is shown and the thumbnail, small image and play button are
                // hidden.
                if ((recipeObj.getVideoLink() != null) && (!recipeObj.getVideoLink().equals("")) && (!recipeObj.getVideoLink().equalsIgnoreCase("null"))) {
                    /*Video init*/
                    holder0.itemImage.setVisibility(View.GONE);
                    holder0.youtubeThumbnailView.setVisibility(View.VISIBLE);
                    holder0.itemSmallImg.setVisibility(View.VISIBLE);
                    holder0.videoPlayBtn.setVisibility(View.VISIBLE);
                    holder0.videoLayout.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(URLS.IMAGE_BASE_URL + recipeObj.getImagePath())
                            .placeholder(R.mipmap.ic_stub)
                            .error(R.mipmap.ic_stub)
                            .into(holder0.itemSmallImg);
                    // Initialization is asynchronous. The thumbnail callbacks below are empty, so
                    // a load error or a failed initialization leaves the view showing whatever it
                    // had before.
                    holder0.youtubeThumbnailView.initialize(Constants.GOOGLE_API_KEY, new YouTubeThumbnailView.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                            // The loader is kept in a field, and each header bind releases and
                            // replaces the one stored before.
                            if (RecipeDetailsRecyclerAdapter.this.youTubeThumbnailLoader != null)
                                RecipeDetailsRecyclerAdapter.this.youTubeThumbnailLoader.release();
                            RecipeDetailsRecyclerAdapter.this.youTubeThumbnailLoader = youTubeThumbnailLoader;
                            RecipeDetailsRecyclerAdapter.this.youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                                @Override
                                public void onThumbnailLoaded(YouTubeThumbnailView videoPlayerViewHolderItem, String s) {
                                }

                                @Override
                                public void onThumbnailError(YouTubeThumbnailView videoPlayerViewHolderItem, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                }
                            });
                            // The video id is the text after "embed/": a link ending in
                            // "embed/abc123" gives "abc123". A link without that marker splits
                            // into one part, and no video is set.
                            String[] wordArray = recipeObj.getVideoLink().split("embed/");
                            if (wordArray.length > 1) {
                                RecipeDetailsRecyclerAdapter.this.youTubeThumbnailLoader.setVideo(wordArray[1]);
                            }
                        }

                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                        }
                    });
                } else {
                    holder0.itemImage.setVisibility(View.VISIBLE);
                    holder0.youtubeThumbnailView.setVisibility(View.GONE);
                    holder0.itemSmallImg.setVisibility(View.GONE);
                    holder0.videoPlayBtn.setVisibility(View.GONE);
                    holder0.videoLayout.setVisibility(View.GONE);
                    Picasso.with(context).load(URLS.IMAGE_BASE_URL + recipeObj.getImagePath())
                            .placeholder(R.mipmap.ic_stub)
                            .error(R.mipmap.ic_stub)
                            .into(holder0.itemImage);
                }

                /*Changing image according to veg and non veg*/
                if (recipeObj.getIsVeg().equalsIgnoreCase("Y")) {
                    // Only "Y", in any case, reaches this branch; any other value, including
                    // empty, shows the non-veg icon.
                    holder0.vegNonVegImg.setImageResource(R.mipmap.type_veg);
                } else {
                    holder0.vegNonVegImg.setImageResource(R.mipmap.type_nonveg);

                }

                holder0.itemNameTV.setText(recipeObj.getHeading());
                String lmd = recipeObj.getLastUpdateDate();
                // Utils.getTime needs both the last-update value and the current time. If either
                // is null, empty or "null", the line is cleared and hidden instead.
                if (lmd == null || currentTime == null || lmd.equals("") || lmd.equalsIgnoreCase("null") || currentTime.equals("") || currentTime.equalsIgnoreCase("null")) {
                    holder0.updatedDateTV.setText("");
                    holder0.updatedDateTV.setVisibility(View.GONE);

                } else {
                    holder0.updatedDateTV.setVisibility(View.VISIBLE);
                    holder0.updatedDateTV.setText("Last Updated: " + Utils.getTime(currentTime, lmd));
                }
                // The review comment is shown only when the signed-in user is the recipe's author
                // and the comment is not blank or "null". Its text is parsed as HTML.
                if (loggedInUserId.equals(recipeObj.getAuthorId())) {
                    if (recipeObj.getComment() == null || recipeObj.getComment().equalsIgnoreCase("null") || recipeObj.getComment().trim().equals("")) {
                        holder0.commentTV.setVisibility(View.GONE);
                    } else {
                        holder0.commentTV.setVisibility(View.VISIBLE);
                        holder0.commentTV.setText(Html.fromHtml(recipeObj.getComment()));
                    }
                } else {
                    holder0.commentTV.setVisibility(View.GONE);
                }


                // Prefixing "" turns the numbers into text, so setText does not treat them as
                // resource ids.
                holder0.recipeDetailNoOfFavTV.setText("" + recipeObj.getNoOfFavorites());
                holder0.viewsCountTV.setText("" + recipeObj.getViewsStr());

                // A rating of exactly 0.0 means there are no ratings and shows "N/A". Otherwise it
                // shows one decimal, for example 3.67 becomes "3.7".
                if (recipeObj.getRating() == 0.0) {
                    holder0.ratingsTV.setText("N/A");
                } else {
                    holder0.ratingsTV.setText("" + String.format("%.1f", recipeObj.getRating()));
                }

                // isFav is an int flag: 1 shows the selected heart, and any other value shows the
                // plain one.
                if (recipeObj.getIsFav() == 1) {
                    holder0.recipeDetailFavImg.setImageResource(R.mipmap.recipe_details_fav_s);
                } else {
                    holder0.recipeDetailFavImg.setImageResource(R.mipmap.recipe_details_fav);
                }
                // Kept false while a favorite request runs so a rebind during the request cannot
                // re-enable the image. MakeFavoriteAsynctask sets it back to true when the request
                // ends.
                if (recipeObj.getIsEnabledStatus()) {
                    holder0.recipeDetailFavImg.setEnabled(true);

                } else {
                    holder0.recipeDetailFavImg.setEnabled(false);
                }
                // Levels 1 to 3 pick the matching chilli image, and any other level hides it.
                if (recipeObj.getSpicyLevel() == 1) {
                    holder0.spicyLevelImg.setImageResource(R.mipmap.chilly);
                } else if (recipeObj.getSpicyLevel() == 2) {
                    holder0.spicyLevelImg.setImageResource(R.mipmap.chilly2);

                } else if (recipeObj.getSpicyLevel() == 3) {
                    holder0.spicyLevelImg.setImageResource(R.mipmap.chilly3);

                } else {
                    holder0.spicyLevelImg.setVisibility(View.GONE);
                }
                // otherOptionLayout is shown only when the status equals
                // Constants.RECIPE_STATUS_PUBLISHED, ignoring case.
                if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)) {
                    holder0.otherOptionLayout.setVisibility(View.VISIBLE);
                } else {
                    holder0.otherOptionLayout.setVisibility(View.GONE);
                }

                // For a published recipe, a long press on the title copies a link. For any other
                // status, a toast shows the status instead. Returning true consumes the long
                // press.
                holder0.itemNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)){
                            /*recipe copied*/
                            Utils.copyRecipeLink(context, recipeObj.getHeading(), recipeObj.getRecipeId());
                        }else{
                            Toast.makeText(context, "Recipe is "+recipeObj.getStatus(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
                /*Fav image click*/
                holder0.recipeDetailFavImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoggedInFlag) {
                            // The view and the recipe flag are both disabled before the task
                            // starts, so neither a second tap nor a rebind can send another
                            // request. isFav picks the make or undo URL and action.
                            holder0.recipeDetailFavImg.setEnabled(false);
                            recipeObj.setIsEnabledStatus(false);
                            if (recipeObj.getIsFav() == 0) {
                                new MakeFavoriteAsynctask(context, holder0.progressBar).execute(URLS.MAKE_FAVOURITE_URL, userName, accessToken, "make");
                            } else {
                                new MakeFavoriteAsynctask(context, holder0.progressBar).execute(URLS.UNDO_FAVOURITE_URL, userName, accessToken, "undo");
                            }

                        } else {
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });
                /*Listener for rating touch*/
                holder0.ratingsImg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The handler returns true for every event, so the view gets no normal
                        // click and the pressed state is set by hand: set on DOWN, cleared on UP
                        // and CANCEL. The action runs on UP.
                        if (motionEvent.getAction() == android.view.MotionEvent.ACTION_UP) {
                            if (isLoggedInFlag) {
                                // The dialog starts at the stored rating unless a rating was
                                // already submitted in this session.
                                ratingDialog(recipeObj.getRecipeId(), recipeObj.getMyRating());
                            } else {
                                Utils.loginAlertDialog(context, 110692, type, type_bold);
                            }
                            view.setPressed(false);
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setPressed(true);
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            view.setPressed(false);
                        }
                        return true;
                    }
                });

                holder0.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String recipeIdd = recipeObj.getRecipeId();

                        // A tap within Constants.clickWaitingTime of the last accepted one returns
                        // early. If the wait were 1000 ms, taps at 5000 and 5600 ms would share
                        // once. mLastClickTime moves only on an accepted tap.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {

                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        /*-----------------Share part*/
                        Utils.shareRecipe(context, recipeIdd, recipeObj.getHeading());
                    }
                });

                /*Image details*/
                holder0.itemSmallImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The small image opens the full image screen only when the path is
                        // neither empty nor "null".
                        if (!recipeObj.getImagePath().equals("") && !recipeObj.getImagePath().equals("null")) {
                            Activity_Start.imageDetails(context, recipeObj.getImagePath(), "");
                        }
                    }
                });
                /*Video play*/
                holder0.youtubeThumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Takes the id the same way as the thumbnail above, and plays nothing when
                        // the link has no "embed/" part.
                        String[] wordArray = recipeObj.getVideoLink().split("embed/");
                        if (wordArray.length > 1) {
                            Activity_Start.playYoutubeVideo(context, wordArray[1]);
                        }
                    }
                });

                break;

            case 1:
                final TextHolder holder1 = (TextHolder) holder;
                // fromHtml turns <br> into a line break, putting each label above its value, for
                // example "Prep Time" over "15 min".
                holder1.prepareTimTV.setText(Html.fromHtml("Prep Time<br>" + recipeObj.getPrepTime() + " min"));
                holder1.cookTimeTV.setText(Html.fromHtml("Cooking Time<br>" + recipeObj.getCookTime() + " min"));
                holder1.difficultyLevelTV.setText(Html.fromHtml("Difficulty<br>" + recipeObj.getDifficultyLevel()));

                break;

            case 2:
                final SpinnerHolder2 holder2 = (SpinnerHolder2) holder;
                holder2.ingredientsTV.setText("INGREDIENTS");
                // The language label appears only with two or more languages and shows the
                // selected language in upper case. The click handler repeats the same size check
                // before opening the picker.
                if (recipeObj.getArrLanguage().size() == 0 || recipeObj.getArrLanguage().size() == 1) {
                    holder2.languageTV.setVisibility(View.GONE);
                } else {
                    holder2.languageTV.setVisibility(View.VISIBLE);
                    holder2.languageTV.setText(recipeObj.getSelectedLanguage().toUpperCase());
                }
                holder2.languageTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recipeObj.getArrLanguage().size() != 0 && recipeObj.getArrLanguage().size() != 1) {
                            languageAlertDialog(recipeObj.getArrLanguage());
                        }
                    }
                });
                break;

            case 3:
                // Ingredient rows start at adapter position 3, so position 3 is ingredient 0 and
                // position 5 is ingredient 2.
                final int newpos = position - 3;
                final IngredientsHolder holder3 = (IngredientsHolder) holder;
                // Set on every bind because a recycled holder may still carry the size from an
                // earlier choice.
                switch (textSize) {
                    case 0:
                        holder3.ingredientsDetailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_medium));
                        break;
                    case 1:
                        holder3.ingredientsDetailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_large));
                        break;
                    case 2:
                        holder3.ingredientsDetailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_XLarge));
                        break;
                }

                // A quantity of 0 shows only the ingredient text. Otherwise two decimals come
                // first, so 1.5 with "cups flour" gives "1.50 cups flour". Both forms are parsed
                // as HTML.
                if (recipeObj.getIngredients().get(newpos).getQuantity() == 0) {
                    holder3.ingredientsDetailsTV.setText(Html.fromHtml(recipeObj.getIngredients().get(newpos).getIngredient()));
                } else {
                    holder3.ingredientsDetailsTV.setText(Html.fromHtml(String.format("%.2f", recipeObj.getIngredients().get(newpos).getQuantity()) + " " + (recipeObj.getIngredients().get(newpos).getIngredient())));
                }
                // The icon shows the ingredient's cart state as of this bind: a tick when added, a
                // plus otherwise.
                if (recipeObj.getIngredients().get(newpos).getIsAddedToCart()) {
                    holder3.addImg.setImageResource(R.mipmap.tick);
                } else {
                    holder3.addImg.setImageResource(R.mipmap.add);
                }
                holder3.addImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter never changes the cart flag itself. It reports the opposite
                        // of the current state, and the icon changes only when a later bind sees
                        // an updated flag.
                        if (recipeObj.getIngredients().get(newpos).getIsAddedToCart()) {
                            mOnImageChangeListener.onImageChanged(false, newpos, recipeObj);
                        } else {
                            mOnImageChangeListener.onImageChanged(true, newpos, recipeObj);
                        }
                    }
                });

                break;

            case 4:
                AddAllHolder holder4 = (AddAllHolder) holder;
                holder4.addAllToShoppingListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnButtonClickListener.onButtonClick(true, recipeObj);
                    }
                });
                break;

            case 5:
                // Steps start after the 3 top rows, the ingredients, the add-all row and the
                // procedure heading. With 2 ingredients, 2 + 4 + 1 = 7, so position 7 is step 0.
                int newpos1 = recipeObj.getIngredients().size() + 4 + 1;
                ProcedureHolder holder5 = (ProcedureHolder) holder;
                holder5.directionsDetailsTV.setText((recipeObj.getProcedure().get(position - newpos1).getSteps()));
                holder5.countTV.setText((recipeObj.getProcedure().get(position - newpos1).getStepNumber()));
                switch (textSize) {
                    case 0:
                        holder5.countTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_medium));
                        holder5.directionsDetailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_medium));
                        break;
                    case 1:
                        holder5.countTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_large));
                        holder5.directionsDetailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_large));
                        break;
                    case 2:
                        holder5.countTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_XLarge));
                        holder5.directionsDetailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.recipeDetail_textSize_XLarge));
                        break;
                }
                break;

            case 6:
                SpinnerHolder holder6 = (SpinnerHolder) holder;
                // The procedure heading reuses the simpler heading holder with fixed text and no
                // language picker.
                holder6.ingredientsTV.setText("PROCEDURE");
                break;

            case 7:
                final AuthorHolder holder7 = (AuthorHolder) holder;
                holder7.authorNameTV.setText(recipeObj.getAuthorName());
                // A picture value that is null, empty or "null" shows the default picture without
                // a network load.
                if (recipeObj.getAuthorProfilePic() == null || recipeObj.getAuthorProfilePic().equals("") || recipeObj.getAuthorProfilePic().equals("null")) {
                    holder7.authorImg.setImageResource(R.mipmap.default_pic);

                } else {

                    // Only the part after the first "/" is appended to the medium profile path, so
                    // "uploads/p.jpg" loads p.jpg. A value with no "/" falls back to the default
                    // picture.
                    String[] strArray = recipeObj.getAuthorProfilePic().split("/");
                    if (strArray.length > 1) {
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_MEDIUM_BASE_URL + strArray[1])
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder7.authorImg);
                    } else {
                        holder7.authorImg.setImageResource(R.mipmap.default_pic);
                    }

                }

                holder7.noOfRecipeTV.setText(recipeObj.getNoOfRecipes());
                // FollowAsynctask sets showProgress before its request and clears it afterwards,
                // so the spinner follows the request across rebinds.
                if (recipeObj.getShowProgress()) {
                    holder7.followProgressBar.setVisibility(View.VISIBLE);
                } else {
                    holder7.followProgressBar.setVisibility(View.GONE);

                }
                // Only "Y", in any case, counts as following. It switches both the label and the
                // background selector.
                if (recipeObj.getIsFollowing().equalsIgnoreCase("Y")) {
                    holder7.followTV.setText("FOLLOWING");
                    holder7.followLayout.setBackgroundResource(R.drawable.following_selector);
                } else {
                    holder7.followTV.setText("FOLLOW");
                    holder7.followLayout.setBackgroundResource(R.drawable.login_button_selector);
                }

                // An author viewing their own recipe gets neither the follow nor the message
                // control. Other users always see follow, and see message only when the recipe's
                // showMsg is "Y" and messaging is enabled for this screen.
                if (loggedInUserId.equals(recipeObj.getAuthorId())) {
                    holder7.followLayout.setVisibility(View.GONE);
                    holder7.messageAuthorLayout.setVisibility(View.GONE);
                } else {
                    holder7.followLayout.setVisibility(View.VISIBLE);
                    if (recipeObj.getShowMsg().equalsIgnoreCase("Y") && isMsgEnabled) {
                        holder7.messageAuthorLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder7.messageAuthorLayout.setVisibility(View.GONE);

                    }
                }
                // Kept false while a follow request runs; FollowAsynctask.onPostExecute sets it
                // back to true whatever the outcome.
                if (recipeObj.getIsFollowEnabledStatus()) {
                    holder7.followLayout.setEnabled(true);
                } else {
                    holder7.followLayout.setEnabled(false);
                }

                // The new-rating bar shows only when there is neither a stored rating nor a
                // session rating. It is reset to 0 so a recycled bar does not keep an old value.
                if (recipeObj.getMyRating() == 0 && myUpdatedRating == 0) {
                    holder7.myRatingHeaderLayout.setVisibility(View.GONE);
                    holder7.newRatingsLayout.setVisibility(View.VISIBLE);
                    holder7.ratingBar.setRating(0);
                } else {
                    holder7.myRatingHeaderLayout.setVisibility(View.VISIBLE);
                    holder7.newRatingsLayout.setVisibility(View.GONE);
                }

                // A rating submitted in this session wins because the dialog never writes it back
                // into recipeObj's own rating.
                if (isRatedNow) {
                    holder7.myRatingBar.setRating(myUpdatedRating);
                } else {
                    holder7.myRatingBar.setRating(recipeObj.getMyRating());
                }
                holder7.usersNameTV.setText(firstName);
                // A null rating date shows "N/A"; otherwise the value goes through
                // Utils.parseDate.
                holder7.dateTV.setText(recipeObj.getMyRatingDate() == null ? "N/A" : Utils.parseDate(recipeObj.getMyRatingDate()));
                if (usersPic == null || usersPic.equals("") || usersPic.equalsIgnoreCase("null")) {
                    holder7.userPic.setImageResource(R.mipmap.default_pic);

                } else {
                    // Same split as the author picture, but with the small profile path.
                    String[] strArray = usersPic.split("/");
                    if (strArray.length > 1) {
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + strArray[1])
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder7.userPic);

                    } else {
                        holder7.userPic.setImageResource(R.mipmap.default_pic);
                    }
                }

                // The whole rating section is hidden for recipes that are not published.
                if (recipeObj.getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED)) {
                    holder7.ratingDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder7.ratingDetailsLayout.setVisibility(View.GONE);
                }

                // The listener also fires for setRating calls, such as the reset to 0 on a later
                // bind, and the v > 0 check keeps those from opening the dialog. Cancelling the
                // dialog rebinds, which puts the bar back to 0 when no rating exists.
                holder7.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        if (isLoggedInFlag) {
                            if (v > 0) {
                                ratingDialog(recipeObj.getRecipeId(), v);
                            }
                        } else {
                            Utils.loginAlertDialog(context, 110692, type, type_bold);

                        }
                    }
                });

                /*Creating Category list*/
                holder7.categoryLayout.removeAllViews();
                // The views were cleared just above, so a rebound holder does not pile up old
                // category rows. Each inflated row holds up to two categories.
                for (int i = 0; i < recipeObj.getCategories().size(); i++) {
                    LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.recipes_details_category_textview, null);
                    TextView categoryTV = (TextView) ll.findViewById(R.id.categoryTitleTV);
                    TextView categoryTV2 = (TextView) ll.findViewById(R.id.categoryTitleTV2);
                    categoryTV2.setVisibility(View.GONE);
                    categoryTV.setTypeface(type);
                    // The index is kept as the tag, so the click looks up the category in
                    // recipeObj when it happens rather than capturing it now.
                    categoryTV.setTag(i);
                    categoryTV.setText(recipeObj.getCategories().get(i).getCategory());
                    categoryTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (int) view.getTag();
                            Activity_Start.categoryDetails(context, recipeObj.getCategories().get(pos).getCategoryId(), recipeObj.getCategories().get(pos).getCategory());
                        }
                    });
                    // Advancing i here, besides the loop's own step, fills the second view. With 3
                    // categories, row one shows indexes 0 and 1, and row two shows 2 with its
                    // second view left hidden.
                    i++;

                    if (i < recipeObj.getCategories().size()) {
                        categoryTV2.setVisibility(View.VISIBLE);
                        categoryTV2.setTypeface(type);
                        categoryTV2.setTag(i);
                        categoryTV2.setText(recipeObj.getCategories().get(i).getCategory());
                        categoryTV2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int pos = (int) view.getTag();
                                Activity_Start.categoryDetails(context, recipeObj.getCategories().get(pos).getCategoryId(), recipeObj.getCategories().get(pos).getCategory());

                            }
                        });
                    }
                    holder7.categoryLayout.addView(ll);
                }

            /*Listener for rating touch*/
                holder7.editRating.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Same manual press handling as the header's rating image, opening the
                        // dialog on release with the stored rating.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            ratingDialog(recipeObj.getRecipeId(), recipeObj.getMyRating());
                            view.setPressed(false);
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setPressed(true);
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            view.setPressed(false);
                        }
                        return true;
                    }
                });

                holder7.followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoggedInFlag) {
                            // Unfollowing asks for confirmation first. Following starts at once,
                            // and the button stays disabled until FollowAsynctask.onPostExecute
                            // enables it again.
                            if (recipeObj.getIsFollowing().equalsIgnoreCase("Y")) {
                            /*Unfollow*/
                                unfollowDialog(recipeObj.getAuthorId(), recipeObj.getAuthorProfilePic(), recipeObj.getAuthorName());
                            } else {
                            /*follow*/
                                holder7.followLayout.setEnabled(false);
                                recipeObj.setIsFollowEnabledStatus(false);
                                new FollowAsynctask(context).execute(URLS.FOLLOW_URL, recipeObj.getAuthorId(), "follow");
                            }
                        } else {
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });

                holder7.authorImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored picture value itself, not the medium-size URL built above, is
                        // passed to the popup.
                        if (!recipeObj.getAuthorProfilePic().equals("null") && !recipeObj.getAuthorProfilePic().equals("")) {
                            openImgPopUp(recipeObj.getAuthorProfilePic());
                        } else {
                            Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();

                        }
                    }
                });

                holder7.messageAuthorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoggedInFlag) {
                            // Messaging needs a login; opening the author's details below does
                            // not.
                            Activity_Start.authorDetails(context, recipeObj.getAuthorId(), recipeObj.getAuthorName(), "", 3);
                        } else {
                            Utils.loginAlertDialog(context, 110692, type, type_bold);
                        }
                    }
                });
                holder7.authorDetailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity_Start.authorDetails(context, recipeObj.getAuthorId(), recipeObj.getAuthorName(), "", 0);
                    }
                });
                break;
        }

    }

    /*large image popup*/
    public void openImgPopUp(String imgUrl) {
        // The image value is passed under the key "imageURL" and the popup is shown with the
        // activity's fragment manager and no tag.
        Bundle args = new Bundle();
        args.putString("imageURL", imgUrl);
        Large_ImagePopup dialogFragment = new Large_ImagePopup();
        dialogFragment.setArguments(args);
        dialogFragment.show(context.getFragmentManager(), null);

    }

    /**
     * The rebind is what applies the new size, since the ingredient and procedure binds read
     * textSize each time.
     */
    public void changeTextSize(int num) {
        textSize = num;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // There are no rows until the recipe is loaded. Otherwise: 3 top rows, the ingredients,
        // add-all, the procedure heading, the steps and the author row. With 2 ingredients and 3
        // steps that is 2 + 3 + 2 + 3 + 1 = 11 rows, positions 0 to 10.
        if (recipeObj.getIsLoaded()) {
            return recipeObj.getIngredients().size() + 3 + 2 + recipeObj.getProcedure().size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        /*        Header----0
                Text with time info--1
                header for ingredients --2
                Ingredients---3
                Add All to Grocery---4
                Procedure---5
                header for Procedure---6
                Author Details---7
         */
        int ingredientsSize = recipeObj.getIngredients().size() + 3;
        // ingredientsSize is the add-all row's position, and procedureSize is the author row's
        // position. With 2 ingredients and 3 steps: ingredients at 3 and 4, add-all at 5,
        // procedure heading at 6, steps at 7 to 9, author at 10.
        int procedureSize = recipeObj.getProcedure().size() + ingredientsSize + 2;

        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position > 2 && position < ingredientsSize) {
            return 3;
        } else if (position == ingredientsSize) {
            return 4;
        } else if (position == ingredientsSize+1) {
            // The procedure heading, type 6, sits directly after add-all, so the type numbers are
            // not in screen order.
            return 6;
        } else if (position > ingredientsSize+1 && position < procedureSize) {
            return 5;
        } else if (position == procedureSize) {
            return 7;
        }
        // Returns -1 for any position outside the rows above; onCreateViewHolder has no holder for
        // it.
        return -1;
    }

    /**
     * Common base so one adapter type parameter can cover all eight row holders.
     */
    class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }


    class HeaderHolder extends MainViewHolder {
        RelativeLayout recipeDetailsHeader, videoLayout, otherOptionLayout;
        YouTubeThumbnailView youtubeThumbnailView;
        ImageView itemImage, vegNonVegImg, itemSmallImg, share;
        ImageView videoPlayBtn, spicyLevelImg, recipeDetailFavImg,viewsImg,ratingsImg;
        TextView itemNameTV, updatedDateTV, commentTV, recipeDetailShareTV, recipeDetailNoOfFavTV, viewsCountTV, ratingsTV;
        ProgressBar progressBar;

        /**
         * Views are looked up and given fonts once when the holder is created, not on each bind.
         */
        public HeaderHolder(View v) {
            super(v);
            recipeDetailsHeader = (RelativeLayout) v.findViewById(R.id.recipeDetailsHeader);
            videoLayout = (RelativeLayout) v.findViewById(R.id.videoLayout);
            otherOptionLayout = (RelativeLayout) v.findViewById(R.id.otherOptionLayout);
            youtubeThumbnailView = (YouTubeThumbnailView) v.findViewById(R.id.youtubeThumbnailView);

            itemNameTV = (TextView) v.findViewById(R.id.itemNameTV);
            itemNameTV.setTypeface(type);

            updatedDateTV = (TextView) v.findViewById(R.id.updatedDateTV);
            updatedDateTV.setTypeface(type);

            commentTV = (TextView) v.findViewById(R.id.commentTV);
            commentTV.setTypeface(type_italic);

            recipeDetailShareTV = (TextView) v.findViewById(R.id.shareTV);
            recipeDetailShareTV.setTypeface(type);

            recipeDetailNoOfFavTV = (TextView) v.findViewById(R.id.favTV);
            recipeDetailNoOfFavTV.setTypeface(type);

            viewsCountTV = (TextView) v.findViewById(R.id.viewsCountTV);
            viewsCountTV.setTypeface(type);

            ratingsTV = (TextView) v.findViewById(R.id.ratingsTV);
            ratingsTV.setTypeface(type);

            itemImage = (ImageView) v.findViewById(R.id.itemImg);
            vegNonVegImg = (ImageView) v.findViewById(R.id.vegNonVegImg);
            itemSmallImg = (ImageView) v.findViewById(R.id.itemSmallImg);
            share = (ImageView) v.findViewById(R.id.shareImg);

            videoPlayBtn = (ImageView) v.findViewById(R.id.videoPlayBtn);
            spicyLevelImg = (ImageView) v.findViewById(R.id.spicyLevelImg);
            recipeDetailFavImg = (ImageView) v.findViewById(R.id.favImg);
            viewsImg = (ImageView) v.findViewById(R.id.viewsImg);
            ratingsImg = (ImageView) v.findViewById(R.id.ratingsImg);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBarHeader);
        }
    }

    class TextHolder extends MainViewHolder {
        TextView prepareTimTV, cookTimeTV, difficultyLevelTV;
        RelativeLayout preparationTimeLayout;

        public TextHolder(View v) {
            super(v);

            preparationTimeLayout = (RelativeLayout) v.findViewById(R.id.preparationTimeLayout);

            prepareTimTV = (TextView) v.findViewById(R.id.prepareTimTV);
            prepareTimTV.setTypeface(type);
            cookTimeTV = (TextView) v.findViewById(R.id.cookTimeTV);
            cookTimeTV.setTypeface(type);
            difficultyLevelTV = (TextView) v.findViewById(R.id.difficultyLevelTV);
            difficultyLevelTV.setTypeface(type);
        }
    }

    class SpinnerHolder2 extends MainViewHolder {
        RelativeLayout update_value_spinnerLayout;
        TextView ingredientsTV, languageTV;

        public SpinnerHolder2(View v) {
            super(v);

            update_value_spinnerLayout = (RelativeLayout) v.findViewById(R.id.update_value_spinnerLayout);
            ingredientsTV = (TextView) v.findViewById(R.id.ingredientsTV);
            languageTV = (TextView) v.findViewById(R.id.languageTV);

            ingredientsTV.setTypeface(type);
            languageTV.setTypeface(type);
        }
    }

    class SpinnerHolder extends MainViewHolder {
        RelativeLayout update_value_spinnerLayout;
        TextView ingredientsTV;

        public SpinnerHolder(View v) {
            super(v);
            update_value_spinnerLayout = (RelativeLayout) v.findViewById(R.id.update_value_spinnerLayout);
            ingredientsTV = (TextView) v.findViewById(R.id.ingredientsTV);
            ingredientsTV.setTypeface(type);
        }
    }

    class IngredientsHolder extends MainViewHolder {
        RelativeLayout ingredientsLayout, addLayout, divider,itemlayout;
        TextView ingredientsDetailsTV;
        ImageView addImg;

        public IngredientsHolder(View v) {
            super(v);
            ingredientsLayout = (RelativeLayout) v.findViewById(R.id.ingredientsLayout);
            ingredientsDetailsTV = (TextView) v.findViewById(R.id.ingredientsDetailsTV);
            ingredientsDetailsTV.setTypeface(type);

            addImg = (ImageView) v.findViewById(R.id.addImg);
        }
    }

    class AddAllHolder extends MainViewHolder {
        RelativeLayout addAllToShoppingListLayout;


        public AddAllHolder(View v) {
            super(v);
            addAllToShoppingListLayout = (RelativeLayout) v.findViewById(R.id.addAllToShoppingListLayout);
        }
    }

    class ProcedureHolder extends MainViewHolder {
        RelativeLayout procedureLayout,directionsLayout,itemDivider;
        TextView directionsDetailsTV, countTV;

        public ProcedureHolder(View v) {
            super(v);
            procedureLayout = (RelativeLayout) v.findViewById(R.id.procedureLayout);
            directionsDetailsTV = (TextView) v.findViewById(R.id.directionsDetailsTV);
            directionsDetailsTV.setTypeface(type);
            countTV = (TextView) v.findViewById(R.id.countTV);
            countTV.setTypeface(type);

        }
    }

    class AuthorHolder extends MainViewHolder {
        LinearLayout categoryLayout, editRatingLayout, myRatingDetailsLayout, myRatingHeaderLayout;
        ImageView  userPic;
        RelativeLayout messageAuthorLayout, authorDetailsLayout, ratingDetailsLayout,newRatingsLayout, div1, div2;
        RatingBar ratingBar, myRatingBar;
        TextView authorNameTV, noOfRecipeTV, editRating, rateInfoTV, usersNameTV, dateTV;
        ImageView authorImg;
        TextView recipeTV, followTV;
        LinearLayout followLayout;
        ProgressBar followProgressBar;
        public AuthorHolder(View v) {
            super(v);
            authorNameTV = (TextView) v.findViewById(R.id.authorNameTV);
            authorNameTV.setTypeface(type_bold);
            recipeTV = (TextView) v.findViewById(R.id.recipeTV);
            recipeTV.setTypeface(type);
            noOfRecipeTV = (TextView) v.findViewById(R.id.noOfRecipeTV);
            noOfRecipeTV.setTypeface(type);
            followTV = (TextView) v.findViewById(R.id.followTV);
            followTV.setTypeface(type);

            authorImg = (ImageView) v.findViewById(R.id.authorImg);
            followLayout = (LinearLayout) v.findViewById(R.id.followLayout);
            followProgressBar = (ProgressBar) v.findViewById(R.id.followProgressBar);
            messageAuthorLayout = (RelativeLayout) v.findViewById(R.id.messageAuthorLayout);
            authorDetailsLayout = (RelativeLayout) v.findViewById(R.id.authorDetailsLayout);
            ratingDetailsLayout = (RelativeLayout) v.findViewById(R.id.ratingDetailsLayout);
            newRatingsLayout  = (RelativeLayout) v.findViewById(R.id.newRatingsLayout);
            div1 = (RelativeLayout) v.findViewById(R.id.div1);
            div2 = (RelativeLayout) v.findViewById(R.id.div2);
            categoryLayout = (LinearLayout) v.findViewById(R.id.categoryLayout);
            editRatingLayout = (LinearLayout) v.findViewById(R.id.editRatingLayout);
            myRatingDetailsLayout = (LinearLayout) v.findViewById(R.id.myRatingDetailsLayout);
            myRatingHeaderLayout = (LinearLayout) v.findViewById(R.id.myRatingHeaderLayout);
            userPic = (ImageView) v.findViewById(R.id.userPic);

            editRating = (TextView) v.findViewById(R.id.editRatingImg);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            myRatingBar = (RatingBar) v.findViewById(R.id.myRatingBar);
            rateInfoTV = (TextView) v.findViewById(R.id.rateInfoTV);
            rateInfoTV.setTypeface(type);
            usersNameTV = (TextView) v.findViewById(R.id.usersNameTV);
            usersNameTV.setTypeface(type);
            dateTV = (TextView) v.findViewById(R.id.dateTV);
            dateTV.setTypeface(type);

            LayoutInflater.from(context);

        }
    }

    /**
     * Follows or unfollows an author. execute takes the URL, the target user id and an action:
     * "follow" marks the recipe as followed, and any other value marks it as not followed. The
     * post uses the adapter's current userName and accessToken.
     */
    public class FollowAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;

        FollowAsynctask(Context context) {
            mContext = context;

        }

        /**
         * Read by onPostExecute; doInBackground sets it on every return path.
         */
        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the flag and rebinds so the author row shows its spinner while the request
            // runs.
            recipeObj.setShowProgress(true);
            notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Each failure path sets result and returns null, so onPostExecute always has a result
            // to switch on. A message is returned only for SUCCESS and PHP_ERROR.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("userName", userName);
            postData.put("accessToken", accessToken);
            postData.put("targetUserId", strings[1]);

            HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(strings[0], postData);
            try {
                JsonResponse = httpPostRequest.ExecPOSTRequest();

            } catch (SocketTimeoutException localException) {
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

            JsonParser jsonParser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask JsonResponse: " + JsonResponse);
                // Building jObject also sends a body that is not a JSON object into the
                // JSONException branch. An error code of 1 is success.
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);

                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    if(strings[2].equals("follow")){
                        // The follow state is written to recipeObj here, off the main thread, and
                        // only appears once onPostExecute rebinds.
                        recipeObj.setIsFollowing("Y");
                    }else{
                        recipeObj.setIsFollowing("N");
                    }
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetAuthorsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException localJSONException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetAuthorsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + localJSONException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // Cleared in every outcome. The rebind at the end hides the spinner and enables the
            // follow button again.
            recipeObj.setShowProgress(false);
            recipeObj.setIsFollowEnabledStatus(true);

            switch (getResult()) {
                case SUCCESS:
                    // The static flag is toggled rather than set to true.
                    LandingScreen.isRefreshFollowingRequired = !LandingScreen.isRefreshFollowingRequired;
                    notifyDataSetChanged();
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails Follow: SUCCESS");


                    break;
                case NO_NETWORK_CONNECTION:

                    // warningAlertDialog returns a view whose tag holds its Dialog. Each handler
                    // reads that tag back to dismiss the dialog.
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // A message of "Access Token invalid", in any case, logs out and opens the
                    // home page. The warning dialog is still shown afterwards on mContext.
                    if (message.equalsIgnoreCase("Access Token invalid")) {
                        /*Logout*/
                        Utils.logout(context);
                        Activity_Start.homePage(context, 1);

                    }
                    Utils.warningAlertDialog(mContext, message).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
            }
            // Runs after every outcome, so the spinner and the follow button's enabled state are
            // refreshed even on failure.
            notifyDataSetChanged();
        }
    }


    /**
     * Makes or undoes a favorite. execute takes the URL, the userName, the access token and
     * "make", or another value for undo. The recipe id comes from recipeObj and the platform from
     * the adapter. latest_favProgressBar is the header row's bar, captured when the image was
     * tapped.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        protected Constants.ServerResult result;
        String JsonResponse = null;
        Context mContext;
        ProgressBar latest_favProgressBar;
        int position;

        MakeFavoriteAsynctask(Context context, ProgressBar latest_favProgressBar) {
            mContext = context;
            this.latest_favProgressBar = latest_favProgressBar;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar passed in is shown directly, not through a rebind.
            latest_favProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> postData = new HashMap<>();
            postData.put("userName", strings[1]);
            postData.put("accessToken", strings[2]);
            // The recipe id is read when the request runs, so changeData before that point changes
            // which recipe is sent.
            postData.put("recipeId", recipeObj.getRecipeId());
            postData.put("platform", platform);

            HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(strings[0], postData);
            try {
                JsonResponse = httpPostRequest.ExecPOSTRequest();

            } catch (SocketTimeoutException localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;

            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite:  localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jsonParser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite JsonResponse: " + JsonResponse);
                jsonParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // On success the flag and count are changed locally by one instead of being
                    // read back: 12 favorites become 13 on make and 11 on undo.
                    if (strings[3].equals("make")) {
                        recipeObj.setIsFav(1);
                        int num = recipeObj.getNoOfFavorites();
                        num = num + 1;
                        recipeObj.setNoOfFavorites(num);
                    } else {
                        recipeObj.setIsFav(0);
                        int num = recipeObj.getNoOfFavorites();
                        num = num - 1;
                        recipeObj.setNoOfFavorites(num);
                    }
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails MakeFavorite: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException localJSONException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeDetails MakeFavorite: Couldn't get any data from the url JSON EXCEPTION" + localJSONException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // The recipe flag is re-enabled in every outcome so the next bind enables the favorite
            // image again.
            latest_favProgressBar.setVisibility(View.GONE);
            recipeObj.setIsEnabledStatus(true);
            switch (getResult()) {
                case SUCCESS:
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeDetails MakeFavorite: SUCCESS");
                    // The new state is copied into the shared Constants fields and LandingScreen's
                    // flag is toggled. Only this branch calls notifyDataSetChanged.
                    Constants.FAV_BUTTON_STATUS = recipeObj.getIsFav();
                    Constants.FAV_BUTTON_STATUS_AUTHOR_DETAILS = recipeObj.getIsFav();
                    LandingScreen.isRefreshFavRequired = !LandingScreen.isRefreshFavRequired;
                    notifyDataSetChanged();
                    break;
                case NO_NETWORK_CONNECTION:

                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    Utils.warningAlertDialog(mContext, message).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Lists the recipe's languages in a title-less dialog, and reacts to a pick through
     * LanguageDialogAdapter's listener.
     */
    public void languageAlertDialog(final ArrayList<LanguageBean> arrLanguage) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_language_list);

        ListView languageList = (ListView) dialog.findViewById(R.id.languageList);

        final LanguageDialogAdapter languageDialogAdapter = new LanguageDialogAdapter(context, arrLanguage);
        languageList.setAdapter(languageDialogAdapter);
        languageDialogAdapter.setOnDataSubmitListener(new LanguageDialogAdapter.OnDataSubmitListener() {
            @Override
            public void onClick(int pos) {
                dialog.dismiss();
                // With isMyUploadRecipeDetails true, the context must be a RecipeDetailsMyUploads,
                // or the cast throws ClassCastException. The id is read from recipeObj's language
                // list, which is the list the bind passes in.
                if(isMyUploadRecipeDetails)
                ((RecipeDetailsMyUploads)context).changeToRecipeDetailsFragment(recipeObj.getArrLanguage().get(pos).getRecipeId());
                // Marks the chosen entry and refreshes the list. Other entries' flags are not
                // cleared here.
                arrLanguage.get(pos).setIsSelected(true);
                languageDialogAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }


    /**
     * Confirmation dialog for unfollowing, showing the author's name in bold and their picture.
     */
    public void unfollowDialog(final String authorId, String authorProfilePic, String authorName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_unfollow);
        ImageView userImg = (ImageView) dialog.findViewById(R.id.userImg);
        TextView unfollowInfoTV = (TextView) dialog.findViewById(R.id.unfollowInfoTV);
        unfollowInfoTV.setTypeface(type);
        unfollowInfoTV.setText(Html.fromHtml("Want to unfollow<b> " + authorName + "</b>?"));

        if (authorProfilePic == null || authorProfilePic.equalsIgnoreCase("null") || authorProfilePic.equals("")) {
            userImg.setImageResource(R.mipmap.default_pic);
        } else {
            // Same rule as the author row: the part after the first "/" with the small profile
            // path, or the default picture when there is no "/".
            String[] strArr = authorProfilePic.split("/");
            if (strArr.length > 1) {
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + strArr[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(userImg);

            } else {
                userImg.setImageResource(R.mipmap.default_pic);
            }
        }

        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);
        TextView unfollowTV = (TextView) dialog.findViewById(R.id.unfollowTV);
        unfollowTV.setTypeface(type);
        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The follow button is not disabled on this path, but onPreExecute still shows the
                // spinner through a rebind.
                new FollowAsynctask(context).execute(URLS.UN_FOLLOW_URL, authorId, "unFollow");
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Starts from myRating unless a rating was already submitted in this session. Touching outside
     * the dialog does not close it.
     */
    public void ratingDialog(final String recipeId, float myRating) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCanceledOnTouchOutside(false);
        final RatingBar reviewRatingBar = (RatingBar) dialog.findViewById(R.id.reviewRatingBar);
        TextView reviewRateTV = (TextView) dialog.findViewById(R.id.reviewRateTV);
        reviewRateTV.setTypeface(type);
        Button submitBtn = (Button) dialog.findViewById(R.id.reviewSubmitBtn);
        submitBtn.setTypeface(type_bold);
        Button cancelBtn = (Button) dialog.findViewById(R.id.review_dialogCancel_Btn);
        cancelBtn.setTypeface(type_bold);
        // isRatedNow is set only by a submit, so before the first submit the value passed in is
        // used.
        if (isRatedNow) {
            reviewRatingBar.setRating(myUpdatedRating);

        } else {
            reviewRatingBar.setRating(myRating);

        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = reviewRatingBar.getRating();
                // A zero rating is rejected with a toast, and the dialog stays open.
                if (rating == 0) {
                    Toast.makeText(context, "Please give rating", Toast.LENGTH_SHORT).show();
                } else {
                    String values = reviewRatingBar.getRating() + "";
                    myUpdatedRating = reviewRatingBar.getRating();
                    int myRat = recipeObj.getMyRating();
                    int ratingsCount = recipeObj.getRatingsCount();
                    int ratingsTotal = recipeObj.getRatingsTotal();
                    /*A first rating by this user adds one to the count*/
                    if (myRat == 0) {
                        ratingsCount = ratingsCount + 1;
                    }
                    // Recomputes the average locally by swapping the old personal rating for the
                    // new one. Total 20 over 5 ratings, no prior rating, new 4: (20 - 0 + 4) / 6 =
                    // 4.0. With a prior 3 and a new 5: (20 - 3 + 5) / 5 = 4.4. The count grows
                    // only for a first rating.
                    double rat = ((ratingsTotal - myRat) + myUpdatedRating) / ratingsCount;
                    recipeObj.setRating(rat);
                    isRatedNow = true;
                    // The adapter only updates what it shows. The new rating goes to the host as
                    // text through the listener, which must already be set.
                    mOnDataSubmitListener.onDataSubmitted(recipeId, values);
                    dialog.dismiss();
                    notifyDataSetChanged();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                // Rebinding on cancel resets the author row's new-rating bar to 0 when no rating
                // exists, undoing the star tapped to open the dialog.
                notifyDataSetChanged();

            }
        });

        dialog.show();
    }


    /**
     * Each setter replaces any earlier listener. None is needed to build the adapter, but each
     * must be set before its control is used.
     */
    public void setOnDataSubmitListener(OnDataSubmitListener onDataSubmitListener) {
        mOnDataSubmitListener = onDataSubmitListener;
    }

    public void setOnImageChangeListener(OnImageChangeListener onImageChangeListener) {
        mOnImageChangeListener = onImageChangeListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }
}
