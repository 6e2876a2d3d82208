/*
 * Reacts to an instance ID token refresh by starting PushNotificationRegistrationIntentService,
 * which fetches a new token and broadcasts it locally.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushNotificationIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, PushNotificationRegistrationIntentService.class);
        startService(intent);
    }
}
