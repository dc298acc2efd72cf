/*
 * Shows one sticker package as a four-column RecyclerView grid built from the fragment's
 * arguments. onCreateView reads the sticker ids, package fields and an optional size table from
 * the arguments and hands them, together with the loader and click listener given to newInstance,
 * to a RecyclerStickerGridAdapter. A Bradera instance follows the fragment lifecycle; its IBradera
 * callbacks are empty, and onSignalEvent reports every signal as not handled.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dornebex.adapter.RecyclerStickerGridAdapter;
import com.dornebex.media.StikerImageLoader;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.Serializable;

public class StickerGridFragment extends Fragment implements IBradera {

	private static final String TAG = StickerGridFragment.class.getSimpleName();

	private GridView mGridView;
	/**
	 * Per-sticker size table; it stays null when "stickerSize" is missing or is not an int[][].
	 */
	private int[][] mStickerSize;
	private String[] mStikerId;
	/**
	 * Five fixed slots filled in order with the package id, name, description, publisher and
	 * price, then passed to the adapter as one array.
	 */
	private String[] mStikerData;
	private Bradera mBradera = null;
	private StikerImageLoader mLoader = null;
	private ChatsBottomBarView.onAttachmentClickListener mStickerListener;
	private RecyclerStickerGridAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private static final int DEFAULT_SPAN_COUNT = 4;

	public StickerGridFragment() {}

	/**
	 * Listener and loader live only in fields, not in the arguments, so an instance the system
	 * recreates through the empty constructor has both set to null.
	 */
	public StickerGridFragment(ChatsBottomBarView.onAttachmentClickListener mStickerListener, StikerImageLoader mLoader) {
		this.mStickerListener = mStickerListener;
		this.mLoader = mLoader;
	}

	public static StickerGridFragment newInstance(ChatsBottomBarView.onAttachmentClickListener mStickerListener, StikerImageLoader mLoader) {
		StickerGridFragment pageOne = new StickerGridFragment(mStickerListener, mLoader);

		return pageOne;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.item_grid_sticker, container, false);

		Log.d(TAG, "on stickergrid adapter");

		// Arguments must be attached by the caller before the view is created; newInstance does
		// not attach any.
		Bundle args = getArguments();
		args.getInt("object");
		mStikerId = args.getStringArray("stickerIds");
		mStikerData = new String[5];
		mStikerData[0] = args.getString("stickerPackageId");
		mStikerData[1] = args.getString("stickerPackageName");
		mStikerData[2] = args.getString("stickerPackageDescription");
		mStikerData[3] = args.getString("stickerPackagePublisher");
		mStikerData[4] = args.getString("stickerPackagePrice");
		Serializable serializable = args.getSerializable("stickerSize");
		// The instanceof check accepts only an int[][]; a null value or any other type leaves
		// mStickerSize unchanged.
		if (serializable instanceof int[][]) {
			mStickerSize = (int[][]) args.getSerializable("stickerSize");
		}
		mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_ic_sticker);
		// A new pool gives this grid its own cache of recycled item views instead of sharing one
		// with other lists.
		mRecyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
		// Declares that adapter changes do not change the RecyclerView's own size, so the view can
		// skip a full relayout when items change.
		mRecyclerView.setHasFixedSize(true);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), DEFAULT_SPAN_COUNT);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mAdapter = new RecyclerStickerGridAdapter(getActivity(), mStikerId, mStikerData, mStickerSize, mLoader, mStickerListener);
		mRecyclerView.setAdapter(mAdapter);
		return v;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bradera lifecycle: created here, started in onResume, finished in onStop, destroyed in
		// onDestroy.
		mBradera = new Bradera(getActivity(), this);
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
	public void onStop() {
		super.onStop();
		mBradera.finish();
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

		// Returning false leaves every signal unhandled by this fragment.
		return false;
	}
}
