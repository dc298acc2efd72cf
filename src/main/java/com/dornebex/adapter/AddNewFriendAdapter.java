/*
 * Backs a ListView of users whose item_member_button rows show a photo, a name passed through
 * SmiledText and a fixed action icon. Each inflated row gets a holder, stored as its tag, and a
 * single click listener. Binding only swaps the holder's user, so the listener acts on whichever
 * user was most recently bound to that row. Tapping a row opens AlbusDialog 11 with the user's
 * name, id and nickname, and the activity must be a CustomActionBarPageActivity. Photos load only
 * after a loader has been supplied through setUserPhotoLoader.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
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

public class AddNewFriendAdapter extends BaseAdapter {
    private static final String TAG = AddNewFriendAdapter.class.getSimpleName();

    private Activity mActivity = null;
    private List<User> mData = null;
    private UserPhotoLoader mUserPhotoLoader = null;

    public AddNewFriendAdapter(Activity activity, List<User> listData) {
        mActivity = activity;
        mData = listData;
    }
    
    public void setUserPhotoLoader(UserPhotoLoader userPhotoLoader) {
    	mUserPhotoLoader = userPhotoLoader;
    }

    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the position boxed as an Integer, not the User.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        getItemViewType(position);
        ViewHolder holder;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_member_button, null);
            // setLayoutDirection exists only from API 17, so it is called behind the Utils version
            // checks, with the NewApi lint warning suppressed on the method; KitKat and later
            // follow the locale, the versions in between are forced left-to-right, and older ones
            // get no call.
            if (Utils.hasKitKat()) {
                 vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else if (Utils.hasJellyBeanMR1()) {
                vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            holder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
            holder.llItem = (LinearLayout) vi.findViewById(R.id.ll_container);
            holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
            holder.btnShortcut = (Button) vi.findViewById(R.id.btn_action);
            holder.btnImageShortcut = (ImageButton) vi.findViewById(R.id.btn_image_action);
            holder.tvValue = (TextView) vi.findViewById(R.id.tv_value);
            holder.ivAction = (ImageView) vi.findViewById(R.id.iv_image_action);
            // The value text and the text button are hidden, and the image button is made
            // non-clickable and disabled, so it shows but takes no taps while the action icon is
            // the visible marker.
            holder.tvValue.setVisibility(View.GONE);
            holder.btnShortcut.setEnabled(false);
            holder.btnImageShortcut.setClickable(false);
            holder.btnShortcut.setVisibility(View.GONE);
            holder.btnImageShortcut.setEnabled(false);
            holder.ivAction.setVisibility(View.VISIBLE);
            // The placeholder is set on the shared loader each time a row is inflated, not once
            // per adapter.
            if (mUserPhotoLoader != null) {
                mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);
            }
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The holder is read from the clicked view's tag instead of a captured
                    // position, because this listener is set only once per inflated view and that
                    // view is reused for other positions; a view without a tag only logs an error.
                    ViewHolder holder = (ViewHolder)view.getTag();
                    if (holder == null) {
                        Log.e(TAG, "fail to get holder object from view");
                    } else if (holder.mUser != null) {
                        Bundle data = new Bundle();
                        data.putString("name", holder.mUser.getName());
                        data.putString("friendid", holder.mUser.getId());
                        data.putString("username", holder.mUser.getNicName());
                        data.putInt("dialog", 11);
                        // The nickname goes under "username", and "status" is sent as an empty
                        // string.
                        data.putString("status", "");
                        DialogUI tmpDialogUI = new DialogUI();
                        AlbusDialog.showDialog(11, tmpDialogUI.getDialogInterface(), mActivity, data, ((CustomActionBarPageActivity)mActivity).getSupportFragmentManager());
                    }
                }
            });
            vi.setTag(holder);
        } else {
            holder = (ViewHolder)vi.getTag();
        }
        
        User tmpData = mData.get(position);
        
        // Overwriting mUser is what retargets the row's click listener when the view is recycled
        // for another user.
        holder.mUser = tmpData;

        Log.d(TAG, "~~~ Data:" + tmpData.getId() + " " + tmpData.getName() + " " + tmpData.getNicName());
        
        holder.tvName.setText(SmiledText.getSmiledText(mActivity, tmpData.getName(), holder.tvName));
        // Without a loader, the image view is not touched here.
        if (mUserPhotoLoader != null) {
        	mUserPhotoLoader.loadFriendPhoto(tmpData.getId(), holder.rivIcon);
        }
        return vi;
    }

    private static class ViewHolder  {
        private CircleImageView rivIcon;
        private LinearLayout llItem;
        private TextView tvName;
        private TextView tvValue;
        private Button btnShortcut;
        private ImageButton btnImageShortcut;
        private ImageView ivAction;
        private User mUser;
    }
}
