/*
 * Backs the ListView of blocked users, one item_member_button row per user, showing photo and name
 * with the button and status text hidden. Tapping a row opens AlbusDialog 26 with the user's id
 * under "friendid" and the name, and the activity must be a SettingsMenuActivity. A holder stored
 * as the row's tag carries the bound user, so the single listener per inflated row follows the
 * view through recycling.
 */
package com.dornebex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.SettingsMenuActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.User;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter {
	
	private static final String TAG = "BlacklistAdapter";
    private Activity mActivity = null;
    private List<User> mData = null;
    private UserPhotoLoader mUserPhotoLoader = null;
    
    /**
     * userPhotoLoader must be non-null, because getView calls setLoadingImage on it without a
     * check whenever it inflates a row.
     */
    public BlacklistAdapter(Activity activity , List<User> data, UserPhotoLoader userPhotoLoader) {
		mActivity = activity;
		mData = data;
		mUserPhotoLoader = userPhotoLoader;
	}

    public int getCount() {
    	return mData.size();
    }
    public Object getItem(int position) {
    	return position;
    }
    public long getItemId(int position) {
    	return position;
    }
    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_member_button, null);
            if (Utils.hasKitKat()) {
                vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
           } else if (Utils.hasJellyBeanMR1()) {
               vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
           }
            holder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
            holder.llItem = (LinearLayout) vi.findViewById(R.id.ll_container);
            holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
            holder.btnShortcut = (Button) vi.findViewById(R.id.btn_action);
            holder.tvStatus = (TextView) vi.findViewById(R.id.tv_value);
            holder.btnShortcut.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                	// A view without a holder tag only logs an error; a holder whose user is still
                	// null does nothing.
                	ViewHolder holder = (ViewHolder)view.getTag();
                	if (holder == null) {
                		Log.e(TAG, "fail to get holder object from view");
                	} else if (holder.mUser != null) {
                		Bundle bundle = new Bundle();
    		            // The same number 26 is used as the dialog id and stored under "dialog" in
    		            // the bundle.
    		            bundle.putInt("dialog", 26);
					    bundle.putString("friendid", holder.mUser.getId());
						bundle.putString("name", holder.mUser.getName());
						Log.d(TAG, "id which will be block = "+holder.mUser.getId());
						DialogUI tmpDialogUI = new DialogUI();
	                    AlbusDialog.showDialog(26, tmpDialogUI.getDialogInterface(), mActivity, bundle, ((SettingsMenuActivity)mActivity).getSupportFragmentManager());
                	}
                }
            });
	        vi.setTag(holder);
        } else {
        	holder = (ViewHolder)vi.getTag();
        }
        
        // With an empty list the row is returned unbound; getCount is then zero, so a ListView
        // does not normally ask for rows.
        if (mData.size() <= 0) {
        	Log.d(TAG, "No data");
        } else {
        	User data = mData.get(position);
        	
        	// Rebinding the holder's user redirects the row's click to the new user when the view
        	// is reused.
        	holder.mUser = data;
        	if (mUserPhotoLoader != null) {
        		mUserPhotoLoader.loadFriendPhoto(data.getId(), holder.rivIcon);
        	}
        	Log.d(TAG, "name:" + data.getName());
        	holder.tvName.setText(SmiledText.getSmiledText(mActivity, data.getName(), holder.tvName));
        }
        return vi;
    }
    
    private static class ViewHolder {
    	private CircleImageView rivIcon;
        private LinearLayout llItem;
        private LinearLayout llContainer;
        private TextView tvName;
        private TextView tvStatus;
        private Button btnShortcut;
        private User mUser;
    }
}
