package com.dornebex.introduction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

@SuppressLint("ValidFragment")
public class IntroductionFragment extends Fragment {
	private static final String TAG = IntroductionFragment.class.getSimpleName();
	/**
	 * Array order is page order. The adapter's position is used directly as the index.
	 */
	private static int[] INTRODUCTIONS =
		new int[] { R.layout.cf_fragment_introduction_1, R.layout.cf_fragment_introduction_2,
				R.layout.cf_fragment_introduction_3, R.layout.cf_fragment_introduction_4 };

	/**
	 * This is an index into INTRODUCTIONS, not a layout resource id.
	 */
	private int layoutId;

	public static IntroductionFragment newInstance(int layoutId) {
		Log.d(TAG, "-- newInstance() --");
		return new IntroductionFragment(layoutId);
	}

	public IntroductionFragment() {
	}

	/**
	 * The index goes into the arguments, which the fragment manager gives back to the page it
	 * re-creates through the no-argument constructor after a rotation or process death.
	 */
	public IntroductionFragment(int layoutId) {
		Bundle args = new Bundle();
		args.putInt("layoutId", layoutId);
		setArguments(args);
	}

	// Return the layout to display on this page
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView --");
		layoutId = getArguments().getInt("layoutId");

		View result = null;
		// An out-of-range index inflates nothing and returns a null view.
		if ((layoutId >= 0) && (layoutId < INTRODUCTIONS.length)) {
			result = inflater.inflate(INTRODUCTIONS[layoutId], container, false);
		} else {
			result = null;
		}

		return result;
	}
}
