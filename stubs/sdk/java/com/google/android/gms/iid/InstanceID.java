package com.google.android.gms.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Play services' instance id: the device keeps a random instance id for the app, and
 * a token is made from that id, the app and the sender; refresh() makes a new id and tells the
 * app's listener service, as the service does when it rotates tokens.
 */
public class InstanceID
{
	private static final String PREFERENCES = "com.google.android.gms.iid";
	private static final String ID_KEY = "id";
	
	private final Context m_context;
	
	private InstanceID(Context context)
	{
		m_context = context.getApplicationContext();
	}
	
	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}
	
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context) != ConnectionResult.SUCCESS)
		{
			throw new IOException("MISSING_INSTANCEID_SERVICE");
		}
		NetworkInfo network = ((ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		String id = id(m_context, false);
		return id + ":" + UUID.nameUUIDFromBytes((id + "|" + m_context.getPackageName() + "|" + authorizedEntity + "|" + scope).getBytes("UTF-8"));
	}
	
	/**
	 * The service rotates the app's instance id: every token changes, and the app's service for
	 * the refresh action is started.
	 */
	public static void refresh(Context context)
	{
		id(context, true);
		Intent intent = new Intent(InstanceIDListenerService.ACTION).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		for (ResolveInfo service : services)
		{
			context.startService(new Intent(intent).setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name)));
		}
	}
	
	private static synchronized String id(Context context, boolean renew)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(ID_KEY, null);
		if (id == null || renew)
		{
			id = UUID.randomUUID().toString().substring(0, 11);
			preferences.edit().putString(ID_KEY, id).commit();
		}
		return id;
	}
}
