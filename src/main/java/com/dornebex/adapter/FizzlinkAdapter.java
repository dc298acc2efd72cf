/*
 * Lists Fizzlink file entries and shows each one as uploading, linked or still waiting for a link,
 * based on its progress and link values. isEnabled and getView use the same tests: progress from 1
 * to 100 means an upload in progress, and a link that is null, "0" or empty means no link yet.
 * Only rows that pass neither test are clickable. Share and cancel taps carry the row's Fizzlink
 * in the button tag and are handed to the hosting FizzlinkActivity, so mContext must be that
 * activity.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.FizzlinkActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.model.Fizzlink;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.List;

public class FizzlinkAdapter extends BaseAdapter {

	private static final String TAG = "FizzlinkAdapter";

	private Context mContext;
	private List<Fizzlink> mFizzlink;

	/**
	 * Logs the list size, so the list must be non-null from the start.
	 */
	public FizzlinkAdapter(Context context, List<Fizzlink> fizz) {
		mContext = context;
		mFizzlink = fizz;
		Log.d(TAG, "fizz=" + mFizzlink.size());
	}

	@Override
	public int getCount() {
		return mFizzlink.size();
	}

	@Override
	public Object getItem(int position) {
		return mFizzlink.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first item equal to this one, which matches the position unless
		// an equal item appears earlier in the list.
		return mFizzlink.indexOf(getItem(position));
	}

	@Override
	public boolean isEnabled(int position) {
		Fizzlink fizz = mFizzlink.get(position);
		// For example, progress 45 or 100 disables the row, while 0 or 101 falls through to the
		// link test.
		if (fizz.getProgress() > 0 && fizz.getProgress() <= 100)
			return false;
		else if (fizz.getLink() == null || fizz.getLink().equals("0")
				|| fizz.getLink().equals(""))
			return false;
		else
			return super.isEnabled(position);
	}

	private class ViewHolder {
		ImageView mIvPic, mIvShare,mIvCancel;
		TextView mFileTitle, mFileDesc;
		ProgressBar mProgress;
		public RelativeLayout mRlUploadContainer;
		public TextView mTvUploadProgress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_fizzlink_list_upload, null);

			if (Utils.hasKitKat())
				v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			else if (Utils.hasJellyBeanMR1())
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

			holder = new ViewHolder();
			holder.mIvPic = (ImageView) v.findViewById(R.id.iv_pic);
			holder.mIvShare = (ImageView) v.findViewById(R.id.iv_share);
			holder.mIvCancel = (ImageView)v.findViewById(R.id.iv_cancel);
			holder.mFileTitle = (TextView) v.findViewById(R.id.tv_file_title);
			holder.mFileDesc = (TextView) v.findViewById(R.id.tv_file_desc);
			holder.mProgress = (ProgressBar) v.findViewById(R.id.pb_fizz);
			
			holder.mRlUploadContainer = (RelativeLayout) v.findViewById(R.id.rl_upload_container);
			holder.mTvUploadProgress= (TextView)v.findViewById(R.id.tv_upload_desc);
			
			holder.mIvShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is set only when the row has a link, which is the only state in
					// which the share icon is visible.
					Fizzlink fizz=(Fizzlink) v.getTag();
					((FizzlinkActivity)mContext).shareFizzlink(fizz);
				}
			});
			holder.mIvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fizzlink fizz = (Fizzlink)v.getTag();
					((FizzlinkActivity)mContext).cancelUploadFizzlink(fizz);
				}
			});
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Fizzlink fizz = mFizzlink.get(position);
		
		Log.d(TAG, position + "-" + fizz.getLink());
		
		// The icon is chosen from the file path, and the title is the last name segment of that
		// path.
		holder.mIvPic.setImageResource(AlbusUtils.getIconFileThumb(fizz
				.getFilePath()));
		holder.mFileTitle.setText(new File(fizz.getFilePath()).getName());

		int progress = fizz.getProgress();
		String fileSize = AlbusUtils.getFileSize(fizz.getDataSize());

		Log.d(TAG, "progress=" + progress);
		if (progress > 0 && progress <= 100) {
			holder.mRlUploadContainer.setVisibility(View.VISIBLE);
			holder.mFileDesc.setVisibility(View.GONE);
			holder.mProgress.setProgress(progress);
			// INVISIBLE keeps the share icon's space during an upload, unlike the GONE used when
			// no link exists.
			holder.mIvShare.setVisibility(View.INVISIBLE);
			if(holder.mIvCancel.getVisibility()==View.GONE)
				holder.mIvCancel.setVisibility(View.VISIBLE);
			holder.mIvCancel.setTag(fizz);
			// Progress 45 shows as "45% " followed by the size text from AlbusUtils.getFileSize.
			holder.mTvUploadProgress.setText(progress+"% "+fileSize);
		} else {
			if(fizz.getLink()!=null&&!fizz.getLink().equals("0")&&!fizz.getLink().equals(""))
			{
				holder.mRlUploadContainer.setVisibility(View.GONE);
				holder.mFileDesc.setVisibility(View.VISIBLE);
				holder.mIvShare.setVisibility(View.VISIBLE);
				String timeDesc = AlbusUtils.getLastChatTimeActivities(
					"" + fizz.getTimeStamp(), mContext, false);
				holder.mFileDesc.setText(fileSize + " " + timeDesc);
				if(holder.mIvCancel.getVisibility()==View.VISIBLE)
					holder.mIvCancel.setVisibility(View.GONE);
				holder.mIvShare.setTag(fizz);
			}
			else {
				// With neither upload progress nor a link, the row shows only the uploading text
				// and hides both buttons.
				holder.mRlUploadContainer.setVisibility(View.GONE);
				holder.mFileDesc.setVisibility(View.VISIBLE);
				holder.mIvShare.setVisibility(View.GONE);
				holder.mIvCancel.setVisibility(View.GONE);
				holder.mFileDesc.setText((mContext.getString(com.bradera.R.string.uploading)));
			}
		}

		// Both branches set a background so a recycled row does not keep the selection state of
		// its previous item.
		if (fizz.isSelected()) {
			v.setBackgroundResource(R.drawable.bg_selected);
		} else {
			v.setBackgroundResource(com.bradera.R.color.transparent);
		}

		return v;
	}
}
