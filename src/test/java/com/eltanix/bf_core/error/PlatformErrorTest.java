/*
 * Writes a PlatformError to a Parcel and reads it back through CREATOR, then compares its toString
 * form to check that all three constructor values survived.
 */
package com.eltanix.bf_core.error;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlatformErrorTest
{
	@Test
	public void comesBackWholeFromAParcel()
	{
		Parcel parcel = Parcel.obtain();
		new PlatformError("Net", "timeout", 5).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		
		PlatformError error = PlatformError.CREATOR.createFromParcel(parcel);
		
		assertEquals("Net(code:5) - timeout", error.toString());
	}
}
