package com.bradera.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CatfishDialogUtils {
    private static final String TAG = "CatfishDialogUtils";

    /**
     * Stores the bundle under the key in the activity's intent extras and
     * shows the dialog with the given id.
     */
    public static void showDialogWithBundle(Activity context, int id, String key,
                                            Bundle bundle) {

        if(context == null)
            return;

        Intent intent = context.getIntent();
        if(intent == null)
            return;

        // Both branches end at putExtras, which merges the bundle into the intent's extras, so the
        // key is set whether or not extras already existed.
        Bundle intentbundle = intent.getExtras();
        if (intentbundle != null)
            intentbundle.putBundle(key, bundle);
        else{
            intentbundle = new Bundle();
            intentbundle.putBundle(key, bundle);
        }
        intent.putExtras(intentbundle);
        // The dialog can read the bundle back through getDialogBundle with the same key.
        context.showDialog(id);
    }

    /**
     * Returns the bundle stored under the key by showDialogWithBundle.
     */
    public static Bundle getDialogBundle(Activity context, String key) {
        Intent intent = context.getIntent();
        return intent.getExtras().getBundle(key);
    }
}
