/*
 * Hosts the app's main screen: a navigation drawer, a toolbar with search, message and
 * notification badges, a four-tab bottom bar, and one container_frame into which every section is
 * swapped as a fragment. onCreate wires views and listeners, reads login and profile state from
 * the "HungrYaarRecipesPrefs" preferences, and picks the first fragment from the "fragmentPos"
 * extra. DRAWER_POSITION records the current section; it makes reselecting the same drawer item do
 * nothing and it steers back handling. Screens pushed through replaceFragment go on the back
 * stack, lock the drawer and animate the burger icon into an arrow, and the back handlers undo
 * that before popping. A broadcast receiver, registered only while the activity is resumed, raises
 * the badge counts.
 */
package hdt.com.hungryaarrecipes;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.fragment.Accounts;
import hdt.com.hungryaarrecipes.fragment.AddNewAddress;
import hdt.com.hungryaarrecipes.fragment.AuthorsFragment;
import hdt.com.hungryaarrecipes.fragment.Categories;
import hdt.com.hungryaarrecipes.fragment.Favourite;
import hdt.com.hungryaarrecipes.fragment.Feedback;
import hdt.com.hungryaarrecipes.fragment.HowToEarnPointsFragment;
import hdt.com.hungryaarrecipes.fragment.Latest;
import hdt.com.hungryaarrecipes.fragment.LoginFragment;
import hdt.com.hungryaarrecipes.fragment.MyRewardPoints;
import hdt.com.hungryaarrecipes.fragment.MyUploads;
import hdt.com.hungryaarrecipes.fragment.MyWall;
import hdt.com.hungryaarrecipes.fragment.NotificationFragment;
import hdt.com.hungryaarrecipes.fragment.Popular;
import hdt.com.hungryaarrecipes.fragment.ReferFriendsFragment;
import hdt.com.hungryaarrecipes.fragment.Search;
import hdt.com.hungryaarrecipes.fragment.SettingsFragment;
import hdt.com.hungryaarrecipes.fragment.ShoppingList;
import hdt.com.hungryaarrecipes.fragment.Videos;
import hdt.com.hungryaarrecipes.message.MessageFragment;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected is also called
 * directly by the header click and by ChangeToFragmentFromMenuItem, not only by drawer taps.
 */
public class LandingScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static Boolean isRefreshRequired = false,isRefreshFavRequired = false,isRefreshFollowingRequired = false;
    TextView toolbarTitleTV, navFullname,trendingTV,latestTV,wallTV,categoriesTV;
    Typeface type,type_bold;
    FloatingActionButton fab;
    DrawerLayout mDrawerLayout;
    /**
     * DRAWER_POSITION holds either a drawer menu id or one of the plain codes 4005, 4006 and 4007
     * set by the pushed screens; onNavigationItemSelected and onBackPressed both compare against
     * it, so each screen switch must keep it current. notificationCount and messageCount are the
     * live badge values that the receiver increments.
     */
    int DRAWER_POSITION = 1,appCount = 1,notificationCount = 0;
    ImageView actionSearch,userProfilePic,trendingImg,latestImg,categoriesImg,wallImg;
    /**
     * When isFromIntent is true, the toolbar navigation icon goes straight to the dashboard and
     * clears the flag; otherwise the icon opens the drawer or pops the back stack.
     */
    boolean loggedInFlag,isVerifiedMobileNumber,isFromIntent = false;
    ActionBarDrawerToggle toggle;
    private Toolbar mToolbar;
    LinearLayout headerProfileLayout,wallLayout,latestLayout,trendingLayout,categoriesLayout,actionAllLayout;
    RelativeLayout bottomLayout,actionNotificationLayout,actionMessageLayout;
    TextView actionNotificationTV,actionMessageTV;
    int messageCount = 0;
    /**
     * Read once in onCreate from the "fragmentPos" extra: 4006 opens messages, 100587 opens the
     * dashboard carrying a push payload, and any other value, including 0 when the key is missing,
     * opens the plain dashboard.
     */
    int displayFramentCode = 0;
    public static boolean isStatusChanged,newMessages;
    String firstName,proPicURL;
    SharedPreferences sharedpreferences;
    NavigationView navigationView;

    /**
     * Each broadcast carries a "flag" extra: "fromMessage" adds one to the message badge,
     * "fromNotification" adds one to the notification badge, and any other value changes nothing.
     * Because it is registered in onResume and unregistered in onPause, broadcasts sent while the
     * screen is paused are not counted.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String textType = intent.getStringExtra("flag");
            if (textType.equals("fromMessage")){
                messageCount ++;
                changeMessageCount(messageCount);
            }
            if (textType.equals("fromNotification")){
                notificationCount ++;
                changeNotificationCount(notificationCount);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_screen);

        // The launching intent must carry an extras bundle; the chosen code is acted on by the
        // switch further down, after the views and preferences it needs are ready.
        displayFramentCode = getIntent().getExtras().getInt("fragmentPos");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        // Both fonts are loaded once here and reused by the tab labels and by the exit and rate
        // dialogs.
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The name, photo and profile layout live in the drawer's first header view, not in the
        // activity layout, so they must be looked up through it.
        View headerView = navigationView.getHeaderView(0);
        navFullname = (TextView) headerView.findViewById(R.id.usernameTV);

        headerProfileLayout = (LinearLayout)headerView.findViewById(R.id.headerProfileLayout);
        userProfilePic = (ImageView)headerView.findViewById(R.id.profileImageView);


        actionNotificationLayout = (RelativeLayout)mToolbar.findViewById(R.id.actionNotificationLayout);
        actionAllLayout = (LinearLayout)mToolbar.findViewById(R.id.rightLayout);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        actionNotificationTV = (TextView) mToolbar.findViewById(R.id.notificationTV);
        actionSearch = (ImageView)mToolbar.findViewById(R.id.actionSearch);
        actionMessageLayout = (RelativeLayout)mToolbar.findViewById(R.id.actionMessageLayout);
        actionMessageTV = (TextView)mToolbar.findViewById(R.id.actionMessageTV);

        wallTV = (TextView)findViewById(R.id.wallTV);
        wallTV.setTypeface(type);

        latestTV = (TextView)findViewById(R.id.latestTV);
        latestTV.setTypeface(type);

        trendingTV = (TextView)findViewById(R.id.trendingTV);
        trendingTV.setTypeface(type);

        categoriesTV = (TextView)findViewById(R.id.categoriesTV);
        categoriesTV.setTypeface(type);

        wallImg = (ImageView)findViewById(R.id.wallImg);
        latestImg = (ImageView)findViewById(R.id.latestImg);
        trendingImg = (ImageView)findViewById(R.id.trendingImg);
        categoriesImg = (ImageView)findViewById(R.id.categoriesImg);

        wallLayout = (LinearLayout)findViewById(R.id.wallLayout);
        latestLayout = (LinearLayout)findViewById(R.id.latestLayout);
        trendingLayout = (LinearLayout)findViewById(R.id.trendingLayout);
        categoriesLayout = (LinearLayout)findViewById(R.id.categoriesLayout);

        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);

        // Ties the drawer to the toolbar's burger icon; the same toggle is later driven by
        // changeBurgerMenu to draw the arrow for pushed screens. Sliding the drawer by any amount
        // first hides the soft keyboard if some view has focus.
        toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely open state. */

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Check if keyboard is visible or not
                if (getCurrentFocus() != null) {
                    // Hide keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        };

        mDrawerLayout.addDrawerListener(toggle);
        // syncState matches the icon to the drawer's current open or closed state once the
        // listener is attached.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The same preferences file is re-read in many handlers below, because login state can
        // change in other screens while this activity stays alive.
        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);

        proPicURL = sharedpreferences.getString("proPic","");
        // "GUEST" is shown in the drawer header when no first name has been saved.
        firstName = sharedpreferences.getString("firstName","GUEST");

        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
        // Kept for the rate-app check in onBackPressed, which reads it again before comparing.
        appCount = sharedpreferences.getInt("appCount", 0);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // apply writes asynchronously; the flag is stored before any fragment is shown.
        editor.putBoolean("isDashboardShown",true);
        editor.apply();
        // The first fragment is committed without a back stack in all three cases, so the first
        // back press lands in the no-back-stack branch of onBackPressed.
        switch (displayFramentCode){
            // Opened from a message push
            case 4006:
                // false keeps the message screen off the back stack; on back, onBackPressed sees
                // DRAWER_POSITION 4006 and, when logged in, unlocks the drawer, restores the
                // toolbar icons and burger, then returns to the dashboard.
                changeToMessageFragment(false);
                break ;

            // Opened from a received push notification
            case 100587:
                String targetId = getIntent().getExtras().getString("targetId");
                String message = getIntent().getExtras().getString("message");
                String title = getIntent().getExtras().getString("title");
                String sampleUrl = getIntent().getExtras().getString("sample_url");
                int gcmType = getIntent().getExtras().getInt("gcmType");
                // Setting Constants.showDialog makes changeToWall and changeToLatest copy this
                // payload into the fragment arguments under "description", "title", "sample_url",
                // "targetId" and "gcmType".
                Constants.showDialog = true;

                changeToDashboard(message,title,sampleUrl,targetId,gcmType);
                break;

            default:
                // The empty strings and 0 only reach the fragment if Constants.showDialog is
                // already set; otherwise the arguments bundle stays empty.
                changeToDashboard("","","","",0);
                break ;
        }

        // The same title switch runs again inside updateNavigationProfileLayout on the next line,
        // which also refreshes loggedInFlag from preferences.
        if (loggedInFlag) {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Logout");
        }else {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login");

        }
        updateNavigationProfileLayout(firstName, proPicURL);

        // Remove scrollbars from navigation view
        disableNavigationViewScrollbars(navigationView);

        // Header Profile Layout Clicked
        headerProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the header tap through the drawer handler gives it the same login check
                // as the Profile item: logged-in users see Accounts, others the login screen with
                // code 11002.
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_profile));
            }
        });

        // Toolbar Navigation icon onClick
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "mToolbar.setNavigationOnClickListener");
                }
                // Logged only when Constants.SHOW_LOG is on; the real work is
                // onToolbarBackPressed, which either opens the drawer or pops a pushed screen.
                onToolbarBackPressed();
            }
        });

        // action Search Clicked
        actionSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeToSearchFragment overwrites this value with 4007 straight away.
                DRAWER_POSITION = R.id.searchFrag;
                changeToSearchFragment();
            }
        });

        // Action Message layout Clicked
        actionMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is re-read because a login done in another screen does not update
                // the cached field. Logged-in users get the message screen on the back stack;
                // others get LoginFragment with displayPos 4006, also pushed, with the bottom bar
                // hidden.
                DRAWER_POSITION = R.id.loginFragmentLayout;
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                toolbarIconsVisibility(true, false);
                changeToolBarTitle("Message");
                Bundle bundle = new Bundle();
                if (loggedInFlag) {
                    changeToMessageFragment(true);
                } else {
                    setBottonTabBarVisibility(View.GONE);
                    Fragment fragment = new LoginFragment();
                    bundle.putInt("displayPos", 4006);
                    fragment.setArguments(bundle);
                    // The yyyyMMdd_HHmmss stamp makes the tag differ from second to second, so
                    // replaceFragment's duplicate-tag check only skips a repeat tap within the
                    // same second.
                    String fragDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    replaceFragment(fragment, "Login Fragment" + fragDate);
                }
            }
        });

        // Action notification layout Clicked
        actionNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening notifications also clears the notification badge to 0.
                changeToNotificationsFragment();
            }
        });

        // Floating Action Button Clicked
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users start the upload flow; others get the login alert with code 1.
                // The button's visibility is set by toolbarIconsVisibility, and each call shown
                // here passes false for it.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (loggedInFlag){
                    Activity_Start.uploadRecipe(LandingScreen.this);
                }else {
                    Utils.loginAlertDialog(LandingScreen.this,1,type,type_bold);
                }
            }
        });

        // wall layout Clicked
        wallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps carry no push payload; changeToWall also sets DRAWER_POSITION to the
                // dashboard id.
                changeToWall("","","","",0);
            }
        });

        // Latest layout Clicked
        latestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike changeToWall, changeToLatest does not touch DRAWER_POSITION, so the
                // previous value stays in place.
                changeToLatest("","","","",0);
            }
        });

        // Trending layout Clicked
        trendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToTrending();
            }
        });

        // Categories layout Clicked
        categoriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToCategories();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE collapses the icon's space, letting the other toolbar icons shift
     * into it.
     */
    public void toolbarIconsVisibility(boolean isNotificationVisible,boolean isFabVisible){
        if (isNotificationVisible){
            actionNotificationLayout.setVisibility(View.VISIBLE);
        }else actionNotificationLayout.setVisibility(View.GONE);

        if (isFabVisible){
            fab.setVisibility(View.VISIBLE);
        }else fab.setVisibility(View.GONE);
    }

    /**
     * Hides or shows the whole right-hand toolbar group at once; pushed screens hide it and every
     * back path that pops a screen shows it again.
     */
    public void toolbarAllIconsVisibility(boolean isAllVisible){
        if (isAllVisible){
            actionAllLayout.setVisibility(View.VISIBLE);
        }else actionAllLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the count so the receiver keeps incrementing from it. A count of 0 hides the badge;
     * otherwise the number is shown, e.g. two "fromNotification" broadcasts give 0 → 1 → 2 and the
     * badge reads "2" until the notification screen resets it.
     */
    public void changeNotificationCount(int count){
        notificationCount = count;
        if (count == 0){
            actionNotificationTV.setVisibility(View.GONE);
        }else {
            actionNotificationTV.setVisibility(View.VISIBLE);
            actionNotificationTV.setText(""+count);
        }
    }

    /**
     * Works like changeNotificationCount for the message badge; changeToMessageFragment resets it
     * to 0.
     */
    public void changeMessageCount(int count){
        messageCount = count;
        if (count == 0){
            actionMessageTV.setVisibility(View.GONE);
        }else {
            actionMessageTV.setVisibility(View.VISIBLE);
            actionMessageTV.setText(""+count);
        }
    }

    /**
     * Animates only the toggle's slide offset over 500 ms, not the drawer itself: 0 draws the
     * burger and 1 the arrow, so 0f→1f turns burger into arrow for pushed screens and 1f→0f turns
     * it back.
     */
    public void changeBurgerMenu(Float from, Float to) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                toggle.onDrawerSlide(mDrawerLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        // You can change this duration to more closely match that of the default animation.
        anim.setDuration(500);
        anim.start();
        toggle.syncState();
    }

    // Device Back Pressed
    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is only closed; a pushed screen is popped after the
        // toolbar icons, drawer lock and burger are restored; only with an empty back stack does
        // the code fall through to section and exit handling.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            toolbarAllIconsVisibility(true);
            unlockDrawer();
            changeBurgerMenu(1f,0f);
            super.onBackPressed();
        } else {
            // Covers the message screen opened from a push with no back stack entry, whose locked
            // drawer and arrow icon must be undone here because nothing is popped.
            if (loggedInFlag && DRAWER_POSITION == 4006) {
                toolbarAllIconsVisibility(true);
                unlockDrawer();
                changeBurgerMenu(1f,0f);
            }
            // Logged-in users anywhere but the dashboard go back to it. Logged-out users go to the
            // dashboard unless DRAWER_POSITION is 11003; reaching the final branch leads to the
            // rate or exit dialog.
            if (loggedInFlag && DRAWER_POSITION != R.id.nav_dashboard) {
                changeToDashboard("","","","",0);
            } else if((!loggedInFlag)&&(DRAWER_POSITION!=11003)){
                changeToDashboard("","","","",0);
            }else {
                // appCount is re-read because dialogRateApp and its "never ask" button store new
                // values. The rate dialog appears only when the count equals one of the three
                // Constants.RATE_APP_COUNT values; any other count shows the exit confirmation.
                appCount = sharedpreferences.getInt("appCount", 0);
                if (appCount == Constants.RATE_APP_COUNT1 || appCount == Constants.RATE_APP_COUNT2 || appCount == Constants.RATE_APP_COUNT3) {
                    dialogRateApp();
                } else {
                    exitAlert();
                }
            }
        }
    }


    // Tool bar Back Pressed
    public void onToolbarBackPressed() {
        // With no pushed screen the icon is a burger and opens the drawer; with a pushed screen it
        // is an arrow and behaves like the device back key for that case. The isFromIntent check
        // comes first and wins over both.
        if (isFromIntent){
            changeToDashboard("","","","",0);
            isFromIntent = false;
        } else if(getSupportFragmentManager().getBackStackEntryCount() < 1){
            changeBurgerMenu(1f,0f);
            mDrawerLayout.openDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1){
            toolbarAllIconsVisibility(true);
            unlockDrawer();
            changeBurgerMenu(1f,0f);
            super.onBackPressed();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Constants.IS_LANDING_SCREEN_OPEN is cleared here and set in onResume, so it is true only
        // while this activity is in the foreground.
        Constants.IS_LANDING_SCREEN_OPEN = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is caught and ignored.
        try{
            if(mMessageReceiver != null)
                unregisterReceiver(mMessageReceiver);
        }catch(IllegalArgumentException illegal){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.IS_LANDING_SCREEN_OPEN = true;
        // Senders must broadcast with the action "landingScreen" for the badges to change.
        registerReceiver(mMessageReceiver,new IntentFilter("landingScreen"));
        // When the stored login state differs from the cached one, the header is refreshed;
        // updateNavigationProfileLayout also copies the new state into loggedInFlag, so the next
        // resume compares against it.
        boolean loginStatus = Boolean.valueOf(sharedpreferences.getBoolean("loggedIn", false));
        if (loginStatus != loggedInFlag){
            sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
            firstName = sharedpreferences.getString("firstName", "GUEST");
            proPicURL = sharedpreferences.getString("proPic", "");
            updateNavigationProfileLayout(firstName, proPicURL);
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Reselecting the current section skips any fragment change, but the drawer still closes
        // at the end.
        if (DRAWER_POSITION == id) {
            // Do Nothing
        } else if (id == R.id.nav_dashboard) {
            // Handle the dashboard action
            Constants.showDialog = false;
            changeToDashboard("","","","",0);
        }else if(id == R.id.nav_videos){
            // Handle videos action
            changeToVideos();
        }else if(id == R.id.nav_authors){
            // Handle authors action
            changeToAuthors();
        }else if (id == R.id.nav_upload_recipe) {
            // The drawer is closed here because the logged-in path returns false early, which
            // skips the closeDrawer call at the end; returning false also leaves the item
            // unselected in the NavigationView.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerLayout.closeDrawer(GravityCompat.START);

            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if (loggedInFlag) {
                Activity_Start.uploadRecipe(this);
                return false;
            }else {
                // 11002 is passed to LoginFragment as its "displayPos" argument, the same code
                // every login-gated drawer item below uses.
                changeToLoginFragment(11002);
            }
        } else if (id == R.id.nav_profile) {
            // Profile, reward points, refer friend, favourites and my uploads all follow this
            // pattern: re-read login from preferences, open the screen if logged in, otherwise
            // open the login screen with code 11002.
            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if(loggedInFlag){
                changeToProfile();
            }else {
                changeToLoginFragment(11002);
            }
        } else if (id == R.id.nav_my_reward_point) {
            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if(loggedInFlag){
                changeToMyRewardPoints();
            }else {
                changeToLoginFragment(11002);
            }
        }else if(id == R.id.nav_refer_friend){
            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if(loggedInFlag){
                changeToReferFriend();
            }else {
                changeToLoginFragment(11002);
            }
        }else if (id == R.id.nav_favourites) {
            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if(loggedInFlag){
                changeToFavourite();
            }else {
                changeToLoginFragment(11002);
            }
        } else if (id == R.id.nav_my_uploads) {
            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if(loggedInFlag){
                changeToMyUploads();
            }else {
                changeToLoginFragment(11002);
            }
        }
        else if (id == R.id.nav_shopping_list) {
            // Shopping list, settings and feedback replace the container without a back stack
            // entry and hide the bottom bar; their DRAWER_POSITION makes a second tap on the same
            // item do nothing.
            bottomLayout.setVisibility(View.GONE);
            DRAWER_POSITION = R.id.nav_shopping_list;
            changeToolBarTitle("Shopping List");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_frame, new ShoppingList())
                    .commit();
        } else if (id == R.id.nav_settings) {
            bottomLayout.setVisibility(View.GONE);
            DRAWER_POSITION = R.id.nav_settings;
            changeToolBarTitle("Settings");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_frame, new SettingsFragment())
                    .commit();
        } else if (id == R.id.nav_feedback) {
            bottomLayout.setVisibility(View.GONE);
            DRAWER_POSITION = R.id.nav_feedback;
            changeToolBarTitle("Feedback");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_frame, new Feedback())
                    .commit();
        } else if (id == R.id.nav_logout) {
            // Logged-in users are logged out and sent to the home page activity; logged-out users,
            // for whom this item reads "Login", open the login activity.
            loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
            if (loggedInFlag){
                Utils.logout(this);
                Activity_Start.homePage(this, 1);
            }else {
                Activity_Start.loginNoClear(LandingScreen.this,1);
            }
        }
        // Reached by every branch except the logged-in upload path, which returned above.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only VISIBLE and GONE are handled; any other value, such as INVISIBLE, leaves the bar
     * unchanged.
     */
    public void setBottonTabBarVisibility(int visibility){
        if (visibility == View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }else if (visibility == View.GONE){
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the container without a back stack entry, so back goes through the section handling
     * in onBackPressed. The code is handed to LoginFragment as "displayPos"; DRAWER_POSITION
     * becomes the login layout id, which matches no drawer item, so any drawer tap leaves this
     * screen.
     */
    public void changeToLoginFragment(int code){
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.loginFragmentLayout;
        changeToolBarTitle("Login");
        toolbarIconsVisibility(true, false);
        Bundle bundle = new Bundle();
        bundle.putInt("displayPos", code);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, fragment)
                .commit();
    }

    /**
     * Disable the scrollbar for the navigation view
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            // Relies on the menu list being the NavigationView's first child; both the view and
            // that child are null-checked before the scrollbar is turned off.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * The four tab methods share one highlight rule: the selected tab gets its "_s" icon and text
     * color #cc0000 while the others get the plain icon and #000000. Tabs replace the container
     * without a back stack entry, so switching tabs never builds up back history.
     */
    public void changeToWall(String message,String title,String sampleUrl,String targetId,int gcmType){

        wallImg.setImageResource(R.mipmap.menu_wall_s);
        latestImg.setImageResource(R.mipmap.menu_latest);
        trendingImg.setImageResource(R.mipmap.menu_trending);
        categoriesImg.setImageResource(R.mipmap.menu_categories);

        wallTV.setTextColor(Color.parseColor("#cc0000"));
        latestTV.setTextColor(Color.parseColor("#000000"));
        trendingTV.setTextColor(Color.parseColor("#000000"));
        categoriesTV.setTextColor(Color.parseColor("#000000"));

        changeToolBarTitle("Home");
        // The only tab that sets DRAWER_POSITION, making a later Dashboard tap in the drawer a
        // no-op while the wall is shown.
        setDRAWER_POSITION(R.id.nav_dashboard);
        Constants.TAB_POS_CURRENT = 11006;
        Bundle bundle = new Bundle();
        // The push payload is passed only while Constants.showDialog is set; otherwise MyWall gets
        // an empty bundle.
        if (Constants.showDialog){
            bundle.putString("description",message);
            bundle.putString("title",title);
            bundle.putString("sample_url",sampleUrl);
            bundle.putString("targetId",targetId);
            bundle.putInt("gcmType",gcmType);
        }
        MyWall myWall = new MyWall();
        myWall.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, myWall)
                .commit();
    }

    /**
     * Same payload handling as changeToWall, under the same five keys; this is the tab
     * changeToDashboard shows to logged-out users.
     */
    public void changeToLatest(String message,String title,String sampleUrl,String targetId,int gcmType){

        wallImg.setImageResource(R.mipmap.menu_wall);
        latestImg.setImageResource(R.mipmap.menu_latest_s);
        trendingImg.setImageResource(R.mipmap.menu_trending);
        categoriesImg.setImageResource(R.mipmap.menu_categories);

        wallTV.setTextColor(Color.parseColor("#000000"));
        latestTV.setTextColor(Color.parseColor("#cc0000"));
        trendingTV.setTextColor(Color.parseColor("#000000"));
        categoriesTV.setTextColor(Color.parseColor("#000000"));

        changeToolBarTitle("Latest");
        Constants.TAB_POS_CURRENT = 11008;
        Bundle bundle = new Bundle();
        if (Constants.showDialog){
            bundle.putString("description",message);
            bundle.putString("title",title);
            bundle.putString("sample_url",sampleUrl);
            bundle.putString("targetId",targetId);
            bundle.putInt("gcmType",gcmType);
        }
        Latest latest = new Latest();
        latest.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, latest)
                .commit();
    }

    /**
     * Trending and categories take no payload and pass an empty arguments bundle.
     */
    public void changeToTrending(){

        wallImg.setImageResource(R.mipmap.menu_wall);
        latestImg.setImageResource(R.mipmap.menu_latest);
        trendingImg.setImageResource(R.mipmap.menu_trending_s);
        categoriesImg.setImageResource(R.mipmap.menu_categories);

        wallTV.setTextColor(Color.parseColor("#000000"));
        latestTV.setTextColor(Color.parseColor("#000000"));
        trendingTV.setTextColor(Color.parseColor("#cc0000"));
        categoriesTV.setTextColor(Color.parseColor("#000000"));

        changeToolBarTitle("Trending");
        Constants.TAB_POS_CURRENT = 11009;
        Bundle bundle = new Bundle();
        Popular popular = new Popular();
        popular.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, popular)
                .commit();
    }

    public void changeToCategories(){

        wallImg.setImageResource(R.mipmap.menu_wall);
        latestImg.setImageResource(R.mipmap.menu_latest);
        trendingImg.setImageResource(R.mipmap.menu_trending);
        categoriesImg.setImageResource(R.mipmap.menu_categories_s);

        wallTV.setTextColor(Color.parseColor("#000000"));
        latestTV.setTextColor(Color.parseColor("#000000"));
        trendingTV.setTextColor(Color.parseColor("#000000"));
        categoriesTV.setTextColor(Color.parseColor("#cc0000"));

        changeToolBarTitle("Categories");
        Constants.TAB_POS_CURRENT = 11007;
        Bundle bundle = new Bundle();
        Categories categories = new Categories();
        categories.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, categories)
                .commit();
    }

    /**
     * Uses the cached loggedInFlag, not preferences: logged-in users get the wall tab and the
     * wall, logged-out users have the wall tab hidden and see Latest. The drawer is unlocked and
     * its Dashboard item checked first, so this also recovers from a locked pushed screen.
     */
    public void changeToDashboard(String message,String title,String sampleUrl,String targetId,int gcmType) {
        Constants.TAB_POS_CURRENT = 11006;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.setCheckedItem(R.id.nav_dashboard);
        // Shows the notification icon and hides the floating button for the dashboard.
        toolbarIconsVisibility(true, false);
        if (loggedInFlag){
            wallLayout.setVisibility(View.VISIBLE);
            changeToWall(message,title,sampleUrl,targetId,gcmType);
        }else {
            wallLayout.setVisibility(View.GONE);
            changeToLatest(message,title,sampleUrl,targetId,gcmType);
        }
    }

    /**
     * Videos, authors, profile, reward points, refer friend, favourites and my uploads all follow
     * this shape: hide the bottom bar, unlock the drawer, record their drawer id, set the title
     * and replace the container without a back stack entry.
     */
    public void changeToVideos() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_videos;
        changeToolBarTitle("Videos");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new Videos())
                .commit();
    }

    public void changeToAuthors() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_authors;
        changeToolBarTitle("Authors");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new AuthorsFragment())
                .commit();
    }

    /**
     * Opens the Accounts fragment under the title "Profile"; reached only after the login check in
     * onNavigationItemSelected.
     */
    public void changeToProfile() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_profile;
        changeToolBarTitle("Profile");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new Accounts())
                .commit();
    }

    public void changeToMyRewardPoints() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_my_reward_point;
        changeToolBarTitle("My Reward Points");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new MyRewardPoints())
                .commit();
    }

    public void changeToReferFriend() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_refer_friend;
        changeToolBarTitle("Refer Friend");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new ReferFriendsFragment())
                .commit();
    }

    public void changeToFavourite() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_favourites;
        changeToolBarTitle("Favourite");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new Favourite())
                .commit();
    }

    /**
     * The title "My Recipes" is shown for the my uploads drawer item.
     */
    public void changeToMyUploads() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_my_uploads;
        changeToolBarTitle("My Recipes");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, new MyUploads())
                .commit();
    }

    public void changeToNotificationsFragment() {
        bottomLayout.setVisibility(View.GONE);
        // Locked closed, so the drawer cannot be swiped open
        // while the arrow is shown. The back handlers unlock it when this screen is popped.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The arrow drawn here and the hidden toolbar icons below are restored by onBackPressed or
        // onToolbarBackPressed when the pushed screen is popped.
        changeBurgerMenu(0f,1f);
        // 4005 is not a drawer menu id, so any drawer item tapped while this screen is up is
        // handled.
        DRAWER_POSITION = 4005;
        changeToolBarTitle("Notification");
        toolbarAllIconsVisibility(false);
        changeNotificationCount(0);
        Fragment fragment = new NotificationFragment();
        String fragDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(fragment, "notificationObj" + fragDate);
    }

    /**
     * false is used when launched from a push in onCreate, where the screen becomes the root; true
     * is used from the toolbar icon, so back pops to the previous screen.
     */
    public void changeToMessageFragment(Boolean addToBackStack) {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        changeBurgerMenu(0f,1f);
        DRAWER_POSITION = 4006;
        changeToolBarTitle("Message");
        toolbarAllIconsVisibility(false);
        // Opening messages clears the message badge.
        changeMessageCount(0);
        Fragment fragment = new MessageFragment();
        String fragDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (addToBackStack){
            replaceFragment(fragment, "messageObj" + fragDate);
        }else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_frame, fragment)
                    .commit();
        }
    }

    /**
     * Pushed on the back stack like notifications, with the drawer locked and the arrow shown;
     * DRAWER_POSITION 4007 matches no drawer item.
     */
    public void changeToSearchFragment() {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        changeBurgerMenu(0f,1f);
        DRAWER_POSITION = 4007;
        changeToolBarTitle("Search");
        toolbarAllIconsVisibility(false);
        changeNotificationCount(0);
        Fragment fragment = new Search();
        String fragDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(fragment, "searchObj" + fragDate);
    }

    /**
     * flag must not be null; "referFriend" or "rewardPoints", ignoring case, sets which drawer
     * section counts as current, and any other value leaves DRAWER_POSITION unchanged.
     */
    public void ChangeToHowToEarnPoints(Boolean addToBackStack,String flag) {
        bottomLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        changeBurgerMenu(0f,1f);
        toolbarAllIconsVisibility(false);
        changeToolBarTitle("Earn Points");
        if(flag.equalsIgnoreCase("referFriend")){
            DRAWER_POSITION = R.id.nav_refer_friend;
        }else if(flag.equalsIgnoreCase("rewardPoints")){
            DRAWER_POSITION = R.id.nav_my_reward_point;
        }
        Bundle bundle = new Bundle();
        Fragment fragment = new HowToEarnPointsFragment();
        fragment.setArguments(bundle);
        String fragDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (addToBackStack){
            replaceFragment(fragment, "howtoearnfragment" + fragDate);
        }else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_frame, fragment)
                    .commit();
        }
    }

    /** The delivery address form, pushed over the profile; back returns to it. */
    public void changeToAddNewAddress() {
        // Unlike the other pushed screens it leaves the bottom bar, title and DRAWER_POSITION as
        // they are.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        changeBurgerMenu(0f,1f);
        toolbarAllIconsVisibility(false);
        replaceFragment(new AddNewAddress(), "addNewAddress" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }

    /**
     * Public so other classes can set the current section; changeToWall uses it for the dashboard
     * id.
     */
    public void setDRAWER_POSITION(int DRAWER_POSITION) {
        this.DRAWER_POSITION = DRAWER_POSITION;
    }

    /**
     * The second parameter is used as the fragment tag, while the back stack entry is named after
     * the fragment class. If a fragment with that tag is already in the manager, nothing is
     * committed; e.g. two notification taps in the same second build the same "notificationObj"
     * tag, so only the first is pushed.
     */
    private void replaceFragment(Fragment fragment, String addToBackStack) {
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft;
        Fragment fragmentPopped = manager.findFragmentByTag(addToBackStack);

        if (fragmentPopped == null) { //fragment not in back stack, create it.
            ft = manager.beginTransaction();

            ft.replace(R.id.container_frame, fragment, addToBackStack);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    /**
     * Every section switch goes through here; the title lives in a custom TextView in the toolbar,
     * not in the action bar title.
     */
    public void changeToolBarTitle(String title) {
        toolbarTitleTV.setText(title);
    }

    /**
     * The back handlers call this before popping a pushed screen, which had locked the drawer
     * closed.
     */
    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Shows the dialog_exit layout with no title bar and the text from Constants.EXIT_ALERT; "yes"
     * dismisses and finishes the activity, "no" only dismisses.
     */
    public void exitAlert() {
        final Dialog dialog = new Dialog(LandingScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        TextView titleTV = (TextView) dialog.findViewById(R.id.exitTV);
        titleTV.setTypeface(type);
        TextView infoTV = (TextView) dialog.findViewById(R.id.exitInfoTV);
        infoTV.setTypeface(type);
        final TextView noTV = (TextView) dialog.findViewById(R.id.noTV);
        noTV.setTypeface(type_bold);
        final TextView yesTV = (TextView) dialog.findViewById(R.id.yesTV);
        yesTV.setTypeface(type_bold);

        infoTV.setText(Constants.EXIT_ALERT);
        yesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LandingScreen.this.finish();
            }
        });

        noTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return;
    }

    /**
     * The stored count is raised by one before the dialog shows, whatever button is pressed, so
     * the next back press from the same place no longer matches the same threshold unless the new
     * value is itself one of the three.
     */
    public void dialogRateApp() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("appCount", appCount + 1);
        editor.apply();
        final Dialog dialog = new Dialog(LandingScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_app);

        TextView appNameTV = (TextView) dialog.findViewById(R.id.appNameTV);
        appNameTV.setTypeface(type_bold);
        TextView rateInfoTV = (TextView) dialog.findViewById(R.id.rateInfoTV);
        rateInfoTV.setTypeface(type);
        final TextView neverAskAgainBtn = (TextView) dialog.findViewById(R.id.neverAskAgainBtn);
        neverAskAgainBtn.setTypeface(type_bold);
        final TextView notNowBtn = (TextView) dialog.findViewById(R.id.notNowBtn);
        notNowBtn.setTypeface(type_bold);
        final TextView rateNowBtn = (TextView) dialog.findViewById(R.id.rateNowBtn);
        rateNowBtn.setTypeface(type_bold);

        neverAskAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Stores the fixed value 31; whether the dialog can appear again depends on
                // whether 31 equals any of the three Constants.RATE_APP_COUNT values.
                editor.putInt("appCount", 31);
                editor.apply();
            }
        });
        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rateNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The market: URI names this app's package; when no installed app can handle it,
                // startActivity throws ActivityNotFoundException and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(LandingScreen.this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
        return;
    }

    /**
     * Besides the header name and photo, this re-reads "loggedIn" into loggedInFlag, which
     * onResume depends on to detect the next change. A URL that is null, empty or the literal text
     * "null" shows default_pic without a network load; otherwise Picasso loads IMAGE_BASE_URL plus
     * the stored path, using default_pic as placeholder and on error.
     */
    public void updateNavigationProfileLayout(String firstName, String profilePicUrl) {
        navFullname.setText(firstName);
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        if (loggedInFlag) {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Logout");
        }else {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login");
        }
        if (profilePicUrl != null && !profilePicUrl.equals("") && !profilePicUrl.equalsIgnoreCase("null")) {
            Picasso.with(this)
                    .load(URLS.IMAGE_BASE_URL + profilePicUrl)
                    .placeholder(R.mipmap.default_pic)
                    .error(R.mipmap.default_pic)
                    .into(userProfilePic);
        } else {
            userProfilePic.setImageResource(R.mipmap.default_pic);
        }
    }

    /**
     * The same check-then-hide that the drawer slide listener performs, available to fragments
     * through this activity.
     */
    public void hideKeyboard(){
        // Nothing to hide when no view has focus
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * resId must be a drawer menu item, because the item found for it is handed straight to the
     * drawer handler. The handler runs first and the item is marked checked afterwards, even when
     * the handler returned early or did nothing for the current section.
     */
    public void ChangeToFragmentFromMenuItem(int resId){
        onNavigationItemSelected(navigationView.getMenu().findItem(resId));
        navigationView.setCheckedItem(resId);
    }
}
