/*
 * Composes one message, either text or voice, and sends it to several chosen friends at once. The
 * selection is held as two JSON array strings: the names shown in mTvSelectedFriends through
 * fetchFriendList, and the ids kept in mDataSelectedId. Both come first from the host
 * BroadcastActivity and are replaced when the friend picker opened by goToAddFriends returns with
 * request code 3. The ChatsBottomBarView supplies the input, and a recorded voice path is kept in
 * mAudioPath. The send button parses the ids, marks them in Bradera, sends through Bradera and
 * returns to the main activity, while Bradera is started on resume, finished on stop and destroyed
 * with the fragment.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.BroadcastActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import org.json.JSONArray;
import org.json.JSONException;

public class BroadcastFragment extends Fragment implements View.OnClickListener, IBradera {

	private static final String TAG = "BroadcastFragment";

	private LinearLayout mLlSearchFriends = null;
	private TextView mTvSelectedFriends = null;
	private Bradera mBradera = null;
	private String mDataSelectedId = null;
	private String mAudioPath = null;
	private String[] mFriendsId = null;
	public ChatsBottomBarView mBottomBar = null;
	
	public static BroadcastFragment newInstance() {
		BroadcastFragment fragmentBroadcast = new BroadcastFragment();
		return fragmentBroadcast;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBradera = new Bradera(getActivity(), BroadcastFragment.this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broadcast, container,
				false);
		
		if (Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		
		mTvSelectedFriends = (TextView) view.findViewById(R.id.tv_selected_friends_container);
		mLlSearchFriends = (LinearLayout) view.findViewById(R.id.ll_clickable_search_friends);
		
		// The host must be a BroadcastActivity. Both values are JSON array strings, the names for
		// display and the ids for sending.
		String friends = ((BroadcastActivity)getActivity()).getSelectedName();
		mDataSelectedId = ((BroadcastActivity)getActivity()).getSelectedId();
		
		mTvSelectedFriends.setText(fetchFriendList(friends));
		
		mBottomBar = (ChatsBottomBarView) view.findViewById(R.id.cv_bottom_bar);
		
		// Switches the bottom bar to broadcast mode, using the current user's PIN from
		// CatfishService.
		mBottomBar.setBroadcast(true, CatfishService.getUserPIN());
		
		mBottomBar.setOnVoiceAttachBroadcast(new ChatsBottomBarView.onVoiceBroadcastAttach() {
			
			@Override
			public void onVoiceBroadcastAttachmentClicked(String path, MediaPlayer mp) {
				// A null path leaves any earlier recording in place, so the voice note sent is the
				// last non-null path reported.
				if (path != null) {
					mAudioPath = path;
				}
			}
		});
		
		mBottomBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation() {
			
			@Override
			public void onPanelUpFinished(View v) {
			}
			
			// When the emoji panel rises, the host hides the soft keyboard; onBtnKeyboardPressed
			// below asks the host to show it again.
			@Override
			public void onPanelUp(View v) {
				((BroadcastActivity) getActivity()).dismissKeyboard(v);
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
				
			}
			
			@Override
			public void onBtnStickerActive(ImageButton btn, boolean isActive) {
				
			}
			
			@Override
			public void onBtnKeyboardPressed(View v) {
				((BroadcastActivity) getActivity()).showKeyboard(v);
			}
			
			@Override
			public void onBtnSendPressed(String text) {
				mBottomBar.checkIsAudioPlay();
				JSONArray jsArray;
				
				try {
					
					// mDataSelectedId holds a JSON array of ids, for example ["a","b"]. Each id is
					// marked selected in Bradera and copied into mFriendsId in the same order.
					jsArray = new JSONArray(mDataSelectedId);
					mFriendsId = new String[jsArray.length()];
					
					if (jsArray.length() != 0) {
						for (int i = 0; i < jsArray.length(); i++) {
							mBradera.broadcastSelectFriends(jsArray.getString(i), true);
							
							mFriendsId[i] = jsArray.getString(i);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Log.d(TAG, "broadcast text : " + text);
				Log.d(TAG, "broadcast selected friend : " + mFriendsId.length);
				
				// A stored voice path makes this a voice broadcast that also carries the text;
				// otherwise a text-only broadcast is sent. In both cases the text first passes
				// through AlbusUtils.removeUnecessaryHtmlTag.
				if (mAudioPath != null) {
					mBradera.broadcastSendVoiceMessage(mFriendsId, AlbusUtils.removeUnecessaryHtmlTag(text), mAudioPath, new Callback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							
						}
					});
				}
				else {
					mBradera.broadcastSendMessage(mFriendsId, AlbusUtils.removeUnecessaryHtmlTag(text), new Callback() {
						
						@Override
						public void onSuccess() {
							Log.d(TAG, "send broadcast message success");
						}
						
						@Override
						public void onError() {
							Log.d(TAG, "send broadcast message error");
						}
					});
				}
				
				// CLEAR_TOP with SINGLE_TOP returns to an existing AlbusMainActivity in the task
				// and removes the activities above it, and this activity is then finished. This
				// navigation does not wait for the send callbacks.
				Intent intent = new Intent(getActivity(), AlbusMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		mBottomBar.setFragmentManager(getChildFragmentManager());
		
		mLlSearchFriends.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		getActivity();

		// request code 3: friend selection started in goToAddFriends()
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 3) {
			Log.d(TAG, "onActivityResult after get selected friends");
			// Both extras replace the current selection as a whole, and the label is rebuilt from
			// the new names array.
			String friends = intent.getStringExtra("selected_friend");
			mDataSelectedId = intent.getStringExtra("selected_friendid");
			
			Log.d(TAG, "onActivityResult get selected friends : " + mDataSelectedId);
			
			mTvSelectedFriends.setText(fetchFriendList(friends));
		}
	}
	
	/**
	 * Joins a JSON array of names with ", ", so ["Ana","Budi","Cici"] gives "Ana, Budi, Cici". An
	 * empty array yields the broadcast_to string, and input that fails to parse leaves the result
	 * as an empty string.
	 */
	private String fetchFriendList(String friends) {
		String names = "";
		JSONArray jsArray;
		try {
			jsArray = new JSONArray(friends);
			if (jsArray.length() != 0) {
				Log.d(TAG, "sum selected friend = " + jsArray.length());
				for (int i = 0; i < jsArray.length(); i++) {
					
					if (i != jsArray.length() - 1) {
						names += jsArray.getString(i) +  ", ";
					}
					else {
						names += jsArray.getString(i);
					}
				}
				
				return names;
			}
			else {
				names = getResources().getString(R.string.broadcast_to);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return names;
	}
	
	public boolean isAnyRecipient(){
		// True only while the label shows the broadcast_to text, which fetchFriendList returns for
		// an empty array, meaning that no friend is selected.
		return mTvSelectedFriends.getText().toString().equals(getResources().getString(R.string.broadcast_to));
	}
	
	public boolean isAnyMessage(){
		return false;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.ll_clickable_search_friends:
			goToAddFriends();
			break;
		}

	}

	private void goToAddFriends() {
		Intent intent = new Intent(getActivity(),
				CustomActionBarPageActivity.class);
		
		Log.d(TAG, "send data selected friends to selectfriendsfragment: " + mDataSelectedId);

		// The current id array is handed to the picker, and its result comes back in
		// onActivityResult under request code 3.
		intent.putExtra("selected_friendid", mDataSelectedId);
		intent.putExtra("page", 30);
		intent.putExtra("identity", 18);
		
		startActivityForResult(intent, 3);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts Bradera only if it is not already running.
		if(mBradera.isBraderaStarted() == false){
			mBradera.start();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mBradera.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
		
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

}
