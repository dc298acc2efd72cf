/*
 * Shows a grid of thumbnails for a list of image file paths. Each getView inflates or reuses an
 * item_grid_gallery cell and passes its ImageView and the path, as a file URI, to one
 * ThumbnailLoader.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dornebex.media.ThumbnailLoader;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

/**
 * The gallery grid: a thumbnail of each image file, loaded in the background.
 */
public class GalleryAdapter extends BaseAdapter {
	private static final String TAG = "GalleryAdapter";

	private Context mContext;
	private List<String> mPaths;
	private ThumbnailLoader mThumbnailLoader;

	public GalleryAdapter(Context context, List<String> paths) {
		mContext = context;
		mPaths = paths;
		// One loader per adapter, shared by every cell.
		mThumbnailLoader = new ThumbnailLoader(context);
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = LayoutInflater.from(mContext).inflate(R.layout.item_grid_gallery, parent, false);
		}
		// Looked up on every call, recycled cells included, since no holder is kept.
		ImageView image = (ImageView) vi.findViewById(R.id.grid_image);
		// The loader reads files by their file:// URI.
		mThumbnailLoader.loadImage("file://" + mPaths.get(position), image);
		return vi;
	}
}
