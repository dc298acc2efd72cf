package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.media.MediaFilePath;
import com.bradera.model.Group;

import java.util.List;

/**
 * The groups of the multiple-delete screen: picture, name and notes of each group.
 */
public class GroupListAdapter extends CheckedRowAdapter<Group> {
	private static final String TAG = "GroupListAdapter";

	private GroupPhotoLoader mGroupPhotoLoader;

	/**
	 * @param page the calling page's id (100, multiple delete); the rows look the same for any
	 */
	public GroupListAdapter(Context context, List<Group> data, GroupPhotoLoader groupPhotoLoader, int layout, int page) {
		super(context, data, layout);
		mGroupPhotoLoader = groupPhotoLoader;
	}

	/** The group id of the row. */
	public String getId(int position) {
		return mData.get(position).getGroupID();
	}

	@Override
	protected void bindRow(Group group, CircleImageView photo, TextView name, TextView status) {
		name.setText(SmiledText.getSmiledText(mContext, group.getName(), name));
		String notes = group.getNotes();
		status.setText(notes != null ? SmiledText.getSmiledText(mContext, notes, status) : "");

		if (mGroupPhotoLoader != null) {
			// The thumbnail's file, or the picture's own path when the thumbnail has none.
			String path = "";
			if (group.getImageThumbURI() != null) {
				path = MediaFilePath.getPath((Activity) mContext, Uri.parse(group.getImageThumbURI()));
			}
			if (path == null || path.isEmpty()) {
				path = group.getImagePath() != null ? group.getImagePath() : "";
			}
			mGroupPhotoLoader.loadImage(path, photo);
		}
	}
}
