package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.app.IntentService;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import hdt.com.hungryaarrecipes.fragment.EditRecipeFragment4;
import hdt.com.hungryaarrecipes.fragment.Latest;
import hdt.com.hungryaarrecipes.fragment.MyRewardPoints;
import hdt.com.hungryaarrecipes.fragment.RecipeReview;
import hdt.com.hungryaarrecipes.fragment.RecipesItemDetailsMyUploads;
import hdt.com.hungryaarrecipes.fragment.UploadRecipeFragment4;
import hdt.com.hungryaarrecipes.message.MessageDetails;
import hdt.com.hungryaarrecipes.utils.Constants;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part around the app: starts the backend replacement, runs the services and
 * activities the app starts the way Android would, and waits for the app's background work.
 */
public final class Phone {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicInteger BACKGROUND = new AtomicInteger();
    /**
     * A slow connection holds the app's background work back until it opens; WAITING counts the
     * held tasks while it is shut (a task let go may not have left the count yet).
     */
    private static volatile CountDownLatch slowConnection = new CountDownLatch(0);
    private static final AtomicInteger WAITING = new AtomicInteger();
    /** The task's activities, the one on screen last; each with whether it is resumed. */
    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

    private Phone() {
    }

    /** A fresh backend store, and AsyncTasks counted so settle() knows when they are done. */
    public static BackendServer boot() throws Exception {
        BackendServer server = BackendServer.start();
        STACK.clear();
        freshStatics();
        // a new process: no receiver of an earlier test's activities is left registered
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // the user works the phone by touch: windows open in touch mode, where Android gives a field
        // the focus only for apps that target an SDK below 28
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            BACKGROUND.incrementAndGet();
            POOL.execute(() -> {
                try {
                    if (slowConnection.getCount() > 0) {
                        WAITING.incrementAndGet();
                        slowConnection.await();
                        WAITING.decrementAndGet();
                    }
                    task.run();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                } finally {
                    BACKGROUND.decrementAndGet();
                }
            });
        });
        return server;
    }

    /** The app's classes that keep state in static fields. */
    private static final Class<?>[] STATEFUL = {Constants.class, LandingScreen.class, AuthorDetails.class, EditRecipe.class,
            UploadRecipe.class, EditRecipeFragment4.class, UploadRecipeFragment4.class, RecipeReview.class,
            RecipesItemDetailsMyUploads.class, MyRewardPoints.class, Latest.class, MessageDetails.class};
    private static Map<Field, Object> initialStatics;

    /** As in a new process: the static fields of the app's classes get back the values they started with. */
    private static void freshStatics() throws Exception {
        boolean first = initialStatics == null;
        if (first)
            initialStatics = new HashMap<>();
        for (Class<?> type : STATEFUL)
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                if (first)
                    initialStatics.put(field, field.get(null));
                else
                    field.set(null, initialStatics.get(field));
            }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
    }

    /** Runs started services and the main looper until no background task (but those a slow connection holds), service or due message is left. */
    public static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
                runService(service);
            shadowOf(Looper.getMainLooper()).idle();
            closeFinished();
            int held = slowConnection.getCount() > 0 ? WAITING.get() : 0;
            if (BACKGROUND.get() == held && shadowOf(Looper.getMainLooper()).isIdle()
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null)
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("the app's background work did not finish");
            Thread.sleep(5);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type))
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys finished activities, and resumes the one left on top, as Android does. */
    private static void closeFinished() {
        boolean topGone = false;
        for (int i = STACK.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = STACK.get(i);
            if (controller.get().isFinishing()) {
                if (i == STACK.size() - 1) {
                    controller.pause().stop();
                    topGone = true;
                }
                controller.destroy();
                STACK.remove(i);
            }
        }
        if (topGone && !STACK.isEmpty())
            STACK.get(STACK.size() - 1).restart().start().resume();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : STACK)
                controller.get().finish();
        }
        if (!STACK.isEmpty() && !STACK.get(STACK.size() - 1).get().isFinishing())
            STACK.get(STACK.size() - 1).pause().stop();
        closeFinishedBelow();
        ActivityController<T> started = Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup();
        STACK.add(started);
        settle();
        handFocus();
        return started.get();
    }

    public interface Action {
        void run() throws Exception;
    }

    /**
     * On a slow connection the user does what, then switches to another app before the requests it
     * started are answered, and comes back; returns the activity on top.
     */
    public static Activity switchAwayBeforeTheAnswer(Action what) throws Exception {
        ActivityController<? extends Activity> top;
        slowConnection = new CountDownLatch(1);
        try {
            what.run();
            top = STACK.get(STACK.size() - 1);
            top.pause().stop();
        } finally {
            slowConnection.countDown();
        }
        settle();
        top.restart().start().resume();
        settle();
        handFocus();
        return top.get();
    }

    /** Turns the phone: Android recreates the activity on top from its saved state; returns the new one. */
    public static Activity rotate() throws Exception {
        ActivityController<? extends Activity> top = STACK.get(STACK.size() - 1);
        top.recreate();
        settle();
        handFocus();
        return top.get();
    }

    /** Destroys finished activities under a new one without resuming anything. */
    private static void closeFinishedBelow() {
        for (int i = STACK.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = STACK.get(i);
            if (controller.get().isFinishing()) {
                if (i == STACK.size() - 1)
                    controller.pause().stop();
                controller.destroy();
                STACK.remove(i);
            }
        }
    }

    /** Signs a seed user in through the Login screen and shows the home page it opens. */
    public static LandingScreen logIn(String email) throws Exception {
        Login login = launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        type(login, R.id.emailET, email);
        type(login, R.id.pwdET, "secret123");
        tap(login, R.id.loginBtn);
        return (LandingScreen) follow();
    }

    /** The activity the app started last, created and shown as Android would. */
    public static Activity follow() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("no activity was started");
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The class name of the activity the app started last (null if none), without consuming it. */
    public static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * A system dialog activity (the permission prompt) covers the top activity: it is paused, the
     * prompt's answer is handed back (whileCovered), then it resumes.
     */
    public static void covered(Runnable whileCovered) throws InterruptedException {
        ActivityController<? extends Activity> top = STACK.get(STACK.size() - 1);
        top.pause();
        whileCovered.run();
        top.resume();
        settle();
    }

    public static void type(Activity activity, int editTextId, String text) {
        EditText field = activity.findViewById(editTextId);
        field.requestFocus();
        field.setText(text);
    }

    /** Robolectric's Activity.getCurrentFocus answers what its shadow holds: the field Android's window has focused. */
    private static void handFocus() {
        for (ActivityController<? extends Activity> controller : STACK)
            shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getDecorView().findFocus());
    }

    public static void tap(View view) throws Exception {
        handFocus();
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, int viewId) throws Exception {
        tap(activity.findViewById(viewId));
    }

    /** The warning dialog (Utils.warningAlertDialog) on screen, the newest if several; null if none. */
    public static Dialog warningDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.alertMsgTV) != null)
                return shown.get(i);
        return null;
    }

    /** The text of the warning dialog on screen, or null. */
    public static String warning() {
        Dialog dialog = warningDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alertMsgTV)).getText().toString();
    }

    /**
     * The phone's media store, as far as apps that target an SDK below 30 reach it: a file:// camera
     * output is scanned (MediaStore.scanFile) and handed on as the content address it answers, which
     * opens the scanned file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
