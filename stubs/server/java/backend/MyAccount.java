package backend;

/** My account: profile, photo, about me, password, phone verification, message setting, referral code, rewards, earning rules, address. */
class MyAccount {

    static void register(BackendServer server) {
    }
}
