package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Home and browsing endpoints: trending, categories, search, videos, notifications (and the YouTube statistics call). */
class Browsing {

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("getCategoryList.php", (form, image) -> {
            store.viewer(form);
            List<JSONObject> published = Recipes.published(store, form, null);
            JSONArray out = new JSONArray();
            for (int i = 0; i < store.categories.length(); i++) {
                JSONObject category = store.categories.getJSONObject(i);
                JSONArray images = new JSONArray();
                for (JSONObject recipe : published)
                    if (recipe.getJSONArray("categories").toString().contains("\"" + category.getString("categoryId") + "\""))
                        images.put(new JSONObject().put("smallImagePath", recipe.optString("smallImagePath", "recipe_images/r" + recipe.getString("recipeId") + ".png")));
                out.put(new JSONObject(category.toString()).put("noOfRecipes", images.length()).put(category.getString("category"), images));
            }
            return BackendServer.ok("Success").put("catogories", out);
        });
    }
}
