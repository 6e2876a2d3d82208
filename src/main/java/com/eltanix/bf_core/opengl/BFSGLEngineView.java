package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;

// The GLSurfaceView base of the engine views: it hands the touches on the view to the engine.

public class BFSGLEngineView extends GLSurfaceView
{
	private BFSEngine m_engine = null;
	
	public 
	BFSGLEngineView(Context _context, BFSEngine _engine)
	{
		super(_context);
		
		m_engine = _engine;
	}
	
	/**
	 * Logs every error EGL has recorded since the last check.
	 */
	public static void 
	checkEglError(String _prompt, EGL10 _egl)
	{
		int error;
		// Reading the error clears it, so the loop ends once EGL reports success again.
		while ((error = _egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			BFSDebug.e(String.format("%s: EGL error: 0x%x", _prompt, error));
		}
	}
	
	/**
	 * Down and up go to the engine for the pointer that acted; move and cancel for each pointer.
	 */
	@Override
	public boolean 
	onTouchEvent(MotionEvent _event)
	{
		int type;
		switch (_event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			type = BFSEngine.TouchEventTypeDown;
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			type = BFSEngine.TouchEventTypeUp;
			break;
			
		case MotionEvent.ACTION_MOVE:
			type = BFSEngine.TouchEventTypeMove;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			type = BFSEngine.TouchEventTypeCancel;
			break;
			
		default:
			// Other actions, such as hover, go to the base view and never reach the engine.
			return super.onTouchEvent(_event);
		}
		
		if (type == BFSEngine.TouchEventTypeDown || type == BFSEngine.TouchEventTypeUp)
		{
			// The action index is the one pointer that went down or up. The other pointers in the
			// event did not change.
			sendTouch(type, _event, _event.getActionIndex());
		}
		else
		{
			// A move carries every pointer, so a two-pointer move becomes two engine calls, one
			// per pointer.
			for (int i = 0; i < _event.getPointerCount(); ++i)
			{
				sendTouch(type, _event, i);
			}
		}
		return true;
	}
	
	private void 
	sendTouch(int _type, MotionEvent _event, int _index)
	{
		// The engine gets pointer ids, not indexes, because a pointer's index can change between
		// events.
		m_engine.onTouchEvent(_type, _event.getPointerId(_index), _event.getX(_index), _event.getY(_index), _event.getEventTime());
	}
}
