/*
 * Feeds a RecyclerView with notification rows. Each row is a card with a heading, a parsed date
 * and an image chosen by the notification's numeric type, and the list ends with one extra row
 * that shows only a pagination progress bar. The caller pages data in through changeData, which
 * removes the previous last entry, appends the new page and then appends an empty footer bean.
 * changeLoadingStatus turns the footer's spinner on or off. onBindViewHolder treats the last list
 * index as that footer and binds every other index as a card. Tapping a card opens a recipe or
 * author screen, or for type 4 builds a promotion dialog through promotionAlert; these paths cast
 * the context to Activity.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.NotificationBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.MyViewHolder> {

    private final Context context;
    /**
     * The adapter's own list, filled by addAll, so later adds to or removals from the caller's
     * list do not change what is shown; its last entry is always rendered as the footer row.
     */
    ArrayList<NotificationBean> arrNotification = new ArrayList<>();
    String notificationTime, notificationDate, userName, accessToken;
    /**
     * Loaded once from assets in the constructor and reused by every view holder and dialog
     * instead of being read from assets on each bind.
     */
    Typeface regularTypeface, boldTypeface;
    LayoutInflater inflater;
    /**
     * Whether the footer row shows its progress bar; starts true.
     */
    boolean loadingFlag;

    public NotificationRecyclerAdapter(Context context, ArrayList<NotificationBean> arryList, String userName,
                                       String accessToken) {
        this.context = context;
        // Only the given entries are added here, with no footer bean, so until changeData runs the
        // last given notification sits in the footer position and its card is hidden.
        this.arrNotification.addAll(arryList);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        this.userName = userName;
        this.accessToken = accessToken;
        // Fetched once and used by onCreateViewHolder for every row.
        inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Removes the entry at pos and animates only that row; an out-of-range pos throws from
     * ArrayList.remove, and removing the last index removes the footer bean.
     */
    public void delete(int pos) {
        arrNotification.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Only stores the flag and makes no notify call, so the footer's spinner changes only when
     * that row is next bound, for example after changeData or a scroll; a null Boolean throws on
     * unboxing.
     */
    public void changeLoadingStatus(Boolean flag){
        loadingFlag = flag;
    }

    /**
     * Appends one page. Example: 10 notifications plus the footer make 11 entries; a page of 5
     * drops the footer (10), adds the 5 (15) and adds a fresh footer (16). An empty page still
     * leaves a footer, and a null list throws from addAll.
     */
    public void changeData(ArrayList<NotificationBean> arrList) {

        // The last entry is an empty bean that stands for the pagination row
        if(arrNotification.size() > 0)
            arrNotification.remove(arrNotification.size()-1);

        arrNotification.addAll(arrList);

        NotificationBean footerItem = new NotificationBean();
        arrNotification.add(footerItem);

        // A full refresh, since the removed footer and the inserted rows both shift positions.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View notificationLayout = inflater.inflate(R.layout.notification_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(notificationLayout);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both visibilities are set in each branch because a holder that showed the footer may be
        // recycled for a card, and the reverse.
        if (position == arrNotification.size()-1){
            holder.notificationCV.setVisibility(View.GONE);
            if(loadingFlag)
                holder.paginationProgress.setVisibility(View.VISIBLE);
            else
                holder.paginationProgress.setVisibility(View.GONE);
        }
        else {
            holder.notificationCV.setVisibility(View.VISIBLE);
            holder.paginationProgress.setVisibility(View.GONE);
            NotificationBean notificationObject = arrNotification.get(position);
            holder.notificationHeaderTV.setText(notificationObject.getNotification());
            holder.notificationDateTV.setText(Utils.parseDate(notificationObject.getUploadDate()));

            // Picks the image source by type. Types 0 to 3 keep only the second "/"-separated
            // segment of the path, so "x/pic.jpg" gives "pic.jpg", and join it to a small recipe
            // base for type 0 or a small profile base for types 1 to 3. Type 4 and all other
            // values append the whole path to the image base. Picasso shows ic_stub while loading
            // and on failure.
            switch (arrNotification.get(position).getType()) {
                case 0:
                    // Type 0 trims before the empty check, so a blank path also falls back to
                    // ic_stub, as does a path with no "/".
                    if (notificationObject.getImagePath() != null && !notificationObject.getImagePath().trim().equals("") &&
                            !notificationObject.getImagePath().equalsIgnoreCase("null")) {
                        String[] array = notificationObject.getImagePath().split("/");
                        if (array.length > 1)
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL + array[1])
                                    .placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub)
                                    .into(holder.notificationImg);
                        else
                            holder.notificationImg.setImageResource(R.mipmap.ic_stub);
                    } else
                        holder.notificationImg.setImageResource(R.mipmap.ic_stub);

                    break;

                // Type 1 falls back to default_pic when the path has no "/", but to ic_stub when
                // it is null, empty or "null".
                case 1:
                    if (notificationObject.getImagePath() != null && !notificationObject.getImagePath().equals("") &&
                            !notificationObject.getImagePath().equalsIgnoreCase("null")) {
                        String[] array = notificationObject.getImagePath().split("/");
                        if (array.length > 1)
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + array[1])
                                    .placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub)
                                    .into(holder.notificationImg);
                        else
                            holder.notificationImg.setImageResource(R.mipmap.default_pic);
                    } else
                        holder.notificationImg.setImageResource(R.mipmap.ic_stub);

                    break;
                // Types 2 and 3 use default_pic for both fallbacks.
                case 2:
                    if (notificationObject.getImagePath() != null && !notificationObject.getImagePath().equals("") &&
                            !notificationObject.getImagePath().equalsIgnoreCase("null")) {
                        String[] array = notificationObject.getImagePath().split("/");
                        if (array.length > 1)
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + array[1])
                                    .placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub)
                                    .into(holder.notificationImg);
                        else
                            holder.notificationImg.setImageResource(R.mipmap.default_pic);
                    } else
                        holder.notificationImg.setImageResource(R.mipmap.default_pic);

                    break;
                case 3:
                    if (notificationObject.getImagePath() != null && !notificationObject.getImagePath().equals("") &&
                            !notificationObject.getImagePath().equalsIgnoreCase("null")) {
                        String[] array = notificationObject.getImagePath().split("/");
                        if (array.length > 1)
                            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + array[1])
                                    .placeholder(R.mipmap.ic_stub)
                                    .error(R.mipmap.ic_stub)
                                    .into(holder.notificationImg);
                        else
                            holder.notificationImg.setImageResource(R.mipmap.default_pic);
                    } else
                        holder.notificationImg.setImageResource(R.mipmap.default_pic);

                    break;

                case 4:
                    // Here "null" is compared case-sensitively, unlike types 0 to 3, so a path of
                    // "NULL" is loaded as a path.
                    if (notificationObject.getImagePath() != null && !notificationObject.getImagePath().equals("") &&
                            !notificationObject.getImagePath().equals("null")) {
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + notificationObject.getImagePath())
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder.notificationImg);
                    } else
                        holder.notificationImg.setImageResource(R.mipmap.ic_stub);

                    break;
                // Same code as type 4, used for every type value without its own case.
                default:
                    if (notificationObject.getImagePath() != null && !notificationObject.getImagePath().equals("") &&
                            !notificationObject.getImagePath().equals("null")) {
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + notificationObject.getImagePath())
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(holder.notificationImg);
                    } else
                        holder.notificationImg.setImageResource(R.mipmap.ic_stub);
            }
        }

        // Set on every bind, replacing the listener left from the holder's previous position; the
        // footer's card is GONE, so it cannot be tapped.
        holder.notificationCV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reads the holder's current adapter position rather than the bound one, which
                // goes stale once delete shifts rows; NO_POSITION means the row is being removed
                // or is not laid out yet.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Type 1, and any value other than 0, 2, 3 and 4, does nothing on tap. Types 0 and
                // 3 both open the recipe screen and differ only in the last argument (0 or 1).
                // These calls cast context to Activity, which throws ClassCastException for any
                // other kind of context.
                switch (arrNotification.get(position).getType()) {
                    case 0:
                        Activity_Start.recipe((Activity) context,
                                arrNotification.get(position).getTargetId(),
                                arrNotification.get(position).getUrlHeading(), 0);

                        break;

                    case 2:
                        Activity_Start.authorDetails((Activity) context,
                                arrNotification.get(position).getTargetId(), arrNotification.get(position).getTargetFirstName(),
                                arrNotification.get(position).getTargetUserEmail(), 0);

                        break;

                    case 3:
                        Activity_Start.recipe((Activity) context,
                                arrNotification.get(position).getTargetId(), arrNotification.get(position).getUrlHeading(), 1);

                        break;

                    case 4:
                        // Passes gcmType 4, so the website link stays hidden, and passes the
                        // target id in the url slot.
                        promotionAlert(arrNotification.get(position).getNotification(),
                                arrNotification.get(position).getImagePath(),
                                arrNotification.get(position).getDescription(), 4,
                                arrNotification.get(position).getTargetId());
                        break;
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call, so nothing is reused between taps. The website link is
     * shown only when gcmType is 10.
     */
    public void promotionAlert(String heading, String imgUrl, String desc, int gcmType, final String url){
        final Dialog notificationDialog = new Dialog((Activity) context);
        notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is set.
        notificationDialog.setContentView(R.layout.dialog_promotion);

        TextView headingTV = (TextView) notificationDialog.findViewById(R.id.titleTV);
        headingTV.setTypeface(regularTypeface);
        TextView descriptionTV= (TextView) notificationDialog.findViewById(R.id.descriptionTV);
        descriptionTV.setTypeface(regularTypeface);
        ImageView productImg= (ImageView) notificationDialog.findViewById(R.id.itemImg);

        TextView linkTV = (TextView) notificationDialog.findViewById(R.id.visitWebsiteTV);
        linkTV.setTypeface(regularTypeface);

        TextView okayTV = (TextView) notificationDialog.findViewById(R.id.okayTV);
        okayTV.setTypeface(regularTypeface);

        headingTV.setText(heading);
        descriptionTV.setText(desc);
        if(gcmType == 10)
            linkTV.setVisibility(View.VISIBLE);
        else
            linkTV.setVisibility(View.GONE);

        // Same rule as type 4 rows: the whole path is appended to the image base, with ic_stub as
        // the fallback.
        if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + imgUrl)
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(productImg);
        }
        else
            productImg.setImageResource(R.mipmap.ic_stub);

        linkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first so it is gone before the browser intent launches;
                // Uri.parse does not validate the string, and startActivity throws
                // ActivityNotFoundException if no app handles the intent.
                notificationDialog.dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });


        okayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationDialog.dismiss();
            }
        });

        notificationDialog.show();
    }

    @Override
    public int getItemCount() {
        // The count includes the footer bean, so a list holding only the footer still reports one
        // row, and that row shows nothing but its spinner.
        return arrNotification.size();
    }

    /**
     * A non-static inner class, so it reads the adapter's typefaces; fonts are set once per holder
     * at creation rather than on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView notificationImg;
        TextView notificationHeaderTV, notificationDateTV;
        CardView notificationCV;
        ProgressBar paginationProgress;

        public MyViewHolder(View view) {
            super(view);

            notificationCV = (CardView) view.findViewById(R.id.notificationCV);
            // Every row layout carries both the card and the progress bar, and onBindViewHolder
            // shows one of them.
            paginationProgress = (ProgressBar) view.findViewById(R.id.progressent);

            notificationImg = (ImageView) view.findViewById(R.id.notificationImg);

            notificationHeaderTV = (TextView) view.findViewById(R.id.notificationHeaderTV);
            notificationHeaderTV.setTypeface(boldTypeface);

            notificationDateTV = (TextView) view.findViewById(R.id.notificationDateTV);
            notificationDateTV.setTypeface(regularTypeface);
        }
    }
}
