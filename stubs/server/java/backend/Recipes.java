package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Recipe lists: latest, and the wall of followed authors. Lists are newest first, PAGE_SIZE a page. */
class Recipes {

    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("getLatestRecipeList.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            return BackendServer.ok("Success").put("recipeList", page(store, published(store, form, null), form, viewer));
        });
        server.add("getMyWall.php", (form, image) -> {
            JSONObject viewer = store.requireUser(form);
            List<String> followed = new ArrayList<>();
            for (String[] follow : store.follows)
                if (follow[0].equals(viewer.getString("userId")))
                    followed.add(follow[1]);
            JSONArray latest = followed.isEmpty() ? page(store, published(store, form, null), form, viewer) : new JSONArray();
            return BackendServer.ok("Success").put("wallRecipes", page(store, published(store, form, followed), form, viewer))
                    .put("latestRecipes", latest);
        });
    }

    /** Published recipes passing the veg filter ("Y" veg, "N" non-veg, else both), of the given authors if any, newest first. */
    static List<JSONObject> published(Store store, Map<String, String> form, List<String> authors) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String veg = form.get("isVeg");
        for (int i = 0; i < store.recipes.length(); i++) {
            JSONObject recipe = store.recipes.getJSONObject(i);
            if (!recipe.getString("status").equals("Published") || (authors != null && !authors.contains(recipe.getString("authorId"))))
                continue;
            if (("Y".equals(veg) || "N".equals(veg)) && !recipe.getString("isVeg").equals(veg))
                continue;
            list.add(recipe);
        }
        Collections.sort(list, (a, b) -> b.optString("uploadDate").compareTo(a.optString("uploadDate")));
        return list;
    }

    /** Page pageNo (from 1) of the list, as the summaries the grids parse. */
    static JSONArray page(Store store, List<JSONObject> list, Map<String, String> form, JSONObject viewer) throws Exception {
        int pageNo = Math.max(1, Integer.parseInt(form.getOrDefault("pageNo", "1")));
        JSONArray out = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(list.size(), pageNo * PAGE_SIZE); i++)
            out.put(summary(store, list.get(i), viewer));
        return out;
    }

    static JSONObject summary(Store store, JSONObject recipe, JSONObject viewer) throws Exception {
        JSONObject author = store.user(recipe.getString("authorId"));
        String id = recipe.getString("recipeId");
        JSONObject out = new JSONObject();
        for (String key : new String[]{"recipeId", "title", "isVeg", "spicyLevel", "difficultyLevel", "uploadDate", "prepTime", "cookTime", "serves", "views", "status", "authorId"})
            out.put(key, recipe.get(key));
        return out.put("smallImagePath", recipe.optString("smallImagePath", "recipe_images/r" + id + ".png"))
                .put("favouritesCount", store.count(store.favourites, 1, id))
                .put("isFavourite", viewer != null && store.has(store.favourites, viewer.getString("userId"), id) ? 1 : 0)
                .put("authorName", author.getString("firstName")).put("authorPic", author.getString("proPic"));
    }
}
