package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the social SDK's Graph API response: the answer's JSON or its error, and the
 * request for the next page of a paged answer.
 */
public class GraphResponse
{
	public enum PagingDirection
	{
		NEXT
	}
	
	private final GraphRequest m_request;
	private final JSONObject m_json;
	private final FacebookRequestError m_error;
	
	GraphResponse(GraphRequest request, JSONObject json, FacebookRequestError error)
	{
		m_request = request;
		m_json = json;
		m_error = error;
	}
	
	public FacebookRequestError getError()
	{
		return m_error;
	}
	
	public JSONObject getJSONObject()
	{
		return m_json;
	}
	
	public GraphRequest getRequestForPagedResults(PagingDirection direction)
	{
		JSONObject paging = (m_json == null) ? null : m_json.optJSONObject("paging");
		if (paging == null || !paging.has("next"))
		{
			return null;
		}
		return m_request.atOffset(paging.optString("next"));
	}
}
