/*
 * Fills a dialog's list of categories, each row showing a name, a friend count and a checkbox, and
 * handles taps in one of three ways chosen by viewChoose. With 44 a row tap closes the dialog and
 * opens CategoryActivity for that category. With 51 it closes the dialog and hands the category's
 * id and name to the host activity. With any other value, taps toggle the category's selection,
 * which is reported to a host chosen by page: 51 means CategoryActivity, anything else
 * FriendsActivity, so mContext must be of the matching type. The selected flag on each Category is
 * the state that binding copies into the checkbox.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CategoryActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FriendsActivity;
import com.bradera.model.Category;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;
import java.util.Locale;

public class CategoryDialogAdapter extends BaseAdapter {
    private static final String TAG = "CategoryDialogAdapter";
    private Context mContext = null;
    private Category mUser = null;
    private DialogFragment mDialog = null;
    private List<Category> mData = null;
    private int viewChoose;
    private int page = 0;
    /**
     * viewChoose picks the tap mode and the checkbox visibility; page picks which activity type
     * receives selection changes.
     */
    public CategoryDialogAdapter(int page,Context context, DialogFragment dialog , List<Category> data, int viewChoose) {
    	this.mContext = context;
    	this.mData = data;
    	this.mDialog = dialog;
    	this.viewChoose = viewChoose;
    	this.page = page;
    }
    
    public int getViewTypeCount() {
        return 2;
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

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Category entry = mData.get(position);
        View vi = convertView;
        getItemViewType(position);
        ViewHolder holder;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	holder = new ViewHolder();
            	vi = inflater.inflate(R.layout.item_category, null);
            	if (Utils.hasKitKat()) {
                    vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
               } else if (Utils.hasJellyBeanMR1()) {
                   vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
               }
            	holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
            	holder.tvFriendCount = (TextView) vi.findViewById(R.id.tv_sum);
            	holder.llItem = (LinearLayout)vi.findViewById(R.id.ll_container_category);
                holder.cbChoose = (CheckBox) vi.findViewById(R.id.cb_item_list);
                // The checkbox is visible only in mode 45; in modes other than 44, 45 and 51 the
                // row tap still toggles it and the selection while it stays hidden.
                if(viewChoose==45) {
                	holder.cbChoose.setVisibility(View.VISIBLE);
                }else {
                	holder.cbChoose.setVisibility(View.GONE);
                }
                holder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vvv) {
                        ViewHolder holder = (ViewHolder)vvv.getTag();
                        if (holder != null) { 
                        	if(viewChoose==44) {
                        		mDialog.dismiss();
                        		// A category with ID 1 only closes the dialog and opens nothing.
                        		if (holder.category.getID() != 1) {
                        			Log.d(TAG, "open friend on category = " + holder.category.getID());
                            		Intent in = new Intent(mContext,CategoryActivity.class);
                            		in.putExtra("id", holder.category.getID());
                            		in.putExtra("name", holder.category.getName());
                            		mContext.startActivity(in);
                        		}
                        	}else if(viewChoose==51) {
                        		// Mode 51 casts the context to CustomActionBarPageActivity.
                        		mDialog.dismiss();
                        		((CustomActionBarPageActivity)mContext).setSelectFriendData(holder.category.getID(),holder.category.getName());
                        	}else {
                        		// The row tap toggles both the checkbox and Category.selected,
                        		// then reports the change to the activity. For a removal,
                        		// removeCategoryID runs before setRemovedID.
                        		if (holder.cbChoose.isChecked()) {
                        			// This path decides from the checkbox's checked state, while
                        			// the checkbox's own listener decides from Category.selected;
                        			// binding sets the first from the second, so they start equal.
                        			holder.cbChoose.setChecked(false);
                        			holder.category.setSelected(false);
                        			if (page == 51) {
                        				((CategoryActivity)mContext).removeCategoryID(holder.category.getID());
                        				((CategoryActivity)mContext).setRemovedID(holder.category.getID());
                        			}else {
                        				((FriendsActivity)mContext).removeCategoryID(holder.category.getID());
                        				((FriendsActivity)mContext).setRemovedID(holder.category.getID());
                        			}
                        		}else {
                        			holder.cbChoose.setChecked(true);
                        			if (page == 51) {
                        				((CategoryActivity)mContext).setCategoryID(holder.category.getID());
                        			}else {
                        				((FriendsActivity)mContext).setCategoryID(holder.category.getID());
                        			}
                        			holder.category.setSelected(true);
                        		}
                        	}
                        }
                    }
                });
                holder.cbChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vv) {
                        // By the time this runs, the checkbox has already flipped its own checked
                        // state, so only the model and the host are updated, based on the previous
                        // Category.selected; the entry comes from the tag set at each bind, so it
                        // matches the row's current category.
                        Category entry = (Category)(vv.getTag());
                        	if (entry.isSelected()) {
                        		Log.d(TAG, "value of selected id which is remove = " + entry.getID());
                        		entry.setSelected(false);
                        		if (page == 51) {
                            		((CategoryActivity)mContext).removeCategoryID(entry.getID());
                            		((CategoryActivity)mContext).setRemovedID(entry.getID());
                        		}else {
                                	((FriendsActivity)mContext).removeCategoryID(entry.getID());
                                	((FriendsActivity)mContext).setRemovedID(entry.getID());
                        		}
                        		
                        	}else {
                        		Log.d(TAG, "value of selected id which is adding = " + entry.getID());
                        		if (page == 51) {
                            		((CategoryActivity)mContext).setCategoryID(entry.getID());
                        		}else {
                                	((FriendsActivity)mContext).setCategoryID(entry.getID());
                        		}
                        		entry.setSelected(true);
                        	}
                    }
                });
	        vi.setTag(holder);
        } else {
        	holder = (ViewHolder)vi.getTag();
        }
        
        if (mData.size() <= 0) {
        	Log.d(TAG, "No data");
        } else {
        	
    		// Rebinding the holder's category retargets the row listener when the view is reused.
    		holder.category = entry;
    		String name = entry.getName();
    		// A category named exactly "Fizz" is shown with the localized "all" string instead;
    		// the stored name is unchanged.
    		if(name.equals("Fizz")) {
    			name = mContext.getString(com.bradera.R.string.all);
    		}
	        holder.tvName.setText(name);
	        
	        // The count, a space, and the Friends string lower-cased with Locale.US, so the result
	        // does not depend on the device locale's case rules, such as the Turkish dotted i.
	        String sumFriend = entry.getFriendCount()+" "+mContext.getString(R.string.Friends).toLowerCase(Locale.US);
	        holder.tvFriendCount.setText(sumFriend);
            holder.cbChoose.setTag(entry);
            // Outside mode 51 the first row's checkbox is disabled, which blocks only direct taps
            // on it; the row listener does not check isEnabled and can still toggle it.
            if(viewChoose!=51) {
            	if(position == 0) {
            		holder.cbChoose.setEnabled(false);
            	}else {
            		holder.cbChoose.setEnabled(true);
            	}
            }
            // The checked state is reset from the model on every bind, since a recycled row would
            // otherwise keep the previous category's check.
            if (entry.isSelected()==true) {
            	holder.cbChoose.setChecked(true);
            }else {
            	holder.cbChoose.setChecked(false);
            }
        }
        return vi;
    }

    private static class ViewHolder {
        private LinearLayout llItem;
        private CheckBox cbChoose;
        private TextView tvName;
        private TextView tvFriendCount;
        private Category category;
    }
}
