/*
 * Feeds a RecyclerView for a profile page: the owner's status card, which may carry a link
 * preview, followed by one row per comment, all drawn from a list of Profile items.
 * getItemViewType turns each item's list type into a view type. For comments it also uses the
 * message type, the sender and the delivery status. onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it through shared helpers such as setBasicView and
 * setProgressMapping. Two maps keyed by the comment id as a string carry upload and download
 * progress into binding; they are filled through setProgress, setUpdateProgress or handleClick.
 * Most row clicks call back into the context cast to ProfileActivity, so those paths need the
 * adapter to be built with that activity.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfilesImageViewerActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerResourceLoader;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.QuoteUtils;
import com.dornebex.view.ChatsBottomBarView;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.EmoTextView;
import com.bradera.intents.CatfishIntents;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Comment;
import com.bradera.model.LinkPreview;
import com.bradera.model.Profile;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * RecyclerView Adapter for ProfileActivity
 * 
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Tag
    private static final String TAG = ProfileAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder. Each must stay distinct. None equals 0, the value the superclass returns
     * for unknown list types, so such items fall to the default comment layout and holder.
     */
    private static final int VT_PERSONAL_STATUS = 1;
    private static final int VT_COMMENT = 5;
    private static final int VT_NO_COMMENT = 2;
    private static final int VT_PROMOTE_CONTACT = 6;

    private static final int VT_BCAST_VOICE_STATUS = 7;
    private static final int VT_BCAST_IMAGE_STATUS = 8;
    private static final int VT_LONG_STATUS_COMMENT = 9;
    private static final int VT_SHARE_SLINK_AT_COMMENT = 10;
    private static final int VT_STIKER_MESSAGE_STATUS = 11;
    private static final int VT_QUOTE = 12;
    private static final int VT_VOICE_FILE = 13;
    private static final int VT_IMAGE_FILE = 14;
    private static final int VT_DUMMY = 15;
    private static final int VT_PERSONAL_STATUS_WITH_LINK = 16;
    private static final int VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE = 17;

    // constanta
    private static int BUBBLE_IMAGE_WIDTH_NORMAL;
    /**
     * Static, yet assigned from dimension resources in the constructor, so each new adapter
     * overwrites them for every instance. setViewAttachPhoto always uses the normal width and
     * picks one of these heights, or the width again, from the image's aspect.
     */
    private static int BUBBLE_IMAGE_HEIGHT_PORTRAIT;
    private static int BUBBLE_IMAGE_HEIGHT_LANDSCAPE;

    // global variables
    private List<Profile> mItems;
    /**
     * Used for resources and intents, and cast to ProfileActivity in most click paths and in
     * goToComment, so it must be that activity for those paths to work.
     */
    private Context mContext;
    private UserPhotoLoader mUserPhotoLoader = null;
    private ThumbnailLoader mThumbnailLoader = null;
    private StickerResourceLoader mStickerResourceLoader = null;
    private ChatsBottomBarView mChatBar;
    private StickerAnimLoader mStickerLoader;
    /**
     * Both maps are keyed by comment id plus "" and read by setProgressMapping during bind. This
     * one holds a percentage. mProgressStateMap holds a state code: 1 keeps the comment unflagged,
     * any other value marks the upload as failed, and 3 also makes the entry be dropped.
     */
    private Map<String, Integer> mProgressMap = new HashMap<String, Integer>();
    private Map<String, Integer> mProgressStateMap = new HashMap<String, Integer>();
    /**
     * Loads the full text of a long comment by its sequence. When it is null, tapping read-more
     * only hides the link and the text stays collapsed.
     */
    private LongMessageWorker mLongMessageWorker;

    /**
     * ProfileAdapter Constructor
     * 
     * @param context
     *            activity context
     * @param items
     *            array object Profile data
     * @param thumbLoader
     *            Medialoader object for thumbnails loader
     * @param userPhotoLoader
     *            Bitmaploader for photo loader
     */
    public ProfileAdapter(Context context, List<Profile> items, ThumbnailLoader thumbLoader,
            UserPhotoLoader userPhotoLoader, LongMessageWorker longMsgWorker,
            StickerResourceLoader mStickerResourceLoader) {
        // The list is stored by reference, so items the caller adds or removes show up at the next
        // notify without passing a new list.
        mItems = items;
        mContext = context;
        mUserPhotoLoader = userPhotoLoader;
        mThumbnailLoader = thumbLoader;
        this.mStickerResourceLoader = mStickerResourceLoader;
        mLongMessageWorker = longMsgWorker;
        // getDimension returns pixels as a float; the int cast truncates, so 120.6 becomes 120.
        BUBBLE_IMAGE_WIDTH_NORMAL = (int) mContext.getResources().getDimension(
                R.dimen.bubble_thumbnail_dimen_normal);
        BUBBLE_IMAGE_HEIGHT_PORTRAIT = (int) mContext.getResources().getDimension(
                R.dimen.bubble_image_height_portrait);
        BUBBLE_IMAGE_HEIGHT_LANDSCAPE = (int) mContext.getResources().getDimension(
                R.dimen.bubble_image_height_lansdcape);
    }

    /**
     * Replaces both maps with the caller's own objects rather than copying them. Later puts and
     * removes by setUpdateProgress, setProgressMapping and handleClick therefore change the
     * caller's maps too. Nothing is redrawn here.
     */
    public void setProgress(Map<String, Integer> progress, Map<String, Integer> progressFail) {
        mProgressMap = progress;
        mProgressStateMap = progressFail;
    }

    /**
     * Method to update progress map and progress state maps
     */
    public void setUpdateProgress(String mChatMessageId, int progressUpdated,
            int progressStatusUploaded) {
        // Records the newest progress and state for one comment id without notifying. The caller
        // must refresh the row so that setProgressMapping reads the new values on the next bind.
        mProgressMap.put(mChatMessageId, progressUpdated);
        mProgressStateMap.put(mChatMessageId, progressStatusUploaded);
    }

    /**
     * Method to setting animation stickerLoader
     * 
     * @param stickerLoader
     */
    public void setAnimStickerLoader(StickerAnimLoader stickerLoader) {
        // Must be called before any sticker row binds, because the sticker branch of
        // onBindViewHolder calls mStickerLoader without a null check.
        this.mStickerLoader = stickerLoader;
    }

    @Override
    public int getItemViewType(int position) {
        int vt;
        // List type codes 2, 9, 10, 13, 14 and 15 are recognised. Any other code gets 0 from the
        // superclass, which both other adapter callbacks handle through their default branches as
        // a plain comment.
        switch (mItems.get(position).getListItemType()) {
        case 2:
            vt = VT_PERSONAL_STATUS;
            break;
        case 9:
            Comment comment = mItems.get(position).getComment();
            // The stored message type is used as an index into MessageType.values(), so a value
            // outside that range throws ArrayIndexOutOfBoundsException here.
            switch (CatfishRESTAPI.MessageType.values()[comment.getMessageType()]) {
            case LONGSTATUSCOMMENT:
                vt = VT_LONG_STATUS_COMMENT;
                break;
            case PROMOTECONTACT:
                vt = VT_PROMOTE_CONTACT;
                break;
            case SHARE_SLINK_AT_COMMENT:
                vt = VT_SHARE_SLINK_AT_COMMENT;
                break;
            case STIKER_MESSAGE_STATUS:
                vt = VT_STIKER_MESSAGE_STATUS;
                break;
            case BCASTVOICESTATUS:
                // A voice broadcast gets the playable layout only when the current user sent it or
                // its delivery status is BCASTRECEIVED. Otherwise it becomes VT_VOICE_FILE, a file
                // row with a download button. For example, a friend's voice note in any other
                // delivery status shows as a file row.
                boolean voicemine = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN())) {
                    voicemine = true;
                }
                if (voicemine || comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED
                        .ordinal()) {
                    vt = VT_BCAST_VOICE_STATUS;
                } else {
                    vt = VT_VOICE_FILE;
                }
                break;
            case BCASTIMAGESTATUS:
                // Same rule as for voice: own or received images get the picture layout, all
                // others the file row with the download button.
                boolean imagemine = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN())) {
                    imagemine = true;
                }

                if (imagemine || comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED
                        .ordinal()) {
                    vt = VT_BCAST_IMAGE_STATUS;
                } else {
                    vt = VT_IMAGE_FILE;
                }
                break;
            default:
                // Every other message type is shown as a quote when QuoteUtils recognises the
                // status text as one, and as a plain comment otherwise.
                if (QuoteUtils.isQuoteMessage(comment.getStatusComment()))
                    vt = VT_QUOTE;
                else
                    vt = VT_COMMENT;
                break;

            }
            break;
        case 10:
            vt = VT_NO_COMMENT;
            break;
        case 13:
            vt = VT_DUMMY;
            break;
        case 14:
            vt = VT_PERSONAL_STATUS_WITH_LINK;
            break;
        case 15:
            vt = VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE;
            break;
        default:
            vt = super.getItemViewType(position);
            break;
        }
        return vt;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        // Every case inflates without attaching, passing false, because RecyclerView attaches the
        // row itself. From KitKat the direction follows the locale. API 17 and 18 force left to
        // right. Older versions leave it untouched, since setLayoutDirection exists only from API
        // 17.
        switch (viewType) {
        case VT_BCAST_IMAGE_STATUS:
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_profile_attachpicture, parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderPicture(view);
            break;
        case VT_BCAST_VOICE_STATUS:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_voice,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderVoice(view);
            break;

        case VT_NO_COMMENT:
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_profile_viewcomment, parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderViewCmnt(view);
            break;
        case VT_PERSONAL_STATUS:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_status,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderStatus(view);
            break;
        case VT_COMMENT:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_comment,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderComment(view);
            break;
        case VT_LONG_STATUS_COMMENT:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_longmsg,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderLongComment(view);
            break;
        case VT_PROMOTE_CONTACT:
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_profile_promotecontact, parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderContact(view);
            break;
        case VT_SHARE_SLINK_AT_COMMENT:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_fizzlink,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderFizzlink(view);
            break;
        case VT_STIKER_MESSAGE_STATUS:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_sticker,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderSticker(view);
            break;
        case VT_QUOTE:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_quote,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderQuote(view);
            break;
        // Voice and image file rows share one layout and holder; bind picks the icon and the text
        // from the view type.
        case VT_VOICE_FILE:
        case VT_IMAGE_FILE:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_file,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderFile(view);
            break;
        case VT_DUMMY:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_dummy,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderBasic(view);
            break;
        case VT_PERSONAL_STATUS_WITH_LINK:
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_profile_status_with_link, parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderStatusWithLink(view);
            break;
        case VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE:
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_profile_status_with_link_no_image, parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderStatusWithLinkNoImage(view);
            break;
        // Receives 0 from getItemViewType's default and any other unknown type. It must stay a
        // ViewHolderComment, because the default branch of onBindViewHolder casts the holder to
        // that class.
        default:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_comment,
                    parent, false);
            if (Utils.hasKitKat()) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                if (Utils.hasJellyBeanMR1()) {
                    view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            vh = new ViewHolderComment(view);
            break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {

        Profile data = mItems.get(position);
        Comment comment;
        // May be null; the status card branches then leave likeStatus at 0, which hides the like
        // count.
        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        int likeStatus = 0;
        switch (vholder.getItemViewType()) {
        // Placed first, but a default label matches only when no case does, so this branch serves
        // VT_COMMENT and view type 0.
        default:
        	Log.d(TAG, "on comment");
            ViewHolderComment vhc = (ViewHolderComment) vholder;
            comment = data.getComment();

            setBasicView(comment, vhc.mCivPict, vhc.mTvName, vhc.mTvDate, vhc.mLikeContainer,
                    vhc.mTvSumLike, position);
            // setProgressMapping
            setProgressMapping(comment);

            vhc.mTvComment.setText(SmiledText.getSmiledText(mContext, comment.getStatusComment(),
                    vhc.mTvComment));
            CFLinkify.addLinks(vhc.mTvComment, CFLinkify.NIC | 7
                    | CFLinkify.USERNAME_AT);
            // The row's tag is its adapter position. ViewHolderComment.onClick unboxes it and
            // passes it to commentClickAction.
            vhc.getCommentView().setTag(position);
            break;
        case VT_NO_COMMENT:
            ViewHolderViewCmnt vvc = (ViewHolderViewCmnt) vholder;
            // The placeholder row shows a fixed string. Its tag is the first list item rather than
            // a position, and its click handler does nothing.
            vvc.mTvViewComment.setText(R.string.no_comment);
            vvc.getCommentView().setTag(mItems.get(0));
            break;
        case VT_PERSONAL_STATUS:
            ViewHolderStatus vhs = (ViewHolderStatus) vholder;
            User user = data.getUser();
            if (pref != null) {
                // The status card's like count comes from the stored preference, not from the
                // Profile item; the like icon comes from the user object in setIsMeLikeInStatus.
                likeStatus = pref.getInt("likestatus", 0);
            }
            setNameInStatus(vhs.mTvName, user);
            setNicNameInStatus(vhs.mTvNicName, user);
            setDateInStatus(vhs.mTvDate, user);
            setStatusInStatus(vhs.mTvStatus, user);
            setCommentCountInStatus(vhs.mTvSumComment, data);
            setLikeCountInStatus(vhs.mTvSumLike, likeStatus);
            setIsMeLikeInStatus(vhs.mIbLike, user);
            // setTagInStatus puts the User on the like button, which its onClick toggles, the
            // Profile on the row, and the position on the like count.
            setTagInStatus(position, vhs.mIbLike, vhs.mTvSumLike, vhs.getCommentView(), data);
            break;
        case VT_LONG_STATUS_COMMENT:
            ViewHolderLongComment vhlc = (ViewHolderLongComment) vholder;
            comment = data.getComment();

            setBasicView(comment, vhlc.mCivPict, vhlc.mTvName, vhlc.mTvDate, vhlc.mLikeContainer,
                    vhlc.mTvSumLike, position);

            // setProgressMapping
            setProgressMapping(comment);

            vhlc.mTvComment.setText(SmiledText.getSmiledText(mContext, comment.getStatusComment(),
                    vhlc.mTvComment));
            CFLinkify.addLinks(vhlc.mTvComment, CFLinkify.NIC | 7
                    | CFLinkify.USERNAME_AT);
            // Every bind collapses the text to 8 lines and shows read-more again. A recycled
            // holder that was expanded therefore starts collapsed, and
            // ViewHolderLongComment.onClick undoes both steps.
            vhlc.mTvComment.setMaxLines(8);
            vhlc.mTvReadMore.setVisibility(View.VISIBLE);
            vhlc.getCommentView().setTag(position);
            vhlc.mTvReadMore.setTag(position);
            break;
        case VT_PROMOTE_CONTACT:
            ViewHolderContact vhcc = (ViewHolderContact) vholder;
            comment = data.getComment();

            setBasicView(comment, vhcc.mCivPict, vhcc.mTvName, vhcc.mTvDate, vhcc.mLikeContainer,
                    vhcc.mTvSumLike, position);

            // setProgressMapping
            setProgressMapping(comment);

            // Repeats the like count logic of setBasicView with the same input, so the visible
            // result is the same.
            if (comment.getCountCommentLike() > 0) {
                vhcc.mLikeContainer.setVisibility(View.VISIBLE);
                vhcc.mTvSumLike.setText("" + comment.getCountCommentLike());
            } else
                vhcc.mLikeContainer.setVisibility(View.GONE);

            boolean isMine = false;
            if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                isMine = true;

            // The promoted contact is the first user decoded from the JSON held in the status
            // text. When the list is null or empty, UserId and UserName keep their initial values.
            List<User> listuser = AlbusUtils.getListUsersFromJSON(comment.getStatusComment());
            String UserId = "";
            String UserName = "";
            if (listuser != null) {
                if (listuser.size() > 0) {
                    UserId = listuser.get(0).getId();
                    UserName = listuser.get(0).getName();

                } else
                    Log.d(TAG, "Something wrong with contact JSON!");
            }
            // There are three cases. If the current user sent it, the text is the sent message
            // with the contact's friend photo. If the promoted contact is the current user, the
            // text is the promoted message with the user's own photo. Otherwise the text is the
            // received message and the photo comes from local storage, and the image view is
            // cleared when no bitmap comes back.
            if (isMine) {
                vhcc.mTvContactName.setText(UserName);
                vhcc.mTvContactMsg.setText(mContext.getResources().getString(
                        R.string.msg_attach_contact_sent));
                if (mUserPhotoLoader != null) {
                    mUserPhotoLoader.loadFriendPhoto(UserId, vhcc.mContactPict);
                }
            } else if (UserId.equals(CatfishService.getUserPIN())) {
                vhcc.mTvContactName.setText(UserName);
                vhcc.mTvContactMsg.setText(mContext.getResources().getString(
                        R.string.pool_msg_attach_me_promoted));
                if (mUserPhotoLoader != null) {
                    mUserPhotoLoader.loadUserPhoto(UserId, vhcc.mContactPict);
                }

            } else {
                vhcc.mTvContactName.setText(UserName);
                vhcc.mTvContactMsg.setText(mContext.getResources().getString(
                        R.string.msg_attach_contact_recv));
                // Passed to the photo storage as the requested height; the bitmap it returns is
                // set directly on the contact image.
                float height = 75;
                Bitmap bitmap = CatfishPhotoStorage.getPromotedProfilePhotoBitmapOnly(mContext,
                        UserId, height);
                if (null != bitmap) {
                    vhcc.mContactPict.setImageBitmap(bitmap);
                } else {
                    vhcc.mContactPict.setImageDrawable(null);
                }
            }
            vhcc.getCommentView().setTag(position);
            vhcc.mLlContactContainer.setTag(position);
            break;
        case VT_BCAST_VOICE_STATUS:
            ViewHolderVoice vhbvc = (ViewHolderVoice) vholder;
            comment = data.getComment();

            setBasicView(comment, vhbvc.mCivPict, vhbvc.mTvName, vhbvc.mTvDate, vhbvc.mLikeContainer,
                    vhbvc.mTvSumLike, position);

            // setProgressMapping
            setProgressMapping(comment);

            if (comment.getCountCommentLike() > 0) {
                vhbvc.mLikeContainer.setVisibility(View.VISIBLE);
                vhbvc.mTvSumLike.setText("" + comment.getCountCommentLike());
            } else
                vhbvc.mLikeContainer.setVisibility(View.GONE);
            // The voice container is forced visible on every bind.
            vhbvc.mRlVoiceContainer.setVisibility(View.VISIBLE);
            boolean imine = false;
            if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                imine = true;

            // getItemViewType gives this view type only to own or BCASTRECEIVED voice comments, so
            // one of these two identical branches always runs. Each one reads the duration from
            // the local file and resets the play icon and seek bar left over from earlier playback
            // on this recycled holder.
            if (imine) {
                String filePath = comment.getVoiceFilePath();
                vhbvc.mTvDuration.setText(AlbusAudioPlayer.getDurationFromAudioFile(mContext,
                        filePath));
                vhbvc.mIbPlayControl.setImageResource(R.drawable.ic_play_dark);
                vhbvc.mSeekBar.setProgress(0);
            } else if (comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED
                    .ordinal()) {
                String filePath = comment.getVoiceFilePath();
                vhbvc.mTvDuration.setText(AlbusAudioPlayer.getDurationFromAudioFile(mContext,
                        filePath));
                vhbvc.mIbPlayControl.setImageResource(R.drawable.ic_play_dark);
                vhbvc.mSeekBar.setProgress(0);
            }
            vhbvc.getCommentView().setTag(position);
            vhbvc.mIbPlayControl.setTag(position);
            break;
        case VT_BCAST_IMAGE_STATUS:
            ViewHolderPicture vhbic = (ViewHolderPicture) vholder;
            comment = data.getComment();

            setBasicView(comment, vhbic.mCivPict, vhbic.mTvName, vhbic.mTvDate, vhbic.mLikeContainer,
                    vhbic.mTvSumLike, position);

            // setProgressMapping
            setProgressMapping(comment);

            // The same thumbnail path is used twice: setViewAttachPhoto reads the image bounds
            // from it to size the view, then the thumbnail loader draws the image.
            String uriPath = comment.getImageThumbURI();

            boolean mine = false;
            if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                mine = true;

            if (mine) {
                // Sizing runs before the load so that the layout params are set before the image
                // arrives.
                setViewAttachPhoto(uriPath, vhbic.mIvThumbPic);
                if (mThumbnailLoader != null) {
                    mThumbnailLoader.loadImage(uriPath, vhbic.mIvThumbPic);
                }
                String msgText = comment.getStatusComment();
                // An empty caption hides the caption view. getStatusComment must not return null
                // here, since isEmpty is called on it.
                if (msgText.isEmpty()) {
                    vhbic.mTvComment.setVisibility(View.GONE);
                } else {
                    vhbic.mTvComment.setVisibility(View.VISIBLE);
                    vhbic.mTvComment.setText(SmiledText.getSmiledText(mContext, msgText,
                            vhbic.mTvComment));
                    CFLinkify.addLinks(vhbic.mTvComment, CFLinkify.NIC | 7
                            | CFLinkify.USERNAME_AT);
                }
            } else if (comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED
                    .ordinal()) {
                setViewAttachPhoto(uriPath, vhbic.mIvThumbPic);
                if (mThumbnailLoader != null) {
                    mThumbnailLoader.loadImage(uriPath, vhbic.mIvThumbPic);
                }
                String msgText = comment.getStatusComment();
                if (msgText.isEmpty()) {
                    vhbic.mTvComment.setVisibility(View.GONE);
                } else {
                    vhbic.mTvComment.setVisibility(View.VISIBLE);
                    vhbic.mTvComment.setText(SmiledText.getSmiledText(mContext, msgText,
                            vhbic.mTvComment));
                    CFLinkify.addLinks(vhbic.mTvComment, CFLinkify.NIC | 7
                            | CFLinkify.USERNAME_AT);
                }
            }

            // The thumbnail is tagged with the Comment itself, not a position, because
            // ViewHolderPicture.onClick casts this tag to Comment to find the image file.
            vhbic.mIvThumbPic.setTag(comment);
            vhbic.getCommentView().setTag(position);

            break;

        case VT_VOICE_FILE:
        case VT_IMAGE_FILE:
            ViewHolderFile vhf = (ViewHolderFile) vholder;
            comment = data.getComment();

            setBasicView(comment, vhf.mCivPict, vhf.mTvName, vhf.mTvDate, vhf.mLikeContainer,
                    vhf.mTvSumLike, position);
            // setProgressMapping
            setProgressMapping(comment);

            if (comment.getCountCommentLike() > 0) {
                vhf.mLikeContainer.setVisibility(View.VISIBLE);
                vhf.mTvSumLike.setText("" + comment.getCountCommentLike());
            } else
                vhf.mLikeContainer.setVisibility(View.GONE);

            vhf.mIvThumbFile.setImageResource(getAttachFileIcon(vholder.getItemViewType()));

            // progressUploaded was just set from the maps by setProgressMapping. For example,
            // after handleClick stores 1, the row shows an indeterminate bar and "downloading 0%".
            // A later update of 40 gives a bar at 40 with "downloading 40%". Zero or less shows
            // the download icon and the received text.
            int progressUpdate = comment.getProgressUploaded();
            if (progressUpdate <= 0) {
                vhf.mProgressBar.setVisibility(View.GONE);
                vhf.mIvDownload.setVisibility(View.VISIBLE);
                vhf.mTvFileName.setText(getAttachFileMsg(vholder.getItemViewType()));
            } else if (progressUpdate == 1) {
                vhf.mProgressBar.setVisibility(View.VISIBLE);
                vhf.mProgressBar.setIndeterminate(true);
                vhf.mIvDownload.setVisibility(View.GONE);
                vhf.mTvFileName
                        .setText(mContext.getString(R.string.downloading) + " 0%");
            } else if (progressUpdate <= 100 && progressUpdate > 1) {
                vhf.mProgressBar.setVisibility(View.VISIBLE);
                vhf.mProgressBar.setProgress(progressUpdate);
                vhf.mProgressBar.setIndeterminate(false);
                vhf.mIvDownload.setVisibility(View.GONE);
                vhf.mTvFileName.setText(mContext.getString(R.string.downloading) + " "
                        + progressUpdate + "%");
            }

            vhf.getCommentView().setTag(position);
            // The container and the download icon carry the position that ViewHolderFile.onClick
            // reads to find the comment.
            vhf.mLlAttachContainer.setTag(position);
            vhf.mIvDownload.setTag(position);
            break;
        case VT_SHARE_SLINK_AT_COMMENT:

            ViewHolderFizzlink vfz = (ViewHolderFizzlink) vholder;
            comment = data.getComment();

            setBasicView(comment, vfz.mCivPict, vfz.mTvName, vfz.mTvDate, vfz.mLikeContainer,
                    vfz.mTvSumLike, position);
            // setProgressMapping
            setProgressMapping(comment);

            vfz.mTvComment.setVisibility(View.VISIBLE);
            // When the status JSON has no "slink" value, the upload placeholder text is shown.
            // Otherwise the message is shown, or the text view is hidden when the message is null
            // or empty.
            if (AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "slink") == null) {
                vfz.mTvComment.setText(mContext.getResources().getString(com.bradera.R.string.upload_fizzlink));
            } else {
                String msg = AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "message");
                if (msg == null || msg.compareTo("") == 0)
                    vfz.mTvComment.setVisibility(View.GONE);
                else
                    vfz.mTvComment.setText(AlbusUtils.getSlinkFromJson(comment.getStatusComment(),
                            "message"));
            }
            vfz.mTvFizzTitle.setText(AlbusUtils.getSlinkFromJson(comment.getStatusComment(),
                    "filename"));
            // The description is the "filesize" value followed by a fixed " - Fizzlink" suffix.
            vfz.mTvFizzDesc.setText(AlbusUtils.getSlinkFromJson(comment.getStatusComment(),
                    "filesize") + " - Fizzlink");

            String filePath = AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "filepath");
            // The file icon is chosen from the file path's type and is only set when the path is
            // non-empty.
            if (filePath != null && !filePath.equals("")) {
                // load thumbnail
                vfz.mIvFizzIcon.setImageResource(AlbusUtils.getIconFileThumb(filePath));
            }
            vfz.getCommentView().setTag(position);
            vfz.mLlFizzContainer.setTag(position);
            break;

        case VT_STIKER_MESSAGE_STATUS:

            ViewHolderSticker vhsc = (ViewHolderSticker) vholder;
            comment = data.getComment();

            setBasicView(comment, vhsc.mCivPict, vhsc.mTvName, vhsc.mTvDate, vhsc.mLikeContainer,
                    vhsc.mTvSumLike, position);
            // setProgressMapping
            setProgressMapping(comment);

            // The sticker id and keyword are read from the status JSON; getStringFromJson returns
            // null for a missing key or unparsable text.
            String code = getStringFromJson(comment.getStatusComment(), "stickerId");
            String keyWord = getStringFromJson(comment.getStatusComment(), "message");
            boolean isPlay = true;
            // A stored flag of 1 turns autoplay off; any other value lets the sticker play.
            if (comment.getStickerAutoPlayed() == 1) {
                isPlay = false;
            }
            int width = comment.getStickerWidth();
            int height = comment.getStickerHeight();

            try {
                // The loader key joins the sticker id and the comment sequence with a colon; id 12
                // with sequence 500 gives "12:500". If the load throws NumberFormatException, it
                // is tried once more with width and height 0.
                mStickerLoader.loadAnimation(code + ":" + comment.getSequence(), vhsc.mIvSticker,
                        isPlay, width, height);
            } catch (NumberFormatException nfe) {
                mStickerLoader.loadAnimation(code + ":" + comment.getSequence(), vhsc.mIvSticker,
                        isPlay, 0, 0);
            }
            vhsc.mTvComment.setText(SmiledText.getSmiledText(mContext, keyWord, vhsc.mTvComment));
            vhsc.getCommentView().setTag(position);

            break;

        case VT_QUOTE:
            ViewHolderQuote vhq = (ViewHolderQuote) vholder;
            comment = data.getComment();

            setBasicView(comment, vhq.mCivPict, vhq.mTvName, vhq.mTvDate, vhq.mLikeContainer,
                    vhq.mTvSumLike, position);
            // setProgressMapping
            setProgressMapping(comment);

            // Decodes the quote JSON from the status text. When decoding yields null, only the
            // quoted text is cleared.
            Quote objQuote = QuoteUtils.quoteJSONStringDecoder(comment.getStatusComment());

            if (objQuote != null) {
                vhq.mTvQuoteName.setText(SmiledText.getSmiledText(mContext,
                        objQuote.getSenderName(), vhq.mTvQuoteName));

                // The quoted message is wrapped in double quote characters before smileys are
                // applied.
                vhq.mTvQuoteText.setText(SmiledText.getSmiledText(mContext, '"'
                        + objQuote.getQuoteMessage() + '"', vhq.mTvQuoteText));
                CFLinkify.addLinks(vhq.mTvQuoteText, CFLinkify.NIC
                        | 7 | CFLinkify.USERNAME_AT);

                vhq.mTvComment.setText(SmiledText.getSmiledText(mContext,
                        objQuote.getMyMessage(), vhq.mTvComment));
                CFLinkify.addLinks(vhq.mTvComment, CFLinkify.NIC
                        | 7 | CFLinkify.USERNAME_AT);
            } else {
                vhq.mTvQuoteText.setText("");
            }
            vhq.getCommentView().setTag(position);
            break;
        // Placeholder rows carry no data, so nothing is bound.
        case VT_DUMMY:
            break;
        case VT_PERSONAL_STATUS_WITH_LINK:
            ViewHolderStatusWithLink vhWithLink = (ViewHolderStatusWithLink) vholder;
            user = data.getUser();
            // Link preview rows need a non-null LinkPreview, since its thumbnail URI and text
            // fields are read without checks.
            LinkPreview objLinkPreview  = mItems.get(position).getLinkPreview();
            if (pref != null) {
                likeStatus = pref.getInt("likestatus", 0);
            }
            setNameInStatus(vhWithLink.mTvName, user);
            setNicNameInStatus(vhWithLink.mTvNicName, user);
            setDateInStatus(vhWithLink.mTvDate, user);
            setStatusInStatus(vhWithLink.mTvStatus, user);
            setCommentCountInStatus(vhWithLink.mTvSumComment, data);
            setLikeCountInStatus(vhWithLink.mTvSumLike, likeStatus);
            setIsMeLikeInStatus(vhWithLink.mIbLike, user);
            setLinkPreviewImageInStatus(vhWithLink.mIvLinkPreview, objLinkPreview.getLinkThumbURI());
            setLinkPreviewContentInStatus(vhWithLink.mTvLinkPreviewTitle,
                    vhWithLink.mTvLinkPreviewDescription,vhWithLink.mTvLinkPreviewURL, objLinkPreview);
            setTagInStatus(position, vhWithLink.mIbLike, vhWithLink.mTvSumLike, vhWithLink.getCommentView(), data);
            break;
        case VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE:
            ViewHolderStatusWithLinkNoImage vhNoLink = (ViewHolderStatusWithLinkNoImage) vholder;
            user = data.getUser();
            // Same steps as the link row above, without the preview image.
            LinkPreview objNoImageLinkPreview  = mItems.get(position).getLinkPreview();
            if (pref != null) {
                likeStatus = pref.getInt("likestatus", 0);
            }
            setNameInStatus(vhNoLink.mTvName, user);
            setNicNameInStatus(vhNoLink.mTvNicName, user);
            setDateInStatus(vhNoLink.mTvDate, user);
            setStatusInStatus(vhNoLink.mTvStatus, user);
            setCommentCountInStatus(vhNoLink.mTvSumComment, data);
            setLikeCountInStatus(vhNoLink.mTvSumLike, likeStatus);
            setIsMeLikeInStatus(vhNoLink.mIbLike, user);
            setLinkPreviewContentInStatus(vhNoLink.mTvLinkPreviewTitle,
                    vhNoLink.mTvLinkPreviewDescription,vhNoLink.mTvLinkPreviewURL, objNoImageLinkPreview);
            setTagInStatus(position, vhNoLink.mIbLike, vhNoLink.mTvSumLike, vhNoLink.getCommentView(), data);
            break;
        }
    }

    /**
     * Returns 0 for any type other than the two file types; it is called only from the file row
     * branch.
     */
    private int getAttachFileIcon(int viewType) {
        int attachFileIcon = 0;
        switch (viewType) {
        case VT_VOICE_FILE:
            attachFileIcon = R.drawable.ic_voice_dark;
            break;
        case VT_IMAGE_FILE:
            attachFileIcon = R.drawable.ic_photo_dark;
            break;
        default:
            break;
        }
        return attachFileIcon;
    }

    /**
     * Returns null for any type other than the two file types. The image text comes from the
     * library's resources, the voice text from the app's.
     */
    private String getAttachFileMsg(int viewType) {
        String attachFileMsg = null;
        switch (viewType) {
        case VT_VOICE_FILE:
            attachFileMsg = mContext.getString(R.string.voice_received);
            break;
        case VT_IMAGE_FILE:
            attachFileMsg = mContext.getString(com.bradera.R.string.image_received);
            break;
        default:
            break;
        }
        return attachFileMsg;
    }

    /**
     * set Chat Bar from Button Comment
     * 
     * @param view
     */
    public void setChatBar(ChatsBottomBarView view) {
        mChatBar = view;
    }

    /**
     * Copies map state into the Comment before a row is drawn. progressStatus stays 0 when the
     * comment has no state entry, so only a stored 3 triggers the removal below.
     */
    private void setProgressMapping(Comment comment) {
        int progressStatus = 0;
        // Any stored state other than 1 flags the comment as failed. For example, 2 sets the flag
        // and 1 clears it.
        if (mProgressStateMap.containsKey(comment.getId() + "")) {
            progressStatus = mProgressStateMap
                    .get(comment.getId() + "");
            comment
                    .setIsUploadFailed(progressStatus != 1);
        }
        if (mProgressMap.containsKey(comment.getId() + "")) {
            Integer progressUpdated = mProgressMap.get(comment
                    .getId() + "");
            // For example, progress 45 with state 1 sets progressUploaded to 45, and progress 0
            // leaves it unchanged. Progress 120, or state 3, removes both entries and resets
            // progress to 0, so later binds no longer see this comment in the maps.
            if (progressUpdated <= 100
                    && progressStatus != 3) {
                if (progressUpdated > 0) {
                    comment.setProgressUploaded(progressUpdated);
                }
            } else {
                mProgressMap.remove(comment.getId()
                        + "");
                mProgressStateMap.remove(comment
                        .getId() + "");
                comment.setProgressUploaded(0);
            }
            Log.d(TAG,"progresss : " + comment.getId() + ", progresss : " +
                    progressUpdated);
        }
    }

    /**
     * set basic info on comment view
     * 
     * @param comment
     *            object where item data saved
     * @param iv
     * @param name
     * @param date
     */
    private void setBasicView(Comment comment, ImageView iv, TextView name, TextView date,
            LinearLayout llComment, TextView tvSumLike, int positionView) {
        // The sender must not be null. The name gets smiley spans, and the date helper is given
        // the comment's sequence value.
        name.setText(SmiledText.getSmiledText(mContext, comment.getSender().getName(), name));
        date.setText(AlbusUtils.getLastTimeActivities(comment.getSequence(), mContext));

        // The like counter row appears only for a positive count. For example, 3 shows "3" and 0
        // hides the container.
        if (comment.getCountCommentLike() > 0) {
            llComment.setVisibility(View.VISIBLE);
            tvSumLike.setText("" + comment.getCountCommentLike());
        } else
            llComment.setVisibility(View.GONE);

        // The photo loads only when a loader was supplied: the user's own photo for their
        // comments, a friend photo for others.
        if (mUserPhotoLoader != null) {
            final User sender = comment.getSender();
            Log.d(TAG, "sender:" + sender);
            if (sender.getId().equals(CatfishService.getUserPIN())) {
                Log.d(TAG, "my senderid:" + sender.getId());
                mUserPhotoLoader.loadUserPhoto(sender.getId(), iv);
            } else {
                Log.d(TAG, "senderid:" + sender.getId());
                mUserPhotoLoader.loadFriendPhoto(sender.getId(), iv);
            }
        }
        // The avatar is tagged with the position, but its click handler reads getLayoutPosition
        // instead.
        iv.setTag(positionView);
    }

    private void setViewAttachPhoto(String filePath, ImageView ivThumbPic) {
        String pathImage;
        if (filePath.contains("file://") == false) {
            pathImage = filePath;
        } else {
            pathImage = filePath.replace("file://", "");
        }
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes only the bounds, so no pixel memory is used just to measure the image.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImage, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // For example, 1600x900 gets the landscape height, 900x1600 the portrait height, and a
        // square gets the normal width both ways. When the file cannot be decoded, BitmapFactory
        // sets both sizes to -1, which lands in the square case.
        if (photoW > photoH) {
            ivThumbPic.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL,
                    BUBBLE_IMAGE_HEIGHT_LANDSCAPE));
        } else if (photoW < photoH) {
            ivThumbPic.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL,
                    BUBBLE_IMAGE_HEIGHT_PORTRAIT));

        } else if (photoW == photoH) {
            ivThumbPic.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL,
                    BUBBLE_IMAGE_WIDTH_NORMAL));
        }
    }

    @Override
    public int getItemCount() {
        // The count covers every item: the status card, the comment rows and any placeholder rows.
        return mItems.size();
    }

    /**
     * Returns the value stored under the given key, or null when the text is not a JSON object or
     * the key is missing. Any exception is caught and logged, so callers must handle null.
     */
    public String getStringFromJson(String isi, String what) {
        JSONObject jsonSlink;
        String data = null;
        try {
            jsonSlink = new JSONObject(isi);
            if (jsonSlink.has(what)) {
                data = jsonSlink.getString(what);
                Log.e(TAG, "data:@" + what + "@ datae:" + data);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }

        return data;
    }

    /**
     * mContext must be a ProfileActivity, and preferences must be non-null here. The request code
     * RC_COMMENT and the extra keys must match what that activity reads back.
     */
    private void goToComment(Profile profile, boolean addComment, boolean fromBtnComment) {
        Log.d(TAG, "on go to comment");
        // The sequence and like count are read from preferences, while the name, status, date and
        // like flag come from the profile's user. The id extra is always the current user's PIN.
        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        Intent intentComment = new Intent(mContext, CommentActivity.class);
        if (addComment) {
            intentComment.putExtra("page", 31);
        }
        User profileUser = profile.getUser();
        intentComment.putExtra("name", profileUser.getName());
        intentComment.putExtra("status", profileUser.getStatus());
        intentComment.putExtra("date", profileUser.getStatusdate());
        intentComment.putExtra("id", CatfishService.getUserPIN());
        intentComment.putExtra("status_seq", pref.getLong("userstatus_seq", 0L));
        intentComment.putExtra("status_like", pref.getInt("likestatus", 0));
        intentComment.putExtra("me_like_status", profileUser.isMeLikeThisStatus());
        intentComment.putExtra("if_fbtn", fromBtnComment);
        ((ProfileActivity) mContext).startActivityForResult(intentComment, AlbusModelObject.RC_COMMENT);
    }

    /**
     * Base holder for comment rows: it finds the avatar, name, date and like views shared by the
     * comment layouts. Its own click handler does nothing; subclasses override it.
     */
    private class ViewHolderBasic extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View mView;
        public TextView mTvName;
        public TextView mTvDate;
        public TextView mTvSumLike;
        public CircleImageView mCivPict;
        public LinearLayout mLikeContainer;

        public View getCommentView() {
            return mView;
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Every comment layout must contain these ids, because the avatar click listener is set
         * without checking that the avatar view exists.
         */
        public void initializeBasicView(View itemView) {
            mView = itemView;
            mCivPict = (CircleImageView) itemView.findViewById(R.id.riv_img);
            mTvName = (TextView) itemView.findViewById(R.id.tv_commentator);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date_comment);
            mTvSumLike = (TextView) itemView.findViewById(R.id.tv_sum_like_comment);
            mLikeContainer = (LinearLayout) itemView.findViewById(R.id.ll_like_container_comm);

            mCivPict.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not from the bound tag. The
                    // activity's profile check runs only for comments by other users, not for the
                    // current user's own.
                    int pos = getLayoutPosition();
                    Profile dataProfile = mItems.get(pos);
                    Comment dataComment = dataProfile.getComment();
                    User dataUser = null;
                    if (dataComment != null) {
                        dataUser = dataComment.getSender();
                    }
                    if (dataUser != null && !dataUser.getId().equals(CatfishService.getUserPIN())) {
                        ((ProfileActivity)mContext).checkIsProfileAvailable(dataUser);
                    }
                }
            });
        }

        public ViewHolderBasic(View itemView) {
            super(itemView);
            initializeBasicView(itemView);
        }

        /**
         * The position comes from the row's Integer tag set at bind. The activity receives the
         * comment and that position to handle the like check.
         */
        public void commentClickAction(int position) {

            Profile dataProfile = mItems.get(position);
            Comment dataComment = dataProfile.getComment();
            ((ProfileActivity) mContext).commentClickLikeCheck(dataComment, position);
        }
    }

    public class ViewHolderContact extends ViewHolderBasic {

        public CircleImageView mContactPict;
        public TextView mTvContactName;
        public TextView mTvContactMsg;
        public LinearLayout mLlContactContainer;

        public ViewHolderContact(View itemView) {
            super(itemView);
            // Repeats the lookups the base constructor already did, then finds the contact views
            // and listens on the row and on the contact box.
            initializeBasicView(itemView);

            mContactPict = (CircleImageView) itemView.findViewById(R.id.riv_attach_contact_single);
            mTvContactName = (TextView) itemView.findViewById(R.id.tv_attached_contact_name);
            mTvContactMsg = (TextView) itemView.findViewById(R.id.tv_attached_contact_msg);
            mLlContactContainer = (LinearLayout) itemView.findViewById(R.id.ll_attach);

            itemView.setOnClickListener(this);
            mLlContactContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The ll_attach click rebuilds the contact list from the status JSON and hands its
            // first user to the activity, and does nothing when the list is empty. Other clicks read the
            // Integer position tag set at bind time.
            switch (v.getId()) {
            case R.id.ll_attach:
                int pos = getLayoutPosition();
                Profile dataProfile = mItems.get(pos);
                Comment dataComment = dataProfile.getComment();

                List<User> listuser = AlbusUtils
                        .getListUsersFromJSON(dataComment.getStatusComment());
                if (listuser != null && listuser.size() > 0) {
                    ((ProfileActivity) mContext).commentPromoteHandle(listuser.get(0));
                }
                break;
            default:
                commentClickAction((int) v.getTag());
                break;
            }
        }
    }

    public class ViewHolderPicture extends ViewHolderBasic {

        public TextView mTvComment;
        public ImageView mIvThumbPic;

        public ViewHolderPicture(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            mIvThumbPic = (ImageView) itemView.findViewById(R.id.iv_thumb_attach_pic);

            itemView.setOnClickListener(this);
            mIvThumbPic.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_thumb_attach_pic:
                // The tag is the Comment set at bind, and its local image path is opened through
                // handleFileComment.
                Comment comment = (Comment) v.getTag();
                handleFileComment(comment, comment.getImageFilePath());
                break;
            default:
                commentClickAction((int) v.getTag());
                break;
            }
        }
    }

    public class ViewHolderQuote extends ViewHolderBasic {

        public TextView mTvComment;
        public TextView mTvQuoteName;
        public TextView mTvQuoteText;

        public ViewHolderQuote(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            mTvQuoteName = (TextView) itemView.findViewById(R.id.tv_quote_name);
            mTvQuoteText = (TextView) itemView.findViewById(R.id.tv_quote);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            commentClickAction((int) v.getTag());
        }
    }

    public class ViewHolderFile extends ViewHolderBasic {

        public TextView mTvFileName;
        public ImageView mIvThumbFile;
        public ImageView mIvDownload;
        public ProgressBar mProgressBar;
        public LinearLayout mLlAttachContainer;

        public ViewHolderFile(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvFileName = (TextView) itemView.findViewById(R.id.tv_file_attach_name);
            mIvThumbFile = (ImageView) itemView.findViewById(R.id.iv_thumb_attach_file);
            mIvDownload = (ImageView) itemView.findViewById(R.id.iv_attach_file_download);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_attach_file);
            mLlAttachContainer = (LinearLayout) itemView.findViewById(R.id.ll_attach);

            itemView.setOnClickListener(this);
            mLlAttachContainer.setOnClickListener(this);
            mIvDownload.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.ll_attach:
            case R.id.iv_attach_file_download:
                // Reads the position tag set at bind. handleClick then either opens the local file
                // or starts a download, depending on delivery status.
                int pos = (int) v.getTag();
                Profile dataProfile = mItems.get(pos);
                Comment dataComment = dataProfile.getComment();
                ProfileAdapter.this.handleClick(dataComment);
                break;
            default:
                commentClickAction((int) v.getTag());
                break;
            }
        }

    }

    public class ViewHolderVoice extends ViewHolderBasic {

        public TextView mTvDuration;
        public SeekBar mSeekBar;
        public ImageButton mIbPlayControl;
        public RelativeLayout mRlVoiceContainer;
        /**
         * One player per holder, created on the first play tap and reused for later taps on the
         * same holder.
         */
        private AlbusAudioPlayer mAudioPlayer;

        public ViewHolderVoice(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvDuration = (TextView) itemView.findViewById(R.id.tv_durations);
            mRlVoiceContainer = (RelativeLayout) itemView.findViewById(R.id.rl_attach_voice);
            mIbPlayControl = (ImageButton) itemView.findViewById(R.id.ib_play);
            mSeekBar = (SeekBar) itemView.findViewById(R.id.sb_playback);

            itemView.setOnClickListener(this);
            mRlVoiceContainer.setOnClickListener(this);
            mIbPlayControl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            case R.id.rl_attach_voice:
                break;
            case R.id.ib_play:
                int pos = getLayoutPosition();
                Profile dataProfile = mItems.get(pos);
                Comment comment = dataProfile.getComment();

                // Play
                if (mAudioPlayer == null)
                    mAudioPlayer = new AlbusAudioPlayer();
                Log.d(TAG, "Voice path:" + comment.getVoiceFilePath());
                // The listener is replaced on every tap. Each callback posts its UI work through
                // the player's duration handler instead of touching views directly.
                mAudioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {
                    @Override
                    public void onAudioStoped(final int finalPosition, final int currentPosition) {
                        mAudioPlayer.getDurationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // When playback stops, a full rebind resets the play icon, the
                                // seek bar and the duration through the voice branch of
                                // onBindViewHolder.
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onAudioPaused(int currentPosition) {
                        Log.d(TAG, "onAudioPaused:" + currentPosition);
                    }

                    @Override
                    public void onAudioPlaying(final int finalPosition, final int currentPosition) {
                        // Update
                        mAudioPlayer.getDurationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mSeekBar.setProgress(currentPosition);
                                // The remaining time is the total minus the current position; for
                                // example, 30000 minus 12000 shows 18000 ms formatted by
                                // milliSecondsToTimer.
                                long sisa = finalPosition - currentPosition;
                                mTvDuration.setText(AlbusUtils.milliSecondsToTimer(sisa));
                            }
                        });

                    }

                    @Override
                    public void onAudioFinished(final int finalPosition) {
                        // Update
                        mAudioPlayer.getDurationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onAudioPrepared(final int finalPosition) {
                        // Update
                        mAudioPlayer.getDurationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Once prepared, the button shows the stop icon and the seek bar's
                                // range is set to the total duration.
                                mIbPlayControl.setImageResource(R.drawable.ic_stop_dark);
                                mSeekBar.setMax(finalPosition);
                            }
                        });

                    }
                });
                // A tap while playing always stops. Playback then restarts only if the tapped
                // comment's sequence differs from the last one played, so tapping the same row
                // acts as a toggle. When nothing plays, the tapped comment starts.
                if (mAudioPlayer.getPlaying()) {
                    mAudioPlayer.Stop();
                    if (mAudioPlayer.getLastPlayedID() != comment.getSequence()) {
                        mAudioPlayer.setLastPlayedID(comment.getSequence());
                        mAudioPlayer.setDataSouce(comment.getVoiceFilePath());
                        mAudioPlayer.Play();

                    }
                } else {
                    mAudioPlayer.setLastPlayedID(comment.getSequence());
                    mAudioPlayer.setDataSouce(comment.getVoiceFilePath());
                    mAudioPlayer.Play();
                }
                break;
            default:
                commentClickAction((int) v.getTag());
                break;
            }
        }

    }

    public class ViewHolderLongComment extends ViewHolderBasic {

        public TextView mTvComment;
        public TextView mTvReadMore;

        public ViewHolderLongComment(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            mTvReadMore = (TextView) itemView.findViewById(R.id.tv_read_more);

            itemView.setOnClickListener(this);
            mTvReadMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "on llComment clicked");
            switch (v.getId()) {
            case R.id.tv_read_more:
                // Hides the link and asks the worker to fill the text view with the full message,
                // keyed by the sequence as a string. Then it lifts the line limit that bind set to
                // 8.
                int pos = getLayoutPosition();
                Profile dataProfile = mItems.get(pos);
                Comment comment = dataProfile.getComment();
                mTvReadMore.setVisibility(View.GONE);
                if (mLongMessageWorker != null) {
                    mLongMessageWorker.loadMessage(String.valueOf(comment.getSequence()),
                            mTvComment, true);
                    mTvComment.setMaxLines(Integer.MAX_VALUE);
                }
                break;
            default:
                commentClickAction((int) v.getTag());
                break;
            }
        }
    }

    /**
     * Holder for the status card; it does not extend ViewHolderBasic. The row, the like and
     * comment buttons, the name and the like count share one click handler, and a row click falls
     * to the empty default case.
     */
    public class ViewHolderStatus extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private View mView;
        public TextView mTvName;
        public TextView mTvNicName;
        public TextView mTvDate;
        public TextView mTvStatus;
        public TextView mTvSumComment;
        public TextView mTvSumLike;
        public ImageButton mIbLike;
        public ImageButton mIbComment;

        public ViewHolderStatus(View itemView) {
            super(itemView);
            mView = itemView;
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mTvNicName = (TextView) itemView.findViewById(R.id.tv_nic_name);
            mTvSumComment = (TextView) itemView.findViewById(R.id.tv_sum_comment);
            mTvSumLike = (TextView) itemView.findViewById(R.id.tv_sum_like);
            mTvName = (TextView) itemView.findViewById(R.id.tv_profile_name);
            mIbLike = (ImageButton) itemView.findViewById(R.id.ib_like);
            mIbComment = (ImageButton) itemView.findViewById(R.id.ib_comment);
            itemView.setOnClickListener(this);
            mIbLike.setOnClickListener(this);
            mIbComment.setOnClickListener(this);
            mTvName.setOnClickListener(this);
            mTvSumLike.setOnClickListener(this);
        }

        public View getCommentView() {
            return mView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_sum_like:
                // Opens the list of likers for the current status, page 32, using the stored
                // status sequence. Preferences must not be null here.
                Intent intent = new Intent(mContext, MenuActivity.class);
                CatfishPreferences pref = null;
                pref = CatfishService.getCatfishPreferences();
                intent.putExtra("page", 32);
                intent.putExtra("status_seq", pref.getLong("userstatus_seq", 0));
                intent.putExtra("id", CatfishService.getUserPIN());
                ((ProfileActivity) mContext).startActivityForResult(intent, AlbusModelObject.RC_WHO_LIKE_THIS_STATUS);
                break;
            case R.id.tv_profile_name:
                // Opens the page for editing the user's name, page 20, and waits for its result.
                intent = new Intent(mContext, CustomActionBarPageActivity.class);
                intent.putExtra("page", 20);
                ((ProfileActivity) mContext).startActivityForResult(intent, AlbusModelObject.RC_EDIT_NAME);
                break;
            case R.id.ib_like:
                // The tag is the User set by setTagInStatus. A stored 1 means liked. The tap flips
                // the value to -1 or 1 and redraws the icon at once, then asks the activity to
                // send the change; the count, which comes from preferences, is not touched here.
                User dataUser = (User) v.getTag();
                if (dataUser.isMeLikeThisStatus() == 1) {
                    dataUser.setMeLikeThisStatus(-1);
                    ProfileAdapter.this.notifyDataSetChanged();
                    ((ProfileActivity) mContext).sendLike(-1);
                } else {
                    dataUser.setMeLikeThisStatus(1);
                    ProfileAdapter.this.notifyDataSetChanged();
                    ((ProfileActivity) mContext).sendLike(1);
                }
                break;
            case R.id.ib_comment:
                ((ProfileActivity) mContext).showChatBarFromBtnComment();
                break;
            default:
                break;
            }
        }
    }

    public class ViewHolderFizzlink extends ViewHolderBasic {

        public TextView mTvComment;
        public TextView mTvFizzTitle;
        public TextView mTvFizzDesc;
        public ImageView mIvFizzIcon;
        public LinearLayout mLlFizzContainer;

        public ViewHolderFizzlink(View itemView) {
            super(itemView);
            initializeBasicView(itemView);
            mTvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            mTvFizzTitle = (TextView) itemView.findViewById(R.id.tv_fizz_title);
            mTvFizzDesc = (TextView) itemView.findViewById(R.id.tv_fizz_desc);
            mIvFizzIcon = (ImageView) itemView.findViewById(R.id.iv_fizz_icon);
            mLlFizzContainer = (LinearLayout) itemView.findViewById(R.id.ll_fizzlink);

            itemView.setOnClickListener(this);
            mLlFizzContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.ll_fizzlink:
                int pos = getLayoutPosition();
                Profile dataProfile = mItems.get(pos);
                Comment data = dataProfile.getComment();
                Intent intent = new Intent(mContext, FizzlinkFileViewerActivity.class);
                // A timestamp that is missing or not a number leaves the extra unset.
                // Long.parseLong(null) also throws NumberFormatException, which this catch
                // swallows.
                try {
                    intent.putExtra(
                            "timestamp",
                            Long.parseLong(AlbusUtils.getSlinkFromJson(data.getStatusComment(),
                                    "timestamp")));
                } catch (NumberFormatException nfe) {
                    // do nothing
                }
                // "simplelink" is preferred. Otherwise the last path segment of "slink" is used;
                // for example, "files/s/ab12" gives "ab12".
                String slink = AlbusUtils.getSlinkFromJson(data.getStatusComment(), "simplelink");
                if (slink == null || slink.compareTo("") == 0) {
                    slink = AlbusUtils.getSlinkFromJson(data.getStatusComment(), "slink");
                    if (slink != null) {
                        Uri slinkUri = Uri.parse(slink);
                        slink = slinkUri.getLastPathSegment();
                    }
                }
                intent.putExtra("slink", slink);
                // The viewer gets the file path straight from the status JSON and may receive
                // null.
                intent.putExtra("filepath",
                        AlbusUtils.getSlinkFromJson(data.getStatusComment(), "filepath"));
                mContext.startActivity(intent);
                break;
            default:
                commentClickAction((int) v.getTag());
                break;
            }
        }
    }

    /**
     * Reuses the status card's lookups and click handling, so this layout must also contain every
     * status card id; it adds the preview image and text views.
     */
    public class ViewHolderStatusWithLink extends ViewHolderStatus {

        public ImageView mIvLinkPreview;
        public TextView mTvLinkPreviewTitle;
        public TextView mTvLinkPreviewDescription;
        public TextView mTvLinkPreviewURL;

        public ViewHolderStatusWithLink(View itemView) {
            super(itemView);
            mIvLinkPreview = (ImageView) itemView.findViewById(R.id.iv_link_preview);
            mTvLinkPreviewTitle = (TextView) itemView.findViewById(R.id.tv_link_title);
            mTvLinkPreviewDescription = (TextView) itemView.findViewById(R.id.tv_link_description);
            mTvLinkPreviewURL = (TextView) itemView.findViewById(R.id.tv_link_url);
        }
    }

    /**
     * Same as the link row holder, without the preview image view.
     */
    public class ViewHolderStatusWithLinkNoImage extends ViewHolderStatus {

        public TextView mTvLinkPreviewTitle;
        public TextView mTvLinkPreviewDescription;
        public TextView mTvLinkPreviewURL;

        public ViewHolderStatusWithLinkNoImage(View itemView) {
            super(itemView);
            mTvLinkPreviewTitle = (TextView) itemView.findViewById(R.id.tv_link_title);
            mTvLinkPreviewDescription = (TextView) itemView.findViewById(R.id.tv_link_description);
            mTvLinkPreviewURL = (TextView) itemView.findViewById(R.id.tv_link_url);
        }
    }


    /**
     * Sticker rows are only tapped as a whole; the row tag is the position passed to
     * commentClickAction.
     */
    public class ViewHolderSticker extends ViewHolderBasic {

        public EmoTextView mTvComment;
        public ImageView mIvSticker;

        public ViewHolderSticker(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvComment = (EmoTextView) itemView.findViewById(R.id.tv_comment);
            mIvSticker = (ImageView) itemView.findViewById(R.id.iv_sticker);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            commentClickAction((int) v.getTag());
        }
    }

    /**
     * Holder for the placeholder row. Its click handler does nothing, and its tag is the first
     * list item.
     */
    public class ViewHolderViewCmnt extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public View mView;
        public TextView mTvViewComment;

        public ViewHolderViewCmnt(View itemView) {
            super(itemView);
            mView = itemView;
            mTvViewComment = (TextView) itemView.findViewById(R.id.tv_view_comment);
            itemView.setOnClickListener(this);
        }

        public View getCommentView() {
            return mView;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Holder for plain comment rows and for unknown view types; a row tap passes its position tag
     * to commentClickAction.
     */
    public class ViewHolderComment extends ViewHolderBasic {

        public TextView mTvComment;

        public ViewHolderComment(View itemView) {
            super(itemView);
            initializeBasicView(itemView);

            mTvComment = (TextView) itemView.findViewById(R.id.tv_comment);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            commentClickAction((int) v.getTag());

        }
    }

    private void setNameInStatus(TextView textViewName, User user) {
        // The name gets smiley spans sized for this text view.
        textViewName.setText(SmiledText.getSmiledText(mContext, user.getName(), textViewName));
    }

    private void setNicNameInStatus(TextView textViewNicName, User user) {
        // The nickname must not be null. A non-empty one shows as "@" plus the name; an empty one
        // hides the view.
        if (!user.getNicName().isEmpty()) {
            textViewNicName.setVisibility(View.VISIBLE);
            textViewNicName.setText("@" + user.getNicName());
        } else
            textViewNicName.setVisibility(View.GONE);
    }

    private void setDateInStatus(TextView textViewDate, User user) {
        String statusdate = user.getStatusdate();
        // The status date is parsed with this pattern in the default locale and shown as relative
        // time. When parsing fails, the view keeps whatever text it already had.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, dd MMM yyyy");
        Date mDate;
        try {
            mDate = sdf.parse(statusdate);
            long timeInMilliseconds = mDate.getTime();
            textViewDate.setText(AlbusUtils.getLastTimeActivities(timeInMilliseconds, mContext));

            System.out.println("Date in milli :: " + timeInMilliseconds);

        } catch (ParseException e) {
        }
    }

    private void setStatusInStatus(TextView textViewStatus, User user) {
        textViewStatus.setText(SmiledText.getSmiledText(mContext, user.getStatus(), textViewStatus));
        CFLinkify.addLinks(textViewStatus, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
    }

    private void setCommentCountInStatus(TextView textViewCommentCount, Profile data) {
        // Exactly 1 uses the singular word, so 1 shows "1 " plus the singular text. More than 1
        // uses the plural, so 5 shows "5 " plus the plural text. Zero or less hides the view.
        String commCount = data.getCommentCount() + " ";
        if (data.getCommentCount() == 1) {
            textViewCommentCount.setVisibility(View.VISIBLE);
            textViewCommentCount.setText(commCount + mContext.getString(R.string.comment));
        } else if (data.getCommentCount() > 1) {
            textViewCommentCount.setVisibility(View.VISIBLE);
            textViewCommentCount.setText(commCount + mContext.getString(com.bradera.R.string.comments));
        } else
            textViewCommentCount.setVisibility(View.GONE);
    }

    private void setLikeCountInStatus(TextView textViewLikeCount, int like) {

        String likeCount = like + " ";
        // A count of 1 gets the singular word and a higher count the plural; zero or a negative
        // value hides the view.
        if (like > 0) {
            textViewLikeCount.setVisibility(View.VISIBLE);
            if (like == 1) {
                textViewLikeCount.setText(likeCount + " " + mContext.getString(R.string.like));
            } else {
                textViewLikeCount.setText(likeCount + " " + mContext.getString(R.string.likes));
            }
        } else
            textViewLikeCount.setVisibility(View.GONE);
    }

    private void setIsMeLikeInStatus(ImageButton imageButtonLike, User user) {
        // Only exactly 1 shows the liked icon; the -1 set when unliking, or 0, shows it off.
        if (user.isMeLikeThisStatus() == 1)
            imageButtonLike.setImageResource(R.drawable.ic_like_on);
        else
            imageButtonLike.setImageResource(R.drawable.ic_like_off);
    }

    private void setLinkPreviewContentInStatus(TextView textViewTitle, TextView textViewDesc, TextView textViewURL, LinkPreview linkPreview){
        // The author must not be null. With no author, the footer shows the link URL; otherwise it
        // shows a fixed footer prefix followed by the author.
        String linkPreviewAuthor = linkPreview.getLinkAuthor();
        textViewDesc.setText(
                linkPreview.getLinkDescription());
        textViewTitle.setText(linkPreview.getLinkTitle());
        if(linkPreviewAuthor.isEmpty())
            textViewURL.setText(linkPreview.getLinkURL());
        else
            textViewURL.setText(AlbusModelObject.LINK_PREVIEW_FOOTER_STRING_FOR_LOKALIN+linkPreviewAuthor);
    }

    private void setLinkPreviewImageInStatus(ImageView imageViewLinkPreview, String linkThumbURI){
        File linkPreviewImage = new File(linkThumbURI);
        if (linkPreviewImage != null) {
            String linkPreviewImageURI = "file://" + linkThumbURI;
            mThumbnailLoader.loadImage(linkPreviewImageURI, imageViewLinkPreview,
                    true);
        }

    }
    /**
     * Sets all three tags the status card's click handlers and binding rely on.
     */
    private void setTagInStatus(int index, ImageButton imageButtonLike, TextView textViewSumLike, View commentView, Profile profile){
        imageButtonLike.setTag(profile.getUser());
        commentView.setTag(mItems.get(index));
        textViewSumLike.setTag(index);
    }
    /**
     * Opens a local file. Images go to the in-app image viewer with the sender's name, room title
     * and id. Other types go to a generic ACTION_VIEW chooser started for result. Any exception in
     * this step, including a null mimetype or no matching activity, falls back to the SVG viewer
     * with the SVG mime type.
     */
    public void handleFileComment(Comment comment, String path) {
        File f = new File(path);
        Uri uri = Uri.fromFile(f);
        if (uri != null) {
            final String mimetype = AlbusUtils.getmimetype(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimetype);

            try {
                if (mimetype.startsWith("image/")) {
                    Intent intentimg = new Intent(mContext, ProfilesImageViewerActivity.class);
                    intentimg.putExtra("identity", 31);
                    intentimg.putExtra("image", path);
                    intentimg.putExtra("sender", comment.getSender().getName());
                    String room = mContext.getResources().getString(R.string.fitur_profile);
                    intentimg.putExtra("room", room);
                    intentimg.putExtra("id", comment.getSender().getId());
                    mContext.startActivity(intentimg);
                } else {
                    intent.putExtra("sender", comment.getSender().getName());
                    ((ProfileActivity) mContext).startActivityForResult(intent, AlbusModelObject.VIEW_CONTENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                intent = CatfishIntents.newIntent(mContext, "com.bradera.svg.SVGViewer");
                intent.setDataAndType(uri, "image/svg+xml");
                ((ProfileActivity) mContext).startActivityForResult(intent, AlbusModelObject.VIEW_CONTENT);
            }
        }
    }

    private void handleClick(Comment comment) {
        // The delivery status is used as an index into the enum values. Sent or received
        // broadcasts open the local file through the activity: the image path for images, the data
        // file path for videos. Any other message type does nothing.
        switch (CatfishRESTAPI.MessageDeliveryStatus.values()[comment.getDeliveryStatus()]) {
        case BCASTSENT:
        case BCASTRECEIVED:
            switch (CatfishRESTAPI.MessageType.values()[comment.getMessageType()]) {
            case BCASTIMAGESTATUS:
                String path = comment.getImageFilePath();
                ((ProfileActivity) mContext).handleFileComment(comment, path);
                break;
            case BCASTVIDEOSTATUS:
                path = comment.getDataFilePath();
                ((ProfileActivity) mContext).handleFileComment(comment, path);
                break;
            default:
                break;
            }
            break;

        default:
            // In any other delivery status, the comment is marked with progress 1 and state 1. The
            // next bind then shows an indeterminate "downloading 0%" row, and the activity is
            // asked to download the file.
            if (mProgressMap != null && mProgressStateMap != null) {
                mProgressMap.put(comment.getId() + "",
                        1);
                mProgressStateMap.put(comment.getId() + "",
                        1);
                ProfileAdapter.this.notifyDataSetChanged();
            }
            ((ProfileActivity) mContext).downloadCommentAttachedFile(comment);
            break;
        }
    }
}
