/*
 * Shows a friend's profile status as a RecyclerView list: one status row, which may carry a link
 * preview, followed by comment rows of many kinds (text, quote, long text, sticker, promoted
 * contact, shared file link, broadcast image or voice, downloadable file). getItemViewType turns
 * each Profile's list item type into a view type; for comments it also uses the message type, the
 * sender and the delivery status. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it and tags clickable views with the position or the model. The holders'
 * click handlers read those tags and call back into the hosting ProfileFriendActivity. Download
 * progress is shared through two maps keyed by comment id, which are folded into each Comment on
 * bind.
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

import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileFriendActivity;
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
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * mContext is cast to ProfileFriendActivity on most click paths, so the adapter must be built with
 * that activity as its Context. mItems is the caller's list held by reference, so edits made by
 * the caller reach the screen only after a notify call.
 */
public class ProfileFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = ProfileFriendAdapter.class.getSimpleName();

    /**
     * Bubble sizes in pixels, read from dimension resources by each constructor call. Because they
     * are static, all instances share them and the last construction decides their values.
     * setViewAttachPhoto picks among them by the image's orientation.
     */
    private static int BUBBLE_IMAGE_WIDTH_NORMAL;
    private static int BUBBLE_IMAGE_HEIGHT_PORTRAIT;
    private static int BUBBLE_IMAGE_HEIGHT_LANDSCAPE;

    private List<Profile> mItems;
    private Context mContext;

    /**
     * View type ids returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder. Each id selects one layout and one holder class, except the two file
     * types, which share a layout and a holder. Type 0 from the fallback in getItemViewType is
     * treated as a plain comment.
     */
    private static final int VT_PERSONAL_STATUS = 1;
    private static final int VT_NO_COMMENT = 2;
    private static final int VT_COMMENT = 5;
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

    /**
     * Either loader may be null, and most call sites then skip avatar, contact photo or broadcast
     * thumbnail loading. setLinkPreviewImageInStatus uses mThumbnailLoader without a check, so
     * link preview rows need it set.
     */
    private UserPhotoLoader mUserPhotoLoader = null;
    private ThumbnailLoader mThumbnailLoader = null;



    private ChatsBottomBarView mChatBar;

    /**
     * Loads the full text of a long comment into its TextView when Read more is tapped, keyed by
     * the comment's sequence as a string.
     */
    private LongMessageWorker mLongMessageWorker;

    /**
     * Compared with a comment sender's id to decide whether tapping that sender's avatar does
     * anything. It is also sent as the id extra when the likers page is opened.
     */
    private String mUserId;

    /**
     * Sequence of the status shown at the top. It gives the status date text and is passed to the
     * likers page as status_seq.
     */
    private long mStatusSeq;

    //sticker resource
    private StickerResourceLoader mStickerResourceLoader = null;
    private StickerAnimLoader mStickerLoader;

    /**
     * Download progress and state per comment, keyed by the comment id as a decimal string. A
     * state of 1 clears the comment's failed flag and any other state sets it; a state of 3, or a
     * progress above 100, removes both entries. setProgressMapping reads the maps on every bind,
     * and handleClick writes them.
     */
    private Map<String, Integer> mProgressMap = new HashMap<>();
    private Map<String, Integer> mProgressStateMap = new HashMap<>();


    /**
     * Only stores its arguments and reads the bubble dimensions. The sticker animation loader is
     * not a parameter: it has to be supplied through setAnimStickerLoader before any sticker row
     * is bound, because binding calls it without a null check.
     */
    public ProfileFriendAdapter(Context context, List<Profile> items, ThumbnailLoader thumbnailLoader,
                                UserPhotoLoader userPhotoLoader, LongMessageWorker longMessageWorker,
                                String userid, long statusseq, StickerResourceLoader stickerResourceLoader) {
        mItems = items;
        mContext = context;

        mUserId = userid;
        mStatusSeq = statusseq;


        mUserPhotoLoader = userPhotoLoader;
        mThumbnailLoader = thumbnailLoader;

        mLongMessageWorker = longMessageWorker;

        mStickerResourceLoader = stickerResourceLoader;

        // getDimension returns pixels as a float, and the int cast truncates, so 180.75 becomes
        // 180.
        BUBBLE_IMAGE_WIDTH_NORMAL = (int) mContext.getResources().getDimension(R.dimen.bubble_thumbnail_dimen_normal);
        BUBBLE_IMAGE_HEIGHT_PORTRAIT = (int) mContext.getResources().getDimension(R.dimen.bubble_image_height_portrait);
        BUBBLE_IMAGE_HEIGHT_LANDSCAPE = (int) mContext.getResources().getDimension(R.dimen.bubble_image_height_lansdcape);
    }

    /**
     * Keeps the caller's two map objects instead of copying them, so later puts made by the
     * caller, by setUpdateProgress or by handleClick all land in the same maps. Neither argument
     * may be null, because setProgressMapping calls containsKey on both without checking.
     */
    public void setProgress(Map<String, Integer> progressMap, Map<String, Integer> progressFailMap)
    {
        mProgressMap = progressMap;
        mProgressStateMap = progressFailMap;
    }

    /**
     * Records one comment's values, which show only after that row is rebound by a notify call.
     * Example: id "17", progress 45, state 1 shows the downloading text with 45%. Id "17",
     * progress 101 clears both entries on the next bind and brings the download icon back.
     */
    public void setUpdateProgress(String id, int progress, int state)
    {
        mProgressMap.put(id, progress);
        mProgressStateMap.put(id, state);
    }

    public void setAnimStickerLoader(StickerAnimLoader stickerLoader)
    {
        mStickerLoader = stickerLoader;
    }

    /**
     * List item types 2, 9, 10, 13, 14 and 15 are mapped. Any other value falls through to super,
     * which returns 0, so that row is inflated and bound as a plain comment by the default
     * branches.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = mItems.get(position).getListItemType();

        // maps the profile list item type to this adapter's view type
        switch(itemType) {
            case 2 : return VT_PERSONAL_STATUS;
            case 9 :
                // Comment rows branch again on the comment's message type, used as an ordinal into
                // MessageType. A value outside that enum's range throws
                // ArrayIndexOutOfBoundsException, so the stored type must be a valid ordinal.
                Comment comment = mItems.get(position).getComment();
        switch (CatfishRESTAPI.MessageType.values()[comment.getMessageType()]) {
            case PROMOTECONTACT:
                return VT_PROMOTE_CONTACT;
            case STIKER_MESSAGE_STATUS:
                return VT_STIKER_MESSAGE_STATUS;
            case SHARE_SLINK_AT_COMMENT:
                return VT_SHARE_SLINK_AT_COMMENT;
            case LONGSTATUSCOMMENT:
                return VT_LONG_STATUS_COMMENT;
            case BCASTIMAGESTATUS:
                // A broadcast image is shown inline when the current user
                // (CatfishService.getUserPIN()) sent it or when its delivery status is
                // BCASTRECEIVED. Otherwise it becomes a file row with a download control, and
                // handleClick fetches the file when the row is tapped.
                boolean isBcastImageByMeStats = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                    isBcastImageByMeStats = true;

                if (isBcastImageByMeStats ||
                        comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal())
                    return VT_BCAST_IMAGE_STATUS;
                else {
                    return VT_IMAGE_FILE;
                }
            case BCASTVOICESTATUS:
                // Uses the same rule as broadcast images: the sender's own clips and received
                // clips get the inline player, and any other voice broadcast becomes a
                // downloadable file row.
                boolean isBcastVoiceByMeStats = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                    isBcastVoiceByMeStats = true;

                if (isBcastVoiceByMeStats ||
                        comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal())
                    return VT_BCAST_VOICE_STATUS;
                else {
                    return VT_VOICE_FILE;
                }


            // Every other message type counts as text. QuoteUtils checks whether the body is an
            // encoded quote, and quotes get their own layout with the quoted sender and text.
            default:
                boolean isQuoteMessage = QuoteUtils.isQuoteMessage(comment.getStatusComment());
                return isQuoteMessage ? VT_QUOTE : VT_COMMENT;

        }

            case 10:
                return VT_NO_COMMENT;
            case 13:
                return VT_DUMMY;
            case 14:
                return VT_PERSONAL_STATUS_WITH_LINK;
            case 15:
                return VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE;
        }

        return super.getItemViewType(position);
    }

    /**
     * Each branch inflates one layout without attaching it, since RecyclerView attaches the view
     * itself, and wraps it in the holder class whose fields the matching bind branch casts to. An
     * unknown view type gets the comment layout and holder, which matches the default branch of
     * onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VT_PERSONAL_STATUS_WITH_LINK:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_status_with_link, parent, false);
                // setLayoutDirection exists only from API 17. From KitKat on, the row follows the
                // locale's direction; on API 17 and 18 it is forced left-to-right; older versions
                // skip the call. Every branch below repeats this step.
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderStatusWithLink(v);
                break;
            case VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_status_with_link_no_image, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderStatusWithLinkNoImage(v);
                break;
            case VT_PERSONAL_STATUS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_status, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderStatus(v);
                break;
            case VT_DUMMY:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_dummy, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                // The dummy row uses the basic holder, whose constructor looks up the shared
                // comment views. Binding leaves it as inflated.
                vh = new ViewHolderBasic(v);
                break;
            case VT_VOICE_FILE:
            case VT_IMAGE_FILE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_file, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                // Image and voice file rows share this layout and holder; onBindViewHolder picks
                // the icon and the idle message from the view type.
                vh = new ViewHolderFile(v);
                break;
            case VT_BCAST_IMAGE_STATUS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_attachpicture, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderPicture(v);
                break;
            case VT_NO_COMMENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_viewcomment, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderViewCmnt(v);
                break;
            case VT_COMMENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_comment, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderComment(v);
                break;
            case VT_PROMOTE_CONTACT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_promotecontact, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderContact(v);
                break;
            case VT_SHARE_SLINK_AT_COMMENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_fizzlink, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderFizzlink(v);
                break;
            case VT_LONG_STATUS_COMMENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_longmsg, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderLongComment(v);
                break;
            case VT_STIKER_MESSAGE_STATUS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_sticker, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderSticker(v);
                break;
            case VT_BCAST_VOICE_STATUS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_voice, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }

                 vh = new ViewHolderVoice(v);
                break;
            case VT_QUOTE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_quote, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderQuote(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_comment, parent, false);
                if (Utils.hasKitKat()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                } else if (Utils.hasJellyBeanMR1()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                vh = new ViewHolderComment(v);
                break;


        }

        return vh;
    }

    /**
     * Binds according to the holder's view type, which RecyclerView took from getItemViewType when
     * it created the holder, so the cast in each branch matches the holder made for that type.
     * Comment rows share setBasicView (avatar, name, date, likes) and setProgressMapping, then
     * fill their own views and tag clickable views for the click handlers.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
        Profile data = mItems.get(position);


        Comment comment;
        switch (vholder.getItemViewType()) {
            case VT_PERSONAL_STATUS_WITH_LINK:
                ViewHolderStatusWithLink statusWithLinkView = (ViewHolderStatusWithLink) vholder;

                User tempUser = data.getUser();
                // A link preview must exist for this view type. Its thumbnail path is loaded as a
                // file URI by setLinkPreviewImageInStatus.
                LinkPreview tempLinkPreview = mItems.get(position).getLinkPreview();

                setNameInStatus(statusWithLinkView.mTvName, tempUser);

                setNicNameInStatus(statusWithLinkView.mTvNicName, tempUser);

                setDateInStatus(statusWithLinkView.mTvDate);

                setStatusInStatus(statusWithLinkView.mTvStatus, tempUser);

                setCommentCountInStatus(statusWithLinkView.mTvSumComment, data);

                setLikeCountInStatus(statusWithLinkView.mTvSumLike, data);

                setIsMeLikeInStatus(statusWithLinkView.mIbLike, data);

                setLinkPreviewImageInStatus(statusWithLinkView.mIvLinkPreview, tempLinkPreview.getLinkThumbURI());

                setLinkPreviewContentInStatus(statusWithLinkView.mTvLinkPreviewTitle, statusWithLinkView.mTvLinkPreviewDescription, statusWithLinkView.mTvLinkPreviewURL, tempLinkPreview);

                // Tags must be set on every bind because holders are recycled: the like button and
                // like count carry the current position, and the row carries its Profile.
                setTagInStatus(position, statusWithLinkView.mIbLike, statusWithLinkView.mTvSumLike, statusWithLinkView.getCommentView(), data);
                break;
            case VT_PERSONAL_STATUS_WITH_LINK_NO_IMAGE:
                ViewHolderStatusWithLinkNoImage statusWithLinkNoImageView = (ViewHolderStatusWithLinkNoImage) vholder;

                User tempUser2 = data.getUser();
                LinkPreview tempLinkPreview2 = mItems.get(position).getLinkPreview();

                setNameInStatus(statusWithLinkNoImageView.mTvName, tempUser2);

                setNicNameInStatus(statusWithLinkNoImageView.mTvNicName, tempUser2);

                setDateInStatus(statusWithLinkNoImageView.mTvDate);

                setStatusInStatus(statusWithLinkNoImageView.mTvStatus, tempUser2);

                setCommentCountInStatus(statusWithLinkNoImageView.mTvSumComment, data);

                setLikeCountInStatus(statusWithLinkNoImageView.mTvSumLike, data);

                setIsMeLikeInStatus(statusWithLinkNoImageView.mIbLike, data);

                setLinkPreviewContentInStatus(statusWithLinkNoImageView.mTvLinkPreviewTitle, statusWithLinkNoImageView.mTvLinkPreviewDescription, statusWithLinkNoImageView.mTvLinkPreviewURL, tempLinkPreview2);

                setTagInStatus(position, statusWithLinkNoImageView.mIbLike, statusWithLinkNoImageView.mTvSumLike, statusWithLinkNoImageView.getCommentView(), data);
                break;
            case VT_PERSONAL_STATUS:
                ViewHolderStatus statusView = (ViewHolderStatus) vholder;

                User tempUser3 = data.getUser();

                setNameInStatus(statusView.mTvName, tempUser3);

                setNicNameInStatus(statusView.mTvNicName, tempUser3);

                setDateInStatus(statusView.mTvDate);

                setStatusInStatus(statusView.mTvStatus, tempUser3);

                setCommentCountInStatus(statusView.mTvSumComment, data);

                setLikeCountInStatus(statusView.mTvSumLike, data);

                setIsMeLikeInStatus(statusView.mIbLike, data);

                setTagInStatus(position, statusView.mIbLike, statusView.mTvSumLike, statusView.getCommentView(), data);
                break;
            case VT_DUMMY:
                break;
            case VT_NO_COMMENT:
                ViewHolderViewCmnt commentViewViewCmnt = (ViewHolderViewCmnt) vholder;
                // This row is tagged with the list's first item, not with its own position.
                commentViewViewCmnt.mTvViewComment.setText(R.string.no_comment);
                commentViewViewCmnt.getCommentView().setTag(mItems.get(0));
                break;
            case VT_LONG_STATUS_COMMENT:
                ViewHolderLongComment commentViewLongStatus = (ViewHolderLongComment) vholder;
                comment = data.getComment();

                setBasicView(comment, commentViewLongStatus.mCivPict, commentViewLongStatus.mTvName,
                        commentViewLongStatus.mTvDate, commentViewLongStatus.mLikeContainer,
                        commentViewLongStatus.mTvSumLike, position);

                // Only the failed flag and the progress matter on this path; the long-text layout
                // draws no progress bar.
                setProgressMapping(comment);

                commentViewLongStatus.mTvComment.setText(SmiledText.getSmiledText(mContext,
                        comment.getStatusComment(), commentViewLongStatus.mTvComment));
                CFLinkify.addLinks(commentViewLongStatus.mTvComment,
                        CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
                // The body is capped at eight lines on every bind. Tapping Read more lifts the cap
                // once the worker loads the full message. Both tags let the click handler find
                // this position again.
                commentViewLongStatus.mTvComment.setMaxLines(8);
                commentViewLongStatus.getCommentView().setTag(position);
                commentViewLongStatus.mTvReadMore.setTag(position);
                break;
            case VT_VOICE_FILE:
            case VT_IMAGE_FILE:
                ViewHolderFile attachFileView = (ViewHolderFile) vholder;
                comment = data.getComment();

                setBasicView(comment, attachFileView.mCivPict, attachFileView.mTvName,
                        attachFileView.mTvDate, attachFileView.mLikeContainer,
                        attachFileView.mTvSumLike, position);

                setProgressMapping(comment);

                if(comment.getCountCommentLike()>0){
                    attachFileView.mLikeContainer.setVisibility(View.VISIBLE);
                    attachFileView.mTvSumLike.setText("" + comment.getCountCommentLike());
                }
                else
                {
                    attachFileView.mLikeContainer.setVisibility(View.GONE);
                }

                // The icon and the idle message depend only on the view type, which is how image
                // and voice file rows share one layout.
                attachFileView.mIvThumbFile.setImageResource(getAttachFileIcon(vholder.getItemViewType()));
                // The value was just updated from the progress map. At 0 or less the row is idle,
                // with the download icon and the received message. Exactly 1 is the marker
                // handleClick sets for a download just requested: an indeterminate bar with 0%.
                // From 2 to 100 the bar is determinate, so 45 shows 45%. Above 100 no branch
                // matches and the views keep their current state.
                int progress = comment.getProgressUploaded();
                if (progress <= 0) {
                    attachFileView.mProgressBar.setVisibility(View.GONE);
                    attachFileView.mIvDownload.setVisibility(View.VISIBLE);
                    attachFileView.mTvFileName.setText(getAttachFileMsg(vholder.getItemViewType()));
                }
                else if(progress == 1 )
                {
                    attachFileView.mProgressBar.setVisibility(View.VISIBLE);
                    attachFileView.mProgressBar.setIndeterminate(true);
                    attachFileView.mIvDownload.setVisibility(View.GONE);
                    attachFileView.mTvFileName.setText(mContext.getString(R.string.downloading) + " 0%");
                }
                else if (progress <= 100 && progress > 1) {
                    attachFileView.mProgressBar.setVisibility(View.VISIBLE);
                    attachFileView.mProgressBar.setProgress(progress);
                    attachFileView.mProgressBar.setIndeterminate(false);
                    attachFileView.mIvDownload.setVisibility(View.GONE);

                    attachFileView.mTvFileName.setText(mContext.getString(R.string.downloading) +
                            " " + progress + "%");
                }
                // The container and the download icon carry the position tag, but their shared
                // click case reads getLayoutPosition; the row's own tag feeds commentClickAction.
                attachFileView.getCommentView().setTag(position);
                attachFileView.mLlAttachContainer.setTag(position);
                attachFileView.mIvDownload.setTag(position);
                break;
            case VT_PROMOTE_CONTACT:
                ViewHolderContact contactFileView = (ViewHolderContact) vholder;
                comment = data.getComment();

                setBasicView(comment, contactFileView.mCivPict, contactFileView.mTvName,
                        contactFileView.mTvDate, contactFileView.mLikeContainer,
                        contactFileView.mTvSumLike, position);

                setProgressMapping(comment);

                if(comment.getCountCommentLike()>0){
                    contactFileView.mLikeContainer.setVisibility(View.VISIBLE);
                    contactFileView.mTvSumLike.setText("" + comment.getCountCommentLike());
                }
                else{
                    contactFileView.mLikeContainer.setVisibility(View.GONE);
                }

                // The body is a JSON list of users, and only the first one is shown. If parsing
                // yields null or an empty list, the id and name stay empty strings and the name
                // view is set to the empty name.
                boolean isPromotedByMeContact = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                    isPromotedByMeContact = true;
                List<User> users = AlbusUtils.getListUsersFromJSON(comment.getStatusComment());
                String contactId = "";
                String contactName = "";
                if (users != null) {
                    if (users.size() > 0) {
                        contactId = users.get(0).getId();
                        contactName = users.get(0).getName();
                    } else {
                        Log.d(TAG, "Something wrong with contact JSON!");
                    }
                }
                // Three cases. If the current user promoted the contact, the sent message is shown
                // with the friend photo. If the promoted contact is the current user, the
                // me-promoted message is shown with the user's own photo. Otherwise the received
                // message is shown with a locally stored promoted photo.
                if (isPromotedByMeContact) {
                    contactFileView.mTvContactName.setText(contactName);
                    contactFileView.mTvContactMsg.setText(mContext.getResources().getString(R.string.msg_attach_contact_sent));

                    if (mUserPhotoLoader != null)
                        mUserPhotoLoader.loadFriendPhoto(contactId, contactFileView.mContactPict);
                } else if (contactId.equals(CatfishService.getUserPIN())) {
                    contactFileView.mTvContactName.setText(contactName);
                    contactFileView.mTvContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_me_promoted));

                    if (mUserPhotoLoader != null)
                        mUserPhotoLoader.loadUserPhoto(contactId, contactFileView.mContactPict);
                } else {
                    contactFileView.mTvContactName.setText(contactName);
                    contactFileView.mTvContactMsg.setText(mContext.getResources().getString(R.string.msg_attach_contact_recv));

                    // Only a photo already stored on the device is used here. When none exists,
                    // the image view keeps whatever the layout or a previous bind left in it.
                    Bitmap bm = CatfishPhotoStorage.getPromotedProfilePhotoBitmapOnly(mContext, contactId, 75.0F);
                    if (bm != null) {
                        contactFileView.mContactPict.setImageBitmap(bm);
                    }
                }
                contactFileView.getCommentView().setTag(position);
                contactFileView.mLlContactContainer.setTag(position);
                break;
            case VT_BCAST_IMAGE_STATUS:
                ViewHolderPicture viewPicture = (ViewHolderPicture) vholder;
                comment = data.getComment();

                setBasicView(comment, viewPicture.mCivPict, viewPicture.mTvName,
                        viewPicture.mTvDate, viewPicture.mLikeContainer,
                        viewPicture.mTvSumLike, position);

                setProgressMapping(comment);

                String uriPath = comment.getImageThumbURI();

                boolean isBCIByMe = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                    isBCIByMe = true;
                // The inline picture holder is only created when getItemViewType saw one of these
                // two conditions, so exactly one of these matching branches runs. Each sizes the
                // view from the file's bounds before the loader fills it, which gives the bubble
                // its final shape before the image arrives.
                if (isBCIByMe) {
                    setViewAttachPhoto(uriPath, viewPicture.mIvThumbPic);
                    if (mThumbnailLoader != null)
                        mThumbnailLoader.loadImage(uriPath, viewPicture.mIvThumbPic);

                    String msgText = comment.getStatusComment();
                    // An empty caption hides the text view so the picture takes no extra space; a
                    // non-empty one gets emoji replacement and link detection.
                    if (msgText.isEmpty()) {
                        viewPicture.mTvComment.setVisibility(View.GONE);
                    } else {

                        viewPicture.mTvComment.setVisibility(View.VISIBLE);
                        viewPicture.mTvComment.setText(SmiledText.getSmiledText(mContext,
                                msgText, viewPicture.mTvComment));
                        CFLinkify.addLinks(viewPicture.mTvComment,
                                CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
                    }
                } else if (comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
                    setViewAttachPhoto(uriPath, viewPicture.mIvThumbPic);
                    if (mThumbnailLoader != null)
                        mThumbnailLoader.loadImage(uriPath, viewPicture.mIvThumbPic);

                    String msgText = comment.getStatusComment();
                    if (msgText.isEmpty()) {
                        viewPicture.mTvComment.setVisibility(View.GONE);
                    } else {
                        viewPicture.mTvComment.setVisibility(View.VISIBLE);
                        viewPicture.mTvComment.setText(SmiledText.getSmiledText(mContext,
                                msgText, viewPicture.mTvComment));
                        CFLinkify.addLinks(viewPicture.mTvComment,
                                CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
                    }
                }
                // The Comment itself is the tag here, because ViewHolderPicture reads the image
                // path straight from it instead of looking up a position.
                viewPicture.mIvThumbPic.setTag(comment);
                viewPicture.getCommentView().setTag(position);
                break;
            case VT_COMMENT:
            // Also covers view type 0, the fallback in getItemViewType for unmapped list item
            // types.
            default:
                Log.d(TAG, "on comment");
                ViewHolderComment commentView = (ViewHolderComment) vholder;
                comment = data.getComment();

                setBasicView(comment, commentView.mCivPict, commentView.mTvName,
                        commentView.mTvDate, commentView.mLikeContainer,
                        commentView.mTvSumLike, position);

                setProgressMapping(comment);

                commentView.mTvComment.setText(SmiledText.getSmiledText(mContext,
                        comment.getStatusComment(), commentView.mTvComment));
                CFLinkify.addLinks(commentView.mTvComment,
                        CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);

                commentView.getCommentView().setTag(position);
                break;
            case VT_QUOTE:
                ViewHolderQuote quoteView = (ViewHolderQuote) vholder;
                comment = data.getComment();

                setBasicView(comment, quoteView.mCivPict, quoteView.mTvName,
                        quoteView.mTvDate, quoteView.mLikeContainer,
                        quoteView.mTvSumLike, position);

                setProgressMapping(comment);

                // The body is decoded as a quote object. When decoding gives null, only the quoted
                // text is cleared and the other quote views are left as they were.
                Quote q = QuoteUtils.quoteJSONStringDecoder(comment.getStatusComment());
                if (q != null) {
                    quoteView.mTvQuoteName.setText(SmiledText.getSmiledText(mContext,
                            q.getSenderName(), quoteView.mTvQuoteName));

                    // The quoted message is wrapped in double quotes before emoji replacement, so
                    // "hi" appears with its quote marks.
                    quoteView.mTvQuoteText.setText(SmiledText.getSmiledText(mContext,
                            '"' + q.getQuoteMessage() + '"', quoteView.mTvQuoteText));
                    CFLinkify.addLinks(quoteView.mTvQuoteText,
                            CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);

                    quoteView.mTvComment.setText(SmiledText.getSmiledText(mContext,
                            q.getMyMessage(), quoteView.mTvComment));
                    CFLinkify.addLinks(quoteView.mTvComment,
                            CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
                } else {
                    quoteView.mTvQuoteText.setText("");
                }
                quoteView.getCommentView().setTag(position);
                break;
            case VT_SHARE_SLINK_AT_COMMENT:
                ViewHolderFizzlink fizzlinkView = (ViewHolderFizzlink) vholder;
                comment = data.getComment();

                setBasicView(comment, fizzlinkView.mCivPict, fizzlinkView.mTvName,
                        fizzlinkView.mTvDate, fizzlinkView.mLikeContainer,
                        fizzlinkView.mTvSumLike, position);

                setProgressMapping(comment);

                fizzlinkView.mTvComment.setVisibility(View.VISIBLE);
                // The body is a JSON object describing a shared file link. Without an "slink"
                // value the upload placeholder string is shown. With one, the "message" field is
                // shown, or the view is hidden when that field is null or empty.
                if (AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "slink") == null)
                    fizzlinkView.mTvComment.setText(mContext.getResources().getString(
                            com.bradera.R.string.upload_fizzlink));
                else {
                    String msg = AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "message");
                    if (msg == null || msg.compareTo("") == 0) {
                        fizzlinkView.mTvComment.setVisibility(View.GONE);
                    } else
                        fizzlinkView.mTvComment.setText(
                                AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "message"));
                }

                // The title is the "filename" field, and the description is the "filesize" field
                // followed by " - Fizzlink".
                fizzlinkView.mTvFizzTitle.setText(AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "filename"));
                fizzlinkView.mTvFizzDesc.setText(AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "filesize")
                        + " - Fizzlink");

                String fileLocation = AlbusUtils.getSlinkFromJson(comment.getStatusComment(), "filepath");

                // The file icon is chosen from the path only when a path is present; otherwise the
                // icon from the layout or a previous bind stays.
                if (null != fileLocation && !fileLocation.equals("")) {
                    fizzlinkView.mIvFizzIcon.setImageResource(AlbusUtils.getIconFileThumb(fileLocation));
                }
                fizzlinkView.getCommentView().setTag(position);
                fizzlinkView.mLlFizzContainer.setTag(position);
                break;
            case VT_STIKER_MESSAGE_STATUS:
                ViewHolderSticker stickerView = (ViewHolderSticker) vholder;
                comment = data.getComment();

                setBasicView(comment, stickerView.mCivPict, stickerView.mTvName,
                        stickerView.mTvDate, stickerView.mLikeContainer,
                        stickerView.mTvSumLike, position);

                setProgressMapping(comment);

                // Both fields are read from the sticker body's JSON and come back null when the
                // body cannot be parsed or lacks the key.
                String stickerId = getStringFromJson(comment.getStatusComment(), "stickerId");
                String message = getStringFromJson(comment.getStatusComment(), "message");
                // Stickers marked as auto-played (value 1) animate; any other value loads them
                // frozen.
                boolean isFreeze = true;
                if (comment.getStickerAutoPlayed() == 1)
                    isFreeze = false;
                int dpw = comment.getStickerWidth();
                int dph = comment.getStickerHeight();
                // The sticker id and the comment's sequence form the loader key, so id s1 with
                // sequence 42 gives "s1:42". If the call with the comment's width and height
                // throws NumberFormatException, the sticker is loaded again with 0 by 0.
                try {
                    mStickerLoader.loadAnimation(stickerId + ":" + comment.getSequence(), stickerView.mIvSticker, isFreeze, dpw, dph);

                } catch (NumberFormatException exc) {
                    mStickerLoader.loadAnimation(stickerId + ":" + comment.getSequence(), stickerView.mIvSticker, isFreeze, 0, 0);
                }

                stickerView.mTvComment.setText(SmiledText.getSmiledText(mContext, message, stickerView.mTvComment));
                stickerView.getCommentView().setTag(position);
                break;
            case VT_BCAST_VOICE_STATUS:
                ViewHolderVoice attachVoiceView = (ViewHolderVoice) vholder;
                comment = data.getComment();

                setBasicView(comment, attachVoiceView.mCivPict, attachVoiceView.mTvName,
                        attachVoiceView.mTvDate, attachVoiceView.mLikeContainer,
                        attachVoiceView.mTvSumLike, position);

                setProgressMapping(comment);

                if(comment.getCountCommentLike()>0){
                    attachVoiceView.mLikeContainer.setVisibility(View.VISIBLE);
                    attachVoiceView.mTvSumLike.setText("" + comment.getCountCommentLike());
                }
                else{
                    attachVoiceView.mLikeContainer.setVisibility(View.GONE);
                }

                // Both conditions below match the ones getItemViewType used, so for this holder
                // one of them holds.
                attachVoiceView.mRlVoiceContainer.setVisibility(View.VISIBLE);

                boolean isBVSByMe = false;
                if (comment.getSender().getId().equals(CatfishService.getUserPIN()))
                    isBVSByMe = true;
                // Sent and received clips get the file's duration, the play icon and a zeroed seek
                // bar on every bind. This is the reset the holder's player callbacks reach when
                // they call notifyDataSetChanged after playback stops or finishes.
                if (isBVSByMe) {//mine
                    String path = comment.getVoiceFilePath();
                    String duration = AlbusAudioPlayer.getDurationFromAudioFile(mContext, path);
                    attachVoiceView.mTvDuration.setText(duration);
                    attachVoiceView.mIbPlayControl.setImageResource(R.drawable.ic_play_dark);
                    attachVoiceView.mSeekBar.setProgress(0);
                } else {
                    if (comment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
                        String path = comment.getVoiceFilePath();
                        String duration = AlbusAudioPlayer.getDurationFromAudioFile(mContext, path);
                        attachVoiceView.mTvDuration.setText(duration);
                        attachVoiceView.mIbPlayControl.setImageResource(R.drawable.ic_play_dark);
                        attachVoiceView.mSeekBar.setProgress(0);
                    }
                }
                attachVoiceView.getCommentView().setTag(position);
                // The play button's handler reads getLayoutPosition, while the row's own tag feeds
                // commentClickAction.
                attachVoiceView.mIbPlayControl.setTag(position);
                break;
        }
    }

    /**
     * Maps the two file view types to their icons and returns 0 for any other type; it is only
     * called from the file branch.
     */
    private int getAttachFileIcon(int tipe) {
        switch (tipe) {
            case VT_IMAGE_FILE:
                return R.drawable.ic_photo_dark;
            case VT_VOICE_FILE:
                return R.drawable.ic_voice_dark;
            default:
                break;
        }
        return 0;
    }

    /**
     * Gives the idle message for a file row and returns null for other types, which the file
     * branch never passes.
     */
    private String getAttachFileMsg(int tipe) {
        switch (tipe) {
            case VT_IMAGE_FILE:
                return mContext.getString(com.bradera.R.string.image_received);
            case VT_VOICE_FILE:
                return mContext.getString(R.string.voice_received);
            default:
                break;
        }
        return null;
    }

    public void setChatBar(ChatsBottomBarView view) {
        mChatBar = view;
    }

    /**
     * Folds the shared maps into the Comment before its views are drawn. If a state entry exists,
     * state 1 clears the failed flag and any other value sets it. If a progress entry exists, a
     * value above 100 or state 3 ends the download: both entries are removed and the progress
     * becomes 0. Otherwise a positive value is copied into the comment. Examples: 101 gives 0 and
     * no entries, 60 gives 60, and 0 leaves the comment's own value.
     */
    private void setProgressMapping(Comment comment) {
        int progressState = 0;

        if (mProgressStateMap.containsKey("" + comment.getId())) {
            progressState = mProgressStateMap.get("" + comment.getId());
            if (progressState != 1)
                comment.setIsUploadFailed(true);
            else
                comment.setIsUploadFailed(false);
        }

        if (mProgressMap.containsKey("" + comment.getId())) {

            Integer progress = mProgressMap.get("" + comment.getId());
            if (progress > 100 || progressState == 3) {
                mProgressMap.remove("" + comment.getId());
                mProgressStateMap.remove("" + comment.getId());
                comment.setProgressUploaded(0);

            } else if (progress > 0) {
                comment.setProgressUploaded(progress);

            }
            Log.d(TAG, "progresss : " + comment.getId() + ", progresss : " + progress);
        }
    }

    /**
     * Fills the views that every comment layout shares. The date text comes from the comment's
     * sequence, and the like container shows only for a positive count. The avatar comes from the
     * loader's own-photo call when the sender id equals CatfishService.getUserPIN(), and from the
     * friend-photo call otherwise; it is skipped when no loader was given.
     */
    private void setBasicView(Comment item, ImageView civ, TextView tvName, TextView tvDate, LinearLayout llLikeContainerCommentList,
                              TextView tvSumLike, int position) {
        tvName.setText(SmiledText.getSmiledText(mContext, item.getSender().getName(), tvName));
        tvDate.setText(AlbusUtils.getLastTimeActivities(item.getSequence(), mContext));

        if (item.getCountCommentLike() > 0) {
            llLikeContainerCommentList.setVisibility(View.VISIBLE);
            tvSumLike.setText(item.getCountCommentLike() + "");
        } else {
            llLikeContainerCommentList.setVisibility(View.GONE);
        }

        if (mUserPhotoLoader != null) {
            User dataSender = item.getSender();
            Log.d(TAG, "sender:" + dataSender);
            if (dataSender.getId().equals(CatfishService.getUserPIN())) {
                Log.d(TAG, "my senderid:" + dataSender.getId());
                mUserPhotoLoader.loadUserPhoto(dataSender.getId(), civ);
            } else {
                Log.d(TAG, "senderid:" + dataSender.getId());
                mUserPhotoLoader.loadFriendPhoto(dataSender.getId(), civ);
            }
        }
        // The avatar's click handler uses getLayoutPosition, not this tag.
        civ.setTag(position);
    }

    /**
     * to set image size
     *
     * @param path
     */
    private void setViewAttachPhoto(String path, ImageView view) {
        String filePath = path;
        if (!path.contains("file://")) {
            filePath = path;
        } else {
            filePath = path.replace("file://", "");
        }
        // inJustDecodeBounds reads only the image header, so no pixel memory is allocated. A file
        // that cannot be decoded leaves outWidth and outHeight at -1, and such a file takes the
        // square branch.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int picW = opts.outWidth;
        int picH = opts.outHeight;

        // A 1920x1080 image gets the landscape height, a 1080x1920 image gets the portrait height,
        // and a square image gets a box whose sides both equal the normal width. The width is the
        // same in all three cases.
        if (picW > picH) {//landscape
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_HEIGHT_LANDSCAPE));
        } else if (picW < picH) {//portrait
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_HEIGHT_PORTRAIT));
        } else if (picW == picH) {//square
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_WIDTH_NORMAL));
        }

    }

    @Override
    public int getItemCount() {

        return mItems.size();
    }

    /**
     * Opens a local attachment for the user. Uri.fromFile always yields a file URI, and the MIME
     * type AlbusUtils derives from it chooses the route below.
     */
    public void handleFileComment(Comment comment, String filePath) {
        File f = new File(filePath);
        Uri uri = Uri.fromFile(f);
        if (uri != null) {

            String mimetype = AlbusUtils.getmimetype(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimetype);

            try {
                // Images open in ProfilesImageViewerActivity with the path, the sender's name and
                // id, and a room label from a string resource. Other types go to whatever activity
                // handles ACTION_VIEW for that MIME type, started for a result through the hosting
                // activity.
                if (mimetype.startsWith("image/")) {
                    Intent intentimg = new Intent(mContext, ProfilesImageViewerActivity.class);
                    intentimg.putExtra("identity", 31);
                    intentimg.putExtra("image", filePath);
                    intentimg.putExtra("sender", comment.getSender().getName());

                    String roomName = mContext.getResources().getString(R.string.fitur_profile);

                    intentimg.putExtra("room", roomName);
                    intentimg.putExtra("id", comment.getSender().getId());

                    mContext.startActivity(intentimg);
                } else {
                    intent.putExtra("sender", comment.getSender().getName());
                    ((ProfileFriendActivity) mContext).startActivityForResult(intent, AlbusModelObject.VIEW_CONTENT);
                }
            } catch (Exception e) {
                // Any exception lands here: ActivityNotFoundException when nothing handles the
                // type, or NullPointerException from a null MIME type. The same file is then
                // opened with the SVG viewer intent.
                e.printStackTrace();
                intent = CatfishIntents.newIntent(mContext, "com.bradera.svg.SVGViewer");
                mimetype = "image/svg+xml";
                intent.setDataAndType(uri, mimetype);
                ((ProfileFriendActivity) mContext).startActivityForResult(intent, AlbusModelObject.VIEW_CONTENT);
            }
        }
    }

    /**
     * Returns null when the text is not a JSON object or lacks the key. Otherwise getString
     * returns the value as text, so a number such as 42 comes back as "42". Successful reads are
     * logged at error level.
     */
    public String getStringFromJson(String isi, String what) {
        String data = null;
        try {
            JSONObject jsonSlink = new JSONObject(isi);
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
     * Holder for the status row; the two link-preview holders extend it. The like button, like
     * count and comment button all route to onClick, which reads the position tags set by
     * setTagInStatus.
     */
    public class ViewHolderStatus extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mView;
        public TextView mTvDate;
        public TextView mTvStatus;
        public TextView mTvNicName;
        public TextView mTvSumComment;
        public TextView mTvSumLike;
        public TextView mTvName;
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
            mTvSumLike.setOnClickListener(this);
        }

        public View getCommentView() {
            return mView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sum_like:
                    // The position tag is set on bind. The likers page is opened for a result with
                    // the status sequence, the current like flag and mUserId.
                    int position = (int) v.getTag();
                    Profile data = mItems.get(position);
                    Intent intent = new Intent(mContext, MenuActivity.class);
                    intent.putExtra("page", 32);
                    intent.putExtra("status_seq", mStatusSeq);
                    intent.putExtra("me_like_status", data.isMeLikeThisStatus());
                    intent.putExtra("id", mUserId);
                    ((ProfileFriendActivity) mContext).startActivityForResult(intent, AlbusModelObject.RC_WHO_LIKE_THIS_STATUS);
                    break;
                case R.id.ib_like:
                    int p = (int) v.getTag();
                    Profile profile = mItems.get(p);
                    // A like flag of 1 becomes -1, and any other value becomes 1. The whole list
                    // is rebound before the activity is told, so the icon changes at once.
                    if (profile.isMeLikeThisStatus() == 1) {
                        profile.setMeLikeThisStatus(-1);
                        notifyDataSetChanged();
                        ((ProfileFriendActivity) mContext).sendLike(-1);
                    } else {
                        profile.setMeLikeThisStatus(1);
                        notifyDataSetChanged();
                        ((ProfileFriendActivity) mContext).sendLike(1);
                    }
                    break;
                case R.id.ib_comment:
                    ((ProfileFriendActivity) mContext).showChatBarFromBtnComment();

                    break;
            }
        }
    }

    /**
     * Adds the preview's title, description, URL and image views on top of the status views; the
     * no-image variant below has the same views except the image.
     */
    public class ViewHolderStatusWithLink extends ViewHolderStatus {

        public TextView mTvLinkPreviewTitle;
        public TextView mTvLinkPreviewDescription;
        public ImageView mIvLinkPreview;
        public RelativeLayout mRlLinkPreview;
        public TextView mTvLinkPreviewURL;

        public ViewHolderStatusWithLink(View itemView) {
            super(itemView);

            mTvLinkPreviewTitle = (TextView) itemView.findViewById(R.id.tv_link_title);
            mTvLinkPreviewDescription = (TextView) itemView.findViewById(R.id.tv_link_description);
            mIvLinkPreview = (ImageView) itemView.findViewById(R.id.iv_link_preview);
            mRlLinkPreview = (RelativeLayout) itemView.findViewById(R.id.rl_link_preview);
            mTvLinkPreviewURL = (TextView) itemView.findViewById(R.id.tv_link_url);

        }
    }

    public class ViewHolderStatusWithLinkNoImage extends ViewHolderStatus {

        public TextView mTvLinkPreviewTitle;
        public TextView mTvLinkPreviewDescription;
        public RelativeLayout mRlLinkPreview;
        public TextView mTvLinkPreviewURL;

        public ViewHolderStatusWithLinkNoImage(View itemView) {
            super(itemView);

            mTvLinkPreviewTitle = (TextView) itemView.findViewById(R.id.tv_link_title);
            mTvLinkPreviewDescription = (TextView) itemView.findViewById(R.id.tv_link_description);
            mRlLinkPreview = (RelativeLayout) itemView.findViewById(R.id.rl_link_preview);
            mTvLinkPreviewURL = (TextView) itemView.findViewById(R.id.tv_link_url);

        }
    }

    /**
     * Holder for the row shown when there are no comments. It registers itself as the row's click
     * listener, but its handler does nothing.
     */
    public class ViewHolderViewCmnt extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTvViewComment;
        public View mView;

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
     * Base for every comment holder. It looks up the avatar, name, date, like count and like
     * container by ids shared across the comment layouts, and provides commentClickAction, which
     * subclasses call with the position tag that bind set on the clicked view.
     */
    private class ViewHolderBasic extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout mLikeContainer;
        public CircleImageView mCivPict;
        public TextView mTvName;
        public TextView mTvDate;
        public TextView mTvSumLike;
        public View mView;

        public ViewHolderBasic(View itemView) {
            super(itemView);
            initializeBasicView(itemView);
        }

        public void initializeBasicView(View v) {
            mView = v;

            mCivPict = (CircleImageView) itemView.findViewById(R.id.riv_img);
            mTvName = (TextView) itemView.findViewById(R.id.tv_commentator);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date_comment);
            mTvSumLike = (TextView) itemView.findViewById(R.id.tv_sum_like_comment);
            mLikeContainer = (LinearLayout) itemView.findViewById(R.id.ll_like_container_comm);

            mCivPict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the handler follows the row's current
                    // position even after items move.
                    int position = getLayoutPosition();
                    Comment m = mItems.get(position).getComment();
                    User s = null;
                    if (null != m)
                        s = m.getSender();
                    // Nothing happens for a row without a comment, or when the sender's id equals
                    // mUserId; otherwise the activity checks whether that sender's profile can be
                    // opened.
                    if(s != null && !s.getId().equals(mUserId)) {
                        ((ProfileFriendActivity) mContext).checkIsProfileAvailable(s);
                    }
                }
            });
        }

        public View getCommentView() {
            return mView;
        }

        /**
         * Hands the comment and its position to the activity, which takes over the tap from there.
         */
        public void commentClickAction(int pos) {
            Comment data = mItems.get(pos).getComment();
            ((ProfileFriendActivity) mContext).commentClickLikeCheck(data,pos);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public class ViewHolderComment extends ViewHolderBasic {

        public TextView mTvComment;

        /**
         * The row's tag is the position set in onBindViewHolder, and the click handler casts it
         * straight to int.
         */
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

    public class ViewHolderQuote extends ViewHolderBasic {

        public TextView mTvComment;
        public TextView mTvQuoteName;
        public TextView mTvQuoteText;

        /**
         * Adds the quoted sender, the quoted text and the commenter's own text to the shared
         * comment views; a tap on the row goes to commentClickAction.
         */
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
                    // The container's tag is the position set on bind. A tap on any other view,
                    // meaning the row itself, goes to commentClickAction.
                    int position = (int) v.getTag();
                    Comment data = mItems.get(position).getComment();
                    Intent intent = new Intent(mContext, FizzlinkFileViewerActivity.class);

                    try {
                        // A missing or non-numeric timestamp makes Long.parseLong throw
                        // NumberFormatException, and the timestamp extra is then left unset.
                        intent.putExtra("timestamp",
                                Long.parseLong(AlbusUtils.getSlinkFromJson(data.getStatusComment(), "timestamp")));
                    } catch (NumberFormatException exc) {
                    }
                    // The short link comes from "simplelink". When that is null or empty, it is
                    // the last path segment of "slink" instead, so a link whose path is /f/abc123
                    // gives abc123.
                    String slinkValue = AlbusUtils.getSlinkFromJson(data.getStatusComment(), "simplelink");
                    if (slinkValue == null || slinkValue.compareTo("") == 0) {
                        slinkValue = AlbusUtils.getSlinkFromJson(data.getStatusComment(), "slink");
                        if (slinkValue != null) {
                            Uri toSlink = Uri.parse(slinkValue);
                            slinkValue = toSlink.getLastPathSegment();
                        }
                    }
                    intent.putExtra("slink", slinkValue);
                    intent.putExtra("filepath", AlbusUtils.getSlinkFromJson(data.getStatusComment(), "filepath"));
                    mContext.startActivity(intent);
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
                // Read more hides itself at once. When a worker exists, the full text for this
                // comment's sequence is loaded into the body and the eight-line cap set on bind is
                // lifted.
                case R.id.tv_read_more:
                    int position = getLayoutPosition();
                    Comment data = mItems.get(position).getComment();

                    mTvReadMore.setVisibility(View.GONE);
                    if (mLongMessageWorker != null) {
                        mLongMessageWorker.loadMessage(String.valueOf(data.getSequence()), mTvComment, true);
                        mTvComment.setMaxLines(Integer.MAX_VALUE);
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
            Comment comment;
            switch (v.getId()) {
                // The thumbnail's tag is the Comment set on bind, so the image path is read from
                // it directly and opened through handleFileComment.
                case R.id.iv_thumb_attach_pic:
                    comment = (Comment) v.getTag();
                    handleFileComment(comment, comment.getImageFilePath());
                    break;
                default:
                    commentClickAction((int) v.getTag());
                    break;
            }
        }
    }

    public class ViewHolderContact extends ViewHolderBasic {

        public CircleImageView mContactPict;
        public TextView mTvContactName;
        public TextView mTvContactMsg;
        public LinearLayout mLlContactContainer;

        public ViewHolderContact(View itemView) {
            super(itemView);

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
            Comment comment;
            switch (v.getId()) {
                case R.id.ll_attach:
                    int position = getLayoutPosition();
                    comment = mItems.get(position).getComment();
                    // The first user of the contact JSON is handled; with none, the tap does nothing.
                    List<User> users = AlbusUtils.getListUsersFromJSON(comment.getStatusComment());
                    if (users != null && !users.isEmpty()) {
                        User user = users.get(0);
                        ((ProfileFriendActivity) mContext).commentPromoteHandle(user);
                    }
                    break;
                default:
                    commentClickAction((int) v.getTag());
                    break;
            }
        }
    }

    /**
     * The body is an EmoTextView filled with the sticker's message; the sticker image is loaded by
     * the animation loader during bind.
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
     * Each holder owns its own AlbusAudioPlayer. The player is created on the first play tap and
     * reused while the holder lives, so its playing state covers only this holder's playback.
     */
    public class ViewHolderVoice extends ViewHolderBasic {

        public RelativeLayout mRlVoiceContainer;
        public ImageButton mIbPlayControl;
        public TextView mTvDuration;
        public SeekBar mSeekBar;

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
                    int position = getLayoutPosition();
                    final Comment comment = mItems.get(position).getComment();

                    if (mAudioPlayer == null)
                        mAudioPlayer = new AlbusAudioPlayer();

                    Log.d(TAG, "Voice path:" + comment.getVoiceFilePath());

                    // A new listener is installed on every tap. Each UI update is posted through
                    // the player's duration handler; stopping and finishing rebind the list so
                    // bind restores the play icon and duration.
                    mAudioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {
                        @Override
                        public void onAudioStoped(int finalPosition, int currentPosition) {
                            mAudioPlayer.getDurationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onAudioPlaying(final int finalPosition, final int currentPosition) {
                            mAudioPlayer.getDurationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mSeekBar.setProgress(currentPosition);

                                    // The label counts down. With a 30000 ms clip at 12000 ms,
                                    // 18000 ms is formatted as the remaining time.
                                    long timeRemaining = finalPosition - currentPosition;
                                    mTvDuration.setText(AlbusUtils.milliSecondsToTimer(timeRemaining));

                                }
                            });

                        }

                        @Override
                        public void onAudioFinished(final int finalPosition) {
                            mAudioPlayer.getDurationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });

                        }

                        @Override
                        public void onAudioPaused(int currentPosition) {
                            Log.d(TAG, "onAudioPaused:" + currentPosition);
                        }

                        @Override
                        public void onAudioPrepared(final int finalPosition) {
                            mAudioPlayer.getDurationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mIbPlayControl.setImageResource(R.drawable.ic_stop_dark);
                                    mSeekBar.setMax(finalPosition);
                                }
                            });
                        }

                    });
                    // While playing, a tap stops playback. If the holder now shows a different
                    // comment sequence, that comment then starts; for the same comment the tap
                    // only stops it. When idle, the tapped comment starts playing.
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


    /**
     * Holder for an image or voice attachment that is not yet shown inline. Tapping the container
     * or the download icon goes to handleClick; any other tap uses the row's position tag.
     */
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
                    int position = getLayoutPosition();
                    Comment comment = mItems.get(position).getComment();
                    handleClick(comment);
                    break;
                default:
                    commentClickAction((int) v.getTag());
                    break;
            }
        }
    }

    /**
     * Decides between opening and downloading by delivery status, used as an ordinal into
     * MessageDeliveryStatus; the stored status must be a valid ordinal.
     */
    private void handleClick(Comment comment) {

        String filePath;
        switch (CatfishRESTAPI.MessageDeliveryStatus.values()[comment.getDeliveryStatus()]) {
            case BCASTSENT:
            case BCASTRECEIVED:
                // A broadcast that was sent or received is opened from its local path: the image
                // path for images and the data path for videos. Other message types do nothing.
                switch (CatfishRESTAPI.MessageType.values()[comment.getMessageType()]) {
                    case BCASTIMAGESTATUS:
                        filePath = comment.getImageFilePath();
                        ((ProfileFriendActivity) mContext).handleFileComment(comment, filePath);

                        break;
                    case BCASTVIDEOSTATUS:
                        filePath = comment.getDataFilePath();
                        ((ProfileFriendActivity) mContext).handleFileComment(comment, filePath);

                        break;
                }
                break;
            default:
                // For any other status the comment gets progress 1 and state 1, which the next
                // bind shows as an indeterminate bar with 0%. The activity is then asked to
                // download the file, and setUpdateProgress can report later values.
                if (mProgressMap != null && mProgressStateMap != null) {
                    //show progress bar
                    mProgressMap.put("" + comment.getId(), 1);
                    mProgressStateMap.put("" + comment.getId(), 1);
                    this.notifyDataSetChanged();
                }
                ((ProfileFriendActivity) mContext).downloadCommentAttachedFile(comment);
                break;
        }
    }

    private void setNameInStatus(TextView textViewName, User user) {
        textViewName.setText(SmiledText.getSmiledText(mContext, user.getName(), textViewName));
    }

    private void setNicNameInStatus(TextView textViewNicName, User user) {
        if (!user.getNicName().isEmpty()) {
            textViewNicName.setVisibility(View.VISIBLE);
            textViewNicName.setText("@" + user.getNicName());
        } else
            textViewNicName.setVisibility(View.GONE);
    }

    /**
     * Every status row shows the date derived from mStatusSeq, not from its Profile item.
     */
    private void setDateInStatus(TextView textViewDate) {
        textViewDate.setText(AlbusUtils.getLastTimeActivities(mStatusSeq + "", mContext));
    }

    private void setStatusInStatus(TextView textViewStatus, User user) {
        textViewStatus.setText(SmiledText.getSmiledText(mContext, user.getStatus(), textViewStatus));
        CFLinkify.addLinks(textViewStatus, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
    }

    /**
     * A count of 1 shows "1 " plus the singular string, 5 shows "5 " plus the plural string, and 0
     * or less hides the view.
     */
    private void setCommentCountInStatus(TextView textViewCommentCount, Profile data) {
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

    /**
     * likeCount already ends in a space and one more is added, so 3 gives "3" followed by two
     * spaces and the likes string. A count of 0 or less hides the view.
     */
    private void setLikeCountInStatus(TextView textViewLikeCount, Profile data) {
        String likeCount = data.getStatusLike() + " ";
        if (data.getStatusLike() > 0) {
            textViewLikeCount.setVisibility(View.VISIBLE);
            if (data.getStatusLike() == 1)
                textViewLikeCount.setText(likeCount + " " + mContext.getString(R.string.like));
            else
                textViewLikeCount.setText(likeCount + " " + mContext.getString(R.string.likes));
        } else
            textViewLikeCount.setVisibility(View.GONE);
    }

    private void setIsMeLikeInStatus(ImageButton imageButtonLike, Profile data) {
        // Only 1 shows the filled icon. Any other value, including the -1 set by the toggle in
        // ViewHolderStatus, shows the empty one.
        if (data.isMeLikeThisStatus() == 1) {
            imageButtonLike.setImageResource(R.drawable.ic_like_on);
        } else {
            imageButtonLike.setImageResource(R.drawable.ic_like_off);
        }
    }

    private void setLinkPreviewContentInStatus(TextView textViewLinkPreviewTitle, TextView textViewLinkPreviewDescription, TextView textViewLinkPreviewURL, LinkPreview linkPreview) {

            String linkPreviewAuthor = linkPreview.getLinkAuthor();
            textViewLinkPreviewDescription.setText(linkPreview.getLinkDescription());
            textViewLinkPreviewTitle.setText(linkPreview.getLinkTitle());
            // With no author, the footer shows the link's URL; otherwise it shows the fixed footer
            // string followed by the author's name.
            if (linkPreviewAuthor.isEmpty())
                textViewLinkPreviewURL.setText(linkPreview.getLinkURL());
            else
                textViewLinkPreviewURL.setText(AlbusModelObject.LINK_PREVIEW_FOOTER_STRING_FOR_LOKALIN + linkPreviewAuthor);
        }

    private void setLinkPreviewImageInStatus(ImageView imageViewLinkPreview, String linkThumbURI) {
        File linkPreviewImage = new File(linkThumbURI);
        if (linkPreviewImage != null) {
        String linkPreviewImageURI = "file://" + linkThumbURI;
        mThumbnailLoader.loadImage(linkPreviewImageURI, imageViewLinkPreview, true);
    }
}

    private void setTagInStatus(int position, ImageButton imageButtonLike, TextView textViewSumLike, View commentView, Profile data) {
        // The like button and the like count carry the position, which ViewHolderStatus.onClick
        // casts back to int. The row carries its Profile object instead.
        imageButtonLike.setTag(position);
        commentView.setTag(mItems.get(position));
        textViewSumLike.setTag(position);
    }

}
