package com.eltanix.bf_swrve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.swrve.sdk.SwrveHelper;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.SwrveSDKBase;
import com.swrve.sdk.config.SwrveConfig;

import java.lang.reflect.Field;

public class BFSwrveExtended {
    public static void setPushToken(String pushToken, String type)
    {
        if (pushToken != null && type != null)
        {
            if (type.equals("google"))
            {
                // NOTE: This depends on swrve currently not having validation done on the sender id
                SwrveConfig config = SwrveSDK.getConfig();
                // A placeholder sender id is set around the call and cleared afterwards to keep
                // the configured null.
                config.setSenderId("invalid");
                SwrveSDK.setRegistrationId(pushToken);
                config.setSenderId(null);
            }
        }
    }

    public static void processSwrveIntent(Activity activity, Intent intent)
    {
        // Swrve push uses custom bundle extra with key "notification"
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty())
        {
            // Only intents carrying a "notification" bundle with a non-empty "_p" id report an
            // engagement.
            Bundle swrveNotification = bundle.getBundle("notification");
            if (swrveNotification != null)
            {
                Object pushId = swrveNotification.get("_p");
                // If pushId is null, could be not a Swrve Push
                String swrvePushId = null;
                if (pushId != null)
                {
                    swrvePushId = pushId.toString();
                }
                if (!SwrveHelper.isNullOrEmpty(swrvePushId))
                {
                    // NOTE: This depends on swrve currently not having validation done on the sender id
                    SwrveConfig config = SwrveSDK.getConfig();
                    config.setSenderId("invalid");
                    SwrveSDK.sendPushEngagedEvent(activity, swrvePushId);
                    config.setSenderId(null);
                }
            }
        }
    }

    public static void removeSwrveSDKSingletonInstance() throws Exception
    {
        BFSwrveExtended.removeSingleton(SwrveSDKBase.class, "instance");
    }

    public static void removeSingleton(Class swrveBase, String field) throws Exception
    {
        Field topSingleton = swrveBase.getDeclaredField(field);
        topSingleton.setAccessible(true);
        // Nulls the static field named by the argument; throws if the field is absent or
        // inaccessible.
        topSingleton.set(null, null);
    }

}
