/*
 * Abstract base that collects push-token results sent over a local broadcast and passes them on to
 * native code and to the lifecycle provider. The constructor registers the object as a lifecycle
 * listener and registers its inner receiver for GET_PUSH_TOKEN_RESPONSE. The receiver's
 * setNativeHandle stores a handle in m_handle, which is shared with the outer class. The next
 * token response, or the app resigning active, takes that handle out and calls the native
 * callback. handleRemoteNotification is a separate static path that turns an incoming push bundle
 * into a published notification.
 */
package com.eltanix.bf_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.ArrayList;
import java.util.UUID;

abstract public class BasePushNotifications extends LifecycleListener
{
	private static final String CATEGORY_KEY = "category";
	private static final String CHANNEL_ID_KEY = "channelId";
	private static final String LAUNCH_URL_KEY = "launchUrl";
	private static final String DEFAULT_CHANNEL_TITLE_OVERRIDE_KEY = "defaultChannelTitleOverride";

	public static final String GET_PUSH_TOKEN_RESPONSE = "com.eltanix.platform.bf_notification.pushnotifications.GET_PUSH_TOKEN_RESPONSE";
	public static final String PUSH_TOKEN = "com.eltanix.platform.bf_notification..pushnotifications.PUSH_TOKEN";
	public static final String ERROR = "com.eltanix.platform.bf_notification..pushnotifications.ERROR";

	/**
	 * Static and shared by every instance; it matches only the GET_PUSH_TOKEN_RESPONSE action.
	 */
	private static final IntentFilter m_intentFilter = new IntentFilter(GET_PUSH_TOKEN_RESPONSE);

	/**
	 * Written by the inner receiver's setNativeHandle and read by invokeNativeOnPushTokenReceived,
	 * so a handle stored through the receiver is the one that gets the answer.
	 */
	private final NativeHandle m_handle = new NativeHandle();
	protected PushTokenBroadcastReceiver m_pushTokenBroadcastReceiver = null;

	/**
	 * pushToken may be null, for example on resign-active, and error is non-null when the request
	 * failed.
	 */
	protected static native void nativeOnPushTokenReceived(String pushToken,
			long nativeHandle, PlatformError error);

	public abstract void registerForRemoteNotifications(long nativeHandle);

	/**
	 * initialPushTokenValue is what getPushToken returns until a broadcast carries a non-empty
	 * token.
	 */
	public BasePushNotifications(String pushType, String initialPushTokenValue)
	{
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

		m_pushTokenBroadcastReceiver = new PushTokenBroadcastReceiver(pushType, initialPushTokenValue);

		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).registerReceiver(m_pushTokenBroadcastReceiver, m_intentFilter);
	}

	/**
	 * Non-static so it can reach the outer m_handle and invokeNativeOnPushTokenReceived.
	 */
	public class PushTokenBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Starts false, so the lifecycle provider hears of no token until
		 * setRemoteNotificationsAllowed(true) is called.
		 */
		private boolean m_remoteNotificationsAllowed = false;

		private String m_pushType = null;
		private String m_pushToken = null;

		public PushTokenBroadcastReceiver(String pushType, String initialTokenValue)
		{
			m_pushType = pushType;
			m_pushToken = initialTokenValue;
		}

		public void setRemoteNotificationsAllowed(boolean remoteNotificationsAllowed)
		{
			m_remoteNotificationsAllowed = remoteNotificationsAllowed;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundleExtras = intent.getExtras();
			String pushToken = bundleExtras.getString(PUSH_TOKEN);
			PlatformError platformError = bundleExtras.getParcelable(ERROR);

			// Same monitor as getPushToken, so a reader on another thread sees either the old or
			// the new token.
			synchronized(this)
			{
				// Null or empty tokens keep the last value. For example, with an initial value
				// "abc" and a broadcast carrying "", getPushToken still returns "abc", though the
				// native callback below gets the raw "".
				if (pushToken != null && pushToken.isEmpty() == false)
				{
					m_pushToken = pushToken;
				}
			}

			// The lifecycle provider is told only when remote notifications are allowed and no
			// error came back. The native callback below runs in every case.
			if( m_remoteNotificationsAllowed && platformError == null ) {
				ApplicationContext.getLifecycleProvider().onPushTokenReceived(pushToken, m_pushType);
			}

			invokeNativeOnPushTokenReceived(pushToken, platformError);
		}

		public synchronized String getPushToken()
		{
			return m_pushToken;
		}

		/**
		 * Returns whatever m_handle.set reports.
		 */
		public boolean setNativeHandle(long nativeHandle)
		{
			return m_handle.set(nativeHandle);
		}
	}

	private void invokeNativeOnPushTokenReceived(String pushToken, PlatformError platformError)
	{
		// The stored handle is taken out through swap, and native code is called only if that
		// handle is valid.
		NativeHandle nativeHandle = m_handle.swap();
		if (nativeHandle.isValid()) {
			nativeOnPushTokenReceived(pushToken, nativeHandle.get(), platformError);
		}
	}

	/**
	 * Picks the first message key that has a non-null value. For example, with keys
	 * ["alert","body"] and a bundle holding only "body", the "body" text is used. When the keys
	 * are null or none match, an error is printed and nothing is published.
	 */
	public static void handleRemoteNotification(Context context, Bundle bundleExtras)
	{
		// Find the first message that matches the available messageKeys.
		ArrayList<String> messageKeys = com.eltanix.bf_notification.NotificationPublisher.getMessageKeys(context);
		if (null != messageKeys) {
			String message = null;
			for (String messageKey : messageKeys) {
				String tempMessage = bundleExtras.getString(messageKey);
				if (tempMessage != null) {
					message = tempMessage;
					break;
				}
			}
			if (null == message) {
				com.eltanix.bf_notification.NotificationResponse.createPlatformError(com.eltanix.bf_notification.NotificationResponse.INTERNAL_ERROR, "BASEPushNotifications.handleRemoteNotification: message not found using available messageKeys.").printError();
				return;
			}
			// Defaults apply when the push omits these fields: channel "default", no title
			// override, and empty category and launch URL.
			String channelId = bundleExtras.getString(CHANNEL_ID_KEY, "default");
			String defaultChannelTitleOverrideText = bundleExtras.getString(DEFAULT_CHANNEL_TITLE_OVERRIDE_KEY, null);

			String category = bundleExtras.getString(CATEGORY_KEY, "");
			String soundResourceFileName = "";
			// Find the first SoundResourceFileName that matches the available soundKeys.
			ArrayList<String> soundKeys = com.eltanix.bf_notification.NotificationPublisher.getSoundKeys(context);
			// Sound keys are checked in order; soundResourceFileName stays "" when none is
			// present.
			for (String soundKey : soundKeys) {
				String tempSoundResourceFileName = bundleExtras.getString(soundKey);
				if (tempSoundResourceFileName != null) {
					soundResourceFileName = tempSoundResourceFileName;
					break;
				}
			}
			String launchUrl = bundleExtras.getString(LAUNCH_URL_KEY, "");

			// A fresh random UUID serves as the identifier on every call.
			com.eltanix.bf_notification.NotificationPublisher.publishNotificationNow(context, com.eltanix.bf_notification.Notification.Type.REMOTE, UUID.randomUUID().toString(), message, soundResourceFileName, launchUrl, category, channelId, defaultChannelTitleOverrideText, "notification", bundleExtras);
		} else {
			com.eltanix.bf_notification.NotificationResponse.createPlatformError(com.eltanix.bf_notification.NotificationResponse.INTERNAL_ERROR, "BasePushNotifications.handleRemoteNotification: could not retrieve message keys").printError();
		}
	}

	/**
	 * Undoes both registrations made in the constructor.
	 */
	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).unregisterReceiver(m_pushTokenBroadcastReceiver);
	}

	@Override
	public void onApplicationBecameActive()
	{
		// Matches the unregister done in onApplicationResignedActive; the receiver registered in
		// the constructor is dropped first, so it is never registered twice.
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).unregisterReceiver(m_pushTokenBroadcastReceiver);
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).registerReceiver(m_pushTokenBroadcastReceiver, m_intentFilter);
	}

	/**
	 * Stops listening for token broadcasts and answers any stored native handle with a null token
	 * and TOKEN_REFRESH_FAILED, so a pending native request gets a reply.
	 */
	@Override
	public void onApplicationResignedActive()
	{
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).unregisterReceiver(m_pushTokenBroadcastReceiver);
		invokeNativeOnPushTokenReceived(null,
				NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, "Application Resigned Active"));
	}

	/**
	 * Forwards to the receiver, whose flag gates the lifecycle-provider notification in onReceive.
	 */
	public void setRemoteNotificationsAllowed(boolean remoteNotificationsAllowed)
	{
		m_pushTokenBroadcastReceiver.setRemoteNotificationsAllowed(remoteNotificationsAllowed);
	}
}
