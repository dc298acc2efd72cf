/*
 * Fills a grid with the stickers of one package, loading each cell's image by sticker ID through
 * the loader. Tapping a cell builds a JSON message describing that sticker and passes it to the
 * attachment listener's onStickerSend. getCount, the click path and createJsonMessage rely on the
 * ID, data and size arrays and on the listener, and only the six-argument constructor sets those.
 * The list-based constructor stores only the list, context and loader.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornebex.media.StikerImageLoader;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<StickerMessageObject> mStickers;
	private ChatsBottomBarView.onAttachmentClickListener mStickerListener;
	private StikerImageLoader mStickerLoader;
	private String[] mStikerId;
	private int[][] mStickerSize;
	private String[] mStikerData;
	private static final String TAG =StickerGridAdapter.class.getSimpleName();

	public StickerGridAdapter(Context context, List<StickerMessageObject> stickers, StikerImageLoader stickerLoader) {
		// The list is copied into a new ArrayList; nothing else in the shown code reads it.
		mStickers = new ArrayList<StickerMessageObject>(stickers);
		mContext = context;
		mStickerLoader = stickerLoader;
	}

	public StickerGridAdapter(Context activity, String[] stikerId, String[] stickerData, int[][] stickerSize,
			StikerImageLoader mImageLoader, ChatsBottomBarView.onAttachmentClickListener stickerListener) {
		Log.d(TAG, "on stickergrid adapter");
		this.mContext = activity;
		this.mStikerId = stikerId;
		this.mStikerData = stickerData;
		this.mStickerSize = stickerSize;
		this.mStickerLoader = mImageLoader;
		this.mStickerListener = stickerListener;
	}

	@Override
	public int getCount() {
		// Requires mStikerId to be set, which only the six-argument constructor does.
		return mStikerId.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sticker, null);
			holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.iv_emot_item);
			// The handler is attached once per new cell and takes the position from the image tag,
			// which each bind updates.
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer position = (Integer) v.getTag();
					// With no sticker IDs nothing is sent.
					if (mStikerId.length == 0)
						return;
					
					String jsonData = createJsonMessage(position);
					// createJsonMessage returns null when an array is missing or building the JSON
					// fails, and then nothing is sent.
					if (jsonData != null) {
						mStickerListener.onStickerSend(jsonData);
					}
				}
			});
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
		// Positions 0 to 4 get a top margin of 16 pixels and all others get none. Fresh params are
		// set in both branches, so a recycled cell never keeps the other margin.
		if (position < 5) {
			params.setMargins(0, 16, 0, 0);  
			holder.image.setLayoutParams(params); 
		} else {
			params.setMargins(0, 0, 0, 0); 
			holder.image.setLayoutParams(params); 
		}
		
		holder.image.setTag(position);
		String idStiker = mStikerId[position];
		Log.d(TAG, "position:"+position);
		mStickerLoader.loadImage(idStiker, holder.image, false);
		return v;
	}
	
	/**
	 * Every message uses mStikerData[0] as the package ID, whichever position is tapped. The size
	 * row is read as width at index 0 and height at index 1. For example, mStickerSize[position] =
	 * {120, 100} gives stickerWidth 120 and stickerHeight 100.
	 */
	private String createJsonMessage(int position) {
		String s = null;
		if (mStickerSize == null || mStikerData == null || mStikerId == null)
			return s;
		
		JSONObject object = new JSONObject();
		try {
			object.put("stickerPackageId", mStikerData[0]);
			object.put("stickerId", mStikerId[position]);
			object.put("stickerHeight", mStickerSize[position][1]);
			object.put("stickerWidth", mStickerSize[position][0]);
		} catch (JSONException e) {
			e.printStackTrace();
			return s;
		}
		
		s = object.toString();
		
		return s;
	}

	private class ViewHolder {
		ImageView image;
	}

}
