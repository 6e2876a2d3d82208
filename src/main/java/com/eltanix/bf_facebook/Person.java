/*
 * Holds a Facebook user's id and names read from a Graph API JSON object, and builds profile
 * picture addresses from the id. First and last names come from their own fields when present,
 * otherwise from the full name.
 */
package com.eltanix.bf_facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class Person 
{
    public enum BFSPhotoSize
    {
        SmallPhoto,
        SquarePhoto,
        NormalPhoto,
        LargePhoto
    };
    
    public final static String personIdKey = "id";
    public final static String nameKey = "name";
    public final static String firstNameKey = "first_name";
    public final static String lastNameKey = "last_name";
    
    protected String m_id;
    protected String m_name;
    protected String m_firstName;
    protected String m_lastName;
    
    /**
     * The name and id fields are required, and getString throws JSONException if either is
     * missing.
     */
    public Person(final JSONObject _person) throws JSONException
    {
		m_name = _person.getString(nameKey);
        m_id = _person.getString(personIdKey);

        // Attempt to extract the first-last name of the user.
        if (!_person.has(firstNameKey))
        {
            // No first name given; split the full name into the first and last name.
            String[] split_name = _person.getString(nameKey).split(" ");
            // Splitting on single spaces keeps the first two words: a name "A B C" gives first
            // name "A" and last name "B". An empty name splits to one empty word, so both names
            // end up empty.
            if (split_name.length > 0)
            {
                m_firstName = split_name[0];
            }
            else
            {
                m_firstName = "";
            }
            if (split_name.length > 1)
            {
                m_lastName = split_name[1];
            }
            else
            {
                m_lastName = "";
            }
        }
        else
        {
            // When first_name is present, last_name must be present too, or getString throws.
            m_firstName = _person.getString(firstNameKey);
            m_lastName = _person.getString(lastNameKey);
        }
    }

    public String
    getId()
    {
        return m_id;
    }

    public String 
    getName()
    {
        return m_name;
    }
    
    public String 
    getFirstName()
    {
        return m_firstName;
    }

    public String 
    getLastName()
    {
        return m_lastName;
    }

    public String 
    getPhotoURL(BFSPhotoSize _photoSize)
    {
        // Each enum value picks the type parameter of the picture request, and "normal" is the
        // starting value.
        String type = "normal";
        switch (_photoSize)
        {
        	case SmallPhoto:
        		type = "small";
        		break;
        	case SquarePhoto:
        		type = "square";
        		break;
        	case NormalPhoto:
        		type = "normal";
        		break;
        	case LargePhoto:
        		type = "Large";
        		break;
            default:
            	break;
        }
        return "https://graph.facebook.com/" + m_id + "/picture?type=" + type;
    }
    
    public String 
    getPhotoURL(int _width, int _height)
    {
        // Requests a picture of the given width and height instead of a named size.
        return "https://graph.facebook.com/" + m_id + "/picture?width=" + _width + "&height=" + _height;
    }
}
