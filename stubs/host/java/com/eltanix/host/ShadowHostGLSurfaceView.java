package com.eltanix.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Stand-in for the GPU's GL thread: it drives the view's renderer, config chooser and context
 * factory as a device does. Once the view is attached with a size, it chooses a config, creates a
 * context, calls onSurfaceCreated and onSurfaceChanged with the view's size, then onDrawFrame
 * about sixty times a second while the view is resumed; a size change calls onSurfaceChanged
 * again, and detaching destroys the context through the factory.
 */
@Implements(GLSurfaceView.class)
public class ShadowHostGLSurfaceView extends ShadowGLSurfaceView
{
	private static final long FRAME_MILLIS = 16;
	private static final List<GLThread> m_threads = new ArrayList<GLThread>();
	
	@RealObject private GLSurfaceView m_view;
	
	private final Object m_frameLock = new Object();
	private volatile boolean m_paused = false;
	
	/**
	 * Unlike GLSurfaceView, this accepts a second call and sets no default config chooser or
	 * context factory.
	 */
	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer)
	{
		GLThread thread = new GLThread(renderer);
		synchronized (m_threads)
		{
			m_threads.add(thread);
		}
		thread.start();
	}
	
	/**
	 * Returns once no frame is being drawn; none starts until onResume.
	 */
	@Implementation
	protected void onPause()
	{
		synchronized (m_frameLock)
		{
			m_paused = true;
		}
	}
	
	@Implementation
	protected void onResume()
	{
		m_paused = false;
	}
	
	/**
	 * Ends every GL thread, as the process of the app ending would.
	 */
	public static void stopAll()
	{
		synchronized (m_threads)
		{
			for (GLThread thread : m_threads)
			{
				thread.m_stopped = true;
				thread.interrupt();
				try
				{
					thread.join(1000);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
			m_threads.clear();
		}
	}
	
	private class GLThread extends Thread
	{
		private final GLSurfaceView.Renderer m_renderer;
		private final HostEGL m_egl = new HostEGL();
		private final EGLDisplay m_display = m_egl.eglGetDisplay(null);
		private volatile boolean m_stopped = false;
		private EGLContext m_context = null;
		private int m_width = -1;
		private int m_height = -1;
		
		GLThread(GLSurfaceView.Renderer renderer)
		{
			super("HostGLThread");
			setDaemon(true);
			m_renderer = renderer;
		}
		
		@Override
		public void run()
		{
			while (!m_stopped)
			{
				synchronized (m_frameLock)
				{
					boolean hasSurface = m_view.isAttachedToWindow() && m_view.getWidth() > 0 && m_view.getHeight() > 0;
					if (!hasSurface && m_context != null)
					{
						GLSurfaceView.EGLContextFactory factory = ReflectionHelpers.getField(m_view, "mEGLContextFactory");
						factory.destroyContext(m_egl, m_display, m_context);
						m_context = null;
					}
					else if (hasSurface && !m_paused)
					{
						drawFrame();
					}
				}
				try
				{
					Thread.sleep(FRAME_MILLIS);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
		
		private void drawFrame()
		{
			if (m_context == null)
			{
				GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(m_view, "mEGLConfigChooser");
				GLSurfaceView.EGLContextFactory factory = ReflectionHelpers.getField(m_view, "mEGLContextFactory");
				EGLConfig config = chooser.chooseConfig(m_egl, m_display);
				m_context = factory.createContext(m_egl, m_display, config);
				// The renderer gets null for GL here, where GLSurfaceView passes a GL10.
				m_renderer.onSurfaceCreated(null, config);
				m_width = -1;
				m_height = -1;
			}
			if (m_width != m_view.getWidth() || m_height != m_view.getHeight())
			{
				m_width = m_view.getWidth();
				m_height = m_view.getHeight();
				m_renderer.onSurfaceChanged(null, m_width, m_height);
			}
			m_renderer.onDrawFrame(null);
		}
	}
}
