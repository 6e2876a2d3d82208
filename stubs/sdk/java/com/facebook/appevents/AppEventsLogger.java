package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the social SDK's app events logger: events wait in the app's queue until a flush
 * sends them to the Server.
 */
public class AppEventsLogger
{
	/**
	 * Unlike the SDK, which logs a purchase under its fb_mobile_purchase event name, this stub
	 * uses its own name.
	 */
	private static final String EVENT_NAME_PURCHASED = "purchased";
	
	private static List<Bundle> s_queue = new ArrayList<Bundle>();
	
	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}
	
	public static void activateApp(Application application, String applicationId)
	{
		Bundle parameters = new Bundle();
		parameters.putString("app_id", applicationId);
		queue(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, parameters);
	}
	
	public static void onContextStop()
	{
	}
	
	public void logPurchase(BigDecimal purchaseAmount, Currency currency)
	{
		logPurchase(purchaseAmount, currency, new Bundle());
	}
	
	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
	{
		Bundle event = new Bundle(parameters);
		event.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		queue(EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), event);
	}
	
	public void logEvent(String eventName)
	{
		queue(eventName, null, null);
	}
	
	public void logEvent(String eventName, Bundle parameters)
	{
		queue(eventName, null, parameters);
	}
	
	public void logEvent(String eventName, double valueToSum)
	{
		queue(eventName, valueToSum, null);
	}
	
	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		queue(eventName, valueToSum, parameters);
	}
	
	/**
	 * Events leave the queue only through this call here, while the SDK also flushes on its own
	 * schedule.
	 */
	public void flush()
	{
		synchronized (AppEventsLogger.class)
		{
			Server.appEvents.addAll(s_queue);
			s_queue.clear();
		}
	}
	
	private static synchronized void queue(String eventName, Double valueToSum, Bundle parameters)
	{
		Bundle event = (parameters == null) ? new Bundle() : new Bundle(parameters);
		event.putString("_eventName", eventName);
		if (valueToSum != null)
		{
			event.putDouble("_valueToSum", valueToSum);
		}
		s_queue.add(event);
	}
}
