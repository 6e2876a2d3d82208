package com.eltanix.bf_core.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity for the engine: shows optional splash images, then creates or resumes the shared
 * engine's GL view and forwards lifecycle, key and focus events to the engine and the lifecycle
 * provider.
 */
public abstract class BFSEngineActivity extends Activity 
{
	private BFSEngine m_engine = null;
	
	private boolean m_startedGame = false;
	private ImageView m_splashImage = null;
	private RelativeLayout m_layout = null;
	/**
	 * Index of the splash image on screen; -1 means no splash is pending, which onResume reads as
	 * "start or resume the game now".
	 */
	private int m_splashIndex = -1;
	private Timer m_splashTimer = null;
	
	public abstract boolean useOpenGLESv2();
	public abstract boolean useDepthBuffer();
	
	protected boolean isTranslucent()
	{
		return false;
	}
	
	/*
	 * Advances through the splash images, then starts the game on the main thread.
	 */
	private class SplashTask extends TimerTask
	{
		@Override
	    public void run() 
		{
			// Runs on the timer thread, so the index is bumped here but the image swap and game
			// start are posted to the main handler.
			m_splashIndex += 1;
			
			final int [] resources = getSplashScreenResources();
			if (resources == null || m_splashIndex >= resources.length)
			{
				m_splashIndex = -1;
				
				// Cancelling from inside its own task is allowed by Timer; the pending flag is
				// cleared first so a later onResume goes straight to startGame. The timer is read
				// once, as onPause may cancel and clear it on the main thread meanwhile.
				Timer timer = m_splashTimer;
				m_splashTimer = null;
				if ( timer != null ) timer.cancel();
				
				ApplicationContext.getMainHandlerInstance().post(new Runnable()
				{
					@Override
                    public void run() 
					{
						startGame();
                    }
				});
			}
			else
			{
				// The index is read now, as the timer may move it on before the main thread runs
				// this.
				final int index = m_splashIndex;
				ApplicationContext.getMainHandlerInstance().post(new Runnable()
				{
					@Override
                    public void run() 
					{
						m_splashImage.setImageResource( resources[ index ] );
                    }
				});
			}
	    }
	}
	
	protected boolean isGameStarted()
	{
		return m_startedGame;
	}
	
	/*
	 * If visible splash screen is showing the actual game start will be delayed until 
	 * the user has seen it for long enough.
	 * 
	 * If the splash screen is turned off then we can start the game straight away.
	 */
	private void startGame()
	{
		// Guards against a second start, since both onResume and the splash task can reach here.
		if ( !m_startedGame )
		{
			BFSDebug.i( "BFSEngineActivity: startingGame()" );
			
			/*
			 * Remove the splash image
			 */
			if ( m_splashImage != null )
			{
				m_layout.removeView( m_splashImage );
				m_splashImage = null;
			}
			
			/*
			 * Start the game if not already running
			 */
			BFSGLEngineView gameView = m_engine.getGameView();
			// A null view means the engine was never initialised in this process; otherwise it
			// survives from an earlier activity and is only resumed.
			if( gameView == null )
			{
				m_engine.initialize( useOpenGLESv2(), isTranslucent(), useDepthBuffer() );
				gameView = m_engine.getGameView();
			}
			else 
			{
				m_engine.resume();
			}
			
			showGameView( gameView );
			
			
			m_startedGame = true;
		}
	}
	
	private void showGameView( BFSGLEngineView glView )
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
    	// Index 0 puts the game view beneath any other child of the layout.
    	m_layout.addView( glView, 0, params );
	}

	protected void resumeEngine()
	{
		// Before the game starts there is no engine state to resume or suspend, so these are
		// no-ops.
		if ( m_startedGame )
		{
			m_engine.resume();
		}
	}
	
	protected void pauseEngine()
	{
		if ( m_startedGame )
		{
			m_engine.suspend();
		}
	}
	
	protected abstract int[] getSplashScreenResources();
	protected abstract int getSplashScreenDelayInMillis();
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		m_startedGame = false;
		m_splashIndex = -1;
		
		// Set up frame layout
		m_layout = new RelativeLayout( this );
		m_layout.setBackgroundColor( 0xFF000000 );
		
		// Set up engine management
        ApplicationContext.setShouldUseOpenGLV2(useOpenGLESv2());
        // The engine is a process-wide static created by the application, so it outlives this
        // activity.
        m_engine = BFSEngineApplication.getEngine();
        
        // Display splash if game is not running
        BFSGLEngineView gameView = m_engine.getGameView();
        // Splash only shows on a cold start; a recreated activity with a live game view skips it.
        if ( gameView == null )
        {
        	final int [] resources = getSplashScreenResources();
        	if ( resources != null && resources.length > 0 )
        	{
    	        m_splashIndex = 0;
    			m_splashImage = new ImageView( this );
    			m_splashImage.setImageResource( resources[ m_splashIndex ] );
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
            	m_layout.addView( m_splashImage, params );
        	}
        }        	

        // Show frame
        setContentView( m_layout );
        
        // Register this as the main activity
        ApplicationContext.setMainActivityInstance( this );
        
        // Invoke lifecycle callbacks
        if ( m_splashIndex == 0 )
        {
        	// We are showing a splash screen, so the game itself is started once it has been shown
        	NativeBridge.nativeStart();
        	
        	// Launch callbacks fire only on the splash path, that is only when the game view did
        	// not yet exist.
        	ApplicationContext.getLifecycleProvider().onActivityCreate();
            ApplicationContext.getLifecycleProvider().onApplicationLaunch();
        }
        else
        {
            ApplicationContext.getLifecycleProvider().onActivityCreate();
        }
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ApplicationContext.getLifecycleProvider().onActivityStart();
		
		try
		{
			PackageManager pm = getPackageManager();
			// The result is discarded; any exception is only logged so onStart carries on.
			pm.getInstallerPackageName( getPackageName() );
		}
		catch( Exception e )
		{
			BFSDebug.i( "BFSEngineActivity.onStart()", e );
		}
		
		ApplicationContext.getLifecycleProvider().onHandleIntent( getIntent() );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		ApplicationContext.getLifecycleProvider().onActivityResume();
		
		if ( m_splashIndex != -1 )
		{
			m_splashTimer = new Timer();
			// The first image is already shown, so each image stays for one delay; with two images
			// the game starts after about three delays.
			m_splashTimer.schedule( new SplashTask(), getSplashScreenDelayInMillis(), getSplashScreenDelayInMillis() );
		}
		else
		{
			if ( !isGameStarted() )
			{
				startGame();
			}
			else
			{
		        resumeEngine();
			}
		}
		
		// The intent's URL is handed over once: its data is cleared so a later resume does not
		// hand it over again.
		Uri data = getIntent().getData();
        if ( data != null )
        {
	        Url url = new Url( data );
			getIntent().setData( null );
			ApplicationContext.getLifecycleProvider().onHandleUrl( url );
        }
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		Timer timer = m_splashTimer;
		if ( timer != null )
		{
			// Stops the splash while paused; onResume makes a new timer and continues from the
			// current index.
			timer.cancel();
			m_splashTimer = null;
		}
		
		ApplicationContext.getLifecycleProvider().onActivityPause();
		
		pauseEngine();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		ApplicationContext.getLifecycleProvider().onActivityStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		ApplicationContext.getLifecycleProvider().onActivityDestroy();
		
		ApplicationContext.clearMainActivityInstance( this );
		
		// Disassociate the view from the engine
		m_engine.detachGameView();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		ApplicationContext.getLifecycleProvider().onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Menu and back are consumed here and never reach the default handling.
		boolean retVal = true;
		
		// Engine key events: type 0 = pressed; key 1 = menu, 0 = back
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_MENU:
			m_engine.onKeyEvent( BFSEngine.KeyEventTypeDown, BFSEngine.KeyEventCodeMenu, event.getEventTime() );
			break;
			
		case KeyEvent.KEYCODE_BACK:
			m_engine.onKeyEvent( BFSEngine.KeyEventTypeDown, BFSEngine.KeyEventCodeBack, event.getEventTime() );
			break;
			
		default:
			retVal = super.onKeyDown( keyCode, event );
			break;
		}
		
		return retVal;
	}
	
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		boolean retVal = true;
		
		// Engine key events: type 1 = released; key 1 = menu, 0 = back
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_MENU:
			m_engine.onKeyEvent( BFSEngine.KeyEventTypeUp, BFSEngine.KeyEventCodeMenu, event.getEventTime() );
			break;
			
		case KeyEvent.KEYCODE_BACK:
			m_engine.onKeyEvent( BFSEngine.KeyEventTypeUp, BFSEngine.KeyEventCodeBack, event.getEventTime() );
			break;
			
		default:
			retVal = super.onKeyUp( keyCode, event );
			break;
		}
		
		return retVal;
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		
		ApplicationContext.getLifecycleProvider().onActivityConfigurationChanged( newConfig );
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		
		// SDK 19 is where the immersive sticky flag first exists; focus regain reapplies the flags
		// because the system may clear them.
		if ( hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			getWindow().getDecorView().setSystemUiVisibility(
					  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN );
		}
		
		m_engine.onWindowFocusChange( hasFocus );
		ApplicationContext.getLifecycleProvider().onActivityWindowFocusChanged( hasFocus );
	}
	
	@Override
    public void onNewIntent( Intent intent )
    {
        ApplicationContext.getLifecycleProvider().onHandleIntent( intent );
        
        // Stores the new intent so the next onResume reads its URL data.
        setIntent( intent );
    }
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so back does not finish the activity by default; listeners decide.
		ApplicationContext.getLifecycleProvider().onBackPressed();
	}
}
