package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Server;

/**
 * Stand-in for the social SDK's deferred app link: the Server's link for the user, or null.
 */
public class AppLinkData
{
	public interface CompletionHandler
	{
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}
	
	private final Uri m_targetUri;
	private final Bundle m_argumentBundle;
	
	public AppLinkData(Uri targetUri, Bundle argumentBundle)
	{
		m_targetUri = targetUri;
		m_argumentBundle = argumentBundle;
	}
	
	public static void fetchDeferredAppLinkData(Context context, String applicationId, final CompletionHandler completionHandler)
	{
		// No network request here: the link is read from the Server at call time, and context and
		// applicationId are ignored.
		final AppLinkData appLink = Server.appLink;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				completionHandler.onDeferredAppLinkDataFetched(appLink);
			}
		});
	}
	
	public Uri getTargetUri()
	{
		return m_targetUri;
	}
	
	public Bundle getArgumentBundle()
	{
		return m_argumentBundle;
	}
}
