/*
 * Drives a RecyclerView on a group profile screen from a list of Profile items. getItemViewType
 * turns each item's list-item type into one of five row kinds: group notes, member count, invite,
 * the current user's row, and other members' rows. onBindViewHolder fills each row from the item's
 * Group or User, and member rows get a GroupMember tag that their click handler reads back. Clicks
 * either start activities or open a member menu through ProfileGroupDialog, whose options depend
 * on the owner and admin flags set by the constructor and the setters. mContext is cast to
 * ProfileGroupActivity in several places, so this adapter works only inside that activity.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.activity.ProfileGroupActivity;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Bradera;
import com.bradera.model.Group;
import com.bradera.model.GroupMember;
import com.bradera.model.Profile;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class ProfileGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = ProfileGroupAdapter.class.getSimpleName();
	
	/**
	 * View-type ids returned by getItemViewType; they are not the Profile list-item type numbers,
	 * e.g. list-item type 4 maps to VT_NOTES (1) and type 2 to VT_INVITE (3).
	 */
	private static final int VT_MEMBER = 2;
	private static final int VT_MEMBER_ME = 5;
	private static final int VT_MEMBER_LIST = 4;
	private static final int VT_INVITE = 3;
	private static final int VT_NOTES = 1;
	
	private Context mContext;
	private List<Profile> mItems;
	private UserPhotoLoader mUserPhotoLoader = null;
	
	/**
	 * Set only in the constructor; it controls whether the notes name is editable, the "owner"
	 * extra of the member-count click, and the remove and set-admin options in the member dialog.
	 */
	private boolean mAmIOwner = false;
	/**
	 * Set through setAdminHelper; an admin who is not the owner gets the remove option but not the
	 * set-admin option.
	 */
	private boolean mAmIAdmin = false;
	/**
	 * Hides the set-admin option once the admin count has reached the limit.
	 */
	private boolean mIsAdminReachMax = false;
	
	/**
	 * Keeps the given list reference rather than a copy, so later changes to that list show up
	 * after the usual notify calls.
	 */
	public ProfileGroupAdapter(Context context, List<Profile> items, UserPhotoLoader userPhotoLoader, boolean isOwner) {
		mItems = items;
		mContext = context;
		mUserPhotoLoader = userPhotoLoader;
		mAmIOwner = isOwner;
	}

	public void setAdminHelper(boolean status) {
		mAmIAdmin = status;
	}
	
	/**
	 * Limit of 5: count 4 gives false, count 5 or more gives true; the flag is read only when a
	 * dialog is created, so it affects menus opened after this call.
	 */
	public void setAdminCountStateHelper(int count) {
		if(count >= 5) 
			mIsAdminReachMax = true;
		else
			mIsAdminReachMax = false;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps the profile list item type to this adapter's view type
        switch (mItems.get(position).getListItemType()) {
        	case 2:
        		return VT_INVITE;
        	case 3:
        		return VT_MEMBER;
        	case 4:
        		return VT_NOTES;
        	// Type 6 is split by comparing the member's id with the signed-in user's PIN, so the
        	// current user gets their own row layout; the item must carry a non-null user.
        	case 6:
        		User user = mItems.get(position).getUser();
        		if(user.getId().equals(CatfishService.getUserPIN())) {
        			return VT_MEMBER_ME;
        		} else {
        			return VT_MEMBER_LIST;
        		}
        }

		return super.getItemViewType(position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "~~~ viewtype ~~~ "+viewType);
		
		RecyclerView.ViewHolder vh;
		View v;
		
		switch(viewType) {
			case VT_MEMBER:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_groupmembersearch, parent, false);
				// Layout direction follows the locale on KitKat and later, is forced to
				// left-to-right on Jelly Bean MR1, and is left untouched on older releases where
				// the method does not exist.
				if (Utils.hasKitKat())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				else if (Utils.hasJellyBeanMR1())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				vh = new ViewHolderMemberSearch(v);
				break;
				
			case VT_MEMBER_LIST:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_groupmemberlist, parent, false);
				if (Utils.hasKitKat())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				else if (Utils.hasJellyBeanMR1())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				vh = new ViewHolderMembers(v);
				break;
				
			case VT_MEMBER_ME:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_groupmemberme, parent, false);
				if (Utils.hasKitKat())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				else if (Utils.hasJellyBeanMR1())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				vh = new ViewHolderMemberMe(v);
				break;
				
			case VT_INVITE:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_groupinvite, parent, false);
				if (Utils.hasKitKat())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				else if (Utils.hasJellyBeanMR1())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				vh = new ViewHolderInvite(v);
				break;
				
			case VT_NOTES:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_groupnotes, parent, false);
				if (Utils.hasKitKat())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				else if (Utils.hasJellyBeanMR1())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				vh = new ViewHolderNotes(v);
				break;
				
			// Any unknown view type, including 0 from getItemViewType, gets the member-list holder
			// so the cast in the matching default branch of onBindViewHolder succeeds.
			default :
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_groupmemberlist, parent, false);
				if (Utils.hasKitKat())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				else if (Utils.hasJellyBeanMR1())
					v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				vh = new ViewHolderMembers(v);
				break;
		}
		
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
		Profile data = mItems.get(position);
		
        Group group;
        User user;
		
		switch(vholder.getItemViewType()) {
			case VT_MEMBER:
				ViewHolderMemberSearch vh1 = (ViewHolderMemberSearch) vholder;
				group = data.getGroup();	

				String memberString = mContext.getResources().getString(R.string.member_count);
				// English plural only: 3 members in an English locale gives "3 " + label + "s"; 1
				// member, or any other locale, gets no suffix.
				if(group.getMembersCount() > 1 && AlbusUtils.isLocale("en")) {
					memberString = group.getMembersCount() + " " + memberString + "s";
				} else {
					memberString = group.getMembersCount() + " " + memberString;
				}
				vh1.mMemberTitle.setText(memberString);
				
				vh1.getGroupItemView().setTag(position);
				
				break;
			
			// The default label sits directly above VT_MEMBER_LIST, so unknown types bind as an
			// ordinary member row.
			default:
			case VT_MEMBER_LIST:
				ViewHolderMembers vh2 = (ViewHolderMembers) vholder;
				user = data.getUser();
				// The owner comes from the item's group, so every member item needs a group with a
				// non-null owner.
				User owner = mItems.get(position).getGroup().getOwner();
				vh2.mTvName.setText(SmiledText.getSmiledText(mContext, user.getName(), vh2.mTvName));
				
				// A fresh GroupMember is built on every bind and stored as the row tag below;
				// ViewHolderMembers.onClick reads it back to build the member menu, including the
				// friend flag taken from the activity.
				GroupMember menu = new GroupMember();
				menu.setUser(user);
				menu.setGroup(data.getGroup());
				menu.setIsFriend(((ProfileGroupActivity)mContext).checkIsFriends(menu));
				menu.setPosition(position);
				
				// Owner status wins over admin: the owner's line replaces the "[time]" placeholder
				// with the formatted group creation date, and admins just get the admin label.
				if(user.getId().equals(owner.getId())) {
					vh2.mMemberStatus.setVisibility(View.VISIBLE);
					String ownerStr = mContext.getString(R.string.owner_created);
					ownerStr = ownerStr.replace("[time]", AlbusUtils.getLastChatTimeActivities(""+data.getGroup().getCreateDate(), mContext, false));
					vh2.mMemberStatus.setText(ownerStr);
				}
				else if(user.isAdministrator()) {
					vh2.mMemberStatus.setVisibility(View.VISIBLE);
					vh2.mMemberStatus.setText(mContext.getString(R.string.admin));
				} else {
					vh2.mMemberStatus.setVisibility(View.GONE);
				}
				
				// The signed-in user's photo and friends' photos use different loader calls; with
				// no loader nothing is loaded and the image view keeps whatever it showed before.
				if(user.getId().equals(CatfishService.getUserPIN())) {
					if (mUserPhotoLoader != null) {
						mUserPhotoLoader.loadUserPhoto(user.getId(), vh2.mCivProfPic);
					}
				} else {
					if (mUserPhotoLoader != null) {
						mUserPhotoLoader.loadFriendPhoto(user.getId(), vh2.mCivProfPic);
					}
				}
				
				vh2.getGroupItemView().setTag(menu);
				break;
				
			// Same binding as the member-list row but for the current user's layout; the tag is
			// still set even though this holder's click opens the own profile without reading it.
			case VT_MEMBER_ME:
				ViewHolderMemberMe vh5 = (ViewHolderMemberMe) vholder;
				user = data.getUser();
				User owner2 = mItems.get(position).getGroup().getOwner();
				vh5.mTvName.setText(SmiledText.getSmiledText(mContext, user.getName(), vh5.mTvName));
				
				GroupMember menu2 = new GroupMember();
				menu2.setUser(user);
				menu2.setGroup(data.getGroup());
				menu2.setIsFriend(((ProfileGroupActivity)mContext).checkIsFriends(menu2));
				menu2.setPosition(position);
				
				if(user.getId().equals(owner2.getId())) {
					vh5.mMemberStatus.setVisibility(View.VISIBLE);
					String ownerStr = mContext.getString(R.string.owner_created);
					ownerStr = ownerStr.replace("[time]", AlbusUtils.getLastChatTimeActivities(""+data.getGroup().getCreateDate(), mContext, false));
					vh5.mMemberStatus.setText(ownerStr);
				} 
				else if(user.isAdministrator()) {
					vh5.mMemberStatus.setVisibility(View.VISIBLE);
					vh5.mMemberStatus.setText(mContext.getString(R.string.admin));
				} 
				else {
					vh5.mMemberStatus.setVisibility(View.GONE);
				}
				
				if(user.getId().equals(CatfishService.getUserPIN())) {
					if (mUserPhotoLoader != null) {
						mUserPhotoLoader.loadUserPhoto(user.getId(), vh5.mCivProfPic);
					}
				} else {
					if (mUserPhotoLoader != null) {
						mUserPhotoLoader.loadFriendPhoto(user.getId(), vh5.mCivProfPic);
					}
				}
				
				vh5.getGroupItemView().setTag(menu2);
				break;
				
			case VT_NOTES:
				ViewHolderNotes vh3 = (ViewHolderNotes) vholder;
				group = data.getGroup();
				vh3.mTvName.setText(SmiledText.getSmiledText(mContext, group.getName(), vh3.mTvName));
				vh3.mTvNotes.setText(SmiledText.getSmiledText(mContext, group.getNotes(), vh3.mTvNotes));
				// Links are added after setText so they act on the text just displayed.
				CFLinkify.addLinks(vh3.mTvNotes, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
				
				// Group type 1 shows the library's "open" string; any other value shows the
				// closed-group label.
				if(group.getType() == 1)
					vh3.mTvGroupType.setText(mContext.getResources().getString(com.bradera.R.string.open));
				else 
					vh3.mTvGroupType.setText(mContext.getResources().getString(R.string.close_group));
				
				break;

			case VT_INVITE:
				ViewHolderInvite vh4 = (ViewHolderInvite) vholder;
				vh4.getGroupItemView().setTag(position);
				break;
				
		}
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}	
	
	/**
	 * The holder's own onClick does nothing and is not attached; the only click handling is on the
	 * name, and only when the viewer was the owner when the holder was created.
	 */
	public class ViewHolderNotes extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        public TextView mTvName;
        public TextView mTvNotes;
        public TextView mTvGroupType;
        
        @Override
        public void onClick(View v) {
        	
        }
        
        public ViewHolderNotes(View itemView) {
            super(itemView);
            mView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.tv_profile_name);
            mTvNotes = (TextView) itemView.findViewById(R.id.tv_notes);
            mTvGroupType = (TextView) itemView.findViewById(R.id.tv_group_type);
            
            if(mAmIOwner) {
            	mTvName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Group data is read from the first list item, not from this row's
						// position, so the list must be non-empty and its first item must hold the
						// group; the edit result returns to ProfileGroupActivity under
						// RC_EDIT_NOTE.
						Intent addV = new Intent(mContext, CustomActionBarPageActivity.class);
						addV.putExtra("page", 28);
						addV.putExtra("id", mItems.get(0).getGroup().getGroupID());
						addV.putExtra("name", mItems.get(0).getGroup().getName());
						addV.putExtra("notes", mItems.get(0).getGroup().getNotes());
						addV.putExtra("owner", mItems.get(0).getGroup().getOwner().getId());
						addV.putExtra("type", mItems.get(0).getGroup().getType());
						((ProfileGroupActivity)mContext).startActivityForResult(addV, AlbusModelObject.RC_EDIT_NOTE);
					}
				});
            }
        }
        
        public View getGroupItemView() {
        	return mView;
        }
    }
	
	public class ViewHolderMemberSearch extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        public TextView mMemberTitle;
        
        public ViewHolderMemberSearch(View itemView) {
            super(itemView);
            mView = itemView;
            mMemberTitle = (TextView) itemView.findViewById(R.id.tv_name_list_item);
            
            itemView.setOnClickListener(this);
        }
        
        public View getGroupItemView() {
        	return mView;
        }
        
        @Override
        public void onClick(View v) {
        	// Position is read at click time, so the group comes from whatever item is now laid
        	// out there rather than the position tagged during bind.
        	int position = getLayoutPosition();
        	Group group = mItems.get(position).getGroup();
			
			Intent i = new Intent(mContext, MenuActivity.class);
			i.putExtra("page", 12);
			i.putExtra("id", group.getGroupID());
			i.putExtra("name", group.getName());
			i.putExtra("notes", group.getNotes());
			// Unlike the other intents here, "owner" carries the boolean mAmIOwner instead of the
			// owner's id string.
			i.putExtra("owner", mAmIOwner);
			i.putExtra("type", group.getType());
			
			mContext.startActivity(i);
        }
    }
	
	public class ViewHolderMembers extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        public TextView mTvName;
        public TextView mMemberStatus;
        public CircleImageView mCivProfPic;
        
        public ViewHolderMembers(View itemView) {
            super(itemView);
            mView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.tv_member_name);
            mMemberStatus = (TextView) itemView.findViewById(R.id.tv_member_status);
            mCivProfPic = (CircleImageView) itemView.findViewById(R.id.riv_img);
            
            itemView.setOnClickListener(this);
        }
        
        public View getGroupItemView() {
        	return mView;
        }
        
        @Override
        public void onClick(View v) {
        	// The listener is on itemView, so v is the row that received the GroupMember tag in
        	// onBindViewHolder.
        	GroupMember user = (GroupMember) v.getTag();

        	Bundle arg = new Bundle();
    		arg.putInt("dialog", 33);
    		// Dialog id 33 is both passed in the arguments and used to show the dialog;
    		// ProfileGroupDialog fills the menu when the dialog view is created.
    		AlbusDialog.showDialog(33, new ProfileGroupDialog(user), mContext, arg, 
    				((ProfileGroupActivity)mContext).getSupportFragmentManager());
        }
    }
	
	public class ViewHolderMemberMe extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        public TextView mTvName;
        public TextView mMemberStatus;
        public CircleImageView mCivProfPic;
        
        public ViewHolderMemberMe(View itemView) {
            super(itemView);
            mView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.tv_member_name);
            mMemberStatus = (TextView) itemView.findViewById(R.id.tv_member_status);
            mCivProfPic = (CircleImageView) itemView.findViewById(R.id.riv_img);
            
            itemView.setOnClickListener(this);
        }
        
        public View getGroupItemView() {
        	return mView;
        }
        
        @Override
        public void onClick(View v) {
            // Opens the signed-in user's profile with no extras.
            Intent intent = new Intent(mContext, ProfileActivity.class);
    		mContext.startActivity(intent);
        }
    }
	
	public class ViewHolderInvite extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        
        public ViewHolderInvite(View itemView) {
            super(itemView);
            mView = itemView;
            
            itemView.setOnClickListener(this);
        }
        
        public View getGroupItemView() {
        	return mView;
        }
        
        @Override
        public void onClick(View v) {
        	// The group is taken from the row's current layout position; the invite screen's
        	// result goes back to ProfileGroupActivity under RC_GROUP_INVITE.
        	int position = getLayoutPosition();
        	Group group = mItems.get(position).getGroup();
        	
        	Intent i = new Intent(mContext, CustomActionBarPageActivity.class);
			i.putExtra("page", 11);
			i.putExtra("identity", 5);
			i.putExtra("id", group.getGroupID());
			i.putExtra("name", group.getName());
			i.putExtra("notes", group.getNotes());
			i.putExtra("owner", group.getOwner().getId());
			((ProfileGroupActivity)mContext).startActivityForResult(i, AlbusModelObject.RC_GROUP_INVITE);
        }
    }
	
	/**
	 * Fills the member menu for one GroupMember; only onCreateDialog does any work, and the other
	 * callbacks are left empty.
	 */
	private class ProfileGroupDialog implements AlbusDialogInterface  {

    	private GroupMember mMenu;
    	
    	public ProfileGroupDialog(GroupMember menu) {
    		mMenu = menu;
    	}
    	
		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle arg) {
		}

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle arg) {
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog,
				View view, Bundle arg, final Context context) {
			TextView title = (TextView) view.findViewById(R.id.tv_menu_title);
	    	TextView profile = (TextView) view.findViewById(R.id.tv_menu_profile);
	    	TextView chat = (TextView) view.findViewById(R.id.tv_menu_chat);
	    	TextView remove = (TextView) view.findViewById(R.id.tv_menu_remove_member);
	    	TextView setAdmin = (TextView) view.findViewById(R.id.tv_menu_set_admin);
	    	
	    	String memberID = mMenu.getUser().getId();
	    	String groupID = mMenu.getGroup().getGroupID();
	    	Log.d(TAG, TAG + " " + memberID + " " + groupID + ", isfriend = " + mMenu.isFriend());
	    	
	    	title.setText(mMenu.getUser().getName());
	    	
	    	// Ownership here is decided from the group id text before the first ':', not from
	    	// getOwner; e.g. group id "A:B" marks member "A" as the owner.
	    	boolean isMemberOwner = memberID.equals(groupID.split(":")[0]);
	    	
	    	// The owner and admins may remove anyone except the owner.
	    	if((mAmIOwner || mAmIAdmin) && !isMemberOwner) {
	    		remove.setVisibility(View.VISIBLE);
	    	} else {
	    		remove.setVisibility(View.GONE);
	    	}
	    	
	    	// Only the owner sees the admin toggle, and only while the admin limit has not been
	    	// reached, so at the limit even removing an admin is hidden; the label depends on the
	    	// member's current admin flag.
	    	if(mAmIOwner && !mIsAdminReachMax) {
	    		setAdmin.setVisibility(View.VISIBLE);
	    		if(mMenu.getUser().isAdministrator())
	    			setAdmin.setText(context.getString(R.string.menu_remove_admin));
	    		else
	    			setAdmin.setText(context.getString(R.string.menu_set_admin));
	    	} else {
	    		setAdmin.setVisibility(View.GONE);
	    	}
	    	
	    	// For a non-friend the profile entry becomes "add friend" and chat is hidden.
	    	if(!mMenu.isFriend()) {
	    		profile.setText(context.getResources().getString(R.string.menu_add_friend));
	    		chat.setVisibility(View.GONE);
	    		
	    		profile.setOnClickListener(new View.OnClickListener() {

	    			@Override
					public void onClick(View v) {
						((ProfileGroupActivity)mContext).requestAddFriend(mMenu.getUser().getId()); // Request Add Friend
						dialog.dismiss();
					}
				});
	    	} else {
	    		profile.setText(context.getResources().getString(R.string.menu_profile));
	    		chat.setVisibility(View.VISIBLE);
	    		Log.d(TAG, "Check Owner dan group Type:"+ mAmIOwner + "," +mMenu.getGroup().getType());
	    		profile.setOnClickListener(new View.OnClickListener() {
	    	
	    			@Override
					public void onClick(View v) {
	    					// Profile extras come from the locally stored friend record found by
	    					// id at click time, not from the member object in the menu.
	    					User user = Bradera.matchFriendData(mMenu.getUser().getId());		

	    					Log.d(TAG, "goToProfile:" + user.getName()+","+user.getStatusSequence()+","+user.getStatusdate());	    					
	    					
	    					Intent profileV = new Intent(mContext, ProfileFriendActivity.class);
	    					profileV.putExtra("id", user.getId());
	    					profileV.putExtra("name", user.getName());
	    					profileV.putExtra("status_seq", user.getStatusSequence());
	    					profileV.putExtra("status_like", user.getStatusLike());
	    					profileV.putExtra("me_like_status", user.isMeLikeThisStatus());
	    					profileV.putExtra("identity", 5);
	    					mContext.startActivity(profileV);
	    					dialog.dismiss();
					}
				});
	    		
	    		chat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent chatV = new Intent(mContext, ChatGroupConvActivity.class);
						chatV.putExtra("page", 1);
						chatV.putExtra("identity", 14);
						chatV.putExtra("name", mMenu.getUser().getName());
						chatV.putExtra("friendid", mMenu.getUser().getId());
						mContext.startActivity(chatV);
						dialog.dismiss();
					}
				});
	    	}
	    	
	    	// These listeners are attached even when the option is hidden; a view set to GONE
	    	// receives no clicks.
	    	setAdmin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the member's current admin flag, and ProfileGroupActivity handles the
					// change from that.
					boolean isAdmin = mMenu.getUser().isAdministrator();
					((ProfileGroupActivity)mContext).setMemberAdministrator(mMenu.getUser().getId(), isAdmin);
					dialog.dismiss();
				}
			});
	    	
	    	remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ProfileGroupActivity)mContext).removeGroupMember(mMenu.getGroup(), mMenu.getUser(), mMenu.getPosition());
					dialog.dismiss();
				}
			});
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
    	
    }
}
