/*
 * Receives GCM downstream messages and hands each message bundle, with this service as context, to
 * BasePushNotifications.handleRemoteNotification; the sender argument is not used.
 */
package com.eltanix.bf_notification_google;

import android.os.Bundle;

import com.eltanix.bf_notification.BasePushNotifications;
import com.google.android.gms.gcm.GcmListenerService;

public class PushNotificationListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle messageBundle)
    {
        BasePushNotifications.handleRemoteNotification(this, messageBundle);
    }
}
