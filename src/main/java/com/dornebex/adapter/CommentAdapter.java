/*
 * Binds a list of Comment objects to rows of one inflated item layout, reusing each row through a
 * ViewHolder kept as the row's tag. getView shows or hides the text, quote, sticker, contact,
 * image, voice, file and link parts for each comment, based on its message type and on whether the
 * sender is the current user. Upload and download progress comes from two maps keyed by the
 * comment id as a string: setProgress can replace them, setUpdateProgress fills them, and
 * handleClick writes to them before rebinding. Click listeners are attached once per inflated row
 * and read their comment back from view tags, so each bind must refresh those tags. The listeners
 * cast the Context to CommentActivity, and one audio player is shared by all rows.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusAudioPlayer;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.QuoteUtils;
import com.dornebex.view.ChatItemStreamView;
import com.dornebex.view.CircleImageView;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Comment;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter
{

	private final static String TAG = "CommentAdapter";
	private Context mContext 					= null;
	/**
	 * The comment bound by the most recent getView call; it is overwritten on every bind, so
	 * listeners take their comment from view tags rather than from this field.
	 */
	private Comment mComment					= null;
	private List<Comment> mData 				= null;
	private AlbusAudioPlayer mAudioPlayer	 	= null;
	private ThumbnailLoader mThumbnailLoader 	= null;
	private UserPhotoLoader mUserPhotoLoader 	= null;
	private LongMessageWorker mLongMessageWorker= null;
	/**
	 * Sent as the "room" extra when a link row opens the file viewer.
	 */
	private String mRoomName 					= null;

	/**
	 * These are pixel sizes read from resources in the constructor; because they are static, every
	 * instance uses the values from the most recent construction.
	 */
	private static int BUBBLE_IMAGE_WIDTH_NORMAL;
	private static int BUBBLE_IMAGE_HEIGHT_PORTRAIT;
	private static int BUBBLE_IMAGE_HEIGHT_LANDSCAPE;

	/**
	 * Progress per comment id string: 1 shows an indeterminate bar, 2 to 100 a percentage, and
	 * anything above 100 makes the next bind remove the entry.
	 */
	private Map<String, Integer> mProgressMap = new HashMap<String, Integer>();
	/**
	 * Status per comment id string: 1 clears the comment's upload-failed flag, any other value
	 * sets it, and 3 also makes the next bind drop both map entries.
	 */
	private Map<String, Integer> mProgressStateMap = new HashMap<String, Integer>();

	public CommentAdapter(Context context, List<Comment> data, ThumbnailLoader thumbnailLoader, 
			UserPhotoLoader userPhotoLoader, LongMessageWorker longMessageWorker,
			String roomName) {
		mContext = context;
		mData = data;
		mUserPhotoLoader = userPhotoLoader;
		mThumbnailLoader = thumbnailLoader;
		mLongMessageWorker = longMessageWorker;
		mAudioPlayer = new AlbusAudioPlayer();
		mRoomName = roomName;
		BUBBLE_IMAGE_WIDTH_NORMAL = (int) context.getResources().getDimension(R.dimen.bubble_thumbnail_dimen_normal);
		BUBBLE_IMAGE_HEIGHT_PORTRAIT = (int) context.getResources().getDimension(R.dimen.bubble_image_height_portrait);
		BUBBLE_IMAGE_HEIGHT_LANDSCAPE = (int) context.getResources().getDimension(R.dimen.bubble_image_height_lansdcape);
	}

	/**
	 * Keeps the caller's map references, so later writes here and in handleClick land in the
	 * caller's maps; handleClick skips its writes if either map is null.
	 */
	public void setProgress(Map<String, Integer> progressMap, Map<String,Integer> progressFailMap ){
		this.mProgressMap = progressMap;
		this.mProgressStateMap = progressFailMap;
	}

	/**
	 * Only records the values; nothing is redrawn until the caller triggers a rebind, for example
	 * with notifyDataSetChanged.
	 */
	public void setUpdateProgress(String commentID, int progress, int deliveryStatus){
		mProgressMap.put(commentID, progress); 
		mProgressStateMap.put(commentID, deliveryStatus);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the list index of the first element equal to this item, which matches position
		// unless an earlier element compares equal.
		return mData.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Stored in the field so the code below, including the type switch, works on this row's
		// comment.
		mComment = mData.get(position);

		ViewHolder holder;

		// Only a freshly inflated row gets its holder and listeners; a recycled row reuses both
		// from its tag.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_comment, null);

			// Newer platforms follow the locale's layout direction; between the two checks,
			// direction is forced to left-to-right; older ones are not touched, since
			// setLayoutDirection exists only from API 17.
			if(Utils.hasKitKat()){
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else{
				if(Utils.hasJellyBeanMR1()){
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
			}

			holder = new ViewHolder();
			holder.tvComment 		= (TextView) vi.findViewById(R.id.tv_comment);
			holder.rlItem			= (RelativeLayout) vi.findViewById(R.id.rl_status_container);
			holder.rivIcon			= (CircleImageView) vi.findViewById(R.id.riv_img);
			holder.tvName 			= (TextView) vi.findViewById(R.id.tv_name);
			holder.tvCommentDate 	= (TextView) vi.findViewById(R.id.tv_date);
			holder.viewDivider		= vi.findViewById(R.id.view_strut);
			holder.llLikeComment	= (LinearLayout) vi.findViewById(R.id.ll_like_container_comm);
			holder.tvSumCommLike	= (TextView) vi.findViewById(R.id.tv_sum_like_comment);
			holder.tvReadMore		= (TextView) vi.findViewById(R.id.tv_read_more);
			holder.vpAttachVideo	= (ChatItemStreamView) vi.findViewById(R.id.vp_attach_video);
			holder.llAttachContainer= (LinearLayout) vi.findViewById(R.id.ll_attach);
			holder.llAttachFile		= (LinearLayout) vi.findViewById(R.id.ll_attach_file);
			holder.tvFileName 		= (TextView) vi.findViewById(R.id.tv_file_attach_name);
			holder.ivThumbFile 		= (ImageView) vi.findViewById(R.id.iv_thumb_attach_file);
			holder.fileDownload 	= (ImageView) vi.findViewById(R.id.iv_attach_file_download);
			holder.progressBarFile 	= (ProgressBar)vi.findViewById(R.id.pb_attach_file);
			holder.ivThumbPic 		= (ImageView) vi.findViewById(R.id.iv_thumb_attach_pic);
			holder.llAttachContact 	= (LinearLayout) vi.findViewById(R.id.ll_attach_contact);
			holder.rivSingleContactPic = (CircleImageView) vi.findViewById(R.id.riv_attach_contact_single);
			holder.tvContactName 		= (TextView) vi.findViewById(R.id.tv_attached_contact_name);
			holder.tvContactMsg 		= (TextView) vi.findViewById(R.id.tv_attached_contact_msg);
			holder.rlAttachVoice	= (RelativeLayout) vi.findViewById(R.id.rl_attach_voice);
			holder.tvDuration		= (TextView) vi.findViewById(R.id.tv_durations);
			holder.ibVoicePlayer	= (ImageButton) vi.findViewById(R.id.ib_play);
			holder.sbPlayback		= (SeekBar) vi.findViewById(R.id.sb_playback);
			holder.mLlSticker		= (LinearLayout) vi.findViewById(R.id.ll_sticker);
			holder.mIvSticker		= (ImageView) vi.findViewById(R.id.iv_sticker);
			holder.mTvSticker		= (TextView) vi.findViewById(R.id.tv_sticker);
			holder.mLlQuote			= (LinearLayout) vi.findViewById(R.id.ll_quote);
			holder.mTvQuoteName		= (TextView) vi.findViewById(R.id.tv_quote_name);
			holder.mTvQuote			= (TextView) vi.findViewById(R.id.tv_quote);

			holder.mLlFizzlinkContainer = (LinearLayout) vi.findViewById(R.id.ll_fizzlink);
			holder.mIvFizzIcon		= (ImageView) vi.findViewById(R.id.iv_fizz_icon);
			holder.mTvFizzTitle		= (TextView) vi.findViewById(R.id.tv_fizz_title);
			holder.mTvFizzDesc		= (TextView) vi.findViewById(R.id.tv_fizz_desc);

			// The listeners capture this holder, so they update this physical row whatever comment
			// it shows when clicked.
			final ViewHolder finalHolder = holder;
			holder.ibVoicePlayer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Comment comment = (Comment) v.getTag();
					Log.d(TAG, "Voice path:" + comment.getVoiceFilePath());
					// The shared player's state listener is replaced on every click, so only the
					// row clicked last gets playback updates.
					mAudioPlayer.setOnAudioStateChange(new AlbusAudioPlayer.onAudioStateChange() {
						@Override
						public void onAudioStoped(int finalPosition, int currentPosition) {
							// Rebinding all rows puts the play icon back and resets the seek bar
							// to 0, because getView sets those defaults for visible voice rows.
							mAudioPlayer.getDurationHandler().post(new Runnable() {
								public void run() {
									notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onAudioPaused(int position) {
							Log.d(TAG, "onAudioPaused:" + position);
						}

						@Override
						public void onAudioPlaying(final int finalPosition, final int currentPosition) {
							mAudioPlayer.getDurationHandler().post(new Runnable() {
								public void run() {
									finalHolder.sbPlayback.setProgress(currentPosition);
									// Remaining time is total minus elapsed; for example 30000 and
									// 12000 gives 18000 ms, which milliSecondsToTimer formats.
									long timeRemaining = finalPosition - currentPosition;
									finalHolder.tvDuration.setText(AlbusUtils.milliSecondsToTimer(timeRemaining));
								}
							});
						}

						@Override
						public void onAudioFinished(int currentPosition) {
							mAudioPlayer.getDurationHandler().post(new Runnable() {
								public void run() {
									notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onAudioPrepared(final int finalPosition) {
							mAudioPlayer.getDurationHandler().post(new Runnable() {
								public void run() {
									// The seek bar's max is set to the full duration, so the
									// elapsed positions from onAudioPlaying map onto it directly.
									finalHolder.ibVoicePlayer.setImageResource(R.drawable.ic_stop_dark);
									finalHolder.sbPlayback.setMax(finalPosition);
								}
							});
						}
					});

					// When something is playing, it is stopped; a new clip starts only if the
					// clicked comment's sequence differs from the last one played, so clicking the
					// same comment again just stops it.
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
				}
			});

			holder.llAttachContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the first contact parsed during the PROMOTECONTACT bind.
					User friend = (User) v.getTag();
					((CommentActivity) mContext).commentPromoteHandle(friend);
				}
			});
			
			// The file row and its download icon below both go through handleClick, which decides
			// between opening the file and starting a download.
			holder.llAttachFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Comment comment = (Comment) v.getTag();
					handleClick(comment);
				}
			});

			holder.fileDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Comment comment = (Comment) v.getTag();
					handleClick(comment);
				}
			});

			holder.ivThumbPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Comment comment = (Comment) v.getTag();
					((CommentActivity)mContext).handleFileComment(comment, comment.getImageFilePath());
				}
			});

			holder.rlItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expects the holder as this view's tag and logs an error otherwise; mComment
					// and mPosition come from the latest bind of this row.
					ViewHolder holder = (ViewHolder) v.getTag();
					if (holder == null) {
						Log.e(TAG, "fail to get holder object from view");
					} else {
						if (holder.mComment != null) {
							((CommentActivity) mContext).mFragment.commentClickLikeCheck(holder.mComment, holder.mPosition);
						}
					}
				}
			});

			holder.tvReadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Comment data = (Comment) v.getTag();
					// The link is hidden even when no worker exists; only with a worker is the
					// full message loaded by sequence and the line limit lifted.
					finalHolder.tvReadMore.setVisibility(View.GONE);
					if (mLongMessageWorker != null) {
						mLongMessageWorker.loadMessage(String.valueOf(data.getSequence()), finalHolder.tvComment, true);
						finalHolder.tvComment.setMaxLines(Integer.MAX_VALUE);
					}
				}
			});

			holder.rivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Comment data = (Comment) v.getTag();
					// The profile screen gets a new User carrying only the sender's id and name.
					User user = new User(data.getSender().getId());
					user.setName(data.getSender().getName());
					((CommentActivity) mContext).commentEnterProfileHandle(user);
				}
			});
			
			holder.mLlFizzlinkContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Comment data = (Comment) v.getTag();
					Intent intent = new Intent(mContext, FizzlinkFileViewerActivity.class);
					// Long.parseLong throws NumberFormatException for null or non-numeric text, so
					// the timestamp extra is only added when the value parses.
					try {
						intent.putExtra("timestamp", Long.parseLong(AlbusUtils.getSlinkFromJson(data.getStatusComment(),"timestamp")));
					} catch (NumberFormatException exc) {
						//do nothing
					}
					// "simplelink" is preferred; if it is null or empty, "slink" is parsed as a
					// Uri and only its last path segment is kept, so a value ending in
					// "/files/abc" gives "abc".
					String slink = AlbusUtils.getSlinkFromJson(data.getStatusComment(),"simplelink");
					if ((slink == null) || (slink.compareTo("") == 0)) {
						slink = AlbusUtils.getSlinkFromJson(data.getStatusComment(),"slink");
						if (slink != null) {
							Uri slinkUri = Uri.parse(slink);
							slink = slinkUri.getLastPathSegment();
						}
					}
					intent.putExtra("id", data.getSender().getId());
					intent.putExtra("sequence", data.getSequence());
					intent.putExtra("slink", slink);
					intent.putExtra("filepath", AlbusUtils.getSlinkFromJson(data.getStatusComment(),"filepath"));
					intent.putExtra("room", mRoomName);
					mContext.startActivity(intent);
				}
			});

			// The holder is kept on the root view so getView can take it back from convertView
			// when the row is recycled.
			vi.setTag(holder);
		}else{
			holder = (ViewHolder) vi.getTag();
		} 
		
		if(mData.size()<=0){
			Log.d(TAG, "No Comment Data");
		} else {
			// Recorded for the rlItem listener, which passes them to the fragment's like check.
			holder.mComment = mComment;			
			holder.viewDivider.setVisibility(View.VISIBLE);
			holder.mPosition = position;
			holder.rlItem.setVisibility(View.VISIBLE);
			// Hidden on every bind; only the SHARE_SLINK_AT_COMMENT case shows it again.
			holder.mLlFizzlinkContainer.setVisibility(View.GONE);

			holder.tvName.setText(SmiledText.getSmiledText(mContext, mComment.getSender().getName(), holder.tvName));
			// The sequence number, as a string, is what getLastChatTimeActivities formats as the
			// date.
			holder.tvCommentDate.setText(AlbusUtils.getLastChatTimeActivities(""+mComment.getSequence(), mContext, true));
			holder.rivIcon.setTag(mComment);

			if(mComment.getCountCommentLike() > 0){
				holder.llLikeComment.setVisibility(View.VISIBLE);
				holder.tvSumCommLike.setText(""+ mComment.getCountCommentLike());
			} else 	{
				holder.llLikeComment.setVisibility(View.GONE);
			}
			
			// Stays 0 when the status map has no entry; an entry of 1 clears the failed flag, any
			// other value sets it.
			int progressFail = 0;
			if(mProgressStateMap.containsKey(mComment.getId() + "")){
				progressFail = mProgressStateMap.get(mComment.getId()+"");
				if(progressFail != 1)
					mComment.setIsUploadFailed(true);
				else 
					mComment.setIsUploadFailed(false);
			}
			
			// Progress above 100, or status 3, drops both entries and resets the comment to 0; 1
			// to 100 is copied into the comment; 0 or less leaves the comment's stored progress as
			// it was. For example 45 with status 1 stores 45 and clears the failed flag.
			if(mProgressMap.containsKey(mComment.getId()+"")){
				Integer progress = mProgressMap.get(mComment.getId()+"");
				if(progress > 100 || progressFail == 3){
					mProgressMap.remove(mComment.getId()+"");
					mProgressStateMap.remove(mComment.getId()+"");
					mComment.setProgressUploaded(0);
				} else if (progress > 0){
					mComment.setProgressUploaded(progress);
				}

				Log.d(TAG,"progresss : "  + mComment.getId() + ", progresss : " + progress);
			}

			// The stored message type is used as an ordinal into MessageType.values(), so a value
			// outside that range throws. Cases set the visibility of the parts they use, because a
			// recycled row keeps whatever the previous comment left.
			switch (CatfishRESTAPI.MessageType.values() [mComment.getMessageType()]) {
			case PROMOTECONTACT:
				holder.tvComment.setVisibility(View.GONE);
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlQuote.setVisibility(View.GONE);
				holder.llAttachContainer.setVisibility(View.VISIBLE);
				holder.llAttachContact.setVisibility(View.VISIBLE);
				holder.rlAttachVoice.setVisibility(View.GONE);
				holder.ivThumbPic.setVisibility(View.GONE);
				holder.llAttachFile.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);

				// The current user promoted the contact when the sender id equals the user's own
				// PIN.
				final boolean isMePromoter_comment = mComment.getSender().getId().equals(CatfishService.getUserPIN());
				// Only the first user in the parsed list counts; if the list is null or empty, the
				// name and PIN stay empty and the contact row keeps its old tag.
				List<User> users = AlbusUtils.getListUsersFromJSON(mComment.getStatusComment());
				String contactPINC = "";
				String contactNameC = "";
				if (users != null) {
					User user = null;
					if (users.size() > 0) {
						user = users.get(0);
						holder.llAttachContact.setTag(user);
						contactPINC = user.getId();
						contactNameC = user.getName();
					} else {
						Log.d(TAG, "Something wrong with contact JSON!");
					}
				}
				if (isMePromoter_comment) {
					holder.tvContactName.setText(SmiledText.getSmiledText(mContext, contactNameC, holder.tvContactName));
					holder.tvContactMsg.setText(mContext.getResources().getString(R.string.msg_attach_contact_sent));
					if (mUserPhotoLoader != null) {
						mUserPhotoLoader.loadFriendPhoto(contactPINC, holder.rivSingleContactPic);
					}
				} else {
					if (contactPINC.equals(CatfishService.getUserPIN())) {
						holder.tvContactName.setText(SmiledText.getSmiledText(mContext, contactNameC, holder.tvContactName));
						holder.tvContactMsg.setText(mContext.getResources().getString(R.string.pool_msg_attach_me_promoted));
						if (mUserPhotoLoader != null) {
							mUserPhotoLoader.loadUserPhoto(contactPINC, holder.rivSingleContactPic);
						}
					} else {
						holder.tvContactName.setText(SmiledText.getSmiledText(mContext, contactNameC, holder.tvContactName));
						holder.tvContactMsg.setText(mContext.getResources().getString(R.string.msg_attach_contact_recv));
						Bitmap bm = CatfishPhotoStorage.getPromotedProfilePhotoBitmapOnly(mContext, contactPINC, 75.0F);
						// When no stored bitmap exists, the image view is left as it was.
						if (bm != null) {
							holder.rivSingleContactPic.setImageBitmap(bm);
						}
					}
				}
				
				break;

			case BCASTIMAGESTATUS:
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlQuote.setVisibility(View.GONE);
				holder.llAttachContainer.setVisibility(View.VISIBLE);
				holder.llAttachContact.setVisibility(View.GONE);
				holder.rlAttachVoice.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);
				String uriPath_comment = mComment.getImageThumbURI();
				boolean isMe_comment = false;
				if (mComment.getSender().getId().equals(CatfishService.getUserPIN())) {
					isMe_comment = true;
				}
				if (isMe_comment) {
					holder.ivThumbPic.setVisibility(View.VISIBLE);
					holder.llAttachFile.setVisibility(View.GONE);
					// Sizes the image view from the file's own dimensions before the thumbnail
					// loader fills it.
					setViewAttachPhoto(uriPath_comment, holder.ivThumbPic);
					if (mThumbnailLoader != null) {
						mThumbnailLoader.loadImage(uriPath_comment, holder.ivThumbPic);
					}
					String msgText = mComment.getStatusComment();
					// An empty caption hides the text view; otherwise smileys and links are
					// applied.
					if (msgText.isEmpty()) {
						holder.tvComment.setVisibility(View.GONE);
					} else {
						holder.tvComment.setVisibility(View.VISIBLE);
						holder.tvComment.setText(SmiledText.getSmiledText(mContext, msgText, holder.tvComment));
						CFLinkify.addLinks(holder.tvComment, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
					}
					holder.ivThumbPic.setTag(mComment);
				} else {
					if (mComment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
						holder.ivThumbPic.setVisibility(View.VISIBLE);
						holder.llAttachFile.setVisibility(View.GONE);
						setViewAttachPhoto(uriPath_comment, holder.ivThumbPic);
						if (mThumbnailLoader != null) {
							mThumbnailLoader.loadImage(uriPath_comment, holder.ivThumbPic);
						}
						String msgText = mComment.getStatusComment();
						if (msgText.isEmpty()) {
							holder.tvComment.setVisibility(View.GONE);
						} else {
							holder.tvComment.setVisibility(View.VISIBLE);
							holder.tvComment.setText(SmiledText.getSmiledText(mContext, msgText, holder.tvComment));
							CFLinkify.addLinks(holder.tvComment, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
						}
						holder.ivThumbPic.setTag(mComment);
					} else {
						holder.tvComment.setVisibility(View.GONE);
						holder.ivThumbPic.setVisibility(View.GONE);
						holder.llAttachFile.setVisibility(View.VISIBLE);
						holder.ivThumbFile.setImageResource(R.drawable.ic_photo_dark);
						// 0 or less shows the download icon and "received" label; 1 shows an
						// indeterminate bar at 0%; 2 to 100 shows a determinate bar, for example
						// 37 gives the downloading label plus " 37%"; above 100 none of the
						// branches change the views.
						int progress = mComment.getProgressUploaded();
						if (progress <= 0) {
							holder.progressBarFile.setVisibility(View.GONE);
							holder.fileDownload.setVisibility(View.VISIBLE);
							holder.tvFileName.setText(mContext.getString(com.bradera.R.string.image_received));
						} else if (progress == 1) {
							holder.progressBarFile.setVisibility(View.VISIBLE);
							holder.progressBarFile.setIndeterminate(true);
							holder.fileDownload.setVisibility(View.GONE);
							holder.tvFileName.setText(mContext.getString(R.string.downloading) + " " + 0 + "%");
						} else if (progress <= 100 && progress > 1) {
							holder.progressBarFile.setVisibility(View.VISIBLE);
							holder.progressBarFile.setProgress(progress);
							holder.progressBarFile.setIndeterminate(false);
							holder.fileDownload.setVisibility(View.GONE);
							holder.tvFileName.setText(mContext.getString(R.string.downloading) + " " + progress + "%");
						}
						// Both click targets need the comment as tag so handleClick knows what to
						// open or download.
						holder.llAttachFile.setTag(mComment);
						holder.fileDownload.setTag(mComment);
					}
				}
				break;

			case BCASTVOICESTATUS:
				holder.tvComment.setVisibility(View.GONE);
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlQuote.setVisibility(View.GONE);
				holder.llAttachContainer.setVisibility(View.VISIBLE);
				holder.llAttachContact.setVisibility(View.GONE);
				holder.ivThumbPic.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);
				boolean isMe_comment_voice = false;
				if (mComment.getSender().getId().equals(CatfishService.getUserPIN())) {
					isMe_comment_voice = true;
				}
				if (isMe_comment_voice) {
					holder.rlAttachVoice.setVisibility(View.VISIBLE);
					holder.llAttachFile.setVisibility(View.GONE);
					String path = mComment.getVoiceFilePath();
					// Duration, play icon and seek position are reset because a recycled row may
					// still show another clip's playback.
					holder.tvDuration.setText(AlbusAudioPlayer.getDurationFromAudioFile(mContext, path));
					holder.ibVoicePlayer.setImageResource(R.drawable.ic_play_dark);
					holder.sbPlayback.setProgress(0);
					holder.ibVoicePlayer.setTag(mComment);
				} else {
					if (mComment.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()) {
						holder.rlAttachVoice.setVisibility(View.VISIBLE);
						holder.llAttachFile.setVisibility(View.GONE);
						String path = mComment.getVoiceFilePath();
						holder.tvDuration.setText(AlbusAudioPlayer.getDurationFromAudioFile(mContext, path));
						holder.ibVoicePlayer.setImageResource(R.drawable.ic_play_dark);
						holder.sbPlayback.setProgress(0);
						holder.ibVoicePlayer.setTag(mComment);
					} else {
						holder.rlAttachVoice.setVisibility(View.GONE);
						holder.llAttachFile.setVisibility(View.VISIBLE);
						holder.ivThumbFile.setImageResource(R.drawable.ic_voice_dark);
						int progress = mComment.getProgressUploaded();
						if (progress <= 0) {
							holder.progressBarFile.setVisibility(View.GONE);
							holder.fileDownload.setVisibility(View.VISIBLE);
							holder.tvFileName.setText(mContext.getString(R.string.voice_received));
						} else if (progress == 1) {
							holder.progressBarFile.setVisibility(View.VISIBLE);
							holder.progressBarFile.setIndeterminate(true);
							holder.fileDownload.setVisibility(View.GONE);
							holder.tvFileName.setText(mContext.getString(R.string.downloading) + " " + 0 + "%");
						} else if (progress <= 100 && progress > 1) {
							holder.progressBarFile.setVisibility(View.VISIBLE);
							holder.progressBarFile.setProgress(progress);
							holder.progressBarFile.setIndeterminate(false);
							holder.fileDownload.setVisibility(View.GONE);
							holder.tvFileName.setText(mContext.getString(R.string.downloading) + " " + progress + "%");
						}
						holder.llAttachFile.setTag(mComment);
						holder.fileDownload.setTag(mComment);
					}
				}
				break;

			case LONGSTATUSCOMMENT:
				holder.tvComment.setVisibility(View.VISIBLE);
				holder.llAttachContainer.setVisibility(View.GONE);
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlQuote.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);

				// The read-more link carries the comment so its listener can load the full text by
				// sequence; the line cap for this type is set in the second switch.
				holder.tvReadMore.setTag(mComment);
				holder.tvReadMore.setVisibility(View.VISIBLE);
				holder.tvComment.setText(SmiledText.getSmiledText(mContext, mComment.getStatusComment(), holder.tvComment));
				CFLinkify.addLinks(holder.tvComment, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
				break;

			case STIKER_MESSAGE_STATUS:
				holder.tvComment.setVisibility(View.VISIBLE);
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlQuote.setVisibility(View.GONE);
				holder.llAttachContainer.setVisibility(View.GONE);
				holder.llAttachContact.setVisibility(View.GONE);
				holder.rlAttachVoice.setVisibility(View.GONE);
				holder.ivThumbPic.setVisibility(View.GONE);
				holder.llAttachFile.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.VISIBLE);

				String sticker = "";
				String statusMessage_comment = "";
				// If "stickerId" parses but "message" is missing, getString throws after the id is
				// set, so the sticker loads and the text is hidden; if both fail, the placeholder
				// sticker loads.
				try {
					JSONObject jsonObj = new JSONObject(mComment.getStatusComment());
					sticker = jsonObj.getString("stickerId");
					statusMessage_comment = jsonObj.getString("message");
				}catch (JSONException e) { }
				Log.d(TAG, "sticker id: " + sticker);
				
				// Only ids with these two prefixes are loaded as stickers; any other id, including
				// an empty one, loads "df_nostickers".
				if (sticker.startsWith("tirta_") || sticker.startsWith("agni_")) {
					if (mThumbnailLoader != null) {
						mThumbnailLoader.loadImage(sticker, holder.mIvSticker, true);
					}
				} else {
					if (mThumbnailLoader != null) {
						mThumbnailLoader.loadImage("df_nostickers", holder.mIvSticker, true);
					}
				}
				holder.mTvSticker.setVisibility(View.GONE);
				
				if (statusMessage_comment.length() == 0) {
					holder.tvComment.setVisibility(View.GONE);
				}
				if (statusMessage_comment.length() > 0) {
					holder.tvComment.setText(SmiledText.getSmiledText(mContext, statusMessage_comment, holder.tvComment));
					CFLinkify.addLinks(holder.tvComment, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
				}				
				break;
				
			case SHARE_SLINK_AT_COMMENT:
				holder.tvComment.setVisibility(View.VISIBLE);
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlQuote.setVisibility(View.GONE);
				holder.llAttachContainer.setVisibility(View.VISIBLE);
				
				holder.mLlFizzlinkContainer.setVisibility(View.VISIBLE);
				holder.llAttachContact.setVisibility(View.GONE);
				holder.rlAttachVoice.setVisibility(View.GONE);
				holder.ivThumbPic.setVisibility(View.GONE);
				holder.llAttachFile.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);
				holder.mLlFizzlinkContainer.setTag(mComment);

				// Without an "slink" value the row shows the upload_fizzlink text; with one, it
				// shows the "message" value or hides the text when that is null or empty.
				if (AlbusUtils.getSlinkFromJson(mComment.getStatusComment(),"slink") == null) {
					holder.tvComment.setText(mContext.getResources().getString(com.bradera.R.string.upload_fizzlink));
				} else {
					String statusMessage = AlbusUtils.getSlinkFromJson(mComment.getStatusComment(),"message");
					if (statusMessage == null || statusMessage.compareTo("") == 0) {
						holder.tvComment.setVisibility(View.GONE);
					} else {
						holder.tvComment.setText(AlbusUtils.getSlinkFromJson(mComment.getStatusComment(),"message"));
					}
				}

				holder.mTvFizzTitle.setText(AlbusUtils.getSlinkFromJson(mComment.getStatusComment(),"filename"));
				// The description is the "filesize" value followed by " - Fizzlink".
				holder.mTvFizzDesc.setText(AlbusUtils.getSlinkFromJson(mComment.getStatusComment(),"filesize") + " - Fizzlink");

				String filePath = AlbusUtils.getSlinkFromJson(mComment.getStatusComment(),"filepath");
				// The icon is set only for a non-empty file path; otherwise the image view keeps
				// its previous icon.
				if ((filePath != null) && (!filePath.equals(""))) {				
					holder.mIvFizzIcon.setImageResource(AlbusUtils.getIconFileThumb(filePath));
				}
				break;

			case QUOTE:
				// No part is shown or hidden here; only the shared fields set above and after the
				// switch change for this type.
				break;

			default:
				holder.tvComment.setVisibility(View.VISIBLE);
				holder.llAttachContainer.setVisibility(View.GONE);
				holder.tvReadMore.setVisibility(View.GONE);
				holder.mLlSticker.setVisibility(View.GONE);
				
				// Quoted comments show the quoted sender and text in double quotes, followed by
				// the commenter's own message; plain comments show the status text directly.
				boolean isQuoteMessage = QuoteUtils.isQuoteMessage(mComment.getStatusComment());
				if (isQuoteMessage){
					holder.mLlQuote.setVisibility(View.VISIBLE);
					Quote quote_comment = QuoteUtils.quoteJSONStringDecoder(mComment.getStatusComment());
					if (quote_comment != null) {
						holder.mTvQuoteName.setText(SmiledText.getSmiledText(mContext, quote_comment.getSenderName(), holder.mTvQuoteName));
						holder.mTvQuote.setText(SmiledText.getSmiledText(mContext, '\"'+quote_comment.getQuoteMessage()+'\"', holder.mTvQuote));
						CFLinkify.addLinks(holder.mTvQuote, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
						
						holder.tvComment.setText(SmiledText.getSmiledText(mContext, quote_comment.getMyMessage(), holder.tvComment));
						CFLinkify.addLinks(holder.tvComment, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
					} else {
						// If decoding fails, only the quote text is cleared; the quote name and
						// comment text keep what they had.
						holder.mTvQuote.setText("");
					}
				} else {
					holder.mLlQuote.setVisibility(View.GONE);
					holder.tvComment.setText(SmiledText.getSmiledText(mContext, mComment.getStatusComment(), holder.tvComment));
					CFLinkify.addLinks(holder.tvComment, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
				}
				break;
			}

			// Long comments are capped at 8 lines until read-more lifts the cap. Every other type
			// gets unlimited lines and calls cancelPotentialWork for this TextView, which the
			// read-more listener may have given a load.
			switch (CatfishRESTAPI.MessageType.values()[mComment.getMessageType()]) {
				case LONGSTATUSCOMMENT:
					holder.tvComment.setMaxLines(8);
					break;
	
				default:
					holder.tvComment.setMaxLines(Integer.MAX_VALUE);
					LongMessageWorker.cancelPotentialWork(null, holder.tvComment);
					break;
			}

			// The user's own photo loader is used for their comments, and the friend loader for
			// everyone else's.
			if (mUserPhotoLoader != null) {
				if (mComment.getSender().getId().equals(CatfishService.getUserPIN())) {
					mUserPhotoLoader.loadUserPhoto(mComment.getSender().getId(), holder.rivIcon);
				} else {
					mUserPhotoLoader.loadFriendPhoto(mComment.getSender().getId(), holder.rivIcon);
				}
			}
		}
		return vi;
	}

	/**
	 * Caches the row's subviews so a recycled row skips findViewById; mComment and mPosition are
	 * refreshed on each bind for the rlItem listener.
	 */
	private static class ViewHolder {
		private Comment mComment;
		private int mPosition;
		private TextView tvComment;
		private TextView tvName;
		private CircleImageView rivIcon;
		private TextView tvCommentDate;
		private RelativeLayout rlItem;
		private View viewDivider;
		
		private LinearLayout llLikeComment;
		private TextView tvSumCommLike;

		private TextView tvReadMore;
		private ChatItemStreamView vpAttachVideo;
		private LinearLayout llAttachContainer;

		private LinearLayout llAttachContact;
		private CircleImageView rivSingleContactPic;
		private TextView tvContactName;
		private TextView tvContactMsg;

		private LinearLayout llAttachFile;
		private TextView tvFileName;
		private ImageView ivThumbFile;
		private ImageView fileDownload;
		private ProgressBar progressBarFile;
		private ImageView ivThumbPic;

		private RelativeLayout rlAttachVoice;
		private TextView tvDuration;
		private ImageButton ibVoicePlayer;
		private SeekBar sbPlayback;
		
		private LinearLayout mLlSticker						= null;
		private ImageView mIvSticker						= null;
		private TextView mTvSticker							= null;

		private LinearLayout mLlQuote						= null;
		private TextView mTvQuoteName						= null;
		private TextView mTvQuote							= null;

		private LinearLayout mLlFizzlinkContainer			= null;
		private ImageView mIvFizzIcon						= null;
		private TextView mTvFizzTitle						= null;
		private TextView mTvFizzDesc						= null;
	}

	private void handleClick(Comment comment)
	{
		// The delivery status is used as an ordinal into MessageDeliveryStatus.values();
		// BCASTRECEIVED and BCASTSENT mean the file is present locally.
		switch (CatfishRESTAPI.MessageDeliveryStatus.values()[comment.getDeliveryStatus()]) 
		{
		case BCASTRECEIVED:
		case BCASTSENT:
			switch (CatfishRESTAPI.MessageType.values()[comment.getMessageType()]) {
			// Images open their image path and videos their data path; other types do nothing on
			// click.
			case BCASTIMAGESTATUS:
				((CommentActivity)mContext).handleFileComment(comment, comment.getImageFilePath());
				break;
			case BCASTVIDEOSTATUS:
				((CommentActivity)mContext).handleFileComment(comment, comment.getDataFilePath());
				break;
			default:
				break;
			}
			return;

		default:
			// Writing 1 to both maps makes the next bind show the indeterminate bar and clear the
			// failed flag before the activity starts the download.
			if(mProgressMap != null && mProgressStateMap != null){
				mProgressMap.put(comment.getId() + "",  1);
				mProgressStateMap.put(comment.getId() + "",  1);
				notifyDataSetChanged();
			}
			((CommentActivity)mContext).downloadCommentAttachedFile(comment);
			break;
		}
	}
	
	private void setViewAttachPhoto (String filePath, ImageView iv) {
		String pathImage;
		if(filePath.contains("file://")){
			pathImage = filePath.replace("file://","");
		} else {
			pathImage = filePath;
		}
		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixels are allocated just to read the size.
		bmOptions.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(pathImage, bmOptions);
		int picW = bmOptions.outWidth;
		int picH = bmOptions.outHeight;

		// Wider images get the landscape height, taller ones the portrait height, and square ones
		// the normal width for both sides; if decoding fails, both sizes are -1 and the square
		// branch runs.
		if (picW > picH ) {
			iv.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_HEIGHT_LANDSCAPE));
		} else if (picW < picH ) {
			iv.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_HEIGHT_PORTRAIT));	
		} else if (picW == picH){
			iv.setLayoutParams(new LinearLayout.LayoutParams(BUBBLE_IMAGE_WIDTH_NORMAL, BUBBLE_IMAGE_WIDTH_NORMAL));
		}
		
	}

}
