/*
 * Backs a RecyclerView of users, one item_member_button row each, with only the image add button
 * shown. Tapping a row opens AlbusDialog 67 with the user's fields in a Bundle. Tapping the add
 * button passes the user's name to the host activity's addFriend, then removes that user from the
 * list and updates the rows. The list is the same instance given to the constructor, so removals
 * change the caller's list. The context must be an AddFacebookFriendsActivity, because both click
 * paths cast it.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.AddFacebookFriendsActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.bradera.model.User;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class AddFacebookFriendAdapter extends RecyclerView.Adapter<AddFacebookFriendAdapter.ViewHolder> {

    private String TAG = AddFacebookFriendAdapter.class.getSimpleName();

    private List<User> listUser = null;
    /**
     * Reassigned on every bind to the row being bound, so outside onBindViewHolder it holds
     * whichever user was bound last, not a selected one.
     */
    public User usr;
    private Context mContext = null;

    public AddFacebookFriendAdapter(List<User> listUser, Context mContext) {
        this.listUser = listUser;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_member_button, viewGroup, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
    	
    	usr = listUser.get(position);
        // The shared row layout has both a text button and an image button; only the image button
        // is used here, as the add action.
        holder.person_btn.setVisibility(View.GONE);
        holder.person_add.setVisibility(View.VISIBLE);
        holder.person_add.setImageResource(R.drawable.ic_add);
        holder.person_layout.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
                Bundle data = new Bundle();
                // The dialog gets getId() under "name" and getName() under "id", the same
                // crosswise order the row's two text views use below.
                data.putString("name",((listUser.get(position)).getId()));
                data.putString("id", ((listUser.get(position)).getName()));
                data.putInt("dialog", 67);
				
                // The same number 67 is passed as the dialog id and is also stored in the bundle
                // under "dialog".
                AlbusDialog.showDialog(67, new DialogUI() , mContext , data, ((AddFacebookFriendsActivity)mContext).getSupportFragmentManager());
                
			}
		});
        holder.person_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AddFacebookFriendsActivity)mContext).addFriend(listUser.get(position).getName());
				// Both listeners capture the position at bind time, so after the removal the rows
				// from this position onward are rebound to give their listeners current positions;
				// e.g. removing index 1 of 5 rebinds the remaining rows from index 1 on.
				listUser.remove(position);
				notifyItemRemoved(position);
				notifyItemRangeChanged(position, listUser.size());
			}
		});
        holder.person_name.setText(usr.getId());
        holder.person_desc.setText(usr.getName());
        holder.person_img.setImageResource(R.drawable.df_pict);
		
    }

    @Override
    public int getItemCount() {
        return listUser.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout person_layout;
        public TextView person_name;
        public TextView person_desc;
        public ImageView person_img;
        public ImageButton person_add;
        public Button person_btn;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            person_layout = (LinearLayout) itemLayoutView.findViewById(R.id.ll_container);
            person_name = (TextView) itemLayoutView.findViewById(R.id.tv_name);
            person_desc = (TextView) itemLayoutView.findViewById(R.id.tv_value);
            person_img = (ImageView) itemLayoutView.findViewById(R.id.riv_img);
            person_add = (ImageButton) itemLayoutView.findViewById(R.id.btn_image_action);
            person_btn = (Button) itemLayoutView.findViewById(R.id.btn_action);
        }
    }

    /**
     * Dialog callbacks whose only action is, on creation, registering a listener on AlbusDialog
     * that logs the added user's string; the show, dismiss and cancel hooks do nothing.
     */
    private class AddDialog implements AlbusDialogInterface {

        @Override
		public void onShowDialog(int dialogId, DialogFragment currentDialog, View dialogView, Bundle bundle) {
			
		}

		@Override
		public void onCreateDialog(int dialogId, DialogFragment currentDialog, View dialogView, Bundle bundle, Context mCc) {
			AlbusDialog.setOnAddButtonClicked(new AlbusDialog.OnAddButtonListener() {
				
				@Override
				public void onAddButtonClicked(String user) {
					Log.d(TAG, "Added "+ user);
				}
			});
		}

		@Override
		public void onDismissDialog(int dialogId, DialogFragment currentDialog, View dialogView, Bundle bundle) {
			
		}

		@Override
		public void onCancelDialog(int dialogId, DialogInterface currentDialog, Context context) {
			
		}
        
    }
    
}
