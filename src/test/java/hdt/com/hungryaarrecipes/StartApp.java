package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app as a fresh install against the backend
 * replacement (stubs/server). It launches the launcher activity Splash, lets its timer run, starts
 * each activity the app asks for the way the launcher would, and saves a picture of each screen
 * under target/screens/. On the intro slider it taps
 * Done, as a first-time user would. Not a test: Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Phone.boot();
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Phone.launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Phone.settle();
            save(activity, new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("screen " + step + ": " + activity.getClass().getSimpleName());
            if (activity instanceof InitialSlider)
                Phone.tap(activity, com.github.paolorotolo.appintro.R.id.done);
            if (Phone.started() == null)
                break;
            activity = Phone.follow();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
