/*
 * Backs a selectable list of groups, one row per Group with icon, name, notes and a checkbox.
 * Selection is kept in two places that move together: each Group's own selected flag and the
 * ordered list mGroupsSelected. Every change, whether a single checkbox click or
 * setAllSelected/removeAllSelected, passes that list to the hosting activity, which must be a
 * CustomActionBarPageActivity because of the casts. The bulk calls also set flags that getView
 * applies before each group's own flag decides the final checkbox state. getSelectionName and
 * getSelectionId then turn the selection into JSON arrays.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.view.CircleImageView;
import com.bradera.model.Group;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SelectGroupsAdapter extends BaseAdapter{
	private static final String TAG = "SelectGroupsAdapter";	
	private Activity mActivity = null;
	private HashMap<Integer, Boolean> mSelectedData = new HashMap<Integer, Boolean>();
	private List<Group> mData = null;
	/**
	 * Groups in the order they were picked: clicks append, and setAllSelected rebuilds it in data
	 * order. The same list object is handed to the activity on every change.
	 */
	private List<Group> mGroupsSelected = null;
	private ViewHolder mHolder = null;
	/**
	 * mIsSelectAll and mIsUnSelectAll record the last bulk action; at most one of them is true
	 * after setAllSelected or removeAllSelected.
	 */
	private boolean mIsSelectAll = false;
	private boolean mIsUnSelectAll = false;
	/**
	 * May be null, in which case getView skips loading row icons.
	 */
	private GroupPhotoLoader mGroupPhotoLoader = null; 
	
	public SelectGroupsAdapter(Activity activity, List<Group> data, GroupPhotoLoader groupPhotoLoader){
		mActivity = activity;
		mData = data;
		mGroupsSelected = new ArrayList<Group>();
		mGroupPhotoLoader = groupPhotoLoader;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// The holder is replaced by the row's stored holder in the recycled branch, so only a
		// newly inflated row uses this fresh one.
		mHolder = new ViewHolder();
		
		final Group items = mData.get(position);
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           // llItem has not been assigned yet, so the root passed is null and the inflated
           // layout's own root comes back unattached.
           vi = inflater.inflate(R.layout.item_select_friend, mHolder.llItem);
           
           if (Utils.hasKitKat()) {
   			   vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
   		   }else if(Utils.hasJellyBeanMR1()){
   			   vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
   		   }
           
           mHolder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
           mHolder.tvName = (TextView) vi.findViewById(R.id.tv_name);
           mHolder.tvStatus = (TextView) vi.findViewById(R.id.tv_status);
           mHolder.checkbox = (CheckBox) vi.findViewById(R.id.cb_item_list);
           // The listener is attached once per inflated row and finds its group through the
           // checkbox tag. Because getView resets that tag on every bind, a recycled row acts on
           // the group it currently shows.
           mHolder.checkbox.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onclick checkbox");
					CheckBox cb = (CheckBox)v;
					 
					Group list = (Group) cb.getTag();
			        		        
					// Deselecting removes the group, notifies the activity, clears mIsSelectAll
					// and calls SelectAll(). Selecting adds the group and, once the list holds
					// every row, calls UnselectAll(). For example, with 3 groups and 2 already
					// picked, ticking the third makes the size 3 == getCount(). The group's flag
					// is flipped last, after the activity has seen the new list.
					if(list.isSelected()){
						cb.setBackgroundResource(com.bradera.R.color.transparent);
						Log.d(TAG,"value of selected id which is remove = "+list.getGroupID());
						// List.remove drops the first entry that equals this group.
						mGroupsSelected.remove(list);
						Log.d(TAG,"value of selected friend after delete= "+mGroupsSelected.size());
						
						((CustomActionBarPageActivity) mActivity).callBtnActionSelectGroup(mGroupsSelected);
						mIsSelectAll = false;
						((CustomActionBarPageActivity) mActivity).SelectAll();
						list.setSelected(false);
					}else{
						Log.d(TAG,"value of selected id which is adding = "+list.getGroupID());
						mGroupsSelected.add(list);
						Log.d(TAG,"value of selected friend after delete : "+mGroupsSelected.size());
						cb.setBackgroundResource(R.drawable.bg_selected);
						((CustomActionBarPageActivity) mActivity).callBtnActionSelectGroup(mGroupsSelected);
						mIsUnSelectAll = false;
						if(mGroupsSelected.size() == getCount()){
							((CustomActionBarPageActivity) mActivity).UnselectAll();
						}
						list.setSelected(true);
					}					
				}
		     });
           vi.setTag(mHolder);
		}else{
			 mHolder = (ViewHolder) vi.getTag();
		}
		 
		if (mData.size() <= 0){
			Log.d(TAG, "No Data");
		}else {
			if (mGroupPhotoLoader != null) {

					// The thumbnail URI is resolved to a local file path; when that comes back
					// empty, the group's stored image path is used instead.
					Uri uriPic = Uri.parse(items.getImageThumbURI());
					String pathW = MediaFilePath.getPath(mActivity, uriPic);	
					
					if(pathW.isEmpty()){
						pathW = items.getImagePath();
					}
					mGroupPhotoLoader.loadImage(pathW, mHolder.rivIcon);				
			}
			
			mHolder.tvName.setText(SmiledText.getSmiledText(mActivity, items.getName(), mHolder.tvName));
			mHolder.tvStatus.setText(SmiledText.getSmiledText(mActivity, items.getNotes(), mHolder.tvStatus));
			
			// Both the background and the checked state are decided again below by the group's
			// own flag.
			if(mIsSelectAll){
				mHolder.checkbox.setBackgroundResource(R.drawable.bg_selected);
				mHolder.checkbox.setChecked(true);
			}
				
			if(mIsUnSelectAll){
				mHolder.checkbox.setBackgroundResource(com.bradera.R.color.transparent);
				mHolder.checkbox.setChecked(false);
			}
				    	
			// This runs after the bulk flags, so the background and the checked state always
			// follow the group's selected flag.
			if(items.isSelected()){	
				Log.d(TAG,"selected id is = "+items.getName());
				mHolder.checkbox.setBackgroundResource(R.drawable.bg_selected);
				mHolder.checkbox.setChecked(true);
			}
			else{
				mHolder.checkbox.setBackgroundResource(com.bradera.R.color.transparent);
				mHolder.checkbox.setChecked(false);
			}
			// The click listener reads this tag back to know which group the row stands for.
			mHolder.checkbox.setTag(items);
		}
		
		return vi;
	}
	
	/**
	 * Only the position-keyed mSelectedData map is touched; group flags and mGroupsSelected stay
	 * as they are.
	 */
	public void removeSelection(int position) {
		mSelectedData.remove(Integer.valueOf(position));		
		notifyDataSetChanged();
	}
    
	/**
	 * Clears the list first so that no group is listed twice, then marks and adds every group in
	 * data order, notifies the activity and redraws with the select-all flag set.
	 */
	public void setAllSelected(){
		mGroupsSelected.clear();
		for(int i = 0; i < getCount(); i++){
			if(mData.get(i).isSelected() == false)
				mData.get(i).setSelected(true);
			mGroupsSelected.add(mData.get(i));
		}
		((CustomActionBarPageActivity) mActivity).callBtnActionSelectGroup(mGroupsSelected);
		mIsSelectAll = true;
		mIsUnSelectAll = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list and clears every group's flag, then notifies the activity and redraws with
	 * the unselect-all flag set.
	 */
	public void removeAllSelected(){
		mGroupsSelected.clear();
		for(int i = 0; i < getCount(); i++){
			mData.get(i).setSelected(false);
		}
		((CustomActionBarPageActivity) mActivity).callBtnActionSelectGroup(mGroupsSelected);
		mIsSelectAll = false;
		mIsUnSelectAll = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Names come out in selection order, so index i matches index i of getSelectionId, which walks
	 * the same list. An empty selection gives an empty array.
	 */
	public JSONArray getSelectionName(){
		
		Log.d(TAG,"get name on mfriend selescted length : "+mGroupsSelected.size());

		// create a JSONArray with all the names
		JSONArray jsonArr = new JSONArray();
		for(int i = 0; i < mGroupsSelected.size(); i++){
			String name = mGroupsSelected.get(i).getName().toString();
			jsonArr.put(name);
		}		
		return jsonArr;
	}
	
	public JSONArray getSelectionId(){
		
		// create a JSONArray with all the ids
		JSONArray jsonArr = new JSONArray();
		for(int i = 0; i < mGroupsSelected.size(); i++){
			String id = mGroupsSelected.get(i).getGroupID().toString();
			jsonArr.put(id);
		}	
			
		return jsonArr;
	}
	
	/**
	 * Caches a row's child views so that rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		private LinearLayout llItem;
		private CircleImageView rivIcon;
		private TextView tvName;
		private TextView tvStatus;
		private CheckBox checkbox;
	}

}
