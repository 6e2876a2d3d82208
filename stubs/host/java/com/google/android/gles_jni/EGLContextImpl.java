package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL context handle (EGL10.EGL_NO_CONTEXT is one), without the
 * device's GL library, which cannot load on the host.
 */
public class EGLContextImpl extends EGLContext
{
	/**
	 * getGL gives null here, whereas the device's class returns the context's GL.
	 */
	public EGLContextImpl(long ctx)
	{
	}
	
	@Override
	public GL getGL()
	{
		return null;
	}
}
