/*
 * Exercises messaging end to end against the backend that Phone.boot starts: the conversation
 * list, a chat thread with sending, the partner's profile and follow lists, push-token
 * registration, and incoming pushes. Tests log in through the Login form, then step into each
 * started screen with Phone.follow and tap views within it. Lists are measured and laid out by
 * hand so their rows exist and can be read through small helpers. Server state is read and edited
 * directly through server.store, and pushes are fed to the GCM listener service with notifications
 * read back from the shadow NotificationManager.
 */
package hdt.com.hungryaarrecipes;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import backend.BackendServer;
import hdt.com.hungryaarrecipes.fragment.LoginFragment;
import hdt.com.hungryaarrecipes.fragment.UsersFollowersListFragment;
import hdt.com.hungryaarrecipes.fragment.UsersFollowingListFragment;
import hdt.com.hungryaarrecipes.message.MessageDetails;
import hdt.com.hungryaarrecipes.message.MessageFragment;
import hdt.com.hungryaarrecipes.message.UserDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private BackendServer server;

    @Before
    public void boot() throws Exception {
        // Each test gets a fresh server, while the content handler factory below lives for the
        // whole JVM.
        server = Phone.boot();
        // as on Android, URL.getContent() of a picture is its stream (the JDK would hand an AWT image source)
        try {
            // URLConnection accepts the factory only once per JVM and throws an Error on any later
            // call, hence the catch.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // one factory per JVM: set by an earlier test
        }
    }

    /** Logs Asha in through the Login screen; the home page is started, not yet shown. */
    private static void logInAsha() throws Exception {
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        Phone.type(login, R.id.emailET, "asha@example.com");
        Phone.type(login, R.id.pwdET, "secret123");
        Phone.tap(login, R.id.loginBtn);
        assertEquals(LandingScreen.class.getName(), Phone.started());
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        TextView view = list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        // Returns null for a hidden view, so a hidden badge can be asserted as null rather than as
        // empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static int statusIcon(RecyclerView list, int row) {
        ImageView icon = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.msgStatusImg);
        // Yields the resource id the status drawable was created from, so it can be compared with
        // R.mipmap values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static Fragment shown(Activity activity) {
        // Reads whichever fragment currently occupies container_frame.
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    private JSONObject message(int index) throws Exception {
        JSONArray messages = server.store.table("messages");
        // A negative index counts back from the end: with six stored messages, -1 reads index 5,
        // the newest.
        return messages.getJSONObject(index < 0 ? messages.length() + index : index);
    }

    @Test
    public void theMessageIconListsEachPartnerWithTheLastMessageAndUnreadCount() throws Exception {
        // Before login, the message icon shows the login fragment instead of the conversation
        // list.
        LandingScreen guestHome = Phone.launch(LandingScreen.class, new Intent().putExtra("fragmentPos", 1));
        Phone.tap(guestHome, R.id.actionMessageLayout);
        assertTrue(shown(guestHome) instanceof LoginFragment);

        logInAsha();
        LandingScreen home = (LandingScreen) Phone.follow();
        Phone.tap(home, R.id.actionMessageLayout);
        assertTrue(shown(home) instanceof MessageFragment);
        RecyclerView conversations = list(home, R.id.latestList);
        // One row per conversation partner, each showing the last message and an unread count.
        assertEquals(2, conversations.getAdapter().getItemCount());
        assertEquals("Vikram Shah", text(conversations, 0, R.id.senderNameTV));
        assertEquals("Mine keep tearing.", text(conversations, 0, R.id.lastMessageTV));
        assertEquals("2", text(conversations, 0, R.id.noOfMessageTV));
        assertEquals("Ravi Kumar", text(conversations, 1, R.id.senderNameTV));
        assertEquals("Yes, it is.", text(conversations, 1, R.id.lastMessageTV));
        // The second conversation has no unread messages, so its badge is hidden.
        assertNull("no unread badge", text(conversations, 1, R.id.noOfMessageTV));
    }

    /** Opens the chat with Vikram from the message list, as Asha. */
    private MessageDetails openChatWithVikram() throws Exception {
        logInAsha();
        LandingScreen home = (LandingScreen) Phone.follow();
        Phone.tap(home, R.id.actionMessageLayout);
        // The first row's card opens the chat; the list is laid out first so the row exists.
        Phone.tap(list(home, R.id.latestList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageCV));
        return (MessageDetails) Phone.follow();
    }

    @Test
    public void theChatLoadsIsMarkedReadAndSendsWithAWaitingThenSentBubble() throws Exception {
        MessageDetails chat = openChatWithVikram();
        assertEquals("Vikram Shah", ((TextView) chat.findViewById(R.id.toolbarTitleTV)).getText().toString());
        RecyclerView thread = list(chat, R.id.messageDetailsList);
        assertEquals(4, thread.getAdapter().getItemCount());
        assertEquals("Loved your masala dosa recipe!", text(thread, 0, R.id.leftMsgTV));
        assertEquals("Thank you! Try it with coconut chutney.", text(thread, 1, R.id.rightMsgTV));
        // Loading the thread marks the stored message at index 3 as read.
        assertEquals("Y", message(3).getString("isRead"));

        // Text of only spaces must be dropped before sending, leaving both the shown thread and
        // the stored table unchanged.
        int stored = server.store.table("messages").length();
        Phone.type(chat, R.id.chatTextET, "   ");
        Phone.tap(chat, R.id.sendMsgLayout);
        assertEquals(4, thread.getAdapter().getItemCount());
        assertEquals(stored, server.store.table("messages").length());

        Phone.type(chat, R.id.chatTextET, "Soak the rice longer.");
        // The click goes straight to the view and the wait icon is checked before Phone.settle
        // runs; the sent icon appears only after settling.
        chat.findViewById(R.id.sendMsgLayout).performClick();
        // The adapter has grown, so the list is laid out again before row 4 is read.
        thread = list(chat, R.id.messageDetailsList);
        assertEquals("Soak the rice longer.", text(thread, 4, R.id.rightMsgTV));
        assertEquals(R.mipmap.wait, statusIcon(thread, 4));
        Phone.settle();
        assertEquals(R.mipmap.sent, statusIcon(list(chat, R.id.messageDetailsList), 4));
        assertEquals("Soak the rice longer.", message(-1).getString("message"));
        // The new message is stored addressed to user 2, the partner of this chat.
        assertEquals("2", message(-1).getString("userTo"));

        // the partner's profile and follow lists open from the chat
        Phone.tap(chat, R.id.toolbarTitleTV);
        assertTrue(shown(chat) instanceof UserDetailsFragment);
        assertEquals("Vikram Shah's Profile", ((TextView) chat.findViewById(R.id.toolbarTitleTV)).getText().toString());
        Phone.tap(list(chat, R.id.recipeList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followersCountLayout));
        assertTrue(shown(chat) instanceof UsersFollowersListFragment);
        // Going back and settling restores the profile before the following count is tapped.
        chat.onBackPressed();
        Phone.settle();
        Phone.tap(list(chat, R.id.recipeList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followingCountLayout));
        assertTrue(shown(chat) instanceof UsersFollowingListFragment);
    }

    @Test
    public void followingAChatPartnerAfterASecondPageCountsTheFollower() throws Exception {
        // Every stored recipe is given author 4, so that partner's profile has recipes to page
        // through.
        for (int i = 0; i < server.store.recipes.length(); i++)
            server.store.recipes.getJSONObject(i).put("authorId", "4");
        logInAsha();
        LandingScreen home = (LandingScreen) Phone.follow();
        Phone.tap(home, R.id.actionMessageLayout);
        Phone.tap(list(home, R.id.latestList).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.messageCV));
        MessageDetails chat = (MessageDetails) Phone.follow();
        Phone.tap(chat, R.id.toolbarTitleTV);
        // Scrolling far down and settling loads the next page; scrolling back to the top brings
        // the header row into view again, and it is laid out afresh each time.
        list(chat, R.id.recipeList).scrollBy(0, 100000);
        Phone.settle();
        RecyclerView profile = list(chat, R.id.recipeList);
        profile.scrollToPosition(0);
        profile = list(chat, R.id.recipeList);
        Phone.tap(profile.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followLayout));
        // The follow is stored with user 1 as follower of user 4, and the header then shows one
        // follower.
        assertTrue(server.store.has(server.store.follows, "1", "4"));
        assertEquals("1", text(list(chat, R.id.recipeList), 0, R.id.noOfFollowersTV));
    }

    @Test
    public void aRefusedMessageLeavesNoWaitingBubble() throws Exception {
        logInAsha();
        // Opens a chat with user 3 directly through its intent extras rather than through the
        // list.
        MessageDetails chat = Phone.launch(MessageDetails.class, new Intent().putExtra("userId", "3")
                .putExtra("userFromName", "Meera Iyer").putExtra("fromNotification", false));
        Phone.type(chat, R.id.chatTextET, "Hello Meera");
        Phone.tap(chat, R.id.sendMsgLayout);
        // The server's refusal is shown as a warning, and the bubble added before sending is
        // removed again.
        assertEquals("Meera Iyer does not accept messages", Phone.warning());
        assertEquals(0, chat.<RecyclerView>findViewById(R.id.messageDetailsList).getAdapter().getItemCount());
    }

    @Test
    public void theSignUpTokenReachesTheServer() throws Exception {
        // The device's token is fetched up front so it can be compared with what the server
        // stores.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("0", "GCM", null);
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        Phone.tap(login, R.id.signUpBtn);
        Registration_Page page = (Registration_Page) Phone.follow();
        Phone.type(page, R.id.nameET, "Neha Joshi");
        Phone.type(page, R.id.rEmailIdET, "neha@example.com");
        Phone.type(page, R.id.pwdEText, "password1");
        Phone.type(page, R.id.confirmPwdEText, "password1");
        page.findViewById(R.id.checkBox).performClick();
        Phone.tap(page, R.id.registerButton);
        // Registering sends the token as the new user's gcmid instead of recording it as a guest
        // id.
        assertEquals(token, server.store.find(server.store.users, "email", "neha@example.com").getString("gcmid"));
        assertTrue(server.store.guestGcmIds.isEmpty());
    }

    @Test
    public void aTokenRefreshReachesTheServerAndLeavesTheOpenLoginScreenAlone() throws Exception {
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("0", "GCM", null);
        Login login = Phone.launch(Login.class, new Intent().putExtra("fragmentPos", 1));
        // Play services tells the app its token was refreshed
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Phone.settle();
        // A refresh with nobody logged in registers the token exactly once as a guest id.
        assertEquals(java.util.Collections.singletonList(token), server.store.guestGcmIds);
        // The refresh neither closes the open Login screen nor starts another one.
        assertFalse(login.isFinishing());
        assertNull(Phone.started());
    }

    /** Delivers a push as GCM would: the "message" extra holds the JSON the app parses. */
    private static void push(int type, JSONObject notification) throws Exception {
        Bundle data = new Bundle();
        // The type and notification are wrapped into one JSON string under the message extra, and
        // the service is settled after delivery.
        data.putString("message", new JSONObject().put("type", type).put("gcmNotification", notification).toString());
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("0", data);
        Phone.settle();
    }

    /**
     * Only the sender and recipient ids and the text vary; the sender name, picture and timestamp
     * are fixed.
     */
    private static JSONObject chatPush(String from, String to, String text) throws Exception {
        return new JSONObject().put("userFromName", "Vikram Shah").put("proPic", "profile_images/u2.png").put("Userfrom", from)
                .put("Userto", to).put("Usermessage", text).put("sent", "1700002000");
    }

    /**
     * Every field is built from the text and targetId, and each notice is addressed to user 1, the
     * logged-in user.
     */
    private static JSONObject notice(String text, String targetId) throws Exception {
        return new JSONObject().put("notification", text).put("description", "About " + text).put("imagePath", "recipe_images/r" + targetId + ".png")
                .put("targetId", targetId).put("urlHeading", "Recipe " + targetId).put("showToUserId", "1")
                .put("targetFirstName", "Vikram Shah").put("targetUserEmail", "vikram@example.com");
    }

    @Test
    public void pushesReachTheOpenScreen() throws Exception {
        logInAsha();
        LandingScreen home = (LandingScreen) Phone.follow();
        // With the home page open, a chat push and a follow push each raise their icon's count to
        // 1 instead of posting a notification.
        push(1, chatPush("4", "1", "Thanks!"));
        push(2, notice("Vikram follows you", "2"));
        assertEquals("1", ((TextView) home.findViewById(R.id.actionMessageTV)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.notificationTV)).getText().toString());

        Phone.tap(home, R.id.actionMessageLayout);
        // While the conversation list is shown, a push updates the matching row's last message and
        // unread count in place.
        push(1, chatPush("4", "1", "One more question"));
        RecyclerView conversations = list(home, R.id.latestList);
        assertEquals("One more question", text(conversations, 1, R.id.lastMessageTV));
        assertEquals("1", text(conversations, 1, R.id.noOfMessageTV));

        Phone.tap(conversations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageCV));
        MessageDetails chat = (MessageDetails) Phone.follow();
        // A push from the partner of the open chat is appended to its thread as a left-hand
        // bubble, and no notification 11 is posted.
        push(1, chatPush("2", "1", "Got it, thanks"));
        RecyclerView thread = list(chat, R.id.messageDetailsList);
        assertEquals(5, thread.getAdapter().getItemCount());
        assertEquals("Got it, thanks", text(thread, 4, R.id.leftMsgTV));
        assertNull(shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11));
    }

    /**
     * Reads the posted notification with the given id and returns the intent its tap would start.
     */
    private static Intent tapOpens(int notificationId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(notificationId);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushesWithNoScreenOpenPostNotificationsThatOpenTheirScreen() throws Exception {
        // The home page is started but never followed, so no screen receives these pushes and each
        // one posts a notification.
        logInAsha();
        push(0, notice("Try this dosa", "1"));
        push(3, notice("Vikram reviewed your poha", "3"));
        push(2, notice("Vikram follows you", "2"));
        push(4, notice("Weekend offer", "9"));
        push(1, chatPush("2", "1", "Are you there?"));

        Intent promo = tapOpens(0), comment = tapOpens(13), follower = tapOpens(12), offer = tapOpens(15), chat = tapOpens(11);
        assertEquals(Recipe.class.getName(), promo.getComponent().getClassName());
        assertEquals("1", promo.getStringExtra("recipeId"));
        assertEquals(0, promo.getIntExtra("fragmentPos", -1));
        assertEquals("3", comment.getStringExtra("recipeId"));
        assertEquals(1, comment.getIntExtra("fragmentPos", -1));
        assertEquals(AuthorDetails.class.getName(), follower.getComponent().getClassName());
        assertEquals("2", follower.getStringExtra("authorId"));
        assertEquals("vikram@example.com", follower.getStringExtra("email"));
        assertEquals(LandingScreen.class.getName(), offer.getComponent().getClassName());
        assertEquals(100587, offer.getIntExtra("fragmentPos", 0));
        assertEquals("9", offer.getStringExtra("targetId"));
        assertEquals(4, offer.getIntExtra("gcmType", 0));

        // tapping the message notification opens the chat with its sender
        MessageDetails opened = Phone.launch(MessageDetails.class, chat);
        assertTrue(opened.getIntent().getBooleanExtra("fromNotification", false));
        assertEquals("Vikram Shah", ((TextView) opened.findViewById(R.id.toolbarTitleTV)).getText().toString());
        assertEquals(4, list(opened, R.id.messageDetailsList).getAdapter().getItemCount());
    }

    @Test
    public void aPushForAnotherUserIsIgnored() throws Exception {
        logInAsha();
        // Both pushes are addressed to user 3 while user 1 is logged in, so no notification is
        // posted and the home message badge stays empty.
        push(1, chatPush("2", "3", "Hi Meera"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        LandingScreen home = (LandingScreen) Phone.follow();
        push(1, chatPush("2", "3", "Hi again"));
        assertEquals("", ((TextView) home.findViewById(R.id.actionMessageTV)).getText().toString());
    }
}
