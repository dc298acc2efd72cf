/*
 * Shows the image files from the device's internal MediaStore images table in a grid, highest _ID
 * first. Their file paths are read into a list that GalleryAdapter displays, and the home button
 * closes the screen.
 */
package com.dornebex.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.GridView;

import com.dornebex.adapter.GalleryAdapter;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends ActionBarActivity {
	private final String TAG = GalleryActivity.class.getSimpleName();
	private List<String> mListURL = new ArrayList<String>();
	private GalleryAdapter mAdapter;
	private Bitmap[] mBitmapArray;
	private ActionBar mAb =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallery);
		mAb = getSupportActionBar();
		mAb.setDisplayHomeAsUpEnabled(true);
		mAb.setTitle("");
		String[] mColumns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		// Queries the internal-storage image table only, asking for each file path and ID, sorted
		// by _ID in descending order.
		Cursor mImageCursor = getContentResolver().query(
				MediaStore.Images.Media.INTERNAL_CONTENT_URI, mColumns, null, null,
				MediaStore.Images.Media._ID + " DESC");

		// Moves through each row and adds its DATA column, the file path, to mListURL in query
		// order.
		for (int i = 0; i < mImageCursor.getCount(); i++) {
			mImageCursor.moveToPosition(i);
			int mDataColumnIndex = mImageCursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			mListURL.add(mImageCursor.getString(mDataColumnIndex));
		}
		mImageCursor.close();

		GridView mGvAttach = (GridView) findViewById(R.id.gv_gallery);
		mAdapter = new GalleryAdapter(this, mListURL);
		mGvAttach.setAdapter(mAdapter);

		Log.d(TAG, "~~~ListURL~~~ " + mListURL.toString());
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
          break;

      default:
        break;
      }

      // Returns true for every item, including items it does not handle.
      return true;
    }
}
