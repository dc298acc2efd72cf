/*
 * Shows one static introduction page by inflating fragment_introduction4 and returning it without
 * touching its views.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class TutorialFourFragment extends Fragment {

	private static final String TAG = "TutorialFourFragment";

	public static TutorialFourFragment newInstance() {
		TutorialFourFragment page = new TutorialFourFragment();
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onTutorialFourFragment");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_introduction4, container, false);

		return v;

	}
}
