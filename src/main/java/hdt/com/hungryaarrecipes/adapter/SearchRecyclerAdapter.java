/*
 * Shows paged recipe search results, with a final footer row that holds a loading spinner.
 * changeData appends each page: it drops the previous last entry, adds the new results, then
 * appends an empty BeanRecipes, which becomes the footer. onBindViewHolder renders whatever entry
 * is last as that footer, hides its card, and shows the spinner while loadingFlag is true. The
 * other rows show the recipe name, view count, author and two images, and tapping the name or card
 * opens the recipe through Activity_Start. The list belongs to each instance and is filled from
 * the constructor argument without a footer.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class SearchRecyclerAdapter extends RecyclerView.Adapter<SearchRecyclerAdapter.MyViewHolder> {

    private final Activity context;
    LayoutInflater inflater;
    /**
     * Owned by this instance. After changeData, the final entry is always the empty footer
     * placeholder.
     */
    ArrayList<BeanRecipes> arrSearch = new ArrayList<>();
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;
    /**
     * Starts true, so the footer shows a spinner until changeLoadingStatus(false) is called.
     */
    boolean loadingFlag;

    public SearchRecyclerAdapter(Activity c, ArrayList<BeanRecipes> arrSearch) {

        context = c;
        // The initial entries get no placeholder appended, yet onBindViewHolder still renders the
        // last of them as the footer.
        this.arrSearch.addAll(arrSearch);
        type = Typeface.createFromAsset(c.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(c.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Removes one entry and plays the removal animation at that position.
     */
    public void delete(int position) {
        arrSearch.remove(position);
        notifyItemRemoved(position);
        // The rows after it are bound again, so their position tags follow.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * This only stores the flag and sends no notification. A footer that is already on screen
     * keeps its spinner state until it is bound again.
     */
    public void changeLoadingStatus(Boolean flag) {
        loadingFlag = flag;
    }


    public BeanRecipes getItem(int position) {
        return arrSearch.get(position);
    }

    // The last entry is an empty placeholder that shows the pagination footer
    public void changeData(ArrayList<BeanRecipes> searchResults) {
        // For example, 10 results plus the footer make 11 entries. A new page of 10 removes the
        // footer (10), adds the page (20), then appends a new footer (21).
        if (arrSearch.size() > 0)
            arrSearch.remove(arrSearch.size() - 1);
        arrSearch.addAll(searchResults);
        BeanRecipes beanRecipes = new BeanRecipes();
        arrSearch.add(beanRecipes);
        notifyDataSetChanged();
    }

    /**
     * Sends no notification. An emptied list also has no footer, so the next changeData skips the
     * removal step.
     */
    public void clearArray() {
        arrSearch.clear();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View cellView = inflater.inflate(R.layout.search_list_item, parent, false);
        return new MyViewHolder(cellView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView allRecipeImg, authorImg;
        CardView searchCV;
        TextView allRecipeNameTV, authorNameTV, noOfViewsTV;
        ProgressBar paginationProgress;

        public MyViewHolder(View itemView) {
            super(itemView);
            allRecipeImg = (ImageView) itemView.findViewById(R.id.allRecipeImg);
            allRecipeNameTV = (TextView) itemView.findViewById(R.id.allRecipeNameTV);
            allRecipeNameTV.setTypeface(type_bold);
            authorImg = (ImageView) itemView.findViewById(R.id.authorImg);
            authorNameTV = (TextView) itemView.findViewById(R.id.authorNameTV);
            authorNameTV.setTypeface(type);
            noOfViewsTV = (TextView) itemView.findViewById(R.id.noOfViewsTV);
            noOfViewsTV.setTypeface(type);
            searchCV = (CardView) itemView.findViewById(R.id.searchCV);
            paginationProgress = (ProgressBar) itemView.findViewById(R.id.progressent);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The last position is the placeholder, whose fields are empty, so none of them are read
        // here.
        if (position == arrSearch.size() - 1) {
            holder.searchCV.setVisibility(View.GONE);
            if (loadingFlag)
                holder.paginationProgress.setVisibility(View.VISIBLE);
            else
                holder.paginationProgress.setVisibility(View.GONE);
        } else {
            holder.searchCV.setVisibility(View.VISIBLE);
            holder.paginationProgress.setVisibility(View.GONE);
            holder.allRecipeNameTV.setText(arrSearch.get(position).getHeading());
            holder.noOfViewsTV.setText("" + arrSearch.get(position).getViews());
            holder.authorNameTV.setText(arrSearch.get(position).getAuthorName());

            // Blank, null, or "null" in any letter case shows the stub image. Unlike the author
            // check below, this test trims the value first.
            if (arrSearch.get(position).getImagePath() == null || arrSearch.get(position).getImagePath().trim().equals("") || arrSearch.get(position).getImagePath().equalsIgnoreCase("null"))
                holder.allRecipeImg.setImageResource(R.mipmap.ic_stub);
            else {
                // The same rule as for avatars applies: only the segment after the first slash is
                // added to the small recipe-image base URL.
                String[] imageName = (arrSearch.get(position).getImagePath()).split("/");
                if (imageName.length > 1) {
                    Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL + imageName[1]).
                            placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(holder.allRecipeImg);
                } else
                    holder.allRecipeImg.setImageResource(R.mipmap.ic_stub);
            }

            if (arrSearch.get(position).getAuthorProfilePic() == null || arrSearch.get(position).getAuthorProfilePic().equals("") || arrSearch.get(position).getAuthorProfilePic().equalsIgnoreCase("null"))
                holder.authorImg.setImageResource(R.mipmap.default_pic);
            else {
                String[] imageName = (arrSearch.get(position).getAuthorProfilePic()).split("/");
                if (imageName.length > 1) {
                    Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + imageName[1]).
                            placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(holder.authorImg);
                } else
                    holder.authorImg.setImageResource(R.mipmap.default_pic);
            }

            // Both handlers below read the row position back from this tag, so it has to be set
            // before they can fire.
            holder.allRecipeNameTV.setTag(position);

            holder.allRecipeNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = (int) view.getTag();
                    // A long press on the title copies a link to the recipe, built by
                    // Utils.copyRecipeLink from its heading and id.
                    Utils.copyRecipeLink(context, arrSearch.get(position).getHeading(), arrSearch.get(position).getRecipeId());
                    return true;
                }
            });

            holder.allRecipeNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    // Tapping the title opens the same recipe screen, with the same arguments, as
                    // tapping the card.
                    Activity_Start.recipe(context, arrSearch.get(position).getRecipeId(), arrSearch.get(position).getHeading(), 0);
                }
            });
        }

        // This is set outside the footer check, so the footer row's avatar is tagged and given a
        // listener too.
        holder.authorImg.setTag(position);
        holder.authorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (arrSearch.get(position).getAuthorProfilePic() == null || arrSearch.get(position).getAuthorProfilePic().equals("null") || arrSearch.get(position).getAuthorProfilePic().equals("")) {
                    Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                } else {
                    // The popup receives the stored path rather than the small-image URL loaded
                    // above.
                    openImgPopUp(arrSearch.get(position).getAuthorProfilePic());
                }
            }
        });

        holder.searchCV.setTag(position);
        holder.searchCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                Activity_Start.recipe(context, arrSearch.get(position).getRecipeId(), arrSearch.get(position).getHeading(), 0);
            }
        });
    }

    public void openImgPopUp(String imageURL) {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        Large_ImagePopup imgPopup = new Large_ImagePopup();
        imgPopup.setArguments(bundle);
        imgPopup.show((context).getFragmentManager(), null);
    }

    @Override
    public int getItemCount() {
        // The count includes the footer placeholder once changeData has added one.
        return arrSearch.size();
    }
}
