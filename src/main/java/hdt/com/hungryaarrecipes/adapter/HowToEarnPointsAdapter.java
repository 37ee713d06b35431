/*
 * Displays a list of ways to earn reward points, one row per `EarnPointDetails`, with the point
 * value in a regular font and the description in bold. The list is copied from the constructor and
 * replaced as a whole by `changeData`, which then redraws every row.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.EarnPointDetails;

import java.util.ArrayList;

public class HowToEarnPointsAdapter extends RecyclerView.Adapter<HowToEarnPointsAdapter.MyViewHolder> {
    Typeface type, type_bold;
    private final Context context;
    ArrayList<EarnPointDetails> arrItems = new ArrayList<EarnPointDetails>();
    LayoutInflater inflater;
    SharedPreferences sharedpreferences;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView rewardPointsTV, rewardDetailsTV;

        public MyViewHolder(View view) {
            super(view);
            rewardPointsTV = (TextView) view.findViewById(R.id.rewardPointsTV);
            rewardPointsTV.setTypeface(type);
            rewardDetailsTV = (TextView) view.findViewById(R.id.rewardDetailsTV);
            rewardDetailsTV.setTypeface(type_bold);
        }
    }

    /**
     * Copies the given beans into the adapter's own list and loads both Lato typefaces, which each
     * new row holder then applies.
     */
    public HowToEarnPointsAdapter(Context context,
                                  ArrayList<EarnPointDetails> alist) {
        this.context = context;

        this.arrItems.addAll(alist);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces the whole contents instead of appending, then redraws all rows.
     */
    public void changeData(ArrayList<EarnPointDetails> earnPoints) {
        arrItems.clear();
        arrItems.addAll(earnPoints);
        notifyDataSetChanged();
    }

    public EarnPointDetails getItem(int position) {
        return arrItems.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.howto_earn_point_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A `<br>` puts the number and the word on separate lines. For example, a value of 50
        // shows "50" above "points".
        holder.rewardPointsTV.setText(Html.fromHtml
                (arrItems.get(position).getRewardPoints()
                        + "<br> points"));
        holder.rewardDetailsTV.setText(arrItems.get(position).getRewardDetails());


    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

}
