/*
 * Configures a GLSurfaceView for an OpenGL ES 1.x engine. It picks a pixel format and EGL config
 * chooser from the translucency and depth-buffer flags, installs a context factory that asks EGL
 * for a version 1 context, and makes the engine the renderer. The factory tells the engine each
 * time a render context is created or destroyed, so engine state can follow the context's
 * lifetime.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

// This class represents the EngineView for OpenGL ES 1.x devices.

public class BFSGL1EngineView extends BFSGLEngineView
{
	public 
	BFSGL1EngineView(Context _context, boolean _translucent,
	                 boolean _usesDepthBuffer, BFSEngine _engine)
	{
		super(_context, _engine);
		
		if (_translucent)
		{
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		
		// Set the context factory for OpenGL ES 1.x
		this.setEGLContextFactory(new ContextFactory(_engine));
		
		// Sets config chooser to request an RGB FrameBuffer of at least 5-6-5 bits,
		// as well as a 16-bit depth buffer (if required).
		if (_translucent)
		{
			// Translucent views also set an alpha size. The depth pair is 16 and 24 when a depth
			// buffer is wanted, else 0 and 0. GLSurfaceView needs the factory and chooser set
			// before setRenderer, which throws IllegalStateException if they come later.
			BFSEGLConfigChooser egl_config_chooser = new BFSEGLConfigChooser();
			egl_config_chooser.setRedSize(4, 8);
			egl_config_chooser.setGreenSize(4, 8);
			egl_config_chooser.setBlueSize(4, 8);
			egl_config_chooser.setAlphaSize(4, 8);
			egl_config_chooser.setDepthSize(_usesDepthBuffer ? 16 : 0, _usesDepthBuffer ? 24 : 0);
			this.setEGLConfigChooser(egl_config_chooser);
		}
		else
		{
			BFSEGLConfigChooser egl_config_chooser = new BFSEGLConfigChooser();
			egl_config_chooser.setRedSize(4, 5);
			egl_config_chooser.setGreenSize(4, 6);
			egl_config_chooser.setBlueSize(4, 5);
			egl_config_chooser.setDepthSize(_usesDepthBuffer ? 16 : 0, _usesDepthBuffer ? 24 : 0);
			this.setEGLConfigChooser(egl_config_chooser);
		}
		
		// Set the renderer associated with this view
		this.setRenderer(_engine);
		
		// Asks GLSurfaceView to keep the EGL context over onPause where the device allows it, so
		// the context need not be rebuilt on every pause.
		this.setPreserveEGLContextOnPause(true);
	}

	private static class ContextFactory implements GLSurfaceView.EGLContextFactory
	{
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		private BFSEngine m_engine = null;
		
		public 
		ContextFactory(BFSEngine _engine)
		{
			m_engine = _engine;
		}
		
		@Override
		public EGLContext 
		createContext(EGL10 _egl, EGLDisplay _display, EGLConfig _eglConfig)
		{
			BFSDebug.i("BFSGL1EngineView: Creating OpenGL ES 1.x context");
			
			BFSGLEngineView.checkEglError("Before eglCreateContext", _egl);
			// EGL_CONTEXT_CLIENT_VERSION set to 1 requests an ES 1.x context, and EGL_NONE must
			// end the attribute list.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};
			EGLContext context = _egl.eglCreateContext(_display, _eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			
			BFSGLEngineView.checkEglError("After eglCreateContext", _egl);
			
			// Runs on the GL thread once the context exists. It is called on every creation,
			// including after the context has been lost and made again.
			m_engine.onRenderContextCreated();
			
			return context;
		}
		
		@Override
		public void 
		destroyContext(EGL10 _egl, EGLDisplay _display, EGLContext _context)
		{
			BFSDebug.i("BFSGL1EngineView: Destroying context");
			// The engine is notified before eglDestroyContext, while the context still exists.
			m_engine.onRenderContextDestroyed();
			_egl.eglDestroyContext(_display, _context);
		}
	}
}
