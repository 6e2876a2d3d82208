package com.eltanix.host;

import android.opengl.EGL14;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for a device's EGL: a table of framebuffer configs that eglChooseConfig filters as EGL
 * does (sizes are minimums, the renderable type a mask), and contexts that are created and
 * destroyed. Nothing is drawn.
 */
public class HostEGL implements EGL10
{
	private static final int EGL_RENDERABLE_TYPE = 0x3040;
	private static final int ES = 1;
	private static final int ES2 = 4;
	
	/** A device's configs: red, green, blue, alpha, depth, stencil, renderable types. */
	private static final int[][] CONFIGS = {
		{ 5, 6, 5, 0, 0, 0, ES | ES2 },
		{ 5, 6, 5, 0, 16, 0, ES | ES2 },
		{ 8, 8, 8, 0, 24, 8, ES | ES2 },
		{ 8, 8, 8, 8, 0, 0, ES | ES2 },
		{ 8, 8, 8, 8, 16, 0, ES },
		{ 8, 8, 8, 8, 24, 8, ES | ES2 },
	};
	private static final int[] ATTRIBUTES = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_RENDERABLE_TYPE };
	
	public static class Config extends EGLConfig
	{
		final int[] values;
		Config(int[] values) { this.values = values; }
	}
	
	public static class Context extends EGLContext
	{
		/**
		 * Returns null, unlike EGL, which gives the context's GL object.
		 */
		@Override public GL getGL() { return null; }
	}
	
	private final EGLDisplay m_display = new EGLDisplay() { };
	private final List<Config> m_configs = new ArrayList<Config>();
	private final List<Context> m_contexts = new ArrayList<Context>();
	private int m_error = EGL_SUCCESS;
	
	public HostEGL()
	{
		for (int[] values : CONFIGS) m_configs.add(new Config(values));
	}
	
	private static int value(Config config, int attribute)
	{
		for (int i = 0; i < ATTRIBUTES.length; ++i)
		{
			if (ATTRIBUTES[i] == attribute) return config.values[i];
		}
		return -1;
	}
	
	private boolean fail(int error)
	{
		m_error = error;
		return false;
	}
	
	/**
	 * Matches come back in table order, whereas EGL sorts them, for example by color buffer size.
	 * An attribute missing from the table, such as EGL_SURFACE_TYPE, fails with EGL_BAD_ATTRIBUTE
	 * here instead of being used as a filter.
	 */
	@Override
	public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig)
	{
		List<Config> matching = new ArrayList<Config>();
		for (Config config : m_configs)
		{
			boolean matches = true;
			for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2)
			{
				int have = value(config, attribList[i]);
				if (have < 0) return fail(EGL_BAD_ATTRIBUTE);
				int want = attribList[i + 1];
				matches &= attribList[i] == EGL_RENDERABLE_TYPE ? (have & want) == want : have >= want;
			}
			if (matches) matching.add(config);
		}
		int count = configs == null ? matching.size() : Math.min(configSize, matching.size());
		for (int i = 0; configs != null && i < count; ++i) configs[i] = matching.get(i);
		numConfig[0] = count;
		return true;
	}
	
	@Override
	public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		if (!(config instanceof Config)) return fail(EGL_BAD_CONFIG);
		int have = value((Config)config, attribute);
		if (have < 0) return fail(EGL_BAD_ATTRIBUTE);
		value[0] = have;
		return true;
	}
	
	@Override
	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList)
	{
		if (!(config instanceof Config))
		{
			fail(EGL_BAD_CONFIG);
			return EGL_NO_CONTEXT;
		}
		int version = 1;
		for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2)
		{
			if (attribList[i] == EGL14.EGL_CONTEXT_CLIENT_VERSION) version = attribList[i + 1];
		}
		if ((value((Config)config, EGL_RENDERABLE_TYPE) & (version >= 2 ? ES2 : ES)) == 0)
		{
			fail(EGL_BAD_CONFIG);
			return EGL_NO_CONTEXT;
		}
		Context context = new Context();
		m_contexts.add(context);
		return context;
	}
	
	@Override
	public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context)
	{
		return m_contexts.remove(context) || fail(EGL_BAD_CONTEXT);
	}
	
	@Override
	public synchronized int eglGetError()
	{
		int error = m_error;
		m_error = EGL_SUCCESS;
		return error;
	}
	
	@Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return m_display; }
	/**
	 * Leaves majorMinor unwritten, while EGL stores the version there.
	 */
	@Override public boolean eglInitialize(EGLDisplay display, int[] majorMinor) { return true; }
	@Override public boolean eglTerminate(EGLDisplay display) { return true; }
	
	// Surfaces and the rest of EGL: the stand-in draws nothing, so none of these is used.
	@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return fail(EGL_BAD_SURFACE); }
	@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL_NO_SURFACE; }
	@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL_NO_SURFACE; }
	/**
	 * Gives EGL_NO_SURFACE without setting an error, where EGL would create a surface for the
	 * window.
	 */
	@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL_NO_SURFACE; }
	@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return fail(EGL_BAD_SURFACE); }
	@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return eglChooseConfig(d, null, c, s, n); }
	/**
	 * Always gives EGL_NO_CONTEXT, even after eglMakeCurrent, which here returns true without
	 * binding anything; EGL returns the bound context.
	 */
	@Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	@Override public EGLDisplay eglGetCurrentDisplay() { return m_display; }
	@Override public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface dr, EGLSurface r, EGLContext c) { return true; }
	@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return fail(EGL_BAD_ATTRIBUTE); }
	@Override public String eglQueryString(EGLDisplay d, int name) { return null; }
	@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return fail(EGL_BAD_SURFACE); }
	@Override public boolean eglReleaseThread() { return true; }
	@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
	@Override public boolean eglWaitGL() { return true; }
	@Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
