/*
 * Renders one conversation as a list of chat bubbles. Each row is placed on the right when its
 * sender matches the userId given to the constructor, and on the left otherwise. A date header is
 * shown only where a message's sent date differs from the one before it. The adapter keeps its own
 * copy of the message list: it is filled at construction and replaced wholesale by changeData,
 * which redraws every row.
 */
package hdt.com.hungryaarrecipes.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;

import java.util.ArrayList;

public class ChatDetailsAdapter extends RecyclerView.Adapter<ChatDetailsAdapter.MyViewHolder> {

    private final Context context;
    /**
     * Holds copies of the caller's element references, so later changes to the caller's list show
     * only after changeData is called with it.
     */
    ArrayList<MessageDetailsBean> arrItems = new ArrayList<>();
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;
    /**
     * -1 matches no adapter position, so no row starts in the selected state.
     */
    int selectedItem = -1;
    /**
     * prevDateStr is scratch state, rewritten at the start of every onBindViewHolder call and read
     * only inside it.
     */
    String userId, prevDateStr;
    LayoutInflater inflater;

    public ChatDetailsAdapter(Context context, ArrayList<MessageDetailsBean> arrItems, String userId) {
        this.context = context;
        this.arrItems.addAll(arrItems);
        this.userId = userId;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void changeData(ArrayList<MessageDetailsBean> arrItems) {
        this.arrItems.clear();
        this.arrItems.addAll(arrItems);
        this.notifyDataSetChanged();
    }

    public MessageDetailsBean getItem(int position) {
        return arrItems.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.message_details_list_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Position 0 compares against "", so the first row always shows its header unless its own
        // sent date is empty. For example, dates A, A, B show headers at rows 0 and 2 and hide the
        // one at row 1.
        if (position == 0) {
            prevDateStr = "";
        } else {
            prevDateStr = arrItems.get(position - 1).getSentDate();
        }

        // Show the date header only when the date changes from the previous message
        if (prevDateStr.equalsIgnoreCase(arrItems.get(position).getSentDate())) {
            holder.msgDateLayout.setVisibility(View.GONE);
        } else {
            holder.msgDateLayout.setVisibility(View.VISIBLE);
            holder.msgDateTV.setText(arrItems.get(position).getSentDate());
        }

        // The selection index is read only here, so a change made by setSelectedItem appears when
        // a row is next bound.
        holder.rightMsgTV.setSelected(selectedItem == position);

        // Both sides are set explicitly on every bind because holders are recycled; without this,
        // a reused row could keep the other side's bubble visible.
        if (arrItems.get(position).getUserFrom().equals(userId)) {
            holder.leftTextLayout.setVisibility(View.GONE);
            holder.rightTextLayout.setVisibility(View.VISIBLE);
            // The message is parsed as HTML, so markup in the text is rendered rather than shown
            // literally.
            holder.rightMsgTV.setText(Html.fromHtml(arrItems.get(position).getMessage()));
            holder.rightTextTimeTV.setText(arrItems.get(position).getSentTime());

            // The sent or waiting icon is set only for the user's own messages, since only the
            // right-hand layout is shown for them.
            if (arrItems.get(position).getIsMessageSent()) {
                holder.msgStatusImg.setImageResource(R.mipmap.sent);
            } else {
                holder.msgStatusImg.setImageResource(R.mipmap.wait);
            }

        } else {
            holder.rightTextLayout.setVisibility(View.GONE);
            holder.leftTextLayout.setVisibility(View.VISIBLE);
            holder.leftMsgTV.setText(Html.fromHtml(arrItems.get(position).getMessage()));
            holder.leftTextTimeTV.setText(arrItems.get(position).getSentTime());
        }

        holder.rightTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView msgDateTV, leftMsgTV, leftTextTimeTV, rightMsgTV, rightTextTimeTV;
        LinearLayout leftTextLayout, rightTextLayout, msgDateLayout;
        ImageView msgStatusImg;

        public MyViewHolder(View view) {
            super(view);

            msgDateTV = (TextView)view.findViewById(R.id.msgDateTV);
            leftMsgTV = (TextView)view.findViewById(R.id.leftMsgTV);
            rightMsgTV = (TextView)view.findViewById(R.id.rightMsgTV);
            leftTextTimeTV = (TextView)view.findViewById(R.id.leftTextTimeTV);
            rightTextTimeTV = (TextView)view.findViewById(R.id.rightTextTimeTV);
            msgDateLayout = (LinearLayout) view.findViewById(R.id.msgDateLayout);
            leftTextLayout = (LinearLayout) view.findViewById(R.id.leftTextLayout);
            rightTextLayout = (LinearLayout) view.findViewById(R.id.rightTextLayout);
            msgStatusImg = (ImageView) view.findViewById(R.id.msgStatusImg);

        }
    }

    /**
     * This method does not notify the adapter, so rows already on screen keep their old state
     * until they are rebound or changeData runs.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }
}
