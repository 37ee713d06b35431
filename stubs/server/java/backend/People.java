package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Authors and people: authors list, author profile, follow and unfollow, followers, following,
 * archives. Counts and "is following" are computed from the store for the viewer (a guest follows
 * nobody). An author is a user with a published recipe; an author's archive is the recipes they
 * published once and that are now "Unpublished" (Constants.RECIPE_STATUS_UNPUBLISHED).
 */
class People {

    static final String ARCHIVED = "Unpublished";

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("follow.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            String target = form.get("targetUserId");
            if (store.user(target) == null || target.equals(user.getString("userId")))
                throw new BackendServer.Refused("This user can't be followed");
            if (!store.has(store.follows, user.getString("userId"), target))
                store.follows.add(new String[]{user.getString("userId"), target});
            return BackendServer.ok("Following");
        });
        server.add("unfollow.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            store.follows.removeIf(pair -> pair[0].equals(user.optString("userId")) && pair[1].equals(form.get("targetUserId")));
            return BackendServer.ok("Unfollowed");
        });
        server.add("getAuthors.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            List<JSONObject> authors = new ArrayList<>();
            for (int i = 0; i < store.users.length(); i++)
                if (recipeCount(store, store.users.getJSONObject(i).getString("userId")) > 0)
                    authors.add(store.users.getJSONObject(i));
            return BackendServer.ok("Success").put("authors", profiles(store, page(authors, form), viewer));
        });
        server.add("getAuthorProfile.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            JSONObject author = target(store, form);
            List<String> only = new ArrayList<>();
            only.add(author.getString("userId"));
            return BackendServer.ok("Success").put("profile", profile(store, author, viewer).put("showMsg", author.getString("isMsgEnabled")))
                    .put("recipes", Recipes.page(store, Recipes.published(store, form, only), form, viewer));
        });
        server.add("getUserFollowers.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            return BackendServer.ok("Success").put("userFollowers", profiles(store, page(linked(store, target(store, form), 1, 0), form), viewer));
        });
        server.add("getUserFollowing.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            return BackendServer.ok("Success").put("userFollowing", profiles(store, page(linked(store, target(store, form), 0, 1), form), viewer));
        });
        server.add("getAuthorArchives.php", (form, image) -> {
            JSONObject viewer = store.viewer(form);
            String authorId = target(store, form).getString("userId");
            String veg = form.get("isVeg");
            List<JSONObject> archived = new ArrayList<>();
            for (int i = 0; i < store.recipes.length(); i++) {
                JSONObject recipe = store.recipes.getJSONObject(i);
                if (recipe.getString("authorId").equals(authorId) && recipe.getString("status").equals(ARCHIVED)
                        && !(("Y".equals(veg) || "N".equals(veg)) && !recipe.getString("isVeg").equals(veg)))
                    archived.add(recipe);
            }
            archived.sort((a, b) -> b.optString("uploadDate").compareTo(a.optString("uploadDate")));
            return BackendServer.ok("Success").put("recipes", Recipes.page(store, archived, form, viewer));
        });
    }

    private static JSONObject target(Store store, Map<String, String> form) throws Exception {
        JSONObject user = store.user(form.getOrDefault("targetUserId", ""));
        if (user == null)
            throw new BackendServer.Refused("User not found");
        return user;
    }

    /** The users on the other side of the user's follows: from side `from` to side `to` of each pair. */
    private static List<JSONObject> linked(Store store, JSONObject user, int from, int to) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String[] pair : store.follows)
            if (pair[from].equals(user.getString("userId")))
                list.add(store.user(pair[to]));
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> form) {
        int pageNo = Math.max(1, Integer.parseInt(form.getOrDefault("pageNo", "1")));
        int from = Math.min(list.size(), (pageNo - 1) * Recipes.PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + Recipes.PAGE_SIZE));
    }

    private static JSONArray profiles(Store store, List<JSONObject> users, JSONObject viewer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject user : users)
            out.put(profile(store, user, viewer));
        return out;
    }

    /** The profile keys JsonParser reads, counts as strings, isFollowing "Y"/"N" for the viewer. */
    private static JSONObject profile(Store store, JSONObject user, JSONObject viewer) throws Exception {
        String id = user.getString("userId");
        JSONObject out = new JSONObject();
        for (String key : new String[]{"userId", "firstName", "email", "aboutMe", "proPic", "platform"})
            out.put(key, user.getString(key));
        return out.put("followerCount", String.valueOf(store.count(store.follows, 1, id)))
                .put("followingCount", String.valueOf(store.count(store.follows, 0, id)))
                .put("recipeCount", String.valueOf(recipeCount(store, id)))
                .put("isFollowing", viewer != null && store.has(store.follows, viewer.getString("userId"), id) ? "Y" : "N");
    }

    private static int recipeCount(Store store, String userId) throws Exception {
        int n = 0;
        for (int i = 0; i < store.recipes.length(); i++)
            if (store.recipes.getJSONObject(i).getString("authorId").equals(userId)
                    && store.recipes.getJSONObject(i).getString("status").equals("Published"))
                n++;
        return n;
    }
}
