/*
 * Runs an intro screen: a swipeable pager whose pages fade and slide as they move, a row of four
 * indicator dots, and login and register buttons. onCreate binds the views and attaches
 * TutorialAdapter and AnimationPageTransformer to the SlowViewPager. Selecting a page calls
 * setBottomNavigation, which lights the matching dot. Both buttons open RegisterActivity with an
 * int "page" extra. On SDK 11 and below, the transformer uses zero-duration, fill-after view
 * animations instead of property setters.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.SlowViewPager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.adapter.TutorialAdapter;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class IntroductionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "IntroductionActivity";
    private SlowViewPager mSvpPager = null;
    private LinearLayout mllBottomBar = null;
    private RelativeLayout mRlBackground = null;
    private LinearLayout mLlIndicator = null;
    private FragmentPagerAdapter mAdapter = null;
    private FragmentManager mFragmentManager = null;
    /**
     * Indicator dots bound to imgscroll0 to imgscroll3. setBottomNavigation walks this array by
     * index, so a selected position outside 0 to 3 leaves every dot off.
     */
    private ImageView[] mIvContainer = new ImageView[4];
    private ImageView mIvIcon = null;
    private Button mBtnLeft = null;
    private Button mBtnRegister = null;
    private Button mBtnLogin = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate TutorialActivity");
        setContentView(R.layout.activity_introduction);

        // Tints the recents-screen entry red and draws a black status bar. Clearing
        // FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed for
        // setStatusBarColor to take effect.
        if (Utils.hasLollipop()) {
            ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
            setTaskDescription(ts);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(com.bradera.R.color.black));
        }

        mIvContainer[0] = (ImageView) findViewById(R.id.imgscroll0);
        mIvContainer[1] = (ImageView) findViewById(R.id.imgscroll1);
        mIvContainer[2] = (ImageView) findViewById(R.id.imgscroll2);
        mIvContainer[3] = (ImageView) findViewById(R.id.imgscroll3);

        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mLlIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        mRlBackground = (RelativeLayout) findViewById(R.id.rl_tutorial);
        mllBottomBar = (LinearLayout) findViewById(R.id.ll_button);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mSvpPager = (SlowViewPager) findViewById(R.id.vpPager);
        mFragmentManager = getSupportFragmentManager();
        Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_start);
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_start);
        mAdapter = new TutorialAdapter(mFragmentManager);
        // Only page selection matters here; scroll offsets are handled frame by frame by the page
        // transformer instead.
        mSvpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setBottomNavigation(position);
                Log.d(TAG, "page selected = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSvpPager.setAdapter(mAdapter);
        // Passing false keeps the normal drawing order of pages while the transformer offsets
        // them.
        mSvpPager.setPageTransformer(false, new AnimationPageTransformer());

        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
    }

    /**
     * Makes the bottom bar and both buttons visible on every selection, then updates the dots. For
     * example, position 2 gives dots 0, 1 and 3 the off image, and dot 2 the on image plus the
     * zoom_in_bottom animation.
     */
    private void setBottomNavigation(int position) {
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_bottom);
        mllBottomBar.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.VISIBLE);
        mBtnRegister.setVisibility(View.VISIBLE);
        for (int i=0; i<mIvContainer.length; i++){
            if (i == position) {
                mIvContainer[i].setImageResource(R.drawable.ic_page_on);
                mIvContainer[i].startAnimation(zoomIn);
            } else {
                mIvContainer[i].setImageResource(R.drawable.ic_page_off);
            }
        }
    }

    /**
     * Steps one page back from the given position; ViewPager clamps a result below 0 to the first
     * page.
     */
    public void setPageLeft(int position) {
        mSvpPager.setCurrentItem(position - 1);
    }

    /**
     * Steps one page forward, so setPageRight(1) selects page 2; ViewPager clamps past the last
     * page.
     */
    public void setPageRight(int position) {
        mSvpPager.setCurrentItem(position + 1);
    }

    @Override
    public void onClick(View v) {
        // Both buttons target RegisterActivity and differ only in the "page" extra: 3 for login, 0
        // for register.
        switch (v.getId()) {
            case R.id.btn_login:
                Intent intent3 = new Intent(this, RegisterActivity.class);
                intent3.putExtra("page", 3);
                startActivity(intent3);
                break;
            case R.id.btn_register:
                Log.d(TAG, "get on register page");
                Intent intent0 = new Intent(this, RegisterActivity.class);
                intent0.putExtra("page", 0);
                startActivity(intent0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " --- onDestroy --- ");
    }

    /**
     * Called by the pager for each attached page on every scroll frame. The position is the page's
     * offset in page widths: 0 when centered, negative to the left, positive to the right.
     */
    public class AnimationPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // All offsets below are multiples of this width, so they scale with the screen.
            int pageWidth = view.getWidth();

            ImageView img1 = (ImageView) view.findViewById(R.id.iv_img1);
            TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            Log.d(TAG, "this is page:" + view.getTag());

            // page is off-screen to the left
            if (position < -1){
                // Fully off to the left: the page is hidden, and the child offsets are reset so it
                // re-enters from a neutral layout.
                if (Build.VERSION.SDK_INT <= 11){
                    AlphaAnimation animation = new AlphaAnimation(0,0);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }else{
                    view.setAlpha(0);
                }
                img1.setTranslationX(0);
                title.setTranslationX(0);
                subtitle.setTranslationX(0);
            } else if(position <= 1) { // page is visible, position in [-1,1]

                if (Build.VERSION.SDK_INT <= 11){
                    float currAlpha = 1.f;
                    // The tag holds the alpha last applied, so each new AlphaAnimation starts
                    // where the previous one ended. At position 0.25 it runs to 0.75 and stores
                    // 0.75.
                    if(view.getTag() != null){
                        currAlpha = (float) view.getTag();
                    }
                    Log.d(TAG,"currAlpha:"+currAlpha+" 1 - position: "+(1-position));
                    AlphaAnimation animation = new AlphaAnimation(currAlpha, 1-position);
                    view.setTag(1-position);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);

                    // Moves the page from -position to +position widths, emulating the property
                    // path below.
                    TranslateAnimation anim = new TranslateAnimation(pageWidth * (-position), pageWidth * (position), 0, 0);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    view.startAnimation(anim);
                }else{
                    // At position 0.5 the page gets alpha 0.5 and shifts -0.5 widths. That cancels
                    // the pager's own scroll, so the page stays in place while it fades. The image
                    // moves +0.5 widths and the texts +1.0 width, so the text slides twice as fast
                    // as the image.
                    view.setAlpha(1 - position);
                    view.setTranslationX(pageWidth * (-position));
                    img1.setTranslationX(pageWidth * (position));
                    subtitle.setTranslationX(pageWidth * (position) * 2);
                    title.setTranslationX(pageWidth * (position) * 2);
                }
               Log.d(TAG, "translation text= " + pageWidth * (position) * .5f);

               Log.d(TAG, "tag stage = " + img1.getTag());

            } else { // page is off-screen to the right
                // Off to the right: the offsets are reset first, then the page is hidden,
                // mirroring the left-hand case.
                img1.setTranslationX(0f);
                title.setTranslationX(0f);
                subtitle.setTranslationX(0f);
                if (Build.VERSION.SDK_INT <= 11){
                    AlphaAnimation animation = new AlphaAnimation(0,0);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }else {
                    view.setAlpha(0);
                }
            }

        }
    }

}
