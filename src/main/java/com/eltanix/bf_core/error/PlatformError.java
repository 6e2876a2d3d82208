package com.eltanix.bf_core.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltanix.bf_core.debug.BFSDebug;

/**
 * A platform agnostic error class. This provides a consistent interface
 * for our code to use when working with errors that may have 
 * originated from various platform specific sources.
 */
public class PlatformError implements Parcelable 
{
	
	/////////////////////////
    // Public Methods
    /////////////////////////
      
	/**
	 * Creates and initializes a PlatformError
	 * @param domain Description of error domain. This should be short and consistent
	 * @param errorMessage Error message describing the proximate cause of the error
	 * @param errorCode Platform specific error code describing the issue
	 */
	public PlatformError(String domain, String errorMessage, int errorCode)
	{
		m_domain = domain;
		m_errorMessage = errorMessage;
		m_errorCode = errorCode;
	}
	
	/**
	 * @return error domain 
	 */
	public String getDomain()
	{
		return m_domain;
	}
	
	/**
	 * @return error message
	 */
	public String getMessage()
	{
		return m_errorMessage;
	}
	
	/**
	 * @return error code
	 */
	public int getCode()
	{
		return m_errorCode;
	}
	
	/**
	 * @return Returns a short description of the error (domain, code, and message).
	 */
	@Override
	public String toString()
	{
		// Example: domain "Net", code 5 and message "timeout" give "Net(code:5) - timeout".
		return String.format("%s(code:%s) - %s", getDomain(), getCode(), getMessage());
	}

	/**
	 * Writes a PlatformError object to the console. 
	 */
	public void printError()
	{
		BFSDebug.e(this.toString());
	}

	
	/////////////////////////
    // Parcelable 
    /////////////////////////
	
	@Override
	public int describeContents() 
	{
		// no parcelable composition is done here
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Fields must be written in the same order the Parcel constructor reads them back;
		// changing one side alone corrupts the restored error.
		dest.writeString(m_domain); 
		dest.writeString(m_errorMessage);
		dest.writeInt(m_errorCode);
	}
	
	/**
	 * @see #writeToParcel(Parcel dest, int flags)
	 * PlatformError.CREATOR. 
	 */
	public static final Parcelable.Creator<PlatformError> CREATOR = 
		new Parcelable.Creator<PlatformError>() 
		{
	        // Android finds this creator through the public static field named CREATOR, so that
	        // name and those modifiers must stay.
	        @Override
	        public PlatformError createFromParcel(Parcel in) 
	        {
	            return new PlatformError(in);
	        }
	
	        @Override
	        public PlatformError[] newArray(int size) 
	        {
	            // This only allocates empty slots for the caller to fill.
	            return new PlatformError[size];
	        }
    };
	
	/**
	 * Recreate the Object from Parcel
	 * @param in The Parcel
	 * @see {@link PlatformError#CREATOR}
	 */
	private PlatformError(Parcel in)
	{
		// Reads mirror writeToParcel: domain, message, then code.
		m_domain = in.readString();
		m_errorMessage = in.readString();
		m_errorCode = in.readInt();
	}


	/////////////////////////
    // Private Members
    /////////////////////////
	
	private String	m_domain;
	private String 	m_errorMessage;
	private int		m_errorCode;
}
