/*
 * Supplies the three home tabs to a view pager and builds their tab headers. getItem creates the
 * updates, chat and group fragments on first request and caches them in fields, so later calls and
 * getItemPosition see the same instances and the pager keeps them. The anchor methods set a
 * visibility flag on each cached fragment's list adapter: putAnchorAtCurrentPage turns every one
 * off and then only the current page's back on, while releaseAnchorAtCurrentPage turns all of them
 * on. setCurrentPage stores the page and then releases, so a put call must follow to narrow
 * visibility again.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.fragment.ChatListFragment;
import com.dornebex.fragment.GroupListFragment;
import com.dornebex.fragment.UpdatesFragment;
import com.bradera.adapter.BraderaBaseAdapter;
import com.bradera.adapter.IAnchorableAdapter;
import com.bradera.app.BraderaListFragment;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class HomePagerAdapter extends FragmentPagerAdapter implements IAnchorableAdapter{
    
    private static final String TAG = HomePagerAdapter.class.getSimpleName();

    private FragmentManager mFragmentManager;
    /**
     * Starts at -1, so a putAnchorAtCurrentPage call before setCurrentPage reaches the default
     * case and leaves every adapter hidden.
     */
    private int mCurrentPage = -1;
    private UpdatesFragment mFragmentUpdate = null;
    private ChatListFragment mFragmentChat = null;
    private GroupListFragment mFragmentGroup = null;
    private boolean mIsSwitchFlow = true;
    
    private Context mContext = null;
    /**
     * Indexed by tab position 0 to 2 in the same order as getItem and getPageTitle; getTabView
     * with any other position throws ArrayIndexOutOfBoundsException.
     */
    private int[] mTMainToolbarIconsId = {R.drawable.custom_tab_updates, R.drawable.custom_tab_chats, R.drawable.custom_tab_groups};
    
    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mFragmentManager = fm;
        mContext = context;
    }

    @Override
    public Fragment getItem(int pos) {
        Log.d(TAG," --- getItem --- ");
        // This local shadows the field of the same name, so the field is reached only through
        // "this." in the branches below.
        BraderaListFragment mFragmentUpdate;
        // Any position other than 0 or 1 falls through to the group tab, so position 2 and any
        // larger value return the same group fragment.
        if (pos == 0) {
            if (this.mFragmentUpdate == null) {
                this.mFragmentUpdate = UpdatesFragment.newInstance();
            }
            mFragmentUpdate = (BraderaListFragment) this.mFragmentUpdate;
        } else if (pos == 1){
            if (mFragmentChat == null) {
                mFragmentChat = ChatListFragment.newInstance(null);
            }
            mFragmentUpdate = (BraderaListFragment) mFragmentChat;
        } else {
            if (mFragmentGroup == null) {
                mFragmentGroup = GroupListFragment.newInstance(null);
            }
            mFragmentUpdate = (BraderaListFragment) mFragmentGroup;
        }
        return mFragmentUpdate;
    }

    @Override
    public int getItemPosition(Object item) {
        Log.d(TAG," --- getItemPosition --- ");
        // The cached fragments are compared by identity and reported unchanged, so
        // notifyDataSetChanged keeps them in place; any other object gets POSITION_NONE and is
        // dropped by the pager.
        if ((mFragmentUpdate != null) && (item == mFragmentUpdate)) {
            return POSITION_UNCHANGED;
        } else if ((mFragmentChat != null) && (item == mFragmentChat)) {
            return POSITION_UNCHANGED;
        } else if ((mFragmentGroup != null) && (item == mFragmentGroup)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the three fragments, titles and icons this adapter knows.
        return 3;
    }
    
    public void setCurrentPage(int page) {
        Log.d(TAG, " --- setCurrentPage: "+ page);
        mCurrentPage = page;
        // Leaves every existing adapter visible; call putAnchorAtCurrentPage afterwards to show
        // only the new page's list.
        releaseAnchorAtCurrentPage();
    }

    @Override
    public void putAnchorAtCurrentPage() {
        // Only fragments that getItem has already created are consulted; a fragment not yet built,
        // or one whose list adapter is null, is skipped in both passes below.
        BraderaBaseAdapter fragmentUpdateAdapter      = null;
        BraderaBaseAdapter fragmentChatAdapter        = null;
        BraderaBaseAdapter fragmentGroupAdapter       = null;

        if (mFragmentUpdate != null) {
            fragmentUpdateAdapter = (BraderaBaseAdapter) mFragmentUpdate.getListAdapter();
        }

        if (mFragmentChat != null) {
            fragmentChatAdapter = (BraderaBaseAdapter) mFragmentChat.getListAdapter();
        }

        if (mFragmentGroup != null) {
            fragmentGroupAdapter = (BraderaBaseAdapter) mFragmentGroup.getListAdapter();
        }

        // first set all adapters to false
        if (fragmentUpdateAdapter != null) {
            fragmentUpdateAdapter.setAdapterVisibility(false);
        }

        if (fragmentChatAdapter != null) {
            fragmentChatAdapter.setAdapterVisibility(false);
        }

        if (fragmentGroupAdapter != null) {
            fragmentGroupAdapter.setAdapterVisibility(false);
        }

        // Re-enables only the adapter of the current page. For example, mCurrentPage 1 leaves the
        // chat list visible and the updates and group lists hidden, while -1 or any value above 2
        // leaves all three hidden.
        switch (mCurrentPage) {
            case 0: {
                if (fragmentUpdateAdapter != null) {
                    fragmentUpdateAdapter.setAdapterVisibility(true);
                }
                break;
            }
            case 1: {
                if (fragmentChatAdapter != null) {
                    fragmentChatAdapter.setAdapterVisibility(true);
                }
                break;
            }
            case 2: {
                if (fragmentGroupAdapter != null) {
                    fragmentGroupAdapter.setAdapterVisibility(true);
                }
                break;
            }
            default: {
                break;
            }
        }        
    }

    @Override
    public void releaseAnchorAtCurrentPage() {
        // The reverse of putAnchorAtCurrentPage: every existing adapter is set visible whatever
        // mCurrentPage holds.
        BraderaBaseAdapter fragmentUpdateAdapter      = null;
        BraderaBaseAdapter fragmentChatAdapter        = null;
        BraderaBaseAdapter fragmentGroupAdapter       = null;

        if (mFragmentUpdate != null) {
            fragmentUpdateAdapter = (BraderaBaseAdapter) mFragmentUpdate.getListAdapter();
        }

        if (mFragmentChat != null) {
            fragmentChatAdapter = (BraderaBaseAdapter) mFragmentChat.getListAdapter();
        }

        if (mFragmentGroup != null) {
            fragmentGroupAdapter = (BraderaBaseAdapter) mFragmentGroup.getListAdapter();
        }

        if (fragmentUpdateAdapter != null) {
            fragmentUpdateAdapter.setAdapterVisibility(true);
        }

        if (fragmentChatAdapter != null) {
            fragmentChatAdapter.setAdapterVisibility(true);
        }

        if (fragmentGroupAdapter != null) {
            fragmentGroupAdapter.setAdapterVisibility(true);
        }
    }
    
    public ChatListFragment getFragmentChat() {
        return  mFragmentChat;
    }
    
    public GroupListFragment getFragmentGroup() {
        return  mFragmentGroup;
    }
    
    public UpdatesFragment getFragmentUpdate() {
        return  mFragmentUpdate;
    }
    
    /**
     * Only the updates tab is refreshed; the pin goes to refreshPP before the list adapter is
     * refreshed. Nothing happens if that fragment has not been created yet.
     */
    public void refreshAllFriendsPhoto(String friendPin) {
        if (mFragmentUpdate != null) {
            Log.d(TAG, "ppf download refresh list update");
            mFragmentUpdate.refreshPP(friendPin);
            mFragmentUpdate.refreshAdapter();
        }
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        if (mContext == null) {
            // Without a context no string resource can be read, so every tab gets an empty title.
            return "";
        }
        
        // Position 0 maps to the updates title, 1 to the chat title and any other value to the
        // groups title, matching getItem.
        return pos == 0 ? 
                mContext.getString(R.string.btn_updates): pos == 1 ? 
                mContext.getString(R.string.btn_chat_title) : mContext.getString(R.string.groups);
    }

    public View getTabView(int pos, int numNotif) {
        View v = null;
        if (mContext != null) {
            // A new tab view is inflated on every call; nothing is cached or reused.
            v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab, null, true);
            ImageView ivTabImage            = (ImageView) v.findViewById(R.id.iv_tab_image);
            TextView tvUnreadCount          = (TextView) v.findViewById(R.id.tv_unread_count);
            // Context.getDrawable(int) exists only from Lollipop, so older devices set the icon by
            // resource id instead.
            if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
                ivTabImage.setImageDrawable(mContext.getDrawable(mTMainToolbarIconsId[pos]));
            } else {
                ivTabImage.setImageResource(mTMainToolbarIconsId[pos]);
            }

            // The updates tab shows a fixed "N" marker instead of a count. The other tabs show the
            // count capped at two digits, so 7 shows "7" and 150 shows "99+". Zero or a negative
            // count hides the badge.
            if (numNotif > 0) {
                if (pos == 0) {
                    tvUnreadCount.setText("N");
                } else {
                    tvUnreadCount.setText(numNotif > 99? "99+" : (numNotif+""));
                }
                tvUnreadCount.setVisibility(View.VISIBLE);
            } else {
                tvUnreadCount.setVisibility(View.GONE);
            }
        }
        // Returns null when the adapter was built without a context.
        return v;
    }
}
