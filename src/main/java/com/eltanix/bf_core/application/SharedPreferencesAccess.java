/*
 * Reads an int from the application preferences, returning defaultValue when the slot holds
 * nothing.
 */
package com.eltanix.bf_core.application;

import android.content.SharedPreferences;

public class SharedPreferencesAccess
{
    public static int getInt( String slot, int defaultValue )
    {
    	final SharedPreferences prefs = ApplicationContext.getApplicationPreferences();
        int value = prefs.getInt( slot, defaultValue );
        return value;
    }

}
