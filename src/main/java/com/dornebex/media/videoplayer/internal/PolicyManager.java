/*
 * Builds a Window by reaching internal platform classes through reflection, with Utils.hasM()
 * choosing the route. When that check is false, a static one-argument makeNewWindow factory on the
 * internal policy manager class is found and called. Otherwise the internal phone window class is
 * constructed directly through its Context constructor. No reflection failure is caught here; each
 * one propagates to the caller through the declared exceptions.
 */
package com.dornebex.media.videoplayer.internal;

import android.content.Context;
import android.view.Window;

import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PolicyManager
{
	private static final String TAG = "bradera.android.internals.PolicyManager";
	private static final String PHONEWINDOW_CLASS_NAME = "com.android.internal.policy.PhoneWindow";
	private static final String POLICYMANAGER_CLASS_NAME = "com.android.internal.policy.PolicyManager";

	@SuppressWarnings("rawtypes")
	public static Window makenewwindow(Context context) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException {

		if(!Utils.hasM()) {
			Class policymanager = Class.forName(POLICYMANAGER_CLASS_NAME);
			Log.i(TAG, policymanager.toString());
			
			Method[] meths = policymanager.getMethods();
			Method makenewwindow = null;
			// The scan keeps the last public method whose name ends in makeNewWindow and takes
			// exactly one parameter, because later matches overwrite earlier ones; if none
			// matches, makenewwindow stays null.
			for(int i=0; i<meths.length; i++) {
				if(meths[i].getName().endsWith("makeNewWindow") && meths[i].getParameterTypes().length == 1) {
					makenewwindow = meths[i];
				}
			}
			Log.i(TAG, makenewwindow.toString());

			// A null receiver makes this a static call, with the context as the single argument,
			// and the returned object is cast to Window.
			return (Window)makenewwindow.invoke(null, context);
		} else {
			return makePhoneWindowInstead(context);
		}
	}

    @SuppressWarnings({ "rawtypes", "unchecked" })
	private static Window makePhoneWindowInstead(Context context) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException {
		Class phoneWindow = Class.forName(PHONEWINDOW_CLASS_NAME);
		// getConstructor finds only a public constructor whose single parameter type is exactly
		// Context.
		Constructor constructor = phoneWindow.getConstructor(Context.class);
		return (Window)constructor.newInstance(context);
	}
}
