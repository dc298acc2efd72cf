/*
 * Binds one chat Message to the views of a ViewHolder in a group conversation list, with a pair of
 * "my" and "friend" entry points for each message kind: text, sticker, fizzlink, quote, long text,
 * voice, picture, data file, video, contact and typing. Most entry points first run a base step,
 * then a kind-specific helper that fills the matching media view. The base step is either a normal
 * layout that sets text, date and the delivery icon or sender photo, or a no-chat variant that
 * skips the text. Text taken from the message or its JSON passes through SmiledText and CFLinkify
 * before display. Several paths cast the Context to ChatGroupConvActivity to reach its shared
 * photo loader, long-message worker and thumbnail downloads, so the Context must be that activity.
 * Each instance keeps its message, holder and context, set once in the constructor.
 */
package com.dornebex.conversation.chat;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.QuoteUtils;
import com.bradera.R;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Fizzlink;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatConvLayout implements ChatConvInterface
{
	private static final String TAG = ChatConvLayout.class.getSimpleName();
	private String mMessageKey   = null;
	private ViewHolder mHolder;
	private Context mContext;
	private Message mMessage;
	protected Map<String, Integer> mProgressMap = new HashMap<String, Integer>();
	protected Map<String, Integer> mProgressStateMap = new HashMap<String, Integer>();
	
	public ChatConvLayout(Context context, Message msg, ViewHolder holder)
	{
		mContext = context;
		mMessage = msg;
		mHolder  = holder;
	}
	
	
	/**
	 * Stores the caller's map objects themselves rather than copies, so later changes the caller
	 * makes to them show through these fields.
	 */
	public void setProgress(Map<String, Integer> progress, Map<String, Integer> state)
	{
		mProgressMap      = progress;
		mProgressStateMap = state;
	}
	
	/**
	 * Full layout for the user's own message: sets text and date through settingChatAndDate, then
	 * picks the delivery icon from the message's delivery status and type.
	 */
	@Override
	public void setMyNormalMsgLayout()
	{
		settingChatAndDate(mMessage.getText());
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));		
	}

	
	/**
	 * Full layout for another sender's message. The cast means the Context must be a
	 * ChatGroupConvActivity. The photo load is skipped when that activity has no loader. The
	 * message is put in the photo view's tag so whatever reads the tag can find the message.
	 */
	@Override
	public void setFriendNormalMsgLayout()
	{
		settingChatAndDateForFriend(mMessage.getText());
	    UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (mUserPhotoLoader != null)
			mUserPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		mHolder.mCivProfPic.setTag(mMessage);
	}
	
	/**
	 * Same as the normal layout but leaves mTvChat untouched, for kinds whose body is shown by
	 * another view. The date text is built from the sequence number turned into a string.
	 */
	@Override
	public void setMyNormalMsgNoChatLayout()
	{
		mHolder.mMessage = mMessage;
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(""+mMessage.getSequence(), mContext, true));
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));		
	}
	
	@Override
	public void setFriendNormalMsgNoChatLayout()
	{
		mHolder.mMessage = mMessage;
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(""+mMessage.getSequence(), mContext, true));
			
		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (mUserPhotoLoader != null)
			mUserPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		mHolder.mCivProfPic.setTag(mMessage);
	}
	
	/**
	 * Friend text path; unlike settingChatAndDate, the date here comes from the message timestamp
	 * rather than the sequence.
	 */
	private void settingChatAndDateForFriend(String chat)
	{
		mHolder.mMessage = mMessage;
		setFriendChat(chat);
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(mMessage.getTimeStamp(), mContext, true));
	}


	/**
	 * If the text parses as file metadata, only its caption is shown. The text view is hidden for
	 * an empty string, a lone newline or a lone space. Any other text, for example two spaces, is
	 * shown.
	 */
	private void setFriendChat(String chat)
	{
		String msgToShow = chat;
		FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(chat);
		if (fileMetaInfo != null)
		{
			msgToShow = fileMetaInfo.getCaption();
		}
		   
		if (msgToShow.equals("") || msgToShow.isEmpty() || msgToShow.equals("\n") || msgToShow.equals(" ")) 
		{
			mHolder.mTvChat.setVisibility(View.GONE);
		}
		else
		{
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			Log.d(TAG, "hideShowTvChat: Message Key: " + mMessageKey + ", text: " + msgToShow);
			mHolder.mTvChat.setText(SmiledText.getSmiledText(mContext, mMessageKey, msgToShow, mHolder.mTvChat));
			
			// The same link mask is used everywhere text is linkified in this class, so a change
			// to it should be made at each call.
			CFLinkify.addLinks(mHolder.mTvChat, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		}
	}
	
	/**
	 * Own-message text path. ChatConvUtil decides whether there is anything to show; a null span
	 * hides the text view instead of showing an empty bubble.
	 */
	private void settingChatAndDate(String chat)
	{
		mHolder.mMessage = mMessage;
		Spannable spanChat = ChatConvUtil.getSpannableChat(mMessage, mContext, mHolder.mTvChat, chat);
		if (spanChat != null)
		{
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			mHolder.mTvChat.setText(spanChat);
			CFLinkify.addLinks(mHolder.mTvChat, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		}
		else
		{
			mHolder.mTvChat.setVisibility(View.GONE);
		}
		
		// The date label is derived from the message sequence, not its timestamp.
		mHolder.mTvDay.setText(AlbusUtils.getLastChatTimeActivities(""+mMessage.getSequence(), mContext, true));
	}
	
	
	/**
	 * The delivery icon is set before settingSticker, which then sets text and date but leaves the
	 * icon alone.
	 */
	@Override
	public void setMyStickerLayout(StickerAnimLoader mStickerLoader)
	{		
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));		
		settingSticker(mStickerLoader);
	}
	
	@Override
	public void setFriendStickerLayout(StickerAnimLoader mStickerLoader)
	{
		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (mUserPhotoLoader != null)
			mUserPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
		
		settingSticker(mStickerLoader);
	}

	
	/**
	 * Sticker id and caption both come from the message's JSON text. The loader key joins the
	 * sticker name and sequence, e.g. "wave:57", so the same sticker in two messages is tracked
	 * apart.
	 */
	private void settingSticker(StickerAnimLoader mStickerLoader)
	{
		String stickerName = ChatConvUtil.getStringFromJson(mMessage.getText(), "stickerId");
		String description = ChatConvUtil.getStringFromJson(mMessage.getText(), "message");
		
		// an auto-play value of 1 disables playback
		boolean bAutoPlay = true;
		if (mMessage.getStickerAutoPlay() == 1)
		{
			bAutoPlay = false;
		}
		
		int stickerWidth = mMessage.getStickerWidth();
		int stickerHeight = mMessage.getStickerHeight();
		// If loading throws NumberFormatException, it is retried with width and height 0 so the
		// sticker still loads.
		try
		{
			mStickerLoader.loadAnimation(stickerName + ":" + mMessage.getSequence(), mHolder.mIvSticker, bAutoPlay, stickerWidth, stickerHeight);
		}
		catch (NumberFormatException e)
		{
			mStickerLoader.loadAnimation(stickerName + ":" + mMessage.getSequence(), mHolder.mIvSticker, bAutoPlay, 0, 0);
		}
		
		// The sticker caption is sent through the own-message text path for both senders, so its
		// date also comes from the sequence.
		settingChatAndDate(description);
	}
	
	/**
	 * Uses the no-chat base so the fizzlink helper alone decides what mTvChat shows.
	 */
	@Override
	public void setMyFizzlinkLayout(String roomname)
	{
		setMyNormalMsgNoChatLayout();		
		setFizzlinkLayout(roomname);
		
	}
	
	@Override
	public void setFriendFizzlinkLayout(String roomname)
	{
		setFriendNormalMsgNoChatLayout();
		setFizzlinkFriendLayout(roomname);
	}
	
	/**
	 * With no "slink" key in the JSON the fizzlink is treated as still uploading and the upload
	 * string is shown as text. Otherwise the "message" field is shown if it is non-empty, else the
	 * text view is hidden.
	 */
	private void setFizzlinkLayout(String roomname)
	{			
		if (AlbusUtils.getSlinkFromJson(mMessage.getText(), "slink") == null)
		{
			setFriendChat(mContext.getString(R.string.upload_fizzlink));
		}
		else
		{
			String chat = AlbusUtils.getSlinkFromJson(mMessage.getText(), "message");
			if (chat != null && chat.compareTo("") != 0)
			{
				setFriendChat(chat);
			}
			else
			{
				mHolder.mTvChat.setVisibility(View.GONE);
			}	
		}			
				
		String fileName = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filename");
		if (fileName != null && !fileName.isEmpty())
		{
			// Encoded spaces in the stored name are restored for display, e.g. "my%20file.pdf"
			// becomes "my file.pdf". A missing name shows an empty title.
			fileName = fileName.replace("%20", " ");
		}
		else
		{
			fileName = "";
		}
		
		mHolder.mLlFizzContainer.setTitle(fileName);
		// The description is the raw "filesize" JSON value plus " - Fizzlink". A missing value
		// gives "null - Fizzlink" because string concatenation turns null into "null".
		mHolder.mLlFizzContainer.setDescription(AlbusUtils.getSlinkFromJson(mMessage.getText(), "filesize") + " - Fizzlink");
		
		String filePath = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filepath");
		if (filePath != null)
			mHolder.mLlFizzContainer.setIcon(AlbusUtils.getIconFileThumb(filePath));

		// Packs room name and message into the container's tag so code that later reads the tag
		// has both without looking them up again.
		mHolder.mLlFizzContainer.setTag(new FizzData(roomname, mMessage));
	}
	
	/**
	 * Inner holder pairing a room name with a fizzlink message. Its fields are public and set once
	 * by the constructor.
	 */
	public class FizzData
	{
		public FizzData(String roomname, Message fizzMsg)
		{
			this.roomname = roomname;
			msg = fizzMsg;
		}
		public String roomname;
		public Message msg;
	}
	
	/**
	 * Friend variant of setFizzlinkLayout. It differs only in the size shown in the description.
	 */
	private void setFizzlinkFriendLayout(String roomname)
	{
		if (AlbusUtils.getSlinkFromJson(mMessage.getText(), "slink") == null)
		{
			setFriendChat(mContext.getString(R.string.upload_fizzlink));
		}
		else
		{
			String chat = AlbusUtils.getSlinkFromJson(mMessage.getText(), "message");
			if (chat != null && chat.compareTo("") != 0)
			{
				setFriendChat(chat);
			}
			else
			{
				mHolder.mTvChat.setVisibility(View.GONE);
			}		
		}	
		String fileSize = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filesize");
		Log.d(TAG,"fizzlink size from json :"+fileSize);
		// When the JSON size is missing or "0", the size stored on the message's Fizzlink object
		// is used instead. This path reads getFizzlink() without a null check, so the message is
		// expected to carry one.
		if(fileSize == null || fileSize.equals("0"))
		{
			Fizzlink fl = mMessage.getFizzlink();
			fileSize = fl.getDataSize()+"";
			Log.d(TAG,"fizzlink size from fizzlink:"+fileSize);
		}
				
		String fileName = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filename");
		if (fileName != null && !fileName.isEmpty())
		{
			fileName = fileName.replace("%20", " ");
		}
		else
		{
			fileName = "";
		}
		
		mHolder.mLlFizzContainer.setTitle(fileName);
		mHolder.mLlFizzContainer.setDescription(fileSize + " - Fizzlink");
		
		String filePath = AlbusUtils.getSlinkFromJson(mMessage.getText(), "filepath");
		if (filePath != null)
			mHolder.mLlFizzContainer.setIcon(AlbusUtils.getIconFileThumb(filePath));

		mHolder.mLlFizzContainer.setTag(new FizzData(roomname, mMessage));
	}
	
	/**
	 * Delivery icon first; setQuoteLayout then sets quote, reply text and date.
	 */
	@Override
	public void setMyQuoteLayout()
	{
		mHolder.mIvDlvStatus.setImageResource(ChatConvUtil.deliveryUpdate(mMessage.getDeliveryStatus(), mMessage.getType()));
		setQuoteLayout();
	}
	
	@Override
	public void setFriendQuoteLayout()
	{
		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (mUserPhotoLoader != null)
			mUserPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);

		setQuoteLayout();
	}

	
	/**
	 * Non-quote text falls back to an empty quote and an empty reply, which settingChatAndDate
	 * turns into a hidden text view when the span is null.
	 */
	private void setQuoteLayout()
	{		
		boolean bQuoteMsg = QuoteUtils.isQuoteMessage(mMessage.getText());
		if (bQuoteMsg)
		{
			Quote quoteData = QuoteUtils.quoteJSONStringDecoder(mMessage.getText());
	
			mHolder.mTvQuoteName.setText(SmiledText.getSmiledText(mContext, quoteData.getSenderName(), mHolder.mTvQuoteName));
			
			mHolder.mTvQuote.setText(SmiledText.getSmiledText(mContext,
					'"'+quoteData.getQuoteMessage()+'"', mHolder.mTvQuote));
			CFLinkify.addLinks(mHolder.mTvQuote, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
			
			// The reply text must be set before the measuring below, since its width decides the
			// quote box layout.
			settingChatAndDate(quoteData.getMyMessage());
			
			// Margins are given in dp and turned into pixels. At density 2.0 the left, top and
			// right margins are 16, 8 and 16 px, and the bottom margin is 0.
			float d = mContext.getResources().getDisplayMetrics().density;
			int marginLeft = (int) (8*d);
			int marginTop = (int) (4*d);
			int marginRight = (int) (8*d);
			LayoutParams lpMatchWidth = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpMatchWidth.setMargins(marginLeft, marginTop, marginRight, 0);
			LayoutParams lpWrapWidth = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpWrapWidth.setMargins(marginLeft, marginTop, marginRight, 0);
			
			// quote box stretches to full width only when the reply text is at least as wide
			mHolder.mTvChat.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			mHolder.mLlQuote.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// If the reply measures 300 px and the quote box 200 px, the box stretches to full
			// width. If the reply is 120 px, the box keeps its own width.
			if (mHolder.mTvChat.getMeasuredWidth() >= mHolder.mLlQuote.getMeasuredWidth())
			{
				mHolder.mLlQuote.setLayoutParams(lpMatchWidth);	
			}
			else
			{
				mHolder.mLlQuote.setLayoutParams(lpWrapWidth);
			}
		}
		else
		{
			mHolder.mTvQuote.setText("");
			settingChatAndDate("");
		}
	}
	
	/**
	 * An unread long message shows the normal, shortened text with the "show more" control. Once
	 * read, the full text is loaded into mTvChat and the "show less" control is shown instead.
	 */
	@Override
	public void setMyLongMsgLayout()
	{
		Log.d(TAG, "setMyLongMsgLayout:"+mMessage.isLongMessageUnread());
		Log.d(TAG, "seq:"+mMessage.getSequence());
		if (mMessage.isLongMessageUnread())
		{
			setMyNormalMsgLayout();
			
			mHolder.mTvShowLongMsg.setVisibility(View.VISIBLE);
			mHolder.mTvLessLongMsg.setVisibility(View.GONE);
		}
		else
		{
			setMyNormalMsgNoChatLayout();
			// mTvChat is made visible explicitly because the no-chat base does not touch it and an
			// earlier binding of this holder may have hidden it.
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			mHolder.mTvShowLongMsg.setVisibility(View.GONE);
			mHolder.mTvLessLongMsg.setVisibility(View.VISIBLE);
			LongMessageWorker mLongMessageWorker = ((ChatGroupConvActivity) mContext).getLongMessageWorker();
			// The worker is keyed by the sequence as a string and writes the full text into
			// mTvChat. It reads the sequence from the holder's message, which the base step has
			// just set to mMessage.
			mLongMessageWorker.loadMessage(""+mHolder.mMessage.getSequence(), mHolder.mTvChat, true);
		}
		// Both toggles carry the holder so their handlers can reach the message and text view.
		mHolder.mTvShowLongMsg.setTag(mHolder);
		mHolder.mTvLessLongMsg.setTag(mHolder);
	}
	
	/**
	 * Mirrors setMyLongMsgLayout with the friend base layouts.
	 */
	@Override
	public void setFriendLongMsgLayout()
	{
		Log.d(TAG, "setFriendLongMsgLayout:"+mMessage.isLongMessageUnread());
		Log.d(TAG, "seq:"+mMessage.getSequence());
		if (mMessage.isLongMessageUnread())
		{
			setFriendNormalMsgLayout();
			
			mHolder.mTvShowLongMsg.setVisibility(View.VISIBLE);
			mHolder.mTvLessLongMsg.setVisibility(View.GONE);
		}
		else
		{
			setFriendNormalMsgNoChatLayout();
			mHolder.mTvChat.setVisibility(View.VISIBLE);
			mHolder.mTvShowLongMsg.setVisibility(View.GONE);
			mHolder.mTvLessLongMsg.setVisibility(View.VISIBLE);
			LongMessageWorker mLongMessageWorker = ((ChatGroupConvActivity) mContext).getLongMessageWorker();
			mLongMessageWorker.loadMessage(""+mHolder.mMessage.getSequence(), mHolder.mTvChat, true);
		}
		mHolder.mTvShowLongMsg.setTag(mHolder);
		mHolder.mTvLessLongMsg.setTag(mHolder);
	}
		
	/**
	 * Broadcast voice messages also show text, so they use the full base layout; others skip the
	 * text.
	 */
	@Override
	public void setMyVoiceLayout(boolean isBroadcast)
	{
		if(isBroadcast)
			setMyNormalMsgLayout();
		else
			setMyNormalMsgNoChatLayout();	
		setVoiceLayout();	

		// The voice view is tagged after setVoiceLayout so it holds the current holder and message
		// even when the view was hidden.
		mHolder.mVoiceView.setVoiceTag(mHolder,mMessage);
	}
	
	@Override
	public void setFriendVoiceLayout(boolean isBroadcast)
	{
		if(isBroadcast)
			setFriendNormalMsgLayout();
		else
			setFriendNormalMsgNoChatLayout();	
		setVoiceLayout();
		mHolder.mVoiceView.setVoiceTag(mHolder,mMessage);
	}
	
	/**
	 * Without a local voice file the voice view is hidden. Otherwise upload progress and path are
	 * handed to the voice view.
	 */
	private void setVoiceLayout()
	{
		if (!mMessage.getVoiceFilePath().isEmpty())
		{
			Log.d(TAG, "Has Voice=" + mMessage.getVoiceFilePath());
			int progress = mMessage.getProgressUploaded();
			mHolder.mVoiceView.setVoiceUploadProgress(progress, mMessage.getVoiceFilePath());
			
		}
		else
		{
			mHolder.mVoiceView.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	public void setMyPictureLayout(boolean nowait)
	{
		setMyNormalMsgLayout();
		setPicture(nowait);
	}
	
	@Override
	public void setFriendPictureLayout(boolean nowait)
	{
		setFriendNormalMsgLayout();
		setPictureForReceiver(nowait);
	}

	/**
	 * A message counts as an image if it has an image path, a thumbnail URI, or a data path with a
	 * known image extension. The path is lower-cased with Locale.US, so "IMG.JPG" matches ".jpg"
	 * whatever the device language is.
	 */
	public void setPicture(boolean nowait)
	{
		String fPath = mMessage.getDataFilePath().toLowerCase(Locale.US);
		if (!mMessage.getSlink().isEmpty())
		{
            if (!mMessage.getImageFilePath().isEmpty() || !mMessage.getImageThumbURI().isEmpty() ||
                    fPath.contains(".jpg") || fPath.contains(".jpeg") || fPath.contains(".png") || fPath.contains(".bmp"))
            {
                Log.d(TAG, "onAttachMsg - image");
                
    			// With an slink set, the thumbnail URI is passed as it is, even when empty.
    			String path = mMessage.getImageThumbURI();
    			mHolder.mPictureView.setPictureProgress(path, mMessage,nowait);
    			setOnProgressCancel(path);
            }
		}
		else
		{
			if (!mMessage.getImageFilePath().isEmpty() || !mMessage.getImageThumbURI().isEmpty() ||
                    fPath.contains(".jpg") || fPath.contains(".jpeg") || fPath.contains(".png") || fPath.contains(".bmp"))
		    {
		        Log.d(TAG, "onAttachMsg - else - image");
		         
	            String path = mMessage.getImageThumbURI();
	            
	            // Without an slink, the data file path is used when there is no thumbnail, and
	            // nothing is shown if both are empty.
	            if (path.isEmpty())
				{
					path = mMessage.getDataFilePath();
				}
				
				if (!path.isEmpty())
				{
					mHolder.mPictureView.setPictureProgress(path, mMessage,nowait);
					setOnProgressCancel(path);
				}
		    }
		}
	}
	
	/**
	 * Runs after the base layout so a canceled-upload label replaces the date text only for DROP
	 * and BCASTFAIL statuses. Calling it first would let the date overwrite the label.
	 */
	private void setOnProgressCancel(String path)
	{
		int stateDelivery = mMessage.getDeliveryStatus();
		
		boolean bVisibleIcon = stateDelivery == CatfishRESTAPI.MessageDeliveryStatus.DROP.ordinal() ||            
				stateDelivery == CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL.ordinal();
		if (bVisibleIcon)
		{
			mHolder.mTvDay.setText(mContext.getString(com.obbenex.paytrenmessenger.R.string.upload_canceled));
		}
		
	}
	
	/**
	 * With an slink, the thumbnail URI is used, falling back to the data file path, and nothing is
	 * shown when both are empty.
	 */
	private void setPictureForReceiver(boolean nowait)
	{
		if (!mMessage.getSlink().isEmpty())
		{
        	Log.d(TAG, "on attach image chat");
			String path = mMessage.getImageThumbURI();
			if (path.isEmpty())
				path = mMessage.getDataFilePath();
			if (!path.isEmpty())
			{
				mHolder.mPictureView.setReceiverPictureLayout(mMessage, path,nowait);
			}
		}
		else
		{
			// Without an slink, the thumbnail path is the pool thumbnail directory plus the
			// sequence, e.g. sequence 42 gives that prefix followed by "42".
			mHolder.mPictureView.setReceiverPictureLayout(mMessage, CatfishPhotoStorage.mPoolThumbnailPath + mMessage.getSequence(), nowait);	
			parseUndownloadedMessageCaption();

		}
	}
	
	@Override
	public void setMyDataFileLayout()
	{
		setMyNormalMsgLayout();
		setDataFile();
	}
	
	@Override
	public void setFriendDataFileLayout()
	{
		setFriendNormalMsgLayout();
		setDataFileReceiver();
	}
	
	/**
	 * Both branches do the same work. The progress view is filled only when a data file path
	 * exists, and the canceled label is then applied.
	 */
	private void setDataFile()
    {			
		if (!mMessage.getSlink().isEmpty())
		{
            Log.d(TAG, "onAttachMsg - File/Video");
            String path = mMessage.getDataFilePath();
            if (!path.isEmpty())
    		{
            	mHolder.mDataFileView.setDataFileProgressUpload(mMessage);
                setOnProgressCancel(path);
            }			
		}
		else
		{
            Log.d(TAG, "onAttachMsg - else - File/Video");
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty())
			{
				mHolder.mDataFileView.setDataFileProgressUpload(mMessage);
                setOnProgressCancel(path);
			}
		}
		mHolder.mDataFileView.setTag(mMessage);
    }
	
	/**
	 * The receiver view is filled only when a data path exists, but the tag is always set so the
	 * view can still reach the message.
	 */
	private void setDataFileReceiver()
	{
		String path = mMessage.getDataFilePath();
		if (!path.isEmpty())
		{
			mHolder.mDataFileView.setDataFileChatForReceiver(mMessage, path);
		}
		mHolder.mDataFileView.setTag(mMessage);
	}
	
	@Override
	public void setMyVideoLayout(String roomname, boolean nowait)
	{
		setMyNormalMsgLayout();
		setVideo(roomname, nowait);
	}
	
	@Override
	public void setFriendVideoLayout(String roomname, boolean nowait)
	{
		setFriendNormalMsgLayout();
		setVideoForFriend(roomname, nowait);
	}

	/**
	 * With an slink, the video view replaces the data file view. Without one, the message is drawn
	 * as a plain data file.
	 */
	private void setVideo(String roomname, boolean nowait)
	{		
		if (!mMessage.getSlink().isEmpty())
		{
			mHolder.mVideoView.setVisibility(View.VISIBLE);
			mHolder.mDataFileView.setVisibility(View.GONE);
			
        	Log.d(TAG, "on video attach chat");
        	String path = mMessage.getDataFilePath();
        	if(!path.isEmpty())
        	{
        		// Sender name and description come from the Fizzlink object, which must be present
        		// when a data path exists.
        		Fizzlink fizzlink = mMessage.getFizzlink();
        		mHolder.mVideoView.setParams(mMessage.getDataFilePath(), mMessage.getSequence(), roomname, fizzlink.getSenderName(), fizzlink.getDescription(), false);
        	}
      
        	// thumbnail status: 1 = available, 0 = not yet downloaded
        	if (mMessage.getStreamThumbnailStatus() == 1)
        	{
        	    // Status 1 means a cached thumbnail is expected; a missing file falls back to a
        	    // null thumbnail. Status 0 clears the thumbnail and asks the activity to download
        	    // it. Any other status leaves the thumbnail as it was.
        	    File fileFizz = CatfishPhotoStorage.getThumbStream(mContext, mMessage.getSlink());
        	    if(fileFizz != null)
        	    {
        	    	mHolder.mVideoView.setThumbnail(fileFizz.getAbsolutePath(), nowait);
        	    }
        	    else
        	    {
        	    	mHolder.mVideoView.setThumbnail(null, nowait);
        	    }
        	    
        	}
        	else if (mMessage.getStreamThumbnailStatus() == 0)
        	{
        		mHolder.mVideoView.setThumbnail(null, nowait);
        		((ChatGroupConvActivity) mContext).streamThumbnailDownload(mMessage.getSlink());
        	}
		}
		else
		{
			mHolder.mVideoView.setVisibility(View.GONE);
			mHolder.mDataFileView.setVisibility(View.VISIBLE);
			
			String path = mMessage.getDataFilePath();
			if (!path.isEmpty())
			{
				setDataFile();
			}
		}

	}
	/**
	 * A local copy is played only when the Fizzlink says downloaded and the file really exists.
	 * Otherwise the video is set up to stream from the slink.
	 */
	private void setVideoForFriend(String roomname, boolean nowait)
	{
		Fizzlink fizzlink = mMessage.getFizzlink();
		
		boolean fl_exists = false;
		try
		{
			// new File(null) throws NullPointerException, so a Fizzlink without a file path counts
			// as not on disk.
			File f = new File(fizzlink.getFilePath());
			fl_exists = f.exists();
		}
		catch (NullPointerException e)
		{ 
			fl_exists = false;
		}
							
		if (fizzlink.isDownloaded() && fl_exists)
		{
			mHolder.mVideoView.setParams(fizzlink.getFilePath(), mMessage.getSequence(), roomname, fizzlink.getSenderName(), fizzlink.getDescription(), false);					
		}
		else
		{
			mHolder.mVideoView.setParamsStream(mMessage, mMessage.getSlink(), mMessage.getSequence(), roomname, fizzlink.getSenderName(), fizzlink.getDescription(), false);
			int state = mMessage.getProgressUploadDownloadState();
			int progress = mMessage.getProgressUploaded();
			Log.d(TAG,"progresss : "+mMessage.getSequence()+"state"+state+"progresss : "+progress);
			// Download state 1 shows progress. State 2 also gives the view the downloaded file
			// path. States 3 and 4 mark it undownloaded. Other states change nothing here.
			if (state == 1)
			{
				mHolder.mVideoView.setProgress(progress,state);
			}
			else if (state == 2)
			{
				Log.d(TAG,"progresss : downloaded "+state+" "+mMessage.getSequence()+"progresss : "+progress );
				mHolder.mVideoView.setProgress(progress,state);
				mHolder.mVideoView.setFilePath(fizzlink.getFilePath());
			}
			else if(state == 3 || state == 4)
			{
				mHolder.mVideoView.setUnDownloaded(false);				
			}			
		}
		
		Log.d(TAG,"slink video :"+ mMessage.getSlink());
		Log.d(TAG,"slink video thumbnail status :"+ mMessage.getStreamThumbnailStatus());
		
		// Same thumbnail rules as setVideo: 1 uses the cached file if found, 0 clears it and
		// requests a download.
		if (mMessage.getStreamThumbnailStatus() == 1)
    	{
    	    File fileFizz = CatfishPhotoStorage.getThumbStream(mContext, mMessage.getSlink());
    	    if(fileFizz != null)
    	    {
    	    	mHolder.mVideoView.setThumbnail(fileFizz.getAbsolutePath(), nowait);
    	    }
    	    else
    	    {
    	    	mHolder.mVideoView.setThumbnail(null, nowait);
    	    }    	    
    	}
    	else if (mMessage.getStreamThumbnailStatus() == 0)
    	{
    		mHolder.mVideoView.setThumbnail(null, nowait);
    		((ChatGroupConvActivity) mContext).streamThumbnailDownload(mMessage.getSlink());
    	}
		
		if (getPendingDownloadState())
		{
            try
            {
    			String fPath = mMessage.getDataFilePath();
    			// The data path of a pending download is read as colon-separated parts. With fewer
    			// than five, for example "a:b:c:d", there is no caption and the text is hidden.
    			// With five or more, the caption is parsed from the last part.
    			String[] splitted = fPath.split(":");
                Log.d(TAG, "Not downloaded " + fPath + " " +splitted.length);
    			if(splitted.length < 5)
    			{
    				mHolder.mTvChat.setVisibility(View.GONE);
    			}
    			else
    			{
    				parseUndownloadedMessageCaption();
    			}
            }
            catch (StringIndexOutOfBoundsException e)
            {
            	
            }
		}
	}
	
	/**
	 * True for the three delivery statuses that mean a download is pending, failed or in progress,
	 * compared by enum ordinal against the stored int.
	 */
	private boolean getPendingDownloadState()
	{
		return mMessage.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD.ordinal() ||
				mMessage.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCFAILDOWNLOAD.ordinal() ||
				mMessage.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCDOWNLOADING.ordinal();
	}
	
	/**
	 * Skipped for BCASTRECEIVED. Otherwise it takes the text after the last ':' of the data path,
	 * e.g. "x:y:hi" gives "hi", and turns each substitute sequence back into ':'. If the substring
	 * step throws, the text view is hidden.
	 */
	private void parseUndownloadedMessageCaption()
	{
		if(mMessage.getDeliveryStatus() != CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal())
		{						
        	try
        	{
        		String filePath = mMessage.getDataFilePath();
    			String msg = filePath.substring(filePath.lastIndexOf(":") + 1);
    			if (msg != null)
    			{
    				try
    				{	
    					msg = msg.replace(new String(PoolDataUploadExecutor.messageCharSubstitute, "UTF-8"), ":");
    				}
    				catch (UnsupportedEncodingException e)
    				{
    					
    				}
    			}
		    }
            catch (StringIndexOutOfBoundsException e)
            {
            	mHolder.mTvChat.setVisibility(View.GONE);
            }
		}
	}
	
	
	
	@Override
	public void setMyContactMultipleLayout()
	{
		setMyNormalMsgNoChatLayout();	
		contactMultipleLayout();
	}
	
	@Override
	public void setFriendContactMultipleLayout()
	{
		setFriendNormalMsgNoChatLayout();
		contactMultipleLayout();
	}
	
	/**
	 * The first two photos load without a size check, so the JSON list is expected to hold at
	 * least two users. The third and fourth load only when present, and users beyond four are not
	 * shown. The container is tagged even when nothing loads.
	 */
	private void contactMultipleLayout()
	{
		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		List<User> users = AlbusUtils.getListUsersFromJSON(mMessage.getText());
		if (mUserPhotoLoader != null && users != null)
		{
			mUserPhotoLoader.loadFriendPhoto(users.get(0).getId(), mHolder.mCivContact1);
			mUserPhotoLoader.loadFriendPhoto(users.get(1).getId(), mHolder.mCivContact2);
			
			if(users.size() > 2)
				mUserPhotoLoader.loadFriendPhoto(users.get(2).getId(), mHolder.mCivContact3);
			if(users.size() > 3)
				mUserPhotoLoader.loadFriendPhoto(users.get(3).getId(), mHolder.mCivContact4);
		}
		mHolder.mContactContainer.setTag(mMessage);
	}
	
	
	@Override
	public void setMyContactLayout()
	{
		setMyNormalMsgNoChatLayout();	
		contactLayout();
	}
	
	@Override
	public void setFriendContactLayout()
	{
		setFriendNormalMsgNoChatLayout();		
		contactLayout();		
	}
	
	/**
	 * Only the first user in the JSON list is shown. This path reads the photo loader and that
	 * list without null checks.
	 */
	private void contactLayout()
	{
		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		mUserPhotoLoader.loadFriendPhoto(AlbusUtils.getListUsersFromJSON(mMessage.getText()).get(0).getId(), mHolder.mCivContact1);		
		
		mHolder.mContactContainer.setTag(mMessage);
	}
	
	/**
	 * The typing indicator binds just the message and the sender photo; text, date and delivery
	 * icon are left as they are.
	 */
	@Override
	public void setWritingLayout()
	{
		mHolder.mMessage = mMessage;
		UserPhotoLoader mUserPhotoLoader = ((ChatGroupConvActivity) mContext).getUserPhotoLoader();
		if (mUserPhotoLoader != null)
			mUserPhotoLoader.loadFriendPhoto(mMessage.getSender(), mHolder.mCivProfPic);
	}
}
