/*
 * Extends ExpandableListView with expand and collapse calls that first start a fade and then
 * change the group as the plain calls do. The fade lasts 200 ms and takes the whole list view from
 * 30% to full opacity. The nested adapter base sends the framework's child callbacks to two
 * abstract methods that subclasses implement.
 */
package hdt.com.hungryaarrecipes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open and close with a short fade of their child rows.
 * Its adapters give their rows through getRealChildView and getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 200;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fade starts before expandGroup so that it covers the layout pass that adds the children.
     * The return value is expandGroup's own, which is false when the group was not expanded.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        animateNextLayout();
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        animateNextLayout();
        return collapseGroup(groupPos);
    }

    private void animateNextLayout() {
        // The animation runs on this view, so every visible row fades in, not only the children of
        // the group being changed.
        AlphaAnimation fade = new AlphaAnimation(0.3f, 1f);
        fade.setDuration(ANIMATION_DURATION);
        startAnimation(fade);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Both overrides are final, so a subclass must implement getRealChildView and
         * getRealChildrenCount and keep them in agreement. The list asks getRealChildView for
         * exactly as many rows as getRealChildrenCount reports.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
