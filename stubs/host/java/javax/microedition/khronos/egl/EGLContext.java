package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGLContext: the device's EGL library, which the SDK's class loads,
 * cannot load on the host (com.eltanix.host.HostEGL is the host's EGL). Javax classes load outside
 * Robolectric's sandbox, so this copy on the test classpath comes before the SDK's.
 */
public abstract class EGLContext
{
	public abstract GL getGL();
}
