package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages: conversations, chat history, sending, marking read. The seed list "messages" holds
 * {messageId, userFrom, userTo, message, sentTime (unix seconds), isRead "Y"/"N"}.
 */
class Messages {

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("getAuthorsForChat.php", (form, image) -> {
            String me = store.requireUser(form).getString("userId");
            // the newest message of each partner, and how many of theirs are unread, newest conversation first
            Map<String, JSONObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (JSONObject m : between(store, me, null)) {
                String partner = m.getString("userFrom").equals(me) ? m.getString("userTo") : m.getString("userFrom");
                last.put(partner, m);
                unread.merge(partner, m.getString("userTo").equals(me) && m.getString("isRead").equals("N") ? 1 : 0, Integer::sum);
            }
            List<String> partners = new ArrayList<>(last.keySet());
            partners.sort((a, b) -> Long.compare(last.get(b).optLong("sentTime"), last.get(a).optLong("sentTime")));
            JSONArray authors = new JSONArray();
            for (String id : partners) {
                JSONObject user = store.user(id);
                authors.put(new JSONObject().put("userId", id).put("firstName", user.getString("firstName"))
                        .put("userName", user.getString("email")).put("proPic", user.getString("proPic"))
                        .put("unreadCount", String.valueOf(unread.get(id)))
                        .put("message", URLEncoder.encode(last.get(id).getString("message"), "UTF-8"))
                        .put("recent", last.get(id).getString("sentTime")));
            }
            return BackendServer.ok("Success").put("authors", authors);
        });
        server.add("getChatFromUser.php", (form, image) -> {
            String me = store.requireUser(form).getString("userId");
            JSONObject target = partner(store, form);
            JSONArray comments = new JSONArray();
            for (JSONObject m : between(store, me, target.getString("userId")))
                comments.put(new JSONObject(m.toString()));
            markRead(store, target.getString("userId"), me);
            return BackendServer.ok("Success").put("targetProPic", target.getString("proPic")).put("comments", comments);
        });
        server.add("sendMessageToUser.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONObject target = partner(store, form);
            if (!target.getString("isMsgEnabled").equals("Y"))
                throw new BackendServer.Refused(target.getString("firstName") + " does not accept messages");
            JSONArray messages = store.table("messages");
            messages.put(new JSONObject().put("messageId", store.nextId(messages, "messageId"))
                    .put("userFrom", user.getString("userId")).put("userTo", target.getString("userId")).put("message", form.get("message"))
                    .put("sentTime", String.valueOf(System.currentTimeMillis() / 1000)).put("isRead", "N"));
            return BackendServer.ok("Message sent");
        });
        server.add("makeMessageRead.php", (form, image) -> {
            String me = store.requireUser(form).getString("userId");
            markRead(store, partner(store, form).getString("userId"), me);
            return BackendServer.ok("Success");
        });
    }

    /** The user named by targetUserId; refuses an unknown one. */
    private static JSONObject partner(Store store, Map<String, String> form) throws Exception {
        JSONObject target = store.user(form.get("targetUserId"));
        if (target == null)
            throw new BackendServer.Refused("User not found");
        return target;
    }

    /** The messages user sent or received (with other only, if given), oldest first. */
    private static List<JSONObject> between(Store store, String user, String other) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray messages = store.table("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            String from = m.getString("userFrom"), to = m.getString("userTo");
            if ((from.equals(user) && (other == null || to.equals(other))) || (to.equals(user) && (other == null || from.equals(other))))
                list.add(m);
        }
        list.sort((a, b) -> Long.compare(a.optLong("sentTime"), b.optLong("sentTime")));
        return list;
    }

    private static void markRead(Store store, String from, String to) throws Exception {
        JSONArray messages = store.table("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("userFrom").equals(from) && m.getString("userTo").equals(to))
                m.put("isRead", "Y");
        }
    }
}
