/*
 * Resolves an id or nic name into a user profile and shows it in a dialog, offering either chat
 * and profile buttons or an add-friend button. newInstance stores the arguments. onCreate compares
 * the id with the signed-in user's PIN and nic name, and on a match it opens ProfileActivity
 * instead of showing the dialog. Otherwise onResume starts mBradera, and checkProfile runs once it
 * has started: checkUserIDType turns the id into a resolved value, and fetchNicProfile loads that
 * profile. The fetch callbacks fill mUser, set mIsFriend and call refreshView, and dismissing the
 * dialog finishes and destroys mBradera.
 */
package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomImageView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

/**
 * Dialog that resolves an id or nic name to a user and shows friend actions (chat, profile) or an
 * add-friend option. It implements IBradera so the connection can call back once it has started.
 */
public class NicProfileDialog extends DialogFragment implements IBradera {

    private final static String TAG = NicProfileDialog.class.getSimpleName();

    /**
     * Shared by all instances and used only to post the self-profile redirect, so that the
     * redirect runs after onCreate has returned rather than inside it.
     */
    private static Handler handler = new Handler();

    private Context mContext = null;
    private View mView = null;

    /**
     * mId starts as the uppercased id from the arguments and is replaced by the value
     * checkUserIDType returns. The chat, profile, add-friend and photo lookups all read whatever
     * value it holds at that moment.
     */
    private String mName = null, mId = null;
    private int mDialogId = -1;

    /**
     * Null until a fetch callback delivers a profile. The profile button does nothing while it is
     * null, and refreshView must not run before it is set.
     */
    private User mUser = null;

    private TextView tvName = null, tvUserName = null;
    private ProgressBar pbProfPict = null;
    private Button btnAdd = null;
    /**
     * Built in onCreateView but attached to btnAdd only by refreshView, so the button acts as a
     * plain dismiss until a profile has loaded.
     */
    private OnClickListener AddClickListener = null;

    /**
     * mFromOutside makes onDismiss finish the host activity as well, and mIsFriend selects which
     * button row refreshView shows.
     */
    private boolean mFromOutside = false, mIsFriend = false;

    private TextView tvAlert = null;
    private CustomImageView civImg = null;

    /**
     * Created in onCreate with this fragment as its listener, started in onResume, and finished
     * and destroyed in onDismiss.
     */
    private Bradera mBradera = null;

    /**
     * Set when the id belongs to the signed-in user. checkProfile then does nothing, so no lookup
     * runs in that case.
     */
    private boolean mIsMe = false;

    private RelativeLayout rlAddFriend = null, rlFriend = null, rlContent = null;
    private LinearLayout llLoading = null;

    /**
     * Every instance must be built through this factory. mName, mId and mFromOutside are set here
     * and read back from getArguments() when the system recreates the fragment. The "id" key must
     * be present, because it is uppercased at once.
     */
    public static NicProfileDialog newInstance(Bundle data){
        NicProfileDialog dialog = new NicProfileDialog();
        dialog.setArguments(data);
        dialog.mName = data.getString("name");
        // Uppercasing here gives one stored form, for example "ab12" becomes "AB12". onCreate
        // lowercases it again only for the self check.
        dialog.mId = data.getString("id").toUpperCase(Locale.US);
        dialog.mFromOutside = data.getBoolean("is_outside", false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores the fields when the system has recreated the fragment through the no-argument
        // constructor. In that case newInstance did not run, so mId is still null.
        if (mId == null && args != null) {
            mName = args.getString("name");
            mId = args.getString("id").toUpperCase(Locale.US);
            mFromOutside = args.getBoolean("is_outside", false);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        // Creating mBradera here ensures it exists before onResume starts it and before onDismiss
        // tears it down.
        mBradera = new Bradera(getActivity(), this);
        mContext = getActivity();

        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        String myPIN = CatfishService.getUserPIN().toLowerCase(Locale.US);
        String myNicName = prefs.getString("nic_username", "").
                toLowerCase(Locale.US);
        final String idToCheck = mId.trim().toLowerCase(Locale.US);
        boolean isMe = false;

        Log.d(TAG, "Check these: "+idToCheck+" "+myPIN+" "+myNicName);

        // The id matches if it equals either the PIN or the nic name, ignoring case and
        // surrounding spaces. For example, mId "AB12" becomes "ab12", which equals a PIN of "Ab12"
        // once that is lowercased too.
        if (idToCheck.equals(myPIN) || idToCheck.equals(myNicName)) isMe = true;

        if (isMe){
            mIsMe = true;
            // Posted rather than run inline, so the dismiss and the activity start happen after
            // onCreate completes. The user's own profile then opens in ProfileActivity instead of
            // this dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NicProfileDialog.this.dismiss();
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public void setContext(Context context){
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the connection is already started, the check runs now. Otherwise it runs from
        // onBraderaStarted.
        mBradera.start();
        if (mBradera.isBraderaStarted()) checkProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_nic_profile, container, false);
        // setLayoutDirection exists from API 17 onward. KitKat and later follow the locale, API 17
        // and 18 are forced left-to-right, and older versions skip the call.
        if (Utils.hasKitKat()) {
            mView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            mView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        rlContent = (RelativeLayout) mView.findViewById(R.id.rl_content);
        llLoading = (LinearLayout) mView.findViewById(R.id.ll_loading);

        pbProfPict = (ProgressBar) mView.findViewById(R.id.pb_prof_pict);
        tvName = (TextView) mView.findViewById(R.id.tv_name);
        civImg = (CustomImageView) mView.findViewById(R.id.civ_img);

        tvAlert = (TextView) mView.findViewById(R.id.tv_notif);
        tvUserName = (TextView) mView.findViewById(R.id.tv_username);

        Button btnConditional = (Button) mView.findViewById(R.id.btn_conditional);
        Button negative = (Button) mView.findViewById(R.id.btn_negative);
        btnAdd = (Button) mView.findViewById(R.id.btn_positive);

        // Sets the initial loading state: only btnAdd is visible and it dismisses the dialog. The
        // name, username and alert stay hidden until refreshView reveals them.
        btnAdd.setText("cancel");
        btnConditional.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        btnAdd.setVisibility(View.VISIBLE);
        tvAlert.setVisibility(View.GONE);
        tvUserName.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);

        rlAddFriend = (RelativeLayout) mView.findViewById(R.id.rl_add_friend);
        rlFriend = (RelativeLayout) mView.findViewById(R.id.rl_friend);

        tvName.setText(mName);
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NicProfileDialog.this.dismiss();
            }
        });

        // Sends a friend request for the current mId. The dialog closes on either outcome, and
        // only success shows the pending-friend toast.
        AddClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                mBradera.userRequestAddFriend(mId, new Callback() {
                    @Override
                    public void onSuccess() {
                        AlbusUtils.setToastView(getActivity(),
                                getString(R.string.df_pending_friend));
                        NicProfileDialog.this.dismiss();
                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "Error add friend");
                        NicProfileDialog.this.dismiss();
                    }
                });
            }
        };

        Button btnChat = (Button) mView.findViewById(R.id.btn_chat);
        Button btnProfile = (Button) mView.findViewById(R.id.btn_profile);

        btnChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a conversation with the resolved id and display name. The extras mark it
                // as a non-official chat on page 1 with one unread message.
                Intent intent = new Intent(getActivity(), ChatGroupConvActivity.class);
                intent.putExtra("isofficial", false);
                intent.putExtra("unread_count", 1);
                intent.putExtra("friendid", mId);
                intent.putExtra("name", mName);
                intent.putExtra("page", 1);
                getActivity().startActivity(intent);
            }
        });

        btnProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until a profile has loaded, because the status sequence and like values
                // come from mUser.
                if (mUser != null) {
                    Intent intent = new Intent(mContext, ProfileFriendActivity.class);
                    intent.putExtra("id", mId);
                    intent.putExtra("name", mName);
                    intent.putExtra("status_seq", mUser.getStatusSequence());
                    intent.putExtra("status_like", mUser.getStatusLike());
                    intent.putExtra("me_like_status", mUser.isMeLikeThisStatus());
                    getActivity().startActivity(intent);
                }
            }
        });

        return mView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases mBradera on every dismissal, including the not-found, error and self-profile
        // paths.
        mBradera.finish();
        mBradera.destroy();
        // Set from the "is_outside" argument, and closes the host activity along with the dialog.
        if (mFromOutside) getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        // Returns false for every signal, so none is handled here.
        return false;
    }

    @Override
    public void onBraderaStarted() {
        // Runs the profile check when mBradera finishes starting after onResume. onResume covers
        // the case where it had already started.
        checkProfile();
    }

    @Override
    public void onBraderaStopped() {}

    @Override
    public void onRegisterProgress() {}

    private void fetchNicProfile(final String nic){
        // The nic value is uppercased here, as it is in checkProfile, so this lookup always uses
        // the uppercase form.
        mBradera.userFetchNicProfile(nic.toUpperCase(Locale.US), new Callback.NicProfileCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            // Friend result: mIsFriend makes refreshView show the chat and profile row, and then
            // the stored friend photo for mId is shown.
            @Override
            public void onDataFriend(User friend) {
                Log.d(TAG, "onDataFriend:" + friend.getName());
                mUser = friend;
                mIsFriend = true;
                refreshView();
                civImg.setImageBitmap(CatfishPhotoStorage.getFriendProfilePhotoBitmap(getActivity(),
                        mId));
            }

            // Not-friend result: refreshView shows the add button and the alert. Unlike the other
            // data callbacks, this one sets no photo and leaves that to onPictureSuccess.
            @Override
            public void onDataNotFriend(User user) {
                Log.d(TAG, "onDataNotFriend:" + user.getName());
                mUser = user;
                mIsFriend = false;
                Log.d(TAG, "Username " + mUser.getNicName());
                refreshView();
            }

            @Override
            public void onPictureSuccess() {
                Log.d(TAG, "onPictureSuccess:" + nic);
                civImg.setImageBitmap(CatfishPhotoStorage.getFriendProfilePhotoBitmap(getActivity(),
                        mId));
            }

            // Cached not-friend result: shows the same view as onDataNotFriend, but loads the
            // photo from storage straight away.
            @Override
            public void onDataNotFriendCache(User user) {
                Log.d(TAG, "onDataNotFriendCache:" + user.getName());
                mUser = user;
                mIsFriend = false;
                refreshView();
                civImg.setImageBitmap(CatfishPhotoStorage.getFriendProfilePhotoBitmap(getActivity(),
                        mId));
            }

            // No profile exists for this nic, so the user sees a not-exist toast and the dialog
            // closes, which also releases mBradera.
            @Override
            public void onNicProfileNotfound() {
                Log.d(TAG, "onNicProfileNotfound:" + nic);
                AlbusUtils.setToastView(getActivity(),
                        getString(R.string.user_not_exist));
                dismiss();
            }
        });
    }

    /**
     * Skipped for the user's own id, which onCreate has already redirected. onData passes the
     * resolved value to fetchNicProfile, and onError shows the not-exist toast and dismisses the
     * dialog.
     */
    private void checkProfile(){
        if (!mIsMe) {
            Log.d(TAG, "checkProfile:" + mId);
            mBradera.checkUserIDType(mId.toUpperCase(Locale.US),
                    new Callback.FetchStringObjectCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess checkUserIDType");
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "onError checkUserIDType");
                            AlbusUtils.setToastView(getActivity(),
                                    getString(R.string.user_not_exist));
                            dismiss();
                        }

                        @Override
                        public void onData(String data) {
                            Log.d(TAG, "onData checkUserIDType:" + data);
                            fetchNicProfile(data);
                            // From here on, later actions and photo lookups use the resolved value
                            // instead of the typed id.
                            mId = data;
                        }
                    });
        }
    }

    /**
     * Switches the dialog from the loading state to the content state. It requires mUser and the
     * views from onCreateView, and it relabels btnAdd and retargets it from dismiss to
     * AddClickListener.
     */
    private void refreshView(){
        mName = mUser.getName();
        tvName.setText(mName);

        pbProfPict.setVisibility(View.GONE);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setText("Add");
        btnAdd.setOnClickListener(AddClickListener);
        tvUserName.setText(mUser.getNicName());
        tvUserName.setVisibility(View.VISIBLE);
        tvName.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        rlContent.setVisibility(View.VISIBLE);

        // Friends get the chat and profile row, and everyone else gets the add-friend row plus the
        // alert text.
        if (mIsFriend) {
            rlFriend.setVisibility(View.VISIBLE);
            rlAddFriend.setVisibility(View.GONE);
            tvAlert.setVisibility(View.GONE);
        } else {
            rlFriend.setVisibility(View.GONE);
            rlAddFriend.setVisibility(View.VISIBLE);
            tvAlert.setVisibility(View.VISIBLE);
        }
    }
}
