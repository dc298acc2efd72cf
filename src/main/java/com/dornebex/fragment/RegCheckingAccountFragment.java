/*
 * Registration screen fragment with no state beyond its Bradera client, created in onCreate,
 * started in onResume, finished in onStop and destroyed in onDestroy.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

/**
 * Static registration screen that only inflates its layout. A Bradera client runs while visible,
 * but every callback is ignored.
 */
public class RegCheckingAccountFragment extends Fragment implements IBradera {
    /**
     * Log tag is a fixed string and differs from the class name.
     */
    private static final String TAG = "RegistrationCheckingAccountFragment";
    private Bradera mBradera = null;

    public static RegCheckingAccountFragment newInstance() {
        RegCheckingAccountFragment page = new RegCheckingAccountFragment();
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bradera
        mBradera = new Bradera(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView RegVerifyFragment");
        // The view is inflated without attaching to the container; the host attaches it.
        View v = inflater.inflate(R.layout.fragment_reg_check_account, container, false);

        return v;
    }

    @Override
    public void onBraderaStarted() {
    }

    @Override
    public void onBraderaStopped() {
    }

    @Override
    public void onRegisterProgress() {

    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        // Returns false for every signal, so none is consumed here.
        return false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with start in onResume, so the client is started again on each return to the
        // foreground.
        mBradera.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBradera.start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client created in onCreate, once per fragment lifetime.
        mBradera.destroy();
    }
}
