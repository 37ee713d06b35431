/*
 * Holds the server addresses the app calls, as static strings that are built once when the class
 * is first initialised. Each endpoint is MAIN_BASE_URL followed by a PHP script name, and the
 * image folders are relative segments. Both base URLs can be overridden by system properties. Java
 * runs these initialisers in textual order exactly once, so the properties must be set before
 * anything first touches this class. Reassigning MAIN_BASE_URL afterwards changes none of the
 * endpoints already built from it.
 */
package hdt.com.hungryaarrecipes.utils;

public class URLS {

    /**
     * Used for image downloads. It has no version segment, unlike MAIN_BASE_URL. The system
     * properties hungryaar.imageBaseUrl and hungryaar.mainBaseUrl point both at another server.
     */
    public static String IMAGE_BASE_URL = System.getProperty("hungryaar.imageBaseUrl", "https://www.foodapp.example/");

    public static String MAIN_BASE_URL = System.getProperty("hungryaar.mainBaseUrl", "https://www.foodapp.example/mobilever3.10.18.03/");


    /**
     * These four are relative folder segments with a trailing slash and no leading one, in medium
     * and small variants as named. None of them is derived from either base URL, so the system
     * properties leave them unchanged.
     */
    public static String GRID_RECIPE_IMAGE_MEDIUM_BASE_URL = "recipe_images_m/";
    public static String RECIPE_IMAGE_SMALL_BASE_URL = "recipe_images_s/";
    public static String PROFILE_IMAGE_MEDIUM_BASE_URL = "profile_images_m/";
    public static String PROFILE_IMAGE_SMALL_BASE_URL = "profile_images_s/";

    /**
     * Unlike the other fields, this one is final and literal, so it keeps the default host even
     * when the system properties redirect both base URLs elsewhere.
     */
    public static final String RECIPE_URL_PREFIX = "https://www.foodapp.example/recipes/";

    public static String LOGIN_URL = MAIN_BASE_URL + "checkLogin.php";
    public static String GCM_REGISTRATION_URL = MAIN_BASE_URL + "saveGuestGcmId.php";
    public static String SOCIAL_MEDIA_LOGIN_URL = MAIN_BASE_URL + "socialMediaLogin.php";
    public static String CHANGE_PWD_URL = MAIN_BASE_URL + "updatePassword.php";
    public static String REGISTRATION_URL = MAIN_BASE_URL + "registerUser.php";
    public static String GET_FACTS_URL = MAIN_BASE_URL + "getFactsList.php";
    public static String GET_MY_FACTS_FAVOURITE_URL = MAIN_BASE_URL + "getMyFactFavoritesList.php";
    public static String GET_LATEST_RECIPES_URL = MAIN_BASE_URL + "getLatestRecipeList.php";
    public static String GET_RECIPES_DETAILS_URL = MAIN_BASE_URL + "getRecipeDetails.php";

    public static String GET_RECIPES_DETAILS_MYUPLOADS_URL = MAIN_BASE_URL + "getRecipeDetailsMyUploads.php";

    public static String GET_POPULAR_RECIPES_URL = MAIN_BASE_URL + "getPopularRecipes.php";
    public static String GET_RECIPE_VIDEOS_URL = MAIN_BASE_URL + "getRecipeVideos.php";
    public static String GET_CATEGORIES_URL = MAIN_BASE_URL + "getCategoryList.php";
    public static String GET_MYFAVOURITE_URL = MAIN_BASE_URL + "getMyFavoritesList.php";
    public static String GET_REVIEWS_URL = MAIN_BASE_URL + "getRecipeReviews.php";
    public static String MAKE_FACT_FAVOURITE_URL = MAIN_BASE_URL + "makeFactFavorite.php";
    public static String UNDO_FACT_FAVOURITE_URL = MAIN_BASE_URL + "undoFactFavorite.php";
    public static String NOTIFICATION_URL = MAIN_BASE_URL + "notificationNew.php";
    public static String GET_RECIPE_LIST_FROM_CATEGORY_URL = MAIN_BASE_URL + "getRecipeListFromCategory.php";
    public static String MAKE_FAVOURITE_URL = MAIN_BASE_URL + "makefavorite.php";
    public static String UNDO_FAVOURITE_URL = MAIN_BASE_URL + "undofavorite.php";
    public static String INSERT_REVIEW_URL = MAIN_BASE_URL + "insertReview.php";
    public static String FORGOT_PWD_URL = MAIN_BASE_URL + "forgotPasswordNew.php";
    public static String UPLOAD_PROFILE_PIC_URL = MAIN_BASE_URL + "uploadProfilePic.php";
    public static String GET_MY_PROFILE_URL = MAIN_BASE_URL + "getMyProfile.php";
    public static String GET_AUTHORS_URL = MAIN_BASE_URL + "getAuthors.php";
    public static String GET_AUTHORS_DETAILS_URL = MAIN_BASE_URL + "getAuthorProfile.php";
    public static String FOLLOW_URL = MAIN_BASE_URL + "follow.php";
    public static String UN_FOLLOW_URL = MAIN_BASE_URL + "unfollow.php";
    public static String GET_MY_RECIPE_LIST_URL = MAIN_BASE_URL + "getMyRecipeList.php";
    public static String SEARCH_RECIPE_URL = MAIN_BASE_URL + "searchRecipe.php";
    public static String GET_USERS_FOLLOWERS_LIST_URL = MAIN_BASE_URL + "getUserFollowers.php";
    public static String GET_USERS_FOLLOWING_LIST_URL = MAIN_BASE_URL + "getUserFollowing.php";
    public static String GET_MY_WALL_URL = MAIN_BASE_URL + "getMyWall.php";
    public static String UPLOAD_RECIPE = MAIN_BASE_URL + "uploadRecipeMobile.php";
    public static String EDIT_RECIPE = MAIN_BASE_URL + "editRecipeMobile.php";
    public static String UPDATE_ABOUT_ME = MAIN_BASE_URL + "updateAboutMe.php";
    public static String UPDATE_RECIPE_STATUS = MAIN_BASE_URL + "updateRecipeStatus.php";
    public static String GET_ALL_MESSAGE_LIST_URL = MAIN_BASE_URL + "getAuthorsForChat.php";
    public static String GET_MESSAGE_URL = MAIN_BASE_URL + "getChatFromUser.php";
    public static String MAKE_MESSAGE_READ_URL = MAIN_BASE_URL + "makeMessageRead.php";
    public static String BLOCK_USER_URL = MAIN_BASE_URL + "forgotPasswordNew.php";
    public static String SEND_MESSAGE_URL = MAIN_BASE_URL + "sendMessageToUser.php";
    public static String CLEAR_CONVERSATION_URL = MAIN_BASE_URL + "forgotPasswordNew.php";
    public static String GET_MY_REWARD_DETAILS_URL = MAIN_BASE_URL + "getRedeemMasterData.php";
    public static String GET_REDEEM_POINTS_URL = MAIN_BASE_URL + "redeemReward.php";
    public static String GET_REWARD_POINTS_MASTER_DATA_URL = MAIN_BASE_URL + "getRewardPointsMasterData.php";
    public static String GET_COMMENT_LIST_URL = MAIN_BASE_URL + "getCommentReplies.php";
    public static String REPLY_TO_COMMENT_LIST_URL = MAIN_BASE_URL + "insertReply.php";
    public static String MSG_STATUS_UPDATE = MAIN_BASE_URL + "showMsgStatusUpdate.php";
    public static String SEND_ACTIVATION_CODE_URL = MAIN_BASE_URL + "sendActivationCode.php";
    public static String VERIFY_PHONE_NUMBER_URL = MAIN_BASE_URL + "verifyPhoneNumber.php";
    public static String UPDATE_REFERRAL_BY_CODE_URL = MAIN_BASE_URL + "updateReferralByCode.php";
    public static String GET_MY_REFERRAL_CODE_URL = MAIN_BASE_URL + "getMyReferralCode.php";
    public static String EDIT_COMMENT_URL = MAIN_BASE_URL + "editComment.php";
    public static String DELETE_COMMENT_URL = MAIN_BASE_URL + "deleteComment.php";
    public static String EDIT_REPLY_URL = MAIN_BASE_URL + "editReply.php";
    public static String DELETE_REPLY_URL = MAIN_BASE_URL + "deleteReply.php";
    public static String INSERT_RATING_URL = MAIN_BASE_URL + "insertRating.php";
    public static String SAVE_ADDRESS_URL = MAIN_BASE_URL + "saveAddress.php";
    public static String GET_ARCHIVE_RECIPES_URL = MAIN_BASE_URL + "getAuthorArchives.php";

}
