/*
 * Turns a list of Update records (status changes, name changes, profile-photo changes and new
 * friends) into list rows, using one of four card layouts. getItemViewType picks one of 13 view
 * types from each update's action and its position: first row, last row or middle. getView
 * inflates the matching layout once per new row and wires its click listeners, then binds the
 * current update's text, counters, photos and edge visibility on every call. Listeners read the
 * bound update or position back from view tags, and from the row's ViewHolder. The activity passed
 * in must be an AlbusMainActivity, because every navigation, verify check and like call goes
 * through that cast. Like taps update preferences or friend data, then call notifyDataSetChanged,
 * which also clears the SmiledText cache.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.bradera.adapter.BraderaBaseAdapter;
import com.bradera.base.Bradera;
import com.bradera.media.CatfishPhotoStorage;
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
 * Extends BraderaBaseAdapter, which supplies getAdapterVisibility and addPendingUpdate; getView
 * calls addPendingUpdate whenever a photo loader returns nonzero.
 */
public class UpdatesAdapter extends BraderaBaseAdapter {
	private static final String TAG = "UpdatesAdapter";
	private Activity mActivity = null;
	private List<Update> mData = null;
	private LayoutInflater mInflater = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	private ThumbnailLoader mThumbnailLoader;
	/**
	 * Passed negated as the last argument of every user-photo and thumbnail load made in getView.
	 */
	public boolean mWaitLoad = false;
	
	/**
	 * Holds the update bound by the most recent getView call; it is shared across all rows, so
	 * click listeners use view tags or the holder instead of this field.
	 */
	private Update mUpdates;

	/**
	 * Each of the four kinds has a plain type, an UP type for the first row when the activity is
	 * not verified, and a DOWN type for the last row. Every value must stay between 0 and VT_COUNT
	 * - 1, because the list view uses it as an index into its recycling pools.
	 */
	private static final int VT_UPDATE_STATUS = 0;
	private static final int VT_UPDATE_STATUS_UP = 1;
	private static final int VT_UPDATE_STATUS_DOWN = 2;
	private static final int VT_UPDATE_NAME = 3;
	private static final int VT_UPDATE_NAME_UP = 4;
	private static final int VT_UPDATE_NAME_DOWN = 5;
	private static final int VT_UPDATE_PHOTO = 6;
	private static final int VT_UPDATE_PHOTO_UP = 7;
	private static final int VT_UPDATE_PHOTO_DOWN = 8;
	private static final int VT_UPDATE_ACCEPT_FRIEND = 9;
	private static final int VT_UPDATE_ACCEPT_FRIEND_UP = 10;
	private static final int VT_UPDATE_ACCEPT_FRIEND_DOWN = 11;
	private static final int VT_OTHER = 12;
	/**
	 * Equals the number of distinct types 0 to 12 above and is returned by getViewTypeCount;
	 * adding a type means raising it.
	 */
	private static final int VT_COUNT = 13;

	public UpdatesAdapter(Activity activity, List<Update> data,
			UserPhotoLoader userPhotoLoader) {
		this.mActivity = activity;
		this.mData = data;
		this.mUserPhotoLoader = userPhotoLoader;
		// Throws ClassCastException unless the activity is an AlbusMainActivity; the thumbnail
		// loader is fetched once here and reused for every photo row.
		this.mThumbnailLoader = ((AlbusMainActivity)activity).getThumbnailLoader();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Runs after the base notification and drops all cached smiled text. The like listener
		// calls this method, so every like tap clears that cache as well.
		SmiledText.clearAllSmiledTextCache();
	}

	@Override
	public int getCount() {
		// When the base adapter reports the list as not visible, this returns zero rows, so the
		// list shows nothing even though mData is unchanged.
		return getAdapterVisibility() == false ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the first index holding an item equal to the one at this position. With
		// distinct items it equals the position; duplicates all get the index of the first copy.
		return mData.indexOf(getItem(position));
	}
	
	@Override
	//getItemViewType(int) used by getView() to set different ViewHolder for different view.
	public int getItemViewType(int position)
	{
		Update update = mData.get(position);
		int viewtype;
		// The stored action is used as an ordinal into UpdateRecent, so it must lie within that
		// enum's range.
		switch (CatfishService.UpdateRecent.values()[update.getUpdateAction()]) {
			case PHOTOUPDT:
			case SELFPHOTOUPDT:
				// Example with getCount() of 5: position 0 becomes VT_UPDATE_PHOTO_UP (or plain
				// VT_UPDATE_PHOTO if getVerify() is true), position 4 becomes
				// VT_UPDATE_PHOTO_DOWN, and positions 1 to 3 are plain. With a single row, the
				// position-0 branch wins, so that row never gets a DOWN type.
				if(position == 0)
				{
					if(((AlbusMainActivity) mActivity).getVerify())
						viewtype =  VT_UPDATE_PHOTO;
					else
						viewtype =  VT_UPDATE_PHOTO_UP;
				}
				else
					if(position == getCount() - 1)
						viewtype =  VT_UPDATE_PHOTO_DOWN;
					else
						viewtype =  VT_UPDATE_PHOTO;
				break;
			case USERNAMEUPDT:
			case SELFUSERNAMEUPDT:
				
				if (position == 0) {
					if(((AlbusMainActivity) mActivity).getVerify())
					viewtype =  VT_UPDATE_NAME;
					else
						viewtype =  VT_UPDATE_NAME_UP;
				} else if (position == getCount() - 1) {
					viewtype =  VT_UPDATE_NAME_DOWN;
				} else {
					viewtype =  VT_UPDATE_NAME;
				}
				break;
			case STATUSUPDT:
			case SELFSTATUSUPDT:
				if (position == 0) {
					if(((AlbusMainActivity) mActivity).getVerify())
					viewtype =  VT_UPDATE_STATUS;
					else
					viewtype =  VT_UPDATE_STATUS_UP;
				} else if (position == getCount() - 1) {
					viewtype =  VT_UPDATE_STATUS_DOWN;
				} else {
					viewtype =  VT_UPDATE_STATUS;
				}
				break;
			case ACCEPTFRIEND:
				if(position == 0){
					if(((AlbusMainActivity) mActivity).getVerify())
					viewtype =  VT_UPDATE_ACCEPT_FRIEND;	
					else
						viewtype =  VT_UPDATE_ACCEPT_FRIEND_UP;
				}
					
				else if(position == getCount() - 1)
					viewtype =  VT_UPDATE_ACCEPT_FRIEND_DOWN;
				else
					viewtype =  VT_UPDATE_ACCEPT_FRIEND;
				break;
			// Any other action maps to VT_OTHER. That type reuses the accept-friend layout and has
			// its card hidden during binding.
			default:
				viewtype =  VT_OTHER;
				break;
		}
		
		return viewtype;
		
	}
	
	@Override
	public int getViewTypeCount()
	{
		return VT_COUNT;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {
		final ViewHolder itemHolder;
		mUpdates = mData.get(position);
        int viewtype = getItemViewType(position);
		Log.d(TAG,"-- getView: pos: "+position+" --");
		
		// A new row is built only when there is no recycled view. Recycled views come back per
		// view type, so a reused holder always has the fields its layout filled in.
		if (vi == null) {

			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemHolder = new ViewHolder();

			switch(viewtype){
			case VT_UPDATE_STATUS:
			case VT_UPDATE_STATUS_UP:
			case VT_UPDATE_STATUS_DOWN:
				// The layout is inflated with a null parent, so the layout's root parameters are
				// not applied against the list.
				vi = inflater.inflate(R.layout.item_updates_status, null);

				// On KitKat and later the row follows the locale's direction. On API 17 to 18 it
				// is forced left-to-right, and older versions are skipped because
				// setLayoutDirection needs API 17.
				if(Utils.hasKitKat()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				} else if(Utils.hasJellyBeanMR1()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}

				itemHolder.llContainer = (LinearLayout) vi
						.findViewById(R.id.ll_updates);
				itemHolder.rlContent = (RelativeLayout) vi
						.findViewById(R.id.rl_bgcard);
				itemHolder.tvDate = (TextView) vi.findViewById(R.id.tv_date);
				itemHolder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
				itemHolder.tvUpdate = (TextView) vi.findViewById(R.id.tv_update);
				itemHolder.ibComment = (ImageButton) vi
						.findViewById(R.id.ib_comment);
				itemHolder.ibLike = (ImageButton) vi.findViewById(R.id.ib_like);
				itemHolder.tvSumLike = (TextView) vi
						.findViewById(R.id.tv_sum_like);
				itemHolder.tvSumComment = (TextView) vi
						.findViewById(R.id.tv_sum_comment);
				itemHolder.viewUp = vi.findViewById(R.id.view_up);
				itemHolder.viewDown = vi.findViewById(R.id.view_down);
				itemHolder.tvChangeStatus = (TextView) vi
						.findViewById(R.id.tv_change_status);
				
				// The row position comes from the button's Integer tag, which is set while
				// binding. itemHolder belongs to this row view and its mUserID is rewritten on
				// each bind, so the listener acts on whichever update the row currently shows.
				itemHolder.ibLike.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Update data = mData.get((Integer)v.getTag());
						CatfishPreferences pref = CatfishService.getCatfishPreferences();
						int like = -1;
						long account,statusseq;
						String id;
						
						// Any like tap clears the notif_like flag; the own-status coloring reads
						// that flag during binding.
						pref.edit().putBoolean("notif_like", false).commit();
						
						// Own-status like state is kept in the preference "is_like_my_status"; a
						// friend's status uses the update's own isUserLike value.
						if(itemHolder.mUserID.equals(CatfishService.getUserPIN())) 
							like = pref.getInt("is_like_my_status",-1);
						else 
							like = data.isUserLike();
						// A state of 1 means already liked, so the tap unlikes. For your own
						// status the preference goes to -1 and "likestatus" drops by one, e.g. 3
						// becomes 2. For a friend, the update and the matched friend's statusLike
						// are decremented instead.
						if(like == 1) {
							itemHolder.ibLike.setImageResource(R.drawable.ic_like_off);
							
							// For your own status the sequence sent to setLike comes from the
							// "userstatus_seq" preference; the friend branch replaces it with the
							// update's own status sequence.
							account=pref.getLong("userstatus_seq",0);
							id = itemHolder.mUserID;
							if(id.equals(CatfishService.getUserPIN()))
							{
								pref.edit().putInt("is_like_my_status", -1).commit();
								int likeCount = pref.getInt("likestatus", 0);
								likeCount -= 1;
								pref.edit().putInt("likestatus", likeCount).commit();
							}
							else
							{
								data.setUserLike(-1);
								account = data.getStatusSequence();
								User user = Bradera.matchFriendData(id);
								if(user != null)
								{
									int likeCount = user.getStatusLike();
									likeCount -= 1;
									user.setStatusLike(likeCount);
									Log.d(TAG, "name:"+data.getRecipientName()+" likecount:"+user.getStatusLike());
								}
								
							}

							((AlbusMainActivity) mActivity).setLike(-1,
									account,id , (Integer)v.getTag());
						} else {
							// Any state other than 1, such as -1 or 0, is treated as not liked.
							// The tap then likes the status and increments the matching counter.
							itemHolder.ibLike.setImageResource(R.drawable.ic_like_on);

							statusseq = data.getStatusSequence();
							
							id = itemHolder.mUserID;
							
							if(id.equals(CatfishService.getUserPIN()))
							{
								pref.edit().putInt("is_like_my_status", 1).commit();
								int likeCount = pref.getInt("likestatus", 0);
								likeCount += 1;
								pref.edit().putInt("likestatus", likeCount).commit();
							}
							else
							{
								data.setUserLike(1);
								User user = Bradera.matchFriendData(id);
								if(user != null)
								{
									int likeCount = user.getStatusLike();
									likeCount += 1;
									user.setStatusLike(likeCount);
									Log.d(TAG, "name:"+data.getRecipientName()+" likecount:"+user.getStatusLike());
								}
								
							}

							// The new-like flag is set only when liking; binding then colors the
							// like counter red.
							data.setHasNewLike(true);
							((AlbusMainActivity) mActivity).setLike(1,
									statusseq, id, (Integer)v.getTag());
						}

						notifyDataSetChanged();
					}
				});

				// Opens the comment screen for the row's resolved user id, passing true, whereas a
				// tap on the card passes false.
				itemHolder.ibComment
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Update tag = (Update) v.getTag();
								((AlbusMainActivity) mActivity).goToComment(itemHolder.mUserID,
										0, true);
							}
						});

				// Tapping the like counter first saves the current "likestatus" as
				// "prev_notif_like" and clears "like_first". It then opens the who-liked list for
				// the recipient of the Update stored in this view's tag.
				itemHolder.tvSumLike
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Update update = (Update) v.getTag();
								CatfishPreferences pref = CatfishService.getCatfishPreferences();
								int currentCount = pref.getInt("likestatus", 0);
								pref.edit().putInt("prev_notif_like", currentCount).commit();
								
								pref.edit().putBoolean("like_first", false).commit();
								
								((AlbusMainActivity) mActivity).goToWhoLike(update.getRecipientID());
							}
						});
				break;
			case VT_UPDATE_NAME:
			case VT_UPDATE_NAME_UP:
			case VT_UPDATE_NAME_DOWN:
				vi = inflater.inflate(R.layout.item_updates_name, null);
				if(Utils.hasKitKat()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				} else if(Utils.hasJellyBeanMR1()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
				
				// The name layout has no like, comment or status views, so those holder fields
				// stay null for name rows; binding touches them only for status types.
				itemHolder.llContainer = (LinearLayout) vi.findViewById(R.id.ll_updates);
				itemHolder.rlContent = (RelativeLayout) vi.findViewById(R.id.rl_bgcard);
				itemHolder.tvDate = (TextView) vi.findViewById(R.id.tv_date);
				itemHolder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
				itemHolder.tvUpdate = (TextView) vi.findViewById(R.id.tv_update);
				itemHolder.viewUp =  vi.findViewById(R.id.view_up);
				itemHolder.viewDown = vi.findViewById(R.id.view_down);
				itemHolder.tvChangeName = (TextView) vi
						.findViewById(R.id.tv_change_name);

				
				break;
			case VT_UPDATE_PHOTO:
			case VT_UPDATE_PHOTO_UP:
			case VT_UPDATE_PHOTO_DOWN:
				vi = inflater.inflate(R.layout.item_updates_photo, null);

				if(Utils.hasKitKat()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				} else if(Utils.hasJellyBeanMR1()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
				itemHolder.llContainer = (LinearLayout) vi
						.findViewById(R.id.ll_updates);
				itemHolder.rlContent = (RelativeLayout) vi
						.findViewById(R.id.rl_bgcard);
				itemHolder.tvDate = (TextView) vi.findViewById(R.id.tv_date);
				itemHolder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
				itemHolder.tvUpdate = (TextView) vi.findViewById(R.id.tv_update);
				itemHolder.viewUp = vi.findViewById(R.id.view_up);
				itemHolder.viewDown = vi.findViewById(R.id.view_down);
				itemHolder.civChangePP = (CustomImageView) vi
						.findViewById(R.id.civ_change_pp);

				// Opens the image viewer for the update in this view's tag. A SELFPHOTOUPDT shows
				// your own profile photo file and any other action shows the recipient's file. An
				// empty recipient ID makes the title your own name.
				itemHolder.civChangePP.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Update update = (Update) v.getTag();
						Intent intent = new Intent(mActivity, ProfilesImageViewerActivity.class);
						intent.putExtra("identity", 0);
										
						File pic;
						if(update.getUpdateAction() == CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal())
						pic = CatfishPhotoStorage.getUserProfilePhotoFile(mActivity);
						else
					    pic = CatfishPhotoStorage.getFriendProfilePhotoFile(mActivity, update.getRecipientID());
						
						
						if(update.getRecipientID().isEmpty())
						intent.putExtra("name", ((AlbusMainActivity) mActivity).getMyName().toString());
					    else
					    intent.putExtra("name", update.getRecipientName());
					    // The viewer is started only when a photo file was found; RC_IMAGE_VIEWER is the
					    // request code the activity's result handler gets.
					    if(pic != null)
					    {
					    	intent.putExtra("image", pic.getAbsolutePath());
					    	mActivity.startActivityForResult(intent, AlbusModelObject.RC_IMAGE_VIEWER);
					    }
					    else
					    	Log.e(TAG, "NULL PHOTO FRIEND");
						
					}
				});
				break;
			case VT_UPDATE_ACCEPT_FRIEND :
			case VT_UPDATE_ACCEPT_FRIEND_UP :
			case VT_UPDATE_ACCEPT_FRIEND_DOWN :
			// VT_OTHER shares the accept-friend layout, so every type maps to an inflated layout
			// and the common listeners below always find llContainer and rivIcon.
			case VT_OTHER :
				vi = inflater.inflate(R.layout.item_updates_accept_friend, null);

				if(Utils.hasKitKat()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				} else if(Utils.hasJellyBeanMR1()) {
					vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
				itemHolder.llContainer = (LinearLayout) vi
						.findViewById(R.id.ll_updates);
				itemHolder.rlContent = (RelativeLayout) vi
						.findViewById(R.id.rl_bgcard);
				itemHolder.tvDate = (TextView) vi.findViewById(R.id.tv_date);
				itemHolder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
				itemHolder.tvUpdate = (TextView) vi.findViewById(R.id.tv_update);
				itemHolder.viewUp = vi.findViewById(R.id.view_up);
				itemHolder.viewDown = vi.findViewById(R.id.view_down);

				break;
			}

			// Reads a ViewHolder from the clicked view's tag and does nothing when that tag or its
			// update is null. Status updates open comments, and your own photo or name changes
			// open your profile. Every other action shows dialog 6 through UpdatesClickedDialog.
			itemHolder.llContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();

					if (holder != null) {
						if (holder.mUpdate != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("dialog", 6);
							bundle.putInt("type", holder.mUpdate.getUpdateAction());
							if(holder.mUpdate.getUpdateAction()== CatfishService.UpdateRecent.SELFSTATUSUPDT.ordinal() ||
									holder.mUpdate.getUpdateAction() == CatfishService.UpdateRecent.STATUSUPDT.ordinal())
							{
								((AlbusMainActivity) mActivity).goToComment(holder.mUserID,
										0, false);
								
							}
							else if(holder.mUpdate.getUpdateAction() == CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal()
									|| holder.mUpdate.getUpdateAction() == CatfishService.UpdateRecent.SELFUSERNAMEUPDT.ordinal()) {
								((AlbusMainActivity) mActivity).goToProfile(CatfishService.getUserPIN());
							}
							else{
							
							// The name, id and type put in the bundle are read back by
							// UpdatesClickedDialog.onCreateDialog.
							bundle.putString("name", holder.mUpdate.getUserName());
							bundle.putString("id", holder.mUpdate.getUserID());

							AlbusDialog.showDialog(
									6,
									new UpdatesClickedDialog(), mActivity,
									bundle, ((AlbusMainActivity) mActivity)
											.getSupportFragmentManager());
							}
						}
					}
				}
			});
			
			// Your own photo updates always open your own profile; every other update opens the
			// profile for the row's resolved user id.
			itemHolder.rivIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Update update = (Update) v.getTag();
					if(update.getUpdateAction() == CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal()) {
						((AlbusMainActivity) mActivity).goToProfile(CatfishService.getUserPIN());
					}
					else {				
						((AlbusMainActivity) mActivity).goToProfile( itemHolder.mUserID);
					}
				}
			});

			// Storing the holder on the row lets a recycled view return it through getTag in the
			// else branch, with no new view lookups.
			vi.setTag(itemHolder);
		} else
			itemHolder = (ViewHolder) vi.getTag();

		if (mData.size() > 0) {
			mUpdates = mData.get(position);

			CatfishPreferences prefs = CatfishService.getCatfishPreferences();
			String info;
			int like, likeCount, commCount;
			String id, name;
			ViewHolder holder = itemHolder;
			likeCount = 0;
			// Recorded so the card click listener can read which update this row shows.
			holder.mUpdate = mUpdates;
			
			//error catch if recipient id null
			if(mUpdates.getRecipientID() == null)
				mUpdates.setRecipientId("");
			
			// The recipient ID is the row's subject unless it is empty or the literal text "null";
			// in that case the sender's user id is used. For example, a recipient of "null" with
			// user "A1" gives id "A1".
			if(mUpdates.getRecipientID().isEmpty() || mUpdates.getRecipientID().equals("null"))
			 {
				 id = mUpdates.getUserID();
			 }
				 
				 else
			 id = mUpdates.getRecipientID();
			 
			 // Stored on the holder for the like, comment and avatar listeners, which run after
			 // binding.
			 holder.mUserID = id ;
			 // Each key combines the resolved id and the status sequence, and HtmlSpanCache or
			 // SmiledText uses it to cache spans. Two updates with the same id and sequence
			 // therefore share cached text.
			 String nameKey = CacheKeys.namekey(id, mUpdates.getStatusSequence());
			 String nameFromKey = CacheKeys.namefromkey(id, mUpdates.getStatusSequence());
			 String statusKey = CacheKeys.statuskey(id, mUpdates.getStatusSequence());
			 String profilePicKey = CacheKeys.photoprofilekey(id, mUpdates.getStatusSequence());
			 String newFriendKey = CacheKeys.newfriendkey(id, mUpdates.getStatusSequence());
			 
			// A verified-view update hides the card and both edge views and binds nothing else.
			if(mUpdates.isVerifiedView() == true)
			{
				holder.rlContent.setVisibility(View.GONE);
				holder.viewUp.setVisibility(View.GONE);
				holder.viewDown.setVisibility(View.GONE);
			}
			else
			{
				// For your own updates the name comes from the activity, and the like state and
				// count from preferences. For others they come from the update and the matched
				// friend, and the count stays 0 if no friend matches.
				if (id.equals(CatfishService.getUserPIN())) {
					name = ((AlbusMainActivity) mActivity).getMyName().toString();
					like = prefs.getInt("is_like_my_status",-1);
					likeCount = prefs.getInt("likestatus", 0);
					// A nonzero result from the loader makes this row call addPendingUpdate on the
					// base adapter.
					if(mUserPhotoLoader.loadUserPhoto(id, holder.rivIcon, !mWaitLoad) != 0)
						addPendingUpdate();
				} else {
					name = mUpdates.getRecipientName();
					like = mUpdates.isUserLike();

					User user = Bradera.matchFriendData(id);
					if (user != null)
						likeCount = user.getStatusLike();

					if(mUserPhotoLoader.loadFriendPhoto(id, holder.rivIcon, !mWaitLoad) != 0)
						addPendingUpdate();
				}

				holder.tvDate.setText(AlbusUtils.getLastTimeActivities(mUpdates
						.getUpdateTime() + "", mActivity));

				// UP rows hide the top edge view, DOWN rows show the bottom one, and plain rows
				// only show the card. The types plain, UP and DOWN leave the other edge view as it
				// already was.
				switch(viewtype){
				case VT_UPDATE_PHOTO_UP :
				case VT_UPDATE_ACCEPT_FRIEND_UP :
				case VT_UPDATE_NAME_UP :
				case VT_UPDATE_STATUS_UP :
					holder.rlContent.setVisibility(View.VISIBLE);
					holder.viewUp.setVisibility(View.GONE);
					break;

				case VT_UPDATE_PHOTO_DOWN :
				case VT_UPDATE_ACCEPT_FRIEND_DOWN :
				case VT_UPDATE_NAME_DOWN :
				case VT_UPDATE_STATUS_DOWN :
					holder.rlContent.setVisibility(View.VISIBLE);
					holder.viewDown.setVisibility(View.VISIBLE);
					break;
				case VT_UPDATE_PHOTO :
				case VT_UPDATE_ACCEPT_FRIEND :
				case VT_UPDATE_NAME :
				case VT_UPDATE_STATUS :
					holder.rlContent.setVisibility(View.VISIBLE);
					break;
				case VT_OTHER :
					holder.viewDown.setVisibility(View.GONE);
					holder.viewUp.setVisibility(View.GONE);
					holder.rlContent.setVisibility(View.GONE);
					break;
				}

				switch(viewtype){
				case VT_UPDATE_STATUS :
				case VT_UPDATE_STATUS_UP :
				case VT_UPDATE_STATUS_DOWN :
					
					if(id.equals(CatfishService.getUserPIN()))
					{
						if(prefs.getBoolean("notif_comment", false) == true)
							holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.blue));
						else
							holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
						
						if(prefs.getBoolean("notif_like", false) == true)
						{
							holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.blue));
							holder.tvSumLike.setTextColor(mActivity.getResources().getColor(R.color.red));
						}
						else
						{
							holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
							holder.tvSumLike.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
						}
						
					}
					else
					{
						holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
						holder.tvSumLike.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
					}
					
					// Only a positive like state shows the filled icon, so 0 and -1 both show it
					// as off.
					if (like > 0) {
						holder.ibLike.setImageResource(R.drawable.ic_like_on);
					} else {
						holder.ibLike.setImageResource(R.drawable.ic_like_off);
					}

				
					
					// The sender name goes in bold with a localized "updated status" phrase,
					// wrapped in HTML font tags; HtmlSpanCache parses it under statusKey.
					info = new StringBuilder().append("<font color='#21000000'><b>")
							.append(name).append("</b></font>")
							.append("<font color='#8A000000'> ")
							.append(mActivity.getResources().getString(com.bradera.R.string.updated_status))
							.append("</font>").toString();
					
					holder.tvUpdate.setText(HtmlSpanCache.fromHtml(statusKey,info));
					
					// The status text becomes a smiled span cached under statusKey, and CFLinkify
					// then makes matching text clickable using the given flag mask.
					holder.tvChangeStatus.setText(SmiledText.getSmiledText(mActivity, statusKey, mUpdates.getStatusUpdate(), holder.tvChangeStatus));
					CFLinkify.addLinks(holder.tvChangeStatus,
							CFLinkify.NIC | 7
									| CFLinkify.USERNAME_AT);

					commCount = mUpdates.getCountStatus();

					// Example: a count of 1 gives "1 " plus the singular like string, and 4 gives
					// "4 " plus the plural. A count of 0, or one pushed below 0 by unlikes, hides
					// the label.
					if (likeCount == 1) {
						info = likeCount + " "
								+ mActivity.getString(R.string.like);
						holder.tvSumLike.setVisibility(View.VISIBLE);
						holder.tvSumLike.setText(info);
					} else if (likeCount > 1) {
						info = likeCount + " "
								+ mActivity.getString(R.string.likes);
						holder.tvSumLike.setVisibility(View.VISIBLE);
						holder.tvSumLike.setText(info);
					} else
					holder.tvSumLike.setVisibility(View.GONE);

					// Comments follow the same plural rule, with the count taken from the update's
					// getCountStatus.
					if (commCount == 1) {
						info = commCount + " "
								+ mActivity.getString(R.string.comment);
						holder.tvSumComment.setVisibility(View.VISIBLE);
						holder.tvSumComment.setText(info);
					} else if (commCount > 1) {
						info = commCount + " " + mActivity.getString(com.bradera.R.string.comments);
						holder.tvSumComment.setVisibility(View.VISIBLE);
						holder.tvSumComment.setText(info);
					} else
					holder.tvSumComment.setVisibility(View.GONE);

					// The like and comment listeners read these tags; ibLike gets the position as
					// an Integer, because its listener indexes mData with it.
					holder.tvSumLike.setTag(mUpdates);
					holder.rivIcon.setTag(mUpdates);
					holder.tvUpdate.setTag(mUpdates);
					holder.ibComment.setTag(mUpdates);
					holder.ibLike.setTag(position);
					
					// This runs after the preference-based coloring above, so these two update
					// flags decide the final counter colors.
					if (mUpdates.hasNewComment())
						holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.blue));
					else
						holder.tvSumComment.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
					
					if (mUpdates.hasNewLike())
						holder.tvSumLike.setTextColor(mActivity.getResources().getColor(R.color.red));
					else
						holder.tvSumLike.setTextColor(mActivity.getResources().getColor(R.color.transparent54));
					
					break;

				case VT_UPDATE_NAME :
				case VT_UPDATE_NAME_UP :
				case VT_UPDATE_NAME_DOWN :
					Log.d(TAG,"id:"+mUpdates.getUserID()+" name:"+mUpdates.getUserName());
					Log.d(TAG,"id:"+mUpdates.getRecipientID()+" name:"+mUpdates.getRecipientName());
					// Null names become empty strings before they are put into the markup and the
					// template.
					String newName = mUpdates.getRecipientName();
					if(newName == null)
						newName = "";
					
					String oldName = mUpdates.getUserName();
					if(oldName == null)
						oldName = "";
					
					info = new StringBuilder().append("<font color='#21000000'><b>")
							.append(newName).append("</b></font>")
							.append("<font color='#8A000000'> ")
							.append(mActivity.getResources().getString(com.bradera.R.string.changed_name))
							.append("</font>").toString();
					
					
					holder.tvUpdate.setText(HtmlSpanCache.fromHtml(nameKey,info));
					String strName = mActivity.getString(R.string.updates_change_name);
					Log.d(TAG, "update:"+info);
					// The localized template has the placeholders "[updates_val]" for the old name
					// and "[name]" for the new one. For example, oldName "Ann" and newName "Anna"
					// fill both.
					strName = strName.replace("[updates_val]", oldName);
					strName = strName.replace("[name]", newName);
					holder.tvChangeName.setText(HtmlSpanCache.fromHtml(nameFromKey,strName));
					holder.rivIcon.setTag(mUpdates);
					holder.tvUpdate.setTag(mUpdates);
					break;
				case VT_UPDATE_PHOTO :
				case VT_UPDATE_PHOTO_UP :
				case VT_UPDATE_PHOTO_DOWN :
					String uri,text;
					File pic;
					// A friend's photo change shows the stored photo for the resolved id; your own
					// shows your profile photo file. A missing file clears the thumbnail, so a
					// recycled row does not keep an old image.
					switch(CatfishService.UpdateRecent.values()[mUpdates.getUpdateAction()])
					{
					case PHOTOUPDT:
						text = new StringBuilder().append("<font color='#21000000'><b>")
								.append(name).append("</b></font>")
								.append("<font color='#8A000000'> ")
								.append(mActivity.getResources().getString(com.bradera.R.string.changed_profile_picture))
								.append("</font>").toString();
						holder.tvUpdate.setText(HtmlSpanCache.fromHtml(profilePicKey,text));
						
						pic = CatfishPhotoStorage.getFriendProfilePhotoFile(mActivity, id);
						if(pic != null)
						{
							uri = "file://"+""+pic.getAbsolutePath();
							if (mThumbnailLoader.loadImage(uri, holder.civChangePP, !mWaitLoad) != 0)
								addPendingUpdate();
						}
						else
							holder.civChangePP.setImageDrawable(null);
						
						break;
					case SELFPHOTOUPDT:
						text = new StringBuilder().append("<font color='#21000000'><b>")
								.append(name).append("</b></font>")
								.append("<font color='#8A000000'> ")
								.append(mActivity.getResources().getString(com.bradera.R.string.changed_profile_picture))
								.append("</font>").toString();
						holder.tvUpdate.setText(HtmlSpanCache.fromHtml(profilePicKey,text));
						pic = CatfishPhotoStorage.getUserProfilePhotoFile(mActivity);
						if(pic != null)
						{
							uri = "file://"+""+pic.getAbsolutePath();
							if (mThumbnailLoader.loadImage(uri, holder.civChangePP, !mWaitLoad) != 0)
								addPendingUpdate();
						}
						else
							holder.civChangePP.setImageDrawable(null);
						break;
					default:
						break;
					}
					holder.rivIcon.setTag(mUpdates);
					holder.tvUpdate.setTag(mUpdates);
					holder.civChangePP.setTag(mUpdates);
					
					break;
				
				case VT_UPDATE_ACCEPT_FRIEND :
				case VT_UPDATE_ACCEPT_FRIEND_UP :
				case VT_UPDATE_ACCEPT_FRIEND_DOWN :
					// New-friend rows name the sender through getUserName, not the recipient name
					// used by the other kinds.
					info = new StringBuilder().append("<font color='#21000000'><b>")
							.append(mUpdates.getUserName()).append("</b></font>")
							.append("<font color='#8A000000'> ")
							.append(mActivity.getResources().getString(com.bradera.R.string.is_new_friend))
							.append("</font>").toString();
					
					 
					holder.tvUpdate.setText(HtmlSpanCache.fromHtml(newFriendKey,info));
					holder.rivIcon.setTag(mUpdates);
					holder.tvUpdate.setTag(mUpdates);
					break;
				}
			}
			
		}
		return vi;
	}

	/**
	 * Callback for the dialog shown on a card tap. Only onCreateDialog acts: it reads id, name and
	 * type from the bundle and sets AlbusDialog's updates listener. Go to profile opens that id's
	 * profile. Go to chat opens comments for status actions, and otherwise opens a chat with the
	 * name in a bundle.
	 */
	private class UpdatesClickedDialog implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int dialogID, DialogFragment dialogFragment,
				View dialogView, Bundle arg) {

		}

		@Override
		public void onCreateDialog(int dialogID, DialogFragment dialogFragment,
				View dialogView, Bundle arg, Context context) {
			final String pin = arg.getString("id");
			final String name = arg.getString("name");
			final int action = arg.getInt("type");
			AlbusDialog.setOnUpdatesItemClicked(new AlbusDialog.OnUpdatesClickedListener() {

				@Override
				public void onGoProfileClicked() {
					((AlbusMainActivity) mActivity).goToProfile(pin);
				}

				@Override
				public void onGoChatClicked() {
					
					if(action == CatfishService.UpdateRecent.STATUSUPDT.ordinal() || action == CatfishService.UpdateRecent.SELFSTATUSUPDT.ordinal())
					{
						((AlbusMainActivity) mActivity).goToComment(pin, 0, false);
					}
					else
					{
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						((AlbusMainActivity) mActivity).goToChat(0, pin, bundle);
					}
				}
			});
		}

		@Override
		public void onDismissDialog(int dialogID, DialogFragment dialogFragment,
				View dialogView, Bundle arg) {

		}

		@Override
		public void onCancelDialog(int dialogID, DialogInterface dialogView,
				Context context) {

		}
	}

	/**
	 * Caches one row's child views so binding avoids repeated findViewById calls. Fields that the
	 * row's layout lacks stay null, and mUpdate and mUserID are rewritten on every bind.
	 */
	private static class ViewHolder {
		private LinearLayout llContainer;
		private RelativeLayout rlContent;
		private RelativeLayout rlBottomBtn;
		private TextView tvDate;
		private TextView tvUpdate;
		private TextView tvSumLike;
		private TextView tvSumComment;
		private TextView tvChangeStatus;
		private TextView tvChangeName;
		private ImageButton ibLike;
		private ImageButton ibComment;
		private View viewUp;
		private View viewDown;
		private CircleImageView rivIcon;
		private CustomImageView civChangePP;
		private Update mUpdate;
		private String mUserID;
	}
}
