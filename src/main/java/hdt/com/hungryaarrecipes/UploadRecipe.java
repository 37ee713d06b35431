/*
 * Runs a four-step recipe upload flow inside one toolbar activity by swapping step fragments into
 * a single container and adding each new step to the back stack. Static fields hold the state the
 * flow shares: the current step number, a flag set when back is pressed on step 2, and the recipe
 * bean. onCreate sets up the toolbar, reads login values and fonts, and shows step 1 only on a
 * fresh start. Leaving from the first step, or through the up arrow at any step, asks for
 * confirmation before finishing.
 */
package hdt.com.hungryaarrecipes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.bean.UploadRecipeBean;
import hdt.com.hungryaarrecipes.fragment.UploadRecipeFragment1;
import hdt.com.hungryaarrecipes.fragment.UploadRecipeFragment2;
import hdt.com.hungryaarrecipes.fragment.UploadRecipeFragment3;
import hdt.com.hungryaarrecipes.fragment.UploadRecipeFragment4;
import hdt.com.hungryaarrecipes.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadRecipe extends AppCompatActivity{

    private ActionBar actionBar;
    private Toolbar mToolbar;
    TextView toolbarTitleTV;
    /**
     * Current step, 1 to 4. Each changeTo method sets it before its replace, and onBackPressed
     * reads it. Popping the back stack does not change it, so after a pop it still holds the step
     * that was left.
     */
    public static int FragmentPos;
    /**
     * Set true when back is pressed while step 2 is current. onCreate resets it to false.
     */
    public static Boolean backFromUploadFragment2 =  false;
    /**
     * Shared recipe bean reached through a static reference. A fresh onCreate replaces it with a
     * new instance.
     */
    public static UploadRecipeBean UPLOADRECIPE = new UploadRecipeBean();

    Typeface type_bold, type;
    String accessToken ,userName;
    Boolean isLoggedInFlag;
    SharedPreferences sharedpreferences;

    CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upload_recipe);

        if(Constants.SHOW_LOG)
            Log.d(Constants.TAG,"hdt.com.hungryaarrecipes - LandingScreen");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        setSupportActionBar(mToolbar);

        setUpActionBar();

        /////Google Analytics
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST+" Upload Recipe");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        ///////

        backFromUploadFragment2 = false;

        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // Missing keys fall back to a guest token and name, and to not logged in.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        // Both faces load from app assets. The bold face styles the custom toolbar title.
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        toolbarTitleTV.setTypeface(type_bold);

        // Static fields outlive the activity. A fresh bean here stops a new upload from carrying
        // over fields from an earlier one. A recreated screen keeps its bean and restored steps.
        if (savedInstanceState == null) {
            UPLOADRECIPE = new UploadRecipeBean();

            changeTo1HeadingFragment();
        }

    }

    /**
     * Must run after setSupportActionBar, or getSupportActionBar returns null. It hides the
     * built-in title and shows the up arrow, so the only title shown is the custom TextView, whose
     * text is parsed as HTML.
     */
    public void setUpActionBar(){
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        ///ActionBar Title set
        toolbarTitleTV.setText(Html.fromHtml(Constants.ACTIONBAR_TITLE_UPLOAD_RECIPE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow prompts at every step, not just the first. Yes finishes the activity, and
        // Cancel only dismisses the dialog.
        if (itemId == android.R.id.home) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Are you sure you want to discard recipe?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UploadRecipe.this.finish();
                }
            });
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.show();

        }
        // Every item, home included, still reaches the default handling after the dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Records that step 2 is being left, before the back stack pops.
        if(FragmentPos == 2)backFromUploadFragment2 = true;

        // The first replace added one entry, so a count of 1 means only step 1 remains. Popping it
        // would leave the container empty, so the user confirms and the activity finishes instead.
        // Otherwise the default back pops to the previous step.
        if ((getSupportFragmentManager().getBackStackEntryCount() == 1)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Are you sure you want to discard recipe?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UploadRecipe.this.finish();
                }
            });
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.show();
        } else {
            super.onBackPressed();
        }

    }

    public void setToolbarTitle(String title){
        toolbarTitleTV.setText(title);
    }

    /**
     * Each changeTo method tags its new fragment with the current time to the second, from the
     * pattern yyyyMMdd_HHmmss. Two calls within the same second produce the same tag, so
     * replaceFragment's lookup finds the first fragment and skips the second.
     */
    public void changeTo1HeadingFragment(){
        UploadRecipe.FragmentPos = 1;
        replaceFragment(new UploadRecipeFragment1(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }

    public void changeTo2DescriptionFragment(){
        UploadRecipe.FragmentPos = 2;
        replaceFragment(new UploadRecipeFragment2(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }

    public void changeTo3InstructionsFragment(){
        UploadRecipe.FragmentPos = 3;
        replaceFragment(new UploadRecipeFragment3(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }

    public void changeTo4UploadImage(){
        UploadRecipe.FragmentPos = 4;
        replaceFragment(new UploadRecipeFragment4(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }

    private void replaceFragment(Fragment fragment, String tag) {

        // Names the back-stack entry after the step's class, so each step has a distinct name.
        String backStateName =  fragment.getClass().getName();

            FragmentManager manager = getSupportFragmentManager();
            // Commits only when no fragment already holds this tag. replace takes the current step
            // out of the container, and a back press restores it.
            Fragment frag = manager.findFragmentByTag(tag);
            if (null == frag) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.container_frame, fragment, tag);
                ft.addToBackStack(backStateName);
                ft.commit();
            }


    }



}
