/*
 * Shows a three-slide intro built on AppIntro2; Done, Skip and the getStarted handler all end in
 * loadMainActivity, which records the intro as seen and opens the login screen.
 */
package hdt.com.hungryaarrecipes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro2;

import hdt.com.hungryaarrecipes.fragment.InitialSliderFragment;
import hdt.com.hungryaarrecipes.utils.Activity_Start;

public class InitialSlider extends AppIntro2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addSlide(InitialSliderFragment.newInstance(R.layout.slider1));
        addSlide(InitialSliderFragment.newInstance(R.layout.slider2));
        addSlide(InitialSliderFragment.newInstance(R.layout.slider3));


    }

    /**
     * Stores firstTime as false in the same preference file the rest of the app uses, then starts
     * the login screen.
     */
    private void loadMainActivity() {

        SharedPreferences sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", MODE_PRIVATE);

        SharedPreferences.Editor editorPref = sharedpreferences.edit();

        editorPref.putBoolean("firstTime", false);
        // commit writes synchronously, so the flag is saved before the login screen starts.
        editorPref.commit();

        Activity_Start.login(this, 1);
    }


    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        loadMainActivity();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        loadMainActivity();
    }


    /**
     * Takes a View so it has the signature a layout onClick attribute needs; it goes straight to
     * loadMainActivity.
     */
    public void getStarted(View v) {
        loadMainActivity();
    }

}
