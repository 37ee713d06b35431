/*
 * Shows a single-choice list in a sort-by dialog, one row per SortByDialog with its name. The row
 * whose isClicked flag is true gets a visible selectedImg and bold text, and every other row gets
 * plain text with the image hidden. Tapping a row shows a toast with its name, moves the flag to
 * that row alone, redraws the list and passes the name and index to the OnDataSubmitListener. The
 * adapter keeps its own ArrayList, which changeData replaces.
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
import android.widget.Toast;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.SortByDialog;

import java.util.ArrayList;

public class DialogStatusAdapter extends BaseAdapter {

    private class ViewHolder {
        private TextView selectedItemTV;
        private ImageView selectedImg;
        private RelativeLayout selectedLayout;
    }

    Context context;
    /**
     * The adapter's own list; the SortByDialog objects in it are shared with the caller, so flag
     * changes made by a tap are seen by anyone holding those objects.
     */
    ArrayList<SortByDialog> alist = new ArrayList<SortByDialog>();
    Typeface type;
    Typeface type_bold;
    OnDataSubmitListener mOnDataSubmitListener;

    public DialogStatusAdapter(Context context, ArrayList<SortByDialog> alist) {
        this.context = context;
        this.alist.addAll(alist);
        // Both fonts are loaded once here, so getView only switches between them for each row.
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
    }

    /**
     * The list is cleared and filled from the argument, so later edits to the caller's list do not
     * show until changeData is called again.
     */
    public void changeData(ArrayList<SortByDialog> alist){
        this.alist.clear();
        this.alist.addAll(alist);
        notifyDataSetChanged();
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
        return alist.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its views looked up only when there is no recycled view; a
        // recycled view brings back its holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_sort_by, parent, false);
            holder = new ViewHolder();


            holder.selectedImg = (ImageView) convertView.findViewById(R.id.selectedImg);
            holder.selectedItemTV = (TextView) convertView.findViewById(R.id.selectedItemTV);
            holder.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.selectedLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.selectedItemTV.setText(alist.get(position).getName());
        holder.selectedImg.setVisibility(View.GONE);
        // Both branches set visibility and typeface, so a recycled row never keeps the bold font
        // or visible image of the row it showed before.
        if(alist.get(position).getIsClicked()){
            holder.selectedImg.setVisibility(View.VISIBLE);
            holder.selectedItemTV.setTypeface(type_bold);

        }else{
            holder.selectedImg.setVisibility(View.GONE);
            holder.selectedItemTV.setTypeface(type);
        }

        // The position is kept in the tag so the click handler reads the index this row was last
        // bound to.
        holder.selectedLayout.setTag(position);
        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                Toast.makeText(context, alist.get(pos).getName(), Toast.LENGTH_SHORT).show();
                // Every flag is rewritten, so after a tap only one row is marked; for example,
                // tapping index 2 of 4 rows leaves false, false, true, false.
                for(int i=0;i<getCount();i++){
                    if(i==pos){
                        alist.get(i).setIsClicked(true);
                    }else{
                        alist.get(i).setIsClicked(false);
                    }
                    notifyDataSetChanged();
                }
                // A listener must be set through setOnDataSubmitListener before the first tap,
                // because it is called here without a check.
                mOnDataSubmitListener.onDataSubmitted(alist.get(pos).getName(), pos);
            }
        });


        return convertView;
    }

    public interface OnDataSubmitListener{
        public void onDataSubmitted(String subCategoryName,int index);

    }

    public void setOnDataSubmitListener(OnDataSubmitListener mOnDataSubmitListener){
        this.mOnDataSubmitListener = mOnDataSubmitListener;
    }
}
