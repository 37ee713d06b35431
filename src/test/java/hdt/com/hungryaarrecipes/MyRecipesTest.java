/*
 * Drives the app's recipe upload, draft, My Recipes, recipe details and edit screens end to end
 * under Robolectric, against a backend that Phone.boot starts fresh for each test. Each test walks
 * the screens through Phone helpers and the local helpers below, typing, tapping, answering
 * dialogs and following started activities. It then checks both the screen and the records the
 * backend stored. Photos come from a generated PNG, fed to the app through the content resolver
 * and then through the crop screen the app starts for a result. Step navigation goes through next,
 * which waits for a fresh wall-clock second before each tap.
 */
package hdt.com.hungryaarrecipes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import eu.janmuller.android.simplecropimage.CropImage;
import hdt.com.hungryaarrecipes.utils.RecipeProvider;

import static hdt.com.hungryaarrecipes.Phone.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRecipesTest {

    /**
     * Replaced in each test's boot; tests read the recipes and images it stored to check what the
     * app sent.
     */
    private BackendServer server;

    @Before
    public void boot() throws Exception {
        // Phone.boot must run before any screen is launched, since every helper and test talks to
        // the server it returns.
        server = Phone.boot();
        // Granting camera and storage up front keeps permission prompts out of the photo flows, so
        // the camera and gallery choices start their intents directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a phone on for a while (the grids ignore taps within a second of the clock's start), with a card for photos
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // Without a mounted state the camera path has no external storage to hand the capture
        // screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Fires a navigation-drawer item as if the user chose it, then lets the resulting work finish
     * before the caller inspects the screen.
     */
    private static void drawer(Activity home, int itemId) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        Phone.settle();
    }

    /** A step opens under a tag naming the second it opens in, and one asked for in that same second is skipped: a user takes longer. */
    private static void next(Activity steps) throws Exception {
        // Sleeps until 5 ms past the next second boundary, so the wait is between 6 and 1005 ms.
        // Example: at a clock reading ending in 300 ms it sleeps 705 ms and taps at 005 of the
        // next second.
        Thread.sleep(1005 - System.currentTimeMillis() % 1000);
        Phone.tap(steps, R.id.nextLayout);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitleTV)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows' fields of the ingredient or step editor on screen. */
    private static List<EditText> rows(Activity steps) {
        // One layout holds the ingredient rows on step 2 and the step rows on step 3, so the same
        // helper serves both.
        ViewGroup fields = steps.findViewById(R.id.addMoreIngredientsFieldLayout);
        List<EditText> rows = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++)
            rows.add((EditText) ((ViewGroup) fields.getChildAt(i)).getChildAt(2));
        return rows;
    }

    /** Fills the editor on screen: the first row, then a row added after the last one for each further text. */
    private static void fillRows(Activity steps, String... texts) throws Exception {
        // The editor starts with one empty row, so the first text goes straight into it.
        rows(steps).get(0).setText(texts[0]);
        for (int i = 1; i < texts.length; i++) {
            // Tapping the add button of the last filled row is expected to append exactly one row
            // at index i, which is then filled; with a single text, no row is added.
            Phone.tap(((ViewGroup) rows(steps).get(i - 1).getParent()).findViewById(R.id.addmoreImage));
            rows(steps).get(i).setText(texts[i]);
        }
    }

    /** Taps the row at position in a dialog's list. */
    private static void pick(Dialog dialog, int listId, int position) throws Exception {
        // The row view comes from the adapter's getView with no recycled view, so it is a freshly
        // bound row and not one drawn on screen; the tap works only through listeners the adapter
        // attaches while binding.
        ListView list = dialog.findViewById(listId);
        Phone.tap(list.getAdapter().getView(position, null, list).findViewById(R.id.selectedLayout));
    }

    /** Taps a view whose work ends its screen and starts another: as on a phone, the screen below is not resumed in between. */
    private static Activity tapThenFollow(View view) throws Exception {
        // The click is fired directly, with no settle afterwards, so the screen that finishes is
        // not resumed before the next one starts.
        view.performClick();
        // Idles the main looper every 5 ms until Phone.started reports a started screen or 15
        // seconds pass; Phone.follow is then called either way.
        for (long end = System.currentTimeMillis() + 15000; Phone.started() == null && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        return Phone.follow();
    }

    private static View row(RecyclerView list, int position) {
        // A 60000 px tall layout lets the list bind rows far down without scrolling. A position
        // that still falls outside it yields no view holder, and the call then throws a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static byte[] photo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 800 by 600 RGB image; its content does not matter, only that it decodes as a
        // PNG.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** Plays the crop activity the app started for a result, and hands that result back. */
    private static void crop(Activity host) throws Exception {
        // The next activity started for a result must be the crop screen, or the assertion fails
        // before anything is built.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        // Building the crop screen from the app's own intent and running its setup lets it read
        // the chosen image and set its result as it would on a phone.
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        // The crop screen's result code and intent go back to the host under the original request,
        // so the host's result handler runs as for a real crop.
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Phone.settle();
    }

    /** Opens the upload from the drawer and goes through steps 1 to 3 with the Desserts category. */
    private static UploadRecipe uploadSteps(LandingScreen home, String title, String[] ingredients, String... steps) throws Exception {
        // Phone.follow must return the upload screen the drawer item started; the cast fails
        // otherwise.
        drawer(home, R.id.nav_upload_recipe);
        UploadRecipe upload = (UploadRecipe) Phone.follow();
        Phone.type(upload, R.id.titleET, title);
        Phone.type(upload, R.id.noOfPersonsET, "4");
        Phone.type(upload, R.id.preparationTimeET, "15");
        Phone.type(upload, R.id.cookingTimeET, "40");
        Phone.type(upload, R.id.keywordET, "kheer");
        Phone.tap(upload, R.id.selectCategoryBtn);
        Dialog categories = ShadowDialog.getLatestDialog();
        // Position 2 of the category list is the category the first test later expects stored as
        // "3".
        pick(categories, R.id.allCategoryList, 2);
        // Submitting closes the dialog with the selection kept; the step-validation test instead
        // dismisses it after a pick.
        Phone.tap(categories.findViewById(R.id.submitBtn));
        // Each next moves one step forward, so three calls end on step 4, the photo and publish
        // step.
        next(upload);
        fillRows(upload, ingredients);
        next(upload);
        fillRows(upload, steps);
        next(upload);
        return upload;
    }

    /** Opens My Recipes from the drawer, then the recipe at position. */
    private static RecipeDetailsMyUploads myRecipe(LandingScreen home, int position) throws Exception {
        drawer(home, R.id.nav_my_uploads);
        // Opening My Recipes replaces the home list, so latestList then holds the user's own
        // recipes.
        Phone.tap(row(home.findViewById(R.id.latestList), position).findViewById(R.id.recipeListCV));
        return (RecipeDetailsMyUploads) Phone.follow();
    }

    private static JSONObject stored(BackendServer server, String title) throws Exception {
        // Looks up the first stored recipe whose title matches; tests use unique titles so the
        // match is the new one.
        return server.store.find(server.store.recipes, "title", title);
    }

    @Test
    public void uploadsARecipeWithAGalleryPhotoForReview() throws Exception {
        // Three ingredients and two steps are entered, one ingredient is deleted below, and the
        // stored record must reflect both.
        UploadRecipe upload = uploadSteps(logIn("asha@example.com"), "Rice Kheer", new String[]{"1 litre milk", "half cup rice", "sugar"},
                "Boil the milk.", "Add the rice and simmer.");
        assertEquals("Upload Recipe (4/4)", title(upload));
        // back to the ingredients, where one is deleted after its confirmation
        upload.onBackPressed();
        Phone.settle();
        upload.onBackPressed();
        Phone.settle();
        assertEquals("Upload Recipe (2/4)", title(upload));
        assertEquals("sugar", rows(upload).get(2).getText().toString());
        Phone.tap(((ViewGroup) rows(upload).get(2).getParent()).findViewById(R.id.deleteImage));
        // Deleting a row asks for confirmation; the row goes only after the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(2, rows(upload).size());
        // Two nexts return from step 2 to step 4.
        next(upload);
        next(upload);

        Phone.tap(upload, R.id.chooseFile1TV);
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout));
        ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Registering PNG bytes under this content address lets the app's resolver read a real
        // image from the gallery result.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        // The gallery answers with the picked address as the result's data, which the app then
        // hands to the crop screen.
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Phone.settle();
        crop(upload);
        Phone.tap(upload, R.id.saveAndPublishTV);

        assertEquals("Recipe Uploaded", ShadowToast.getTextOfLatestToast());
        JSONObject kheer = stored(server, "Rice Kheer");
        assertEquals("Under Review", kheer.getString("status"));
        // The logged-in user's id, so the upload is tied to its author.
        assertEquals("1", kheer.getString("authorId"));
        assertEquals("[\"3\"]", kheer.getJSONArray("categories").toString());
        assertEquals("half cup rice", kheer.getJSONArray("ingredients").getJSONObject(1).getString("ingredient"));
        // Steps keep their order and are stored as plain strings, unlike ingredients, which are
        // objects.
        assertEquals("[\"Boil the milk.\",\"Add the rice and simmer.\"]", kheer.getJSONArray("procedure").toString());
        assertEquals(4, kheer.getInt("serves"));
        assertEquals("kheer", kheer.getString("keywords"));
        // The cropped photo must have reached the server as a non-empty image under the stored
        // path.
        assertTrue(server.store.image(kheer.getString("smallImagePath")).length > 0);
        assertTrue(upload.isFinishing());
        assertEquals(RecipeDetailsMyUploads.class.getName(), Phone.started());
        // Publishing finishes the upload and opens the new recipe's details by its server-assigned
        // id.
        assertEquals(kheer.getString("recipeId"), Phone.follow().getIntent().getStringExtra("recipeId"));
    }

    @Test
    public void eachStepRefusesWhatIsMissing() throws Exception {
        drawer(logIn("asha@example.com"), R.id.nav_upload_recipe);
        UploadRecipe upload = (UploadRecipe) Phone.follow();
        // A next on the blank first step must report both the missing title and the missing
        // category, and must not advance.
        next(upload);
        assertEquals("Please enter title", ((EditText) upload.findViewById(R.id.titleET)).getError().toString());
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());
        assertEquals("Upload Recipe (1/4)", title(upload));

        Phone.type(upload, R.id.titleET, "Lemon Rice");
        Phone.type(upload, R.id.noOfPersonsET, "2");
        Phone.type(upload, R.id.preparationTimeET, "5");
        Phone.type(upload, R.id.cookingTimeET, "10");
        Phone.tap(upload, R.id.selectCategoryBtn);
        pick(ShadowDialog.getLatestDialog(), R.id.allCategoryList, 1);
        // The dialog is dismissed without pressing submit, yet the test expects step 2 to open, so
        // tapping a category row alone selects it.
        ShadowDialog.getLatestDialog().dismiss();
        next(upload);
        assertEquals("Upload Recipe (2/4)", title(upload));
        // The untouched single ingredient row counts as no ingredient, so step 2 refuses to
        // advance.
        next(upload);
        assertEquals("Please add Ingredient", ShadowToast.getTextOfLatestToast());
        assertEquals("Upload Recipe (2/4)", title(upload));
    }

    @Test
    public void aSavedDraftStaysOutOfLatestAndShowsUnderDrafts() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        UploadRecipe upload = uploadSteps(home, "Plain Kheer", new String[]{"milk"}, "Boil it.");
        Phone.tap(upload, R.id.saveAsDraftTV);
        JSONObject draft = stored(server, "Plain Kheer");
        assertEquals("Drafts", draft.getString("status"));
        // No photo was chosen before saving, so the draft's image path stays empty.
        assertEquals("", draft.getString("smallImagePath"));
        // Saving a draft opens its details screen; closing it returns to home.
        Phone.follow().finish();
        Phone.settle();

        Phone.tap(home, R.id.latestLayout);
        RecyclerView latest = home.findViewById(R.id.latestList);
        // Only positions 0 to 9 of the 11 items are checked for the draft's title.
        assertEquals(11, latest.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++)
            assertNotEquals("Plain Kheer", text(row(latest, i), R.id.foodNameTV));

        drawer(home, R.id.nav_my_uploads);
        Phone.tap(home, R.id.fab);
        // Sort option 2 narrows My Recipes to drafts, where the new draft is listed first.
        pick(ShadowDialog.getLatestDialog(), R.id.sortByItemsList, 2);
        RecyclerView mine = home.findViewById(R.id.latestList);
        assertEquals(2, mine.getAdapter().getItemCount());
        assertEquals("Plain Kheer", text(row(mine, 0), R.id.foodNameTV));
        assertEquals("Status: Drafts", text(row(mine, 0), R.id.statusTV));
    }

    @Test
    public void myUploadsFiltersByStatusAndOpensMyRecipe() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        drawer(home, R.id.nav_my_uploads);
        RecyclerView grid = home.findViewById(R.id.latestList);
        // Asha's five recipes, newest first, and the paging footer
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("Idli", text(row(grid, 0), R.id.foodNameTV));
        assertEquals("Status: Published", text(row(grid, 0), R.id.statusTV));

        Phone.tap(home, R.id.fab);
        // Option 4 leaves none of Asha's recipes, so the empty message shows, and the upload
        // prompt stays hidden because Asha has uploads.
        pick(ShadowDialog.getLatestDialog(), R.id.sortByItemsList, 4);
        assertEquals("No Recipes Found", ((TextView) home.findViewById(R.id.noItemTV)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.uploadRecipeTV).getVisibility());
        Phone.tap(home, R.id.fab);
        // Option 1 brings back the full list of six items.
        pick(ShadowDialog.getLatestDialog(), R.id.sortByItemsList, 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(6, grid.getAdapter().getItemCount());

        Phone.tap(row(grid, 3).findViewById(R.id.recipeListCV));
        // Position 3 of the list is the recipe stored with id "3"; the edit tests open the same
        // position as Poha.
        assertEquals("3", Phone.follow().getIntent().getStringExtra("recipeId"));
    }

    @Test
    public void withNoUploadsMyRecipesOffersToUpload() throws Exception {
        // Starting at the Login screen with fragmentPos 1 leads to sign-up, giving a user with no
        // recipes at all.
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        Phone.tap(login, R.id.signUpBtn);
        Registration_Page page = (Registration_Page) Phone.follow();
        Phone.type(page, R.id.nameET, "Neha Joshi");
        Phone.type(page, R.id.rEmailIdET, "neha@example.com");
        Phone.type(page, R.id.pwdEText, "password1");
        Phone.type(page, R.id.confirmPwdEText, "password1");
        page.findViewById(R.id.checkBox).performClick();
        Phone.tap(page, R.id.registerButton);
        LandingScreen home = (LandingScreen) Phone.follow();
        drawer(home, R.id.nav_my_uploads);
        // With no uploads at all, My Recipes shows the empty message and a tappable upload prompt,
        // unlike the filtered case.
        assertEquals("No Recipes Found", ((TextView) home.findViewById(R.id.noItemTV)).getText().toString());
        Phone.tap(home, R.id.uploadRecipeTV);
        assertEquals(UploadRecipe.class.getName(), Phone.started());
    }

    @Test
    public void myNewDraftsDetailsFillTheShoppingListAndPublish() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        // My Recipes is opened first so home shows that list when the details screen is left at
        // the end.
        drawer(home, R.id.nav_my_uploads);
        UploadRecipe upload = uploadSteps(home, "Plain Kheer", new String[]{"milk", "rice", "sugar"}, "Boil the milk.", "Add the rice.");
        // Saving a draft finishes the upload and starts the details screen in one go, so
        // tapThenFollow is used in place of a tap and settle.
        RecipeDetailsMyUploads details = (RecipeDetailsMyUploads) tapThenFollow(upload.findViewById(R.id.saveAsDraftTV));
        String id = stored(server, "Plain Kheer").getString("recipeId");

        RecyclerView list = details.findViewById(R.id.recipeDetailsList);
        // header, times, ingredients header, 3 ingredients, add-all, steps header, 2 steps, author
        assertEquals(11, list.getAdapter().getItemCount());
        // With the layout counted above, position 4 is the second ingredient and position 9 the
        // second step.
        assertEquals("rice", text(row(list, 4), R.id.ingredientsDetailsTV));
        assertEquals("Add the rice.", text(row(list, 9), R.id.directionsDetailsTV));
        // A fresh draft has no ratings yet, and its own review action is hidden.
        assertEquals("N/A", text(row(list, 0), R.id.ratingsTV));
        assertEquals(View.GONE, details.findViewById(R.id.action_reviewLayout).getVisibility());

        // Adds one ingredient, then add-all adds the rest; the provider is expected to hold one
        // recipe and three items, so rice is not stored twice.
        Phone.tap(row(list, 4).findViewById(R.id.addImg));
        assertEquals("Item added to Shopping List", ShadowToast.getTextOfLatestToast());
        Phone.tap(row(list, 6).findViewById(R.id.addAllToShoppingListLayout));
        try (Cursor recipes = details.getContentResolver().query(RecipeProvider.CONTENT_URI, null, null, null, null);
             Cursor items = details.getContentResolver().query(RecipeProvider.CONTENT_URI2, null, "recipeId = ?", new String[]{id}, null)) {
            assertEquals(1, recipes.getCount());
            recipes.moveToFirst();
            assertEquals("Plain Kheer", recipes.getString(recipes.getColumnIndex("recipeName")));
            assertEquals(3, items.getCount());
        }

        Phone.tap(details, R.id.action_edit);
        Dialog status = ShadowDialog.getLatestDialog();
        // The dialog's views are read through its decor view because text takes a View.
        assertEquals("Status: Drafts", text(status.getWindow().getDecorView(), R.id.statusTV));
        // Publishing a draft from the status dialog sends it to review on the server at once.
        Phone.tap(status.findViewById(R.id.publishTV));
        assertEquals("Under Review", stored(server, "Plain Kheer").getString("status"));

        // back in My Recipes, the list is loaded again: the new recipe with its new status
        details.onBackPressed();
        Phone.settle();
        View first = row((RecyclerView) home.findViewById(R.id.latestList), 0);
        assertEquals("Plain Kheer", text(first, R.id.foodNameTV));
        assertEquals("Status: Under Review", text(first, R.id.statusTV));
    }

    @Test
    public void theLanguageChooserOpensTheRecipesOtherVersion() throws Exception {
        RecipeDetailsMyUploads details = myRecipe(logIn("meera@example.com"), 1);
        RecyclerView list = details.findViewById(R.id.recipeDetailsList);
        TextView language = row(list, 2).findViewById(R.id.languageTV);
        assertEquals("ENGLISH", language.getText().toString());
        Phone.tap(language);
        ListView versions = ShadowDialog.getLatestDialog().findViewById(R.id.languageList);
        Phone.tap(versions.getAdapter().getView(1, null, versions).findViewById(R.id.engLanguageRadioBtn));
        list = details.findViewById(R.id.recipeDetailsList);
        assertEquals("HINDI", text(row(list, 2), R.id.languageTV));
        assertEquals("1.00 आम की कुल्फी की सामग्री 1", text(row(list, 3), R.id.ingredientsDetailsTV));
    }

    @Test
    public void editsMyRecipeWithACameraPhoto() throws Exception {
        LandingScreen home = logIn("asha@example.com");
        // Position 3 of Asha's list is Poha, stored with id "3".
        RecipeDetailsMyUploads details = myRecipe(home, 3);
        Phone.tap(details, R.id.action_edit);
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
        EditRecipe edit = (EditRecipe) Phone.follow();

        EditText title = edit.findViewById(R.id.titleET);
        assertEquals("Poha", title.getText().toString());
        // Title and language cannot be changed while editing; other fields arrive filled from the
        // stored recipe.
        assertFalse(title.isEnabled());
        assertFalse(edit.findViewById(R.id.engRadioBtn).isEnabled());
        assertEquals("2", ((EditText) edit.findViewById(R.id.noOfPersonsET)).getText().toString());
        assertEquals("poha", ((EditText) edit.findViewById(R.id.keywordET)).getText().toString());
        Phone.type(edit, R.id.noOfPersonsET, "3");
        next(edit);
        assertEquals(3, rows(edit).size());
        // The loaded recipe has three ingredient rows; the add button on the third appends a
        // fourth.
        Phone.tap(((ViewGroup) rows(edit).get(2).getParent()).findViewById(R.id.addmoreImage));
        rows(edit).get(3).setText("curry leaves");
        next(edit);
        assertEquals("Step 1 of Poha.", rows(edit).get(0).getText().toString());
        next(edit);
        assertEquals("Edit Recipe (4/4)", title(edit));

        Phone.tap(edit, R.id.chooseFile1TV);
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cameraLayout));
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent carries the address where the camera must write its photo.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the app hands a file:// address; the phone's media store turns it into a content address
        assertEquals("content", output.getScheme());
        // Writing the PNG to that address plays the camera's part, since the result below carries
        // no data.
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            out.write(photo());
        }
        // A camera result with no intent makes the app read the photo from the address it
        // supplied.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Phone.settle();
        crop(edit);
        Phone.tap(edit, R.id.saveAndPublishTV);

        JSONObject poha = server.store.find(server.store.recipes, "recipeId", "3");
        assertEquals("Poha", poha.getString("title"));
        assertEquals(3, poha.getInt("serves"));
        assertEquals("poha", poha.getString("keywords"));
        assertEquals("Under Review", poha.getString("status"));
        // Three original ingredients plus curry leaves.
        assertEquals(4, poha.getJSONArray("ingredients").length());
        assertTrue(server.store.image(poha.getString("smallImagePath")).length > 0);
        assertTrue(edit.isFinishing());
        // Settling lets the finished edit screen return to the details screen, which then loads
        // the recipe again.
        Phone.settle();

        // my recipe's screen loads itself again, and so does My Recipes
        RecyclerView list = details.findViewById(R.id.recipeDetailsList);
        // Header, times and ingredients header take positions 0 to 2, so the fourth ingredient is
        // at position 6.
        assertEquals("curry leaves", text(row(list, 6), R.id.ingredientsDetailsTV));
        details.onBackPressed();
        Phone.settle();
        assertEquals("Status: Under Review", text(row((RecyclerView) home.findViewById(R.id.latestList), 3), R.id.statusTV));
        // No warning dialog may have appeared anywhere in the flow.
        assertNull(Phone.warning());
    }

    @Test
    public void anEditLeftWhileItLoadsOpensItsFirstStepOnReturn() throws Exception {
        RecipeDetailsMyUploads details = myRecipe(logIn("asha@example.com"), 3);
        Phone.tap(details, R.id.action_edit);
        // The edit screen is left while its recipe is still loading and reopened after the answer
        // arrives; the returned screen is the edit screen as reopened.
        EditRecipe edit = (EditRecipe) Phone.switchAwayBeforeTheAnswer(
                () -> {
                    Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.editTV));
                    Phone.follow();
                });
        // On return the progress overlay must be gone and the fields filled, with the first step
        // shown.
        assertEquals(View.GONE, edit.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Poha", ((EditText) edit.findViewById(R.id.titleET)).getText().toString());
        next(edit);
        assertEquals(3, rows(edit).size());
    }
}
