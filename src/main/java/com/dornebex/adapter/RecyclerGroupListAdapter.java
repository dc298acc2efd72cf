/*
 * Binds groups to RecyclerView rows and turns taps into either a conversation launch or a
 * selection change, depending on the mode fixed at construction. mSelected is not owned here: it
 * is changed in place (clear, add, remove) and never replaced, so every adapter holding the same
 * list sees one selection. After a change the adapter redraws the affected rows and calls
 * notifySelectItemGroup on the host with the position, the selected count, selectionState() and
 * whether the change came from a long press. The context must be an AlbusMainActivity for the
 * selection paths and an Activity for the photo path.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.bradera.media.MediaFilePath;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.service.CatfishService;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

/**
 * The group list of the main screen. In single-choice mode (2) a tap opens the group's
 * conversation and a long press starts multiple delete with that group selected; in multi-choice
 * mode (34) a tap selects or deselects a group. The selection list is the fragment's own, shared
 * by the adapters of both modes, and every change is reported to AlbusMainActivity together with
 * which actions suit it: 0 when every selected group is the user's own (drop), 1 when none is
 * (leave), 2 when mixed.
 */
public class RecyclerGroupListAdapter extends RecyclerView.Adapter<RecyclerGroupListAdapter.ViewHolder> {
	private static final String TAG = "RecyclerGroupListAdapter";

	private static final int MODE_SINGLE_CHOICE = 2;
	private static final int MODE_MULTI_CHOICE = 34;

	/**
	 * Values passed as the third argument of notifySelectItemGroup.
	 */
	private static final int STATE_ALL_OWNED = 0;
	private static final int STATE_NONE_OWNED = 1;
	private static final int STATE_MIXED = 2;

	private Context mContext;
	private List<Group> mData;
	private List<Group> mSelected;
	private int mMode;
	private GroupPhotoLoader mGroupPhotoLoader;

	public RecyclerGroupListAdapter(Context context, List<Group> data, List<Group> selected, int mode,
			GroupPhotoLoader groupPhotoLoader) {
		mContext = context;
		mData = data;
		mSelected = selected;
		mMode = mode;
		mGroupPhotoLoader = groupPhotoLoader;
	}

	/**
	 * Full rebind, for when mData changed outside this adapter.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Reports position 0 and the new count; with an empty mData the count is 0 and the state is
	 * STATE_ALL_OWNED.
	 */
	public void setAllSelected() {
		mSelected.clear();
		mSelected.addAll(mData);
		notifyDataSetChanged();
		((AlbusMainActivity) mContext).notifySelectItemGroup(0, mSelected.size(), selectionState(), false);
	}

	/**
	 * Clears without telling the activity, unlike the other selection changes.
	 */
	public void removeAllSelected() {
		mSelected.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_row, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Group group = mData.get(position);

		holder.tvName.setText(SmiledText.getSmiledText(mContext, group.getName(), holder.tvName));

		Message last = group.getLastMessage();
		// Falls back to the group notes when there is no last message or its text is null or
		// empty; with neither, the row shows "".
		CharSequence subtitle = (last != null && last.getText() != null && !last.getText().isEmpty())
				? last.getText() : group.getNotes();
		holder.tvStatus.setText(subtitle != null ? SmiledText.getSmiledText(mContext, subtitle, holder.tvStatus) : "");

		// The date is hidden when there is no last message or it has no time stamp.
		if (last != null && last.getTimeStamp() != null) {
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(AlbusUtils.getLastChatTimeActivities(last.getTimeStamp(), mContext, false));
		} else {
			holder.tvDate.setVisibility(View.GONE);
		}

		int unread = group.getUnreadMessagescount();
		// A zero or negative count hides the badge.
		if (unread > 0) {
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(String.valueOf(unread));
		} else {
			holder.tvCount.setVisibility(View.GONE);
		}

		if (mGroupPhotoLoader != null) {
			mGroupPhotoLoader.loadImage(photoPath(group), holder.civPhoto);
		}

		// The highlight follows List.contains, so it depends on how Group compares.
		if (mSelected.contains(group)) {
			holder.itemView.setBackgroundResource(R.drawable.bg_selected);
		} else {
			holder.itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The thumbnail's file, or the picture's own path when the thumbnail has none.
	 */
	private String photoPath(Group group) {
		String path = "";
		if (group.getImageThumbURI() != null) {
			// MediaFilePath needs an Activity, so the context is cast here.
			path = MediaFilePath.getPath((Activity) mContext, Uri.parse(group.getImageThumbURI()));
		}
		// A null or empty result falls back to the image path; with neither, the loader gets "".
		if (path == null || path.isEmpty()) {
			path = group.getImagePath() != null ? group.getImagePath() : "";
		}
		return path;
	}

	private static boolean isOwnGroup(Group group) {
		// A group is the user's own when the part of its id before the first ':' is the signed-in
		// user's PIN.
		return group.getGroupID().split(":")[0].equals(CatfishService.getUserPIN());
	}

	private int selectionState() {
		// Counts own groups in the selection: 3 of 3 gives 0, 0 of 2 gives 1, 1 of 3 gives 2. An
		// empty selection has owned == size == 0 and so reports STATE_ALL_OWNED.
		int owned = 0;
		for (Group group : mSelected) {
			if (isOwnGroup(group)) {
				owned++;
			}
		}
		if (owned == mSelected.size()) {
			return STATE_ALL_OWNED;
		}
		return owned == 0 ? STATE_NONE_OWNED : STATE_MIXED;
	}

	private void openConversation(Group group) {
		Intent intent = new Intent(mContext, ChatGroupConvActivity.class);
		intent.putExtra("page", 2);
		intent.putExtra("id", group.getGroupID());
		intent.putExtra("name", group.getName());
		intent.putExtra("isdeleted", group.isDeleted());
		intent.putExtra("last_read_position", group.getLastReadMsgPosition());
		intent.putExtra("unread_msg_count", group.getUnreadMessagescount());
		intent.putExtra("mute", group.isMute());
		// open_group is true only for group type 1.
		intent.putExtra("open_group", group.getType() == 1);
		mContext.startActivity(intent);
	}

	private void toggleSelection(int position) {
		Group group = mData.get(position);
		// List.remove returns false when the group was not selected, so the same call deselects
		// and, on false, selects.
		if (!mSelected.remove(group)) {
			mSelected.add(group);
		}
		// Only this row is redrawn; its background then follows the new selection.
		notifyItemChanged(position);
		((AlbusMainActivity) mContext).notifySelectItemGroup(position, mSelected.size(), selectionState(), false);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		CircleImageView civPhoto;
		TextView tvName;
		TextView tvStatus;
		TextView tvDate;
		TextView tvCount;

		ViewHolder(View itemView) {
			super(itemView);
			civPhoto = (CircleImageView) itemView.findViewById(R.id.riv_img);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
			tvDate = (TextView) itemView.findViewById(R.id.tv_date);
			tvCount = (TextView) itemView.findViewById(R.id.tv_count);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// NO_POSITION comes while the row is being removed or laid out; the tap is ignored.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// Any mode other than multi-choice opens the conversation.
			if (mMode == MODE_MULTI_CHOICE) {
				toggleSelection(position);
			} else {
				openConversation(mData.get(position));
			}
		}

		/**
		 * In single-choice mode: selects this group and switches the main screen to multiple
		 * delete, whose multi-choice adapter shows the same selection.
		 */
		@Override
		public boolean onLongClick(View v) {
			int position = getAdapterPosition();
			// Returning false leaves the long press unhandled.
			if (mMode != MODE_SINGLE_CHOICE || position == RecyclerView.NO_POSITION) {
				return false;
			}
			AlbusMainActivity activity = (AlbusMainActivity) mContext;
			// Cleared first so the new multiple-delete selection holds exactly this group.
			mSelected.clear();
			mSelected.add(mData.get(position));
			activity.enterMultipleDelete(2, mData.size());
			// The last argument is true only here; every other report passes false.
			activity.notifySelectItemGroup(position, mSelected.size(), selectionState(), true);
			return true;
		}
	}
}
