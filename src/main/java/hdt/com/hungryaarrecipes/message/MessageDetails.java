/*
 * Hosts a chat screen whose content is a stack of fragments swapped in one container. On first
 * creation it shows the conversation fragment for the user named in the launch extras. Tapping the
 * toolbar title opens that user's profile, and followers and following lists can be pushed the
 * same way. Fragments drive the toolbar through changeToolBarTitle, showToolbarImg, hideToolbarImg
 * and updateUserId, which sets whose profile a title tap opens. Every screen change goes through
 * replaceFragment, which adds it to the back stack. Back and up finish the activity once only the
 * first entry is left, calling Activity_Start.homePage first when launched from a notification.
 */
package hdt.com.hungryaarrecipes.message;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.fragment.UsersFollowersListFragment;
import hdt.com.hungryaarrecipes.fragment.UsersFollowingListFragment;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.URLS;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetails extends AppCompatActivity {

    /**
     * Static, so the value is shared by all instances. When true, a title tap and the up button
     * hide the keyboard of the chat input. That requires the container to hold a
     * MessageDetailsFragment with a view. onResume resets it to false.
     */
    public static boolean isMessageDetails = false;
    private ActionBar actionBar;
    ImageView senderImg;
    Typeface type, type_bold;
    TextView toolbarTitleTV, progressTV;
    String userId, accessToken, userName, userFromName;
    boolean fromNotification;
    /**
     * These fields start as the launch user and are replaced by updateUserId; the title click
     * opens the profile for these current values.
     */
    String currentName, currentUserid;
    SharedPreferences sharedpreferences;
    private Toolbar mToolbar;
    RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);

        // The launching intent must carry extras, or getExtras() yields nothing to read. Missing
        // keys give null strings and a false fromNotification.
        userFromName = getIntent().getExtras().getString("userFromName");
        userId = getIntent().getExtras().getString("userId");
        currentName = userFromName;
        currentUserid = userId;
        fromNotification = getIntent().getExtras().getBoolean("fromNotification");

        if (Constants.SHOW_LOG)
            Log.d(Constants.TAG, "hdt.com.hungryaarrecipes.messages - MessageDetails");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        senderImg = (ImageView) mToolbar.findViewById(R.id.senderImg);

        setSupportActionBar(mToolbar);
        setUpActionBar();

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView)findViewById(R.id.progressTV);

        // When nothing is stored, the defaults passed here are used as the access token and
        // username.
        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
        toolbarTitleTV.setTypeface(type_bold);

        // On recreation the fragment manager restores the existing fragment itself, so adding the
        // chat fragment again would stack a duplicate.
        if (savedInstanceState == null)
            changeToMessageDetails(userId, userFromName);

        toolbarTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because commit() is asynchronous, the container still holds the chat fragment
                // when the keyboard check below runs, so getEditTextView can find its input field.
                changeToUserProfile(currentUserid, currentName);
                if(isMessageDetails) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) MessageDetails.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(MessageDetails.this.getEditTextView().getWindowToken(), 0);
                }
            }
        });

        senderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void updateUserId(String currentUserid, String currentName) {
        this.currentUserid = currentUserid;
        this.currentName = currentName;
    }

    /**
     * The built-in title is hidden because toolbarTitleTV shows the title; the home-as-up arrow is
     * what triggers android.R.id.home.
     */
    public void setUpActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMessageDetails = false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow hides the keyboard under the same flag as the title tap. It then always
            // finishes the activity, even when other fragments are on the back stack.
            case android.R.id.home:
                if(isMessageDetails) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getEditTextView().getWindowToken(), 0);
                }

                if(fromNotification) {
                    Activity_Start.homePage(this, 4006);
                    finish();
                } else
                    finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the first pushed fragment remains, so popping it would leave an
        // empty container. For example, chat then profile gives a count of 2, and back pops only
        // the profile.
        if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if(fromNotification) {
                Activity_Start.homePage(this, 4006);
                finish();
            } else
                finish();
        } else
            super.onBackPressed();
    }

    /**
     * Enables the title tap and shows the avatar. The avatar URL is built from the second
     * "/"-separated segment of the path, as in the conversation list, with the default picture
     * used for a null, "null", blank or slash-free value.
     */
    public void showToolbarImg(final String userImage) {
        toolbarTitleTV.setEnabled(true);
        senderImg.setEnabled(true);
        senderImg.setVisibility(View.VISIBLE);

        if (userImage != null && !userImage.equalsIgnoreCase("null") && !userImage.trim().equals("")) {
            String[] split = userImage.split("/");

            if (split.length > 1) {
                Picasso.with(this)
                        .load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + split[1])
                        .placeholder(R.mipmap.ic_stub)
                        .error(R.mipmap.ic_stub)
                        .into(senderImg);
            } else {
                senderImg.setImageResource(R.mipmap.default_pic);
            }
        } else {
            senderImg.setImageResource(R.mipmap.default_pic);
        }
    }

    /**
     * Disabling the title stops its click listener from firing, so no profile can be opened while
     * the image is hidden.
     */
    public void hideToolbarImg() {
        toolbarTitleTV.setEnabled(false);
        senderImg.setEnabled(false);
        senderImg.setVisibility(View.GONE);
    }

    public void changeToolBarTitle(String userFullName) {
        toolbarTitleTV.setText(userFullName);
    }

    /**
     * The tag is built from a timestamp accurate to the second, so a second call within the same
     * second gets the same tag and replaceFragment skips it.
     */
    public void changeToMessageDetails(String userId, String userFullName) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        Bundle bundle = new Bundle();
        bundle.putString("authorId", userId);
        bundle.putString("fullName", userFullName);
        if(fromNotification)
            bundle.putInt("activityHandleCode", 0);
        else
            bundle.putInt("activityHandleCode", 0);
        MessageDetailsFragment messageDetailsFragment = new MessageDetailsFragment();
        messageDetailsFragment.setArguments(bundle);

        changeToolBarTitle(userFullName);
        replaceFragment(messageDetailsFragment, "", "" + timeStamp);

    }

    public void changeToUserProfile(String userId, String userFullName) {

        Bundle bundle = new Bundle();
        bundle.putString("authorId", userId);
        bundle.putString("authorFullName", userFullName);
        UserDetailsFragment fragmentUserDetailThrdTab = new UserDetailsFragment();
        fragmentUserDetailThrdTab.setArguments(bundle);
        // The tag is userId + "profile" + timestamp, so each user's profile gets its own tag and
        // is pushed again unless the same tag is requested within one second.
        replaceFragment(fragmentUserDetailThrdTab, userId, "profile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }

    public void changeToFollowersList(String userId, String userFullName, String userEmail) {

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("authorEmail", userEmail);
        bundle.putString("authorFullName", userFullName);
        bundle.putBoolean("isComingFromMessageScr", true);

        UsersFollowersListFragment usersFollowersListFragment = new UsersFollowersListFragment();
        usersFollowersListFragment.setArguments(bundle);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // The title names whose list this is; the tag combines userId, "followers" and the
        // timestamp.
        changeToolBarTitle(userFullName + "'s Followers");
        replaceFragment(usersFollowersListFragment, userId, "followers" + timeStamp);
    }

    public void changeToFollowingList(String userId, String userFullName, String userEmail) {

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("authorEmail", userEmail);
        bundle.putString("authorFullName", userFullName);
        bundle.putBoolean("isComingFromMessageScr", true);

        UsersFollowingListFragment usersFollowingListFragment = new UsersFollowingListFragment();
        usersFollowingListFragment.setArguments(bundle);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Same as the followers list, with "following" in the title and tag.
        changeToolBarTitle(userFullName + "'s Following");
        replaceFragment(usersFollowingListFragment, userId, "following" + timeStamp);
    }

    /**
     * The fragment tag is groupId + timeStamp. If a fragment with that tag is still known to the
     * manager, for instance on the back stack, nothing is committed. Otherwise the container's
     * fragment is replaced and the step is pushed onto the back stack under the fragment's class
     * name.
     */
    private void replaceFragment(Fragment fragmentClass, String groupId, String timeStamp) {
        String backStateName = fragmentClass.getClass().getName();

        String fragmentTag = groupId + timeStamp;

        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.findFragmentByTag(fragmentTag) != null;

        if (!fragmentPopped) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container_frame, fragmentClass, fragmentTag);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    // Chat input field of the message fragment shown in the container
    public View getEditTextView(){
        // Assumes the container holds a MessageDetailsFragment whose view exists. Another fragment
        // type fails the cast, and a null view fails on findViewById.
        EditText editText = (EditText) ((MessageDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container_frame)).getView().findViewById(R.id.chatTextET);
        return editText;
    }

}
