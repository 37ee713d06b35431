/*
 * Lists conversations, one card per message entry. Each card shows the sender's first name and the
 * last message, an unread badge that is hidden when the count is exactly "0", and an avatar. The
 * avatar is fetched with Picasso from a URL built from the second "/"-separated segment of the
 * profile picture path. Tapping a card passes its position to the OnUpdateListener set through
 * setOnUpdateClickListner. That listener must be registered before any card is tapped, because it
 * is called without a null check. Tapping the avatar opens Large_ImagePopup with the raw picture
 * path, or shows a toast when there is no picture.
 */
package hdt.com.hungryaarrecipes.message;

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
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    private final Context context;
    /**
     * The constructor and changeData copy the given elements into this list, so the caller's list
     * can change without affecting the rows until changeData is called again.
     */
    ArrayList<MessageBean> arrItems = new ArrayList<>();
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;
    LayoutInflater inflater;
    OnUpdateListener objOnUpdateListener;

    /**
     * Implemented by the screen hosting the list, which receives the adapter position of a tapped
     * card.
     */
    public interface OnUpdateListener {
        void onUpdateClickListener(int position);
    }

    public MessageAdapter(Context context, ArrayList<MessageBean> arrItems) {
        this.context = context;
        this.arrItems.addAll(arrItems);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public void changeData(ArrayList<MessageBean> arrItems) {
        this.arrItems.clear();
        this.arrItems.addAll(arrItems);
        this.notifyDataSetChanged();
    }

    public MessageBean getItem(int position) {
        return arrItems.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.message_list_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.senderNameTV.setText(arrItems.get(position).getFirstName());
        holder.lastMessageTV.setText(arrItems.get(position).getMessage());

        // The unread count is compared as a string, so only the exact text "0" hides the badge;
        // "00" or "" would still show it.
        if (arrItems.get(position).getUnreadCount().equals("0")) {
            holder.noOfMessageTV.setVisibility(View.GONE);
        } else {
            holder.noOfMessageTV.setVisibility(View.VISIBLE);
            holder.noOfMessageTV.setText(arrItems.get(position).getUnreadCount());
        }

        // The literal text "null", compared ignoring case, is treated the same as a missing or
        // empty path. With a path "dir/pic.jpg", split[1] is "pic.jpg", which is appended to the
        // two base URLs. A path with no "/" gives a single element and falls back to the default
        // picture, and "a/b/c" uses only "b". The stub image shows while the picture loads and
        // again if loading fails.
        if (arrItems.get(position).getProPic() != null && !arrItems.get(position).getProPic().equalsIgnoreCase("null")
                && !arrItems.get(position).getProPic().equals("")) {
            String[] split = arrItems.get(position).getProPic().split("/");

            if (split.length > 1) {
                Picasso.with(context)
                        .load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + split[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(holder.senderImg);
            } else {
                holder.senderImg.setImageResource(R.mipmap.default_pic);
            }

        } else {
            holder.senderImg.setImageResource(R.mipmap.default_pic);
        }

        // The listener captures the position at bind time.
        holder.messageCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objOnUpdateListener.onUpdateClickListener(position);
            }
        });

        // The position is stored on the view and read back in the click handler to find the row's
        // item.
        holder.senderImg.setTag(position);
        holder.senderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                if(arrItems.get(tag).getProPic() == null || arrItems.get(tag).getProPic().equals("null") || arrItems.get(tag).getProPic().equals(""))
                    Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                else
                    openImgPopUp(arrItems.get(tag).getProPic());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView senderNameTV, lastMessageTV, noOfMessageTV;
        CardView messageCV;
        ImageView senderImg;

        public MyViewHolder(View view) {
            super(view);

            messageCV = (CardView)view.findViewById(R.id.messageCV);
            senderImg = (ImageView)view.findViewById(R.id.senderImg);
            senderNameTV = (TextView)view.findViewById(R.id.senderNameTV);
            lastMessageTV = (TextView)view.findViewById(R.id.lastMessageTV);
            noOfMessageTV = (TextView)view.findViewById(R.id.noOfMessageTV);
        }
    }

    /**
     * Passes the path under the "imageURL" key. The context must be an Activity, because it is
     * cast here to reach the framework fragment manager.
     */
    public void openImgPopUp(String imageURL) {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        Large_ImagePopup objlarge_ImagePopup = new Large_ImagePopup();
        objlarge_ImagePopup.setArguments(bundle);
        objlarge_ImagePopup.show(((Activity) context).getFragmentManager(), null);
    }

    /**
     * Replaces any earlier listener; card taps call whichever listener was set last.
     */
    public void setOnUpdateClickListner(OnUpdateListener objOnUpdateListener) {
        this.objOnUpdateListener = objOnUpdateListener;
    }
}
