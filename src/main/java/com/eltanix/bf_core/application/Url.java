package com.eltanix.bf_core.application;

import android.net.Uri;

/**
 * Splits a URI into decoded parts; any absent part, such as the host or query, is null.
 */
public class Url
{
    public Url( String url )
	{
		FromUri( Uri.parse( url ) );
	}
    
    public Url( Uri uri )
	{
		FromUri( uri );
	}
    
    private void FromUri( Uri uri )
    {
    	m_url = uri.toString();
		m_scheme = Uri.decode( uri.getScheme() );
		m_host = uri.getHost();
		m_path = uri.getPath();
		
		// Uri's getters already decode each part, so none is decoded again here.
		m_pathComponents = uri.getPathSegments().toArray( new String[uri.getPathSegments().size()] );
		
	    m_queryString = uri.getQuery();
	    
	    // Two slots per distinct name, for example ?a=1&b=2 gives {a,1,b,2}.
	    m_queryParameters = new String[ uri.getQueryParameterNames().size() * 2 ];
	    int nQueryParams = 0;
	    for( String param : uri.getQueryParameterNames() )
	    {
	    	// Stored as name/value pairs; only the first value of each parameter is kept
	    	m_queryParameters[ nQueryParams++ ] = param;
	    	// getQueryParameter returns the first value, so ?a=1&a=2 stores only a,1.
	    	m_queryParameters[ nQueryParams++ ] = uri.getQueryParameter( param );
	    }
	    
	    m_fragment = uri.getFragment();
    }
    
    /**
     * @return A string representation of the entire URL.
     */
    public String getUrl()
    {
    	return m_url;
    }

    /*
     * @return The scheme of this URL.
     */
    public String getScheme()
    {
    	return m_scheme;
    }
    
    /**
     * @return The decoded host component of this URL.
     */
    public String getHost()
    {
    	return m_host;
    }
    
    /**
     * @return The decoded entire path segment of this URL.
     */
    public String getPath()
    {
    	return m_path;
    }
    
    /**
     * @return The decoded path segment which is a list of path components of this URL.
     */
    public String[] getPathComponents()
    {
    	return m_pathComponents;
    }
    
    /**
     * @return The decoded query string portion of this URL. <- note not parsed at all, 
     * just the part following the '?'
     */
    public String getQueryString()
    {
    	return m_queryString;
    }
    
    /**
     * @return The decoded query parameters portion of this URL. 
     * Note: Even indices are the parameter names, odd are their corresponding values.
     */
    public String[] getQueryParameters()
    {
    	return m_queryParameters;
    }
    
    /**
     * @return The decoded fragment portion of this URL. That is, everything following the '#'
     */
    public String getFragment()
    {
    	return m_fragment;
    }
    
	private String m_url;
	private String m_scheme;
	private String m_host;
	private String m_path;
	private String[] m_pathComponents;
	private String m_queryString;
	private String[] m_queryParameters;
	private String m_fragment;
}
