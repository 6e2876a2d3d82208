package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the social SDK's share dialog: the dialog activity shares the link in the given
 * mode; the native mode shows only when the network's own app is installed.
 */
public class ShareDialog
{
	public enum Mode
	{
		AUTOMATIC,
		NATIVE,
		WEB,
		FEED
	}
	
	private static final String NATIVE_APP_PACKAGE = "com.facebook.katana";
	
	private final Activity m_activity;
	
	public ShareDialog(Activity activity)
	{
		m_activity = activity;
	}
	
	/**
	 * Only link content counts as showable here, while the SDK also accepts its other shareable
	 * content types.
	 */
	public static boolean canShow(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class;
	}
	
	public boolean canShow(ShareLinkContent content, Mode mode)
	{
		if (mode != Mode.NATIVE)
		{
			return true;
		}
		try
		{
			m_activity.getPackageManager().getPackageInfo(NATIVE_APP_PACKAGE, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
	{
		callbackManager.register(FacebookActivity.SHARE, new CallbackManager.ResultHandler()
		{
			@Override
			public void onResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					callback.onSuccess(new Sharer.Result(data.getStringExtra("id")));
				}
				else
				{
					callback.onCancel();
				}
			}
		});
	}
	
	public void show(ShareLinkContent content, Mode mode)
	{
		Bundle parameters = content.getParameters();
		parameters.putString("mode", mode.name());
		FacebookActivity.start(m_activity, FacebookActivity.SHARE, parameters);
	}
}
