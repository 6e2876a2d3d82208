/*
 * Wraps the Kochava Tracker in static methods that configure it once and then forward events and
 * identity links. The shared integrated flag gates everything: integrate switches it on at its
 * first call and returns false on every later call without reconfiguring, while sendEvent and
 * linkIdentities do nothing until it is set. getDeviceId calls Tracker without checking it.
 */
package com.eltanix.bf_kochava;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.collections.MapExtensions;
import com.kochava.base.Tracker;

import java.util.HashMap;

public class Kochava
{
    static boolean integrated = false;

    static public boolean hasBeenIntegrated()
    {
        return integrated;
    }

    static public boolean integrate(String appId, String[] identity_link_keys, String[] identity_link_values)
    {
        boolean result = false;
        if( integrated == false )
        {
            // Set before configuring, so a configure call that throws still leaves later integrate
            // calls returning false.
            integrated = true;

            HashMap<String,String> identityLinks = MapExtensions.ToHashMap(identity_link_keys, identity_link_values);

            Tracker.configure(new Tracker.Configuration(ApplicationContext.getMainApplicationInstance())
                    .setAppGuid(appId)
                    .setLogLevel(2)
                    .setIdentityLink(new Tracker.IdentityLink().add(identityLinks)) );
            result = true;
        }

        return result;
    }

    static public void sendEvent(String name, String value)
    {
        if( integrated == true )
            Tracker.sendEvent(name, value);
    }

    static public void linkIdentities(String[] keys, String[] values)
    {
        if( integrated == true )
        {
            HashMap<String, String> identityLinks = MapExtensions.ToHashMap(keys, values);
            Tracker.setIdentityLink(new Tracker.IdentityLink().add(identityLinks));
        }
    }

    static public String getDeviceId()
    {
        return Tracker.getDeviceId();
    }
}
