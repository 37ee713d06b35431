// Stand-in for Google Play services' GoogleSignInApi. The sign-in intent carries one account read
// from system properties stub.google.name / stub.google.email; reading it back gives a successful
// result. Silent sign-in is done only when system property stub.google.signedIn is "true";
// otherwise it is not done and its callback gets a failed result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_NAME = "stub.google.name";
    private static final String EXTRA_EMAIL = "stub.google.email";

    public GoogleSignInApi() {
    }

    private static GoogleSignInAccount accountFromSettings() {
        return new GoogleSignInAccount(
                System.getProperty("stub.google.name", "Google User"),
                System.getProperty("stub.google.email", "google.user@example.com"));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInAccount account = accountFromSettings();
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_NAME, account.getDisplayName())
                .putExtra(EXTRA_EMAIL, account.getEmail());
    }

    /** A null or foreign intent (e.g. the user backed out) gives a failed result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !ACTION_SIGN_IN.equals(data.getAction())) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL)));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (Boolean.getBoolean("stub.google.signedIn")) {
            return new OptionalPendingResult<GoogleSignInResult>(
                    new GoogleSignInResult(accountFromSettings()), true);
        }
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(null), false);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }
}
