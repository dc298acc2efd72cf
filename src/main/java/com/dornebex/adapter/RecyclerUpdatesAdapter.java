/*
 * Feeds a RecyclerView with a list of Update records. A fixed header row sits at adapter position
 * 0, and each update sits at its list index plus one. getItemViewType picks a view-type constant
 * from the update's action, from whether it carries a link preview with or without a thumbnail,
 * from whether it is a verified-view row, and from whether it is first or last. onCreateViewHolder
 * inflates the matching layout and attaches click listeners once; onBindViewHolder fills the
 * holder for the current row and stores in view tags the Update, sender ID or position those
 * listeners read, so a listener only works after its view has been bound. Likes, comments,
 * profiles, chat and the image viewer are handed to the hosting AlbusMainActivity. Like state for
 * the user's own status is kept in CatfishPreferences, while a friend's like count is kept on the
 * User found through Bradera.matchFriendData.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.ProfilesImageViewerActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.imagespan.HtmlSpanCache;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.keys.CacheKeys;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.CustomImageView;
import com.bradera.base.Bradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.LinkPreview;
import com.bradera.model.Update;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.List;

/**
 * RecyclerUpdatesAdapter
 * The RecyclerUpdatesAdapter is specialized in managing all {@link Update} data display.
 * There are 6 ViewType handles by the adapter:
 * <ul style="list-style-type:square">
 * 	<li>{@link UpdateStatusViewHolder}</li>
 * 	<li>{@link UpdateNameViewHolder}</li>
 * 	<li>{@link UpdatePhotoViewHolder}</li>
 * 	<li>{@link UpdateStatusWithLinkViewHolder}</li>
 * 	<li>{@link UpdateStatusWithLinkNoImageViewHolder}</li>
 *  <li>{@link AcceptFriendViewHolder}</li>
 * </ul>
 * 
 * @see Update 
 * 
 */
public class RecyclerUpdatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * Log tag taken from the class name and used by every Log call in this adapter.
	 */
	private static final String TAG = RecyclerUpdatesAdapter.class.getSimpleName();
	/**
	 * Returned by getViewTypeCount and used as the starting value in getItemViewType. Every path
	 * there replaces it, because the header, verified and default branches each assign their own
	 * type.
	 */
	private static final int VT_COUNT = 13;
	/**
	 * Type for adapter position 0. It is bound to HeaderViewHolder, and onBindViewHolder skips it.
	 */
	private static final int VT_HEADER = 14;
	
	/**
	 * Type for updates whose isVerifiedView() is true. It inflates item_updates_header, which
	 * holds the register and dismiss buttons.
	 */
	private static final int VT_VERIFIED_VIEW = 15;
	
	/* THIS IS NOT LINK*/
	private static final int VT_UPDATE_STATUS = 0;
	/**
	 * Each update kind has three types: the plain value for middle rows, an _UP value for the
	 * first row and a _DOWN value for the last. onCreateViewHolder and onBindViewHolder treat all
	 * three alike, with the same layout and the same holder class, so they differ only in the type
	 * number RecyclerView sees.
	 */
	private static final int VT_UPDATE_STATUS_UP = 1;
	private static final int VT_UPDATE_STATUS_DOWN = 2;
	
	/**
	 * Name-change trio, inflated from item_updates_name into UpdateNameViewHolder.
	 */
	private static final int VT_UPDATE_NAME = 3;
	private static final int VT_UPDATE_NAME_UP = 4;
	private static final int VT_UPDATE_NAME_DOWN = 5;
	
	/**
	 * Profile-photo trio, inflated from item_updates_photo into UpdatePhotoViewHolder.
	 */
	private static final int VT_UPDATE_PHOTO = 6;
	private static final int VT_UPDATE_PHOTO_UP = 7;
	private static final int VT_UPDATE_PHOTO_DOWN = 8;
	
	/**
	 * Accept-friend trio. VT_OTHER also uses its layout and its holder class.
	 */
	private static final int VT_UPDATE_ACCEPT_FRIEND = 9;
	private static final int VT_UPDATE_ACCEPT_FRIEND_UP = 10;
	private static final int VT_UPDATE_ACCEPT_FRIEND_DOWN = 11;
	
	/* Any other update action, shown with the accept friend layout */
	private static final int VT_OTHER = 12;
	
	/*END OF THIS IS NOT LINK*/
	
	/* THIS IS LINK */  
	private static final int VT_UPDATE_STATUS_WITH_LINK = 16;
	/**
	 * Status with a link preview that has a thumbnail, inflated from item_updates_with_link.
	 */
	private static final int VT_UPDATE_STATUS_WITH_LINK_UP = 17;
	private static final int VT_UPDATE_STATUS_WITH_LINK_DOWN = 18;
	
	/**
	 * In this trio the _UP value is 21 and the _DOWN value is 20, the reverse of the other groups,
	 * where _UP is the smaller. Refer to the constants by name rather than deriving them from the
	 * base value.
	 */
	private static final int VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE = 19;
	private static final int VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_UP = 21;
	private static final int VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_DOWN = 20;
	/* END OF THIS IS LINK*/
	
	private Context mContext = null;
	/**
	 * The list given to the constructor or to addList is kept as is. It holds only updates, with
	 * no header entry, so adapter position p reads index p-1. When it is null, only the header row
	 * exists.
	 */
	private List<Update> mData = null;
	/**
	 * Avatar loader used by loadAvatarPhotoAndDate for both the user's own photo and friends'
	 * photos.
	 */
	private UserPhotoLoader mUserPhotoLoader = null;

	/**
	 * RecyclerUpdatesAdapter
	 * 
	 * @param context the hosting {@link AlbusMainActivity}.
	 * @param rowItem the updates to display.
	 * @param picLoader loader for the avatar photos.
	 */
	public RecyclerUpdatesAdapter(Context context, List<Update> rowItem, UserPhotoLoader picLoader) {
		// The context must be an AlbusMainActivity, or the cast below throws ClassCastException.
		// The click handlers in this adapter make the same cast again.
		mContext = context;
		mData = rowItem;
		mUserPhotoLoader = picLoader;
		// The thumbnail loader comes from the activity, not from a parameter. It loads
		// profile-change pictures and link-preview thumbnails.
		mThumbnailLoader = ((AlbusMainActivity)mContext).getThumbnailLoader();
	}
	public void addList(List<Update> rowItem) {
		// Replaces the list reference outright rather than merging, then rebinds every row.
		mData = rowItem;
		notifyDataSetChanged();
	}
	public void refresh(){
		// The SmiledText cache is cleared before the rebind, so the keyed text that
		// onBindViewHolder asks SmiledText for is built again.
		SmiledText.clearAllSmiledTextCache();
		notifyDataSetChanged();
	}
	
	/**
	 * Inflates one layout per type group and attaches the listeners here, once per holder, not per
	 * bind. A type value with no case throws RuntimeException, so any new constant returned by
	 * getItemViewType needs a case here as well.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		RecyclerView.ViewHolder holder;
		View view = null;
		
		// The header is tested before the switch because VT_HEADER has no case in it. The else
		// attaches the entire switch statement to this if.
		if(viewType == VT_HEADER){	// header
			view = LayoutInflater.from(context).inflate(R.layout.recycler_header, parent, false);
			// The same block appears in every branch. When Utils.hasKitKat() is true, the row
			// follows the locale's text direction. Otherwise, when Utils.hasJellyBeanMR1() is
			// true, the row is forced left-to-right. Otherwise the direction is left untouched.
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new HeaderViewHolder(view);
			
		}else
		
		switch (viewType) {
		case VT_UPDATE_STATUS:
		case VT_UPDATE_STATUS_UP:
		case VT_UPDATE_STATUS_DOWN:
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_status, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new UpdateStatusViewHolder(view);
			// Status rows get like, comment, like-count, container and avatar listeners. The two
			// link holders reuse these helpers because they extend UpdateStatusViewHolder.
			setStatusImageButtonLikeListener(((UpdateStatusViewHolder)holder).ibLike);
			setStatusImageButtonCommentListener(((UpdateStatusViewHolder)holder).ibComment);
			setStatusTextViewSumLikeListener(((UpdateStatusViewHolder)holder).tvSumLike);
			setStatusLinearLayoutClickListener(((UpdateStatusViewHolder)holder).llContainer);
			setCircleImageViewClickListener(((UpdateStatusViewHolder)holder).rivIcon);
			break;
			
		case VT_UPDATE_NAME:
		case VT_UPDATE_NAME_UP:
case VT_UPDATE_NAME_DOWN:
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_name, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new UpdateNameViewHolder(view);
			((UpdateNameViewHolder)holder).llContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the Update stored during binding. For the user's own rename the
					// profile opened is the user's PIN; for anyone else it is the update's user
					// ID.
					Update update = (Update)v.getTag();
					if(update.getUpdateAction() == CatfishService.UpdateRecent.SELFUSERNAMEUPDT.ordinal()){
						((AlbusMainActivity)mContext).goToProfile(CatfishService.getUserPIN());
					}else{
						((AlbusMainActivity)mContext).goToProfile(update.getUserID());
					}
				}
			});
			setCircleImageViewClickListener(((UpdateNameViewHolder)holder).rivIcon);
			break;
			
		case VT_UPDATE_PHOTO:
		case VT_UPDATE_PHOTO_UP:
		case VT_UPDATE_PHOTO_DOWN:
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_photo, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new UpdatePhotoViewHolder(view);
			((UpdatePhotoViewHolder)holder).civChangePP.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The tag is the Update set on civChangePP in the photo bind branch.
					// SELFPHOTOUPDT opens the user's own profile photo file; any other action
					// opens the friend's file for the recipient ID.
					Update update = (Update) v.getTag();
					Intent intent = new Intent(mContext, ProfilesImageViewerActivity.class);
					// The viewer gets identity 0, a display name and, below, the absolute file
					// path.
					intent.putExtra("identity", 0);
					
					File pic = null;
					if(update.getUpdateAction() == CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal()){
						pic = CatfishPhotoStorage.getUserProfilePhotoFile(mContext);
					}else{
						pic = CatfishPhotoStorage.getFriendProfilePhotoFile(mContext, update.getRecipientID());
					}

					// getUpdateSenderID has already turned a null recipient ID into "" during
					// binding, so isEmpty() is called on a non-null value here. An empty recipient
					// shows the current user's name.
					if(update.getRecipientID().isEmpty()){
						intent.putExtra("name", ((AlbusMainActivity)mContext).getMyName().toString());
					}else{
						intent.putExtra("name", update.getRecipientName());
					}
					// Without a file the viewer is not started and an error is logged. With a file
					// it is started for a result with RC_IMAGE_VIEWER, so that result comes back
					// to the activity.
					if(pic != null) {
						intent.putExtra("image", pic.getAbsolutePath());
						((AlbusMainActivity)mContext).startActivityForResult(intent, AlbusModelObject.RC_IMAGE_VIEWER);
					}else{
						Log.e(TAG, "NULL PHOTO FRIEND");
					}
				}
			});
			((UpdatePhotoViewHolder)holder).llContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Update update = (Update) v.getTag();
					// Same profile choice as for the name rows, keyed on SELFPHOTOUPDT instead. A
					// view with no Update tag does nothing.
					if(update != null){
						if(update.getUpdateAction() == CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal()){
							((AlbusMainActivity)mContext).goToProfile(CatfishService.getUserPIN());
						}else{
							((AlbusMainActivity)mContext).goToProfile(update.getUserID());
						}
					}	
				}
			});
			setCircleImageViewClickListener(((UpdatePhotoViewHolder)holder).rivIcon);
			break;
			
		case VT_UPDATE_ACCEPT_FRIEND:
		case VT_UPDATE_ACCEPT_FRIEND_UP:
case VT_UPDATE_ACCEPT_FRIEND_DOWN:
case VT_OTHER:
			// VT_OTHER shares this layout and holder, so an update action with no case of its own
			// still gets a row with name, avatar and date.
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_accept_friend, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new AcceptFriendViewHolder(view);
			((AcceptFriendViewHolder)holder).llContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The container's tag is the Update, and the profile opened is always its user
					// ID, whatever the action.
					Update update = (Update)v.getTag();
					if(update != null){
						((AlbusMainActivity)mContext).goToProfile(update.getUserID());
					}
				}
			});
			setCircleImageViewClickListener(((AcceptFriendViewHolder)holder).rivIcon);
			break;
		// Verified row. The buttons call the activity directly and need no tag, because they do
		// not depend on which update is bound. The braces only scope this case, and the break
		// inside them ends the switch.
		case VT_VERIFIED_VIEW:{
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_header, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new VerifiedViewHolder(view);
			((VerifiedViewHolder)holder).btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AlbusMainActivity)mContext).launchRegisterEmailFragment();
				}
			});
			((VerifiedViewHolder)holder).btnDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AlbusMainActivity)mContext).dismissMandatoryRegisteringEmail();
				}
			});
			break;
		}
			
		case VT_UPDATE_STATUS_WITH_LINK:
		case VT_UPDATE_STATUS_WITH_LINK_UP:
case VT_UPDATE_STATUS_WITH_LINK_DOWN:
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_with_link, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			// UpdateStatusWithLinkViewHolder looks up every status view through its super
			// constructor, so the status helpers below apply unchanged.
			holder = new UpdateStatusWithLinkViewHolder(view);
			
			setStatusImageButtonLikeListener(((UpdateStatusWithLinkViewHolder)holder).ibLike);
			setStatusImageButtonCommentListener(((UpdateStatusWithLinkViewHolder)holder).ibComment);
			setStatusTextViewSumLikeListener(((UpdateStatusWithLinkViewHolder)holder).tvSumLike);
			setStatusLinearLayoutClickListener(((UpdateStatusWithLinkViewHolder)holder).llContainer);
			setCircleImageViewClickListener(((UpdateStatusWithLinkViewHolder)holder).rivIcon);
			// Its tag is set to the Update in the matching bind branch, and the listener takes the
			// URL from it.
			setLinkPreviewOnClickListener(((UpdateStatusWithLinkViewHolder)holder).mRlLinkPreview);
			break;
		case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE:
		case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_UP:
case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_DOWN:
			view = LayoutInflater.from(context).inflate(R.layout.item_updates_with_link_no_image, parent, false);
			if(Utils.hasKitKat()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			}else if(Utils.hasJellyBeanMR1()){
				view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			holder = new UpdateStatusWithLinkNoImageViewHolder(view);
			setStatusImageButtonLikeListener(((UpdateStatusWithLinkNoImageViewHolder)holder).ibLike);
			setStatusImageButtonCommentListener(((UpdateStatusWithLinkNoImageViewHolder)holder).ibComment);
			setStatusTextViewSumLikeListener(((UpdateStatusWithLinkNoImageViewHolder)holder).tvSumLike);
			setStatusLinearLayoutClickListener(((UpdateStatusWithLinkNoImageViewHolder)holder).llContainer);
			setCircleImageViewClickListener(((UpdateStatusWithLinkNoImageViewHolder)holder).rivIcon);
			break;
		default:
			// Reached by VT_COUNT or any number getItemViewType does not produce, which stops
			// creation with the offending value in the message.
			throw new RuntimeException("ERROR View type:"+viewType);
		}
		return holder;
	}

	/**
	 * Binds nothing when the list is null or empty, or at the header position. For every other row
	 * it derives the sender ID and three cache keys once, from the sender ID and the status
	 * sequence. These keys go to SmiledText and HtmlSpanCache, so each row's spans are stored
	 * under keys of its own. Verified updates only hide card parts; all other updates are bound
	 * per type group.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (mData != null && mData.size() > 0) {
			if(!isPositionHeader(position)){
			Update updates = getItemList(position);
			int likeTemp = -1;
			int likeCounter = 0;
			String newName ="";
			String oldName = "";
			int commentCount = 0;
			// Shared preferences that hold the like and notification state for the user's own
			// status.
			CatfishPreferences prefs = CatfishService.getCatfishPreferences();
			// The recipient ID, or the user ID when the recipient is empty. This call also
			// replaces a null recipient with "" on the Update itself.
			String strId = getUpdateSenderID(updates);
			String keyString = CacheKeys.namekey(strId, updates.getStatusSequence());
			String keygroup = CacheKeys.namefromkey(strId, updates.getStatusSequence());
			String keystatus = CacheKeys.statuskey(strId, updates.getStatusSequence());
			CacheKeys.photoprofilekey(strId, updates.getStatusSequence());
			CacheKeys.newfriendkey(strId, updates.getStatusSequence());
				
			// Update-layout holders that reach this branch have their card, top and bottom views
			// hidden by setVerifiedView. A VT_VERIFIED_VIEW holder has no case here, so it falls
			// to default and keeps its inflated layout.
			if(updates.isVerifiedView()){
				Log.d(TAG, "~~~ Verifikasi:" + viewHolder.getItemViewType());
				switch (viewHolder.getItemViewType()) {
				case VT_UPDATE_STATUS:
				case VT_UPDATE_STATUS_UP:
				case VT_UPDATE_STATUS_DOWN:{
					UpdateStatusViewHolder holder = ((UpdateStatusViewHolder)viewHolder);
					setVerifiedView(holder.rlContent, holder.viewUp, holder.viewDown);
					break;
				}
				case VT_UPDATE_NAME:
				case VT_UPDATE_NAME_UP:
				case VT_UPDATE_NAME_DOWN:{
					UpdateNameViewHolder holder = ((UpdateNameViewHolder)viewHolder);
					setVerifiedView(holder.rlContent, holder.viewUp, holder.viewDown);
					break;
				}
				case VT_UPDATE_PHOTO:
				case VT_UPDATE_PHOTO_UP:
				case VT_UPDATE_PHOTO_DOWN:{
					UpdatePhotoViewHolder holder = ((UpdatePhotoViewHolder)viewHolder);
					setVerifiedView(holder.rlContent, holder.viewUp, holder.viewDown);
					break;
				}
				case VT_UPDATE_ACCEPT_FRIEND:
				case VT_UPDATE_ACCEPT_FRIEND_UP:
				case VT_UPDATE_ACCEPT_FRIEND_DOWN:
				case VT_OTHER:{
					AcceptFriendViewHolder holder = ((AcceptFriendViewHolder)viewHolder);
					setVerifiedView(holder.rlContent, holder.viewUp, holder.viewDown);
					break;
				}
				case VT_UPDATE_STATUS_WITH_LINK:
				case VT_UPDATE_STATUS_WITH_LINK_UP:
				case VT_UPDATE_STATUS_WITH_LINK_DOWN:{
					UpdateStatusWithLinkViewHolder holder = ((UpdateStatusWithLinkViewHolder)viewHolder);
					setVerifiedView(holder.rlContent, holder.viewUp, holder.viewDown);
					break;
				}
				case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE:
				case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_UP:
				case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_DOWN:{
					UpdateStatusWithLinkNoImageViewHolder holder = ((UpdateStatusWithLinkNoImageViewHolder)viewHolder);
					setVerifiedView(holder.rlContent, holder.viewUp, holder.viewDown);
					break;
				}
				default:
					break;
				}
			}else{
				Log.d(TAG, "~~~ viewtype ~~~" + viewHolder.getItemViewType());
				switch (viewHolder.getItemViewType()) {
				case VT_UPDATE_STATUS:
				case VT_UPDATE_STATUS_UP:
				case VT_UPDATE_STATUS_DOWN:{
					UpdateStatusViewHolder holder = ((UpdateStatusViewHolder)viewHolder);
					loadAvatarPhotoAndDate(updates, holder.rivIcon, holder.tvDate);
					User friend = null;
					// Comparing the sender ID with the user's PIN decides the data source. For the
					// user's own status, the name, like state and like count come from the
					// activity and CatfishPreferences. Otherwise they come from the Update and
					// from the matching friend User.
					if(strId.equals(CatfishService.getUserPIN())){
						newName = ((AlbusMainActivity)mContext).getMyName();
						// A missing key reads as -1, which counts as not liked, because the icon
						// turns on only for values above zero.
						likeTemp = prefs.getInt("is_like_my_status", -1);
						likeCounter = prefs.getInt("likestatus", 0);
						// For the user's own status, notif_comment and notif_like color the
						// counters here. setSumComment and setSumLike run later and set both
						// colors again from the update's new-comment and new-like flags, so those
						// flags decide the color that stays.
						boolean isCommented = prefs.getBoolean("notif_comment",false);
						if(isCommented){
							holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.blue));
						}else{
							holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						}
						boolean isLike = prefs.getBoolean("notif_like",false);
						if(isLike){
							holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.red));
						}else{
							holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						}
					}else{
						newName = updates.getRecipientName();
						likeTemp = updates.isUserLike();
						// When no friend matches, likeCounter stays 0, and setSumLike then hides
						// the like counter.
						friend = Bradera.matchFriendData(strId);
						if(friend != null){
							likeCounter = friend.getStatusLike();
						}
						holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
					}
					// For example, likeTemp 1 shows ic_like_on, while 0 or -1 shows ic_like_off.
					if(likeTemp > 0){
						holder.ibLike.setImageResource(R.drawable.ic_like_on);
					}else{
						holder.ibLike.setImageResource(R.drawable.ic_like_off);
					}
					
					holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, newName, holder.tvUpdateName));
					holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.updated_status));
					holder.tvChangeStatus.setText(SmiledText.getSmiledText(mContext, keystatus, updates.getStatusUpdate(), holder.tvChangeStatus));
					CFLinkify.addLinks(holder.tvChangeStatus, CFLinkify.NIC|7|CFLinkify.USERNAME_AT);
	
					// The comment count comes from the Update in both branches, unlike the like
					// count.
					commentCount = updates.getCountStatus();
	
					setSumComment(holder.tvSumComment, commentCount, updates.hasNewComment());
					setSumLike(holder.tvSumLike, likeCounter, updates.hasNewLike());
					// These tags feed the listeners attached in onCreateViewHolder. The like
					// counter gets the Update. The avatar, comment button and container get the
					// sender ID. The like button gets the adapter position, header included; its
					// listener maps that back through getItemList and subtracts one before calling
					// setLike.
					holder.tvSumLike.setTag(updates);
					holder.rivIcon.setTag(strId);
					holder.ibComment.setTag(strId);
					holder.ibLike.setTag(position);
					holder.llContainer.setTag(strId);
					break;
				}
				case VT_UPDATE_NAME:
				case VT_UPDATE_NAME_UP:
				case VT_UPDATE_NAME_DOWN:{
					UpdateNameViewHolder holder = ((UpdateNameViewHolder)viewHolder);
					loadAvatarPhotoAndDate(updates, holder.rivIcon, holder.tvDate);
					// Null names become "" so the replacements below never get a null argument;
					// String.replace throws NullPointerException on one.
					newName = updates.getRecipientName() != null ? updates.getRecipientName() : "";
					oldName = updates.getUserName() != null ? updates.getUserName() : "";
	
					holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, newName, holder.tvUpdateName));
					holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.changed_name));
	
					// Every occurrence of [updates_val] in the template becomes the old name and
					// every [name] the new one. The result is parsed as HTML by HtmlSpanCache
					// under keygroup.
					String is_changeName = mContext.getString(R.string.updates_change_name);
					is_changeName = is_changeName.replace("[updates_val]", oldName);
					is_changeName = is_changeName.replace("[name]", newName);
					holder.tvChangeName.setText(HtmlSpanCache.fromHtml(keygroup, is_changeName));
	
					holder.rivIcon.setTag(strId);
					// The container's tag is the whole Update, because its listener checks the
					// action for a rename by the user.
					holder.llContainer.setTag(updates);
					break;
				}
				case VT_UPDATE_PHOTO:
				case VT_UPDATE_PHOTO_UP:
				case VT_UPDATE_PHOTO_DOWN:{
					UpdatePhotoViewHolder holder = ((UpdatePhotoViewHolder)viewHolder);
					loadAvatarPhotoAndDate(updates, holder.rivIcon, holder.tvDate);
					// getUpdateAction() is used as an ordinal of UpdateRecent. A value outside
					// values() throws ArrayIndexOutOfBoundsException here and again in
					// getItemViewType.
					switch (CatfishService.UpdateRecent.values()[updates.getUpdateAction()]) {
					case PHOTOUPDT:
						newName = updates.getRecipientName();
						holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, newName, holder.tvUpdateName));
						holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.changed_profile_picture));
						
						File pic = CatfishPhotoStorage.getFriendProfilePhotoFile(mContext, strId);
						if(pic != null){
							String path = "file://" + pic.getAbsolutePath();
							mThumbnailLoader.loadImage(path, holder.civChangePP, !mWaitLoad);
						}else{
							// With no file, the image is cleared so a recycled holder does not
							// keep the previous row's picture.
							holder.civChangePP.setImageDrawable(null);
						}
						break;
					case SELFPHOTOUPDT:
						newName = ((AlbusMainActivity)mContext).getMyName();
						holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, newName, holder.tvUpdateName));
						holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.changed_profile_picture));
						
						File self = CatfishPhotoStorage.getUserProfilePhotoFile(mContext);
						if(self != null){
							String path = "file://" + self.getAbsolutePath();
							mThumbnailLoader.loadImage(path, holder.civChangePP, !mWaitLoad);
						}else{
							holder.civChangePP.setImageDrawable(null);
						}
						break;
					// Any other action leaves the name and action texts as the last bind set them.
					default:
						break;
					}
					holder.rivIcon.setTag(strId);
					holder.llContainer.setTag(updates);
					// civChangePP carries the Update for the image-viewer listener.
					holder.civChangePP.setTag(updates);
					break;
				}
				case VT_UPDATE_ACCEPT_FRIEND:
				case VT_UPDATE_ACCEPT_FRIEND_UP:
				case VT_UPDATE_ACCEPT_FRIEND_DOWN:
				case VT_OTHER:{
					AcceptFriendViewHolder holder = ((AcceptFriendViewHolder)viewHolder);
					loadAvatarPhotoAndDate(updates, holder.rivIcon, holder.tvDate);
					// This row shows the update's user name, while the other types show the
					// recipient name or the user's own name.
					holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, updates.getUserName(), holder.tvUpdateName));
					holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.is_new_friend));
					holder.rivIcon.setTag(strId);
					holder.llContainer.setTag(updates);
					break;
				}
				case VT_UPDATE_STATUS_WITH_LINK:
				case VT_UPDATE_STATUS_WITH_LINK_UP:
				case VT_UPDATE_STATUS_WITH_LINK_DOWN:{
					UpdateStatusWithLinkViewHolder holder = ((UpdateStatusWithLinkViewHolder)viewHolder);
					loadAvatarPhotoAndDate(updates, holder.rivIcon, holder.tvDate);
					User friend = null;
					// Never null here: getItemViewType picks a link type only for a non-null
					// preview with a non-empty link URI ID, and setLinkPreviewContent reads it
					// without a null check. For this type the thumbnail URI is also non-empty.
					LinkPreview linkPreviewData = updates.getLinkPreview();
					if(strId.equals(CatfishService.getUserPIN())){
						newName = ((AlbusMainActivity)mContext).getMyName();
						likeTemp = prefs.getInt("is_like_my_status", -1);
						likeCounter = prefs.getInt("likestatus", 0);
						setLinkPreviewContent(linkPreviewData, holder.mIvLinkPreview, holder.mTvTitle, holder.mTvDescription, holder.mTvURL, true);
						
						boolean isCommented = prefs.getBoolean("notif_comment",false);
						if(isCommented){
							holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.blue));
						}else{
							holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						}
						boolean isLike = prefs.getBoolean("notif_like",false);
						if(isLike){
							holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.red));
						}else{
							holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						}
					}else{
						newName = updates.getRecipientName();
						likeTemp = updates.isUserLike();
						friend = Bradera.matchFriendData(strId);
						if(friend != null){
							likeCounter = friend.getStatusLike();
						}
						holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
					}
					if(likeTemp > 0){
						holder.ibLike.setImageResource(R.drawable.ic_like_on);
					}else{
						holder.ibLike.setImageResource(R.drawable.ic_like_off);
					}

					holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, newName, holder.tvUpdateName));
					holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.updated_status));
					holder.tvChangeStatus.setText(SmiledText.getSmiledText(mContext, keystatus, updates.getStatusUpdate(), holder.tvChangeStatus));
					CFLinkify.addLinks(holder.tvChangeStatus, CFLinkify.NIC|7|CFLinkify.USERNAME_AT);

					commentCount = updates.getCountStatus();
					
					setSumComment(holder.tvSumComment, commentCount, updates.hasNewComment());
					setSumLike(holder.tvSumLike, likeCounter, updates.hasNewLike());
					// Fills the title, description and footer and loads the thumbnail into
					// mIvLinkPreview. For the user's own status this call has already run once
					// inside the branch above.
					setLinkPreviewContent(linkPreviewData, holder.mIvLinkPreview, holder.mTvTitle, holder.mTvDescription, holder.mTvURL, true);
					holder.tvSumLike.setTag(updates);
					holder.rivIcon.setTag(strId);
					holder.ibComment.setTag(strId);
					holder.ibLike.setTag(position);
					holder.llContainer.setTag(strId);
					// The preview area carries the Update, and the preview's click listener reads
					// its URL from it.
					holder.mRlLinkPreview.setTag(updates);
					break;
				}
				case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE:
				case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_UP:
				case VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_DOWN:{
					UpdateStatusWithLinkNoImageViewHolder holder = ((UpdateStatusWithLinkNoImageViewHolder)viewHolder);
					loadAvatarPhotoAndDate(updates, holder.rivIcon, holder.tvDate);
					User friend = null;
					LinkPreview linkPreviewData = updates.getLinkPreview();
					if(strId.equals(CatfishService.getUserPIN())){
						newName = ((AlbusMainActivity)mContext).getMyName();
						likeTemp = prefs.getInt("is_like_my_status", -1);
						likeCounter = prefs.getInt("likestatus", 0);
						// The no-image variant passes a null image view with hasImage false, so
						// setLinkPreviewContent never touches a thumbnail.
						setLinkPreviewContent(linkPreviewData, null, holder.mTvTitle, holder.mTvDescription, holder.mTvURL, false);
						
						boolean isCommented = prefs.getBoolean("notif_comment",false);
						if(isCommented){
							holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.blue));
						}else{
							holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						}
						boolean isLike = prefs.getBoolean("notif_like",false);
						if(isLike){
							holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.red));
						}else{
							holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						}
					}else{
						newName = updates.getRecipientName();
						likeTemp = updates.isUserLike();
						friend = Bradera.matchFriendData(strId);
						if(friend != null){
							likeCounter = friend.getStatusLike();
						}
						holder.tvSumComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
						holder.tvSumLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
					}

					if(likeTemp > 0){
						holder.ibLike.setImageResource(R.drawable.ic_like_on);
					}else{
						holder.ibLike.setImageResource(R.drawable.ic_like_off);
					}

					holder.tvUpdateName.setText(SmiledText.getSmiledText(mContext, keyString, newName, holder.tvUpdateName));
					holder.tvUpdateAction.setText(mContext.getResources().getString(com.bradera.R.string.updated_status));
					holder.tvChangeStatus.setText(SmiledText.getSmiledText(mContext, keystatus, updates.getStatusUpdate(), holder.tvChangeStatus));
					CFLinkify.addLinks(holder.tvChangeStatus, CFLinkify.NIC|7|CFLinkify.USERNAME_AT);

					commentCount = updates.getCountStatus();
					
					setSumComment(holder.tvSumComment, commentCount, updates.hasNewComment());
					setSumLike(holder.tvSumLike, likeCounter, updates.hasNewLike());
					setLinkPreviewContent(linkPreviewData, null, holder.mTvTitle, holder.mTvDescription, holder.mTvURL, false);
					holder.tvSumLike.setTag(updates);
					holder.rivIcon.setTag(strId);
					holder.ibComment.setTag(strId);
					holder.ibLike.setTag(position);
					holder.llContainer.setTag(strId);
					break;
				}
				default:
					break;
				}
			}
			}
		} else {
			// Reached for every position when the list is null or empty; only this debug line is
			// logged.
			Log.d(TAG, "!!! NO DATA");
		}
	}
	/**
	 * Returns the ID that the row is about. A null recipient is first replaced with "" on the
	 * Update itself, so later calls and listeners can call isEmpty() on it. For example, a
	 * recipient of "" or the literal text "null" gives getUserID(), while a recipient "X" gives
	 * "X".
	 */
	private String getUpdateSenderID(Update updates){
		if(updates.getRecipientID() == null){
			updates.setRecipientId("");
		}
		return (updates.getRecipientID().isEmpty()||updates.getRecipientID().equals("null")) ? updates.getUserID() : updates.getRecipientID();
	}
	private void setVerifiedView(RelativeLayout rl, View vu, View vd){	
		// GONE rather than INVISIBLE, so the hidden card and connector views also take no space in
		// the row.
		rl.setVisibility(View.GONE);
		vu.setVisibility(View.GONE);
		vd.setVisibility(View.GONE);
	}
	/**
	 * Loads the avatar with loadUserPhoto when the sender is the user's own PIN and with
	 * loadFriendPhoto otherwise, then writes the relative time of the status sequence, turned into
	 * a decimal string, into the date view.
	 */
	private void loadAvatarPhotoAndDate(Update updates, CircleImageView rivIcon, TextView tvDate){
		String strId = getUpdateSenderID(updates);
		if(strId.equals(CatfishService.getUserPIN())){
			mUserPhotoLoader.loadUserPhoto(strId, rivIcon, mWaitLoad ? false : true);
		}else{
			mUserPhotoLoader.loadFriendPhoto(strId, rivIcon, mWaitLoad ? false : true);
		}
		tvDate.setText(AlbusUtils.getLastTimeActivities(updates.getStatusSequence()+"", mContext));
	}

	public int getBasicItemCount(){
        // The number of updates, not counting the header; 0 when the list is null.
        return mData == null ? 0 : mData.size();
    }

	/**
	 * Not an override: RecyclerView.Adapter has no getViewTypeCount, so only callers of this
	 * adapter use it.
	 */
	public int getViewTypeCount(){
		return VT_COUNT;
	}
	
	/**
	 * The header comes first, then verified updates, then the update action. For photo, plain
	 * status, name and accept-friend rows, the first row gets the plain type when the activity's
	 * getVerify() is true and the _UP type when it is false. Link rows use their _UP type on the
	 * first row without that check.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = VT_COUNT;
		if(isPositionHeader(position)){
			viewType = VT_HEADER;
		}else
		
		{
			Update updates = getItemList(position);
			if(updates.isVerifiedView()){
				viewType = VT_VERIFIED_VIEW;
			}else{
				switch (CatfishService.UpdateRecent.values()[updates.getUpdateAction()]) {
				case PHOTOUPDT:
				case SELFPHOTOUPDT:
					// First and last are tested in this order, so a position matching both gets
					// the top-row type.
					if(isFirstPosition(position)){
						//TOP VIEW
						viewType = ((AlbusMainActivity)mContext).getVerify() ? VT_UPDATE_PHOTO : VT_UPDATE_PHOTO_UP;
					}else if(isLastPosition(position)){
						//BOTTOM VIEW
						viewType = VT_UPDATE_PHOTO_DOWN;
					}else{
						viewType = VT_UPDATE_PHOTO;
					}
					break;
				case STATUSUPDT:
				case SELFSTATUSUPDT:
					LinkPreview linkPreviewData = updates.getLinkPreview();
					// A preview counts as a link only with a non-empty link URI ID; a null preview
					// falls through to the plain status group. Given a link, an empty thumbnail
					// URI picks the no-image group. For example, a non-empty URI ID with thumbnail
					// "" gives the no-image trio.
					if(linkPreviewData != null && !linkPreviewData.getLinkURIID().isEmpty()) {
						if(!linkPreviewData.getLinkThumbURI().isEmpty()) {
							if(isFirstPosition(position)) {
								//TOP VIEW
								viewType = VT_UPDATE_STATUS_WITH_LINK_UP;
							} else if(isLastPosition(position)) {
								//BOTTOM VIEW
								viewType = VT_UPDATE_STATUS_WITH_LINK_DOWN;
							} else {
								viewType = VT_UPDATE_STATUS_WITH_LINK;
							}
						} else {
							//NO IMAGE					
							if(isFirstPosition(position)) {
								//TOP VIEW
								viewType = VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_UP;
							} else if(isLastPosition(position)) {
								//BOTTOM VIEW
								viewType = VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE_DOWN;
							} else {
								viewType = VT_UPDATE_STATUS_WITH_LINK_NO_IMAGE;
							}
						}
					} else {
						if(isFirstPosition(position)){
							//TOP VIEW	
							viewType = ((AlbusMainActivity)mContext).getVerify() ? VT_UPDATE_STATUS : VT_UPDATE_STATUS_UP;
						}else if(isLastPosition(position)){
							//BOTTOM VIEW
							viewType = VT_UPDATE_STATUS_DOWN;
						}else{
							viewType = VT_UPDATE_STATUS;
						}
					}
					break;
				case USERNAMEUPDT:
				case SELFUSERNAMEUPDT:
					if(isFirstPosition(position)){
						//TOP VIEW
						viewType = ((AlbusMainActivity)mContext).getVerify() ? VT_UPDATE_NAME : VT_UPDATE_NAME_UP;
					}else if(isLastPosition(position)){
						//BOTTOM VIEW
						viewType = VT_UPDATE_NAME_DOWN;
					}else{
						viewType = VT_UPDATE_NAME;
					}
					break;
				case ACCEPTFRIEND:
					if(isFirstPosition(position)){
						//TOP VIEW
						viewType = ((AlbusMainActivity)mContext).getVerify() ? VT_UPDATE_ACCEPT_FRIEND : VT_UPDATE_ACCEPT_FRIEND_UP;
					}else if(isLastPosition(position)){
						//BOTTOM VIEW
						viewType = VT_UPDATE_ACCEPT_FRIEND_DOWN;
					}else{
						viewType = VT_UPDATE_ACCEPT_FRIEND;
					}
					break;
			// Every action without a case here, for example one outside photo, status, name and
			// accept friend, gets VT_OTHER and the accept-friend layout.
			default:
				viewType = VT_OTHER;
				break;
				}
			}
		}
		
		return viewType;
	}
	
	@Override
	public int getItemCount() {
		// For example, 3 updates give 4 items: position 0 is the header and positions 1 to 3 read
		// mData indexes 0 to 2.
		return getBasicItemCount() + 1; //1 is header, 0 without header
	}

	private Update getItemList(int position){
		// Position 0 would ask for index -1 and throw, so callers test isPositionHeader first.
		return mData.get(position - 1);	// 0 is header
	}
	
	private boolean isPositionHeader(int position){
		return position == 0 ? true : false;
	}
	
	private boolean isFirstPosition(int position){
		return position == 0 ? true : false;
	}
	
	private boolean isLastPosition(int position){
		return position == getBasicItemCount() - 1 ? true : false;
	}
	
	/**
	 * Packs the action, user name and user ID under the keys that
	 * UpdatesClickedDialog.onCreateDialog reads back. It then shows dialog 6 through the
	 * activity's support fragment manager.
	 */
	private void showItemUpdateDialog(Update update){
		Bundle extras = new Bundle();
		extras.putInt("dialog", 6);
		extras.putInt("type", update.getUpdateAction());
		extras.putString("name", update.getUserName());
		extras.putString("id", update.getUserID());
		AlbusDialog.showDialog(6, 
				new UpdatesClickedDialog(), 
				mContext, 
				extras, 
				((AlbusMainActivity)mContext).getSupportFragmentManager());
	}
	
	/**
	 * Only onCreateDialog acts: it registers an update-click listener with AlbusDialog. Show,
	 * dismiss and cancel are left empty.
	 */
	private class UpdatesClickedDialog implements AlbusDialogInterface{

		@Override
		public void onCreateDialog(final int DialogID, DialogFragment dialog, View rootView, Bundle bundle, Context context) {
			// The bundle values are copied into finals so the anonymous listener below can capture
			// them.
			final String pin = bundle.getString("id");
			final String name = bundle.getString("name");
			final int action = bundle.getInt("type");
			
			AlbusDialog.setOnUpdatesItemClicked(new AlbusDialog.OnUpdatesClickedListener(){

				@Override
				public void onGoProfileClicked() {
					((AlbusMainActivity)mContext).goToProfile(pin);
				}

				@Override
				public void onGoChatClicked() {		
					// Status actions, the user's own or a friend's, open the comment screen for
					// the PIN. Every other action opens a chat with the name passed in a bundle.
					if(action == CatfishService.UpdateRecent.STATUSUPDT.ordinal() || action == CatfishService.UpdateRecent.SELFSTATUSUPDT.ordinal()) {
						((AlbusMainActivity)mContext).goToComment(pin, 0, false);
					} else {
						Bundle data = new Bundle();
						data.putString("name", name);
						((AlbusMainActivity)mContext).goToChat(0, pin, data);
					}
				}
				
			});
			
		}

		@Override
		public void onShowDialog(int dialogID, DialogFragment dialog, View rootView, Bundle bundle) {
			
		}
		
		@Override
		public void onDismissDialog(int dialogID, DialogFragment dialog, View rootView, Bundle bundle) {
			
		}
		@Override
		public void onCancelDialog(int dialogID, DialogInterface dialog, Context context) {
			
		}
	}
	
	/**
	 * Set in the constructor from the activity and used for profile-change pictures and link
	 * thumbnails.
	 */
	private ThumbnailLoader mThumbnailLoader = null;
	
	/**
	 * Public and set from outside. While it is true, the avatar and profile-change loads made
	 * during binding pass false as their third argument, while link thumbnails always pass true.
	 */
	public boolean mWaitLoad = false;
	
	//HeaderViewHolder
	private class HeaderViewHolder extends RecyclerView.ViewHolder{

		/**
		 * The header layout has nothing to bind, so this holder only wraps the inflated view.
		 */
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
		
	}
	
	//UpdateNameViewHolder
	private class UpdateNameViewHolder extends RecyclerView.ViewHolder{
		private LinearLayout llContainer = null;
		private RelativeLayout rlContent = null;
		private CircleImageView rivIcon = null;
		private TextView tvUpdateName = null;
		private TextView tvUpdateAction = null;
		private TextView tvDate = null;
		private TextView tvChangeName = null;
		private View viewUp = null;
		private View viewDown = null;
	
		public UpdateNameViewHolder(View v){
			super(v);
			// ll_updates, rl_bgcard, tv_date, riv_img, tv_update_name, tv_update, view_up and
			// view_down are looked up in every update holder. That lets setVerifiedView and
			// loadAvatarPhotoAndDate work the same way for each type.
			llContainer = (LinearLayout)v.findViewById(R.id.ll_updates);
			rlContent = (RelativeLayout)v.findViewById(R.id.rl_bgcard);
			tvDate = (TextView)v.findViewById(R.id.tv_date);
			rivIcon = (CircleImageView)v.findViewById(R.id.riv_img);
			tvUpdateName = (TextView)v.findViewById(R.id.tv_update_name);
			tvUpdateAction = (TextView)v.findViewById(R.id.tv_update);	
			viewUp = v.findViewById(R.id.view_up);
			viewDown = v.findViewById(R.id.view_down);	

			tvChangeName = (TextView)v.findViewById(R.id.tv_change_name);
		}
	}
	
	//UpdatePhotoViewHolder
	private class UpdatePhotoViewHolder extends RecyclerView.ViewHolder{
		private CustomImageView civChangePP = null;
		private LinearLayout llContainer = null;
		private RelativeLayout rlContent = null;
		private CircleImageView rivIcon = null;
		private TextView tvUpdateName = null;
		private TextView tvUpdateAction = null;
		private TextView tvDate = null;
		private View viewUp = null;
		private View viewDown = null;
		
		public UpdatePhotoViewHolder(View v){
			super(v);
			llContainer = (LinearLayout)v.findViewById(R.id.ll_updates);
			rlContent = (RelativeLayout)v.findViewById(R.id.rl_bgcard);
			tvDate = (TextView)v.findViewById(R.id.tv_date);
			rivIcon = (CircleImageView)v.findViewById(R.id.riv_img);
			tvUpdateName = (TextView)v.findViewById(R.id.tv_update_name);
			tvUpdateAction = (TextView)v.findViewById(R.id.tv_update);	
			viewUp = v.findViewById(R.id.view_up);
			viewDown = v.findViewById(R.id.view_down);
			
			// The image shown for a profile-photo change, tagged with the Update for the
			// image-viewer listener.
			civChangePP = (CustomImageView)v.findViewById(R.id.civ_change_pp);
		}
	}
	
	//UpdateStatusViewHolder
	private class UpdateStatusViewHolder extends RecyclerView.ViewHolder{
		/**
		 * These fields are inherited by both link holders, so the status helpers and status bind
		 * code work on those holders unchanged.
		 */
		public ImageButton ibLike = null;
		public ImageButton ibComment = null;
		public LinearLayout llContainer = null;
		public RelativeLayout rlContent = null;
		public CircleImageView rivIcon = null;
		public TextView tvChangeStatus = null;
		public TextView tvUpdateName = null;
		public TextView tvUpdateAction = null;
		public TextView tvDate = null;
		public TextView tvSumLike = null;
		public TextView tvSumComment = null;
		public View viewUp = null;
		public View viewDown = null;
		
		public UpdateStatusViewHolder(View v){
			super(v);
			llContainer	= (LinearLayout)v.findViewById(R.id.ll_updates);
			rlContent = (RelativeLayout)v.findViewById(R.id.rl_bgcard);
			tvDate = (TextView)v.findViewById(R.id.tv_date);
			rivIcon = (CircleImageView)v.findViewById(R.id.riv_img);
			tvUpdateName = (TextView)v.findViewById(R.id.tv_update_name);
			tvUpdateAction = (TextView)v.findViewById(R.id.tv_update);	
			
			ibComment = (ImageButton)v.findViewById(R.id.ib_comment);
			ibLike = (ImageButton)v.findViewById(R.id.ib_like);
			tvSumLike = (TextView)v.findViewById(R.id.tv_sum_like);
			tvSumComment = (TextView)v.findViewById(R.id.tv_sum_comment);
			viewUp = v.findViewById(R.id.view_up);
			viewDown = v.findViewById(R.id.view_down);

			tvChangeStatus = (TextView)v.findViewById(R.id.tv_change_status);
		}
	}
	
	/**
	 * Looks up the same preview ids as the thumbnail variant. Binding passes null instead of its
	 * image view and never loads a thumbnail for it.
	 */
	private class UpdateStatusWithLinkNoImageViewHolder extends UpdateStatusViewHolder {
		private ProgressBar mPbLinkPreview = null;	
		private RelativeLayout mRlLinkPreview = null;
		private ImageView mIvLinkPreview = null;
		private LinearLayout mLlContent = null;
		private TextView mTvTitle = null;
		private TextView mTvDescription = null;
		private TextView mTvURL = null;
												
		public UpdateStatusWithLinkNoImageViewHolder(View v) {
			super(v);
			mPbLinkPreview = (ProgressBar)v.findViewById(R.id.pb_link_preview);
			mRlLinkPreview = (RelativeLayout)v.findViewById(R.id.rl_link_preview);
			mIvLinkPreview = (ImageView)v.findViewById(R.id.iv_link_preview);
			mLlContent = (LinearLayout)v.findViewById(R.id.ll_link_content);
			
			mTvTitle = (TextView)v.findViewById(R.id.tv_link_title);
			mTvDescription = (TextView)v.findViewById(R.id.tv_link_description);
			mTvURL = (TextView)v.findViewById(R.id.tv_link_url);
		}
	}

	/**
	 * Adds the link-preview views, including the thumbnail image and the clickable preview area,
	 * on top of the inherited status views.
	 */
	private class UpdateStatusWithLinkViewHolder extends UpdateStatusViewHolder {
		private ProgressBar mPbLinkPreview = null;
		private RelativeLayout mRlLinkPreview = null;
		private ImageView mIvLinkPreview = null;
		private LinearLayout mLlContent = null;
		private TextView mTvTitle = null;
		private TextView mTvDescription = null;
		private TextView mTvURL = null;

		public UpdateStatusWithLinkViewHolder(View v) {
			super(v);
			mPbLinkPreview = (ProgressBar)v.findViewById(R.id.pb_link_preview);
			mRlLinkPreview = (RelativeLayout)v.findViewById(R.id.rl_link_preview);
			mIvLinkPreview = (ImageView)v.findViewById(R.id.iv_link_preview);
			mLlContent = (LinearLayout)v.findViewById(R.id.ll_link_content);
			
			mTvTitle = (TextView)v.findViewById(R.id.tv_link_title);
			mTvDescription = (TextView)v.findViewById(R.id.tv_link_description);
			mTvURL = (TextView)v.findViewById(R.id.tv_link_url);
		}
	}

	//AcceptFriendViewHolder
	private class AcceptFriendViewHolder extends RecyclerView.ViewHolder{
		private LinearLayout llContainer = null;
		private RelativeLayout rlContent = null;
		private CircleImageView rivIcon = null;
		private TextView tvUpdateName = null;
		private TextView tvUpdateAction = null;
		private TextView tvDate = null;
		private View viewUp = null;
		private View viewDown = null;
		
		public AcceptFriendViewHolder(View v){
			super(v);
			llContainer = (LinearLayout)v.findViewById(R.id.ll_updates);
			rlContent = (RelativeLayout)v.findViewById(R.id.rl_bgcard);
			tvDate = (TextView)v.findViewById(R.id.tv_date);
			rivIcon = (CircleImageView)v.findViewById(R.id.riv_img);
			tvUpdateName = (TextView)v.findViewById(R.id.tv_update_name);
			tvUpdateAction = (TextView)v.findViewById(R.id.tv_update);	
			viewUp = v.findViewById(R.id.view_up);
			viewDown = v.findViewById(R.id.view_down);
		}	
	}
	
	/**
	 * Holds only the two buttons, wired once in onCreateViewHolder; binding never fills anything
	 * here.
	 */
	private class VerifiedViewHolder extends RecyclerView.ViewHolder{
		private Button btnRegister = null;
		private Button btnDismiss = null;

		public VerifiedViewHolder(View v){
			super(v);
			btnRegister = (Button)v.findViewById(R.id.btn_register);
			btnDismiss = (Button)v.findViewById(R.id.btn_dismiss);
		}	
	}
	
	/**
	 * Toggles the like for the bound status, updates the local count, reports the change to the
	 * activity and rebinds every row.
	 */
	private void setStatusImageButtonLikeListener(final ImageButton imageButtonOnStatusLike) {
		imageButtonOnStatusLike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag is the adapter position with the header included, and getItemList
				// subtracts one from it.
				int pos = (int)v.getTag();
				Update data = getItemList(pos);
				CatfishPreferences pref = CatfishService.getCatfishPreferences();
				// Any like tap clears notif_like, which colors the user's own like counter during
				// binding.
				pref.edit().putBoolean("notif_like", false).commit();		
				// The current state comes from preferences for the user's own status and from the
				// Update otherwise. Only 1 counts as liked; -1, 0 or anything else takes the like
				// branch.
				int local = 0;
				if(getUpdateSenderID(data).equals(CatfishService.getUserPIN())){
					local = pref.getInt("is_like_my_status", -1);
				}else{
					local = data.isUserLike();
				}
				long statusId = 0;
				// For example, a friend's status that is liked, with count 4, becomes unliked: the
				// icon turns off, the Update flag becomes -1, the friend's count becomes 3, and
				// setLike(-1, sequence, id, pos-1) is called. An unliked status instead goes to 1,
				// 5 and setLike(1, ...).
				if(local == 1){	
					// unlike
					imageButtonOnStatusLike.setImageResource(R.drawable.ic_like_off);
					statusId = data.getStatusSequence();
					String id = getUpdateSenderID(data);
					User friend = null;
					if(id.equals(CatfishService.getUserPIN())){
						pref.edit().putInt("is_like_my_status",-1).commit();
						// The user's own count lives in likestatus, defaulting to 0, and each step
						// saves it with a separate commit.
						int count = pref.getInt("likestatus", 0) - 1;
						pref.edit().putInt("likestatus",count).commit();
					}else{
						data.setUserLike(-1);
						friend = Bradera.matchFriendData(id);
						// When no friend User matches, only the Update flag changes and no count
						// is adjusted.
						if(friend != null){
							int count = friend.getStatusLike() -1;
							friend.setStatusLike(count);
							Log.d(TAG, "name:" + data.getRecipientName() + " likecount:" + friend.getStatusLike());
						}
					}
					((AlbusMainActivity)mContext).setLike(-1, statusId, id, pos -1);	//minus header
				}else{
					// like
					imageButtonOnStatusLike.setImageResource(R.drawable.ic_like_on);
					statusId = data.getStatusSequence();
					String id = getUpdateSenderID(data);
					User friend = null;
					if(id.equals(CatfishService.getUserPIN())){
						pref.edit().putInt("is_like_my_status", 1).commit();
						int count = pref.getInt("likestatus", 0) + 1;
						pref.edit().putInt("likestatus",count).commit();
					}else{
						data.setUserLike(1);
						friend = Bradera.matchFriendData(id);
						if(friend != null){
							int count = friend.getStatusLike() + 1;
							friend.setStatusLike(count);
							Log.d(TAG, "name:" + data.getRecipientName() + " likecount:" + friend.getStatusLike());
						}
					}
					// Only a like, never an unlike, marks the Update with a new like, so on rebind
					// setSumLike colors its counter red.
					data.setHasNewLike(true);	
					((AlbusMainActivity)mContext).setLike(1, statusId, id, pos -1); //minus header
				}
				// Rebinds all rows, so the icon, count and counter color are recomputed from the
				// values just written.
				notifyDataSetChanged();
			}
		});
	}
	/**
	 * Opens comments for the sender ID with true as the third argument; the container listener
	 * below makes the same call with false.
	 */
	private void setStatusImageButtonCommentListener(ImageButton imageButtonComment) {
		imageButtonComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String id = (String)v.getTag();
				((AlbusMainActivity)mContext).goToComment(id, 0, true);
			}
		});
	}
	private void setStatusTextViewSumLikeListener(TextView textViewSumLike) {
		textViewSumLike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The like counter's tag is the Update. The recipient ID is passed on as stored,
				// and binding has made it non-null.
				Update update = (Update)v.getTag();
				CatfishPreferences pref = CatfishService.getCatfishPreferences();
				// The current like count is saved as prev_notif_like and like_first is cleared
				// before the who-liked screen opens.
				int localSum = pref.getInt("likestatus", 0);
				pref.edit().putInt("prev_notif_like",localSum).commit();
				pref.edit().putBoolean("like_first", false).commit();
				((AlbusMainActivity)mContext).goToWhoLike(update.getRecipientID());
			}
		});
	}
	private void setStatusLinearLayoutClickListener(LinearLayout linearLayout) {
		linearLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String id = (String)v.getTag();
				((AlbusMainActivity)mContext).goToComment(id, 0, false);
			}
		});
	}
	private void setCircleImageViewClickListener(CircleImageView circleImageView) {
		circleImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// Every avatar is tagged with the sender ID during binding, so the profile opened
				// is the one the row is about.
				String id = (String)v.getTag();
				((AlbusMainActivity)mContext).goToProfile(id);
			}
		});	
	}
	private void setLinkPreviewContent(LinkPreview link, ImageView imageViewPreview, TextView textViewTitle, TextView textViewDesc, TextView textViewURL, boolean hasImage) {
		if(hasImage) {
			File linkPreviewImage = new File(link.getLinkThumbURI());
			if(linkPreviewImage != null) {
				String linkPreviewImageURI = "file://" + link.getLinkThumbURI();
				mThumbnailLoader.loadImage(linkPreviewImageURI, imageViewPreview, true);
			}
		}
		textViewDesc.setText(link.getLinkDescription());	
		textViewTitle.setText(link.getLinkTitle());
		// The footer shows the author, prefixed with a fixed string, or the link URL when the
		// author is "". For example, an empty author shows the full URL.
		String footerURLInfo = link.getLinkAuthor();
		if(footerURLInfo.isEmpty()) {
			footerURLInfo = link.getLinkURL();		
		} else {
			footerURLInfo = AlbusModelObject.LINK_PREVIEW_FOOTER_STRING_FOR_LOKALIN + footerURLInfo;
		}
		textViewURL.setText(footerURLInfo);
	}
	/**
	 * For example, 1 shows "1 " plus the singular comment string, 5 shows "5 " plus the plural
	 * string, and 0 or a negative count hides the view. The color is blue when there is a new
	 * comment and dimmed otherwise.
	 */
	private void setSumComment(TextView textViewComment, int commCount, boolean hasCommentUpdate) {
		String comments;
		if(commCount == 1){
			comments = commCount + " " + mContext.getString(R.string.comment);
			textViewComment.setVisibility(View.VISIBLE);
			textViewComment.setText(comments);
		}else if(commCount > 1){
			comments = commCount + " " + mContext.getString(com.bradera.R.string.comments);
			textViewComment.setVisibility(View.VISIBLE);
			textViewComment.setText(comments);
		}else{
			textViewComment.setVisibility(View.GONE);
		}
		if(hasCommentUpdate){
			textViewComment.setTextColor(mContext.getResources().getColor(R.color.blue));
		}else{
			textViewComment.setTextColor(mContext.getResources().getColor(R.color.transparent54));
		}
	}
	/**
	 * Same rules as setSumComment with the like strings: 1 is singular, more than 1 is plural, and
	 * 0 or less hides the view. The color is red when there is a new like and dimmed otherwise.
	 */
	private void setSumLike(TextView textViewLike, int likeCount, boolean hasLikeUpdate) {
		String likes;
		if(likeCount == 1){
			likes = likeCount + " " + mContext.getString(R.string.like);
			textViewLike.setVisibility(View.VISIBLE);
			textViewLike.setText(likes);
		}else if(likeCount > 1){
			likes = likeCount + " " + mContext.getString(R.string.likes);
			textViewLike.setVisibility(View.VISIBLE);
			textViewLike.setText(likes);
		}else{
			textViewLike.setVisibility(View.GONE);
		}
		
		if(hasLikeUpdate) {
			textViewLike.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			textViewLike.setTextColor(mContext.getResources().getColor(R.color.transparent54));
		}
	}
	/**
	 * Opens the preview's URL in whatever app handles ACTION_VIEW for it. A view without an Update
	 * tag does nothing.
	 */
	private void setLinkPreviewOnClickListener(RelativeLayout relativeLayoutLinkPreview) {
		relativeLayoutLinkPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the bound update is stored as the tag in onBindViewHolder
				Update update = (Update)v.getTag();
				if(update == null) {
					return;
				}
				String URL = update.getLinkPreview().getLinkURL();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				// Browser.EXTRA_APPLICATION_ID gives the handling browser this app's package name
				// as the caller.
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
				mContext.startActivity(intent);
			}
		});
	}
}
