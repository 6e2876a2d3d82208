package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's full-screen ad activity: shows the ad handed to it, tells the ad
 * when its video has played to the end (after the unit's length) and when the viewer closed it.
 */
public class AdActivity extends Activity
{
	public interface Ad
	{
		void onOpened();
		void onWatched();
		void onClosed();
	}
	
	private static final String EXTRA_LENGTH = "lengthMillis";
	
	private static Ad s_next = null;
	
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private Ad m_ad = null;
	
	private final Runnable m_watched = new Runnable()
	{
		@Override
		public void run()
		{
			m_ad.onWatched();
		}
	};
	
	public static void show(Context context, Ad ad, long lengthMillis)
	{
		s_next = ad;
		context.startActivity(new Intent(context, AdActivity.class).putExtra(EXTRA_LENGTH, lengthMillis));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_ad = s_next;
		s_next = null;
		if (m_ad == null)
		{
			finish();
			return;
		}
		m_ad.onOpened();
		m_handler.postDelayed(m_watched, getIntent().getLongExtra(EXTRA_LENGTH, 0));
	}
	
	@Override
	protected void onDestroy()
	{
		m_handler.removeCallbacks(m_watched);
		if (m_ad != null) m_ad.onClosed();
		super.onDestroy();
	}
}
