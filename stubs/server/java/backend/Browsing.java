package backend;

/** Home and browsing endpoints: trending, categories, search, videos, notifications (and the YouTube statistics call). */
class Browsing {

    static void register(BackendServer server) {
    }
}
