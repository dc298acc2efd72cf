/*
 * Calls three player methods through reflection rather than directly, looking each one up by name
 * among the public methods of the player's runtime class. Each helper catches the three checked
 * reflection exceptions and then returns its starting value, null or false, so callers get a plain
 * result instead of an exception in those cases.
 */
package com.dornebex.media.videoplayer.internal;

import android.media.MediaPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaPlayerInternals {
	
	public static Metadata getMetadata(MediaPlayer mp, boolean update_only, boolean apply_filter) {
		Metadata metadata = null;
		try {
			Method method = mp.getClass().getMethod("getMetadata");
			// Both flags are passed to the invoked method, and its result is cast to Metadata; a
			// missing method, refused access or an exception thrown inside the call leaves
			// metadata null.
			metadata = (Metadata) method.invoke(mp, update_only, apply_filter);
		} catch (NoSuchMethodException e){
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return metadata;
	}
	
	public static boolean suspend(MediaPlayer mp) {
		boolean result = false;
		try {
			Method method = mp.getClass().getMethod("suspend");
			// A caught failure leaves result at false, so a false return means either the call
			// itself reported false or it could not be made at all.
			result = (Boolean) method.invoke(mp);
		} catch (NoSuchMethodException e){
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return result;
	}
	
	public static boolean resume(MediaPlayer mp) {
		boolean result = false;
		try {
			Method method = mp.getClass().getMethod("resume");
			result = (Boolean) method.invoke(mp);
		} catch (NoSuchMethodException e){
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return result;
	}
}
