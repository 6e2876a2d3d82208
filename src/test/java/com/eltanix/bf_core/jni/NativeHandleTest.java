/*
 * Checks the single-slot rule of NativeHandle: set succeeds only while the handle is empty, swap
 * moves the held value to a new handle and empties this one, and swapping an empty handle gives an
 * invalid one.
 */
package com.eltanix.bf_core.jni;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NativeHandleTest
{
	@Test
	public void holdsOneRequestUntilSwappedOut()
	{
		NativeHandle handle = new NativeHandle();
		assertFalse(handle.isValid());
		assertTrue(handle.set(7));
		assertFalse(handle.set(8));
		assertEquals(7, handle.get());
		
		NativeHandle taken = handle.swap();
		assertEquals(7, taken.get());
		assertFalse(handle.isValid());
		assertFalse(handle.swap().isValid());
		assertTrue(handle.set(8));
	}
}
