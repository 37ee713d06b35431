package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend replacement's data: users, follows, categories, recipes and favourites, loaded from
 * seed.json on reset(), plus the access tokens handed out at login and the pictures uploaded.
 */
public class Store {

    /** The token the app sends while nobody is logged in. */
    public static final String GUEST_TOKEN = "GUEST9087654312";

    public JSONArray users, categories, recipes;
    private JSONObject seed;
    public final List<String[]> follows = new ArrayList<>(), favourites = new ArrayList<>();
    public final List<String> guestGcmIds = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            seed = new JSONObject(out.toString("UTF-8"));
            users = seed.getJSONArray("users");
            categories = seed.getJSONArray("categories");
            recipes = seed.getJSONArray("recipes");
            follows.clear();
            favourites.clear();
            pairs(seed.getJSONArray("follows"), follows);
            pairs(seed.getJSONArray("favourites"), favourites);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        guestGcmIds.clear();
        tokens.clear();
        images.clear();
    }

    private static void pairs(JSONArray from, List<String[]> to) throws Exception {
        for (int i = 0; i < from.length(); i++)
            to.add(new String[]{from.getJSONArray(i).getString(0), from.getJSONArray(i).getString(1)});
    }

    /** Any other list of the seed by its name (an empty one if the seed has none yet). */
    public JSONArray table(String name) throws Exception {
        if (!seed.has(name))
            seed.put(name, new JSONArray());
        return seed.getJSONArray(name);
    }

    public JSONObject find(JSONArray records, String key, String value) throws Exception {
        for (int i = 0; i < records.length(); i++)
            if (records.getJSONObject(i).getString(key).equalsIgnoreCase(value))
                return records.getJSONObject(i);
        return null;
    }

    public JSONObject user(String userId) throws Exception {
        return find(users, "userId", userId);
    }

    public String nextId(JSONArray records, String key) throws Exception {
        int max = 0;
        for (int i = 0; i < records.length(); i++)
            max = Math.max(max, Integer.parseInt(records.getJSONObject(i).getString(key)));
        return String.valueOf(max + 1);
    }

    public String issueToken(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("userId"));
        return token;
    }

    /** The logged-in user the request's token was issued to; refuses any other token. */
    public JSONObject requireUser(Map<String, String> form) throws Exception {
        String userId = tokens.get(form.get("accessToken"));
        if (userId == null)
            throw new BackendServer.Refused("Access Token invalid");
        return user(userId);
    }

    /** The logged-in user, or null for a guest; refuses a token that is neither. */
    public JSONObject viewer(Map<String, String> form) throws Exception {
        return GUEST_TOKEN.equals(form.get("accessToken")) ? null : requireUser(form);
    }

    public boolean has(List<String[]> pairs, String first, String second) {
        for (String[] pair : pairs)
            if (pair[0].equals(first) && pair[1].equals(second))
                return true;
        return false;
    }

    public int count(List<String[]> pairs, int side, String value) {
        int n = 0;
        for (String[] pair : pairs)
            if (pair[side].equals(value))
                n++;
        return n;
    }

    public void putImage(String path, byte[] data) {
        images.put(path, data);
    }

    public byte[] image(String path) {
        return images.get(path);
    }
}
