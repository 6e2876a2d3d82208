/*
 * Gathers device and app facts as plain strings, numbers and flags: locale, identifiers, storage
 * paths and free space, display size and density, network type, sensors, memory, CPU details and
 * power state. The static getters read the main application or activity from ApplicationContext
 * each time they run. The CPU details are parsed once from /proc/cpuinfo into a cached CPUInfo,
 * and a generated device id is kept in shared preferences. getAdvertisingInfo is the asynchronous
 * path: it checks Play services, reserves m_handle for one request at a time, and answers through
 * nativeAdvertisingInfoCallback from a worker thread. getCommandOutput runs the cat commands whose
 * output the memory and CPU code parse.
 */
package com.eltanix.bf_core.information;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Information {
    /**
     * Divisor that turns millisecond clock readings into seconds; because it is a double it keeps
     * fractions, so 90500 ms becomes 90.5 rather than 90.
     */
    private static final double MILLISECONDS_PER_SECOND = 1000.0;
    /***
	 * 
	 * gets the locale's country code.
	 * 
	 * @return The locale country code.
	 */
    public static String getCountryCode() 
    {
    	// Reads the default locale on each call, so a locale change shows up right away; a locale
    	// with no region, such as plain "en", gives an empty string.
    	return Locale.getDefault().getCountry();
    }

    public static double getSecondsSinceLastBoot(){
        // elapsedRealtime counts from boot and includes time spent in deep sleep, so the value
        // keeps growing while the screen is off.
        return SystemClock.elapsedRealtime() / MILLISECONDS_PER_SECOND;
    }
    
    /**
     * Preferences key for a generated id; once it is present, it wins over ANDROID_ID on every
     * later call.
     */
    private static final String ALTERNATE_DEVICE_ID_KEY = "com.eltanix.platform.alternateDeviceId";
    /***
     * 
     * Returns the device identifier.
     * 
     * @return devices identifier key
     */
    public static String getDeviceUniqueIdentifier()
    {
        SharedPreferences preferences = ApplicationContext.getApplicationPreferences();
        // A stored alternate id skips the settings lookup below, which keeps a generated id the
        // same across calls and launches.
        String deviceId = preferences.getString( ALTERNATE_DEVICE_ID_KEY, null );

        if( deviceId == null )
        {
            Context applicationContext = ApplicationContext.getMainApplicationInstance();
            deviceId = Settings.Secure.getString( applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID );

            boolean shouldCreateAlternateDeviceId = false;
            // A null or empty ANDROID_ID cannot serve as an identifier, so it goes straight to
            // generation.
            if( deviceId == null || deviceId.isEmpty() )
            {
                shouldCreateAlternateDeviceId = true;
            }
            else
            {
                boolean idIsAllZeros = true;
                // Scans for any character other than '0'. For "0000" the loop ends with the flag
                // still true; for "00a1" it breaks at 'a' and the id is kept.
                for( int scan = 0; scan < deviceId.length(); ++scan )
                {
                    if( '0' != deviceId.charAt( scan ) )
                    {
                        idIsAllZeros = false;
                        break;
                    }
                }

                if( idIsAllZeros )
                {
                    shouldCreateAlternateDeviceId = true;
                }
            }

            // Only a generated id is written to preferences; a usable ANDROID_ID is not stored and
            // is read from settings again on each call. apply() writes in the background, so the
            // return does not wait for the disk.
            if( true == shouldCreateAlternateDeviceId )
            {
                UUID uuid = UUID.randomUUID();
                deviceId = uuid.toString();
                preferences.edit().putString( ALTERNATE_DEVICE_ID_KEY, deviceId ).apply();
            }
        }

        return deviceId;
    }
    
    /***
	 * gets the locale's language code:
	 * @return The locale language code.
	 */
    public static String getLanguage() 
    {
    	// Language only, for example "zh" for both simplified and traditional Chinese;
    	// getLanguageScript tells those two apart.
    	return Locale.getDefault().getLanguage();
    }
    
	 public static String getLanguageScript() 
	    {
	    	// Locale.equals compares language, country and variant, so only zh_CN gives "Hans" and
	    	// only zh_TW gives "Hant". zh_HK, zh_SG or plain zh fall through to the empty string.
	    	if ( Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) )
	    	{
	    		return "Hans";
	    	}
	    	else if ( Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) )
	    	{
	    		return "Hant";
	    	}
	    	else
	    	{
	    		return "";
	    	}
	    }
    
	/**
	 * @brief Handle of the pending native advertising info callback; only one request may be in flight.
	 */
	private NativeHandle m_handle = new NativeHandle();

    /**
     * An instance method because the in-flight guard m_handle belongs to the object; the answer
     * comes back through nativeAdvertisingInfoCallback rather than as a return value.
     */
    public void getAdvertisingInfo(long callbackId) 
	{
		Activity activityContext = ApplicationContext.getMainActivityInstance();
		GoogleApiAvailability gaAvail = GoogleApiAvailability.getInstance();
		int nResultCode = gaAvail.isGooglePlayServicesAvailable( activityContext );

        // Availability is checked before m_handle is reserved, so an unavailable result never
        // takes up the single request slot.
        if( ConnectionResult.SUCCESS != nResultCode )
        {
			// Play services unavailable: report back right away without an id.
			PlatformError error = InformationResponse.createError(InformationResponse.UNAVAILABLE);
			// Unlike the worker's failure path, this reply passes false for limit ad tracking.
			nativeAdvertisingInfoCallback("", false, error, callbackId);
		}
		else
		{
			// For now, we only support one of these at a time.
			if( !m_handle.set(callbackId) )
			{
				// A refused reservation is answered with REQUEST_IN_FLIGHT under the new
				// callbackId, and the pending request and its handle are left untouched.
				nativeAdvertisingInfoCallback("", false, InformationResponse.createError(InformationResponse.REQUEST_IN_FLIGHT), callbackId);
			}
			else
			{
                // We want check Ad Tracking preference on non-UI thread, as it will block this thread till a response is returned
                Thread t = new Thread( new Runnable()
				{
					@Override
					public void run()
                    {
						AdvertisingIdClient.Info	adInfo	= null;
						String			androidADID		= "";
						// This will default to most restrictive privacy setting should the below
						// call fail.
						boolean			limitAdTracking	= true;
                        PlatformError   error           = null;

                        Activity activityContext = ApplicationContext.getMainActivityInstance();
                        // Each of the four caught failures becomes a PLATFORM_ERROR that carries
                        // the exception's text; adInfo stays null, so the defaults above are what
                        // gets reported.
                        try
						{
							adInfo			= AdvertisingIdClient.getAdvertisingIdInfo(activityContext);
						}
                        catch( IOException e )
						{
                            error = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, e.toString() );
						}
						catch( IllegalStateException e )
						{
                            error = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, e.toString() );
                        }
						catch( GooglePlayServicesNotAvailableException e )
						{
                            error = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, e.toString() );
                        }
						catch( GooglePlayServicesRepairableException e )
						{
                            error = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, e.toString() );
                        }

						// Only a successful lookup replaces the defaults, and in that case error
						// stays null.
						if( adInfo != null )
						{
							androidADID		= adInfo.getId();
							limitAdTracking	= adInfo.isLimitAdTrackingEnabled();
						}
						
						// The id passed back is taken out of m_handle through swap() rather than
						// from the enclosing callbackId. This runs on the worker thread, so native
						// code gets the callback off the requesting thread.
						nativeAdvertisingInfoCallback(androidADID, limitAdTracking, error, m_handle.swap().get() );
					}
				} );
				
				// Schedule the thread for execution
				t.start();
				}
			}
	 	}
    /**
     * Implemented in native code; the last argument carries the callbackId.
     */
    public static native void nativeAdvertisingInfoCallback(String strADID, boolean isLimitAdTracking, PlatformError error, long callbackId);


	public static String getApplicationVersion() {
		// The integer version code becomes its decimal text, so 42 gives "42";
		// getApplicationVersionShort returns the version name string instead.
		return Integer.toString(ApplicationContext.getApplicationVersionCode());
	}
	
	public static String getApplicationVersionShort() {
		return ApplicationContext.getApplicationVersionName();
	}
	
	public static  String getApplicationName() {
		// Returns the package name, not a user-visible label.
		return ApplicationContext.getApplicationPackageName();
	}

    public static String getApplicationRootWritePath()
    {
        // Stays empty when no application instance is available; _getAvailableDiskSpaceBytes
        // treats that as zero free space.
        String filesDir = "";
        Application application = ApplicationContext.getMainApplicationInstance();
        if( application != null )
        {
            File path = application.getFilesDir();
            filesDir = path.getAbsolutePath();
        }

        return filesDir;
    }

    public static String getApplicationExternalRootWritePath()
    {
        String externalFilesDir = "";
        Application application = ApplicationContext.getMainApplicationInstance();
        if( application != null )
        {
            // The external files dir is only requested while storage is mounted; otherwise the
            // empty string is returned.
            if( true == isExternalStorageAvailable() )
            {
                File externalPath = application.getExternalFilesDir( null );
                externalFilesDir = externalPath.getAbsolutePath();
            }
        }

        return externalFilesDir;
    }

    private static final String BF_SHARED_FOLDER_NAME = "bf_platform_shared";
    public static String getApplicationFileSharePath()
    {
        String sharePath = "";
        Activity activity = ApplicationContext.getMainActivityInstance();
        if( activity != null )
        {
            File activityFilesPath = activity.getFilesDir();
            // The path is built as text, such as <filesDir>/bf_platform_shared; the folder itself
            // is not created here, and with no activity the result is empty.
            sharePath = activityFilesPath + File.separator + BF_SHARED_FOLDER_NAME;
        }

        return sharePath;
    }

    public static boolean isExternalStorageAvailable()
    {
        String externalStorageState = Environment.getExternalStorageState();
        // Only the read-write mounted state counts; read-only, removed or shared media all give
        // false.
        return externalStorageState.equals( Environment.MEDIA_MOUNTED );
    }

    private static long _getAvailableDiskSpaceBytes( String path )
    {
        long        rval        = 0;

        // Empty paths, produced when no application or storage is available, skip StatFs and
        // report 0.
        if( !path.isEmpty() )
        {
            StatFs  statFs      = new StatFs( path );

            // The long-returning getters exist from API 18. Older versions use the int getters,
            // whose values are widened to long before the multiplication.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
            {
                long    numBlocks   = statFs.getAvailableBlocksLong();
                long    blockSize   = statFs.getBlockSizeLong();

                // Free space is available blocks times block size, computed in long arithmetic:
                // 250000 blocks of 4096 bytes give 1,024,000,000 bytes.
                rval = numBlocks * blockSize;
            }
            else
            {
                //noinspection deprecation
                long    numBlocks   = statFs.getAvailableBlocks();
                //noinspection deprecation
                long    blockSize   = statFs.getBlockSize();

                rval = numBlocks * blockSize;
            }
        }

        return rval;
    }

    public static long getAvailableDiskSpaceBytes()
    {
        long        rval            = 0;
        // Only the internal files path is probed. Each path in the array adds to the total only
        // when its free space is positive.
        String        disksToProbe[]    =    {
                                            getApplicationRootWritePath()
        };

        for( String disk : disksToProbe )
        {
            long    diskSpace       = _getAvailableDiskSpaceBytes( disk );
            if( diskSpace > 0 )
            {
                rval += diskSpace;
            }
        }

        return rval;
    }

    public static long getAvailableExternalDiskSpaceBytes()
    {
        long        rval            = 0;
        // Unmounted external storage reports 0 without touching any path.
        if( true == isExternalStorageAvailable() )
        {
            String        disksToProbe[]    =    {
                                                getApplicationExternalRootWritePath()
            };

            for( String disk : disksToProbe )
            {
                long    diskSpace       = _getAvailableDiskSpaceBytes( disk );
                if( diskSpace > 0 )
                {
                    rval += diskSpace;
                }
            }
        }

        return rval;
    }

    public static boolean isExternalStorageEmulated()
    {
        boolean    rval            = false;
        if( true == isExternalStorageAvailable() )
        {
            // Emulated external storage is backed by part of internal storage, so the external and
            // internal free-space figures may describe the same space.
            rval = Environment.isExternalStorageEmulated();
        }

        return rval;
    }

    public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static String getDeviceName() {
		return Build.DEVICE;
	}
	
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

    public static int getApiVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isConnectedToNetwork()
    {
        String networkType = getNetworkTypeAsString();
        // Anything but "none" counts as connected, so a link that is still connecting already
        // counts, and an exception during the lookup counts as offline.
        return ( !NETWORK_TYPE_NONE.equals( networkType ) );
    }

    /**
     * This function determines if the device is a tablet.  
     * 
     * @return true if a device is a tablet false otherwise.
     */
    public static boolean isTabletDevice() {
    	// Boxed so that null can mean undecided. It stays null below Honeycomb or when the
    	// reflective call throws, and either case triggers the layout fallback.
    	Boolean retVal = null;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		Context context = ApplicationContext.getMainApplicationInstance();
    		Configuration con = context.getResources().getConfiguration();
    		try{
    			// isLayoutSizeAtLeast is found by name through reflection and asked about the
    			// xlarge size class.
    			Method isLayoutSizeAtLeastMethod = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
    			boolean r = (Boolean) isLayoutSizeAtLeastMethod.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
    			retVal = Boolean.valueOf(r);
    		} catch (Exception x) {
    			BFSDebug.e("Information.isTabletDevice()");
    		}
    	}
    	
    	if (retVal == null) {
    		String layout = getScreenLayout();
    		// The fallback compares only against "xtralarge", so a large but not xlarge screen is
    		// not a tablet on either path.
    		retVal = Boolean.valueOf(LAYOUT_XTRALARGE.equals(layout));
    	}

    	return retVal;
    }

    private static final String LAYOUT_UNKNOWN = "unknown";
    private static final String LAYOUT_SMALL = "small";
    private static final String LAYOUT_NORMAL = "normal";
    private static final String LAYOUT_LARGE = "large";
    private static final String LAYOUT_XTRALARGE = "xtralarge";
    /**
	 * This function returns the screen size of the device
	 * @return A string representation of the screen size
	 */
	public static String getScreenLayout() {
		Context context = ApplicationContext.getMainApplicationInstance();
		Configuration con = context.getResources().getConfiguration();
		// Masking with SCREENLAYOUT_SIZE_MASK strips the other flags packed into screenLayout so
		// only the size class is compared; any value outside the four known classes, including
		// undefined, gives "unknown".
		return (con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ? LAYOUT_SMALL :
			(con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ? LAYOUT_NORMAL :
			(con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ? LAYOUT_LARGE :
			(con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ? LAYOUT_XTRALARGE : LAYOUT_UNKNOWN;
	}
	
	private static final String DENSITY_DPI_UNKNOWN = "unknown";
	private static final String DENSITY_DPI_LOW 	= "low";
	private static final String DENSITY_DPI_MEDIUM 	= "medium";
	private static final String DENSITY_DPI_HIGH 	= "high";
	private static final String DENSITY_DPI_XHIGH 	= "xtrahigh";
	
	/**
	 * This function returns the screen density of the device
	 * @return A string representation of the screen density
	 */
	public static String getDensityDPI() {
		// Needs the main activity, because the window manager is taken from it rather than from
		// the application context.
		Activity context = ApplicationContext.getMainActivityInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only exact matches against four buckets count, so densities such as 213, 480 or 640 dpi
		// map to "unknown" rather than to the nearest bucket.
		return metrics.densityDpi == DisplayMetrics.DENSITY_LOW ? DENSITY_DPI_LOW :
		metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? DENSITY_DPI_MEDIUM :
		metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ? DENSITY_DPI_HIGH : 
		metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH  ? DENSITY_DPI_XHIGH : DENSITY_DPI_UNKNOWN;
	}

    private static final String NETWORK_TYPE_NONE = "none";
    private static final String NETWORK_TYPE_LAN = "lan";
    private static final String NETWORK_TYPE_WWAN = "wwan";
	/**
	 * This function returns a string denoting the network type.
	 * @return string denote the network type.
	 */
	public static String getNetworkTypeAsString() {
    	// Starts as "none" and changes only for a connected or connecting network; a missing
    	// ConnectivityManager leaves it as "none".
    	String retVal = NETWORK_TYPE_NONE;
    	try
    	{
    		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getMainApplicationInstance().getSystemService(Context.CONNECTIVITY_SERVICE); 
			if(cm != null)
    		{
    			// Mobile data is checked before Wi-Fi, so a device with both up reports "wwan".
    			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    			if(mobile != null && mobile.isConnectedOrConnecting())
    			{
    				retVal = NETWORK_TYPE_WWAN;
    			}
    			else
    			{
    				// isConnectedOrConnecting also counts a link still being set up, so Wi-Fi that
    				// is mid-handshake already reports "lan".
    				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    				if(wifi != null && wifi.isConnectedOrConnecting())
    				{
    					retVal = NETWORK_TYPE_LAN;
    				}
    			}
    		}
    	}
    	catch( Exception x )
    	{
    		// If ANYTHING goes wrong, we are disconnected from the network as far as I can tell
    		BFSDebug.e("Information.getNetworkTypeAsString", x);
    	}
		return retVal;
	}

    /**
    * This function returns whether or not the device has an accelerometer.
    * @return true if the device has an accelerometer, otherwise false.
    */
    public static boolean hasAccelerometer() {
        // Any non-empty list of accelerometers gives true; a missing SensorManager or an exception
        // during the query gives false.
        try
        {
            SensorManager sensorManager =(SensorManager) ApplicationContext.getMainApplicationInstance().getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if( sensors != null && sensors.size() > 0 ){
                    // we only care for 1
                    return true;
                }
            }
        }
        catch( Exception x )
        {
            BFSDebug.e("Information.hasAccelerometer", x);
        }

        return false;
    }

    /**
    * This function returns whether or not the device has a gyroscope.
    * @return true if the device has an gyroscope, otherwise false.
    */
    public static boolean hasGyroscope() {
        // Same pattern as hasAccelerometer, but with TYPE_GYROSCOPE.
        try
        {
            SensorManager sensorManager =(SensorManager) ApplicationContext.getMainApplicationInstance().getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
                if( sensors != null && sensors.size() > 0 ){
                    // we only care for 1
                    return true;
                }
            }
        }
        catch( Exception x )
        {
            BFSDebug.e("Information.hasGyroscope", x);
        }

        return false;
    }

    /**
    * This function returns whether or not the device has a compass.
    * @return true if the device has an compass, otherwise false.
    */
    public static boolean hasCompass() {
        // TYPE_MAGNETIC_FIELD serves as the compass here; the check only asks whether such a
        // sensor is listed.
        try
        {
            SensorManager sensorManager =(SensorManager) ApplicationContext.getMainApplicationInstance().getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                if( sensors != null && sensors.size() > 0 ){
                    // we only care for 1
                    return true;
                }
            }
        }
        catch( Exception x )
        {
            BFSDebug.e("Information.hasCompass", x);
        }

        return false;
    }

    /**
    * This function returns whether or not the device has location services.
    * @return true if the device has location services, otherwise false.
    */
    public static boolean locationServicesSupported() {
        try
        {
            LocationManager locationManager =(LocationManager) ApplicationContext.getMainApplicationInstance().getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // getAllProviders also lists disabled providers, so this reports support rather
                // than whether location is switched on.
                List<String> providers = locationManager.getAllProviders();
                if( providers != null && providers.size() > 0 ){
                    return true;
                }
            }
        }
        catch( Exception x )
        {
            BFSDebug.e("Information.locationServicesSupported", x);
        }

        return false;
    }

	/**
	 * This method will gather the amount of memory on the device. On API 16 and newer it asks the
	 * ActivityManager; on older versions it parses /proc/meminfo.
	 * @return the amount of memory on the device in bytes.
	 */
	public static long getMemorySizeInBytes() throws IOException, FileNotFoundException, UnsupportedEncodingException
	{
		long memSizeInBytes = 0;
        // API 16 added MemoryInfo.totalMem; older systems read the MemTotal line of /proc/meminfo
        // instead.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager actManager =
                    (ActivityManager) ApplicationContext.getMainApplicationInstance().getSystemService( Context.ACTIVITY_SERVICE );

            actManager.getMemoryInfo( memInfo );
            memSizeInBytes = memInfo.totalMem;
        }
        else
        {
            final String[] parameters = {"/system/bin/cat", "/proc/meminfo"};
            final String memInfo = getCommandOutput( parameters );
            // Group 1 matches "MemTotal:" and the spacing after it; group 2 matches the first run
            // of digits, which the file gives in kilobytes.
            Pattern pattern = Pattern.compile( "(MemTotal:[^\\d]*)(\\d+)" );
            Matcher matcher = pattern.matcher( memInfo );
            if( matcher.find() )
            {
                final String totalMemoryKbString = matcher.group( 2 );
                // Kilobytes become bytes: "MemTotal:  2048000 kB" gives 2048000 * 1024 =
                // 2,097,152,000. No match, as with empty command output, leaves 0.
                memSizeInBytes = Long.parseLong( totalMemoryKbString ) * 1024;
            }
        }

		return memSizeInBytes;
	}
	
	/**
	 * Gets display DPI in the X direction
	 * @return Display DPI in X direction
	 */
	public static float getDisplayDPI_X() 
	{
		// xdpi is the physical pixels per inch along X as the display reports it, not the bucket
		// from getDensityDPI; this lookup uses the application context.
		Context context = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wndManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.xdpi;
	}
	
	/**
	 * Gets display DPI in the Y direction
	 * @return Display DPI in Y direction
	 */
	public static float getDisplayDPI_Y() 
	{
		// Same lookup as getDisplayDPI_X, reading the vertical ydpi value.
		Context context = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wndManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.ydpi;
	}
	
	/**
	 * Gets display scale factor
	 * @return Display scale factor
	 */
	public static float getDisplayScale() 
	{
		float displayScale = 1.0f;

		return displayScale;
	}

    public static int getDisplayWidth()
    {
        WindowManager wndManager =
                (WindowManager) ApplicationContext.getMainApplicationInstance().getSystemService( Context.WINDOW_SERVICE );
        return wndManager.getDefaultDisplay().getWidth();
    }

	/**
	 * Gets the total height of the display
	 * @return The total height of the display as an integer
	 */
	public static int getDisplayHeight()
	{
        WindowManager wndManager =
                (WindowManager) ApplicationContext.getMainApplicationInstance().getSystemService( Context.WINDOW_SERVICE );
		return wndManager.getDefaultDisplay().getHeight();
	}

    public static int getUsableDisplayWidth()
    {
        int retVal = 0;
        // The render buffer size wins when present. A missing buffer or a width of 0 or less falls
        // back to the display width, so a buffer width of 0 on a 1080-wide display gives 1080.
        ApplicationContext.RenderBufferSize rbSize = ApplicationContext.getRenderBuffferSize();
        if( rbSize != null )
        {
            retVal = rbSize.GetWidth();
        }

        if( retVal <= 0 )
        {
            retVal = getDisplayWidth();
        }

        return retVal;
    }

    public static int getUsableDisplayHeight()
    {
        int retVal = 0;
        // Same rule as getUsableDisplayWidth, applied to heights.
        ApplicationContext.RenderBufferSize rbSize = ApplicationContext.getRenderBuffferSize();
        if( rbSize != null )
        {
            retVal = rbSize.GetHeight();
        }

        if( retVal <= 0 )
        {
            retVal = getDisplayHeight();
        }

        return retVal;
    }

    public static int getCPUCoreCount()
    {
        // Whichever of the three CPU getters runs first triggers the parse; the cached CPUInfo is
        // reused from then on.
        if( m_cpuInfo == null )
        {
            m_cpuInfo = new CPUInfo();
        }

        return m_cpuInfo.m_coreCount;
    }

    public static int getCPUSpeedInMhz()
    {
        if( m_cpuInfo == null )
        {
            m_cpuInfo = new CPUInfo();
        }

        return m_cpuInfo.m_speedInMhz;
    }

    public static final String getCPUName()
    {
        if( m_cpuInfo == null )
        {
            m_cpuInfo = new CPUInfo();
        }

        return m_cpuInfo.m_name;
    }

    /**
     * Cache shared by getCPUCoreCount, getCPUSpeedInMhz and getCPUName; it stays null until one of
     * them runs.
     */
    private static CPUInfo    m_cpuInfo = null;

    private static class CPUInfo
    {
        /**
         * These defaults remain when the output is empty or an exception hits: the name stays
         * empty and both counts stay 0.
         */
        public String m_name = "";
        public int m_coreCount = 0;
        public int m_speedInMhz = 0;

        public CPUInfo()
        {
            BufferedReader reader = null;
            try
            {
                final String[] parameters = {"/system/bin/cat", "/proc/cpuinfo"};
                // An empty result from the command skips parsing entirely, which leaves the core
                // count at 0 rather than the fallback of 1.
                final String procOutput = getCommandOutput( parameters );
                if( procOutput.length() > 0 )
                {
                    reader = new BufferedReader( new StringReader( procOutput ) );

                    int numCores = 0;
                    String line;
                    while( ( line = reader.readLine() ) != null )
                    {
                        String[] keyValue = parseLine( line );
                        if( keyValue != null )
                        {
                            // Key comparisons are case-sensitive. Capitalized "Processor" carries
                            // the CPU name, while each lowercase "processor" entry counts one
                            // core, so four such lines give 4 cores.
                            if( "Processor".equals( keyValue[0] ) )
                            {
                                m_name = keyValue[1];
                            }
                            else if( "processor".equals( keyValue[0] ) )
                            {
                                numCores++;
                            }
                            else if( "BogoMIPS".equals( keyValue[0] ) )
                            {
                                try
                                {
                                    // The value is parsed as a float and truncated, so "38.40"
                                    // gives 38. When the key repeats, the last value wins; an
                                    // unparsable value keeps the previous speed.
                                    m_speedInMhz = (int) Float.parseFloat( keyValue[1] );
                                }
                                catch( NumberFormatException x )
                                {
                                    // No speed
                                }
                            }
                        }
                    }

                    // Output that has lines but no lowercase processor entries still reports one
                    // core.
                    if( numCores > 0 )
                    {
                        m_coreCount = numCores;
                    }
                    else
                    {
                        m_coreCount = 1;
                    }
                }
            }
            catch( Exception x )
            {
                BFSDebug.e("Information$CPUInfo.CPUInfo()", x);
            }
            finally
            {
                // Close errors are swallowed, and the fields already parsed are kept.
                if( reader != null )
                {
                    try
                    {
                        reader.close();
                    }
                    catch( Exception x )
                    {
                        // Rien.
                    }
                }
            }
        }

        private String[] parseLine(String line)
        {
            String retval[] = null;

            if( line != null )
            {
                // Splits at the first colon only, so the value keeps any later colons:
                // "BogoMIPS\t: 38.40" becomes ["BogoMIPS", "38.40"]. A line with no colon, such as
                // a blank separator, gives null and the caller skips it.
                int split = line.indexOf( ':' );
                if( split != -1 )
                {
                    String key = line.substring( 0, split );
                    key = key.trim();

                    String value = line.substring( split + 1 );
                    value = value.trim();

                    retval = new String[]{
                            key,
                            value
                    };
                }
            }

            return retval;
        }
    }

    private static String getCommandOutput(final String[] parameters)
    {
        // Output is read in 1024-byte chunks into a growing in-memory buffer.
        final Integer bufferSize = 1024;
        String output = "";
        InputStream in = null;
        ByteArrayOutputStream stdout = null;
        try
        {
            stdout = new ByteArrayOutputStream();
            // ProcessBuilder runs the given argument list directly, without a shell, so
            // parameters[0] must be the path of the executable.
            ProcessBuilder processBuilder = new ProcessBuilder( parameters );
            Process process = processBuilder.start();

            in = process.getInputStream();
            byte[] b = new byte[bufferSize];
            int bytesRead;
            // A read returning 0 or -1 ends the loop; the stream is then closed and the process
            // waited on.
            do
            {
                bytesRead = in.read( b );
                if( bytesRead > 0 )
                {
                    stdout.write( b, 0, bytesRead );
                }
            } while( bytesRead > 0 );
            // Bytes are decoded with the platform default charset once the stream is drained.
            // output is assigned only after a full read, so an exception before this point returns
            // an empty string.
            output = new String( stdout.toByteArray() );
            in.close();
            // Waits for the child process after its output has been consumed; if this throws,
            // output has already been set and is still returned.
            process.waitFor();
        }
        catch( Exception x )
        {
            BFSDebug.e("Information$CPUInfo.getCommandOutput()", x);
        }
        finally
        {
            if( stdout != null )
            {
                try
                {
                    stdout.close();
                }
                catch( Exception x )
                {
                    //Rien.
                }
            }
        }

        return output;
    }
    
    public static String getArchitecture()
    {
    	// CPU_ABI is the primary ABI of the device build, for example "armeabi-v7a".
    	return Build.CPU_ABI;
    }

    public static boolean getPowerSaveMode()
    {
        // isPowerSaveMode exists from API 21; older versions report false.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // The power service is taken from the main activity rather than from the application
            // context.
            PowerManager pwMng = (PowerManager) ApplicationContext.getMainActivityInstance().getSystemService( Context.POWER_SERVICE );
            if( pwMng.isPowerSaveMode() )
            {
                return true;
            }
        }
        return false;
    }
    
    public static String getTimeZone()
    {
    	// Returns a zone ID such as "Europe/Paris", not an offset.
    	return TimeZone.getDefault().getID();
    }

    public static String getOpenGLContextVersion()
    {
        String version;
        // The text follows the configured flag rather than a query of the live context: "2.0" when
        // getShouldUseOpenGLV2 is true, otherwise "1.1".
        if( ApplicationContext.getShouldUseOpenGLV2() )
        {
            version = "2.0";
        }
        else
        {
            version = "1.1";
        }

        return version;
    }
}
