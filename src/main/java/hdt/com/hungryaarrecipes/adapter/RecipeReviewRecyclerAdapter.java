/*
 * Binds recipe review comments into RecyclerView rows and passes the user's actions on them to
 * listener callbacks that the host registers. The reviews live in one static list; the constructor
 * and changeData clear it and copy entries in, so every instance of this adapter reads the same
 * data. onBindViewHolder fills a row and wires its clicks. The reply links call
 * OnReplyClickListener, and tapping the avatar opens a large image popup. A long press by the
 * comment's own author opens an options dialog: edit leads to a second dialog that hands trimmed
 * text to OnUpdateCommentListener, and delete calls OnDeleteCommentListener. The click handlers
 * call these listeners directly, so each setter has to run before those rows can be tapped.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.ReviewsBean;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class RecipeReviewRecyclerAdapter extends RecyclerView.Adapter<RecipeReviewRecyclerAdapter.MyViewHolder> {

    private final Activity context;
    LayoutInflater inflater;
    /**
     * Static, so it is shared by all instances; getItemCount and every bind read from it.
     */
    public static ArrayList<ReviewsBean> arrReviews = new ArrayList<>();
    OnUpdateCommentListener objOnUpdateCommentListener;
    OnDeleteCommentListener objOnDeleteCommentListener;
    String accessToken, userId, newsId, userName;
    OnReplyClickListener objOnReplyClickListner;
    int selectedItem = -1;
    /**
     * Loaded from the app's font assets in the constructor and applied to the holder views and the
     * dialog views.
     */
    Typeface type, type_bold;

    public RecipeReviewRecyclerAdapter(Activity c, ArrayList<ReviewsBean> arrReviews, String userId) {

        context = c;
        this.userId = userId;
        // Replaces the contents of the shared static list with the given entries.
        this.arrReviews.clear();
        this.arrReviews.addAll(arrReviews);
        // Each new adapter loads both fonts from assets again.
        type = Typeface.createFromAsset(c.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(c.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the entries rather than keeping the caller's list, then has every visible row bound
     * again.
     */
    public void changeData(ArrayList<ReviewsBean> arrReviews) {
        this.arrReviews.clear();
        this.arrReviews.addAll(arrReviews);
        notifyDataSetChanged();
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View cellView = inflater.inflate(R.layout.recipe_review_list_item, parent, false);
        return new MyViewHolder(cellView);
    }

    /**
     * An inner, non-static class, so it can apply the adapter's typefaces while it looks up each
     * row's views once.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CardView allCommentsCV;
        TextView reviewerNameTV, otherCommentTV, reviewsDateTV, viewReplyTV, replyTV;
        RelativeLayout divider;
        ImageView reviewerImg;
        ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            allCommentsCV = (CardView) itemView.findViewById(R.id.allCommentsCV);
            reviewerImg = (ImageView) itemView.findViewById(R.id.reviewerImg);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            reviewerNameTV = (TextView) itemView.findViewById(R.id.reviewerNameTV);
            reviewerNameTV.setTypeface(type_bold);
            reviewsDateTV = (TextView) itemView.findViewById(R.id.reviewsDateTV);
            reviewsDateTV.setTypeface(type);
            otherCommentTV = (TextView) itemView.findViewById(R.id.otherCommentTV);
            otherCommentTV.setTypeface(type);
            replyTV = (TextView) itemView.findViewById(R.id.replyTV);
            replyTV.setTypeface(type);
            divider = (RelativeLayout) itemView.findViewById(R.id.divider);
            viewReplyTV = (TextView) itemView.findViewById(R.id.viewReplyTV);
            viewReplyTV.setTypeface(type);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.reviewerNameTV.setText(arrReviews.get(position).getFirstName());
        holder.otherCommentTV.setText(arrReviews.get(position).getReview());
        // A missing date shows "N/A"; otherwise Utils.parseDate turns the stored value into
        // display text.
        holder.reviewsDateTV.setText(arrReviews.get(position).getDate() == null ? "N/A" : Utils.parseDate(arrReviews.get(position).getDate()));

        // The spinner follows the bean's showProgress flag, which is set outside this class.
        if (arrReviews.get(position).getShowProgress())
            holder.progressBar.setVisibility(View.VISIBLE);
        else
            holder.progressBar.setVisibility(View.GONE);

        // Null, empty and the literal text "null" all count as no picture and show the default
        // avatar.
        if (arrReviews.get(position).getProPic() == null || arrReviews.get(position).getProPic().equals("") || arrReviews.get(position).getProPic().equals("null"))
            holder.reviewerImg.setImageResource(R.mipmap.default_pic);
        else {
            // Only the segment after the first slash is used: "profile/abc.jpg" splits to
            // ["profile", "abc.jpg"], giving image base + small profile base + "abc.jpg". A value
            // with no slash splits to one element and falls back to the default avatar.
            String[] imageName = arrReviews.get(position).getProPic().split("/");
            if (imageName.length > 1) {
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + imageName[1]).
                        placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(holder.reviewerImg);
            } else
                holder.reviewerImg.setImageResource(R.mipmap.default_pic);
        }

        // The tag records the position at bind time, and the click handler reads it back. When the
        // holder is rebound, the tag is replaced.
        holder.reviewerImg.setTag(position);
        holder.reviewerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (arrReviews.get(position).getProPic() == null || arrReviews.get(position).getProPic().equals("null") || arrReviews.get(position).getProPic().equals("")) {
                    Toast.makeText(context, Constants.NO_IMAGE, Toast.LENGTH_SHORT).show();
                } else {
                    // The popup receives the stored path as it is, not the URL built above.
                    openImgPopUp(arrReviews.get(position).getProPic());
                }
            }
        });


        // A count of 0 hides both the link and the divider, 1 shows "View reply", and for example
        // 3 shows "View 3 replies".
        if (arrReviews.get(position).getReplyCount() == 0) {
            holder.viewReplyTV.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else if (arrReviews.get(position).getReplyCount() == 1) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.viewReplyTV.setVisibility(View.VISIBLE);
            holder.viewReplyTV.setText("View reply");
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.viewReplyTV.setVisibility(View.VISIBLE);
            holder.viewReplyTV.setText("View " + arrReviews.get(position).getReplyCount() + " replies");
        }

        holder.viewReplyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound, not a tag.
                objOnReplyClickListner.onReplyClickListener(position, arrReviews.get(position).getCommentId());
            }
        });

        holder.replyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Reply" and "View replies" report the same position and comment id; the host
                // decides what each leads to.
                objOnReplyClickListner.onReplyClickListener(position, arrReviews.get(position).getCommentId());
            }
        });

        // Only the comment's own author gets the edit/copy/delete options
        holder.allCommentsCV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Compares the comment's targetUserId with the userId given to the constructor.
                // Returning true consumes the long press even when no dialog opens.
                if (arrReviews.get(position).getTargetUserId().equals(userId)) {
                    commentOptionsAlertDialog(arrReviews.get(position).getReview(), arrReviews.get(position).getCommentId(), position);
                }
                return true;
            }
        });
    }

    /**
     * Builds a title-less dialog with edit, copy and delete options. Each option dismisses the
     * dialog before it acts, so it does not stay on screen behind the edit dialog or the
     * listener's work.
     */
    public void commentOptionsAlertDialog(final String commentText, final String recipeCommentId,
                                          final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reply_edit_delete);

        TextView editTV = (TextView) dialog.findViewById(R.id.editTV);
        editTV.setTypeface(type);
        TextView copyTV = (TextView) dialog.findViewById(R.id.copyTV);
        copyTV.setTypeface(type);
        TextView deleteTV = (TextView) dialog.findViewById(R.id.deleteTV);
        deleteTV.setTypeface(type);

        editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                editReplyAlertDialog(commentText, recipeCommentId, position);
            }
        });

        copyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the comment text to the system clipboard as plain text with the label
                // "text".
                ClipData clip = ClipData.newPlainText("text", commentText);
                clipboard.setPrimaryClip(clip);
            }
        });

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Deletion is left to the host. This adapter does not remove the entry itself.
                objOnDeleteCommentListener.onDeleteClickListener(recipeCommentId, position);
            }
        });

        dialog.show();
    }

    /**
     * Opens an editor prefilled with the current text. Only a non-blank result reaches
     * OnUpdateCommentListener, together with the comment id and position it was opened with.
     */
    public void editReplyAlertDialog(String commentText, final String reviewId, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_comment);

        TextView editCommentTV = (TextView) dialog.findViewById(R.id.editCommentTV);
        editCommentTV.setTypeface(type_bold);

        final EditText editCommentET = (EditText) dialog.findViewById(R.id.editCommentET);
        editCommentET.setTypeface(type);

        TextView updateTV = (TextView) dialog.findViewById(R.id.updateTV);
        updateTV.setTypeface(type);

        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancelTV);
        cancelTV.setTypeface(type);

        editCommentET.setText(commentText);
        // Places the cursor after the existing text so that typing continues at the end.
        editCommentET.setSelection(editCommentET.length());

        updateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = true;
                // The text is trimmed first, so "  tasty " is sent as "tasty". An entry of only
                // spaces counts as empty: it shows an error and keeps the dialog open.
                final String comment = editCommentET.getText().toString().trim();

                if (comment.length() == 0) {
                    flag = false;
                    editCommentET.setError("Please enter your comment");
                }

                if (flag) {
                    dialog.dismiss();
                    objOnUpdateCommentListener.onUpdateClickListener(comment, reviewId, position);
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Passes the value under the "imageURL" key to Large_ImagePopup and shows it through the
     * activity's fragment manager without a tag.
     */
    public void openImgPopUp(String imageURL) {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        Large_ImagePopup imgPopup = new Large_ImagePopup();
        imgPopup.setArguments(bundle);
        imgPopup.show((context).getFragmentManager(), null);
    }

    @Override
    public int getItemCount() {
        return arrReviews.size();
    }


    public void setOnReplyClickListner(OnReplyClickListener objOnReplyClickListner) {
        this.objOnReplyClickListner = objOnReplyClickListner;
    }

    /**
     * Called with the row position and that row's comment id.
     */
    public interface OnReplyClickListener {
        void onReplyClickListener(int position, String commentId);
    }


    public void setOnUpdateCommentClickListner(OnUpdateCommentListener objOnUpdateCommentListener) {
        this.objOnUpdateCommentListener = objOnUpdateCommentListener;
    }

    public void setOnDeleteCommentClickListner(OnDeleteCommentListener objOnDeleteCommentListener) {
        this.objOnDeleteCommentListener = objOnDeleteCommentListener;
    }


    /**
     * Receives the trimmed new text along with the id and position of the edited comment.
     */
    public interface OnUpdateCommentListener {
        void onUpdateClickListener(String updatedComment, String commentId, int position);
    }

    public interface OnDeleteCommentListener {
        void onDeleteClickListener(String commentId, int position);
    }
}
