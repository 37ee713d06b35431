/*
 * Hosts the archived-recipes screen for one author. onCreate reads the authorId extra, sets up the
 * toolbar with up navigation and a bold Lato title, loads the stored access token and username,
 * and then puts an ArchiveRecipesFragment into container_frame. The fragment gets the authorId
 * through its arguments bundle. changeToArchiveRecipesFragment either commits a plain replace or,
 * when history is wanted, goes through replaceFragment, which tags the transaction with a
 * timestamp and adds it to the back stack.
 */
package hdt.com.hungryaarrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.fragment.ArchiveRecipesFragment;
import hdt.com.hungryaarrecipes.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArchiveRecipes extends AppCompatActivity
{
	Typeface type, type_bold;
	private Toolbar mToolbar;
	TextView toolbarTitleTV;
	private ActionBar actionBar;
	CharSequence mTitle;
	String authorId, accessToken, userName;
	SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe);

		// The launching intent must carry extras holding authorId. Here it is only stored, then
		// passed on to the fragment.
		authorId = getIntent().getExtras().getString("authorId");

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "hdt.com.hungryaarrecipes - ArchiveRecipes");

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
		setSupportActionBar(mToolbar);
		setUpActionBar();

		sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);

		// Guest defaults are used when the preferences hold no value for a key.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");

		userName = sharedpreferences.getString("username", "GUEST");

		type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");

		type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

		toolbarTitleTV.setTypeface(type_bold);

		toolbarTitleTV.setText("Archive Recipes");

		toolbarTitleTV.setVisibility(View.VISIBLE);

		// This passes false, so the first fragment is not put on the back stack, and Back then
		// leaves the activity rather than emptying the container.
		changeToArchiveRecipesFragment(false);

	}

	public void setUpActionBar()
	{
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up closes the activity. The item is still passed to the superclass, and the
				// superclass's return value is what this method returns.
				finish();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	public void changeToArchiveRecipesFragment(boolean isAddToBackStack)
	{
		Bundle bundle = new Bundle();
		bundle.putString("authorId", authorId);

		ArchiveRecipesFragment archiveRecipesFragment;
		archiveRecipesFragment = new ArchiveRecipesFragment();
		archiveRecipesFragment.setArguments(bundle);

		if (isAddToBackStack)
		{
			// The timestamp has one-second resolution, so two calls in the same second produce the
			// same name.
			String backStateName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			replaceFragment(archiveRecipesFragment, backStateName);
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, archiveRecipesFragment).commit();
	}

	private void replaceFragment(Fragment fragment, String backStateName)
	{
		String fragmentTag = fragment.getClass().getName();
		FragmentManager manager = getSupportFragmentManager();
		// A fragment that already holds this timestamp tag means the same screen was added within
		// the same second, so the transaction is skipped and the new fragment is never shown.
		boolean fragmentPopped = manager.findFragmentByTag(backStateName) != null;
		if (!fragmentPopped)
		{
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.container_frame, fragment, backStateName);
			ft.addToBackStack(fragmentTag);
			ft.commit();
		}
	}

}
