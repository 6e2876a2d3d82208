/*
 * Deprecated serializable record of a local notification, holding its category, message,
 * identifier, parameters, expiration and fired id. Notification.fromLocalNotification converts it
 * to the current model.
 */
package com.eltanix.bf_notification;

import java.io.Serializable;

@Deprecated
public class LocalNotification implements Serializable
{
	/**
	 * A fixed serialVersionUID lets earlier serialized instances still deserialize while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 6310941860069301963L;

	private String m_category = "";
	private String m_message = "";
	private String[] m_parameters = null;
	private String m_identifier = "";
	private long m_expiration = 0L;
	/**
	 * -1 marks a notification that has not fired; Notification.fromLocalNotification carries it
	 * over as the publish id.
	 */
	private int m_firedNotificationId = -1;

	public LocalNotification(String identifier, String category, String message, String[] parameters, long expiration)
	{
		m_message = message;
		m_identifier = identifier;
		m_expiration = expiration;
		m_category = category;

		// Copies the array so later changes to the caller's array do not reach this object; a null
		// argument stays null.
		if (parameters != null)
		{
			m_parameters = new String[parameters.length];
			System.arraycopy(parameters, 0, m_parameters, 0, parameters.length);
		}

		m_firedNotificationId = -1;
	}

	public String getCategory()
	{
		return m_category;
	}

	public String getMessage()
	{
		return m_message;
	}

	public String getIdentifier()
	{
		return m_identifier;
	}

	public String[] getParameters()
	{
		return m_parameters;
	}

	public long getExpiration()
	{
		return m_expiration;
	}

	public int getFiredNotificationId()
	{
		return m_firedNotificationId;
	}

	public void setFiredNotificationId(int firedNotificationId)
	{
		m_firedNotificationId = firedNotificationId;
	}
}
