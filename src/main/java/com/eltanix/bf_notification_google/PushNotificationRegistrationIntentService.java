/*
 * Fetches a GCM instance ID token on the IntentService worker thread and reports the outcome by
 * local broadcast. The sender ID lives in a static field set through setGCMNotificationSenderID,
 * so it has to be set before the service runs; otherwise the result carries a TOKEN_REFRESH_FAILED
 * error instead of a token. onHandleIntent calls getInstanceIDToken, which fills a
 * GetInstanceIdResponse, then puts its token and error into a GET_PUSH_TOKEN_RESPONSE intent sent
 * through LocalBroadcastManager.
 */
package com.eltanix.bf_notification_google;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_notification.NotificationResponse;
import com.google.android.gms.iid.InstanceID;

public class PushNotificationRegistrationIntentService extends IntentService {

    /**
     * Shared by every instance of the service; when it is null or empty, token requests fail
     * without calling getToken.
     */
    private static String m_GCMNotificationSenderID = null;
    private static final String TAG = "PushNotificationRegistrationIntentService";

    public static synchronized void setGCMNotificationSenderID(String gcmNotificationSenderID)
    {
        m_GCMNotificationSenderID = gcmNotificationSenderID;
    }

    /**
     * getInstanceIDToken sets at most one of these two fields, and the other stays null.
     */
    private static class GetInstanceIdResponse
    {
        public PlatformError error;
        public String instanceId;
    }

    private static GetInstanceIdResponse getInstanceIDToken()
    {
        GetInstanceIdResponse response = new GetInstanceIdResponse();

        try {
            if (null != m_GCMNotificationSenderID && false == m_GCMNotificationSenderID.isEmpty()) {
                InstanceID instanceID = InstanceID.getInstance(ApplicationContext.getMainApplicationInstance());
                // getToken blocks while it talks to the network, which suits onHandleIntent
                // running off the main thread; any exception it throws becomes an error in the
                // catch below.
                response.instanceId = instanceID.getToken(m_GCMNotificationSenderID, "GCM", null);
            }
            else
            {
                String errorMessage = "PushNotificationRegistrationIntentService: getGCMNotificationSenderID() is missing null or empty";
                response.error = NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, errorMessage);
            }
        }
        catch (Exception exception)
        {
            String errorMessage = "";
            // When no network type is reported, the message gets a prefix so a connectivity
            // failure can be told apart from other exceptions.
            if (Information.getNetworkTypeAsString() == "none")
            {
                errorMessage = "No network connection: " + exception.toString();
            }
            else
            {
                errorMessage = exception.toString();
            }
            response.error = NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, errorMessage);
        }

        return response;
    }

    public PushNotificationRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GetInstanceIdResponse instanceIDResponse = getInstanceIDToken();
        // Both extras are always put, so a receiver gets a null token on failure and a null error
        // on success.
        Intent instanceIdIntent =
                new Intent("com.eltanix.platform.bf_notification.pushnotifications.GET_PUSH_TOKEN_RESPONSE")
                        .putExtra("com.eltanix.platform.bf_notification..pushnotifications.PUSH_TOKEN", instanceIDResponse.instanceId)
                        .putExtra("com.eltanix.platform.bf_notification..pushnotifications.ERROR", instanceIDResponse.error);

        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).sendBroadcast(instanceIdIntent);
    }
}
