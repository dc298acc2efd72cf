/*
 * Shows a four-page introduction pager with page dots and two buttons that open the authentication
 * screen in sign-in or sign-up mode. onCreate builds the views in init, then applies the theme,
 * and IntroductionAdapter supplies the page fragments. Each page change reaches PageChange, which
 * lights the matching dot and, from Lollipop on, recolours the status bar. While the user drags,
 * AnimationPageTransformer fades each page and slides its image and texts at different speeds. It
 * uses view animations on old platform levels and view properties on newer ones.
 */
package com.dornebex.introduction;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.SlowViewPager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.authentication.AuthenticationActivity;
import com.dornebex.authentication.AuthenticationType;
import com.dornebex.themes.base.BaseThemeActivity;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class IntroductionActivity extends BaseThemeActivity {
	private static final String TAG = IntroductionActivity.class.getSimpleName();

	/**
	 * One dot per page. Its length of 4 must equal the adapter's page count, because the dot loop
	 * and the status colour table are both indexed by page position.
	 */
	private ImageView[] mIvIndicators = new ImageView[4];
	private Button mBtnSignIn, mBtnSignUp;
	private SlowViewPager mSvpIntroduction;
	private FragmentPagerAdapter mFragmentPagerAdapter;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		// init calls setContentView, so it must follow super.onCreate.
		init();
		applyTheme();
	}

	@Override
	public void applyTheme() {
		Log.d(TAG, "-- applyTheme() --");
		super.applyTheme();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			setTaskDescriptionColor(getResources().getString(R.color.color_primary));
		}
	}

	public void init() {
		setContentView(R.layout.cf_activity_introduction);

		mFragmentManager = getSupportFragmentManager();
		mFragmentPagerAdapter = new IntroductionAdapter(mFragmentManager);

		mIvIndicators[0] = (ImageView) findViewById(R.id.iv_indicator_0);
		mIvIndicators[1] = (ImageView) findViewById(R.id.iv_indicator_1);
		mIvIndicators[2] = (ImageView) findViewById(R.id.iv_indicator_2);
		mIvIndicators[3] = (ImageView) findViewById(R.id.iv_indicator_3);

		mBtnSignIn = (Button) findViewById(R.id.btn_sign_in);
		mBtnSignIn.setOnClickListener(new ButtonsOnClick());
		mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);
		mBtnSignUp.setOnClickListener(new ButtonsOnClick());

		mSvpIntroduction = (SlowViewPager) findViewById(R.id.svp_introduction);
		mSvpIntroduction.setAdapter(mFragmentPagerAdapter);
		mSvpIntroduction.addOnPageChangeListener(new PageChange());
		// false keeps the normal drawing order; the transformer then runs for every attached page
		// on each scroll step.
		mSvpIntroduction.setPageTransformer(false, new AnimationPageTransformer());
	}

	/**
	 * The view id picks SIGN_IN or SIGN_UP for the "page" extra; any other id leaves the intent
	 * null, so nothing starts.
	 */
	private class ButtonsOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = null;
			switch (id) {
				case R.id.btn_sign_in:
					intent = new Intent(IntroductionActivity.this, AuthenticationActivity.class);
					intent.putExtra("page", AuthenticationType.SIGN_IN);
					break;

				case R.id.btn_sign_up:
					intent = new Intent(IntroductionActivity.this, AuthenticationActivity.class);
					intent.putExtra("page", AuthenticationType.SIGN_UP);
					break;

				default:
					break;
			}
			if (null != intent) {
				startActivity(intent);
				// Must come right after startActivity to apply to this launch.
				overridePendingTransition(R.anim.push_up_in, R.anim.stay);
			}
		}
	}

	private class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int postion, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.d(TAG, "Page selected = " + position);
			setIndicator(position);
			setStatusBarColor(position);
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	}

	private void setIndicator(int position) {
		// One animation is loaded per call and played on the lit dot only; a position outside 0..3
		// leaves every dot off.
		Animation animation = AnimationUtils.loadAnimation(IntroductionActivity.this, R.anim.zoom_in_bottom);
		for (int index = 0; index < mIvIndicators.length; index++) {
			if (index == position) {
				mIvIndicators[index].setImageResource(R.drawable.ic_page_on);
				mIvIndicators[index].startAnimation(animation);
			} else {
				mIvIndicators[index].setImageResource(R.drawable.ic_page_off);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void setStatusBarColor(int position) {
		// Indexed directly by page position, e.g. page 2 gives intro_status_3.
		int[] statusColors =
			new int[] { R.color.intro_status_1, R.color.intro_status_2, R.color.intro_status_3,
					R.color.intro_status_4 };
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			// let the window draw the system bar backgrounds
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), statusColors[position]));
		}
	}

	/**
	 * Position is the page's offset from the selected page in page widths: 0 is centred, -1 is one
	 * page left, 1 is one page right. Pages beyond that range are hidden with their inner offsets
	 * cleared, and pages within it fade and slide.
	 */
	private class AnimationPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			ImageView image = (ImageView) view.findViewById(R.id.iv_image);
			TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
			TextView title = (TextView) view.findViewById(R.id.tv_title);

			Log.d(TAG, "this is page:" + view.getTag());

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to slide "LEFT" page
				if (android.os.Build.VERSION.SDK_INT <= 11) {
					// hide ALL animation stuff for SDK level 11
					AlphaAnimation animation = new AlphaAnimation(0, 0);
					animation.setDuration(0);
					animation.setFillAfter(true);
					view.startAnimation(animation);
				} else {
					view.setAlpha(0);
				}
				image.setTranslationX(0);
				title.setTranslationX(0);
				subtitle.setTranslationX(0);
			} else if (position <= 1) { // [-1,1]
				if (android.os.Build.VERSION.SDK_INT <= 11) {
					// On old levels the last alpha is kept in the view tag as a Float, so each
					// zero-length AlphaAnimation starts where the previous one ended, or at 1 when
					// there is no tag yet. Position 0.25 gives and stores 0.75.
					float currAlpha = 1;
					if (null != view.getTag()) {
						currAlpha = (Float) view.getTag();
					}
					Log.d(TAG, "currAlpha:" + currAlpha + " 1 - position: " + (1 - position));
					AlphaAnimation animation = new AlphaAnimation(currAlpha, 1 - position);
					view.setTag(1 - position);
					animation.setDuration(0);
					animation.setFillAfter(true);
					view.startAnimation(animation);

					TranslateAnimation anim =
						new TranslateAnimation(pageWidth * -position, pageWidth * position, 0, 0);
					anim.setFillAfter(true);
					anim.setDuration(0);
					view.startAnimation(anim);
				} else {
					// Width 1080, position 0.5: alpha 0.5, and the page shifts -540 px, cancelling
					// the pager's own scroll so it fades in place. The image moves +540 px and the
					// title and subtitle +1080 px, so the texts slide twice as fast as the image.
					view.setAlpha(1 - position);
					subtitle.setTranslationX(pageWidth * position * 2);
					title.setTranslationX(pageWidth * position * 2);
					view.setTranslationX(pageWidth * -position);
					image.setTranslationX(pageWidth * position);

				}

				Log.d(TAG, "translation text= " + pageWidth * position * 0.5F);
				Log.d(TAG, "tag stage = " + image.getTag());
			} else { // (1,+Infinity]
				// This page is way off-screen to slide "RIGHT" page
				image.setTranslationX(0);
				title.setTranslationX(0);
				subtitle.setTranslationX(0);
				if (android.os.Build.VERSION.SDK_INT <= 11) {
					// hide ALL animation stuff for SDK level 11
					AlphaAnimation animation = new AlphaAnimation(0, 0);
					animation.setDuration(0);
					animation.setFillAfter(true);
					view.startAnimation(animation);
				} else {
					view.setAlpha(0);
				}
			}
		}
	}
}
