/*
 * Drives one private chat screen. It builds the bottom input bar and turns its send, attach and
 * sticker events into Bradera send calls, reloading the message list after each success through
 * getAllData. mCurrentMessageType and mFilePathToSend hold what the next send press will transmit,
 * and only setAttachedData writes them. The picker results in onActivityResult, the quote action
 * and the sticker panel set them, and the quote, sticker and attachment send branches put them
 * back to type 1. Loading starts when onResume calls mBradera.start, which leads to
 * onBraderaStarted. Fetched pages land in mMessages through FetchMessagesWithLimitCB, and signal
 * callbacks refresh the list, the typing row and the progress maps.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.adapter.NewChatConvListAdapter2;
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
import com.bradera.media.RingtonePlayer;
import com.bradera.media.StorageDir;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Fizzlink;
import com.bradera.model.LinkPreview;
import com.bradera.model.Message;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.LongMessageExecutor;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderGeneral;
import com.bradera.util.FileUtils;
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
 * Shows one private conversation and sends text, quotes, stickers and attachments through Bradera.
 * It reacts to its message and progress signals.
 */
public class ChatConvListFragment extends ListFragment
		implements
		AbsListView.MultiChoiceModeListener,
		IBradera.IBraderaNewMessage,
		IBradera.IBraderaUpdateProgress,
		IBaseThemeFragment {

	private static final String TAG = ChatConvListFragment.class.getSimpleName();

	/**
	 * Action mode last passed to onActionItemClicked. deleteSelected finishes it, so
	 * deleteSelected needs an action item to have been clicked first, or this is still null.
	 */
	private ActionMode mMode = null;
	/**
	 * Action mode captured in onCreateActionMode. finishMultiSelect ends it when set, and
	 * getAcionModeActive hands it out.
	 */
	private ActionMode mAMode = null;
	public ChatsBottomBarView mBottomBar = null;
	private LinearLayout mLlAttachImage = null;
	private View mRootView = null;
	private Bradera mBradera = null;
	private NewChatConvListAdapter2 mAdapter = null;
	/**
	 * List given to the adapter in onActivityCreated. FetchMessagesWithLimitCB refills this same
	 * object with clear and addAll instead of replacing it, and checkIsTyping appends or removes a
	 * typing row at its end.
	 */
	private List<Message> mMessages = null;
	private List<Message> mMessagesFull = null;
	/**
	 * Message being quoted. The quote action in the long-press menu sets it together with pending
	 * type 7, and the type 7 send reads it to build the quote JSON and then clears it.
	 */
	private Message mMsgHelper = null;
	private ListView mChatListView = null;
	private String mFriend = null;
	private String mFriendName = null;
	/**
	 * Unread count from the launching intent. While it is above zero, every successful page fetch
	 * marks this chat as read.
	 */
	private int mUnreadCount = 0;
	/**
	 * Payload paired with mCurrentMessageType: a local file path for attachment types 2, 3 and 4,
	 * the string from onStickerSend for type 9, and empty for plain text and quotes.
	 */
	public String mFilePathToSend = "";
	public Uri mFileUri = null;
	/**
	 * Content URI kept between launching a picker or camera and handling its result.
	 * onPhotoAttachmentClicked and video capture set it, selectAttachedPhotoByCamera passes it as
	 * the capture target, and resetPendingState clears it.
	 */
	public Uri mFileUriHelper = null;

	private int mCountSelected = 0;
	private int mLastFirstVisible = 0;
	private boolean mIsOfficial = false;
	/**
	 * Chooses the branch of onBtnSendPressed: 1 plain text, 7 quote, 9 sticker, and otherwise the
	 * attachment branch, whose logs name 2, 3 and 4 as photo, video and file. It starts at 1.
	 */
	private int mCurrentMessageType = 1;

	private int mFirstItemToShow = 0;
	/**
	 * Set by every send press, whatever its outcome; nothing in this class clears it.
	 */
	public boolean mHasNewMessage = false;

	/**
	 * Last measured gap between root height and visible frame. The layout listener acts only when
	 * the gap changes, so repeated layout passes don't re-send the keyboard state.
	 */
	private int mHeightDiffHelper = 0;

	/**
	 * True until getAllData has first run. onResume skips the unread check while it is true, since
	 * onBraderaStarted does the full load then.
	 */
	private boolean mbFirstEnter = true;
	/**
	 * Static handler, created when the class loads. Runnables posted to it run after the current
	 * callback returns, which is how list selections are deferred until the list has laid out.
	 */
	private static Handler mHandler = new Handler();

	private SharedPreferences mPref;
	private StickerAnimLoader mAnimationStickerLoader;
	private boolean mIsStickerFirstPreview;
	private LinearLayout mLlSticker;

	/**
	 * Total stored messages for this friend, as reported by chatFetchMessagesCount and passed on
	 * to the adapter.
	 */
	private int mAllMsgCount;
	/**
	 * Page size of the normal fetch. It starts at 100 in onCreateView and each show-more doubles
	 * it, so after two showMore calls a normal reload asks for 400 messages.
	 */
	private int mMaxCurrentList;

	public static ChatConvListFragment newInstance()
	{
		ChatConvListFragment fragmentChatView = new ChatConvListFragment();
		return fragmentChatView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate " + TAG);

		// Bradera is created here with this fragment as its listener, but it is started only in
		// onResume and finished in onStop.
		mBradera = new Bradera(getActivity(), this, new SignalBinderGeneral());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView " + TAG);

		View view = inflater.inflate(R.layout.fragment_chat_group_view, container, false);
		mRootView = view;
		// From KitKat the layout follows the locale's direction. From Jelly Bean MR1 up to KitKat
		// it is forced left to right, and older releases have no layout direction to set.
		if(Utils.hasKitKat()){
			mRootView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}else if(Utils.hasJellyBeanMR1()){
			mRootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}		
		
		mIsOfficial = getActivity().getIntent().getBooleanExtra("isofficial", false);
		mUnreadCount = getActivity().getIntent().getIntExtra("unread_count", 0);
		
		mBottomBar = (ChatsBottomBarView) view.findViewById(R.id.cv_bottom_bar);
		
		mLlSticker = (LinearLayout) view.findViewById(R.id.ll_sticker_notif);
		
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mIsStickerFirstPreview = mPref.getBoolean("sticker_new", true);
		
		// The launching intent must carry friendid, or toUpperCase throws here. Upper-casing with
		// Locale.US fixes the form of the id that onSignalEventNewMessage compares against.
		mFriend = getActivity().getIntent().getStringExtra("friendid").toUpperCase(Locale.US);
		Log.d(TAG, "friend id : " + mFriend);
		mFriendName = getActivity().getIntent().getStringExtra("name");

		// Official accounts get no input bar. Every bar listener below is attached only when
		// mIsOfficial is false, and otherwise the bar is hidden.
		if (mIsOfficial == false) {
			mBottomBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation() {
				
				@Override
				public void onPanelUpFinished(View view) {
					
					// After the emoji panel has risen, the list is refreshed and the jump to the
					// last row is posted so that it runs once the list has its new height.
					mChatListView = getListView();
					mAdapter.notifyDataSetChanged();
					mChatListView.clearFocus();
					mChatListView.post(new Runnable() {
						@Override
						public void run() {
							mChatListView.setSelection(mAdapter.getCount() - 1);
						}
					});
				}

				@Override
				public void onPanelUp(View view) {
					((ChatGroupConvActivity)getActivity()).dismissKeyboard(view);
				}
				
				@Override
				public void onPanelDownFinished() {
					
				}
				
				@Override
				public void onPanelDown() {

				}
			});
			
			mBottomBar.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener() {
				
				@Override
				public void onEditTextFocusChanged() {
					((ChatGroupConvActivity)getActivity()).finishActionMode();
					scrollToBottomHandler();
				}
				
				@Override
				public void onBtnKeyboardPressed(View view) {
					((ChatGroupConvActivity)getActivity()).showKeyboard(view);
				}
				
				@Override
				public void onBtnStickerActive(ImageButton btnEmo, boolean isSvgActive) {
					// True shows the emoticon icon and scrolls to the end. False shows the sticker
					// icon and clears the new-sticker preference the first time only.
					if (isSvgActive) {
						btnEmo.setImageResource(R.drawable.ic_emot_dark);
						scrollToBottomHandler();
						
						
						Log.d(TAG, "on emo btn clicked, position:" + (getListView().getCount() - 1));
					}
					else {
						btnEmo.setImageResource(R.drawable.ic_sticker_dark);
						// -- mark the new sticker notification as seen
						if (mIsStickerFirstPreview) {
							mPref.edit().putBoolean("sticker_new", false).commit();
							mIsStickerFirstPreview = false;
						}
					}
				}

				@Override
				public void onBtnSendPressed(String chatMessage) {
					
					// HTML tags are stripped first. Plain and attachment sends transmit this
					// Message, while the quote and sticker branches reuse only its text.
					final Message message = new Message(AlbusUtils.removeUnecessaryHtmlTag(chatMessage));
					// The plain branch leaves the pending pair as it is, since type 1 is already
					// the resting state.
					if (mCurrentMessageType == 1) {
						Log.d(TAG, "Will Send MESSAGE_TYPE_PLAIN");
						
						// -- conversation : send message
						mBradera.chatSendMessage(new User(mFriend), message, new Callback() {
							
							@Override
							public void onSuccess() {
								Log.d(TAG, "Success Send Message:" + message.getText());
								
								// Every successful send reloads the newest page and scrolls to the
								// end, so the sent message appears from the fetched data.
								getAllData(false, true);

							}
							
							@Override
							public void onError() {
								Log.d(TAG, "Error Send Message");
							}
						});
					}
					else if (mCurrentMessageType == 7) {
						
						// The quote payload is JSON built from mMsgHelper and the typed text.
						// mMsgHelper must have been set by the quote action, which is also what
						// sets type 7.
						String msg = QuoteUtils.quoteJSONStringBuilder(mMsgHelper, message.getText());
						
						Log.d(TAG, "Will Send MESSAGE_TYPE_QUOTED:" + msg);
						
						mBradera.chatSendQuote(new User(mFriend), new Message(msg), new Callback() {
							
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
						
						// The bar and the pending pair are reset as soon as the send is issued,
						// without waiting for its callback, so the next press goes out as plain
						// text.
						mBottomBar.closeAttachAndEmoPanel();
						setAttachedData(1, "");
						mMsgHelper = null;
					}
					else if (mCurrentMessageType == 9) {
						
						// For stickers, mFilePathToSend holds a JSON string, and the typed text is
						// added under the message key. If it does not parse, the string is sent
						// unchanged with no text added.
						String msg = mFilePathToSend;
						
						JSONObject jObject = null;
						try {
							jObject = new JSONObject(msg);
							jObject.put("message", AlbusUtils.removeUnecessaryHtmlTag(chatMessage));
							
							msg = jObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Log.d(TAG, "sticker-msg=" + msg);
						
						// -- conversation : sticker
						mBradera.sendStickerMsg(new Callback() {
							
							@Override
							public void onSuccess() {
								getAllData(false, true);
								mAdapter.notifyDataSetChanged();
							}
							
							@Override
							public void onError() {
								
							}
						}, mFriend, msg);
						
						mBottomBar.closeAttachAndEmoPanel();
						setAttachedData(1, "");
						mMsgHelper = null;
					}
					else {
						// data names the upload kind. It comes first from the pending type and is
						// then overridden to video when the path's file type is 2 or 6. Example: a
						// pending type 4 file whose path has type 6 is sent as video but keeps the
						// attach type 1 set in the file case.
						String data = "";
						switch (mCurrentMessageType) {
						case 2:
							Log.d(TAG, "Will Send MESSAGE_TYPE_PHOTO:" + mFilePathToSend);
							data = "image_JPEG";
							break;
						case 3:
							Log.d(TAG, "Will Send MESSAGE_TYPE_VIDEO:" + mFilePathToSend);
							data = "video";
							break;
						case 4:
							Log.d(TAG, "Will Send MESSAGE_TYPE_FILE:" + mFilePathToSend);
							data = "data";
							message.setAttacType(1);
							break;
						}
						
						int type = Utils.getFileTypeFromPath(mFilePathToSend);
						switch (type) {
						case 2:
						case 6:
							data = "video";
							break;

						default:
							Log.d(TAG, "Message will be send as it be:" + mFilePathToSend);
							break;
						}
						
						mBradera.chatSendAttachedMessage(new User(mFriend), message,
								mFilePathToSend, data, getActivity(), new Callback() {
									
									@Override
									public void onSuccess() {
										Log.d(TAG, "Success Send Attached Message:" + mFilePathToSend);
										
										// notify adapter to update view
										getAllData(false, true);
									}
									
									@Override
									public void onError() {
										Log.d(TAG, "Error Send Attached Message!");
									}
								});
						
						// -- reset bottom bar state
						mBottomBar.closeAttachAndEmoPanel();
						setAttachedData(1, "");
						
						// -- reset temporary save data
						resetPendingState();
					}
					
					// Set for every send press, even when the send later fails.
					mHasNewMessage = true;
					
				}
			});
			
			mBottomBar.setOnAttachmentClickListener(new ChatsBottomBarView.onAttachmentClickListener() {
				
				@Override
				public void onVideoAttachmentClicked() {
					// Opens dialog 37 with a ChatViewDialog that holds no message. Its
					// onCreateDialog wires the video file and camera choices.
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 37);
					AlbusDialog.showDialog(37,
							new ChatViewDialog(null),
							getActivity(), bundle, getActivity().getSupportFragmentManager());
				}
				
				@Override
				public void onSendBlitz() {
					mBradera.chatSendBlitz(new User(mFriend), new Callback() {
						
						@Override
						public void onSuccess() {
							mAdapter.notifyDataSetChanged();

							// notify adapter to update view
							getAllData(false, true);
						}
						
						@Override
						public void onError() {
							
						}
					});
				}
				
				@Override
				public void onPhotoAttachmentClicked(Uri uri) {
					Bundle bundle = new Bundle();
    				bundle.putInt("dialog", 36);
    				AlbusDialog.showDialog(36,
    						new DialogUI().getDialogInterface(),
    						getActivity(), bundle,
    						getActivity().getSupportFragmentManager());
    				
    				// The URI is stored after the dialog is shown. selectAttachedPhotoByCamera
    				// uses it as the capture target, and onActivityResult reads it back for
    				// request 4.
    				mFileUriHelper = uri;
				}
				
				@Override
				public void onFileAttachmentClicked() {
					// The result comes back as request 102, is checked against the size limit, and
					// is staged as a type 4 file.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
					try {
						startActivityForResult(intent, 102);
					} catch (ActivityNotFoundException e) {
						AlbusUtils.setToastView(getActivity(),
								getString(R.string.file_manager_check));
					}
				}
				
				@Override
				public void onContactPIN() {
					Intent intentWebviewPinPost = new Intent(getActivity(),
							CustomActionBarPageActivity.class);
					intentWebviewPinPost.putExtra("page", 34);
					intentWebviewPinPost.putExtra("identity", 34);
					intentWebviewPinPost.putExtra("id", mFriend);

					// Result 205 makes onActivityResult post a reload that scrolls to the end.
					startActivityForResult(intentWebviewPinPost, 205);
				}
				
				@Override
				public void onVoiceAttachmentClicked(String filePath) {
					// Voice notes go out at once with empty text and skip the pending pair. The
					// bar is reset only when the send succeeds.
					mBradera.chatSendAttachedMessage(new User(mFriend), new Message(""),
							filePath, "voice", getActivity(), new Callback() {
						
						@Override
						public void onSuccess() {
							Log.d(TAG, "Success Send Attached Voice Message");
							mAdapter.notifyDataSetChanged();
							
							// notify adapter to update view
							getAllData(false, true);
							mBottomBar.closeAttachAndEmoPanel();
							setAttachedData(1, "");
						}
						
						@Override
						public void onError() {
							Log.d(TAG, "Error Send Attached Voice Message!");
						}
					});
				}

				@Override
				public void onCancelAttachmentClicked() {
					// Cancelling the attachment returns the next send press to plain text.
					setAttachedData(1, "");
				}

				@Override
				public void onMusicAttachmentClicked() {
	    			Intent musicIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
	                try
	                {
	                    // The result comes back under RC_CHAT_MUSIC and is staged as type 3, the
	                    // same pending type as a video.
	                    startActivityForResult(musicIntent, AlbusModelObject.RC_CHAT_MUSIC);
	                } catch (ActivityNotFoundException e)
	                {
	                    AlbusUtils.setToastView(getActivity(),
	                            getString(R.string.file_manager_check));
	                }
				}

				@Override
				public void onFizzlinkAttachmentClicked() {
					Intent intentAttachFizzlink = new Intent(getActivity(),
							CustomActionBarPageActivity.class);
					intentAttachFizzlink.putExtra("page", 57);
					intentAttachFizzlink.putExtra("identity", 1);
					intentAttachFizzlink.putExtra("id", mFriend);

					// Result 207 shows the sent toast and posts a reload.
					startActivityForResult(intentAttachFizzlink, 207);
				}

				@Override
				public void onStickerSend(String localPath) {
					// The sticker is only staged here. The next send press posts it as type 9,
					// together with any typed text.
					mBottomBar.setStickerAttachPanel(mAnimationStickerLoader, localPath);
					setAttachedData(9, localPath);
				}
			});
		}
		else {
			mBottomBar.setVisibility(View.GONE);
		}

		mFriend = getActivity().getIntent().getStringExtra("friendid").toUpperCase(Locale.US);
		Log.d(TAG, "friend id : " + mFriend);
		mFriendName = getActivity().getIntent().getStringExtra("name");
		
		mMessages = new ArrayList<Message>();
		mMessagesFull = new ArrayList<Message>();
		
		mBottomBar.setParams(0, mFriend);
		mMaxCurrentList = 100;

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();

						view.getWindowVisibleDisplayFrame(r);

						int screenHeight = view.getRootView().getHeight();
						int heightDiff = screenHeight - (r.bottom - r.top);

						if (mHeightDiffHelper != heightDiff) {
							mHeightDiffHelper = heightDiff;

							Log.d(TAG, "ScreenHeight:" + screenHeight + ", Keyboard heightDiff:" + heightDiff);

							// Worked example: a root of 1920 px with a visible frame of 1100 px
							// gives a heightDiff of 820, above the 384 px threshold, so the bar is
							// told the keyboard is shown.
							int diff = (int) (screenHeight * 0.2f);

							// the keyboard is considered shown when it covers more than 20% of the screen
							if (heightDiff > diff) {
								mBottomBar.onKeyboardEmoShowState(true);
							} else {
								mBottomBar.onKeyboardEmoShowState(false);
							}
						}
					}
				});

		mBottomBar.setFragmentManager(getChildFragmentManager());
		
		// The host must be a ChatGroupConvActivity, since this cast and the ones in the bar
		// listeners fail for any other activity.
		ChatGroupConvActivity actv = (ChatGroupConvActivity)getActivity();

		actv.setOnCloseActivity(0, new ChatGroupConvActivity.OnCloseActivity() {

			@Override
			public void saveChatDraft() {
				Log.d(TAG, "saveChatDraft Chat");
				// The draft is saved only while Bradera is started and the bar exists. CheckDraftCb
				// restores it on the next start.
				if (mBradera.isBraderaStarted() && mBottomBar != null) {
					mBradera.setChatDraft(mFriend, mBottomBar.getChatMessage(), null);
				}
			}
		});
		
		Log.d(TAG, "end of onCreateView " + TAG);

		return view;
	}

	/**
	 * Clears the stored picker URI and the pending state that PendingStateUtils keeps for the
	 * activity.
	 */
	private void resetPendingState() {
		Log.d(TAG, "RESET PENDING STATE");
		mFileUriHelper = null;
		PendingStateUtils.resetPendingState(getActivity());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape only logs. Portrait posts a check of mFileUriHelper, which stages the URI as a
		// photo (file type 1) or a video (file type 6) when it resolves to a path. The pending
		// state is cleared whenever a path was found, even for other file types, which are not
		// staged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~ Landscape");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~ Portrait");
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mFileUriHelper != null) {
						String data = MediaFilePath.getPath(getActivity(), mFileUriHelper);
						if (data != null) {
							Log.d(TAG, ">>>>>>>>>> DATA:" + data + ", mFileUriHelper:" + mFileUriHelper);
							int type = Utils.getFileTypeFromPath(data);
							switch (type) {
							case 1:
								mBottomBar.setAttachFile(data);
								setAttachedData(2, data);
								break;
								
								case 6:
									mBottomBar.setAttachFile(data);
									setAttachedData(3, data);
									break;

							default:
								Log.d(TAG, "!!!! DATA NONE");
								break;
							}

							// -- reset the temporary data
							resetPendingState();
						}
						else {
							Log.d(TAG, "!!!! PATH NULL");
						}
					}
					else {
						Log.d(TAG, "!!!! URI HELPER NULL");
					}
				}
			});
			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// -- memory-only thumbnail cache, sized to a third of the memory class
		ImageCache.ImageCacheParams thumbnailcacheParams = new ImageCache.ImageCacheParams("");
		// With a memory class of 96, this is 1024 * 1024 * 96 / 3 = 33,554,432 bytes. The multiply
		// runs before the divide, in int arithmetic.
		thumbnailcacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 3;
		thumbnailcacheParams.diskCacheEnabled = false;

		StickerMetaCache.StickerMetaCacheParams metaCacheParams = new StickerMetaCache.StickerMetaCacheParams("");
		metaCacheParams.memCacheSize = 100; // --- maximum 100 meta items

		// -- sticker
		mAnimationStickerLoader = new StickerAnimLoader(getActivity());
		mAnimationStickerLoader.setCaches(
				StickerMetaCache.findOrCreateCache(getActivity(), metaCacheParams), // - meta cache
				ImageCache.findOrCreateCache(getActivity(), thumbnailcacheParams)); // - thumbnail cache

		// The adapter is built here, after onCreateView, because it needs the list, the official
		// flag and the friend name set there. mAdapter is null before this, and the callbacks that
		// use it rely on this having run.
		mAdapter = new NewChatConvListAdapter2(getActivity(), mMessages, mIsOfficial, mFriendName);
		setListAdapter(mAdapter);
		mAdapter.setAnimStickerLoader(mAnimationStickerLoader);
		mAdapter.notifyDataSetChanged();
		// mWaitLoad is set while the list flings and cleared when it comes to rest. The adapter is
		// notified on every state change, including touch scrolling. checkIsScrolling installs
		// another listener that replaces this one.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				if (listView == null) {
					return;
				}
				if (listView instanceof ListView) {
					ListView lv = (ListView) listView;
					if (lv.getAdapter() instanceof NewChatConvListAdapter2) {
						NewChatConvListAdapter2 adapter = (NewChatConvListAdapter2) lv.getAdapter();

						if (adapter != null) {
							if (scrollState == SCROLL_STATE_FLING) {
								Log.d(TAG, "-- FLING --");
								adapter.mWaitLoad = true;
							}
							else if (scrollState == SCROLL_STATE_IDLE) {
								Log.d(TAG, "-- SHOW IT BABE!! --");
								adapter.mWaitLoad = false;
							}
							
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * The jump is posted so that it runs after pending list updates. The size is checked when
	 * posting but read again when the runnable runs, so rows added in between are followed. An
	 * empty list posts nothing.
	 */
	private void scrollToBottomHandler() {
		if (mMessages != null && mMessages.size() > 0) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					getListView().setSelection(mMessages.size() - 1);
				}
			});
		}
	}

	public void setListviewPosition(int index) {
		getListView().setSelection(index);
	}

	public void playStream(long id, String url, String fileThumbPath) {
	}
	
	/**
	 * Opens the long-press menu, dialog 39. The bundle carries the text, friend and sequence,
	 * while ChatViewDialog.onCreateDialog works from the Message object itself.
	 */
	public void showItemLongClickDialog(Message msg){
		Bundle bundle = new Bundle();
		bundle.putString("message", msg.getText());
		bundle.putString("friendid", mFriend);
		bundle.putLong("sequence", msg.getSequence());
		bundle.putInt("dialog", 39);
		AlbusDialog.showDialog(39, 
				new ChatViewDialog(msg), 
				getActivity(), 
				bundle, getActivity().getSupportFragmentManager());
	}
	
	/**
	 * Stores a playback position on the first message whose sequence equals id. An unmatched id
	 * changes nothing, but the adapter is still refreshed.
	 */
	public void setSeekVideo(long id, int position){
		for (Message msg : mMessages) {
			if(msg.getSequence() == id){
				msg.setSeek(position);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void downloadFizzlink(Message m) {
		String oldPath = m.getFizzlink().getFileName();
		String newPath = oldPath;
		Log.d(TAG, "Fizz old FileName:" + oldPath);

		// Only file types 2 and 6 are redirected. Any other type keeps only the file name the
		// fizzlink holds, without its directory parts.
		int type = Utils.getFileTypeFromPath(oldPath);
		switch (type) {
		case 2:
			// Example: for an old name of a/b/clip.mp4 with file type 6, the new path is the
			// private video directory string with clip.mp4 appended.
			newPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_AUDIO)
					+ fileNameOf(oldPath);
			break;

		case 6:
			newPath = StorageDir.getPrivateChatDir(StorageDir.MEDIA_TYPE_VIDEO)
					+ fileNameOf(oldPath);
			break;

		default:
			newPath = fileNameOf(oldPath);
			break;
		}

		Log.d(TAG, "Fizz new FileName:" + newPath);

		//-- point the download target into the private chat directory
		m.getFizzlink().setFilePath(newPath);

		// Only the message is passed; no callback is given for the download.
		mBradera.fizzlinkDownload(m, null);
	}

	/**
	 * Keeps only the last path element, using File.getName. "." and ".." become empty, so the
	 * result is always a plain file name or empty. Example: "/x/y/.." gives "..", which is
	 * returned as "".
	 */
	private static String fileNameOf(String path) {
		String name = new File(path).getName();
		if (name.equals("..") || name.equals(".")) {
			return "";
		}
		return name;
	}

	/**
	 * Looks the message up by sequence in the loaded page only. slink is not used, and an id
	 * outside the page starts no download.
	 */
	public void downloadFizzlink(long id, String slink) {

		for (Message msg : mMessages) {
			if (msg.getSequence() == id) {

				downloadFizzlink(msg);

				break;
			}
		}

	}

	public void cancelFizzlink(long id, String slink) {
		// The cancel goes out as a local broadcast carrying the sequence. The adapter separately
		// gets the same sequence as a string key.
		Intent cancelIntent = new Intent("com.bradera.intents.action.CANCEL_FIZZLINK_DOWNLOAD");
		cancelIntent.putExtra("sequence", id);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(cancelIntent);

		mAdapter.setCancelFizlink(""+id); // id is sequence number
		mAdapter.notifyDataSetChanged();
	}

	public void shareFizzlink(long id, String slink) {

		for (Message msg : mMessages) {
			if (msg.getSequence() == id) {
				
				// The message's slink is copied into its fizzlink before dialog 47 opens, and that
				// dialog's share actions build their JSON from this message.
				Fizzlink fizz = msg.getFizzlink();
				fizz.setLink(msg.getSlink());
				
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 47);
				AlbusDialog.showDialog(47, new FizzlinkDialog(msg), getActivity(), bundle,
						((ChatGroupConvActivity)getActivity()).getSupportFragmentManager());
				break;
			}
		}
	}

	public void setListSelection(int pos) {
		getListView().setSelection(pos);
	}

	public void refreshData() {
		mAdapter.notifyDataSetChanged();
	}

	public void streamThumbnailDownload(final String fizzlink) {
		mBradera.getStreamThumbnailDownload(fizzlink, new Callback.StreamHasThumbnailCallback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onStreamHasThumbnail(String fizzlink, int statusDownload) {
				// Only status 1 triggers a reload, without scrolling. Other statuses are ignored.
				if (statusDownload == 1) {
					Log.d(TAG, "thumbnail ready....: " + fizzlink);
					
					getAllData(false, false);
				}
			}
		});

		Log.d(TAG, "download thumbnail");
	}

	public void checkIsScrolling() {
		// Replaces the list's scroll listener, including the fling listener set in
		// onActivityCreated, with one that only records the first visible row.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastFirstVisible = firstVisibleItem;
				if (mLastFirstVisible <= firstVisibleItem) {

				}
			}
		});
	}

	/**
	 * Callbacks for dialogs that AlbusDialog builds. The message given is the one the long-press
	 * menu acts on; it is null for dialog 37.
	 */
	private class ChatViewDialog implements AlbusDialogInterface {
		private Message mMsg;
		
		public ChatViewDialog (Message msg){
			mMsg = msg;
		}

		@Override
		public void onShowDialog(int id, final DialogFragment dialog, View view, Bundle value) {

		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle value,
				Context context) {
			switch (id) {
			case 37:
				// The video picker returns as request 204. Camera capture returns as request 6, is
				// limited to 120 seconds, and is launched only when some app can handle the
				// capture intent.
				AlbusDialog.setOnAttachItemClicked(new AlbusDialog.OnAttachItemListener() {
					
					@Override
					public void onAttachVideoFileClicked() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
						try {
							startActivityForResult(intent, 204);
						} catch (ActivityNotFoundException e) {
							AlbusUtils.setToastView(getActivity(),
								getString(R.string.file_manager_check));
						}
					}
					
					@Override
					public void onAttachVideoCamClicked() {
						//-- take video from camera
						Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						if (takeVideoIntent.resolveActivity(((ChatGroupConvActivity)getActivity()).getPackageManager()) != null) {
							int dur = 120;
							takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur); // 2 minutes
							startActivityForResult(takeVideoIntent, 6);
						}
					}
				});
				break;
				
			// Long-press menu. Copy, quote and delete start visible. The type switch can show the
			// share or resend items, and deleteOnly and the official flag are applied last, so
			// they can only hide entries.
			case 39:
				TextView menuTitle = (TextView) view.findViewById(R.id.tv_name);
				final TextView viewProfile = (TextView) view.findViewById(R.id.tv_chooser1);
				final TextView quote = (TextView) view.findViewById(R.id.tv_chooser2);
				final TextView copy_chat = (TextView) view.findViewById(R.id.tv_chooser3);
				final TextView delete_chat = (TextView) view.findViewById(R.id.tv_chooser4);
				TextView whoLiked = (TextView) view.findViewById(R.id.tv_chooser5);
				final TextView slinkToFriend = (TextView) view.findViewById(R.id.tv_chooser6);
				final TextView slinkToPool = (TextView) view.findViewById(R.id.tv_chooser8);
				final TextView resendMessage = (TextView) view.findViewById(R.id.tv_chooser9);

				menuTitle.setVisibility(View.GONE);
				viewProfile.setVisibility(View.GONE);
				whoLiked.setVisibility(View.GONE);
				resendMessage.setVisibility(View.GONE);

				copy_chat.setVisibility(View.VISIBLE);
				quote.setVisibility(View.VISIBLE);
				delete_chat.setVisibility(View.VISIBLE);
				
				final String msg = mMsg.getText();
				final int type = mMsg.getType();
				// Empty text means only delete is offered. The type cases below can set this or
				// clear it.
				boolean deleteOnly = msg.isEmpty();
				
				Log.d(TAG, "Long clicked=" + mMsg.getSequence());
				
				// The type is used as an ordinal of MessageType, so a value outside the enum range
				// throws here.
				switch (CatfishRESTAPI.MessageType.values()[type]) {
				case PING:
				case PERSONCONTACT:
					quote.setVisibility(View.GONE);
					copy_chat.setVisibility(View.GONE);
					break;
					
				case PHOTOSEND_WCOMMENT:
				case DATASEND_WCOMMENT:
				case VIDEO_STREAMING:
					slinkToFriend.setVisibility(View.VISIBLE);
					slinkToPool.setVisibility(View.VISIBLE);
					slinkToFriend.setText(getResources().getString(com.bradera.R.string.share_to_friends));
					slinkToPool.setText(getResources().getString(com.bradera.R.string.share_to_pools));
					
					if (!mMsg.getVoiceFilePath().isEmpty()) {
						copy_chat.setVisibility(View.GONE);
						quote.setVisibility(View.GONE);
					}
					
					// A file message whose meta info has an empty caption has nothing to copy or
					// quote, so only delete remains.
					if (!msg.isEmpty()) {
						if (FileMetaInfo.isFileMetaInfoValid(msg)) {
							FileMetaInfo fi = FileMetaInfo.metaInfoBuilder(msg);
							if (fi.getCaption().isEmpty()) {
								deleteOnly = true;
							}
						}
					}
					break;
					
				case LONG_MESSAGE:
					// Long messages keep copy even with empty text, because copy reads the body
					// from LongMessageExecutor by sequence instead of from getText.
					deleteOnly = false;
					quote.setVisibility(View.GONE);
					// Resend is offered only when the delivery status is DROP.
					if (CatfishRESTAPI.MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()] == CatfishRESTAPI.MessageDeliveryStatus.DROP) {
		    			resendMessage.setVisibility(View.VISIBLE);
					}
					break;

				case SHARE_SLINK:
					if (slinkToFriend.getVisibility() == View.GONE) {
						slinkToFriend.setVisibility(View.VISIBLE);
						slinkToPool.setVisibility(View.VISIBLE);
						slinkToFriend.setText(getResources().getString(com.bradera.R.string.share_to_friends));
						slinkToPool.setText(getResources().getString(com.bradera.R.string.share_to_pools));
					}

					// Without an slink key, or when the JSON's message is missing or empty, only
					// delete remains for a shared link.
					if (AlbusUtils.getSlinkFromJson(msg, "slink") != null) {
						String content = AlbusUtils.getSlinkFromJson(msg, "message");
						if (content == null || content.isEmpty()) {
							deleteOnly = true;
						}
					}
					else {
						deleteOnly = true;
					}
					break;
					
				case STIKER_MESSAGE:
					viewProfile.setVisibility(View.GONE);
					
					// Stickers can be copied or quoted only when their JSON carries non-empty
					// typed text.
					String content = AlbusUtils.getSlinkFromJson(msg, "message");
					if (content == null || content.isEmpty()) {
						copy_chat.setVisibility(View.GONE);
						quote.setVisibility(View.GONE);
					}
					break;
					
				default:
					if (CatfishRESTAPI.MessageDeliveryStatus.values()[mMsg.getDeliveryStatus()] == CatfishRESTAPI.MessageDeliveryStatus.DROP) {
		    			resendMessage.setVisibility(View.VISIBLE);
					}
					break;
				}
				
				copy_chat.setText(R.string.copy_chat);
				delete_chat.setText(R.string.delete_chat);
				quote.setText(R.string.quote);

				String resend_text = getString(R.string.btn_resend).toLowerCase();
				// The resend word is lower-cased, then its first character is upper-cased, and a
				// space and the message word are appended. Example: "RESEND" becomes "Resend"
				// before the suffix. The resend string must not be empty, or substring throws.
				resend_text = resend_text.substring(0, 1).toUpperCase() + resend_text.substring(1);
				resend_text += " " + getString(R.string.Message);
				resendMessage.setText(resend_text);

				// Applied after the type rules, so deleteOnly overrides any copy, quote or resend
				// they showed.
				if (deleteOnly) {
					copy_chat.setVisibility(View.GONE);
					quote.setVisibility(View.GONE);
					resendMessage.setVisibility(View.GONE);
				}
				
				if (mIsOfficial) {
					quote.setVisibility(View.GONE);
					resendMessage.setVisibility(View.GONE);
				}

				copy_chat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						Log.d(TAG, "Copy process:" + type + " " + msg + " " + FileMetaInfo.isFileMetaInfoValid(msg));
						// Copy picks the user-visible text by type: the own text of a quote, the
						// caption of valid file meta info or else the raw text, the stored long
						// body, or the message field of slink and sticker JSON. The copied toast
						// is shown in every case.
						switch (CatfishRESTAPI.MessageType.values()[type]) {
						case QUOTE:
							Quote quoteMsg = QuoteUtils.quoteJSONStringDecoder(msg);
							if (quoteMsg != null) {
								AlbusUtils.copyToClipboard(getActivity(),
										quoteMsg.getMyMessage());
							}
							break;
							
						case PHOTOSEND_WCOMMENT:
						case DATASEND_WCOMMENT:
						case VIDEO_STREAMING:
							String str = "";
							if (FileMetaInfo.isFileMetaInfoValid(msg)) {
								FileMetaInfo fileInfo = FileMetaInfo.metaInfoBuilder(msg);
								str = fileInfo.getCaption();
							}
							else {
								str = msg;
							}
							
							AlbusUtils.copyToClipboard(getActivity(),
									str);
							
							Log.d(TAG, "Copy text:" + str);
							break;
							
						case LONG_MESSAGE:
						case BCASTCONFERENCE_LONGMESSAGE:
							String longMsg =
							LongMessageExecutor.getLongMessage(mMsg.getSequence());
							AlbusUtils.copyToClipboard(getActivity(),
									longMsg);
							break;
							
						case SHARE_SLINK:
							if (AlbusUtils.getSlinkFromJson(msg, "slink") != null) {
								String messageSlink = AlbusUtils.getSlinkFromJson(msg, "message");
								if (messageSlink != null) {
									AlbusUtils.copyToClipboard(getActivity(),
											messageSlink);
								}
							}
							break;
							
						case STIKER_MESSAGE:
							String messageSlink = AlbusUtils.getSlinkFromJson(msg, "message");
							if (messageSlink != null) {
								AlbusUtils.copyToClipboard(getActivity(),
										messageSlink);
							}
							break;
							
						default:
							AlbusUtils.copyToClipboard(getActivity(),
									msg);
							break;
						}
						
						AlbusUtils.setToastView(getActivity(),
								getString(R.string.text_copied));
					}
				});

				delete_chat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						Log.d(TAG, "delete seq=" + mMsg.getSequence());
						mBradera.deleteSingleChatMessage(mFriend, 
                                                        mMsg.getSequence(),
						                                new Callback.PrivateFetchMessagesCallback() {
							
							@Override
							public void onSuccess() {
								// retrieve data
								getAllData(false, false);
								Log.d(TAG, "onSuccess() delete message");
							}
							
							@Override
							public void onError() {
								Log.d(TAG, "onError() delete message");
							}
							
							@Override
							public void onData(List<Message> messages) {
								
							}
						});

						// Pending state 0 is set as soon as the delete request is issued. If the
						// reload then returns no messages, FetchMessagesWithLimitCB has the
						// activity clear the whole chat.
						PendingStateUtils.setPendingState(getActivity(), 0);
					}

				});
				
				resendMessage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						Log.d(TAG, "resend seq=" + mMsg.getSequence());
						
						// Only MESSAGE, LONG_MESSAGE (its body read from its file, as copy does) and
						// QUOTE have a resend path. For other types the click just closes the dialog.
						if (CatfishRESTAPI.MessageType.values()[mMsg.getType()] ==
								CatfishRESTAPI.MessageType.MESSAGE || type == CatfishRESTAPI.MessageType.LONG_MESSAGE.ordinal()) {
							
							mBradera.resendSingleChatMessage(mFriend, mMsg.getSequence(),
									type == CatfishRESTAPI.MessageType.LONG_MESSAGE.ordinal() ? LongMessageExecutor.getLongMessage(mMsg.getSequence()) : msg,
							                                new Callback.PrivateFetchMessagesCallback() {
								
								@Override
								public void onSuccess() {
									// retrieve data
									getAllData(false, true);
									Log.d(TAG, "onSuccess() resend message");
								}
								
								@Override
								public void onError() {
									Log.d(TAG, "onError() resend message");
								}
								
								@Override
								public void onData(List<Message> messages) {
									
								}
							});
						}
						else if (CatfishRESTAPI.MessageType.values()[mMsg.getType()] ==
								CatfishRESTAPI.MessageType.QUOTE) {
							
							mBradera.resendChatQuote(mFriend, mMsg.getSequence(), msg, 
							                        new Callback.PrivateFetchMessagesCallback() {
								
								@Override
								public void onSuccess() {
									// retrieve data
									getAllData(false, true);
									Log.d(TAG, "onSuccess() resend message");
								}
								
								@Override
								public void onError() {
									Log.d(TAG, "onError() resend message");
								}
								
								@Override
								public void onData(List<Message> messages) {
									
								}
							});
						}
					}
				});
				
				quote.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						Log.d(TAG, "onQuoted Message:" + type + " " + msg);

						// Quoting stages type 7 with an empty payload and keeps the message in
						// mMsgHelper for the next send press.
						mBottomBar.setQuote(mMsg);
						setAttachedData(7, "");
						mMsgHelper = mMsg;
					}
				});
				
				slinkToFriend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						String texFizzlink = Fizzlink.formatFromMessage(mMsg);
						// A null from formatFromMessage means the message has no shareable form.
						// Only an error is logged, and nothing opens.
						if (texFizzlink == null) {
							Log.e(TAG, "ERROR: invalid fizzlink message");
						}
						else {
							Log.d(TAG, "fizzlink message is :" + texFizzlink);
							Intent intentShareToFriend = new Intent(getActivity(),
									CustomActionBarPageActivity.class);
							intentShareToFriend.putExtra("page", 49);
							intentShareToFriend.putExtra("identity", 49);
							intentShareToFriend.putExtra(Intent.EXTRA_TEXT, texFizzlink);
							intentShareToFriend.putExtra("slink", true);
							intentShareToFriend.putExtra("slinkuri", mMsg.getSlink());	
							intentShareToFriend.putExtra("id", mMsg.getSender().getId());
							startActivity(intentShareToFriend);
						}
					}
					
				});
				
				slinkToPool.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						dialog.dismiss();
						
						String texFizzlink = Fizzlink.formatFromMessage(mMsg);
						if (texFizzlink == null) {
							Log.e(TAG, "ERROR: invalid fizzlink message");
						}
						else {
							// Same as sharing to a friend, but with a different page extra and no
							// sender id.
							Intent intentShareToPool = new Intent(getActivity(),
									CustomActionBarPageActivity.class);
							intentShareToPool.putExtra("page", 41);
							intentShareToPool.putExtra("identity", 49);
							intentShareToPool.putExtra(Intent.EXTRA_TEXT, texFizzlink);
							intentShareToPool.putExtra("slink", true);
							intentShareToPool.putExtra("slinkuri", mMsg.getSlink());	
							startActivity(intentShareToPool);
						}

					}
					
				});
				
				break;
			
			case 52:
				AlbusDialog.setOnChooserVideoResolutionClicked(new AlbusDialog.OnChooserVideoResolutionListener() {
					
					@Override
					public void onVideoLowResolution() {
					}
					
					@Override
					public void onVideoHighResolution() {
					}
				});
				break;

			default:
				break;
			}

		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle value) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}

		private String getJSONText(Message msg) {
			
			String slink = AlbusUtils.getSlinkFromJson(mMsg.getText(), "slink");
			Log.d(TAG, "slink:" + slink);
			
			String jsonText = "";
			if (slink == null || slink.isEmpty() || slink.compareTo("0") == 0) {
				
			}
			else {
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("slink", "bradera://fl.bradera.com/" + slink);

					jObject.put("message", AlbusUtils.getSlinkFromJson(mMsg.getText(), "message"));
					jObject.put("filename", AlbusUtils.getSlinkFromJson(mMsg.getText(), "filename"));
					jObject.put("filesize", AlbusUtils.getSlinkFromJson(mMsg.getText(), "filesize"));
					jObject.put("filepath", AlbusUtils.getSlinkFromJson(mMsg.getText(), "fiepath"));
					jObject.put("timestamp", AlbusUtils.getSlinkFromJson(mMsg.getText(), "timestamp"));
					jObject.put("simplelink", AlbusUtils.getSlinkFromJson(mMsg.getText(), "simplelink"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				jsonText = jObject.toString();
			}
			
			return jsonText;
		}

	}
	
	/**
	 * Dialog callbacks for sharing a fizzlink message (dialog 47) and choosing a file kind (dialog
	 * 48). The no-argument form is used for dialog 70, which falls to the default branch and gets
	 * no wiring here.
	 */
	private class FizzlinkDialog implements AlbusDialogInterface{
		private Fizzlink mFizz;
		private Message mMessage;
		
		public FizzlinkDialog(Message data){
			mMessage = data;
		}
		
		public FizzlinkDialog(Fizzlink fizz){
			mFizz = fizz;
		}
		
		public FizzlinkDialog(){
			
		}

		@Override
		public void onShowDialog(int id, final DialogFragment dialog, View view, Bundle value) {
			
		}
		
		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle value, Context context) {
			switch (id) {
			case 47:
				
				AlbusDialog.setOnShareButtonClicked(new AlbusDialog.OnShareButtonListener() {
					
					@Override
					public void onShareToPoolClicked() {
						dialog.dismiss();

						Intent intentShareToPool = new Intent(getActivity(),
								CustomActionBarPageActivity.class);
						intentShareToPool.putExtra("page", 41);
						intentShareToPool.putExtra("identity", 49);
						// The share text is rebuilt from mMessage by getJSONText. An slink of null
						// or "0" gives empty text.
						intentShareToPool.putExtra(Intent.EXTRA_TEXT, getJSONText(mMessage));
						intentShareToPool.putExtra("slink", true);
						intentShareToPool.putExtra("slinkuri", mMessage.getSlink());

						startActivityForResult(intentShareToPool, 27);
					}
					
					@Override
					public void onShareToMyStatusClicked() {
						
					}
					
					@Override
					public void onShareToFriendClicked() {
						dialog.dismiss();

						Intent intentShareToFriend = new Intent(getActivity(),
								CustomActionBarPageActivity.class);
						intentShareToFriend.putExtra("page", 49);
						intentShareToFriend.putExtra("identity", 49);
						intentShareToFriend.putExtra(Intent.EXTRA_TEXT, getJSONText(mMessage));
						intentShareToFriend.putExtra("slink", true);
						intentShareToFriend.putExtra("slinkuri", mMessage.getSlink());
						intentShareToFriend.putExtra("id", mMessage.getSender().getId());

						startActivity(intentShareToFriend);
					}
				});
				break;
				
			case 48:
				AlbusDialog.setChooserTypeFile(new AlbusDialog.OnChooserTypeFile() {
					
					@Override
					public void onVideoType() {
						// Every kind launches a content picker with request code 1 and the
						// matching MIME filter string.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
						try {
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							AlbusUtils.setToastView(getActivity(),
								getString(R.string.file_manager_check));
						}
					}
					
					@Override
					public void onImageType() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
						try {
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							AlbusUtils.setToastView(getActivity(),
								getString(R.string.file_manager_check));
						}
					}
					
					@Override
					public void onFileType() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/*|text/*");
						try {
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							AlbusUtils.setToastView(getActivity(),
								getString(R.string.file_manager_check));
						}
					}
					
					@Override
					public void onAudioType() {
	        			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
						try {
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							AlbusUtils.setToastView(getActivity(),
								getString(R.string.file_manager_check));
						}
					}
				});
				break;

			default:
				break;
			}

		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle value) {
		}
		
		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
		
		/**
		 * Builds the share JSON from the message's fizzlink. The slink gets a fixed scheme prefix,
		 * simplelink keeps the bare slink, and timestamp is the current time in milliseconds as a
		 * string. A null or "0" slink returns an empty string.
		 */
		private String getJSONText(Message msg) {
			String slink = msg.getSlink();
			Log.d(TAG, "slink:" + slink);
			
			String jsonText = "";
			if (slink == null || slink.compareTo("0") == 0) {
				
			}
			else {
				Fizzlink fizzlink = msg.getFizzlink();
				
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("slink", "bradera://fl.bradera.com/" + slink);
					jObject.put("message", fizzlink.getMessage());
					jObject.put("filename", fizzlink.getFileName());
					jObject.put("filesize", fizzlink.getDataSize());
					jObject.put("filepath", fizzlink.getFilePath());
					jObject.put("timestamp", "" + System.currentTimeMillis());
					jObject.put("simplelink", msg.getSlink());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				jsonText = jObject.toString();
	
				Log.d(TAG, "result generate json text from message : " + jsonText);
			}

			return jsonText;
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Copy only shows the copied toast. Delete opens dialog 4 with the selected count, and
		// deleteSelected later ends this mode. The method always returns true, so every click
		// counts as handled.
		mMode = mode;

		switch (item.getItemId()) {

		case R.id.multi_item_copy:
			AlbusUtils.setToastView(getActivity(),
					getString(R.string.message_copied));
			break;

		case R.id.multi_item_delete:
			Bundle bundle = new Bundle();
			bundle.putInt("dialog", 4);
			bundle.putInt("value", mCountSelected);
			AlbusDialog.showDialog(4, new DialogUI().getDialogInterface(), getActivity(),
					bundle, getActivity().getSupportFragmentManager());
			Log.d(TAG, "show action delete");
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.actionbar_multiple_select, menu);
		menu.setGroupVisible(R.id.multi_select2, true);
		mAMode = mode;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu did not change.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// The count is read back from the list rather than counted here, and both branches set the
		// same title.
		mCountSelected = getListView().getCheckedItemCount();
		if (checked) {
			mode.setTitle("" + mCountSelected);
		} else {
			mode.setTitle("" + mCountSelected);
		}

	}

	/**
	 * Needs mMode from onActionItemClicked. It resets the count and ends that mode.
	 */
	public void deleteSelected() {
		mCountSelected = 0;
		mMode.finish();
	}

	public View getAttachView() {
		return mLlAttachImage;
	}

	public void finishMultiSelect() {
		if (mAMode != null) {
			mAMode.finish();
		}
	}

	public ActionMode getAcionModeActive() {
		return mAMode;
	}

	public void selectAttachedPhotoByCamera() {
		Intent intentPhotoByCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to mFileUriHelper, so that must already be set, as
		// onPhotoAttachmentClicked does. The result is handled as request 4.
		intentPhotoByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mFileUriHelper);
		startActivityForResult(intentPhotoByCamera,
				4);

	}

	public void selectAttachedPhotoByFile() {
		Intent intentPhotoByFile = new Intent(Intent.ACTION_GET_CONTENT)
				.setType("image/*");
		try {
			// The result is request 5, which onActivityResult stages as a type 4 file after the
			// size check, not as type 2.
			startActivityForResult(intentPhotoByFile,
					5);
		} catch (ActivityNotFoundException e) {
			AlbusUtils.setToastView(getActivity(),
					getString(R.string.file_manager_check));
		}

	}
	
	private void showExceedLimitFileSizeDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", 70);
		
		// Dialog 70 is shown with a FizzlinkDialog that has no message.
		AlbusDialog.showDialog(70,
				new FizzlinkDialog(), getActivity(), bundle, ((ChatGroupConvActivity)getActivity())
						.getSupportFragmentManager());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(chat): " + requestCode + " " + resultCode);
		// Only RESULT_OK is handled. Picker cases resolve the content URI to a path and check it
		// with fileSizeExceedCheck against 512000. On failure they show the size dialog and return
		// before staging anything.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			
			case 4:
				// For a camera photo, the path comes from mFileUriHelper, not from data. It is
				// staged as type 2, with no size check.
				if (mFileUriHelper == null) {
					Log.d(TAG, "onActivityResult(chat), mFileUriHelper NULL");
					return;
				}
				String pathFile = MediaFilePath.getPath(getActivity(), mFileUriHelper);
				mBottomBar.setAttachFile(pathFile);
				Log.d(TAG, "Photo cam path:" + pathFile);
				
				setAttachedData(2, pathFile);
				break;
				
			case 5:
				pathFile = MediaFilePath.getPath(getActivity(), data.getData());
				
				boolean canSend = AlbusUtils.fileSizeExceedCheck(pathFile, 512000L);
				if (canSend == false) {
					showExceedLimitFileSizeDialog();
					return;
				}
				
				mBottomBar.setAttachFile(pathFile);
				setAttachedData(4, pathFile);

				break;
			
			case 6:
				final Uri videoUri = data.getData();
				// A captured video keeps its URI in mFileUriHelper as well, is shown as a video
				// preview, and is staged as type 3.
				mFileUriHelper = videoUri;
				
				pathFile = MediaFilePath.getPath(getActivity(), videoUri);
				canSend = AlbusUtils.fileSizeExceedCheck(pathFile, 512000L);
				if (canSend == false) {
					showExceedLimitFileSizeDialog();
					return;
				}
				
				mBottomBar.setAttachVideo(videoUri);

				Log.d(TAG, "Video path:" + pathFile);
				
				setAttachedData(3, pathFile);
				break;

			case 102:
				pathFile = MediaFilePath.getPath(getActivity(), data.getData());
				
				canSend = AlbusUtils.fileSizeExceedCheck(pathFile, 512000L);
				if (canSend == false) {
					showExceedLimitFileSizeDialog();
					return;
				}
				
				mBottomBar.setAttachFile(pathFile);

				setAttachedData(4, pathFile);
				break;

			case 204:
				pathFile = MediaFilePath.getPath(getActivity(), data.getData());
				
				canSend = AlbusUtils.fileSizeExceedCheck(pathFile, 512000L);
				if (canSend == false) {
					showExceedLimitFileSizeDialog();
					return;
				}
				mBottomBar.setAttachVideo(data.getData());
				
				setAttachedData(3, pathFile);
				break;
				
			case 205:
				// The reload is posted so that it runs after this result callback has returned.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						getAllData(false, true);
					}
				});

				break;
				
			case 207:
				AlbusUtils.setToastView(getActivity(),
						getString(R.string.fizzlink_sent));
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						getAllData(false, true);
					}
				});
				break;
				
			case AlbusModelObject.RC_CHAT_MUSIC:
				pathFile = MediaFilePath.getPath(getActivity(), data.getData()); 
				
				canSend = AlbusUtils.fileSizeExceedCheck(pathFile, 512000L);
				if (canSend == false) {
					showExceedLimitFileSizeDialog();
					return;
				}
				
				mBottomBar.setAttachFile(pathFile);
				setAttachedData(3, pathFile);				
				break;
				
			}
		}
	}

	/**
	 * Exports the conversation through Bradera to the file chosen in data. An exception from
	 * resolving the path or starting the save is logged and dropped, and an error reported by the
	 * callback shows nothing.
	 */
	public void saveChatConv(Intent data) {
		try {
			String friend_name = getActivity().getIntent().getStringExtra("name");
			String destPath = FileUtils.getPath(getActivity(), data.getData());
			mBradera.chatSaveConferenceMessages(mFriend, friend_name, destPath, new Callback() {
				
				@Override
				public void onSuccess() {
					AlbusUtils.setToastView(getActivity(),
							getString(R.string.savechat_success));
					
				}
				
				@Override
				public void onError() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FAIL TO SAVE CONV");
		}
	}

	public Uri getUriHelperData() {
		return mFileUriHelper;
	}

	/**
	 * The only writer of the pending pair. Type 1 with an empty string returns the next send to
	 * plain text.
	 */
	private void setAttachedData(int type, String data) {
		mCurrentMessageType = type;
		mFilePathToSend = data;
	}

	/**
	 * Writes only the messages now in mMessages, not older pages, and shows the returned path in a
	 * toast.
	 */
	public void saveConversation() {
		String filePath = WriteMsgToExternalStorage.generateNote(getActivity(), "Message_" + mFriendName
				+ "_" + mFriend, mMessages, mFriendName, false);
		AlbusUtils.setToastView(getActivity(), filePath);
	}

	public void retryUploadMessage(Message message) {
		Log.d(TAG, "Should retry send chat message");
		// Uses the first non-empty of the image, voice and data file paths.
		String path = message.getImageFilePath();
		if (path.isEmpty()) path = message.getVoiceFilePath();
		if (path.isEmpty()) path = message.getDataFilePath();
		
		// If the text is file meta info, the message itself is changed to carry only its caption
		// before the resend.
		if (FileMetaInfo.isFileMetaInfoValid(message.getText())) {
			FileMetaInfo metaInfo = FileMetaInfo.metaInfoBuilder(message.getText());
			message.setText(metaInfo.getCaption());
		}
		
		String data = "";
		// The upload kind follows the path's file type: 1 is image_JPEG, 2 or 6 is video, and
		// anything else is data.
		int type = Utils.getFileTypeFromPath(path);
		switch (type) {
		case 1:
			data = "image_JPEG";
			break;
			
		case 2:
		case 6:
			data = "video";
			break;

		default:
			data = "data";
			break;
		}
		
		Log.d(TAG, "Resend:" + data + " " + path);
		mBradera.chatReSendAttachedMessage(new User(mFriend), message,
				path, data, getActivity(), new Callback() {
					
					@Override
					public void onSuccess() {
						Log.d(TAG, "Success ReSend Attached Message");
						
						// notify adapter to update view
						getAllData(false, true);
					}
					
					@Override
					public void onError() {
						Log.d(TAG, "Error ReSend Attached Message!");
					}
				});
	}

	public void tryFetchLinkPreview(String url) {
		// Runs only with a network and a Bradera instance. The preview that comes back is only
		// logged here.
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			Log.d(TAG, "tryFetchLinkPreview:" + url);
			if (mBradera != null) {
				mBradera.getAndCachingLocalLinkPreview(url, new Callback.FetchLinkPreviewCallback() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onError() {
						
					}
					
					@Override
					public void onData(LinkPreview data) {
						Log.d(TAG, "onData:" + data.getLinkTitle() + " " + data.getLinkAuthor() +
								" " + data.getLinkThumbURI());
					}
				});
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");

		// Pairs with mBradera.start in onResume, so each visible period starts and finishes it
		// once.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Started on every resume and finished in onStop. onBraderaStarted then performs the
		// initial load.
		mBradera.start();
		
		// After the first load, a resume asks for the friend's unread state, and CheckChatUnreadCb
		// reloads only when there is something new.
		if (!mbFirstEnter) {
			// -- check the chat unread state
	    	mBradera.chatFetchFriend(mFriend, new CheckChatUnreadCb(this));
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		
		super.onDestroy();
		mBradera.destroy();
		mRootView = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "onBraderaStarted");
		
		// The full load checks typing and scrolls to the end. The saved draft is then fetched into
		// the bar by CheckDraftCb.
		getAllData(true, true);
		mBradera.getChatDraft(mFriend, new CheckDraftCb(this));
	}

	/**
	 * Issues three requests in order: the total count, the newest page and the upload/download
	 * progress. Each result arrives through its own callback, so they can land in any order. The
	 * progress maps go to the adapter.
	 */
	public void getAllData(boolean checkTyping, boolean scrollToLastPosition) {
		getChatData(checkTyping, scrollToLastPosition, false);

		//-- get upload download progress data info
		mBradera.requestProgressUploadDownload(new Callback.ProgressUploadDownload() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}

			@Override
			public boolean onHasProgressUploadDownNUpload(
					Map<String, Integer> progressStatus,
					Map<String, Integer> fails) {

				mAdapter.setProgress(progressStatus, fails);
				mAdapter.notifyDataSetChanged();

				return false;
			}

			@Override
			public boolean onUpdateProgressDownloadNUpload(String filepath, int progress, int fail) {

				Log.d(TAG, "id:" + filepath);
				Log.d(TAG, "onHasProgressUploadDownNUpload int");
				return false;
			}
		});

		mbFirstEnter = false;
	}

	/**
	 * A normal fetch replaces the list with the newest mMaxCurrentList messages, passing timestamp
	 * 0. Show-more doubles mMaxCurrentList, then asks for 100 messages from the timestamp of row
	 * 0. That needs a non-empty list and a timestamp that parses as a long.
	 */
	private void getChatData(boolean checkTyping, boolean scrollToLastPosition, boolean isShowMore) {
		
		mBradera.chatFetchMessagesCount(mFriend, new Callback.PrivateFetchMessagesCountCallback() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onError() {
				
			}
			
			@Override
			public void onData(int count) {
				Log.d(TAG, "Count:" + count);
				mAllMsgCount = count;
				mAdapter.setAllMsgCount(mAllMsgCount);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		if (isShowMore == false) {
			mBradera.chatFetchMessagesWithLimit(mFriend, 0L, mMaxCurrentList, new FetchMessagesWithLimitCB(this, checkTyping, scrollToLastPosition, isShowMore));
		}
		else {
			mMaxCurrentList += mMaxCurrentList;
			long last_timestamp_in_chat = Long.parseLong(mMessages.get(0).getTimeStamp());
			mBradera.chatFetchMessagesWithLimit(mFriend, last_timestamp_in_chat, 100, new FetchMessagesWithLimitCB(this, checkTyping, scrollToLastPosition, isShowMore));
		}
	}
	
	/**
	 * Holds the fragment weakly, so a reply that arrives after the fragment is gone is only
	 * logged. It applies a fetched page to mMessages and then restores scroll, the typing row, the
	 * pending state and the read mark.
	 */
	public static class FetchMessagesWithLimitCB implements Callback.PrivateFetchMessagesCallback {
		
		private boolean mIsCheckTyping = false;
		private boolean mScrollToLastPos = false;
		private boolean mIsShowMore = false;
		private WeakReference<ChatConvListFragment> mThisFragmentRef;
		
		public FetchMessagesWithLimitCB(ChatConvListFragment thisFragment,
				boolean isCheckTyping,
				boolean scrollToLastPos,
				boolean isShowMore) {
			mThisFragmentRef = new WeakReference<ChatConvListFragment>(thisFragment);
			mIsCheckTyping = isCheckTyping;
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
			
			ChatConvListFragment thisFragment = mThisFragmentRef.get();
			if (thisFragment == null) {
				Log.d(TAG, "FetchMessagesCB weak Ref is null");
			}
			else {
				Log.d(TAG, ">>>> FETCH_MESSAGE_CB size:" + messages.size());
	
				//-- check the pending state
				if (PendingStateUtils.getPendingState(thisFragment.getActivity())
						== 0 &&
						messages.size() <= 0) {
					
					Log.d(TAG, "FetchMessagesCB size:" + messages.size() + " DELETE CHATS NOW");
					ChatGroupConvActivity activity = (ChatGroupConvActivity)thisFragment.getActivity();
					activity.clearUserChat();
				}
				else {
					if (mScrollToLastPos == true) {
						if (thisFragment.mMessages.size() != messages.size()) {
							Log.d(TAG, "Scroll Here!");
						}
					}
					
					int messageSize = thisFragment.mMessages.size();
					
					Log.d(TAG, "msg before:" + thisFragment.mMessages.size());
					
					if (mIsShowMore == true) {
						// older messages are prepended to the current list
						Collections.reverse(thisFragment.mMessages);
						Collections.reverse(messages);
						thisFragment.mMessages.addAll(messages);
						Collections.reverse(thisFragment.mMessages);
					}
					else {
						thisFragment.mMessages.clear();
						thisFragment.mMessages.addAll(messages);
					}
					
					Log.d(TAG, "msg after:" + thisFragment.mMessages.size());
					
					thisFragment.mAdapter.notifyDataSetChanged();
					
					if (mIsShowMore == true) {
						// Selecting index different puts the first previously shown row at the
						// top, keeping the reader's place. Example: 40 rows plus 100 fetched
						// selects row 100. A batch smaller than 100 sets the adapter's total count
						// to 0.
						int different = thisFragment.mMessages.size() - messageSize;
						Log.d(TAG, "all:" + thisFragment.mAllMsgCount + " size:" + messageSize + " diff:" + different);
						thisFragment.getListView().setSelection(different);
						if (different < 100) {
							NewChatConvListAdapter2 adapter = (NewChatConvListAdapter2) thisFragment.getListView().getAdapter();
							adapter.setAllMsgCount(0);
						}
					}
					else {
						// A normal fetch always jumps to the last row.
						thisFragment.getListView().setSelection(thisFragment.mAdapter.getCount() - 1);
					}
					
					if (mIsCheckTyping == true) thisFragment.checkIsTyping();
					
					//-- reset the pending state
					PendingStateUtils.resetPendingState(thisFragment.getActivity());
					
					// Each successful fetch marks the chat read again while the opening unread
					// count was above zero.
					if (thisFragment.mUnreadCount > 0) {
						thisFragment.mBradera.chatNotifyMessageRead(thisFragment.mFriend, null);
					}
				}
			}
		}
	}
	
	public void showMore() {
		getChatData(false, false, true);
	}

	@Override
	public void onBraderaStopped() {

	}

	@Override
	public void onRegisterProgress() {
	}

	@Override
	public boolean onSignalEvent(Signal sig) {
		return false;
	}

	/**
	 * Placeholder row of type WRITING from the friend, with empty text and delivery status 0.
	 * checkIsTyping keeps at most one such row, always at the end.
	 */
	private Message generateTypingMessage() {
		Message ret = new Message();

		ret.setText("");
		ret.setSender(new User(mFriend));
		ret.setType(CatfishRESTAPI.MessageType.WRITING.ordinal());
		ret.setDeliveryStatus(0);

		return ret;
	}

	/**
	 * Adds the placeholder only when the last row is not already one, and removes it only when it
	 * is last. An empty list is left alone. A normal reload replaces the list, so the placeholder
	 * goes away unless that reload checks typing again.
	 */
	private void checkIsTyping() {
		if (mMessages.size() > 0) {
			int lastidx = mMessages.size() - 1;
			boolean typing = mBradera.isFriendOnTyping(mFriend);

			if (typing) {
				Log.d(TAG, "CHAT_TYPING write");
				Message lastMsg = mMessages.get(lastidx);
				if (lastMsg.getType() != CatfishRESTAPI.MessageType.WRITING.ordinal()) {

					mMessages.add(generateTypingMessage());
					mAdapter.notifyDataSetChanged();
					// lastidx is the row just before the new placeholder.
					getListView().setSelection(lastidx);
				}
			} else {
				Log.d(TAG, "CHAT_TYPING not write");
				Message lastMsg = mMessages.get(lastidx);
				if (lastMsg.getType() == CatfishRESTAPI.MessageType.WRITING.ordinal()) {

					mMessages.remove(lastidx);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public boolean onSignalEventNewMessage(Signal sig, User sender, int type,
			String recipient) {
		// Handled in two steps. First the signal kind triggers its own refresh, then, for this
		// friend, the message type decides whether to mark read, reload and ring. A single signal
		// can therefore reload twice.
		Log.d(TAG, "onSignalEventNewMessage: " + sig + ", " + type + ", " + recipient);
		
		if (mFriend == null) return false;
		
		switch (sig) {
		case CHAT_BLITZ:
			getAllData(false, true);
			break;
			
		case CHAT_TYPING:
			checkIsTyping();
			break;

		case CHAT_DELIVERY_UPDATE:
			// get data
			getAllData(false, false);
			break;

		default:
			break;
		}
		
		String messageId = sender.getId();
		if (messageId == null || messageId.isEmpty()) {
			Log.e(TAG, "onSignalEventNewMessage: Invalid sender ???");
		}
		else if (mFriend.compareTo(sender.getId()) != 0) {
			Log.d(TAG, "onSignalEventNewMessage: Not on this friend");
		}
		else {
			switch (CatfishRESTAPI.MessageType.values()[type]) {
			case MESSAGE:
			case PERSONCONTACT:
			case QUOTE:
			case PHOTOSEND_WCOMMENT:
			case DATASEND_WCOMMENT:
			case SVG_EMOTICONS:
			case SHARE_SLINK:
			case STIKER_MESSAGE:
			case VIDEO_STREAMING:
				// Direct message types mark the open chat read right away. The broadcast types
				// below only reload and ring.
				mBradera.chatNotifyMessageRead(mFriend, null);
				getAllData(false, true);
				
				RingtonePlayer.play(getActivity().getApplicationContext());
				break;

			case BCASTMESSAGE:
			case BCASTVOICE:
				getAllData(false, true);

				RingtonePlayer.play(getActivity().getApplicationContext());
				break;

			default:
				break;
			}
			
		}

		return false;
	}

	@Override
	public boolean onSignalUpdateProgress(Signal sig,
			Map<String, Integer> progressStatus, Map<String, Integer> fails) {
		// Progress for all items at once. Both progress overloads refresh the adapter and return
		// false.
		mAdapter.setProgress(progressStatus, fails);
		mAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onSignalUpdateProgress(Signal sig, String id, int progress, int state) {
		// Progress for a single item, keyed by id.
		mAdapter.setUpdateProgress(id, progress, state);
		mAdapter.notifyDataSetChanged();
		return false;
	}
	
	/**
	 * Restores the saved draft into the bar when the fragment and its bar still exist. data is
	 * passed as received.
	 */
	private static class CheckDraftCb implements Callback.FetchStringObjectCallback {

		private WeakReference<ChatConvListFragment> mThisFragmentRef;
		public CheckDraftCb(ChatConvListFragment thisFragment) {
			mThisFragmentRef = new WeakReference<ChatConvListFragment>(thisFragment);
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
		public void onData(String data) {
			Log.d(TAG, "onData():" + data);
			ChatConvListFragment chatFragment = mThisFragmentRef.get();
			if (chatFragment != null && chatFragment.mBottomBar != null) {
				chatFragment.mBottomBar.setChatMessage(data);
			}
		}
	}
	
	/**
	 * Reloads, scrolling to the end, only when both the unread flag and the unread count are
	 * positive.
	 */
	private static class CheckChatUnreadCb implements Callback.FetchFriendCallback {
		private WeakReference<ChatConvListFragment> mThisFragmentRef;
		
		public CheckChatUnreadCb(ChatConvListFragment thisFragment) {
			mThisFragmentRef = new WeakReference<ChatConvListFragment>(thisFragment);
		}
		
		@Override
		public void onSuccess() {
			
		}
		
		@Override
		public void onError() {
			
		}
		
		@Override
		public void onData(User u, String str) {
			ChatConvListFragment thisFragment = mThisFragmentRef.get();
			if (thisFragment != null && u != null) {
				int haveNewItem = u.getHaveUnreadItem();
				int unreadCount = u.getUnreadCount();
				
				Log.d(TAG, "~~~CheckUserChatCb:" + haveNewItem + " " + unreadCount);
				if (haveNewItem > 0 && unreadCount > 0) {
					thisFragment.getAllData(false, true);
				}
			}
		}
	}

	public void hideNewStickerNotif() {
    	Log.d(TAG, "hide sticker");
    }

	@Override
	public void applyTheme() {
		// The host must be a BaseThemeActivity, which styles the bottom bar.
		BaseThemeActivity activity = (BaseThemeActivity)getActivity();
		
		activity.applyChatsBottomBar(mBottomBar);
	}

}
