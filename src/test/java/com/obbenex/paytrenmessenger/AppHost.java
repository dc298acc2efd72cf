package com.obbenex.paytrenmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import com.bradera.service.CatfishService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test host glue: what Android does for the app on a device. Creates the real CatfishService and joins
 * bindService to its binder, the way Robolectric needs it.
 */
public final class AppHost {

    private static ServiceController<CatfishService> controller;

    private AppHost() {
    }

    public static CatfishService startService() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d4e8");
        controller = Robolectric.buildService(CatfishService.class).create();
        CatfishService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CatfishService.class),
                service.onBind(new Intent("com.bradera.service.UISERVICE")));
        return service;
    }

    /** Ends the service as Android would when the app goes away: its threads and push channel stop. */
    public static void stopService() {
        if (controller != null && CatfishService.getServiceInstance() == controller.get()) controller.destroy();
        controller = null;
    }
}
