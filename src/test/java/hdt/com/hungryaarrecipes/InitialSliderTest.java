/*
 * Checks that the intro slider's done and skip buttons both open the Login screen and record in
 * shared preferences that the intro has been seen.
 */
package hdt.com.hungryaarrecipes;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitialSliderTest {

    /**
     * Builds a fresh slider for each call, presses the given button and checks both effects of the
     * press.
     */
    private void pressAndCheck(int buttonId) {
        InitialSlider slider = Robolectric.buildActivity(InitialSlider.class).setup().get();
        slider.findViewById(buttonId).performClick();
        Intent next = shadowOf(slider).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing firstTime key fail the check, so the press must have
        // stored false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE)
                .getBoolean("firstTime", true));
    }

    @Test
    public void doneMarksTheIntroSeenAndOpensLogin() {
        pressAndCheck(com.github.paolorotolo.appintro.R.id.done);
    }

    @Test
    public void skipMarksTheIntroSeenAndOpensLogin() {
        pressAndCheck(com.github.paolorotolo.appintro.R.id.skip);
    }
}
