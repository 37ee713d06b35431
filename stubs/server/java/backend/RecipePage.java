package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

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
        server.add("getRecipeDetails.php", (form, image) ->
                BackendServer.ok("Success").put("recipe", MyRecipes.detail(store, recipe(store, form), store.viewer(form))).put("currentTime", MyRecipes.now()));
        server.add("makefavorite.php", (form, image) -> {
            String userId = store.requireUser(form).getString("userId"), recipeId = recipe(store, form).getString("recipeId");
            if (!store.has(store.favourites, userId, recipeId))
                store.favourites.add(new String[]{userId, recipeId});
            return BackendServer.ok("Added to your favourites");
        });
        server.add("undofavorite.php", (form, image) -> {
            String userId = store.requireUser(form).getString("userId");
            store.favourites.removeIf(pair -> pair[0].equals(userId) && pair[1].equals(form.get("recipeId")));
            return BackendServer.ok("Removed from your favourites");
        });
        server.add("getMyFavoritesList.php", (form, image) -> {
            String userId = store.requireUser(form).getString("userId");
            JSONArray list = new JSONArray();
            for (int i = store.favourites.size() - 1; i >= 0; i--) {
                if (!store.favourites.get(i)[0].equals(userId))
                    continue;
                JSONObject recipe = store.find(store.recipes, "recipeId", store.favourites.get(i)[1]);
                JSONObject summary = Recipes.summary(store, recipe, store.user(userId));
                list.put(summary.put("heading", recipe.getString("title")).put("noOfFavourites", summary.getInt("favouritesCount"))
                        .put("isFavourite", 1).put("imagePath", summary.getString("smallImagePath")).put("proPic", summary.getString("authorPic")));
            }
            return BackendServer.ok(list.length() == 0 ? "No favourite recipes yet" : "Success").put("favouriteList", list);
        });
        server.add("insertRating.php", (form, image) -> {
            String userId = store.requireUser(form).getString("userId"), recipeId = recipe(store, form).getString("recipeId");
            int rating = Math.round(Float.parseFloat(form.get("rating")));
            if (rating < 1 || rating > 5)
                throw new BackendServer.Refused("Please give rating");
            JSONObject mine = mine(store.table("ratings"), recipeId, userId);
            if (mine == null)
                store.table("ratings").put(mine = new JSONObject().put("recipeId", recipeId).put("userId", userId));
            mine.put("rating", rating).put("ratingDate", MyRecipes.now());
            return BackendServer.ok("Thank you for rating");
        });
        server.add("getRecipeReviews.php", (form, image) -> {
            store.viewer(form);
            String recipeId = recipe(store, form).getString("recipeId");
            JSONArray reviews = store.table("reviews"), list = new JSONArray();
            for (int i = reviews.length() - 1; i >= 0; i--) {
                JSONObject review = reviews.getJSONObject(i);
                if (review.getString("recipeId").equals(recipeId))
                    list.put(person(store, review.getString("userId"), new JSONObject()).put("recipeCommentId", review.getString("recipeCommentId"))
                            .put("comment", URLEncoder.encode(review.getString("comment"), "UTF-8")).put("commentDate", review.getString("commentDate"))
                            .put("replyCount", count(store.table("replies"), "recipeCommentId", review.getString("recipeCommentId"))));
            }
            return BackendServer.ok("Success").put("reviews", list);
        });
        server.add("insertReview.php", (form, image) -> {
            String userId = store.requireUser(form).getString("userId"), recipeId = recipe(store, form).getString("recipeId");
            JSONObject review = new JSONObject().put("recipeCommentId", store.nextId(store.table("reviews"), "recipeCommentId"))
                    .put("recipeId", recipeId).put("userId", userId).put("comment", text(form, "review")).put("commentDate", MyRecipes.now());
            store.table("reviews").put(review);
            return BackendServer.ok("Review added").put("recipeCommentId", review.getString("recipeCommentId")).put("commentDate", review.getString("commentDate"));
        });
        server.add("editComment.php", (form, image) -> {
            own(store, form, "reviews", "recipeCommentId").put("comment", text(form, "comment"));
            return BackendServer.ok("Review updated");
        });
        server.add("deleteComment.php", (form, image) -> {
            JSONObject review = own(store, form, "reviews", "recipeCommentId");
            remove(store.table("reviews"), "recipeCommentId", review.getString("recipeCommentId"));
            remove(store.table("replies"), "recipeCommentId", review.getString("recipeCommentId"));
            return BackendServer.ok("Review deleted");
        });
        server.add("getCommentReplies.php", (form, image) -> {
            store.viewer(form);
            JSONArray replies = store.table("replies"), list = new JSONArray();
            for (int i = replies.length() - 1; i >= 0; i--) {
                JSONObject reply = replies.getJSONObject(i);
                if (reply.getString("recipeCommentId").equals(form.get("recipeCommentId")))
                    list.put(person(store, reply.getString("userId"), new JSONObject()).put("recipeCommentId", reply.getString("recipeCommentId"))
                            .put("replyId", reply.getString("replyId")).put("replyComment", URLEncoder.encode(reply.getString("replyComment"), "UTF-8"))
                            .put("publishStatus", "Published").put("replyDate", reply.getString("replyDate"))
                            .put("platform", store.user(reply.getString("userId")).getString("platform")));
            }
            return BackendServer.ok("Success").put("commentReplies", list);
        });
        server.add("insertReply.php", (form, image) -> {
            String userId = store.requireUser(form).getString("userId");
            if (store.find(store.table("reviews"), "recipeCommentId", form.getOrDefault("recipeCommentId", "")) == null)
                throw new BackendServer.Refused("This review no longer exists");
            JSONObject reply = new JSONObject().put("replyId", store.nextId(store.table("replies"), "replyId"))
                    .put("recipeCommentId", form.get("recipeCommentId")).put("userId", userId).put("replyComment", text(form, "replyComment")).put("replyDate", MyRecipes.now());
            store.table("replies").put(reply);
            return BackendServer.ok("Reply added").put("replyId", reply.getString("replyId")).put("replyDate", reply.getString("replyDate"));
        });
        server.add("editReply.php", (form, image) -> {
            own(store, form, "replies", "replyId").put("replyComment", text(form, "replyComment"));
            return BackendServer.ok("Reply updated");
        });
        server.add("deleteReply.php", (form, image) -> {
            remove(store.table("replies"), "replyId", own(store, form, "replies", "replyId").getString("replyId"));
            return BackendServer.ok("Reply deleted");
        });
    }

    private static JSONObject recipe(Store store, Map<String, String> form) throws Exception {
        JSONObject recipe = store.find(store.recipes, "recipeId", form.getOrDefault("recipeId", ""));
        if (recipe == null)
            throw new BackendServer.Refused("Recipe not found");
        return recipe;
    }

    /** The writer's fields the review and reply lists carry. */
    private static JSONObject person(Store store, String userId, JSONObject out) throws Exception {
        JSONObject user = store.user(userId);
        return out.put("userId", userId).put("userName", user.getString("email")).put("firstName", user.getString("firstName"))
                .put("lastName", "").put("proPic", user.getString("proPic"));
    }

    private static JSONObject mine(JSONArray ratings, String recipeId, String userId) throws Exception {
        for (int i = 0; i < ratings.length(); i++)
            if (ratings.getJSONObject(i).getString("recipeId").equals(recipeId) && ratings.getJSONObject(i).getString("userId").equals(userId))
                return ratings.getJSONObject(i);
        return null;
    }

    /** The review or reply the form names, if the requesting user wrote it. */
    private static JSONObject own(Store store, Map<String, String> form, String table, String key) throws Exception {
        String userId = store.requireUser(form).getString("userId");
        JSONObject record = store.find(store.table(table), key, form.getOrDefault(key, ""));
        if (record == null || !record.getString("userId").equals(userId))
            throw new BackendServer.Refused("You can change only what you wrote");
        return record;
    }

    private static String text(Map<String, String> form, String field) throws Exception {
        String text = form.getOrDefault(field, "").trim();
        if (text.isEmpty())
            throw new BackendServer.Refused("Please write something");
        return text;
    }

    private static int count(JSONArray records, String key, String value) throws Exception {
        int n = 0;
        for (int i = 0; i < records.length(); i++)
            if (records.getJSONObject(i).getString(key).equals(value))
                n++;
        return n;
    }

    private static void remove(JSONArray records, String key, String value) throws Exception {
        for (int i = records.length() - 1; i >= 0; i--)
            if (records.getJSONObject(i).getString(key).equals(value))
                records.remove(i);
    }
}
