/*
 * Lists the users who liked something as clickable rows, each with a name, a photo and an
 * add-friend image button. getView binds mData[position] into a new or recycled row and wires the
 * row and button listeners. It also greys out the button and makes it unclickable once that user
 * is marked selected. Tapping a row opens the user's own profile, a friend's profile, or one of
 * two AlbusDialog screens. Tapping the button sends a friend request through MenuActivity and
 * marks the user selected, and UpdateAdapterById lets outside code set that selected flag by id.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Bradera;
import com.bradera.model.Notification;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class WhoIsLikeAdapter extends BaseAdapter {

    
    private static final String TAG = "WhoIsLikeAdapter";
    private Context mContext;
    private List<User> mData = null;
    private UserPhotoLoader mUserPhotoLoader = null;

    
    /**
     * photoLoader must be non-null, because setLoadingImage is called on it at once; the list is
     * kept by reference, so outside edits show up after a refresh.
     */
    public WhoIsLikeAdapter(Context context, List<User> data, UserPhotoLoader photoLoader) {

        mData = data;   
        this.mContext = context;
        this.mUserPhotoLoader = photoLoader;
        mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public Object getItem(int pos) {
         return mData.get(pos);

    }

    @Override
    public long getItemId(int pos) {

        // The id is the index of the first element equal to the one at pos, so users that compare
        // equal share the lower index.
        return mData.indexOf(getItem(pos));
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        View view = v;

        ViewHolder holder;
        
        // A row is inflated and given a holder only when the ListView passes no view to reuse.
        if (view == null) {
            // inflating  view
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_member_button, null);
            
            // When Utils.hasKitKat() holds, the row follows the locale's direction; otherwise,
            // when Utils.hasJellyBeanMR1() holds, it is forced left-to-right; in all other cases
            // it is left unchanged.
            if (Utils.hasKitKat()) {
            	view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else if (Utils.hasJellyBeanMR1()){
            	view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }            

            // making ViewHolder and send it to tag
            holder = new ViewHolder();
            // The button's original drawable is saved once at inflate time, so that a reused row
            // which showed the disabled icon can get it back at the else branch below.
            holder.addIcon = ((ImageButton) view.findViewById(R.id.btn_image_action)).getDrawable();
            view.setTag(holder);
            
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // initialize holderView
        holder.mUser = null; 

        // load from XML
        holder.llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        // Views are looked up again on every bind, recycled rows included. mUser was cleared just
        // above and stays null until the data block sets it.
        holder.rivIcon = (CircleImageView) view.findViewById(R.id.riv_img);
        holder.tvName = (TextView) view.findViewById(R.id.tv_name);
        
        holder.btnAdd = (Button) view.findViewById(R.id.btn_action);
        holder.btnImageAdd = (ImageButton) view.findViewById(R.id.btn_image_action);
        
        holder.tvValue = (TextView) view.findViewById(R.id.tv_value);
        // Only the image button is used in this row; the text value and the text button are hidden
        // on every bind.
        holder.tvValue.setVisibility(View.GONE);
        

        mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);

        holder.btnAdd.setVisibility(View.GONE);
        
        holder.btnImageAdd.setVisibility(View.VISIBLE);
        
        // mUser1 is taken from mData regardless of the size check below, and only it decides the
        // selected look at the end of getView.
        holder.mUser1 = mData.get(position);

        Log.d(TAG, "holder " + holder);

        // The row click reads the holder from the clicked view's tag and uses holder.mUser; it
        // logs and returns if either is null.
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	Notification tag = (Notification) v.getTag(R.id.ll_container);
            	ViewHolder holder = (ViewHolder) v.getTag();
            	if (holder == null) {
            		Log.e(TAG, "fail to get holderview object");
            		return;
            	}
            	
            	User user = holder.mUser;
            	if (user == null) {
            		Log.e(TAG, "user data is NULL");
            		return;
            	}
            	
            	Log.d(TAG, "User:" + user.getName());
            	
            	String userid = user.getId();
            	// Checks run in this order: own PIN first, so the user's own entry opens
            	// ProfileActivity even if it is flagged as a friend, then friend, then the
            	// selected flag.
            	if (userid.equals(CatfishService.getUserPIN())) {
            		goToMyProfile(user);
            	} else if (user.isMyFriend()) {
            		goToFriendProfile(user);
            	} else if (!holder.mUser.isSelected()) {
                	Bundle bundle = new Bundle();
                	bundle.putString("name", user.getName());
                	bundle.putString("id", user.getId());
                	bundle.putString("username", user.getNicName());
                	bundle.putInt("dialog", 9);
                	Log.d(TAG, "the nicname "+user.getNicName());
                	AlbusDialog.showDialog(9, new DialogUI(), mContext, bundle, ((MenuActivity)mContext).getSupportFragmentManager());
            	}else{
            		Bundle bundle = new Bundle();
                	bundle.putString("name", user.getName());
                	bundle.putString("id", user.getId());
                	Log.d(TAG, "Whoislike "+user.getId());
                	bundle.putInt("dialog", 63);
            		AlbusDialog.showDialog(63, new DialogUI(), mContext, bundle , ((MenuActivity)mContext).getSupportFragmentManager());
            	}
            }
        	
        	// The user's own profile is opened with the row user's own id, name and status fields;
        	// no Bradera lookup is made.
        	private void goToMyProfile(User userdata) {
            	Intent profileV = new Intent(mContext, ProfileActivity.class);
            	profileV.putExtra("id", userdata.getId());
            	profileV.putExtra("name", userdata.getName());
            	
            	profileV.putExtra("status_seq", userdata.getStatusSequence());
            	profileV.putExtra("status_like", userdata.getStatusLike());
            	profileV.putExtra("me_like_status", userdata.isMeLikeThisStatus());
            	mContext.startActivity(profileV);

        	}        
        	private void goToFriendProfile(User user) {
        		String userid = user.getId();
        		// The friend record comes from Bradera rather than this row. When no match is
        		// found, nothing opens.
        		User frienduser = Bradera.matchFriendData(userid);
        		if (frienduser == null) {
        			Log.d(TAG, "Bradera.matchFriendData with null result, userid: " + userid);
                } else {
                	Intent profileV = new Intent(mContext, ProfileFriendActivity.class);
                	profileV.putExtra("id", frienduser.getId());
                	profileV.putExtra("name", frienduser.getName());
                	
                    profileV.putExtra("status_seq", frienduser.getStatusSequence());
                    profileV.putExtra("status_like", frienduser.getStatusLike());
                    profileV.putExtra("me_like_status", frienduser.isMeLikeThisStatus());
                	mContext.startActivity(profileV);
                }
        	}
        });
        
	    // The add button finds its user through the tag set during binding. It sends the request
	    // via MenuActivity.addFriend, then marks the user selected and refreshes, so the rebind
	    // draws the disabled icon.
	    holder.btnImageAdd.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            
	            // do add request
	            
	            User user = (User) v.getTag();
	            ((MenuActivity) mContext).addFriend(user.getId());	            	            
	            // The flag must be set before notifyDataSetChanged, otherwise the rebind would
	            // still see the user as unselected.
	            user.setSelected(true);
	            notifyDataSetChanged();
	        }
	    });
        
        // The name, photo, button tag and mUser are set only when the list is non-empty; otherwise
        // mUser stays null and row taps only log.
        if (mData.size() <= 0) {

            Log.v(TAG, "no Data");
            
        } else {
            User user = mData.get(position);
            
            //Name and profile image
            holder.tvName.setText(SmiledText.getSmiledText(mContext, user.getName(), holder.tvName));
            // The signed-in user's photo goes through loadUserPhoto and every other id through
            // loadFriendPhoto, both into the same circle view.
            if (mUserPhotoLoader != null) {
            	String userPIN = user.getId();
            	if (userPIN.equals(CatfishService.getUserPIN())) {
            		mUserPhotoLoader.loadUserPhoto(user.getId(), holder.rivIcon);
            	} else {
            		mUserPhotoLoader.loadFriendPhoto(user.getId(), holder.rivIcon);
            	}
            }
       
            // Do not show friend add button on friend
	        if (user.isMyFriend()) {
	            holder.btnImageAdd.setVisibility(View.GONE);
	        }
	        else {
	            holder.btnImageAdd.setVisibility(View.VISIBLE);
	        }
	        // Tag and mUser are reset on every bind, so clicks on a recycled row act on the user
	        // now shown and not the one shown before.
	        holder.btnImageAdd.setTag(user);
	        holder.mUser = user;
        }

        // For example, after the add button on a row is tapped, setSelected(true) plus the refresh
        // makes this bind show ic_add_blue_disable and turn clicks off.
        if (holder.mUser1.isSelected()) {
            holder.btnImageAdd.setImageResource(R.drawable.ic_add_blue_disable);
            holder.btnImageAdd.setClickable(false);
        } else {
            holder.btnImageAdd.setImageDrawable(holder.addIcon);
        }
        return view;
    }


	/**
	 * Holds one row's views and two references to its user: mUser, which is set only when data is
	 * bound and is read by the row click, and mUser1, which is read for the selected look.
	 */
	private static class ViewHolder {
        
		private LinearLayout llContainer;
		private LinearLayout llMenu;
		private User mUser;
        private User mUser1;
        private CircleImageView rivIcon;
        private TextView tvName;
        private Button btnAdd;
        private ImageButton btnImageAdd;
        private Drawable addIcon;
        private TextView tvValue;
    }

    /**
     * Only asks the list to rebind, for callers that changed mData or its users in place.
     */
    public void UpdateAdapter(){
        this.notifyDataSetChanged();
    }

    /**
     * Sets the selected flag on the first user whose id equals id, stops there, and refreshes even
     * when no user matches. Passing isAdd false makes the next bind draw the saved add icon, and a
     * null id throws.
     */
    public void UpdateAdapterById(String id,boolean isAdd){
        for (User user : mData) {
            if (id.equals(user.getId())) {
                user.setSelected(isAdd);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

	/**
	 * Menu dialog callbacks for one user: onCreateDialog hides the remove-member and set-admin
	 * entries, puts the user's name in the title and wires the profile and chat entries.
	 */
	private class WhoLikesDialog implements AlbusDialogInterface {

		private User mUser = null;

		public WhoLikesDialog(User user) {
			mUser = user;
		}
		
		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {

		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view,
				Bundle bundle, Context context) {


			TextView tvMenuTitle = (TextView) view.findViewById(R.id.tv_menu_title);
			TextView tvAddFriend = (TextView) view.findViewById(R.id.tv_menu_profile);
			TextView tvCall = (TextView) view.findViewById(R.id.tv_menu_chat);
			TextView tvRemoveMember = (TextView) view.findViewById(R.id.tv_menu_remove_member);
			TextView tvSetAdmin = (TextView) view.findViewById(R.id.tv_menu_set_admin);
			
			tvRemoveMember.setVisibility(View.GONE);
			tvSetAdmin.setVisibility(View.GONE);

			tvMenuTitle.setText(mUser.getName());

			tvAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each entry dismisses the dialog before starting its activity.
					dialog.dismiss();
					
					// Opens the friend profile from the Bradera friend record matched by this
					// user's id.
					User frienduser = Bradera.matchFriendData(mUser.getId());
					Log.d(TAG, "goToProfile:" + frienduser.getName() + "," + frienduser.getStatusSequence() + "," + frienduser.getStatusdate());

					Intent profileV = new Intent(mContext, ProfileFriendActivity.class);
					profileV.putExtra("id", frienduser.getId());
					profileV.putExtra("name", frienduser.getName());
			  		
					profileV.putExtra("status_seq", frienduser.getStatusSequence());
                    profileV.putExtra("status_like", frienduser.getStatusLike());
                    profileV.putExtra("me_like_status", frienduser.isMeLikeThisStatus());
                    
                    profileV.putExtra("identity", 43);
					mContext.startActivity(profileV);
				}
			});
			
			tvCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();


			          // Chat uses this dialog's own user rather than a Bradera match, so it needs
			          // no friend record.
			          Intent chatV = new Intent(mContext, ChatGroupConvActivity.class);
			          chatV.putExtra("page", 1);
			          chatV.putExtra("identity", 14);
			          chatV.putExtra("name", mUser.getName());
			          chatV.putExtra("friendid", mUser.getId());
			          mContext.startActivity(chatV);
				}
			});
		}

		/**
		 * The dismiss and cancel callbacks do nothing.
		 */
		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}
		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
	}
}
