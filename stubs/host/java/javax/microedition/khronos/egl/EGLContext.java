package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGLContext: the device's EGL library cannot load on the host, so the
 * EGL of this class is the host's (com.eltanix.host.HostEGL). Javax classes load outside
 * Robolectric's sandbox, so this copy on the test classpath comes before the SDK's.
 */
public abstract class EGLContext
{
	private static final EGL EGL_INSTANCE = new com.eltanix.host.HostEGL();
	
	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}
	
	public abstract GL getGL();
}
