/*
 * Runs the comment screen for one status post: a list of comments below a header row that shows
 * the post's owner, text, date, like count and comment count. Comments are fetched through
 * mBradera and written into the mComment list, which the adapter also reads, so every change to
 * that list is followed by notifyDataSetChanged. The bottom bar gathers text, quotes, stickers,
 * photos, videos and voice notes; setAttachedData records which kind the next send is, and
 * onBtnSendPressed reads that choice. After a send, like, delete or matching signal, getAllData
 * reloads the list. mBradera is started in onResume and stopped in onStop, and its start callback
 * does the first load.
 */
package com.dornebex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.adapter.CommentAdapter;
import com.dornebex.cfspan.CFLinkify;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.dialog.DialogUI;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.media.ImageCache;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.media.StickerMetaCache;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.LongMessageCache;
import com.dornebex.util.LongMessageWorker;
import com.dornebex.util.PendingStateUtils;
import com.dornebex.util.QuoteUtils;
import com.dornebex.view.ChatsBottomBarView;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Comment;
import com.bradera.model.Quote;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.LongMessageExecutor;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderComment;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends ListFragment implements IBradera, IBradera.IBraderaNewMessage,
		IBradera.IBraderaUpdateProgress {
	private static final String TAG = CommentFragment.class.getSimpleName();
	/**
	 * Shared by all instances and created when the class loads, so every posted Runnable runs on
	 * that thread's looper.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Public so the hosting activity can reach the bottom bar directly.
	 */
	public ChatsBottomBarView mBottomBar = null;
	private ImageButton mIbLike = null;
	private CircleImageView mRivIcon = null;
	private TextView mTvName = null;
	private TextView mTvDate = null;
	private TextView mTvStatus = null;
	private TextView mTvSumLike = null;
	/**
	 * Shown only when there is at least one comment; FetchStatusCommentCb and clearAllComments set
	 * its text and visibility.
	 */
	public TextView mTvSumCommStatus = null;
	private CommentAdapter mAdapter = null;
	private Bradera mBradera = null;

	/**
	 * Status owner's id, compared with CatfishService.getUserPIN() to tell one's own status from a
	 * friend's; newInstance also copies it into mReceiverId.
	 */
	private String mId = "";
	private String mName = "";
	private String mStatus = "";
	private String mReceiverId = "";
	/**
	 * Holds a media file path for message types 2 and 3, or the sticker JSON for type 9, and is
	 * empty otherwise.
	 */
	public String mFilePathToSend = "";
	/**
	 * Shared with CommentAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Comment> mComment = null;
	/**
	 * The comment being quoted while mCurrentMessageType is 7; cleared after a quote or sticker is
	 * sent.
	 */
	private Comment mCommentHelper = null;
	private ListView mCommentListView = null;
	private LongMessageWorker mLongMessageWorker = null;
	private ThumbnailLoader mThumbnailLoader = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	private StickerAnimLoader mAnimationStickerLoader;
	/**
	 * Set by each getAllData call and read when the fetch returns, so if two fetches overlap the
	 * later call's value applies to both.
	 */
	private boolean mScrollLastComment;

	/**
	 * Pending media URI: the camera output target for photos, and the picked video's URI after a
	 * video result.
	 */
	private Uri mFileUriHelper = null;

	/**
	 * Like count for the status, changed locally on each tap so the label updates before any
	 * server reply.
	 */
	private int mStatusLike = 0;
	/**
	 * 1 means the current user likes the status; 0 at start or -1 after an unlike both count as
	 * not liked.
	 */
	private int mIsMeLikeStatus = 0;
	/**
	 * Starts at 1 (plain text); setAttachedData is the only place that changes it.
	 */
	private int mCurrentMessageType = 1;

	private long mStatusSequence = 0;
	/**
	 * Last measured gap between the root view and the visible frame, so the bottom bar is only
	 * told when the gap changes.
	 */
	private int mHeightDiffHelper = 0;
	private boolean mfromButtonComment = false;
	/**
	 * Stays true until the first comment fetch returns; onResume and checkUnreadCommentLike branch
	 * on it.
	 */
	private boolean mbFirstEnter = true;

	/**
	 * Copies the bundle into fields rather than fragment arguments; "status_seq" defaults to 0 and
	 * "if_fbtn" to false when missing.
	 */
	public static CommentFragment newInstance(Bundle data) {
		CommentFragment fragmentComment = new CommentFragment();
		fragmentComment.mId = data.getString("id");
		fragmentComment.mName = data.getString("name");
		fragmentComment.mStatus = data.getString("status");
		// The receiver of every sent comment is the status owner, taken from the same "id" key as
		// mId.
		fragmentComment.mReceiverId = data.getString("id");
		fragmentComment.mStatusLike = data.getInt("status_like");
		fragmentComment.mIsMeLikeStatus = data.getInt("me_like_status");
		fragmentComment.mStatusSequence = data.getLong("status_seq", 0);
		fragmentComment.mfromButtonComment = data.getBoolean("if_fbtn", false);
		return fragmentComment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate:" + mId + " " + TAG);
		super.onCreate(savedInstanceState);

		// mBradera is created here but not started; onResume starts it and onBraderaStarted then
		// loads the comments.
		mBradera = new Bradera(getActivity(), this, new SignalBinderComment());

		LongMessageCache.LongMessageCacheParams cacheParams = new LongMessageCache.LongMessageCacheParams("");
		// The text cache gets a sixteenth of Utils.getMaxMemory(), half the share of the image
		// cache below, with no disk cache.
		cacheParams.memCacheSize = Utils.getMaxMemory() / 16;
		cacheParams.diskCacheEnabled = false;

		mLongMessageWorker = new LongMessageWorker(getActivity());
		// findOrCreateCache returns a cache by its parameters, so the same cache can be shared
		// across fragments.
		mLongMessageWorker.setLongMessageCache(LongMessageCache.findOrCreateCache(getActivity(), cacheParams));
		mLongMessageWorker.setLoadingMessage(getString(R.string.loading_message));

		// Thumbnail loader initialization
		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
		imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		imageCacheParams.diskCacheEnabled = false;

		mThumbnailLoader = new ThumbnailLoader(getActivity());
		// The avatar loader below is given the same parameters as this thumbnail cache.
		mThumbnailLoader.setImageCache(ImageCache.findOrCreateCache(getActivity(), imageCacheParams));

		// Avatar loader initialization
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView " + TAG);
		final View view = inflater.inflate(R.layout.fragment_comment, container, false);
		// KitKat and newer follow the locale's direction; Jelly Bean MR1 up to KitKat is forced to
		// left-to-right; older versions have no layout direction call.
		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mBottomBar = (ChatsBottomBarView) view.findViewById(R.id.cv_bottom_bar);
		mBottomBar.setStatusComment();
		mBottomBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation() {

			@Override
			public void onPanelUp(View v) {
				((CommentActivity) getActivity()).dismissKeyboard(v);
			}

			@Override
			public void onPanelUpFinished(View v) {
				// Fetched again here because the list view may not have been cached in
				// mCommentListView yet.
				mCommentListView = getListView();
				mAdapter.notifyDataSetChanged();
				mCommentListView.clearFocus();
				// Posted so the selection is applied after the list has handled the data change;
				// scrolling right away could use the old item count.
				mCommentListView.post(new Runnable() {
					@Override
					public void run() {
						mCommentListView.setSelection(mAdapter.getCount() - 1);
					}
				});
			}

			@Override
			public void onPanelDown() {
			}

			@Override
			public void onPanelDownFinished() {
			}
		});
		// Listens for edit-text focus, the sticker toggle, keyboard and send buttons, so each can
		// keep the newest comment in view or send the draft.
		mBottomBar.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener() {

			@Override
			public void onEditTextFocusChanged() {
				scrollToBottomHandler();
			}

			@Override
			public void onBtnStickerActive(ImageButton emoimgBtn, boolean active) {
				// Opening the sticker panel also scrolls to the newest comment, since the panel
				// covers the bottom of the list.
				if (active) {
					emoimgBtn.setImageResource(R.drawable.ic_emot_dark);
					scrollToBottomHandler();
					Log.d(TAG, "on emo btn clicked, position:" + (getListView().getCount() - 1));
				} else {
					emoimgBtn.setImageResource(R.drawable.ic_sticker_dark);
				}
			}

			@Override
			public void onBtnKeyboardPressed(View v) {
				((CommentActivity) getActivity()).showKeyboard(v);
			}

			@Override
			public void onBtnSendPressed(String msg) {
				// mCurrentMessageType selects what the send button sends: 1 plain text, 7 a quote
				// of mCommentHelper, 9 a sticker, 2 a photo and 3 a video at mFilePathToSend.
				// Text, quote and sticker comments share one callback: a sent comment reloads the list.
				Callback sent = new Callback() {
					@Override
					public void onSuccess() {
						Log.d(TAG, " onSuccess() Send comment");
						getAllData(true);
					}

					@Override
					public void onError() {
						Log.d(TAG, " onError() Send comment");
					}
				};
				// Plain text is cleaned of extra HTML tags and sent as is; this branch leaves the
				// attach state untouched because it is already type 1.
				if (mCurrentMessageType == 1) {
					mBradera.sendStatusComment(mReceiverId, AlbusUtils.removeUnecessaryHtmlTag(msg),
							mStatusSequence, sent);
				} else if (mCurrentMessageType == 9) {
					// For stickers mFilePathToSend holds the JSON set by onStickerSend; the typed
					// text is added under "message". If parsing fails, the JSON goes out
					// unchanged.
					String msgJson = mFilePathToSend;
					try {
						JSONObject jo = new JSONObject(msgJson);
						jo.put("message", AlbusUtils.removeUnecessaryHtmlTag(msg));
						msgJson = jo.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d(TAG, "sticker-msg=" + msgJson);
					mBradera.sendStickerStatusComment(mReceiverId, msgJson, mStatusSequence, sent);
					mBottomBar.closeAttachAndEmoPanel();
					// Resetting to type 1 with an empty path makes the next send a plain text
					// comment again.
					setAttachedData(1, "");
					mCommentHelper = null;
				} else if (mCurrentMessageType == 7) {
					// QuoteUtils builds one JSON string from the quoted comment and the new text,
					// sent through the same call as plain text.
					String msgJson = QuoteUtils.quoteJSONStringBuilder(mCommentHelper, msg);
					Log.d(TAG, "Will Send MESSAGE_TYPE_QUOTED:" + msgJson);
					mBradera.sendStatusComment(mReceiverId, msgJson, mStatusSequence, sent);
					mBottomBar.closeAttachAndEmoPanel();
					setAttachedData(1, "");
					mCommentHelper = null;
				} else {
					// Only types 2 and 3 map to a media kind; any other type leaves msgType empty
					// and nothing is sent.
					String msgType = "";

					switch (mCurrentMessageType) {
					case 2:
						Log.d(TAG, "Will Send MESSAGE_TYPE_PHOTO:" + mFilePathToSend);
						msgType = "photo";
						break;
					case 3:
						Log.d(TAG, "Will Send MESSAGE_TYPE_VIDEO:" + mFilePathToSend);
						msgType = "video";
						break;
					}

					// The upload reads mFilePathToSend now, before the reset below clears it.
					if (!msgType.isEmpty()) {
						mBradera.sendAttachedComment(mReceiverId, AlbusUtils.removeUnecessaryHtmlTag(msg), mStatusSequence,
								msgType, mFilePathToSend, getActivity(), new Callback() {
									@Override
									public void onSuccess() {
										Log.d(TAG, "Success Send Attached:" + mFilePathToSend);
										getAllData(true);
									}

									@Override
									public void onError() {
										Log.d(TAG, "Error Send Attached:" + mFilePathToSend);
									}
								});
					} else {
						Log.d(TAG, "Error Set Attached type!");
					}

					// The panel, attach state and pending URI are reset whether or not a media
					// type was found.
					mBottomBar.closeAttachAndEmoPanel();
					setAttachedData(1, "");
					resetPendingState();
				}
			}
		});
		// Each attachment button either opens a chooser dialog, starts another screen for a
		// result, or sends at once as voice does.
		mBottomBar.setOnAttachmentClickListener(new ChatsBottomBarView.onAttachmentClickListener() {

			@Override
			public void onVideoAttachmentClicked() {
				Bundle data = new Bundle();
				data.putInt("dialog", 37);
				AlbusDialog.showDialog(37, new VideoClickedDialog(), getActivity(), data,
						getActivity().getSupportFragmentManager());

			}

			@Override
			public void onSendBlitz() {
			}

			// The URI passed in is kept in mFileUriHelper so selectAttachedPhotoByCamera can use
			// it as the camera output, and request code 4 can read it back.
			@Override
			public void onPhotoAttachmentClicked(Uri fileUri) {
				Bundle data = new Bundle();
				data.putInt("dialog", 36);
				data.putInt("page", 31);
				AlbusDialog.showDialog(36, new DialogUI().getDialogInterface(), getActivity(),
						data, getActivity().getSupportFragmentManager());
				mFileUriHelper = fileUri;
			}

			@Override
			public void onFileAttachmentClicked() {
			}

			// Started with request code 9; onActivityResult reloads the comments when that screen
			// returns OK.
			@Override
			public void onContactPIN() {
				Intent cameraV = new Intent(getActivity(), CustomActionBarPageActivity.class);
				cameraV.putExtra("page", 33);
				cameraV.putExtra("identity", 33);
				cameraV.putExtra("id", mId);
				cameraV.putExtra("sequence", mStatusSequence);
				startActivityForResult(cameraV, 9);
			}

			// Voice is sent right away with empty text; the panel is closed and the attach state
			// reset only after a successful upload.
			@Override
			public void onVoiceAttachmentClicked(String voicePath) {
				mBradera.sendAttachedComment(mReceiverId, "", mStatusSequence, "voice", voicePath, getActivity(),
						new Callback() {
							@Override
							public void onSuccess() {
								Log.d(TAG, "Success Send Attached Voice Comment");
								getAllData(true);
								mBottomBar.closeAttachAndEmoPanel();
								setAttachedData(1, "");
							}

							@Override
							public void onError() {
								Log.d(TAG, "Error Send Attached Voice Comment!");
							}
						});
			}

			// Cancelling an attachment returns to plain text sending with no file.
			@Override
			public void onCancelAttachmentClicked() {
				setAttachedData(1, "");
			}

			@Override
			public void onMusicAttachmentClicked() {
			}

			// Started with request code 207; on OK onActivityResult shows a toast and reloads the
			// comments.
			@Override
			public void onFizzlinkAttachmentClicked() {
				Intent chooseUserV = new Intent(getActivity(), CustomActionBarPageActivity.class);
				chooseUserV.putExtra("page", 57);
				chooseUserV.putExtra("identity", 31);
				chooseUserV.putExtra("id", mReceiverId);
				chooseUserV.putExtra("status_seq", mStatusSequence);
				startActivityForResult(chooseUserV, 207);
			}

			// Only records the sticker JSON and switches to type 9; the sticker is sent on the
			// next press of the send button.
			@Override
			public void onStickerSend(String msgJson) {
				setAttachedData(9, msgJson);
			}
		});

		// initialize emoji panel
		{
			mComment = new ArrayList<Comment>();
			mBottomBar.setParams(3, mId);
			mBottomBar.setFragmentManager(getChildFragmentManager());
			// Runs on every layout pass to guess whether the soft keyboard is open from how much
			// of the screen the window frame does not cover.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					view.getWindowVisibleDisplayFrame(r);
					int screenHeight = view.getRootView().getHeight();
					// Example: a 1920-pixel root view with a 1000-pixel visible frame gives a gap
					// of 920, above 20% of 1920 (384), so the keyboard counts as shown.
					int heightDiff = screenHeight - (r.bottom - r.top);
					if (mHeightDiffHelper != heightDiff) {
						mHeightDiffHelper = heightDiff;
						Log.d(TAG, "ScreenHeight:" + screenHeight + ", Keyboard heightDiff:" + heightDiff);
						if (heightDiff > (int) (screenHeight * 0.20f)) {
							mBottomBar.onKeyboardEmoShowState(true);
						} else {
							mBottomBar.onKeyboardEmoShowState(false);
						}
					}
				}
			});
		}

		Log.d(TAG, "end of onCreateView " + TAG);
		return view;
	}

	/**
	 * Drops the pending media URI and the shared pending state kept through PendingStateUtils, so
	 * a finished or abandoned pick is not handled twice.
	 */
	private void resetPendingState() {
		Log.d(TAG, "RESET PENDING STATE");
		mFileUriHelper = null;
		PendingStateUtils.resetPendingState(getActivity());
	}

	/**
	 * Only a change back to portrait does work: it resolves the pending URI and, if a path is
	 * found, attaches it as a photo or video.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~ Landscape");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~ Portrait");
			// Posted through the static handler so the attach work runs after the configuration
			// change has been handled.
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (mFileUriHelper != null) {
						String data = MediaFilePath.getPath(getActivity(), mFileUriHelper);

						if (data != null) {
							Log.d(TAG, ">>>>>>>>>> DATA:" + data + ", mFileUriHelper:" + mFileUriHelper);
							int type = Utils.getFileTypeFromPath(data);

							// A file type of 1 is attached as message type 2 (photo) and 6 as type
							// 3 (video); any other type attaches nothing.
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
							// Pending state is reset once a path is found, even for unknown types;
							// a null path leaves it in place.
							resetPendingState();
						} else {
							Log.d(TAG, "!!!! PATH NULL");
						}
					} else {
						Log.d(TAG, "!!!! URI HELPER NULL");
					}
				}
			});
		}
	}

	public String getName() {
		return mName;
	}

	public void selectAttachedPhotoByCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into mFileUriHelper, so that field must be set, as
		// onPhotoAttachmentClicked does, before this call; result code 4 reads it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUriHelper);
		startActivityForResult(intent, 4);
	}

	/**
	 * Result code 5 takes the path from the returned intent's data; with no app to pick content, a
	 * toast is shown instead.
	 */
	public void selectAttachedPhotoByFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			startActivityForResult(intent, 5);
		} catch (ActivityNotFoundException ex) {
			AlbusUtils.setToastView(getActivity(), getString(R.string.file_manager_check));
		}
	}

	/**
	 * Fills the header views from the fields set in newInstance; the header views must already
	 * exist, so it is only called from onActivityCreated.
	 */
	private void updateProfile() {
		// smiled text display
		{
			mTvName.setText(SmiledText.getSmiledText(getActivity(), mName, mTvName));
			mTvStatus.setText(SmiledText.getSmiledText(getActivity(), mStatus, mTvStatus));
		}

		// Makes the status text clickable for the link kinds given by these flags.
		CFLinkify.addLinks(mTvStatus, CFLinkify.NIC | 7 | CFLinkify.USERNAME_AT);
		/**
		 * for rivIcon
		 */
		if (mId.equals(CatfishService.getUserPIN())) {
			mRivIcon.setImageBitmap(CatfishPhotoStorage.getUserProfilePhotoBitmap(getActivity()));
		} else {
			mRivIcon.setImageBitmap(CatfishPhotoStorage.getFriendProfilePhotoBitmap(getActivity(), mId));
		}

		// The date label is derived from the status sequence.
		mTvDate.setText(AlbusUtils.getLastTimeActivities(mStatusSequence, getActivity()));
		// Only a value of 1 shows the liked icon; 0 and -1 both show it as not liked.
		if (mIsMeLikeStatus == 1) {
			mIbLike.setImageResource(R.drawable.ic_like_on);
		} else {
			mIbLike.setImageResource(R.drawable.ic_like_off);
		}
		setShowliked();
	}

	/**
	 * Example: mStatusLike of 1 shows "1 " plus the singular string, 3 shows "3 " plus the plural
	 * string, and 0 or less hides the label.
	 */
	private void setShowliked() {
		if (mStatusLike == 1) {
			String Like = mStatusLike + " " + getActivity().getString(R.string.like);
			mTvSumLike.setVisibility(View.VISIBLE);
			mTvSumLike.setText(Like);
		} else if (mStatusLike > 1) {
			String Likes = mStatusLike + " " + getActivity().getString(R.string.likes);
			mTvSumLike.setVisibility(View.VISIBLE);
			mTvSumLike.setText(Likes);
		} else {
			mTvSumLike.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/**
		 * disable fading edge
		 */
		getListView().setVerticalFadingEdgeEnabled(false);

		// Inflated with no parent, so the header gets its layout params when the list adds it.
		View Header = getActivity().getLayoutInflater().inflate(R.layout.item_comment_status, null, false);

		// Animated sticker thumbnail loader initialization
		{
			ImageCache.ImageCacheParams thumbnailcacheParams = new ImageCache.ImageCacheParams("");
			// The sticker image cache gets a third of the memory class scaled by 1024 * 1024; for
			// a class of 96 that is 33554432.
			thumbnailcacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 3;
			thumbnailcacheParams.diskCacheEnabled = false;

			StickerMetaCache.StickerMetaCacheParams metaCacheParams = new StickerMetaCache.StickerMetaCacheParams("");
			// The sticker metadata cache holds up to 100 entries by this setting.
			metaCacheParams.memCacheSize = 100;

			mAnimationStickerLoader = new StickerAnimLoader(getActivity());
			mAnimationStickerLoader.setCaches(StickerMetaCache.findOrCreateCache(getActivity(), metaCacheParams),
					ImageCache.findOrCreateCache(getActivity(), thumbnailcacheParams));
		}

		if (Utils.hasKitKat()) {
			Header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			Header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mTvName = (TextView) Header.findViewById(R.id.tv_name);
		mTvDate = (TextView) Header.findViewById(R.id.tv_date);
		mTvStatus = (TextView) Header.findViewById(R.id.tv_status);
		mTvSumCommStatus = (TextView) Header.findViewById(R.id.tv_sum_comment);
		mTvSumLike = (TextView) Header.findViewById(R.id.tv_sum_like);
		mIbLike = (ImageButton) Header.findViewById(R.id.ib_like);
		mRivIcon = (CircleImageView) Header.findViewById(R.id.riv_img);

		// Added as a non-selectable header before setListAdapter below, because older Android
		// versions reject header views added after an adapter is set.
		getListView().addHeaderView(Header, null, false);
		updateProfile();

		mIbLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "is me like this = " + mIsMeLikeStatus);
				// The local count and icon change as soon as the request is sent; a value of -1
				// after an unlike falls into the like branch on the next tap.
				if (mIsMeLikeStatus == 1) {
					((CommentActivity) getActivity()).sendLike(-1, mId, mStatusSequence);
					mStatusLike--;
					mIsMeLikeStatus = -1;
					mIbLike.setImageResource(R.drawable.ic_like_off);
					setShowliked();
				} else {
					((CommentActivity) getActivity()).sendLike(1, mId, mStatusSequence);
					mStatusLike++;
					mIsMeLikeStatus = 1;
					mIbLike.setImageResource(R.drawable.ic_like_on);
					setShowliked();
				}
			}
		});

		// Tapping the like count opens the list of users who liked the status, with result code
		// 108 delivered to the activity.
		mTvSumLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent msgcht = new Intent(getActivity(), MenuActivity.class);
				msgcht.putExtra("page", 32);
				msgcht.putExtra("status_seq", mStatusSequence);
				msgcht.putExtra("me_like_status", mIsMeLikeStatus);
				msgcht.putExtra("id", mId);
				getActivity().startActivityForResult(msgcht, 108);
			}
		});

		mRivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToProfile(mId);
			}
		});

		// The adapter gets the same mComment list that the fetch callbacks refill, along with the
		// three loaders made in onCreate.
		mAdapter = new CommentAdapter(getActivity(), mComment, mThumbnailLoader, mUserPhotoLoader, mLongMessageWorker,
				mName);
		setListAdapter(mAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than OK are ignored, so a cancelled pick leaves the attach state as it
		// was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Camera photos come back through mFileUriHelper rather than the result intent;
			// without a stored URI the result is skipped.
			case 4:
			case 7: {
				if (mFileUriHelper == null) {
					Log.d(TAG, "onActivityResult(chat), mFileUriHelper NULL");
					break;
				}
				String pathFile = MediaFilePath.getPath(getActivity(), mFileUriHelper);
				mBottomBar.setAttachFile(pathFile);

				Log.d(TAG, "Photo cam path:" + pathFile);
				setAttachedData(2, pathFile);
			}
				break;

			// Gallery photos take their path from the returned intent's data.
			case 5:
				String pathFile = MediaFilePath.getPath(getActivity(), data.getData());
				mBottomBar.setAttachFile(pathFile);
				Log.d(TAG, "Photo file path:" + pathFile);
				setAttachedData(2, pathFile);
				break;

			// Request codes 6 (file picker) and 8 (video camera) both carry the video URI in the
			// result intent; it is stored in mFileUriHelper as well.
			case 6:
			case 8: {
				Uri videoUri = data.getData();
				mFileUriHelper = videoUri;
				String videoPathFile = MediaFilePath.getPath(getActivity(), videoUri);
				mBottomBar.setAttachFile(videoPathFile);
				Log.d(TAG, "Video path:" + videoPathFile);
				setAttachedData(3, videoPathFile);
			}
				break;

			// No break after the toast, so a fizzlink result also runs the reload of case 9.
			case 207:
				AlbusUtils.setToastView(getActivity(), getString(R.string.fizzlink_sent));
				// fall through: refresh the comments as well
			case 9:
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						getAllData(true);
					}
				});
				break;

			}
		}
	}

	/**
	 * Scrolls to the last comment on a later pass of the handler; does nothing while the list is
	 * null or empty.
	 */
	private void scrollToBottomHandler() {
		if (mComment != null && mComment.size() > 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getListView().setSelection(mComment.size() - 1);
				}
			});
		}
	}

	/**
	 * One's own id opens the personal profile; any other id is looked up with
	 * Bradera.matchFriendData and its status fields are passed to the friend profile screen.
	 */
	public void goToProfile(String id) {
		if (id.equals(CatfishService.getUserPIN())) {
			Intent profileV = new Intent(getActivity(), ProfileActivity.class);
			startActivity(profileV);
		} else {
			User user = Bradera.matchFriendData(id);
			Log.d(TAG, "goToProfile:" + user.getName() + "," + user.getStatusSequence() + "," + user.getStatusdate());
			Intent profileV = new Intent(getActivity(), ProfileFriendActivity.class);
			profileV.putExtra("id", user.getId());
			profileV.putExtra("name", user.getName());
			profileV.putExtra("status_seq", user.getStatusSequence());
			profileV.putExtra("status_like", user.getStatusLike());
			profileV.putExtra("me_like_status", user.isMeLikeThisStatus());
			startActivity(profileV);
		}
	}

	public long getStatusSeq() {
		return mStatusSequence;
	}

	/**
	 * The list is replaced by whatever comments the clear call returns and the count label is
	 * hidden.
	 */
	public void clearAllComments() {
		mBradera.clearAllStatusComment(mId, mStatusSequence, new Callback.FetchStatusComment() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onData(List<Comment> comments) {
				mComment.clear();
				mComment.addAll(comments);
				mTvSumCommStatus.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * On success the reload is posted to the handler and keeps the scroll position.
	 */
	public void setLikeStatusComment(boolean isLikeThisComment, String senderPIN, long commentSeq) {
		mBradera.setlikeStatusComment(isLikeThisComment, senderPIN, mStatusSequence, commentSeq, senderPIN,
				new Callback() {
					@Override
					public void onSuccess() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								getAllData(false);
							}
						});
					}

					@Override
					public void onError() {
					}
				});
	}

	/**
	 * msgkey is the JSON built by the comment dialog from the sender PIN and comment sequence; a
	 * successful delete reloads without scrolling.
	 */
	public void deleteComment(String pin, String msgkey) {
		mBradera.deleteStatusComment(pin, msgkey, mStatusSequence, new Callback() {
			@Override
			public void onSuccess() {
				getAllData(false);
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * The only writer of mCurrentMessageType and mFilePathToSend, which onBtnSendPressed reads
	 * together.
	 */
	private void setAttachedData(int type, String path) {
		mCurrentMessageType = type;
		mFilePathToSend = path;
	}

	/**
	 * Issues three requests: the comment list (handled by FetchStatusCommentCb), upload/download
	 * progress for the adapter, and an unread mark for a friend's status.
	 */
	public void getAllData(boolean scroll) {
		Log.d(TAG, "get status comment:" + mStatusSequence);
		mScrollLastComment = scroll;
		// The callback holds the fragment weakly and reads mScrollLastComment when the data
		// arrives.
		mBradera.requestStatusComment(mStatusSequence, mId, new FetchStatusCommentCb(this));
		mBradera.requestProgressUploadDownload(new Callback.ProgressUploadDownload() {

			@Override
			public boolean onUpdateProgressDownloadNUpload(String sequence, int mProgress, int mState) {
				Log.d(TAG, "onHasProgressUploadDownNUpload int");
				return false;
			}

			// The progress maps go straight into the adapter, and the list is redrawn.
			@Override
			public boolean onHasProgressUploadDownNUpload(Map<String, Integer> mProgress, Map<String, Integer> mState) {
				Log.d(TAG, "onHasProgressUploadDownNUpload <Map>");
				mAdapter.setProgress(mProgress, mState);
				mAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
			}
		});
		/**
		 * set friend unread comment
		 */
		if (mId != null && !mId.equals(CatfishService.getUserPIN())) {
			mBradera.setUnreadStatusComment(mId, null);
		}
	}

	/**
	 * Builds the dialog bundle; "owner" is true only when the status belongs to the current user,
	 * and CommentClickedDialog uses it together with the comment's sender to decide on delete.
	 */
	public void commentClickEvent(Comment data, int position, boolean isMeLikeThis) {
		final boolean isOwner = (!mId.equals(CatfishService.getUserPIN())) ? false : true;
		Log.d(TAG, "status id = " + mId + "owner id = " + CatfishService.getUserPIN());
		Bundle dialogData = new Bundle();
		dialogData.putInt("position", position);
		dialogData.putBoolean("owner", isOwner);
		dialogData.putLong("status_seq", mStatusSequence);
		Log.d(TAG, "status seq fragment = " + mStatusSequence + "status seq data = " + data.getSequence());
		dialogData.putBoolean("like_this", data.isLikeThisComment());
		dialogData.putInt("like_count", data.getCountCommentLike());
		dialogData.putInt("dialog", 42);

		// Dialog 42 is filled in by CommentClickedDialog.onShowDialog, which reads "owner" and
		// "like_count" from this bundle.
		AlbusDialog.showDialog(42, new CommentClickedDialog(data, isMeLikeThis), getActivity(),
				dialogData, ((CommentActivity) getActivity()).getSupportFragmentManager());
	}

	/**
	 * Fetches who liked the comment first, so the dialog can show "unlike" when the current user
	 * is in that list.
	 */
	public void commentClickLikeCheck(final Comment data, final int position) {

		mBradera.requestUserLikeList("scl:", data.getSequence(), data.getSender().getId(),
				new Callback.UserFetchStatusLike() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onData(List<User> whoLike) {
				boolean isMeLikeThis = false;
				// Stops at the first user whose id matches the current user's PIN; an empty list
				// leaves isMeLikeThis false.
				for (User user : whoLike) {
					if (user.getId().equals(CatfishService.getUserPIN())) {
						isMeLikeThis = true;
						break;
					}
				}

				Log.d(TAG, "isMeLikeThis:" + isMeLikeThis);
				commentClickEvent(data, position, isMeLikeThis);
			}

		});

	}

	/**
	 * Reopens the current screen through GotoUserProfileCb with the friend's updated status data,
	 * then closes this one.
	 */
	private void reloadComment() {
		mBradera.chatFetchFriend(mId, new GotoUserProfileCb(this));
	}

	/**
	 * Reloads when there is unread activity while the screen was away, but only after the first
	 * load has finished.
	 */
	private void checkUnreadCommentLike() {
		Log.d(TAG, "!!!!checkUnreadCommentLike:" + mbFirstEnter + " " + mId);
		// Skipped on first entry, because onBraderaStarted loads the comments anyway. mbFirstEnter
		// is cleared by the first successful fetch.
		if (mbFirstEnter == false) {
			if (mId != null && mId.equals(CatfishService.getUserPIN())) {
				// For one's own status the unread comment count is fetched first, and the unread
				// like count is requested inside its callback so both numbers are at hand
				// together.
				mBradera.requestUnreadStatusCommentCount(new Callback.GetCountCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}

					@Override
					public void onData(final int unreadCommentCount) {
						mBradera.requestUnreadStatusLikeCount(new Callback.GetCountCallback() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
							}

							@Override
							public void onData(int unreadLikeCount) {
								Log.d(TAG, "~~~checkUnreadCommentLike:" + unreadCommentCount + " " + unreadLikeCount);
								// Example: 0 unread comments and 2 unread likes still reload and
								// scroll to the bottom.
								if (unreadCommentCount > 0 || unreadLikeCount > 0) {
									CommentFragment.this.getAllData(true);
								}
							}
						});
					}
				});
			} else if (mId != null) {
				// For a friend's status, the friend record is fetched and CheckCommentUnreadCb
				// reloads if it reports unread comments.
				mBradera.chatFetchFriend(mId, new CheckCommentUnreadCb(this));
			}
		}
	}

	/**
	 * Bradera and the avatar loader are started in onResume and stopped here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mBradera.finish();

		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();

		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.start();
		}

		if (mThumbnailLoader != null) {
			// Undoes the setExitTasksEarly(true) from onPause so thumbnails load again.
			mThumbnailLoader.setExitTasksEarly(false);
		}

		// Runs before the first-entry block, but does nothing until a fetch has cleared
		// mbFirstEnter.
		checkUnreadCommentLike();
		if (mbFirstEnter) {
			mCommentListView = getListView();
			mAdapter.notifyDataSetChanged();
			mCommentListView.clearFocus();

			// Opened from a comment button: jump to the last row and focus the text field;
			// otherwise jump to the top row when the adapter has any items.
			if (mfromButtonComment) {
				mCommentListView.post(new Runnable() {
					@Override
					public void run() {
						mCommentListView.setSelection(mAdapter.getCount() - 1);
					}
				});
				mBottomBar.setEditTextRequestFocus();
			} else {
				if (mAdapter.getCount() > 0) {
					mCommentListView.post(new Runnable() {
						@Override
						public void run() {
							mCommentListView.setSelection(0);
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
		// Nulling the loader makes the null checks in onStart, onResume and onPause skip it
		// afterwards.
		mThumbnailLoader = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mThumbnailLoader != null) {
			mThumbnailLoader.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells the thumbnail loader to end its work early while the fragment is paused.
		if (mThumbnailLoader != null) {
			mThumbnailLoader.setExitTasksEarly(true);
		}
	}

	/**
	 * Called once mBradera has started; this is the first comment load on entry.
	 */
	@Override
	public void onBraderaStarted() {
		getAllData(true);
		mBradera.setRecentUpdateOpen(mId, null);
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}

	/**
	 * Static with a weak reference, so a fetch that returns after the fragment is gone neither
	 * keeps it alive nor touches its views.
	 */
	public static class FetchStatusCommentCb implements Callback.FetchStatusComment {
		/**
		 * Holds the last count label; rewritten on every call of onData.
		 */
		String comm = "";
		int sumComm = 0;

		private WeakReference<Fragment> mThisFragmentRef;

		public FetchStatusCommentCb(Fragment fragment) {
			mThisFragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		/**
		 * Replaces the shared comment list, tags each comment with item type 1, redraws, then sets
		 * the count label and clears the first-entry flag.
		 */
		@Override
		public void onData(List<Comment> comments) {
			CommentFragment fragment = (CommentFragment) mThisFragmentRef.get();
			if (fragment != null) {
				fragment.mComment.clear();
				Log.d(TAG, "get data status comment:" + comments.size());

				for (Comment cmnt : comments) {
					cmnt.setItemType(1);
				}

				fragment.mComment.addAll(comments);
				fragment.mAdapter.notifyDataSetChanged();

				// Scrolls only when the getAllData call that triggered this fetch asked for it.
				if (fragment.mScrollLastComment == true) {
					fragment.getListView().setSelection(fragment.mAdapter.getCount() - 1);
				}

				// Example: 1 comment shows "1 " plus the singular string, 5 shows "5 " plus the
				// plural string, and 0 hides the label.
				sumComm = fragment.mComment.size();
				if (sumComm == 1) {
					comm = sumComm + " " + fragment.getActivity().getString(R.string.comment);
					fragment.mTvSumCommStatus.setVisibility(View.VISIBLE);
					fragment.mTvSumCommStatus.setText(comm);
				} else if (fragment.mComment.size() > 1) {
					comm = sumComm + " " + fragment.getActivity().getString(com.bradera.R.string.comments);
					fragment.mTvSumCommStatus.setVisibility(View.VISIBLE);
					fragment.mTvSumCommStatus.setText(comm);
				} else {
					fragment.mTvSumCommStatus.setVisibility(View.GONE);
				}

				if (fragment.mbFirstEnter) {
					fragment.mbFirstEnter = false;
				}
			} else {
				Log.d(TAG, "FetchStatusCommentCb weak Ref is null");
			}
		}
	}

	/**
	 * Used by reloadComment; a null user or a collected fragment does nothing.
	 */
	private class GotoUserProfileCb implements Callback.FetchFriendCallback {
		private WeakReference<CommentFragment> mThisFragRef;

		public GotoUserProfileCb(CommentFragment thisFrag) {
			mThisFragRef = new WeakReference<CommentFragment>(thisFrag);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
			Log.e(TAG, "Fail Go to user profile");
		}

		@Override
		public void onData(User user, final String friendid) {
			CommentFragment fragment = mThisFragRef.get();
			if (fragment != null) {
				if (user != null) {
					Log.d(TAG, "FRIEND: " + friendid);

					Intent comment = new Intent(fragment.getActivity(), CommentActivity.class);
					comment.putExtra("page", 31);
					comment.putExtra("name", user.getName());
					comment.putExtra("status", user.getStatus());
					comment.putExtra("date", user.getStatusdate());
					comment.putExtra("id", user.getId());
					comment.putExtra("status_seq", user.getStatusSequence());
					comment.putExtra("status_like", user.getStatusLike());
					comment.putExtra("me_like_status", user.isMeLikeThisStatus());
					comment.putExtra("identity", 9);
					// NEW_TASK with CLEAR_TOP starts a fresh comment screen with the updated
					// status, and the current activity is then finished.
					fragment.getActivity().startActivity(
							comment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
					fragment.getActivity().finish();
				}
			}
		}
	}

	/**
	 * Reloads the comments when the fetched friend has unread status comments; a null user or
	 * collected fragment is ignored.
	 */
	private class CheckCommentUnreadCb implements Callback.FetchFriendCallback {
		private WeakReference<CommentFragment> mThisFragmentRef;

		public CheckCommentUnreadCb(CommentFragment thisFragment) {
			mThisFragmentRef = new WeakReference<CommentFragment>(thisFragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(User user, final String friendid) {
			CommentFragment thisFragment = mThisFragmentRef.get();
			if (thisFragment != null) {
				if (user != null) {
					int unread = user.getUnreadStatusComment();
					Log.d(TAG, "~~~CheckCommentUnreadCb:" + unread);
					if (unread > 0) {
						CommentFragment.this.getAllData(true);
					}
				}
			}
		}
	}

	/**
	 * Only STATUS_COMMENT_MESSAGE reloads; every signal returns true.
	 */
	@Override
	public boolean onSignalEvent(Signal signal) {
		Log.d(TAG, "onSignalEvent: " + signal);
		if (signal == Signal.STATUS_COMMENT_MESSAGE) {
			getAllData(true);
		}
		return true;
	}

	/**
	 * Both progress overloads push the values into the adapter, redraw, and return false.
	 */
	@Override
	public boolean onSignalUpdateProgress(Signal signal, Map<String, Integer> mProgress, Map<String, Integer> mState) {
		Log.d(TAG, "onSignalUpdateProgress<map>");
		mAdapter.setProgress(mProgress, mState);
		mAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onSignalUpdateProgress(Signal signal, String sequence, int progress, int state) {
		Log.d(TAG, "progresss<String, int> : " + sequence + ", progresss : " + progress + ", state " + state);
		mAdapter.setUpdateProgress(sequence, progress, state);
		mAdapter.notifyDataSetChanged();
		return false;
	}

	/**
	 * A CHAT_MESSAGE reloads only when its friend id matches the status owner; a profile update of
	 * that owner shows a toast and reopens the screen through reloadComment.
	 */
	@Override
	public boolean onSignalEventNewMessage(Signal signal, User user, int connId, String friendId) {
		Log.d(TAG, "onSignalEventNewMessage: " + signal + ", " + connId + ", " + friendId);

		if (signal == Signal.CHAT_MESSAGE) {
			if (friendId != null && friendId.equals(mId)) {
				Log.d(TAG, "Recipient match friend ID");
				getAllData(true);
			} else {
				Log.d(TAG, "Recipient NOT match friend ID");
			}
		}

		// friend profile updated
		if (signal == Signal.FRIEND_PROFILE_UPDATE) {
			Log.d(TAG, "Friend Profile Updated:" + user.getId() + " " + user.getName());

			if (user.getId().equals(mId)) {
				AlbusUtils.setToastView(getActivity(), getString(R.string.friend_profile_updated));
				reloadComment();
			}
		}

		return true;
	}

	/**
	 * Fills the long-press menu for one comment (dialog 42) and wires its copy, delete, like,
	 * quote and who-likes actions.
	 */
	private class CommentClickedDialog implements AlbusDialogInterface {

		private Comment mComment;
		private boolean mIsMeLikeThis = false;

		public CommentClickedDialog(Comment comment, boolean isMeLikeThis) {
			mComment = comment;
			mIsMeLikeThis = isMeLikeThis;
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View customDialogView, Bundle data,
				Context context) {
		}

		@SuppressLint("InflateParams")
		@Override
		public void onShowDialog(int id, final DialogFragment dialog, final View view, Bundle data) {
			Log.d(TAG, "onShowDialog: " + id);
			switch (id) {
			case 42: {
				// Captured as final values for the click listeners below, which run after
				// onShowDialog returns.
				final String pin = mComment.getSender().getId();
				final long commentSeq = mComment.getSequence();
				TextView name = (TextView) view.findViewById(R.id.tv_name);
				TextView like = (TextView) view.findViewById(R.id.tv_chooser1);
				TextView quote = (TextView) view.findViewById(R.id.tv_chooser2);
				TextView copy = (TextView) view.findViewById(R.id.tv_chooser3);
				TextView delete = (TextView) view.findViewById(R.id.tv_chooser4);
				TextView whoslike = (TextView) view.findViewById(R.id.tv_chooser5);
				copy.setText(R.string.copy_cmnt);
				name.setText(R.string.comment_menu);
				delete.setText(R.string.delete_cmnt);
				whoslike.setText(R.string.btn_wholike);
				like.setText(R.string.like);
				quote.setText(R.string.quote_cmnt);

				like.setVisibility(View.VISIBLE);
				quote.setVisibility(View.VISIBLE);
				copy.setVisibility(View.VISIBLE);
				// type is used as an index into CatfishRESTAPI.MessageType.values(), so it must be
				// a valid ordinal or the lookup throws.
				final int type = mComment.getMessageType();
				final String msg = mComment.getStatusComment();
				// isEmpty starts from whether the comment text is empty; the cases below may
				// override it, and when true it hides copy and quote.
				boolean isEmpty = msg.isEmpty();

				Log.d(TAG, "Delivery:" + mComment.getDeliveryStatus());

				switch (CatfishRESTAPI.MessageType.values()[type]) {
				// A long comment can still be copied because its full text is fetched by sequence,
				// but quoting is hidden.
				case LONGSTATUSCOMMENT:
					isEmpty = false;
					quote.setVisibility(View.GONE);
					break;

				// These media kinds have no text to copy or quote.
				case PROMOTECONTACT:
				case BCASTVIDEOSTATUS:
				case BCASTVOICESTATUS:
					isEmpty = true;
					break;

				// Image status comments keep copy and quote only when their delivery status is
				// BCASTRECEIVED or BCASTSENT.
				case BCASTIMAGESTATUS:
					if (mComment.getDeliveryStatus() != CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED.ordinal()
							&& mComment.getDeliveryStatus() != CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT.ordinal()) {
						isEmpty = true;
					}
					break;

				// Shared links keep copy and quote only when the JSON has an "slink" and a
				// non-empty "message".
				case SHARE_SLINK_AT_COMMENT:
					if (AlbusUtils.getSlinkFromJson(msg, "slink") != null) {
						String message = AlbusUtils.getSlinkFromJson(msg, "message");
						if (message.isEmpty())
							isEmpty = true;
					} else {
						isEmpty = true;
					}
					break;

				case STIKER_MESSAGE_STATUS:
					quote.setVisibility(View.GONE);
					copy.setVisibility(View.GONE);
					break;

				default:
					break;
				}

				if (isEmpty) {
					copy.setVisibility(View.GONE);
					quote.setVisibility(View.GONE);
				}

				// Delete is offered to the status owner for any comment, and to anyone for their
				// own comments.
				final boolean owner = data.getBoolean("owner");
				if (owner || pin.equals(CatfishService.getUserPIN())) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}

				if (mIsMeLikeThis) {
					like.setText(getActivity().getString(R.string.unlike));
				} else {
					like.setText(getActivity().getString(R.string.like));
				}

				// Who-likes is shown only when the comment has at least one like.
				int countLike = data.getInt("like_count");
				if (countLike > 0) {
					whoslike.setVisibility(View.VISIBLE);
				} else {
					whoslike.setVisibility(View.GONE);
				}

				copy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Checks the stored text again at click time; empty text shows the
						// nothing-copied toast.
						if (!mComment.getStatusComment().equals("")) {
							switch (CatfishRESTAPI.MessageType.values()[type]) {
							// Long messages are copied in full from LongMessageExecutor by comment
							// sequence, not from the short stored text.
							case LONG_MESSAGE:
							case LONGSTATUSCOMMENT: {
								String longMsg = LongMessageExecutor.getLongMessage(mComment.getSequence());
								AlbusUtils.copyToClipboard(getActivity(), longMsg);
							}
								break;
							case SHARE_SLINK_AT_COMMENT:
								if (AlbusUtils.getSlinkFromJson(msg, "slink") != null) {
									String data = AlbusUtils.getSlinkFromJson(msg, "message");
									AlbusUtils.copyToClipboard(getActivity(), data);
								}
								break;

							// A quote copies only the commenter's own part; if decoding gives
							// null, nothing is copied but the copied toast still shows.
							default:
								boolean isQuote = false;
								isQuote = QuoteUtils.isQuoteMessage(msg);
								if (isQuote) {
									Quote quote = QuoteUtils.quoteJSONStringDecoder(msg);
									if (quote != null) {
										AlbusUtils.copyToClipboard(getActivity(), quote.getMyMessage());
									}
								} else {
									AlbusUtils.copyToClipboard(getActivity(), msg);
								}
								break;
							}
							AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.text_copied));
						} else {
							AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.nocopied));
						}
					}

				});

				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Example: PIN "ab" and sequence 12 give
						// {"senderpin":"ab","sequence":"12"}, sent as the message key.
						String message = "{\"senderpin\":\"" + pin + "\"," + "\"sequence\":\"" + commentSeq + "\"}";
						((CommentActivity) getActivity()).mFragment.deleteComment(pin, message);
					}
				});

				// Passes false as the like flag along with the sender PIN and comment sequence,
				// then the list reloads on success.
				like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						setLikeStatusComment(false, pin, commentSeq);

					}
				});

				// Opens the likers list for this comment, keyed by the comment sequence and sender
				// id.
				whoslike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent msgcht = new Intent(getActivity(), MenuActivity.class);
						msgcht.putExtra("page", 32);
						msgcht.putExtra("status_seq", commentSeq);
						msgcht.putExtra("me_like_status", mComment.isMeLikeThis());
						msgcht.putExtra("id", mComment.getSender().getId());
						msgcht.putExtra("identity", 1);
						getActivity().startActivity(msgcht);
					}
				});

				quote.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Log.d(TAG, "onQuoted Message:" + type + " " + mComment.getStatusComment());
						// Sets the send state to type 7 and keeps the comment in mCommentHelper,
						// so the next send builds a quote from it.
						mBottomBar.setQuote(mComment);
						setAttachedData(7, "");
						mCommentHelper = mComment;
					}
				});
			}
				break;

			}
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View customDialogView, Bundle data) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
	}

	/**
	 * Handles the video chooser (dialog 37) and the resolution chooser (dialog 52) opened from it.
	 */
	private class VideoClickedDialog implements AlbusDialogInterface {

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View customDialogView, Bundle data,
				Context context) {
			Log.d(TAG, "onCreateDialog: " + id);

			if (Utils.hasKitKat()) {
				customDialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			} else if (Utils.hasJellyBeanMR1()) {
				customDialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			// Dialog 52's listener is set here and again in onShowDialog; both set the same static
			// listener on AlbusDialog.
			switch (id) {
			case 52:
				AlbusDialog.setOnChooserVideoResolutionClicked(new AlbusDialog.OnChooserVideoResolutionListener() {
					@Override
					public void onVideoLowResolution() {
						Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						if (takeVideoIntent.resolveActivity(((CommentActivity) getActivity())
								.getPackageManager()) != null) {
							takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							// Video capture is limited to 2 * 60 = 120 seconds; quality 0 is low
							// and 1 is high, and the result comes back as request code 8.
							int dur = 2 * 60;
							takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur);
							startActivityForResult(takeVideoIntent, 8);
						}
					}

					@Override
					public void onVideoHighResolution() {
						Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						if (takeVideoIntent.resolveActivity(((CommentActivity) getActivity())
								.getPackageManager()) != null) {
							takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							int dur = 2 * 60;
							takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur);
							startActivityForResult(takeVideoIntent, 8);
						}
					}
				});

				break;
			}
		}

		@Override
		public void onShowDialog(int id, DialogFragment dialog2, View customDialogView, Bundle data) {
			Log.d(TAG, "onShowDialog: " + id);
			switch (id) {
			case 37:
				// Picking a file starts request code 6; the camera option opens dialog 52 to
				// choose the resolution.
				AlbusDialog.setOnAttachItemClicked(new AlbusDialog.OnAttachItemListener() {
					@Override
					public void onAttachVideoFileClicked() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");

						try {
							startActivityForResult(intent, 6);
						} catch (ActivityNotFoundException ex) {
							AlbusUtils.setToastView(getActivity(), getString(R.string.file_manager_check));
						}
					}

					@Override
					public void onAttachVideoCamClicked() {
						Bundle data = new Bundle();
						data.putInt("dialog", 52);
						AlbusDialog.showDialog(52, new VideoClickedDialog(), getActivity(),
								data, getActivity().getSupportFragmentManager());
					}
				});
				break;

			// If no camera app can handle the capture intent, resolveActivity returns null and
			// nothing is started.
			case 52:
				AlbusDialog.setOnChooserVideoResolutionClicked(new AlbusDialog.OnChooserVideoResolutionListener() {
					@Override
					public void onVideoLowResolution() {
						Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						if (takeVideoIntent.resolveActivity(((CommentActivity) getActivity())
								.getPackageManager()) != null) {
							takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							int dur = 2 * 60;
							takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur);
							startActivityForResult(takeVideoIntent, 8);
						}
					}

					@Override
					public void onVideoHighResolution() {
						Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						if (takeVideoIntent.resolveActivity(((CommentActivity) getActivity())
								.getPackageManager()) != null) {
							takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							int dur = 2 * 60;
							takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dur);
							startActivityForResult(takeVideoIntent, 8);
						}
					}
				});

				break;

			default:
				break;
			}
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View customDialogView, Bundle data) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
	}
}
