package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/** My account: profile, photo, about me, password, phone verification, message setting, referral code, rewards, earning rules, address. */
class MyAccount {

    private static final Random CODES = new Random();

    static void register(BackendServer server) {
        Store store = server.store;
        server.add("getMyProfile.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            String userId = user.getString("userId");
            int recipes = 0;
            for (int i = 0; i < store.recipes.length(); i++)
                if (store.recipes.getJSONObject(i).getString("authorId").equals(userId)
                        && store.recipes.getJSONObject(i).getString("status").equals("Published"))
                    recipes++;
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"userId", "firstName", "email", "aboutMe", "proPic", "platform"})
                profile.put(key, user.getString(key));
            profile.put("followingCount", String.valueOf(store.count(store.follows, 0, userId)))
                    .put("followerCount", String.valueOf(store.count(store.follows, 1, userId)))
                    .put("recipeCount", String.valueOf(recipes))
                    .put("rewardPoints", String.valueOf(user.getInt("rewardPoints")));
            return BackendServer.ok("Success").put("profile", profile);
        });
        server.add("uploadProfilePic.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            if (image == null || image.length == 0)
                throw new BackendServer.Refused("Please choose a picture");
            int version = user.optInt("picVersion") + 1;
            String path = "profile_images/u" + user.getString("userId") + "_" + version + ".jpg";
            store.putImage(path, image);
            user.put("picVersion", version).put("proPic", path);
            return BackendServer.ok("Profile picture uploaded").put("profilePic", path);
        });
        server.add("updateAboutMe.php", (form, image) -> {
            store.requireUser(form).put("aboutMe", form.get("aboutMe"));
            return BackendServer.ok("About me updated");
        });
        server.add("updatePassword.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            if (user.getString("password").isEmpty() || !user.getString("password").equals(form.get("password")))
                throw new BackendServer.Refused("Old password is incorrect");
            user.put("password", form.get("newPassword"));
            return BackendServer.ok("Password changed successfully");
        });
        server.add("sendActivationCode.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONArray codes = store.table("activationCodes");
            String phoneNo = form.get("phoneNo");
            JSONObject issued = store.find(codes, "phoneNo", phoneNo);
            if (issued == null)
                codes.put(issued = new JSONObject().put("phoneNo", phoneNo));
            // the SMS the phone would get says "Your Hungryaar Recipes verification code is <code>"
            issued.put("userId", user.getString("userId")).put("code", String.format("%04d", CODES.nextInt(10000)));
            return BackendServer.ok("Verification code sent to " + phoneNo);
        });
        server.add("verifyPhoneNumber.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONObject issued = store.find(store.table("activationCodes"), "phoneNo", form.get("phoneNo"));
            if (issued == null || !issued.getString("userId").equals(user.getString("userId"))
                    || !issued.getString("code").equals(form.get("activationCode")))
                throw new BackendServer.Refused("Invalid verification code");
            user.put("phoneNo", form.get("phoneNo")).put("isPhoneVerified", "Y");
            return BackendServer.ok("Phone number verified");
        });
        server.add("showMsgStatusUpdate.php", (form, image) -> {
            store.requireUser(form).put("isMsgEnabled", "Y".equals(form.get("showMsgFlag")) ? "Y" : "N");
            return BackendServer.ok("Message setting updated");
        });
        server.add("getMyReferralCode.php", (form, image) ->
                BackendServer.ok("Success").put("referralCode", store.requireUser(form).getString("referralCode")));
        server.add("getRedeemMasterData.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            return BackendServer.ok("Success").put("rewardPoints", String.valueOf(user.getInt("rewardPoints")))
                    .put("data", store.table("rewards"));
        });
        server.add("redeemReward.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONObject reward = store.find(store.table("rewards"), "redeemMasterId", form.get("redeemMasterId"));
            if (reward == null)
                throw new BackendServer.Refused("This reward is no longer available");
            if (!"Y".equals(user.getString("isPhoneVerified")))
                throw new BackendServer.Refused("Please verify your phone number first");
            int cost = reward.getInt("cutOffPoints");
            if (user.getInt("rewardPoints") < cost)
                throw new BackendServer.Refused("You don't have enough points to redeem this reward");
            user.put("rewardPoints", user.getInt("rewardPoints") - cost);
            JSONArray requests = store.table("redeemRequests");
            String requestId = "RR" + (1000 + requests.length() + 1);
            requests.put(new JSONObject().put("redeemRequestId", requestId).put("userId", user.getString("userId"))
                    .put("redeemMasterId", reward.getString("redeemMasterId")).put("points", cost));
            return BackendServer.ok("Reward redeemed").put("redeemRequestId", requestId);
        });
        server.add("getRewardPointsMasterData.php", (form, image) -> {
            store.viewer(form);
            return BackendServer.ok("Success").put("data", store.table("earnRules"));
        });
        server.add("saveAddress.php", (form, image) -> {
            JSONObject user = store.requireUser(form);
            JSONObject address = new JSONObject().put("userId", user.getString("userId"));
            for (String key : new String[]{"name", "phoneNo", "address", "pincode", "landMark", "city", "compName"})
                address.put(key, form.getOrDefault(key, ""));
            store.table("addresses").put(address);
            return BackendServer.ok("Address saved");
        });
    }
}
