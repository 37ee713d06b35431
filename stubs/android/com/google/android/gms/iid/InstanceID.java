// Stand-in for Google Play services' InstanceID: tokens are derived from the app's package name,
// the sender and the scope, so the same app always gets the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public final class InstanceID {

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String seed = packageName + ":" + authorizedEntity + ":" + scope;
        return "iid-" + UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")));
    }
}
