/*
 * Builds the row views of a group conversation list: getViewBasedOnViewType turns an integer view
 * type into an inflated layout, fills the ViewHolder with that layout's widgets and wires click,
 * long-click and media callbacks. Lower numbers in each case group go to friend layouts, which add
 * a profile picture, sender name and new-message banner; the others go to layouts for the user's
 * own messages. The handlers run later and read the row's Message or ViewHolder back from view
 * tags set elsewhere, then pass the work to the hosting ChatGroupConvActivity, so the Context
 * given must be that activity. Download and cancel handlers also write the shared mProgressMap and
 * mProgressStateMap, keyed by the message sequence as a string, and then call notifyDataSetChanged
 * so rows are rebound with the new state.
 */
package com.dornebex.conversation.group;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.adapter.GroupConvBaseAdapter;
import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.conversation.view.DataFileChatView;
import com.dornebex.conversation.view.FizzlinkChatView;
import com.dornebex.conversation.view.PictureChatView;
import com.dornebex.conversation.view.VoiceChatView;
import com.dornebex.fragment.GroupConvListFragment;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.view.ChatItemStreamView;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.EmoTextView;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class GroupConvInitialization extends GroupConvBaseAdapter {

    protected static final String TAG = GroupConvInitialization.class.getSimpleName();

    /**
     * Passed as isWithChat to the layout helpers: USING_CHAT also binds the tv_chat text view into
     * the holder, NO_CHAT binds only the root and day label.
     */
    private static final boolean NO_CHAT = false;
    private static final boolean USING_CHAT = true;
    /**
     * Context from the latest getViewBasedOnViewType call; some listeners use it instead of the
     * captured parameter, so it must be the same ChatGroupConvActivity that was passed in.
     */
    private Context mContext;

    /**
     * Each case inflates one layout and then passes flags derived from the exact type. For a
     * friend group such as 31, 32 and 69, all three share the left normal-message layout, 32 shows
     * the show-more bar, 69 shows the new-message banner and 31 shows neither. Own-message groups
     * take one flag, so 21 hides show-more and 44 shows it. Any type not listed falls to the right
     * normal-message layout, with show-more only for 56. mHolder is assigned first because every
     * helper below writes into it.
     */
    public View getViewBasedOnViewType(int viewtype, LayoutInflater inflater, ViewHolder holder, Context context, View convertView, ViewGroup parent) {
        View v = null;
        mHolder = holder;
        mContext = context;

        Log.d(TAG, "viewtype:"+viewtype);

        // In the contact, video, quote, file, fizzlink, sticker and long-message friend groups,
        // the first number of the group turns on show-more. In the normal, photo and voice groups
        // it is the middle number.
        switch (viewtype) {
            case 31:
            case 32:
            case 69:
                // Inflating with a null parent means the root's layout_ attributes get no
                // LayoutParams from a parent; the long-message cases pass parent with attachToRoot
                // false instead.
                v = inflater.inflate(R.layout.convitem_left_normalmessage, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 32,
                        viewtype == 69);
                break;
            case 21:
            case 44:
                // Pings use NO_CHAT, so mTvChat is not looked up for this row.
                v = inflater.inflate(R.layout.convitem_right_ping, null);
                setMyBasicChatLayout(v, NO_CHAT, viewtype == 44);
                break;

            // send photo-related
            case 37:
            case 38:
            case 68:
                Log.d(TAG, "-- photo friend type --");
                v = inflater.inflate(R.layout.convitem_left_photosend, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 38,
                        viewtype == 68);
                // The picture view must be in the holder before setPictureItemClick runs, because
                // that method attaches its listener to mHolder.mPictureView.
                mHolder.mPictureView  = (PictureChatView) v.findViewById(R.id.picture_view);
                setPictureItemClick(context);
                break;
            case 36:
            case 54:
                v = inflater.inflate(R.layout.convitem_right_photosend, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 54);
                mHolder.mPictureView = (PictureChatView) v.findViewById(R.id.picture_view);
                setPictureItemClick(context);
                break;

            // send voice-related
            case 34:
            case 35:
            case 67:
                v = inflater.inflate(R.layout.convitem_left_voice, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 35,
                        viewtype == 67);
                // setBroadcastVoiceItemClick attaches to mHolder.mVoiceView, so the lookup has to
                // come first; the same holds for the two voice layouts below.
                mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
                setBroadcastVoiceItemClick(context);
                break;
            case 33:
            case 55:
                v = inflater.inflate(R.layout.convitem_right_voice, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 55);
                mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
                setBroadcastVoiceItemClick(context);
                break;

            // shared contact-related
            case 0:
            case 10:
            case 57:
                v = inflater.inflate(R.layout.convitem_left_personcontact, null);
                // Contact rows use NO_CHAT because the card shows the attached contact's own name
                // and message fields rather than tv_chat.
                setFriendBasicChatLayout(v, NO_CHAT, viewtype == 0,
                        viewtype == 57);
                // layout attach contact
                mHolder.mCivContact1 = (CircleImageView) v.findViewById(R.id.riv_attach_contact_single);
                mHolder.mContactContainer = (LinearLayout) v.findViewById(R.id.ll_attach_contact);
                mHolder.mContactName = (TextView) v.findViewById(R.id.tv_attached_contact_name);
                mHolder.mContactMsg = (TextView) v.findViewById(R.id.tv_attached_contact_msg);
                setContactItemClick(context);
                break;
            case 20:
            case 43:
                v = inflater.inflate(R.layout.convitem_right_personcontact, null);
                setMyBasicChatLayout(v, NO_CHAT, viewtype == 43);
                // layout attach contact
                mHolder.mCivContact1 = (CircleImageView) v.findViewById(R.id.riv_attach_contact_single);
                mHolder.mContactContainer = (LinearLayout) v.findViewById(R.id.ll_attach_contact);
                mHolder.mContactName = (TextView) v.findViewById(R.id.tv_attached_contact_name);
                mHolder.mContactMsg = (TextView) v.findViewById(R.id.tv_attached_contact_msg);
                setContactItemClick(context);
                break;

            // video streaming-related
            case 3:
            case 13:
            case 60:
                // The friend video layout binds only the stream view. The own-message video layout
                // below also binds a data file view and its click handlers.
                v = inflater.inflate(R.layout.convitem_left_videostreamming, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 3,
                        viewtype == 60);
                mHolder.mVideoView = (ChatItemStreamView) v.findViewById(R.id.vp_attach_video);
                break;
            case 23:
            case 46:
                v = inflater.inflate(R.layout.convitem_right_videostreamming, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 46);
                mHolder.mVideoView = (ChatItemStreamView) v.findViewById(R.id.vp_attach_video);
                mHolder.mDataFileView = (DataFileChatView) v.findViewById(R.id.datafile_view);
                setDataFileItemClick(context);
                break;

            // broadcast voice
            case 25:
            case 48:
                // Broadcast voice and broadcast message exist only as own-message layouts, so
                // there is no friend case for them.
                v = inflater.inflate(R.layout.convitem_right_bcastvoice, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 48);
                mHolder.mVoiceView = (VoiceChatView) v.findViewById(R.id.voice_attach);
                setBroadcastVoiceItemClick(context);
                break;

            // broadcast message
            case 22:
            case 45:
                v = inflater.inflate(R.layout.convitem_right_bcastmessage, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 45);
                break;
            case 7:
            case 17:
            case 64:
                // Quote rows add the quoted sender's name and an emoji-capable text view for the
                // quoted text on top of the normal chat text.
                v = inflater.inflate(R.layout.convitem_left_quote, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 7,
                        viewtype == 64);
                mHolder.mLlQuote = (LinearLayout) v.findViewById(R.id.ll_quote);
                mHolder.mTvQuoteName = (TextView) v.findViewById(R.id.tv_quote_name);
                mHolder.mTvQuote = (EmoTextView) v.findViewById(R.id.tv_quote);
                break;
            case 27:
            case 50:
                v = inflater.inflate(R.layout.convitem_right_quote, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 50);
                mHolder.mLlQuote = (LinearLayout) v.findViewById(R.id.ll_quote);
                mHolder.mTvQuoteName = (TextView) v.findViewById(R.id.tv_quote_name);
                mHolder.mTvQuote = (EmoTextView) v.findViewById(R.id.tv_quote);
                break;

            // files-related
            case 4:
            case 14:
            case 61:
                Log.d(TAG, "-- datafile friend type --");
                v = inflater.inflate(R.layout.convitem_left_datasend, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 4,
                        viewtype == 61);
                mHolder.mDataFileView = (DataFileChatView) v.findViewById(R.id.datafile_view);
                setDataFileItemClick(context);
                break;
            case 24:
            case 47:
                v = inflater.inflate(R.layout.convitem_right_datasend, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 47);
                // layout datafile
                mHolder.mDataFileView = (DataFileChatView) v.findViewById(R.id.datafile_view);
                setDataFileItemClick(context);
                break;

            // fizzlinks-related
            case 8:
            case 18:
            case 65:
                v = inflater.inflate(R.layout.convitem_left_shareslink, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 8,
                        viewtype == 65);
                mHolder.mLlFizzContainer = (FizzlinkChatView) v.findViewById(R.id.fizz_attach);
                setFizzlinkItemClick(context);
                break;
            case 28:
            case 51:
                v = inflater.inflate(R.layout.convitem_right_shareslink, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 51);
                // layout fizzlink
                mHolder.mLlFizzContainer = (FizzlinkChatView) v.findViewById(R.id.fizz_attach);
                setFizzlinkItemClick(context);
                break;

            // - stickers
            case 9:
            case 19:
            case 66:
                v = inflater.inflate(R.layout.convitem_left_stickermessage, null);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 9,
                        viewtype == 66);
                mHolder.mIvSticker = (ImageView) v.findViewById(R.id.iv_sticker);
                break;
            case 29:
            case 52:
                v = inflater.inflate(R.layout.convitem_right_stickermessage, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 52);
                mHolder.mIvSticker = (ImageView) v.findViewById(R.id.iv_sticker);
                break;

            case 6:
            case 16:
            case 63:
                // Long-message layouts are inflated against the list parent without attaching, so
                // their root keeps its XML layout parameters.
                v = inflater.inflate(R.layout.convitem_left_longmessage, parent, false);
                setFriendBasicChatLayout(v, USING_CHAT, viewtype == 6,
                        viewtype == 63);
                // Read-more and show-less must both be bound before setLongMsgItemClick, which
                // puts a listener on each.
                mHolder.mTvShowLongMsg = (TextView) v.findViewById(R.id.tv_read_more);
                mHolder.mTvLessLongMsg = (TextView) v.findViewById(R.id.tv_less_more);
                setLongMsgItemClick(context);
                break;
            case 26:
            case 49:
                v = inflater.inflate(R.layout.convitem_right_longmessage, parent, false);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 49);
                mHolder.mTvShowLongMsg = (TextView) v.findViewById(R.id.tv_read_more);
                mHolder.mTvLessLongMsg = (TextView) v.findViewById(R.id.tv_less_more);
                setLongMsgItemClick(context);
                break;

            default:
                v = inflater.inflate(R.layout.convitem_right_normalmessage, null);
                setMyBasicChatLayout(v, USING_CHAT, viewtype == 56);
                break;
        }
        // Set for every type after the switch, because itemChatLongClick attaches to mLlRoot and
        // the default and every other branch rely on it being present.
        mHolder.mLlRoot = (LinearLayout) v.findViewById(R.id.root);

        itemChatLongClick(context);

        // The holder is stored on the inflated row so that code binding or reusing the row can
        // fetch it with getTag.
        v.setTag(mHolder);
        return v;
    }

    /**
     * Binds the widgets shared by layouts that show message text: the root, the day separator and
     * the emoji text view.
     */
    private void setBasicChatLayout(View v) {
        mHolder.mLlRoot = (LinearLayout) v.findViewById(R.id.root);
        mHolder.mTvDay = (TextView) v.findViewById(R.id.tv_day);
        mHolder.mTvChat = (EmoTextView) v.findViewById(R.id.tv_chat);
    }

    /**
     * Same as setBasicChatLayout but leaves mTvChat untouched, for layouts without a text body.
     */
    private void setBasicNoChatLayout(View v) {
        mHolder.mLlRoot = (LinearLayout) v.findViewById(R.id.root);
        mHolder.mTvDay = (TextView) v.findViewById(R.id.tv_day);
    }

    /**
     * Every layout has a like container and counter, so they are bound here before the chat or
     * no-chat lookups.
     */
    private void setBasicLayout(View v, boolean isWithChat) {
        // common to all layout
        // layout like
        mHolder.mLlLikeContainer = (LinearLayout) v.findViewById(R.id.ll_like_container);
        mHolder.mTvLikeCount = (TextView) v.findViewById(R.id.tv_sum_like);
        
        if(isWithChat) setBasicChatLayout(v);
        else setBasicNoChatLayout(v);
    }

    /**
     * For own messages, adds the delivery-status icon and the show-more bar; show-more visibility
     * is set right after the bar is bound because setShowMoreLayout reads mHolder.mLlShowMore.
     */
    private void setMyBasicChatLayout(View v, boolean isWithChat, boolean isNeedToShowMore) {
        setBasicLayout(v, isWithChat);
        
        // common to my chat
        mHolder.mIvDlvStatus = (ImageView) v.findViewById(R.id.iv_status);
        mHolder.mLlShowMore = (LinearLayout) v.findViewById(R.id.ll_show_more);
        setShowMoreLayout(isNeedToShowMore);

    }

    /**
     * For friend messages, adds avatar, name, show-more bar and new-message banner, sets show-more
     * and banner visibility from the flags, and makes the avatar open the sender's profile.
     */
    private void setFriendBasicChatLayout(View v, boolean isWithChat, boolean isNeedToShowMore, boolean isNewMsg) {
        setBasicLayout(v, isWithChat);

        // common to friend's chat
        mHolder.mCivProfPic = (CircleImageView) v.findViewById(R.id.riv_img_l);
        mHolder.mTvName = (TextView) v.findViewById(R.id.tv_name);
        mHolder.mLlShowMore = (LinearLayout) v.findViewById(R.id.ll_show_more);

        // friend's chat
        mHolder.mLlNewMsg = (LinearLayout) v.findViewById(R.id.ll_new_message);
        mHolder.mTvNewMsg = (TextView) v.findViewById(R.id.tv_new_message);
        setShowMoreLayout(isNeedToShowMore);

        // The banner is set explicitly both ways so a row never keeps the visibility left in the
        // XML.
        if(isNewMsg)
            mHolder.mLlNewMsg.setVisibility(View.VISIBLE);
        else
            mHolder.mLlNewMsg.setVisibility(View.GONE);



        // The click reads the Message from the avatar's tag, so the bind step must have tagged the
        // avatar with the row's message. Only the sender id and name are copied into a new User
        // for the profile screen.
        mHolder.mCivProfPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = ((Message) view.getTag());
                User user = new User(msg.getSender().getId());
                user.setName(msg.getSender().getName());
                ((ChatGroupConvActivity)mContext).gotoUserProfile(user);
            }
        });
    }

    /**
     * When shown, a click asks the activity's group fragment to open the show-more view; if the
     * fragment is null the click does nothing.
     */
    private void setShowMoreLayout(boolean isNeedToShowMore) {
        if(isNeedToShowMore) {
            mHolder.mLlShowMore.setVisibility(View.VISIBLE);
            mHolder.mLlShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupConvListFragment fragment = ((ChatGroupConvActivity)mContext).getGroupFragment();
                    if(fragment!=null)
                        fragment.openShowMore();
                }
            });
        } else {
            mHolder.mLlShowMore.setVisibility(View.GONE);
        }
    }


    /**
     * Returning true consumes the long press, so Android does not also deliver a normal click. The
     * handler expects the pressed view's tag to be a ViewHolder whose mMessage is the row's
     * message.
     */
    private void itemChatLongClick(final Context context) {
        mHolder.mLlRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                ((ChatGroupConvActivity) context).showItemLongClickDialog(holder.mMessage);
                return true;
            }
        });
    }

    /**
     * The container's tag must be a GroupConvLayout.FizzData carrying the message and room name.
     */
    private void setFizzlinkItemClick(final Context context) {
        mHolder.mLlFizzContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupConvLayout.FizzData fizz = (GroupConvLayout.FizzData) view.getTag();
                seeFizzlinkDetail(fizz.msg, fizz.roomname, context);
            }
        });
    }

    /**
     * Opens FizzlinkFileViewerActivity with fields read from the JSON in the message text plus
     * sender id, sequence and room.
     */
    private void seeFizzlinkDetail(Message msg, String roomname, Context context) {
        Intent intent = new Intent(context, FizzlinkFileViewerActivity.class);
        // A timestamp field that is missing or not a number makes Long.parseLong throw
        // NumberFormatException, which is swallowed, so the intent then carries no timestamp
        // extra.
        try{
            long timestamp = Long.parseLong(AlbusUtils.getSlinkFromJson(msg.getText(), "timestamp"));
            intent.putExtra("timestamp", timestamp);
        }catch(NumberFormatException e){
        }

        // The short link comes from simplelink, or else from slink reduced to its last path
        // segment, so an slink of a/b/abc gives abc. If both are missing, an empty string is sent.
        String slink = AlbusUtils.getSlinkFromJson(msg.getText(), "simplelink");
        if (slink == null){
            slink = AlbusUtils.getSlinkFromJson(msg.getText(), "slink");
            if (slink != null){
                Uri slinkUri = Uri.parse(slink);
                slink = slinkUri.getLastPathSegment();
            }
        }
        if (slink == null){
            slink = "";
        }

        // A missing filepath is also sent as an empty string, so the viewer always receives both
        // slink and filepath extras.
        String filepath = AlbusUtils.getSlinkFromJson(msg.getText(),"filepath");
        if (filepath == null){
            filepath = "";
        }
        Log.d(TAG, "seeFizzlinkDetail: text: [" + msg.getText() + "]");
        Log.d(TAG, "seeFizzlinkDetail: path: [" + filepath + "]");

        intent.putExtra("id", msg.getSender().getId());
        intent.putExtra("sequence", msg.getSequence());
        intent.putExtra("slink", slink);
        intent.putExtra("filepath", filepath);
        intent.putExtra("room", roomname);
        context.startActivity(intent);
    }


    /**
     * Read-more hides itself, shows show-less and, if the activity has a LongMessageWorker, lifts
     * the line limit, marks the message read and loads the full text into mTvChat by sequence.
     * With no worker only the two buttons swap.
     */
    private void setLongMsgItemClick(final Context context) {

        mHolder.mTvShowLongMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mTvShowLongMsg.setVisibility(View.GONE);
                holder.mTvLessLongMsg.setVisibility(View.VISIBLE);
                LongMessageWorker mLongMessageWorker = ((ChatGroupConvActivity)context).getLongMessageWorker();
                if(mLongMessageWorker!=null) {
                    Log.d(TAG, "mTvShowLongMsg:" + holder.mMessage.getSequence());
                    holder.mTvChat.setMaxLines(Integer.MAX_VALUE);
                    holder.mMessage.setLongMessageUnread(false);
                    mLongMessageWorker.loadMessage(String.valueOf(holder.mMessage.getSequence()), holder.mTvChat, true);
                }
            }
        });

        // Show-less marks the message unread again, caps the text at 8 lines, cancels any load
        // still running for this text view and rebinds the list so the row is redrawn.
        mHolder.mTvLessLongMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mMessage.setLongMessageUnread(true);
                holder.mTvChat.setMaxLines(8);
                LongMessageWorker.cancelPotentialWork(null, holder.mTvChat);
                notifyDataSetChanged();
            }
        });
    }


    /**
     * The handlers receive the holder and message from the voice view itself, and the player is
     * the activity's shared AlbusAudioPlayer.
     */
    private void setBroadcastVoiceItemClick(final Context context) {
        mHolder.mVoiceView.setVoiceChatItemClickListener(new VoiceChatView.OnVoiceChatItemClick() {
            @Override
            public void onVoicePlayClick(final ViewHolder holder, final Message msg) {
                final AlbusAudioPlayer audioPlayer = ((ChatGroupConvActivity)context).getAudioPlayer();

                final String slink = msg.getSlink();
                // An empty voice file path falls back to the data file path, so voice messages
                // sent as data files still play.
                String srcPath = msg.getVoiceFilePath();
                if (srcPath.isEmpty()) {
                    srcPath = msg.getDataFilePath();
                }

                // A state listener is set on every play click. Its playing and prepared callbacks
                // update the clicked row's voice view.
                audioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {
                    @Override
                    public void onAudioStoped(int finalPosition, int currentPosition) {
                        // The refresh is posted through the player's duration handler so
                        // refreshData runs on that handler's thread, not inside the player
                        // callback.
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
                        holder.mVoiceView.onVoicePrepared(audioPlayer, finalPosition);
                    }
                });

                // Play acts as a toggle. If message 12 is playing, tapping 12 only stops it.
                // Tapping 15 stops 12, records 15 as last played and starts it.
                if (audioPlayer.getPlaying()) {
                    audioPlayer.Stop();

                    if (audioPlayer.getLastPlayedID() != msg.getSequence()) {
                        audioPlayer.setLastPlayedID(msg.getSequence());
                        audioPlayer.setDataSouce(srcPath);

                        // A null short link skips setFizzlink, so the player is given only the
                        // source path.
                        if (slink != null) {
                            audioPlayer.setFizzlink(slink);
                        }

                        audioPlayer.Play();
                    }
                } else {
                    // Nothing is playing, so the clicked message is recorded and played from
                    // srcPath.
                    audioPlayer.setLastPlayedID(msg.getSequence());
                    audioPlayer.setDataSouce(srcPath);

                    if (slink != null) {
                        audioPlayer.setFizzlink(slink);
                    }

                    audioPlayer.Play();
                }
            }

            // Starts the download through the activity. If both progress maps exist, it seeds each
            // with 1 under the message sequence and rebinds; otherwise no progress is marked.
            @Override
            public void onVoiceDownloadClick(Message msg) {
                ((ChatGroupConvActivity)mContext).downloadConferenceFile(msg);
                if (mProgressMap!=null && mProgressStateMap!=null) {
                    mProgressMap.put(msg.getSequence() + "", 1);
                    mProgressStateMap.put(msg.getSequence() + "", 1);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onVoiceUploadCancelClick(Message msg) {
                setAttachCancel(context, msg, 1);
            }
        });
    }

    private void setAttachCancel(Context context, Message msg, int type) {
        // Three identifiers are used: sender id chooses upload versus download, pool sequence keys
        // an upload cancel and pool data-file sequence keys a download cancel.
        String senderpin = msg.getSender().getId();
        long sequence = msg.getPoolSequence();
        long datasequence = msg.getPoolDataFileSeq();
        Intent intent = null;

        // Types 1 to 3 depend on who sent the message. Our own message cancels the upload keyed by
        // pool sequence; anyone else's cancels the download keyed by pool data-file sequence.
        // State 3 in mProgressStateMap, under the message's own sequence that the bind reads,
        // marks the entry cancelled before the adapter rebinds.
        // Callers here pass 1 for voice and 2 for picture and data file.
        switch (type) {
            case 1:
            case 2:
            case 3:
                // Upload of my own message
                if (senderpin.compareTo(CatfishService.getUserPIN()) == 0) {
                    intent = new Intent("com.bradera.intents.action.CANCEL_POOL_UPLOAD");
                    intent.putExtra("sequence", sequence);
                    mProgressStateMap.put(""+msg.getSequence(), 3);
                } else { // Download for friends
                    intent = new Intent("com.bradera.intents.action.CANCEL_POOL_DOWNLOAD");
                    intent.putExtra("sequence", datasequence);
                    mProgressStateMap.put(""+msg.getSequence(), 3);
                }

                break;
            // Fizzlink cancels ignore the sender and always go out as a download cancel keyed by
            // the data-file sequence.
            case 4: {
                intent = new Intent("com.bradera.intents.action.CANCEL_FIZZLINK_DOWNLOAD");
                intent.putExtra("sequence", datasequence);
                mProgressStateMap.put(""+msg.getSequence(), 3);
                break;
            }
            default:
        }

        // The cancel intent is broadcast only inside the app through LocalBroadcastManager, then
        // the list rebinds so the state 3 entry is shown.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        notifyDataSetChanged();
    }

    private void setPictureItemClick(final Context context) {
        mHolder.mPictureView.setPictureChatItemClickListener(new PictureChatView.OnPictureChatItemClick() {
            @Override
            public void onPicturePlay(final Message msg) {
                // The stored delivery status is used as an ordinal into MessageDeliveryStatus, so
                // it must lie within that enum's range.
                CatfishRESTAPI.MessageDeliveryStatus status = CatfishRESTAPI.MessageDeliveryStatus
                        .values()[msg.getDeliveryStatus()];
                // Messages still queued, dropped or in a failed or queued broadcast state ignore
                // the play tap; any other status opens the file through onPictureClick.
                switch (status) {
                    case QUEUEING:
                    case DROP:
                    case BCASTQUEUE:
                    case BCASTFAIL:
                        break;
                    default:
                        String path = msg.getDataFilePath();
                        if (path == null || path.isEmpty()) {
                            path = msg.getImageFilePath();
                        }
                        onPictureClick(msg);
                }
            }

            @Override
            public void onPictureDownload(Message msg) {

                // The download starts only when a network is active; otherwise a short toast asks
                // the user to check the connection and nothing is marked.
                if(isNetworkConnected()) {

                    ((ChatGroupConvActivity)mContext).downloadConferenceFile(msg);
                    // Same progress seeding as the voice download: 1 in both maps under the
                    // sequence key, then a rebind, and only when both maps exist.
                    if (mProgressMap!=null && mProgressStateMap!=null) {
                        mProgressMap.put(msg.getSequence() + "", 1);
                        mProgressStateMap.put(msg.getSequence() + "", 1);
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(mContext, "Please, check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPictureClick(Message msg) {
                ((ChatGroupConvActivity)context).handleFileMessage(msg);
            }

            @Override
            public void onPictureUploadCancel(Message msg) {
                // Picture cancels use type 2, which cancels an upload for the user's own message
                // and a download for anyone else's.
                setAttachCancel(context, msg, 2);
            }

            @Override
            public void onPictureUploadRetry(Message msg) {
                ((ChatGroupConvActivity)context).retryUploadMessage(msg);
            }
        });
    }

    /**
     * Reports only whether Android has an active default network; getActiveNetworkInfo returns
     * null when there is none, and a non-null result does not prove the internet can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Data file rows follow the picture handlers: open and retry go to the activity, download
     * seeds the progress maps and cancel uses type 2.
     */
    private void setDataFileItemClick(final Context context) {
        mHolder.mDataFileView.setDataFileChatItemClickListener(new DataFileChatView.OnDataFileChatItemClick() {
            @Override
            public void onDataFileClick(Message msg) {
                ((ChatGroupConvActivity)context).handleFileMessage(msg);
            }

            @Override
            public void onDataFileDownload(Message msg, DataFileChatView dataFileView) {
                ((ChatGroupConvActivity)mContext).downloadConferenceFile(msg);
                if (mProgressMap!=null && mProgressStateMap!=null) {
                    mProgressMap.put(msg.getSequence() + "", 1);
                    mProgressStateMap.put(msg.getSequence() + "", 1);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDataFileRetryUpload(Message msg) {
                ((ChatGroupConvActivity)context).retryUploadMessage(msg);
            }

            @Override
            public void onDataFileCancelUpload(Message msg) {
                setAttachCancel(context, msg, 2);
            }
        });
    }

    /**
     * The contact container's tag must be the row's Message; the click hands it to the activity.
     */
    private void setContactItemClick(final Context context) {
        mHolder.mContactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = (Message) view.getTag();
                contactMsgListViewer(msg,context);
            }

        });
    }

    /**
     * Forwards the shared-contact message to the activity's messageActionHandle, which decides
     * what to show.
     */
    private void contactMsgListViewer(Message message,final Context context) {
        ((ChatGroupConvActivity)context).messageActionHandle(message);
    }

}
