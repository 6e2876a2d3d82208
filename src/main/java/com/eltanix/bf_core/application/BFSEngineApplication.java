/*
 * Sets up the process-wide engine when the app starts: it hands ApplicationContext a render-buffer
 * size callback that reports the engine's usable display size, then builds the one BFSEngine kept
 * in a static field. That engine runs in debug mode only when the build configuration is Debug.
 * Activities reach it through getEngine, which works because Application.onCreate runs before any
 * activity is created.
 */
package com.eltanix.bf_core.application;

import android.app.Application;

import com.eltanix.bf_core.debug.BFSDebug;

public abstract class BFSEngineApplication extends Application
{
	/****************************************************************************************
	 * Public Methods
	 ****************************************************************************************
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		BFSDebug.i( "BFSEngineApplication.onCreate()" );

		ApplicationContext.RenderBufferSize renderBufferSize;
		// Both getters forward to the static engine, so the size they report follows whatever the
		// engine reports at call time.
		renderBufferSize = new ApplicationContext.RenderBufferSize() {
			
			@Override
			public int GetWidth()
			{
				return m_engine.getUsableDisplayWidth();
			}
			
			@Override
			public int GetHeight()
			{
				return m_engine.getUsableDisplayHeight();
			}
		};
		
		// Loads configuration.json, so the engine made below reads the build configuration; the
		// size callbacks read m_engine only when called.
		ApplicationContext.onCreate( this, renderBufferSize );
		
		// Debug mode is on only for the Debug configuration; any other configuration gives a
		// release engine.
		boolean debugEngine = ApplicationContext.getBuildConfiguration() == ApplicationContext.Configuration.Debug;

		m_engine = new BFSEngine( debugEngine );
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		BFSDebug.w( "BFSEngineApplication.onLowMemory()" );
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		BFSDebug.i( "BFSEngineApplication.onTerminate()" );
	}
	
	/**
	 * Returns null until onCreate has assigned the engine.
	 */
	public static BFSEngine getEngine()
	{
		return m_engine;
	}
	
	/****************************************************************************************
	 * Private Data Members
	 ****************************************************************************************
	 */
	private static BFSEngine m_engine = null;
	
}
