/*
 * Hosts a friends list fragment and adds a search box, an add-friend item and a category manager
 * to its toolbar, plus a two-page tutorial shown until it has been closed once. Typing in the
 * search box filters the fragment, and results from child pages make it reload. Category
 * assignment for one friend uses three shared lists: setAdapterDialog resets them and records the
 * friend's current categories, the setters record added and removed IDs, and addToCategory sends
 * the removals and then the additions through the Bradera client. Unfriend, block and category
 * calls answer through callbacks that refresh the fragment or show a toast.
 */
package com.dornebex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dornebex.adapter.CategoryDialogAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.fragment.FriendsFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Category;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FriendsActivity extends BaseThemeActivity implements IBradera {
	private final static String TAG = FriendsActivity.class.getSimpleName();
	/**
	 * Preference key; once it is stored as true, neither tutorial dialog is shown again.
	 */
	private static final String IS_TUTORIAL_FRIEND_DONE = "done_friendtutorial";
	
	private EditText mEtSearch = null;
	private MenuItem mSearchItem = null;
	private Toolbar mToolbar = null;

	private Bradera mBradera = null;
	public Fragment mFragment = null;
	
	/**
	 * Category IDs to add for the current friend; setCategoryID appends without checking, so it
	 * may hold duplicates.
	 */
	private List<Integer> mCategoryId = new ArrayList<Integer>();
	/**
	 * Categories the friend already belongs to, filled by setAdapterDialog from
	 * fetchUserCategories; setRemovedID and addToCategory compare against it.
	 */
	private List<Category> mSelectedId = new ArrayList<Category>();
	/**
	 * IDs of categories the friend already had that were deselected; it may hold duplicates, which
	 * getRemovedId filters out.
	 */
	private List<Integer> mRemovedId = new ArrayList<Integer>();
	/**
	 * True from the search view's expand until its collapse; read through isEnterSearchMode.
	 */
	private boolean mIsSearchMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate FriendsActivity");
		setContentView(R.layout.cf_activity_view);
		
		// This activity is passed both as the context and as the IBradera listener, which it
		// implements.
		this.mBradera = new Bradera(this, this);
		// On KitKat and later the layout direction follows the current locale; on JellyBeanMR1 to
		// pre-KitKat it is set to English, which is left-to-right.
		if(Utils.hasKitKat()){
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
		}else if(Utils.hasJellyBeanMR1()){
			Configuration config = getResources().getConfiguration();
			config.setLayoutDirection(Locale.ENGLISH);
		}
		this.mCategoryId.clear();
		this.mSelectedId.clear();
		
		this.mToolbar = (Toolbar) this.findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		Configuration config = getResources().getConfiguration();
		// The mirrored back arrow is used only on KitKat and later with a right-to-left layout;
		// every other case gets the normal arrow.
		if(Utils.hasKitKat() && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		}else{
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}
		
		// replace fl_view with FriendsFragment
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// mFragment is cast to FriendsFragment in search, result, unfriend and block handling, so
		// putting another fragment type here would throw ClassCastException there.
		this.mFragment = FriendsFragment.newInstance();
		ft.replace(R.id.fl_view, this.mFragment);
		ft.commit();
		
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isTutorialDone = pref.getBoolean(IS_TUTORIAL_FRIEND_DONE, false);
		// Closing the first page in any way shows the second page, and closing the second page
		// stores the flag. If the app stops before then, the tutorial appears again on the next
		// launch.
		if (!isTutorialDone ) {
			final Dialog dialog = new Dialog(this, R.style.DialogTutorial);
			final Dialog dialog2 = new Dialog(this, R.style.DialogTutorial);
			setDialogWindowColor(dialog);
			setDialogWindowColor(dialog2);
				
			dialog.setContentView(R.layout.tutorial_dialog4);
			dialog2.setContentView(R.layout.tutorial_dialog5);
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					dialog2.show();
				}
			});
			
			dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					pref.edit().putBoolean(IS_TUTORIAL_FRIEND_DONE, true).commit();
				}
			});
			
			dialog.show();
			Button gotItBtn1 = (Button) dialog.findViewById(R.id.button1);
			gotItBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					dialog2.show();
				}
			});
			
			Button gotItBtn2 = (Button) dialog2.findViewById(R.id.button1);
			gotItBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog2.cancel();
					pref.edit().putBoolean(IS_TUTORIAL_FRIEND_DONE, true).commit();
				}
			});
		}
	}

	/**
	 * Below Lollipop the dialog window is left unchanged, because setStatusBarColor exists only
	 * from that level.
	 */
	private void setDialogWindowColor(Dialog dialog) {
		if (Utils.hasLollipop()) {
	        Window window = dialog.getWindow();
	        // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        // finally change the color
	        window.setStatusBarColor(getResources().getColor(R.color.black_70percent));
	 
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search item's action view must contain ib_clear and txt_search, or the lookups below
		// return null and the listener setup fails.
		getMenuInflater().inflate(R.menu.actionbar_friends, menu);
		
		final MenuItem add = menu.findItem(R.id.add_friend);
		final MenuItem category = menu.findItem(R.id.category);
		this.mSearchItem = menu.findItem(R.id.search_friend);
		
		View v = MenuItemCompat.getActionView(mSearchItem);
		ImageButton ib_clear = (ImageButton) v.findViewById(R.id.ib_clear);
		mEtSearch = (EditText) v.findViewById(R.id.txt_search);
		mEtSearch.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String container = mEtSearch.getText().toString();
				// The text shrank or changed when nothing was inserted or anything was replaced.
				// Deleting one character gives before=1 and count=0, which is true. Typing one
				// gives before=0 and count=1, which is false.
				boolean isbackSpacePressed = (count == 0 || before > 0) ? true
						: false;
				((FriendsFragment) (mFragment)).limitListView(
						container, isbackSpacePressed);
				
				// The header is shown only while the trimmed query is empty. For example, "  "
				// trims to length 0, so the header stays visible.
				if(FriendsActivity.this.mEtSearch.getText().toString().trim().length()>0){
					((FriendsFragment) FriendsActivity.this.mFragment).setHeaderView(false);
				}else{
					((FriendsFragment) FriendsActivity.this.mFragment).setHeaderView(true);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			public void afterTextChanged(Editable s) {

			}
		});
		
		// add friends
		add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Opens the add-friend page with request code 17. onActivityResult does not check
				// the code, so any RESULT_OK reloads the fragment.
				Intent i = new Intent(FriendsActivity.this,
						CustomActionBarPageActivity.class);
				i.putExtra("page", AlbusModelObject.PAGE_ADD_FRIEND);
				i.putExtra("identity", 9);				
				startActivityForResult(i, 17);
				return true;
			}
		});
		
		// manage categories
		category.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Bundle bundle = new Bundle();
				// The bundle carries the dialog ID, and a new ListCategoryDialog on each click
				// fills the dialog's list.
				bundle.putInt("dialog", AlbusDialog.DIALOG_FRIEND_CATEGORY);
				AlbusDialog.showDialog(AlbusDialog.DIALOG_FRIEND_CATEGORY,
						new ListCategoryDialog(), FriendsActivity.this,
						bundle, getSupportFragmentManager());
				return true;
			}
		});
		
		MenuItemCompat.setOnActionExpandListener(mSearchItem,
				new MenuItemCompat.OnActionExpandListener() {
					// Collapsing hides the keyboard, shows the add and category items again and
					// takes the fragment out of search mode.
					public boolean onMenuItemActionCollapse(MenuItem item) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
						add.setVisible(true);
						category.setVisible(true);
						((FriendsFragment) mFragment).leaveSearchMode();
						mIsSearchMode = false;
						return true;
					}
					public boolean onMenuItemActionExpand(MenuItem item) {
						mEtSearch.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						mEtSearch.requestFocus();
						// Clearing the text runs onTextChanged with count 0, so the fragment gets
						// an empty query with the backspace flag true and the header shown.
						mEtSearch.setText("");
						add.setVisible(false);
						category.setVisible(false);
						((FriendsFragment) mFragment).enterSearchMode();
						mIsSearchMode = true;
						return true;
					}
				});
		ib_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes through the same text watcher, so the list resets as if every character had
				// been deleted.
				mEtSearch.setText("");
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// When started with page extra PAGE_MAIN, up hands RESULT_OK back to the caller.
				// Otherwise the main screen is brought forward.
				if (getIntent().getIntExtra("page", 0) == AlbusModelObject.PAGE_MAIN) {
					setResult(RESULT_OK);
					finish();
				}
				else {
					goToMain();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful child result reloads all friend data, whatever the request code.
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "onActivityResult friendsActivity");
			((FriendsFragment) this.mFragment).getAllData();
		}
	}
	
	public boolean isEnterSearchMode() {
		return mIsSearchMode;
	}
	
	public void collapseActionMenuSearch() {
		// mSearchItem stays null until the options menu has been created, so a call before that
		// does nothing.
		if (this.mSearchItem != null && MenuItemCompat.isActionViewExpanded(this.mSearchItem)) {
			MenuItemCompat.collapseActionView(this.mSearchItem);
		}
	}
	
	private void goToMain()	{
		Intent intent = new Intent(this, AlbusMainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running main activity and finishes the activities
		// above it, instead of starting another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void setCategoryID(int id){
		mCategoryId.add(id);
	}
	
	// remove category that already have on selected user
	public void setRemovedID(int id){
		// category id has already on category then put it on removed list
		for (Category s : mSelectedId) {
			// An ID is recorded only if the friend already has it, and it is recorded once for
			// each matching entry in mSelectedId.
			if (s.getID() == id) {
				this.mRemovedId.add(id);
			}
		}
	}
	
	/**
	 * Builds a new list without duplicates, keeping the order of first appearance: [3, 5, 3] gives
	 * [3, 5]. mRemovedId itself is left unchanged, so the log below still prints the original
	 * list.
	 */
	public List<Integer> getRemovedId(){
		Log.d(TAG, "removed category : " + this.mRemovedId);
		List<Integer> buildList = new ArrayList<Integer>();
		Set<Integer> titles = new HashSet<Integer>();
        for( Integer item : this.mRemovedId )
        {
            if( titles.add(item) )
            {
                buildList.add(item);
            }
        }
        Log.d(TAG, "removed category after get rid of the duplicate: " + this.mRemovedId);
		return buildList;
	}
	
	public void removeCategoryID(int id){
		// remove(i) takes an int, so the entry is removed by its position and not by its value.
		for(int i =0 ;i<mCategoryId.size();i++){
			int cek = mCategoryId.get(i);
			if(cek == id){
				this.mCategoryId.remove(i);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers affect mCategoryId.
	 */
	public List<Integer> getCategoryID(){
		return mCategoryId;
	}
	
	/**
	 * On success the fragment reloads its data; errors are only logged.
	 */
	public void unfriend(final String friendid, final String name) {
		Log.d(TAG, "unfrind from friends : " + friendid);
		this.mBradera.userUnfriend(friendid, new com.bradera.base.Callback() {
			public void onSuccess() {
				Log.d(TAG, "unfriend = "+ name);
				((FriendsFragment)mFragment).updateData();
			}
			public void onError() {
				Log.d(TAG, "unfriend error");
			}
		});
	}
	
	public void blockfriend(final String friendid, final String name){
		// Works like unfriend: success reloads the fragment and errors are only logged.
		this.mBradera.userBlockByNIC(friendid, new com.bradera.base.Callback() {
			
			public void onSuccess() {
				Log.d(TAG, "added to black list = " + name);
				((FriendsFragment)mFragment).updateData();
				
			}
			
			public void onError() {
				Log.d(TAG, "error");
			}
		});
	}
	
	/**
	 * Saves the category changes for one friend. First, any category the friend already has is
	 * dropped from the add list: with mSelectedId {2} and mCategoryId [2, 4], only 4 is left. Then
	 * the deduplicated removed IDs are deleted and the remaining IDs are added. Both requests
	 * start without waiting for each other.
	 */
	public void addToCategory(final String friendpin){
		Log.d(TAG, "category selected id size : " + this.mSelectedId.size());
		for(Category s:this.mSelectedId){
			// Iterates over a copy because removeCategoryID changes mCategoryId during the loop.
			for (Integer all : new ArrayList<Integer>(getCategoryID())) {
				if (all == s.getID()) {
					this.removeCategoryID(s.getID());
				}
			}
		}

		int[] remove = new int[this.getRemovedId().size()];
		Log.d(TAG, "category removed id size : " + this.mSelectedId.size());
		for (int i = 0; i < this.getRemovedId().size(); i++) {
			remove[i] = this.getRemovedId().get(i);
		}
		
		// The delete request is skipped when nothing was deselected; its callback results are
		// ignored.
		if(remove.length>0){
			mBradera.deleteMultipleFriendsFromCategory(remove, friendpin, new com.bradera.base.Callback(){

				public void onSuccess() {
					
				}

				public void onError() {
					
				}
				
			});
		}

		Log.d(TAG, "category size : "+this.getCategoryID().size());
		int[] category = new int[this.getCategoryID().size()];
		for(int i=0;i<this.getCategoryID().size();i++){
			category[i] = this.getCategoryID().get(i);
		}
		
		// Only the add request reports back to the user, with a success or failure toast.
		if(category.length>0){
			mBradera.addMultipleCategory(category, friendpin, new com.bradera.base.Callback() {
				
				public void onSuccess() {
					AlbusUtils.setToastView(FriendsActivity.this, getString(R.string.add_succeeded));
				}
				
				public void onError() {
					AlbusUtils.setToastView(FriendsActivity.this, getString(R.string.add_failed));
				}
			});
		}
	}
	
	/**
	 * set adapter for category listview on manage category dialog
	 * @param idPage		set adapter with new category or select category
	 * @param id			friend pin
	 * @param list			listview
	 * @param ctx			context from activity
	 * @param dialog		dialogFragment
	 */
	public void setAdapterDialog(final int idPage, final String id, final ListView list, final Context ctx, final DialogFragment dialog) {
		// Resetting all three lists keeps selections from one friend out of the next dialog.
		this.mCategoryId.clear();
		this.mRemovedId.clear();
		this.mSelectedId.clear();
		final List<Category> categories = new ArrayList<Category>();
		this.mBradera.FetchCategory(new com.bradera.base.Callback.FetchCategoryCallback() {
			
			public void onSuccess() {
					
			}
				
			public void onError() {
				
			}

			public void onData(final List<Category> categoryList) {
				// fetch the categories of the friend with this pin
				mBradera.fetchUserCategories(new com.bradera.base.Callback.FetchUserCategoriesCallback() {

					public void onSuccess() {
						
					}

					public void onError() {
						
					}

					public void onData(List<Category> category) {
						Log.d(TAG, "in category : " + category.size());
						// Marks as selected the category named "All" and every category the friend
						// already belongs to, matched by ID.
						for(Category cat:categoryList){
							if (cat.getName().equals("All")){
								cat.setSelected(true);
							}
							for(Category catHave:category){
								if(catHave.getID() == cat.getID()){
									cat.setSelected(true);
									break;
								}
							}
						}
						// mSelectedId receives the friend's current categories, which setRemovedID
						// and addToCategory later rely on.
						mSelectedId.addAll(category);
						categories.addAll(categoryList);
						CategoryDialogAdapter adapter = new CategoryDialogAdapter(
								idPage, ctx, dialog, categories,
								45);

						list.setAdapter(adapter);
					}
					
				}, id);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The Bradera client is started on every resume, finished on stop and destroyed with the
		// activity.
		this.mBradera.start();
		// The fragment's theme is refreshed only when the hosted fragment is a FriendsFragment.
		applyTheme();
		if (this.mFragment != null && this.mFragment instanceof FriendsFragment) {
			((FriendsFragment)this.mFragment).applyTheme();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.mBradera.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mBradera.destroy();
	}
	
	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}
	
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		// super.onBackPressed has already finished this activity. Unless page is PAGE_MAIN, the main
		// screen is also started.
		if (getIntent().getIntExtra("page", -1) != AlbusModelObject.PAGE_MAIN) {
			Log.d(TAG, "backpressed with reload albusmain");
			this.goToMain();
		}
	}

	/**
	 * The Bradera lifecycle callbacks have no behaviour in this activity.
	 */
	public void onBraderaStarted() {
		
	}
	
	public void onBraderaStopped() {
		
	}

	public void onRegisterProgress() {
		
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		applyStatusBar();
	    applyToolbar(this.mToolbar);
	}
	
	/**
	 * Fills the manage-category dialog with all categories, plus a footer that opens the
	 * new-category dialog.
	 */
	private class ListCategoryDialog implements AlbusDialogInterface {

		CategoryDialogAdapter adapter = null;
		/**
		 * A new instance is made for each menu click, so this list starts empty each time the
		 * dialog is built.
		 */
		List<Category> categories = new ArrayList<Category>();

		public void onShowDialog(int dialogId, DialogFragment dialog,
				View view, Bundle bundle) {

		}

		public void onCreateDialog(int dialogId, final DialogFragment dialog,
				View view, Bundle bundle, final Context context) {
			final ListView list = (ListView) view.findViewById(R.id.listview);
			// The dialog's bottom buttons are hidden.
			view.findViewById(R.id.ll_bottom_btn).setVisibility(View.GONE);

			mRemovedId.clear();

			// get all the categories
			mBradera.FetchCategory(new com.bradera.base.Callback.FetchCategoryCallback() {

				public void onSuccess() {

				}

				public void onError() {

				}

				public void onData(List<Category> category) {
					categories.addAll(category);
					View header = getLayoutInflater().inflate(
							R.layout.header_category, null, false);
					if(Utils.hasKitKat()){
						header.setLayoutDirection(View.TEXT_DIRECTION_LTR);
					}else if(Utils.hasJellyBeanMR1()){
						header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					}
					header.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("dialog",
									AlbusDialog.DIALOG_NEW_CATEGORY);
							AlbusDialog.showDialog(
									AlbusDialog.DIALOG_NEW_CATEGORY,
									new createNewCategory(), context, bundle,
									((FriendsActivity) context).getSupportFragmentManager());
							// The category list dialog closes once the new-category dialog has
							// been requested.
							dialog.dismiss();
						}
					});
					// Added as a non-selectable footer, so list selection skips it and only its
					// click listener responds.
					list.addFooterView(header, null, false);
					adapter = new CategoryDialogAdapter(9, context, dialog,
							categories, 44);

					list.setAdapter(adapter);
				}
			});

		}

		public void onDismissDialog(int dialogId, DialogFragment dialog,
				View view, Bundle bundle) {

		}

		public void onCancelDialog(int dialogId, DialogInterface dialog,
				Context context) {

		}

	}
		
	// create a new category
		private class createNewCategory implements AlbusDialogInterface {

			public void onShowDialog(int dialogId, final DialogFragment dialog,
					View view, Bundle bundle) {

			}

			/**
			 * Registers the Yes and No handlers under ID 44. Yes creates a category with the
			 * entered name; on success it fetches all categories again and opens the add-friends
			 * page for the category with that name. Any error only closes the dialog.
			 */
			public void onCreateDialog(int dialogId,
					final DialogFragment dialog, View view, Bundle bundle,
					final Context context) {

				final EditText name = (EditText) view.findViewById(R.id.et_value);

				AlbusDialog.setOnActionClickListener(44,
						new AlbusDialog.OnActionClickListener() {

							public void onActionYesListener() {
								// add new category
								mBradera.addNewCategory(name.getText()
										.toString(), new com.bradera.base.Callback() {
									public void onError() {
										dialog.dismiss();
									}

									public void onSuccess() {

										mBradera.FetchCategory(new com.bradera.base.Callback.FetchCategoryCallback() {
													public void onSuccess() {
													}
														
													public void onError() {
													}
													
													public void onData(List<Category> category) {
														for (Category cat : category) {
															// The name is read from the field again when the
															// data arrives and matched exactly, case included.
															// Every category with that name opens a page.
															if (cat.getName().equals(name.getText().toString())) {
																Log.d(TAG, "open friend on category = " + cat.getID());
																Intent intent = new Intent(context,CustomActionBarPageActivity.class);
																intent.putExtra("name",cat.getName());
																intent.putExtra("category_id", cat.getID());
																intent.putExtra("page",AlbusModelObject.PAGE_ADD_FRIEND_TO_CATEGORY_FIRST);
																intent.putExtra("identity",54);
																context.startActivity(intent);
																dialog.dismiss();
															}
														}
													}
												});
									}
								});
							}

							public void onActionNoListener() {
								dialog.dismiss();
							}
						});
			}

			public void onDismissDialog(int dialogId, DialogFragment dialog,
					View view, Bundle bundle) {

			}

			public void onCancelDialog(int dialogId, DialogInterface dialog,
					Context context) {

			}
		}

}
