package hdt.com.hungryaarrecipes.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the intro slider (InitialSlider). It only inflates the layout it was created with,
 * e.g. R.layout.slider1. Views in that layout with android:onClick (the getStarted button on the
 * last slide) are handled by the hosting activity.
 */
public class InitialSliderFragment extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;

    public InitialSliderFragment() {

    }

    /**
     * The layout id is kept in the arguments so the slide can be recreated by the system.
     */
    public static InitialSliderFragment newInstance(int layoutResId) {
        InitialSliderFragment sliderFragment = new InitialSliderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        sliderFragment.setArguments(args);
        return sliderFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }
}
