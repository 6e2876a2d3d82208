/*
 * Wraps the Swrve SDK for native callers. It starts and switches user sessions, forwards events,
 * purchases and user properties, refreshes resources with a timeout, and passes activity lifecycle
 * calls into the SDK. The constructor registers the object as a lifecycle listener, and dispose
 * unregisters it after clearing the SDK singleton. m_instanceCreated gates every lifecycle forward
 * and all push handling, so nothing reaches the SDK before startSession or startSessionForUser. A
 * push token that arrives early is stored and handed to Swrve once a session starts, provided push
 * is enabled.
 */
package com.eltanix.bf_swrve;

import android.app.Activity;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.swrve.sdk.ISwrveResourcesListener;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

public class BFSwrve extends LifecycleListener {
    /**
     * refreshResources waits this long, 10000 ms, before reporting RESPONSE_CODE_TIMEOUT to the
     * native handle.
     */
    private static long TIMEOUT_MILLISECONDS = 10000;

    private boolean m_pushEnabled = false;
    private boolean m_shouldAutoDownloadCampaignsAndResources = false;
    /**
     * Kept from onPushTokenReceived so a token that arrives before a session starts is not lost.
     */
    private String m_pushToken = null;
    private String m_pushTokenType = null;
    /**
     * Set once SwrveSDK.createInstance has run; only a successful endCurrentSession clears it.
     */
    private boolean m_instanceCreated = false;
    /**
     * Reports to the native caller identified by handle; a null error means success.
     */
    private static native void nativeResponseCodeCallback(long handle, PlatformError error);

    public BFSwrve(boolean pushEnabled, boolean shouldAutoDownloadCampaignsAndResources)
    {
        m_pushEnabled = pushEnabled;
        m_shouldAutoDownloadCampaignsAndResources = shouldAutoDownloadCampaignsAndResources;

        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }

    public PlatformError startSession(int appID, String apiKey)
    {
        PlatformError error = null;
        // Any live instance blocks a second start without a user; switching users goes through
        // startSessionForUser instead.
        if (m_instanceCreated == true) {
            String message = "Swrve session already started without user id. Not valid to start session again.";
            error = SwrveResponse.createPlatformError(SwrveResponse.SESSION_ALREADY_ACTIVE, message);
        }
        else
        {
            error = startSessionForUser(appID, apiKey, null);
        }
        return error;
    }

    public PlatformError startSessionForUser(int appID, String apiKey, String userID)
    {
        PlatformError error = null;
        // A null or empty ID skips validation. Otherwise the ID is checked only by parsing it as a
        // URI: "a b" fails on the space and returns INVALID_PARAMETER without touching the SDK.
        if (userID != null && false == userID.isEmpty())
        {
            try
            {
                new URI(userID);
            }
            catch (URISyntaxException exception)
            {
                String message = "Swrve user_id contains invalid characters. It must be able to be parsed for a url." ;
                error = SwrveResponse.createPlatformError(SwrveResponse.INVALID_PARAMETER, message);
            }
        }

        if (error == null)
        {
            Activity activity = ApplicationContext.getMainActivityInstance();
            // A non-null user on a live instance recreates the SDK for that user. A first start,
            // or a null user, goes to the else branch and creates an instance directly.
            if (userID != null && m_instanceCreated == true)
            {
                error = changeUserId(appID, apiKey, userID, activity);
            }
            else
            {
                SwrveConfig config = getSwrveConfig(userID);

                SwrveSDK.createInstance(activity, appID, apiKey, config);
                // Make sure to try and manually call onCreate since we are initializing Swrve from native code
                SwrveSDK.onCreate(activity);

                m_instanceCreated = true;
            }

            //if push is supported, we should check if there is already a stored push token and send it off to Swrve...then we'll check the intent for any push stuff and process it
            if (error == null && m_pushEnabled)
            {
                if (m_pushToken != null)
                {
                    BFSwrveExtended.setPushToken(m_pushToken, m_pushTokenType);
                }
                Intent intent = activity.getIntent();
                if (intent != null)
                {
                    BFSwrveExtended.processSwrveIntent(activity, intent);
                }
            }
        }

        return error;
    }

    private PlatformError changeUserId(int appID, String apiKey, String userID, Activity activity)
    {
        // The old singleton is cleared first. If that fails, its error is returned, but a new
        // instance is still created.
        PlatformError error = endCurrentSession();

        SwrveConfig config = getSwrveConfig(userID);
        SwrveSDK.createInstance(activity, appID, apiKey, config);
        SwrveSDK.onCreate(activity);
        m_instanceCreated = true;
        // Unlike a first start, the new instance is resumed and its campaigns and resources are
        // refreshed right away.
        SwrveSDK.onResume(activity);
        SwrveSDK.refreshCampaignsAndResources();

        return error;
    }

    private PlatformError endCurrentSession()
    {
        PlatformError error = null;
        // Does nothing when no instance exists. On an exception, m_instanceCreated stays true and
        // an INTERNAL_ERROR carrying the exception message is returned.
        if (m_instanceCreated)
        {
            // Clear the SDK singleton through reflection
            try
            {
                BFSwrveExtended.removeSwrveSDKSingletonInstance();
                m_instanceCreated = false;
            }
            catch (Exception exception)
            {
                error = SwrveResponse.createPlatformError(SwrveResponse.INTERNAL_ERROR, "Swrve workaround to remove the singleton instance encountered an exception: " + exception.getMessage());
            }
        }

        return error;
    }

    public void dispose()
    {
        // The error from ending the session is dropped; the listener is removed either way.
        endCurrentSession();

        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    public String getResourceAttributeAsString(String resourceKey, String attributeKey)
    {
        // null is passed as the default value for a missing resource or attribute.
        String value = SwrveSDK.getResourceManager().getAttributeAsString(resourceKey, attributeKey, null);
        return value;
    }

    public void sendEvent(String name)
    {
        SwrveSDK.event(name);
    }

    public void sendEvent(String name, String[] payloadKeys, String[] payloadValues)
    {
        HashMap<String, String> payload = makeHashMap(payloadKeys, payloadValues);

        SwrveSDK.event(name, payload);
    }

    public void sendPurchasedItemEvent(String itemID, String currencyID, float cost, int quantity)
    {
        SwrveSDK.purchase(itemID, currencyID, (int)cost, quantity);
    }

    public void sendCurrencyGivenEvent(String currencyID, float quantity)
    {
        SwrveSDK.currencyGiven(currencyID, quantity);
    }

    public void sendUnvalidatedIAPEvent(String[] rewardsKeys, long[] rewardsValues,
                                        String[] currenciesKeys, long[] currenciesValues,
                                        double premiumCost, String premiumCostCurrency,
                                        String productID, int purchaseQuantity)
    {
        // Parallel arrays from native code are paired by index into maps before the rewards are
        // built.
        HashMap<String, Long> rewards = makeHashMap(rewardsKeys, rewardsValues);
        HashMap<String, Long> currencies = makeHashMap(currenciesKeys, currenciesValues);

        sendUnvalidatedIAPEvent(rewards, currencies, premiumCost, premiumCostCurrency, productID, purchaseQuantity);
    }

    public void sendUnvalidatedIAPEvent(HashMap<String, Long> rewards,
                                        HashMap<String, Long> currencies,
                                        double premiumCost, String premiumCostCurrency,
                                        String productID, int purchaseQuantity)
    {
        SwrveIAPRewards swrveRewards = new SwrveIAPRewards();
        // Both maps are copied entry by entry; an empty map adds nothing, and a null map throws
        // NullPointerException here.
        Iterator<String> rewardsIterator = rewards.keySet().iterator();
        while( rewardsIterator.hasNext() )
        {
            String key = rewardsIterator.next();
            Long value = rewards.get(key);
            swrveRewards.addItem(key, value);
        }
        Iterator<String> currenciesIterator = currencies.keySet().iterator();
        while( currenciesIterator.hasNext() )
        {
            String key = currenciesIterator.next();
            Long value = currencies.get(key);
            swrveRewards.addItem(key, value);
        }
        SwrveSDK.iap(purchaseQuantity, productID, premiumCost, premiumCostCurrency, swrveRewards);
    }

    public void flushEvents()
    {
        SwrveSDK.sendQueuedEvents();
    }

    public void associateUserInformation(String key, String value)
    {
        // A single-entry map updates just this one property.
        HashMap<String, String> userInformation = new HashMap<String, String>();
        userInformation.put(key, value);

        SwrveSDK.userUpdate(userInformation);
    }

    public void associateUserInformation(String[] keys, String[] values)
    {
        HashMap<String, String> userInformation = makeHashMap(keys, values);

        SwrveSDK.userUpdate(userInformation);
    }

    public void disassociateUserInformation(String[] keys)
    {
        HashMap<String, String> userInformation = new HashMap<String, String>();
        // Each key is sent with a null value; a repeated key collapses into one entry.
        for (int scan = 0; scan < keys.length; ++scan)
        {
            String key = keys[scan];
            userInformation.put(key, null);
        }

        SwrveSDK.userUpdate(userInformation);
    }

    public void refreshResources(final long handle)
    {
        // Posted on the main handler; if it runs before the resources update, the native handle
        // receives RESPONSE_CODE_TIMEOUT.
        final Runnable timeout = new Runnable(){
            @Override
            public void run() {
                nativeResponseCodeCallback(handle, SwrveResponse.createPlatformError(SwrveResponse.RESPONSE_CODE_TIMEOUT));
            }
        };

        // The listener is set before the refresh starts, so an update triggered by that refresh is
        // not missed.
        SwrveSDK.setResourcesListener(new ISwrveResourcesListener() {
            @Override
            public void onResourcesUpdated() {
                ApplicationContext.getMainHandlerInstance().removeCallbacks(timeout);
                nativeResponseCodeCallback(handle, null);
            }
        });

        // The timeout is cancelled by success, so the handle gets one result.
        ApplicationContext.getMainHandlerInstance().postDelayed(timeout, TIMEOUT_MILLISECONDS);

        SwrveSDK.refreshCampaignsAndResources();
    }

    @Override
    public void onActivityCreate() {
        Activity activity = ApplicationContext.getMainActivityInstance();
        if (m_instanceCreated)
        {
            SwrveSDK.onCreate(activity);
        }
    }

    @Override
    public void onActivityPause() {
        if (m_instanceCreated) {
            SwrveSDK.onPause();
        }
    }

    @Override
    public void onActivityResume(boolean isInitialLaunch) {
        if (m_instanceCreated) {
            Activity activity = ApplicationContext.getMainActivityInstance();
            SwrveSDK.onResume(activity);

            // The current activity intent is checked again on each resume. processSwrveIntent
            // sends a push-engaged event only when the intent holds a "notification" bundle with a
            // non-empty push id.
            if (m_pushEnabled) {
                Intent intent = activity.getIntent();
                if (intent != null)
                {
                    BFSwrveExtended.processSwrveIntent(activity, intent);
                }
            }
        }
    }

    @Override
    public void onActivityDestroy()
    {
        if (m_instanceCreated)
        {
            Activity activity = ApplicationContext.getMainActivityInstance();
            SwrveSDK.onDestroy(activity);
        }
    }

    @Override
    public void onPushTokenReceived(String pushToken, String type)
    {
        // Stored even when push is disabled or no session exists; startSessionForUser forwards it
        // later.
        m_pushToken = pushToken;
        m_pushTokenType = type;

        if (m_instanceCreated == true && true == m_pushEnabled)
        {
            // setPushToken acts only on type "google"; tokens of other types are ignored.
            BFSwrveExtended.setPushToken(m_pushToken, m_pushTokenType);
        }
    }

    private SwrveConfig getSwrveConfig(String userID)
    {
        SwrveConfig config = new SwrveConfig();
        config.setUserId(userID);
        // With no sender ID and automatic registration off, push registration is left to
        // setPushToken.
        config.setSenderId(null);
        config.setAutoDownloadCampaignsAndResources(m_shouldAutoDownloadCampaignsAndResources);
        config.setPushRegistrationAutomatic(false);
        return config;
    }

    private HashMap<String, String> makeHashMap(String[] keys, String[] values)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        // values must be at least as long as keys, or ArrayIndexOutOfBoundsException is thrown;
        // extra values are ignored. A repeated key keeps its last value: keys {a,b,a} with values
        // {1,2,3} give {a=3, b=2}.
        for (int scan = 0; scan < keys.length; ++scan)
        {
            String key = keys[scan];
            String value = values[scan];
            map.put(key, value);
        }
        return map;
    }

    private HashMap<String, Long> makeHashMap(String[] keys, long[] values)
    {
        HashMap<String, Long> map = new HashMap<String, Long>();
        for (int scan = 0; scan < keys.length; ++scan)
        {
            String key = keys[scan];
            // Each long is autoboxed to a Long. Length rules match the String overload: a shorter
            // values array throws.
            Long value = values[scan];
            map.put(key, value);
        }
        return map;
    }

}
