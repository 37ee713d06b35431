package backend;

/** My recipes: upload and edit (multipart), my uploads with their status filter, my recipe's details. */
class MyRecipes {

    static void register(BackendServer server) {
    }
}
