/*
 * Shows the details of one recipe, picked by the recipeId extra of the launching intent, by
 * hosting a single fragment in container_frame. changeToRecipeDetailsFragment and
 * changeToCommentFragment swap that fragment between the details view and the review view. Each
 * also sets isReviewFragment, which onBackPressed reads so that Back from the review view returns
 * to the details view instead of closing the screen. The session values and the title typeface are
 * loaded before the first fragment is shown.
 */
package hdt.com.hungryaarrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.fragment.RecipeReview;
import hdt.com.hungryaarrecipes.fragment.RecipesItemDetailsMyUploads;
import hdt.com.hungryaarrecipes.utils.Constants;

public class RecipeDetailsMyUploads extends AppCompatActivity {

    private ActionBar actionBar;
    private Toolbar mToolbar;
    CharSequence mTitle;
    Typeface type, type_bold;
    TextView toolbarTitleTV;
    SharedPreferences sharedpreferences;
    Boolean isLoggedInFlag;
    String recipeId;
    String accessToken, userName;
    /**
     * isReviewFragment is true only while the review fragment fills container_frame;
     * isComingUploadRecipe, as a field, starts false until onCreate reads the extra.
     */
    boolean isComingUploadRecipe,isReviewFragment = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe);

        // The launching intent must carry extras, or getExtras() returns null and onCreate fails;
        // recipeId is kept because Back later rebuilds the details fragment from it.
        recipeId = getIntent().getExtras().getString("recipeId");
        isComingUploadRecipe = getIntent().getExtras().getBoolean("isComingUploadRecipe");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes - LandingScreen");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        setSupportActionBar(mToolbar);
        setUpActionBar();
        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // The second argument of each getString/getBoolean is the value used when nothing is
        // stored under that key yet.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        toolbarTitleTV.setTypeface(type_bold);

        // The screen always opens on the details fragment, which also resets isReviewFragment to
        // false.
        changeToRecipeDetailsFragment(recipeId);

    }
    public void setUpActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow finishes the activity from either fragment, unlike Back, which first
            // returns from the review fragment to details.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {

        // Neither transaction is added to the back stack, so returning to details means building a
        // new details fragment rather than popping the review one.
        if (isReviewFragment) {
            changeToRecipeDetailsFragment(recipeId);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Builds a new details fragment with recipeId and the string flag "false"; replace() discards
     * whatever fragment was in container_frame.
     */
    public void changeToRecipeDetailsFragment(String recipeId) {
        isReviewFragment = false;
        Bundle args = new Bundle();
        args.putString("recipeId", recipeId);
        args.putString("flag", "false");
        Fragment fragment = new RecipesItemDetailsMyUploads();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, fragment).commit();
    }

    public void changeToCommentFragment(String recipeId) {
        // Set before the transaction so a Back press right after this call already returns to
        // details.
        isReviewFragment = true;
        Bundle args = new Bundle();
        args.putString("recipeId", recipeId);
        args.putString("flag", "false");
        Fragment fragment = new RecipeReview();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, fragment).commit();

    }


}
