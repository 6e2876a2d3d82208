/*
 * Asks EGL twice for the configs that meet the minimum sizes and the renderable type: the first
 * call only counts them and the second fetches them. It then returns the first config, in EGL's
 * order, whose red, green, blue, alpha and depth sizes also stay at or under the set maxima. Each
 * range defaults to {0, 0}, so a channel left unset accepts only configs with none of it. The
 * setters must run before chooseConfig, which GLSurfaceView calls while it sets up EGL.
 */
package com.eltanix.bf_core.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// Chooses the first EGL config whose channel and depth sizes lie between the minimum and maximum
// set for each.

public class BFSEGLConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * EGL_RENDERABLE_TYPE bits for OpenGL ES 1.x and 2.x, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES_BIT = 1;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	
	/**
	 * Each array is {min, max}, both inclusive; the minimum goes to eglChooseConfig, and the
	 * maximum is checked only by the filter loop.
	 */
	private int[] m_red = {0, 0};
	private int[] m_green = {0, 0};
	private int[] m_blue = {0, 0};
	private int[] m_alpha = {0, 0};
	private int[] m_depth = {0, 0};
	/**
	 * Any level below 2 asks for the ES 1.x bit.
	 */
	private int m_contextLevel = 1;
	
	public void setRedSize(int _min, int _max) { m_red = new int[] {_min, _max}; }
	public void setGreenSize(int _min, int _max) { m_green = new int[] {_min, _max}; }
	public void setBlueSize(int _min, int _max) { m_blue = new int[] {_min, _max}; }
	public void setAlphaSize(int _min, int _max) { m_alpha = new int[] {_min, _max}; }
	public void setDepthSize(int _min, int _max) { m_depth = new int[] {_min, _max}; }
	
	/**
	 * Level 2 asks only for configs that can render OpenGL ES 2.x.
	 */
	public void setContextLevel(int _level) { m_contextLevel = _level; }
	
	@Override
	public EGLConfig 
	chooseConfig(EGL10 _egl, EGLDisplay _display)
	{
		int[] attributes = {
			EGL10.EGL_RED_SIZE, m_red[0],
			EGL10.EGL_GREEN_SIZE, m_green[0],
			EGL10.EGL_BLUE_SIZE, m_blue[0],
			EGL10.EGL_ALPHA_SIZE, m_alpha[0],
			EGL10.EGL_DEPTH_SIZE, m_depth[0],
			EGL10.EGL_RENDERABLE_TYPE, m_contextLevel >= 2 ? EGL_OPENGL_ES2_BIT : EGL_OPENGL_ES_BIT,
			EGL10.EGL_NONE
		};
		
		int[] count = new int[1];
		// With a null array and a size of 0, this call only writes the number of matches into
		// count[0].
		_egl.eglChooseConfig(_display, attributes, null, 0, count);
		if (count[0] <= 0)
		{
			throw new IllegalArgumentException("No EGL config matches the minimum sizes");
		}
		
		// For example, a count of 3 gives three slots, which the second call fills.
		EGLConfig[] configs = new EGLConfig[count[0]];
		_egl.eglChooseConfig(_display, attributes, configs, count[0], count);
		// Errors are only logged here; the loop still runs over whatever configs were returned.
		BFSGLEngineView.checkEglError("eglChooseConfig", _egl);
		
		// EGL treats each size as "at least", so a config with 8-bit red can match setRedSize(5,
		// 6) and is dropped here.
		for (EGLConfig config : configs)
		{
			if (within(_egl, _display, config, EGL10.EGL_RED_SIZE, m_red)
				&& within(_egl, _display, config, EGL10.EGL_GREEN_SIZE, m_green)
				&& within(_egl, _display, config, EGL10.EGL_BLUE_SIZE, m_blue)
				&& within(_egl, _display, config, EGL10.EGL_ALPHA_SIZE, m_alpha)
				&& within(_egl, _display, config, EGL10.EGL_DEPTH_SIZE, m_depth))
			{
				return config;
			}
		}
		throw new IllegalArgumentException("No EGL config lies within the maximum sizes");
	}
	
	private static boolean 
	within(EGL10 _egl, EGLDisplay _display, EGLConfig _config, int _attribute, int[] _bounds)
	{
		int[] value = new int[1];
		// A failed query rejects the config rather than treating its size as unknown.
		if (!_egl.eglGetConfigAttrib(_display, _config, _attribute, value))
		{
			return false;
		}
		// Bounds {16, 24} accept depth 16 or 24 and reject 0 and 32.
		return value[0] >= _bounds[0] && value[0] <= _bounds[1];
	}
}
