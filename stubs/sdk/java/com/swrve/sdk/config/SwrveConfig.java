package com.swrve.sdk.config;

/**
 * Stand-in for the Swrve SDK's configuration: the user, the push sender and the automatic steps.
 */
public class SwrveConfig
{
	private String m_userId = null;
	private String m_senderId = null;
	private boolean m_autoDownloadCampaignsAndResources = true;
	public String getUserId()
	{
		return m_userId;
	}
	
	public void setUserId(String userId)
	{
		m_userId = userId;
	}
	
	public String getSenderId()
	{
		return m_senderId;
	}
	
	public void setSenderId(String senderId)
	{
		m_senderId = senderId;
	}
	
	public boolean isAutoDownloadCampaignsAndResources()
	{
		return m_autoDownloadCampaignsAndResources;
	}
	
	public void setAutoDownloadCampaignsAndResources(boolean autoDownload)
	{
		m_autoDownloadCampaignsAndResources = autoDownload;
	}
	
	/**
	 * Ignored in this stub, unlike the Swrve SDK, where it sets automatic push registration.
	 */
	public void setPushRegistrationAutomatic(boolean automatic)
	{
	}
}
