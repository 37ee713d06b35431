/*
 * Lists categories in a dialog, each row showing the category name, plus a check image and bold
 * font when the bean is marked selected. Tapping a row flips that bean's selected flag and redraws
 * the list. Several categories can be selected at once, and nothing is cleared automatically.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.CategoriesBean;

import java.util.ArrayList;

public class DialogCategoryAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the caller's bean objects, not copies, so toggled flags are visible to whoever passed
     * the list in.
     */
    ArrayList<CategoriesBean> alist = new ArrayList<CategoriesBean>();
    Typeface type_bold, type;
    private class ViewHolder {
        TextView selectedItemTV;
        ImageView selectedImg;
        RelativeLayout selectedLayout;
    }

    public DialogCategoryAdapter(Context context, ArrayList<CategoriesBean> alist) {
        this.context = context;
        this.alist.clear();
        this.alist.addAll(alist);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
    }

    @Override
    public int getCount() {
        return alist.size();
    }

    @Override
    public Object getItem(int i) {
        return alist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first element equal to the one at i, which is i unless an
        // earlier element compares equal.
        return alist.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row view is inflated only when no recycled view is offered; on reuse, the ViewHolder
        // kept in the tag skips the lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.sort_by_custom_dialog, parent, false);
            holder = new ViewHolder();

            holder.selectedImg = (ImageView) convertView
                    .findViewById(R.id.selectedImg);

            holder.selectedItemTV = (TextView) convertView
                    .findViewById(R.id.selectedItemTV);

            holder.selectedLayout = (RelativeLayout) convertView
                    .findViewById(R.id.selectedLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.selectedItemTV.setText(alist.get(position).getCategory());

        if (alist.get(position).getIsSelected())
        {
            holder.selectedImg.setVisibility(View.VISIBLE);
            holder.selectedItemTV.setTypeface(type_bold);
        }
        else
        {
            holder.selectedImg.setVisibility(View.GONE);
            holder.selectedItemTV.setTypeface(type);
        }

        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on every getView call, so it refers to the position
                // this view was last bound to. notifyDataSetChanged then redraws the check image
                // and font.
                alist.get(position).setIsSelected(!alist.get(position).getIsSelected());
                notifyDataSetChanged();
            }
        });


        return convertView;
    }
}
