/*
 * Shows the user's uploaded recipes as a paginated list that ends in a blank BeanRecipes
 * placeholder. That placeholder acts as a loading footer. The constructor adds the footer only
 * when the first list is non-empty. changeData drops the last entry before appending a page and
 * then appends a fresh footer, while clearData empties everything, footer included.
 * changeLoadingStatus decides whether the footer shows a progress bar. Real rows show the heading,
 * status, an optional HTML comment and a medium image. Taps open recipe details, throttled by a
 * shared timestamp, and a long press copies the link of a published recipe.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class MyUploadsRecyclerAdapter extends RecyclerView.Adapter<MyUploadsRecyclerAdapter.MyViewHolder>
{

    private final Activity context;
    ArrayList<BeanRecipes> arrItems = new ArrayList<>();
    Typeface type, type_bold, type_italic;
    LayoutInflater inflater;
    Boolean isLoggedInFlag, loadingFlag;
    String userName, accessToken;
    SharedPreferences sharedpreferences;
    /**
     * Shared by both tap listeners on every row, so a second tap anywhere within
     * Constants.clickWaitingTime milliseconds of the last accepted one is ignored.
     */
    private long mLastClickTime = 0;

    public MyUploadsRecyclerAdapter(Activity _context, ArrayList<BeanRecipes> _arrItems,
                                    Boolean isLoggedInFlag, String userName, String accessToken)
    {
        this.context = _context;
        this.arrItems.addAll(_arrItems);
        // No footer is added to an empty first list, so an empty result shows no spinner row.
        if (this.arrItems.size() > 0)
        {
            this.arrItems.add(new BeanRecipes());
        }
        this.isLoggedInFlag = isLoggedInFlag;
        this.userName = userName;
        this.accessToken = accessToken;
        type = Typeface.createFromAsset(_context.getAssets(),
                "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(_context.getAssets(),
                "font/Lato-Bold.ttf");
        type_italic = Typeface.createFromAsset(_context.getAssets(),
                "font/Lato-Italic.ttf");
        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer starts in loading state and shows the progress bar until
        // changeLoadingStatus(false) is called.
        loadingFlag = true;
    }

    /**
     * Also removes the footer. The next changeData then finds size 0, removes nothing, and adds a
     * new footer after the page.
     */
    public void clearData()
    {
        arrItems.clear();
        notifyDataSetChanged();
    }

    public void changeData(ArrayList<BeanRecipes> arrItems_)
    {
        // Drop the trailing loading placeholder before appending, then add a new one at the end
        if (arrItems.size() > 0)
        {
            // Assumes the last entry is the footer. For example, 10 recipes plus the footer make
            // 11 entries; adding a page of 10 removes index 10, grows the list to 20, then adds a
            // footer for 21.
            arrItems.remove(arrItems.size() - 1);
        }

        this.arrItems.addAll(arrItems_);

        BeanRecipes recipe = new BeanRecipes();
        arrItems.add(recipe);

        notifyDataSetChanged();
    }

    public void changeLoadingStatus(Boolean loadingFlag)
    {
        // Calls no notify method, so the footer's progress bar changes only the next time that row
        // is bound.
        this.loadingFlag = loadingFlag;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View taskView = inflater.inflate(R.layout.my_uploads_list_item, parent, false);
        return new MyViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // The last position is always treated as the footer, so its recipe card is hidden even if
        // the entry were real data.
        if(position == arrItems.size() - 1)
        {
            holder.recipeListCV.setVisibility(View.GONE);
            if (loadingFlag)
            {
                holder.paginationProgress.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.paginationProgress.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.recipeListCV.setVisibility(View.VISIBLE);
            // Hides a progress bar that may remain on a holder recycled from the footer position.
            holder.paginationProgress.setVisibility(View.GONE);
            holder.foodNameTV.setText(arrItems.get(position).getHeading());
            holder.statusTV.setText("Status: " + arrItems.get(position).getStatus());

            // The comment is shown only when it is non-null, not "null" in any case, and not blank
            // after trimming. It is rendered as HTML.
            if (arrItems.get(position).getComment() != null &&
                    !arrItems.get(position).getComment().equalsIgnoreCase("null") && !(arrItems.get(position).getComment().trim()).equals(""))
            {
                holder.commentTV.setVisibility(View.VISIBLE);
                holder.commentTV.setText(Html.fromHtml(arrItems.get(position).getComment()));
            }
            else
            {
                holder.commentTV.setVisibility(View.GONE);
            }
            if (arrItems.get(position).getImagePath() != null && !arrItems.get(position).getImagePath().equals("") &&
                    !arrItems.get(position).getImagePath().equalsIgnoreCase("null"))
            {
                String imgUrl = arrItems.get(position).getImagePath();
                // Only the segment after the first "/" is used. For example, "uploads/abc.jpg"
                // gives "abc.jpg", which is appended to the image base URL and the medium-image
                // path. A path with no "/" splits into one element, so the stub is shown instead.
                String[] path = imgUrl.split("/");
                if (path.length > 1)
                {
                    Picasso
                            .with(context)
                            .load(URLS.IMAGE_BASE_URL + URLS.GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + path[1])
                            .placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub)
                            .into(holder.foodImg);
                }
                else
                {
                    holder.foodImg.setImageResource(R.mipmap.ic_stub);
                }
            }
            else
            {
                holder.foodImg.setImageResource(R.mipmap.ic_stub);
            }

            // The position is stored as a tag on both the name and the card, so each listener
            // reads the index from the tapped view.
            holder.foodNameTV.setTag(position);
            holder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    int intPosition = (int) view.getTag();
                    // getStatus must be non-null here. Only a status equal to
                    // Constants.RECIPE_STATUS_PUBLISHED, ignoring case, copies a link; any other
                    // status is shown in a toast.
                    if (arrItems.get(intPosition).getStatus().equalsIgnoreCase(Constants.RECIPE_STATUS_PUBLISHED))
                        Utils.copyRecipeLink(context, arrItems.get(intPosition).getHeading(), arrItems.get(intPosition).getRecipeId());
                    else
                        Toast.makeText(context, "Recipe is " + arrItems.get(intPosition).getStatus(), Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so the name's click listener does
                    // not also fire afterwards.
                    return true;
                }
            });


            holder.foodNameTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int intPosition = (int) view.getTag();
                    // Throttles taps: a tap is dropped if less than Constants.clickWaitingTime has
                    // passed since the last accepted tap on any row.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime)
                    {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Activity_Start.recipeDetailsMyUploads(context, arrItems.get(intPosition).getRecipeId(), false);
                }
            });
            holder.recipeListCV.setTag(position);
            holder.recipeListCV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int intPosition = (int) view.getTag();
                    if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime)
                    {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Activity_Start.recipeDetailsMyUploads(context, arrItems.get(intPosition).getRecipeId(), false);
                }
            });
        }

    }

    @Override
    public int getItemCount()
    {
        // Includes the footer entry, so the count is one more than the number of recipes once a
        // footer exists.
        return arrItems.size();
    }

    /**
     * Holds the views for both a recipe card and the pagination progress bar, because the footer
     * and the recipe rows share one layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {

        ImageView foodImg, vegOrNonvegImg;
        TextView foodNameTV, commentTV, statusTV;
        CardView recipeListCV;
        ProgressBar paginationProgress;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            recipeListCV = (CardView) itemView.findViewById(R.id.recipeListCV);
            foodImg = (ImageView) itemView.findViewById(R.id.foodImg);
            foodNameTV = (TextView) itemView.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);
            commentTV = (TextView) itemView.findViewById(R.id.commentTV);
            commentTV.setTypeface(type_italic);
            statusTV = (TextView) itemView.findViewById(R.id.statusTV);
            statusTV.setTypeface(type_bold);
            vegOrNonvegImg = (ImageView) itemView.findViewById(R.id.veg_or_nogvegImg);
            paginationProgress = (ProgressBar) itemView.findViewById(R.id.progressent);
        }
    }
}
