package com.dornebex.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A fragment without a view that is kept across configuration changes and holds one object for
 * the activity, such as a memory cache. The caches of com.dornebex find it with
 * {@link #findOrCreateRetainFragment(FragmentManager)} and keep themselves in it.
 */
public class AlbusRetainFragment extends Fragment {
    private static final String TAG = "AlbusRetainFragment";

    /**
     * Told when the fragment that holds it is destroyed for good.
     */
    public interface ObjectFinalizer {
        void onObjectDestroyed();
    }

    private Object mObject;

    /**
     * Finds the retained fragment of this FragmentManager, or adds a new one. The add is only
     * committed, because callers run inside fragment lifecycle calls of the same manager; until
     * it has run, a second call adds a fragment of its own.
     */
    public static AlbusRetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        AlbusRetainFragment retainFragment = (AlbusRetainFragment) fm.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new AlbusRetainFragment();
            fm.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        return retainFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and so the held object, across configuration changes.
        setRetainInstance(true);
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mObject instanceof ObjectFinalizer) {
            ((ObjectFinalizer) mObject).onObjectDestroyed();
        }
        mObject = null;
    }
}
