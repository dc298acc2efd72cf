/*
 * Supplies an AdapterView with one row per string in the sticker list. Counts and items come
 * straight from that list. getView inflates item_sticker_store only when no recycled view is
 * passed and tags it with a ViewHolder, so later calls reuse the same holder.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class StickerStoreAdapter extends BaseAdapter{

	private static final String TAG = "StickerStoreAdapter";
	private Context mContext;
	private List<String> mSticker;
	
	public StickerStoreAdapter(Context context, List<String> sticker) {
		mContext = context;
		mSticker = sticker;
		Log.d(TAG, "StickerStoreAdapter:" + mSticker.size());
	}
	

	@Override
	public int getCount() {
		return mSticker.size();
	}

	@Override
	public Object getItem(int pos) {
		return mSticker.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the index of the first element equal to the one at pos, so duplicate strings
		// share the lower index; for example, in [a, b, a], position 2 gets id 0.
		return mSticker.indexOf(getItem(pos));
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		View view = v;
		Log.d(TAG, "pos:" + pos);
		
		ViewHolder holder;
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_sticker_store, null);		

			holder = new ViewHolder();
			
			view.setTag(holder);
		} else {
			
			holder = (ViewHolder) view.getTag();			
		}
		
		return view;
	}
	
	private class ViewHolder {
	}

}
