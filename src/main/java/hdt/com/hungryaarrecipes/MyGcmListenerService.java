/*
 * Receives GCM push messages, parses the JSON in the bundle's "message" entry and acts on its
 * integer "type". Depending on the type, it either broadcasts to an in-app screen marked open in
 * Constants or posts a system notification. onMessageReceived rereads the user's preferences on
 * each message and gates most types on login state, the target user id and a per-type opt-out
 * flag. The send*Notification helpers then fetch an optional image, build a PendingIntent into the
 * matching activity and post under a fixed id per kind, so a newer notification of one kind
 * replaces the older one. Types 4 and 10 pass no gate at all.
 */
package hdt.com.hungryaarrecipes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;

import hdt.com.hungryaarrecipes.message.MessageDetails;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.URLS;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Accent colour handed to setColor on every notification built in this class; it is public and
     * not final, so a change made elsewhere applies to the next notification posted.
     */
    public static int NoticationColor = 13369344 ;
    /**
     * These fields are overwritten at the start of each onMessageReceived call and carry nothing
     * from one message to the next.
     */
    SharedPreferences sharedpreferences;
    Boolean isLoggedIn,isPromoRequired, isMessageNotify,isFollowerNotify,isCommentsNotify;
    String myUserId;
    @Override
    public void onMessageReceived(String from, Bundle data) {
       
        // The payload is a JSON string; this raw string is also what gets forwarded unchanged in
        // the broadcasts to the message screens.
        String message = data.getString("message");
        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG,"message: "+message);
        // Preferences are reread per message, so a settings change or logout takes effect on the
        // next push. Opt-out flags default to true and loggedIn to false, so on a fresh install
        // only types 0, 4 and 10 reach the user.
        sharedpreferences = getSharedPreferences("HungrYaarRecipesPrefs", MODE_PRIVATE);
        isLoggedIn = sharedpreferences.getBoolean("loggedIn", false);
        isPromoRequired = sharedpreferences.getBoolean("isPromotionalNotify",true);
        isMessageNotify = sharedpreferences.getBoolean("isMsgNotify",true);
        isFollowerNotify = sharedpreferences.getBoolean("isFollowerNotify",true);
        isCommentsNotify = sharedpreferences.getBoolean("isCommentNotify",true);
        // Empty when no user is stored; compared case-insensitively with the recipient ids below.
        myUserId          = sharedpreferences.getString("userId","")   ;

        JSONObject  jObjGcm;
        String gcmText, description,targetId;
        try {

            JSONObject jObj = new JSONObject(message);
            // getInt throws JSONException if "type" is missing or not numeric, which drops the
            // whole message through the catch below. A type other than 0 to 4 or 10 matches no
            // case and is ignored silently.
            int gcmType = jObj.getInt("type");
            
            switch (gcmType){
                case 0:
                    // Promotions depend only on the promotional opt-out, not on login. As with
                    // every getString here, a missing key throws and aborts the message, while a
                    // JSON null comes back as the string "null".
                    if(isPromoRequired) {
                        jObjGcm = jObj.getJSONObject("gcmNotification");
                        gcmText = jObjGcm.getString("notification");
                        description = jObjGcm.getString("description");
                        String sample_url = jObjGcm.getString("imagePath");
                        targetId = jObjGcm.getString("targetId");
                        String name = jObjGcm.getString("urlHeading");
                        sendNotification(description, gcmText, sample_url, targetId, name);
                    }
                    break;
                case 1:
                    //Message between users
                    if(isLoggedIn) {
                        jObjGcm = jObj.getJSONObject("gcmNotification");
                        Log.e(Constants.TAG,"jObjMsg: "+ jObjGcm.toString());
                        String userFromName = jObjGcm.getString("userFromName");
                        String proPic = jObjGcm.getString("proPic");
                        String userFrom = jObjGcm.getString("Userfrom");
                        String userTo = jObjGcm.getString("Userto");
                        String messageText = jObjGcm.getString("Usermessage");

                        // Only messages addressed to the stored user are handled. The screen flags
                        // are tested in this order, so if both the details and list screens are
                        // flagged, only details gets the broadcast. A system notification is
                        // posted only when none of the three screens is open and message
                        // notifications are enabled.
                        if (myUserId.equalsIgnoreCase(userTo)) {
                            if (Constants.IS_MSG_DETAILS_SCREEN_OPEN) {
                                Intent intent = new Intent("messageDetails");
                                Log.e(Constants.TAG,"IS_MSG_DETAILS_SCREEN_OPEN msg: "+message);
                                intent.putExtra("message", message);
                                sendBroadcast(intent);
                            } else if (Constants.IS_MSG_LIST_SCREEN_OPEN) {
                                Intent intent = new Intent("messageList");
                                Log.e(Constants.TAG,"IS_MSG_LIST_SCREEN_OPEN msg: "+message);
                                intent.putExtra("message", message);
                                sendBroadcast(intent);
                            } else if (Constants.IS_LANDING_SCREEN_OPEN) {
                                // The landing screen receives just a marker extra, not the message
                                // itself.
                                Intent intent = new Intent("landingScreen");
                                Log.e(Constants.TAG,"IS_LANDING_SCREEN_OPEN msg: "+message);
                                intent.putExtra("flag", "fromMessage");
                                sendBroadcast(intent);
                            } else {
                                if(isMessageNotify) {
                                    // Argument order maps the sender id to the intent's userId,
                                    // the text to the body, the sender's name to the title and
                                    // proPic to the large icon.
                                    sendMessageNotification(userFrom, messageText, userFromName, proPic);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    //"FOLLOWER"
                    if(isLoggedIn) {
                        jObjGcm = jObj.getJSONObject("gcmNotification");
                        gcmText = jObjGcm.getString("notification");
                        description = jObjGcm.getString("description");
                        String sample_url = jObjGcm.getString("imagePath");
                        targetId = jObjGcm.getString("targetId");
                        String name = jObjGcm.getString("targetFirstName");
                        String targetUserEmail = jObjGcm.getString("targetUserEmail");
                        String showToUserId = jObjGcm.getString("showToUserId");
                        // Follower and comment pushes name their recipient in showToUserId. They
                        // use the same screen-or-notification fallback as messages, but only the
                        // landing screen is ever signalled.
                        if (showToUserId.equalsIgnoreCase(myUserId)) {
                            if (Constants.IS_LANDING_SCREEN_OPEN) {
                                Intent intent = new Intent("landingScreen");
                                intent.putExtra("flag", "fromNotification");
                                sendBroadcast(intent);
                            } else {
                                if(isFollowerNotify) {
                                    sendFollowerNotification(targetId, gcmText, sample_url, name, targetUserEmail);
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    //Comment
                    if(isLoggedIn) {
                        jObjGcm = jObj.getJSONObject("gcmNotification");
                        gcmText = jObjGcm.getString("notification");
                        description = jObjGcm.getString("description");
                        String sample_url = jObjGcm.getString("imagePath");
                        targetId = jObjGcm.getString("targetId");
                        String showToUserId = jObjGcm.getString("showToUserId");
                        String urlHeading = jObjGcm.getString("urlHeading");

                        if (showToUserId.equalsIgnoreCase(myUserId)) {
                            if (Constants.IS_LANDING_SCREEN_OPEN) {
                                Intent intent = new Intent("landingScreen");
                                intent.putExtra("flag", "fromNotification");
                                sendBroadcast(intent);
                            } else {
                                if(isCommentsNotify) {
                                    sendCommentsNotification(targetId, gcmText, sample_url, urlHeading);
                                }
                            }
                        }
                    }
                    break;
                case 10:
                // Types 4 and 10 share one path with no login or preference check; gcmType is
                // forwarded as an intent extra so the two stay distinguishable.
                case 4:
                    jObjGcm = jObj.getJSONObject("gcmNotification");
                    gcmText = jObjGcm.getString("notification");
                    description = jObjGcm.getString("description");
                    String sample_url = jObjGcm.getString("imagePath");
                    targetId = jObjGcm.getString("targetId");
                    sendPromoNotification(description, gcmText, sample_url, targetId,gcmType);
                    break;
            }
        } catch (JSONException e) {
            // Any missing or mistyped field ends handling of this message with only a log line;
            // nothing is posted and nothing is retried.
            Log.e(Constants.TAG,"jsonExc"+e.getMessage());
        }
    }
    

    /**
     * Builds a custom-layout notification that opens Recipe on the details tab (fragmentPos 0).
     * Comment notifications also target Recipe, with their own request code 13, so each keeps its
     * own PendingIntent and extras.
     */
    private void sendNotification(String description, String gcmText, String sample_url, String targetId, String name) {

        Intent recipeIntent = new Intent(MyGcmListenerService.this, Recipe.class);
        recipeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        recipeIntent.putExtra("recipeId", targetId);
        recipeIntent.putExtra("recipeName", name);
        recipeIntent.putExtra("fromNotification", true);
        recipeIntent.putExtra("fragmentPos", 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, recipeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Time text for the custom layouts, e.g. 15:07 becomes "3:07 PM"; uppercasing gives the
        // same AM/PM form even where the locale prints it in lower case.
        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
        String formattedDate = df.format(new Date()).toUpperCase();

        // The collapsed layout holds only title and time; the downloaded image goes into the
        // expanded layout alone.
        RemoteViews collapseView = new RemoteViews(getPackageName(), R.layout.gcm_notification_custom_collapsed);
        collapseView.setTextViewText(R.id.notificationTitleTV, gcmText);
        collapseView.setTextViewText(R.id.notificationTimeTV, formattedDate);

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.gcm_notification_custom);
        expandedView.setTextViewText(R.id.notificationTitleTV, gcmText);
        expandedView.setTextViewText(R.id.notificationTimeTV, formattedDate);
        Bitmap bm = null;
        // The image is fetched with no check on sample_url and synchronously, so posting waits for
        // the download. On IOException, or if the bytes can't be decoded, bm stays null and the
        // image view is given null.
        try {
            URL imageUrl = new URL(URLS.IMAGE_BASE_URL + sample_url);
            InputStream is = (InputStream) imageUrl.getContent();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        expandedView.setImageViewBitmap(R.id.notificationImg,bm);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyGcmListenerService.this).setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri).setColor(NoticationColor)
                        .setContentIntent(pendingIntent)
                        .setCustomBigContentView(expandedView)
                        .setContent(collapseView);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is shared by every type-0 notification, so a new promotion replaces the one before
        // it.
        mNotifyMgr.notify(0, mBuilder.build());

    }
    /**
     * Posts under id 11, so only the newest incoming chat message stays in the tray. Tapping opens
     * MessageDetails for the sender. With request code 0 and FLAG_UPDATE_CURRENT, a newer message
     * rewrites the extras of the pending intent already held by the tray.
     */
    private void sendMessageNotification(String targetId, String gcmText, String title, String sample_url) {

        Intent recipeIntent = new Intent(MyGcmListenerService.this, MessageDetails.class);
        recipeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        recipeIntent.putExtra("fromNotification", true);
        recipeIntent.putExtra("userId", targetId);
        recipeIntent.putExtra("userFromName", title);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, recipeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle shows the full message once expanded, while setContentText gives the
        // collapsed one-line body.
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.setBigContentTitle(title);
        s.bigText(gcmText);

        Bitmap bm = null;
        // An empty or "null" picture path uses the bundled default_pic and skips the download. A
        // failed download leaves bm null, so the notification then has no large icon.
        if(!sample_url.equals("") && !sample_url.equals("null")) {
            try {
                URL imageUrl = new URL(URLS.IMAGE_BASE_URL + sample_url);
                InputStream is = (InputStream)imageUrl.getContent();
                bm = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG,"sendMessage exception: "+e.getMessage());
                e.printStackTrace();
            }
        }else {
            bm = BitmapFactory.decodeResource(getResources(), R.mipmap.default_pic);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyGcmListenerService.this)
                        .setLargeIcon(bm)
                        .setSmallIcon(getNotificationIcon())
                        .setStyle(s)
                        .setContentTitle(title)
                        .setContentText(gcmText).setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(11, mBuilder.build());

    }
    /**
     * Posts under id 12 with a fixed title. Tapping opens AuthorDetails on fragmentPos 0 for the
     * author in targetId, passing name and email along. Image handling matches the message
     * notification.
     */
    private void sendFollowerNotification(String targetId, String gcmText, String sample_url, String name, String targetUserEmail) {
        Bitmap bm = null ;
        if(!sample_url.equals("") && !sample_url.equals("null")) {
            try {
                URL imageUrl = new URL(URLS.IMAGE_BASE_URL + sample_url);
                InputStream is = (InputStream)imageUrl.getContent();
                bm = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG,"sendFollowerNotification exception: "+e.getMessage());
            }
        }else {
            bm = BitmapFactory.decodeResource(getResources(), R.mipmap.default_pic);
        }

        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.setBigContentTitle("Hungryaar");
        s.bigText(gcmText);

        Intent followIntent = new Intent(MyGcmListenerService.this, AuthorDetails.class);
        followIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        followIntent.putExtra("fromNotification", true);
        followIntent.putExtra("authorId", targetId);
        followIntent.putExtra("authorName", name);
        followIntent.putExtra("fragmentPos", 0);
        followIntent.putExtra("email", targetUserEmail);
        // Request code 0 is reused, but the target component differs from the Recipe and
        // MessageDetails intents, so Intent.filterEquals keeps these PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, followIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyGcmListenerService.this).setLargeIcon(bm)
                        .setSmallIcon(getNotificationIcon())
                        .setContentText(gcmText)
                        .setContentTitle("Hungryaar")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setColor(NoticationColor)
                        .setStyle(s)
                        .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(12, mBuilder.build());

    }
    /**
     * Posts under id 13 and downloads the image the same way as the follower notification.
     */
    private void sendCommentsNotification(String targetId, String gcmText, String sample_url, String urlHeading) {
        Bitmap bm = null;
        if(!sample_url.equals("") && !sample_url.equals("null")) {
            try {
                URL imageUrl = new URL(URLS.IMAGE_BASE_URL + sample_url);
                InputStream is = (InputStream)imageUrl.getContent();
                bm = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG,"sendFollowerNotification exception: "+e.getMessage());
            }
        }else {
            bm = BitmapFactory.decodeResource(getResources(), R.mipmap.default_pic);
        }

        Intent recipeIntent = new Intent(MyGcmListenerService.this, Recipe.class);
        recipeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        recipeIntent.putExtra("recipeId", targetId);
        recipeIntent.putExtra("recipeName", urlHeading);
        recipeIntent.putExtra("fromNotification", true);
        // Recipe.onCreate maps fragmentPos 1 to the reviews fragment, so this notification opens
        // on the reviews rather than the details.
        recipeIntent.putExtra("fragmentPos", 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 13, recipeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.setBigContentTitle("Hungryaar");
        s.bigText(gcmText);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyGcmListenerService.this).setLargeIcon(bm)
                        .setSmallIcon(getNotificationIcon())
                        .setContentText(gcmText)
                        .setContentTitle("Hungryaar")
                        .setStyle(s)
                        .setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(13, mBuilder.build());

    }

    /**
     * Used for types 4 and 10. message receives the push's description and title its notification
     * text. Every field is copied into LandingScreen extras, together with a fixed fragmentPos
     * value.
     */
    private void sendPromoNotification(String message, String title, String sample_url, String targetId, int gcmType) {

        Intent promoIntent = new Intent(MyGcmListenerService.this, LandingScreen.class);
        promoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        promoIntent.putExtra("fragmentPos", 100587);
        promoIntent.putExtra("message", message);
        promoIntent.putExtra("title", title);
        promoIntent.putExtra("sample_url", sample_url);
        promoIntent.putExtra("targetId", targetId);
        promoIntent.putExtra("gcmType", gcmType);
        // A distinct action on each call makes this Intent unequal under Intent.filterEquals, so
        // each promo gets a fresh PendingIntent instead of updating the one with request code 0.
        promoIntent.setAction(Long.toString(System.currentTimeMillis()));

        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
        String formattedDate = df.format(new Date()).toUpperCase();

        RemoteViews collapseView = new RemoteViews(getPackageName(), R.layout.gcm_notification_custom_collapsed);
        collapseView.setTextViewText(R.id.notificationTitleTV, title);
        collapseView.setTextViewText(R.id.notificationTimeTV, formattedDate);

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.gcm_notification_custom);
        expandedView.setTextViewText(R.id.notificationTitleTV, title);
        expandedView.setTextViewText(R.id.notificationTimeTV, formattedDate);

        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, promoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bm = null;
        // Same unguarded synchronous download as in sendNotification; on failure the expanded view
        // gets a null image.
        try {
            URL imageUrl = new URL(URLS.IMAGE_BASE_URL + sample_url);
            InputStream is = (InputStream) imageUrl.getContent();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        expandedView.setImageViewBitmap(R.id.notificationImg, bm);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyGcmListenerService.this).setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri).setColor(NoticationColor)
                        .setContentIntent(pendingIntent)
                        .setContent(collapseView)
                        .setCustomBigContentView(expandedView);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 15 is shared by types 4 and 10, so a push of either type replaces the other.
        mNotifyMgr.notify(15, mBuilder.build());

    }

    /**
     * Picks the small icon: notificationlogo on API 21 (Lollipop) and later, the launcher icon on
     * older devices.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.notificationlogo : R.mipmap.ic_launcher;
    }
}
