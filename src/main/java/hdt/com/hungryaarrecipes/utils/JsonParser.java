/*
 * Turns the text of one server reply into the app's bean objects. A JsonParser wraps one reply
 * string, and parserResponseHeader must run first: it parses that string into jObject and reads
 * responseCode and responseMessage. After that, each method that reads a section of the reply (all
 * of them except parseRecipeList) takes its array or object from jObject. Each method walks its
 * array by index and copies named keys into a new bean per element, so output order follows the
 * reply's order. The only state shared between calls is jObject, the two header values and
 * arrFilter, which parsePopular refills.
 */
package hdt.com.hungryaarrecipes.utils;

import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.bean.CategoriesBean;
import hdt.com.hungryaarrecipes.bean.Comments;
import hdt.com.hungryaarrecipes.bean.EarnPointDetails;
import hdt.com.hungryaarrecipes.bean.Ingredients;
import hdt.com.hungryaarrecipes.bean.LanguageBean;
import hdt.com.hungryaarrecipes.bean.MyWallBean;
import hdt.com.hungryaarrecipes.bean.NotificationBean;
import hdt.com.hungryaarrecipes.bean.Procedure;
import hdt.com.hungryaarrecipes.bean.ProfileBean;
import hdt.com.hungryaarrecipes.bean.ReviewsBean;
import hdt.com.hungryaarrecipes.bean.RewardPoints;
import hdt.com.hungryaarrecipes.bean.SortByDialog;
import hdt.com.hungryaarrecipes.message.MessageBean;
import hdt.com.hungryaarrecipes.message.MessageDetailsBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one response string. jObject changes only when parserResponseHeader runs, so
 * every parse call reads the reply that call last parsed. Most lookups use org.json getters, which
 * throw JSONException when a key is missing. One incomplete element therefore aborts the whole
 * method, and no partial list is returned.
 */
public final class JsonParser {
	/**
	 * Set from responseCode by parserResponseHeader. It is 0 until that runs.
	 */
	int errorcode;
	/**
	 * Set from responseMessage by parserResponseHeader. It is null until that runs.
	 */
	String errormsg;
	String jsonResponse = "";
	/**
	 * Null until parserResponseHeader parses jsonResponse. Every section reader except
	 * parseRecipeList dereferences it, so calling one of them first fails with
	 * NullPointerException.
	 */
	public JSONObject jObject;
	public int isRated=0;
	public String review="";
	/**
	 * Sort options from the reply's filter array. parsePopular with n == 1 clears and refills this
	 * same list object, and getArrFilter returns that object itself. A reference a caller took
	 * earlier therefore sees the new contents.
	 */
	ArrayList<SortByDialog> arrFilter = new ArrayList<SortByDialog>();

	int messageCount=0;
	int notificationCount=0;
	public ArrayList<SortByDialog> getArrFilter() {
		return arrFilter;
	}

	/**
	 * Only stores the text. Nothing is parsed here, so a malformed string is not detected until
	 * parserResponseHeader runs.
	 */
	public JsonParser(String response) {
		this.jsonResponse = response;
	}

	/**
	 * Meaningful only after parserResponseHeader; before that it returns 0.
	 */
	public int getErrorCode() {
		return errorcode;
	}

	/**
	 * Meaningful only after parserResponseHeader; before that it returns null.
	 */
	public String getErrorMessage() {
		return errormsg;
	}

	/**
	 * Must run before the section readers. It parses the whole reply into jObject first and then
	 * reads the two header keys. Text that is not a JSON object throws JSONException and leaves
	 * jObject unchanged. If the parse succeeds but a header key is missing, jObject has already
	 * been replaced when the exception is thrown.
	 */
	public void parserResponseHeader() throws JSONException {
		jObject = new JSONObject(jsonResponse);
		errorcode = jObject.getInt("responseCode");
		errormsg = jObject.getString("responseMessage");
	}

	/**
	 * Shortens a count for display. Below 1000 it returns the plain number; otherwise it returns
	 * thousands with one decimal and a K. For example, 1540 / 1000 = 1.54 prints as 1.5K, and 999
	 * stays 999. There is no larger unit, so 1000000 gives 1000.0K. Negative numbers take the
	 * first branch. String.format uses the default locale, so the decimal separator can be a
	 * comma.
	 */
	public String parseViews(int n) {
		if (n < 1000) {
			return n + "";
		} else {
			return String.format("%.1f", (float) ((double) n / 1000)) + "K";
		}
	}
	/**
	 * Same formatting as parseViews, but static so it can be called without an instance. For
	 * example, 2340 becomes 2.3K and 40 stays 40.
	 */
	public static String parsefavCount(int n) {
		if (n < 1000) {
			return n + "";
		} else {
			return String.format("%.1f", (float) ((double) n / 1000)) + "K";
		}
	}

	/**
	 * Reads recipeList into one BeanRecipes per element. views and favouritesCount are each stored
	 * twice: as the raw int and as the shortened text from parseViews or parsefavCount.
	 */
	public ArrayList<BeanRecipes> parseLatest(int n) throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
		// Throws JSONException when recipeList is absent. An empty array gives an empty list.
		JSONArray jArrayLatest = jObject.getJSONArray("recipeList");
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanLatestRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			// Each getString or getInt below throws when its key is missing from the element. Any
			// such throw stops the loop, and the list built so far is lost with the exception.
			beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanLatestRecipes.setHeading(jObjectData.getString("title"));
			beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
			beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanLatestRecipes.setServings(jObjectData.getInt("serves"));
			beanLatestRecipes.setViews(jObjectData.getInt("views"));
			beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			// For example, favouritesCount 2340 stores 2340 as the number of favourites and 2.3K
			// as its display text.
			beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
			beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
			beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
			beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
			beanLatestRecipes.setStatus(jObjectData.getString("status"));
			arrLatestRepi.add(beanLatestRecipes);
		}
		return arrLatestRepi;
	}

	/**
	 * Like parseLatest over recipeList, but authorId is not read. Follow state, comment count and
	 * the user's own rating are not taken from the reply; they are fixed to N, 0 and 0.
	 */
	public ArrayList<BeanRecipes> parseSearch() throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
			JSONArray jArrayLatest = jObject.getJSONArray("recipeList");
			for (int i = 0; i < jArrayLatest.length(); i++) {
				BeanRecipes beanLatestRecipes = new BeanRecipes();
				JSONObject jObjectData = jArrayLatest.getJSONObject(i);
				beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
				beanLatestRecipes.setHeading(jObjectData.getString("title"));
				beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
				beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
				beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
				beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
				beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
				beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
				beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
				beanLatestRecipes.setServings(jObjectData.getInt("serves"));
				beanLatestRecipes.setViews(jObjectData.getInt("views"));
				beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
				beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
				beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
				beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
				beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
				beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
				beanLatestRecipes.setStatus(jObjectData.getString("status"));
				beanLatestRecipes.setIsFollowing("N");
				beanLatestRecipes.setCommentCount(0);
				beanLatestRecipes.setMyRating(0);
				arrLatestRepi.add(beanLatestRecipes);
			}
		return arrLatestRepi;
	}

	/**
	 * Reads the recipes array. When n == 1 it first rebuilds arrFilter from the filter array. With
	 * any other n, arrFilter keeps whatever the last n == 1 call stored, so that filter list
	 * survives later calls that do not carry one.
	 */
	public ArrayList<BeanRecipes> parsePopular(int n) throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
		if (n == 1) {
			// Clearing first stops a second n == 1 call from appending duplicate options to the
			// shared list.
			arrFilter.clear();
			JSONArray jArrayFilter = jObject.getJSONArray("filter");
			for (int i = 0; i < jArrayFilter.length(); i++) {
				JSONObject jObjectFilter = jArrayFilter.getJSONObject(i);
				SortByDialog item = new SortByDialog();
				item.setName(jObjectFilter.getString("name"));
				// getBoolean accepts a JSON boolean or the text true/false; any other value throws
				// JSONException.
				item.setIsClicked(jObjectFilter.getBoolean("isSelected"));
				arrFilter.add(item);
			}
		}
		// The recipe array's key here is recipes, not recipeList as in parseLatest and
		// parseSearch.
		JSONArray jArrayLatest = jObject.getJSONArray("recipes");
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanLatestRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanLatestRecipes.setHeading(jObjectData.getString("title"));
			beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
			beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanLatestRecipes.setServings(jObjectData.getInt("serves"));
			beanLatestRecipes.setViews(jObjectData.getInt("views"));
			beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
			beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
			beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
			beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
			beanLatestRecipes.setStatus(jObjectData.getString("status"));
			arrLatestRepi.add(beanLatestRecipes);
		}
		return arrLatestRepi;
	}

	/**
	 * Reads videoRecipes. Besides the usual recipe fields, it keeps the video link, duration and
	 * thumbnail, and derives a video id from the link. Follow state, comment count and own rating
	 * are fixed to N, 0 and 0, and no favourites count is read.
	 */
	public ArrayList<BeanRecipes> parseRecipeVideos() throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
		JSONArray jArrayLatest = jObject.getJSONArray("videoRecipes");
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanLatestRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanLatestRecipes.setVideoLink(jObjectData.getString("videoLink"));
			beanLatestRecipes.setHeading(jObjectData.getString("title"));
			beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
			beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanLatestRecipes.setServings(jObjectData.getInt("serves"));
			beanLatestRecipes.setViews(jObjectData.getInt("views"));
			beanLatestRecipes.setStatus(jObjectData.getString("status"));
			beanLatestRecipes.setIsFollowing("N");
			beanLatestRecipes.setCommentCount(0);
			beanLatestRecipes.setMyRating(0);
			beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanLatestRecipes.setVideoDuration(jObjectData.getString("videoDuration"));
			beanLatestRecipes.setVideoThumbnail(jObjectData.getString("videoThumbnail"));
			// The id is the text after the first embed/ in the link, so a link ending in
			// embed/abc123 gives abc123. If embed/ appears twice, only the segment between the two
			// occurrences is taken.
			String videoId[]=jObjectData.getString("videoLink").split("embed/");
			if(videoId.length>1) {
				beanLatestRecipes.setVideoId(videoId[1]);
			}else {
				beanLatestRecipes.setVideoId("");
			}
			arrLatestRepi.add(beanLatestRecipes);
		}
		return arrLatestRepi;
	}
	public int getMessageCount() {
		return messageCount;
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	/**
	 * Works on an array the caller passes in rather than on jObject, so it does not need
	 * parserResponseHeader to have run. The recipe status is not read.
	 */
	public ArrayList<BeanRecipes> parseRecipeList(JSONArray jArrayLatest) throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanLatestRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanLatestRecipes.setHeading(jObjectData.getString("title"));
			beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
			beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
			beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanLatestRecipes.setServings(jObjectData.getInt("serves"));
			beanLatestRecipes.setViews(jObjectData.getInt("views"));
			beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
			beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
			beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
			arrLatestRepi.add(beanLatestRecipes);
		}
		return arrLatestRepi;
	}

	/**
	 * Reads the catogories array (the key is spelled this way). A category goes into the returned
	 * list only when noOfRecipes is above 0, but its image array is read either way. A category
	 * with zero recipes that lacks that array still makes the call throw.
	 */
	public ArrayList<CategoriesBean> parseCategories() throws JSONException {
		ArrayList<CategoriesBean> categoryList = new ArrayList<CategoriesBean>();
		JSONArray jArrayCategory = jObject.getJSONArray("catogories");
		for (int i = 0; i < jArrayCategory.length(); i++) {
			CategoriesBean beanCategory = new CategoriesBean();
			JSONObject jObjectData = jArrayCategory.getJSONObject(i);
			beanCategory.setCategoryId(jObjectData.getString("categoryId"));
			beanCategory.setCategory(jObjectData.getString("category"));
			beanCategory.setImagePath(jObjectData.getString("imagePath"));
			// The test uses getInt while the stored value uses getString. For example, noOfRecipes
			// 0 skips the add, but the loop still goes on to that category's images.
			if (jObjectData.getInt("noOfRecipes") > 0) {
				beanCategory.setNoOfRecipes(jObjectData.getString("noOfRecipes"));
				categoryList.add(beanCategory);
			}
			ArrayList<String> arrImages = new ArrayList<String>();
			// The image array's key is the category's own name, read back from the bean just set.
			// A category named Soups needs a Soups array inside the same element.
			JSONArray jArrayImages = jObjectData.getJSONArray(beanCategory.getCategory());
			for (int j = 0; j < jArrayImages.length(); j++) {
				JSONObject jObjectImages = jArrayImages.getJSONObject(j);
				arrImages.add(jObjectImages.getString("smallImagePath"));
			}
			// Set after the bean was added above. The list holds the same object, so the images
			// still show up in the returned entry.
			beanCategory.setRecipeImages(arrImages);
		}
		return categoryList;
	}

	/**
	 * Reads notifications into NotificationBean entries. createDate is stored as the upload date,
	 * and type is read as an int.
	 */
	public ArrayList<NotificationBean> parseNotification() throws JSONException {
		ArrayList<NotificationBean> notification = new ArrayList<NotificationBean>();
		JSONArray jArray=jObject.getJSONArray("notifications");
		for(int i=0;i<jArray.length();i++){
			NotificationBean bean=new NotificationBean();
			// This local jObject hides the field for the rest of the loop body, so the keys below
			// are read from the array element, not from the reply root.
			JSONObject jObject=jArray.getJSONObject(i);
			bean.setNotificationID(jObject.getString("notificationId"));
			bean.setNotification(jObject.getString("notification"));
			bean.setImagePath(jObject.getString("imagePath"));
			bean.setType(jObject.getInt("type"));
			bean.setDescription(jObject.getString("description"));
			bean.setTargetId(jObject.getString("targetId"));
			bean.setUploadDate(jObject.getString("createDate"));
			bean.setTargetFirstName(jObject.getString("targetFirstName"));
			bean.setTargetUserEmail(jObject.getString("targetUserEmail"));
			bean.setUrlHeading(jObject.getString("urlHeading"));
			notification.add(bean);
		}
		return notification;
	}

	/**
	 * Reads favouriteList, whose elements use different key names from recipeList: heading for the
	 * title, noOfFavourites, imagePath and proPic. Servings and status are not read. Follow state,
	 * comment count and own rating are fixed to N, 0 and 0.
	 */
	public ArrayList<BeanRecipes> parseFavourite() throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
		JSONArray jArrayLatest = jObject.getJSONArray("favouriteList");
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanLatestRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanLatestRecipes.setHeading(jObjectData.getString("heading"));
			beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("noOfFavourites"));
			beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatestRecipes.setImagePath(jObjectData.getString("imagePath"));
			beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
			beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
			beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("noOfFavourites")));
			beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("proPic"));
			beanLatestRecipes.setViews(jObjectData.getInt("views"));
			beanLatestRecipes.setIsFollowing("N");
			beanLatestRecipes.setCommentCount(0);
			beanLatestRecipes.setMyRating(0);
			arrLatestRepi.add(beanLatestRecipes);
		}
		return arrLatestRepi;
	}

	/**
	 * Builds the full recipe from the recipe object: summary fields, rating figures, then
	 * ingredients, procedure steps, categories and language versions as nested lists. The loop
	 * runs once per key in that object, and each pass rebuilds the bean from the same data, so the
	 * returned bean comes from the last pass. An empty recipe object skips the loop and returns
	 * the unfilled bean created first.
	 */
	public BeanRecipes parseRecipesDetails() throws JSONException {
		// Throws JSONException when the reply has no recipe key or its value is not an object.
		JSONObject jObjectRecipe=jObject.getJSONObject("recipe");
		BeanRecipes beanLatestRecipes = new BeanRecipes();
		for (int i = 0; i < jObjectRecipe.length(); i++) {
			beanLatestRecipes = new BeanRecipes();
			beanLatestRecipes.setRecipeId(jObjectRecipe.getString("recipeId"));
			beanLatestRecipes.setHeading(jObjectRecipe.getString("title"));
			beanLatestRecipes.setIsVeg(jObjectRecipe.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectRecipe.getInt("spicyLevel"));
			beanLatestRecipes.setDifficultyLevel(jObjectRecipe.getString("difficultyLevel"));
			beanLatestRecipes.setUploadDate(jObjectRecipe.getString("uploadDate"));
			beanLatestRecipes.setLastUpdateDate(jObjectRecipe.getString("lastUpdateDate"));
			beanLatestRecipes.setPrepTime(jObjectRecipe.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectRecipe.getInt("cookTime"));
			beanLatestRecipes.setServings(jObjectRecipe.getInt("serves"));
			beanLatestRecipes.setImagePath(jObjectRecipe.getString("smallImagePath"));
			beanLatestRecipes.setImagePathBanner(jObjectRecipe.getString("bigImagePath"));
			beanLatestRecipes.setShortDesc(jObjectRecipe.getString("shortDesc"));
			beanLatestRecipes.setComment(jObjectRecipe.getString("comment"));
			// The detail reply names views totalViews and the author picture authorProfilePic,
			// unlike the list replies.
			beanLatestRecipes.setViews(jObjectRecipe.getInt("totalViews"));
			beanLatestRecipes.setViewsStr(parseViews(jObjectRecipe.getInt("totalViews")));
			beanLatestRecipes.setFavCountStr(parsefavCount(jObjectRecipe.getInt("favouritesCount")));
			beanLatestRecipes.setStatus(jObjectRecipe.getString("status"));
			beanLatestRecipes.setIsFav(jObjectRecipe.getInt("isFavourite"));
			beanLatestRecipes.setNoOfFavorites(jObjectRecipe.getInt("favouritesCount"));
			beanLatestRecipes.setAuthorId(jObjectRecipe.getString("authorId"));
			beanLatestRecipes.setAuthorName(jObjectRecipe.getString("authorName"));
			beanLatestRecipes.setAuthorProfilePic(jObjectRecipe.getString("authorProfilePic"));
			beanLatestRecipes.setIsFollowing(jObjectRecipe.getString("isFollowing"));
			beanLatestRecipes.setNoOfRecipes(jObjectRecipe.getString("recipeCount"));
			beanLatestRecipes.setCommentCount(jObjectRecipe.getInt("commentCount"));
			beanLatestRecipes.setShowMsg(jObjectRecipe.getString("showMsg"));
			beanLatestRecipes.setSelectedLanguage(jObjectRecipe.getString("selectedLanguage"));
			// optString returns an empty string for a missing keywords key instead of throwing.
			// The other keys read in this method are required.
			beanLatestRecipes.setKeywords(jObjectRecipe.optString("keywords"));
			beanLatestRecipes.setVideoLink(jObjectRecipe.getString("videoLink"));
			// rating is read as a double, while myRating, ratingsCount and ratingsTotal are read
			// as ints.
			beanLatestRecipes.setRating(jObjectRecipe.getDouble("rating"));
			beanLatestRecipes.setMyRating(jObjectRecipe.getInt("myRating"));
			beanLatestRecipes.setRatingsCount(jObjectRecipe.getInt("ratingsCount"));
			beanLatestRecipes.setRatingsTotal(jObjectRecipe.getInt("ratingsTotal"));
			beanLatestRecipes.setMyRatingDate(jObjectRecipe.getString("myRatingDate"));
			// Flags the bean as filled from a detail reply rather than a list entry.
			beanLatestRecipes.setIsLoaded(true);
			// The ingredients, procedure, categories and languages arrays are all required. If any
			// one is missing, the call throws and no bean is returned.
			JSONArray jArrayIngredients=jObjectRecipe.getJSONArray("ingredients");
			ArrayList<Ingredients> arrIngredients=new ArrayList<Ingredients>();
			for(int j=0;j<jArrayIngredients.length();j++){
				Ingredients item=new Ingredients();
				JSONObject jObjectIngredients=jArrayIngredients.getJSONObject(j);
				item.setIngredientId(jObjectIngredients.getString("ingredientId"));
				item.setIngredient(jObjectIngredients.getString("ingredient"));
				// quantity is read as a double, so fractional amounts such as 0.5 are kept.
				item.setQuantity(jObjectIngredients.getDouble("quantity"));
				arrIngredients.add(item);
			}
			beanLatestRecipes.setIngredients(arrIngredients);

			JSONArray jArrayProcedure=jObjectRecipe.getJSONArray("procedure");
			ArrayList<Procedure> arrProcedure=new ArrayList<Procedure>();
			for(int k=0;k<jArrayProcedure.length();k++){
				Procedure item=new Procedure();
				JSONObject jObjectProcedure=jArrayProcedure.getJSONObject(k);
				item.setProcedureId(jObjectProcedure.getString("procedureId"));
				// stepNumber is stored as text. Steps keep the reply's order and are not sorted by
				// this number.
				item.setStepNumber(jObjectProcedure.getString("stepNumber"));
				item.setSteps(jObjectProcedure.getString("steps"));
				arrProcedure.add(item);
			}
			beanLatestRecipes.setProcedure(arrProcedure);

			JSONArray jArrayCategories=jObjectRecipe.getJSONArray("categories");
			ArrayList<CategoriesBean> arrCategories=new ArrayList<CategoriesBean>();
			for(int l=0;l<jArrayCategories.length();l++){
				CategoriesBean item=new CategoriesBean();
				JSONObject jObjectCategories=jArrayCategories.getJSONObject(l);
				item.setCategory(jObjectCategories.getString("category"));
				item.setCategoryId(jObjectCategories.getString("categoryId"));
				item.setImagePath(jObjectCategories.getString("imagePath"));
				arrCategories.add(item);
			}
			beanLatestRecipes.setCategories(arrCategories);
			ArrayList<LanguageBean> languages=new ArrayList<LanguageBean>();
			JSONArray jArrayLanguages=jObjectRecipe.getJSONArray("languages");
			for(int l=0;l<jArrayLanguages.length();l++){
				JSONObject jObjectLanguages=jArrayLanguages.getJSONObject(l);
				LanguageBean bean=new LanguageBean();
				bean.setLanguageName(jObjectLanguages.getString("language"));
				// A language whose recipeId is empty, the word null in any case, or 0 is treated
				// as having no recipe. Its id is cleared, but that bean is never added to the
				// list.
				if(jObjectLanguages.getString("recipeId").equals("") || jObjectLanguages.getString("recipeId").equalsIgnoreCase("null") || jObjectLanguages.getString("recipeId").equals("0")){
					bean.setRecipeId("");
				}
				else{
					bean.setRecipeId(jObjectLanguages.getString("recipeId"));
					// Only Y or N, in any case, set the flag; any other value leaves the bean's
					// default. isSelected is read only for languages that have a recipe, so those
					// others may lack the key.
					if (jObjectLanguages.getString("isSelected").equalsIgnoreCase("Y")) {
						bean.setIsSelected(true);
					} else if (jObjectLanguages.getString("isSelected").equalsIgnoreCase("N")) {
						bean.setIsSelected(false);
					}
					languages.add(bean);
				}
			}
			// Only languages with a recipe reach this list, so it can be shorter than the reply's
			// languages array.
			beanLatestRecipes.setArrLanguage(languages);
		}
		return beanLatestRecipes;
	}
	/**
	 * Reads reviews. Comment text arrives URL-encoded and is decoded as UTF-8, so plus signs
	 * become spaces and %xx sequences become characters.
	 */
	public ArrayList<ReviewsBean> parseReviews() throws JSONException {
		ArrayList<ReviewsBean> arrComment = new ArrayList<>();
		JSONArray jArray = jObject.getJSONArray("reviews");
		for (int i = 0; i < jArray.length(); i++) {
			ReviewsBean bean = new ReviewsBean();
			JSONObject jObject = jArray.getJSONObject(i);
			String comment="";
			// The Java platform always supports UTF-8, so this catch is not reached in practice;
			// if it were, the review would stay an empty string. A malformed % sequence makes
			// decode throw IllegalArgumentException instead, which this catch does not handle.
			try {
				comment=URLDecoder.decode(jObject.getString("comment"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bean.setReview(comment);
			bean.setCommentId(jObject.getString("recipeCommentId"));
			bean.setDate(jObject.getString("commentDate"));
			bean.setUserName(jObject.getString("userName"));
			bean.setFirstName(jObject.getString("firstName"));
			bean.setLastName(jObject.getString("lastName"));
			bean.setProPic(jObject.getString("proPic"));
			bean.setReplyCount(jObject.getInt("replyCount"));
			// The reviewer's userId is stored as the target user id of the entry.
			bean.setTargetUserId(jObject.getString("userId"));
			arrComment.add(bean);
		}
		return arrComment;
	}

	/**
	 * Same mapping as parseLatest, but over the recipes array.
	 */
	public ArrayList<BeanRecipes> parseCategoryDetails(int n) throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
		JSONArray jArrayLatest = jObject.getJSONArray("recipes");
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanLatestRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanLatestRecipes.setHeading(jObjectData.getString("title"));
			beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
			beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanLatestRecipes.setServings(jObjectData.getInt("serves"));
			beanLatestRecipes.setViews(jObjectData.getInt("views"));
			beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
			beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
			beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
			beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
			beanLatestRecipes.setStatus(jObjectData.getString("status"));
			arrLatestRepi.add(beanLatestRecipes);
		}
		return arrLatestRepi;
	}

	/**
	 * Same as parseCategoryDetails over recipes, except that status is not read.
	 */
	public ArrayList<BeanRecipes> parseRecipeListFromCategory(int n) throws JSONException {
		ArrayList<BeanRecipes> arrLatestRepi = new ArrayList<BeanRecipes>();
			JSONArray jArrayLatest = jObject.getJSONArray("recipes");
			for (int i = 0; i < jArrayLatest.length(); i++) {
				BeanRecipes beanLatestRecipes = new BeanRecipes();
				JSONObject jObjectData = jArrayLatest.getJSONObject(i);
				beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
				beanLatestRecipes.setHeading(jObjectData.getString("title"));
				beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
				beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
				beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
				beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
				beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
				beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
				beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
				beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
				beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
				beanLatestRecipes.setServings(jObjectData.getInt("serves"));
				beanLatestRecipes.setViews(jObjectData.getInt("views"));
				beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
				beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
				beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
				beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
				beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
				arrLatestRepi.add(beanLatestRecipes);
			}
		return arrLatestRepi;
	}

	/**
	 * Reads the single profile object, not an array. Follow state and showMsg are not read here,
	 * unlike in parseAuthorDetails.
	 */
	public ProfileBean parseProfile() throws JSONException {
		ProfileBean bean = new ProfileBean();
		JSONObject jObjectProfile = jObject.getJSONObject("profile");
			// All counts below are read with getString, so they stay text and a numeric value
			// arrives in its decimal form.
			bean.setUserId(jObjectProfile.getString("userId"));
			bean.setFirstName(jObjectProfile.getString("firstName"));
			bean.setEmail(jObjectProfile.getString("email"));
			bean.setAboutMe(jObjectProfile.getString("aboutMe"));
			bean.setProPic(jObjectProfile.getString("proPic"));
			bean.setPlatform(jObjectProfile.getString("platform"));
			bean.setFollowingCount(jObjectProfile.getString("followingCount"));
			bean.setFollowerCount(jObjectProfile.getString("followerCount"));
			bean.setRecipeCount(jObjectProfile.getString("recipeCount"));
			bean.setRewardPoints(jObjectProfile.getString("rewardPoints"));
		return bean;
	}

	/**
	 * Reads authors into ProfileBean entries, each with its isFollowing value.
	 */
	public ArrayList<ProfileBean> parseAuthorList() throws JSONException {
		ArrayList<ProfileBean> arrAuthor = new ArrayList<>();
			JSONArray jArrayAuthors = jObject.getJSONArray("authors");
			for (int i = 0; i < jArrayAuthors.length(); i++) {
				ProfileBean bean = new ProfileBean();
				JSONObject jObjectData = jArrayAuthors.getJSONObject(i);
				bean.setFirstName(jObjectData.getString("firstName"));
				bean.setEmail(jObjectData.getString("email"));
				bean.setAboutMe(jObjectData.getString("aboutMe"));
				bean.setProPic(jObjectData.getString("proPic"));
				bean.setPlatform(jObjectData.getString("platform"));
				bean.setFollowingCount(jObjectData.getString("followingCount"));
				bean.setFollowerCount(jObjectData.getString("followerCount"));
				bean.setRecipeCount(jObjectData.getString("recipeCount"));
				bean.setUserId(jObjectData.getString("userId"));
				bean.setIsFollowing(jObjectData.getString("isFollowing"));
				arrAuthor.add(bean);
			}
		return arrAuthor;
	}

	/**
	 * With n == 1 it fills the author's profile and the recipe list. With any other n it fills
	 * only the recipes and leaves the profile fields at the bean's defaults. In both cases the
	 * bean is flagged as loaded and the recipes array is required.
	 */
	public ProfileBean parseAuthorDetails(int n) throws JSONException {
		ProfileBean bean = new ProfileBean();
		bean.setIsDataLoaded(true);
		if(n==1) {
			JSONObject jObjectProfile = jObject.getJSONObject("profile");
			bean.setUserId(jObjectProfile.getString("userId"));
			bean.setFirstName(jObjectProfile.getString("firstName"));
			bean.setEmail(jObjectProfile.getString("email"));
			bean.setAboutMe(jObjectProfile.getString("aboutMe"));
			bean.setProPic(jObjectProfile.getString("proPic"));
			bean.setPlatform(jObjectProfile.getString("platform"));
			bean.setFollowingCount(jObjectProfile.getString("followingCount"));
			bean.setFollowerCount(jObjectProfile.getString("followerCount"));
			bean.setRecipeCount(jObjectProfile.getString("recipeCount"));
			bean.setIsFollowing(jObjectProfile.getString("isFollowing"));
			bean.setShowMsg(jObjectProfile.getString("showMsg"));
		}
		ArrayList<BeanRecipes> arrRecipes=new ArrayList<>();
			JSONArray jArrayLatest = jObject.getJSONArray("recipes");
			for (int i = 0; i < jArrayLatest.length(); i++) {
				JSONObject jObjectData = jArrayLatest.getJSONObject(i);
				BeanRecipes beanLatestRecipes = new BeanRecipes();
				beanLatestRecipes.setRecipeId(jObjectData.getString("recipeId"));
				beanLatestRecipes.setAuthorId(jObjectData.getString("authorId"));
				beanLatestRecipes.setAuthorName(jObjectData.getString("authorName"));
				beanLatestRecipes.setAuthorProfilePic(jObjectData.getString("authorPic"));
				beanLatestRecipes.setHeading(jObjectData.getString("title"));
				beanLatestRecipes.setIsVeg(jObjectData.getString("isVeg"));
				beanLatestRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
				beanLatestRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
				beanLatestRecipes.setImagePath(jObjectData.getString("smallImagePath"));
				beanLatestRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
				beanLatestRecipes.setIsFav(jObjectData.getInt("isFavourite"));
				beanLatestRecipes.setUploadDate(jObjectData.getString("uploadDate"));
				beanLatestRecipes.setPrepTime(jObjectData.getInt("prepTime"));
				beanLatestRecipes.setCookTime(jObjectData.getInt("cookTime"));
				beanLatestRecipes.setServings(jObjectData.getInt("serves"));
				beanLatestRecipes.setViews(jObjectData.getInt("views"));
				beanLatestRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
				beanLatestRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
				beanLatestRecipes.setStatus(jObjectData.getString("status"));
				arrRecipes.add(beanLatestRecipes);
			}
		// Recipes are attached whether or not the profile part was read.
		bean.setArrRecipes(arrRecipes);
		return bean;
	}
	/**
	 * Reads recipes without any author fields, but with the comment value that the other list
	 * readers skip.
	 */
	public ArrayList<BeanRecipes> parseMyUploads() throws JSONException {
		ArrayList<BeanRecipes> arrMyRecipes = new ArrayList<>();
		JSONArray jArrayLatest = jObject.getJSONArray("recipes");
		for (int i = 0; i < jArrayLatest.length(); i++) {
			BeanRecipes beanMyRecipes = new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(i);
			beanMyRecipes.setRecipeId(jObjectData.getString("recipeId"));
			beanMyRecipes.setHeading(jObjectData.getString("title"));
			beanMyRecipes.setComment(jObjectData.getString("comment"));
			beanMyRecipes.setIsVeg(jObjectData.getString("isVeg"));
			beanMyRecipes.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanMyRecipes.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanMyRecipes.setImagePath(jObjectData.getString("smallImagePath"));
			beanMyRecipes.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanMyRecipes.setIsFav(jObjectData.getInt("isFavourite"));
			beanMyRecipes.setUploadDate(jObjectData.getString("uploadDate"));
			beanMyRecipes.setPrepTime(jObjectData.getInt("prepTime"));
			beanMyRecipes.setCookTime(jObjectData.getInt("cookTime"));
			beanMyRecipes.setServings(jObjectData.getInt("serves"));
			beanMyRecipes.setViews(jObjectData.getInt("views"));
			beanMyRecipes.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanMyRecipes.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
			beanMyRecipes.setStatus(jObjectData.getString("status"));
			arrMyRecipes.add(beanMyRecipes);
		}
		return arrMyRecipes;
	}

	/**
	 * Reads userFollowers. The fields match parseFollowingList, which reads userFollowing instead.
	 */
	public ArrayList<ProfileBean> parseFollowerList() throws JSONException {
		ArrayList<ProfileBean> arrAuthor = new ArrayList<>();
		JSONArray jArrayAuthors = jObject.getJSONArray("userFollowers");
		for (int i = 0; i < jArrayAuthors.length(); i++) {
			ProfileBean bean = new ProfileBean();
			JSONObject jObjectData = jArrayAuthors.getJSONObject(i);
			bean.setUserId(jObjectData.getString("userId"));
			bean.setFirstName(jObjectData.getString("firstName"));
			bean.setEmail(jObjectData.getString("email"));
			bean.setAboutMe(jObjectData.getString("aboutMe"));
			bean.setProPic(jObjectData.getString("proPic"));
			bean.setPlatform(jObjectData.getString("platform"));
			bean.setFollowingCount(jObjectData.getString("followingCount"));
			bean.setFollowerCount(jObjectData.getString("followerCount"));
			bean.setRecipeCount(jObjectData.getString("recipeCount"));
			bean.setIsFollowing(jObjectData.getString("isFollowing"));
			arrAuthor.add(bean);
		}
		return arrAuthor;
	}

	public ArrayList<ProfileBean> parseFollowingList() throws JSONException {
		ArrayList<ProfileBean> arrAuthor = new ArrayList<>();
		JSONArray jArrayAuthors = jObject.getJSONArray("userFollowing");
		for (int i = 0; i < jArrayAuthors.length(); i++) {
			ProfileBean bean = new ProfileBean();
			JSONObject jObjectData = jArrayAuthors.getJSONObject(i);
			bean.setUserId(jObjectData.getString("userId"));
			bean.setFirstName(jObjectData.getString("firstName"));
			bean.setEmail(jObjectData.getString("email"));
			bean.setAboutMe(jObjectData.getString("aboutMe"));
			bean.setProPic(jObjectData.getString("proPic"));
			bean.setPlatform(jObjectData.getString("platform"));
			bean.setFollowingCount(jObjectData.getString("followingCount"));
			bean.setFollowerCount(jObjectData.getString("followerCount"));
			bean.setRecipeCount(jObjectData.getString("recipeCount"));
			bean.setIsFollowing(jObjectData.getString("isFollowing"));
			arrAuthor.add(bean);
		}
		return arrAuthor;
	}

	/**
	 * Reads two arrays, wallRecipes and latestRecipes, with the same per-recipe mapping into one
	 * MyWallBean. Both arrays are required, even when one of them is empty or unused for the flag
	 * below.
	 */
	public MyWallBean parseMyWall(int n) throws JSONException {
		MyWallBean wall=new MyWallBean();
		ArrayList<BeanRecipes> arrWall=new ArrayList<>();
		ArrayList<BeanRecipes> arrLatest=new ArrayList<>();
		JSONArray jArrayWall = jObject.getJSONArray("wallRecipes");
		for (int i = 0; i < jArrayWall.length(); i++) {
			BeanRecipes beanWallRecipe = new BeanRecipes();
			JSONObject jObjectData = jArrayWall.getJSONObject(i);
			beanWallRecipe.setRecipeId(jObjectData.getString("recipeId"));
			beanWallRecipe.setHeading(jObjectData.getString("title"));
			beanWallRecipe.setIsVeg(jObjectData.getString("isVeg"));
			beanWallRecipe.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanWallRecipe.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanWallRecipe.setImagePath(jObjectData.getString("smallImagePath"));
			beanWallRecipe.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanWallRecipe.setIsFav(jObjectData.getInt("isFavourite"));
			beanWallRecipe.setUploadDate(jObjectData.getString("uploadDate"));
			beanWallRecipe.setPrepTime(jObjectData.getInt("prepTime"));
			beanWallRecipe.setCookTime(jObjectData.getInt("cookTime"));
			beanWallRecipe.setServings(jObjectData.getInt("serves"));
			beanWallRecipe.setViews(jObjectData.getInt("views"));
			beanWallRecipe.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanWallRecipe.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));
			beanWallRecipe.setAuthorId(jObjectData.getString("authorId"));
			beanWallRecipe.setIsFav(jObjectData.getInt("isFavourite"));
			beanWallRecipe.setAuthorProfilePic(jObjectData.getString("authorPic"));
			beanWallRecipe.setAuthorName(jObjectData.getString("authorName"));
			beanWallRecipe.setStatus(jObjectData.getString("status"));
			arrWall.add(beanWallRecipe);
		}
		// latestRecipes is parsed in full even when wallRecipes has entries.
		JSONArray jArrayLatest=jObject.getJSONArray("latestRecipes");
		for(int j=0; j<jArrayLatest.length();j++){
			BeanRecipes beanLatest=new BeanRecipes();
			JSONObject jObjectData = jArrayLatest.getJSONObject(j);
			beanLatest.setRecipeId(jObjectData.getString("recipeId"));
			beanLatest.setHeading(jObjectData.getString("title"));
			beanLatest.setIsVeg(jObjectData.getString("isVeg"));
			beanLatest.setSpicyLevel(jObjectData.getInt("spicyLevel"));
			beanLatest.setDifficultyLevel(jObjectData.getString("difficultyLevel"));
			beanLatest.setImagePath(jObjectData.getString("smallImagePath"));
			beanLatest.setNoOfFavorites(jObjectData.getInt("favouritesCount"));
			beanLatest.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatest.setUploadDate(jObjectData.getString("uploadDate"));
			beanLatest.setPrepTime(jObjectData.getInt("prepTime"));
			beanLatest.setCookTime(jObjectData.getInt("cookTime"));
			beanLatest.setServings(jObjectData.getInt("serves"));
			beanLatest.setViews(jObjectData.getInt("views"));

			beanLatest.setViewsStr(parseViews(jObjectData.getInt("views")));
			beanLatest.setFavCountStr(parsefavCount(jObjectData.getInt("favouritesCount")));

			beanLatest.setAuthorId(jObjectData.getString("authorId"));
			beanLatest.setIsFav(jObjectData.getInt("isFavourite"));
			beanLatest.setAuthorProfilePic(jObjectData.getString("authorPic"));
			beanLatest.setAuthorName(jObjectData.getString("authorName"));
			beanLatest.setStatus(jObjectData.getString("status"));
			arrLatest.add(beanLatest);
		}
		// isLatest is set only when n == 1: N when the wall has recipes, otherwise Y when only
		// latest ones exist. When both lists are empty, or n is not 1, isLatest keeps its earlier
		// value. For example, 0 wall items and 5 latest gives Y, while 3 wall items gives N
		// whatever the latest list holds.
		if(n==1) {
			if (arrWall.size() > 0) {
				wall.setIsLatest("N");
			} else if (arrLatest.size() > 0) {
				wall.setIsLatest("Y");
			}
		}

		wall.setArrWall(arrWall);
		wall.setArrLatest(arrLatest);

		return wall;
	}

	/**
	 * Reads comments as chat messages. sentTime is a count of seconds held as text; it is
	 * multiplied by 1000 to get milliseconds, formatted, and split into a date part and a time
	 * part. Every entry is flagged as already sent.
	 */
	public ArrayList<MessageDetailsBean> parseMessageDetails() throws JSONException {
		ArrayList<MessageDetailsBean> arrMessage=new ArrayList<>();
		JSONArray jArray=jObject.getJSONArray("comments");
		for(int i=0;i<jArray.length();i++){
			JSONObject jObject=jArray.getJSONObject(i);
			MessageDetailsBean bean=new MessageDetailsBean();
			// Long.parseLong throws NumberFormatException for non-numeric text. That is not a
			// JSONException, so it passes through despite the throws clause.
			Long dateInSecond = Long.parseLong(jObject.getString("sentTime"));
			// The Calendar's locale does not reach the output. SimpleDateFormat is built with the
			// default locale and time zone, so month names and the AM/PM marker follow the device
			// settings.
			Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
			calendar.setTimeInMillis(dateInSecond * 1000L);
			String	date = new SimpleDateFormat("dd MMMM yyyy, hh:mm a")
					.format(calendar.getTime());
			// A limit of 2 splits only at the first comma-space. Text formatted as dd MMMM yyyy,
			// hh:mm a gives the dd MMMM yyyy part at index 0 and the hh:mm a part at index 1.
			String[] arrDate=date.split(", ",2);
			bean.setSentTime(arrDate[1]);
			bean.setSentDate(arrDate[0]);
			bean.setMessage(jObject.getString("message"));
			bean.setUserFrom(jObject.getString("userFrom"));
			bean.setUserTo(jObject.getString("userTo"));
			bean.setIsRead(jObject.getString("isRead"));
			bean.setIsMessageSent(true);
			arrMessage.add(bean);
		}
		return  arrMessage;
	}

	/**
	 * Reads authors as conversation summaries: name, picture, unread count as text, the last
	 * message URL-decoded as UTF-8, and the time of the most recent message.
	 */
	public ArrayList<MessageBean> parseMessageList() throws JSONException {
		ArrayList<MessageBean> arrMessage=new ArrayList<>();
		JSONArray jArray=jObject.getJSONArray("authors");
		for(int i=0;i<jArray.length();i++){
			JSONObject jObject=jArray.getJSONObject(i);
			MessageBean bean=new MessageBean();
			bean.setUserId(jObject.getString("userId"));
			bean.setFirstName(jObject.getString("firstName"));
			bean.setUserName(jObject.getString("userName"));
			bean.setProPic(jObject.getString("proPic"));
			bean.setUnreadCount(jObject.getString("unreadCount"));
			String message="";
			try {
				message=URLDecoder.decode(jObject.getString("message"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bean.setMessage(message);
			// recent is seconds since the epoch held as text, and times 1000 gives milliseconds.
			// Only index 1 of the split, the hh:mm a part, is kept; the numeric date half is
			// dropped.
			Long dateInSecond = Long.parseLong(jObject.getString("recent"));
			Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
			calendar.setTimeInMillis(dateInSecond * 1000L);
			String date = new SimpleDateFormat("dd MM yyyy, hh:mm a")
					.format(calendar.getTime());
			String[] dateParts=date.split(", ",2);
			date = dateParts[1];
			bean.setRecent(date);
			arrMessage.add(bean);
		}
		return  arrMessage;
	}

	/**
	 * Returns the point tiers, with one extra entry placed first. That entry has id 001, the
	 * last-update text Today, no image, and the reply's top-level rewardPoints as its cut-off
	 * points. The list is therefore one longer than data, and index 0 never comes from data.
	 */
	public ArrayList<RewardPoints> parseReward() throws JSONException {
		ArrayList<RewardPoints> arrRewards=new ArrayList<>();
		RewardPoints earnPoint=new RewardPoints();
		earnPoint.setRedeemMasterId("001");
		earnPoint.setLastUpdateDate("Today");
		// Read from the reply root before the loop. A missing rewardPoints key throws before any
		// tier is read.
		earnPoint.setCutOffPoints(jObject.getString("rewardPoints"));
		earnPoint.setRedeemImageUrl("");
		arrRewards.add(earnPoint);
		JSONArray jArrayData=jObject.getJSONArray("data");
		for(int i=0;i<jArrayData.length();i++){
			// The local jObject hides the field, so the tier keys are read from each data element.
			JSONObject jObject=jArrayData.getJSONObject(i);
			RewardPoints bean=new RewardPoints();
			bean.setRedeemMasterId(jObject.getString("redeemMasterId"));
			bean.setCutOffPoints(jObject.getString("cutOffPoints"));
			bean.setRedeemImageUrl(jObject.getString("redeemImageUrl"));
			bean.setLastUpdateDate(jObject.getString("lastUpdateDate"));
			bean.setValidFrom(jObject.getString("validFrom"));
			bean.setValidTill(jObject.getString("validTill"));
			arrRewards.add(bean);
		}
		return arrRewards;
	}

	/**
	 * Reads commentReplies. Each reply text is URL-decoded as UTF-8 like review comments, and
	 * stays an empty string only if the encoding were unsupported.
	 */
	public ArrayList<Comments> parseComments() throws JSONException {
		ArrayList<Comments> arrComment = new ArrayList<>();
		JSONArray jArray=jObject.getJSONArray("commentReplies");
		for(int i=0;i<jArray.length();i++){
			JSONObject jObject=jArray.getJSONObject(i);
			Comments comment=new Comments();
			comment.setRecipeCommentId(jObject.getString("recipeCommentId"));
			comment.setReplyId(jObject.getString("replyId"));
			String reply="";
			try {
				reply=URLDecoder.decode(jObject.getString("replyComment"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			comment.setReplyComment(reply);
			comment.setPublishStatus(jObject.getString("publishStatus"));
			comment.setReplyDate(jObject.getString("replyDate"));
			comment.setUserId(jObject.getString("userId"));
			comment.setUserName(jObject.getString("userName"));
			comment.setFirstName(jObject.getString("firstName"));
			comment.setLastName(jObject.getString("lastName"));
			comment.setProPic(jObject.getString("proPic"));
			comment.setPlatform(jObject.getString("platform"));
			// The same userId value is stored both as the author's user id and as the target user
			// id.
			comment.setTargetUserId(jObject.getString("userId"));
			arrComment.add(comment);
		}
		return arrComment;
	}
	/**
	 * Reads data into earning rules. Every value, including the points and the one-time flag, is
	 * kept as text.
	 */
	public ArrayList<EarnPointDetails> parseEarnPoints() throws JSONException {
		ArrayList<EarnPointDetails> arrPoints=new ArrayList<>();
		JSONArray jArrayData=jObject.getJSONArray("data");
		for(int i=0;i<jArrayData.length();i++){
			JSONObject jObject=jArrayData.getJSONObject(i);
			EarnPointDetails info=new EarnPointDetails();
			info.setRewardPointsMasterId(jObject.getString("rewardPointsMasterId"));
			info.setRewardDetails(jObject.getString("rewardDetails"));
			info.setRewardPoints(jObject.getString("rewardPoints"));
			info.setIsOneTime(jObject.getString("isOneTime"));
			info.setStatus(jObject.getString("status"));
			info.setLastUpdateDate(jObject.getString("lastUpdateDate"));
			info.setLastUpdatedBy(jObject.getString("lastUpdatedBy"));
			info.setCreateDate(jObject.getString("createDate"));
			arrPoints.add(info);
		}
		return arrPoints;
	}
	/**
	 * Same mapping as parseCategoryDetails over recipes. Inside the loop, the local jObject hides
	 * the field, so keys come from each array element.
	 */
	public ArrayList<BeanRecipes> parseArchiveRecipe(int n) throws JSONException {
		ArrayList<BeanRecipes> arrRecipes=new ArrayList<>();
			JSONArray jArrayData=jObject.getJSONArray("recipes");
			for(int i=0;i<jArrayData.length();i++){
				BeanRecipes beanRecipe=new BeanRecipes();
				JSONObject jObject=jArrayData.getJSONObject(i);
				beanRecipe.setRecipeId(jObject.getString("recipeId"));
				beanRecipe.setHeading(jObject.getString("title"));
				beanRecipe.setIsVeg(jObject.getString("isVeg"));
				beanRecipe.setSpicyLevel(jObject.getInt("spicyLevel"));
				beanRecipe.setDifficultyLevel(jObject.getString("difficultyLevel"));
				beanRecipe.setImagePath(jObject.getString("smallImagePath"));
				beanRecipe.setNoOfFavorites(jObject.getInt("favouritesCount"));
				beanRecipe.setIsFav(jObject.getInt("isFavourite"));
				beanRecipe.setUploadDate(jObject.getString("uploadDate"));
				beanRecipe.setPrepTime(jObject.getInt("prepTime"));
				beanRecipe.setCookTime(jObject.getInt("cookTime"));
				beanRecipe.setServings(jObject.getInt("serves"));
				beanRecipe.setViews(jObject.getInt("views"));
				beanRecipe.setViewsStr(parseViews(jObject.getInt("views")));
				beanRecipe.setFavCountStr(parsefavCount(jObject.getInt("favouritesCount")));
				beanRecipe.setAuthorProfilePic(jObject.getString("authorPic"));
				beanRecipe.setAuthorName(jObject.getString("authorName"));
				beanRecipe.setAuthorId(jObject.getString("authorId"));
				beanRecipe.setStatus(jObject.getString("status"));
				arrRecipes.add(beanRecipe);
			}
		return arrRecipes;
	}

}
