package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Home and browsing endpoints: trending, categories, search, videos, notifications (and the YouTube statistics call). */
class Browsing {

    /** The trending filters the app lists: by views (the default) or by favourites. */
    static final List<String> FILTERS = Arrays.asList("Most viewed", "Most favourited");

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("getPopularRecipes.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            String chosen = FILTERS.contains(form.get("filter")) ? form.get("filter") : FILTERS.get(0);
            List<JSONObject> list = Recipes.published(store, form, null);
            Collections.sort(list, (a, b) -> chosen.equals(FILTERS.get(1)) && favourites(store, b) != favourites(store, a)
                    ? favourites(store, b) - favourites(store, a) : b.optInt("views") - a.optInt("views"));
            JSONArray filters = new JSONArray();
            for (String name : FILTERS)
                filters.put(new JSONObject().put("name", name).put("isSelected", name.equals(chosen)));
            return BackendServer.ok("Success").put("filter", filters).put("recipes", Recipes.page(store, list, form, viewer));
        });
        server.add("getCategoryList.php", (form, image) -> {
            store.viewer(form);
            JSONArray out = new JSONArray();
            for (int i = 0; i < store.categories.length(); i++) {
                JSONObject category = store.categories.getJSONObject(i);
                List<JSONObject> recipes = inCategory(store, form, category.getString("categoryId"));
                // the category card shows five recipe pictures: the newest ones, blanks when fewer
                JSONArray images = new JSONArray();
                for (int j = 0; j < 5; j++)
                    images.put(new JSONObject().put("smallImagePath", j < recipes.size() ? picture(recipes.get(j)) : ""));
                out.put(new JSONObject().put("categoryId", category.getString("categoryId")).put("category", category.getString("category"))
                        .put("imagePath", category.getString("imagePath")).put("noOfRecipes", recipes.size())
                        .put(category.getString("category"), images));
            }
            return BackendServer.ok("Success").put("catogories", out);
        });
        server.add("getRecipeListFromCategory.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            return BackendServer.ok("Success").put("recipes", Recipes.page(store, inCategory(store, form, form.get("categoryId")), form, viewer));
        });
        server.add("searchRecipe.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            String key = form.getOrDefault("searchKey", "").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject recipe : Recipes.published(store, form, null))
                if (recipe.getString("title").toLowerCase().contains(key))
                    found.add(recipe);
            return BackendServer.ok("Success").put("recipeList", Recipes.page(store, found, form, viewer));
        });
        server.add("getRecipeVideos.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            JSONArray videos = store.table("videos");
            List<JSONObject> withVideo = new ArrayList<>();
            for (JSONObject recipe : Recipes.published(store, form, null))
                if (store.find(videos, "recipeId", recipe.getString("recipeId")) != null)
                    withVideo.add(recipe);
            JSONArray page = Recipes.page(store, withVideo, form, viewer);
            for (int i = 0; i < page.length(); i++) {
                JSONObject video = store.find(videos, "recipeId", page.getJSONObject(i).getString("recipeId"));
                page.getJSONObject(i).put("videoLink", "https://www.youtube.com/embed/" + video.getString("videoId"))
                        .put("videoDuration", video.getString("videoDuration"))
                        .put("videoThumbnail", "video_thumbnails/" + video.getString("videoId") + ".png");
            }
            return BackendServer.ok("Success").put("videoRecipes", page);
        });
        // The YouTube Data API's videos.list (GET youtube/v3/videos?part=statistics&id=a,b,...): the view counts of the stored videos
        server.add("videos", (form, image) -> {
            // Unlike the YouTube Data API's videos.list, which needs an API key and returns only
            // the parts named in part, this stub ignores both key and part and always answers with
            // statistics.viewCount alone. Ids with no stored video are left out of items, as
            // unknown ids are in the real response.
            JSONArray items = new JSONArray();
            for (String id : form.getOrDefault("id", "").split(",")) {
                JSONObject video = id.isEmpty() ? null : store.find(store.table("videos"), "videoId", id);
                if (video != null)
                    items.put(new JSONObject().put("id", id).put("statistics", new JSONObject().put("viewCount", String.valueOf(video.getLong("viewCount")))));
            }
            return new JSONObject().put("kind", "youtube#videoListResponse").put("items", items);
        });
        server.add("notificationNew.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            JSONArray table = store.table("notifications");
            List<JSONObject> mine = new ArrayList<>();
            for (int i = 0; i < table.length(); i++) {
                JSONObject note = table.getJSONObject(i);
                String to = note.getString("showToUserId");
                if (to.isEmpty() || (viewer != null && to.equals(viewer.getString("userId"))))
                    mine.add(note);
            }
            Collections.sort(mine, (a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            int pageNo = Math.max(1, Integer.parseInt(form.getOrDefault("pageNo", "1")));
            JSONArray out = new JSONArray();
            for (int i = (pageNo - 1) * Recipes.PAGE_SIZE; i < Math.min(mine.size(), pageNo * Recipes.PAGE_SIZE); i++) {
                JSONObject entry = new JSONObject();
                for (String key : new String[]{"notificationId", "notification", "imagePath", "type", "description", "targetId", "createDate", "targetFirstName", "targetUserEmail", "urlHeading"})
                    entry.put(key, mine.get(i).get(key));
                out.put(entry);
            }
            return BackendServer.ok("Success").put("notifications", out);
        });
    }

    /** Published recipes of the category passing the veg filter, newest first. */
    private static List<JSONObject> inCategory(Store store, Map<String, String> form, String categoryId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject recipe : Recipes.published(store, form, null))
            for (int i = 0; i < recipe.getJSONArray("categories").length(); i++)
                if (recipe.getJSONArray("categories").getString(i).equals(categoryId))
                    list.add(recipe);
        return list;
    }

    private static String picture(JSONObject recipe) throws Exception {
        return recipe.optString("smallImagePath", "recipe_images/r" + recipe.getString("recipeId") + ".png");
    }

    private static int favourites(Store store, JSONObject recipe) {
        return store.count(store.favourites, 1, recipe.optString("recipeId"));
    }
}
