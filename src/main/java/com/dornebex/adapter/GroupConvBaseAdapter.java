package com.dornebex.adapter;

import com.bradera.model.Message;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;

/**
 * Base adapter for group conversation views. It uses the view types of ChatConvBaseAdapter and
 * adds, for friends' rows, the variants that carry the "new messages" banner (57 to 69): the
 * first unread row, set by setUnreadMsgCount, gets the banner. Whether the first row offers
 * "show more" follows the group's total message count, set by setMaxMsg.
 */
public class GroupConvBaseAdapter extends ChatConvBaseAdapter {

	/**
	 * A friend type from 0 to 19 (show-more and plain pairs) plus this offset of its show-more
	 * value gives its new-message variant, e.g. contact 0 or 10 gives 57 and sticker 9 or 19
	 * gives 66.
	 */
	protected static final int VTFRIEND_NEWMSG_OFFSET = 57;
	protected static final int VTFRIEND_VOICE_NEWMSG_TYPE = 67;
	protected static final int VTFRIEND_PHOTO_NEWMSG_TYPE = 68;
	protected static final int VTFRIEND_NORMAL_NEWMSG_TYPE = 69;

	protected static final int VT_GROUP_TYPE_COUNT = VTFRIEND_NORMAL_NEWMSG_TYPE + 1;

	/** The message that carries the banner now. */
	private Message mUnreadMessage = null;

	@Override
	public int getItemViewType(int position) {
		int viewType = super.getItemViewType(position);
		if (!mData.get(position).isUnread()) {
			return viewType;
		}
		switch (viewType) {
		case VTFRIEND_VOICE_TYPE:
		case VTFRIEND_VOICE_SHOWMORE_TYPE:
			return VTFRIEND_VOICE_NEWMSG_TYPE;
		case VTFRIEND_PHOTO_TYPE:
		case VTFRIEND_PHOTO_SHOWMORE_TYPE:
			return VTFRIEND_PHOTO_NEWMSG_TYPE;
		case VTFRIEND_NORMAL_TYPE:
		case VTFRIEND_NORMAL_SHOWMORE_TYPE:
			return VTFRIEND_NORMAL_NEWMSG_TYPE;
		default:
			// The multi-contact and writing rows have no banner variant.
			if (viewType < VTFRIEND_CONTACT_TYPE + 10) {
				return VTFRIEND_NEWMSG_OFFSET + viewType % 10;
			}
			return viewType;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VT_GROUP_TYPE_COUNT;
	}

	/**
	 * The group's total message count; while it is above the loaded count the first row offers
	 * "show more".
	 */
	public void setMaxMsg(int count) {
		setAllMsgCount(count);
		Log.d(TAG, "msg count:" + count);
	}

	/**
	 * Puts the banner on the first of the last unreadcount messages, e.g. index 7 of 10 for 3
	 * unread. Only a count between 0 and the loaded count moves it, and only a friend's row can
	 * carry it, as own rows have no banner.
	 */
	public void setUnreadMsgCount(int unreadcount) {
		if (unreadcount <= 0 || mData == null || unreadcount >= mData.size()) {
			return;
		}
		Message message = mData.get(mData.size() - unreadcount);
		if (message.getSender() != null && message.getSender().getId() != null
				&& message.getSender().getId().equals(CatfishService.getUserPIN())) {
			return;
		}
		if (mUnreadMessage != null && mUnreadMessage != message) {
			mUnreadMessage.setIsUnread(false);
		}
		message.setIsUnread(true);
		message.setUnreadMsgCount(unreadcount);
		mUnreadMessage = message;
	}
}
