package com.eltanix.bf_core.collections;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class MapExtensions 
{
	 /**
	 * Converts two arrays to a HashMap. 
	 * 
	 * @param keys	Can be converted to a java.util.Iterable<A>
	 * 				by calling Arrays.asList(keys);
	 * @param values Can be converted to a java.util.Iterable<B>
	 * 				by calling Arrays.asList(values);
	 * @return A HashMap where each key and values mach up respectively
	 * @throws IllegalArgumentException if the two collections are not the same length.
	 */
    public static<A, B> HashMap<A,B> ToHashMap(A[] keys, B[] values)  throws IllegalArgumentException
    {
        // Each array is passed on as a list view, so both overloads share the same pairing and
        // length check.
        return ToHashMap(Arrays.asList(keys), Arrays.asList(values));
    }
    
    /**
     * Converts two collections to a HashMap.
     * 
     * @param keys A collection of keys it assumes that key's would not have duplicates.
     * @param values A collection of values. 
     * @return A HashMap where each key and values mach up respectively
     * @throws IllegalArgumentException if the two collections are not the same length.
     */
    public static<A, B> HashMap<A,B> ToHashMap(Iterable<A> keys, Iterable<B> values) throws IllegalArgumentException
    {
        HashMap<A, B> map = new HashMap<A,B>();
        
        Iterator<A> keysIterator = keys.iterator();
        Iterator<B> valuesIterator = values.iterator();
        
        // Keys and values are paired by position until either side runs out; empty inputs give an
        // empty map.
        while(keysIterator.hasNext() && valuesIterator.hasNext())
        {
            // A repeated key overwrites its earlier value, so the map can hold fewer entries than
            // pairs.
            map.put(keysIterator.next(), valuesIterator.next());
        }
        
        // Anything left on either side means the lengths differed; the partly filled map is
        // discarded.
        if(keysIterator.hasNext() || valuesIterator.hasNext())
        {
            throw new IllegalArgumentException("keys and values' did length did not match!");       
        }
        
        return map;
    }
    
}
