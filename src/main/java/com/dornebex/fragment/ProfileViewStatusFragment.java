/*
 * Lets the user edit their profile status in a field capped at 500 characters, with a live counter
 * and an update button that is active only when the trimmed text is non-empty and differs from the
 * loaded status. After the Bradera instance reports it has started, the current profile is fetched
 * once to fill the field. Edits that contain a URL schedule a delayed link preview fetch through a
 * Handler. Pressing update resets the like preferences and sends the status with a formatted date.
 * backHome then finishes the host activity or refetches the profile and opens CommentActivity,
 * depending on the host intent's "identity" extra.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.ChatEditText;
import com.dornebex.view.ChatsBottomBarView;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.model.LinkPreview;
import com.bradera.model.User;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements IBradera so the Bradera created in onCreate can call onBraderaStarted back, and
 * IBaseThemeFragment so the host can style the status field through applyTheme.
 */
public class ProfileViewStatusFragment extends Fragment implements IBradera, IBaseThemeFragment{
	private static final String TAG = ProfileViewStatusFragment.class.getSimpleName();

	private ChatEditText               mEtStatus             = null;
	public ChatsBottomBarView       mBottomBar            = null;
	private CustomActionbarView     mActionbar            = null;
	private ImageButton             mIbEmoticon           = null;
	private TextView                mTvCount              = null;
	
	private ProgressBar             mPbLinkPreview        = null;
    private RelativeLayout          mRlLinkPreview        = null;
    private ImageView               mIvLinkPreview        = null;
    private LinearLayout            mLlContent            = null;
    private TextView                mTvTitle              = null;
    private TextView                mTvURL                = null;
    private TextView                mTvDescription        = null;
    
    /**
     * Runs on the main thread because it is built in onCreate; each text change cancels the
     * pending preview post before deciding whether to post again.
     */
    private Handler                 mLinkPreviewHandler   = null;
    /**
     * Last URL a preview was scheduled for; it starts empty, so the first non-empty captured URL
     * always counts as new.
     */
    private String                  mURLCaptured          = "";
    /**
     * The loaded status is written into the field before this turns true, so a URL in the loaded
     * status does not schedule a preview by itself.
     */
    private boolean                 mShowLinkPreview      = false;

	/**
	 * Holds the status as loaded, then the cleaned text being submitted; onTextChanged compares
	 * the trimmed field text against it.
	 */
	private String                  mSetStatus            = null;
	/**
	 * Formatted at submit time and sent together with the status to userProfileUpdate.
	 */
	private String                  mSetDate              = null;

    private Bradera                   mBradera                = null;
    /**
     * Stays null until FetchStatusOnProfileCb delivers the profile; onBraderaStarted fetches only
     * while it is null, and it is the user passed to userProfileUpdate.
     */
    private User                     mUser                  = null;

	/**
	 * Takes no arguments; backHome reads its routing value from the host activity's intent, not
	 * from fragment arguments.
	 */
	public static ProfileViewStatusFragment newInstance() {
		ProfileViewStatusFragment fragmentFirst = new ProfileViewStatusFragment();
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started in onResume, finished in onStop and destroyed in onDestroy.
		mBradera = new Bradera(getActivity(), this);
		mLinkPreviewHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_status_view, container, false);
		
		// setLayoutDirection exists only from API 17, so on devices that pass hasJellyBeanMR1 but
		// not hasKitKat the layout is forced left-to-right, and older devices run neither branch.
		if(Utils.hasKitKat()){
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}else if(Utils.hasJellyBeanMR1()){
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

       mActionbar = (CustomActionbarView) view.findViewById(R.id.custom_actionbar);
       mEtStatus = (ChatEditText) view.findViewById(R.id.et_value);
		// Together with selectAll after the profile loads, focusing the field highlights the
		// existing status so typing replaces it.
		mEtStatus.setSelectAllOnFocus(true);
       mTvCount = (TextView) view.findViewById(R.id.tv_count);
       mTvCount.setText("0/500");
       
	   mPbLinkPreview = (ProgressBar) view.findViewById(R.id.pb_link_preview);
	   mRlLinkPreview = (RelativeLayout) view.findViewById(R.id.rl_link_preview);
	   mIvLinkPreview = (ImageView) view.findViewById(R.id.iv_link_preview);
	   mLlContent = (LinearLayout) view.findViewById(R.id.ll_link_content);
	   mTvTitle = (TextView) view.findViewById(R.id.tv_link_title);
	   mTvDescription = (TextView) view.findViewById(R.id.tv_link_description);
	   mTvURL = (TextView) view.findViewById(R.id.tv_link_url);
		
       // The filter also applies to pasted and programmatic text, so countChar in onTextChanged
       // never exceeds 500 and the ">= 500" check matches only at exactly the limit.
       mEtStatus.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
       mActionbar.setButtonUpdate();
       // Starts inactive; only onTextChanged can activate it.
       mActionbar.setOnActionBtnDeactivated();
       mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
           @Override
           public void onBtnActionActiveClicked() {
               // Checked before any preference is written, so an offline tap changes nothing and
               // only shows a toast.
               if (AlbusUtils.isNetworkAvailable(getActivity())) {
                   // Stored before the request is sent, so from here on onTextChanged compares
                   // against the submitted text, whether or not the update succeeds.
                   mSetStatus = AlbusUtils.removeUnecessaryHtmlTag(mEtStatus.getText().toString());
                   final CatfishPreferences pref = CatfishService.getCatfishPreferences();
                   
                   pref.edit().putInt("is_like_my_status", 0).commit();
            		CatfishDataStorage cds = new CatfishDataStorage(getActivity());
            		cds.resetUnreadStatusCommentCount();
                   int currentCount	= pref.getInt("likestatus", 0);
                   pref.edit().putInt("prev_notif_like", currentCount).commit();
                   // Uses the default locale: two-digit 24-hour time and minutes, then day,
                   // abbreviated month name and four-digit year.
                   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, dd MMM yyyy");
                   Date           date  = new Date();
                   mSetDate = sdf.format(date);
                   Log.d(TAG, "value status baru : " + mSetStatus);
                   Log.d(TAG, "value date baru: " + mSetDate);
                   // On success both like counters are zeroed, a toast is shown, backHome runs and
                   // the keyboard is dismissed; on error only the keyboard is dismissed and the
                   // screen stays open with the text.
                   mBradera.userProfileUpdate(mUser, mSetStatus, mSetDate, new Callback() {
                       @Override
                       public void onSuccess() {
                          pref.edit().putInt("likestatus", 0).commit();
                          pref.edit().putInt("prev_notif_like", 0).commit();
                           AlbusUtils.setToastView(getActivity(),
                                   getString(R.string.update_status_success)
                           );
                           backHome();
                           ((CustomActionBarPageActivity)getActivity()).dismissKeyboard(mEtStatus);
                       }

                       @Override
                       public void onError() {
                           ((CustomActionBarPageActivity)getActivity()).dismissKeyboard(mEtStatus);
                       }
                   });
               } else {
                   AlbusUtils.setToastView(getActivity(),
                           getString(R.string.check_connection)
                   );
               }
           }

              @Override
              public void onBtnCloseClicked() {
            	  // Cancels a delayed preview fetch so it does not start after the user closes the
            	  // screen.
            	  mLinkPreviewHandler.removeCallbacks(mLinkPreviewRunnable);
                  backHome();
                  ((CustomActionBarPageActivity)getActivity()).dismissKeyboard(mEtStatus);
              }
          });

       mBottomBar = (ChatsBottomBarView) view.findViewById(R.id.cv_bottom_bar);
        mBottomBar.setEditProfileStatus(true, mEtStatus);
       mBottomBar.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation() {
           @Override
           public void onPanelUp(View view) {
               ((CustomActionBarPageActivity)getActivity()).dismissKeyboard(view);
           }

           @Override
           public void onPanelUpFinished(View view) {
           }

           @Override
           public void onPanelDown() {
           }

           @Override
           public void onPanelDownFinished() {
           }
       });

       mBottomBar.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener() {
           @Override
           public void onEditTextFocusChanged() {

           }

           @Override
           public void onBtnStickerActive(ImageButton button, boolean activated) {
           }

           @Override
           public void onBtnKeyboardPressed(View view) {
               ((CustomActionBarPageActivity)getActivity()).showKeyboard(mEtStatus);
           }


           @Override
           public void onBtnSendPressed(String msg) {

           }
       });      
       // With the child manager, any fragments the bar adds are tied to this fragment's lifecycle.
       mBottomBar.setFragmentManager(getChildFragmentManager());
       mEtStatus.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Counts the field as typed, while the activation check below uses the text after
               // removeUnecessaryHtmlTag and trim.
               int countChar = mEtStatus.getText().length();
               mTvCount.setText(countChar + "/" + 500);

               String status = AlbusUtils.removeUnecessaryHtmlTag(mEtStatus.getText().toString());
               // At the limit while focused, only the toast is shown and the action button keeps
               // its previous state; the focus check keeps a long status set from the profile from
               // raising the toast.
               if (mEtStatus.isFocused() && (countChar >= 500)) {
                   String msg = getString(R.string.reach_max_char_status);
                   // The resource carries a "[count]" placeholder that is replaced by the limit.
                   msg = msg.replace("[count]", "500");
                   AlbusUtils.setToastView(getActivity(), msg);
               } else {
                   status = status.trim();
                   // Example: with loaded status "hello", typing "hello " trims back to "hello"
                   // and leaves the button off, while "hello!" activates it.
                   if (status.isEmpty() || status.equals(mSetStatus)) {
                       mActionbar.setOnActionBtnDeactivated();
                   } else {
                   	   mActionbar.setOnActionBtnActivated();
                   }
               }
           }

           @Override
           public void afterTextChanged(Editable s) {
        	   // Only the first link in the cleaned text is considered; getFirstLinkCapture is
        	   // expected to return an empty string when there is none.
        	   String status = AlbusUtils.removeUnecessaryHtmlTag(mEtStatus.getText().toString());
        	   String capturedURL = LinkViewUtils.getFirstLinkCapture(status);
        	   Log.d(TAG, "~~~ captured URL ~~~ " + capturedURL + " | " + mURLCaptured);
        	   // Any edit cancels the pending fetch, and an unchanged URL is not reposted, so a
        	   // fetch runs only if the text stays untouched for the whole
        	   // LINK_PREVIEW_DELAY_DURATION.
        	   mLinkPreviewHandler.removeCallbacks(mLinkPreviewRunnable);
        	   
        	   if (!capturedURL.isEmpty() && !mURLCaptured.equals(capturedURL) && mShowLinkPreview) {
        		   showLinkPreview(false);
       			   // Recorded before the network check, so a URL captured while offline is not
       			   // scheduled again until a different URL appears.
       			   mURLCaptured = capturedURL;
       			   
       			   if (AlbusUtils.isNetworkAvailable(getActivity())) {
       				   mLinkPreviewHandler.postDelayed(mLinkPreviewRunnable, AlbusModelObject.LINK_PREVIEW_DELAY_DURATION);
       			   }
       		   } else if (!mURLCaptured.equals(capturedURL)) {
       			   showLinkPreview(false);
       		   }
           }
       });
       mEtStatus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
               // Gaining focus also opens the soft keyboard.
               mBottomBar.customEdittextFocusChange(hasFocus);
               if(hasFocus){
                   ((CustomActionBarPageActivity)getActivity()).showKeyboard(mEtStatus);
               }
           }
       });
       mEtStatus.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // A tap on a field that already has focus fires no focus change, so the click
               // listener is what closes the emoji panel then.
               mBottomBar.closeEmo();
           }
       });
		return view;
	}
	
	/**
	 * Uses mURLCaptured as it is when the runnable fires; onSuccess and onError do nothing, so
	 * only onData updates the views.
	 */
	private void getLinkPreview() {
		Log.d(TAG, "getLinkPreview:" + mURLCaptured);
		if (mBradera != null) {
			mBradera.getAndCachingLocalLinkPreview(mURLCaptured,  new Callback.FetchLinkPreviewCallback() {
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onError() {
				}
				
				@Override
				public void onData(LinkPreview data) {
					Log.d(TAG, "onData:" + data.getLinkTitle() + " " + data.getLinkAuthor() + " " + data.getLinkThumbURI());
					showProgressBar(false);
					// An empty title keeps the box hidden, since it was hidden when the URL was
					// captured, although the content below is still filled in.
					if (!data.getLinkTitle().isEmpty()) {
						showLinkPreview(true);
					}
					
					setLinkPreviewContent(data);
				}
			});
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden preview takes no space in the layout.
	 */
	private void showLinkPreview(boolean showLayout) {
		if (showLayout) {
			mRlLinkPreview.setVisibility(View.VISIBLE);
		} else {
			mRlLinkPreview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The spinner and the content, image and URL views are switched together, so they are never
	 * visible at the same time.
	 */
	private void showProgressBar(boolean showProgressBar) {
		if (showProgressBar) {
			mPbLinkPreview.setVisibility(View.VISIBLE);
			mLlContent.setVisibility(View.GONE);
		    mIvLinkPreview.setVisibility(View.GONE);
		    mTvURL.setVisibility(View.GONE);
		} else {
			mPbLinkPreview.setVisibility(View.GONE);
			mLlContent.setVisibility(View.VISIBLE);
		    mIvLinkPreview.setVisibility(View.VISIBLE);
		    mTvURL.setVisibility(View.VISIBLE);
		}
	}
	
	private void setLinkPreviewContent(LinkPreview data) {
		mTvURL.setVisibility(View.VISIBLE);
		mTvTitle.setText(data.getLinkTitle());
		mTvDescription.setText(data.getLinkDescription());
		// The thumbnail value is treated as a local file path; an empty one hides the image view.
		if (!data.getLinkThumbURI().isEmpty()) {
			mIvLinkPreview.setVisibility(View.VISIBLE);
			setLinkPreviewImage(data.getLinkThumbURI());
		} else {
			mIvLinkPreview.setVisibility(View.GONE);
		}
		
		// With an author, the footer is LINK_PREVIEW_FOOTER_STRING_FOR_LOKALIN followed by the
		// author; otherwise the plain link URL is shown.
		if (!data.getLinkAuthor().isEmpty()) {
			mTvURL.setText(AlbusModelObject.LINK_PREVIEW_FOOTER_STRING_FOR_LOKALIN + data.getLinkAuthor());
		} else {
			mTvURL.setText(data.getLinkURL());
		}
	}
	
	/**
	 * Set the image from local folder to the image view
	 * @param imagePath The path of the local image
	 */
	private void setLinkPreviewImage(String imagePath) {
		// If the file is missing, the image view keeps whatever it showed before, although it was
		// already made visible.
		File linkPreviewImage = new File(imagePath);
		if (linkPreviewImage.exists())
			mIvLinkPreview.setImageURI(Uri.parse(imagePath));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Bradera is started in onResume but stopped in onStop, so it stays running while the
		// fragment is paused.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bradera starts on every resume, but onBraderaStarted fetches the profile only until it
		// has loaded, so a resume keeps the text currently in the field.
		mBradera.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
		// The profile is fetched only after Bradera reports it has started, and only until it has
		// loaded once.
		if (mUser == null) {
			mBradera.userFetchProfile(new FetchStatusOnProfileCb(this));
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
		// Returns false for every signal; this fragment handles none.
		return false;
	}

	@Override
	public void applyTheme() {
		// The host is cast here and to CustomActionBarPageActivity in the listeners, so it must be
		// an instance of both types.
		BaseThemeActivity activity = (BaseThemeActivity) getActivity();

		activity.applyEditText(mEtStatus);
	}
	
	/*
	 * Fetches the user's profile once Bradera has started and fills the status field with the
	 * current status.
	 */
	public static class FetchStatusOnProfileCb implements Callback.UserFetchProfileCallback {
		/**
		 * A weak reference lets the fragment be collected while a fetch is pending; onData drops
		 * the result if it has been.
		 */
		private WeakReference<Fragment> mThisFragmentRef = null;
		public FetchStatusOnProfileCb(Fragment fragment) {
			mThisFragmentRef = new WeakReference<Fragment>(fragment);
		}
		
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(User user) {
			ProfileViewStatusFragment fragment = ((ProfileViewStatusFragment)mThisFragmentRef.get());
			if (fragment != null) {
				fragment.mUser = user;
	            // Set before setText, so the watcher fired by setText compares the new text
	            // against the loaded status.
	            fragment.mSetStatus = fragment.mUser.getStatus();
	            fragment.mEtStatus.setText(SmiledText.getSmiledText(fragment.getActivity(), user.getStatus(), fragment.mEtStatus));
				fragment.mEtStatus.selectAll();
				fragment.mShowLinkPreview = true;
				
			}
		}
	}
	
	/**
	 * Branches on the host intent's "identity" extra, -1 when absent: 3 sets RESULT_OK and
	 * finishes, 0 only finishes, and any other value, including a missing one, refetches the
	 * profile so FetchProfileBackToCommentCb can open CommentActivity.
	 */
	public void backHome(){
		int identity = getActivity().getIntent().getIntExtra("identity", -1);
		if(identity == 3){
			Log.d(TAG, "backHome: PAGE_PROFILE");
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}else{
			if (identity == 0) {
				getActivity().finish();
			} else {
				Log.d(TAG, "backHome: userFetchProfile");
				// The activity stays open until onData arrives; onError does nothing, so a failed
				// fetch leaves this screen showing.
				mBradera.userFetchProfile(new FetchProfileBackToCommentCb(this));
			}
		}
	}

	/**
	 * Holds the fragment weakly like FetchStatusOnProfileCb; on data it closes the host activity
	 * and opens CommentActivity with the freshly fetched profile.
	 */
	public static class FetchProfileBackToCommentCb implements Callback.UserFetchProfileCallback {
		private WeakReference<Fragment> mThisFragmentRef = null;
		public FetchProfileBackToCommentCb(Fragment fragment) {
			mThisFragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(final User user) {
			ProfileViewStatusFragment fragment = ((ProfileViewStatusFragment)mThisFragmentRef.get());
			if (fragment != null) {
				// finish() does not detach the fragment at once, so getActivity() still returns
				// the host for building and starting the intent below.
				fragment.getActivity().finish();
				final CatfishPreferences prefs = CatfishService.getCatfishPreferences();
				Intent comment = new Intent(fragment.getActivity(), CommentActivity.class);
				comment.putExtra("name", user.getName());
				comment.putExtra("status", user.getStatus());
				comment.putExtra("date", user.getStatusdate());
				comment.putExtra("id", CatfishService.getUserPIN());
				// After a successful update, likestatus and is_like_my_status were both set to 0
				// in the update click handler, so these extras are 0 unless something else has
				// changed those preferences since.
				comment.putExtra("status_seq", prefs.getLong("userstatus_seq", 0L));
				comment.putExtra("status_like", prefs.getInt("likestatus", 0));
				comment.putExtra("me_like_status", prefs.getInt("is_like_my_status", 0));
				// Only an identity of 31 is forwarded, as 0; any other value sends no identity
				// extra.
				if (fragment.getActivity().getIntent().getIntExtra("identity", -1) == 31) {
					comment.putExtra("identity", 0);
				}
				// With CLEAR_TOP, if a CommentActivity is already in the task, the activities
				// above it are closed and the intent goes to that instance.
				fragment.getActivity().startActivity(comment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
	}
	
    /**
     * Link preview runnable
     */
    Runnable mLinkPreviewRunnable = new Runnable() {
   	 @Override
   	 public void run() {
   		 // Shows the spinner before fetching; only getLinkPreview's onData hides it again.
   		 showProgressBar(true);
   		 getLinkPreview();
   	 }
    };
}
