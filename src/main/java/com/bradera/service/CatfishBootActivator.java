/*
 * Broadcast receiver that starts a service on device boot, using an intent built for a fixed
 * action name, but only once the stored preferences report they are ready; otherwise it only logs.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradera.intents.CatfishIntents;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

public class CatfishBootActivator extends BroadcastReceiver {

    private static final String TAG = "CatfishLibBootActivator";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action delivered to this receiver is ignored without logging.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            CatfishPreferences pref = new CatfishPreferences(context);
            if (pref.isCfprefAlreadyToGo()) {
                Log.d(TAG, "**** BOOT ****");

                Intent i = CatfishIntents.newIntent(context,
                        "com.bradera.START_AT_BOOT_SERVICE");
                context.startService(i);
            } else
                Log.d(TAG, "**** BOOT PENDING CF PREF NOT READY****");
        }
    }
}
