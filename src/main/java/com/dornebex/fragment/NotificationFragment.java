/*
 * Lists incoming notifications fetched through Bradera and closes the host activity when there are
 * none. Each resume starts Bradera and fetches, either directly through updateData or later
 * through onBraderaStarted. getAllData empties mIncomingNotices before requesting, and
 * FetchNotificationRequestCb.onData either refills it or, on an empty result, finishes the
 * activity with RESULT_OK. The list and adapter are created in onCreateView, so fetches assume the
 * view exists.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.adapter.NotificationAdapter;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Notification;
import com.bradera.signal.Signal;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends ListFragment implements IBradera {
    private static final String TAG = "NotificationFragment";

    private List<Notification> mIncomingNotices = null;
    private Bradera mBradera = null;
    private NotificationAdapter mAdapter = null;

    public static NotificationFragment newInstance() {
        NotificationFragment search_fr = new NotificationFragment();
        return search_fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBradera = new Bradera(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        if (Utils.hasKitKat())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        else if (Utils.hasJellyBeanMR1())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // The list and adapter are rebuilt each time the view is created, so earlier contents are
        // discarded.
        mIncomingNotices = new ArrayList<Notification>();
        mAdapter = new NotificationAdapter(getActivity(), mIncomingNotices);
        setListAdapter(mAdapter);

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        mBradera.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBradera.start();
        // updateData fetches only when Bradera already reports started. Otherwise the fetch happens
        // in onBraderaStarted.
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBradera.destroy();
    }

    public void updateData() {
        if (mBradera.isBraderaStarted()) {
            getAllData();
        }
    }

    /**
     * The list is cleared and the adapter notified right away, so the screen shows empty until
     * onData refills it.
     */
    public void getAllData() {
        mIncomingNotices.clear();
        mBradera.userFetchNotificationRequest(new FetchNotificationRequestCb(this));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBraderaStarted() {
        getAllData();
    }

    @Override
    public void onBraderaStopped() {
    }

    @Override
    public void onRegisterProgress() {
    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        return false;
    }

    /**
     * Holds the fragment weakly, so a pending request does not keep it alive after it is
     * destroyed.
     */
    public static class FetchNotificationRequestCb implements Callback.FetchNotificationCallback {
        private WeakReference<Fragment> mThisFragmentRef = null;

        public FetchNotificationRequestCb(Fragment fragment) {
            mThisFragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onData(List<Notification> data) {
            NotificationFragment fragment = (NotificationFragment) mThisFragmentRef.get();
            if (fragment != null) {
                // Zero notifications ends the screen with RESULT_OK instead of showing an empty
                // list. A detached fragment, whose activity is null, skips this step.
                if (data.size() <= 0) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    // The fetched list replaces the current contents and the adapter is refreshed.
                    fragment.mIncomingNotices.clear();
                    fragment.mIncomingNotices.addAll(data);
                    fragment.mAdapter.notifyDataSetChanged();
                }
            }
        }

    }
}
