/*
 * Hosts an address entry list item under a custom action bar whose save button is turned on or off
 * as the item reports readiness. CustomAddListItemView calls onSaveActive or onSaveUnactive, which
 * go through SaveActivated and SaveDeactivated to the action bar. Close asks the host, which must
 * be a CustomActionBarPageActivity, to return to the profile, while the active action button does
 * nothing here. Bradera follows the fragment lifecycle, but every callback it makes is empty.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.view.CustomActionbarView;
import com.dornebex.view.CustomAddListItemView;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.signal.Signal;
import com.obbenex.paytrenmessenger.R;

public class ProfileAddAddressFragment extends Fragment implements IBradera {
    private static final String TAG = "ProfileAddAddressFragment";

    private CustomActionbarView mActionbar = null;
    private CustomAddListItemView mListItem = null;
    private Bradera mBradera = null;

    public static ProfileAddAddressFragment newInstance() {
        ProfileAddAddressFragment fragmentFirst = new ProfileAddAddressFragment();
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBradera = new Bradera(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_add_field, container, false);

        mListItem = (CustomAddListItemView) v.findViewById(R.id.custom_list_item);
        mActionbar = (CustomActionbarView) v.findViewById(R.id.custom_actionbar);

        // The save button is set up before the listener is attached. The close handler casts the
        // host activity and fails on any other host.
        mActionbar.setButtonSave();
        mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
            @Override
            public void onBtnCloseClicked() {
                ((CustomActionBarPageActivity) getActivity()).backToProfile();
            }

            @Override
            public void onBtnActionActiveClicked() {

            }
        });

        // Address mode is set before the readiness callbacks are registered.
        mListItem.setListForAddress(true);
        mListItem.setOnPrepareItemValue(new CustomAddListItemView.OnPrepareItemValue() {
            @Override
            public void onSaveUnactive() {
                SaveDeactivated();
            }

            @Override
            public void onSaveActive() {
                SaveActivated();
            }
        });
        return v;
    }

    /**
     * Called when the list item reports it can be saved; enables the action bar button.
     */
    public void SaveActivated() {
        mActionbar.setOnActionBtnActivated();
    }

    /**
     * Called when the list item reports it cannot be saved; disables the action bar button.
     */
    public void SaveDeactivated() {
        mActionbar.setOnActionBtnDeactivated();
    }

    /**
     * Bradera is finished on every stop, started again on every resume, and destroyed with the
     * fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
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
        mBradera.destroy();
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

    /**
     * Returns false for every signal, and no Bradera callback here does any work.
     */
    @Override
    public boolean onSignalEvent(Signal signal) {
        return false;
    }
}
