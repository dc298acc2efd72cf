/*
 * Shows the user's uploaded Fizzlink files as a single-choice list and filters them by file name
 * as the user types. Each fetch through Bradera is kept twice: mFizzlink is what the adapter
 * displays and is filtered in place, and mFizzlinkSearchHelper is an unfiltered copy used to
 * refill it after deletions. Data is loaded when the Bradera client reports it has started, and
 * loaded again whenever filtering runs with empty search text. The static FetchFizzlinkCb copies
 * each result into both lists and toggles the empty-state view.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.adapter.SelectFizzlinkAdapter;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Fizzlink;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectFizzlinkFragment extends ListFragment implements IBradera {
	private static final String			TAG					= SelectFizzlinkFragment.class.getSimpleName();

	private CustomActionbarView			mActionbar			= null;
	private EditText					mEtSearch			= null;	
	private ImageButton					mIbClear			= null;
	private RelativeLayout				mRlDfView			= null;
	private Bradera						mBradera				= null;

	private SelectFizzlinkAdapter		mAdapter			= null;

	/**
	 * The same list instance is handed to the adapter in onActivityCreated, so it is only cleared
	 * and refilled; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Fizzlink>				mFizzlink			= null;
	/**
	 * Unfiltered copy of the last fetch, read only when a deletion needs the list rebuilt.
	 */
	private List<Fizzlink>				mFizzlinkSearchHelper	= null;
	private boolean						mIsSelected			= false;

	private int							mPage				= -1;
	private int							mIdentity			= -1;
	
	public static SelectFizzlinkFragment newInstance(Bundle args) {
		SelectFizzlinkFragment selectFizz = new SelectFizzlinkFragment();
		
		return selectFizz;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBradera = new Bradera(getActivity(), (IBradera) this);
		// The host must be a CustomActionBarPageActivity or these casts throw ClassCastException.
		mPage = ((CustomActionBarPageActivity) getActivity()).getPage();
		mIdentity = ((CustomActionBarPageActivity) getActivity()).getIdentity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView:" + TAG);

		
		View v;
		v = inflater.inflate(R.layout.fragment_select_fizzlink, container, false);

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
			}
		});
				
		mActionbar.setOnActionbarMenuButtonClickListener(new CustomActionbarView.OnActionbarMenuButtonClicked() {
		
			@Override
			public void onBtnSelectAllClicked() {
		
			}
		
			@Override
			public void onBtnCategoryClicked() {
			}
		});

		mActionbar.setNoButton();

		mActionbar.setTitle(getActivity().getString(R.string.attach_fizzlink));
	
		mEtSearch.requestFocus();

		mIbClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mEtSearch.clearFocus();
			}
		});

		mFizzlink = new ArrayList<Fizzlink>();
		mFizzlinkSearchHelper = new ArrayList<Fizzlink>();

		mEtSearch.requestFocus();
		mEtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String container = mEtSearch.getText().toString();

				boolean backSpacePressed = true;
				// Counts as a deletion when nothing was inserted or any characters were
				// replaced. Typing one letter gives before 0 and count 1, which is false.
				if (count == 0 || before > 0) {
					backSpacePressed = true;
				} else {
					backSpacePressed = false;
				}

				// Every edit refilters using the whole current text, not just the changed
				// characters.
				limitListView(container, backSpacePressed);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// When the IME sends no KeyEvent the outer test passes, but the inner one needs an
				// event, so focus stays and false is returned. Only a key-down Enter, or a
				// key-down with the Done action, without Shift clears focus.
				if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (event == null || actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && !event.isShiftPressed()) {
						mEtSearch.clearFocus();
						handled = true;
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

		// Runs after onCreateView, so mFizzlink already exists when the adapter wraps it.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mAdapter = new SelectFizzlinkAdapter(getActivity(), mFizzlink);
		setListAdapter(mAdapter);
	} 

	/**
	 * rl_df_content is the empty-state view; FetchFizzlinkCb.onData shows it when a fetch returns
	 * no files.
	 */
	public void setDfView(boolean isShow) {
		if (isShow) {
			mRlDfView.setVisibility(View.VISIBLE);
		} else {
			mRlDfView.setVisibility(View.GONE);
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
		mBradera.start();
		// Filters again only if already started; otherwise onBraderaStarted loads the data.
		if (mBradera.isBraderaStarted()) {
			String container = mEtSearch.getText().toString();
			limitListView(container, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	/**
	 * Typing narrows the current list further, while a deletion first restores the full copy. With
	 * files "a.pdf", "ab.png" and "c.txt", typing "a" keeps two and then "ab" keeps "ab.png".
	 * Deleting back to "a" refills all three and keeps two again.
	 */
	public void limitListView(String limit, boolean backSpacePressed) { 
		if (limit.length() > 0) { 
			// On backspace, filter again from the full list
			if (backSpacePressed) { 
				mFizzlink.clear();
				mFizzlink.addAll(mFizzlinkSearchHelper);
			}

			// Matching is a case-insensitive substring test on the file name alone, taken with
			// File.getName from getFilePath; null entries and empty names are skipped.
			List<Fizzlink> fizzLimit = new ArrayList<Fizzlink>();

			for (Fizzlink fizz : mFizzlink) { 
				if (fizz != null) { 
					String fizzname = new File(fizz.getFilePath()).getName();
					if (fizzname != null && !fizzname.isEmpty()) {
						if (fizzname.toLowerCase().contains(limit.toLowerCase())) {
							fizzLimit.add(fizz);
						}
					}
				} 
			}

			mFizzlink.clear();
			mFizzlink.addAll(fizzLimit);
			mAdapter.notifyDataSetChanged();
		} else {
			// An empty query fetches again from Bradera instead of copying mFizzlinkSearchHelper.
			getAllData();
		}
	}

	public void getAllData() { 
		mBradera.getUploadedFizzlink(new FetchFizzlinkCb(this));
	}

	/**
	 * Static and holding only a WeakReference, so a pending fetch does not keep the fragment
	 * alive; if the fragment has been collected, the data is dropped.
	 */
	public static class FetchFizzlinkCb implements Callback.FizzlinkUploadedList {
		private WeakReference<SelectFizzlinkFragment> mThisFragmentRef = null;

		public FetchFizzlinkCb(SelectFizzlinkFragment fragment) {
			mThisFragmentRef = new WeakReference<SelectFizzlinkFragment>(fragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		/**
		 * Replaces both lists with the same data and relies on mAdapter having been set in
		 * onActivityCreated. Search text already in the box is not applied here, so the full list
		 * shows until the next edit.
		 */
		@Override
		public void onData(List<Fizzlink> data) {
			SelectFizzlinkFragment fragment = mThisFragmentRef.get();
			if (fragment != null) {
				fragment.mFizzlink.clear();
				fragment.mFizzlink.addAll(data);
				fragment.mFizzlinkSearchHelper.clear();
				fragment.mFizzlinkSearchHelper.addAll(data);

				if (data.size() > 0) {
					fragment.setDfView(false);
				} else {
					fragment.setDfView(true);
				}

				fragment.mAdapter.notifyDataSetChanged();
			}
		}
	}

	//
	// Bradera related implementations
	//

	@Override
	public void onBraderaStarted() {
		// This is the first load; onResume refilters only once the client reports it has started.
		getAllData();
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}

}
