/*
 * Loads the signed-in user's friends through the Bradera client and shows them in a RecyclerView,
 * or a placeholder panel with a message when the list is empty. onCreate builds the client; once
 * it reports start, onBraderaStarted requests the friend list, reads the user id and works out the
 * Facebook connection state. That state comes from a cached CatfishPreferences entry when one
 * exists, and otherwise from a client request. FetchFriendCb delivers the friend list
 * asynchronously into the shared mFriends list and calls setView only while the fragment and its
 * view still exist.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.activity.AddFacebookFriendsActivity;
import com.dornebex.adapter.AddFacebookFriendAdapter;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.facebook.FacebookConnect;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddFacebookFriendsFragment extends Fragment implements IBradera {
    private static final String TAG = "AddFacebookFriendsFragment";
    private Bradera mBradera = null;
    private String nic;
    private String session;
    private ArrayList<User> mUsers = null;
    private ProgressBar mPbFb = null;
    private RecyclerView mRvFacebook = null;
    private CustomActionbarView mActionBar = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private CatfishPreferences mCfPref = null;
    private LinearLayout mLlDf = null;
    private TextView tvDf = null;
    private TextView tvDfSub = null;
    /**
     * Cleared before each fetch and refilled by FetchFriendCb.onData, then handed to a fresh
     * adapter in setView.
     */
    private List<User> mFriends = new ArrayList<>();
    private List<User> persons = new ArrayList<>();
    private String fbid, userkey, email;
    private String name = null;
    private String fbtok = "12345";
    private List<String> fbids = new ArrayList<>();
    /**
     * Set by isFacebookConnected: true when the preferences already hold a stored connection
     * state.
     */
    private boolean isStateAvailable;
    private boolean isSwitchChecked;
    public AddFacebookFriendsFragment() {
    }

    public static AddFacebookFriendsFragment newInstance() {
        AddFacebookFriendsFragment f = new AddFacebookFriendsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client reports readiness through onBraderaStarted(), which triggers the first data
        // loads.
        mBradera = new Bradera(getActivity(), this);
        mCfPref = CatfishService.getCatfishPreferences();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_facebook_friends, container, false);
        mLlDf = (LinearLayout) view.findViewById(R.id.ll_df_content);
        tvDf = (TextView) view.findViewById(R.id.tv_df);
        tvDfSub = (TextView) view.findViewById(R.id.tv_df_sub);
        mRvFacebook = (RecyclerView) view.findViewById(R.id.rv_facebook);

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on updates.
        mRvFacebook.setHasFixedSize(true);
        // Created here but attached only in setView, so the list has no layout manager until the
        // first data arrives.
        mLayoutManager = new LinearLayoutManager(getContext());
        mActionBar = (CustomActionbarView) view.findViewById(R.id.custom_actionbar);
        mActionBar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
            @Override
            public void onBtnCloseClicked() {
                 ((AddFacebookFriendsActivity)getActivity()).finish();
            }

            @Override
            public void onBtnActionActiveClicked() {
            }
        });
        return view;
    }

    @Override
    public void onBraderaStarted() {
        // The friend fetch is asynchronous and fills the list later through FetchFriendCb; getNic
        // and isFacebookConnected run right after it without waiting.
        getAllData();
        getNic();
        isFacebookConnected();

    }

    private void getNic() {
        nic = mBradera.getUser().getId();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void getAllData() {
        // onData clears the list again before adding results, so entries never build up across
        // repeated fetches.
        mFriends.clear();
        mBradera.userFetchFriends(new FetchFriendCb(this));

    }


    private void isDataEmpty() {
    }

    /**
     * Builds a new adapter over the given list on every call. A non-empty list shows the
     * RecyclerView. An empty list shows the placeholder panel, whose texts depend on state; any
     * other state value leaves the panel's previous texts in place.
     */
    private void setView(List<User> user, int state) {
        mRvFacebook.setLayoutManager(mLayoutManager);
        AddFacebookFriendAdapter adapter = new AddFacebookFriendAdapter(user, getContext());
        mRvFacebook.setAdapter(adapter);

        if (user.size() > 0) {
            mRvFacebook.setVisibility(View.VISIBLE);
            mLlDf.setVisibility(View.GONE);
        } else {
            mRvFacebook.setVisibility(View.GONE);
            mLlDf.setVisibility(View.VISIBLE);
            if (state == AlbusModelObject.FACEBOOK_NOT_CONNECTED) {
                tvDf.setText("You are not connected to Facebook.");
                tvDfSub.setText("Please connect your Bradera Account with Facebook in Settings > Account");
            } else if (state == AlbusModelObject.FACEBOOK_NO_RESULT_FOUND) {
                tvDf.setText("Oops... No Results found");
                tvDfSub.setText("Invite more of your Facebook friends to use Bradera");
            }

        }
    }

    public void isFacebookConnected() {
        // When a state is already stored, only the cached boolean is read and no request is made.
        isStateAvailable = mCfPref.contains(AlbusModelObject.FACEBOOK_CONNECT_STATE);
        if (isStateAvailable) {
            isSwitchChecked = mCfPref.getBoolean(AlbusModelObject.FACEBOOK_CONNECT_STATE, false);

        } else {
            // A missing session key yields an empty string rather than null.
            session = mCfPref.getString("session_key", "");
            nic = mBradera.getUser().getId();
            FacebookConnect fbConn = new FacebookConnect(nic, session);
            Log.d(TAG, "Facebook is Connected" + nic + " " + session);
            mBradera.isConnectedtoFacebook(fbConn, new Callback.FetchConnectedCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }

                // Receives the connection flag, puts it into a preferences editor under the
                // connect-state key and shows it as a toast.
                @Override
                public void onData(Boolean data) {
                    mCfPref.edit().putBoolean(AlbusModelObject.FACEBOOK_CONNECT_STATE, data);
                    Toast.makeText(getContext(), data.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
      /**
       * Static nested callback holding the fragment only weakly, so a pending fetch does not keep
       * a finished fragment in memory.
       */
      public static class FetchFriendCb implements Callback.UserFetchFriendsCallback {
        private WeakReference<Fragment> mThisFragmentRef;

        public FetchFriendCb(Fragment fragment) {
            this.mThisFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {

        }

        @Override
        public void onData(List<User> users) {
            // size() is called before any check, so users must not be null here.
            Log.d(TAG, "user size:" + users.size());
            // The constructor accepts any Fragment, but this cast requires the referent to be an
            // AddFacebookFriendsFragment.
            AddFacebookFriendsFragment fragment = (AddFacebookFriendsFragment) mThisFragmentRef.get();
            if (fragment == null) {
                Log.d(TAG, "FetchFriendCb weak Ref is null");
                return;
            }
            fragment.mFriends.clear();
            fragment.mFriends.addAll(users);
            // If the data arrives after the view is gone, mFriends is still updated but nothing is
            // drawn. The state passed is always FACEBOOK_NO_RESULT_FOUND, so an empty result shows
            // the no-results texts.
            if (fragment.getView() != null) {
                fragment.setView(fragment.mFriends, AlbusModelObject.FACEBOOK_NO_RESULT_FOUND);
            }
        }
    }


}
