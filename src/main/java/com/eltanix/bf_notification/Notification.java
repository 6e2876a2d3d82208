/*
 * Model of a local or remote notification that can be saved as a JSON string and read back.
 * toJSONString and fromJSONString use the key constants below, and fromLocalNotification converts
 * the deprecated LocalNotification form. A publish id of INVALID_PUBLISH_ID marks a notification
 * not yet published.
 */
package com.eltanix.bf_notification;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification
{
	/**
	 * hasBeenPublished compares against this value, and newly built notifications start with it.
	 */
	public static final int INVALID_PUBLISH_ID = -1;

	public enum Type
	{
		NONE, LOCAL, REMOTE
	}

	/**
	 * These key names are the stored format. Renaming any of them stops earlier stored strings
	 * from reading back.
	 */
	private static final String m_typeKey = "m_type";
	private static final String m_categoryKey = "m_category";
	private static final String m_messageKey = "m_message";
	private static final String m_soundResourceFileNameKey = "m_soundResourceFileName";
	private static final String m_identifierKey = "m_identifier";
	private static final String m_expirationKey = "m_expiration";
	private static final String m_firedNotificationIdKey = "m_firedNotificationId";
	private static final String m_publishIdKey = "m_publishId";
	private static final String m_channelIdKey = "m_channelId";
	private static final String m_launchUrlKey = "m_launchUrl";

	private String m_category = "";
	protected String m_channelId = "";
	private String m_message = "";
	private String m_soundResourceFileName = "";
	private String m_launchUrl = "";
	private String m_identifier = "";
	private long m_expiration = 0L;
	private int m_publishId = INVALID_PUBLISH_ID;
	private Type m_type = Type.NONE;

	public Notification(Type type, String identifier, String message, String soundResourceFileName, String launchUrl, String category, String channelId, long expiration)
	{
		m_type = type;
		m_message = message;
		m_soundResourceFileName = soundResourceFileName;
		m_identifier = identifier;
		m_expiration = expiration;
		m_channelId = channelId;
		m_category = category;
		m_launchUrl = launchUrl;
	}

	// Private default constructor for use with JSON serialization
	private Notification()
	{
		this(Type.NONE, "", "", "", "", "", "", 0);
	}

	public Type getTypeEnum()
	{
		return m_type;
	}

	/**
	 * Returns the enum name, the same text toJSONString writes and Type.valueOf parses back.
	 */
	public String getType()
	{
		return m_type.toString();
	}

	public String getCategory()
	{
		return m_category;
	}

	public String getChannelId()
	{
		return m_channelId;
	}

	public String getMessage()
	{
		return m_message;
	}

	public String getSoundResourceFileName()
	{
		return m_soundResourceFileName;
	}

	public String getIdentifier()
	{
		return m_identifier;
	}

	public String getLaunchUrl()
	{
		return m_launchUrl;
	}

	public long getExpiration()
	{
		return m_expiration;
	}

	public int getPublishId()
	{
		return m_publishId;
	}

	public void setPublishId(int publishId)
	{
		m_publishId = publishId;
	}

	public boolean hasBeenPublished()
	{
		return INVALID_PUBLISH_ID != m_publishId;
	}

	/**
	 * Channel id, sound and launch URL keep the "" defaults from the private constructor. The
	 * fired id becomes the publish id, so -1 still reads as unpublished.
	 */
	public static Notification fromLocalNotification(LocalNotification localNotification)
	{
		Notification notification = new Notification();
		notification.m_type = Type.LOCAL;
		notification.m_category = localNotification.getCategory();
		notification.m_message = localNotification.getMessage();
		notification.m_identifier = localNotification.getIdentifier();
		notification.m_expiration = localNotification.getExpiration();
		notification.m_publishId = localNotification.getFiredNotificationId();

		return notification;
	}

	public static Notification fromJSONString(String jsonString)
	{
		// No stored entry reads as no notification.
		if (jsonString == null) return null;
		Notification notification = null;
		try
		{
			notification = new Notification();
			JSONObject jsonObject = new JSONObject(jsonString);
			// An unknown type name makes valueOf throw IllegalArgumentException, which is caught
			// below and yields null.
			notification.m_type= Type.valueOf(jsonObject.getString(m_typeKey));
			// Category, message, identifier and expiration are required, and getString/getLong
			// throw JSONException if any is missing. The channel id is optional and defaults to
			// "".
			notification.m_category = jsonObject.getString(m_categoryKey);
			notification.m_channelId = jsonObject.optString(m_channelIdKey, "");
			notification.m_message = jsonObject.getString(m_messageKey);
			notification.m_identifier = jsonObject.getString(m_identifierKey);
			// Entries without these keys keep "" for sound and launch URL.
			if (jsonObject.has(m_soundResourceFileNameKey))
			{
				notification.m_soundResourceFileName = jsonObject.getString(m_soundResourceFileNameKey);
			}
			if (jsonObject.has(m_launchUrlKey))
			{
				notification.m_launchUrl = jsonObject.getString(m_launchUrlKey);
			}
			notification.m_expiration = jsonObject.getLong(m_expirationKey);
			// optInt gives 0 for a missing key, so 0 triggers the fallback. For example,
			// {"m_firedNotificationId":7} with no m_publishId yields 7, and with neither key the
			// id is 0.
			notification.m_publishId = jsonObject.optInt(m_publishIdKey);

			// For backwards compatibility, try again with the old key.
			if (notification.m_publishId == 0) {
				notification.m_publishId = jsonObject.optInt(m_firedNotificationIdKey);
			}
		}
		catch (JSONException jsonException)
		{
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, jsonException.toString()).printError();
			notification = null;
		}
		catch (IllegalArgumentException illegalArgumentException)
		{
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, illegalArgumentException.toString()).printError();
			notification = null;
		}
		return notification;
	}

	/**
	 * Writes the publish id only under the new key. If put throws, the method returns null.
	 */
	public String toJSONString()
	{
		String jsonString = null;
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put(m_typeKey, m_type.toString());
			jsonObject.put(m_categoryKey, m_category);
			jsonObject.put(m_messageKey, m_message);
			jsonObject.put(m_soundResourceFileNameKey, m_soundResourceFileName);
			jsonObject.put(m_identifierKey, m_identifier);
			jsonObject.put(m_channelIdKey, m_channelId);
			jsonObject.put(m_launchUrlKey, m_launchUrl);
			jsonObject.put(m_expirationKey, m_expiration);
			jsonObject.put(m_publishIdKey, m_publishId);
		}
		catch (JSONException e)
		{
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString());
			return jsonString;
		}
		jsonString = jsonObject.toString();
		return jsonString;
	}
}
