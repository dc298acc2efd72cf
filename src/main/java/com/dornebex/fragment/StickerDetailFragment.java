package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

/**
 * Detail page of a sticker store entry, StickerStoreActivity page 1. The store rows carry no
 * package data yet, so the page shows its header and an empty preview.
 */
public class StickerDetailFragment extends Fragment {
	private static final String TAG = "StickerDetailFragment";

	public static StickerDetailFragment newInstance(Bundle data) {
		StickerDetailFragment fragment = new StickerDetailFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sticker_detail, container, false);

		Log.d(TAG, "StickerDetailFragment");
		return view;
	}
}
