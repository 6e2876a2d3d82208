/*
 * Google Play Services backend for BasePushNotifications, identified by push type "google". Tokens
 * are produced by PushNotificationRegistrationIntentService, and the cached token is read from the
 * inherited m_pushTokenBroadcastReceiver. registerForRemoteNotifications answers a native handle
 * at once in three cases: Play Services are unavailable, a token is already cached, or another
 * request is pending. Otherwise it stores the handle and starts the service. The GCM sender ID is
 * forwarded to the service's static field and needs to be set before any token request.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_notification.BasePushNotifications;
import com.eltanix.bf_notification.NotificationResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushNotifications extends BasePushNotifications {
    public static final String PUSH_TYPE = "google";
    /**
     * True only when Play Services report SUCCESS; any other status, such as missing or out of
     * date, counts as unavailable.
     */
    public static boolean areRemoteNotificationsAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(ApplicationContext.getMainApplicationInstance());
        return result == ConnectionResult.SUCCESS;
    }
    public PushNotifications() {
        super(PUSH_TYPE, null);
    }
    @Override
    public void setRemoteNotificationsAllowed(boolean allowed)
    {
        super.setRemoteNotificationsAllowed(allowed);
        // Granting permission starts a token fetch before any register call, so a later
        // registerForRemoteNotifications may find a token already cached.
        if (true == allowed)
        {
            // Here we lazily start the service to create an
            // instance id token.
            Intent intent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
            ApplicationContext.getMainApplicationInstance().startService(intent);
        }
    }
    @Override
    public void registerForRemoteNotifications(long handle) {
        // This is read before the availability check, so a cached token is still refused when Play
        // Services are unavailable.
        String pushToken = m_pushTokenBroadcastReceiver.getPushToken();
        if (!areRemoteNotificationsAvailable())
        {
            String errorMessage = "Remote notifications not available.";
            BasePushNotifications.nativeOnPushTokenReceived(null, handle, NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, errorMessage));
        }
        else if (pushToken != null)
        {
            BasePushNotifications.nativeOnPushTokenReceived(pushToken, handle, null);
        }
        else
        {
            // A false return is treated as another request already waiting; this handle gets
            // REQUEST_IN_FLIGHT and no second fetch is started.
            if (false == m_pushTokenBroadcastReceiver.setNativeHandle(handle))
            {
                BasePushNotifications.nativeOnPushTokenReceived(null, handle, NotificationResponse.createPlatformError(NotificationResponse.REQUEST_IN_FLIGHT));
            }
            else
            {
                Intent intent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
                ApplicationContext.getMainApplicationInstance().startService(intent);
            }
        }
    }
    public void setGCMNotificationSenderID(String gcmNotificationSenderID)
    {
        PushNotificationRegistrationIntentService.setGCMNotificationSenderID(gcmNotificationSenderID);
    }
}
