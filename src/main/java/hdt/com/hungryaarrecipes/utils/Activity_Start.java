/*
 * Builds and fires the Intent for each screen of the app from the calling Activity, putting in the
 * extras that screen reads under fixed string keys. Every method is static and keeps no state: it
 * calls startActivity and returns, so no result comes back to the caller. The keys here must match
 * the ones the target screens read, because a name changed on one side alone makes the other side
 * get its default value. Only homePage and login change the task, by clearing it; the other
 * methods push the new screen on top of the caller.
 */
package hdt.com.hungryaarrecipes.utils;

import android.app.Activity;
import android.content.Intent;

import hdt.com.hungryaarrecipes.ArchiveRecipes;
import hdt.com.hungryaarrecipes.AuthorDetails;
import hdt.com.hungryaarrecipes.CategoryDetails;
import hdt.com.hungryaarrecipes.EditRecipe;
import hdt.com.hungryaarrecipes.ImageDetails;
import hdt.com.hungryaarrecipes.InitialSlider;
import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.Login;
import hdt.com.hungryaarrecipes.MobileNumberEntryScreen;
import hdt.com.hungryaarrecipes.Recipe;
import hdt.com.hungryaarrecipes.RecipeDetailsMyUploads;
import hdt.com.hungryaarrecipes.ReferralCodeEntryScreen;
import hdt.com.hungryaarrecipes.Registration_Page;
import hdt.com.hungryaarrecipes.ResultScreen;
import hdt.com.hungryaarrecipes.UploadRecipe;
import hdt.com.hungryaarrecipes.YouTubeTest;
import hdt.com.hungryaarrecipes.message.MessageDetails;

/**
 * Starts each screen of the app with the extras that screen reads.
 */
public class Activity_Start {

    /** The home page replaces the whole back stack. */
    public static void homePage(Activity activity, int fragmentPos) {
        // NEW_TASK together with CLEAR_TASK finishes every activity already in the task before
        // LandingScreen starts, so Back from home leaves the app. fragmentPos is passed through
        // unchanged for LandingScreen to read.
        Intent intent = new Intent(activity, LandingScreen.class);
        intent.putExtra("fragmentPos", fragmentPos);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** Login as the only screen of the task. */
    public static void login(Activity activity, int fragmentPos) {
        // Uses the same flags as homePage, so once Login is open nothing is left below it to
        // return to. fragmentPos travels through as given.
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("fragmentPos", fragmentPos);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** Login on top of the calling screen, which it returns to. */
    public static void loginNoClear(Activity activity, int fragmentPos) {
        // Identical to login except that no flags are set.
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("fragmentPos", fragmentPos);
        activity.startActivity(intent);
    }

    public static void initialSliderActivity(Activity activity) {
        activity.startActivity(new Intent(activity, InitialSlider.class));
    }

    /**
     * activityCode is written twice, under "activityCode" and under "fragmentPos", so
     * Registration_Page gets the same number whichever key it reads.
     */
    public static void registration(Activity activity, int activityCode, String email) {
        Intent intent = new Intent(activity, Registration_Page.class);
        intent.putExtra("activityCode", activityCode);
        intent.putExtra("fragmentPos", activityCode);
        activity.startActivity(intent);
    }

    public static void referralCodeEntryScreen(Activity activity, int activityHandlerCode) {
        Intent intent = new Intent(activity, ReferralCodeEntryScreen.class);
        intent.putExtra("activityHandlerCode", activityHandlerCode);
        activity.startActivity(intent);
    }

    public static void numberEntryScreen(Activity activity) {
        activity.startActivity(new Intent(activity, MobileNumberEntryScreen.class));
    }

    public static void uploadRecipe(Activity activity) {
        activity.startActivity(new Intent(activity, UploadRecipe.class));
    }

    public static void EditRecipe(Activity activity, String recipeId, boolean isFromRecipeDetailsMyUploads) {
        Intent intent = new Intent(activity, EditRecipe.class);
        intent.putExtra("recipeId", recipeId);
        intent.putExtra("isFromRecipeDetailsMyUploads", isFromRecipeDetailsMyUploads);
        activity.startActivity(intent);
    }

    /**
     * fromNotification is fixed to false on this path. authorDetails and messageDetails set the
     * same key to false in the same way.
     */
    public static void recipe(Activity activity, String recipeId, String recipeName, int fragmentPos) {
        Intent intent = new Intent(activity, Recipe.class);
        intent.putExtra("recipeId", recipeId);
        intent.putExtra("recipeName", recipeName);
        intent.putExtra("fragmentPos", fragmentPos);
        intent.putExtra("fromNotification", false);
        activity.startActivity(intent);
    }

    public static void recipeDetailsMyUploads(Activity activity, String recipeId, boolean isComingUploadRecipe) {
        Intent intent = new Intent(activity, RecipeDetailsMyUploads.class);
        intent.putExtra("recipeId", recipeId);
        intent.putExtra("isComingUploadRecipe", isComingUploadRecipe);
        activity.startActivity(intent);
    }

    /**
     * Besides the id, the author's display name and email travel as extras, along with
     * fragmentPos.
     */
    public static void authorDetails(Activity activity, String authorId, String authorName, String email, int fragmentPos) {
        Intent intent = new Intent(activity, AuthorDetails.class);
        intent.putExtra("authorId", authorId);
        intent.putExtra("authorName", authorName);
        intent.putExtra("email", email);
        intent.putExtra("fragmentPos", fragmentPos);
        intent.putExtra("fromNotification", false);
        activity.startActivity(intent);
    }

    public static void archiveRecipes(Activity activity, String authorId) {
        Intent intent = new Intent(activity, ArchiveRecipes.class);
        intent.putExtra("authorId", authorId);
        activity.startActivity(intent);
    }

    /**
     * HomeAndBrowsingTest expects categoryName to appear as the toolbar title of CategoryDetails.
     */
    public static void categoryDetails(Activity activity, String categoryId, String categoryName) {
        Intent intent = new Intent(activity, CategoryDetails.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        activity.startActivity(intent);
    }

    public static void imageDetails(Activity activity, String imagePath, String title) {
        Intent intent = new Intent(activity, ImageDetails.class);
        intent.putExtra("imagePath", imagePath);
        activity.startActivity(intent);
    }

    /**
     * HomeAndBrowsingTest reads this id back as the video cued in the YouTubeTest player.
     */
    public static void playYoutubeVideo(Activity activity, String videoId) {
        Intent intent = new Intent(activity, YouTubeTest.class);
        intent.putExtra("videoId", videoId);
        activity.startActivity(intent);
    }

    public static void resultScreen(Activity activity, String rewardId) {
        Intent intent = new Intent(activity, ResultScreen.class);
        intent.putExtra("rewardId", rewardId);
        activity.startActivity(intent);
    }

    public static void messageDetails(Activity activity, String userId, String userFromName) {
        Intent intent = new Intent(activity, MessageDetails.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userFromName", userFromName);
        intent.putExtra("fromNotification", false);
        activity.startActivity(intent);
    }
}
