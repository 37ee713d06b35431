/*
 * Holds the string keys used to name request parameters, in one place so call sites share one
 * spelling. Each constant is a compile-time String, so Java copies its value into the code that
 * uses it, and a changed value takes effect only once that code is recompiled. Several constants
 * share a value, noted below, and so name the same key.
 */
package hdt.com.hungryaarrecipes.utils;

public class POST_VALUES {
    /**
     * Renaming a constant changes no key; editing its string changes the key for all code that
     * uses it.
     */
    public static final String POST_STATUS = "status";
    public static final String POST_SOURCE = "source";
    public static final String POST_USERNAME = "userName";
    public static final String POST_USER_ID = "userId";
    public static final String POST_SOCIAL_ID = "socialId";
    public static final String POST_EMAIL = "email";
    public static final String POST_PHONE = "phoneNo";
    public static final String POST_ACCESS_TOKEN = "accessToken";
    public static final String POST_USERTYPE = "userType";
    public static final String POST_ACTIVATION_CODE = "activationCode";
    public static final String POST_PASSWORD = "password";
    /**
     * Has the same value as POST_PASSWORD, so both name one key; a map filled with both keeps only
     * the value put last.
     */
    public static final String POST_OLD_PASSWORD = "password";
    /**
     * Unlike the old password, the new password has a key of its own.
     */
    public static final String POST_NEW_PASSWORD = "newPassword";
    public static final String POST_REFERRAL_BY_CODE = "referralByCode";
    public static final String POST_PLATFORM = "platform";
    public static final String POST_GCMID = "gcmid";
    public static final String POST_REPLY_ID = "replyId";
    public static final String POST_REPLY_COMMENT = "replyComment";
    public static final String POST_PAGE_NUMBER = "pageNo";
    public static final String POST_RECIPE_ID = "recipeId";
    public static final String POST_FILE = "file1";
    /**
     * POST_NAME_RATING has this same value, so either constant names the same key.
     */
    public static final String POST_RATING = "rating";
    public static final String POST_REVIEW = "review";
    public static final String POST_FIRST_NAME = "firstName";
    public static final String POST_LAST_NAME = "lastName";
    public static final String POST_ABOUT_ME = "aboutMe";
    public static final String POST_GENDER = "gender";
    public static final String POST_BIRTHDAY = "birthday";
    /**
     * Same string as POST_RATING; the two can be swapped freely.
     */
    public static final String POST_NAME_RATING = "rating";
    public static final String POST_IS_VEG = "isVeg";
    public static final String POST_NAME_FULL_NAME = "fullName";
    public static final String POST_NAME_COMPANY_NAME = "compName";
    /**
     * Same value "phoneNo" as POST_PHONE, so address and user phone numbers use one key.
     */
    public static final String POST_NAME_ADDR_PHONE = "phoneNo";
    public static final String POST_NAME_ADDR_NAME = "name";
    public static final String POST_NAME_ADDR_ADDRESS = "address";
    public static final String POST_NAME_ADDR_CITY = "city";
    public static final String POST_NAME_ADDR_LANDMARK = "landMark";
    public static final String POST_NAME_ADDR_STATE = "state";
    public static final String POST_NAME_ADDR_PINCODE = "pincode";
    public static final String POST_JSON_RECIPE = "jsonRecipe";
    public static final String POST_CATEGORY_ID = "categoryId";
    public static final String POST_NAME_IS_LATEST = "isLatest";
    public static final String POST_RECIPE_COMMENT_ID = "recipeCommentId";
    public static final String POST_COMMENT = "comment";
    public static final String POST_TARGET_USER_ID = "targetUserId";
    public static final String POST_TARGET_USER_NAME = "targetUserName";
    public static final String POST_MESSAGE = "message";
    public static final String POST_SHOW_MSG_FLAG = "showMsgFlag";
    public static final String POST_NAME_FILTER = "filter";
    public static final String POST_RECIPE_FLAG = "flag";
    public static final String POST_REDEEM_MASTER_ID = "redeemMasterId";
    public static final String POST_SEARCH_KEY = "searchKey";
    public static final String POST_FACT_ID = "factId";
}
