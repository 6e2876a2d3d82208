package com.swrve.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Swrve SDK's resource manager: the resources last downloaded from the server,
 * each a set of named attributes.
 */
public class SwrveResourceManager
{
	final Map<String, Map<String, String>> m_resources = new HashMap<String, Map<String, String>>();
	
	public String getAttributeAsString(String resourceId, String attributeId, String defaultValue)
	{
		Map<String, String> attributes = m_resources.get(resourceId);
		if (attributes == null || !attributes.containsKey(attributeId))
		{
			return defaultValue;
		}
		return attributes.get(attributeId);
	}
}
