/*
 * Shows the user's groups in a searchable multi-select list and sends shared content (a file,
 * several files, text, a QR image or a Fizzlink) to the groups the user picks. onCreate reads a
 * page and an identity value from the hosting CustomActionBarPageActivity. The identity decides
 * which send routine the action-bar button runs, and newInstance supplies the URIs, MIME type and
 * text those routines send. mBradera is started in onResume, and onBraderaStarted fetches groups
 * through FetchGroupsCb. That callback fills mGroups and the mGroupsSearchHelper copy the search
 * filter restores from. The adapter's selection arrives through activateBtnFunction into
 * mSelectedGroup, the list every send routine iterates.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.adapter.SelectGroupsAdapter;
import com.dornebex.media.GroupPhotoLoader;
import com.dornebex.media.ImageCache;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IBradera because mBradera is constructed with this fragment, and the hook methods
 * near the end (onBraderaStarted and others) react to its lifecycle.
 */
public class SelectGroupsFragment extends ListFragment implements IBradera {
    private static final String TAG = SelectGroupsFragment.class.getSimpleName();

    private CustomActionbarView mActionbar = null;
    private EditText mEtSearch = null;
    private ImageButton mIbClear = null;
    private RelativeLayout mRlDfView = null;
    private TextView mTvTitle;
    private TextView mTvSumGroup;

    // active button select all
    private ImageButton mIbSelectAll = null;

    /**
     * Created in onCreate, started in onResume, finished in onStop and destroyed in onDestroy;
     * every group fetch and send goes through it.
     */
    private Bradera mBradera = null;

    /**
     * Built in onActivityCreated around the same mGroups list object, so the filter and fetch code
     * mutate mGroups in place and then call notifyDataSetChanged instead of assigning a new list.
     */
    private SelectGroupsAdapter mAdapter = null;

    // list Groups
    private List<Group> mGroups = null;
    /**
     * Unfiltered copy of the last non-empty fetch result; limitListView refills mGroups from it
     * when text is deleted, so a shorter query can match groups an earlier, longer query had
     * removed.
     */
    private List<Group> mGroupsSearchHelper = null;

    /**
     * Copy of the adapter's current selection, replaced wholesale by activateBtnFunction; the send
     * routines read it and never change it.
     */
    private List<Group> mSelectedGroup = null;
    private GroupPhotoLoader mGroupPhotoLoader = null;

    /**
     * Toggled by the select-all menu press: true means the next press calls removeAllSelected,
     * false means it calls setAllSelected.
     */
    private boolean mIsSelected = false;
    /**
     * Both stay -1 until onCreate reads them from the host activity, so onCreateView must run
     * after onCreate, as the fragment lifecycle guarantees.
     */
    private int mPage = -1;
    private int mIdentity = -1;


	/* variabel helper share via external apps */
    private Uri mUri = null;
    /**
     * mUri and mListUri are filled from the same "data" key, so whichever form the caller stored
     * is picked up; Bundle's typed getters yield null when the stored value has the other type.
     */
    private List<Uri> mListUri = null;
    private String mType = null;
    private String mSharedText = null;

	/* flag check video file before send */
    public static final int SHARE_VIA_FILE_SIZE_EXCEED = 1;
    /**
     * Values 1 to 4 are the non-zero results of videoPropertyCheckBeforeSend, where 0 means none
     * of the conditions were met.
     */
    public static final int SHARE_VIA_DURATION_EXCEED = 2;
    public static final int SHARE_VIA_FILE_NOT_FOUND = 3;
    public static final int SHARE_VIA_FIZZLINK_SIZE_EXCEED = 4;

    /**
     * The values are written straight into fields rather than stored as fragment arguments; the
     * "data" key is read both as a single Parcelable and as a list.
     */
    public static SelectGroupsFragment newInstance(Bundle data) {
        SelectGroupsFragment selectGroup = new SelectGroupsFragment();
        selectGroup.mUri = data.getParcelable("data");
        selectGroup.mListUri = data.getParcelableArrayList("data");
        selectGroup.mType = data.getString("type");
        selectGroup.mSharedText = data.getString("text");

        return selectGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize bradera
        mBradera = new Bradera(getActivity(), this);

        // get page number
        mPage = ((CustomActionBarPageActivity) getActivity()).getPage();
        // The cast requires the host activity to be a CustomActionBarPageActivity; any other host
        // fails here with ClassCastException.
        mIdentity = ((CustomActionBarPageActivity) getActivity()).getIdentity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_friends, container, false);
        // KitKat and later follow the locale's direction; Jelly Bean MR1 up to KitKat forces
        // left-to-right; older versions lack setLayoutDirection and are left alone.
        if (Utils.hasKitKat()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        mIbClear = (ImageButton) v.findViewById(R.id.ib_clear);
        mEtSearch = (EditText) v.findViewById(R.id.et_search);
        mRlDfView = (RelativeLayout) v.findViewById(R.id.rl_df_content);

        mActionbar = (CustomActionbarView) v.findViewById(R.id.custom_actionbar);
        mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
            @Override
            public void onBtnCloseClicked() {
                getActivity().finish();
            }

            @Override
            public void onBtnActionActiveClicked() {
                // Identity values not listed here make the action button do nothing.
                switch (mIdentity) {
                    case 42:
                        shareQRToPools();
                        break;

                    case 49:
                        shareFizzlinkToGroup();
                        break;

                    case 56:
                        sendViaExternalAppsToGroup();
                        break;

                    case 58:
                        sendMultipleViaExternalAppsToGroups();
                        break;
                }
            }
        });

        mActionbar.setOnActionbarMenuButtonClickListener(new CustomActionbarView.OnActionbarMenuButtonClicked() {
            @Override
            public void onBtnSelectAllClicked() {
                // The adapter is created only in onActivityCreated, so this handler relies on that
                // having run, which the lifecycle ensures before the user can tap.
                if (mIsSelected) {
                    mAdapter.removeAllSelected();
                    mIsSelected = false;
                } else {
                    mAdapter.setAllSelected();
                    mIsSelected = true;
                }
            }

            @Override
            public void onBtnCategoryClicked() {
            }
        });

        mIbSelectAll = (ImageButton) mActionbar.findViewById(R.id.ib_select);
        // The send-style button is used when the page is 41 or the identity is 56 or 58; other
        // screens keep the action bar's default button.
        if (mPage == 41) {
            mActionbar.setButtonSend();
        }

        if (mIdentity == 56) {
            mActionbar.setButtonSend();
        }

        if (mIdentity == 58) {
            mActionbar.setButtonSend();
        }

        Log.d(TAG, "Please DISABLE select All button, It's HURTS");
        // Select-all is switched off, which is why activeSelectAllButton is empty and the toggle
        // above is normally unreachable.
        mActionbar.setSelectAllButton(false);

        mEtSearch.requestFocus();

        mIbClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the TextWatcher with an empty string, so limitListView
                // takes its getAllData branch and refetches the full list.
                mEtSearch.setText("");
                mEtSearch.clearFocus();
            }
        });

        // The three lists are created here, before onActivityCreated hands mGroups to the adapter
        // and before any fetch callback can fill them.
        mGroups = new ArrayList<>();
        mGroupsSearchHelper = new ArrayList<>();
        mSelectedGroup = new ArrayList<>();

        mEtSearch.requestFocus();
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String container = mEtSearch.getText().toString();
                // Deletions are detected from the watcher counts, for example typing "b" after "a"
                // gives before=0, count=1 so false, while deleting one character gives before=1,
                // count=0 so true.
                boolean backSpacePressed = (count == 0) || (before > 0);
                // The whole field text is passed, not the changed span, so each call filters on
                // the complete query.
                limitListView(container, backSpacePressed);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A null event comes from a soft-keyboard action; a hardware key counts only on
                // key-down with Done or Enter and no Shift, and then focus is cleared and the
                // event consumed.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event == null || actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (event == null || !event.isShiftPressed()) {
                            // the user is done typing.
                            mEtSearch.clearFocus();

                            handled = true; // consume.
                        }
                    }
                }
                return handled;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize GroupPhotoLoader
        mGroupPhotoLoader = new GroupPhotoLoader(getActivity());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
        // The in-memory photo cache gets one eighth of the memory limit, and with the disk cache
        // off, photos are reloaded after the cache is evicted.
        cacheParams.memCacheSize = Utils.getMaxMemory() / 8; // 1/8th of total memory
        cacheParams.diskCacheEnabled = false;
        mGroupPhotoLoader.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));

        // Multiple choice mode lets several rows be checked at once, matching the list of selected
        // groups.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // set header list view
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_list, null, false);
        if (Utils.hasKitKat()) {
            header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        View devide = header.findViewById(R.id.view_devide);
        mTvSumGroup = (TextView) header.findViewById(R.id.tv_sum);
        mTvTitle = (TextView) header.findViewById(R.id.tv_title);
        mTvSumGroup.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        devide.setVisibility(View.GONE);
        // The header is added before setListAdapter, as older ListView versions require, and
        // passing false makes it unselectable so it never enters the selection.
        getListView().addHeaderView(header, null, false);

        mAdapter = new SelectGroupsAdapter(getActivity(), mGroups, mGroupPhotoLoader);
        setListAdapter(mAdapter);
    }

    /**
     * Sends to every selected group by ID: a non-empty "slinkuri" extra chooses
     * shareFizzlinkToGroup, otherwise a non-empty EXTRA_TEXT chooses
     * shareAndSaveFizzlinkToDBGroup, otherwise only a failure toast is shown. In every case the
     * activity sets RESULT_OK and finishes right after starting the call, without waiting for the
     * callback.
     */
    private void shareFizzlinkToGroup() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            ArrayList<String> groupids = new ArrayList<>();
            for (Group group : mSelectedGroup) {
                groupids.add(group.getGroupID());
            }

            String msg = intent.getStringExtra(Intent.EXTRA_TEXT);

            intent.getBooleanExtra("slink", false);
            String slinkuri = intent.getStringExtra("slinkuri");

            if (slinkuri != null && !slinkuri.isEmpty()) {
                Log.d(TAG, "slinkuri: [" + slinkuri + "]");

                // msg is passed in this branch too; slinkuri itself only decides the branch and is
                // logged.
                mBradera.shareFizzlinkToGroup(groupids, msg, new Callback() {

                    @Override
                    public void onSuccess() {
                        AlbusUtils.setToastView(getActivity(), "Success Share Fizzlink");
                    }

                    @Override
                    public void onError() {
                        AlbusUtils.setToastView(getActivity(), "Fail Share Fizzlink");
                    }

                });

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                if (msg != null && !msg.isEmpty()) {
                    Log.d(TAG, "msg: [" + msg + "]");

                    mBradera.shareAndSaveFizzlinkToDBGroup(groupids, msg, getActivity(), new Callback() {

                        @Override
                        public void onSuccess() {
                            AlbusUtils.setToastView(getActivity(), "Success Share and Save Fizzlink");
                        }

                        @Override
                        public void onError() {
                            AlbusUtils.setToastView(getActivity(), "Fail to Share and Save Fizzlink");
                        }

                    });

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    AlbusUtils.setToastView(getActivity(), "Fail Share Fizzlink");

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * A URI share resolves the file path, picks an upload type from the MIME prefix and sends the
     * file to each selected group. It navigates only after every group has reported success, into
     * that group's chat when there was one recipient, otherwise to the main screen. A text-only
     * share sends to each group and navigates at once; with neither URI nor text the activity just
     * finishes.
     */
    private void sendViaExternalAppsToGroup() {
        boolean isMessageSendFromIntent = false;

        if (mUri != null) {
            Message message = new Message();

            int data;
            // The type comes from the MIME prefix; only the FILE case also sets attachment type 1
            // on the message.
            if (mType.startsWith("video/")) {
                data = PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal();
            } else if (mType.startsWith("music/") || mType.startsWith("audio/")) {
                data = PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal();
            } else {
                data = PoolDataUploadExecutor.PoolDataType.FILE.ordinal();
                message.setAttacType(1);
            }

            /* pathFile of video or attachment file */
            String pathFile = MediaFilePath.getPath(getActivity(), mUri);

            File f = new File(pathFile);
            // The file must exist and must not resolve into this app's private data directory;
            // otherwise an error toast is shown and the activity finishes without sending
            // anything.
            if (f.exists() && !isInAppDataDir(pathFile)) {
                if (mSelectedGroup.size() == 1) {
                    isMessageSendFromIntent = true;
                }

                Log.d(TAG, "sendViaExternalAppsToGroup: pathFile: " + pathFile + " " + isMessageSendFromIntent + " " + mSelectedGroup.size());

                // The counter is reset before the loop so the success callbacks can count up to
                // mSelectedGroup.size(). For example, with three groups the third onSuccess brings
                // it to 3 and triggers navigation.
                mCountHelper = 0;
                for (Group group : mSelectedGroup) {
                    // Copied into a final local so the anonymous callback can read it; it is true
                    // only for exactly one selected group.
                    final boolean isSingleRecipient = isMessageSendFromIntent;
                    mBradera.groupSendAttachedMessage(group, message, pathFile, data, new Callback() {

                        @Override
                        public void onSuccess() {
                            // Each group that received the file has its discussion marked read
                            // before it is counted.
                            mBradera.groupSetDiscussAsRead(group.getGroupID(), null);

                            mCountHelper += 1;

                            if (mCountHelper == mSelectedGroup.size()) {
                                // close select My Group, start chat group activity
                                if (isSingleRecipient) {
                                    Log.d(TAG, "Start GroupChatActivity at:" + mCountHelper);
                                    ((CustomActionBarPageActivity) getActivity()).startChatGroupActivity(2, null, group);
                                } else {
                                    Log.d(TAG, "Start MainActivity at:" + mCountHelper);
                                    ((CustomActionBarPageActivity) getActivity()).startMainActivity(2);
                                }

                                Log.d(TAG, "onSuccess Send Attached GroupMessage");
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "Error Send Attached GroupMessage");
                            getActivity().finish();
                        }
                    });
                }
            } else {
                /* file not found */
                Log.e(TAG, "Operation not supported");
                AlbusUtils.setToastView(getActivity(), getString(R.string.error_generic));
                getActivity().finish();
            }
        } else {
            if (mSharedText != null) {
                Message message = new Message();
                message.setText(mSharedText);

                // The text goes to each group, and navigation below runs straight after the calls
                // start, not after their callbacks.
                for (Group group : mSelectedGroup) {
                    mBradera.groupSendMessage(group, message, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "Error Send Attached GroupMessage");
                        }
                    });
                }

                ((CustomActionBarPageActivity) getActivity()).startMainActivity(2);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * send multiple data via external apps
     */
    public void sendMultipleViaExternalAppsToGroups() {
        Message message = new Message();
        Log.d(TAG, "SharedText: " + mSharedText);
        if (mListUri != null) {
            for (Uri uri : mListUri) {
                Log.d(TAG, "~~~ URI ~~~ " + uri);
            }
        }

        // With a URI list, every file is sent to every group, so three files and two groups make
        // six groupSendAttachedMessage calls, all with the same Message object. Afterwards it
        // moves to the main screen and finishes without waiting for the callbacks.
        if (mListUri != null) {

            int data;
            // The type is chosen once from the shared MIME type and applied to every URI in the
            // list.
            if (mType.startsWith("video/")) {
                data = PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal();
            } else {
                data = PoolDataUploadExecutor.PoolDataType.FILE.ordinal();
                message.setAttacType(1);
            }

            for (Uri uri : mListUri) {
                String pathFile = MediaFilePath.getPath(getActivity(), uri);
                // URIs that resolve inside the app's data directory are skipped one by one, and
                // the remaining URIs are still sent.
                if (isInAppDataDir(pathFile)) {
                    Log.e(TAG, "Operation not supported: " + uri);
                    continue;
                }
                // Both branches make the same call with the same arguments; they differ only in
                // their log text.
                if (mType.startsWith("video/")) {
                    for (int i = 0; i < mSelectedGroup.size(); i++) {
                        Log.d(TAG, "~~~~groups~~~~" + mSelectedGroup.get(i));
                        mBradera.groupSendAttachedMessage(
                                mSelectedGroup.get(i), message, pathFile, data, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "onSuccess Send Multi Attached GroupMessage Video");
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d(TAG, "onError Send Multi Attached GroupMessage Video");
                                    }

                                });
                    }
                } else {
                    for (int i = 0; i < mSelectedGroup.size(); i++) {
                        Log.d(TAG, "~~~~groups~~~~" + mSelectedGroup.get(i));
                        mBradera.groupSendAttachedMessage(
                                mSelectedGroup.get(i), message, pathFile, data, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "onSuccess Send Multi Attached GroupMessage Photo");
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d(TAG, "onSuccess Send Multi Attached GroupMessage Photo");
                                    }

                                });
                    }
                }
            }

            ((CustomActionBarPageActivity) getActivity()).startMainActivity(2);
            getActivity().finish();
        } else {
            if (mSharedText != null) {
                Message messages = new Message();
                messages.setText(mSharedText);

                // Each callback finishes the activity, so the first send to report back, success
                // or failure, closes the screen.
                for (Group group : mSelectedGroup) {
                    mBradera.groupSendMessage(
                            group, messages, new Callback() {

                                @Override
                                public void onSuccess() {
                                    getActivity().finish();
                                }

                                @Override
                                public void onError() {
                                    Log.d(TAG, "Error Send Attached GroupMessage");
                                    getActivity().finish();
                                }
                            });
                }
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * check whether a file lies inside this app's private data directory
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * check duration and size of a video file before sending
     *
     * @return one of the SHARE_VIA_* flags, 0 if the video can be sent
     */
    private int videoPropertyCheckBeforeSend(String pathFile,
                                             Uri uri, Message message, int data) {
        int videoState = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(pathFile);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // Android reports METADATA_KEY_DURATION in milliseconds as a string, so dividing by 1000
        // gives whole seconds; for example "125400" becomes 125, which is over 120.
        if ((Integer.parseInt(time) / 1000) > 120) {
            if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
                videoState = SHARE_VIA_FIZZLINK_SIZE_EXCEED;
            } else if (!AlbusUtils.fileSizeExceedCheck(pathFile, 153600L)) {
                videoState = SHARE_VIA_FILE_SIZE_EXCEED;
            } else {
                videoState = SHARE_VIA_DURATION_EXCEED;
            }
        } else {
            if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
                videoState = SHARE_VIA_FIZZLINK_SIZE_EXCEED;
            } else if (!AlbusUtils.fileSizeExceedCheck(pathFile, 153600L)) {
                videoState = SHARE_VIA_FILE_SIZE_EXCEED;
            } else {
                File f = new File(pathFile);
                if (!f.exists()) {
                    AlbusUtils.setToastView(getActivity(), uri + " " + "not found");
                    videoState = SHARE_VIA_FILE_NOT_FOUND;
                }
            }
        }
        Log.d(TAG, "~~~ Video State ~~~ " + videoState);

        return videoState;
    }

    /**
     * activate button function, selected item
     */
    public void activateBtnFunction(List<Group> listGroup) {
        mSelectedGroup.clear();
        if (listGroup == null || listGroup.size() <= 0) {
            mActionbar.setOnActionBtnDeactivated();
            mActionbar.setTitle("");
        } else {
            mActionbar.setOnActionBtnActivated();
            mActionbar.setTitle(listGroup.size() + "");
            mSelectedGroup.addAll(listGroup);
        }
    }

    /**
     * set select all groups
     */
    public void setSelectAll() {
        // Setting false means a following select-all press would call setAllSelected; the title
        // shows the size of mSelectedGroup as last set by activateBtnFunction.
        mIsSelected = false;
        mActionbar.setTitle(mSelectedGroup.size() + "");
    }

    /**
     * set unselect all groups
     */
    public void setUnselectAll() {
        mIsSelected = true;
        mActionbar.setTitle("");
    }

    public void setUnselect() {
        mIsSelected = true;
    }

    public void setSelect() {
        mIsSelected = false;
    }

    /**
     * set DF view, show or not show
     *
     * @param isShow true to show the view
     */
    public void setDfView(boolean isShow) {
        // mRlDfView is the placeholder shown when no groups are listed; FetchGroupsCb.onData
        // switches it according to whether mGroups ended up empty.
        if (isShow) {
            mRlDfView.setVisibility(View.VISIBLE);
        } else {
            mRlDfView.setVisibility(View.GONE);
        }
    }

    // counts successful sends to selected groups
    private int mCountHelper = 0;

    /**
     * share QR Code to All Pools in List
     */
    private void shareQRToPools() {
        // The image path comes from the activity's "path" extra and is sent as an IMAGE attachment
        // with an empty-text message to each selected group. Each callback finishes the activity,
        // so the first reply ends the screen while later sends may still be running.
        String path = getActivity().getIntent().getStringExtra("path");
        Message message = new Message("");

        for (final Group group : mSelectedGroup) {
            mBradera.groupSendAttachedMessage(
                    group, message, path, PoolDataUploadExecutor.PoolDataType.IMAGE.ordinal(), new Callback() {

                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Success Send Attached GroupMessage:" + path);
                            AlbusUtils.setToastView(getActivity(), getString(R.string.share_qrcode_success));
                            getActivity().finish();
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "Error Send Attached GroupMessage");
                            getActivity().finish();
                        }

                    });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mBradera.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, groups arrive through onBraderaStarted. When mBradera already
        // reports started, the list is refiltered with the current text instead, and because
        // backSpacePressed is false that filter narrows mGroups as it stands.
        mBradera.start();

        if (mBradera.isBraderaStarted()) {
            String container = mEtSearch.getText().toString();
            boolean backSpacePressed = false;
            limitListView(container, backSpacePressed);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBradera.destroy();
    }

    /**
     * set limit item in list view
     *
     * @param limit search text
     */
    public void limitListView(String limit, boolean backSpacePressed) {
        // A non-empty query filters by case-insensitive substring on the group name, so "Ab"
        // matches "my abacus". Groups that are null or have a null or empty name never match.
        if (limit.length() > 0) {
            // Typing more only narrows the list already shown; after a deletion the full copy is
            // restored first, so a shorter query can bring back groups the longer one had removed.
            if (backSpacePressed) {
                mGroups.clear();
                mGroups.addAll(mGroupsSearchHelper);
            }

            List<Group> groupLimit = new ArrayList<>();
            for (Group group : mGroups) {
                if (group != null) {
                    String groupname = group.getName();
                    if (groupname != null && !groupname.isEmpty()) {
                        if (groupname.toLowerCase().contains(limit.toLowerCase())) {
                            groupLimit.add(group);
                        }
                    }
                }
            }

            mGroups.clear();
            mGroups.addAll(groupLimit);
            // Filtered rows are re-marked from mSelectedGroup so selections made before filtering
            // stay checked after the list is rebuilt.
            checkSelectedGroup();
            activeSelectAllButton();
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty query refetches from the server rather than copying mGroupsSearchHelper
            // back, so the list reflects the current groups.
            getAllData();
        }
    }

    /**
     * select all button is disabled, nothing to do
     */
    private void activeSelectAllButton() {
    }

    /**
     * check, are there group items selected in list view
     */
    private void checkSelectedGroup() {
        // Matches by group ID, because the fetched and filtered Group objects need not be the
        // instances held in mSelectedGroup. It only sets flags to true and never clears one, and
        // each selected ID marks at most the first matching row.
        if (mSelectedGroup.size() > 0) {
            for (Group selected : mSelectedGroup) {
                for (Group group : mGroups) {
                    if (group.getGroupID().equals(selected.getGroupID())) {
                        group.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * fetch all groups, result is delivered to FetchGroupsCb
     */
    public void getAllData() {
        // The result comes asynchronously to FetchGroupsCb.onData, which rebuilds mGroups and
        // refreshes the adapter and header.
        mBradera.userFetchGroups(new FetchGroupsCb(this));
    }

    /**
     * Loads the full group list once mBradera reports it has started, which covers the first
     * display after onResume.
     */
    @Override
    public void onBraderaStarted() {
        getAllData();
    }

    @Override
    public void onBraderaStopped() {
        // nothing to do here
    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        return false;
    }

    @Override
    public void onRegisterProgress() {
    }

    /**
     * call back get All Group Data
     */
    public static class FetchGroupsCb implements Callback.UserFetchGroupsCallback {

        /**
         * A weak reference lets the fragment be collected if a fetch finishes after it is gone;
         * onData then finds null and does nothing.
         */
        private WeakReference<ListFragment> mThisFragmentRef;

        public FetchGroupsCb(ListFragment fragment) {
            mThisFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onData(List<Group> groups) {
            // The cast assumes the callback was built by SelectGroupsFragment, which getAllData
            // does by passing this.
            final SelectGroupsFragment fragment = (SelectGroupsFragment) mThisFragmentRef.get();
            if (fragment != null) {
                fragment.mGroups.clear();
                // With an empty result mGroups stays empty, and mGroupsSearchHelper keeps its
                // previous contents because it is refreshed only when groups arrive.
                if (groups.size() > 0) {
                    fragment.setDfView(false);

                    for (Group group : groups) {
                        fragment.mGroups.add(group);
                    }

                    fragment.mGroupsSearchHelper.clear();
                    fragment.mGroupsSearchHelper.addAll(fragment.mGroups);
                }

                // Selection marks are reapplied before notifying the adapter, so rows picked
                // before a refetch still show as selected.
                fragment.checkSelectedGroup();
                fragment.activeSelectAllButton();
                fragment.mAdapter.notifyDataSetChanged();

                if (fragment.mGroups.size() > 0) {
                    fragment.setDfView(false);
                } else {
                    fragment.setDfView(true);
                }

                // The header shows the number of groups received from this fetch, for example "5"
                // for five groups, and it does not change when the search filter narrows the list.
                fragment.mTvSumGroup.setText("" + groups.size());
            }
        }
    }
}
