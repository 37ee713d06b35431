/*
 * Feeds a list of radio buttons, one per `LanguageBean`, for a language-selection dialog. Each
 * button's checked state is taken from the bean's selected flag every time the row is drawn.
 * Tapping a language that is not selected passes its position to the registered
 * `OnDataSubmitListener`. The adapter never changes the selection itself, so the listener owns the
 * update.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.LanguageBean;

import java.util.ArrayList;

public class LanguageDialogAdapter extends BaseAdapter {
    Context context;
    Typeface type, type_bold;
    ArrayList<LanguageBean> alist = new ArrayList<>();
    OnDataSubmitListener mOnDataSubmitListener;

    public LanguageDialogAdapter(Context context, ArrayList<LanguageBean> arr_data) {
        this.context = context;
        alist.clear();
        alist.addAll(arr_data);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
    }

    @Override
    public int getCount() {
        return alist.size();
    }

    @Override
    public Object getItem(int position) {
        return alist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index whose element equals this item, which matches `position` unless
        // an earlier element is equal to it.
        return alist.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View row = v;
        ViewHolder holder = null;
        // inflate the layout for each list row
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row only when there is no recycled view. Otherwise it reuses the holder
        // stored in the row's tag, so `findViewById` runs once per row view.
        if (row == null) {
            row = layoutInflater.inflate(R.layout.dialog_language_list_item, parent, false);
            holder = new ViewHolder();
            holder.engLanguageRadioBtn = (RadioButton) row.findViewById(R.id.engLanguageRadioBtn);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.engLanguageRadioBtn.setText(alist.get(position).getLanguageName());

        // The bean's flag is written back on every bind, so a button that the tap itself checked
        // goes back to the stored state on the next redraw unless the listener updated the beans.
        if (alist.get(position).isSelected())
            holder.engLanguageRadioBtn.setChecked(true);
        else {
            holder.engLanguageRadioBtn.setChecked(false);
        }

        holder.engLanguageRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the language that is already selected does nothing. For any other
                // language, `mOnDataSubmitListener` must already be set.
                if (!alist.get(position).isSelected())
                    mOnDataSubmitListener.onClick(position);
            }
        });
        return row;
    }

    private class ViewHolder {
        RadioButton engLanguageRadioBtn;
    }


    public interface OnDataSubmitListener {
        public void onClick(int position);
    }

    public void setOnDataSubmitListener(OnDataSubmitListener onDsatasubmit) {
        mOnDataSubmitListener = onDsatasubmit;
    }
}
