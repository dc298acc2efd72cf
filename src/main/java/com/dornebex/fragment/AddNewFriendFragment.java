/*
 * Lets the user add a friend by typing an ID, and lists pending friend requests below a header
 * with shortcuts to QR scanning and inviting. The client is created in onCreate, started in
 * onResume, finished in onStop and destroyed in onDestroy. Pending requests load when the client
 * reports start, or on resume if it is already running. FetchPendingFriendCb refills the mFriends
 * list that backs the adapter. The add button normalizes the input, rejects the user's own PIN or
 * email, and then chains userCheckIsFriend, checkUserIDPaytren and addFriendByNic. A progress
 * overlay stays visible while that chain runs.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dornebex.activity.AddFacebookFriendsActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.ScanQrCodeActivity;
import com.dornebex.activity.SyncContactActivity;
import com.dornebex.adapter.AddNewFriendAdapter;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddNewFriendFragment extends ListFragment implements View.OnClickListener,
        IBradera, IBaseThemeFragment {
    public static final String TAG = AddNewFriendFragment.class.getSimpleName();

    // view
    private CustomActionbarView mActionbar = null;
    /**
     * Looked up in onCreateView and assigned again from the same view id further down; both
     * lookups return the same field.
     */
    private EditText mEtValue = null;
    private ImageButton mIbClear = null;

    private LinearLayout mLlTitleList = null;
    private LinearLayout mLlProgress = null;
    private View mShadow = null;

    // adapter
    private AddNewFriendAdapter mAdapter = null;

    // bradera
    private Bradera mBradera = null;

    /**
     * Created in onCreateView and shared with the adapter in onActivityCreated.
     * FetchPendingFriendCb changes it in place and notifies the adapter, so replacing it with a
     * new list would detach it from the adapter.
     */
    private List<User> mFriends = null;

    // user photo
    private UserPhotoLoader mUserPhotoLoader = null;

    /**
     * The normalized ID from the latest add attempt. It is kept in a field because the nested
     * callbacks read it after the click handler has returned.
     */
    private String mIDToCheck = null;

    public AddNewFriendFragment() {
        // Required empty public constructor
    }

    public static AddNewFriendFragment newInstance() {
        AddNewFriendFragment f = new AddNewFriendFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBradera = new Bradera(getActivity(), this);
        // The memory cache gets an eighth of Utils.getMaxMemory(); for example, a value of 64
        // gives 8. The disk cache is turned off.
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
        imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
        imageCacheParams.diskCacheEnabled = false;
        mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);

    }

    /**
     * Upper-cases with Locale.US so the result does not depend on the device locale; "abc123"
     * becomes "ABC123". On success the overlay is hidden, the input cleared, the pending list
     * reloaded and a toast shown. On error the overlay is hidden, the add button re-activated and
     * the input refocused.
     */
    private void addFriendByNic(String nic) {
        String uppernicvalue = nic.toUpperCase(Locale.US);
        Log.d(TAG, "addFriendByNic: " + uppernicvalue);
        mBradera.paytrenAddFriend(new Callback.AddFriendCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onsuccess paytrenaddfriend");
                mLlProgress.setVisibility(View.GONE);
                mShadow.setVisibility(View.GONE);
                mEtValue.setText("");
                getAllData();

                AlbusUtils.setToastView(getActivity(), getResources().getString(R.string.df_pending_friend));
            }

            @Override
            public void onError() {
                Log.d(TAG, "onerror paytrenaddfriend");
                mLlProgress.setVisibility(View.GONE);
                mShadow.setVisibility(View.GONE);
                AlbusUtils.setToastView(getActivity(), getString(R.string.add_error));
                mActionbar.setOnActionBtnActivated();
                mEtValue.requestFocus();

            }

            @Override
            public void onDataFriend(User friend) {
                Log.d(TAG, "friend:" + friend.getId());
                // A returned id equal to the user's own PIN only shows a toast; this callback does
                // not hide the overlay. The comparison is case-sensitive.
                if (friend.getId() != null) {
                    String pinid = CatfishService.getUserPIN();
                    if (friend.getId().equals(pinid)) {
                        AlbusUtils.setToastView(getActivity(), getResources().getString(R.string.df_error_nic_is_mine));
                    }
                }

            }
        }, uppernicvalue, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friend, container, false);

        // KitKat and later follow the locale's direction. JellyBean MR1 up to KitKat is forced
        // left-to-right. Older versions skip the call, since setLayoutDirection only exists from
        // JellyBean MR1.
        if (Utils.hasKitKat()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mIbClear = (ImageButton) view.findViewById(R.id.ib_clear);
        mShadow = view.findViewById(R.id.view_shadow);
        mLlProgress = (LinearLayout) view.findViewById(R.id.ll_dialog);
        mEtValue = (EditText) view.findViewById(R.id.et_value);

        // Must exist before onActivityCreated, which runs after this method and passes this list
        // to the adapter.
        mFriends = new ArrayList<>();

        mEtValue.requestFocus();

        mActionbar = (CustomActionbarView) view.findViewById(R.id.custom_actionbar);
        mActionbar.setButtonAdd();
        mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
            @Override
            public void onBtnCloseClicked() {
                ((CustomActionBarPageActivity) getActivity()).dismissKeyboard(mEtValue);
                ((CustomActionBarPageActivity) getActivity()).finish();
            }

            @Override
            public void onBtnActionActiveClicked() {
                // Without a network only a toast is shown; the overlay and the button state are
                // left as they were.
                if (AlbusUtils.isNetworkAvailable(getActivity())) {
                    mLlProgress.setVisibility(View.VISIBLE);
                    mShadow.setVisibility(View.VISIBLE);
                    mEtValue.clearFocus();
                    ((CustomActionBarPageActivity) getActivity()).dismissKeyboard(mEtValue);
                    // Deactivated so it cannot be pressed again until an error handler or a text
                    // change re-activates it.
                    mActionbar.setOnActionBtnDeactivated();
                    // For example, "  NIC:@Abc123 " trims and lowercases to "nic:@abc123".
                    // Removing "nic:" gives "@abc123", and removing "@" gives "abc123". replace
                    // removes every occurrence, not just a leading one.
                    mIDToCheck = mEtValue.getText().toString().trim().toLowerCase(Locale.US);
                    mIDToCheck = mIDToCheck.replace("nic:", "");
                    mIDToCheck = mIDToCheck.replace("@", "");

                    CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                    // Lower-cased so it compares with the lower-cased input. idMitra is null when
                    // no email is stored, and equals(null) is simply false.
                    String myPIN =  CatfishService.getUserPIN().toLowerCase(Locale.US);
                    String idMitra = prefs.getString("email",null);
                    Log.d(TAG,"Check these: "+mIDToCheck + " "+myPIN+" "+idMitra);

                    boolean isMynd = false;
                    if(mIDToCheck.equals(myPIN) || mIDToCheck.equals(idMitra)){
                        isMynd = true;
                    }

                    // Clearing the text fires the TextWatcher with length 0, which keeps the add
                    // button deactivated.
                    if(isMynd){
                        AlbusUtils.setToastView(getActivity(), getResources().getString(R.string.add_my_self));
                        mLlProgress.setVisibility(View.GONE);
                        mShadow.setVisibility(View.GONE);
                        mEtValue.setText("");
                        getAllData();

                    }else {
                        // IDs go to the server upper-cased. The onError branch is treated as
                        // "already a friend": it shows that message and hides the overlay.
                        mBradera.userCheckIsFriend(mIDToCheck.toUpperCase(Locale.US), new Callback() {
                            @Override
                            public void onSuccess() {
                                    // Only a non-empty reply from checkUserIDPaytren leads to
                                    // addFriendByNic(). The success callback only logs; on error
                                    // the progress views are hidden and the button re-enabled.
                                    mBradera.checkUserIDPaytren(mIDToCheck.toUpperCase(Locale.US), new Callback.FetchStringObjectCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG, "onSuccess checkUserIDPaytren");
                                        }

                                        @Override
                                        public void onError() {
                                            Log.d(TAG, "onError checkUserIDPaytren");
                                            mLlProgress.setVisibility(View.GONE);
                                            mShadow.setVisibility(View.GONE);
                                            mActionbar.setOnActionBtnActivated();
                                        }

                                        @Override
                                        public void onData(String data) {
                                            Log.d(TAG, "onData checkUserIDPaytren:" + data);
                                            // A null reply is handled like an empty one and ends
                                            // with the "Not Paytren ID" toast.
                                            if (data != null && !data.equals("")) {
                                                addFriendByNic(mIDToCheck.toUpperCase(Locale.US));
                                            } else {
                                                mLlProgress.setVisibility(View.GONE);
                                                mShadow.setVisibility(View.GONE);
                                                AlbusUtils.setToastView(getActivity(), "Not Paytren ID");
                                            }
                                        }
                                    });
                            }

                            @Override
                            public void onError() {
                                Log.d(TAG, "userCheckIsFriend onError Nic: " + mIDToCheck.toUpperCase(Locale.US));
                                AlbusUtils.setToastView(getActivity(), getString(R.string.already_a_friend_dialog_title));
                                mLlProgress.setVisibility(View.GONE);
                                mShadow.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // Error connection
                    AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
                }
            }
        });

        mEtValue = (EditText) view.findViewById(R.id.et_value);
        // LengthFilter caps the input at 15 characters. Together with the 6-character threshold
        // below, the add button is active only for lengths 6 to 15.
        mEtValue.setFilters(new InputFilter[]{new AlbusUtils.AllLower(2), new InputFilter.LengthFilter(15)});
        mEtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. "abc12" (5 characters) keeps the button off, and "abc123"
                // (6) turns it on.
                if (mEtValue.getText().length() >= 6) {
                    mActionbar.setOnActionBtnActivated();
                } else {
                    mActionbar.setOnActionBtnDeactivated();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mIbClear.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inflated without a parent and added as a non-selectable header. It is added before
        // setListAdapter, which ListView requires before KitKat.
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_addfriend, null, false);
        if (Utils.hasKitKat()) {
            header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        LinearLayout llScanner = (LinearLayout) header.findViewById(R.id.ll_scan_qrcode);
        LinearLayout llSync = (LinearLayout) header.findViewById(R.id.ll_sync);
        LinearLayout llInvite = (LinearLayout) header.findViewById(R.id.ll_invite_more);
        LinearLayout llfacebook = (LinearLayout) header.findViewById(R.id.ll_facebook);
        mLlTitleList = (LinearLayout) header.findViewById(R.id.ll_header_list);

        llScanner.setOnClickListener(this);
        llSync.setOnClickListener(this);
        llInvite.setOnClickListener(this);
        llfacebook.setOnClickListener(this);

        // Both entries keep their click listeners but are hidden, so only scan and invite can be
        // reached from the header.
        llSync.setVisibility(View.GONE);
        llfacebook.setVisibility(View.GONE);

        getListView().addHeaderView(header, null, false);

        mAdapter = new AddNewFriendAdapter(getActivity(), mFriends);
        mAdapter.setUserPhotoLoader(mUserPhotoLoader);
        setListAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_clear:
                mEtValue.setText("");
                break;
            case R.id.ll_scan_qrcode: {
                Intent intent = new Intent(getActivity(), ScanQrCodeActivity.class);
                // Started with request code 19.
                startActivityForResult(intent, 19);
                break;
            }
            case R.id.ll_facebook: {
                Intent intent = new Intent(getActivity(), AddFacebookFriendsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ll_sync: {
                Intent intent = new Intent(getActivity(), SyncContactActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ll_invite_more: {
                Intent tellIntent = new Intent(Intent.ACTION_SEND);
                tellIntent.setType("text/plain");

                // The shared ID defaults to the user's PIN and is replaced by the stored
                // nic_username when that preference is non-empty.
                String id = CatfishService.getUserPIN();
                CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                if(prefs != null) {
                    String nic_name = prefs.getString("nic_username","");
                    if(!nic_name.isEmpty()){
                        id = nic_name;
                    }
                }
                // The message is the tell_friend string, a newline, and a profile address ending
                // in the chosen ID.
                String tell = getString(com.bradera.R.string.tell_friend) + "\nuser.messenger.example/" + id;
                tellIntent.putExtra(Intent.EXTRA_TEXT, tell);
                startActivity(Intent.createChooser(tellIntent, getString(com.bradera.R.string.share_using)));
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with start() in onResume, so the client is restarted on every return to the
        // foreground.
        mBradera.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBradera.start();
        // Reloads only if the client is already running. On a first resume the list loads later
        // through onBraderaStarted.
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBradera.destroy();
    }

    /**
     * This refreshes only if the client is already running. Otherwise onBraderaStarted() loads the
     * data once the client is ready.
     */
    public void updateData() {
        if (mBradera.isBraderaStarted()) {
            getAllData();
        }
    }

    public void getAllData() {
        // Each call creates a new callback holding a weak reference to this fragment.
        mBradera.userFetchPendingRequest(new FetchPendingFriendCb(this));
    }

    @Override
    public void onBraderaStarted() {
        getAllData();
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
        // The host activity must be a BaseThemeActivity, or this cast throws.
        BaseThemeActivity activity = (BaseThemeActivity) getActivity();
        activity.applyEditText(mEtValue);
    }

    public static class FetchPendingFriendCb
            implements Callback.UserFetchPendingRequestCallback {
        // Use a weak ref to prevent potential memory leak and crash if the
        // fragment is destroyed.
        private WeakReference<ListFragment> mThisFragmentRef;

        public FetchPendingFriendCb(ListFragment fragment) {
            mThisFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess() {
            // Don't do anything here.
        }

        @Override
        public void onError() {
            // Nothing to do.
        }

        @Override
        public void onData(List<User> users) {
            // The constructor takes any ListFragment, but this cast requires an
            // AddNewFriendFragment.
            AddNewFriendFragment fragment = (AddNewFriendFragment) mThisFragmentRef.get();
            if (fragment == null) {
                Log.d(TAG, "FetchPendingFriendCb weak Ref is null");
                return;
            }
            // The list is cleared first, so an empty reply empties the shown list. The header
            // title is shown only when requests exist, and the adapter is notified in both
            // branches.
            fragment.mFriends.clear();
            if (users.size() > 0) {
                fragment.mLlTitleList.setVisibility(View.VISIBLE);
                fragment.mFriends.addAll(users);
                fragment.mAdapter.notifyDataSetChanged();
            } else {
                fragment.mLlTitleList.setVisibility(View.GONE);
                fragment.mAdapter.notifyDataSetChanged();
            }
        }
    }


}
