/*
 * Holds public references to the widgets of one chat row, plus the Message that row shows, and has
 * no methods of its own. Whatever code creates a row assigns and reads each field directly.
 */
package com.dornebex.conversation.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.conversation.view.DataFileChatView;
import com.dornebex.conversation.view.FizzlinkChatView;
import com.dornebex.conversation.view.PictureChatView;
import com.dornebex.conversation.view.VoiceChatView;
import com.dornebex.view.ChatItemStreamView;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.EmoTextView;
import com.bradera.model.Message;

public class ViewHolder {
	
	public TextView mTvDay;
	public TextView mTvQuoteName;
	public EmoTextView mTvQuote;
	public LinearLayout mLlQuote;
	/**
	 * The message bound to this row, kept next to its widgets so the row's views and its data
	 * travel together.
	 */
	public Message mMessage;
	public ImageView mIvSticker;
	public VoiceChatView mVoiceView;
	public LinearLayout mLlRoot;
	public CircleImageView mCivProfPic;
	public ImageView mIvDlvStatus;
	public DataFileChatView mDataFileView;
	public PictureChatView mPictureView;
	public FizzlinkChatView mLlFizzContainer;
	public EmoTextView mTvChat;
	public TextView mTvName;
	public LinearLayout mLlLikeContainer;
	public LinearLayout mLlShowMore;
	public LinearLayout mLlNewMsg;
	public TextView mTvLessLongMsg;
	public TextView mTvShowLongMsg;
	public TextView mTvLikeCount;
	public TextView mTvNewMsg;
	public ChatItemStreamView mVideoView;
	
	/**
	 * The contact-card widgets: one container, a name, up to four avatar images and a message
	 * line.
	 */
	public LinearLayout mContactContainer;
	public TextView mContactName;
	public CircleImageView mCivContact1;
	public CircleImageView mCivContact2;
	public CircleImageView mCivContact3;
	public CircleImageView mCivContact4;
	public TextView mContactMsg;
}
