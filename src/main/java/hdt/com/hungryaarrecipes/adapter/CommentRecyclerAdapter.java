/*
 * Binds each comment to a row showing its HTML text, the commenter's first name, a formatted date
 * or "Just Now", an optional progress spinner and a profile thumbnail. Tapping the thumbnail opens
 * a popup with the stored image path. A long press on a reply whose target user id matches the
 * constructor's userId opens an edit/copy/delete dialog, and edit leads to a second dialog. Update
 * and delete are not applied to the list here: they are passed out through the two listener
 * interfaces, and the list changes only when changeData is called.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.Comments;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.MyViewHolder> {
    private final Activity context;
    /**
     * The constructor and changeData fill this list from their arguments; the host's list object
     * is never stored.
     */
    ArrayList<Comments> arrComments = new ArrayList<>();
    Typeface type_bold, type;
    String userName, accessToken, userId;
    /**
     * Both listeners are called without a null check, so the host must register them through the
     * setters before a user can reach update or delete.
     */
    OnUpdateReplyListener objOnUpdateReplyListener;
    OnDeleteReplyListener objOnDeleteReplyListener;
    LayoutInflater inflater;

    public CommentRecyclerAdapter(Activity context, ArrayList<Comments> arrComments, String userId)
    {
        this.context = context;
        this.arrComments.addAll(arrComments);
        this.userId = userId;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void changeData(ArrayList<Comments> arrComments)
    {
        this.arrComments.clear();
        this.arrComments.addAll(arrComments);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = inflater.inflate(R.layout.comments_list_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(convertView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        final String commentText = arrComments.get(position).getReplyComment();
        holder.commentTV.setText(Html.fromHtml(commentText));
        holder.userNameTV.setText(arrComments.get(position).getFirstName());
        // A null reply date shows "Just Now"; any other value goes through Utils.parseDate for
        // display.
        holder.replyDateTV.setText(arrComments.get(position).getReplyDate() == null ? "Just Now" : Utils.parseDate(arrComments.get(position).getReplyDate()));
        // Visibility is set in both branches so a recycled holder does not keep the previous row's
        // spinner state.
        if (arrComments.get(position).getShowProgress())
            holder.progressBar.setVisibility(View.VISIBLE);
        else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // This is the same present-path test as elsewhere, except that the blank check does not
        // trim. The thumbnail uses the second path segment, so "profile/me.jpg" loads
        // IMAGE_BASE_URL + PROFILE_IMAGE_SMALL_BASE_URL + "me.jpg". No slash, null, empty or
        // "null" gives default_pic, while a pending or failed load shows ic_stub.
        if (arrComments.get(position).getProPic() != null && !arrComments.get(position).getProPic().equals("") && !arrComments.get(position).getProPic().equalsIgnoreCase("null")) {
            String[] sample = arrComments.get(position).getProPic().split("/");
            if (sample.length > 1)
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + sample[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(holder.commentedUserProPic);
            else
                holder.commentedUserProPic.setImageResource(R.mipmap.default_pic);
        } else {
            holder.commentedUserProPic.setImageResource(R.mipmap.default_pic);
        }

        // The position is stored as the view's tag at bind time and read back on click. The popup
        // receives the full stored path, not the small variant. Here "null" is matched
        // case-sensitively, and a missing picture shows the NO_IMAGE toast instead.
        holder.commentedUserProPic.setTag(position);
        holder.commentedUserProPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                if (arrComments.get(pos).getProPic() != null && !arrComments.get(pos).getProPic().equals("null") && !arrComments.get(pos).getProPic().equals("")) {
                    openImgPopUp(arrComments.get(pos).getProPic());
                } else {
                    Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.replyLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Options appear only for replies whose target user id equals this adapter's
                // userId. The listener returns true either way, which consumes the long press.
                if (arrComments.get(position).getTargetUserId().equals(userId))
                    commentOptionsAlertDialog(commentText, arrComments.get(position).getReplyId(),position);

                return true;
            }
        });

    }

    /**
     * Whichever action is chosen receives the raw reply string, the reply id and the position
     * captured at bind time. Each action dismisses the dialog first.
     */
    public void commentOptionsAlertDialog(final String comment, final String replyId, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reply_edit_delete);

        final TextView editTV = (TextView) dialog.findViewById(R.id.editTV);
        editTV.setTypeface(type);

        final TextView copyTV = (TextView) dialog.findViewById(R.id.copyTV);
        copyTV.setTypeface(type);

        final TextView deleteTV = (TextView) dialog.findViewById(R.id.deleteTV);
        deleteTV.setTypeface(type);

        editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                editReplyAlertDialog(comment, replyId , position);
            }
        });

        copyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored reply string as plain text under the label "text", so any HTML
                // markup in it is copied literally rather than as rendered text.
                ClipData clip = ClipData.newPlainText("text", comment);
                clipboard.setPrimaryClip(clip);
            }
        });

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                objOnDeleteReplyListener.onDeleteClickListener(replyId , position);
            }
        });

        dialog.show();
    }

    /**
     * Pre-fills the field with the current reply and puts the cursor at its end through
     * setSelection(length).
     */
    public void editReplyAlertDialog(String comment, final String replyId, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_comment);

        final TextView editCommentTV = (TextView) dialog.findViewById(R.id.editCommentTV);
        editCommentTV.setTypeface(type_bold);

        final EditText editCommentET = (EditText) dialog.findViewById(R.id.editCommentET);
        editCommentET.setTypeface(type);

        final TextView updateTV = (TextView) dialog.findViewById(R.id.updateTV);
        updateTV.setTypeface(type);

        final TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);

        editCommentET.setText(comment);
        editCommentET.setSelection(editCommentET.length());

        updateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean cancel = false;
                // Input is trimmed before the check, so "  hi " is sent as "hi". Input of only
                // spaces sets the field error and keeps the dialog open.
                String comment = editCommentET.getText().toString().trim();

                if (comment.length() == 0) {
                    editCommentET.setError("Please enter your reply");
                    cancel = true;
                }

                if (!cancel) {
                    dialog.dismiss();
                    objOnUpdateReplyListener.onUpdateClickListener(comment, replyId , position);
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The path travels in the fragment arguments under the key "imageURL". Large_ImagePopup is
     * shown on the activity's platform FragmentManager with no tag.
     */
    public void openImgPopUp(String imageURL) {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        Large_ImagePopup largeImagePopup = new Large_ImagePopup();
        largeImagePopup.setArguments(bundle);
        largeImagePopup.show(context.getFragmentManager(), null);
    }

    @Override
    public int getItemCount() {
        return arrComments.size();
    }

    /**
     * The host implements this to send an edited reply. It receives the trimmed new text, the
     * reply id and the row position as bound.
     */
    public interface OnUpdateReplyListener
    {
        public void onUpdateClickListener(String comment, String replyId , int pos);
    }

    public void setOnUpdateReplyClickListner(OnUpdateReplyListener objOnUpdateReplyListener)
    {
        this.objOnUpdateReplyListener = objOnUpdateReplyListener;
    }

    /**
     * The host implements this to delete a reply. It receives the reply id and the row position as
     * bound.
     */
    public interface OnDeleteReplyListener
    {
        public void onDeleteClickListener(String replyId, int position);
    }

    public void setOnDeleteReplyClickListner(OnDeleteReplyListener objOnDeleteReplyListener)
    {
        this.objOnDeleteReplyListener = objOnDeleteReplyListener;
    }

    /**
     * Inner class, so it can apply the adapter's typefaces once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView userNameTV, commentTV, replyDateTV;
        ImageView commentedUserProPic;
        LinearLayout replyLayout;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);

            replyLayout = (LinearLayout) view.findViewById(R.id.replyLayout);

            userNameTV = (TextView)view.findViewById(R.id.userNameTV);
            commentTV = (TextView)view.findViewById(R.id.commentTV);
            replyDateTV = (TextView)view.findViewById(R.id.replyDateTV);

            commentedUserProPic = (ImageView) view.findViewById(R.id.commentedUserProPic);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            userNameTV.setTypeface(type_bold);
            commentTV.setTypeface(type);
            replyDateTV.setTypeface(type);
        }
    }
}
