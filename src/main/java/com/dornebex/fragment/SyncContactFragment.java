/*
 * A Bradera bound with a SignalBinderSync is started in onResume, and its onBraderaStarted
 * callback, like the action bar refresh button, calls getAllData. That call runs a
 * FetchEmailsFromContact runnable on a new thread, which reads contacts, posts them into the
 * shared mUsers list and sends the UI handler status 1, or 0 when no list is returned. The
 * runnable then flattens all e-mail addresses and passes them with the static nic and session
 * values to Bradera.syncEmailContact. onDestroy destroys Bradera, stops the latest runnable and
 * interrupts its thread.
 */
package com.dornebex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dornebex.activity.SyncContactActivity;
import com.dornebex.adapter.ContactAdapter;
import com.dornebex.contact.SyncContactUtil;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.facebook.SyncObject;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderSync;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads device contacts on a worker thread, shows them, then sends their email addresses through
 * Bradera.
 */
public class SyncContactFragment extends ListFragment implements IBradera {
    public static final String TAG = "SyncContactFragment";
    private CustomActionbarView mActionbar = null;

    private Bradera mBradera = null;

    /**
     * These are static, so every instance shares them and the static nested runnable can read
     * them; onCreate refreshes both, and session falls back to "" when no "session_key" is stored.
     */
    private static String nic = null, session = null;
    private String mNicFriend = null;
    private ContactAdapter mAdapter = null;

    /**
     * Created in onCreateView and shared by reference with the adapter and the runnable, so the
     * adapter shows in-place changes after notifyDataSetChanged.
     */
    private List<User> mUsers = null;
    private Thread thread = null;
    private ProgressBar mPbSync = null;
    /**
     * Refers to the most recent runnable only; each getAllData call replaces it and the thread, so
     * onDestroy reaches only the latest pair.
     */
    private FetchEmailsFromContact fetchEmails = null;
    private CatfishPreferences mCfPref = null;

    public static SyncContactFragment newInstance() {
        SyncContactFragment f = new SyncContactFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBradera = new Bradera(getActivity(), this, new SignalBinderSync());
        mCfPref = CatfishService.getCatfishPreferences();
        nic = CatfishService.getUserPIN();
        session = mCfPref.getString("session_key", "");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_contact, container, false);
        mUsers = new ArrayList<User>();

        mAdapter = new ContactAdapter(getActivity(), mUsers);

        mPbSync = (ProgressBar) view.findViewById(R.id.pb_sync);
        mActionbar = (CustomActionbarView) view.findViewById(R.id.custom_actionbar);
        // The refresh button reruns the whole read and sync through getAllData.
        mActionbar.setButtonRefresh();
        mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {

            @Override
            public void onBtnCloseClicked() {
                ((SyncContactActivity) getActivity()).finish();
            }

            @Override
            public void onBtnActionActiveClicked() {
                getAllData();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mAdapter was created in onCreateView, which runs before this callback, so the list gets
        // a non-null adapter.
        setListAdapter(mAdapter);
    }

    public void getAllData() {
        fetchEmailsFromContact();
    }

    private void fetchEmailsFromContact() {
        // new Handler() binds to the looper of the calling thread, so handleMessage and the
        // runnable posted from the worker run on that thread.
        fetchEmails = new FetchEmailsFromContact(getActivity(), mUsers, mBradera, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "fetch email get done! with status :" +msg.what);
                // Status 1 means contacts were read; status 0 leaves the progress bar showing. The
                // getView check skips the view updates once the fragment's view is gone.
                if (msg.what == 1 && getView() != null) {
                    mAdapter.notifyDataSetChanged();
                    mPbSync.setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                }
            }
        });
        // Each call starts another thread, and any thread started earlier keeps running.
        thread = new Thread(fetchEmails);
        thread.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBradera.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBradera.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBradera.destroy();
        // stop forwards to SyncContactUtil.stop, and interrupt then flags the worker thread;
        // dropping the reference lets a later check see that no thread is held.
        if (fetchEmails != null) {
            fetchEmails.stop();
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    Callback.FetchSyncCallback syncCallback = new Callback.FetchSyncCallback() {

        @Override
        public void onSuccess() {
            AlbusUtils.setToastView(getActivity(), "Read From Database Completed");
            mCfPref.edit().putBoolean(AlbusModelObject.SYNC_CONTACT_TO_DATABASE, true);
        }

        @Override
        public void onError() {

        }

        // Turns each SyncObject into a User built from its id and nic, appends them all to mUsers
        // and refreshes the adapter.
        @Override
        public void onData(List<SyncObject> data) {
            List<User> listOnData = new ArrayList<User>();
            for (SyncObject obj : data) {
                listOnData.add(new User(obj.getId(), obj.getNic()));
            }
            mUsers.addAll(listOnData);
            mAdapter.notifyDataSetChanged();
        }

    };

    /**
     * The fetch ends by sending the e-mails through mBradera, so it starts once Bradera is bound.
     */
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
        // Every signal shows a toast and is reported as handled by returning true.
        AlbusUtils.setToastView(getActivity(), "Coba");
        return true;
    }

    /**
     * Being static, the class holds no reference to the fragment; it gets context, list, Bradera
     * and handler through its constructor and reads only the static nic and session from the outer
     * class.
     */
    static class FetchEmailsFromContact implements Runnable {
        private Context mContext;
        private List<User> mUsers;
        private Handler mHandler;
        private SyncContactUtil syncUtil = null;
        private Bradera mLocalBradera = null;

        public FetchEmailsFromContact(Context context, List<User> users, Bradera bradera, Handler handler) {
            mLocalBradera = bradera;
            mUsers = users;
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void run() {
            syncUtil = new SyncContactUtil();
            // The contact read runs on the worker thread; a null result sends status 0 and returns
            // before any sync.
            final List<User> users = syncUtil.fetchContactData(mContext);
            if (users == null) {
                mHandler.sendEmptyMessage(0);
                return;
            } else {
                // The list is refilled on the handler's thread before message 1 is handled, so the
                // handler sees the new data.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUsers.clear();
                        mUsers.addAll(users);
                    }
                });
                mHandler.sendEmptyMessage(1);
            }
            // Uses the local users list rather than mUsers, because the posted refill may not have
            // run on the handler's thread yet.
            List<String> userString = listUserToString(users);
            Log.d(TAG, "~~~ List User ~~~ " + userString.toString());
            handleContactData(userString);

        }

        public void stop() {
            syncUtil.stop();
        }

        /**
         * Flattens every address in order: users with e-mails [a, b] and [c] give [a, b, c]. Each
         * user must have at least one e-mail, since the single-address branch reads index 0.
         */
        private List<String> listUserToString(List<User> listUser) {
            List<String> listString = new ArrayList<String>();
            for (User user : listUser) {
                if (user.getEmails().size() > 1) {
                    for (int i = 0; i < user.getEmails().size(); i++) {
                        listString.add(user.getEmails().get(i).getEmail());
                    }
                } else {
                    listString.add(user.getEmails().get(0).getEmail());
                }
            }
            return listString;
        }

        /**
         * Sends the addresses with the static nic and session; both callback methods are empty, so
         * the outcome is not reported back to the screen.
         */
        private void handleContactData(List<String> listUserInString) {
            mLocalBradera.syncEmailContact(listUserInString, nic, session, new Callback() {

                @Override
                public void onSuccess() {}

                @Override
                public void onError() {}
            });
        }
    }
}
