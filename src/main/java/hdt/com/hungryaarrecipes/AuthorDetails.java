/*
 * Hosts the screens about one author, chosen by the fragmentPos extra: 0 is the profile, 1 the
 * followers, 2 the following list and 3 a chat thread. Each changeTo method packs the author
 * fields into an arguments bundle and, except for the profile, sets the toolbar title. It then
 * hands the fragment to replaceFragment, which tags it with the author id plus a timestamped
 * prefix and adds it to the back stack. Up always finishes the activity, while Back finishes it
 * only when one entry is left; when the activity was opened from a notification, both start the
 * home page first. Public helpers let other code change the shared toolbar's title and image.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.fragment.AuthorDetailsFragment;
import hdt.com.hungryaarrecipes.fragment.UsersFollowersListFragment;
import hdt.com.hungryaarrecipes.fragment.UsersFollowingListFragment;
import hdt.com.hungryaarrecipes.message.MessageDetailsFragment;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.URLS;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthorDetails extends AppCompatActivity
{
	Boolean isLoggedInFlag, fromNotification;
	Typeface type, type_bold;
	private Toolbar mToolbar;
	TextView toolbarTitleTV;
	ImageView senderImg;
	String authorId, authorName, authorEmail, accessToken, userName, platform, userId;
	int fragmentPos;
	/**
	 * This flag is static, so every instance shares one value and it outlives the activity. When
	 * it is true, the Up handler hides the soft keyboard from the chat input.
	 */
	public static boolean isAuthorMessageDetails;
	private ActionBar actionBar;
	SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);

		authorId = getIntent().getExtras().getString("authorId");

		authorName = getIntent().getExtras().getString("authorName");

		authorEmail = getIntent().getExtras().getString("email");

		// Missing int and boolean extras read as 0 and false, so an intent without fragmentPos
		// shows the profile.
		fragmentPos = getIntent().getExtras().getInt("fragmentPos");

		fromNotification = getIntent().getExtras().getBoolean("fromNotification");

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "hdt.com.hungryaarrecipes - AuthorDetails");

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
		senderImg = (ImageView) mToolbar.findViewById(R.id.senderImg);
		setSupportActionBar(mToolbar);
		setUpActionBar();

		sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);

		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
		isLoggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		platform = sharedpreferences.getString("platform", "");
		userId = sharedpreferences.getString("userId", "");

		type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");

		type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

		toolbarTitleTV.setTypeface(type_bold);

		// After a recreation the fragment manager restores the existing fragments and back stack,
		// so a fragment is added only on first creation. A fragmentPos outside 0 to 3 adds
		// nothing.
		if (savedInstanceState == null)
		switch (fragmentPos)
		{
			case 0:
				// User profile of authorId
				changeToAuthorDetails(authorId, authorName);
				break;
			case 1:
				// Followers list for authorId
				changeToFollowersList(authorId, authorName, authorEmail);
				break;
			case 2:
				// Following list of authorId
				changeToFollowingList(authorId, authorName, authorEmail);
				break;
			case 3:
				// User chat details for authorId
				changeToMessageDetailsFragment(authorId, authorName);
				break;
		}
	}

	public void setUpActionBar()
	{
		actionBar = getSupportActionBar();
		// The built-in title is hidden because toolbarTitleTV carries the title text.
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:

				if (isAuthorMessageDetails)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getEditTextView expects the fragment in container_frame to be a
					// MessageDetailsFragment whose view contains chatTextET.
					imm.hideSoftInputFromWindow(getEditTextView().getWindowToken(), 0);
				}

				if (fromNotification)
				{
					// When the activity was launched from a notification, the home page is started
					// with argument 1 before this activity closes, instead of only closing.
					Activity_Start.homePage(AuthorDetails.this, 1);

					finish();
				}
				else
				{
					finish();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed()
	{
		// Every fragment here goes onto the back stack, the first one included. A count of 1
		// therefore means popping would leave the container empty, so the activity closes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1)
		{
			if (fromNotification)
			{
				Activity_Start.homePage(AuthorDetails.this, 1);
				finish();
			}
			else
			{
				finish();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	public void showToolbarImg(String imgURL)
	{
		toolbarTitleTV.setEnabled(true);
		senderImg.setEnabled(true);
		senderImg.setVisibility(View.VISIBLE);

		// The literal text "null" is treated like an empty path and shows the default picture.
		// Otherwise Picasso loads IMAGE_BASE_URL plus the path, showing the stub while it loads
		// and when loading fails.
		if (imgURL.equals("null") || imgURL.equals(""))
		{
			senderImg.setImageResource(R.mipmap.default_pic);
		}
		else
		{
			Picasso.with(AuthorDetails.this).load(URLS.IMAGE_BASE_URL + imgURL).placeholder(R.mipmap.ic_stub)
					.error(R.mipmap.ic_stub).into(senderImg);
		}

	}

	public void hideToolbarImg()
	{
		// This undoes showToolbarImg: the title is disabled and the image is removed from the
		// layout, so it takes no space.
		toolbarTitleTV.setEnabled(false);
		senderImg.setEnabled(false);
		senderImg.setVisibility(View.GONE);
	}

	public void changeToAuthorDetails(String authorId, String authorName)
	{
		Bundle bundle = new Bundle();
		bundle.putString("authorId", authorId);
		bundle.putString("authorFullName", authorName);

		AuthorDetailsFragment authorDetailsFrag;
		authorDetailsFrag = new AuthorDetailsFragment();
		authorDetailsFrag.setArguments(bundle);

		// The prefix keeps the profile, message, followers and following tags apart.
		// replaceFragment puts the author id in front, so id 42 gives "42profile" followed by the
		// yyyyMMdd_HHmmss time.
		String tag = "profile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		replaceFragment(authorDetailsFrag, authorId, tag);
	}

	/**
	 * Method to handle fragment transactions to MessageDetailsFragment.java
	 *
	 * @param userId
	 * @param name
	 */
	public void changeToMessageDetailsFragment(String userId, String name)
	{
		// The toolbar image view is shown for chat screens before any picture is assigned to it.
		senderImg.setVisibility(View.VISIBLE);

		MessageDetailsFragment messageDetailsFrag;

		Bundle bundle = new Bundle();
		bundle.putString("authorId", userId);
		bundle.putString("fullName", name);
		bundle.putInt("activityHandleCode", 1);

		messageDetailsFrag = new MessageDetailsFragment();
		messageDetailsFrag.setArguments(bundle);

		String tag = "message" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		changeToolBarTitle(name);

		replaceFragment(messageDetailsFrag, userId, tag);
	}

	/**
	 * Method to display all user's followers
	 *
	 * @param authorId
	 * @param authorName
	 * @param authorEmail
	 */
	public void changeToFollowersList(String authorId, String authorName, String authorEmail)
	{
		Bundle bundle = new Bundle();
		bundle.putString("userId", authorId);
		bundle.putString("authorEmail", authorEmail);
		bundle.putString("authorFullName", authorName);
		bundle.putBoolean("isComingFromMessageScr", false);

		UsersFollowersListFragment followersListFrag;
		followersListFrag = new UsersFollowersListFragment();
		followersListFrag.setArguments(bundle);

		String tag = "followers" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		changeToolBarTitle(authorName + "'s Followers");

		replaceFragment(followersListFrag, authorId, tag);
	}

	/**
	 * Method to display all user's following
	 *
	 * @param authorId
	 * @param authorName
	 * @param authorEmail
	 */
	public void changeToFollowingList(String authorId, String authorName, String authorEmail)
	{
		Bundle bundle = new Bundle();
		bundle.putString("userId", authorId);
		bundle.putString("authorEmail", authorEmail);
		bundle.putString("authorFullName", authorName);
		bundle.putBoolean("isComingFromMessageScr", false);

		UsersFollowingListFragment followingListFrag;
		followingListFrag = new UsersFollowingListFragment();
		followingListFrag.setArguments(bundle);

		String tag = "following" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		changeToolBarTitle(authorName + "'s Following");

		replaceFragment(followingListFrag, authorId, tag);

	}

	private void replaceFragment(Fragment fragment, String userAuthorId, String tag)
	{
		String fragmentTag = fragment.getClass().getName();
		FragmentManager manager = getSupportFragmentManager();
		// A fragment with the same id-plus-tag means the same screen for the same author was
		// opened within the same second. In that case no transaction is made and the passed
		// fragment is dropped.
		boolean fragmentPopped = manager.findFragmentByTag(userAuthorId + tag) != null;
		if (!fragmentPopped)
		{
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.container_frame, fragment, userAuthorId + tag);
			// The back-stack entry is named after the fragment class, while the fragment tag stays
			// the id-plus-tag string used for the lookup above.
			ft.addToBackStack(fragmentTag);
			ft.commit();
		}
	}

	public void changeToolBarTitle(String authorName)
	{
		toolbarTitleTV.setText(authorName);
	}

	public View getEditTextView()
	{
		// This takes whichever fragment is currently in container_frame and casts it, so any other
		// fragment type there makes the cast throw.
		View parentView = ((MessageDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container_frame)).getView();

		EditText chatTxt = (EditText) parentView.findViewById(R.id.chatTextET);

		return chatTxt;
	}

}
