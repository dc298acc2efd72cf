package com.bradera.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A fragment without UI, retained across configuration changes, that keeps one object (a cache)
 * alive for its activity.
 */
public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";

    /**
     * Told when the fragment holding it is destroyed for good.
     */
    public interface ObjectFinalizer {
        void onObjectDestroyed();
    }

    private Object mObject;

    /**
     * Finds the retained fragment in the manager, or adds a new one.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            fm.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
        }
        return mRetainFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mObject instanceof ObjectFinalizer) {
            ((ObjectFinalizer) mObject).onObjectDestroyed();
        }
        mObject = null;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
