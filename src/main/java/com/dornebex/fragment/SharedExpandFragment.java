/*
 * Shows a grid of image resource ids taken from the hosting SharedExpandActivity, opens a viewer
 * on a single tap and runs a multi-select action mode on long press. The grid uses
 * CHOICE_MODE_MULTIPLE_MODAL with this fragment as its MultiChoiceModeListener, so the framework
 * calls onCreateActionMode, onItemCheckedStateChanged and onDestroyActionMode as items are checked
 * and the mode ends. Checked state is held both by the GridView and by the adapter's selection,
 * and onItemCheckedStateChanged keeps the two in step while mSelectCount and the mode title follow
 * the grid's count.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dornebex.activity.SharedExpandActivity;
import com.dornebex.activity.SharedViewerActivity;
import com.dornebex.adapter.SharedExpandAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;

public class SharedExpandFragment extends Fragment implements AbsListView.MultiChoiceModeListener {

	private static final String TAG = "GalleryExpandFragment";
	private GridView mGv = null;
	private SharedExpandAdapter mGeaAdapter = null;
	/**
	 * Image resource ids from the host activity; the host must be a SharedExpandActivity or the
	 * cast in onCreateView throws.
	 */
	private int[] mData = null;
	private int mSelectCount = 0;
	/**
	 * Holds the mode passed to the latest onActionItemClicked call and stays null until an action
	 * item has been clicked.
	 */
	private ActionMode mAMode = null;

	public static SharedExpandFragment newInstance() {
		SharedExpandFragment gallery = new SharedExpandFragment();
		return gallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery_expand, container, false);

		mData = ((SharedExpandActivity) getActivity()).getImageResID();
		// Reading index 0 requires the host to supply at least one id.
		Log.d(TAG, "data - 0= " + mData[0]);
		mGv = (GridView) view.findViewById(R.id.grid);
		mGeaAdapter = new SharedExpandAdapter(mData, getActivity());
		mGv.setAdapter(mGeaAdapter);
		// In MULTIPLE_MODAL mode a long press starts the action mode and later taps toggle checked
		// items instead of reaching the item click listener.
		mGv.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		mGv.setMultiChoiceModeListener(this);

		mGv.setDrawSelectorOnTop(true);

		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The whole id array and the tapped position are passed so the viewer can open on
				// that image within the full set.
				Intent iOneExpand = new Intent(getActivity(), SharedViewerActivity.class);
				iOneExpand.putExtra("identity", 19);
				iOneExpand.putExtra("image", mData);
				iOneExpand.putExtra("position", position);
				Log.d(TAG, "position= " + position);
				Log.d(TAG, "Data image = " + mData);
				startActivity(iOneExpand);
			}
		});

		return view;
	}



	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		mAMode = mode;
		switch (item.getItemId()) {
		case R.id.multi_item_share:
			ArrayList<android.net.Uri> imageUris = new ArrayList<android.net.Uri>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, "Share images to.."));
			break;

		case R.id.multi_item_delete:
			Bundle bundle5 = new Bundle();
			bundle5.putInt("dialog", 15);
			// The dialog receives the current selection count under "value" and the dialog code 15
			// both as an argument and inside the bundle.
			bundle5.putInt("value", mSelectCount);
			AlbusDialog.showDialog(15, new DialogUI().getDialogInterface(), getActivity(), bundle5, getActivity().getSupportFragmentManager());
			break;
		}
		// Returning false reports the click as not handled by this listener.
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.actionbar_multiple_select, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ending the mode clears the adapter's selection so its highlighted items match the grid,
		// which unchecks everything when the mode closes.
		mGeaAdapter.clearSelection();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Makes the first menu item visible each time the mode is prepared; returning false
		// reports that the menu was not changed.
		menu.getItem(0).setVisible(true);
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// The count is read from the grid after it has applied the change, so unchecking one of
		// three selected items sets the title to 2.
		mSelectCount = mGv.getCheckedItemCount();
		if (checked) {
			mGeaAdapter.setNewSelection(position, checked);
			mode.setTitle("" + mSelectCount);
		} else {
			mGeaAdapter.removeSelection(position);
			mode.setTitle("" + mSelectCount);
		}
	}

	/**
	 * Finishing the saved mode makes the framework call onDestroyActionMode, which clears the
	 * adapter selection.
	 */
	public void closeActionMode() {
		mAMode.finish();
	}

}
