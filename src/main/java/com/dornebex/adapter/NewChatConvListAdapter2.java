/*
 * Binds messages in a one-to-one conversation list to rows built by the inherited
 * ChatConvInitialization logic. For each position, getView picks the view type, inflates a new row
 * or takes the holder from a recycled one, then copies any pending upload or download state and
 * progress from the inherited maps into the Message, keyed by its sequence number. A new
 * ChatConvLayout wraps the context, message and holder, and the view type chooses which of its
 * layout methods fills the row. The public mWaitLoad flag is passed negated to the video and
 * picture layouts.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.conversation.chat.ChatConvInitialization;
import com.dornebex.conversation.chat.ChatConvLayout;
import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.media.StickerAnimLoader;
import com.bradera.model.Message;
import com.bradera.util.Log;

import java.util.HashMap;
import java.util.List;

public class NewChatConvListAdapter2 extends ChatConvInitialization {

    private static final String TAG = NewChatConvListAdapter2.class.getSimpleName();

    private static final boolean NORMAL_CHAT = false;
    private static final boolean BROADCAST_CHAT = true;

    private Context mContext;

    private boolean mIsOfficial;
    private String mRoomName;
    private HashMap<Integer, Boolean> mSelection;
    private StickerAnimLoader mStickerLoader;

    /**
     * Public and read on every bind; the video and picture layouts receive its negation, so
     * setting it true makes them get false.
     */
    public boolean mWaitLoad = false;

    /**
     * The list is kept by reference, so later changes the caller makes to it appear on the next
     * bind.
     */
    public NewChatConvListAdapter2(Context context, List<Message> data, boolean isOfficial, String roomname) {

        mContext = context;
        mData = data;
        mIsOfficial = isOfficial;
        mSelection = new HashMap<Integer, Boolean>();
        mRoomName = roomname;
    }

    /**
     * Sticker rows receive whatever loader is set when they are bound, which is null until this is
     * called.
     */
    public void setAnimStickerLoader(StickerAnimLoader stickerLoader) {
        mStickerLoader = stickerLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // Computed before the reuse check because the same value drives both the inflation of a
        // new row and the choice of layout method below.
        int viewtype = getItemViewType(position);

        if (convertView == null) {
             Log.d(TAG, "@@@@@@@@@@@@ view == null - position:" + position);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = new ViewHolder();

            // A new row is built by the inherited method from this view type, the inflater and a
            // fresh holder.
            vi = getViewBasedOnViewType(viewtype, inflater, viewHolder, mContext,
                    convertView, parent);

        } else {
            Log.d(TAG, "~~~~~~~~~~~~ set holder + " + viewtype + " - position:" + position);
            // A recycled row gives its holder through its tag, and the holder goes into the shared
            // inherited mHolder field that the layout setter below reads, rather than into a local
            // variable.
            mHolder = (ViewHolder) vi.getTag();
        }

        // Stays 0 when no state is recorded for this message, which leaves the failure flag and
        // state on the message untouched.
        int state = 0;

        final Message msg = mData.get(position);
        // Both progress maps are keyed by the message sequence as a string, so sequence 42 is
        // looked up as "42".
        if (mProgressStateMap.containsKey(msg.getSequence() + "")) {
            state = mProgressStateMap.get(msg.getSequence() + "");

            Log.d(TAG, "state:" + state);

            // Any state other than 1 marks the upload as failed; for example, 1 clears the flag
            // while 2 or 3 sets it.
            msg.setIsUploadFailed(state != 1);
            msg.setProgressUploadDownloadState(state);
        }

        if (mProgressMap.containsKey(msg.getSequence() + "")) {

            Integer progress = mProgressMap.get(msg.getSequence() + "");

            // Progress is copied while it is at most 100 and the state is not 3. For example, 60
            // with state 1 sets 60 and 100 is still applied, but 101, or any value with state 3,
            // removes both entries for this sequence and leaves the message's last values in
            // place.
            if (progress <= 100 && state != 3) {
                msg.setProgressUploadDownload(progress);
            } else {

                mProgressMap.remove(msg.getSequence() + "");
                mProgressStateMap.remove(msg.getSequence() + "");
            }

            Log.d(TAG, "progresss : " + msg.getSequence() + "progresss : " + progress);
        }

        // A fresh layout setter is made on every bind, so it holds no state between rows.
        ChatConvLayout layoutSetter = new ChatConvLayout(mContext, msg, mHolder);

        // several view type values share one layout
        switch (viewtype) {
            case VTFRIEND_CONTACT_SHOWMORE_TYPE:
            case VTFRIEND_CONTACT_TYPE: {
                layoutSetter.setFriendContactLayout();
                break;
            }
            // Ping messages use the no-chat variant of the normal message layout rather than a
            // layout of their own.
            case VTFRIEND_PING_SHOWMORE_TYPE:
            case VTFRIEND_PING_TYPE: {
                layoutSetter.setFriendNormalMsgNoChatLayout();
                break;
            }
            case VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE:
            // Broadcast text from a friend is drawn with the plain friend message layout.
            case VTFRIEND_BCASTMESSAGE_TYPE: {
                layoutSetter.setFriendNormalMsgLayout();
                break;
            }
            case VTFRIEND_VIDEO_SHOWMORE_TYPE:
            case VTFRIEND_VIDEO_TYPE: {
                layoutSetter.setFriendVideoLayout(mRoomName, !mWaitLoad);
                break;
            }
            case VTFRIEND_DATA_SHOWMORE_TYPE:
            case VTFRIEND_DATA_TYPE: {
                layoutSetter.setFriendDataFileLayout();
                break;
            }
            case VTFRIEND_BCASTVOICE_SHOWMORE_TYPE:
            case VTFRIEND_BCASTVOICE_TYPE: {
                // Broadcast voice passes true, while plain voice messages further down pass false
                // to the same method.
                layoutSetter.setFriendVoiceLayout(true);
                break;
            }
            case VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE:
            case VTFRIEND_LONGMESSAGE_TYPE: {
                Log.d(TAG, "VTFRIEND_LONGMESSAGE_TYPE");
                layoutSetter.setFriendLongMsgLayout();
                break;
            }
            case VTFRIEND_QUOTE_SHOWMORE_TYPE:
            case VTFRIEND_QUOTE_TYPE: {
                layoutSetter.setFriendQuoteLayout();
                break;
            }
            case VTFRIEND_FIZZLINK_SHOWMORE_TYPE:
            case VTFRIEND_FIZZLINK_TYPE: {
                layoutSetter.setFriendFizzlinkLayout(mRoomName);
                break;
            }
            case VTFRIEND_STIKER_SHOWMORE_TYPE:
            case VTFRIEND_STIKER_TYPE: {
                layoutSetter.setFriendStickerLayout(mStickerLoader);
                break;
            }
            case VTMINE_CONTACT_TYPE:
            case VTMINE_CONTACT_SHOWMORE_TYPE: {
                layoutSetter.setMyContactLayout();
                break;
            }
            case VTMINE_PING_TYPE:
            case VTMINE_PING_SHOWMORE_TYPE: {
                layoutSetter.setMyNormalMsgNoChatLayout();
                break;
            }
            case VTMINE_BCASTMESSAGE_TYPE:
            case VTMINE_BCASTMESSAGE_SHOWMORE_TYPE: {
                layoutSetter.setMyNormalMsgLayout();
                break;
            }
            case VTMINE_VIDEO_TYPE:
            case VTMINE_VIDEO_SHOWMORE_TYPE: {
                layoutSetter.setMyVideoLayout(mRoomName, !mWaitLoad);
                break;
            }
            case VTMINE_DATA_TYPE:
            case VTMINE_DATA_SHOWMORE_TYPE: {
                layoutSetter.setMyDataFileLayout();
                break;
            }
            case VTMINE_BCASTVOICE_TYPE:
            case VTMINE_BCASTVOICE_SHOWMORE_TYPE: {
                layoutSetter.setMyVoiceLayout(true);
                break;
            }
            case VTMINE_LONGMESSAGE_TYPE:
            case VTMINE_LONGMESSAGE_SHOWMORE_TYPE: {
                layoutSetter.setMyLongMsgLayout();
                break;
            }
            case VTMINE_QUOTE_TYPE:
            case VTMINE_QUOTE_SHOWMORE_TYPE: {
                layoutSetter.setMyQuoteLayout();
                break;
            }
            case VTMINE_FIZZLINK_TYPE:
            case VTMINE_FIZZLINK_SHOWMORE_TYPE: {
                layoutSetter.setMyFizzlinkLayout(mRoomName);
                break;
            }
            case VTMINE_STIKER_TYPE:
            case VTMINE_STIKER_SHOWMORE_TYPE: {
                layoutSetter.setMyStickerLayout(mStickerLoader);
                break;
            }
            case VTFRIEND_NORMAL_TYPE:
            case VTFRIEND_NORMAL_SHOWMORE_TYPE: {
                layoutSetter.setFriendNormalMsgLayout();
                break;
            }
            case VTMINE_VOICE_TYPE:
            case VTMINE_VOICE_SHOWMORE_TYPE: {
                layoutSetter.setMyVoiceLayout(false);
                break;
            }
            case VTFRIEND_VOICE_TYPE:
            case VTFRIEND_VOICE_SHOWMORE_TYPE: {
                layoutSetter.setFriendVoiceLayout(false);
                break;
            }
            case VTMINE_PHOTO_TYPE:
            case VTMINE_PHOTO_SHOWMORE_TYPE: {
                layoutSetter.setMyPictureLayout(!mWaitLoad);
                break;
            }
            case VTFRIEND_PHOTO_TYPE:
            case VTFRIEND_PHOTO_SHOWMORE_TYPE: {
                layoutSetter.setFriendPictureLayout(!mWaitLoad);
                break;
            }
            case VTMINE_CONTACTMULTI_TYPE:
            case VTMINE_CONTACTMULTI_SHOWMORE_TYPE: {
                layoutSetter.setMyContactMultipleLayout();
                break;
            }
            case VTFRIEND_CONTACTMULTI_TYPE:
            case VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE: {
                layoutSetter.setFriendContactMultipleLayout();
                break;
            }
            // The writing row exists only on the friend side and has no show-more variant.
            case VTFRIEND_WRITING_TYPE: {
                layoutSetter.setWritingLayout();
                break;
            }
            // Any view type not listed falls back to the own plain message layout.
            default: {
                layoutSetter.setMyNormalMsgLayout();
                break;
            }
        }
        // For a new row this is the view built by getViewBasedOnViewType; for a recycled one it is
        // the convertView passed in.
        return vi;
    }

}
