/*
 * Holds one user's profile as strings, including the follow and recipe counters, together with
 * that user's recipe list and three flags for screen state. Beyond what the server sends, it
 * tracks whether the data has been loaded, whether the follow button is active and whether a
 * spinner shows.
 */
package hdt.com.hungryaarrecipes.bean;

import java.util.ArrayList;

/** One user's profile as shown on the account, author and follower screens. */
public class ProfileBean {
    private String userId;
    private String firstName;
    private String email;
    private String aboutMe;
    private String proPic;
    private String platform;
    /**
     * The counters are strings as received, so arithmetic on them needs parsing first.
     */
    private String followingCount;
    private String followerCount;
    private String recipeCount;
    private String rewardPoints;
    /**
     * A string rather than a boolean, so checks must compare against the exact value the server
     * sends.
     */
    private String isFollowing;
    private String showMsg;
    /**
     * Starts false and is flipped through setIsDataLoaded, so a screen can avoid fetching the same
     * profile twice.
     */
    private boolean isDataLoaded;
    /**
     * Created empty so getArrRecipes never returns null, unless setArrRecipes is given null.
     */
    private ArrayList<BeanRecipes> arrRecipes = new ArrayList<>();
    /**
     * Starts true, so the follow button is usable until something turns it off, for example while
     * a follow request runs.
     */
    private boolean isFollowEnabledStatus = true;
    /**
     * Defaults to false and is only a display flag.
     */
    private boolean showProgress;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getProPic() {
        return proPic;
    }

    public void setProPic(String proPic) {
        this.proPic = proPic;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public String getRecipeCount() {
        return recipeCount;
    }

    public void setRecipeCount(String recipeCount) {
        this.recipeCount = recipeCount;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    /**
     * The getter is isDataLoaded while the setter is setIsDataLoaded.
     */
    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setIsDataLoaded(boolean isDataLoaded) {
        this.isDataLoaded = isDataLoaded;
    }

    public ArrayList<BeanRecipes> getArrRecipes() {
        return arrRecipes;
    }

    /**
     * Replaces the list reference instead of copying the items, so the caller's list becomes the
     * stored one.
     */
    public void setArrRecipes(ArrayList<BeanRecipes> arrRecipes) {
        this.arrRecipes = arrRecipes;
    }

    public boolean getIsFollowEnabledStatus() {
        return isFollowEnabledStatus;
    }

    public void setIsFollowEnabledStatus(boolean isFollowEnabledStatus) {
        this.isFollowEnabledStatus = isFollowEnabledStatus;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
