/*
 * Declares the static JNI entry points through which the Java side drives the native engine:
 * startup, creation with a surface size, render-context creation and loss, surface resizes,
 * per-frame update, suspend and resume, and touch, key and window-focus input.
 */
package com.eltanix.bf_core.jni;

// Container class that implements the any native java functionality

public class NativeBridge 
{
	//
	// Our native function calls
	//
	
	public static native void nativeStart();
	
    public static native void nativeCreate(int _width, int _height);
    
    public static native void nativeOnRenderContextCreated();
    public static native void nativeOnRenderContextDestroyed();
    
    public static native void nativeSurfaceChanged(int _width, int _height);
    
    public static native void nativeUpdate();
    
    public static native void nativeResume();
    public static native void nativeSuspend();
    
    /**
     * Input events pass raw action codes, pointer id, coordinates and timestamp as plain values.
     * Any call made before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeOnTouchEvent(int _action, int _pointerId, float _x, float _y, long _timestamp);
    public static native void nativeOnKeyEvent(int _action, int _key, long _timestamp);
    
    public static native void nativeOnWindowEvent(boolean _hasFocus);
}
