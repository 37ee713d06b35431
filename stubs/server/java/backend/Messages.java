package backend;

/** Messages: conversations, chat history, sending, marking read. */
class Messages {

    static void register(BackendServer server) {
    }
}
