/*
 * Binds a paginated RecyclerView of recipe video cards, where the last list entry is never drawn
 * as a card but as a footer holding only a progress bar, shown while loadingFlag is true.
 * changeData keeps that shape by dropping the current last entry, appending the new page and
 * adding a fresh empty BeanRecipes as the footer. Other rows show the heading, view count,
 * duration, a recipe image and a video thumbnail loaded through Picasso with a stub fallback.
 * Their click handlers read the row position from view tags and open the recipe, the image, or the
 * video. The login flag and credentials are only stored by the code here.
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

public class VideosRecyclerAdapter extends RecyclerView.Adapter<VideosRecyclerAdapter.MyViewHolder> {
    private final Activity context;
    ArrayList<BeanRecipes> arrLatest = new ArrayList<>();
    Typeface type, type_bold;
    String userName = "";
    String accessToken = "";
    String platform = "";
    LayoutInflater inflater;
    /**
     * Shared by every row, so a thumbnail tap anywhere within Constants.clickWaitingTime of the
     * last accepted one is dropped.
     */
    private long mLastClickTime = 0;
    /**
     * The footer's progress bar is visible from construction until changeLoadingStatus(false).
     */
    boolean isLoggedInFlag = false, loadingFlag = false;

    public VideosRecyclerAdapter(Activity context, ArrayList<BeanRecipes> arrLatest, String userName, String accessToken, boolean isLoggedInFlag, String platform) {
        this.context = context;
        this.arrLatest.addAll(arrLatest);

        type = Typeface.createFromAsset(this.context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(this.context.getAssets(), "font/Lato-Bold.ttf");

        this.userName = userName;
        this.accessToken = accessToken;
        this.isLoggedInFlag = isLoggedInFlag;
        this.platform = platform;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag=true;
    }


    /**
     * With [A, B, footer] and a new page [C, D], the result is [A, B, C, D, footer]. On an empty
     * list nothing is removed first, so the new page keeps its last item and gets a footer after
     * it.
     */
    public void changeData(ArrayList<BeanRecipes> arrLatest) {
        if(this.arrLatest.size()>0)
        this.arrLatest.remove(this.arrLatest.size() - 1);
        this.arrLatest.addAll(arrLatest);
        BeanRecipes recipes = new BeanRecipes();
        this.arrLatest.add(recipes);
        notifyDataSetChanged();
    }

    /**
     * No notify is sent, so the footer's progress bar only changes the next time that row is
     * bound.
     */
    public void changeLoadingStatus(Boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
    }

    public void changeLoginflag(boolean isLoggedInFlag) {
        this.isLoggedInFlag = isLoggedInFlag;
    }

    public void updateCredentials(String userName, String accessToken) {
        this.userName = userName;
        this.accessToken = accessToken;
    }

    /**
     * Removing the last index drops the footer, after which the last real recipe is drawn as the
     * footer instead.
     */
    public void delete(int position) {
        arrLatest.remove(position);
        notifyItemRemoved(position);
        // The rows after it are bound again, so their position tags follow.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.video_link_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The last position is the footer: its card is hidden and only the progress bar may show.
        if (position == arrLatest.size() - 1) {
            holder.recipeListCV.setVisibility(View.GONE);
            if(loadingFlag)
            holder.paginationProgress.setVisibility(View.VISIBLE);
            else
                holder.paginationProgress.setVisibility(View.GONE);
        } else {
            holder.recipeListCV.setVisibility(View.VISIBLE);
            holder.paginationProgress.setVisibility(View.GONE);


            holder.foodNameTV.setText(arrLatest.get(position).getHeading());

            holder.viewsCountTV.setText(arrLatest.get(position).getVideoViewsCount());
            holder.durationTV.setText(arrLatest.get(position).getVideoDuration());

            // A null, blank, or literal "null" path counts as no image, and the stub is shown. A
            // recycled row may still be loading its earlier recipe's image, which would cover the
            // stub, so that request is cancelled first.
            Picasso.with(context).cancelRequest(holder.foodImg);
            if (arrLatest.get(position).getImagePath() != null && !arrLatest.get(position).getImagePath().trim().equals("") && !arrLatest.get(position).getImagePath().equalsIgnoreCase("null")) {
                // A path such as "recipes/abc.jpg" splits into ["recipes", "abc.jpg"], and only
                // "abc.jpg" is appended after the base and small-image URLs. A path with no "/"
                // shows the stub.
                String[] arrImage = arrLatest.get(position).getImagePath().split("/");

                if (arrImage.length > 1)

                {
                    Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL + arrImage[1])
                            .placeholder(R.mipmap.ic_stub)
                            .error(R.mipmap.ic_stub)
                            .into(holder.foodImg);
                } else
                    holder.foodImg.setImageResource(R.mipmap.ic_stub);

            } else {
                holder.foodImg.setImageResource(R.mipmap.ic_stub);
            }


            // Cancelled for the same reason as the recipe image; here the whole thumbnail path is
            // appended to the base URL.
            Picasso.with(context).cancelRequest(holder.youtubeThumbnailView);
            if (arrLatest.get(position).getVideoThumbnail() != null && !arrLatest.get(position).getVideoThumbnail().trim().equals("") && !arrLatest.get(position).getVideoThumbnail().equalsIgnoreCase("null")) {

                Picasso.with(context).load(URLS.IMAGE_BASE_URL+arrLatest.get(position).getVideoThumbnail())
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(holder.youtubeThumbnailView);

            }else
                holder.youtubeThumbnailView.setImageResource(R.mipmap.ic_stub);


            // Handlers read the position from the tag at click time, and the tag is rewritten on
            // every bind, so after delete the rebound rows act on their new positions.
            holder.foodNameTV.setTag(position);
            holder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {

                    // A long press copies the recipe link built from its heading and id, and
                    // consumes the event so no normal click follows.
                    int tagPosition=(int)v.getTag();

                    Utils.copyRecipeLink(context,arrLatest.get(tagPosition).getHeading(),arrLatest.get(tagPosition).getRecipeId());
                    return true;
                }
            });

            holder.foodNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    int tagPosition = (int)v.getTag();
                    Activity_Start.recipe(context,arrLatest.get(tagPosition).getRecipeId(),arrLatest.get(tagPosition).getHeading(),0);
                }
            });




            holder.youtubeThumbnailView.setTag(position);
            holder.youtubeThumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    int tagPosition = (int) v.getTag();

                    // Taps are dropped while less than clickWaitingTime has passed since the last
                    // accepted tap; only accepted taps move mLastClickTime.
                    if ((SystemClock.elapsedRealtime() - mLastClickTime) < Constants.clickWaitingTime) {
                        return;
                    }

                    mLastClickTime = SystemClock.elapsedRealtime();

                    // For a link ending in "embed/XYZ", "XYZ" is passed to the player; a link
                    // without "embed/" does nothing.
                    String[] videoLinkArray = arrLatest.get(tagPosition).getVideoLink().split("embed/");

                    if (videoLinkArray.length>1)
                    {
                        Activity_Start.playYoutubeVideo(context,videoLinkArray[1]);
                    }
                }
            });

            holder.foodImg.setTag(position);
            holder.foodImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int tagPosition = (int) v.getTag();
                    // Tapping a row with no usable image does nothing; otherwise the full path,
                    // not the split part, is opened.
                    if (arrLatest.get(tagPosition).getImagePath() == null || arrLatest.get(tagPosition).getImagePath().trim().equals("") || arrLatest.get(tagPosition).getImagePath().equalsIgnoreCase("null")) {

                    } else {
                        Activity_Start.imageDetails(context, arrLatest.get(tagPosition).getImagePath(),"");
                    }

                }
            });

            holder.videoTitleLayout.setTag(position);
            // Tapping the title area opens the recipe exactly as tapping the name does.
            holder.videoTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int tagPosition = (int) v.getTag();

                    Activity_Start.recipe(context,arrLatest.get(tagPosition).getRecipeId(),arrLatest.get(tagPosition).getHeading(),0);
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        return arrLatest.size();

    }

    /**
     * An inner class, so each holder can apply the adapter's typefaces once, when the row is
     * created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView foodNameTV, viewsCountTV, durationTV;
        ImageView foodImg, youtubeThumbnailView;
        CardView recipeListCV;
        ProgressBar paginationProgress;
        LinearLayout videoTitleLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            recipeListCV = (CardView) itemView.findViewById(R.id.recipeListCV);
            foodImg = (ImageView) itemView.findViewById(R.id.foodImg);
            foodNameTV = (TextView) itemView.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type_bold);

            viewsCountTV = (TextView) itemView.findViewById(R.id.viewsCountTV);
            viewsCountTV.setTypeface(type);

            durationTV = (TextView) itemView.findViewById(R.id.durationTV);
            durationTV.setTypeface(type);

            paginationProgress = (ProgressBar) itemView.findViewById(R.id.progressent);
            youtubeThumbnailView = (ImageView) itemView.findViewById(R.id.youtubeThumbnailView);
            videoTitleLayout = (LinearLayout) itemView.findViewById(R.id.videoTitleLayout);
        }
    }
}
