/*
 * Shows one chooser dialog whose content is picked by an integer dialog ID read from the fragment
 * arguments. A caller builds it with newInstance, then injects a Context, an AlbusDialogInterface
 * and whichever listeners that ID uses, all before the fragment creates its view. onCreateView
 * inflates one shared layout and passes it to the interface's onCreateDialog. For IDs 6, 34, 37,
 * 47, 48 and 52 it then also fills in the chooser rows and wires their taps to the injected
 * listeners. onStart and onDismiss pass the same ID back to the interface, and mDialogId, set in
 * onCreateView, is the state all three methods share.
 */
package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class ChooserDialogFragment extends DialogFragment {
	
	/**
	 * Listener
	 */
	private AlbusDialog.OnAttachItemListener mAttachItemListener;
	/**
	 * Read only by the two resolution rows of dialog 52, with no null check, so
	 * setVideoResolutionListener must be called before those rows can be tapped;
	 * mAttachItemListener above is the same for the two rows of dialog 37.
	 */
	private AlbusDialog.OnChooserVideoResolutionListener mChoserVideoResolutionListener;
	
	protected final static String		TAG = "ChooserDialogFragment";
	/**
	 * Comes from setContext, not from the host activity. Every string lookup in onCreateView goes
	 * through it, and it is passed on to onCreateDialog, so it must be set before the view is
	 * created.
	 */
	private Context							mContext = null;
	/**
	 * Each ID with a case in onCreateView, onStart or onDismiss calls into this, so setInterface
	 * must run before the fragment reaches those callbacks.
	 */
	private AlbusDialogInterface			mIDialog = null;
	
	/**
	 * Share Button Listener
	 */
	private AlbusDialog.OnShareButtonListener.OnShareQRButtonListener	mQRShareBtnListener = null;
	/**
	 * setClickistener-style routing: setShareClickListener stores a QR listener only in
	 * mQRShareBtnListener, which dialog 34 uses, and any other share listener only here, which
	 * dialog 47 uses.
	 */
	private AlbusDialog.OnShareButtonListener				mShareBtnListener = null;
	
	
	/**
	 * Used by both rows of dialog 6, with no null check.
	 */
	private AlbusDialog.OnUpdatesClickedListener		mUpdateClickedListener = null;
	private AlbusDialog.OnItemLongClicked				mActionLongClicked = null;
	
	/**
	 * Kept after onCreateView so that onStart and onDismiss can hand the same view back to the
	 * interface.
	 */
	private View			mView = null;
	/**
	 * mName and mAction are copied from the "name" and "type" argument keys in newInstance, and
	 * only dialog 6 reads them.
	 */
	private String 			mName = null;
	private int 				mAction = 0;
	/**
	 * Stays -1 until onCreateView reads the "dialog" argument; -1 matches no case, so onStart and
	 * onDismiss do nothing if no view was made.
	 */
	private int				mDialogId = -1;
	
	/**
	 * Used by dialog 48; its row handlers null-check it, so an unset listener just closes the
	 * dialog.
	 */
	private AlbusDialog.OnChooserTypeFile mChooserFileType = null; 
		
	/**
	 * data must not be null, because getString is called on it directly. It also becomes the
	 * fragment arguments, whose "dialog" key onCreateView reads later.
	 */
	public static ChooserDialogFragment newInstance(Bundle data) {
		ChooserDialogFragment dialog = new ChooserDialogFragment();
		dialog.setArguments(data);
		
		dialog.mName = data.getString("name");
		dialog.mAction = data.getInt("type");
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; the Holo light no-action-bar theme with a minimum width sets the dialog
		// window's look.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
	}
	
	/**
	 * The setters below only store references. Call them after newInstance and before the fragment
	 * is shown.
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
	public void setInterface(AlbusDialogInterface idialog) {
		mIDialog = idialog;
	}

	public void setClickistener(AlbusDialog.OnAttachItemListener onAttachItemListener ) {
		mAttachItemListener = onAttachItemListener;
	}	
	
	public void setVideoResolutionListener(AlbusDialog.OnChooserVideoResolutionListener onChooserVideoListener ) {
		mChoserVideoResolutionListener = onChooserVideoListener;
	}
	
	/**
	 * Example: an object implementing OnShareQRButtonListener fills only mQRShareBtnListener and
	 * leaves mShareBtnListener as it was, so dialog 47 still needs a plain share listener set on
	 * its own.
	 */
	public void setShareClickListener(AlbusDialog.OnShareButtonListener action) {
		if (action instanceof AlbusDialog.OnShareButtonListener.OnShareQRButtonListener)
			mQRShareBtnListener = (AlbusDialog.OnShareButtonListener.OnShareQRButtonListener)action;
		else
			mShareBtnListener = action;
	}
	
	public void setUpdateClickedListener(AlbusDialog.OnUpdatesClickedListener action) {
		mUpdateClickedListener = action;
	}
	
	public void setChooserFileTypeListener(AlbusDialog.OnChooserTypeFile action) {
		mChooserFileType = action;
	}
	
	public void setLongClickListener(AlbusDialog.OnItemLongClicked action) {
		mActionLongClicked = action;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment puts the returned view into its dialog
		// window.
		mView = inflater.inflate(R.layout.dialog_chooser, container, false);
		
		// When Utils.hasKitKat holds, the layout follows the locale's direction; otherwise, when
		// hasJellyBeanMR1 holds, it is forced left to right. Below both, setLayoutDirection (added
		// in API 17) is not called.
		if (Utils.hasKitKat())
			mView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			mView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		// dialog ID
		mDialogId = getArguments().getInt("dialog");
		// Plain IDs only delegate to the interface. Cases with a block delegate first and then
		// overwrite row text, visibility and listeners, so those settings win over anything the
		// interface set.
		switch (mDialogId) {
			case 3	: 	mIDialog.onCreateDialog(3, this, mView, getArguments(), mContext);
						break;
			// Dialog 6 has a name header, a first row that opens chat or comments, and a second
			// row that opens the profile.
			case 6	:	{
																	mIDialog.onCreateDialog(6, this, mView, getArguments(), mContext);
																    TextView tvChooser1 = (TextView) mView.findViewById(R.id.tv_chooser1);
																    TextView tvChooser2	= (TextView) mView.findViewById(R.id.tv_chooser2);
																    TextView tvName = (TextView) mView.findViewById(R.id.tv_name);

																    tvName.setText(mName);
																    tvChooser2.setText(mContext.getResources().getString(R.string.go_to_profile));
												
																    // Go Chat or Go Status
																	if (mAction == CatfishService.UpdateRecent.STATUSUPDT.ordinal() ||
																		mAction == CatfishService.UpdateRecent.SELFSTATUSUPDT.ordinal())
																		tvChooser1.setText(mContext.getResources().getString(R.string.go_to_comm)); 
																	else					
																		tvChooser1.setText(mContext.getResources().getString(R.string.go_to_chat));
																
																	Log.d(TAG, "update=" + mUpdateClickedListener);
																	
																	tvChooser1.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) { 
																			// The dialog is dismissed before the listener runs,
																			// so the listener works after the dialog is already
																			// closing.
																			dismiss();
																			mUpdateClickedListener.onGoChatClicked();
																		}});
																	tvChooser2.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) {
																			dismiss();
																			mUpdateClickedListener.onGoProfileClicked();
																		}});
																	}
																	
														break;
			case 14	:	mIDialog.onCreateDialog(14, this, mView, getArguments(), mContext);
						break;
			case 16	:	mIDialog.onCreateDialog(16, this, mView, getArguments(), mContext);
						break;
			case 24	:	mIDialog.onCreateDialog(24, this, mView, getArguments(), mContext);
						break;
			case 25	:	mIDialog.onCreateDialog(25, this, mView, getArguments(), mContext);
						break;
			case 32	:	mIDialog.onCreateDialog(32, this, mView, getArguments(), mContext);
						break;
			// Dialog 47 is a two-row share chooser: friend and group rows are shown, and the
			// status and gallery rows are hidden whatever the interface did.
			case 47	:   {
																mIDialog.onCreateDialog(47, this, mView, getArguments(), mContext);
																
																TextView name = (TextView) mView.findViewById(R.id.tv_name);
																TextView shareToFriend = (TextView) mView.findViewById(R.id.tv_chooser1);
																TextView shareToMyStatus = (TextView) mView.findViewById(R.id.tv_chooser2);
																TextView shareToPool = (TextView) mView.findViewById(R.id.tv_chooser3);
																TextView saveToGallery = (TextView) mView.findViewById(R.id.tv_chooser4);
																
																name.setText(mContext.getString(R.string.fizzlink_share_title));
																shareToFriend.setText(mContext.getText(R.string.qrshare_to_friend));
													
																shareToPool.setText(mContext.getString(R.string.qrshare_to_group));
																shareToPool.setVisibility(View.VISIBLE);
																
																// Must GONE
																saveToGallery.setVisibility(View.GONE);
																shareToMyStatus.setVisibility(View.GONE);
																
																shareToFriend.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View v) {
																		// Here the listener runs before dismiss. Dismissing
																		// 47 triggers onDismiss, which has no case for 47,
																		// so the interface gets no dismiss callback.
																		mShareBtnListener.onShareToFriendClicked();
																		dismiss();
																	}
																});
																
																shareToPool.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View v) {
																		mShareBtnListener.onShareToPoolClicked();
																		dismiss();
																	}
																});
															}
															break;
				
			// Dialog 34 shows a QR share title with friend, status, group and gallery rows, all of
			// them calling mQRShareBtnListener.
			case 34	:   {
														mIDialog.onCreateDialog(34, this, mView, getArguments(), mContext);
														
														TextView name = (TextView) mView.findViewById(R.id.tv_name);
														TextView shareToFriend = (TextView) mView.findViewById(R.id.tv_chooser1);
														TextView shareToMyStatus = (TextView) mView.findViewById(R.id.tv_chooser2);
														TextView shareToPool = (TextView) mView.findViewById(R.id.tv_chooser3);
														TextView saveToGallery = (TextView) mView.findViewById(R.id.tv_chooser4);
														
														name.setText(mContext.getString(R.string.qrshare_title));
														shareToFriend.setText(mContext.getText(R.string.qrshare_to_friend));
														saveToGallery.setText(mContext.getString(R.string.qrshare_save));
														shareToMyStatus.setText(mContext.getString(R.string.qrshare_to_mystatus));
														shareToPool.setText(mContext.getString(R.string.qrshare_to_group));
														shareToPool.setVisibility(View.VISIBLE);
														saveToGallery.setVisibility(View.VISIBLE);
														
														shareToFriend.setOnClickListener(new View.OnClickListener() {
																public void onClick(View v) {
															 		// Friend, status and group taps leave the dialog
															 		// open; only the gallery row dismisses it.
															 		mQRShareBtnListener.onShareToFriendClicked();
															 	}
														});
														
														shareToMyStatus.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																mQRShareBtnListener.onShareToMyStatusClicked();
															 }
														});
														
														saveToGallery.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																mQRShareBtnListener.onSaveToGallery();
																dismiss();
															}
														});
														
														shareToPool.setOnClickListener(new View.OnClickListener() {
																public void onClick(View v) {
																	mQRShareBtnListener.onShareToPoolClicked();
																}
														});
												  }
												  
												  break;	
			case 35	:	mIDialog.onCreateDialog(35, this, mView, getArguments(), mContext);
						break;
			case 36	:	mIDialog.onCreateDialog(36, this, mView, getArguments(), mContext);
						break;
			case 39	:	mIDialog.onCreateDialog(39, this, mView, getArguments(), mContext);
						break;
			case 42	:	mIDialog.onCreateDialog(42, this, mView, getArguments(), mContext);
						break;
			// Dialog 48 is a file-type picker. The rows are image, video, audio (tv_chooser3) and
			// file (tv_chooser4), so the view IDs do not follow the label order.
			case 48	: 	{
																	mIDialog.onCreateDialog(48, this, mView, getArguments(), mContext);
																    TextView tvChooser1 = (TextView) mView.findViewById(R.id.tv_chooser1);
																    TextView tvChooser2 = (TextView) mView.findViewById(R.id.tv_chooser2);
																    TextView tvChooser3 = (TextView) mView.findViewById(R.id.tv_chooser3);
																    TextView tvChooser4 = (TextView) mView.findViewById(R.id.tv_chooser4);
																    TextView tvName = (TextView) mView.findViewById(R.id.tv_name);

																    tvName.setText(mContext.getString(R.string.chooser_title));
																    tvChooser1.setText(mContext.getText(R.string.chooser_image));
																    tvChooser2.setText(mContext.getString(R.string.chooser_video));
																    tvChooser4.setText(mContext.getString(R.string.chooser_file));
																    tvChooser3.setText(mContext.getString(R.string.chooser_audio));
																   
																	tvChooser4.setVisibility(View.VISIBLE);
																	tvChooser3.setVisibility(View.VISIBLE);
																    
																	// image
																	tvChooser1.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) { 
																			// Each row still dismisses when no listener is set,
																			// so the dialog never stays stuck open.
																			if (mChooserFileType != null)
																				mChooserFileType.onImageType();
																			dismiss();
																		}});
																	// Video
																	tvChooser2.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) {
																			if (mChooserFileType != null)
																				mChooserFileType.onVideoType();
																			dismiss();
																		 }});
																	
																	// File
																	tvChooser4.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) {
																			if (mChooserFileType != null)
																				mChooserFileType.onFileType();
																			dismiss();
																		 }});
																	// Audio
																	tvChooser3.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) {
																			if (mChooserFileType != null)
																				mChooserFileType.onAudioType();
																			dismiss();
																		 }});																	
																	}
																	break;
			// Dialog 37 picks between recording a video with the camera and attaching a video
			// file. The name header is hidden.
			case 37	:	{
																mIDialog.onCreateDialog(37, this, mView, getArguments(), mContext);
																
																TextView tvChooser1 = (TextView) mView.findViewById(R.id.tv_chooser1);
																TextView tvChooser2	= (TextView) mView.findViewById(R.id.tv_chooser2);
																TextView tvName = (TextView) mView.findViewById(R.id.tv_name);
												
																tvChooser1.setText(mContext.getResources().getString(R.string.by_video));
																tvChooser2.setText(mContext.getResources().getString(R.string.by_file));
												
																tvChooser1.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View v) { 
																		mAttachItemListener.onAttachVideoCamClicked();
																		dismiss();
																	}});
												
																tvChooser2.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View v) {
																		mAttachItemListener.onAttachVideoFileClicked();
																		dismiss();
																		}});
												
																tvName.setVisibility(View.GONE);
														}
														break;
			// Dialog 52 picks low or high video resolution, with the header hidden, in the same
			// two-row pattern as dialog 37.
			case 52	:	{
															mIDialog.onCreateDialog(52, this, mView, getArguments(), mContext);
											
															TextView tvChooser1 = (TextView) mView.findViewById(R.id.tv_chooser1);
															TextView tvChooser2	= (TextView) mView.findViewById(R.id.tv_chooser2);
															TextView tvName = (TextView) mView.findViewById(R.id.tv_name);
											
															tvChooser1.setText(mContext.getResources().getString(R.string.video_low_resolution));
															tvChooser2.setText(mContext.getResources().getString(R.string.video_high_resolution));
											
															tvChooser1.setOnClickListener(new View.OnClickListener() {
																public void onClick(View v) { 
																	mChoserVideoResolutionListener.onVideoLowResolution();
																	dismiss();
																}});
											
															tvChooser2.setOnClickListener(new View.OnClickListener() {
																public void onClick(View v) {
																	mChoserVideoResolutionListener.onVideoHighResolution();
																	dismiss();
																	}});
											
															tvName.setVisibility(View.GONE);
													}
													break;
			// ID 100 reaches the interface as 300. onStart and onDismiss have no case for 100, so
			// it gets only this create callback.
			case 100	:	mIDialog.onCreateDialog(300, this, mView, getArguments(), mContext);
							break;
			default	:	break;
		}

		// For an ID with no case, the inflated layout is returned unchanged and no callback is
		// made.
		return mView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only IDs 3, 6, 14, 16, 24, 25, 32, 34, 35, 36, 37, 39 and 42 get a dismiss callback; 47,
		// 48, 52 and 100 do not. The callback runs before super.onDismiss, while the fragment is
		// still attached.
		switch (mDialogId) {
			case 3	: 	mIDialog.onDismissDialog(3, this, mView, getArguments());
						break;
			case 6	: 	mIDialog.onDismissDialog(6, this, mView, getArguments());
						break;
			case 14	:	mIDialog.onDismissDialog(14, this, mView, getArguments());
						break;
			case 16	: 	mIDialog.onDismissDialog(16, this, mView, getArguments());
						break;
			case 24	:	mIDialog.onDismissDialog(24, this, mView, getArguments());
						break;
			case 25	:	mIDialog.onDismissDialog(25, this, mView, getArguments());
						break;
			case 32	:	mIDialog.onDismissDialog(32, this, mView, getArguments());
						break;
			case 34	:	mIDialog.onDismissDialog(34, this, mView, getArguments());
						break;
			case 35	:	mIDialog.onDismissDialog(35, this, mView, getArguments());
						break;
			case 36	:	mIDialog.onDismissDialog(36, this, mView, getArguments());
						break;
			case 37	:	mIDialog.onDismissDialog(37, this, mView, getArguments());
						break;
			case 39	: 	mIDialog.onDismissDialog(39, this, mView, getArguments());
						break;
			case 42	:	mIDialog.onDismissDialog(42, this, mView, getArguments());
						break;
			default	:	break;
		}
		super.onDismiss(dialog);
	}
	
	@Override
	public void onStart() {
		// Runs each time the fragment starts, so callbacks can repeat after the app comes back to
		// the foreground. IDs 3 and 6 get onCreateDialog again here, while the others listed get
		// onShowDialog. IDs 16 and 35 get nothing.
		switch (mDialogId) {
			case 3	:	mIDialog.onCreateDialog(3, this, mView, getArguments(), mContext);
						break;
			case 6	: 	mIDialog.onCreateDialog(6, this, mView, getArguments(), mContext);
						break;
			case 14	: 	mIDialog.onShowDialog(14, this, mView, getArguments());
						break;
			case 24	: 	mIDialog.onShowDialog(24, this, mView, getArguments());
						break;
			case 25	:	mIDialog.onShowDialog(25, this, mView, getArguments());
						break;
			case 32	: 	mIDialog.onShowDialog(32, this, mView, getArguments());
						break;
			case 34	: 	mIDialog.onShowDialog(34, this, mView, getArguments());
						break;
			case 36	: 	mIDialog.onShowDialog(36, this, mView, getArguments());
						break;
			case 37	: 	mIDialog.onShowDialog(37, this, mView, getArguments());
						break;
			case 39	: 	mIDialog.onShowDialog(39, this, mView, getArguments());
						break;
			case 42	:	mIDialog.onShowDialog(42, this, mView, getArguments());
						break;
			default	:	break;
		}

		// DialogFragment.onStart shows the dialog, so the interface callbacks above run before the
		// dialog becomes visible.
		super.onStart();
	}

}
