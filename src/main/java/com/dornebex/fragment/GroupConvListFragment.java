/*
 * Runs a single group chat screen: it builds the group from the host activity's intent extras,
 * lists its messages through NewGroupConvListAdapter, and routes every send, resend, like, delete
 * and share through mBradera. mBradera is created in onCreate, started in onResume and finished in
 * onStop, and its onBraderaStarted callback triggers the first load and the draft restore. Each
 * reload goes through getAllData to getChatData, which asks for the group's message count to
 * update the new-message banner and fetches a page of messages that FetchMessagesWithLimitCB
 * merges into the shared mMessages list. What the send button does depends on the pair
 * mCurrentMessageType and mFilePathToSend, which only setAttachedData writes; onActivityResult,
 * the bottom-bar callbacks and the long-click dialog fill that pair in before the user presses
 * send. GroupDialog and AlertGroupDialog fill in the AlbusDialog views by dialog id and call back
 * into the fragment's fields.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.adapter.NewGroupConvListAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.ImageCache;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerMetaCache;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.PendingStateUtils;
import com.dornebex.util.QuoteUtils;
import com.dornebex.util.WriteMsgToExternalStorage;
import com.dornebex.view.ChatsBottomBarView;
import com.dornebex.util.AlbusModelObject;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.StorageDir;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.LinkPreview;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.pool.PoolPrivilegeExecutor;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.LongMessageExecutor;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderGroup;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one group conversation, whose group comes from the hosting activity's intent. It loads
 * messages in pages and counts messages that arrive while the user is scrolled up. It also sends
 * text, stickers, quotes and attachments through mBradera.
 */
public class GroupConvListFragment extends ListFragment implements AbsListView.MultiChoiceModeListener, IBradera,
        IBradera.IBraderaNewMessageGroup, IBradera.IBraderaUpdateProgress, IBaseThemeFragment {
    private static final String TAG = GroupConvListFragment.class.getSimpleName();
    /**
     * Action mode of the multi-select list; it is stored only when an action item is clicked, and
     * finishMultiSelect closes it through this reference.
     */
    private ActionMode mMode = null;
	/**
	 * Input bar holding the text field, emoji, sticker and attachment panels; it is assigned in
	 * onCreateView and is also read by CheckDraftCb and applyTheme.
	 */
	public ChatsBottomBarView mBottomBar = null;

	private View mLlAttachImage = null;

	/**
	 * Connection to the messaging backend. It is created in onCreate with this fragment as its
	 * listener, and it reports back through onBraderaStarted, onSignalEvent and the progress and
	 * new-message callbacks.
	 */
	private Bradera mBradera = null;
	private NewGroupConvListAdapter mAdapter = null;
	private Group mGroup = null;
	/**
	 * Same list object that onActivityCreated hands to the adapter, so FetchMessagesWithLimitCB
	 * changes it in place and then calls notifyDataSetChanged. Show-more puts each older page in
	 * front, and the timestamp of entry 0 anchors the next page.
	 */
	private List<Message> mMessages = null;
    /**
     * Message picked through the quote option of dialog 39. The type 7 send branch reads it to
     * build the quote JSON and then clears it.
     */
    private Message mMsgHelper = null;

    /**
     * Payload for the next send. For attachments it is a file path, and for type 9 it holds the
     * sticker string given to onStickerSend. It is written only together with mCurrentMessageType
     * in setAttachedData.
     */
    private String mFilePathToSend = "";
	private ListView chatListView = null;
	/**
	 * URI of the media being attached. selectAttachedPhotoByCamera passes it as the camera's
	 * EXTRA_OUTPUT, request codes 4 and 7 read it back, and the video results store the picked URI
	 * here. resetPendingState sets it to null.
	 */
	private Uri mFileUriHelper = null;
	private static Handler mHandler = new Handler();
	/**
	 * mCountSelected is the checked-row count shown as the action mode title and passed to dialog
	 * 5. mMaxList is the limit for full reloads: it starts at 100 and grows in onCreateView and
	 * openShowMore. mUnreadMsg is the unread count from the intent, and it becomes -1 once the
	 * list has jumped to the first unread row.
	 */
	private int mCountSelected = 0, mMaxList, mUnreadMsg;
	/**
	 * Selects the branch in onBtnSendPressed. 1 sends plain text; 2, 3, 4 and 8 are attachments; 7
	 * is a quote and 9 is a sticker. The value falls back to 1 after each non-plain send or
	 * cancel.
	 */
	private int mCurrentMessageType = 1;
	/**
	 * Last keyboard height difference measured by the global layout listener. The bottom bar is
	 * told about the keyboard state only when this value changes.
	 */
	private int mHeightDiffHelper = 0;
	/**
	 * Text of the message the long-click dialog was built for. For a message in
	 * CONFRCPENDINGDOWNLOAD status it is the part of the data path after the last colon. The copy
	 * and quote handlers read it.
	 */
	private String mCaptionHelper = null;

	/**
	 * Built in onActivityCreated and shared with the adapter and with the bottom bar's sticker
	 * preview.
	 */
	private StickerAnimLoader mAnimationStickerLoader;
    private SharedPreferences mPref;
    /**
     * Loaded from the "sticker_new" preference, which defaults to true. It becomes false the first
     * time the sticker panel is switched on.
     */
    private boolean mIsStickerFirstPreview;

	/**
	 * mMaxMsg is the group's last reported message count; while it is 0, the first count only
	 * records a baseline and adds nothing to the tally. mNewSignalUnreadMsg counts messages that
	 * arrived since the last baseline. It drives the banner and the scroll target, and it goes
	 * back to 0 once the first of those rows is on screen.
	 */
	private int mMaxMsg = 0, mLastMaxMsg = 0, mNewSignalUnreadMsg = 0, mIndexNewMsg;
	/**
	 * Banner announcing new messages. It is shown and hidden by animating its alpha, not its
	 * visibility.
	 */
	private LinearLayout mLlNewMsgNotif;
	private TextView mTvNewMsgNotif;

	/**
	 * Takes no arguments because onCreateView reads the group from the host activity's intent.
	 */
	public static GroupConvListFragment newInstance() {
		GroupConvListFragment fragmentFirst = new GroupConvListFragment();
		return fragmentFirst;
	}

	/**
	 * Wires the bottom bar, builds mGroup from the intent, sizes the first fetch and installs
	 * keyboard detection, draft saving and the banner click. The intent must carry a non-null
	 * "id", which is upper-cased with Locale.US. The host must be a ChatGroupConvActivity, because
	 * several callbacks cast getActivity() to that class.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView " + TAG);
		View view;
        // The same layout is inflated in every branch. Only the direction changes: 3 is
        // View.LAYOUT_DIRECTION_LOCALE on KitKat and later, 0 is LAYOUT_DIRECTION_LTR on Jelly
        // Bean MR1, and older releases leave the default.
        if (Utils.hasKitKat()) {
            view = inflater.inflate(R.layout.fragment_chat_group_view, container, false);
            view.setLayoutDirection(3);
        } else if (Utils.hasJellyBeanMR1()) {
            view = inflater.inflate(R.layout.fragment_chat_group_view, container, false);
            view.setLayoutDirection(0);
        } else {
            view = inflater.inflate(R.layout.fragment_chat_group_view, container, false);
        }
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mIsStickerFirstPreview = mPref.getBoolean("sticker_new", true);
		mBottomBar = (ChatsBottomBarView) view.findViewById(R.id.cv_bottom_bar);
		// When the emoji panel starts to rise, the soft keyboard is dismissed so both do not take
		// space at once, and the list is redrawn. The other three animation stages do nothing.
		mBottomBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation() {
			@Override
			public void onPanelUp(View etInput) {
				((ChatGroupConvActivity) getActivity()).dismissKeyboard(etInput);
				chatListView = getListView();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPanelUpFinished(View etInput) {
			}

			@Override
			public void onPanelDown() {
			}

			@Override
			public void onPanelDownFinished() {
			}
		});
		mBottomBar
				.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener() {
					@Override
					public void onEditTextFocusChanged() {
						((ChatGroupConvActivity) getActivity()).finishActionMode();
					}

					@Override
					public void onBtnStickerActive(ImageButton button, boolean isSticker) {
						// The first activation of the sticker panel stores "sticker_new" as false
						// with a blocking commit(). The button then shows the icon of the mode the
						// user can switch back to.
						if (isSticker) {
							mPref.edit().putBoolean("sticker_new", false).commit();
							mIsStickerFirstPreview = false;
							button.setImageResource(R.drawable.ic_emot_dark);
						} else {
							button.setImageResource(R.drawable.ic_sticker_dark);
						}
					}

					@Override
					public void onBtnKeyboardPressed(View etInput) {
						((ChatGroupConvActivity) getActivity()).showKeyboard(etInput);
					}

					@Override
					public void onBtnSendPressed(String msgText) {
						// send message
						Message message = new Message(AlbusUtils.removeUnecessaryHtmlTag(msgText));

                        // Plain text leaves the panels and the pending pair untouched, because
                        // they already hold the plain state.
                        if(mCurrentMessageType == 1) {
							Log.d(TAG, "Will Send MESSAGE_TYPE_PLAIN");
                            mBradera.groupSendMessage(mGroup, message, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Success Send Message:" + message.getText());
                                    getAllData(false, true);
                                }
                                @Override
                                public void onError() {
                                    Log.d(TAG, "Error Send Message");
                                }
                            });
                        }else if(mCurrentMessageType == 9) {
                            // send sticker message
                            String msg = mFilePathToSend;
                            // The sticker payload is parsed as JSON and the typed text is added
                            // under "message". If the payload is not valid JSON, the exception is
                            // printed and the original sticker string is sent unchanged.
                            try {
                                JSONObject object = new JSONObject(msg);
                                object.put("message", AlbusUtils.removeUnecessaryHtmlTag(msgText));
                                msg = object.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "sticker-msg="+ msg);
                            // This branch reloads with scrollLastMsg true but isMeSendMsg false,
                            // so the count change caused by this send goes through the new-message
                            // tally in getChatData.
                            mBradera.sendGroupStickerMsg(mGroup.getGroupID(), msg, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Success Send Message");
                                    getAllData(true);
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError() {
                                    Log.d(TAG, "Error Send Message");
                                }
                            });

                            mBottomBar.closeAttachAndEmoPanel();
                            setAttachedData(1, "");
                            mMsgHelper = null;
                        }else if(mCurrentMessageType == 7) {
                            // mMsgHelper was set by the quote option of dialog 39. QuoteUtils
                            // merges it with the typed text into the JSON that is sent as the
                            // message body.
                            String quoteMessage = QuoteUtils.quoteJSONStringBuilder(mMsgHelper, message.getText());
                            Log.d(TAG, "Will Send MESSAGE_TYPE_QUOTED:" + quoteMessage);
                            mBradera.groupSendQuotedMessage(mGroup, new Message(quoteMessage), new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Success Send Message");
                                    getAllData(false, true);
                                }
                                @Override
										public void onError() {
                                    Log.d(TAG, "Error Send Message");
                                }
                            });

                            mBottomBar.closeAttachAndEmoPanel();
                            setAttachedData(1, "");
                            mMsgHelper = null;
                        } else {
							// The upload data type is chosen in three passes, and each later pass
							// can override the earlier ones. The first pass maps the pending
							// message type, the second maps the file type found from the path, and
							// the third checks the extension. For example, a picked file sent as
							// type 4 starts as FILE with attach type 1. If its path reports file
							// type 6 it becomes VIDEO, while the attach type stays 1.
							int datatype = 0;
							switch (mCurrentMessageType) {
							case 2: {
								Log.d(TAG,
										"Will Send MESSAGE_TYPE_PHOTO:" + mFilePathToSend);
								datatype = PoolDataUploadExecutor.PoolDataType.IMAGE
										.ordinal();
								break;
							}
							case 3: {
								Log.d(TAG,
										"Will Send MESSAGE_TYPE_VIDEO:" + mFilePathToSend);
								datatype = PoolDataUploadExecutor.PoolDataType.VIDEO
										.ordinal();
								break;
							}
							case 4: {
								Log.d(TAG,
										"Will Send MESSAGE_TYPE_FILE:" + mFilePathToSend);
								datatype = PoolDataUploadExecutor.PoolDataType.FILE
										.ordinal();
								message.setAttacType(1);
								break;
							}
							case 8: {
								Log.d(TAG,
										"Will Send MESSAGE_TYPE_VIDEO:" + mFilePathToSend);
								datatype = PoolDataUploadExecutor.PoolDataType.VIDEO
										.ordinal();
								break;
							}
							default:
								break;
							}
							// File types 2 and 6 are the ones downloadFizzlink files under the
							// audio and video directories. Both are uploaded as VIDEO, whatever
							// the pending message type chose.
							int dt = Utils.getFileTypeFromPath(mFilePathToSend);
							switch (dt) {
							default: {
								Log.d(TAG,
										"Message will be send as it be:" + mFilePathToSend);
								break;
							}
							case 2:
							case 6: {
								datatype = PoolDataUploadExecutor.PoolDataType.VIDEO
										.ordinal();
								break;
							}
							}
							// The extension check runs last, so it wins over both earlier passes.
							// A path ending in ".gif" goes as FILE even when it was picked as a
							// photo. The comparison is exact, so ".GIF" keeps the earlier type.
							String extennstion = Utils.getExtension(mFilePathToSend);
							if (extennstion != null) {
								if (extennstion.equals(".gif"))
									datatype = PoolDataUploadExecutor.PoolDataType.FILE
											.ordinal();
							}
                            mBradera.groupSendAttachedMessage(mGroup, message, mFilePathToSend, datatype, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Success Send Attached GroupMessage:" + mFilePathToSend);
                                    getAllData(false, true);
                                }
                                @Override
                                public void onError() {
                                    Log.d(TAG, "Error Send Attached GroupMessage");
                                }
                            });
                            mBottomBar.closeAttachAndEmoPanel();
                            setAttachedData(1, "");
                            // This also drops mFileUriHelper, so a later orientation change cannot
                            // attach the same media again.
                            resetPendingState();
                        }
					}
				});
		mBottomBar
				.setOnAttachmentClickListener(new ChatsBottomBarView.onAttachmentClickListener() {
					@Override
					public void onVideoAttachmentClicked() {
						// Dialog 37 is handled by GroupDialog, which offers a video picker and the
						// camera. Both start request code 8, whose result is size-checked and
						// attached as type 3.
						Bundle b = new Bundle();
						b.putInt("dialog", 37);
						AlbusDialog.showDialog(37,
								new GroupDialog(null), getActivity(), b, getActivity()
										.getSupportFragmentManager());
					}

					@Override
					public void onSendBlitz() {

					}

					@Override
					public void onPhotoAttachmentClicked(Uri uri) {
						// Dialog 36 uses DialogUI's interface, not GroupDialog. The URI is saved
						// so that the camera can write to it and request codes 4 and 7 can read it
						// back.
						Bundle b = new Bundle();
						b.putInt("dialog", 36);
						AlbusDialog.showDialog(36,
								new DialogUI().getDialogInterface(), getActivity(), b,
								getActivity().getSupportFragmentManager());
						mFileUriHelper = uri;
					}

					@Override
					public void onFileAttachmentClicked() {
						// A result with request code 102 is size-checked and attached as type 4.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("*/*");
						try {
							startActivityForResult(intent, 102);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onContactPIN() {
						// This opens page 33 with request code 9. A successful result skips
						// attachment handling and triggers a reload scrolled to the end.
						Intent i = new Intent(getActivity(),
								CustomActionBarPageActivity.class);
						i.putExtra("page", 33);
						i.putExtra("identity", 33);
						i.putExtra("id", mGroup.getGroupID());
						startActivityForResult(i, 9);
					}

					@Override
					public void onVoiceAttachmentClicked(final String audioPath) {
                        // Voice is uploaded as soon as recording ends, with an empty text and the
                        // VOICE data type. Unlike the other sends, the panels are closed and the
                        // type reset only in the success callback.
                        mBradera.groupSendAttachedMessage(mGroup, new Message(""), audioPath, PoolDataUploadExecutor.PoolDataType.VOICE.ordinal(), new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "Success Send Attached Voice GroupMessage");
                                getAllData(true);
                                mBottomBar.closeAttachAndEmoPanel();
                                setAttachedData(1, "");
                            }
                            @Override
                            public void onError() {
                                Log.d(TAG, "Error Send Attached Voice GroupMessage!");
                            }
                        });
					}

					@Override
					public void onCancelAttachmentClicked() {
						// Only the type and payload go back to plain. mFileUriHelper and the
						// activity's pending state are left as they are.
						setAttachedData(1, "");
					}

					@Override
					public void onMusicAttachmentClicked() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("audio/*");
						try {
							// The picked audio is size-checked in onActivityResult and attached
							// with type 3, the same type used for video.
							startActivityForResult(intent, AlbusModelObject.RC_CHAT_MUSIC);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onFizzlinkAttachmentClicked() {
						Intent i = new Intent(getActivity(),
								CustomActionBarPageActivity.class);
						// This opens page 57 with request code 27. A successful result shows the
						// fizzlink_sent toast and then reloads.
						i.putExtra("page", 57);
						i.putExtra("identity", 2);
						i.putExtra("id", mGroup.getGroupID());
						startActivityForResult(i, 27);
					}

                    @Override
                    public void onStickerSend(String stickerMsg) {
                        // Nothing is sent yet. The sticker is previewed in the bar, and the string
                        // is stored as a type 9 payload for the next press of send.
                        mBottomBar.setStickerAttachPanel(mAnimationStickerLoader, stickerMsg);
                        setAttachedData(9, stickerMsg);
                    }
                });

		// The list is created here because onActivityCreated gives this same instance to the
		// adapter.
		mMessages = new ArrayList<>();
		String id = getActivity().getIntent().getStringExtra("id")
				.toUpperCase(Locale.US);

		mGroup = new Group(id);
		String name = getActivity().getIntent().getStringExtra("name");
		mGroup.setName(name);
		boolean isDeleted = getActivity().getIntent().getBooleanExtra(
				"isdeleted", false);
		mGroup.setDeleted(isDeleted);
        // The limit starts at 100 and doubles until it is at least the unread count from the
        // intent. For 250 unread it goes 100, 200, 400 and stops at 400. For 0 or 100 unread it
        // stays at 100. This way the first fetch holds the first unread row that
        // FetchMessagesWithLimitCB jumps to.
        mMaxList = 100;
        mUnreadMsg = getActivity().getIntent().getIntExtra("unread_msg_count", 0);
        // grow the fetch limit until it covers every unread message
        while (mUnreadMsg > mMaxList) mMaxList += mMaxList;
        // The bottom bar gets the id with every ":" replaced by "_", but the draft is stored and
        // fetched under the unchanged id.
        final String changeId = id.replace(":", "_");
        mBottomBar.setParams(1, changeId);
        mBottomBar.setFragmentManager(getChildFragmentManager());
        final View activityRootView = view;
		// A soft keyboard or emoji panel is assumed to be open when the root view is more than 20%
		// taller than the visible window frame. With a 1920 px root and a frame height of 1100,
		// the difference of 820 is above 384, which means shown. A difference of 120 from system
		// bars alone means hidden.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						int heightView = activityRootView.getRootView().getHeight();
						int heightDiff = heightView - (r.bottom - r.top);
						if (mHeightDiffHelper != heightDiff) {
							mHeightDiffHelper = heightDiff;
							Log.d(TAG, "ScreenHeight:" + heightView
									+ ", Keyboard heightDiff:" + heightDiff);
							if (heightDiff > (int) (heightView * 0.2f)) {
								mBottomBar.onKeyboardEmoShowState(true);
							} else {
								mBottomBar.onKeyboardEmoShowState(false);
							}
						}
					}
				});
		ChatGroupConvActivity actv = (ChatGroupConvActivity) getActivity();
		// When the activity closes, the typed text is saved as this group's draft, but only while
		// mBradera is started. onBraderaStarted restores it through CheckDraftCb.
		actv.setOnCloseActivity(1,
				new ChatGroupConvActivity.OnCloseActivity() {
					@Override
					public void saveChatDraft() {
						Log.d(TAG, "saveChatDraft Group");
						if (mBradera.isBraderaStarted() && mBottomBar != null) {
							mBradera.setGroupConvDraft(id,
									mBottomBar.getChatMessage(), null);
						}
					}
				});
		mLlNewMsgNotif = (LinearLayout) view.findViewById(R.id.ll_newmsg_notif);
		mTvNewMsgNotif = (TextView) view.findViewById(R.id.tv_new_message);
		// The list jumps to ten rows above the first new message and then smooth-scrolls the rest
		// of the way, so the animation stays short. With 200 messages of which 5 are new, the
		// target is 195, the jump goes to 185 and the scroll ends at 195.
		mLlNewMsgNotif.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mLlNewMsgNotif.animate().alpha(0f);
				int indexToScroll = mMessages.size() - mNewSignalUnreadMsg;
				getListView().setSelection(indexToScroll - 10);
				getListView().smoothScrollToPosition(indexToScroll);
			}
		});
		Log.d(TAG, "end of onCreateView " + TAG);
        mBottomBar.setFragmentManager(getChildFragmentManager());
		return view;
	}

    /**
     * Clears both the local URI and the pending state that PendingStateUtils keeps for the
     * activity, so a picked attachment is not applied twice.
     */
    private void resetPendingState() {
        Log.d(TAG, "RESET PENDING STATE");
        mFileUriHelper = null;
        PendingStateUtils.resetPendingState(getActivity());
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~ Landscape");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~ Portrait");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mFileUriHelper != null) {
						final String dataPath = MediaFilePath.getPath(getActivity(),
								mFileUriHelper);
						if (dataPath != null) {
							Log.d(TAG, ">>>>>>>>>> DATA:" + dataPath + ", mFileUriHelper:"
									+ mFileUriHelper);
							final int fileType = Utils.getFileTypeFromPath(dataPath);
							switch (fileType) {
							case 1: {
								mBottomBar.setAttachFile(dataPath);
								setAttachedData(2, dataPath);
								break;
							}
							case 6: {
								mBottomBar.setAttachFile(dataPath);
								setAttachedData(3, dataPath);
								break;
							}
							default: {
								Log.d(TAG, "!!!! DATA NONE");
								break;
							}
							}
                            resetPendingState();
						} else
							Log.d(TAG, "!!!! PATH NULL");
					} else
						Log.d(TAG, "!!!! URI HELPER NULL");
				}
			});
		}
	}

	private void scrollToBottomHandler() {
		if (mMessages != null && mMessages.size() > 0) {
			// The selection is posted so that it runs from the handler queue after this call
			// returns, not inside it. Nothing is posted while the list is empty, because index -1
			// would be selected.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getListView().setSelection(mMessages.size() - 1);
				}
			});
		}
	}

	public void streamThumbnailDownload(String linkMetaInfo) {
		// When the backend reports status 1 for the link, the list reloads without scrolling so
		// the adapter can show the thumbnail. Every other status is ignored.
		mBradera.getStreamThumbnailDownload(linkMetaInfo, new Callback.StreamHasThumbnailCallback() {
			@Override
			public void onStreamHasThumbnail(String linkMetaInfoUrlID, int status) {
				if (status == 1) {
					Log.d(TAG, "thumbnail ready....: " + linkMetaInfoUrlID);
					getAllData(false);
				}
			}
			@Override
			public void onSuccess() {}
			@Override
			public void onError() {}
		});
		Log.d(TAG, "download thumbnail");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			Log.d(TAG, "onActivityCreated");
		} else {
			Log.d(TAG, "onActivityCreated: with saved instance");
		}
		mAdapter = new NewGroupConvListAdapter(getActivity(), mMessages, mGroup.getName());
		setListAdapter(mAdapter);
		getListView().setVerticalFadingEdgeEnabled(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(this);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first new message sits at index size minus the new count. Once that index is
				// inside the visible range, the banner fades out and the count resets. With 200
				// messages and 5 new, index 195 must lie between firstVisibleItem and the last
				// visible row.
				int unreadMsgIndex = mMessages.size() - mNewSignalUnreadMsg;
				int firstindex = firstVisibleItem;
				int lastindex = firstVisibleItem + visibleItemCount - 1;
				if( ( unreadMsgIndex >=  firstindex) && (unreadMsgIndex <= lastindex) ){
					mLlNewMsgNotif.animate().alpha(0f);
					mNewSignalUnreadMsg = 0;
				}
			}
		});

		// prepare cache.. loading the sticker
		ImageCache.ImageCacheParams thumbnailcacheParams = new ImageCache.ImageCacheParams("");
		// Memory is given in megabytes by memory class, and the image cache gets one third of it.
		// A memory class of 96 gives 1024*1024*96/3, which is 33,554,432 bytes. Sticker thumbnails
		// are kept only in memory.
		thumbnailcacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 3;
		thumbnailcacheParams.diskCacheEnabled = false;

		StickerMetaCache.StickerMetaCacheParams metaCacheParams = new StickerMetaCache.StickerMetaCacheParams("");
		metaCacheParams.memCacheSize = 100;

		// The same loader and caches serve both the adapter's sticker rows and the bottom bar's
		// sticker preview.
		mAnimationStickerLoader = new StickerAnimLoader(getActivity());
		mAnimationStickerLoader.setCaches(
				StickerMetaCache.findOrCreateCache(getActivity(), metaCacheParams),
				ImageCache.findOrCreateCache(getActivity(), thumbnailcacheParams));

		mAdapter.setAnimStickerLoader(mAnimationStickerLoader);
		mAdapter.notifyDataSetChanged();

	}

	public View getAttachView() {
		return mLlAttachImage;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "**** WOW....SIMPAAN....****");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, "**** NAH...KEMBALI BOS...****");
	}

    private void showExceedLimitFileSizeDialog() {
        // Dialog 70 is shown with a GroupDialog, but GroupDialog has no case for 70, so it leaves
        // the dialog's view as AlbusDialog builds it.
        Bundle bundle = new Bundle();
        bundle.putInt("dialog", 70);
        AlbusDialog.showDialog(70, new GroupDialog(null), getActivity(), bundle, ((ChatGroupConvActivity)getActivity()).getSupportFragmentManager());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(group): " + requestCode + " " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			String pathFile;
			switch (requestCode) {
			case 4:
			case 7: {
				// Codes 4 and 7 take the photo from the saved URI, not from the result intent,
				// because the camera was told to write to mFileUriHelper.
				if (mFileUriHelper == null) {
					Log.d(TAG, "onActivityResult(chat), mFileUriHelper NULL");
					return;
				}
				pathFile = MediaFilePath.getPath(getActivity(), mFileUriHelper);
				mBottomBar.setAttachFile(pathFile);
				Log.d(TAG, "Photo cam path:" + pathFile);
				setAttachedData(2, pathFile);
				return;
			}
			case 5: {
				pathFile = MediaFilePath.getPath(getActivity(), data.getData());
				if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
					showExceedLimitFileSizeDialog();
					return;
				}
				mBottomBar.setAttachFile(pathFile);
				setAttachedData(2, pathFile);
				return;
			}
            case 6:
            case 8: {
                Log.d(TAG, "Video uri :  " + data.getData());
                Uri videoUri = data.getData();
                // The video URI is kept in mFileUriHelper and also handed to setAttachVideo, while
                // the resolved path is staged as a type 3 payload.
                mFileUriHelper = videoUri;
                pathFile = MediaFilePath.getPath(getActivity(), videoUri);
                if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
                    showExceedLimitFileSizeDialog();
                    return;
                }
                mBottomBar.setAttachVideo(videoUri);
                Log.d(TAG, "Video path:" + pathFile);
                setAttachedData(3, pathFile);
                return;
            }
			case 9: {
				break;
			}
			case 27: {
				AlbusUtils.setToastView(getActivity(),
						getString(R.string.fizzlink_sent));
				break;
			}
            case 28:
            case 29: {
                Log.d(TAG, "Video uri :  " + data.getData());
                Uri videoUri = data.getData();
                // These codes stage a video the same way as 6 and 8, but without the size check
                // and with setAttachFile instead of setAttachVideo.
                mFileUriHelper = videoUri;
                pathFile = MediaFilePath.getPath(getActivity(), videoUri);
                mBottomBar.setAttachFile(pathFile);
                Log.d(TAG, "Video path:" + pathFile);
                setAttachedData(3, pathFile);
                return;
            }
            case 102: {
                pathFile = MediaFilePath.getPath(getActivity(), data.getData());
                if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
                    showExceedLimitFileSizeDialog();
                    return;
                }
                mBottomBar.setAttachFile(pathFile);
                setAttachedData(4, pathFile);
                return;
            }
            case AlbusModelObject.RC_CHAT_MUSIC: {
                pathFile = MediaFilePath.getPath(getActivity(), data.getData());
                if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
                    showExceedLimitFileSizeDialog();
                    return;
                }
                mBottomBar.setAttachFile(pathFile);
                setAttachedData(3, pathFile);
                return;
            }
			default: {
				Log.d(TAG, "onActivityResult(group):UNHANDLED: " + requestCode
						+ " " + resultCode);
				return;
			}
			}
			getAllData(true);
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		mMode = mode;
		switch (item.getItemId()) {
		case R.id.multi_item_copy:
			AlbusUtils.setToastView(getActivity(),
					getString(R.string.message_copied));
			break;
		case R.id.multi_item_delete:
			Bundle b = new Bundle();
			b.putInt("dialog", 5);
			b.putInt("value", mCountSelected);
			AlbusDialog.showDialog(5,
					new DialogUI().getDialogInterface(), getActivity(),
					b, getActivity().getSupportFragmentManager());
			Log.d(TAG, "show action delete");
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.actionbar_multiple_select,
				menu);
		menu.setGroupVisible(R.id.multi_select2, true);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		mCountSelected = getListView().getCheckedItemCount();
		if (checked) {
			mode.setTitle("" + mCountSelected);
		} else {
			mode.setTitle("" + mCountSelected);
		}
	}

	/**
	 * Resets the count and closes the action mode. It sends no delete request of its own.
	 */
	public void deleteSelected() {
		mCountSelected = 0;
		finishMultiSelect();
	}

	public void finishMultiSelect() {
		// mMode is set only in onActionItemClicked, so until an action item has been clicked this
		// call does nothing.
		if (mMode != null)
			mMode.finish();
	}

	public Uri getUriHelperData() {
		return mFileUriHelper;
	}
	
	public void setListSelection(int position) {
		getListView().setSelection(position);
	}
	
	public void refreshData() {
		mAdapter.notifyDataSetChanged();
	}

	public void shareFizzlink(long sequence, String fizzlink) {
		// Stops at the first loaded message with this sequence. Its fizzlink gets the message's
		// slink as its link before dialog 47 builds the share options from it. If no loaded
		// message matches, nothing is shown.
		for (final Message msg : mMessages) {
			if (msg.getSequence() == sequence) {
				Fizzlink f = msg.getFizzlink();
				f.setLink(msg.getSlink());
				Bundle b = new Bundle();
				b.putInt("dialog", 47);
				AlbusDialog.showDialog(47,
						new GroupDialog(msg), getActivity(), b, ((ChatGroupConvActivity)getActivity()).getSupportFragmentManager());
				break;
			}
		}
	}

	public void downloadFizzlink(Message msg) {
		// Only the bare file name of the fizzlink is kept. It gets a directory prefix for audio or
		// video, and the new path is written back into the message's Fizzlink before the download
		// starts, with no callback.
		String fizzPath = new File(msg.getFizzlink().getFileName()).getName();
		Log.d(TAG, "Fizz old FileName:" + fizzPath);
		final int fileType = Utils.getFileTypeFromPath(fizzPath);
		// File type 2 goes under the group chat audio directory and type 6 under its video
		// directory. Other types keep the bare file name.
		switch (fileType) {
		case 2: {
			fizzPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_AUDIO) + fizzPath;
			break;
		}
		case 6: {
			fizzPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VIDEO) + fizzPath;
			break;
		}
		default:
			break;
		}
		Log.d(TAG, "Fizz new FileName:" + fizzPath);
		msg.getFizzlink().setFilePath(fizzPath);
		mBradera.fizzlinkDownload(msg, null);
	}
	
	public void downloadFizzlink(long sequence, String fizzlink) {
		// Downloads the first loaded message with this sequence. A sequence that is not loaded
		// does nothing.
		for (final Message msg : mMessages) {
			if (msg.getSequence() == sequence) {
				downloadFizzlink(msg);
				break;
			}
		}
	}
	
	public void cancelFizzlink(long sequence, String fizzlink) {
		// The cancel request goes out as a local broadcast carrying the sequence. The adapter is
		// also given the sequence as a string so it can redraw that row as cancelled.
		Intent broadcast = new Intent("com.bradera.intents.action.CANCEL_FIZZLINK_DOWNLOAD");
		broadcast.putExtra("sequence", sequence);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
		mAdapter.setCancelFizlink(""+sequence);
		mAdapter.notifyDataSetChanged();
	}

	public void selectAttachedPhotoByCamera() {
		// The camera writes the photo to mFileUriHelper, and request code 4 in onActivityResult
		// reads that same URI back.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mFileUriHelper);
		startActivityForResult(i, 4);
	}

	public void selectAttachedPhotoByFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			startActivityForResult(intent, 5);
		} catch (android.content.ActivityNotFoundException ex) {
			AlbusUtils.setToastView(getActivity(), getString(R.string.file_manager_check));
		}
	}

	/**
	 * The recording is capped at 120 seconds, and it uses request code 8 like the video picker. If
	 * no app can capture video, nothing happens.
	 */
	public void selectAttachedVideoByCamera() {
		Intent intentGetVideos = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (intentGetVideos.resolveActivity(((ChatGroupConvActivity)getActivity())
				.getPackageManager()) != null) {
			int dur = 120;
			intentGetVideos.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur);
			startActivityForResult(intentGetVideos, 8);
		}
	}

	/**
	 * The only place the pending type and payload change. The pair must move together, because
	 * onBtnSendPressed treats the payload as a path or as sticker JSON depending on the type.
	 */
	private void setAttachedData(int messageType, String filePathToSend) {
        mCurrentMessageType = messageType;
		mFilePathToSend = filePathToSend;
	}

	public void saveConversation() {
		// The note is named "Message_<group name>_<group id>" with every ":" replaced by "-". The
		// toast shows whatever text generateNote returns.
		String timestamp = "Message_" + mGroup.getName() + "_" + mGroup.getGroupID();
		String filename = timestamp.replace(":", "-");
		String msg = WriteMsgToExternalStorage.generateNote(getActivity(), filename,
				mMessages, mGroup.getName(), true);
		AlbusUtils.setToastView(getActivity(), msg);
	}

	public void showItemLongClickDialog(final Message msg) {
        // getType() is used as an ordinal into MessageType.values(), so it must be in range. For a
        // contact card, the text before the first ":" is the PIN checked against the group.
        // Success means the contact is a member (invite hidden), and an error means it is not
        // (invite may show). Other types open the menu directly.
        switch (CatfishRESTAPI.MessageType.values()[msg.getType()]) {
            case PERSONCONTACT:
                String msgText = msg.getText();
                Log.d(TAG,"msg text="+msgText);
                String pin = msgText.split(":")[0];
                mBradera.groupCheckMemberState(mGroup.getGroupID(), pin,new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "Member Group");
                        handleLongClick(msg,false);
                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "Not Member Group");
                        handleLongClick(msg,true);
                    }
                });
                break;
            default:
                handleLongClick(msg,false);
                break;
        }
	}

    /**
     * Shows dialog 39, the long-click menu. memberstatus becomes mPromoteNotMember, which decides
     * together with the caller's rights whether the invite option appears.
     */
    private void handleLongClick(final Message msg, boolean memberstatus) {
        Bundle b = new Bundle();
        b.putString("message", msg.getText());
        b.putString("friendid", mGroup.getGroupID());
        b.putLong("sequence", msg.getSequence());
        b.putInt("dialog", 39);
        AlbusDialog.showDialog(39,
                new GroupDialog(msg,memberstatus), getActivity(),
                b, getActivity().getSupportFragmentManager());
    }

	/**
	 * Dialog 40 offers to delete the group. GroupDialog reads the "id" and "group" entries from
	 * this bundle.
	 */
	private void showDeleteGroupDialog(Group group) {
		Bundle b = new Bundle();
		b.putString("group", group.getName());
		b.putString("id", group.getGroupID());
		b.putInt("dialog", 40);
		AlbusDialog.showDialog(40,
				new GroupDialog(null), getActivity(), b, ((ChatGroupConvActivity)getActivity()).getSupportFragmentManager());
	}

	public void retryUploadMessage(final Message msg) {
		// The file to resend is the first non-empty path among image, voice and data. If the text
		// is file meta info, only its caption is kept before resending. File types 2 and 6 go as
		// VIDEO and every other type as FILE.
		Log.d(TAG, "Should retry send group message");
        String filePath = msg.getImageFilePath();
        if (filePath.isEmpty()) filePath = msg.getVoiceFilePath();
        if (filePath.isEmpty()) filePath = msg.getDataFilePath();

        if (FileMetaInfo.isFileMetaInfoValid(msg.getText())) {
            FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(msg.getText());
            msg.setText(fileMetaInfo.getCaption());
        }

        int dataType;
        int type = Utils.getFileTypeFromPath(filePath);
        switch (type) {
            case 2:
            case 6:
                dataType = PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal();
                break;
            default:
                dataType = PoolDataUploadExecutor.PoolDataType.FILE.ordinal();
                break;
        }
		Log.d(TAG, "Resend:" + dataType + " " + filePath);

		mBradera.groupReSendAttachedMessage(mGroup, msg, filePath, dataType, new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Success Send Attached GroupMessage:");
                getAllData(true);
            }
            @Override
            public void onError() {
                Log.d(TAG, "Error Send Attached GroupMessage");
            }
        });
	}

	public void tryFetchLinkPreview(String link) {
		// The request is skipped when no network is available. The callback only logs the title,
		// author and thumbnail of the preview it receives.
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			Log.d(TAG, "tryFetchLinkPreview:" + link);

			if (mBradera != null) {
				mBradera.getAndCachingLocalLinkPreview(link, new Callback.FetchLinkPreviewCallback() {

					@Override
					public void onSuccess() {	}
					@Override
					public void onError() { }
					@Override
					public void onData(LinkPreview linkPreview) {
						Log.d(TAG, "onData:" + linkPreview.getLinkTitle() + " " + linkPreview.getLinkAuthor() + " " + linkPreview.getLinkThumbURI());
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate " + TAG);
		super.onCreate(savedInstanceState);
		// Created before any view exists, because the bottom-bar callbacks, draft saving and
		// onResume all use mBradera. This fragment is passed in as its listener.
		mBradera = new Bradera(getActivity(), this, new SignalBinderGroup());
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Paired with finish() in onStop. Data is loaded in onBraderaStarted, not here.
		mBradera.start();
		// The delete dialog shows on every resume while the group stays flagged deleted, whether
		// the flag came from the intent or from a GROUP_DELETED signal.
		if (mGroup.isDeleted()) {
			showDeleteGroupDialog(mGroup);
		}
        // Only resumes after the first load ask for the group's unread state; the first entry is
        // loaded from onBraderaStarted.
        if (!mbFirstEnter) {
            mBradera.fetchGroup(mGroup.getGroupID(), new CheckGroupConvUnreadCb(this));
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Runs after onStop has already called finish() on the same instance.
		mBradera.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "onBraderaStarted");
		getAllData(true);
        mBradera.getGroupConvDraft(mGroup.getGroupID(), new CheckDraftCb(this));
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "onBraderaStopped");
	}

	@Override
	public void onRegisterProgress() {
	}

    /**
     * True until the first getAllData call. onResume uses it to skip the unread check on first
     * entry, because onBraderaStarted loads that data.
     */
    private boolean mbFirstEnter = true;

	@Override
	public boolean onSignalEvent(Signal type) {
		Log.d(TAG, "onSignalEvent:" + type);
		switch (type) {
		case GROUP_MESSAGE: {
			if (mBradera.isBraderaStarted()) {
				getChatData(false, false);
			}
			break;
		}
		case GROUP_DELETED: {
			if (mBradera.isBraderaStarted()) {
				if (mGroup.getGroupID().equals(mGroup.getGroupID())) {
					mGroup.setDeleted(true);
					showDeleteGroupDialog(mGroup);
				}
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

    public void getAllData(boolean scrollLastMsg) {
        // Used for changes that did not come from this user's own send, so any growth in the count
        // is shown as new messages.
        getAllData(scrollLastMsg, false);
    }

	public void getAllData(boolean scrollLastMsg, boolean isMeSendMsg) {
		// Reloads the messages, then asks for the current upload and download progress maps and
		// gives them to the adapter, so transfer indicators survive the reload. It also ends the
		// first-entry state used by onResume.
		getChatData(scrollLastMsg, false, isMeSendMsg);
		mBradera.requestProgressUploadDownload(new Callback.ProgressUploadDownload() {
			@Override
			public void onSuccess() { }
			@Override
			public void onError() { }
			@Override
			public boolean onHasProgressUploadDownNUpload(Map<String, Integer> progress, Map<String, Integer> state) {
				Log.d(TAG, "hasil map : " + state.entrySet().toString());
				mAdapter.setProgress(progress, state);
				mAdapter.notifyDataSetChanged();
				return false;
			}
			@Override
			public boolean onUpdateProgressDownloadNUpload(String id, int progress, int state) { 
				Log.d(TAG, "onHasProgressUploadDownNUpload int");
				return false; 
			}
		});
		mbFirstEnter = false;
	}

	private void getChatData(final boolean scrollToLastPos, final boolean isShowMore) {
        // isMeSendMsg is false here, so signal-driven reloads take part in the new-message tally.
        getChatData(scrollToLastPos, isShowMore, false);
    }

    private void getChatData(final boolean scrollToLastPos, final boolean isShowMore, final boolean isMeSendMsg) {
        // The count callback adds the growth since the last count to the tally, unless this user
        // just sent the message. For example, going from 120 to 123 adds 3, and if the last row is
        // not on screen the banner shows "3" followed by the unread_messages text. The count is
        // recorded even for the user's own send, so that message is not counted later.
        mBradera.getgroupMessagesCount(mGroup, new Callback.GroupMessageCountCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(int messageCount) {
                if (!isMeSendMsg) {
                    if(mMaxMsg != 0) {
                        mNewSignalUnreadMsg += messageCount - mMaxMsg;
                    }

                    if(mNewSignalUnreadMsg > 0) {
                        int lastItemIndex = getListView().getLastVisiblePosition();
                        Log.d(TAG, "lastItemIndex:" + lastItemIndex + " msgLast:" + (mMessages.size() - 1));
                        if (mMessages.size() - 1 != lastItemIndex) {
                            mTvNewMsgNotif.setText(mNewSignalUnreadMsg + " " + getString(R.string.unread_messages));
                            mLlNewMsgNotif.animate().alpha(1f);
                            mAdapter.setUnreadMsgCount(mNewSignalUnreadMsg);
                        }
                    }
                }
                mMaxMsg = messageCount;
                Log.d(TAG, "mNewSignalUnreadMsg:" + mNewSignalUnreadMsg + " maxmsg:" + mMaxMsg + " count:" + messageCount);
                mAdapter.setMaxMsg(mMaxMsg);
                Log.d(TAG, "count msg:" + messageCount);
                mAdapter.notifyDataSetChanged();
            }
        });
		// Show-more asks for 100 messages older than the timestamp of entry 0, so the list must
		// not be empty and that timestamp must parse as a long. A full reload asks for mMaxList
		// messages from timestamp 0.
		if (isShowMore) {
			long timestamp = Long.parseLong(mMessages.get(0).getTimeStamp());
			mBradera.groupFetchMessagesWithLimit(mGroup, new FetchMessagesWithLimitCB(this,
                    scrollToLastPos, true), timestamp, 100, true);
		} else {
			mBradera.groupFetchMessagesWithLimit(mGroup, new FetchMessagesWithLimitCB(this,
                    scrollToLastPos, false), 0L, mMaxList, true);
		}
	}

    /**
     * Static and holding only a weak reference, so a fetch still pending does not keep a closed
     * fragment alive. If the fragment is gone when the data arrives, the result is dropped.
     */
    public static class FetchMessagesWithLimitCB implements Callback.FetchGroupMessagesWithLimitCallback {
        private boolean mScrollToLastPos = false;
        private boolean mIsShowMore = false;
        private WeakReference<GroupConvListFragment> mThisFragmentRef;

        public FetchMessagesWithLimitCB(GroupConvListFragment thisFragment,
                                        final boolean scrollToLastPos,
                                        final boolean isShowMore) {
            mThisFragmentRef = new WeakReference<>(thisFragment);
            mScrollToLastPos = scrollToLastPos;
            mIsShowMore = isShowMore;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onData(List<Message> messages) {
            GroupConvListFragment thisFragment = mThisFragmentRef.get();
            if (thisFragment == null) {
                Log.d(TAG, "FetchMessagesCB weak Ref is null");
                return;
            }

            Log.d(TAG, ">>>> FETCH_MESSAGE_CB size:" + messages.size());
            // The size before the merge is kept for the show-more offset below.
            int messageSize = thisFragment.mMessages.size();
            if (mIsShowMore) {
                // Reversing twice puts the older page in front while both parts keep their order.
                // With [c1, c2] loaded and [o1, o2] fetched, the steps give [c2, c1], then [c2,
                // c1, o2, o1], and finally [o1, o2, c1, c2].
                Collections.reverse(thisFragment.mMessages);
                Collections.reverse(messages);
                thisFragment.mMessages.addAll(messages);
                Collections.reverse(thisFragment.mMessages);
            } else {
                thisFragment.mMessages.clear();
                thisFragment.mMessages.addAll(messages);
            }
            thisFragment.mAdapter.setUnreadMsgCount(thisFragment.mUnreadMsg);
            thisFragment.mAdapter.notifyDataSetChanged();

            if (mScrollToLastPos) {
                // The first scrolled load jumps to the first unread row and then marks the unread
                // count as used with -1. Later loads go to the bottom. For example, with 150
                // loaded and 20 unread, selection 130 is the first unread row.
                if (thisFragment.mUnreadMsg > 0) {
                    Log.d(TAG, "scrool to last read");
                    thisFragment.getListView().setSelection(thisFragment.mMessages.size() - thisFragment.mUnreadMsg);
                    thisFragment.mUnreadMsg = -1;
                } else {
                    Log.d(TAG, "scrool to bottom");
                    thisFragment.getListView().setSelection(thisFragment.mAdapter.getCount() - 1);
                }
            } else {
                if (mIsShowMore) {
                    // Older rows that were not yet loaded are estimated as the total count minus
                    // the old size, and selecting that index, at most 100, keeps the first
                    // previously shown row near the top. With 350 in total and 300 loaded, the
                    // selection is row 50. With 1000 in total it stays at 100, one full page.
                    int diff = thisFragment.mMaxMsg - messageSize;
                    Log.d(TAG, "all:" + thisFragment.mMaxMsg + " size:" + thisFragment.mMessages.size() + " diff:" + diff);
                    if (diff >= 100) thisFragment.getListView().setSelection(100);
                    else thisFragment.getListView().setSelection(diff);
                }
            }
        }
    }

	public void openShowMore() {
		// The larger limit keeps the extra page in later full reloads. One show-more raises a
		// limit of 100 to 200, so getAllData no longer cuts the list back.
		mMaxList += 100;
		getChatData(false, true);
	}

	@Override
	public boolean onSignalUpdateProgress(Signal type,
			Map<String, Integer> progress, Map<String, Integer> state) {
		mAdapter.setProgress(progress, state);
		Log.d(TAG, "on has progress upload download : ");
		mAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onSignalUpdateProgress(Signal type, String id, int progress,
			int state) {
		mAdapter.setUpdateProgress(id, progress, state);
		Log.d(TAG, "progresss : " + id + "progresss : " + progress + "state " + state);
		mAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onSignalEventNewMessageGroup(Signal type, String key) {
		Log.d(TAG, "onSignalEventNewMessageGroup: " + type + " " + key);
		if (mGroup.getGroupID() != null && !mGroup.getGroupID().isEmpty()) {
			if (mGroup.getGroupID().equals(key)) {
				Log.e(TAG, "THIS ROOM, PROCEED");
				switch (type) {
				case GROUP_MESSAGE: {
					getChatData(false, false);
					break;
				}
				default:
					break;
				}
			}
		}
		return false;
	}

    /**
     * Puts the stored draft into the input field, if the fragment still exists when the draft
     * arrives.
     */
    private static class CheckDraftCb implements Callback.FetchStringObjectCallback {
        private WeakReference<GroupConvListFragment> mThisFragmentRef;
        public CheckDraftCb(GroupConvListFragment thisFragment) {
            mThisFragmentRef = new WeakReference<>(thisFragment);
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess() CheckDraftCb");
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError() CheckDraftCb");
        }

        @Override
        public void onData(String draft) {
            Log.d(TAG, "onData():" + draft);
            GroupConvListFragment thisFragment = mThisFragmentRef.get();
            if (thisFragment != null)
                thisFragment.mBottomBar.setChatMessage(draft);
        }
    }

    /**
     * Used on later resumes. It reloads without scrolling only when the group reports both an
     * unread flag and a positive unread count; a null group is ignored.
     */
    private static class CheckGroupConvUnreadCb implements Callback.FetchGroupCallback {
        private WeakReference<GroupConvListFragment> mThisFragmentRef;
        public CheckGroupConvUnreadCb(GroupConvListFragment thisFragment) {
            mThisFragmentRef = new WeakReference<>(thisFragment);
        }

        @Override
        public void onSuccess() { }

        @Override
        public void onError() { }

        @Override
        public void onData(Group grp, String id) {
            GroupConvListFragment thisFragment = mThisFragmentRef.get();
            if (thisFragment == null || grp == null) return;
            final int unread = grp.getHaveUnreadItem();
            final int unreadCount = grp.getUnreadMessagescount();
            Log.d(TAG, "~~~CheckGroupCb:" + unread + " " + unreadCount);
            if ((unread > 0) && (unreadCount > 0)) thisFragment.getAllData(false);
        }
    }

	public void hideNewStickerNotif() {
		Log.d(TAG, "hide sticker");
	}

    @Override
    public void applyTheme() {
        BaseThemeActivity activity = (BaseThemeActivity) getActivity();
        activity.applyChatsBottomBar(mBottomBar);
    }

    /**
     * Fills in AlbusDialog views by dialog id and binds their buttons to fragment actions. Cases
     * 39 and 47 read mMsg without checking it, so those dialogs must be created with a message.
     */
    private class GroupDialog implements AlbusDialogInterface {
		private Message mMsg;
        /**
         * True when the long-pressed contact card's PIN failed the membership check. Together with
         * the user's rights it shows the invite option.
         */
        private boolean mPromoteNotMember = false;
		/**
		 * Filled from the bundle in case 40 and used by its yes and no actions.
		 */
		private String mGroupId = null, mGroupName= null;

		public GroupDialog(Message msg) {
			if (msg != null) {
				mMsg = msg;
				Log.d(TAG, "slink: [" + mMsg.getSlink() + "]");
			}
		}

        public GroupDialog(Message msg, boolean memberstatus) {
            if (msg != null) {
                mMsg = msg;
                Log.d(TAG, "slink: [" + mMsg.getSlink() + "]");
            }
            mPromoteNotMember = memberstatus;
        }

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
			
		}

		@Override
		public void onCreateDialog(final int id, final DialogFragment dialog, View view,
				final Bundle bundle, Context context) {
			switch (id) {
			// long-click menu for a group message
			case 39: {
				TextView menuTitle = (TextView) view.findViewById(R.id.tv_name);
				TextView like = (TextView) view.findViewById(R.id.tv_chooser1);
                TextView quote = (TextView) view.findViewById(R.id.tv_chooser2);
				TextView copy = (TextView) view.findViewById(R.id.tv_chooser3);
				TextView delete = (TextView) view.findViewById(R.id.tv_chooser4);
				TextView share_to_friend = (TextView) view.findViewById(R.id.tv_chooser5);
				TextView share_to_group = (TextView) view.findViewById(R.id.tv_chooser6);
				TextView who_like = (TextView) view.findViewById(R.id.tv_chooser7);
				TextView resend = (TextView) view.findViewById(R.id.tv_chooser8);
                TextView invite = (TextView) view.findViewById(R.id.tv_chooser9);
				// Baseline for the message menu: the title and resend are hidden, while like,
				// copy, quote and delete are shown. Who-liked appears only when the message has
				// likes. The share and invite options stay as the layout defines them unless a
				// type case below changes them.
				menuTitle.setVisibility(View.GONE);
				resend.setVisibility(View.GONE);
				like.setVisibility(View.VISIBLE);
				if (mMsg.getLikeCount() > 0)
					who_like.setVisibility(View.VISIBLE);
				else
					who_like.setVisibility(View.GONE);
				copy.setVisibility(View.VISIBLE);
                quote.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				mCaptionHelper = mMsg.getText();
				final int type = mMsg.getType();
				boolean isdeleted = false, isDownloaded = true;
				isdeleted = mCaptionHelper.isEmpty();
				// For a message in CONFRCPENDINGDOWNLOAD status, the caption is taken from the
				// data path instead of the text. A path with fewer than five ":"-separated parts
				// counts as having no text. Otherwise the part after the last ":" is used, so
				// "a:b:c:d:hello" gives "hello".
				isDownloaded = (mMsg.getDeliveryStatus() == CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD
						.ordinal()) ? true : false;
				if (isDownloaded) {
					try {
						String fPath = mMsg.getDataFilePath();
						String[] splitted = fPath.split(":");
						Log.d(TAG, "Not downloaded " + fPath + " " + splitted.length);
						if (splitted.length < 5)
							isdeleted = true;
						else
							mCaptionHelper = fPath.substring(fPath.lastIndexOf(":") + 1);
					} catch (StringIndexOutOfBoundsException e) {
						Log.w(TAG, "" + e.getMessage());
					}
				}
				switch (CatfishRESTAPI.MessageType.values()[type]) {
				// Attachment messages can be shared. Voice clips cannot be copied or quoted, and
				// when the text is file meta info, an empty caption hides copy and quote.
				case BCASTCONFERENCE:
				case DATASEND_WCOMMENT:
                case BCASTCONFERENCE_VIDEO: {
					share_to_friend.setVisibility(View.VISIBLE);
					share_to_group.setVisibility(View.VISIBLE);
					share_to_friend.setText(getResources().getString(
							com.bradera.R.string.share_to_friends));
					share_to_group.setText(getResources().getString(
							com.bradera.R.string.share_to_pools));
					if (!mMsg.getVoiceFilePath().isEmpty()) {
						copy.setVisibility(View.GONE);
                        quote.setVisibility(View.GONE);
					}
					if (!isdeleted && !isDownloaded) {
						if (FileMetaInfo
								.isFileMetaInfoValid(mCaptionHelper)) {
							FileMetaInfo fileMetaInfo = FileMetaInfo
									.metaInfoBuilder(mCaptionHelper);
							isdeleted = fileMetaInfo.getCaption().isEmpty();
						}
					}
					break;
				}
				case PERSONCONTACT: {
					quote.setVisibility(View.GONE);
					copy.setVisibility(View.GONE);
					// The user counts as owner when their id equals the part of the group id
					// before the first ":". For example, group id "P1:42" with user id "P1" is the
					// owner. Invite shows only for a non-member contact when the group is open or
					// the user is owner or admin.
					boolean isOpenGroup = ((ChatGroupConvActivity) getActivity())
							.isOpenGroup();
					boolean isAdmin = ((ChatGroupConvActivity) getActivity())
							.amIAdmin();
					String mypin = mBradera.getUser().getId();
					boolean isOwner = mypin.equals(mGroup
							.getGroupID().split(":")[0]);
                    if (((isOpenGroup || isOwner || isAdmin) && (mPromoteNotMember))) {
                        invite.setVisibility(View.VISIBLE);
                        invite.setText(getResources().getString(R.string.invite_to_group));
                    }
					break;
				}
				case LONG_MESSAGE:
				case BCASTCONFERENCE_LONGMESSAGE: {
					// A long message is never treated as empty, so copy stays available. Resend
					// appears only when its delivery status is DROP.
					isdeleted = false;
					quote.setVisibility(View.GONE);
					if (CatfishRESTAPI.MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()] == CatfishRESTAPI.MessageDeliveryStatus.DROP){
						resend.setVisibility(View.VISIBLE);
					}
					break;
                }
                case SHARE_SLINK_AT_POOL: {
                    // Share options are made visible here unless the layout already shows them.
                    // The message counts as empty when the JSON has no "slink" or an empty
                    // "message".
                    if (share_to_friend.getVisibility() == View.GONE) {
                        share_to_friend.setVisibility(View.VISIBLE);
                        share_to_group.setVisibility(View.VISIBLE);
                        share_to_friend.setText(getResources().getString(
                                com.bradera.R.string.share_to_friends));
                        share_to_group.setText(getResources().getString(
                                com.bradera.R.string.share_to_pools));
                    }
                    if (AlbusUtils.getSlinkFromJson(mCaptionHelper, "slink") != null) {
                        String message = AlbusUtils.getSlinkFromJson(mCaptionHelper, "message");
                        if (message == null || message.isEmpty()) isdeleted = true;
                    } else isdeleted = true;
                    break;
                }
                case STIKER_MESSAGE_POOL: {
                    // A sticker without attached text cannot be copied or quoted.
                    String message = AlbusUtils.getSlinkFromJson(mCaptionHelper, "message");
                    if (message == null || message.isEmpty()) {
                        copy.setVisibility(View.GONE);
                        quote.setVisibility(View.GONE);
                    }
                    break;
                }
				default: {
					if (CatfishRESTAPI.MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()] == CatfishRESTAPI.MessageDeliveryStatus.DROP){
						resend.setVisibility(View.VISIBLE);
					}
					break;
				}
				}
				copy.setText(R.string.copy_chat);
				delete.setText(R.string.delete_chat);
				// The resend label is lower-cased with the default locale, then its first
				// character is capitalised and the Message string appended. A btn_resend of
				// "RESEND" gives "Resend" followed by a space and that string.
				String resendString = getString(R.string.btn_resend).toLowerCase();
				resendString = resendString.substring(0, 1).toUpperCase() + resendString.substring(1);
				resendString = resendString + " " + getString(R.string.Message);
				resend.setText(resendString);
				// Applied after the type cases, so a message with no text never offers copy, quote
				// or resend, whatever its type allowed.
				if (isdeleted) {
					copy.setVisibility(View.GONE);
                    quote.setVisibility(View.GONE);
					resend.setVisibility(View.GONE);
				}
				// Captured when the dialog is built. The like click sends the opposite value, so
				// the toggle follows the state shown in the menu.
				final boolean meLikeThis = mMsg.getMeLikeThis();
				if (meLikeThis)
					like.setText(R.string.unlike);
				else
					like.setText(R.string.like);
				who_like.setText(R.string.btn_wholike);
                quote.setText(R.string.quote);
				// What goes to the clipboard depends on the type. Attachments give their caption,
				// quotes give only the user's own part, long messages give the full stored text,
				// and slink and sticker JSON give their "message" field. The copied toast appears
				// even when nothing was copied.
				copy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Log.d(TAG, "Copy process:" + type + " " + mCaptionHelper);
						switch (CatfishRESTAPI.MessageType.values()[mMsg.getType()]) {
						case BCASTCONFERENCE:
						case DATASEND_WCOMMENT:
                        case BCASTCONFERENCE_VIDEO:{
                            String mCaption;
                            if (FileMetaInfo.isFileMetaInfoValid(mCaptionHelper)) {
                                FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(mCaptionHelper);
                                mCaption = fileMetaInfo.getCaption();
                            } else {
                                mCaption = mCaptionHelper;
                            }
                            AlbusUtils.copyToClipboard(getActivity(), mCaption);
                            Log.d(TAG, "Copy text:" + mCaption);
                            break;
                        }
                        case QUOTE: {
                            Quote quoteData = QuoteUtils.quoteJSONStringDecoder(mCaptionHelper);
                            if (quoteData != null) {
                                AlbusUtils.copyToClipboard(getActivity(), quoteData.getMyMessage());
                            }
                            break;
                        }
						case LONG_MESSAGE:
						case BCASTCONFERENCE_LONGMESSAGE: {
                            String longtext = LongMessageExecutor.getLongMessage(mMsg.getSequence());
							AlbusUtils.copyToClipboard(getActivity(),longtext);
							break;
						}
                        case SHARE_SLINK_AT_POOL: {
                            if (AlbusUtils.getSlinkFromJson(mCaptionHelper, "slink") != null) {
                                String message = AlbusUtils.getSlinkFromJson(mCaptionHelper, "message");
                                if (message != null) {
                                    AlbusUtils.copyToClipboard(getActivity(), message);
                                }
                            }
                            break;
                        }
                        case STIKER_MESSAGE_POOL: {
                            String message = AlbusUtils.getSlinkFromJson(mCaptionHelper, "message");
                            if (message != null) {
                                AlbusUtils.copyToClipboard(getActivity(), message);
                            }
                            break;
                        }
						default: {
                            AlbusUtils.copyToClipboard(getActivity(), mCaptionHelper);
							break;
						}
						}
						AlbusUtils.setToastView(getActivity(),
								getString(R.string.text_copied));
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// The access level comes from the host activity and is sent with the
						// delete request. A successful delete reloads without scrolling.
						int level = ((ChatGroupConvActivity) getActivity())
								.getMemberLevelAccess();
						Log.d(TAG, "delete seq=" + mMsg.getSequence() + " "
								+ level);

						// An administrator goes through confirmation dialog 74, which then deletes
						// as administrator. Any other level deletes at once with that level.
						if (level == PoolPrivilegeExecutor.GROUP_PRIVILEGE_ADMINISTRATOR) {
							Bundle b = new Bundle();
							b.putLong("sequence", mMsg.getSequence());
							b.putInt("dialog", 74);
							AlbusDialog.showDialog(74, new AlertGroupDialog(),
									getActivity(), b, getActivity().getSupportFragmentManager());
						} else {
							mBradera.groupDeleteSingleDiscuss(mGroup
									.getGroupID(), mMsg.getSequence(), level,
                                    new Callback() {
										@Override
										public void onSuccess() {
											Log.d(TAG, "onSuccess() groupDeleteSingleDiscuss");
											getAllData(false);
										}
										@Override
										public void onError() {
											Log.d(TAG, "onError() groupDeleteSingleDiscuss");
										}
									});
						}
					}
				});
				resend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Log.d(TAG, "seq=" + mMsg.getSequence());
						// Only MESSAGE and QUOTE types send a resend request here; for any other
						// type the click only closes the dialog. Both resend calls reload with a
						// scroll to the end on success.
						if (CatfishRESTAPI.MessageType.values()[mMsg.getType()] == CatfishRESTAPI.MessageType.MESSAGE) {
                            mBradera.groupResendSingleDiscuss(
						        	mGroup.getGroupID(),
						        	mMsg.getSequence(),
						        	mMsg.getText(),
                                    new Callback() {

                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG,"onSuccess() groupResendSingleDiscuss");
                                            getAllData(true);
                                        }

                                        @Override
                                        public void onError() {
                                            Log.d(TAG, "onError() groupResendSingleDiscuss");
                                        }
                                    });
                        } else if(CatfishRESTAPI.MessageType.values()[mMsg.getType()] == CatfishRESTAPI.MessageType.QUOTE) {
                            Log.d(TAG, "Will Send MESSAGE_TYPE_QUOTED:" + mMsg.getText());
                            mBradera.groupResendQuotedMessage(
                                    mGroup.getGroupID(),
                                    mMsg.getSequence(),
                                    mMsg.getText(),
                                    new Callback() {

                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG, "Success Send Message");
                                            getAllData(true);
                                        }

                                        @Override
                                        public void onError() {
                                            Log.d(TAG, "Error Send Message");
                                        }
                                    });
                        }
					}
				});
				like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Sends the inverse of the like state captured above and reloads without
						// scrolling on success.
						mBradera.groupLikeConference(mGroup.getGroupID(), mMsg
								.getSequence(), !meLikeThis, new Callback() {
							@Override
							public void onSuccess() {
								Log.d(TAG,
										"onSuccess Like:" + !meLikeThis);
								getAllData(false);
							}

							@Override
							public void onError() {
								Log.d(TAG, "onError Like");
							}
						});
					}
                });
				who_like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Opens page 32 listing who liked the message, keyed by the message
						// sequence and group id, with the user's own like state.
						Intent i = new Intent(getActivity(),
								MenuActivity.class);
						i.putExtra("page", 32);
						i.putExtra("status_seq", mMsg.getSequence());
						i.putExtra("me_like_status", meLikeThis);
						i.putExtra("id", mGroup.getGroupID());
						i.putExtra("identity", 206);
						getActivity().startActivity(i);
					}
				});
                quote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Nothing is sent yet. The quoted message is shown in the bar, and the
                        // pending type becomes 7 so the next send press wraps the typed text
                        // around mMsgHelper.
                        dialog.dismiss();
                        // set action quoted
                        Log.d(TAG, "onQuoted Message:" + type + " " + mCaptionHelper);
                        mBottomBar.setQuote(mMsg);
                        setAttachedData(7, "");
                        mMsgHelper = mMsg;
                    }
                });
				share_to_friend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// If formatFromMessage returns null, nothing opens. Sharing to a friend
						// opens page 49 with the sender's id and expects no result.
						String fizzlinkMessage = Fizzlink.formatFromMessage(mMsg);
						if (fizzlinkMessage == null) {
							Log.e(TAG, "ERROR: invalid fizzlink message");
							return;
						}
						Intent i = new Intent(getActivity(), CustomActionBarPageActivity.class);
						i.putExtra("page", 49);
						i.putExtra("identity", 49);
						i.putExtra(Intent.EXTRA_TEXT, fizzlinkMessage);
						i.putExtra("slink", true);
						i.putExtra("slinkuri", mMsg.getSlink());
						i.putExtra("id", mMsg.getSender().getId());
						startActivity(i);
					}
				});
				share_to_group.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Sharing to a pool opens page 41 with request code 27, whose successful
						// result shows the fizzlink_sent toast and reloads.
						String fizzlinkMessage = Fizzlink.formatFromMessage(mMsg);
						if (fizzlinkMessage == null) {
							Log.e(TAG, "ERROR: invalid fizzlink message");
							return;
						}
						Intent i = new Intent(getActivity(), CustomActionBarPageActivity.class);
						i.putExtra("page", 41);
						i.putExtra("identity", 49);
						i.putExtra(Intent.EXTRA_TEXT, fizzlinkMessage);
						i.putExtra("slink", true);
						i.putExtra("slinkuri", mMsg.getSlink());
						startActivityForResult(i, 27);
					}
				});
                invite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
						// A new Group with the same id but only the contact as member is sent as
						// the invite. The contact's PIN is the text before the first ":". The
						// outcome is only logged.
						Group groupNew = new Group(mGroup.getGroupID());
                        String msgText = mMsg.getText();
                        Log.d(TAG,"msg text="+msgText);
                        String pin = msgText.split(":")[0];
                        User user = new User(pin);
                        List<User> users = new ArrayList<User>();
                        users.add(user);
						groupNew.setMembers(users);
                        mBradera.groupInviteConference(groupNew,new Callback() {
							@Override
							public void onSuccess() {
								Log.d(TAG, "Success Invite Friends");
							}
							@Override
							public void onError() {
								Log.d(TAG, "Fail Invite Friends");
							}
						});
                    }
                });
				break;
			}
			// share a fizzlink to a pool or a friend
			case 47: {
				// Both share targets send getJSONText(mMsg) as their text. That text is empty when
				// the message has no slink or its slink is "0". The pool target uses request code
				// 27, like the fizzlink page.
				AlbusDialog.setOnShareButtonClicked(new AlbusDialog.OnShareButtonListener() {
					@Override
					public void onShareToPoolClicked() {
						dialog.dismiss();
						Intent i = new Intent(getActivity(), CustomActionBarPageActivity.class);
						i.putExtra("page", 41);
						i.putExtra("identity", 49);
						i.putExtra(Intent.EXTRA_TEXT, getJSONText(mMsg));
						i.putExtra("slink", true);
						i.putExtra("slinkuri", mMsg.getSlink());
						startActivityForResult(i, 27);
					}

					@Override
					public void onShareToMyStatusClicked() {
					}

					@Override
					public void onShareToFriendClicked() {
						dialog.dismiss();
						Intent i = new Intent(getActivity(), CustomActionBarPageActivity.class);
						i.putExtra("page", 49);
						i.putExtra("identity", 49);
						i.putExtra(Intent.EXTRA_TEXT, getJSONText(mMsg));
						i.putExtra("slink", true);
						i.putExtra("slinkuri", mMsg.getSlink());
						i.putExtra("id", mMsg.getSender().getId());
						startActivity(i);
					}
				});
				break;
			}
			// group was deleted
			case 40: {
				// Yes deletes the group, then dismisses, shows a toast and closes the activity on
				// success. No dismisses at once, fetches the group's messages and writes them to a
				// note. The delete request is issued right after that fetch, without waiting for
				// its data.
				mGroupId = bundle.getString("id");
				mGroupName = bundle.getString("group");
				AlbusDialog.setOnActionClickListener(id, new AlbusDialog.OnActionClickListener() {
					@Override
					public void onActionYesListener() {
						mBradera.deleteEmptyGroup(mGroupId, new Callback.OnGroupDeleted() {
							@Override
							public void onSuccess() {
								dialog.dismiss();
								AlbusUtils.setToastView(getActivity(),
										getString(R.string.you_del_group));
								getActivity().finish();
							}
							@Override
							public void onError() {}
							@Override
							public void onSuccess(String Message) {}
						});
					}
					@Override
					public void onActionNoListener() {
						dialog.dismiss();
						mBradera.groupFetchMessages(mGroupId, new Callback.FetchGroupMessagesCallback() {
							@Override
							public void onSuccess() {
							}
							@Override
							public void onError() {
							}
							@Override
							public void onData(List<Message> messages) {
								String msg = WriteMsgToExternalStorage.generateNote(
										getActivity(), "Message_Group_" + mGroupName, 
										messages, mGroupName, true);
								AlbusUtils.setToastView(getActivity(), msg);
							}
						}, true);
						mBradera.deleteEmptyGroup(mGroupId, new Callback.OnGroupDeleted() {
							@Override
							public void onSuccess() {
								AlbusUtils.setToastView(getActivity(), getString(R.string.you_del_group));
								getActivity().finish();
							}
							@Override
							public void onError() {
							}
							@Override
							public void onSuccess(String Message) {
							}
						});
					}
				});
				break;
			}
			// file type chooser
			case 48: {
				// Each file kind opens a content picker with its own MIME filter and request code
				// 1. If no picker app is installed, the file_manager_check toast appears.
				AlbusDialog.setChooserTypeFile(new AlbusDialog.OnChooserTypeFile() {
					@Override
					public void onVideoType() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("video/*");
						try {
							startActivityForResult(intent, 1);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onImageType() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("image/*");
						try {
							startActivityForResult(intent, 1);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onFileType() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("application/*|text/*");
						try {
							startActivityForResult(intent, 1);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onAudioType() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("audio/*");
						try {
							startActivityForResult(intent, 1);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}
				});
				break;
			}
			// video source chooser
			case 37: {
				// Both sources use request code 8. In onActivityResult the result is size-checked
				// and staged as a type 3 video. The camera path is limited to 120 seconds and is
				// skipped when no capture app resolves.
				AlbusDialog.setOnAttachItemClicked(new AlbusDialog.OnAttachItemListener() {
					@Override
					public void onAttachVideoFileClicked() {
						final Intent intentGetVideos = new Intent(Intent.ACTION_GET_CONTENT)
								.setType("video/*");
						try {
							startActivityForResult(intentGetVideos, 8);
						} catch (android.content.ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(),
									getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onAttachVideoCamClicked() {
                        Intent intentGetVideos = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        if (intentGetVideos.resolveActivity(((ChatGroupConvActivity)getActivity())
                                .getPackageManager()) != null) {
                            int dur = 120;
                            intentGetVideos.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur);
                            startActivityForResult(intentGetVideos, 8);
                        }
					}
				});
				break;
			}
			// video resolution chooser
			case 52: {
				// Both resolution choices are left without any action.
				AlbusDialog.setOnChooserVideoResolutionClicked(new AlbusDialog.OnChooserVideoResolutionListener() {
					@Override
					public void onVideoLowResolution() {
						
					}
					@Override
					public void onVideoHighResolution() {
						
					}
				});
				break;
			}
			}
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
		
		/**
		 * Returns an empty string when the slink is null or "0". Otherwise it returns a JSON
		 * object with the prefixed slink, the fizzlink's message, name, size and path, the current
		 * time in milliseconds as a string, and the raw slink under "simplelink". If a put fails,
		 * the fields set before it are still returned.
		 */
		private String getJSONText(Message msg){
    		final String slink = msg.getSlink();
    		Log.d(TAG, "slink:" + slink);
    		String jsonText = "";
    		if(slink == null || slink.compareTo("0") == 0) return jsonText;
    		
    		Fizzlink fizzlink = msg.getFizzlink();
    		JSONObject jres = new JSONObject();
    		try {
				jres.put("slink", "chatlink://fl.chathost.example/"+slink);
				jres.put("message", fizzlink.getMessage());
				jres.put("filename", fizzlink.getFileName());
				jres.put("filesize", fizzlink.getDataSize());
				jres.put("filepath", fizzlink.getFilePath());
				String timestamp = ("" + System.currentTimeMillis()).toString(); 
				jres.put("timestamp", timestamp);
				jres.put("simplelink", msg.getSlink());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		jsonText = jres.toString();
    		Log.d(TAG, "result generate json text from message : " + jsonText);
    		return jsonText;
    	}
	}
	
	/**
	 * Confirmation dialog for an admin deleting a single group chat message.
	 */
	private class AlertGroupDialog implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {

		}

		@Override
		public void onCreateDialog(final int id, final DialogFragment dialog, View view,
				final Bundle bundle, Context context) {
			switch (id) {
			case 74: {
				Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
				Button btnAction = (Button) view.findViewById(R.id.btn_action);
				
				TextView tvAlert = (TextView) view.findViewById(R.id.tv_notif);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.admin_delete_chat));
				tvAlert.setText(getString(R.string.admin_delete_warn));
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				btnAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						long seq = bundle.getLong("sequence");
						Log.d(TAG, "Admin Delete:" + seq);
						mBradera.groupDeleteSingleDiscuss(mGroup.getGroupID(), seq, PoolPrivilegeExecutor.GROUP_PRIVILEGE_ADMINISTRATOR, new Callback() {
							@Override
							public void onSuccess() {
								Log.d(TAG, "onSuccess() groupDeleteSingleDiscuss");
								getAllData(false);
							}
							@Override
							public void onError() {
								Log.d(TAG, "onError() groupDeleteSingleDiscuss");
							}
						});
					}
				});
				break;
			}
			}
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
		
	}
}
