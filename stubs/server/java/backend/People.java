package backend;

/** Authors and people: authors list, author profile, follow and unfollow, followers, following, archives. */
class People {

    static void register(BackendServer server) {
    }
}
