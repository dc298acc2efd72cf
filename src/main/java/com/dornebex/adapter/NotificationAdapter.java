/*
 * Binds a list of incoming friend and group invitations, one row per Notification, to a reusable
 * row layout showing name, status text, avatar and an accept button. getView inflates a row only
 * when no recycled view is supplied, caches its child views in a ViewHolder, then fills them for
 * the current item. Tapping the row opens an AlbusDialog built from a Bundle, with code 30 for
 * groups and 10 for friends; tapping the accept button calls acceptGroup or acceptFriend on the
 * host activity with the row position. Both handlers cast the activity to MenuActivity, so the
 * adapter needs to be hosted by one.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.MenuActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Constant.FriendsType;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Group;
import com.bradera.model.Notification;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private static final String TAG = NotificationAdapter.class.getSimpleName();

    private Activity mActivity = null;
    private List<Notification> mData = null;
    /**
     * Holds the item from the latest getView call, so it changes as rows scroll; click handlers
     * read their item from view tags instead.
     */
    private Notification mUser = null;

    public NotificationAdapter(Activity activity, List<Notification> data) {
        mActivity = activity;
        this.mData = data;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the position boxed as an Integer, not the Notification; callers needing the item
     * must read it from the list itself.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set before binding so the fill-in block below works on this row's item.
        mUser = mData.get(position);
        View vi = convertView;
        ViewHolder holder;
        getItemViewType(position);
        // A listener attached here survives recycling, so it must not capture this row's item; it
        // reads the item from the tag refreshed on every bind.
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();            

            vi = inflater.inflate(R.layout.item_member_button, null);
            // KitKat and later follow the locale direction; API 17 to 18 are forced left-to-right;
            // older versions skip the call, since setLayoutDirection first appeared in API 17.
            if (Utils.hasKitKat()) {
                vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else if (Utils.hasJellyBeanMR1()) {
                vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            holder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
            holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
            holder.tvStatus = (TextView) vi.findViewById(R.id.tv_value);
            holder.llItem = (LinearLayout) vi.findViewById(R.id.ll_container);
            holder.btnAction = (Button) vi.findViewById(R.id.btn_action);
            holder.btnImageAction = (ImageButton) vi.findViewById(R.id.btn_image_action);
            holder.llItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the keyed tag set during binding, which always holds the item now shown
                    // in this recycled view.
                    Notification friend = (Notification) v.getTag(R.id.ll_container);
                    if (friend.getType() == FriendsType.GROUP) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", friend.getName());
                        bundle.putString("friendid", friend.getID());
                        bundle.putInt("dialog", 30);
                        // The invitor, when present, is passed as "user" so the group dialog can
                        // name who sent the invite.
                        if (friend.getParams().containsKey("invitor")) {
                            Log.d(TAG, "contains invitor");
                            bundle.putString("user", friend.getParams().get("invitor"));
                        }
                        AlbusDialog.showDialog(30, new DialogUI().getDialogInterface(), mActivity, bundle, ((MenuActivity) mActivity).getSupportFragmentManager());
                    } else if (friend.getType() == FriendsType.FRIEND) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", friend.getName());
                        bundle.putString("friendid", friend.getID());
                        bundle.putString("username", friend.getNicName());
                        bundle.putLong("sequence", 0L);
                        bundle.putInt("dialog", 10);
                        // Looked up at click time with indexOf, so it reflects the list's current
                        // order; it is -1 if the item has since been removed.
                        bundle.putInt("position", mData.indexOf(friend));
                        Log.d(TAG, "username " + mUser.getNicName());
                        if (friend.getParams().containsKey("status")) {
                            // Wraps the status in double quotes, so a status of Hi is stored as
                            // "Hi".
                            bundle.putString("status", '"' + friend.getParams().get("status") + '"');
                        }
                        AlbusDialog.showDialog(10, new DialogUI().getDialogInterface(), mActivity, bundle, ((MenuActivity) mActivity).getSupportFragmentManager());
                    }                    
                }
            });
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();            
        }

        if (mData.size() <= 0) {
            Log.d(TAG, "No data");
        } else {
            
            // A null result means no stored photo, which selects the default picture below.
            Bitmap b = CatfishPhotoStorage.getFriendProfilePhotoBitmap(mActivity, mUser.getID());
            Log.d(TAG, "~~~ Data:" + mUser.getID() + " " + mUser.getName() + " " + mUser.getNicName());
            if (mUser.getType() == FriendsType.FRIEND) {
                holder.btnAction.setVisibility(View.GONE);
                holder.btnImageAction.setVisibility(View.VISIBLE);
                holder.btnImageAction.setImageResource(R.drawable.button_accept_selector);
                holder.tvStatus.setText(mActivity.getString(R.string.incoming_friend));
                holder.tvName.setText(SmiledText.getSmiledText(mActivity, mUser.getName(), holder.tvName));
                if (b == null) {
                    // Clearing the bitmap keeps a recycled view from still showing the previous
                    // row's photo.
                    holder.rivIcon.setImageBitmap(null);
                    holder.rivIcon.setBackgroundResource(R.drawable.df_pict);
                } else {
                    holder.rivIcon.setImageBitmap(b);
                }
            } else if (mUser.getType() == FriendsType.GROUP) {
                // Groups always get the default group image, so any earlier photo is cleared
                // first.
                holder.rivIcon.setImageBitmap(null);
                holder.rivIcon.setBackgroundResource(R.drawable.df_pictgroup);
                holder.btnAction.setVisibility(View.GONE);
                holder.btnImageAction.setVisibility(View.VISIBLE);
                holder.btnImageAction.setImageResource(R.drawable.button_accept_selector);
                String msg;
                if (mUser.getParams().containsKey("invitor")) {
                    // Appends the invitor after a space, so invitor Ann yields the
                    // incoming_group_from text followed by " Ann".
                    msg = mActivity.getString(R.string.incoming_group_from)
                            + " " + mUser.getParams().get("invitor");
                } else {
                    msg = mActivity.getString(R.string.incoming_group);
                }
                holder.tvStatus.setText(msg);
                holder.tvName.setText(SmiledText.getSmiledText(mActivity, mUser.getName(), holder.tvName));
            }
            // Both tags are rewritten on every bind so the handlers of a recycled view act on the
            // item now shown, not the one it was first built for.
            holder.llItem.setTag(R.id.ll_container, mUser);
            holder.btnImageAction.setTag(mUser);
            // A new listener is attached on every bind, so the captured position always matches the row
            // being shown.
            holder.btnImageAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Notification friend = (Notification) v.getTag();
                    if (friend.getType() == FriendsType.GROUP) {
                        // The accept call builds the group from its ID alone.
                        Group group = new Group(friend.getID());
                        ((MenuActivity) mActivity).acceptGroup(group, position);
                    } else if (friend.getType() == FriendsType.FRIEND) {
                        // Friend acceptance always passes a sequence of 0, matching the "sequence"
                        // value put in the friend dialog bundle.
                        Long usersequence = 0L;
                        ((MenuActivity) mActivity).acceptFriend(friend.getID(), friend.getName(), usersequence, position);
                    }
                }
            });
        }
        return vi;
    }

    /**
     * Caches the row's child views after a single findViewById pass; it is stored as the row's
     * plain tag and read back when the view is recycled.
     */
    private static class ViewHolder {
        private TextView tvStatus;
        private TextView tvName;
        private CircleImageView rivIcon;
        private LinearLayout llItem;
        private Button btnAction;
        private ImageButton btnImageAction;

    }
}
