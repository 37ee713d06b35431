/*
 * Gathers static helpers used across the app's screens for a connectivity check, alert, warning
 * and login-prompt dialogs, e-mail validation, MD5 hex hashing, date and relative-time text, guest
 * logout, an external-storage folder and recipe links. The methods do not depend on one another,
 * except that getTime falls back to parseDate when two timestamps fall on different days. The only
 * shared state is the NetworkInfo field that isConnected overwrites on each call. The share and
 * copy helpers build the same link shape from Constants.URLFORMAT, the recipe id and the encoded
 * name.
 */
package hdt.com.hungryaarrecipes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hdt.com.hungryaarrecipes.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    /**
     * Reassigned by every isConnected call and read only inside that method.
     */
    private static NetworkInfo networkInfo;

    private Utils() {

    }

    ///// Checks whether internet connection is present or not. Return boolean value
    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false; a network that exists but is not yet connected also gives false.
        networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static AlertDialog.Builder createSimpleAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title skips setTitle, so the dialog shows only the message; a null title is not
        // equal to "" and is passed to setTitle as is.
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset; ASCII input hashes the same everywhere.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into the range 0 to 255 before hex
                // conversion, and the loop pads single digits, so byte 0x0A becomes "0a" and a
                // successful result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case callers receive an empty string
        // rather than null.
        return "";
    }

    public static void logout(Activity activity) {
        // Overwrites every session key with guest values. commit() writes synchronously, so the
        // values are stored before the caller opens the home page.
        SharedPreferences.Editor loginEditor = activity.getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE).edit();
        loginEditor.putBoolean("loggedIn", false);
        loginEditor.putString("accessToken", "GUEST9087654312");
        loginEditor.putString("username", "GUEST");
        loginEditor.putString("email", "");
        loginEditor.putString("firstName", "GUEST");
        loginEditor.putString("lastName", "");
        loginEditor.putInt("loggedInAs", 0);
        loginEditor.putBoolean("isVeg", false);
        loginEditor.putBoolean("isNonVeg", false);
        loginEditor.putString("proPic", "");
        loginEditor.putString("userId", "");
        loginEditor.commit();
    }

    /**
     * Returns the HungryaarRecipes folder under external storage, creating it if it is missing. It
     * returns null when the storage root is not writable, so callers must handle null.
     */
    public static File appFolderCheckandCreate() {
        File appTmpPath = null;
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File sdPath = new File(extStorageDirectory);
        if (sdPath.canWrite()) {
            String path = extStorageDirectory + "/HungryaarRecipes";
            appTmpPath = new File(path);
            if (!appTmpPath.exists()) {
                appTmpPath.mkdirs();
            }
        } else {
            appTmpPath = null;
            Log.d(Constants.TAG, "cannot create directory");
        }
        return appTmpPath;
    }

    /**
     * Returns null when dateStr does not fit the input pattern. Otherwise it reformats the date as
     * day, short month name, year and 12-hour time with an AM/PM marker, using the default locale
     * and time zone.
     */
    public static String parseDate(String dateStr) {
        String date;
        String expectedPattern = "yyyy-MM-dd HH:mm:SS";
        SimpleDateFormat formatter = new SimpleDateFormat(expectedPattern);
        Date d;
        try {
            d = formatter.parse(dateStr);
        } catch (ParseException e) {
            // A null return here passes straight through getTime's different-day branch to its
            // caller.
            return null;
        }
        formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        date = formatter.format(d);
        return date;
    }


    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        // Cancels the notification posted under this id without a tag.
        nMgr.cancel(notifyId);
    }

    /**
     * Shows the dialog immediately and returns its OK view, with the Dialog stored as that view's
     * tag. No click listener is set here, so the caller must attach one and take the dialog from
     * getTag() to dismiss it.
     */
    public static TextView warningAlertDialog(final Context context, String information) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);

        // Both fonts are loaded from assets anew on every call.
        Typeface typefaceR = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        Typeface typefaceB = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");

        TextView title = (TextView) dialog.findViewById(R.id.warningInfoTV);
        title.setTypeface(typefaceB);

        TextView alertMsgTV = (TextView) dialog.findViewById(R.id.alertMsgTV);
        alertMsgTV.setTypeface(typefaceR);

        TextView okBtn = (TextView) dialog.findViewById(R.id.okayBtn);
        okBtn.setTypeface(typefaceR);

        // Html.fromHtml lets callers pass markup such as <br> line breaks inside the message.
        alertMsgTV.setText(Html.fromHtml(information));
        okBtn.setTag(dialog);

        dialog.show();

        return okBtn;
    }

    /**
     * Unlike warningAlertDialog, this method takes its fonts from the caller and wires both
     * buttons itself; activityCode is passed unchanged to Activity_Start.loginNoClear.
     */
    public static void loginAlertDialog(final Activity context, final int activityCode, Typeface typefaceR, Typeface typefaceB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);

        TextView alertMsgTV = (TextView) dialog.findViewById(R.id.loginInfoTV);
        alertMsgTV.setTypeface(typefaceR);

        Button loginBtn = (Button) dialog.findViewById(R.id.loginBtn);
        loginBtn.setTypeface(typefaceB);

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setTypeface(typefaceB);

        alertMsgTV.setText(Html.fromHtml("You are not logged in.<br> Please login!"));

        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Activity_Start.loginNoClear(context, activityCode);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Expects each string as a date, one space, then HH:mm:ss; input without a space throws
     * ArrayIndexOutOfBoundsException. Same-day pairs give relative text for time1 minus time2, so
     * time1 should be the later time. Pairs on different days return parseDate(time2).
     */
    public static String getTime(String time1, String time2) {
        String sameDay;
        String diffDay;
        String[] str1 = time1.split(" ");
        String[] str2 = time2.split(" ");
        String sTime1 = str1[1];
        String sTime2 = str2[1];
        if (str1[0].equals(str2[0])) {
            sameDay = sTime1;
            diffDay = sTime2;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date1 = format.parse(sameDay);
                Date date2 = format.parse(diffDay);
                // For example, 14:30:00 minus 12:05:00 is 8,700,000 ms, which is 145 minutes and a
                // truncated 2 hours, giving "2 hours ago". A gap under a minute, or a negative gap
                // when time2 is later, gives "Just Now".
                long mills = date1.getTime() - date2.getTime();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(mills);
                long hours = TimeUnit.MILLISECONDS.toHours(mills);
                if (minutes < 1) {
                    return "Just Now";
                } else if (hours < 1) {
                    return minutes + " minutes ago";
                } else if (hours == 1) {
                    return hours + " hour ago";
                } else {
                    return hours + " hours ago";
                }
            } catch (ParseException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Utils: getTime ParseException " + e.getMessage());
                }
                e.printStackTrace();
            }
        } else {
            diffDay = parseDate(time2);
            return diffDay;
        }
        // Reached only after a parse failure on the same-day branch.
        return "";
    }

    public static void shareRecipe(Activity context, String recipeId, String recipeName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "Hungryaar - " + recipeName);
        try {
            // URLEncoder turns spaces into "+", which replace then turns into "-"; for example,
            // "Paneer Tikka" becomes Paneer-Tikka and the link ends with the id, a dash, then
            // Paneer-Tikka.
            String encodeURL = URLEncoder.encode(recipeName, "UTF-8").replace("+", "-");
            share.putExtra(Intent.EXTRA_TEXT, "Hungryaar Recipes - " + recipeName + " " + Constants.URLFORMAT + recipeId + "-" + encodeURL);
        } catch (UnsupportedEncodingException e) {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "Cannot share this recipe. Please try again after some time");
            }
        }
        // Wrapping the intent in a chooser makes the system show the app picker each time instead
        // of using a default app.
        context.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void copyRecipeLink(Activity context, String recipeName, String recipeId) {
        try {
            // Builds the same link as shareRecipe, without the leading name text. The parameters
            // here are name then id, the reverse of shareRecipe's order.
            String encodeURL = URLEncoder.encode(recipeName, "UTF-8").replace("+", "-");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", Constants.URLFORMAT + recipeId + "-" + encodeURL);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Recipe link copied", Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "Cannot copy this recipe. Please try again after some time");
            }
        }
    }

}
