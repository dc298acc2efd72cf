/*
 * Fills the views of one group-chat row's ViewHolder from one Message. There is a pair of setters
 * for each content kind: one for the user's own messages and one for other members' messages,
 * covering text, sticker, fizzlink, quote, long text, voice, picture, data file, video and
 * contact. Most setters first run a shared base routine that binds the text, timestamp, delivery
 * icon, like counter and unread banner. They then call a kind-specific helper that reads the
 * message's JSON text, file paths or delivery status and sets up the matching child view. The
 * context must be a ChatGroupConvActivity, because the photo loader, long-message worker and
 * thumbnail download are all reached by casting it. The layout writes the message back into the
 * holder and into view tags so that code reading those views can recover it.
 */
package com.dornebex.conversation.group;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.conversation.chat.ChatConvInterface;
import com.dornebex.conversation.chat.ChatConvUtil;
import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.QuoteUtils;
import com.bradera.base.Bradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Fizzlink;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * An instance binds exactly one message to one holder. The fields are set only in the constructor,
 * so binding a different message means building a new instance.
 */
public class GroupConvLayout implements ChatConvInterface {

	private static final String TAG = GroupConvLayout.class.getSimpleName();

	private Context mContext;
	private Message mMessage;
	private ViewHolder mHolder;

	/**
	 * Passed as the key argument to SmiledText when a member's text is shown; nothing in this
	 * class assigns it after this initialiser.
	 */
	private String mMessageKey = null;
	private String mNameKey = null;

	public GroupConvLayout(Context context, Message msg, ViewHolder holder) {
		mContext = context;
		mMessage = msg;
		mHolder = holder;
	}

	@Override
	public void setMyNormalMsgLayout() {
		// Text, date, likes and the unread banner are bound first. The delivery icon is then
		// chosen by ChatConvUtil from both the delivery status and the message type.
		settingChatAndDate(mMessage.getText());
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(
				mMessage.getDeliveryStatus(), mMessage.getType()));
	}

	@Override
	public void setFriendNormalMsgLayout() {
		setName();
		settingChatAndDateForFriend(mMessage.getText());
		// The cast requires the context to be the group conversation activity; any other context
		// throws ClassCastException here. A null loader leaves the avatar as it was.
		UserPhotoLoader userPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (userPhotoLoader != null) {
			userPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		}
		// The avatar is tagged with the message so that code reading the avatar view can tell
		// which message it belongs to.
		mHolder.mCivProfPic.setTag(mMessage);
	}

	// normal message but without chat
	@Override
	public void setMyNormalMsgNoChatLayout() {
		// The NoChat variants never touch mTvChat, so callers such as the fizzlink, voice,
		// long-message and contact setters must bind or hide the text themselves.
		mHolder.mMessage = mMessage;
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMessage.getTimeStamp(), mContext, true));
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));
		settingLike();
	}

	@Override
	public void setFriendNormalMsgNoChatLayout() {
		mHolder.mMessage = mMessage;
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMessage.getTimeStamp(), mContext, true));
		UserPhotoLoader userPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (userPhotoLoader != null) {
			userPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		}
		mHolder.mCivProfPic.setTag(mMessage);
		setName();
		settingLike();
	}

	private void settingChatAndDateForFriend(String chat) {
		mHolder.mMessage = mMessage;
		setFriendChat(chat);
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMessage.getTimeStamp(), mContext, true));
		settingLike();
	}

	/**
	 * If the text parses as file metadata, its caption replaces the raw text, so a file message
	 * shows only its caption. A blank result hides the view: empty, a lone newline or a lone
	 * space. Anything else is shown, including two spaces, which matches none of the checks.
	 */
	private void setFriendChat(String chat) {
		String msgToShow = chat;
		FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(chat);
		if (fileMetaInfo != null) {
			msgToShow = fileMetaInfo.getCaption();
		}

		if (msgToShow.equals("") || msgToShow.isEmpty() || msgToShow.equals("\n") || msgToShow.equals(" "))
			mHolder.mTvChat.setVisibility(View.GONE);
		else {
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			Log.d(TAG, "hideShowTvChat: Message Key: " + mMessageKey + ", text: " + msgToShow);
			// The text gets emoticon spans first and is then linkified. Linkify must come after
			// setText because it is given the view rather than the string.
			mHolder.mTvChat.setText(SmiledText.getSmiledText(mContext, mMessageKey, msgToShow, mHolder.mTvChat));
			CFLinkify.addLinks(mHolder.mTvChat, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		}
	}
	
	/**
	 * This is the own-message counterpart of settingChatAndDateForFriend. Here the text goes
	 * through ChatConvUtil's spannable builder, not the caption-extracting path, and the date and
	 * likes are rebound on every call.
	 */
	private void settingChatAndDate(String chat) {
		mHolder.mMessage = mMessage;
		spannableChat(chat);
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMessage.getTimeStamp(), mContext, true));
		settingLike();
	}

	private void spannableChat(String chat) {
		// A null span from ChatConvUtil hides the text view; any non-null span is shown and
		// linkified.
		Spannable spanChat = ChatConvUtil.getSpannableChat(mMessage, mContext, mHolder.mTvChat, chat);
		if (spanChat != null) {
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			mHolder.mTvChat.setText(spanChat);
			CFLinkify.addLinks(mHolder.mTvChat, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		} else {
			mHolder.mTvChat.setVisibility(View.GONE);
		}
	}
	
	private void settingLike() {
		// The like container is shown only for a positive count: 3 likes shows "3", while zero or
		// a negative count hides it.
		int likeCount = mMessage.getLikeCount();
		if (likeCount > 0) {
			mHolder.mLlLikeContainer.setVisibility(View.VISIBLE);
			mHolder.mTvLikeCount.setText("" + likeCount);
		} else {
			mHolder.mLlLikeContainer.setVisibility(View.GONE);
		}
		if (mMessage.isUnread()) {
			// The banner reads "<count> <localized label>", for example "5 " followed by the
			// unread_messages string.
			String unreadMsg = mContext.getResources().getString(R.string.unread_messages);
			Log.d(TAG, "unread count:" + mMessage.getUnreadMsgCount());
			mHolder.mTvNewMsg.setText(mMessage.getUnreadMsgCount() + " " + unreadMsg);
			mHolder.mLlNewMsg.setVisibility(View.VISIBLE);
		} else if (mHolder.mLlNewMsg != null) {
			// Only the friend layouts hold the banner.
			mHolder.mLlNewMsg.setVisibility(View.GONE);
		}
	}
	
	private void setName() {
		// This only makes the name visible and never hides it, so a null span leaves the view's
		// earlier visibility in place.
		Spannable spanName = ChatConvUtil.getSpannableName(mMessage, mContext, mHolder.mTvName);
		Log.d(TAG, "name:" + mMessage.getSender().getName());
		Log.d(TAG, "name:" + spanName);
		if (spanName != null) {
			mHolder.mTvName.setVisibility(View.VISIBLE);
			mHolder.mTvName.setText(spanName);
		}
	}
	
	@Override
	public void setMyStickerLayout(StickerAnimLoader loader) {
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));
		settingSticker(loader);
	}

	@Override
	public void setFriendStickerLayout(StickerAnimLoader loader) {
		UserPhotoLoader userPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (userPhotoLoader != null) {
			userPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		}
		setName();
		settingSticker(loader);
	}
	
	private void settingSticker(StickerAnimLoader loader) {
		// Sticker messages store JSON in their text; the sticker id and an optional accompanying
		// message are both read from it.
		String code = ChatConvUtil.getStringFromJson(mMessage.getText(), "stickerId");
		String msg = ChatConvUtil.getStringFromJson(mMessage.getText(), "message");

		boolean play = true;
		// An autoplay value of 1 sets play to false; any other value, including 0, plays the
		// animation.
		if (mMessage.getStickerAutoPlay() == 1) play = false;

		int width = mMessage.getStickerWidth();
		int height = mMessage.getStickerHeight();

		try {
			// The loader key joins the sticker id and the message sequence, so sticker "ab" in
			// message 42 gives "ab:42" and differs from message to message. If loading throws
			// NumberFormatException, it is retried with a width and height of 0.
			loader.loadAnimation(code + ":" + mMessage.getSequence(), mHolder.mIvSticker, play, width, height);
		} catch (NumberFormatException e) {
			loader.loadAnimation(code + ":" + mMessage.getSequence(), mHolder.mIvSticker, play, 0, 0);
		}
		// The sticker's message goes through the own-message text path for both sides, and that
		// path also rebinds the date, likes and unread banner.
		settingChatAndDate(msg);
	}

	@Override
	public void setMyFizzlinkLayout(String roomname) {
		// The base layout runs before the fizzlink helper, so the helper's text binding, done
		// through setFriendChat, is what remains visible.
		setMyNormalMsgNoChatLayout();
		setFizzlinkLayout(roomname);
	}

	@Override
	public void setFriendFizzlinkLayout(String roomname) {
		setFriendNormalMsgNoChatLayout();
		setFizzlinkFriendLayout(roomname);
	}

	private void setFizzlinkLayout(String roomname) {
		// Without an "slink" value in the JSON, the text shows the upload_fizzlink resource
		// string. With one, the JSON message is shown when it is non-empty; otherwise the text
		// view is hidden.
		if (AlbusUtils.getSlinkFromJson(mMessage.getText(), "slink") == null) {
			setFriendChat(mContext.getString(com.bradera.R.string.upload_fizzlink));
		} else {
			String msg = AlbusUtils.getSlinkFromJson(mMessage.getText(), "message");
			if (msg != null && msg.compareTo("") != 0)
				setFriendChat(msg);
			else
				mHolder.mTvChat.setVisibility(View.GONE);
		}
		// A stored "%20" is turned back into a space, so "my%20file.pdf" becomes "my file.pdf". A
		// missing or empty filename gives an empty title.
		String filename = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filename");
		if (filename != null && filename.isEmpty() == false)
			filename = filename.replace("%20", " ");
		else
			filename = "";
		mHolder.mLlFizzContainer.setTitle(filename);
		mHolder.mLlFizzContainer.setDescription(AlbusUtils.getSlinkFromJson(mMessage.getText(), "filesize") + " - Fizzlink");
		String path = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filepath");
		// The icon is chosen from the file path, and only when the JSON holds one.
		if (path != null)
			mHolder.mLlFizzContainer.setIcon(AlbusUtils.getIconFileThumb(path));
		// The FizzData tag lets code reading the container get both the room name and the message.
		mHolder.mLlFizzContainer.setTag(new FizzData(roomname, mMessage));
	}

	private void setFizzlinkFriendLayout(String roomname) {
		if (AlbusUtils.getSlinkFromJson(mMessage.getText(), "slink") == null) {
			setFriendChat(mContext.getString(com.bradera.R.string.upload_fizzlink));
		} else {
			String msg = AlbusUtils.getSlinkFromJson(mMessage.getText(), "message");
			if (msg != null && msg.compareTo("") != 0)
				setFriendChat(msg);
			else
				mHolder.mTvChat.setVisibility(View.GONE);
		}

		// Unlike the own-message side, a missing filesize, or one equal to "0", is replaced by the
		// Fizzlink's data size. For example, "0" with a data size of 2048 shows "2048 - Fizzlink".
		String fizzSize = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filesize");
		Log.d(TAG, "fizzlink size from json :" + fizzSize);
		if (fizzSize == null || fizzSize.equals("0")) {
			Fizzlink fizz = mMessage.getFizzlink();
			fizzSize = fizz.getDataSize() + "";
			Log.d(TAG, "fizzlink size from fizzlink:" + fizzSize);
		}

		String filename = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filename");
		if (filename != null && filename.isEmpty() == false)
			filename = filename.replace("%20", " ");
		else
			filename = "";

		mHolder.mLlFizzContainer.setTitle(filename);
		mHolder.mLlFizzContainer.setDescription(fizzSize + " - Fizzlink");

		String path = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filepath");
		if (path != null)
			mHolder.mLlFizzContainer.setIcon(AlbusUtils.getIconFileThumb(path));
		mHolder.mLlFizzContainer.setTag(new FizzData(roomname, mMessage));
	}

	@Override
	public void setMyQuoteLayout() {
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));
		setQuoteLayout();
	}

	@Override
	public void setFriendQuoteLayout() {
		Log.d(TAG, "------------quote------------");
		UserPhotoLoader userPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (userPhotoLoader != null) {
			userPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		}
		setName();
		setQuoteLayout();
		mHolder.mCivProfPic.setTag(mMessage);
	}

	private void setQuoteLayout() {
		// Quote messages hold JSON with the quoted sender, the quoted text and the reply. The
		// quoted text is wrapped in double quotes before emoticon parsing, and the reply is bound
		// through the own-message text path.
		boolean isQuote = QuoteUtils.isQuoteMessage(mMessage.getText());
		if (isQuote) {
			Quote quote = QuoteUtils.quoteJSONStringDecoder(mMessage.getText());
			mHolder.mTvQuoteName.setText(SmiledText.getSmiledText(mContext, quote.getSenderName(), mHolder.mTvQuoteName));
			mHolder.mTvQuote.setText(SmiledText.getSmiledText(mContext, '"' + quote.getQuoteMessage() + '"',
					mHolder.mTvQuote));
			CFLinkify.addLinks(mHolder.mTvQuote, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
			settingChatAndDate(quote.getMyMessage());

			// set width
			float d = mContext.getResources().getDisplayMetrics().density;
			// The margins are 8, 4 and 8 dp converted to pixels with truncation; at density 2.0
			// that gives 16, 8 and 16 px, and at 1.5 it gives 12, 6 and 12.
			int marginLeft = (int) (8 * d);
			int marginTop = (int) (4 * d);
			int marginRight = (int) (8 * d);

			LinearLayout.LayoutParams lpMatchWidth = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpMatchWidth.setMargins(marginLeft, marginTop, marginRight, 0);

			LinearLayout.LayoutParams lpWrapWidth = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpWrapWidth.setMargins(marginLeft, marginTop, marginRight, 0);

			// Both views are measured with unspecified specs to get their natural widths. If the
			// reply is at least as wide as the quote box, the box fills the parent; otherwise it
			// wraps its content. For example, a 300 px reply beside a 200 px quote gives
			// match-parent.
			mHolder.mTvChat.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mHolder.mLlQuote.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			if (mHolder.mTvChat.getMeasuredWidth() >= mHolder.mLlQuote.getMeasuredWidth())
				mHolder.mLlQuote.setLayoutParams(lpMatchWidth);
			else
				mHolder.mLlQuote.setLayoutParams(lpWrapWidth);
		} else {
			// Non-quote text clears the quote and binds an empty reply, so the row still gets its
			// date, likes and banner.
			mHolder.mTvQuote.setText("");
			settingChatAndDate("");
		}
	}

	@Override
	public void setMyLongMsgLayout() {
		Log.d(TAG, "setMyLongMsgLayout:" + mMessage.isLongMessageUnread());
		Log.d(TAG, "seq:" + mMessage.getSequence());
		// When isLongMessageUnread is true, the text goes through the normal path and only the
		// show control is visible. Otherwise the body is loaded by LongMessageWorker and only the
		// less control is visible.
		if (mMessage.isLongMessageUnread()) {
			setMyNormalMsgLayout();
			mHolder.mTvShowLongMsg.setVisibility(View.VISIBLE);
			mHolder.mTvLessLongMsg.setVisibility(View.GONE);
		} else {
			setMyNormalMsgNoChatLayout();
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			mHolder.mTvShowLongMsg.setVisibility(View.GONE);
			mHolder.mTvLessLongMsg.setVisibility(View.VISIBLE);
			LongMessageWorker mLongMessageWorker = ((ChatGroupConvActivity) mContext).getLongMessageWorker();
			// This reads mHolder.mMessage, so setMyNormalMsgNoChatLayout must run first to point
			// it at this message. The worker is given the sequence number as a string.
			mLongMessageWorker.loadMessage(String.valueOf(mHolder.mMessage.getSequence()), mHolder.mTvChat, true);
		}
		// Both toggles carry the holder in their tag so that code reading them can reach its views
		// and message.
		mHolder.mTvShowLongMsg.setTag(mHolder);
		mHolder.mTvLessLongMsg.setTag(mHolder);
	}

	@Override
	public void setFriendLongMsgLayout() {
		Log.d(TAG, "setFriendLongMsgLayout:" + mMessage.isLongMessageUnread());
		Log.d(TAG, "seq:" + mMessage.getSequence());
		if (mMessage.isLongMessageUnread()) {
			setFriendNormalMsgLayout();
			mHolder.mTvShowLongMsg.setVisibility(View.VISIBLE);
			mHolder.mTvLessLongMsg.setVisibility(View.GONE);
		} else {
			setFriendNormalMsgNoChatLayout();
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			mHolder.mTvShowLongMsg.setVisibility(View.GONE);
			mHolder.mTvLessLongMsg.setVisibility(View.VISIBLE);
			LongMessageWorker mLongMessageWorker = ((ChatGroupConvActivity) mContext).getLongMessageWorker();
			// As on the own side, mHolder.mMessage was set by setFriendNormalMsgNoChatLayout just
			// above, and the lookup depends on that order.
			mLongMessageWorker.loadMessage(String.valueOf(mHolder.mMessage.getSequence()), mHolder.mTvChat, true);
		}
		mHolder.mTvShowLongMsg.setTag(mHolder);
		mHolder.mTvLessLongMsg.setTag(mHolder);
	}

	@Override
	public void setMyVoiceLayout(boolean isBroadcast) {
		// Broadcast voice messages also bind their text; otherwise only the date, status, likes
		// and banner are bound and the text view keeps its state.
		if (isBroadcast) {
			setMyNormalMsgLayout();
		} else {
			setMyNormalMsgNoChatLayout();
		}
		setVoiceLayout();
		// The voice tag is set after the progress so that the view holds both the holder and the
		// message.
		mHolder.mVoiceView.setVoiceTag(mHolder, mMessage);
	}

	@Override
	public void setFriendVoiceLayout(boolean isBroadcast) {
		if (isBroadcast) {
			setFriendNormalMsgLayout();
		} else {
			setFriendNormalMsgNoChatLayout();
		}
		setVoiceFriendLayout();
		mHolder.mVoiceView.setVoiceTag(mHolder, mMessage);
	}

	private void setVoiceLayout() {
		int progress = mMessage.getProgressUploaded();
		// For a BCASTSENT message, an empty voice path falls back to the data path. In every other
		// status only the voice path is used. An empty final path leaves the upload progress
		// unset.
		if (mMessage.getDeliveryStatus() == MessageDeliveryStatus.BCASTSENT.ordinal()) {
			String path = mMessage.getVoiceFilePath();
			if (path.isEmpty()) path = mMessage.getDataFilePath();
			if (!path.isEmpty()) mHolder.mVoiceView.setVoiceUploadProgress(progress, path);
		} else {
			Log.d(TAG, "onAttachMsg - else - voice");
			String path = mMessage.getVoiceFilePath();
			if (!path.isEmpty()) mHolder.mVoiceView.setVoiceUploadProgress(progress, path);
		}
	}
	
	private void setVoiceFriendLayout() {
		// A pending, failed or in-progress confirmed download passes true as the in-progress flag.
		boolean downLoadInProgress = getPendingDownloadState();
		int progress = mMessage.getProgressUploaded();

		// A received broadcast prefers the voice path and then the data path; other statuses use
		// only the data path.
		if (mMessage.getDeliveryStatus() == MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
			String path = mMessage.getVoiceFilePath();
			if (path.isEmpty()) path = mMessage.getDataFilePath();
			if (!path.isEmpty()) mHolder.mVoiceView.setVoiceDownloadProgress(downLoadInProgress, progress, path);
		} else {
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty()) mHolder.mVoiceView.setVoiceDownloadProgress(downLoadInProgress, progress, path);
		}
	}

	@Override
	public void setMyPictureLayout(boolean nowait) {
		setMyNormalMsgLayout();
		setPicture(nowait);
	}

	@Override
	public void setFriendPictureLayout(boolean nowait) {
		setFriendNormalMsgLayout();
		setPictureDownload();
	}

	public void setPicture(boolean nowait) {
		// Lowercasing with Locale.US keeps the extension test independent of the device locale, so
		// "/x/PHOTO.JPG" matches ".jpg".
		String fPath = mMessage.getDataFilePath().toLowerCase(Locale.US);
		if (!mMessage.getSlink().isEmpty()) {
			// A message counts as an image when it has an image path or thumbnail URI, or when its
			// data path names a jpg, jpeg, png or bmp file. With an slink, the thumbnail URI is
			// passed even if it is empty.
			if (!mMessage.getImageFilePath().isEmpty()
					|| !mMessage.getImageThumbURI().isEmpty()
					|| fPath.contains(".jpg") || fPath.contains(".jpeg")
					|| fPath.contains(".png") || fPath.contains(".bmp")) {
				Log.d(TAG, "onAttachMsg - image");
				String path = mMessage.getImageThumbURI();
				mHolder.mPictureView.setPictureProgress(path, mMessage, nowait);
				setOnProgressCancel(path);
			}
		} else {
			if (!mMessage.getImageFilePath().isEmpty()
					|| !mMessage.getImageThumbURI().isEmpty()
					|| fPath.contains(".jpg") || fPath.contains(".jpeg")
					|| fPath.contains(".png") || fPath.contains(".bmp")) {
				Log.d(TAG, "onAttachMsg - else - image");
				String path = mMessage.getImageThumbURI();
				// Without an slink the data path is the fallback, and an empty result leaves the
				// picture view unbound.
				if (path.isEmpty()) path = mMessage.getDataFilePath();
				if (!path.isEmpty()) {
					mHolder.mPictureView.setPictureProgress(path, mMessage, nowait);
					setOnProgressCancel(path);
				}
			} 
		}
	}

	public void setPictureDownload() {
		boolean displayFile = false;

		// Only BCASTRECEIVED counts as displayable, so displayFile is true exactly for that
		// status.
		if (!displayFile && mMessage.getDeliveryStatus() == MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
			displayFile = true;
		}

		boolean downLoadInProgress = getPendingDownloadState();

		if (displayFile) {
			String path = mMessage.getImageThumbURI();
			if (path.isEmpty()) path = mMessage.getDataFilePath();
			if (!path.isEmpty()) mHolder.mPictureView.setGroupPictureLayout(downLoadInProgress, mMessage, path);
		} else {
			Log.d(TAG, "undisplayed: Image Attach");
			// For an undisplayable picture, the pooled thumbnail is the pool thumbnail directory
			// followed by the sequence number; for example, sequence 42 gives that directory plus
			// "42". Its caption is then recovered from the data path.
			mHolder.mPictureView.setGroupPictureLayout(downLoadInProgress, mMessage, CatfishPhotoStorage.mPoolThumbnailPath + mMessage.getSequence());
			parseUndownloadedMessageCaption();
		}
	}

	private void setOnProgressCancel(String path) {
		int delivery = mMessage.getDeliveryStatus();
		// DROP or BCASTFAIL replaces the date text with upload_canceled. The callers run the base
		// layout first, so this text overrides the timestamp set there.
		boolean dropOrDelFail = delivery == MessageDeliveryStatus.DROP.ordinal() || delivery == MessageDeliveryStatus.BCASTFAIL.ordinal();
		if (dropOrDelFail) mHolder.mTvDay.setText(mContext.getString(R.string.upload_canceled));
	}

	@Override
	public void setMyDataFileLayout() {
		setMyNormalMsgLayout();
		setDataFile();
	}

	@Override
	public void setFriendDataFileLayout() {
		setFriendNormalMsgLayout();
		setGroupDataFile();
	}

	private void setDataFile() {
		// Whether or not the message has an slink, upload progress is bound only when a data path
		// exists, and a dropped or failed upload then shows as cancelled.
		if (!mMessage.getSlink().isEmpty()) {
			Log.d(TAG, "onAttachMsg - File/Video");
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty()) {
				mHolder.mDataFileView.setDataFileProgressUpload(mMessage);
				setOnProgressCancel(path);
			}
		} else {
			Log.d(TAG, "onAttachMsg - else - File/Video");
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty()) {
				mHolder.mDataFileView.setDataFileProgressUpload(mMessage);
				setOnProgressCancel(path);
			}
		}
	}
	
	private void setGroupDataFile() {
		boolean displayFile = false;
		boolean downLoadInProgress = getPendingDownloadState();

		if (!displayFile
				&& mMessage.getDeliveryStatus() == MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
		}

		// display the data file
		String path = mMessage.getDataFilePath();
		// The download view is bound whenever a data path exists, whatever the delivery status.
		if (!path.isEmpty())
			mHolder.mDataFileView.setDataFileGroupDownload(mMessage, path, downLoadInProgress);

		// handle undisplayed data file
		if (mMessage.getDeliveryStatus() != MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
			try 
			{
				String filePath = mMessage.getDataFilePath();
				// The caption is whatever follows the last colon, so "a:b:hello" yields "hello". A
				// path with no colon yields the whole path, because lastIndexOf returns -1 and the
				// substring starts at 0.
				String msg = filePath.substring( filePath.lastIndexOf( ":" ) + 1 );
				if( msg != null )
				{
					try 
					{
						// Occurrences of PoolDataUploadExecutor's substitute bytes, decoded as
						// UTF-8, are turned back into colons. This restores colons that the
						// caption contained.
						msg = msg.replace( new String( PoolDataUploadExecutor.messageCharSubstitute, "UTF-8" ), ":" );
					} 
					catch( UnsupportedEncodingException uee ) {}
				}
				setFriendChat(msg);
			} 
			catch ( StringIndexOutOfBoundsException e ) 
			{ 
				mHolder.mTvChat.setVisibility(View.GONE);
			}
		}
		// The data view carries the message in its tag whether or not a caption was shown.
		mHolder.mDataFileView.setTag(mMessage);
	}

	@Override
	public void setMyVideoLayout(String roomname, boolean nowait) {
		setMyNormalMsgLayout();
		setVideo(roomname, nowait);
	}

	@Override
	public void setFriendVideoLayout(String roomname, boolean nowait) {
		setFriendNormalMsgLayout();
		setVideoForFriend(roomname, nowait);
	}

	private void setVideo(String roomname, boolean nowait) {
		// With an slink, the video view replaces the data-file view and gets the data path,
		// sequence, room and the Fizzlink's sender and description. Without one, the row falls
		// back to the plain data-file upload layout.
		if (!mMessage.getSlink().isEmpty()) {
			mHolder.mVideoView.setVisibility(View.VISIBLE);
			mHolder.mDataFileView.setVisibility(View.GONE);
			Log.d(TAG, "on video attach chat");
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty()) {
				Fizzlink fizzlink = mMessage.getFizzlink();
				mHolder.mVideoView.setParams(mMessage.getDataFilePath(), mMessage.getSequence(), roomname,
						fizzlink.getSenderName(), fizzlink.getDescription(), false);
			}
			// Thumbnail status 1 looks up the stored stream thumbnail and shows none if it is
			// missing. Status 0 shows none and asks the activity to download it. Any other value
			// leaves the thumbnail untouched.
			if (mMessage.getStreamThumbnailStatus() == 1) {
				File fileFizz = CatfishPhotoStorage.getThumbStream(mContext, mMessage.getSlink());
				if (fileFizz != null)
					mHolder.mVideoView.setThumbnail(fileFizz.getAbsolutePath(), nowait);
				else
					mHolder.mVideoView.setThumbnail(null, nowait);
			} else if (mMessage.getStreamThumbnailStatus() == 0) {
				mHolder.mVideoView.setThumbnail(null, nowait);
				((ChatGroupConvActivity) mContext).streamThumbnailDownload(mMessage.getSlink());
			}
		} else {
			mHolder.mVideoView.setVisibility(View.GONE);
			mHolder.mDataFileView.setVisibility(View.VISIBLE);
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty()) setDataFile();
		}
	}

	private void setVideoForFriend(String roomname, boolean nowait) {
		Fizzlink fizzlink = mMessage.getFizzlink();
		boolean fl_exists = false;
		// A null Fizzlink file path makes the File constructor throw NullPointerException, which
		// is treated the same as a missing file.
		try {
			File f = new File(fizzlink.getFilePath());
			fl_exists = f.exists();
		} catch (NullPointerException e) {
			fl_exists = false;
		}

		// A downloaded Fizzlink whose file exists plays from that file. Otherwise the view streams
		// from the slink, and the transfer state chooses the display.
		if (fizzlink.isDownloaded() && fl_exists) {
			mHolder.mVideoView.setParams(fizzlink.getFilePath(), mMessage.getSequence(), roomname,
					fizzlink.getSenderName(), fizzlink.getDescription(), false);
		} else {
			mHolder.mVideoView.setParamsStream(mMessage, mMessage.getSlink(), mMessage.getSequence(), roomname,
					fizzlink.getSenderName(), fizzlink.getDescription(), false);
			int state = mMessage.getProgressUploadDownloadState();
			int progress = mMessage.getProgressUploaded();
			Log.d(TAG, "progresss : " + mMessage.getSequence() + "state" + state + "progresss : " + progress);
			// State 1 shows progress. State 2 shows progress and also sets the local file path.
			// States 3 and 4 mark the video undownloaded. Other states leave the view as streamed.
			if (state == 1) {
				mHolder.mVideoView.setProgress(progress, state);
			} else if (state == 2) {
				Log.d(TAG, "progresss : downloaded " + state + " " + mMessage.getSequence() + "progresss : "
						+ progress);
				mHolder.mVideoView.setProgress(progress, state);
				mHolder.mVideoView.setFilePath(fizzlink.getFilePath());
			} else if (state == 3 || state == 4) {
				mHolder.mVideoView.setUnDownloaded(false);
			}
		}

		Log.d(TAG, "slink video :" + mMessage.getSlink());
		Log.d(TAG, "slink video thumbnail status :" + mMessage.getStreamThumbnailStatus());
		if (mMessage.getStreamThumbnailStatus() == 1) {
			File fileFizz = CatfishPhotoStorage.getThumbStream(mContext, mMessage.getSlink());
			if (fileFizz != null)
				mHolder.mVideoView.setThumbnail(fileFizz.getAbsolutePath(), nowait);
			else
				mHolder.mVideoView.setThumbnail(null, nowait);
		} else if (mMessage.getStreamThumbnailStatus() == 0) {
			mHolder.mVideoView.setThumbnail(null, nowait);
			((ChatGroupConvActivity) mContext).streamThumbnailDownload(mMessage.getSlink());
		}

		// While a download is pending, a data path with fewer than five colon-separated parts
		// hides the text. "a:b:c:d:cap" has five parts, so its caption "cap" is shown.
		if (getPendingDownloadState()) {
			try {
				String fPath = mMessage.getDataFilePath();
				String splitted[] = fPath.split(":");
				Log.d(TAG, "Not downloaded " + fPath + " " + splitted.length);

				if (splitted.length<5) {
					mHolder.mTvChat.setVisibility(View.GONE);
				} else {
					parseUndownloadedMessageCaption();
				}
			} catch (StringIndexOutOfBoundsException e) {}
		}
	}
	
	private boolean getPendingDownloadState() {
		// Pending, failed and in-progress confirmed downloads all count, so a failed download
		// still shows the download controls.
		return mMessage.getDeliveryStatus() == MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal()
				|| mMessage.getDeliveryStatus() == MessageDeliveryStatus.CONFRCFAILDOWNLOAD.ordinal()
				|| mMessage.getDeliveryStatus() == MessageDeliveryStatus.CONFRCDOWNLOADING.ordinal();
	}
	
	private void parseUndownloadedMessageCaption() {
		// Received broadcasts keep the text they already had. For any other status, the caption
		// after the last colon is shown with the substitute bytes restored to colons, and a failed
		// substring hides the text.
		if (mMessage.getDeliveryStatus() != MessageDeliveryStatus.BCASTRECEIVED
				.ordinal()) {
			try {
				String filePath = mMessage.getDataFilePath();
				String msg = filePath.substring(filePath.lastIndexOf(":") + 1);
				if (msg != null) {
					try {
						msg = msg.replace(new String(
								PoolDataUploadExecutor.messageCharSubstitute,
								"UTF-8"), ":");

					} catch (UnsupportedEncodingException uee) {
					}
				}
				setFriendChat(msg);
			} catch (StringIndexOutOfBoundsException e) {
				mHolder.mTvChat.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Multi-contact messages get no binding in group rows.
	 */
	@Override
	public void setMyContactMultipleLayout() {

	}

	@Override
	public void setFriendContactMultipleLayout() {

	}

	@Override
	public void setMyContactLayout() {
		setMyNormalMsgNoChatLayout();
		contactLayout();
	}
	
	@Override
	public void setFriendContactLayout() {
		setFriendNormalMsgNoChatLayout();
		setContactLayoutForFriend();
	}
	
	private void contactLayout() {
		String chat = mMessage.getText();
		// The contact text is "pin:name": the pin is the part before the first colon and the name
		// is everything after it. "A1B2:Ann:Lee" gives the pin "A1B2" and the name "Ann:Lee". Text
		// with no colon yields the whole text as both the pin and the name.
		String pin = chat.split(":")[0];
		String name = chat.substring(chat.indexOf(":") + 1);

		// The own-message side always takes the photo from the pool's stored friend photo and
		// shows the single promoted-friend prompt.
		mHolder.mCivContact1.setImageBitmap(CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, pin));
		mHolder.mContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_friend_promoted));
		mHolder.mContactName.setText(SmiledText.getSmiledText(mContext, name,
				mHolder.mContactName));
		mHolder.mContactContainer.setTag(mMessage);
	}

	private void setContactLayoutForFriend() {
		String chat = mMessage.getText();
		String pin = chat.split(":")[0];
		String name = chat.substring(chat.indexOf(":") + 1);

		int contactType = 2; // 0 == me, 1 == exist, 2 == new

		// The pin is compared with the signed-in user's pin first, so a user who shares their own
		// contact gets type 0 even when a friend match would also exist.
		if (pin.equals(CatfishService.getUserPIN()))
			contactType = 0;
		else if ((Bradera.matchFriendData(pin)) != null)
			contactType = 1;

		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (contactType == 0) {
			// Only the user's own photo goes through the asynchronous loader, and it is skipped
			// when the loader is null. Friends and new contacts use the pool's stored bitmap.
			if (mUserPhotoLoader != null) {
				mUserPhotoLoader.loadUserPhoto(pin, mHolder.mCivContact1);
			}
			mHolder.mContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_me_promoted));
		} else {
			mHolder.mCivContact1.setImageBitmap(CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, pin));
			if (contactType == 1) {
				mHolder.mContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_view_contact));
			} else if (contactType == 2) {
				mHolder.mContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_add_contact));
			}
		}
		mHolder.mContactName.setText(SmiledText.getSmiledText(mContext, name,
				mHolder.mContactName));
		mHolder.mContactContainer.setTag(mMessage);
	}

	/**
	 * The tag object stored on the fizzlink container. Because it is an inner class, each instance
	 * also keeps a reference to the GroupConvLayout that created it.
	 */
	public class FizzData {
		public String roomname;
		public Message msg;

		public FizzData(String roomname, Message msg) {
			this.roomname = roomname;
			this.msg = msg;
		}

	}

	/**
	 * Writing-state rows need no binding from this class.
	 */
	@Override
	public void setWritingLayout() {

	}
}
