// Stand-in for the Facebook SDK's LoginManager: a login always succeeds; on the main thread the
// registered callback gets a LoginResult whose AccessToken (derived from the configured email,
// system property stub.facebook.email) also becomes the current token until logOut().
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.UUID;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String email = System.getProperty("stub.facebook.email", "facebook.user@example.com");
        final AccessToken token = new AccessToken(
                "fb-" + UUID.nameUUIDFromBytes(email.getBytes(Charset.forName("UTF-8"))));
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
