/*
 * Holds one recipe's data, its author's details and display flags as a mutable record read and
 * written through paired getters and setters. Scalar setters overwrite the stored value. The four
 * list setters copy the given elements into lists created empty with each object. Getters hand out
 * those same list instances, so a caller that adds to a returned list changes this bean, and
 * repeated setter calls keep adding elements.
 */
package hdt.com.hungryaarrecipes.bean;

import java.util.ArrayList;

public class  BeanRecipes {
   /**
    * These wrapper Booleans start with explicit defaults: not loaded, enabled and follow enabled.
    * Unlike primitives, they can be set to null through their setters, and unboxing a null getter
    * result into a boolean throws NullPointerException.
    */
   private Boolean isLoaded = false;
   private Boolean isEnabledStatus = true;
   private Boolean isFollowEnabledStatus = true;
   /**
    * Several counts and flags, such as videoViewsCount, viewsStr, favCountStr and isVeg, are kept
    * as text. Int fields like views and noOfFavorites are stored separately, and this class does
    * not keep the two forms in step.
    */
   private String  shortDesc,recipeId,heading,isVeg,imagePath,imagePathBanner,
           recipeNumber,selectedLanguage,showMsg,comment,videoId,videoLink,difficultyLevel,keywords,uploadDate,
           videoViewsCount,viewsStr,favCountStr,myRatingDate,status,lastUpdateDate,videoDuration,videoThumbnail;
   /**
    * These author fields have no access modifier, so any class in the same package can read or
    * assign them directly without going through the setters.
    */
   String authorId,isFollowing,authorName,authorProfilePic,noOfRecipes;
   /**
    * Primitive ints default to 0 until set, so an unset value looks the same as a real zero. For
    * example, a fresh bean and a recipe with no ratings both report ratingsCount 0.
    */
   private int cookTime,prepTime,views,servings,noOfFavorites,isFav,spicyLevel,ratingsCount,ratingsTotal,commentCount,myRating;
    /**
     * A primitive flag that defaults to false and is read through getShowProgress rather than an
     * is-prefixed getter.
     */
    private boolean showProgress;
    private double rating;
    /**
     * Each list is created once per instance and is never replaced by the methods below; the set
     * methods fill it instead.
     */
    ArrayList<LanguageBean> arrLanguage = new ArrayList<>();
    ArrayList<Ingredients> ingredients =new ArrayList<>();
    ArrayList<Procedure>procedure =new ArrayList<>();
    ArrayList<CategoriesBean>categories =new ArrayList<>();


    public int getRatingsTotal() {
        return ratingsTotal;
    }

    public void setRatingsTotal(int ratingsTotal) {
        this.ratingsTotal = ratingsTotal;
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public ArrayList<CategoriesBean> getCategories() {
        return categories;
    }

    /**
     * Appends rather than replaces: passing two categories to a bean that already holds three
     * leaves five, and duplicates are kept. A null argument makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void setCategories(ArrayList<CategoriesBean> categories) {
        this.categories.addAll(categories);
    }

    /**
     * Returns the internal list itself rather than a copy, so any change the caller makes is
     * visible through this bean.
     */
    public ArrayList<LanguageBean> getArrLanguage() {
        return arrLanguage;
    }

    /**
     * Appends in the same way as setCategories. To replace the languages, clear the list returned
     * by getArrLanguage first.
     */
    public void setArrLanguage(ArrayList<LanguageBean> arrLanguage) {
        this.arrLanguage.addAll(arrLanguage);
    }

    public String getImagePathBanner() {
        return imagePathBanner;
    }

    public void setImagePathBanner(String imagePathBanner) {
        this.imagePathBanner = imagePathBanner;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorProfilePic() {
        return authorProfilePic;
    }

    public void setAuthorProfilePic(String authorProfilePic) {
        this.authorProfilePic = authorProfilePic;
    }

    public String getNoOfRecipes() {
        return noOfRecipes;
    }

    public void setNoOfRecipes(String noOfRecipes) {
        this.noOfRecipes = noOfRecipes;
    }

    public Boolean getIsEnabledStatus() {
        return isEnabledStatus;
    }

    public void setIsEnabledStatus(Boolean isEnabledStatus) {
        this.isEnabledStatus = isEnabledStatus;
    }

    public Boolean getIsFollowEnabledStatus() {
        return isFollowEnabledStatus;
    }

    public void setIsFollowEnabledStatus(Boolean isFollowEnabledStatus) {
        this.isFollowEnabledStatus = isFollowEnabledStatus;
    }

    public Boolean getIsLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(Boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public int getSpicyLevel() {
        return spicyLevel;
    }

    public void setSpicyLevel(int spicyLevel) {
        this.spicyLevel = spicyLevel;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getServings() {
        return servings;
    }

    public void setServings(int servings) {
        this.servings = servings;
    }

    public int getCookTime() {
        return cookTime;
    }

    public void setCookTime(int cookTime) {
        this.cookTime = cookTime;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getIsVeg() {
        return isVeg;
    }

    public void setIsVeg(String isVeg) {
        this.isVeg = isVeg;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRecipeNumber() {
        return recipeNumber;
    }

    public void setRecipeNumber(String recipeNumber) {
        this.recipeNumber = recipeNumber;
    }

    public int getNoOfFavorites() {
        return noOfFavorites;
    }

    public void setNoOfFavorites(int noOfFavorites) {
        this.noOfFavorites = noOfFavorites;
    }

    public ArrayList<Ingredients> getIngredients() {
        return ingredients;
    }

    /**
     * Adds the given ingredients after any already held. An empty argument leaves the list
     * unchanged, and calling twice with the same list stores each ingredient twice.
     */
    public void setIngredients(ArrayList<Ingredients> ingredients) {
        this.ingredients.addAll(ingredients);
    }

    public ArrayList<Procedure> getProcedure() {
        return procedure;
    }

    /**
     * Appends steps in the argument's order, so the stored order follows the sequence of calls and
     * elements and not any stepNumber value.
     */
    public void setProcedure(ArrayList<Procedure> procedure) {
        this.procedure.addAll(procedure);
    }

    /**
     * Stored as an int rather than a boolean, with no range enforced here, so any value the caller
     * passes is kept.
     */
    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoViewsCount() {
        return videoViewsCount;
    }

    public void setVideoViewsCount(String videoViewsCount) {
        this.videoViewsCount = videoViewsCount;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getViewsStr() {
        return viewsStr;
    }

    public void setViewsStr(String viewsStr) {
        this.viewsStr = viewsStr;
    }

    public String getFavCountStr() {
        return favCountStr;
    }

    public void setFavCountStr(String favCountStr) {
        this.favCountStr = favCountStr;
    }

    /**
     * Held exactly as given; nothing in this class derives it from ratingsTotal and ratingsCount,
     * so the three can disagree.
     */
    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * Defaults to 0 until set, which is also what an unrated recipe reports.
     */
    public int getMyRating() {
        return myRating;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public String getMyRatingDate() {
        return myRatingDate;
    }

    public void setMyRatingDate(String myRatingDate) {
        this.myRatingDate = myRatingDate;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
}
