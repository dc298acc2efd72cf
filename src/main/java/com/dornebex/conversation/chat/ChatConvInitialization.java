/*
 * Builds the row views of a chat conversation list. getViewBasedOnViewType inflates a left-side
 * (received) or right-side (own) layout for a view type, binds its sub-views into the ViewHolder,
 * and attaches handlers that pass actions to ChatGroupConvActivity. The binding helpers all write
 * into the mHolder field, so getViewBasedOnViewType sets mHolder first and stores the finished
 * holder as the row's tag. Listeners get their row's message at click time, from view tags or
 * callback arguments. Most listeners cast the context to ChatGroupConvActivity, so rows must be
 * built inside that activity.
 */
package com.dornebex.conversation.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.adapter.ChatConvBaseAdapter;
import com.dornebex.conversation.view.DataFileChatView;
import com.dornebex.conversation.view.FizzlinkChatView;
import com.dornebex.conversation.view.PictureChatView;
import com.dornebex.conversation.view.VoiceChatView;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.view.ChatItemStreamView;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.EmoTextView;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout initialized class
 */

public class ChatConvInitialization extends ChatConvBaseAdapter {

	/**
	 * These flag values are passed both as isWithChat (whether tv_chat is bound) and as
	 * isNeedToShowMore (whether the show-more bar is visible).
	 */
	private static final boolean NO_CHAT = false;
	private static final boolean USING_CHAT = true;
	protected static final String TAG = ChatConvInitialization.class.getSimpleName();

	/**
	 * Holds the context from the most recent getViewBasedOnViewType call. The avatar and show-more
	 * listeners read this field when clicked, not when bound.
	 */
	private Context mContext;
	/**
	 * Each plain and SHOWMORE view type pair shares one layout; the SHOWMORE variant only makes
	 * the show-more bar visible. Ping and contact rows pass NO_CHAT, so tv_chat is left unbound.
	 * Any view type not listed falls to the default own normal-message layout.
	 */
	public View getViewBasedOnViewType(int viewtype, LayoutInflater inflater, ViewHolder holder, final Context context,
									   View convertView, ViewGroup parent) {
		 // The helpers below write into mHolder, so it must be set before any of them run.
		 mHolder =  holder;
		 mContext = context;
		 View v = null;
		 Log.d(TAG,"viewtype:"+viewtype);
		 switch(viewtype){

		 // Send to me : Left side
		 case VTFRIEND_NORMAL_TYPE:
		 case VTFRIEND_NORMAL_SHOWMORE_TYPE:
		 	v = inflater.inflate(R.layout.convitem_left_normalmessage,null);
		 	// Example: VTFRIEND_NORMAL_SHOWMORE_TYPE gives (USING_CHAT, USING_CHAT), which shows
		 	// the bar. VTFRIEND_NORMAL_TYPE gives (USING_CHAT, NO_CHAT), which hides it.
		 	setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_NORMAL_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		 	break;

		 case VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE:
		 case VTFRIEND_LONGMESSAGE_TYPE:
			v = inflater.inflate(R.layout.convitem_left_longmessage, parent, false);
			setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			// The read-more and read-less toggles must be bound before setLongMsgItemClick
			// attaches listeners to them.
			mHolder.mTvShowLongMsg = (TextView) v.findViewById(R.id.tv_read_more);
			mHolder.mTvLessLongMsg = (TextView) v.findViewById(R.id.tv_less_more);
			setLongMsgItemClick(context);
			break;

		 case VTFRIEND_VOICE_TYPE:
		 case VTFRIEND_VOICE_SHOWMORE_TYPE:
		 	v = inflater.inflate(R.layout.convitem_left_voice,null);
		 	setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_VOICE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		 	mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
		 	// Plain voice rows reuse the broadcast-voice handler, so both kinds play through the
		 	// activity's audio player.
		 	setBroadcastVoiceItemClick(context);
		 	break;

		 case VTFRIEND_DATA_SHOWMORE_TYPE :
		 case VTFRIEND_DATA_TYPE :
		 	v = inflater.inflate(R.layout.convitem_left_datasend,null);
		 	setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_DATA_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		 	mHolder.mDataFileView = (DataFileChatView) v.findViewById(R.id.datafile_view);
		 	setDataFileItemClick(context);
		 	break;

		 case VTFRIEND_PHOTO_TYPE :
		 case VTFRIEND_PHOTO_SHOWMORE_TYPE :
		    v = inflater.inflate(R.layout.convitem_left_photosend,null);
		    setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_PHOTO_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		    mHolder.mPictureView = (PictureChatView) v.findViewById(R.id.picture_view);
		    // PictureChatView forwards upload retry, cancel and open actions, and the handler set
		    // here passes them to the activity.
		    setPictureItemClick(context);
		    break;

		 case VTFRIEND_VIDEO_SHOWMORE_TYPE :
		 case VTFRIEND_VIDEO_TYPE:
		    v = inflater.inflate(R.layout.convitem_left_videostreamming, null);
		    setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_VIDEO_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mVideoView = (ChatItemStreamView) v.findViewById(R.id.vp_attach_video);
		    break;

		 case VTFRIEND_STIKER_SHOWMORE_TYPE:
		 case VTFRIEND_STIKER_TYPE:
		    v = inflater.inflate(R.layout.convitem_left_stickermessage, null);
			setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_STIKER_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mIvSticker = (ImageView)v.findViewById(R.id.iv_sticker);
		 	break;

		 case VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE :
		 case VTFRIEND_BCASTMESSAGE_TYPE :
		    v = inflater.inflate(R.layout.convitem_left_bcastmessage,null);
		    setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		    break;

		 case VTFRIEND_BCASTVOICE_SHOWMORE_TYPE :
		 case VTFRIEND_BCASTVOICE_TYPE :
		    v = inflater.inflate(R.layout.convitem_left_bcastvoice,null);
		    setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_BCASTVOICE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
			setBroadcastVoiceItemClick(context);
		    break;

		 case VTFRIEND_QUOTE_SHOWMORE_TYPE :
		 case VTFRIEND_QUOTE_TYPE :
		    v = inflater.inflate(R.layout.convitem_left_quote,null);
		    setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_QUOTE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		    mHolder.mLlQuote = (LinearLayout) v.findViewById(R.id.ll_quote);
		    mHolder.mTvQuoteName = (TextView) v.findViewById(R.id.tv_quote_name);
		    mHolder.mTvQuote = (EmoTextView) v.findViewById(R.id.tv_quote);
		    break;

		 case VTFRIEND_PING_SHOWMORE_TYPE :
		 case VTFRIEND_PING_TYPE :
		    v = inflater.inflate(R.layout.convitem_left_ping,null);
		    // Ping rows have no text bubble, so only the root and the day label are bound by the
		    // basic helper.
		    setFriendBasicChatLayout(v, NO_CHAT, (viewtype == VTFRIEND_PING_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		    break;

         //share FizzLink message
		 case VTFRIEND_FIZZLINK_SHOWMORE_TYPE:
		 case VTFRIEND_FIZZLINK_TYPE:
		    v = inflater.inflate(R.layout.convitem_left_shareslink, null);
		    setFriendBasicChatLayout(v, USING_CHAT, (viewtype == VTFRIEND_FIZZLINK_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		    // The attached container opens the shared-link viewer via setFizzlinkItemClick.
		    mHolder.mLlFizzContainer = (FizzlinkChatView)v.findViewById(R.id.fizz_attach);
		    setFizzlinkItemClick(context);
		    break;

         //contact message
		 case VTFRIEND_CONTACT_SHOWMORE_TYPE :
		 case VTFRIEND_CONTACT_TYPE :
		    v = inflater.inflate(R.layout.convitem_left_personcontact,null);
		    // Contact rows carry no text bubble. Clicking the contact container opens the contact
		    // list page instead.
		    setFriendBasicChatLayout(v, NO_CHAT, (viewtype == VTFRIEND_CONTACT_SHOWMORE_TYPE ) ? USING_CHAT : NO_CHAT);
		    mHolder.mCivContact1 = (CircleImageView) v.findViewById(R.id.riv_attach_contact_single);
		    mHolder.mContactContainer = (LinearLayout) v.findViewById(R.id.ll_attach_contact);
		    setContactItemClick(context);
		    break;

		 case VTFRIEND_CONTACTMULTI_TYPE :
		 case VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_left_personcontact_multi,null);
			setFriendBasicChatLayout(v, NO_CHAT, (viewtype == VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			// These are four avatar slots for multi-contact messages; the single-contact layout
			// binds only mCivContact1.
			mHolder.mCivContact1 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_top_left);
			mHolder.mCivContact2 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_top_right);
			mHolder.mCivContact3 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_bottom_left);
			mHolder.mCivContact4 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_bottom_right);
			mHolder.mContactContainer = (LinearLayout) v.findViewById(R.id.ll_attach_contact);
			setContactItemClick(context);
			break;

		 case VTMINE_LONGMESSAGE_TYPE:
		 case VTMINE_LONGMESSAGE_SHOWMORE_TYPE:
	    	v = inflater.inflate(R.layout.convitem_right_longmessage, parent,false);
		    setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_LONGMESSAGE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
 	        mHolder.mTvShowLongMsg = (TextView) v.findViewById(R.id.tv_read_more);
 	        mHolder.mTvLessLongMsg = (TextView) v.findViewById(R.id.tv_less_more);
 	        setLongMsgItemClick(context);
		 	break;

		 case VTMINE_VOICE_TYPE:
		 case VTMINE_VOICE_SHOWMORE_TYPE:
			v = inflater.inflate(R.layout.convitem_right_voice,null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_VOICE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
			setBroadcastVoiceItemClick(context);
		 	break;

		 case VTMINE_DATA_TYPE :
		 case VTMINE_DATA_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_datasend,null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_DATA_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mDataFileView = (DataFileChatView) v.findViewById(R.id.datafile_view);
			setDataFileItemClick(context);
			break;

		 case VTMINE_PHOTO_TYPE :
		 case VTMINE_PHOTO_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_photosend,null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_PHOTO_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mPictureView = (PictureChatView) v.findViewById(R.id.picture_view);
			setPictureItemClick(context);
			break;

		 case VTMINE_VIDEO_TYPE :
		 case VTMINE_VIDEO_SHOWMORE_TYPE:
		    v = inflater.inflate(R.layout.convitem_right_videostreamming, null);
		    setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_VIDEO_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mVideoView = (ChatItemStreamView) v.findViewById(R.id.vp_attach_video);
			// Own video rows also bind a data-file view, so upload retry, cancel and open go
			// through the same handler as file rows.
			mHolder.mDataFileView = (DataFileChatView) v.findViewById(R.id.datafile_view);
			setDataFileItemClick(context);
		    break;

		 case VTMINE_STIKER_TYPE:
		 case VTMINE_STIKER_SHOWMORE_TYPE:
			v = inflater.inflate(R.layout.convitem_right_stickermessage, null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_STIKER_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mIvSticker = (ImageView)v.findViewById(R.id.iv_sticker);
		 	break;

		 case VTMINE_BCASTMESSAGE_TYPE :
		 case VTMINE_BCASTMESSAGE_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_bcastmessage,null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_BCASTMESSAGE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			break;

		 case VTMINE_BCASTVOICE_TYPE :
		 case VTMINE_BCASTVOICE_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_bcastvoice,null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_BCASTVOICE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
			setBroadcastVoiceItemClick(context);
			break;

		 case VTMINE_QUOTE_TYPE :
		 case VTMINE_QUOTE_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_quote,null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_QUOTE_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mLlQuote = (LinearLayout) v.findViewById(R.id.ll_quote);
			mHolder.mTvQuoteName = (TextView) v.findViewById(R.id.tv_quote_name);
			mHolder.mTvQuote = (EmoTextView) v.findViewById(R.id.tv_quote);
			break;

		 case VTMINE_FIZZLINK_TYPE:
		 case VTMINE_FIZZLINK_SHOWMORE_TYPE:
		    v = inflater.inflate(R.layout.convitem_right_shareslink, null);
			setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_FIZZLINK_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		    mHolder.mLlFizzContainer = (FizzlinkChatView)v.findViewById(R.id.fizz_attach);
		    setFizzlinkItemClick(context);
		    break;

		 case VTMINE_CONTACTMULTI_TYPE :
		 case VTMINE_CONTACTMULTI_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_personcontact_multi,null);
			setMyBasicChatLayout(v, false, (viewtype == VTMINE_CONTACTMULTI_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mCivContact1 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_top_left);
			mHolder.mCivContact2 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_top_right);
			mHolder.mCivContact3 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_bottom_left);
			mHolder.mCivContact4 = (CircleImageView) v.findViewById(R.id.riv_attach_multi_contact_bottom_right);
			mHolder.mContactContainer = (LinearLayout) v.findViewById(R.id.ll_attach_contact);
			setContactItemClick(context);
			break;

         //contact message
		 case VTMINE_CONTACT_TYPE:
		 case VTMINE_CONTACT_SHOWMORE_TYPE:
			v = inflater.inflate(R.layout.convitem_right_personcontact,null);
			setMyBasicChatLayout(v, false, (viewtype == VTMINE_CONTACT_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			mHolder.mCivContact1 = (CircleImageView) v.findViewById(R.id.riv_attach_contact_single);
			mHolder.mContactContainer = (LinearLayout) v.findViewById(R.id.ll_attach_contact);
			setContactItemClick(context);
			break;

		 case VTMINE_PING_TYPE :
		 case VTMINE_PING_SHOWMORE_TYPE :
			v = inflater.inflate(R.layout.convitem_right_ping,null);
			setMyBasicChatLayout(v, false, (viewtype == VTMINE_PING_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
			break;

		 // The typing indicator skips the basic layout helpers. Only the avatar is bound here, and
		 // the root is bound after the switch.
		 case VTFRIEND_WRITING_TYPE :
		 	v = inflater.inflate(R.layout.convitem_left_writing, null);
		 	mHolder.mCivProfPic = (CircleImageView)v.findViewById(R.id.riv_img_l);
		 	break;

		 default:
		        v = inflater.inflate(R.layout.convitem_right_normalmessage,null);
		 		// Only VTMINE_NORMAL_SHOWMORE_TYPE shows the bar here; every other type reaching
		 		// the default hides it.
		 		setMyBasicChatLayout(v, USING_CHAT, (viewtype == VTMINE_NORMAL_SHOWMORE_TYPE) ? USING_CHAT : NO_CHAT);
		 }

		// The root is bound for every type because the typing row never goes through
		// setBasicLayout, and itemChatLongClick needs mLlRoot.
		mHolder.mLlRoot = (LinearLayout) v.findViewById(R.id.root);
		itemChatLongClick(context);

		// The holder is stored as the row's tag; the long-click listener reads it back from there.
		v.setTag(mHolder);
		return v;
	}

	/**
	 * Binds the views of rows that have a text bubble. setBasicNoChatLayout does the same without
	 * tv_chat, so this call leaves mTvChat unset.
	 */
	private void setBasicChatLayout(View v){
		mHolder.mLlRoot = (LinearLayout) v.findViewById(R.id.root);
		mHolder.mTvDay = (TextView) v.findViewById(R.id.tv_day);
		mHolder.mTvChat = (EmoTextView) v.findViewById(R.id.tv_chat);
	}

	private void setBasicNoChatLayout(View v){
		mHolder.mLlRoot = (LinearLayout) v.findViewById(R.id.root);
		mHolder.mTvDay = (TextView) v.findViewById(R.id.tv_day);
	}

	/**
	 * Chooses a binding helper from the first flag passed to the set*BasicChatLayout helpers.
	 */
	private void setBasicLayout(View v, boolean isWithChat){
		if(isWithChat){
			setBasicChatLayout(v);
		}else{
			setBasicNoChatLayout(v);
		}
	}

	/**
	 * Own-message rows bind the delivery-status icon, where friend rows bind an avatar. Both kinds
	 * bind the show-more bar, and setShowMoreLayout dereferences it, so every layout reaching here
	 * needs ll_show_more.
	 */
	private void setMyBasicChatLayout(View v, boolean isWithChat, boolean isNeedToShowMore){

		setBasicLayout(v, isWithChat);
		mHolder.mIvDlvStatus = (ImageView) v.findViewById(R.id.iv_status);
		mHolder.mLlShowMore = (LinearLayout) v.findViewById(R.id.ll_show_more);
		setShowMoreLayout(isNeedToShowMore);
	}

	private void setFriendBasicChatLayout(View v, boolean isWithChat, boolean isNeedToShowMore){
		setBasicLayout(v, isWithChat);
		mHolder.mCivProfPic = (CircleImageView) v.findViewById(R.id.riv_img_l);
		mHolder.mLlShowMore = (LinearLayout) v.findViewById(R.id.ll_show_more);
		setShowMoreLayout(isNeedToShowMore);
		// The avatar's tag must hold the row's Message. A click opens that sender's profile
		// through the activity held in mContext.
		mHolder.mCivProfPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = (Message) v.getTag();
				((ChatGroupConvActivity)mContext).gotoUserProfile(new User(msg.getSender().getId()));
			}
		});
	}

	/**
	 * A visible bar loads earlier messages through the chat fragment's showMore. GONE removes the
	 * bar from the layout so it takes no space.
	 */
	private void setShowMoreLayout(boolean isNeedToShowMore){
		if(isNeedToShowMore){
			mHolder.mLlShowMore.setVisibility(View.VISIBLE);
			mHolder.mLlShowMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ChatGroupConvActivity)mContext).getChatFragment().showMore();
				}
			});
		} else {
			mHolder.mLlShowMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Returning true consumes the long press, so no ordinary click fires after the item dialog
	 * opens.
	 */
	private void itemChatLongClick(final Context context){
		mHolder.mLlRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// The root layout is the row view itself, whose tag is the ViewHolder set in
				// getViewBasedOnViewType.
				ViewHolder holder = (ViewHolder) v.getTag();
				((ChatGroupConvActivity)context).showItemLongClickDialog(holder.mMessage);
				return true;
			}
		});
	}


	/**
	 * The container's tag is expected to be a ChatConvLayout.FizzData carrying the message and
	 * room name.
	 */
	private void setFizzlinkItemClick(final Context context){
		mHolder.mLlFizzContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatConvLayout.FizzData fizz = (ChatConvLayout.FizzData) v.getTag();
				seeFizzlinkDetail(fizz.msg, fizz.roomname, context);
			}
		});
	}

	/**
	 * Opens the shared-link viewer with fields read from the message's JSON text through
	 * AlbusUtils.getSlinkFromJson.
	 */
	private void seeFizzlinkDetail(Message msg, String roomname, Context context) {
		Intent intent = new Intent(context, FizzlinkFileViewerActivity.class);
		// A non-numeric timestamp leaves the timestamp extra unset. A null value does the same,
		// since Long.parseLong(null) also throws NumberFormatException.
		try{
			intent.putExtra("timestamp", Long.parseLong(AlbusUtils.getSlinkFromJson(msg.getText(), "timestamp")));
		} catch (NumberFormatException e){
			//nothing
		}

		String slink = AlbusUtils.getSlinkFromJson(msg.getText(), "simplelink");

		// In the fallback, a full "slink" value is cut down to its last path segment; for example,
		// "/s/abc123" gives "abc123".
		if(slink == null) {
			slink = AlbusUtils.getSlinkFromJson(msg.getText(), "slink");

			if(slink != null) {
				Uri slinkUri = Uri.parse(slink);
				slink = slinkUri.getLastPathSegment();
			}
		}

		// When both keys are absent, or a link has no path segment, the value becomes an empty
		// string, so the extra is never null.
		if (slink == null)
			slink = "";

		String filepath = AlbusUtils.getSlinkFromJson(msg.getText(), "filepath");
		if (filepath == null) {
			filepath = "";
		}

		Log.d(TAG, "seeFizzlinkDetail: text: [" + msg.getText() + "]");
		Log.d(TAG, "seeFizzlinkDetail: path: [" + filepath + "]");

		// The sender id and sequence identify the message for the viewer; the room name comes from
		// the FizzData tag.
		intent.putExtra("id", msg.getSender().getId());
		intent.putExtra("sequence", msg.getSequence());
		intent.putExtra("slink", slink);
		intent.putExtra("filepath", filepath);
		intent.putExtra("room", roomname);

		context.startActivity(intent);
	}

	/**
	 * Both toggles read the ViewHolder from their own tags, which must be set before the first
	 * click.
	 */
	private void setLongMsgItemClick(final Context context) {
		mHolder.mTvShowLongMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				LongMessageWorker mLongMessageWorker = ((ChatGroupConvActivity)context).getLongMessageWorker();
				// Without a worker the click does nothing, and the text stays clipped.
				if (mLongMessageWorker != null) {
					Log.d(TAG,"mTvShowLongMsg:"+holder.mMessage.getSequence());
					// Lifts the line limit before loading, so the full text fetched by sequence
					// can show. Expanding clears the message's long-message-unread flag, and
					// collapsing sets it again.
					holder.mTvChat.setMaxLines(Integer.MAX_VALUE);
					holder.mMessage.setLongMessageUnread(false);
					mLongMessageWorker.loadMessage(String.valueOf(holder.mMessage.getSequence()),holder.mTvChat,true);
				}
			}
		});

		mHolder.mTvLessLongMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.mMessage.setLongMessageUnread(true);
				// Collapses the text to 8 lines and cancels any pending full-text load for this
				// TextView, so a late result cannot re-expand it. It then refreshes the list.
				holder.mTvChat.setMaxLines(8);
				LongMessageWorker.cancelPotentialWork(null, holder.mTvChat);
				ChatConvInitialization.this.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The activity provides one AlbusAudioPlayer. Each play click replaces its state listener, so
	 * progress callbacks update only the most recently clicked row's voice view.
	 */
	private void setBroadcastVoiceItemClick(final Context context) {

		mHolder.mVoiceView.setVoiceChatItemClickListener(new VoiceChatView.OnVoiceChatItemClick() {
			@Override
			public void onVoicePlayClick(final ViewHolder holder,final Message msg){

				final AlbusAudioPlayer audioPlayer = ((ChatGroupConvActivity)context).getAudioPlayer();

				String srcPath = msg.getVoiceFilePath();

				// When a message has no voice-file path, its data-file path is played instead.
				if (srcPath.isEmpty()) {
					srcPath = msg.getDataFilePath();
				}

				audioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {

					@Override
					public void onAudioStoped(int finalPosition, int currentPosition) {

						// Stop and finish post the activity refresh to the player's duration
						// handler, so the refresh runs on that handler's thread instead of inside
						// the player callback.
						audioPlayer.getDurationHandler().post(new Runnable() {
							@Override
							public void run() {
								((ChatGroupConvActivity)context).refreshData();
							}
						});

					}

					@Override
					public void onAudioPaused(int currentPosition) {

						Log.d(TAG,"onAudioPaused:"+currentPosition);

					}

					@Override
					public void onAudioPlaying(int finalPosition, int currentPosition) {
						holder.mVoiceView.onVoicePlayed(audioPlayer, finalPosition, currentPosition);
					}

					@Override
					public void onAudioFinished(int finalPosition) {

						audioPlayer.getDurationHandler().post(new Runnable() {
							@Override
							public void run() {
								((ChatGroupConvActivity)context).refreshData();
							}
						});

					}

					@Override
					public void onAudioPrepared(int finalPosition) {
						holder.mVoiceView.onVoicePrepared(audioPlayer,finalPosition);
					}
				});

				// Clicking the row that is playing only stops it. Clicking another row while audio
				// plays stops that audio and starts the new row. Example: with message 5 playing,
				// clicking 5 stops it, while clicking 7 stops 5 and then plays 7.
				if(audioPlayer.getPlaying()){
					audioPlayer.Stop();
					if(audioPlayer.getLastPlayedID() != msg.getSequence()){
						audioPlayer.setLastPlayedID(msg.getSequence());
						audioPlayer.setDataSouce(srcPath);

						audioPlayer.Play();
					}
				} else {
					audioPlayer.setLastPlayedID(msg.getSequence());
					audioPlayer.setDataSouce(srcPath);
					audioPlayer.Play();
				}
			}

			@Override
			public void onVoiceDownloadClick(Message msg) {
			}

			@Override
			public void onVoiceUploadCancelClick(Message msg) {
				setAttachCancel(context, msg);
			}
		});

	}

	/**
	 * The voice, picture and data-file cancel callbacks all use this method.
	 */
	private void setAttachCancel(Context context, Message msg){
		final long sequence = msg.getSequence();
		Intent intent = new Intent("com.bradera.intents.action.CANCEL_CHAT_UPLOAD");
		// Records 3 under the sequence, as a string key, in mProgressStateMap before broadcasting,
		// so the redraw at the end already sees it.
		mProgressStateMap.put(String.valueOf(sequence), 3);
		Log.d(TAG, "progress:" + mProgressStateMap);
		intent.putExtra("sequence", sequence);
		// Sent through LocalBroadcastManager, so only receivers in this app process get the cancel
		// request with its sequence.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		Log.d(TAG, "cancel button has invoked");
		notifyDataSetChanged();
	}

	/**
	 * Callback from the leaf specific class
	 */
	private void setPictureItemClick(final Context context) {
		mHolder.mPictureView.setPictureChatItemClickListener(new PictureChatView.OnPictureChatItemClick() {

			@Override
			public void onPictureUploadRetry(Message msg) {
				((ChatGroupConvActivity)context).retryUploadMessage(msg);
			}

			@Override
			public void onPictureUploadCancel(Message msg) {
				setAttachCancel(context, msg);
			}

			@Override
			public void onPicturePlay(Message msg) {

				// The stored delivery status is an ordinal of
				// CatfishRESTAPI.MessageDeliveryStatus.
				CatfishRESTAPI.MessageDeliveryStatus deliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.values()[msg.getDeliveryStatus()];
				String uri;

				// On play, pictures that are queued, dropped, or broadcast-queued or failed do
				// nothing. Any other status opens the file the same way as a plain click.
				switch (deliveryStatus) {
					case QUEUEING:
					case DROP:
					case BCASTQUEUE:
					case BCASTFAIL:
						break;

					default:
						uri = msg.getDataFilePath();

						if ((uri == null) || (uri.isEmpty())) {
							uri = msg.getImageFilePath();
						}

						onPictureClick(msg);
						break;
				}

			}

			@Override
			public void onPictureDownload(Message msg) {
			}

			@Override
			public void onPictureClick(Message msg) {
				((ChatGroupConvActivity)context).handleFileMessage(msg);
			}

		});
	}


	/**
	 * Data-file actions go straight to the activity: retry re-uploads, a click opens the file, and
	 * cancel goes through setAttachCancel.
	 */
	private void setDataFileItemClick(final Context context) {
		mHolder.mDataFileView.setDataFileChatItemClickListener(new DataFileChatView.OnDataFileChatItemClick() {

			@Override
			public void onDataFileRetryUpload(Message msg) {
				((ChatGroupConvActivity) context).retryUploadMessage(msg);
			}

			@Override
			public void onDataFileClick(Message msg) {
				((ChatGroupConvActivity) context).handleFileMessage(msg);
			}

			@Override
			public void onDataFileCancelUpload(Message msg) {
				setAttachCancel(context, msg);
			}

			@Override
			public void onDataFileDownload(Message msg, DataFileChatView view) {
			}

		});
	}

	/**
	 * The container's tag must be the row's Message.
	 */
	private void setContactItemClick(final Context context){
		mHolder.mContactContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = (Message) v.getTag();
				contactMsgListViewer(msg, context);
			}
		});
	}

	/** Contact message will change the page into list view of contact
	 * 
	 * @param message contact message
	 * @param context Context page
	 */
	private void contactMsgListViewer(Message message, Context context) {
		JSONArray contact = new JSONArray();
		
		// The message type is an ordinal of CatfishRESTAPI.MessageType. Only PERSONCONTACT opens a
		// page; other types do nothing.
		switch(CatfishRESTAPI.MessageType.values()[message.getType()]){
			case PERSONCONTACT :

				List<User> l = AlbusUtils.getListUsersFromJSON(message.getText());
				// A null user list still opens the page, with the data extra "[]".
				if (l != null) {
					Log.d(TAG, "user length : " + l.size());
					for(User user:l){
						Log.d(TAG,">Contacts:"+user.getId()+" "+user.getName());
						JSONObject data = new JSONObject();

						// Each contact becomes an object with "name" and "id". A JSONException
						// skips only that contact.
						try {
							data.put("name", user.getName());
							data.put("id", user.getId());
							contact.put(data);
						} catch (JSONException e) {
						}
					}
				}

				Log.d(TAG,"Contacts json data:"+contact.toString());
				Intent intent = new Intent(context, CustomActionBarPageActivity.class);
				// Opens the generic page activity with page selector 36, the sender's id and name,
				// and the contact array as a JSON string.
				intent.putExtra("page", 36);
				intent.putExtra("id", message.getSender().getId());
				intent.putExtra("name", message.getSender().getName());
				intent.putExtra("data", contact.toString());
				context.startActivity(intent);

				break;

			default :

				break;
		}
	}

}
