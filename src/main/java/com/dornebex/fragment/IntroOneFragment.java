/*
 * Shows the first introduction page by inflating its layout; it has no state, arguments or logic
 * of its own.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbenex.paytrenmessenger.R;

public class IntroOneFragment extends Fragment {
    private static final String TAG = "TutorialOneFragment";

    public static IntroOneFragment newInstance() {
        IntroOneFragment fragment = new IntroOneFragment();

        return fragment;
    }

    // inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment returns it for its container.
        View v = inflater.inflate(R.layout.fragment_introduction1, container, false);

        return v;
    }
}
