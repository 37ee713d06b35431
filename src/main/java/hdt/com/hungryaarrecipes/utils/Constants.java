/*
 * Collects values that many screens read: a log switch and tag, user-facing messages and dialog
 * texts, HTML toolbar titles, recipe status names, selection lists, paging and timing numbers, and
 * the outcome kinds of a server call. Every field is public and static and can be overwritten by
 * any code. The flags near the end are written at run time to pass state between screens, so what
 * a reader sees is whatever was last written, and it lasts until the process ends.
 */
package hdt.com.hungryaarrecipes.utils;

/**
 * App-wide constants: log switch, messages shown to the user, paging and timing values, recipe
 * statuses, and the few mutable flags the screens share.
 */
public class Constants {

    public static boolean SHOW_LOG = true;
    public static String TAG = "HungrYaarRecipes";

    public static String ANALYTICS_ID = "UA-00000000-0";
    public static String ANALYTICS_TEST = "Android";
    public static String GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static String USER_TYPE = "user";

    public static String URLFORMAT = URLS.RECIPE_URL_PREFIX;
    public static String INVITE_CODE_URL_FORMAT = "http://www.recipes-app.example/invitecode/";
    public static String FEEDBACK_EMAIL = "feedback@foodapp.example";

    public static String NO_NETWORK_CONNECTION = "No internet connection. Please check your network and try again.";
    public static String SERVER_CONNECTION_ERROR = "Could not connect to the server. Please try again later.";
    public static String TIME_OUT_ERROR = "The server took too long to answer. Please try again.";
    public static String FAILURE = "Something went wrong. Please try again.";
    public static String NO_IMAGE = "No image to show";
    public static String EXIT_ALERT = "Do you want to exit the app?";
    public static String PD_LOADING = "Loading...";
    public static String NO_FOLLOWERS_ALERT = "No followers yet.";
    public static String EMPTY_FOLLOWING_LIST_ALERT = "Not following anyone yet.";
    public static String DELETE_ALERT_INGREDIENT = "Do you want to delete this ingredient?";
    public static String DELETE_ALERT_INSTRUCTION = "Do you want to delete this step?";

    /**
     * These titles are HTML markup wrapping the text in a white font tag, not plain text, so they
     * appear as intended only through an HTML-aware setter.
     */
    public static String ACTIONBAR_TITLE_DEFAULT = "<font color='#FFFFFF'>Login</font>";
    public static String ACTIONBAR_TITLE_REGISTRATION = "<font color='#FFFFFF'>Sign Up</font>";
    public static String ACTIONBAR_TITLE_UPLOAD_RECIPE = "<font color='#FFFFFF'>Upload Recipe</font>";
    public static String ACTIONBAR_TITLE_EDIT_RECIPE = "<font color='#FFFFFF'>Edit Recipe</font>";

    /**
     * These are the exact status strings. HomeAndBrowsingTest sets a recipe's status to the
     * "Drafts" value to keep that recipe off the wall.
     */
    public static String RECIPE_STATUS_PUBLISHED = "Published";
    public static String RECIPE_STATUS_SAVED_AS_DRAFTS = "Drafts";
    public static String RECIPE_STATUS_UNDER_REVIEW = "Under Review";
    public static String RECIPE_STATUS_UNPUBLISHED = "Unpublished";

    public static String[] DIFFICULTY_LEVEL = {"Easy", "Medium", "Hard"};
    public static String[] SPICY_LEVEL = {"0", "1", "2", "3"};

    public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * This is the number of items per page. With the loading footer, a full first page shows as 11
     * rows, and the browsing tests expect a page with fewer than 10 items to stop further paging.
     */
    public static int PAGECOUNT = 10;
    /**
     * Milliseconds a click listener waits before it accepts another tap. The tests idle 1001 ms
     * between such taps.
     */
    public static long clickWaitingTime = 1000;
    /**
     * 60000 ms, that is, one minute.
     */
    public static long VERIFY_OTP_COUNTDOWN_TIMER = 60000;
    /**
     * Launch-count thresholds for the rate-app prompt. The browsing test expects the prompt on the
     * fifth launch, and expects "never ask again" to store 31, one past RATE_APP_COUNT3.
     */
    public static int RATE_APP_COUNT1 = 5;
    public static int RATE_APP_COUNT2 = 15;
    public static int RATE_APP_COUNT3 = 30;

    /**
     * These start at -1, outside any adapter position. Like the flags below, they are written by
     * one screen and read by another.
     */
    public static int SELECTED_ADAPTER_POS = -1;
    public static int SELECTED_ADAPTER_POS_AUTHOR_DETAILS = -1;
    public static int FAV_BUTTON_STATUS = -1;
    public static int FAV_BUTTON_STATUS_AUTHOR_DETAILS = -1;
    public static int TAB_POS_CURRENT;
    public static boolean showDialog = false;
    public static boolean IS_LANDING_SCREEN_OPEN, IS_MSG_LIST_SCREEN_OPEN, IS_MSG_DETAILS_SCREEN_OPEN;

    /**
     * Outcome kinds of a server call; several share their names with the message strings above.
     */
    public enum ServerResult {
        SUCCESS, FAILURE, MISSING_FIELDS, NO_NETWORK_CONNECTION, SERVER_CONNECTION_ERROR, PHP_ERROR, TIME_OUT_ERROR
    }
}
