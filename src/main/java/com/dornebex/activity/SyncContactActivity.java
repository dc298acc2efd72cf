/*
 * Shows the contact sync screen. The Bradera instance is built before the layout is set. On
 * Lollipop and later the recents entry is tinted red. fl_view is then replaced with a new
 * SyncContactFragment, on every onCreate, including recreation from saved state.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.dornebex.fragment.SyncContactFragment;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * Hosts SyncContactFragment; all Bradera callbacks here are empty.
 */
public class SyncContactActivity extends ActionBarActivity implements IBradera {
    private static final String TAG = "SyncContactActivity";
    private Bradera mBradera = null;
    private Fragment mFragment = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bradera is created with this activity as both its context and its callback target.
        mBradera = new Bradera(SyncContactActivity.this, SyncContactActivity.this);

        Log.d(TAG,"onCreate CustomActionBarPageActivity");

        setContentView(R.layout.activity_sync_contact);
        if(Utils.hasLollipop()) {
            // TaskDescription needs API 21; the null label and icon leave those at their defaults,
            // so only the colour changes.
            ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
            setTaskDescription(ts);
        }

        mFragment = SyncContactFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_view, mFragment);
        ft.commit();
    }

    @Override
    public void onBraderaStarted() {

    }

    @Override
    public void onBraderaStopped() {

    }

    @Override
    public boolean onSignalEvent(Signal s) {
        // Returns false for every signal.
        return false;
    }

    @Override
    public void onRegisterProgress() {

    }
}
