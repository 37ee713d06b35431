/*
 * Exercises the Authors list, author profile pages, followers and following lists, the archive and
 * follow retries, through the UI under Robolectric. Each test boots a fresh backend, logs in or
 * stays a guest, opens screens through the navigation drawer and list taps, and checks the follow
 * records the server stores. Rows are found by scrolling the list, idling the main looper and
 * laying it out at a phone-sized 480 by 800. Follow records are keyed by user ids as strings: in
 * this data Asha is "1", Vikram "2" and Meera "3".
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import hdt.com.hungryaarrecipes.fragment.AuthorDetailsFragment;
import hdt.com.hungryaarrecipes.message.MessageDetailsFragment;
import hdt.com.hungryaarrecipes.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Authors list, author page, followers and following, archives. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * A new server for each test, so follow changes from one test never reach another.
     */
    private BackendServer server;

    @Before
    public void boot() throws Exception {
        server = Phone.boot();
    }

    /** Logs in through the Login screen and opens the Authors screen from the drawer. */
    private Activity authors(String email) throws Exception {
        // A null email stands for a guest: home is launched directly with no login.
        Activity home;
        if (email == null) {
            home = Phone.launch(LandingScreen.class, new Intent().putExtra("fragmentPos", 1));
        } else {
            home = Phone.logIn(email);
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_authors, 0);
        Phone.settle();
        return home;
    }

    /** Opens an author from the Authors list, as the user does. */
    private AuthorDetails authorPage(String email, int row) throws Exception {
        Activity home = authors(email);
        Phone.tap(row(list(home, R.id.latestList), row).findViewById(R.id.cardView));
        return (AuthorDetails) Phone.follow();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The row at an adapter position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the list bind the requested position, and idling runs the scroll
        // work it posted, before the forced layout.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Throws a NullPointerException if the position still has no bound row after the layout.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean follows(String follower, String followed) {
        // True when the store holds a follow of followed by follower, for example "3" and "2" when
        // Meera follows Vikram.
        return server.store.has(server.store.follows, follower, followed);
    }

    private void tapUnfollowInDialog() throws Exception {
        // Unfollowing always asks first; this taps the confirming choice in the latest dialog.
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.unfollowTV));
    }

    @Test
    public void theAuthorsListShowsCountsFiltersFollowsAndOpensAnAuthor() throws Exception {
        Activity home = authors("meera@example.com");
        RecyclerView list = list(home, R.id.latestList);
        // Asha, Vikram and Meera have published recipes; Ravi has none
        assertEquals(3, list.getAdapter().getItemCount());
        View vikram = row(list, 1);
        assertEquals("Vikram Shah", text(vikram, R.id.authorNameTV));
        assertEquals("4", text(vikram, R.id.noOfRecipeTV));
        assertEquals("FOLLOW", text(vikram, R.id.followTV));
        // The logged-in user's own row, Meera at position 2, has no follow button.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.followLayout).getVisibility());

        Phone.tap(vikram.findViewById(R.id.followLayout));
        assertTrue(follows("3", "2"));
        // The row is fetched again after the tap, since the list rebinds it with the new state.
        assertEquals("FOLLOWING", text(row(list, 1), R.id.followTV));
        // Asha is already followed, so the tap opens the unfollow dialog and not a second follow.
        Phone.tap(row(list, 0).findViewById(R.id.followLayout));
        tapUnfollowInDialog();
        assertFalse(follows("3", "1"));
        assertEquals("FOLLOW", text(row(list, 0), R.id.followTV));

        // The upper-case query is expected to match only Vikram.
        Phone.type(home, R.id.autoCompleteET, "VIK");
        assertEquals(1, list.getAdapter().getItemCount());
        Phone.tap(row(list, 0).findViewById(R.id.cardView));
        // Only the started intent is checked here; its extras carry the author's id and name.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthorDetails.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("authorId"));
        assertEquals("Vikram Shah", started.getStringExtra("authorName"));
    }

    @Test
    public void aGuestIsSentToLogInToFollow() throws Exception {
        Activity home = authors(null);
        // As a guest, tapping follow opens a login dialog and does not write a follow.
        Phone.tap(row(list(home, R.id.latestList), 0).findViewById(R.id.followLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Phone.tap(dialog.findViewById(R.id.loginBtn));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The login intent must carry exactly this fragmentPos value.
        assertEquals(110692, login.getIntExtra("fragmentPos", 0));
        // The three seeded follows are unchanged.
        assertEquals(3, server.store.follows.size());
    }

    @Test
    public void theAuthorPageShowsTheProfileUnfollowsFollowsAndOpensTheChat() throws Exception {
        // Asha opens row 1, Vikram, whom she already follows.
        AuthorDetails page = authorPage("asha@example.com", 1);
        RecyclerView grid = list(page, R.id.recipeList);
        // the header, Vikram's four recipes and the paging footer
        assertEquals(6, grid.getAdapter().getItemCount());
        View header = row(grid, 0);
        assertEquals("Vikram Shah", text(header, R.id.authorNameTopTV));
        assertEquals("Weekend baker", text(header, R.id.aboutMeTV));
        assertEquals("4", text(header, R.id.noOfRecipeTV));
        assertEquals("1", text(header, R.id.noOfFollowersTV));
        assertEquals("1", text(header, R.id.noOfFollowingTV));
        assertEquals("FOLLOWING", text(header, R.id.followTV));
        assertEquals("Mutton Rogan Josh", text(row(grid, 1), R.id.foodNameTV));

        // Unfollowing through the header drops the follower count from 1 to 0; following again
        // restores it.
        Phone.tap(header.findViewById(R.id.followLayout));
        tapUnfollowInDialog();
        assertFalse(follows("1", "2"));
        // The header is read again because the follow change rebinds it.
        header = row(grid, 0);
        assertEquals("0", text(header, R.id.noOfFollowersTV));
        Phone.tap(header.findViewById(R.id.followLayout));
        assertTrue(follows("1", "2"));
        assertEquals("1", text(row(grid, 0), R.id.noOfFollowersTV));

        // The chat opens in the same screen as a fragment in the container, titled with the
        // author's name.
        Phone.tap(row(grid, 0).findViewById(R.id.messageAuthorLayout));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof MessageDetailsFragment);
        assertEquals("Vikram Shah", ((TextView) page.findViewById(R.id.toolbarTitleTV)).getText().toString());
    }

    @Test
    public void aTurnedAuthorPageClosesWithOneBack() throws Exception {
        authorPage("asha@example.com", 1);
        // a user turns the phone later than the second the page opened in, which names its screen
        Thread.sleep(1000);
        // Phone.rotate returns the recreated page; a single back must finish it.
        AuthorDetails page = (AuthorDetails) Phone.rotate();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void followingAfterLoadingASecondPageCountsTheNewFollower() throws Exception {
        // Every stored recipe is reassigned to Vikram so his page has enough recipes for a second
        // page.
        for (int i = 0; i < server.store.recipes.length(); i++)
            server.store.recipes.getJSONObject(i).put("authorId", "2");
        // Vikram, now the only author
        AuthorDetails page = authorPage("meera@example.com", 0);
        RecyclerView grid = list(page, R.id.recipeList);
        assertEquals(12, grid.getAdapter().getItemCount());
        row(grid, 0);
        // Scrolling far past the end makes the grid load the next page.
        grid.scrollBy(0, 100000);
        Phone.settle();
        // both pages: the header, twelve published recipes and the footer
        assertEquals(14, grid.getAdapter().getItemCount());

        Phone.tap(row(grid, 0).findViewById(R.id.followLayout));
        assertTrue(follows("3", "2"));
        // Vikram already had one follower, so Meera's follow makes two, even after the grid gained
        // a page.
        assertEquals("2", text(row(grid, 0), R.id.noOfFollowersTV));
        assertEquals("FOLLOWING", text(row(grid, 0), R.id.followTV));
    }

    @Test
    public void followersAndFollowingListsFollowFromTheListAndOpenAProfile() throws Exception {
        // Meera opens row 0, Asha, whose followers are Vikram and Meera.
        AuthorDetails page = authorPage("meera@example.com", 0);
        Phone.tap(row(list(page, R.id.recipeList), 0).findViewById(R.id.followersCountLayout));
        assertEquals("Asha Rao's Followers", ((TextView) page.findViewById(R.id.toolbarTitleTV)).getText().toString());
        RecyclerView followers = list(page, R.id.latestList);
        // Vikram, Meera herself and the paging footer
        assertEquals(3, followers.getAdapter().getItemCount());
        View vikram = row(followers, 0);
        assertEquals("Vikram Shah", text(vikram, R.id.authorNameTV));
        // Meera's own row in the followers list hides its follow button.
        assertEquals(View.GONE, row(followers, 1).findViewById(R.id.followLayout).getVisibility());
        Phone.tap(vikram.findViewById(R.id.followLayout));
        assertTrue(follows("3", "2"));
        assertEquals("FOLLOWING", text(row(followers, 0), R.id.followTV));

        // Back leaves the followers list for the author page, whose header then opens the
        // following list.
        page.onBackPressed();
        Phone.settle();
        Phone.tap(row(list(page, R.id.recipeList), 0).findViewById(R.id.followingCountLayout));
        RecyclerView following = list(page, R.id.latestList);
        assertEquals(2, following.getAdapter().getItemCount());
        Phone.tap(row(following, 0).findViewById(R.id.followLayout));
        tapUnfollowInDialog();
        assertFalse(follows("3", "2"));
        // Tapping a person opens their profile inside the same screen, as the toolbar title shows.
        Phone.tap(row(following, 0).findViewById(R.id.cardView));
        assertEquals("Vikram Shah's Profile", ((TextView) page.findViewById(R.id.toolbarTitleTV)).getText().toString());
    }

    @Test
    public void emptyFollowerCountsAlertAndAClosedInboxHidesTheMessageButton() throws Exception {
        // Asha opens row 2, Meera, whose inbox is closed, so the message button is hidden.
        AuthorDetails page = authorPage("asha@example.com", 2);
        View header = row(list(page, R.id.recipeList), 0);
        assertEquals("Meera Iyer", text(header, R.id.authorNameTopTV));
        assertEquals(View.GONE, header.findViewById(R.id.messageAuthorLayout).getVisibility());
        Phone.tap(header.findViewById(R.id.followersCountLayout));
        // With no followers, the count shows an alert and the page's fragment stays in place.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Constants.NO_FOLLOWERS_ALERT, shadowOf(alert).getMessage().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof AuthorDetailsFragment);
    }

    @Test
    public void theArchiveListsTheAuthorsUnpublishedRecipes() throws Exception {
        // Two of the seeded recipes are made unpublished before the page loads, which leaves three
        // counted on Meera's header.
        server.store.recipes.getJSONObject(0).put("status", "Unpublished");
        server.store.recipes.getJSONObject(2).put("status", "Unpublished");
        AuthorDetails page = authorPage("meera@example.com", 0);
        View header = row(list(page, R.id.recipeList), 0);
        assertEquals("3", text(header, R.id.noOfRecipeTV));
        Phone.tap(header.findViewById(R.id.archiveLayout));
        Activity archive = Phone.follow();
        assertEquals(ArchiveRecipes.class, archive.getClass());
        RecyclerView grid = list(archive, R.id.latestList);
        // Poha and Masala Dosa, newest first, and the footer
        assertEquals(3, grid.getAdapter().getItemCount());
        // The archive lists only those unpublished recipes, newest first.
        assertEquals("Poha", text(row(grid, 0), R.id.foodNameTV));
        assertEquals("Masala Dosa", text(row(grid, 1), R.id.foodNameTV));
    }

    @Test
    public void aFollowThatFailedCanBeTriedAgain() throws Exception {
        Activity home = authors("meera@example.com");
        RecyclerView list = list(home, R.id.latestList);
        // The network saved here is put back after the failed attempt.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the follow tap must fail with the no-connection warning and write
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Phone.tap(row(list, 1).findViewById(R.id.followLayout));
        assertEquals(Constants.NO_NETWORK_CONNECTION, Phone.warning());
        Phone.tap(Phone.warningDialog().findViewById(R.id.okayBtn));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        View follow = row(list, 1).findViewById(R.id.followLayout);
        // After the failure the button must be enabled again, so a second tap can follow.
        assertTrue(follow.isEnabled());
        Phone.tap(follow);
        assertTrue(follows("3", "2"));
    }
}
