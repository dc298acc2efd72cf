/*
 * Lists Fizzlink entries as rows that show a file-type icon, the file name, and a description made
 * of size and time. A tapped entry is passed to the host CustomActionBarPageActivity through
 * sendFizzlink. Rows use the view-holder pattern: the holder is stored as the row's tag and also
 * carries the bound Fizzlink. The click listener is therefore attached only once per inflated row
 * and reads the current item from the holder. The host activity must be a
 * CustomActionBarPageActivity.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.model.Fizzlink;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.List;

public class SelectFizzlinkAdapter extends BaseAdapter {

	private static final String TAG = SelectFizzlinkAdapter.class
			.getSimpleName();

	private Activity mActivity = null;
	private List<Fizzlink> mData = null;

	public SelectFizzlinkAdapter(Activity activity, List<Fizzlink> data) {
		this.mActivity = activity;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Fizzlink, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_select_fizzlink_list, null);

			// Rows follow the locale's direction when hasKitKat() is true and are forced
			// left-to-right on the hasJellyBeanMR1() branch. Otherwise the direction is left
			// unchanged.
			if (Utils.hasKitKat()) {
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			} else if (Utils.hasJellyBeanMR1()) {
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}

			holder = new ViewHolder();
			holder.ivPic = (ImageView) v.findViewById(R.id.iv_pic);
			holder.tvFileTitle = (TextView) v.findViewById(R.id.tv_file_title);
			holder.tvFileDesc = (TextView) v.findViewById(R.id.tv_file_desc);
			holder.rlRoot = (RelativeLayout) v.findViewById(R.id.rl_root);
			holder.rlRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the holder from the clicked view's tag and does nothing when there is
					// no holder or no bound item.
					ViewHolder vh = (ViewHolder) v.getTag();
					if (vh != null) {
						if (vh.fizzHolder != null) {
							((CustomActionBarPageActivity) mActivity)
									.sendFizzlink(vh.fizzHolder);
						}
					}
				}
			});
			v.setTag(holder);
		} else {
			// A recycled row reuses its holder and listener, so only the data below is rebound.
			holder = (ViewHolder) v.getTag();
		}
		if (mData.size() <= 0) {
			Log.d(TAG, "No Data");
		} else {
			Fizzlink fizzlink = mData.get(position);

			holder.ivPic.setImageResource(AlbusUtils
					.getIconFileThumb(fizzlink.getFilePath()));
			// The title is the last path segment, so "/sdcard/Docs/report.pdf" shows as
			// "report.pdf".
			holder.tvFileTitle.setText(new File(fizzlink.getFilePath()).getName());
			// Formats the size and the timestamp through AlbusUtils, passing the timestamp as a
			// string.
			final String fileSize = AlbusUtils.getFileSize(fizzlink.getDataSize());
			final String timeDesc = AlbusUtils.getLastChatTimeActivities(
					"" + fizzlink.getTimeStamp(), mActivity, false);
			// Joins size and time with one space, giving text of the form "<size> <time>".
			holder.tvFileDesc.setText(new StringBuilder(String.valueOf(fileSize)).append(" ")
					.append(timeDesc).toString());
			// Records the bound item so a click on a recycled row sends the entry it currently
			// shows.
			holder.fizzHolder = fizzlink;
		}
		return v;
	}

	private static class ViewHolder {
		public ImageView ivPic;
		public TextView tvFileTitle;
		public TextView tvFileDesc;
		public Fizzlink fizzHolder;
		public RelativeLayout rlRoot;
	}

}
