package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for Play Games' Player, as a test makes it: id, name and the URIs of its images (null:
 * none).
 */
public class Player
{
	private final String m_playerId;
	private final String m_displayName;
	private final Uri m_iconImageUri;
	private final Uri m_hiResImageUri;
	
	public Player(String playerId, String displayName, Uri iconImageUri, Uri hiResImageUri)
	{
		m_playerId = playerId;
		m_displayName = displayName;
		m_iconImageUri = iconImageUri;
		m_hiResImageUri = hiResImageUri;
	}
	
	public String getPlayerId()
	{
		return m_playerId;
	}
	
	public String getDisplayName()
	{
		return m_displayName;
	}
	
	public boolean hasIconImage()
	{
		return m_iconImageUri != null;
	}
	
	public Uri getIconImageUri()
	{
		return m_iconImageUri;
	}
	
	public boolean hasHiResImage()
	{
		return m_hiResImageUri != null;
	}
	
	public Uri getHiResImageUri()
	{
		return m_hiResImageUri;
	}
}
