/*
 * Lists users as rows showing a photo, a name and a status, and opens a conversation with the user
 * whose row is tapped. Each inflated row gets a ViewHolder, stored as the view's tag, that caches
 * its child views and the User bound to the row. getView fills the holder from the backing list on
 * every call, and the row's click listener reads the holder back at click time to start
 * ChatGroupConvActivity and then end the hosting activity.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.User;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class NewChatAdapter extends BaseAdapter {

    private static final String TAG = "NewChatAdapter";
    
    private Activity mActivity            = null;
    private List<User> mData              = null;
    private UserPhotoLoader mUserPhotoLoader = null;
    
    public NewChatAdapter(Activity act, List<User> data, UserPhotoLoader loader) {
        mActivity = act;
        mData = data;
        mUserPhotoLoader = loader;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, because it is dereferenced here and
        // in getView without a check.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself rather than the User, so callers that need the user
        // must read it from the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_member_button, null);
            // Depending on the Utils version checks, the row follows the locale's layout
            // direction, is forced left-to-right, or keeps the default when neither check passes.
            if (Utils.hasKitKat()) {
                vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else if (Utils.hasJellyBeanMR1()) {
                vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            holder = new ViewHolder();
            holder.rivIcon          = (CircleImageView) vi.findViewById(R.id.riv_img);
            holder.tvName           = (TextView) vi.findViewById(R.id.tv_name);
            holder.tvStatus         = (TextView) vi.findViewById(R.id.tv_value);
            holder.llItem           = (LinearLayout) vi.findViewById(R.id.ll_container);
            holder.btnAction        = (Button) vi.findViewById(R.id.btn_action);
            // The action button is hidden, so rows respond only through the container click below.
            holder.btnAction.setVisibility(View.GONE);
            // Sets the placeholder image again each time a new row is inflated.
            mUserPhotoLoader.setLoadingImage(R.drawable.df_pict);
            
            // The listener is attached once per inflated row and reads the holder from the clicked
            // view's tag at click time, so it acts on whichever user is bound to the row at that
            // moment; a missing tag only logs an error.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder == null) {
                        Log.e(TAG, "fail to get holder object from view");
                    } else {
                        if (holder.mUser != null) {
                            // The extras carry the tapped user's name and id together with two
                            // fixed numeric values.
                            Intent chatV = new Intent (mActivity, ChatGroupConvActivity.class);
                            chatV.putExtra("page", 1);
                            chatV.putExtra("identity", 14);
                            chatV.putExtra("name", holder.mUser.getName());
                            chatV.putExtra("friendid", holder.mUser.getId());
                            // After starting the conversation, the host is cast to
                            // CustomActionBarPageActivity and ended, so this adapter must be given
                            // that kind of activity or the click throws ClassCastException.
                            mActivity.startActivity(chatV);
                            ((CustomActionBarPageActivity) mActivity).endActivity();
                        }
                    }
                }
            });
                
            // Tagging the root view lets a recycled convertView give back its holder in the else
            // branch.
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // With an empty list the row is left unbound; getCount then returns 0, so rows are not
        // normally requested.
        if (mData.size() <= 0) {
            Log.v(TAG, "No data");
        } else {
            User item = mData.get(position);
            // Stored so the click listener knows which user the row currently shows.
            holder.mUser = item;
            if (mUserPhotoLoader != null) {
                mUserPhotoLoader.loadFriendPhoto(item.getId(), holder.rivIcon);
            }
            holder.tvName.setText(SmiledText.getSmiledText(mActivity,item.getName(), holder.tvName));
            holder.tvStatus.setText(SmiledText.getSmiledText(mActivity,item.getStatus(), holder.tvStatus));
        }
        return vi;
    }
    
    private static class ViewHolder {
        private CircleImageView    rivIcon;        
        private TextView           tvName;
        private TextView           tvStatus;
        private LinearLayout       llItem;
        private Button             btnAction;
        private User               mUser;
    }
}
