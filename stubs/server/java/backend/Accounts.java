package backend;

import org.json.JSONObject;

import java.util.Map;

/** Sign-in and account endpoints: login, guest push registration, sign-up, social login, referral, forgot password. */
class Accounts {

    static final int REFERRAL_POINTS = 20;

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("checkLogin.php", (form, image) -> {
            JSONObject user = store.find(store.users, "email", form.get("userName"));
            if (user == null || user.getString("password").isEmpty() || !user.getString("password").equals(form.get("password")))
                throw new BackendServer.Refused("Invalid email or password");
            user.put("gcmid", form.get("gcmid"));
            return session(store, user, "Login successful");
        });
        server.add("saveGuestGcmId.php", (form, image) -> {
            if (!Store.GUEST_TOKEN.equals(form.get("accessToken")))
                throw new BackendServer.Refused("Access Token invalid");
            if (!store.guestGcmIds.contains(form.get("gcmid")))
                store.guestGcmIds.add(form.get("gcmid"));
            return BackendServer.ok("Device registered");
        });
        server.add("registerUser.php", (form, image) -> {
            if (store.find(store.users, "email", form.get("email")) != null)
                throw new BackendServer.Refused("This email id is already registered");
            JSONObject referrer = referrer(store, form.get("referralByCode"), null);
            JSONObject user = newUser(store, form.get("firstName"), form.get("email"), form.get("password"), form.get("platform"));
            user.put("gcmid", form.get("gcmid"));
            if (referrer != null)
                reward(user, referrer);
            return session(store, user, "Registration successful");
        });
        server.add("socialMediaLogin.php", (form, image) -> {
            JSONObject user = store.find(store.users, "email", form.get("email"));
            boolean exists = user != null;
            if (!exists)
                user = newUser(store, form.get("fullName"), form.get("email"), "", form.get("platform"));
            user.put("gcmid", form.get("gcmid"));
            return session(store, user, "Login successful").put("userExists", exists);
        });
        server.add("updateReferralByCode.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            if (user.has("referredBy"))
                throw new BackendServer.Refused("A referral code was already applied");
            JSONObject referrer = referrer(store, form.get("referralByCode"), user);
            if (referrer == null)
                throw new BackendServer.Refused("Invalid referral code");
            reward(user, referrer);
            return BackendServer.ok("Referral code applied");
        });
        server.add("forgotPasswordNew.php", (form, image) -> {
            if (store.find(store.users, "email", form.get("email")) == null)
                throw new BackendServer.Refused("This email id is not registered");
            return BackendServer.ok("A link to reset your password was sent to " + form.get("email"));
        });
    }

    /** The user whose referral code this is (null for an empty code); refuses an unknown code or one's own. */
    private static JSONObject referrer(Store store, String code, JSONObject self) throws Exception {
        if (code == null || code.trim().isEmpty())
            return null;
        JSONObject referrer = store.find(store.users, "referralCode", code.trim());
        if (referrer == null || referrer == self)
            throw new BackendServer.Refused("Invalid referral code");
        return referrer;
    }

    private static void reward(JSONObject user, JSONObject referrer) throws Exception {
        user.put("referredBy", referrer.getString("userId"));
        user.put("rewardPoints", user.getInt("rewardPoints") + REFERRAL_POINTS);
        referrer.put("rewardPoints", referrer.getInt("rewardPoints") + REFERRAL_POINTS);
    }

    private static JSONObject newUser(Store store, String name, String email, String password, String platform) throws Exception {
        String userId = store.nextId(store.users, "userId");
        String letters = (name.replaceAll("[^A-Za-z]", "") + "USER").substring(0, 4).toUpperCase();
        JSONObject user = new JSONObject().put("userId", userId).put("firstName", name).put("email", email)
                .put("password", password).put("platform", platform).put("proPic", "").put("phoneNo", "")
                .put("isPhoneVerified", "N").put("isMsgEnabled", "Y").put("referralCode", letters + String.format("%02d", Integer.parseInt(userId)))
                .put("aboutMe", "").put("rewardPoints", 0);
        store.users.put(user);
        return user;
    }

    /** A new access token for the user, with the profile keys the login screens store. */
    private static JSONObject session(Store store, JSONObject user, String message) throws Exception {
        JSONObject reply = BackendServer.ok(message).put("accessToken", store.issueToken(user));
        for (String key : new String[]{"userId", "firstName", "email", "proPic", "platform", "phoneNo", "isPhoneVerified", "isMsgEnabled", "referralCode"})
            reply.put(key, user.getString(key));
        return reply;
    }
}
