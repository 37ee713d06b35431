package backend;

import org.json.JSONObject;

/** Authors and people: authors list, author profile, follow and unfollow, followers, following, archives. */
class People {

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
    }
}
