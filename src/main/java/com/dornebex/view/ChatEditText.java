/*
 * An EditText that reports the hardware back key to a registered listener before the input method
 * sees it, and logs each constructor call. It also declares an InputConnection wrapper that turns
 * single-character backward deletes into DEL key events dispatched to this view. The only shared
 * state is the listener set through setOnKeyboardEvent, which is read on each back press.
 */
package com.dornebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.bradera.util.Log;

public class ChatEditText extends EditText {

	private static final String TAG = "ChatEditText";
	private onKeyboardEvent mKeyboardEvent = null;
	public ChatEditText(Context context) {
		super(context);
		Log.d(TAG, "ChatEditText(Context context)");
		
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "ChatEditText(Context context, AttributeSet attrs)");
	}

	public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "ChatEditText(Context context, AttributeSet attrs, int defStyle)");
	}
	
	/**
	 * Wraps another InputConnection; when sendKeyEvent gets a DEL key it first dispatches an extra
	 * DEL event to this view, then forwards the original event to the wrapped connection.
	 */
	private class AlbusInputConnection extends InputConnectionWrapper {

		public AlbusInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
        }
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			Log.d(TAG, "back space clicked1"  );
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				Log.d(TAG, "back space clicked3"  );
			    KeyEvent kEvent = new KeyEvent (0,0,0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
			    dispatchKeyEvent(kEvent);
			}
			return super.sendKeyEvent(event);
		}
		
		/**
		 * A delete of exactly one character left of the cursor and none to the right, (1, 0),
		 * becomes DEL key events; any other pair, such as (2, 0) or (1, 1), goes to the wrapped
		 * connection unchanged.
		 */
		@Override
		public boolean deleteSurroundingText(int leftLength, int rightLength) {
			boolean result = false;
			Log.d(TAG, "back space clicked 2"  );
			   if (leftLength == 1 && rightLength == 0) { 
				   Log.d(TAG, "back space clicked 2"  );
			       KeyEvent kEvent = new KeyEvent (0,0,0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				   dispatchKeyEvent(kEvent);
			       
			       result = 
			            this.sendKeyEvent(
			                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) 
			                && this.sendKeyEvent(
			                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			    } else {
			       
			        result = super.deleteSurroundingText(leftLength, rightLength);
			            
			    }
			   return result;
		}
	}

	/**
	 * Acts only on ACTION_DOWN of the back key, so the matching ACTION_UP does not call the
	 * listener again. Returning false lets the event still reach the input method, which can then
	 * hide the keyboard as usual.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
	        // With no listener set, the back key passes through with no callback.
	        if (mKeyboardEvent != null) {
	                mKeyboardEvent.onBackKeyKeyboard();
	        }
		}
	    return false;
	}
    
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnKeyboardEvent(onKeyboardEvent mKeyboardEvent) {
	    this.mKeyboardEvent = mKeyboardEvent;
    }

	
	/**
	 * Runs from onKeyPreIme, before the input method handles the back key.
	 */
	public interface onKeyboardEvent {
	    public void onBackKeyKeyboard();
	}
}
