package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** The recipe screen's endpoints: details, favourites, ratings, reviews and replies, recipe status. */
class RecipePage {

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("updateRecipeStatus.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONArray missing = new JSONArray();
            for (String field : new String[]{"recipeId", "status"})
                if (form.getOrDefault(field, "").isEmpty())
                    missing.put(field);
            if (missing.length() > 0)
                return new JSONObject().put("responseCode", 2).put("responseMessage", "Fields missing").put("missing", missing);
            JSONObject recipe = store.find(store.recipes, "recipeId", form.get("recipeId"));
            if (recipe == null || !recipe.getString("authorId").equals(user.getString("userId")))
                throw new BackendServer.Refused("Only the author can change this recipe");
            recipe.put("status", form.get("status"));
            return BackendServer.ok("Recipe status changed to " + form.get("status"));
        });
    }
}
