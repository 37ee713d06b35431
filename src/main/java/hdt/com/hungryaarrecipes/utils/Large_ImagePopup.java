/*
 * Shows one remote image enlarged in a dialog with a transparent window and its own open and close
 * animation. The caller passes an "imageURL" argument, which onCreateView appends to the base
 * image URL and loads with Picasso. Dismissal is passed on to onDismissListener when that field
 * holds a listener.
 */
package hdt.com.hungryaarrecipes.utils;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;

public class Large_ImagePopup extends DialogFragment {


    String imageURL;
    Context context;

    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window exists only once the dialog has been created, so the DialogAnimation style is
        // applied here for showing and hiding.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_largeimage_popup, container, false);
        // The fragment must be given arguments with the key "imageURL"; if none were set,
        // getArguments() returns null and this line throws.
        imageURL = getArguments().getString("imageURL");
        ImageView tempImg = (ImageView)view.findViewById(R.id.tempImg);

        String image = URLS.IMAGE_BASE_URL + imageURL;
        context = getActivity();
        // The same stub image appears while loading and stays if the download fails, so the dialog
        // never shows an empty view.
        Picasso.with(context).load(image).placeholder(R.mipmap.ic_stub).error(R.mipmap.ic_stub).into(tempImg);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; the dialog is dismissed whether or not one is set.
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
