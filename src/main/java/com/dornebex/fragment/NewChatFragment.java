/*
 * Shows the user's friends in a list that a search box filters by name, under a header with
 * broadcast and create-group entries. Once Bradera starts, onBraderaStarted calls getAllData, and
 * FetchFriendCb fills both mFriends, which the adapter shows, and mFriendsSearchHelper, a full
 * copy kept for refiltering. Each text change calls limitListView, which narrows mFriends in place
 * or refetches when the text is empty. The search views exist only after onCreateView and the
 * header views only after onActivityCreated, so the filter and callback code assumes both have
 * run.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CreateGroupActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.adapter.NewChatAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewChatFragment extends ListFragment implements View.OnClickListener, IBradera, IBaseThemeFragment {
    private static final String TAG = "NewChatFragment";

    private EditText mEtSearch = null;
    private ImageButton mIbBack = null;
    private ImageButton mIbClear = null;
    private RelativeLayout mRlDfView = null;
    private LinearLayout mLlBroadcast = null;
    private LinearLayout mLlCreateGroup = null;
    private LinearLayout mLlDfContent = null;
    private LinearLayout mLlContentPanel = null;
    private View vSeparator = null;
    private TextView mTvSumFriend = null;
    private View mHeader = null;
    private ImageView mIvBroadcast = null;
    private ImageView mIvCreateGroup = null;

    private Bradera mBradera = null;
    /**
     * The list passed to NewChatAdapter in onActivityCreated; it is changed only in place and is
     * never reassigned until onDestroy sets it to null.
     */
    private List<User> mFriends = null;
    /**
     * Full list from the last fetch; limitListView copies it back into mFriends before refiltering
     * after text is removed.
     */
    private List<User> mFriendsSearchHelper = null;
    private NewChatAdapter mAdapter = null;
    private UserPhotoLoader mUserPhotoLoader = null;

    public static NewChatFragment newInstance() {
        NewChatFragment search_fr = new NewChatFragment();
        return search_fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate NewChatFragment");

        mBradera = new Bradera(getActivity(), this);

        final ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");

        // memory cache gets an eighth of the available memory, no disk cache
        imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;

        imageCacheParams.diskCacheEnabled = false;

        mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_chat, container, false);
        // The layout follows the locale's direction when Utils.hasKitKat() holds, is forced
        // left-to-right when only hasJellyBeanMR1() holds, and is otherwise left as it is.
        if (Utils.hasKitKat())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        else if (Utils.hasJellyBeanMR1())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // initiate id view
        mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
        Configuration config = getResources().getConfiguration();
        // In a right-to-left configuration the back arrow is swapped for the mirrored drawable.
        if (Utils.hasJellyBeanMR1() && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            mIbBack.setImageResource(R.drawable.ic_back_dark_reverse);
        mIbClear = (ImageButton) v.findViewById(R.id.ib_clear);
        mEtSearch = (EditText) v.findViewById(R.id.et_search);
        mRlDfView = (RelativeLayout) v.findViewById(R.id.rl_df_content);
        mLlDfContent = (LinearLayout) v.findViewById(R.id.ll_df_content);

        mIbClear.setOnClickListener(this);
        mIbBack.setOnClickListener(this);
        mEtSearch.requestFocus();
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String container = mEtSearch.getText().toString();

                Log.d(TAG, "~~~ coba ~~~ " + s + " " + start + " " + before + " " + count);

                // count == 0 or before > 0 means text was removed or replaced, e.g. deleting one
                // character gives before=1, count=0. A changed query can match more names than the already
                // narrowed mFriends holds, so the filter must restart from the full list.
                boolean isbackSpacePressed = false;
                if (count == 0 || before > 0) {
                    isbackSpacePressed = true;
                }

                limitListView(container, isbackSpacePressed);
                // The header entries are hidden while the query has non-blank text.
                // Whitespace-only text keeps them shown, but limitListView still filters by it, so
                // a single space keeps only names containing a space.
                if (mEtSearch.getText().toString().trim().length() > 0) {
                    setIconsView(false);
                } else {
                    setIconsView(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True, which consumes the action, is returned only for a non-null key-down event
                // that is Done or Enter without Shift; the field then just loses focus. A null
                // event passes the outer test but falls through to false.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event == null || actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && !event.isShiftPressed()) {
                        mEtSearch.clearFocus();

                        return true;
                    }
                }

                return false;
            }
        });

        // init model data
        mFriends = new ArrayList<User>();
        // Both lists exist before onActivityCreated builds the adapter on mFriends.
        mFriendsSearchHelper = new ArrayList<User>();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init model adapter
        mAdapter = new NewChatAdapter(getActivity(), mFriends, mUserPhotoLoader);
        // ListView before KitKat rejects addHeaderView once an adapter is set, so any adapter is
        // cleared first.
        setListAdapter(null);

        // initiate header
        mHeader = getActivity().getLayoutInflater().inflate(R.layout.header_new_chat, null, false);
        if (Utils.hasKitKat())
            mHeader.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        else if (Utils.hasJellyBeanMR1())
            mHeader.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        mLlBroadcast = (LinearLayout) mHeader.findViewById(R.id.ll_broadcast);
        mLlCreateGroup = (LinearLayout) mHeader.findViewById(R.id.ll_create_group);
        mLlContentPanel = (LinearLayout) mHeader.findViewById(R.id.ll_content_panel);
        vSeparator = mHeader.findViewById(R.id.view_seperator);
        mTvSumFriend = (TextView) mHeader.findViewById(R.id.tv_sum);
        mIvBroadcast = (ImageView) mHeader.findViewById(R.id.iv_broadcast);
        mIvCreateGroup = (ImageView) mHeader.findViewById(R.id.iv_create_group);

        // The header is not selectable as a row, so only its broadcast and create-group children
        // take clicks. It occupies list position 0, which offsets every friend's position by one.
        getListView().addHeaderView(mHeader, null, false);

        mLlBroadcast.setOnClickListener(this);
        mLlCreateGroup.setOnClickListener(this);

        // attach adapter once the header is in place
        setListAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                getActivity().finish();
                break;
            case R.id.ib_clear:
                // Setting empty text fires onTextChanged, which calls limitListView with an empty
                // string, so clearing the field refetches the full list.
                mEtSearch.setText("");
                mEtSearch.clearFocus();
                break;
            case R.id.ll_broadcast:
                final Intent broadcastPage = new Intent(getActivity(), CustomActionBarPageActivity.class);
                broadcastPage.putExtra("page", 30);
                // Started from the fragment for a result, unlike the group screen below, which the
                // activity starts with no result expected.
                startActivityForResult(broadcastPage, 11);
                break;
            case R.id.ll_create_group:
                Intent group = new Intent(getActivity(), CreateGroupActivity.class);
                getActivity().startActivity(group);
                break;

            default:
                break;
        }
    }

    private void setIconsView(final boolean showIcons) {
        if (!showIcons) {
            mLlBroadcast.setVisibility(View.GONE);
            mLlCreateGroup.setVisibility(View.GONE);
        } else {
            mLlBroadcast.setVisibility(View.VISIBLE);
            mLlCreateGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True hides the whole ListView, header included, and shows the empty-results panel
     * mLlDfContent. False restores the list, the separator and the header's content panel.
     */
    private void setNoResultsView(final boolean isShown) {
        if (isShown) {
            getListView().setVisibility(View.GONE);
            vSeparator.setVisibility(View.GONE);
            mLlDfContent.setVisibility(View.VISIBLE);
            mLlContentPanel.setVisibility(View.GONE);
        } else {
            vSeparator.setVisibility(View.VISIBLE);
            mLlDfContent.setVisibility(View.GONE);
            mLlContentPanel.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when a fetch returns no friends: mRlDfView takes over, and the header goes INVISIBLE
     * rather than GONE, so its row keeps its space in the list.
     */
    public void setDfView(boolean isShow) {
        if (isShow) {
            mRlDfView.setVisibility(View.VISIBLE);
            mHeader.setVisibility(View.INVISIBLE);
        } else {
            mRlDfView.setVisibility(View.GONE);
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reversed in onResume, which restarts Bradera and the photo loader.
        mBradera.finish();

        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first start fetches through onBraderaStarted. Later resumes rerun the filter with the
        // current text as a narrowing pass, and empty text refetches.
        if (!mBradera.isBraderaStarted()) {
            mBradera.start();
        } else {
            String container = mEtSearch.getText().toString();
            limitListView(container, false);
        }

        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mFriends = null;
        mFriendsSearchHelper = null;
        mBradera.destroy();
    }

    /**
     * Keeps users whose name contains the query, ignoring case. Example: mFriends holds Ana, Budi
     * and Dana; typing "an" keeps Ana and Dana, and deleting back to "a" first restores all three
     * from mFriendsSearchHelper and then keeps Ana and Dana. Users with a null or empty name never
     * match.
     */
    public void limitListView(String limit, boolean backSpacePressed) {
        if (limit.length() > 0) {
            if (backSpacePressed) {
                mFriends.clear();
                mFriends.addAll(mFriendsSearchHelper);
            }
            List<User> friendLimit = new ArrayList<User>();
            for (User user : mFriends) {
                if (user != null) {
                    String username = user.getName();
                    if (username != null && !username.isEmpty() && username.toLowerCase().contains(limit.toLowerCase(Locale.US))) {
                        friendLimit.add(user);
                    }
                }
            }
            // mFriends is still replaced below when nothing matches, so the adapter empties while
            // the no-results panel shows.
            if (friendLimit.size() > 0) {
                setNoResultsView(false);
            } else {
                setNoResultsView(true);
            }
            mFriends.clear();
            mFriends.addAll(friendLimit);
            mAdapter.notifyDataSetChanged();
        } else {
            getAllData();
        }
    }

    /**
     * Resets the header and the no-results state right away. The list contents change only when
     * FetchFriendCb.onData runs.
     */
    public void getAllData() {
        setIconsView(true);
        setNoResultsView(false);
        mBradera.userFetchFriends(new FetchFriendCb(this));
    }

    @Override
    public void onBraderaStarted() {
        Log.d(TAG, "onBraderaStarted FriendsFragment, nic = " + CatfishService.getUserPIN());

        getAllData();

        // Incomplete data is refetched only when a network is available, and both outcomes are
        // ignored.
        if (AlbusUtils.isNetworkAvailable(getActivity())) {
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
        return false;
    }

    @Override
    public void applyTheme() {
        // Requires the host to be a BaseThemeActivity and the search and header views to exist
        // already.
        BaseThemeActivity activity = (BaseThemeActivity) getActivity();
        activity.applySearchEditTextAlternative(mEtSearch);
        activity.applyHeaderListMenuImageBackground(mIvBroadcast);
        activity.applyHeaderListMenuImageBackground(mIvCreateGroup);
    }

    /**
     * Static, and holds the fragment only weakly, so a pending fetch does not keep a destroyed
     * fragment alive.
     */
    public static class FetchFriendCb implements Callback.UserFetchFriendsCallback {
        private WeakReference<ListFragment> mThisFragmentRef = null;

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
            NewChatFragment fragment = (NewChatFragment) mThisFragmentRef.get();
            // A collected fragment, or one past onDestroy where mFriends is null, drops the data.
            if (fragment != null && fragment.mFriends != null) {
                fragment.mFriends.clear();
                // The full fetched list replaces any filtered view, whatever the search text
                // currently holds.
                fragment.mFriends.addAll(users);
                fragment.mFriendsSearchHelper.clear();
                fragment.mFriendsSearchHelper.addAll(users);
                fragment.mAdapter.notifyDataSetChanged();
                Log.d("NewChatFragment", "data friends = " + fragment.mFriends.size());
                // Shows the total fetched, taken before any filtering.
                fragment.mTvSumFriend.setText(fragment.mFriends.size() + "");

                // update data filter view
                if (fragment.mFriends.size() <= 0) {
                    fragment.setDfView(true);
                } else {
                    fragment.setDfView(false);
                }
            }
        }
    }
}
