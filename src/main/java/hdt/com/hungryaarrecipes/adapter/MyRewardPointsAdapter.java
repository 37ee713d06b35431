/*
 * Shows a reward list in which position 0 is the user's points summary and every later position is
 * a redeemable reward. Every row uses the same layout, and each bind hides one section and shows
 * the other. Binding also wires the clicks: the image opens a detail screen, the how-to-earn link
 * switches the LandingScreen, and redeem first re-reads a phone-verified flag from
 * SharedPreferences. When that flag is true, confirmRedeemDialog asks for confirmation and passes
 * the reward's redeem master id to the listener set through setOnRedeemClickListener. Otherwise
 * the owning fragment's number entry dialog opens. The context must be an Activity for the image
 * click and a LandingScreen for the how-to-earn click, because both handlers cast it.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.RewardPoints;
import hdt.com.hungryaarrecipes.fragment.MyRewardPoints;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class MyRewardPointsAdapter extends RecyclerView.Adapter<MyRewardPointsAdapter.MyViewHolder>
{

    private final Context context;
    /**
     * The adapter's own list, filled by addAll in the constructor and in changeData, so later
     * changes to the caller's list do not change what is shown.
     */
    ArrayList<RewardPoints> arrItems = new ArrayList<>();
    String firstName;
    Typeface type, type_bold;
    LayoutInflater inflater;
    /**
     * Set from the constructor, but the redeem click overwrites it from SharedPreferences on every
     * tap, so the constructor value never decides a redeem.
     */
    boolean isVerifiedMobileNumber;
    SharedPreferences sharedpreferences;
    String phoneNo;
    MyRewardPoints fragment;
    /**
     * Stays null until setOnRedeemClickListener is called, and the dialog's OK handler calls it
     * directly, so it must be set before any redeem can be confirmed.
     */
    onRedeemClickListener mOnRedeemClickListener;

    public MyRewardPointsAdapter(Context _context, ArrayList<RewardPoints> _arrItems, String firstName, boolean isVerified,
                                 String phoneNo, MyRewardPoints fragment)
    {
        this.context = _context;
        this.arrItems.addAll(_arrItems);
        this.firstName = firstName;
        this.isVerifiedMobileNumber = isVerified;
        this.phoneNo = phoneNo;
        this.fragment = fragment;
        type = Typeface.createFromAsset(_context.getAssets(),
                "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(_context.getAssets(),
                "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Opened once here so each redeem tap can read the current "isPhoneVerified" value from
        // this preferences file.
        sharedpreferences = context.getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the whole list and triggers a full rebind, so the new list's first item becomes the
     * points summary row.
     */
    public void changeData(ArrayList<RewardPoints> arrItems_)
    {
        arrItems.clear();
        this.arrItems.addAll(arrItems_);
        notifyDataSetChanged();
    }

    public RewardPoints getItem(int position)
    {
        // Throws IndexOutOfBoundsException for a position outside the list, including any position
        // on an empty list.
        return arrItems.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View taskView = inflater.inflate(R.layout.my_reward_points_list_item, parent, false);
        return new MyViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // The first item is the user's own points summary; the rest are redeemable rewards
        if (position == 0)
        {
            // Holders are recycled between positions, so both branches set every section's
            // visibility explicitly. Otherwise a reused summary holder would keep summary views
            // visible on a reward row.
            holder.allRewardCV.setVisibility(View.GONE);
            holder.rewardpointlayout.setVisibility(View.VISIBLE);
            holder.myRewardCV.setVisibility(View.VISIBLE);
            holder.myRewardPointsNumberTV.setVisibility(View.VISIBLE);
            holder.myPointIfoTV.setText("Hello " + firstName + ", You have earned");
            holder.myRewardPointsTV.setText(Html.fromHtml("You have earned "));
            // The summary row reuses item 0's cut-off points as the user's total, so a value of
            // "450" is shown as "450 points".
            holder.myRewardPointsNumberTV.setText(arrItems.get(position).getCutOffPoints() + " points");
        }
        else
        {
            holder.myRewardCV.setVisibility(View.GONE);
            holder.rewardpointlayout.setVisibility(View.GONE);
            holder.allRewardCV.setVisibility(View.VISIBLE);
            holder.myRewardPointsNumberTV.setVisibility(View.GONE);
            holder.noOfPointsTV.setText(arrItems.get(position).getCutOffPoints() + " points");
            // The valid-till line is shown only when the value is non-null, non-empty and not the
            // literal text "null" in any case. The date text comes from Utils.parseDate.
            if (arrItems.get(position).getValidTill() != null && !(arrItems.get(position).getValidTill()).equals("") && !arrItems.get(position).getValidTill().equalsIgnoreCase("null"))
            {
                holder.validTillTV.setVisibility(View.VISIBLE);
                holder.validTillTV.setText("Valid Till: " + Utils.parseDate(arrItems.get(position).getValidTill()));
            }
            else
            {
                holder.validTillTV.setVisibility(View.GONE);
            }
            if (arrItems.get(position).getRedeemImageUrl() != null &&
                    !arrItems.get(position).getRedeemImageUrl().equals("") &&
                    !arrItems.get(position).getRedeemImageUrl().equalsIgnoreCase("null"))
            {
                // Loads the relative image path prefixed with URLS.IMAGE_BASE_URL, and shows the
                // stub image both while loading and on failure.
                Picasso
                        .with(context)
                        .load(URLS.IMAGE_BASE_URL + arrItems.get(position).getRedeemImageUrl())
                        .placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub)
                        .into(holder.rewardImg);
            }
            else
            {
                // Cancels any pending load that a previous binding started on this recycled
                // ImageView, so it cannot later replace the stub.
                Picasso.with(context).cancelRequest(holder.rewardImg);
                holder.rewardImg.setImageResource(R.mipmap.ic_stub);
            }
        }
        // These listeners are attached for every position, including the summary row, and each
        // handler reads arrItems at the position captured when this row was bound.
        holder.rewardImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (arrItems.get(position).getRedeemImageUrl() != null &&
                        !arrItems.get(position).getRedeemImageUrl().equals("") &&
                        !arrItems.get(position).getRedeemImageUrl().equals("null"))
                {
                    // Passes the relative image path, without the base URL prefix that the bind
                    // step adds.
                    Activity_Start.imageDetails((Activity) context, arrItems.get(position).getRedeemImageUrl(), "");
                }
            }
        });
        holder.howToEarnPointsTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((LandingScreen) context).ChangeToHowToEarnPoints(true, "rewardPoints");
            }
        });

        holder.redeemTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Redeeming requires a verified phone number; otherwise ask for one first
                isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
                // The flag is re-read on every tap, so a number verified through the fragment's
                // dialog counts at the next tap without rebuilding the adapter.
                if (isVerifiedMobileNumber)
                {
                    confirmRedeemDialog(arrItems.get(position).getRedeemMasterId(), arrItems.get(position).getCutOffPoints());
                }
                else
                {
                    fragment.numberEntryDialog();
                    // Forces a rebind of all rows after the number entry dialog has been opened.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        // Includes the summary row, so a list of one item shows only the summary.
        return arrItems.size();
    }

    /**
     * Looks up the views of both the summary section and the reward section in every row. Which
     * section is visible is decided in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView myPointIfoTV, myRewardPointsTV, myRewardPointsNumberTV, noOfPointsTV, redeemTV, howToEarnPointsTV, validTillTV;
        CardView allRewardCV, myRewardCV;
        RelativeLayout rewardpointlayout;
        ImageView rewardImg;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            allRewardCV = (CardView) itemView.findViewById(R.id.allRewardCV);
            myRewardCV = (CardView) itemView.findViewById(R.id.myRewardCV);
            rewardpointlayout = (RelativeLayout) itemView.findViewById(R.id.rewardpointlayout);
            myPointIfoTV = (TextView) itemView.findViewById(R.id.myPointIfoTV);
            myPointIfoTV.setTypeface(type);
            myRewardPointsTV = (TextView) itemView.findViewById(R.id.myRewardPointsTV);
            myRewardPointsTV.setTypeface(type);
            myRewardPointsNumberTV = (TextView) itemView.findViewById(R.id.myRewardPointsNumberTV);
            myRewardPointsNumberTV.setTypeface(type);
            howToEarnPointsTV = (TextView) itemView.findViewById(R.id.howToEarnPointsTV);
            howToEarnPointsTV.setTypeface(type_bold);
            noOfPointsTV = (TextView) itemView.findViewById(R.id.noOfPointsTV);
            noOfPointsTV.setTypeface(type);
            redeemTV = (TextView) itemView.findViewById(R.id.redeemTV);
            redeemTV.setTypeface(type);
            validTillTV = (TextView) itemView.findViewById(R.id.validTillTV);
            validTillTV.setTypeface(type);
            rewardImg = (ImageView) itemView.findViewById(R.id.rewardImg);
        }
    }

    public interface onRedeemClickListener
    {
        /**
         * Receives the redeem master id of the reward only after the user taps OK in the
         * confirmation dialog.
         */
        void onClick(String redeemMasterId);
    }

    public void setOnRedeemClickListener(onRedeemClickListener mOnRedeemClickListener)
    {
        this.mOnRedeemClickListener = mOnRedeemClickListener;
    }


    /**
     * Builds a title-less dialog and chooses a badge image by exact string match on points. For
     * example, "750" selects points750. A value not in the listed cases, such as "750 " or "100",
     * leaves whatever image the layout defines.
     */
    public void confirmRedeemDialog(final String redeemMasterId, final String points)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_redeem);
        TextView warningInfoTV = (TextView) dialog.findViewById(R.id.warningInfoTV);
        warningInfoTV.setTypeface(type_bold);
        TextView msgTV = (TextView) dialog.findViewById(R.id.alertMsgTV);
        msgTV.setTypeface(type);
        TextView okayBtn = (TextView) dialog.findViewById(R.id.okayBtn);
        okayBtn.setTypeface(type);
        TextView notNowBtn = (TextView) dialog.findViewById(R.id.notNowBtn);
        notNowBtn.setTypeface(type);
        ImageView noOfPointsImg = (ImageView) dialog.findViewById(R.id.noOfPointsImg);

        // A switch on a String throws NullPointerException when the value is null, so points must
        // be non-null here.
        switch (points)
        {
            case "300":
                noOfPointsImg.setImageResource(R.mipmap.points300);
                break;
            case "500":
                noOfPointsImg.setImageResource(R.mipmap.points500);
                break;
            case "750":
                noOfPointsImg.setImageResource(R.mipmap.points750);
                break;
            case "1000":
                noOfPointsImg.setImageResource(R.mipmap.points1000);
                break;
            case "2000":
                noOfPointsImg.setImageResource(R.mipmap.points2000);
                break;
            case "5000":
                noOfPointsImg.setImageResource(R.mipmap.points5000);
                break;
        }
        okayBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is dismissed before the listener runs, so it is already closed
                // whatever the listener does next.
                dialog.dismiss();
                mOnRedeemClickListener.onClick(redeemMasterId);
            }
        });
        notNowBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
