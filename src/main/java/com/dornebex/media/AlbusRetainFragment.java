package com.dornebex.media;

import android.support.v4.app.FragmentManager;

import com.bradera.util.RetainFragment;

/**
 * The retained fragment of the caches of com.dornebex: a {@link RetainFragment} under a tag of its
 * own, so its object is not the one the com.bradera caches keep.
 */
public class AlbusRetainFragment extends RetainFragment {
    private static final String TAG = "AlbusRetainFragment";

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
}
