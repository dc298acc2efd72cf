package com.dornebex.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens screens the way their starters do and collects every one that fails to come up. A row is
 * {activity class, fragment class the page shows (or null), extra name, value, ...}; the names "@action" and "@data"
 * set the intent's action and data. A row may instead start with the intent its starter builds.
 */
final class ScreenTable {

    private ScreenTable() {
    }

    static Intent intent(Object[] row) {
        if (row[0] instanceof Intent) return (Intent) row[0];
        Intent i = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) row[0]);
        for (int k = 2; k < row.length; k += 2) {
            String name = (String) row[k];
            Object v = row[k + 1];
            if (name.equals("@action")) i.setAction((String) v);
            else if (name.equals("@data")) i.setData(Uri.parse((String) v));
            else if (v instanceof String) i.putExtra(name, (String) v);
            else if (v instanceof Integer) i.putExtra(name, (int) (Integer) v);
            else if (v instanceof Long) i.putExtra(name, (long) (Long) v);
            else if (v instanceof Boolean) i.putExtra(name, (boolean) (Boolean) v);
            else if (v instanceof int[]) i.putExtra(name, (int[]) v);
            else i.putExtra(name, (Serializable) v);
        }
        return i;
    }

    /** Opens each row's screen, lets its posted work run, closes it; fails listing every screen that did not show. */
    @SuppressWarnings("unchecked")
    static void openAll(Object[]... rows) {
        List<String> failures = new ArrayList<>();
        for (Object[] row : rows) {
            Intent i = intent(row);
            String name = i.getComponent().getClassName().replace("com.dornebex.", "") + " " + i.getExtras();
            try {
                ActivityController<Activity> c = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
                settle(1000);
                Activity a = c.get();
                String shown = shows(a, (Class<?>) row[1]);
                if (shown != null) failures.add(name + ": " + shown);
                c.pause().stop().destroy();
                try {
                    settle(300);
                } catch (Throwable late) {
                    System.out.println("after closing " + name + ": " + describe(late));
                }
            } catch (Throwable t) {
                failures.add(name + ": " + describe(t));
                if (System.getProperty("screens.trace") != null) t.printStackTrace(System.out);
                try {
                    settle(300);
                } catch (Throwable late) {
                    // what the failed screen still had queued
                }
            }
        }
        assertTrue(failures.size() + " screens failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** The phone the screens run on: its storage card mounted and its SIM from Indonesia. */
    static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("id");
    }

    /** Runs the main looper while the service's threads answer what the screen asked. */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** null when the screen shows its content (and the expected page fragment with its view), else what is missing. */
    private static String shows(Activity a, Class<?> page) {
        if (page == null) {
            ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
            return a.isFinishing() || content.getChildCount() > 0 ? null : "no content view";
        }
        Fragment f = find(((FragmentActivity) a).getSupportFragmentManager(), page);
        if (f == null) return "no " + page.getSimpleName();
        return f.getView() != null || f instanceof DialogFragment ? null : page.getSimpleName() + " has no view";
    }

    /** The fragment of that class in fm or in the fragments it holds (the main screen's pages). */
    private static Fragment find(FragmentManager fm, Class<?> page) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (page.isInstance(f)) return f;
            Fragment child = f == null ? null : find(f.getChildFragmentManager(), page);
            if (child != null) return child;
        }
        return null;
    }

    /** The innermost cause and the app frame it came from. */
    private static String describe(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        String where = "";
        for (StackTraceElement e : root.getStackTrace()) {
            if (e.getClassName().startsWith("com.dornebex") || e.getClassName().startsWith("com.bradera")) {
                where = " at " + e;
                break;
            }
        }
        return root + where;
    }
}
