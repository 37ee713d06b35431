/*
 * Names the shared preferences file and the keys stored in it, plus fixed values for a guest
 * session and the starting app count. The GUEST_ constants are the preset values for a guest
 * session.
 */
package hdt.com.hungryaarrecipes.utils;

public class PREF_VALUES {
	/**
	 * Naming a different file here opens a separate, empty preferences store, and values saved
	 * under the old name are no longer read.
	 */
	public static final String PREFERENCES_NAME="HungrYaarRecipesPrefs";
	/**
	 * Each key is case-sensitive, so a key must match exactly between writing and reading a value.
	 */
	public static final String PREF_USER_ID="userId";
	public static final String PREF_USERNAME="username";
	public static final String PREF_FIRSTNAME="firstName";
	public static final String PREF_LASTNAME="lastName";
	public static final String PREF_EMAIL="email";
	public static final String PREF_PHONE="phoneNo";
	public static final String PREF_ADDRESS="address";
	public static final String PREF_ACCESSTOKEN="accessToken";
	public static final String PREF_PRO_PIC="proPic";
	public static final String PREF_REFERRAL_CODE="referralCode";
	public static final String PREF_SHARED_REFERRAL_CODE="sharedReferralCode";
	public static final String PREF_PLATFORM="platform";
	public static final String PREF_APP_COUNT="appCount";
	public static final String PREF_IS_DASHBOARD_SHOWN = "isDashboardShown";
	public static final String PREF_IS_FIRST_TIME = "firstTime";
	public static final String PREF_IS_PHONE_VERIFIED = "isPhoneVerified";
	public static final String PREF_IS_VEG = "isVeg";
	/**
	 * The vegetarian and non-vegetarian choices are kept under two separate boolean keys.
	 */
	public static final String PREF_IS_NVEG = "isNonVeg";
	public static final String PREF_IS_MSG_ENABLED = "isMessageEnabled";
	public static final String PREF_IS_COMMENT_NOTIFY = "isCommentNotify";
	public static final String PREF_IS_FOLLOWER_NOTIFY = "isFollowerNotify";
	public static final String PREF_IS_MESSAGE_NOTIFY = "isMsgNotify";
	public static final String PREF_IS_PROMOTIONAL_NOTIFY = "isPromotionalNotify";
	public static final String PREF_SOURCE = "source";
	public static final String PREF_LOGGED_IN = "loggedIn";
	public static final String PREF_LOGGED_IN_WITH = "loggedInAs";

	/**
	 * Guest sessions start as not logged in and as a first run.
	 */
	public static final boolean GUEST_LOGGED_IN = false;
	public static final boolean GUEST_FIRST_TIME = true;
	public static final int GUEST_LOGIN_POSITION = 100;

	public static final String GUEST_PROPIC = "";
	public static final String GUEST_USERNAME = "GUEST";
	/**
	 * Guest values are fixed literals, the same on every install, unlike the values stored for a
	 * logged-in user.
	 */
	public static final String GUEST_ACCESSTOKEN = "GUEST9087654312";
	public static final String GUEST_USERTYPE = "GUESTUSER";
	public static final String GUEST_PHONE = "GUEST0000000000";
	public static final String GUEST_ADDRESS = "";
	public static final String GUEST_PHONE_NO = "";
	public static final String GUEST_USER_ID = "";
	public static final String GUEST_REFERRAL_CODE = "";

	/**
	 * The value the app count takes when no count has been saved yet.
	 */
	public static final int DEFAULT_APP_COUNT = 0;
}
