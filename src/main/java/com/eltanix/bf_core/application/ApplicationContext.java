/*
 * Holds process-wide engine state in static fields: a synchronized key-to-object store for the
 * application, main activity, main-thread handler and main thread, plus a build configuration read
 * from an asset. onCreate must run first, on the main thread. It fills the store, registers the
 * lifecycle callbacks, loads configuration.json to pick Debug or Release and the string
 * parameters, and increments a launch counter in shared preferences. The typed getters, version
 * queries, runOnMainThread, post and exit all read the stored application, handler or thread, so
 * before onCreate the store gives them null. Only the first onCreate call has any effect.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.filesystem.BFSAssetFile;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ApplicationContext
{
	/**
	 * Set from the "configuration" key of configuration.json, and it stays Release when the file,
	 * key or value is absent or unrecognized; Debug turns on BFSDebug output in onCreate.
	 */
	public enum Configuration
	{
		Debug,
		Release,
	}
	
	/**
	 * Supplied to onCreate and returned unchanged by getRenderBuffferSize; this file never calls
	 * its methods.
	 */
	public interface RenderBufferSize
	{
		public int GetWidth();
		public int GetHeight();
	}

	/**
	 * Keys into the shared store: onCreate sets the application, handler and thread entries,
	 * setMainActivityInstance sets the activity entry, and setShouldUseOpenGLV2 sets the renderer
	 * choice.
	 */
	public static final String MAIN_APPLICATION_INSTANCE = "__runtime_main_application";
	public static final String MAIN_ACTIVITY_INSTANCE = "__runtime_main_activity";
	public static final String MAIN_HANDLER_INSTANCE = "__runtime_main_handler";
	public static final String MAIN_THREAD_INSTANCE = "__runtime_main_thread";
	public static final String SHOULD_USE_OPENGL_V2 = "__runtime_should_use_opengl_v2";
	
	// Launch Count
	private static final String PREFERENCES_NAME = "com.eltanix.android.engine.BFSEngineApplication.PREFS";
	/**
	 * onCreate adds one to this counter per process start, and getRunCount reads it with 0 as the
	 * default.
	 */
	private static final String APP_LAUNCH_COUNT = "pref_launch_count";
	
	/**
	 * Guards onCreate so lifecycle registration and the launch-count increment happen once per
	 * process.
	 */
	private static boolean m_initialized = false;
	private static Configuration m_configuration = Configuration.Release;
	/**
	 * Stays null until configuration.json has a "parameters" object with at least one entry; both
	 * parameter lookups treat null as having no parameters.
	 */
	private static HashMap<String, String> m_configurationParameters = null;	
	/**
	 * Created eagerly, so getLifecycleProvider returns the same instance both before and after
	 * onCreate registers it.
	 */
	private static LifecycleProvider m_lifecycleProvider = new LifecycleProvider();
    private static RenderBufferSize m_renderBufferSize = null;
	
	/**
	 * Read and written only through the synchronized set and get, so a thread sees writes made by
	 * another thread under the class lock.
	 */
	private static HashMap<String, Object> m_store = new HashMap<String, Object>();
	
	/**
	 * A null or empty key is logged and ignored. A null object removes the key, so storing null
	 * and never storing look the same to get.
	 */
	public static synchronized void set(String key, Object object)
	{
		if (key != null && key.length() != 0)
		{
			if (object != null) 
			{
				m_store.put(key, object);
			} 
			else 
			{
				m_store.remove(key);		
			}
		}
		else
		{
			BFSDebug.w("ApplicaionContext.add(): Illegal key: " + key);
		}
	}
	
	/**
	 * Returns null for a null key or a key with no entry; the typed getters below cast the result
	 * to the class they expect.
	 */
	public static synchronized Object get(String key)
	{
		Object retVal = null;
        if (key != null)
        {
        	retVal = m_store.get(key);
        }
        return retVal;
	}
	
    public static AssetManager getMainAssetManager()
    {
    	Application app = (Application)get(ApplicationContext.MAIN_APPLICATION_INSTANCE);
    	return app.getAssets();
    }
	
	public static Activity getMainActivityInstance() 
	{
		return (Activity)get(ApplicationContext.MAIN_ACTIVITY_INSTANCE);
	}

    public static void setMainActivityInstance(Activity instance)
    {
        set(ApplicationContext.MAIN_ACTIVITY_INSTANCE, instance);
    }

    /**
     * Clears the entry only when the given activity is still the stored one, compared by
     * reference, so a finishing activity cannot erase a newer activity registered in the meantime.
     */
    public static void clearMainActivityInstance(Activity instance)
    {
        Activity current = getMainActivityInstance();
        if (current == instance)
        {
            set(ApplicationContext.MAIN_ACTIVITY_INSTANCE, null);
        }
    }

	public static Application getMainApplicationInstance() 
	{
		return (Application)get(ApplicationContext.MAIN_APPLICATION_INSTANCE);
	}

	public static Handler getMainHandlerInstance()
	{
		return (Handler)get(MAIN_HANDLER_INSTANCE);
	}

	public static Thread getMainThreadInstance()
	{
		return (Thread)get(MAIN_THREAD_INSTANCE);
	}
    
    /**
     * Runs the runnable synchronously when called on the thread that ran onCreate; otherwise it
     * queues the runnable on the main handler, which may run it after this call returns.
     */
    public static void runOnMainThread(Runnable runnable)
    {
        if(Thread.currentThread().equals(getMainThreadInstance()))
        {
            runnable.run();
        }
        else
        {
            getMainHandlerInstance().post(runnable);
        }
    }
	
    public static LifecycleProvider getLifecycleProvider()
    {
        return m_lifecycleProvider;
    }
    
    /**
     * Asks the package manager about this application's own package with no extra flags; the three
     * public version getters below wrap this call.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException
    {
    	Application app = getMainApplicationInstance();
        PackageInfo pinfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        return pinfo;
    }
    
    /**
     * Any exception is logged and turned into an empty string.
     */
    public static String getApplicationVersionName()
    {
    	String versionName;
    	try
    	{
    		versionName = getPackageInfo().versionName;
    	}
    	catch(Exception e)
    	{
            BFSDebug.e("ApplicationContext.getApplicationVersion()", e);
    		versionName = "";
    	}
    	return versionName;
    }
    
    /**
     * Any exception is logged and turned into -1.
     */
    public static int getApplicationVersionCode()
    {
    	int versionCode;
    	try
    	{
    		versionCode = getPackageInfo().versionCode;
    	}
    	catch(Exception e)
    	{
            BFSDebug.e("ApplicationContext.getApplicationVersionCode()", e);
            versionCode = -1;
    	}
    	return versionCode;
    }
    
    public static String getApplicationPackageName()
    {
    	String packageName;
    	try
    	{
    		packageName = getPackageInfo().packageName;
    	}
    	catch(Exception e)
    	{
            BFSDebug.e("ApplicationContext.getApplicationPackageName()", e);
            packageName = "";
    	}
    	return packageName;
    }    
    
    public static Configuration getBuildConfiguration()
    {
    	return m_configuration;
    }
    
    public static int getRunCount()
    {
    	return getMainApplicationInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(APP_LAUNCH_COUNT, 0);
    }
    
    public static SharedPreferences getApplicationPreferences()
    {
    	return getMainApplicationInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing map and a missing key both give an empty string, so callers cannot tell an absent
     * parameter from one set to an empty value.
     */
    public static String getBuildConfigurationParameter(String name)
    {
    	if (m_configurationParameters != null)
    	{
            if (m_configurationParameters.containsKey(name))
            {
            	return m_configurationParameters.get(name);
            }
        }
    	return "";
    }
    
    public static void setShouldUseOpenGLV2(boolean set)
    {
    	set(SHOULD_USE_OPENGL_V2, set);
    }
    
    public static boolean getShouldUseOpenGLV2()
    {
    	return (Boolean)get(SHOULD_USE_OPENGL_V2);
    }
    
    public final static RenderBufferSize getRenderBuffferSize()
    {
        return m_renderBufferSize;
    }
	
	/**
	 * The calling thread is stored as the main thread, and the handler is bound to the main
	 * looper. Debug logging is switched on only after the configuration is read, because the flag
	 * depends on it.
	 */
	public static void onCreate(Application application, RenderBufferSize renderBufferSize)
	{
		if (!m_initialized)
		{
			// Initialize Lifecycle
            application.registerActivityLifecycleCallbacks(m_lifecycleProvider);
			
			m_initialized = true;
            m_renderBufferSize = renderBufferSize;
            
			// Global Objects
			set(ApplicationContext.MAIN_APPLICATION_INSTANCE, application);
			set(ApplicationContext.MAIN_HANDLER_INSTANCE, new Handler(application.getMainLooper()));
			set(ApplicationContext.MAIN_THREAD_INSTANCE, Thread.currentThread());

            // Load Build Configuration
            loadConfigurationParameters();
            BFSDebug.setEnabled(m_configuration == Configuration.Debug);
			
			// Record App Start Information
	    	SharedPreferences settings = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	    	// Read, increment, write: the first launch stores 1. commit writes synchronously
	    	// before onCreate returns.
	    	int launchCount = settings.getInt(APP_LAUNCH_COUNT, 0) + 1;
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putInt(APP_LAUNCH_COUNT, launchCount);
			editor.commit();
	    	
		}
	}

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
		Handler handler = getMainHandlerInstance();
        handler.postDelayed(runnable, delayMillis);	
    }
	
    public static void post(Runnable runnable)
    {
        Handler handler = getMainHandlerInstance();
        handler.post(runnable);
    }
	
	/**
	 * Uses an exact, case-sensitive match and gives false when the map or key is absent. For
	 * example, parameters {"mode":"demo"} give true only for ("mode","demo").
	 */
	public static boolean checkBuildConfigurationParameter(String name, String value)
	{
		if (m_configurationParameters != null)
		{		
			if (m_configurationParameters.containsKey(name))
			{
				String actualvalue = m_configurationParameters.get(name);
				if (actualvalue.equals(value)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Expects a JSON object at the top level and reads only "configuration" and "parameters";
	 * other keys are skipped, and a null file leaves the defaults. A parse or cast error is logged
	 * and stops the loop, but parameters and configuration already read stay in effect.
	 */
	private static void loadConfigurationParameters()
	{
		try
		{
			byte[] data = BFSAssetFile.readContentsOfFile("configuration.json");
			if (data != null)
			{
				JSONTokener tokener = new JSONTokener(new String(data));
                JSONObject root = (JSONObject)tokener.nextValue();
                Iterator<String> rootKeys = root.keys();
                while (rootKeys.hasNext())
                {
                    String rootKey = rootKeys.next();
                    if ("configuration".equals(rootKey))
                    {
                        String value = root.getString(rootKey);
                        if ("debug".equals(value))
                        {
                             m_configuration = Configuration.Debug;
                        }
                        else if ("release".equals(value))
                        {
                             m_configuration = Configuration.Release;
                        }
                    }
                    else if ("parameters".equals(rootKey))
                    {
                        JSONObject parametersRoot = root.getJSONObject(rootKey);
                        Iterator<String> parameterKeys = parametersRoot.keys();
                        while (parameterKeys.hasNext())
                        {
                            String parameterKey = parameterKeys.next();
                            // optString turns a non-string value into its string form, so 3 is
                            // stored as "3" rather than failing.
                            String value = parametersRoot.optString(parameterKey);
                            if (m_configurationParameters == null)
                            {
                                m_configurationParameters = new HashMap<String, String>();
                            }
                            m_configurationParameters.put(parameterKey, value);
                        }
                    }
                }
            }
        }
		catch (Exception e)	
		{
			BFSDebug.e("ApplicationContext.loadConfigurationParameters()", e);
		}
    }

    /**
     * Posts to the main handler, so it can be called from any thread, including the render thread;
     * the activity is finished later on the main thread.
     */
    public static void exit()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity activity = getMainActivityInstance();
                activity.finish();
            }
        });
    }
}
