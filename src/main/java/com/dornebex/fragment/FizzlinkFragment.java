/*
 * Shows the user's uploaded fizzlinks in a list backed by mFizzlink and a FizzlinkAdapter, loading
 * them through a Bradera connection. Files are picked with an ACTION_GET_CONTENT request using
 * code 1. onActivityResult turns the pick into a path, checks its size and opens an upload dialog,
 * whose upload button hands the path and a message to Bradera. Each dialog is a FizzlinkDialog,
 * which wires AlbusDialog listeners for its dialog id. Progress callbacks find items by sequence
 * and update them. A modal multi-choice mode records checked positions in mSelectedPosition for
 * the delete dialog and stores the action-mode flag in Catfish preferences.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FizzlinkActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.adapter.FizzlinkAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.backup.BraderaBackupHelper;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Fizzlink;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderGeneral;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * List of the user's uploaded fizzlinks, with file picking and upload, share, cancel and
 * multi-select delete dialogs. It listens for upload progress through the Bradera callbacks.
 */
public class FizzlinkFragment extends ListFragment implements View.OnClickListener, IBradera.IBraderaUploadDownloadProgress{
	private static final String TAG = FizzlinkFragment.class.getSimpleName();
	
    /**
     * Cached copy of the action-mode flag; the stored value lives in Catfish preferences under the
     * key below, and isOnActionMode rereads it from there.
     */
    private boolean mIsOnActionMode;
    private static final String FIZZLINK_IS_ON_ACTION_MODE =
        "FIZZLINK_IS_ON_ACTION_MODE";
	private LinearLayout mLlNoFizzlink;
	private Button mBtnUpload;
	private List<Fizzlink> mFizzlink;
	private FizzlinkAdapter mAdapter;
	private Bradera mBradera;
	
	/**
	 * Dialog ids, passed to AlbusDialog.showDialog and as the "dialog" bundle entry;
	 * FizzlinkDialog.onCreateDialog switches on the same id to pick which listeners to wire, so
	 * the values must stay distinct.
	 */
	private static final int FIZZ_SHARE_DIALOG = 47;
	private static final int FIZZ_UPLOAD_DIALOG = 53;
	private static final int FIZZ_CANCEL_DIALOG = 56;
	private static final int FIZZ_DELETE_DIALOG = 57;
	private static final int FIZZ_LIMIT_DIALOG = 70;
	
	private int mVisibleItem = 0;
	private int mTopItem = 0;
	/**
	 * Path handed in through the "flpath" extra of newInstance; onCreateView opens the upload
	 * dialog for it once, then resets it to "" so a recreated view does not show the dialog again.
	 */
	private String mPendingPathFileToUpload = "";
	private Dialog mDialog;
	/**
	 * Only the cancel dialog is kept, so that dismissDialog can close it when an upload passes 100
	 * percent.
	 */
	private FizzlinkDialog mFizzlinkDialog;
	private LinearLayout mLlHeader;
	/**
	 * Positions checked in multi-choice mode, stored as both key and value; the delete dialog and
	 * onDestroyActionMode read the keys as indices into mFizzlink.
	 */
	private HashMap<Integer, Integer> mSelectedPosition;
	/**
	 * Filled from mSelectedPosition when delete is chosen, and emptied each time action mode
	 * starts.
	 */
	private List<Fizzlink> mSelectedFizzlink;
	private MenuItem mClearItem = null;
	private MenuItem mDeleteItem = null;
	
	/**
	 * Data must be non-null; a missing "flpath" entry gives "", which onCreateView treats as
	 * nothing to upload.
	 */
	public static FizzlinkFragment newInstance(Bundle data){
		FizzlinkFragment fizzlink = new FizzlinkFragment();
		fizzlink.mPendingPathFileToUpload = data.getString("flpath", "");
		return fizzlink;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment passes itself as the listener, so Bradera's start, stop and upload-progress
		// callbacks arrive in the overridden methods below.
		mBradera = new Bradera(getActivity(), this, new SignalBinderGeneral());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fizzlink, container, false);
		// KitKat and later follow the locale's layout direction, Jelly Bean MR1 up to KitKat is
		// forced to left-to-right, and older versions have no layout direction call, so nothing is
		// set.
		if (Utils.hasKitKat()) {
		  view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}else if(Utils.hasJellyBeanMR1()){
		  view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mLlNoFizzlink = (LinearLayout) view.findViewById(R.id.ll_no_fizzlink);
		mBtnUpload = (Button) view.findViewById(R.id.btn_upload);
		mBtnUpload.setOnClickListener(this);
		// The lists are created here, before onActivityCreated gives mFizzlink to the adapter;
		// getUploadedData later refills this same list in place rather than replacing it.
		mFizzlink = new ArrayList<Fizzlink>();
		mSelectedFizzlink = new ArrayList<Fizzlink>();
		mSelectedPosition = new HashMap<Integer, Integer>();
		// A path from newInstance opens the upload dialog at once and skips the file picker and
		// its size check.
		if(!mPendingPathFileToUpload.isEmpty()){
			showUploadDialog(mPendingPathFileToUpload);
			mPendingPathFileToUpload = "";
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Multiple-modal choice makes a long press start FizzlinkActionMode, which tracks the
		// checked rows.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(new FizzlinkActionMode());
		mAdapter = new FizzlinkAdapter(getActivity(), mFizzlink);
		// On KitKat and later the adapter is set here; on earlier versions it is set further down,
		// after the header has been built.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setListAdapter(mAdapter);
		View header = getActivity().getLayoutInflater().inflate(R.layout.item_header_fizzlink, null, false);
		if (Utils.hasKitKat()) {
		  header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}else if(Utils.hasJellyBeanMR1()){
		  header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header starts the same file picker as the upload button; request
				// code 1 is what onActivityResult checks for.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
	            try {
	                startActivityForResult(intent, 1);
	            } catch (ActivityNotFoundException e) {
	                // Shown when no installed app can handle ACTION_GET_CONTENT.
	                AlbusUtils.setToastView(getActivity(), getString(R.string.file_manager_check));
	            }
			}
		});
		mLlHeader = (LinearLayout) header.findViewById(R.id.ll_header);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(getActivity(), FizzlinkFileViewerActivity.class);
				// The position indexes mFizzlink directly, and the extras carry that item's file
				// path, timestamp, link and sequence to the viewer.
				intent.putExtra("filepath", mFizzlink.get(position).getFilePath());
				intent.putExtra("timestamp", mFizzlink.get(position).getTimeStamp());
				intent.putExtra("slink", mFizzlink.get(position).getLink());
				intent.putExtra("sequence", mFizzlink.get(position).getSequence());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_upload:
			// Same picker as the header and uploadFile; the request code must match the check in
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                AlbusUtils.setToastView(getActivity(), getString(R.string.file_manager_check));
            }
            break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult:" + requestCode + " " + resultCode);
		// Only a successful result for request code 1 is handled; a cancelled pick or any other
		// request code does nothing.
		if(resultCode == Activity.RESULT_OK && requestCode == 1){
			if (resultCode == Activity.RESULT_OK) {
                // The picked content Uri is turned into a file path and tested against 500 * 1024,
                // which is 512000; if fileSizeExceedCheck returns true the upload dialog opens,
                // otherwise the size-limit dialog does.
                String path = MediaFilePath.getPath(getActivity(), data.getData());
                Log.d(TAG, "File path:" + path);
                if(AlbusUtils.fileSizeExceedCheck(path, 500 * 1024))
                	showUploadDialog(path);
                else
                	showExceedLimitFileSizeDialog();
            }
		}
	}
	
	/**
	 * Public entry to the same file pick, for callers outside the fragment.
	 */
	public void uploadFile(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            AlbusUtils.setToastView(getActivity(), getString(R.string.file_manager_check));
        }
	}
	
	/**
	 * Each show method puts its dialog id in the bundle and passes it with a new FizzlinkDialog to
	 * AlbusDialog; the host activity must be a FizzlinkActivity, because the cast is used to reach
	 * its support fragment manager.
	 */
	private void showUploadDialog(String path){
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", FIZZ_UPLOAD_DIALOG);
		AlbusDialog.showDialog(FIZZ_UPLOAD_DIALOG, new FizzlinkDialog(path), getActivity(), bundle, 
				((FizzlinkActivity)getActivity()).getSupportFragmentManager());
	}
	
	/**
	 * Uses the no-argument FizzlinkDialog because the delete case reads mSelectedPosition and
	 * mFizzlink from the fragment rather than holding an item of its own.
	 */
	private void showDeleteFizzlinkDialog(){
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", FIZZ_DELETE_DIALOG);
		AlbusDialog.showDialog(FIZZ_DELETE_DIALOG, new FizzlinkDialog(), getActivity(), bundle, 
				((FizzlinkActivity)getActivity()).getSupportFragmentManager());
	}
	
	/**
	 * Unlike the other show methods, this one keeps the dialog object in mFizzlinkDialog so
	 * dismissDialog can close it later.
	 */
	public void showCancelDialog(Fizzlink fizzlink){
		mFizzlinkDialog = new FizzlinkDialog(fizzlink);
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", FIZZ_CANCEL_DIALOG);
		AlbusDialog.showDialog(FIZZ_CANCEL_DIALOG, mFizzlinkDialog, getActivity(), bundle, 
				((FizzlinkActivity)getActivity()).getSupportFragmentManager());
	}
	
	public void showShareDialog(Fizzlink fizzlink){
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", FIZZ_SHARE_DIALOG);
		AlbusDialog.showDialog(FIZZ_SHARE_DIALOG, new FizzlinkDialog(fizzlink), getActivity(), bundle, 
				((FizzlinkActivity)getActivity()).getSupportFragmentManager());
	}
	
	private void showExceedLimitFileSizeDialog(){
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", FIZZ_LIMIT_DIALOG);
		AlbusDialog.showDialog(FIZZ_LIMIT_DIALOG, new FizzlinkDialog(), getActivity(), bundle, 
				((FizzlinkActivity)getActivity()).getSupportFragmentManager());
	}
	
	/**
	 * Acts only if a cancel dialog has been shown at some point; otherwise the field is still null
	 * and nothing happens.
	 */
	public void dismissDialog(){
		if(mFizzlinkDialog != null){
			mFizzlinkDialog.closeDialog();
		}
	}
	
	/**
	 * Holds the data for one dialog: a path for upload, a Fizzlink for share and cancel, nothing
	 * for delete and limit. On creation it installs the AlbusDialog listeners for its id. The
	 * constructor must match the id, because the upload case reads mPath and the share and cancel
	 * cases read mFizz.
	 */
	private class FizzlinkDialog implements AlbusDialogInterface{
		private String mPath;
		private Fizzlink mFizz;
		private Dialog mDialog;
		public FizzlinkDialog(Fizzlink fizz){
			mFizz = fizz;
		}
		public FizzlinkDialog(String path){
			mPath = path;
		}
		public FizzlinkDialog(){
		}
		/**
		 * mDialog is assigned only in onCreateDialog, so this must run after the dialog has been
		 * created.
		 */
		public void closeDialog(){
			if(mDialog.isShowing())
				mDialog.dismiss();
		}
		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view,
				Bundle bundle, Context context) {
			// Keeps the framework dialog so closeDialog and the cancel case can reach it.
			mDialog = dialog.getDialog();
			switch(id){
			case FIZZ_UPLOAD_DIALOG:
				// The icon is chosen from the path, and the title is the last path segment; for
				// example, "/sdcard/a/report.pdf" gives "report.pdf".
				ImageView file_icon = (ImageView)view.findViewById(R.id.iv_fizz_image);
				TextView file_title = (TextView)view.findViewById(R.id.tv_fizz_text);
				file_icon.setImageResource(AlbusUtils.getIconFileThumb(mPath));
				file_title.setText(new File(mPath).getName());
				AlbusDialog.setOnFizzlinkUploadListener(new AlbusDialog.OnFizzlinkUpload() {
					
					@Override
					public void onUploadFizzlink(String message) {
						Log.d(TAG, "on button upload");
						// The upload runs through Bradera with the typed message; its callbacks
						// only log, and progress then arrives through
						// onUpdateProgressDownloadNUpload.
						mBradera.uploadFizzlink(new Callback() {
							
							@Override
							public void onSuccess() {
								Log.d(TAG, "on upload fizzlink success");
							}
							
							@Override
							public void onError() {
								Log.d(TAG, "on upload fizzlink error");
							}
						}, mPath, message);
						// Reloads the list right after the upload is requested, so the new entry
						// can show its progress.
						getUploadedData();
					}
				});
				break;
			case FIZZ_SHARE_DIALOG:
				// Three share targets: pool and friend open CustomActionBarPageActivity with the
				// JSON payload and link extras, while my-status shares through Bradera directly.
				AlbusDialog.setOnShareButtonClicked(new AlbusDialog.OnShareButtonListener() {
					
					@Override
					public void onShareToPoolClicked() {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), CustomActionBarPageActivity.class);
						intent.putExtra("page", 41);
						intent.putExtra("identity", 49);
						intent.putExtra(Intent.EXTRA_TEXT, getJSONText());
						intent.putExtra("slink", true);
						intent.putExtra("slinkuri", mFizz.getLink());
						startActivity(intent);
					}
					
					@Override
					public void onShareToMyStatusClicked() {
						// The status sequence comes from Catfish preferences and is 0 when none is
						// stored.
						long userstatusseq = CatfishService.getCatfishPreferences()
                                .getLong("userstatus_seq", 0);
						String slink = mFizz.getLink();
						String jSonData = getJSONText();
						// A null or empty link goes through shareAndSaveFizzlink with the user
						// PIN; otherwise the payload is posted to the stored status sequence.
						if(slink == null || slink.compareTo("") == 0){
							mBradera.shareAndSaveFizzlink(getActivity(), CatfishService.getUserPIN(), jSonData, new Callback() {
								
								@Override
								public void onSuccess() {
									AlbusUtils.setToastView(getActivity(), "Success Share Fizzlink");
								}
								
								@Override
								public void onError() {
									
								}
							});
						}else{
							Log.d(TAG, "Send fizzlink" + jSonData + " to :" +  userstatusseq);
							mBradera.shareFizzlinkToMyStatus(new Callback() {

                                public void onSuccess() {
                                    AlbusUtils.setToastView(getActivity(), "Success Share Fizzlink");
                                }

                                public void onError() {
                                }
                            }, jSonData, userstatusseq);
						}
						dialog.dismiss();
					}
					
					@Override
					public void onShareToFriendClicked() {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), CustomActionBarPageActivity.class);
						// Same extras as the pool share, except the page value and the added "id"
						// extra that carries the item's sender PIN.
						intent.putExtra("page", 49);
						intent.putExtra("identity", 49);
						intent.putExtra(Intent.EXTRA_TEXT, getJSONText());
						intent.putExtra("slink", true);
						intent.putExtra("slinkuri", mFizz.getLink());
						intent.putExtra("id", mFizz.getSenderPin());
						startActivity(intent);
					}
				});
				break;
			case FIZZ_CANCEL_DIALOG:
				// Touching outside does not close the cancel dialog, so only its buttons do.
				mDialog.setCanceledOnTouchOutside(false);
				AlbusDialog.setOnActionClickListener(FIZZ_CANCEL_DIALOG, new AlbusDialog.OnActionClickListener() {
					@Override
					public void onActionYesListener() {
						// The cancel is broadcast locally with the item's sequence, then the entry
						// is deleted through Bradera and the list is reloaded on success.
						Intent intent = new Intent("com.bradera.intents.action.CANCEL_FIZZLINK_UPLOAD");
						intent.putExtra("sequence", mFizz.getSequence());
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						mAdapter.notifyDataSetChanged();
						mBradera.deleteSingleFizzlink(mFizz.getSequence(), new Callback() {
							
							@Override
							public void onSuccess() {
								getUploadedData();
								AlbusUtils.setToastView(getActivity(), getResources().getString(R.string.cancel_fizz_upl_toast));
							}
							
							@Override
							public void onError() {
								
							}
						});
					}
					
					@Override
					public void onActionNoListener() {
						
					}
				});
				break;
			case FIZZ_DELETE_DIALOG:
				AlbusDialog.setOnActionClickListener(FIZZ_DELETE_DIALOG, new AlbusDialog.OnActionClickListener() {
					@Override
					public void onActionYesListener() {
						// Each checked position is mapped to its item in mFizzlink and deleted by
						// sequence; all positions are read before getUploadedData is called to
						// refill the list.
						Iterator<Map.Entry<Integer, Integer>> it = mSelectedPosition.entrySet().iterator();
					    while (it.hasNext()) {
					        Map.Entry pairs = (Map.Entry)it.next();
							mBradera.deleteSingleFizzlink(mFizzlink.get((Integer) pairs.getKey()).getSequence(), new Callback() {
								
								@Override
								public void onSuccess() {
								}
								
								@Override
								public void onError() {
									
								}
							});
					    }
					    getUploadedData();
					}
					@Override
					public void onActionNoListener() {
						
					}
				});
				break;
			}
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
		}
		
		/**
		 * A null link or the link "0" gives "". Otherwise the JSON holds the link behind a fixed
		 * bradera scheme prefix, plus message, file name, formatted size, path, timestamp and the
		 * raw link; for link "abc", simplelink is "abc". On a JSONException the trace is printed
		 * and the fields already put are still returned.
		 */
		private String getJSONText(){
			String slink = mFizz.getLink();
			Log.d(TAG, "slink:" + slink);
			String jsonText = "";
			if(slink == null || slink.compareTo("0") == 0)
				jsonText = "";
			else{
				org.json.JSONObject obj = new org.json.JSONObject();
				try {
					obj.put("slink", "bradera://fl.bradera.com/" + slink);
					obj.put("message", mFizz.getMessage());
					obj.put("filename", new File(mFizz.getFilePath()).getName());
					obj.put("filesize", AlbusUtils.getFileSize(mFizz.getDataSize()));
					obj.put("filepath", mFizz.getFilePath());
					obj.put("timestamp", mFizz.getTimeStamp().toString());
					obj.put("simplelink", mFizz.getLink());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonText = obj.toString();
			}
			return jsonText;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The Bradera connection is started in onResume and finished in onStop, so it only runs
		// while the fragment is visible.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
		// If the connection is not started yet, onBraderaStarted loads the data instead.
		if (mBradera.isBraderaStarted()) {
			getUploadedData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Releases the Bradera object that onCreate built.
        mBradera.destroy();
	}
	
	/**
	 * Only onData changes state: it replaces the contents of mFizzlink, toggles the empty view and
	 * redraws.
	 */
	private void getUploadedData(){
		mBradera.getUploadedFizzlink(new Callback.FizzlinkUploadedList() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onError() {
				
			}
			
			@Override
			public void onData(List<Fizzlink> fizzlinkList) {
				mFizzlink.clear();
				mFizzlink.addAll(fizzlinkList);
				// An empty result hides the list with INVISIBLE, so it keeps its space, and shows
				// the no-fizzlink panel; one or more items reverse this.
				if(fizzlinkList.size() <= 0){
					mLlNoFizzlink.setVisibility(View.VISIBLE);
					getListView().setVisibility(View.INVISIBLE);
				}else{
					mLlNoFizzlink.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
				}
				Log.d(TAG, "fizz=" + mFizzlink.size());
				mAdapter.notifyDataSetChanged();
				// Selects the last row; with 5 items this is index 4.
				getListView().setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	@Override
	public void onBraderaStarted() {
		getUploadedData();
		// Restore the fizzlink list from backup if it has not been restored yet
		if (!BraderaBackupHelper.isFizzlinkListRestored()) {
			mBradera.fizzlinkCheckBackup(new Callback() {
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onError() {
				}
			});
		}
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}

	@Override
	public boolean onHasProgressUploadDownNUpload(Map<String, Integer> progress,
			Map<String, Integer> fail) {
		Log.d(TAG, "progress=" + progress + " fail=" + fail);
		return false;
	}

	/**
	 * The id is compared with each item's sequence as a string, so sequence 12 matches id "12",
	 * and every matching item gets the new progress.
	 */
	@Override
	public boolean onUpdateProgressDownloadNUpload(String id, int progress, int fail) {
		Log.d(TAG, "id=" + id + " progress=" + progress + " fail=" + fail);
		for (Fizzlink fizzlink : mFizzlink) {
			String seq = fizzlink.getSequence() + "";
			if (seq.equals(id)) {
				Log.d(TAG, "sequence=" + fizzlink.getSequence());
				fizzlink.setProgress(progress);
			}
		}
        // A value above 100 counts as finished, so the cancel dialog closes and the list reloads;
        // any value up to and including 100 only redraws the rows.
        if (progress > 100) {
            dismissDialog();
            getUploadedData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
		return false;
	}
	
	/**
	 * Checked positions go into mSelectedPosition and into each item's selection flag, the title
	 * shows the checked count, and delete hands the selection to the delete dialog.
	 */
	private class FizzlinkActionMode implements AbsListView.MultiChoiceModeListener{

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
                case R.id.multi_item_delete:
                    // The selection is copied before mode.finish. Finishing runs
                    // onDestroyActionMode, which clears the items' flags but leaves
                    // mSelectedPosition in place for the delete dialog to read.
                    getSelectedDataFizzlink();
                    showDeleteFizzlinkDialog();
                    mode.finish();
                    break;
            }
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			changeToWhiteStatusBar();
			getActivity().getMenuInflater().inflate(R.menu.actionbar_multiple_select, menu);
			setTitle(mode);
			// The header is hidden while selecting, and each new action mode starts with empty
			// selection collections.
			mLlHeader.setVisibility(View.GONE);
			mSelectedFizzlink.clear();
			mSelectedPosition.clear();
	         
            // Only delete is offered in this menu; the clear item is hidden.
            mClearItem = menu.findItem(R.id.multi_item_clear);
            mClearItem.setVisible(false);
            mDeleteItem = menu.findItem(R.id.multi_item_delete);
            mDeleteItem.setVisible(true);
            
	        // Stores the flag so isOnActionMode reports true while selection is active.
	        setIsOnActionMode(true);
	        return true;
		}

		private void changeToWhiteStatusBar() {
			BaseThemeActivity activity;
			activity = (BaseThemeActivity) getActivity();
			activity.applyStatusBarAlternative();
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			changeToBlueStatusBar();
			mLlHeader.setVisibility(View.VISIBLE);
			// Copies the keys first, then unchecks each remembered item before redrawing.
			List<Integer> listSelected = new ArrayList<Integer>(mSelectedPosition.keySet());
			for(Integer i : listSelected){
				mFizzlink.get(i).setSelection(false);
			}
			mAdapter.notifyDataSetChanged();
			setIsOnActionMode(false);
		}

		private void changeToBlueStatusBar() {
			BaseThemeActivity activity;
			activity = (BaseThemeActivity) getActivity();
			activity.applyStatusBar();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			setTitle(mode);
			mFizzlink.get(position).setSelection(checked);
			mAdapter.notifyDataSetChanged();
			// HashMap.remove takes the key, and Integer.valueOf makes the position a key object
			// rather than an index.
			if(checked)
				mSelectedPosition.put(position, position);
			else
				mSelectedPosition.remove(Integer.valueOf(position));
		}

		private void setTitle(ActionMode mode) {
            // The title is the list's own checked count; for example, three checked rows give "3".
            final int checkedCount = getListView().getCheckedItemCount();
            switch (checkedCount) {
                case 0:
                    mode.setTitle("0");
                    break;
                case 1:
                    mode.setTitle("1");
                    break;
                default:
                    mode.setTitle("" + checkedCount);
                    break;
            }
		}
		
		private void getSelectedDataFizzlink() {
			Iterator<Map.Entry<Integer, Integer>> it = mSelectedPosition.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        mSelectedFizzlink.add(mFizzlink.get((Integer) pairs.getKey()));
		    }
		}
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}
	
    public boolean isOnActionMode() {
        // Reads the stored flag, false when absent, and refreshes the cached field from it.
        mIsOnActionMode = CatfishService.getCatfishPreferences().getBoolean(FIZZLINK_IS_ON_ACTION_MODE, false);
        return mIsOnActionMode;
    }
    
    public void setIsOnActionMode(boolean isOnActionMode) {
        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        // The stored flag is written before the field, so the preference and the cache agree after
        // the call.
        pref.edit().putBoolean(FIZZLINK_IS_ON_ACTION_MODE, isOnActionMode).commit();
        mIsOnActionMode = isOnActionMode;
    }

}
