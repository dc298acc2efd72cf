/*
 * Supplies a RecyclerView with chat conversation rows. For each message in mData it picks one of
 * 42 row kinds and inflates the matching left-side layout for other senders or right-side layout
 * for the current user. getItemViewType combines three inputs: the message's type, whether the
 * sender id matches CatfishService.getUserPIN(), and, for the first row only, whether the
 * conversation holds more messages than mData does. onCreateViewHolder then turns that number into
 * a layout and a holder. Callers fill mData and call setAllMsgCount before rows are laid out,
 * since both feed the row-kind choice.
 */
package com.dornebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.EmoTextView;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class NewRecyclerChatConvBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag for the Log.d traces written by both switch statements.
     */
    private static final String TAG = NewRecyclerChatConvBaseAdapter.class.getSimpleName();
    /**
     * Total message count of the conversation as given to setAllMsgCount. It stays 0 until set, so
     * by default no row gets the show-more banner. It is compared with mData.size() to tell
     * whether more messages exist than are held.
     */
    private int mAllMsgCount;
    /**
     * Messages in display order. A row position indexes straight into this list, so its size is
     * the item count and index 0 is the only row that can carry the show-more banner.
     */
    public List<Message> mData;

    /* --- view types --- */
    static final int VTFRIEND_CONTACT_SHOWMORE_TYPE = 0;
    /**
     * Values 0 to 9 are the show-more twins of the ten friend kinds at 10 to 19; each twin is
     * exactly 10 lower than its base kind, e.g. ping 1 and 11.
     */
    static final int VTFRIEND_PING_SHOWMORE_TYPE = 1;
    static final int VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE = 2;
    static final int VTFRIEND_VIDEO_SHOWMORE_TYPE = 3;
    static final int VTFRIEND_DATA_SHOWMORE_TYPE = 4;
    static final int VTFRIEND_BCASTVOICE_SHOWMORE_TYPE = 5;
    static final int VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE = 6;
    static final int VTFRIEND_QUOTE_SHOWMORE_TYPE = 7;
    static final int VTFRIEND_FIZZLINK_SHOWMORE_TYPE = 8;
    static final int VTFRIEND_STIKER_SHOWMORE_TYPE = 9;

    /**
     * Ten kinds for other senders' rows without the banner. onCreateViewHolder gives each the same
     * left layout as its show-more twin.
     */
    static final int VTFRIEND_CONTACT_TYPE = 10;
    static final int VTFRIEND_PING_TYPE = 11;
    static final int VTFRIEND_BCASTMESSAGE_TYPE = 12;
    static final int VTFRIEND_VIDEO_TYPE = 13;
    static final int VTFRIEND_DATA_TYPE = 14;
    static final int VTFRIEND_BCASTVOICE_TYPE = 15;
    static final int VTFRIEND_LONGMESSAGE_TYPE = 16;
    static final int VTFRIEND_QUOTE_TYPE = 17;
    static final int VTFRIEND_FIZZLINK_TYPE = 18;
    static final int VTFRIEND_STIKER_TYPE = 19;

    /**
     * Right-side kinds for the current user's own messages. They have no show-more twins because
     * getItemViewType picks the mine kind before it looks at the banner flag.
     */
    static final int VTMINE_CONTACT_TYPE = 20;
    static final int VTMINE_PING_TYPE = 21;
    static final int VTMINE_BCASTMESSAGE_TYPE = 22;
    static final int VTMINE_VIDEO_TYPE = 23;
    static final int VTMINE_DATA_TYPE = 24;
    static final int VTMINE_BCASTVOICE_TYPE = 25;
    static final int VTMINE_LONGMESSAGE_TYPE = 26;
    static final int VTMINE_QUOTE_TYPE = 27;
    static final int VTMINE_FIZZLINK_TYPE = 28;
    static final int VTMINE_STIKER_TYPE = 29;

    /**
     * From here on the kinds come in threes: mine, friend, then friend with show-more, e.g. 33, 34
     * and 35 for voice. All values must stay distinct, since onCreateViewHolder uses them as case
     * labels and duplicate labels do not compile.
     */
    static final int VTMINE_NORMAL_TYPE = 30;
    static final int VTFRIEND_NORMAL_TYPE = 31;
    static final int VTFRIEND_NORMAL_SHOWMORE_TYPE = 32;
    static final int VTMINE_VOICE_TYPE = 33;
    static final int VTFRIEND_VOICE_TYPE = 34;
    static final int VTFRIEND_VOICE_SHOWMORE_TYPE = 35;
    static final int VTMINE_PHOTO_TYPE = 36;
    static final int VTFRIEND_PHOTO_TYPE = 37;
    static final int VTFRIEND_PHOTO_SHOWMORE_TYPE = 38;
    static final int VTMINE_CONTACTMULTI_TYPE = 39;
    static final int VTFRIEND_CONTACTMULTI_TYPE = 40;
    static final int VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE = 41;

    @Override
    public int getItemCount() {
        // One row per message. There is no separate header row; the show-more banner sits inside
        // the first message row.
        return mData.size();
    }

    public void setAllMsgCount(int count) {
        // Only stores the value. Rows already created keep their view type until the adapter is
        // notified to refresh them.
        mAllMsgCount = count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        Message mMsg = mData.get(position);

        // Banner only on the top row, and only while the conversation has more messages than mData
        // holds. E.g. mAllMsgCount 120 with 50 loaded marks row 0; 50 of 50 marks nothing.
        boolean showmore = false;
        if (position == 0 && (mAllMsgCount > mData.size()))
            showmore = true;

        // Own-message test used by every case below: the sender id must be non-null and equal to
        // CatfishService.getUserPIN(). A null id counts as another sender's message.
        String senderID = mData.get(position).getSender().getId();

        // The stored type is an index into the enum's declaration order. getType() must lie from 0
        // to values().length - 1, or this lookup throws ArrayIndexOutOfBoundsException. Reordering
        // the enum changes which case each stored number reaches.
        CatfishRESTAPI.MessageType messageType =
                CatfishRESTAPI.MessageType.values()[mMsg.getType()];
        switch (messageType) {
            case QUOTE:
                Log.d(TAG, "--- QUOTE ---");
                // Same pattern in every case: own messages take the single mine kind, and others
                // take the show-more twin only when showmore is set.
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_QUOTE_TYPE
                        : (showmore ? VTFRIEND_QUOTE_SHOWMORE_TYPE : VTFRIEND_QUOTE_TYPE);
                break;
            case SHARE_SLINK:
                Log.d(TAG, "--- FIZZLINK ---");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_FIZZLINK_TYPE
                        : (showmore ? VTFRIEND_FIZZLINK_SHOWMORE_TYPE
                        : VTFRIEND_FIZZLINK_TYPE);
                break;
            case STIKER_MESSAGE:
                Log.d(TAG, "--- STICKER ---");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_STIKER_TYPE
                        : (showmore ? VTFRIEND_STIKER_SHOWMORE_TYPE
                        : VTFRIEND_STIKER_TYPE);
                break;
            case LONG_MESSAGE:
                Log.d(TAG, "Send item chat right long message");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_LONGMESSAGE_TYPE
                        : (showmore ? VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE
                        : VTFRIEND_LONGMESSAGE_TYPE);
                break;
            case VIDEO_STREAMING:
                Log.d(TAG, "Send item chat right video streaming");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_VIDEO_TYPE
                        : (showmore ? VTFRIEND_VIDEO_SHOWMORE_TYPE : VTFRIEND_VIDEO_TYPE);
                break;
            case PERSONCONTACT:
                Log.d(TAG, "Send item chat right personal data");
                // The decoded user list picks the layout. Two or more users select the multi
                // kinds, while zero or one user falls to the single-contact kinds.
                List<User> users = AlbusUtils.getListUsersFromJSON(mMsg.getText());
                if (users.size() > 1) {
                    viewType = (senderID != null
                            && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_CONTACTMULTI_TYPE
                            : (showmore ? VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE
                            : VTFRIEND_CONTACTMULTI_TYPE);
                } else {
                    viewType = (senderID != null
                            && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_CONTACT_TYPE
                            : (showmore ? VTFRIEND_CONTACT_SHOWMORE_TYPE
                            : VTFRIEND_CONTACT_TYPE);
                }
                break;
            case PHOTOSEND_WCOMMENT:
            case DATASEND_WCOMMENT:
                // Attachment paths are checked in a fixed order, data then image then voice, and
                // the first non-null, non-empty one wins. A photo-with-comment message carrying
                // both a data path and an image path therefore gets the data layout.
                if (mMsg.getDataFilePath() != null
                        && !mMsg.getDataFilePath().isEmpty()) {
                    viewType = (senderID != null
                            && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_DATA_TYPE
                            : (showmore ? VTFRIEND_DATA_SHOWMORE_TYPE : VTFRIEND_DATA_TYPE);
                    break;
                } else if (mMsg.getImageFilePath() != null
                        && !mMsg.getImageFilePath().isEmpty()) {
                    viewType = (senderID != null
                            && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_PHOTO_TYPE
                            : (showmore ? VTFRIEND_PHOTO_SHOWMORE_TYPE : VTFRIEND_PHOTO_TYPE);
                    break;
                } else if (mMsg.getVoiceFilePath() != null
                        && !mMsg.getVoiceFilePath().isEmpty()) {
                    viewType = (senderID != null
                            && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_VOICE_TYPE
                            : (showmore ? VTFRIEND_VOICE_SHOWMORE_TYPE : VTFRIEND_VOICE_TYPE);
                    break;
                }
                // no attached file: falls through to the broadcast voice layout
            case BCASTVOICE:
                // Reached directly for BCASTVOICE, and by fall-through from the two comment cases
                // when all three attachment paths are null or empty.
                Log.d(TAG, "Send item chat right broadcast voice message");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_BCASTVOICE_TYPE
                        : (showmore ? VTFRIEND_BCASTVOICE_SHOWMORE_TYPE
                        : VTFRIEND_BCASTVOICE_TYPE);
                break;
            case PING:
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_PING_TYPE
                        : (showmore ? VTFRIEND_PING_SHOWMORE_TYPE : VTFRIEND_PING_TYPE);
                break;
            // Broadcast text messages get their own kind rather than the normal one, so they use
            // the bcastmessage layouts.
            case BCASTMESSAGE:
                Log.d(TAG, "Send item chat right broadcast message");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_BCASTMESSAGE_TYPE
                        : (showmore ? VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE
                        : VTFRIEND_BCASTMESSAGE_TYPE);
                break;
            // Any enum constant not listed above, plain text included, becomes a normal row.
            // Normal rows are the only kind whose holders look up child views.
            default:
                Log.d(TAG, "--- NORMAL MESSAGE ---");
                viewType = (senderID != null
                        && senderID.equals(CatfishService.getUserPIN())) ? VTMINE_NORMAL_TYPE
                        : (showmore ? VTFRIEND_NORMAL_SHOWMORE_TYPE : VTFRIEND_NORMAL_TYPE);
                break;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type to a layout: left layouts for other senders and right layouts for
        // own messages. Each show-more twin shares its base kind's layout.
        View v;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VTFRIEND_PING_SHOWMORE_TYPE:
            case VTFRIEND_PING_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_ping, null);
                // Anonymous holder with no fields: the inflated row is kept, but none of its child
                // views are looked up.
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_BCASTMESSAGE_TYPE:
            case VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_bcastmessage, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_VOICE_TYPE:
            case VTFRIEND_VOICE_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_voice, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_PHOTO_SHOWMORE_TYPE:
            case VTFRIEND_PHOTO_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_photosend, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_DATA_SHOWMORE_TYPE:
            case VTFRIEND_DATA_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_datasend, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_CONTACT_TYPE:
            case VTFRIEND_CONTACT_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_personcontact, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_CONTACTMULTI_TYPE:
            case VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_personcontact_multi, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_VIDEO_TYPE:
            case VTFRIEND_VIDEO_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_videostreamming, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_LONGMESSAGE_TYPE:
            case VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_longmessage, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_QUOTE_TYPE:
            case VTFRIEND_QUOTE_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_quote, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_FIZZLINK_TYPE:
            case VTFRIEND_FIZZLINK_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_shareslink, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_STIKER_TYPE:
            case VTFRIEND_STIKER_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_stickermessage, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTFRIEND_BCASTVOICE_TYPE:
            case VTFRIEND_BCASTVOICE_SHOWMORE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_bcastvoice, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;

            case VTFRIEND_NORMAL_TYPE:
            case VTFRIEND_NORMAL_SHOWMORE_TYPE:
                Log.d(TAG, "VTFRIEND_NORMAL_TYPE");
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_left_normalmessage, null);
                // Banner visibility is fixed when this holder is built. RecyclerView reuses a
                // holder only for rows with the same view type, which is why the show-more row
                // needs its own type: a bannered holder never ends up under a plain row.
                viewHolder = new ViewHolderFriendBasic(v, viewType == VTFRIEND_NORMAL_SHOWMORE_TYPE, true);
                break;
            case VTMINE_PING_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_ping, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_BCASTMESSAGE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_bcastmessage, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_VOICE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_voice, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_PHOTO_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_photosend, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_DATA_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_datasend, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_CONTACT_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_personcontact, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_CONTACTMULTI_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_personcontact_multi, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_VIDEO_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_videostreamming, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_LONGMESSAGE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_longmessage, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_QUOTE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_quote, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_FIZZLINK_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_shareslink, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_STIKER_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_stickermessage, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case VTMINE_BCASTVOICE_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_bcastvoice, null);
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;

            case VTMINE_NORMAL_TYPE:
            // Also catches any number not listed above, so every path assigns viewHolder and an
            // unexpected value still gets the right-side normal layout.
            default:
                Log.d(TAG, "VT_NORMAL_TYPE");
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convitem_right_normalmessage, null);
                // isWithChat is true, so the holder also looks up tv_chat in the normal message
                // layout.
                viewHolder = new ViewHolderMineBasic(v, true);
                break;
        }
        return viewHolder;
    }

    /**
     * Shared lookups for text rows: the root container and the day label. mTvChat stays null here
     * and is filled only by a subclass told the layout has a chat text view.
     */
    private class ViewHolderBasic extends RecyclerView.ViewHolder {
        public EmoTextView mTvChat;
        public LinearLayout mLlRoot;
        public TextView mTvDay;

        public ViewHolderBasic(View itemView) {
            super(itemView);

            // The casts assume the layout's root and tv_day views are a LinearLayout and a
            // TextView. findViewById returns null when an id is absent, leaving the field null.
            mLlRoot = (LinearLayout) itemView.findViewById(R.id.root);
            mTvDay = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }

    /**
     * Holder for the current user's text rows. It adds the delivery status icon found by
     * iv_status.
     */
    class ViewHolderMineBasic extends ViewHolderBasic {
        public ImageView mIvDlvStatus;

        public ViewHolderMineBasic(View itemView, boolean isWithChat) {
            super(itemView);
            mIvDlvStatus = (ImageView) itemView.findViewById(R.id.iv_status);
            if (isWithChat)
                mTvChat = (EmoTextView) itemView.findViewById(R.id.tv_chat);
        }
    }

    /**
     * Holder for other senders' text rows. It adds the round avatar and the show-more banner with
     * its label.
     */
    class ViewHolderFriendBasic extends ViewHolderBasic {
        public CircleImageView mCivProfPic;
        public LinearLayout mLlShowMore;
        public TextView mTvShowMore;

        public ViewHolderFriendBasic(View itemView, boolean isShowmore, boolean isWithChat) {
            super(itemView);
            mCivProfPic = (CircleImageView) itemView.findViewById(R.id.riv_img_l);
            mLlShowMore = (LinearLayout) itemView.findViewById(R.id.ll_new_message);
            mTvShowMore = (TextView) itemView.findViewById(R.id.tv_new_message);
            // The banner is shown for the first row while more messages exist. Otherwise it is set
            // to GONE, so it takes no space in the row.
            if (isShowmore)
                mLlShowMore.setVisibility(View.VISIBLE);
            else
                mLlShowMore.setVisibility(View.GONE);

            // The chat text view is looked up only when asked; this adapter always passes true.
            if (isWithChat)
                mTvChat = (EmoTextView) itemView.findViewById(R.id.tv_chat);

        }
    }
}
