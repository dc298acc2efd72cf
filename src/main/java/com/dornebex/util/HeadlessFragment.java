package com.dornebex.util;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.bradera.util.RetainFragment;

/**
 * Keeps an intent, bundle, cursor and list position across configuration changes through a
 * retained instance.
 */
public class HeadlessFragment extends RetainFragment {
	private static final String TAG		= HeadlessFragment.class.getSimpleName();

	private Cursor mCursor;
	private Intent mIntent;
	private Bundle mBundle;
	/**
	 * -1 means no position has been stored.
	 */
	private int mLastPos = -1;
	
	/**
	 * Static factory method to find or create a HeadlessFragment
	 * 
	 * @param fm The FragmentManager to host the HeadlessFragment
	 * @param tag String tag used to find this fragment within the FragmentManager
	 * 
	 * @return The existing or newly created HeadlessFragment
	 */
	public static HeadlessFragment findOrCreateHeadlessFragment(FragmentManager fm,String tag) {
		// A fragment found under this tag is the retained instance from before the configuration
		// change, so its stored state is reused.
		HeadlessFragment mHeadlessFragment = (HeadlessFragment)fm.findFragmentByTag(tag);
        
		// If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mHeadlessFragment == null) {
        	mHeadlessFragment = new HeadlessFragment();
            fm.beginTransaction().add(mHeadlessFragment,tag).commit();
        
        }
		return mHeadlessFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retain this Fragment across configuration changes
		setRetainInstance(true);
	}

	public void setIntent(Intent i){
		mIntent = i;
	}
	
	public Intent getIntent(){
		return mIntent;
	}
	
	public void setBundle(Bundle extras){
		mBundle = extras;
	}
	
	public Bundle getBundle() {
		return mBundle;
	}
	
	public void setCursor(Cursor c){
		mCursor = c;
	}
	
	public Cursor getCursor(){
		return mCursor;
	}
	
	public void setLastPos(int pos){
		mLastPos = pos;
	}
	
	public int getLastPos(){
		return mLastPos;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//release all from memory
		mCursor = null;
		mIntent = null;
		mLastPos = -1;
	}

}
