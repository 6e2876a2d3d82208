/*
 * Keeps the current token only in a static field: unlike the SDK, setting it saves nothing and
 * notifies no one, and the constructor takes null or empty token, app and user ids.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the social SDK's access token: the user's session with the granted and declined
 * permissions.
 */
public final class AccessToken
{
	private static AccessToken s_current = null;
	
	private final String m_token;
	private final String m_applicationId;
	private final String m_userId;
	private final Set<String> m_permissions;
	private final Set<String> m_declinedPermissions;
	private final AccessTokenSource m_source;
	private final Date m_expires;
	private final Date m_lastRefresh;
	
	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Collection<String> declinedPermissions, AccessTokenSource source, Date expires, Date lastRefresh)
	{
		m_token = token;
		m_applicationId = applicationId;
		m_userId = userId;
		m_permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
		m_declinedPermissions = Collections.unmodifiableSet(declinedPermissions == null ? new HashSet<String>() : new HashSet<String>(declinedPermissions));
		m_source = source;
		m_expires = expires;
		m_lastRefresh = lastRefresh;
	}
	
	public static synchronized AccessToken getCurrentAccessToken()
	{
		return s_current;
	}
	
	public static synchronized void setCurrentAccessToken(AccessToken token)
	{
		s_current = token;
	}
	
	public String getToken()
	{
		return m_token;
	}
	
	public String getApplicationId()
	{
		return m_applicationId;
	}
	
	public String getUserId()
	{
		return m_userId;
	}
	
	public Set<String> getPermissions()
	{
		return m_permissions;
	}
	
	public Set<String> getDeclinedPermissions()
	{
		return m_declinedPermissions;
	}
	
	public AccessTokenSource getSource()
	{
		return m_source;
	}
	
	public Date getExpires()
	{
		return m_expires;
	}
	
	public Date getLastRefresh()
	{
		return m_lastRefresh;
	}
}
