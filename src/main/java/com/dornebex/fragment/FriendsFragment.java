/*
 * Shows the user's friend list in a ListView, topped by a header that counts friends and sums up
 * pending friend requests and group invitations. getAllData is run from onBraderaStarted,
 * updateData or leaveSearchMode. It starts both notification fetches and the friend fetch. Three
 * static callbacks hold the fragment weakly and write straight into its lists, counters and header
 * views. mFriends is the one list the adapter shows. Search narrows it in place, and
 * mFriendsSearchHelper holds the snapshot taken by enterSearchMode. onDestroy nulls the lists, and
 * the callbacks skip their work when they find them null.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.activity.FriendsActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.adapter.FriendsAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.Constant;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.model.Notification;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Friends Fragments
 * <p/>
 * Main screen for friend list
 */
public class FriendsFragment extends ListFragment implements IBradera {

    /**
     * Builds the fragment with no arguments; all data is fetched through Bradera once it reports it
     * has started.
     */
    public static FriendsFragment newInstance() {
        FriendsFragment fragment = new FriendsFragment();
        return fragment;
    }

    /**
     * Also used for logging by the static callback classes below.
     */
    private static final String TAG = FriendsFragment.class
            .getSimpleName();

    // view variable
    private LinearLayout mLlDfView = null;
    /**
     * Tappable header row with the notice text; it opens MenuActivity and is hidden while
     * mIncomingNotices is empty.
     */
    private LinearLayout mLlNotif = null;
    /**
     * Shown in place of the ListView when a search matches nobody; see setNoResultsView.
     */
    private LinearLayout mLlNoResults = null;
    private LinearLayout mLlBgContainer = null;

    /**
     * Header views written by the callbacks: notice text, friend count and the title beside the
     * count.
     */
    private TextView mTvNotices = null;
    private TextView mTvSumFriend = null;
    private TextView mTvAll = null;

    // separator
    private View mViewSeperator = null;

    // header variable
    private View header = null;

    // listview variable
    private ListView mListView = null;
    /**
     * Wraps mFriends itself, so every change is made on that same list object and followed by
     * notifyDataSetChanged.
     */
    private FriendsAdapter mAdapter = null;

    // Bradera variable
    private Bradera mBradera = null;

    // list friend
    private List<User> mFriends = null;
    /**
     * Null outside search mode; otherwise a copy of the full friend list taken when search began.
     */
    private List<User> mFriendsSearchHelper = null;

    // notification friend
    private List<Notification> mIncomingNotices = null;
    /**
     * Text built by setNotificationStatus; it is left as is when both counters are zero.
     */
    private String mNotices = null;

    // image user
    private UserPhotoLoader mUserPhotoLoader = null;

    // count of new friend requests and group invitations
    private int mSumNewFriend = 0;
    /**
     * Each counter is reset to zero and recounted by its own callback on every fetch.
     */
    private int mSumNewGroup = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, ">>>>>>>> onCreate:" + TAG);

        // This fragment is the Bradera listener. start, finish and destroy are tied to onResume,
        // onStop and onDestroy below, and onBraderaStarted triggers the first load.
        mBradera = new Bradera(getActivity(), this);

        // create image user
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
        imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8; // Use 1/8th
        // of the
        // available
        // memory
        // for this
        // memory
        // cache.
        imageCacheParams.diskCacheEnabled = false;
        // With the disk cache turned off, photos are cached only in memory. The loader goes to the
        // adapter in onActivityCreated and is started and stopped in onResume and onStop.
        mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, ">>>>>>>> onCreateView:" + TAG);

        View v = inflater.inflate(R.layout.fragment_friends, container, false);

        // support jelly bean to ui layour right to left
        if (Utils.hasKitKat()) {
            // From KitKat the layout follows the locale's direction. Where only hasJellyBeanMR1
            // holds, it is forced left to right. Older versions are untouched, since
            // setLayoutDirection needs API 17.
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // linear layout
        mLlDfView = (LinearLayout) v.findViewById(R.id.ll_df_content);
        mLlNoResults = (LinearLayout) v.findViewById(R.id.ll_no_results);

        // The lists are created here, before onActivityCreated wraps mFriends in the adapter and
        // before any fetch can add to them.
        mIncomingNotices = new ArrayList<Notification>();
        mFriends = new ArrayList<User>();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, ">>>>>>>> onResume:" + TAG);
        // Bradera is started on each resume and finished on each stop, so fetches run only while
        // the fragment is in the foreground.
        mBradera.start();
        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, ">>>>>>>> onStop:" + TAG);
        mBradera.finish();
        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, ">>>>>>>> onDestroy:" + TAG);
        // helper
        mFriendsSearchHelper = null;
        // incoming notice
        mIncomingNotices = null;
        // list friend
        mFriends = null;

        // The lists above are nulled before Bradera is destroyed. A reply that still arrives finds
        // them null and skips its work.
        mBradera.destroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, ">>>>>>>> onActivityCreated:" + TAG);

        // add header
        header = getActivity().getLayoutInflater().inflate(
                R.layout.header_list, null, false);

        // support jelly bean to ui layer header 
        if (Utils.hasKitKat()) {
            header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // These header views are looked up once here. setNotificationStatus and the callbacks keep
        // writing to them after that.
        mTvNotices = (TextView) header.findViewById(R.id.tv_notices);
        mTvSumFriend = (TextView) header.findViewById(R.id.tv_sum);
        mLlNotif = (LinearLayout) header.findViewById(R.id.ll_notif);

        mViewSeperator = header.findViewById(R.id.view_devide);
        mLlBgContainer = (LinearLayout) header.findViewById(R.id.ll_bg_container);
        mTvAll = (TextView) header.findViewById(R.id.tv_title);

        // The extra and the request code are passed as they are. The activity, not the fragment,
        // starts MenuActivity, so the result goes to the activity's onActivityResult.
        mLlNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MenuActivity.class);
                intent.putExtra("page", 35);
                getActivity().startActivityForResult(intent, 17);
            }
        });

        mListView = getListView();
        // The header is added before setListAdapter and is not selectable, so list positions
        // include it as position 0.
        mListView.addHeaderView(header, null, false);
        // The adapter gets the live mFriends list; the 9 is passed on unchanged.
        mAdapter = new FriendsAdapter(getActivity(), mFriends, 9);
        mAdapter.setUserPhotoLoader(mUserPhotoLoader);
        setListAdapter(mAdapter);
    }

    // set view data with someone on friends
    public void setDfView(boolean isShow) {
        // Called by FetchFriendCb: shown only when there are neither friends nor notices, hidden
        // otherwise.
        if (isShow) {
            mLlDfView.setVisibility(View.VISIBLE);
        } else {
            mLlDfView.setVisibility(View.GONE);
        }
    }

    // update data or content fragment
    public void updateData() {
        // update value
        if (mBradera.isBraderaStarted()) {
            Log.d(TAG, "onUpdateData");
            getAllData();
        }
    }

    // remove user when unfriends
    public void removeListUnfriend(String friendid) {
        // Drops every entry with a matching id. Removal goes through the iterator, so the loop
        // does not throw ConcurrentModificationException.
        Iterator<User> iterator = mFriends.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (user.getId().equals(friendid)) {
                iterator.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    // filter the friend list by name
    public void limitListView(String limit, boolean backSpacePressed) {
        // Each keystroke narrows mFriends in place. Deleting a character must therefore restore
        // the snapshot first, or the wider query would search an already narrowed list. Example:
        // [Anna, Bob, Hannah] with "an" leaves Anna and Hannah, "ann" keeps both, and backspace
        // back to "an" refilters the full three. An empty query refetches the whole list instead.
        if (limit.length() > 0) {
            if (backSpacePressed) {
                mFriends.clear();
                mFriends.addAll(mFriendsSearchHelper);
            }
            List<User> friendLimit = new ArrayList<User>();
            for (User user : mFriends) {
                if (user != null) {
                    String username = user.getName();
                    if (username != null && !username.isEmpty()
                            && username.toLowerCase().contains(
                            limit.toLowerCase(Locale.US))) {
                        friendLimit.add(user);
                    }
                }
            }

            // With zero matches the list is hidden behind the no-results view. The list is still
            // replaced by the empty result.
            if (friendLimit.size() > 0) {
                setNoResultsView(false);
            } else {
                setNoResultsView(true);
            }

            mFriends.clear();
            mFriends.addAll(friendLimit);
            mAdapter.notifyDataSetChanged();
        } else {
            fetchFriendsData();
        }
    }

    public void setHeaderView(Boolean showHeader) {
        if (showHeader) {
            // The count check keeps the header from being added twice when fetchFriendsData runs
            // again.
            if (getListView().getHeaderViewsCount() == 0) {
                // Older ListView versions only accept a header while no adapter is set.
                getListView().setAdapter(null);
                getListView().addHeaderView(header, null, false);
                getListView().setAdapter(mAdapter);
            }
        } else {
            getListView().removeHeaderView(header);
        }
    }

    private void setNoResultsView(Boolean isShown) {
        if (isShown) {
            mLlNoResults.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        } else {
            mLlNoResults.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    public void leaveSearchMode() {
        Log.d(TAG, ">>> onLeaveSearchMode");
        // Drops the snapshot and reloads friends and notices from Bradera instead of restoring the
        // copy.
        mFriendsSearchHelper = null;
        getAllData();
    }

    public void enterSearchMode() {
        Log.d(TAG, ">>> onEnterSearchMode");
        // A separate list is needed because limitListView clears and refills mFriends itself.
        mFriendsSearchHelper = new ArrayList<User>();
        mFriendsSearchHelper.addAll(mFriends);
    }

    public void getAllData() {
    	Log.d(TAG, "getAllData friends");
        // FetchFriendCb looks at mIncomingNotices.size() to choose the empty state, so it sees
        // only the notices added before its reply.
        fetchNotificationData();
        fetchFriendsData();
    }

    // update status notification friends
    private void setNotificationStatus() {
        String sumfriend;
        String sumgroup;

        // Plural string above one, singular for one or zero. Example: 2 requests and 1 invitation
        // give "2", the Friends string, the "and" string, "1" and the Group string, joined by
        // spaces.
        if (mSumNewFriend > 1) {
            sumfriend = " " + getActivity().getString(R.string.Friends);
        } else {
            sumfriend = " " + getActivity().getString(R.string.Friend);
        }

        if (mSumNewGroup > 1) {
            sumgroup = " " + getActivity().getString(R.string.Groups);
        } else {
            sumgroup = " " + getActivity().getString(R.string.Group);
        }
        if (mSumNewFriend >= 1 && mSumNewGroup >= 1) {
            mNotices = mSumNewFriend + sumfriend + " "
                    + getActivity().getString(R.string.and) + " " + mSumNewGroup
                    + sumgroup;

        } else if (mSumNewFriend >= 1) {
            mNotices = mSumNewFriend + sumfriend;
        } else if (mSumNewGroup >= 1) {
            mNotices = mSumNewGroup + sumgroup;
        }

        Log.d(TAG, "incoming notices on friends size : "
                + mIncomingNotices.size());
        // Visibility follows mIncomingNotices, which holds both requests and invitations, not the
        // counters.
        if (mIncomingNotices.size() > 0) {
            mLlNotif.setVisibility(View.VISIBLE);
            mViewSeperator.setVisibility(View.VISIBLE);
            mTvNotices.setText(mNotices);
        } else {
            Log.d(TAG, "hide notif friend");
            mLlNotif.setVisibility(View.GONE);
            mViewSeperator.setVisibility(View.GONE);
        }
    }

    // fetch notif data friends
    public void fetchNotificationData() {
        // semua data kit bersihkan
        mIncomingNotices.clear();
        // fetch friend requests and pending group invitations
        mBradera.userFetchFriendsRequest(new FetchFriendRequestCb(this));
        // Both callbacks append to mIncomingNotices, cleared just above. Each resets only its own
        // counter and then rebuilds the header text.
        mBradera.userFetchPendingGroups(new FetchGroupInvitationCb(this));
    }

    // fetch friend list
    public void fetchFriendsData() {
        // Puts the header and the ListView back first, so a search that ended with no results
        // shows the list again.
        setHeaderView(true);
        setNoResultsView(false);
        Log.d(TAG, ">>> onFetchFriendsData");
        // get data friend
        mBradera.userFetchFriends(new FetchFriendCb(this));
    }

    @Override
    public void onBraderaStarted() {
        Log.d(TAG, ">>> onBraderaStarted");
        getAllData();
        // try update incomplete data
        if (AlbusUtils
                .isNetworkAvailable(getActivity())) {
            // Runs only when a network is available; the result of the refetch is ignored.
            mBradera.tryRefetchAllUncompleteData(new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    @Override
    public void onBraderaStopped() {

    }

    @Override
    public void onRegisterProgress() {

    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        // Returns false for every signal; this fragment acts on none.
        return false;
    }

    // store callback data on top.....
    public static class FetchFriendCb implements
            Callback.UserFetchFriendsCallback {
        /**
         * The weak reference lets the fragment be collected while a fetch is pending. onData casts
         * it back to FriendsFragment to reach its private fields.
         */
        private WeakReference<ListFragment> mThisFragmentRef;

        public FetchFriendCb(ListFragment fragment) {
            mThisFragmentRef = new WeakReference<ListFragment>(fragment);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {

        }

        @Override
        public void onData(List<User> users) {
            FriendsFragment fragment;

            Log.d(TAG, "user size:" + users.size());

            fragment = (FriendsFragment) mThisFragmentRef.get();

            // A collected fragment, or one past onDestroy with its lists nulled, gets no update.
            if (fragment == null || fragment.mFriends == null) {
                Log.d(TAG, "FetchFriendCb weak Ref is null");
            } else {

                // Replaced in place because the adapter holds this same list.
                fragment.mFriends.clear();
                fragment.mFriends.addAll(users);

                fragment.mAdapter.notifyDataSetChanged();
                Log.d(TAG, "value mFriends = " + fragment.mFriends.size());
                // The empty state needs both no friends and no notices. Then the count and the
                // title are hidden and the empty view is shown. With zero friends but some
                // notices, the count views are left as they were.
                if (fragment.mIncomingNotices.size() <= 0 && users.size() <= 0) {
                    fragment.mTvSumFriend.setVisibility(View.GONE);
                    fragment.mTvAll.setVisibility(View.GONE);
                    fragment.setDfView(true);

                } else {
                    fragment.setDfView(false);
                    if (users.size() > 0) {
                        fragment.mTvSumFriend.setVisibility(View.VISIBLE);
                        fragment.mTvSumFriend.setText("" + users.size());
                        fragment.mTvAll.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

    };

    // store callback data friend
    public static class FetchFriendRequestCb implements
            Callback.UserFetchFriendsRequestCallback {
        private WeakReference<ListFragment> mThisFragmentRef;

        public FetchFriendRequestCb(ListFragment listfragment) {
            mThisFragmentRef = new WeakReference<ListFragment>(listfragment);

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onData(List<User> users) {
            FriendsFragment fragment;
            fragment = (FriendsFragment) mThisFragmentRef.get();

            if (fragment != null && fragment.mIncomingNotices != null) {
                // Recounted from zero on each reply, so 3 requests give mSumNewFriend 3 and not a
                // running total.
                fragment.mSumNewFriend = 0;
                for (User user : users) {
                    // Each request becomes a FRIEND notice built from the requester's id and name.
                    Notification item = new Notification(user.getId(),
                            user.getName(), Constant.FriendsType.FRIEND);
                    fragment.mIncomingNotices.add(item);
                    fragment.mSumNewFriend += 1;

                    fragment.mAdapter.notifyDataSetChanged();
                }
                // Called once after the loop, so it also runs for an empty list. The header then
                // hides if no invitations are held either.
                fragment.setNotificationStatus();
                Log.d(TAG, "value mSumNewFriend(FriendReq) = "
                        + fragment.mSumNewFriend);
                Log.d(TAG, "value notice = " + fragment.mNotices);

            } else {
                Log.d(TAG, "FetchFriendRequestCb weak Ref is null");
            }

        }

    };

    // store callback data group
    public static class FetchGroupInvitationCb implements
            Callback.UserFetchGroupsCallback {

        private WeakReference<ListFragment> mThisFragmentRef;

        public FetchGroupInvitationCb(ListFragment fragment) {
            mThisFragmentRef = new WeakReference<ListFragment>(fragment);
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onData(List<Group> groups) {
            FriendsFragment fragment;
            fragment = (FriendsFragment) mThisFragmentRef.get();

            if (fragment != null && fragment.mIncomingNotices != null) {
                // Same pattern as the request callback, with GROUP notices built from the group id
                // and name.
                fragment.mSumNewGroup = 0;
                for (Group group : groups) {
                    Notification item = new Notification(group.getGroupID(),
                            group.getName(), Constant.FriendsType.GROUP);
                    fragment.mIncomingNotices.add(item);
                    fragment.mSumNewGroup = fragment.mSumNewGroup + 1;
                    fragment.mAdapter.notifyDataSetChanged();
                }
                // Run after counting, so the header text covers both counters as they stand.
                fragment.setNotificationStatus();
                Log.d(TAG, "value mSumNewGroup(GroupInvite) = "
                        + fragment.mSumNewGroup);
            } else {
                Log.d(TAG, "FetchGroupInvitationCb weak Ref is null");
            }

        }

    };

    public void applyTheme() {
        // Works only when the host is a FriendsActivity. It needs mListView, which is set in
        // onActivityCreated.
        FriendsActivity activity = (FriendsActivity) getActivity();

        activity.applyListView(mListView);
    }

}
