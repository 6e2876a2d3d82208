/*
 * Turns an Android Bundle into a JSONObject with one entry per key. Typed array getters are tried
 * in a fixed order, and the first that returns non-null becomes a JSON array. Nested bundles
 * recurse, and other values go in as they are. The public entry point catches JSONException and
 * logs it, so callers always get an object back.
 */
package com.eltanix.bf_core.utility;

import android.os.Bundle;

import com.eltanix.bf_core.debug.BFSDebug;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Bundle to JSON converter

public class BundleToJson 
{	    
    /**
     * Walks every key of the bundle. The bundle must not be null, since keySet is called on it
     * directly. A JSONException from an array put, such as for a NaN float, ends the whole walk
     * and reaches the caller.
     */
    private static JSONObject
    _parseBundle(Bundle _bundle) throws JSONException
    {
        JSONObject json_object = new JSONObject();

        Set<String> bundle_keys = _bundle.keySet();

        Iterator<String> iter = bundle_keys.iterator();

        while (iter.hasNext()) 
        {
            String key = iter.next();

            // String Array
            do
            {
	            // The do/while(false) block is only a target for break: each branch that handles
	            // the key breaks out, so later getters are not tried. A typed getter returns null
	            // when the key holds another type, so the first matching type wins.
	            String[] string_array = _bundle.getStringArray(key);
	            if (null != string_array)
	            {
		            JSONArray json_array = new JSONArray();
		            for (String val : string_array)
		            {
		                json_array.put(val);
		            }
		            json_object.put(key, json_array);
		            break;
	            }
	            // Int Array
	            int[] int_array = _bundle.getIntArray(key);
	            if (null != int_array)
	            {
		            JSONArray json_array = new JSONArray();
		            for (int val : int_array)
		            {
		                json_array.put(val);
		            }
		            json_object.put(key, json_array);
		            break;
	            }
	            // Float Array
	            float[] float_array = _bundle.getFloatArray(key);
	            if (null != float_array)
	            {
		            JSONArray json_array = new JSONArray();
		            for (float val : float_array)
		            {
		                // Each float widens to put(double), so 0.1f is stored as
		                // 0.10000000149011612. A NaN or infinite value makes put throw
		                // JSONException.
		                json_array.put(val);
		            }
		            json_object.put(key, json_array);
		            break;
	            }
	            // Short Array
	            short[] short_array = _bundle.getShortArray(key);
	            if (null != short_array)
	            {
		            JSONArray json_array = new JSONArray();
		            for (short val : short_array)
		            {
		                // Shorts widen to put(int), so they are stored as plain integers.
		                json_array.put(val);
		            }
		            json_object.put(key, json_array);
		            break;
	            }
	            // Char Array
	            char[] char_array = _bundle.getCharArray(key);
	            if (null != char_array)
	            {
		            JSONArray json_array = new JSONArray();
		            for (char val : char_array)
		            {
		                // Chars also widen to put(int), so each is stored as its code: 'A' becomes
		                // 65.
		                json_array.put(val);
		            }
		            json_object.put(key, json_array);
		            break;
	            }
	            // Byte Array
	            byte[] byte_array = _bundle.getByteArray(key);
	            // The general value is read only when the key held none of the array types above.
	            if (null == byte_array)
	            {
		            // Default
		            Object object = _bundle.get(key);
		
		            // Nested Bundle
		            if (object instanceof Bundle)
		            {
		                // Nested bundles recurse, producing nested JSONObjects to any depth.
		                json_object.put(key, _parseBundle((Bundle) object));
		            }
		            else
		            {
		                try 
		                {
		                    // Arrays with no typed getter above, such as long, double or boolean
		                    // arrays, become lists too.
		                    if (object != null && object.getClass().isArray()) object = new JSONArray(object);
		                    // A null value leaves the key out, since JSONObject.put removes a key
		                    // mapped to null. A put that throws, as for a NaN Double, drops only
		                    // this key.
		                    json_object.put(key, object);
		                }
		                catch (JSONException ignore)
		                {
		                    // Ignore; nothing to do
		                }
		            }
	            	break;
	            }
            } 
            while (false);
        }
        return json_object;
    }

    public static JSONObject 
    parseBundle(Bundle _bundle) 
    {
        // Starts as an empty object, so a failed parse returns an empty object, never null.
        // Partial results from _parseBundle are discarded.
        JSONObject json_object = new JSONObject();
        try 
        {
            json_object = _parseBundle(_bundle);
        } 
        catch (JSONException e)
        {
            BFSDebug.e(e.toString());
        }
        return json_object;
    }
}
