/*
 * Feeds an animated expandable list in which each group is one recipe, taken from the adapter's
 * own copy of the list, and each child is one of that recipe's ingredients, numbered from 1. Group
 * rows switch their icons, title colour and background by expansion state, and each carries share
 * and delete buttons. Share sends the recipe name and its newline-joined ingredients through a
 * chooser. Delete asks for confirmation and then hands the recipe id to the registered listener.
 * setInflater must run before the list asks for any row, since the inflater is only set there.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.BeanRecipesDetails;
import hdt.com.hungryaarrecipes.utils.AnimatedExpandableListView;

import java.util.ArrayList;

public class ShoppingListExpAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater;
    private Activity context;
    Typeface type, type_bold;
    /**
     * Filled by copying, so later changes to the caller's list show up only when passed again
     * through changeData.
     */
    ArrayList<BeanRecipesDetails> arrRecipes = new ArrayList<>();
    int previousItem;
    /**
     * Called when a delete is confirmed, so it has to be set before a user can press YES.
     */
    OnDataSubmitListener mOnDataSubmitListener;

    /**
     * Both typefaces are loaded once here rather than on every bind; the regular one is applied to
     * all text this adapter sets up.
     */
    public ShoppingListExpAdapter(Activity context, ArrayList<BeanRecipesDetails> arrRecipes) {
        this.context = context;
        this.arrRecipes.addAll(arrRecipes);

        type = Typeface.createFromAsset(this.context.getAssets(),"font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(this.context.getAssets(),"font/Lato-Bold.ttf");
    }

    /**
     * Shared by group and child rows; each kind fills only its own fields and keeps the holder in
     * the view's tag for reuse.
     */
    public class ViewHolder{
        TextView directionsDetailsTV, countTV;
        RelativeLayout linearLayoutDetails;
        CheckedTextView recipeName;
        ImageView expImg, shareListImg, deleteListImg;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Also replaces the activity used for colours, dialogs and the share chooser.
     */
    public void setInflater(LayoutInflater inflater, Activity context) {
        this.inflater = inflater;
        this.context =  context;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.directions_layout, null);
            holder = new ViewHolder();

            holder.directionsDetailsTV = (TextView) convertView.findViewById(R.id.directionsDetailsTV);
            holder.directionsDetailsTV.setTypeface(type);
            holder.countTV = (TextView) convertView.findViewById(R.id.countTV);
            holder.countTV.setTypeface(type);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        BeanRecipesDetails beanRecipesDetails = (BeanRecipesDetails) getGroup(groupPosition);

        holder.countTV.setText((childPosition+1)+"");
        holder.directionsDetailsTV.setText(beanRecipesDetails.getIngredients().get(childPosition));

        return convertView;
    }

    /**
     * A recipe with an empty ingredient list expands to no rows.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return arrRecipes.get(groupPosition).getIngredients().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {



        ViewHolder holder = null;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.shopping_list_item, null);

            holder = new ViewHolder();
            holder.linearLayoutDetails = (RelativeLayout) convertView.findViewById(R.id.linearLayoutDetails);
            holder.expImg = (ImageView) convertView.findViewById(R.id.expImg);
            holder.recipeName = (CheckedTextView) convertView.findViewById(R.id.shoppingListTitleTV);
            holder.recipeName.setTypeface(type);
            holder.shareListImg = (ImageView) convertView.findViewById(R.id.shareListImg);
            holder.deleteListImg = (ImageView) convertView.findViewById(R.id.deleteListImg);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.recipeName.setText(arrRecipes.get(groupPosition).getRecipeName());
        // The title's checked state follows expansion, so its look matches the plus/minus icon
        // chosen below.
        holder.recipeName.setChecked(isExpanded);
        if(isExpanded){
            holder.expImg.setImageResource(R.mipmap.minus);
            holder.recipeName.setTextColor(context.getResources().getColor(R.color.white));
            holder.shareListImg.setImageResource(R.drawable.shopping_list_share_exp_selector);
            holder.deleteListImg.setImageResource(R.drawable.shopping_list_delete_exp_selector);
            holder.linearLayoutDetails.setBackgroundResource(R.color.ifExpanded);
        }else
        {
            holder.expImg.setImageResource(R.mipmap.plus_black);
            holder.recipeName.setTextColor(context.getResources().getColor(R.color.textViewColor));
            holder.shareListImg.setImageResource(R.drawable.shopping_list_share_col_selector);
            holder.deleteListImg.setImageResource(R.drawable.shopping_list_delete_col_selector);
            holder.linearLayoutDetails.setBackgroundResource(R.color.ifCollapse);
        }

        // The listener is set on every bind so that a recycled row acts on the group it now shows,
        // not the one it was built for.
        holder.shareListImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = TextUtils.join("\n", arrRecipes.get(groupPosition).getIngredients());
                // For a recipe "Soup" with ingredients salt and pepper, the shared text is
                // "HUNGRYAAR RECIPE - Soup \nIngredients: salt\npepper".
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "HUNGRYAAR RECIPE - "+arrRecipes.get(groupPosition).getRecipeName()+" \nIngredients: " + shareBodyText);
                context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }

        });


        // The adapter removes nothing itself; after YES the row stays until changeData is given a
        // new list.
        holder.deleteListImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to delete "+arrRecipes.get(groupPosition).getRecipeName()+"?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        mOnDataSubmitListener.onDataSubmitted(true,arrRecipes.get(groupPosition).getRecipeId() );
                    }
                });
                builder.setNegativeButton("NO", null);
                builder.show();
            }

        });

        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrRecipes.get(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }

    @Override
    public int getGroupCount() {
        return arrRecipes.size();
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Clears and refills the existing list instead of keeping the caller's reference, then redraws
     * all groups.
     */
    public void changeData(ArrayList<BeanRecipesDetails> arrRecipes) {

        this.arrRecipes.clear();
        this.arrRecipes.addAll(arrRecipes);

        notifyDataSetChanged();

    }


    public interface OnDataSubmitListener {
        void onDataSubmitted(Boolean isSubmitted, String recipeID);
    }

    public void setOnDataSubmitListener(OnDataSubmitListener onDataSubmitListener) {
        this.mOnDataSubmitListener = onDataSubmitListener;
    }

}
