/*
 * Shows one recipe, either as its details web view or as its reviews, by swapping fragments in
 * container_frame. onCreate reads the recipe id and name from a VIEW link's last path segment or
 * from intent extras such as those the push notifications send. It then chooses the first fragment
 * from fragmentPos: 1 shows reviews and any other value shows details. fragmentPos and
 * fromNotification then steer the up and back handling.
 */
package hdt.com.hungryaarrecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.fragment.RecipeDetailsWebViewFragment;
import hdt.com.hungryaarrecipes.fragment.RecipeReview;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Recipe extends AppCompatActivity {
    private Toolbar mToolbar;
    CharSequence mTitle;
    private ActionBar actionBar;
    String accessToken, userName, userId, recipeName = "", recipeId;
    /**
     * 1 while the reviews fragment opened from the intent is showing; reset to 0 whenever details
     * are shown, and left at 0 on the link path.
     */
    int fragmentPos;
    Boolean fromNotification, isLoggedInFlag;
    Typeface type, type_bold;
    TextView toolbarTitleTV;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe);

        Intent intent = getIntent();
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            //Fetching data from the link that opened this screen
            Uri data = intent.getData();
            // Example: a last segment "123-paneer-butter-masala" splits into
            // ["123","paneer","butter","masala"], and the id becomes "123". The rest prints as
            // "[paneer, butter, masala]", which becomes "paneer butter masala" after the brackets
            // are cut and the commas removed. A segment with no dash yields an empty name, because
            // the remainder prints as "[]".
            String lastpath = data.getLastPathSegment();
            String[] splited = lastpath.split("-");
            recipeId = splited[0];
            String[] removed = Arrays.copyOfRange(splited, 1, splited.length);
            String s = Arrays.toString(removed);
            recipeName = s.substring(1, s.length() - 1).replace(",", "");
            // Link opens count as not coming from a notification, so up and back simply finish the
            // screen.
            fromNotification = false;

            if(Constants.SHOW_LOG) {
                Log.e(Constants.TAG, " Data:" + data+ " lastpath: "+lastpath);
                Log.e(Constants.TAG, " Data recipeName: " + recipeName);
            }
        }
        else {
            //fetching data from the intent extras
            recipeId = getIntent().getExtras().getString("recipeId");
            recipeName = getIntent().getExtras().getString("recipeName");
            fromNotification = getIntent().getExtras().getBoolean("fromNotification");
            // getInt and getBoolean return 0 and false when the extra is absent, which selects
            // details and plain finishing.
            fragmentPos = getIntent().getExtras().getInt("fragmentPos");
        }

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes - Recipe");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        // setSupportActionBar has to run before setUpActionBar, or getSupportActionBar would
        // return null there.
        setSupportActionBar(mToolbar);
        setUpActionBar();

        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        userId = sharedpreferences.getString("userId", "");

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
        toolbarTitleTV.setTypeface(type_bold);

        if (fragmentPos == 1) {
            changeToCommentFragment(recipeId, false);
        } else {
            changeToRecipeDetailsFragment(recipeId, recipeName, false);
        }
    }
    public void setUpActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike back, up never returns from reviews to details first; after either
                // branch, the event is still passed on to super.
                if (fromNotification) {
                    Activity_Start.homePage(this, 1);
                    finish();
                } else
                    finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From the reviews screen, back returns to the recipe details.
     * When opened from a notification, back opens the landing page
     * instead of only finishing this screen.
     * */

    @Override
    public void onBackPressed() {
        if(fragmentPos==1) {
            // changeToRecipeDetailsFragment resets fragmentPos to 0, so the next back press takes
            // one of the branches below.
            changeToRecipeDetailsFragment(recipeId, recipeName, false);
            toolbarTitleTV.setText("Recipe");
        }
        else if(fromNotification) {
            Activity_Start.homePage(this, 1);
            finish();
        }
        else
            super.onBackPressed();
    }

    public void changeToRecipeDetailsFragment(String recipeId, String name, boolean backStack) {
        // Recording 0 lets onBackPressed know details are showing; the id and name are kept so a
        // later return from reviews can rebuild this view.
        fragmentPos = 0;
        this.recipeId = recipeId;
        this.recipeName = name;

        Bundle bundle = new Bundle();
        bundle.putString("recipeId", recipeId);
        bundle.putString("recipeName", name);
        bundle.putString("flag", "false");
        bundle.putBoolean("fromNotification", fromNotification);

        Fragment recipeDetailsWebViewFragment = new RecipeDetailsWebViewFragment();
        recipeDetailsWebViewFragment.setArguments(bundle);
        toolbarTitleTV.setText("Recipe");
        // The tag is the recipe id followed by a timestamp with one-second resolution. Two calls
        // for the same recipe within one second produce the same tag, and replaceFragment then
        // does nothing.
        String stackString = recipeId + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (backStack) {
            replaceFragment(recipeDetailsWebViewFragment, stackString);
        } else {
            // Without backStack the fragment replaces the current one untagged and with no
            // back-stack entry.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_frame, recipeDetailsWebViewFragment).commit();
        }
    }

    /**
     * Unlike the details switch, this leaves fragmentPos unchanged; onCreate calls it only when
     * fragmentPos is already 1.
     */
    public void changeToCommentFragment(String recipeId, boolean backStack) {
        Bundle bundle = new Bundle();
        bundle.putString("recipeId", recipeId);
        bundle.putString("flag", "false");

        Fragment commentsFragment = new RecipeReview();
        commentsFragment.setArguments(bundle);
        toolbarTitleTV.setText("Reviews");
        String stackString = recipeId + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (backStack) {
            replaceFragment(commentsFragment, stackString);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_frame, commentsFragment).commit();
        }
    }

    private void replaceFragment(Fragment updatedFrag, String stackString) {
        // The back-stack entry is named after the fragment's class, while the fragment itself is
        // tagged with stackString for the lookup below.
        String className = updatedFrag.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment alreadyFragment = fragmentManager.findFragmentByTag(stackString);

        if (alreadyFragment == null) { //no fragment with this tag yet, add it.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container_frame, updatedFrag, stackString);
            ft.addToBackStack(className);
            ft.commit();
        }
    }
}
