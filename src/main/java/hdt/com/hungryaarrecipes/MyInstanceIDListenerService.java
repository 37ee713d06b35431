package hdt.com.hungryaarrecipes;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * When the instance ID token is refreshed, the new token is sent again through the GCM
     * registration of LoginIntentService (platformCode 4: as a guest's, with no login result).
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, LoginIntentService.class).putExtra("platformCode", 4);
        startService(intent);
    }
}
