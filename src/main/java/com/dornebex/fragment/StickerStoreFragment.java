/*
 * Shows a list of ten numbered entries and opens StickerStoreActivity when one is tapped. The
 * layout is inflated in onCreateView, while the entries, adapter and click listener are set in
 * onActivityCreated, once the ListFragment's list view exists. Every entry starts the same
 * activity with page 1, whatever its position.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dornebex.activity.StickerStoreActivity;
import com.dornebex.adapter.StickerStoreAdapter;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreFragment extends ListFragment {
	private static final String TAG = "StickerStoreFragment";

	private List<String> mSticker;
	private StickerStoreAdapter mAdapter;

	public static StickerStoreFragment newInstance(Bundle data) {
		StickerStoreFragment fragment = new StickerStoreFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sticker_store, container, false);

		Log.d(TAG, "StickerStoreFragment");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSticker = new ArrayList<String>();

		// Adds the strings "0" through "9", so the adapter gets exactly ten entries.
		for (int i = 0; i < 10; i++) {
			mSticker.add("" + i);
		}
		Log.d(TAG, "sticker size:" + mSticker.size());

		mAdapter = new StickerStoreAdapter(getActivity(), mSticker);
		setListAdapter(mAdapter);
		// getListView needs the inflated layout to contain the ListFragment's list view, which
		// must exist by the time onActivityCreated runs.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent sticker = new Intent(getActivity(), StickerStoreActivity.class);
				sticker.putExtra("page", 1);
				startActivity(sticker);

			}
		});
	}
}
