package com.dornebex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dornebex.adapter.CategoryDialogAdapter;
import com.dornebex.fragment.CategoryFragment;
import com.dornebex.themes.base.BaseThemeActivity;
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

/**
 * The friends in one category: hosts CategoryFragment in fl_view, which reads the category id from
 * the "id" extra; "name" is the title. It holds the category choices for one friend while the
 * move-to-category dialog is open, as FriendsActivity does: mCategoryId holds ids to add,
 * mSelectedId the categories the friend already has, and mRemovedId the ids among those to delete.
 * The menu searches the list and opens the category settings.
 */
public class CategoryActivity extends BaseThemeActivity implements IBradera {
	private final static String TAG = CategoryActivity.class.getSimpleName();

	/**
	 * Request code of the category settings. Its result carries the new "name", or "deleted" when
	 * the category is gone.
	 */
	private static final int REQUEST_CATEGORY_SETTING = 1;

	private EditText mEtSearch = null;
	private MenuItem mSearchItem = null;
	private Toolbar mToolbar = null;

	private Bradera mBradera = null;
	public Fragment mFragment = null;

	private int mCategory = 0;
	private String mName = null;

	private List<Integer> mCategoryId = new ArrayList<Integer>();
	private List<Category> mSelectedId = new ArrayList<Category>();
	private List<Integer> mRemovedId = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate CategoryActivity");
		setContentView(R.layout.cf_activity_view);

		this.mBradera = new Bradera(this, this);
		if(Utils.hasKitKat()){
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
		}else if(Utils.hasJellyBeanMR1()){
			Configuration config = getResources().getConfiguration();
			config.setLayoutDirection(Locale.ENGLISH);
		}
		mCategory = getIntent().getIntExtra("id", 0);
		mName = getIntent().getStringExtra("name");

		this.mToolbar = (Toolbar) this.findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(mName);
		Configuration config = getResources().getConfiguration();
		if(Utils.hasKitKat() && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		}else{
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}

		// replace fl_view with CategoryFragment
		if (savedInstanceState == null) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			this.mFragment = CategoryFragment.newInstance();
			ft.replace(R.id.fl_view, this.mFragment);
			ft.commit();
		} else {
			this.mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_category, menu);

		final MenuItem setting = menu.findItem(R.id.category_setting);
		this.mSearchItem = menu.findItem(R.id.search_friend);

		View v = MenuItemCompat.getActionView(mSearchItem);
		ImageButton ib_clear = (ImageButton) v.findViewById(R.id.ib_clear);
		mEtSearch = (EditText) v.findViewById(R.id.txt_search);
		mEtSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text shrank or changed when nothing was inserted or something was replaced.
				boolean isbackSpacePressed = (count == 0 || before > 0) ? true
						: false;
				((CategoryFragment) mFragment).limitListView(
						mEtSearch.getText().toString(), isbackSpacePressed);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void afterTextChanged(Editable s) {

			}
		});

		setting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(CategoryActivity.this, CategorySettingsActivity.class);
				intent.putExtra("id", mCategory);
				intent.putExtra("name", mName);
				startActivityForResult(intent, REQUEST_CATEGORY_SETTING);
				return true;
			}
		});

		// Expanding search hides the settings item and puts the fragment in search mode.
		// Collapsing restores both.
		MenuItemCompat.setOnActionExpandListener(mSearchItem,
				new MenuItemCompat.OnActionExpandListener() {
					public boolean onMenuItemActionCollapse(MenuItem item) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
						setting.setVisible(true);
						((CategoryFragment) mFragment).leaveSearchMode();
						return true;
					}
					public boolean onMenuItemActionExpand(MenuItem item) {
						mEtSearch.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						mEtSearch.setText("");
						setting.setVisible(false);
						((CategoryFragment) mFragment).enterSearchMode();
						return true;
					}
				});
		ib_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEtSearch.setText("");
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CATEGORY_SETTING && resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra("deleted", false)) {
				// The category was dropped in its settings, so its list closes too.
				finish();
			} else if (data.getStringExtra("name") != null) {
				mName = data.getStringExtra("name");
				getSupportActionBar().setTitle(mName);
			}
		}
	}

	/**
	 * Duplicates are kept. addToCategory sends whatever is listed here.
	 */
	public void setCategoryID(int id){
		mCategoryId.add(id);
	}

	// remove category that already have on selected user
	public void setRemovedID(int id){
		// category id has already on category then put it on removed list
		for (Category s : mSelectedId) {
			if (s.getID() == id) {
				this.mRemovedId.add(id);
			}
		}
	}

	/**
	 * The removed ids without repeats, in first-seen order: [3, 5, 3] gives [3, 5].
	 */
	private List<Integer> getRemovedId(){
		List<Integer> buildList = new ArrayList<Integer>();
		Set<Integer> titles = new HashSet<Integer>();
		for( Integer item : this.mRemovedId )
		{
			if( titles.add(item) )
			{
				buildList.add(item);
			}
		}
		return buildList;
	}

	public void removeCategoryID(int id){
		for(int i = mCategoryId.size() - 1; i >= 0; i--){
			if(mCategoryId.get(i) == id){
				this.mCategoryId.remove(i);
			}
		}
	}

	public void unfriend(final String friendid, final String name) {
		Log.d(TAG, "unfriend from category : " + friendid);
		this.mBradera.userUnfriend(friendid, new com.bradera.base.Callback() {
			public void onSuccess() {
				Log.d(TAG, "unfriend = "+ name);
				((CategoryFragment)mFragment).updateData();
			}
			public void onError() {
				Log.d(TAG, "unfriend error");
			}
		});
	}

	/**
	 * Removes the friend from this category. The reply is the category's new member list.
	 */
	public void removeFrom(String friendid) {
		Log.d(TAG, "remove " + friendid + " from category " + mCategory);
		mBradera.deleteFromCategoryOneByOne(mCategory, friendid,
				new CategoryFragment.FetchUserCatagoryCb((CategoryFragment) mFragment));
	}

	/**
	 * Sends the category changes for one friend, as FriendsActivity does. Ids the friend already
	 * has are first dropped from the add list; then the removals and the additions go out. The
	 * list is reloaded after each, since either can change this category.
	 */
	public void addToCategory(final String friendpin){
		for(Category s:this.mSelectedId){
			removeCategoryID(s.getID());
		}

		List<Integer> removedId = getRemovedId();
		int[] remove = new int[removedId.size()];
		for (int i = 0; i < removedId.size(); i++) {
			remove[i] = removedId.get(i);
		}

		if(remove.length>0){
			mBradera.deleteMultipleFriendsFromCategory(remove, friendpin, new com.bradera.base.Callback(){

				public void onSuccess() {
					((CategoryFragment)mFragment).updateData();
				}

				public void onError() {

				}

			});
		}

		int[] category = new int[this.mCategoryId.size()];
		for(int i=0;i<this.mCategoryId.size();i++){
			category[i] = this.mCategoryId.get(i);
		}

		if(category.length>0){
			mBradera.addMultipleCategory(category, friendpin, new com.bradera.base.Callback() {

				public void onSuccess() {
					AlbusUtils.setToastView(CategoryActivity.this, getString(R.string.add_succeeded));
					((CategoryFragment)mFragment).updateData();
				}

				public void onError() {
					AlbusUtils.setToastView(CategoryActivity.this, getString(R.string.add_failed));
				}
			});
		}
	}

	/**
	 * set adapter for category listview on the move-to-category dialog
	 * @param idPage		the friend menu's page, 51 here
	 * @param id			friend pin
	 * @param list			listview
	 * @param ctx			context from activity
	 * @param dialog		dialogFragment
	 */
	public void setAdapterDialog(final int idPage, final String id, final ListView list, final Context ctx, final DialogFragment dialog) {
		// All three lists are reset so choices made for an earlier friend do not carry over.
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
						for(Category cat:categoryList){
							// "All" is always preselected, matched by exact name.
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
		this.mBradera.start();
		applyTheme();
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
}
