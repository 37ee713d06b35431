/*
 * Drives the recipe screen end to end under Robolectric against a local backend that each test
 * boots fresh, then checks both what the screen shows and what the backend store holds afterwards.
 * Most tests log in a user, open a recipe with the same four extras, and act through taps,
 * touches, dialogs and the JavaScript bridge. The shared helpers cover layout: the details page
 * loads in a WebView whose posts are recorded by a custom shadow, and a text-size action swaps in
 * a native list whose rows the tests lay out and read. Shopping-list counts are read through the
 * app's content provider.
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import hdt.com.hungryaarrecipes.fragment.RecipesItemDetails;
import hdt.com.hungryaarrecipes.utils.TouchImageView;

import backend.BackendServer;

import static hdt.com.hungryaarrecipes.Phone.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recipe screen: details page, favourite, rating, follow, share, status, reviews, replies, favourites, shopping list, pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecipeScreenTest.PostingWebView.class)
public class RecipeScreenTest {

    /** Robolectric's WebView keeps no record of postUrl: this one keeps the address and body it was given. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last address passed to postUrl; each later post overwrites it, so only the most recent
         * page load can be checked.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces the real postUrl, so nothing loads and the call is only recorded for the tests
         * to read through Shadow.extract.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Set anew before every test, so store contents changed by one test never reach the next.
     */
    private BackendServer server;

    @Before
    public void boot() throws Exception {
        server = Phone.boot();
    }

    /** Opens a recipe with the extras every grid sends (Activity_Start.recipe). */
    private static Recipe open(String recipeId, String name) throws Exception {
        // The four extras match what the grids send, so the screen starts along the same path as
        // in the app; fragmentPos 0 and fromNotification false pick the ordinary entry rather than
        // the notification one.
        return Phone.launch(Recipe.class, new Intent().putExtra("recipeId", recipeId).putExtra("recipeName", name)
                .putExtra("fragmentPos", 0).putExtra("fromNotification", false));
    }

    /** Asha logs in and opens Chicken Biryani's reviews. */
    private static Recipe biryaniReviewsAsAsha() throws Exception {
        logIn("asha@example.com");
        Recipe recipe = open("2", "Chicken Biryani");
        Phone.tap(recipe, R.id.action_reviewLayout);
        return recipe;
    }

    /** The toolbar's text-size action: the same recipe in RecipesItemDetails; its list laid out. */
    private static RecyclerView nativeDetails(Recipe recipe) throws Exception {
        // The swap to RecipesItemDetails is checked after the list lookup, so the returned list
        // belongs to that fragment and not to the WebView page.
        Phone.tap(recipe, R.id.action_text_size);
        RecyclerView list = recipe.findViewById(R.id.recipeDetailsList);
        assertTrue(recipe.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof RecipesItemDetails);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // An exact 1080 by 20000 size makes the RecyclerView bind every row at once; with a
        // screen-sized height, positions below the fold would have no view holder and the lookup
        // below would throw on null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Callers fetch the row again after each tap, because rebinding after a data change can
        // hand out a different item view.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content layout, such as the toolbar
        // actions, are found as well.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void touch(View view) throws Exception {
        // A raw down and up pair at (0, 0) rather than performClick, so handlers registered
        // through OnTouchListener, which performClick skips, receive the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Phone.settle();
    }

    /** Rates in the rating dialog on screen. */
    private static void rate(float stars) throws Exception {
        // Reads the dialog most recently shown, so the caller must have opened the rating dialog
        // just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.reviewRatingBar)).setRating(stars);
        Phone.tap(dialog.findViewById(R.id.reviewSubmitBtn));
    }

    /** Past the app's double-tap guard (Constants.clickWaitingTime). */
    private static void later() {
        // Advances the paused main looper's clock by two seconds and runs every task that falls
        // due in that time, so a tap soon after an earlier one is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private JSONObject find(String table, String key, String value) throws Exception {
        // Looks up a row in the named backend table by a key and value; the returned JSONObject is
        // the one held in the store, so callers that keep it see later edits made through the app.
        return server.store.find(server.store.table(table), key, value);
    }

    private static int rows(String table) {
        // Queries the app's own provider for the whole table with no selection, so the count is
        // every row in it.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/" + table), null, null, null, null);
        return cursor.getCount();
    }

    @Test
    public void detailsPostThePageFillTheAuthorStripAndTheBridgeOpensWhatThePageNames() throws Exception {
        logIn("asha@example.com");
        Recipe recipe = open("2", "Chicken Biryani (Hyderabadi)");
        PostingWebView web = Shadow.extract(recipe.findViewById(R.id.xWebView));
        // The page address is the recipe id joined to the name lower-cased, with brackets dropped
        // and spaces turned to dashes: "2" and "Chicken Biryani (Hyderabadi)" give
        // "2-chicken-biryani-hyderabadi".
        assertEquals("https://www.food-portal.example/recipes/2-chicken-biryani-hyderabadi", web.postedUrl);
        assertEquals("isMobile=Y", new String(web.postedData, "UTF-8"));
        assertEquals("Vikram Shah", text(recipe, R.id.authorNameTV));
        // Asha already follows this recipe's author in the store, so the strip opens as FOLLOWING
        // with no tap.
        assertEquals("FOLLOWING", text(recipe, R.id.followTV));
        assertEquals("1", text(recipe, R.id.reviewCountTV));
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.action_fav).getVisibility());
        assertEquals(View.GONE, recipe.findViewById(R.id.action_edit).getVisibility());

        // the page's script calls the bridge on the WebView's own thread
        Object bridge = web.getJavascriptInterface("rp");
        // Joining before settle lets both bridge calls finish on this thread and hand their work
        // to the main looper, which settle then drains in the order the calls were made.
        Thread script = new Thread(() -> {
            try {
                // The first call reloads the same WebView with recipe 4; the second starts the
                // category screen, which is read back below as the next started activity.
                for (String[] call : new String[][]{{"performClick", "4", "Paneer Butter Masala"}, {"categoryClick", "3", "Desserts"}}) {
                    Method method = bridge.getClass().getMethod(call[0], String.class, String.class);
                    // Needed when the bridge object's class is not public, where invoke would
                    // otherwise throw IllegalAccessException even for a public method.
                    method.setAccessible(true);
                    method.invoke(bridge, call[1], call[2]);
                }
            } catch (Exception e) {
                // Thrown on the script thread, this does not fail the test directly; the thread
                // ends uncaught and the asserts below then fail on state the calls never set.
                throw new AssertionError(e);
            }
        });
        script.start();
        script.join();
        Phone.settle();
        // Extracted again after the reload, then read for the post made by performClick.
        PostingWebView next = Shadow.extract(recipe.findViewById(R.id.xWebView));
        assertEquals("https://www.food-portal.example/recipes/4-paneer-butter-masala", next.postedUrl);
        assertEquals("Meera Iyer", text(recipe, R.id.authorNameTV));
        Intent category = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CategoryDetails.class.getName(), category.getComponent().getClassName());
        assertEquals("3", category.getStringExtra("categoryId"));
    }

    @Test
    public void favouriteAndUnfavouriteFollowTheStoreAndTheCount() throws Exception {
        logIn("asha@example.com");
        Recipe recipe = open("4", "Paneer Butter Masala");
        // The favourite on the page header writes to the store at once: user 1 is Asha and recipe
        // 4 is the one open.
        Phone.tap(recipe, R.id.recipeDetailFavImg);
        assertTrue(server.store.has(server.store.favourites, "1", "4"));
        assertEquals(1, hdt.com.hungryaarrecipes.utils.Constants.FAV_BUTTON_STATUS);

        RecyclerView list = nativeDetails(recipe);
        // Row 0 of the native list is the header that carries the favourite count and button.
        View header = row(list, 0);
        assertEquals("1", text(header, R.id.favTV));
        // The same button toggles, so with the recipe already a favourite this tap removes it.
        Phone.tap(header.findViewById(R.id.favImg));
        assertFalse(server.store.has(server.store.favourites, "1", "4"));
        // The row is fetched anew because the count is rebound after the change.
        assertEquals("0", text(row(list, 0), R.id.favTV));
    }

    @Test
    public void aGuestsFavouriteIsSentToLogInAndStoredForTheUserWhoLogsIn() throws Exception {
        Recipe recipe = open("4", "Paneer Butter Masala");
        Phone.tap(recipe, R.id.recipeDetailFavImg);
        // A guest's tap opens the login prompt rather than storing anything; the count just below
        // confirms nothing was written before login.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are not logged in.\nPlease login!", text(dialog.getWindow().getDecorView(), R.id.loginInfoTV));
        Phone.tap(dialog.findViewById(R.id.loginBtn));
        assertEquals(0, server.store.count(server.store.favourites, 1, "4"));

        // Continues into the screen the prompt's login button started, where Meera signs in.
        Login login = (Login) Phone.follow();
        Phone.type(login, R.id.emailET, "meera@example.com");
        Phone.type(login, R.id.pwdET, "secret123");
        Phone.tap(login, R.id.loginBtn);
        // Login must close itself and leave the same recipe screen on top, so the next tap lands
        // on the original activity.
        assertTrue("Login closes and the recipe is back", login.isDestroyed());
        // Waits out the tap guard so the repeated favourite tap is not swallowed.
        later();
        Phone.tap(recipe, R.id.recipeDetailFavImg);
        assertEquals(null, Phone.warning());
        // Stored under Meera's id, read from her users row by email, which shows the favourite
        // follows whoever is logged in at the moment of the tap.
        assertTrue(server.store.has(server.store.favourites, find("users", "email", "meera@example.com").getString("userId"), "4"));
    }

    @Test
    public void ratingKeepsOneVotePerUserAndTheAverageFollowsTheStoredTotals() throws Exception {
        logIn("asha@example.com");
        Recipe recipe = open("2", "Chicken Biryani");
        // The toolbar's rating action is a touch target, so it gets a raw touch rather than a
        // click.
        touch(recipe.findViewById(R.id.action_rating));
        rate(3);
        assertEquals("Thank you for rating", ShadowToast.getTextOfLatestToast());
        // Index 2 is the third ratings row, the one Asha's vote adds to the two already stored.
        assertEquals(3, server.store.table("ratings").getJSONObject(2).getInt("rating"));

        // the same screen rated again replaces the vote: (4 + 5 + 5) / 3
        RecyclerView list = nativeDetails(recipe);
        // Asha's 3 beside the stored 4 and 5 gives (4 + 5 + 3) / 3 = 4.0.
        assertEquals("4.0", text(row(list, 0), R.id.ratingsTV));
        touch(row(list, 0).findViewById(R.id.ratingsImg));
        rate(5);
        assertEquals("4.7", text(row(list, 0), R.id.ratingsTV));
        // Still three rows after the second vote, so the vote was replaced and not added.
        assertEquals(3, server.store.table("ratings").length());
        // A freshly opened screen shows the same 4.7, so the average comes from the stored totals
        // and not from state kept on the first screen.
        assertEquals("4.7", text(row(nativeDetails(open("2", "Chicken Biryani")), 0), R.id.ratingsTV));
    }

    @Test
    public void followUnfollowAndOpenTheAuthor() throws Exception {
        logIn("asha@example.com");
        Recipe recipe = open("4", "Paneer Butter Masala");
        // a follow that failed can be tried again
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline, so the follow tap fails and shows a warning
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Phone.tap(recipe, R.id.followLayout);
        Phone.tap(Phone.warningDialog().findViewById(R.id.okayBtn));
        // The saved network info is put back so the retry below reaches the backend.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // After the failed attempt the follow control must be enabled again, or the retry tap
        // would do nothing.
        assertTrue(recipe.findViewById(R.id.followLayout).isEnabled());
        Phone.tap(recipe, R.id.followLayout);
        // User 1 is Asha and author 3 is the author of recipe 4.
        assertTrue(server.store.has(server.store.follows, "1", "3"));
        assertEquals("FOLLOWING", text(recipe, R.id.followTV));

        Phone.tap(recipe, R.id.followLayout);
        // While following, the same control opens a dialog instead of acting at once, and its
        // unfollow option removes the link.
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.unfollowTV));
        assertFalse(server.store.has(server.store.follows, "1", "3"));
        assertEquals("FOLLOW", text(recipe, R.id.followTV));

        Phone.tap(recipe, R.id.authorDetailsLayout);
        Intent author = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthorDetails.class.getName(), author.getComponent().getClassName());
        assertEquals("3", author.getStringExtra("authorId"));
    }

    @Test
    public void shareAndCopyTheRecipeLink() throws Exception {
        Recipe recipe = open("2", "Chicken Biryani");
        // The share action follows the screen's own opening within the tap guard's window, so time
        // is moved past it first.
        later();
        Phone.tap(recipe, R.id.action_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, so the text is read from the
        // inner one.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link keeps the name's case and only turns spaces to dashes
        // ("2-Chicken-Biryani"), unlike the lower-case address the WebView posts.
        assertEquals("Hungryaar Recipes - Chicken Biryani https://www.foodapp.example/recipes/2-Chicken-Biryani", share.getStringExtra(Intent.EXTRA_TEXT));

        // A long press on the recipe title in the native header copies the same link the share
        // text ends with.
        row(nativeDetails(recipe), 0).findViewById(R.id.itemNameTV).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) recipe.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.foodapp.example/recipes/2-Chicken-Biryani", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Recipe link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAuthorEditsAndSendsADraftForReview() throws Exception {
        logIn("meera@example.com");
        Recipe recipe = open("13", "Mango Kulfi");
        // Recipe 13 belongs to Meera, so the edit action is shown; Asha saw it hidden on another
        // author's recipe.
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.action_edit).getVisibility());
        Phone.tap(recipe, R.id.action_edit);
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditRecipe.class.getName(), edit.getComponent().getClassName());
        assertEquals("13", edit.getStringExtra("recipeId"));

        // The edit action opens a fresh dialog each time, so the second tap is needed to reach the
        // status and publish options.
        Phone.tap(recipe, R.id.action_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Status: Drafts", text(dialog.getWindow().getDecorView(), R.id.statusTV));
        Phone.tap(dialog.findViewById(R.id.publishTV));
        // Publishing moves the recipe from Drafts to Under Review in the store and closes the
        // screen.
        assertEquals("Under Review", server.store.find(server.store.recipes, "recipeId", "13").getString("status"));
        assertTrue(recipe.isFinishing());
    }

    @Test
    public void reviewsListAddEditAndDeleteOnlyOnesOwn() throws Exception {
        Recipe recipe = biryaniReviewsAsAsha();
        RecyclerView reviews = recipe.findViewById(R.id.reviewList);
        assertEquals("Lovely biryani", text(row(reviews, 0), R.id.otherCommentTV));
        // Dialogs shown so far are counted so the long press below can be proved to open none on
        // another user's review.
        int dialogs = ShadowDialog.getShownDialogs().size();
        row(reviews, 0).findViewById(R.id.allCommentsCV).performLongClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(null, Phone.warning());

        // Sending with the box still empty adds no review; the store keeps its single existing
        // one.
        Phone.tap(recipe, R.id.sendMsgLayout);
        assertEquals(1, server.store.table("reviews").length());
        // The ampersand and percent sign would break the request body if not encoded, so reading
        // them back unchanged checks the round trip.
        Phone.type(recipe, R.id.chatTextET, "Spicy & 100% good");
        Phone.tap(recipe, R.id.sendMsgLayout);
        JSONObject mine = find("reviews", "userId", "1");
        assertEquals("Spicy & 100% good", mine.getString("comment"));
        // The new review appears as row 0, above the review that was there before.
        assertEquals("Spicy & 100% good", text(row(reviews, 0), R.id.otherCommentTV));

        // Long-pressing one's own review, unlike another's, opens the edit and delete menu.
        row(reviews, 0).findViewById(R.id.allCommentsCV).performLongClick();
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCommentET)).setText("Spicy, good");
        Phone.tap(edit.findViewById(R.id.updateTV));
        // The held row object is the store's own, so it shows the update without a fresh lookup.
        assertEquals("Spicy, good", mine.getString("comment"));
        assertEquals("Spicy, good", text(row(reviews, 0), R.id.otherCommentTV));

        // A second review from the same user is accepted, giving three rows; the delete below then
        // takes the newest, row 0, leaving two.
        Phone.type(recipe, R.id.chatTextET, "Posted twice");
        Phone.tap(recipe, R.id.sendMsgLayout);
        row(reviews, 0).findViewById(R.id.allCommentsCV).performLongClick();
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.deleteTV));
        assertEquals(2, server.store.table("reviews").length());
        assertEquals(2, reviews.getAdapter().getItemCount());
        // a delete leaves the other reviews' reply counts as they are
        later();
        Phone.tap(row(reviews, 1).findViewById(R.id.viewReplyTV));
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.backImgLayout));
        // That review still reads "View reply", one reply, so deleting a different review did not
        // change its count.
        assertEquals("View reply", text(row(reviews, 1), R.id.viewReplyTV));
    }

    @Test
    public void aReviewSentOrEditedJustBeforeSwitchingAwayShowsOnReturn() throws Exception {
        Recipe recipe = biryaniReviewsAsAsha();
        RecyclerView reviews = recipe.findViewById(R.id.reviewList);
        Phone.type(recipe, R.id.chatTextET, "Spicy & 100% good");
        // The send tap runs inside switchAwayBeforeTheAnswer; the asserts below then check that
        // both the store and the list caught up.
        Phone.switchAwayBeforeTheAnswer(() -> Phone.tap(recipe, R.id.sendMsgLayout));
        JSONObject mine = find("reviews", "userId", "1");
        assertEquals("Spicy & 100% good", mine.getString("comment"));
        // The row's progress bar must be gone once the answer has arrived, even though the screen
        // was away when it came.
        assertFalse(row(reviews, 0).findViewById(R.id.progressBar).isShown());

        row(reviews, 0).findViewById(R.id.allCommentsCV).performLongClick();
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCommentET)).setText("Spicy, good");
        Phone.switchAwayBeforeTheAnswer(() -> Phone.tap(edit.findViewById(R.id.updateTV)));
        assertEquals("Spicy, good", mine.getString("comment"));
        assertEquals("Spicy, good", text(row(reviews, 0), R.id.otherCommentTV));

        // and a reply's edit
        later();
        // Opens the reply popup from the review's reply action, where a reply is written and then
        // edited.
        Phone.tap(row(reviews, 0).findViewById(R.id.replyTV));
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.chatTextET)).setText("Which rice?");
        Phone.tap(popup.findViewById(R.id.sendMsgLayout));
        // The popup has its own list, laid out through the same row helper as the main screen.
        row(popup.findViewById(R.id.commentsList), 0).findViewById(R.id.replyLayout).performLongClick();
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
        Dialog editReply = ShadowDialog.getLatestDialog();
        ((EditText) editReply.findViewById(R.id.editCommentET)).setText("Which rice, basmati?");
        Phone.switchAwayBeforeTheAnswer(() -> Phone.tap(editReply.findViewById(R.id.updateTV)));
        assertEquals("Which rice, basmati?", find("replies", "userId", "1").getString("replyComment"));
        assertEquals("Which rice, basmati?", text(row(popup.findViewById(R.id.commentsList), 0), R.id.commentTV));
    }

    @Test
    public void repliesAddEditDeleteAndTheReviewsReplyCountFollows() throws Exception {
        Recipe recipe = biryaniReviewsAsAsha();
        RecyclerView reviews = recipe.findViewById(R.id.reviewList);
        // Review 1 starts with one reply, which the popup below lists as "Thank you!".
        assertEquals("View reply", text(row(reviews, 0), R.id.viewReplyTV));
        later();
        Phone.tap(row(reviews, 0).findViewById(R.id.viewReplyTV));
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView replies = popup.findViewById(R.id.commentsList);
        assertEquals("Thank you!", text(row(replies, 0), R.id.commentTV));

        // a reply that could not be sent goes away, and is not counted
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) popup.findViewById(R.id.chatTextET)).setText("Lost reply");
        Phone.tap(popup.findViewById(R.id.sendMsgLayout));
        // Dismisses the alert the failed send raises; the reply list must still hold only the
        // original reply.
        Phone.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, replies.getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        ((EditText) popup.findViewById(R.id.chatTextET)).setText("Which rice?");
        Phone.tap(popup.findViewById(R.id.sendMsgLayout));
        JSONObject mine = find("replies", "userId", "1");
        // The reply is tied to review 1 through recipeCommentId.
        assertEquals("1", mine.getString("recipeCommentId"));
        // Row 0 is the reply just sent, since newer replies come first.
        row(replies, 0).findViewById(R.id.replyLayout).performLongClick();
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCommentET)).setText("Which rice, basmati?");
        Phone.tap(edit.findViewById(R.id.updateTV));
        assertEquals("Which rice, basmati?", mine.getString("replyComment"));
        assertEquals("Which rice, basmati?", text(row(replies, 0), R.id.commentTV));
        Phone.tap(popup.findViewById(R.id.backImgLayout));
        // One stored reply plus Asha's gives two; the reply that failed offline is not counted.
        assertEquals("View 2 replies", text(row(reviews, 0), R.id.viewReplyTV));

        later();
        Phone.tap(row(reviews, 0).findViewById(R.id.replyTV));
        popup = ShadowDialog.getLatestDialog();
        // The reply action reopens the popup with the full list, where Asha's reply is still row
        // 0.
        row(popup.findViewById(R.id.commentsList), 0).findViewById(R.id.replyLayout).performLongClick();
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.deleteTV));
        // One row left in the replies table, so the delete removed Asha's reply and kept the
        // original.
        assertEquals(1, server.store.table("replies").length());
        Phone.tap(popup.findViewById(R.id.backImgLayout));
        assertEquals("View reply", text(row(reviews, 0), R.id.viewReplyTV));
    }

    @Test
    public void myFavouritesListAndUnfavouritingRemovesTheRecipe() throws Exception {
        Activity home = logIn("asha@example.com");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        Phone.settle();
        RecyclerView list = home.findViewById(R.id.latestList);
        // Asha's only stored favourite is recipe 2.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Chicken Biryani", text(row(list, 0), R.id.foodNameTV));
        later();
        // The heart on a favourites row unfavourites at once; the row then leaves the list and the
        // empty message shows.
        Phone.tap(row(list, 0).findViewById(R.id.latest_favLayout));
        assertFalse(server.store.has(server.store.favourites, "1", "2"));
        assertEquals("No favourite recipes yet", text(home, R.id.noItemTV));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void shoppingListAddsRemovesAndShowsIngredientsByRecipe() throws Exception {
        Activity home = logIn("asha@example.com");
        Recipe recipe = open("2", "Chicken Biryani");
        RecyclerView list = nativeDetails(recipe);
        // Rows 3 to 5 are the recipe's three ingredients and row 6 holds the add-all button, as
        // the counts below bear out.
        Phone.tap(row(list, 3).findViewById(R.id.addImg));
        assertEquals("Item added to Shopping List", ShadowToast.getTextOfLatestToast());
        Phone.tap(row(list, 6).findViewById(R.id.addAllToShoppingListLayout));
        // Three rows after one add and then add-all, so the ingredient already in the list is not
        // entered twice.
        assertEquals(3, rows("cte2"));
        // The add button on an ingredient already listed toggles it off.
        Phone.tap(row(list, 4).findViewById(R.id.addImg));
        assertEquals("Item removed from Shopping List", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("cte2"));
        // After one add, add-all and one removal, cte2 holds 2 rows while cte holds 1; the
        // shopping screen below shows 1 group of 2 children.
        assertEquals(1, rows("cte"));

        // Finishes the recipe screen and settles so the home screen is in front again for the
        // drawer.
        recipe.finish();
        Phone.settle();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_shopping_list, 0);
        Phone.settle();
        ExpandableListView shopping = home.findViewById(R.id.addShoppingListLayout);
        assertEquals(1, shopping.getExpandableListAdapter().getGroupCount());
        assertEquals(2, shopping.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("1.00 Ingredient 1 of Chicken Biryani", text(shopping.getExpandableListAdapter().getChildView(0, 0, false, null, shopping), R.id.directionsDetailsTV));
        // Views built straight from the adapter with no parent recycling, so the text can be read
        // without laying out the expandable list.
        View group = shopping.getExpandableListAdapter().getGroupView(0, false, null, shopping);
        assertEquals("Chicken Biryani", text(group, R.id.shoppingListTitleTV));
        boolean expanded = shopping.isGroupExpanded(0);
        shopping.performItemClick(group, 0, 0);
        Phone.settle();
        // Compared with the state read just before, so the check holds whether the group starts
        // open or closed.
        assertEquals(!expanded, shopping.isGroupExpanded(0));

        Phone.tap(group.findViewById(R.id.deleteListImg));
        // Delete asks first; the positive button confirms, after which cte is empty and the group
        // is gone.
        Phone.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(0, rows("cte"));
        assertEquals(0, shopping.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void recipeAndProfilePicturesOpenFullSize() throws Exception {
        // The video link goes into recipe 2's store row before the screen opens, so the screen
        // loads with it.
        server.store.find(server.store.recipes, "recipeId", "2").put("videoLink", "https://www.youtube.com/embed/abc123");
        Recipe recipe = open("2", "Chicken Biryani");
        // The author picture opens a popup over the recipe screen, not a new activity.
        Phone.tap(recipe, R.id.authorImg);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.tempImg));

        // The small picture in the native header starts a full-screen image activity, which follow
        // returns.
        Phone.tap(row(nativeDetails(recipe), 0).findViewById(R.id.itemSmallImg));
        Activity image = Phone.follow();
        // The path passed is relative to the image store, built from the recipe id: recipe 2 gives
        // r2.png.
        assertEquals("recipe_images/r2.png", image.getIntent().getStringExtra("imagePath"));
        assertTrue(image.findViewById(R.id.imageView) instanceof TouchImageView);
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() throws Exception {
        // Recipe 99 is not in the store; the screen shows the text the server sent back rather
        // than a fixed message of its own.
        open("99", "Missing");
        assertEquals("Recipe not found", Phone.warning());
    }
}
