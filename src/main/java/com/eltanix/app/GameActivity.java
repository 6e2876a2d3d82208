package com.eltanix.app;

import com.eltanix.bf_core.application.BFSEngineActivity;

/**
 * The game's launcher activity: OpenGL ES 2 with a depth buffer, after one splash image.
 */
public class GameActivity extends BFSEngineActivity
{
	/**
	 * How long each splash image stays up, in milliseconds, before the next image or the game view
	 * replaces it.
	 */
	private static final int SPLASH_DELAY_MILLIS = 500;
	
	@Override
	public boolean useOpenGLESv2()
	{
		return true;
	}
	
	@Override
	public boolean useDepthBuffer()
	{
		return true;
	}
	
	@Override
	protected int[] getSplashScreenResources()
	{
		return new int[] { R.drawable.splash };
	}
	
	@Override
	protected int getSplashScreenDelayInMillis()
	{
		return SPLASH_DELAY_MILLIS;
	}
}
