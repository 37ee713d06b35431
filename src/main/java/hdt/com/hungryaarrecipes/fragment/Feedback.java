package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Utils;

/**
 * Fragment--Screen feedback
 * Feedback screen has a message field and a send button. There is no feedback endpoint on the
 * server, so the message is handed to an email app addressed to Constants.FEEDBACK_EMAIL; the user
 * sends it from there. An empty message is refused with an error on the field.
 */
public class Feedback extends Fragment {

    static final String FEEDBACK_SUBJECT = "Hungryaar Recipes Feedback";

    TextView feedbackInfoTV;
    EditText feedbackET;
    Button sendFeedbackBtn;
    Typeface type, type_bold;

    public Feedback() {

    }

    /**
     * Inflates the feedback layout and sets up its views
     * return layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.feedback, container, false);
        // GoogleAnalytics code to track screen/fragment in App
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Feedback");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // GoogleAnalytics code ends

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - Feedback");

        feedbackInfoTV = (TextView) rootView.findViewById(R.id.feedbackInfoTV);
        feedbackET = (EditText) rootView.findViewById(R.id.feedbackET);
        sendFeedbackBtn = (Button) rootView.findViewById(R.id.sendFeedbackBtn);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        feedbackInfoTV.setTypeface(type);
        feedbackET.setTypeface(type);
        sendFeedbackBtn.setTypeface(type_bold);

        sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = feedbackET.getText().toString().trim();
                if (message.length() == 0) {
                    feedbackET.setError("Enter your feedback");
                    feedbackET.requestFocus();
                    return;
                }
                sendFeedbackMail(message);
            }
        });

        return rootView;
    }

    /**
     * ACTION_SENDTO with a mailto: uri is offered to email apps only. When none is installed a
     * warning dialog is shown. The field is not cleared either way, so the text is kept if the
     * user comes back without sending.
     */
    private void sendFeedbackMail(String message) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + Constants.FEEDBACK_EMAIL));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.FEEDBACK_EMAIL});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, FEEDBACK_SUBJECT);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // Started directly rather than through a chooser, so a missing email app surfaces as
            // ActivityNotFoundException here.
            startActivity(emailIntent);
        } catch (ActivityNotFoundException noEmailApp) {
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Feedback: no email app found " + noEmailApp.getMessage());
            TextView noEmailAppTV = Utils.warningAlertDialog(getActivity(), "No email app found. Please write to us at " + Constants.FEEDBACK_EMAIL);
            noEmailAppTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Dialog) v.getTag()).dismiss();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LandingScreen) getActivity()).changeToolBarTitle("Feedback");
        ((LandingScreen) getActivity()).setDRAWER_POSITION(R.id.nav_feedback);
    }
}
