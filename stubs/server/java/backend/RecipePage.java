package backend;

/** The recipe screen's endpoints: details, favourites, ratings, reviews and replies, recipe status. */
class RecipePage {

    static void register(BackendServer server) {
    }
}
