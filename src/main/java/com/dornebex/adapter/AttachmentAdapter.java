/*
 * Feeds an AdapterView with attachment options. listAttachment holds the type codes to show, and
 * each code indexes two parallel lists to pick the row's icon and label. The code is also the item
 * id, so click handlers get the attachment type directly rather than a position.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenex.paytrenmessenger.R;

import java.util.Arrays;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter{

	private Context mContext = null;
	private int mViewMode;
	/**
	 * These codes are positions in mThumbsDrawable and mThumbsString, so both lists must keep this
	 * same order; a code outside 0 to 7 makes getView throw IndexOutOfBoundsException.
	 */
	public static final int ATTACHMENT_CAMERA = 0;
	public static final int ATTACHMENT_GALLERY = 1;
	public static final int ATTACHMENT_AUDIO = 2;
	public static final int ATTACHMENT_FILE = 3;
	public static final int ATTACHMENT_FIZZLINK = 4;
	public static final int ATTACHMENT_LOCATION = 5;
	public static final int ATTACHMENT_CONTACT = 6;
	public static final int ATTACHMENT_BLITZ = 7;

	private List<Integer> mThumbsDrawable = Arrays.asList(R.drawable.ic_attach_camera, R.drawable.ic_attach_gallery, R.drawable.ic_attach_audio, R.drawable.ic_attach_file,
			R.drawable.ic_attach_box, R.drawable.ic_attach_location, R.drawable.ic_attach_contact, R.drawable.ic_attach_blitz);

	/**
	 * Label for each code, in the same order as the icons; the gallery label comes from the
	 * com.bradera resource package.
	 */
	private List<Integer> mThumbsString = Arrays.asList(R.string.photo, com.bradera.R.string.gallery, R.string.audio, R.string.file,
			R.string.fizzlink_attachment, R.string.location, R.string.contact, R.string.blitz);
	private List<Integer> listAttachment;

	public AttachmentAdapter(Context context, int viewMode, List<Integer> listAttachment) {
		this.mContext = context;
		this.mViewMode = viewMode;
		this.listAttachment = listAttachment;
	}
	@Override
	public int getCount() {
		return listAttachment.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is provided; the type code is reached through getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// For example, with listAttachment [0, 5], position 1 has id 5, the location option.
		return listAttachment.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;

		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.item_attachment, null);

			viewHolder.mIvAttachment = (ImageView) v.findViewById(R.id.iv_attachment);
			
			viewHolder.mTvAttachment = (TextView) v.findViewById(R.id.tv_attachment);

			viewHolder.mLlAttachment = (LinearLayout) v.findViewById(R.id.ll_attachment);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		int intAttachment = listAttachment.get(position);
		// The holder records the code of the option currently bound to this view.
		viewHolder.mIntAttachment = intAttachment;
		viewHolder.mIvAttachment.setImageResource(mThumbsDrawable.get(intAttachment));
		viewHolder.mTvAttachment.setText(mThumbsString.get(intAttachment));
		return v;
	}

	private static class ViewHolder {
		private ImageView mIvAttachment;
		private TextView mTvAttachment;
		private LinearLayout mLlAttachment;
		private int mIntAttachment;
	}

}
