/*
 * Checks that BFSEGLConfigChooser, given minimum and maximum sizes for each colour channel and for
 * depth plus a GL context level, picks from HostEGL's configs one whose sizes fall within those
 * bounds and that renders the level. It throws IllegalArgumentException when no config does.
 */
package com.eltanix.bf_core.opengl;

import com.eltanix.host.HostEGL;

import org.junit.Test;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

public class BFSEGLConfigChooserTest
{
	private static final int[] SIZES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE };
	
	/**
	 * Reads red, green, blue, alpha and depth sizes in that order, with one eglGetConfigAttrib
	 * call each through a one-element out array; the display is passed as null.
	 */
	private static int[] sizes(HostEGL egl, EGLConfig config)
	{
		int[] sizes = new int[SIZES.length];
		int[] value = new int[1];
		for (int i = 0; i < SIZES.length; ++i)
		{
			egl.eglGetConfigAttrib(null, config, SIZES[i], value);
			sizes[i] = value[0];
		}
		return sizes;
	}
	
	private static BFSEGLConfigChooser chooser(int colorMax, int alphaMin, int alphaMax, int depthMin, int depthMax, int level)
	{
		BFSEGLConfigChooser chooser = new BFSEGLConfigChooser();
		chooser.setRedSize(4, colorMax);
		// Green gets an upper bound of 6 when colorMax is 5, so chooser(5, ...) asks for 5-6-5
		// colour; with 8, all three channels share the same bound.
		chooser.setGreenSize(4, colorMax + 1 == 6 ? 6 : colorMax);
		chooser.setBlueSize(4, colorMax);
		chooser.setAlphaSize(alphaMin, alphaMax);
		chooser.setDepthSize(depthMin, depthMax);
		chooser.setContextLevel(level);
		return chooser;
	}
	
	@Test
	public void choosesAConfigWithinTheBoundsThatRendersTheLevel()
	{
		HostEGL egl = new HostEGL();
		assertArrayEquals(new int[] { 5, 6, 5, 0, 16 }, sizes(egl, chooser(5, 0, 0, 16, 24, 2).chooseConfig(egl, null)));
		assertArrayEquals(new int[] { 8, 8, 8, 8, 0 }, sizes(egl, chooser(8, 4, 8, 0, 0, 2).chooseConfig(egl, null)));
		// The first RGBA config with a 16 bit depth renders ES 1 only.
		assertArrayEquals(new int[] { 8, 8, 8, 8, 16 }, sizes(egl, chooser(8, 4, 8, 16, 24, 1).chooseConfig(egl, null)));
		assertArrayEquals(new int[] { 8, 8, 8, 8, 24 }, sizes(egl, chooser(8, 4, 8, 16, 24, 2).chooseConfig(egl, null)));
	}
	
	@Test
	public void refusesWhenNoConfigLiesWithinTheBounds()
	{
		HostEGL egl = new HostEGL();
		try
		{
			chooser(5, 0, 0, 32, 32, 2).chooseConfig(egl, null);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
