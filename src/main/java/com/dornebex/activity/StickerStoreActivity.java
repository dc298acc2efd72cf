/*
 * Hosts one sticker fragment in fl_view, chosen by the "page" extra: 0 (the default) gives the
 * store list and 1 gives the detail view. Before that, on API 17 and later, it sets the layout
 * direction on the current resource configuration. When savedInstanceState is non-null the
 * fragment manager restores the earlier fragment, so no new transaction is made.
 */
package com.dornebex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.dornebex.fragment.StickerDetailFragment;
import com.dornebex.fragment.StickerStoreFragment;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class StickerStoreActivity extends ActionBarActivity {

    private Fragment mFrgmnt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        if (Utils.hasKitKat()) {
            // On KitKat and later both branches set the direction from the current locale, so the
            // comparison does not change the result.
            if (getResources().getConfiguration().locale == Locale.ENGLISH) {
                getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
            } else {
                getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
            }
        } else if (Utils.hasJellyBeanMR1()) {
            // On API 17–18 both branches end with the English direction, because the else branch
            // runs only when the locale already is Locale.ENGLISH.
            if (!(getResources().getConfiguration().locale == Locale.ENGLISH)) {
                getResources().getConfiguration().setLayoutDirection(Locale.ENGLISH);
            } else {
                getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
            }
        }

        int page = getIntent().getIntExtra("page", 0);

        // Check whether we're recreating a previously destroyed instance
        if (savedInstanceState != null) {
            // Do nothing
        } else {
            // Both fragments receive this same empty Bundle.
            Bundle data = new Bundle();

            FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();

            switch (page) {
                case 0:
                    mFrgmnt = StickerStoreFragment.newInstance(data);
                    break;
                case 1:
                    mFrgmnt = StickerDetailFragment.newInstance(data);
                default:
                    break;
            }

            // replace clears whatever is in fl_view before the chosen fragment is added.
            mFt.replace(R.id.fl_view, mFrgmnt);
            mFt.commit();
        }
    }
}
