/*
 * Flattens a Facebook user's business token, birthday and gender into one string array of
 * alternating keys and values. It always has ten entries in the same order: token, month, day,
 * year, gender. A missing field still gets its key, paired with an empty string, so a reader can
 * walk the array two at a time.
 */
package com.eltanix.bf_facebook;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonExtended 
{

	public final static String birthdayKey = "birthday";
	public final static String genderKey = "gender";
	public final static String tokenForBusinessKey = "token_for_business";
	public final static String birthdateDayKey = "birthdate_day";
	public final static String birthdateMonthKey = "birthdate_month";
	public final static String birthdateYearKey = "birthdate_year";

	String[] m_data = null;
	
	public PersonExtended(JSONObject _person) 			throws JSONException
	{
        ArrayList<String> data = new ArrayList<String>();
        
        // First, the token...
        data.add(tokenForBusinessKey);
        if (_person.has(tokenForBusinessKey))
        {
        	data.add(_person.getString(tokenForBusinessKey));
        }
        else
        {
        	data.add("");
        }
        
        // Then the birthday...
        if (_person.has(birthdayKey))
        {
        	// The birthday text is split on slashes. One part is taken as the year, two as month
        	// and day, and three or more as month, day and year, with any extra parts ignored. For
        	// instance "a/b/c" gives month a, day b and year c, while "a/b" gives month a, day b
        	// and an empty year.
        	String [] birthdate = _person.getString(birthdayKey).split("/");
        	if (1 == birthdate.length)
        	{
        		// Only the year.
        		data.add(birthdateMonthKey);
        		data.add("");
        		data.add(birthdateDayKey);
        		data.add("");
        		data.add(birthdateYearKey);
        		data.add(birthdate[0]);
        	}
        	else if (2 == birthdate.length)
        	{
        		// Only month/day
        		data.add(birthdateMonthKey);
        		data.add(birthdate[0]);
        		data.add(birthdateDayKey);
        		data.add(birthdate[1]);
        		data.add(birthdateYearKey);
        		data.add("");
        	}
        	else
        	{
        		data.add(birthdateMonthKey);
        		data.add(birthdate[0]);
        		data.add(birthdateDayKey);
        		data.add(birthdate[1]);
        		data.add(birthdateYearKey);
        		data.add(birthdate[2]);
        	}
        }
        else
        {
        	data.add(birthdateMonthKey);
        	data.add("");
        	data.add(birthdateDayKey);
        	data.add("");
        	data.add(birthdateYearKey);
        	data.add("");
        }
        
        // Finally the gender...
        data.add(genderKey);
        if (_person.has(genderKey))
        {
        	data.add(_person.getString(genderKey));
        }
        else
        {
        	data.add("");
        }
        
        // Save the data
        m_data = data.toArray(new String[data.size()]);
        
	}
	
	// Expose the data...
	String[] getData()
	{
		// Returns the stored array itself, so changes made by the caller show here too.
		return m_data;
	}

}
