/*
 * Binds a list of favourite recipes (BeanRecipes) into cards showing the title, favourite and view
 * counts, the author and two images loaded through Picasso. Taps on the author picture or name
 * open author details through Activity_Start, taps on the title or card open the recipe, and a
 * long press on the title copies a recipe link through Utils. A tap on the favourite button hands
 * the row position and its icon, count and progress views to the OnDataSubmitListener. Favourite,
 * title and card taps share mLastClickTime, so a tap of any of them within
 * Constants.clickWaitingTime of the last accepted one is ignored. The adapter keeps its own list,
 * replaced by changeData and shortened by delete.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

/**
 * Fav List RecyclerView Adapter
 */
public class FavouriteRecyclerAdapter extends RecyclerView.Adapter<FavouriteRecyclerAdapter.MyViewHolder> {

    /**
     * Called on favourite taps; it must be set before the first such tap, because it is used
     * without a null check.
     */
    OnDataSubmitListener mOnDataSubmitListener;
    String accessToken,userName;
    ArrayList<BeanRecipes> arrFav = new ArrayList<>();
    private final Activity context;
    LayoutInflater inflater;
    Typeface type,type_bold;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted favourite, title or
     * card tap; zero means none yet.
     */
    private long mLastClickTime = 0;

    //Constructor of the class
    public FavouriteRecyclerAdapter(Activity context, ArrayList<BeanRecipes> arrFav, String userName, String accessToken) {
        this.context = context;
        // The items are copied into the adapter's own ArrayList, so delete and changeData never
        // change the caller's list.
        this.arrFav.addAll(arrFav);

        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");

        this.userName = userName;
        this.accessToken = accessToken;

        // Fetched once and reused by onCreateViewHolder for every row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * To delete a particular item position
     * @param position
     */
    public void delete(int position){
        // The position must be in 0..size-1, or remove throws IndexOutOfBoundsException.
        // notifyItemRemoved takes out only the removed row, and the rows after it are bound again
        // so that their position tags and listeners follow.
        arrFav.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the latest_list_item layout; the adapter has a single view type.
        View itemView = inflater.inflate(R.layout.latest_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.foodNameTV.setText(arrFav.get(position).getHeading());
        // Appending "" makes the argument a String whatever the getter returns, so setText takes
        // it as text and never as a resource id.
        holder.favTV.setText(arrFav.get(position).getFavCountStr() + "");
        holder.viewCountTV.setText(arrFav.get(position).getViewsStr() + "");
        holder.authorName.setText(arrFav.get(position).getAuthorName());

        // Only the value 1 shows the filled heart; any other value shows the outline.
        if(arrFav.get(position).getIsFav() == 1){
            holder.favImg.setImageResource(R.mipmap.list_item_like_s);
        }else{
            holder.favImg.setImageResource(R.mipmap.list_item_like);
        }

        //For Image Recipe
        if (arrFav.get(position).getImagePath() != null &&
                !arrFav.get(position).getImagePath().equalsIgnoreCase("null") &&
                !arrFav.get(position).getImagePath().equals("")) {
            // The path is split on "/" and only the second piece is added to the base URLs; for
            // example "images/cake.jpg" gives "cake.jpg". A missing path, an empty one or the
            // literal text "null" shows the stub instead.
            String[] s = arrFav.get(position).getImagePath().split("/");
            // A path with no "/" gives one piece, so there is nothing to load and the stub is
            // shown.
            if (s.length > 1) {
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + s[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(holder.foodImg);
            } else {
                holder.foodImg.setImageResource(R.mipmap.ic_stub);
            }
        } else {
            holder.foodImg.setImageResource(R.mipmap.ic_stub);
        }

        //For Author's Profile Picture
        if (arrFav.get(position).getAuthorProfilePic() != null &&
                !arrFav.get(position).getAuthorProfilePic().equals("") &&
                !arrFav.get(position).getAuthorProfilePic().equalsIgnoreCase("null")) {
            String[] s = arrFav.get(position).getAuthorProfilePic().split("/");
            if (s.length > 1) {
                // Same rule as the recipe image, but a row with no usable picture shows
                // default_pic, while ic_stub is shown only during loading or after a failed load.
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + s[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(holder.authorImg);
            } else {
                holder.authorImg.setImageResource(R.mipmap.default_pic);
            }
        } else {
            holder.authorImg.setImageResource(R.mipmap.default_pic);
        }

        // Listeners are set again on each bind and read the position from the tag, so a recycled
        // holder acts on the item it now shows.
        holder.authorImg.setTag(position);
        holder.authorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                Activity_Start.authorDetails(context, arrFav.get(pos).getAuthorId(), arrFav.get(pos).getAuthorName(), "", 0);
            }
        });

        holder.authorName.setTag(position);
        holder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                Activity_Start.authorDetails(context, arrFav.get(pos).getAuthorId(), arrFav.get(pos).getAuthorName(), "", 0);
            }
        });

        holder.favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too soon after the last accepted one are dropped, which keeps a
                // double tap from sending two favourite requests.
                if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The row's own views are passed so the listener can change the icon, count and
                // progress bar of this row directly.
                mOnDataSubmitListener.onDataSubmitted(position, holder.favImg,holder.favTV,holder.fav_favProgressBar);
            }
        });

        holder.foodNameTV.setTag(position);
        holder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Returning true consumes the long press, so the title's click listener does not
                // also open the recipe.
                int pos = (Integer) view.getTag();
                Utils.copyRecipeLink(context, arrFav.get(pos).getHeading(), arrFav.get(pos).getRecipeId());

                return true;
            }
        });
        holder.foodNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // The same timestamp is checked here as for favourite taps, so a title tap right
                // after a card or favourite tap is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Activity_Start.recipe(context, arrFav.get(pos).getRecipeId(), arrFav.get(pos).getHeading(), 0);

            }
        });

        holder.recipeListCV.setTag(position);
        // A tap anywhere on the card opens the same recipe screen as a tap on the title.
        holder.recipeListCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Activity_Start.recipe(context, arrFav.get(pos).getRecipeId(), arrFav.get(pos).getHeading(), 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrFav.size();
    }

    /**
     * Replaces all items and redraws every row; delete is used for single removals instead.
     */
    public void changeData(ArrayList<BeanRecipes> arrFav){
        this.arrFav.clear();
        this.arrFav.addAll(arrFav);
        notifyDataSetChanged();
    }

    /**
     * For View
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CardView recipeListCV;
        ImageView foodImg,authorImg,favImg;
        TextView foodNameTV,viewCountTV,authorName,favTV;
        LinearLayout favLayout,fav_foodNameLayout;
        ProgressBar fav_favProgressBar;

        /**
         * Views are looked up once per inflated row and the four text views get the regular font;
         * as an inner class it reads the adapter's type field, which the constructor has already
         * set before any holder is created.
         */
        public MyViewHolder(View view) {
            super(view);
            recipeListCV = (CardView) view.findViewById(R.id.recipeListCV);

            foodImg = (ImageView) view.findViewById(R.id.foodImg);
            authorImg = (ImageView)view.findViewById(R.id.authorImg);

            foodNameTV = (TextView) view.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);

            favTV = (TextView) view.findViewById(R.id.latest_NoOfFavTV);
            favTV.setTypeface(type);

            authorName = (TextView)view.findViewById(R.id.authorNameTV);
            authorName.setTypeface(type);

            viewCountTV = (TextView) view.findViewById(R.id.viewCountTV);
            viewCountTV.setTypeface(type);

            favImg = (ImageView) view.findViewById(R.id.latest_favImg);
            favLayout = (LinearLayout) view.findViewById(R.id.latest_favLayout);
            fav_favProgressBar = (ProgressBar) view.findViewById(R.id.latest_favProgressBar);
            fav_foodNameLayout = (LinearLayout) view.findViewById(R.id.latest_foodNameLayout);


        }

    }

    /**
     * Callback for a tap on the favourite button of an item
     */
    public interface OnDataSubmitListener {
        /**
         * The position is the value from the last bind of the row, and the views belong to that
         * row's holder.
         */
        public void onDataSubmitted(int position, ImageView favImg,TextView favTV, ProgressBar favProgressBar);

    }

    /**
     * Set Listener
     * @param mOnDataSubmitListener
     */
    public void setOnDataSubmitListener(OnDataSubmitListener mOnDataSubmitListener){
        this.mOnDataSubmitListener = mOnDataSubmitListener;
    }
}
