package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** My recipes: upload and edit (multipart), my uploads with their status filter, my recipe's details. */
class MyRecipes {

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("uploadRecipeMobile.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            String now = now();
            JSONObject recipe = new JSONObject().put("recipeId", store.nextId(store.recipes, "recipeId"))
                    .put("authorId", user.getString("userId")).put("views", 0).put("comment", "").put("videoLink", "")
                    .put("uploadDate", now).put("smallImagePath", "").put("bigImagePath", "");
            save(store, recipe, form, image, now);
            store.recipes.put(recipe);
            return BackendServer.ok("Recipe uploaded").put("recipeId", recipe.getString("recipeId"));
        });
        server.add("editRecipeMobile.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONObject recipe = store.find(store.recipes, "recipeId", form.getOrDefault("recipeId", ""));
            if (recipe == null || !recipe.getString("authorId").equals(user.getString("userId")))
                throw new BackendServer.Refused("Only the author can change this recipe");
            save(store, recipe, form, image, now());
            return BackendServer.ok("Recipe updated");
        });
        server.add("getMyRecipeList.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            String status = form.getOrDefault("status", "");
            List<JSONObject> mine = new ArrayList<>();
            for (int i = 0; i < store.recipes.length(); i++) {
                JSONObject recipe = store.recipes.getJSONObject(i);
                if (recipe.getString("authorId").equals(user.getString("userId"))
                        && (status.isEmpty() || status.equalsIgnoreCase(recipe.getString("status"))))
                    mine.add(recipe);
            }
            mine.sort((a, b) -> Integer.parseInt(b.optString("recipeId")) - Integer.parseInt(a.optString("recipeId")));
            JSONArray page = Recipes.page(store, mine, form, user);
            for (int i = 0; i < page.length(); i++)
                page.getJSONObject(i).put("comment", store.find(store.recipes, "recipeId", page.getJSONObject(i).getString("recipeId")).getString("comment"));
            return BackendServer.ok("Success").put("recipes", page);
        });
        server.add("getRecipeDetailsMyUploads.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONObject recipe = store.find(store.recipes, "recipeId", form.getOrDefault("recipeId", ""));
            if (recipe == null || (!recipe.getString("authorId").equals(user.getString("userId")) && !recipe.getString("status").equals("Published")))
                throw new BackendServer.Refused("Recipe not found");
            return BackendServer.ok("Success").put("recipe", detail(store, recipe, user)).put("currentTime", now());
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Writes the app's recipeData (the Gson form of UploadRecipeBean) and the photo, if one was added, into the record. */
    private static void save(Store store, JSONObject recipe, java.util.Map<String, String> form, byte[] image, String now) throws Exception {
        JSONObject data = new JSONObject(form.get("recipeData"));
        for (String key : new String[]{"title", "isVeg", "selectedLanguage", "status", "difficultyLevel"})
            recipe.put(key, data.getString(key));
        for (String key : new String[]{"prepTime", "cookTime", "serves", "spicyLevel"})
            recipe.put(key, data.getInt(key));
        recipe.put("keywords", data.optString("keywords")).put("shortDesc", data.optString("shortDesc")).put("lastUpdateDate", now);
        JSONArray categories = new JSONArray(), ingredients = new JSONArray(), steps = new JSONArray();
        JSONArray sent = data.getJSONArray("recipeCategory");
        for (int i = 0; i < sent.length(); i++)
            categories.put(sent.getJSONObject(i).getString("categoryId"));
        sent = data.getJSONArray("uploadIngredients");
        for (int i = 0; i < sent.length(); i++)
            ingredients.put(new JSONObject().put("ingredient", sent.getJSONObject(i).getString("ingredient"))
                    .put("quantity", sent.getJSONObject(i).getDouble("quantity")));
        List<JSONObject> procedure = new ArrayList<>();
        sent = data.getJSONArray("procedure");
        for (int i = 0; i < sent.length(); i++)
            procedure.add(sent.getJSONObject(i));
        procedure.sort((a, b) -> Integer.parseInt(a.optString("stepNumber")) - Integer.parseInt(b.optString("stepNumber")));
        for (JSONObject step : procedure)
            steps.put(step.getString("steps"));
        recipe.put("categories", categories).put("ingredients", ingredients).put("procedure", steps);
        if ("Y".equals(form.get("isPhotoAdded")) && image != null) {
            String name = "r" + recipe.getString("recipeId") + "_" + System.currentTimeMillis() + ".jpg";
            for (String folder : new String[]{"recipe_images/", "recipe_images_m/", "recipe_images_s/"})
                store.putImage(folder + name, image);
            recipe.put("smallImagePath", "recipe_images/" + name).put("bigImagePath", "recipe_images/" + name);
        }
    }

    /**
     * A recipe's details as getRecipeDetails*.php answer them (JsonParser.parseRecipesDetails):
     * the summary keys, the texts, the author, ratings and review count, ingredients, steps,
     * categories and languages.
     */
    static JSONObject detail(Store store, JSONObject recipe, JSONObject viewer) throws Exception {
        String id = recipe.getString("recipeId");
        JSONObject author = store.user(recipe.getString("authorId"));
        JSONObject out = Recipes.summary(store, recipe, viewer);
        int published = 0;
        for (int i = 0; i < store.recipes.length(); i++)
            if (store.recipes.getJSONObject(i).getString("authorId").equals(author.getString("userId"))
                    && store.recipes.getJSONObject(i).getString("status").equals("Published"))
                published++;
        out.put("totalViews", recipe.getInt("views")).put("bigImagePath", recipe.optString("bigImagePath", out.getString("smallImagePath")))
                .put("lastUpdateDate", recipe.optString("lastUpdateDate", recipe.getString("uploadDate")))
                .put("shortDesc", recipe.getString("shortDesc")).put("comment", recipe.getString("comment"))
                .put("selectedLanguage", recipe.getString("selectedLanguage")).put("keywords", recipe.getString("keywords"))
                .put("videoLink", recipe.getString("videoLink")).put("authorProfilePic", author.getString("proPic"))
                .put("isFollowing", viewer != null && store.has(store.follows, viewer.getString("userId"), author.getString("userId")) ? "Y" : "N")
                .put("recipeCount", String.valueOf(published)).put("showMsg", author.getString("isMsgEnabled"));
        // ratings {recipeId, userId, rating, ratingDate} and reviews {recipeId, ...} as the recipe screen stores them
        int count = 0, total = 0, mine = 0, reviews = 0;
        String myDate = "";
        JSONArray ratings = store.table("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            JSONObject rating = ratings.getJSONObject(i);
            if (!rating.getString("recipeId").equals(id))
                continue;
            count++;
            total += rating.getInt("rating");
            if (viewer != null && rating.getString("userId").equals(viewer.getString("userId"))) {
                mine = rating.getInt("rating");
                myDate = rating.getString("ratingDate");
            }
        }
        JSONArray stored = store.table("reviews");
        for (int i = 0; i < stored.length(); i++)
            if (stored.getJSONObject(i).getString("recipeId").equals(id))
                reviews++;
        out.put("rating", count == 0 ? 0.0 : (double) total / count).put("myRating", mine).put("ratingsCount", count)
                .put("ratingsTotal", total).put("myRatingDate", myDate).put("commentCount", reviews);
        JSONArray ingredients = new JSONArray(), procedure = new JSONArray(), categories = new JSONArray();
        stored = recipe.getJSONArray("ingredients");
        for (int i = 0; i < stored.length(); i++)
            ingredients.put(new JSONObject(stored.getJSONObject(i).toString()).put("ingredientId", id + "_" + (i + 1)));
        stored = recipe.getJSONArray("procedure");
        for (int i = 0; i < stored.length(); i++)
            procedure.put(new JSONObject().put("procedureId", id + "_" + (i + 1)).put("stepNumber", String.valueOf(i + 1))
                    .put("steps", stored.getString(i)));
        stored = recipe.getJSONArray("categories");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject category = store.find(store.categories, "categoryId", stored.getString(i));
            categories.put(new JSONObject().put("categoryId", category.getString("categoryId"))
                    .put("category", category.getString("category")).put("imagePath", category.getString("imagePath")));
        }
        // the recipe's versions in each language: the first one, and those that name it in versionOf
        String first = recipe.optString("versionOf", id);
        JSONArray languages = new JSONArray();
        for (int i = 0; i < store.recipes.length(); i++) {
            JSONObject version = store.recipes.getJSONObject(i);
            if (version.getString("recipeId").equals(first) || version.optString("versionOf").equals(first))
                languages.put(new JSONObject().put("language", version.getString("selectedLanguage"))
                        .put("recipeId", version.getString("recipeId")).put("isSelected", version == recipe ? "Y" : "N"));
        }
        return out.put("ingredients", ingredients).put("procedure", procedure).put("categories", categories).put("languages", languages);
    }
}
