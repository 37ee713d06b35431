/*
 * Drives the home screen under Robolectric against a BackendServer booted before each test. It
 * covers drawer items, bottom tabs, toolbar icons, Back handling and the rate prompt, plus the
 * paged recipe, category, search, video and notification lists. The helpers find the fragment in
 * the container and read the toolbar title. They also lay out a RecyclerView row so its views can
 * be read and tapped, and wait out the click delay before taps that need it. Some tests change the
 * server's store first to shape what the app then receives.
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import hdt.com.hungryaarrecipes.fragment.Accounts;
import hdt.com.hungryaarrecipes.fragment.AuthorsFragment;
import hdt.com.hungryaarrecipes.fragment.Categories;
import hdt.com.hungryaarrecipes.fragment.Favourite;
import hdt.com.hungryaarrecipes.fragment.Feedback;
import hdt.com.hungryaarrecipes.fragment.Latest;
import hdt.com.hungryaarrecipes.fragment.LoginFragment;
import hdt.com.hungryaarrecipes.fragment.MyRewardPoints;
import hdt.com.hungryaarrecipes.fragment.MyUploads;
import hdt.com.hungryaarrecipes.fragment.MyWall;
import hdt.com.hungryaarrecipes.fragment.NotificationFragment;
import hdt.com.hungryaarrecipes.fragment.Popular;
import hdt.com.hungryaarrecipes.fragment.ReferFriendsFragment;
import hdt.com.hungryaarrecipes.fragment.Search;
import hdt.com.hungryaarrecipes.fragment.SettingsFragment;
import hdt.com.hungryaarrecipes.fragment.ShoppingList;
import hdt.com.hungryaarrecipes.fragment.Videos;
import hdt.com.hungryaarrecipes.message.MessageFragment;
import hdt.com.hungryaarrecipes.utils.Constants;

import static hdt.com.hungryaarrecipes.Phone.logIn;
import static hdt.com.hungryaarrecipes.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell, the recipe grids, categories, search, videos and notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndBrowsingTest {

    private BackendServer server;

    @Before
    public void boot() throws Exception {
        server = Phone.boot();
    }

    /** The home page as a returning guest reaches it (Splash sends fragmentPos 1). */
    private static LandingScreen guestHome() throws Exception {
        return Phone.launch(LandingScreen.class, new Intent().putExtra("fragmentPos", 1));
    }

    /**
     * This is the fragment currently in the home container, the one each drawer item or tab swaps.
     */
    private static Fragment shown(LandingScreen home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitleTV)).getText().toString();
    }

    private static void drawer(LandingScreen home, int itemId) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        Phone.settle();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The row at position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        // Running queued main-thread work first lets pending adapter updates land. The scroll then
        // brings the position into view, and the explicit measure and layout at the list's current
        // size bind its holder. Without that layout, findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a view whose listener ignores taps within Constants.clickWaitingTime of the last one. */
    private static void tapLater(View view) throws Exception {
        // Idles the main looper for 1001 ms, one past the 1000 ms wait, so the listener accepts
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.clickWaitingTime + 1));
        Phone.tap(view);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void back(LandingScreen home) throws Exception {
        home.onBackPressed();
        Phone.settle();
    }

    @Test
    public void theDrawerOpensItsScreensAndGivesAGuestTheLoginPromptForGatedOnes() throws Exception {
        LandingScreen home = guestHome();
        // A guest choosing a gated item gets LoginFragment inside home with the title Login, not
        // the item's screen or any activity.
        for (int gated : new int[]{R.id.nav_profile, R.id.nav_my_reward_point, R.id.nav_refer_friend, R.id.nav_favourites, R.id.nav_my_uploads, R.id.nav_upload_recipe}) {
            drawer(home, gated);
            assertEquals(LoginFragment.class, shown(home).getClass());
            assertEquals("Login", title(home));
        }
        assertNull(Phone.started());
        // The ungated items map one to one to these fragments, in array order.
        Class<?>[] open = {Videos.class, AuthorsFragment.class, ShoppingList.class, SettingsFragment.class, Feedback.class, Latest.class};
        int[] items = {R.id.nav_videos, R.id.nav_authors, R.id.nav_shopping_list, R.id.nav_settings, R.id.nav_feedback, R.id.nav_dashboard};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            assertEquals(open[i], shown(home).getClass());
        }
        // the message icon is gated the same way
        Phone.tap(home, R.id.actionMessageLayout);
        assertEquals(LoginFragment.class, shown(home).getClass());
    }

    @Test
    public void theDrawerOpensTheGatedScreensForALoggedInUser() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        Class<?>[] open = {Accounts.class, MyRewardPoints.class, ReferFriendsFragment.class, Favourite.class, MyUploads.class};
        int[] items = {R.id.nav_profile, R.id.nav_my_reward_point, R.id.nav_refer_friend, R.id.nav_favourites, R.id.nav_my_uploads};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            assertEquals(open[i], shown(home).getClass());
        }
        // Upload recipe is the one item that starts an activity instead of swapping a fragment.
        drawer(home, R.id.nav_upload_recipe);
        assertEquals(UploadRecipe.class.getName(), Phone.started());
    }

    @Test
    public void theBottomTabsSwitchBetweenWallLatestTrendingAndCategories() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        // A logged-in user lands on the wall, and each tab then swaps the fragment and the toolbar
        // title together.
        assertEquals(MyWall.class, shown(home).getClass());
        int[] tabs = {R.id.latestLayout, R.id.trendingLayout, R.id.categoriesLayout, R.id.wallLayout};
        Class<?>[] screens = {Latest.class, Popular.class, Categories.class, MyWall.class};
        String[] titles = {"Latest", "Trending", "Categories", "Home"};
        for (int i = 0; i < tabs.length; i++) {
            Phone.tap(home, tabs[i]);
            assertEquals(screens[i], shown(home).getClass());
            assertEquals(titles[i], title(home));
        }
        // No dialog holding the promotion view has been shown, since no push arrived.
        for (Dialog shownDialog : ShadowDialog.getShownDialogs())
            assertNull("no promotion without a push", shownDialog.findViewById(R.id.okayTV));
    }

    @Test
    public void toolbarIconsOpenTheirScreensAndPushesRaiseTheBadges() throws Exception {
        LandingScreen home = logIn("vikram@example.com");
        TextView bell = home.findViewById(R.id.notificationTV), messages = home.findViewById(R.id.actionMessageTV);
        assertEquals(View.GONE, bell.getVisibility());
        // Pushes are fed straight to the GCM listener service: two follower notices of type 2 and
        // one chat message of type 1.
        MyGcmListenerService gcm = Robolectric.buildService(MyGcmListenerService.class).create().get();
        Bundle follower = new Bundle(), message = new Bundle();
        follower.putString("message", "{\"type\":2,\"gcmNotification\":{\"notification\":\"Meera Iyer started following you\",\"description\":\"\","
                + "\"imagePath\":\"\",\"targetId\":\"3\",\"targetFirstName\":\"Meera Iyer\",\"targetUserEmail\":\"meera@example.com\",\"showToUserId\":\"2\"}}");
        message.putString("message", "{\"type\":1,\"gcmNotification\":{\"userFromName\":\"Asha Rao\",\"proPic\":\"\",\"Userfrom\":\"1\",\"Userto\":\"2\",\"Usermessage\":\"Hello\"}}");
        gcm.onMessageReceived("sender", follower);
        gcm.onMessageReceived("sender", follower);
        gcm.onMessageReceived("sender", message);
        Phone.settle();
        // The two follower pushes raise the bell to 2, while the message push raises only the
        // message badge, to 1.
        assertEquals("2", bell.getText().toString());
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals("1", messages.getText().toString());
        // the messages leave the bell's count alone
        Phone.tap(home, R.id.actionMessageLayout);
        assertEquals(View.VISIBLE, bell.getVisibility());
        back(home);

        // Opening notifications hides the bell, and opening messages later hides the message
        // badge.
        Phone.tap(home, R.id.actionNotificationLayout);
        assertEquals(NotificationFragment.class, shown(home).getClass());
        assertEquals(View.GONE, bell.getVisibility());
        back(home);
        Phone.tap(home, R.id.actionSearch);
        assertEquals(Search.class, shown(home).getClass());
        back(home);
        Phone.tap(home, R.id.actionMessageLayout);
        assertEquals(MessageFragment.class, shown(home).getClass());
        assertEquals(View.GONE, messages.getVisibility());
    }

    @Test
    public void backOnHomeReturnsToTheDashboardThenAsksToExit() throws Exception {
        LandingScreen home = guestHome();
        Phone.tap(home, R.id.trendingLayout);
        // From another tab, Back returns to Latest, the guest's dashboard, without a dialog. A
        // second Back asks whether to exit, and yes finishes the activity.
        back(home);
        assertEquals(Latest.class, shown(home).getClass());
        assertNull(ShadowDialog.getLatestDialog());
        back(home);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(Constants.EXIT_ALERT, ((TextView) exit.findViewById(R.id.exitInfoTV)).getText().toString());
        Phone.tap(exit.findViewById(R.id.yesTV));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theRateAppDialogTakesThePlaceOfTheExitQuestionOnTheFifthLaunch() throws Exception {
        // Seeds four earlier launches with the intro and dashboard already seen, so this Splash
        // launch is the fifth.
        prefs().edit().putBoolean("firstTime", false).putBoolean("isDashboardShown", true).putInt("appCount", 4).commit();
        Phone.launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        // Idles 2500 ms so the delayed step of Splash runs and starts the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        LandingScreen home = (LandingScreen) Phone.follow();
        back(home);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The test expects the count at 6 once the dialog shows, and 31 after "never ask again".
        // 31 is past RATE_APP_COUNT3 = 30, so the next Back shows the exit question again.
        assertEquals(6, prefs().getInt("appCount", 0));
        Phone.tap(rate.findViewById(R.id.neverAskAgainBtn));
        assertEquals(31, prefs().getInt("appCount", 0));
        back(home);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.exitInfoTV) != null);
    }

    @Test
    public void latestPagesOnScrollUntilAShortPageAndATapOpensTheRecipe() throws Exception {
        LandingScreen home = guestHome();
        RecyclerView grid = list(home, R.id.latestList);
        // The guest's first page holds 10 recipes plus the footer, which shows loading because the
        // page was full.
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("Idli", text(row(grid, 0), R.id.foodNameTV));
        assertTrue("a full page: the footer shows more loading", row(grid, 10).findViewById(R.id.progressent).isShown());
        // Returns to the top. The loop then scrolls until a second page arrives, giving up after
        // ten tries.
        row(grid, 0);
        for (int i = 0; i < 10 && grid.getAdapter().getItemCount() == 11; i++) {
            grid.scrollBy(0, 4000);
            Phone.settle();
        }
        // the second page holds the last two recipes; the footer stops loading
        assertEquals(13, grid.getAdapter().getItemCount());
        // After a short page, one more scroll must not fetch again.
        grid.scrollBy(0, 4000);
        Phone.settle();
        assertEquals(13, grid.getAdapter().getItemCount());
        assertFalse(row(grid, 12).findViewById(R.id.progressent).isShown());
        // Tapping the first card starts Recipe with that recipe's id and name.
        tapLater(row(grid, 0).findViewById(R.id.recipeListCV));
        Intent recipe = nextStarted();
        assertEquals(Recipe.class.getName(), recipe.getComponent().getClassName());
        assertEquals("12", recipe.getStringExtra("recipeId"));
        assertEquals("Idli", recipe.getStringExtra("recipeName"));
    }

    @Test
    public void theWallShowsFollowedAuthorsOrLatestWithTheFollowPrompt() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        RecyclerView wall = list(home, R.id.latestList);
        // A user who follows authors sees their recipes: five rows in all.
        assertEquals("Mutton Rogan Josh", text(row(wall, 0), R.id.foodNameTV));
        assertEquals("Vikram Shah", text(row(wall, 3), R.id.authorNameTV));
        assertEquals(5, wall.getAdapter().getItemCount());
        // after unfollowing Vikram the wall falls back to the latest recipes under the prompt
        server.store.follows.removeIf(pair -> pair[0].equals("1"));
        Phone.tap(home, R.id.wallLayout);
        wall = list(home, R.id.latestList);
        // The wall now has 12 rows: the follow prompt, a full page of 10 latest recipes and the
        // footer. The prompt's link opens the authors list.
        assertEquals(12, wall.getAdapter().getItemCount());
        View prompt = row(wall, 0);
        assertTrue(prompt.findViewById(R.id.StartFollowingTV).isShown());
        assertEquals("Idli", text(row(wall, 1), R.id.foodNameTV));
        Phone.tap(prompt.findViewById(R.id.StartFollowingTV));
        assertEquals(AuthorsFragment.class, shown(home).getClass());
    }

    @Test
    public void aShortWallKeepsTheFollowPromptOnTop() throws Exception {
        // Makes every recipe past the fourth a draft and drops the user's follows, which leaves
        // four published recipes under the prompt.
        for (int i = 4; i < server.store.recipes.length(); i++)
            server.store.recipes.getJSONObject(i).put("status", "Drafts");
        server.store.follows.removeIf(pair -> pair[0].equals("1"));
        LandingScreen home = logIn("asha@example.com");
        RecyclerView wall = list(home, R.id.latestList);
        // the prompt, four recipes and the footer; scrolled down a little at a time, the list
        // hands the prompt's row on to a row further down
        assertEquals(6, wall.getAdapter().getItemCount());
        for (int i = 0; i < 30; i++) {
            wall.scrollBy(0, 60);
            Phone.settle();
        }
        // After thirty small scrolls, the footer at position 5 must not show the prompt's link,
        // even if its view was reused from the prompt row.
        assertFalse(wall.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.StartFollowingTV).isShown());
    }

    @Test
    public void trendingIsByViewsAndAChosenFilterReloadsPageOne() throws Exception {
        LandingScreen home = guestHome();
        // Trending starts in order of views. The second entry of the filter dialog reorders the
        // list by favourites.
        Phone.tap(home, R.id.trendingLayout);
        RecyclerView grid = list(home, R.id.latestList);
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("Chicken Biryani", text(row(grid, 0), R.id.foodNameTV));
        Phone.tap(shown(home).getView().findViewById(R.id.fab));
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.sortByItemsList);
        View favourites = filters.getAdapter().getView(1, null, filters);
        assertEquals("Most favourited", text(favourites, R.id.selectedItemTV));
        Phone.tap(favourites.findViewById(R.id.selectedLayout));
        // page 1 of the new order replaces the old list
        grid = list(home, R.id.latestList);
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("Masala Dosa", text(row(grid, 0), R.id.foodNameTV));
        // The top card now shows its favourite count, 2.
        assertEquals("2", text(row(grid, 0), R.id.latest_NoOfFavTV));
    }

    @Test
    public void aCategoryOpensItsRecipesInCategoryDetails() throws Exception {
        LandingScreen home = logIn("meera@example.com");
        Phone.tap(home, R.id.categoriesLayout);
        RecyclerView categories = list(home, R.id.categoriesGridView);
        // There are three categories. The second counts six recipes, and its view-more link opens
        // CategoryDetails titled with the category name.
        assertEquals(3, categories.getAdapter().getItemCount());
        View mainCourse = row(categories, 1);
        assertEquals("6 RECIPES", text(mainCourse, R.id.numberOfrecipe));
        Phone.tap(mainCourse.findViewById(R.id.viewMoreTV));
        CategoryDetails details = (CategoryDetails) Phone.follow();
        assertEquals("Main Course", title(details));
        RecyclerView grid = list(details, R.id.categoryDetailsList);
        // Six recipes plus the footer make one page shorter than 10, so no more loading follows.
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("Mutton Rogan Josh", text(row(grid, 0), R.id.foodNameTV));
        assertFalse("one short page: no more loading", row(grid, 6).findViewById(R.id.progressent).isShown());
    }

    @Test
    public void searchStartsAtThreeCharactersPagesOnScrollAndShowsTheEmptyStateWithoutAMatch() throws Exception {
        // twelve more recipes match "dal": a full page and two more
        for (int i = 0; i < 12; i++)
            server.store.recipes.put(new JSONObject(server.store.recipes.getJSONObject(i).toString())
                    .put("recipeId", String.valueOf(100 + i)).put("title", "Dal " + i));
        LandingScreen home = guestHome();
        Phone.tap(home, R.id.actionSearch);
        RecyclerView results = list(home, R.id.latestList);
        // Two characters start no search, so the list stays empty.
        Phone.type(home, R.id.autoCompleteET, "ch");
        Phone.settle();
        assertEquals(0, results.getAdapter().getItemCount());
        Phone.type(home, R.id.autoCompleteET, "dal");
        Phone.settle();
        // Three characters start a search: a full page of 10 plus the footer, then a scroll brings
        // the last two.
        assertEquals(11, results.getAdapter().getItemCount());
        results.scrollBy(0, 4000);
        Phone.settle();
        assertEquals(13, results.getAdapter().getItemCount());
        // the paging spinner stays with the footer when its row is reused for a recipe
        shadowOf(Looper.getMainLooper()).idle();
        // Walks every laid-out child: any row showing a recipe card must have its spinner hidden.
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if (row.findViewById(R.id.searchCV).isShown())
                assertFalse("recipe " + results.getChildAdapterPosition(row), row.findViewById(R.id.progressent).isShown());
        }
        Phone.type(home, R.id.autoCompleteET, "chi");
        Phone.settle();
        // A new query replaces the old results instead of adding to them: "chi" gives two rows,
        // the first being the matching recipe.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Chicken Biryani", text(row(results, 0), R.id.allRecipeNameTV));
        Phone.type(home, R.id.autoCompleteET, "pizza");
        Phone.settle();
        // With no match, the empty layout shows with its text.
        assertTrue(home.findViewById(R.id.noRecipesLayout).isShown());
        assertEquals("No Recipes found", ((TextView) home.findViewById(R.id.noItemTV)).getText().toString());
    }

    @Test
    public void videosShowTheirYouTubeViewCountsAndPlayInThePlayer() throws Exception {
        LandingScreen home = guestHome();
        drawer(home, R.id.nav_videos);
        RecyclerView videos = list(home, R.id.latestList);
        // Four rows show view counts and durations taken from YouTube. Tapping a thumbnail after
        // the click delay opens the player cued to that video's id.
        assertEquals(4, videos.getAdapter().getItemCount());
        View halwa = row(videos, 0);
        assertEquals("Carrot Halwa", text(halwa, R.id.foodNameTV));
        assertEquals("870", text(halwa, R.id.viewsCountTV));
        assertEquals("6:30", text(halwa, R.id.durationTV));
        assertEquals("15400", text(row(videos, 2), R.id.viewsCountTV));
        tapLater(halwa.findViewById(R.id.youtubeThumbnailView));
        YouTubeTest player = (YouTubeTest) Phone.follow();
        assertEquals("cArRotHlw9", player.youTubePlayer.getCuedVideoId());
    }

    @Test
    public void videosShowWithoutViewCountsWhenYouTubeIsOutOfReach() throws Exception {
        LandingScreen home = guestHome();
        // Points the YouTube base url at an address out of reach. The list must still load its
        // titles, and no warning dialog may appear.
        System.setProperty("hungryaar.youtubeRootUrl", "http://127.0.0.1:1/");
        drawer(home, R.id.nav_videos);
        assertNull(Phone.warning());
        assertEquals("Carrot Halwa", text(row(list(home, R.id.latestList), 0), R.id.foodNameTV));
    }

    @Test
    public void notificationsListForTheUserAndOpenWhatTheyPointAt() throws Exception {
        LandingScreen home = logIn("vikram@example.com");
        Phone.tap(home, R.id.actionNotificationLayout);
        RecyclerView notes = list(home, R.id.notificationList);
        // The user's list has five notices, and several kinds are tapped. A promotion opens a
        // dialog with its title, and a review opens Recipe with fragmentPos 1. A follow opens
        // AuthorDetails, and a new recipe opens Recipe.
        assertEquals(5, notes.getAdapter().getItemCount());
        Phone.tap(row(notes, 0).findViewById(R.id.notificationCV));
        assertEquals("Diwali sweets week", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.titleTV));
        Phone.tap(row(notes, 1).findViewById(R.id.notificationCV));
        Intent reviews = nextStarted();
        assertEquals(Recipe.class.getName(), reviews.getComponent().getClassName());
        assertEquals("2", reviews.getStringExtra("recipeId"));
        assertEquals(1, reviews.getIntExtra("fragmentPos", 0));
        Phone.tap(row(notes, 2).findViewById(R.id.notificationCV));
        Intent author = nextStarted();
        assertEquals(AuthorDetails.class.getName(), author.getComponent().getClassName());
        assertEquals("1", author.getStringExtra("authorId"));
        Phone.tap(row(notes, 3).findViewById(R.id.notificationCV));
        assertEquals("12", nextStarted().getStringExtra("recipeId"));
    }

    @Test
    public void aGuestSeesOnlyTheNotificationsForEveryone() throws Exception {
        LandingScreen home = guestHome();
        Phone.tap(home, R.id.actionNotificationLayout);
        RecyclerView notes = list(home, R.id.notificationList);
        // A guest gets only the three notices meant for everyone.
        assertEquals(3, notes.getAdapter().getItemCount());
        assertEquals("New recipe: Idli", text(row(notes, 1), R.id.notificationHeaderTV));
    }
}
