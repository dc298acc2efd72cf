/*
 * Listens for broadcasts and, once a service instance exists and a usable device ID is found,
 * starts a service with an intent whose action describes the current network: none at all, present
 * but not connected, Wi-Fi, or mobile. A connected network of any other type starts nothing.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradera.intents.CatfishIntents;
import com.bradera.util.Log;

public class CatfishNetworkActivator extends BroadcastReceiver  {

	private static final String TAG = "CatfishLibNetworkActivator";

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no running service instance the broadcast is ignored, so no intent is sent before
		// the service exists.
		CatfishService svc = CatfishService.getServiceInstance();
		if (svc==null) {
			return;
		}

		String deviceID = svc.getUniqueIDFromDevice(context);
		// An ID that begins with "000" is treated the same as a missing ID, and neither leads to
		// an intent being sent.
		if (deviceID==null || deviceID.startsWith("000")) {
			/*
			 * Catfish Service stop if no device ID
			 */
			Log.e(TAG,"No device ID. ABORT");
			return;
		}

		ConnectivityManager mConnMan =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when the device has no default network, which is the
		// first case below.
		NetworkInfo info = mConnMan.getActiveNetworkInfo();

		if (info==null) {
			/*
			 * NO APN
			 */
			Log.d(TAG,"No Network. NOTIFY CATFISH_NO_NETWORK");

			Intent serviceIntent = com.bradera.intents.CatfishIntents.newIntent(context, "com.bradera.net.NO_NETWORK");
			context.startService(serviceIntent);
		} else if (!info.isConnected()) {
			/*
			 * APN != null but no connection
			 */
			Log.d(TAG,"No Connection. NOTIFY CATFISH_NO_CONNECTED_NETWORK");

			Intent serviceIntent = com.bradera.intents.CatfishIntents.newIntent(context, "com.bradera.net.NO_CONNECTED_NETWORK");
			context.startService(serviceIntent);
		} else {
			/*
			 * Network is connected
			 */

			Intent serviceIntent = null;
			switch (info.getType()) {
			case(ConnectivityManager.TYPE_WIFI):
				Log.d(TAG,"WIFI. Start Service");
				serviceIntent = com.bradera.intents.CatfishIntents.newIntent(context, "com.bradera.net.NETWORK_WIFI_WAKEUP");
				break;
			case(ConnectivityManager.TYPE_MOBILE):
				Log.d(TAG,"MOBILE. Start Service");
				serviceIntent = com.bradera.intents.CatfishIntents.newIntent(context, "com.bradera.net.NETWORK_MOBILE_WAKEUP");
				break;
			// WiMAX reuses the Wi-Fi wakeup action and the Wi-Fi log text, so the service cannot
			// tell the two apart.
			case(ConnectivityManager.TYPE_WIMAX):
				Log.d(TAG,"WIFI. Start Service");
				serviceIntent = com.bradera.intents.CatfishIntents.newIntent(context, "com.bradera.net.NETWORK_WIFI_WAKEUP");
				break;
			default:
				Log.d(TAG,"UNKNOWN. Service not started");
			}

			// Stays null only on the default branch, when the connected network type is not one of
			// the three handled above.
			if (serviceIntent!=null) {
				Log.d(TAG,"Starting Service");
				context.startService(serviceIntent);
			} else {
				Log.d(TAG,"Service not started");
			}
		}
	}

}
