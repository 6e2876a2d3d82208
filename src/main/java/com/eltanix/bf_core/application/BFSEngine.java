/*
 * Bridges the GL render thread and a native engine. As the surface renderer, it creates or resizes
 * the native side when the surface changes, and on each frame it runs the native update and then
 * forwards queued input. onTouchEvent, onKeyEvent and onWindowFocusChange only queue events under
 * an event lock, and the render thread drains them after the update. suspend and resume set flags
 * under a lifecycle lock, and onDrawFrame acts on them by calling native suspend or resume on the
 * render thread; suspend blocks its caller until that happens. initialize takes the application
 * from ApplicationContext, so it needs ApplicationContext.onCreate to have run.
 */
package com.eltanix.bf_core.application;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGL1EngineView;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BFSEngine implements GLSurfaceView.Renderer 
{ 
	/**
	 * Tags for the queued Event subclasses; the flush in onDrawFrame switches on them to pick the
	 * cast and the native call.
	 */
	private static final int EventTypeTouch = 0;
	private static final int EventTypeKey = 1;
	private static final int EventTypeWindow = 2;
	
    /**
     * Passed in by callers as the type argument and handed to native unchanged, as are the key
     * types and codes below.
     */
    public static final int TouchEventTypeDown = 0;
    public static final int TouchEventTypeMove = 1;
    public static final int TouchEventTypeUp = 2;
    public static final int TouchEventTypeCancel = 3;
    
    public static final int KeyEventTypeDown = 0;
    public static final int KeyEventTypeUp = 1;
    
    public static final int KeyEventCodeBack = 0;
    public static final int KeyEventCodeMenu = 1;

    // Inner Classes
	private static class Event
	{
    	public int m_eventType;
		
		public Event(int eventType)
		{
			m_eventType = eventType;
		}
	}
	
	private static class TouchEvent extends Event
	{
		public int m_touchType;
    	public int m_touchID;
    	public float m_touchX;
    	public float m_touchY;
    	public long m_timestamp;
		public TouchEvent(int touchType, int touchID, float touchX, float touchY, long timestamp)
		{
			super(EventTypeTouch);
			m_touchType = touchType;
			m_touchID = touchID;
			m_touchX = touchX;
			m_touchY = touchY;
			m_timestamp = timestamp; 
		}
	}

	private static class KeyEvent extends Event
	{
		public int m_keyType;
    	public int m_keyCode;
    	public long m_timestamp;
    	
		public KeyEvent(int keyType, int keyCode, long timestamp)
		{
			super(EventTypeKey);
			m_keyType = keyType;
			m_keyCode = keyCode;
			m_timestamp = timestamp; 
		}
	}

	private static class WindowEvent extends Event
	{
		public boolean m_hasFocus;
    	
		public WindowEvent(boolean hasFocus)
		{
			super(EventTypeWindow);
			m_hasFocus = hasFocus;
		}
	}
	
	/**
	 * Created only when frame logging is requested; onDrawFrame feeds it once per frame that
	 * reaches the native update, and suspended frames are not counted.
	 */
	private static class FrameRateCalculator
	{
		private final int m_sampleCount = 250;
		private long[] m_samples;
		private int m_sampleIndex;
		private long m_time;
		/**
		 * 0 means no frame has been seen yet.
		 */
		private long m_frameStart;
		
		public FrameRateCalculator()
		{
			m_samples = null;
			m_sampleIndex = 0;
			m_time = 0;
			m_frameStart = 0;
			m_samples = new long[m_sampleCount];
			m_sampleIndex = 0;
		}
		
		/**
		 * Keeps a ring of the last 250 frame times with a running total. Each full pass logs the
		 * average, e.g. a 4000 ms total gives 16 ms per frame, or 62.5 fps. The first frame has
		 * no frame before it, so its sample is 0.
		 */
		public void onDrawFrame()
		{
			long dt = m_frameStart == 0 ? 0 : System.currentTimeMillis() - m_frameStart;
			m_frameStart = System.currentTimeMillis();
			// Subtracting the slot about to be overwritten keeps m_time equal to the sum of
			// exactly the last 250 entries; the slots start at 0, so the first pass needs no
			// special case.
			m_time -= m_samples[m_sampleIndex];
			m_time += dt;
			m_samples[m_sampleIndex] = dt;
			m_sampleIndex++;
			if (m_sampleIndex == m_sampleCount)
			{
				m_sampleIndex = 0;
				double frameAverage = (double)m_time / (double)m_sampleCount;
				BFSDebug.i("Frame Average: " + frameAverage);
				double fps = 1000.0 / frameAverage;
				BFSDebug.i("Current FPS: " + fps);
			}
		}
	}

    // Class Members	
	private BFSGLEngineView m_openGLView;
    /**
     * m_lifeLock guards the created, suspended, suspending and resuming flags, m_eventLock guards
     * m_events, and m_suspendLock is the monitor that suspend waits on.
     */
    private Object m_suspendLock;
    private Object m_lifeLock;
    private Object m_eventLock;
	private FrameRateCalculator m_fps;
	private boolean m_created;
	/**
	 * m_suspending and m_resuming are requests from outside the render thread, while m_suspended
	 * is the state the render thread has actually entered.
	 */
	private boolean m_suspended;    
	private boolean m_suspending;  
    private boolean m_resuming;
    /**
     * Consumed at the start of the next onDrawFrame, which makes the native context-created call
     * there.
     */
    private boolean m_renderContextCreatedCallbackPending;
	private ArrayList<Event> m_events;

	/**
	 * Stays -1 until the first onSurfaceChanged.
	 */
	private int m_usableDisplayWidth = -1;
	private int m_usableDisplayHeight = -1;

    // Public Methods
    public BFSEngine(boolean logFramesPerSecond)
    {
		m_openGLView = null;
    	m_suspendLock = null;
		m_lifeLock = null;
        m_eventLock = null;
    	m_fps = null;
		m_created = false;
		m_suspended = false;    	
		m_suspending = false;   	
    	m_resuming = false;
        m_renderContextCreatedCallbackPending = false;
		m_lifeLock = new Object();
        m_eventLock = new Object();
    	m_suspendLock = new Object();
    	m_events = new ArrayList<Event>();
		if (logFramesPerSecond) m_fps = new FrameRateCalculator();
    }

	/**
	 * Only raises a flag; the native notification waits for the next onDrawFrame.
	 */
	public void onRenderContextCreated()
	{
		m_renderContextCreatedCallbackPending = true;
	}

	/**
	 * Unlike creation, destruction goes to native immediately on the calling thread.
	 */
	public void onRenderContextDestroyed()
	{
		NativeBridge.nativeOnRenderContextDestroyed();
	}

    public int getUsableDisplayWidth()
	{
		return m_usableDisplayWidth;
	}
	
    public int getUsableDisplayHeight()
    {
		return m_usableDisplayHeight;
	}

    /**
     * Removes the view from its ViewGroup parent but keeps the reference, so getGameView still
     * returns it for attaching again.
     */
    public void detachGameView()
    {
        if(m_openGLView != null)
        {
            ViewParent parent = m_openGLView.getParent();
            if( parent instanceof ViewGroup)
                ((ViewGroup)parent).removeView(m_openGLView);
        }
    }
	
    /**
     * Builds the GL view only once and passes this engine to it; later calls are ignored, even
     * with different arguments.
     */
    public void initialize(boolean useOpenGLESv2, boolean isTranslucent, boolean useDepthBuffer)
    {
    	if (m_openGLView == null)
    	{
	    	Application app = ApplicationContext.getMainApplicationInstance();
	    	if (useOpenGLESv2) 
	    	{
	    		BFSDebug.i("BFSEngine: Using OpenGLES 2.0");
                m_openGLView = new BFSGL2EngineView(app, isTranslucent, useDepthBuffer, this);
	    	}
	    	else
	    	{
	    		BFSDebug.i("BFSEngine: Using OpenGLES 1.x");
                m_openGLView = new BFSGL1EngineView(app, isTranslucent, useDepthBuffer, this);
            }
    	}
    }
    
	public BFSGLEngineView getGameView()
	{	
		return m_openGLView;
	}
	
    /**
     * Blocks until the render thread's next onDrawFrame clears m_suspending, then pauses the view.
     * If the engine is already suspended, it returns at once and cancels any resume the render
     * thread has not yet handled, so the engine stays suspended.
     */
    public void suspend()
    {
    	// signal a suspension request
        synchronized (m_lifeLock)
        {
        	if(m_suspended)
        	{
        		if(m_resuming) m_resuming = false;
        		return;
        	}
        	m_suspending = true;
        }
    	
        // wait for rendering to stop
        try
        {
        	synchronized (m_suspendLock)
        	{
        		// The flag is re-checked, so a notify sent before this wait starts is not missed;
        		// the render thread must still be drawing for this to return.
        		while (m_suspending) m_suspendLock.wait();
        	}
        }
        catch (Exception e)
        {
            BFSDebug.e("BFSEngine.suspend()", e);
        }
		if (m_openGLView != null) m_openGLView.onPause();
    }
    
    /**
     * Resumes the view before raising the flag, so frames are drawn again and one of them can pick
     * up m_resuming; the native resume happens on that thread.
     */
    public void resume()
    {
    	// signal a resume request
		if (m_openGLView != null) m_openGLView.onResume();
        synchronized (m_lifeLock)
        {
        	m_resuming = true;
        }
    }
	
    /**
     * Only queues the event; it reaches native after the update of the next frame that is not
     * suspended. Key and focus events below are queued the same way.
     */
    public void onTouchEvent(int type, int touchID, float x, float y, long timestamp)
    {
        synchronized (m_eventLock)
        {
        	m_events.add(new TouchEvent(type, touchID, x, y, timestamp));
        }
    }

    public void onKeyEvent(int type, int keyCode, long timestamp)
    {
        synchronized (m_eventLock)
        {
        	m_events.add(new KeyEvent(type, keyCode, timestamp));
        }
    }    

    public void onWindowFocusChange(boolean hasFocus)
    {
        synchronized (m_eventLock)
        {
        	m_events.add(new WindowEvent(hasFocus));
        }
    } 
    
    // OpenGL Renderer Implementation
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	/**
	 * The first call creates the native engine at the surface size, and later calls only report
	 * the new size.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Save Display Dimensions
		m_usableDisplayWidth = width;
		m_usableDisplayHeight = height;
    	
		synchronized (m_lifeLock)
		{
			// Create Native Engine
			if (!m_created)
			{
                NativeBridge.nativeCreate(width, height);
				m_created = true;
			}
			else
			{
				NativeBridge.nativeSurfaceChanged(width, height);
			}
		}
	}

    /**
     * Drops queued touch and key events but keeps focus events, so input from before suspension is
     * not replayed after resume while focus changes still reach native.
     */
    private void clearInputEvents()
    {
        synchronized (m_eventLock)
        {
        	ArrayList<Event> toKeep = new ArrayList<Event>();
        	for (Event e : m_events)
        	{
        		if (e.m_eventType == EventTypeWindow) toKeep.add(e);
        	}
        	m_events = toKeep;
        }
    }
    
	/**
	 * Each frame runs the pending context callback, then lifecycle handling and the native update
	 * under the lifecycle lock, then the event flush. A frame that suspends, or finds the engine
	 * suspended, returns before the update and flush, so queued events keep waiting.
	 */
	public void onDrawFrame(GL10 gl)
	{
        // Post render context creation callback
        if(m_renderContextCreatedCallbackPending)
        {
            m_renderContextCreatedCallbackPending = false;
            NativeBridge.nativeOnRenderContextCreated();
        }
        
        synchronized (m_lifeLock)
		{
			// Check for Resume
			if (m_resuming)
			{
				// Signal native resume
				if (m_suspended)
				{
                    // Clear the key and touch events
                    clearInputEvents();
                        
                    // signal native engine we are resuming
					NativeBridge.nativeResume();
					m_suspended = false;
				}
                
                // Cleared whether or not the engine was suspended, so a resume with no prior
                // suspend does nothing. Resume is checked first, so when both requests are pending
                // this frame handles the resume and the next frame handles the suspend.
                m_resuming = false;
            }
			else
			{
				// Check for Suspend
				if (m_suspending) 
				{
					// Prevents a second native suspend call, but the waiter is still woken.
					if (!m_suspended)
					{
                        // signal native engine we are going to sleep
						NativeBridge.nativeSuspend();
                        m_suspended = true;
					}
                    m_suspending = false;

                    // signal to threads awaiting callback that we are now suspended
                    synchronized (m_suspendLock)
                    {
                    	// Runs while m_lifeLock is held, and suspend never holds both locks at
                    	// once, so the two threads cannot wait on each other's lock.
                    	m_suspendLock.notifyAll();
                    }
                    // Skips the update, the frame logger and the event flush.
                    return;
                }
				else if (m_suspended)
				{
					// Don't do anything, we are suspended!
					return;
				}		
			}
    
			// Trigger frame logger
			if (m_fps != null) m_fps.onDrawFrame();
		                
            // Update
            NativeBridge.nativeUpdate();
		}

        // Flush Events
        synchronized (m_eventLock)
        {
        	// Forwarded in arrival order while m_eventLock is held, so calls that queue events
        	// block until the flush ends; events queued before this frame reach native after its
        	// update.
        	for (Event e : m_events)
        	{
        		if (e.m_eventType == EventTypeTouch)
        		{
        			TouchEvent te = (TouchEvent)e;
        			NativeBridge.nativeOnTouchEvent(te.m_touchType, te.m_touchID, te.m_touchX, te.m_touchY, te.m_timestamp);                	
        		}
        		else if (e.m_eventType == EventTypeKey)
        		{
        			KeyEvent ke = (KeyEvent)e;
        			NativeBridge.nativeOnKeyEvent(ke.m_keyType, ke.m_keyCode, ke.m_timestamp);                	
        		}
        		else if (e.m_eventType == EventTypeWindow)
        		{
        			WindowEvent we = (WindowEvent)e;
        			NativeBridge.nativeOnWindowEvent(we.m_hasFocus);                	
        		}
        	}
    		// Cleared while the lock is still held, so no event can be added between the loop and
    		// the clear and then be lost.
    		m_events.clear();
        }
    }
}
