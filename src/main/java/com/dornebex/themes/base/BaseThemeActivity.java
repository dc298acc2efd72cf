/*
 * Applies the current theme's colors and images to the views of subclass activities: the status
 * bar, the recents entry, toolbars, action bars, tab layouts, floating buttons, text fields and
 * overscroll glow. The shared themePackage field is filled from the ThemeManager singleton in
 * onCreate and onResume whenever no theme id is present, and applyTheme re-reads it on demand.
 * Public apply methods pick hex color strings from the package's core and home sections and pass
 * them to overloaded setters, which parse them with Color.parseColor; most of these setters do
 * nothing while isThemeNotSet is true. Where the platform offers no public setter (cursor,
 * selection handles, pre-Lollipop or compat glow), private helpers reach into framework fields by
 * reflection and catch the errors, so a missing field leaves the view unthemed instead of
 * crashing.
 */
package com.dornebex.themes.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.themes.manager.ThemeManager;
import com.dornebex.themes.packages.ThemePackage;
import com.dornebex.themes.utils.ThemePacker;
import com.dornebex.view.ChatEditText;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Desc: A class for encapsulating all process set color background ui view like setBackgroundColor,setTabLayoutColor,setStatusBarColor
 */
@SuppressLint("NewApi")
public abstract class BaseThemeActivity extends AppCompatActivity {
    public static final String TAG = BaseThemeActivity.class.getSimpleName();
    public static final String THEME_ID = "theme_id";
    /**
     * Shared by every theming method. It starts as a freshly built package, and isThemeNotSet
     * decides from its theme id whether the lifecycle methods replace it with the ThemeManager's
     * package.
     */
    protected ThemePackage themePackage = new ThemePackage();

    /**
     * init theme package
     */
    private void initThemePackage() {
        // loadTheme runs before getThemePackage, so the package read on the next line comes from
        // this load rather than from whatever the manager held before.
        ThemeManager mThemeManager = ThemeManager.getInstance();
        mThemeManager.loadTheme(getApplicationContext());
        themePackage = mThemeManager.getThemePackage();
    }

    /**
     * theme not set yet?
     *
     * @return true/false
     */
    public boolean isThemeNotSet() {
        // True when there is no package or the package carries no theme id. The guarded setters
        // below skip all their work in that case. The ternary just returns the condition itself.
        return themePackage == null || themePackage.getThemeId() == null ? true : false;
    }

    public boolean isThemeIncludeType() {
        // Include-type themes keep tab icons as resource ids in decimal strings; other types keep
        // file names under the theme's drawable directory (see the applyTab...Layout methods).
        return themePackage.getThemeType().equals("type_include");
    }

    public boolean isBrandedType() {
        // Compares the launch screen's launch type with the literal "branded".
        return themePackage.getLaunchScreen().getLaunchType().equals("branded");
    }

    /**
     * Called when the activity is starting. This is where most initialization
     * should go
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call comes first. The theme is then loaded only when none is set, so a package
        // already in place from an earlier call is kept.
        super.onCreate(savedInstanceState);
        if (isThemeNotSet()) {
            initThemePackage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate check, so a package that is still missing is loaded again each time
        // the activity resumes.
        if (isThemeNotSet()) {
            initThemePackage();
        }
    }

    /**
     * Take the current theme package from the theme manager
     */
    public void applyTheme() {
        // Unlike initThemePackage, this does not call loadTheme. It takes whatever package the
        // manager holds now and replaces the field even when a theme is already set; if that
        // package is null, isThemeNotSet becomes true.
        ThemeManager mThemeManager = ThemeManager.getInstance();
        themePackage = mThemeManager.getThemePackage();
    }

    /**
     * Set cursor color EditText
     * @param editText EditText view
     * @param color int value of the color
     */
    private void setCursorDrawableColor(EditText editText, int color) {
        // TextView stores the cursor drawable's resource id in a private field. Fresh drawables
        // are built from that id, tinted with SRC_IN (the color replaces the image's colors but
        // keeps its alpha shape), and stored as an array in the editor's private mCursorDrawable.
        // Any Throwable, such as a field absent on this platform or a null editor, is swallowed
        // and leaves the default cursor.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            // The field is looked up on the editor's runtime class, because the editor object's
            // type is only known through getClass.
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // Two separate instances of the same resource fill the array's two slots, and each
            // slot gets the same tint.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Set cursor drawable color by hex string color
     * @param editText EditText view
     * @param color String color code, ColorAccent in core end with hex string
     */
    private void setCursorDrawableColor(EditText editText, String color) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB"; for example "#FF4081" becomes
        // 0xFFFF4081 with full alpha. This overload has no theme check, unlike the
        // selection-handle one.
        setCursorDrawableColor(editText, Color.parseColor(color));
    }

    /**
     * Set select handle draw color
     * @param editText
     * @param color
     */
    private void setSelectHandleDrawableColor(EditText editText, int color) {
        // Works like the cursor helper, but for the three selection handles. It reads the left,
        // right and center handle resource ids from TextView and stores fresh drawables in the
        // editor's matching private fields. It then reads each one back and tints it with SRC_IN.
        // An exception stops at the failing step, so earlier handles stay replaced.
        try {
            Field fTextSelectHandleLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
            Field fTextSelectHandleRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
            Field fTextSelectHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
            fTextSelectHandleLeftRes.setAccessible(true);
            fTextSelectHandleRightRes.setAccessible(true);
            fTextSelectHandleRes.setAccessible(true);

            int mTextSelectHandleLeftRes = fTextSelectHandleLeftRes.getInt(editText);
            int mTextSelectHandleRightRes = fTextSelectHandleRightRes.getInt(editText);
            int mTextSelectHandleRes = fTextSelectHandleRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Field fSelectHandleLeft = editor.getClass().getDeclaredField("mSelectHandleLeft");
            Field fSelectHandleRight = editor.getClass().getDeclaredField("mSelectHandleRight");
            Field fSelectHandleCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");
            fSelectHandleLeft.setAccessible(true);
            fSelectHandleRight.setAccessible(true);
            fSelectHandleCenter.setAccessible(true);

            fSelectHandleLeft.set(editor, ContextCompat.getDrawable(getApplicationContext(), mTextSelectHandleLeftRes));
            fSelectHandleRight.set(editor, ContextCompat.getDrawable(getApplicationContext(), mTextSelectHandleRightRes));
            fSelectHandleCenter.set(editor, ContextCompat.getDrawable(getApplicationContext(), mTextSelectHandleRes));

            // The drawables are read back from the fields after setting them, so the tint goes
            // onto the very objects the editor now holds.
            Drawable dSelectHandleLeft = (Drawable) fSelectHandleLeft.get(editor);
            dSelectHandleLeft.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            Drawable dSelectHadleRight = (Drawable) fSelectHandleRight.get(editor);
            dSelectHadleRight.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            Drawable dSelectHandleCenter = (Drawable) fSelectHandleCenter.get(editor);
            dSelectHandleCenter.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
            Log.d("test", e.getMessage());
        }


    }

    /**
     * Parses the hex string only when a theme is set; otherwise the handles are left untouched.
     */
    private void setSelectHandleDrawableColor(EditText editText, String color) {
        if (!isThemeNotSet()) {
            setSelectHandleDrawableColor(editText, Color.parseColor(color));
        }
    }

    /**
     * From Lollipop on, EdgeEffect has a public setColor. Before that, its private mEdge and mGlow
     * drawables are tinted with SRC_IN and their callbacks set to null. Every exception is
     * ignored.
     */
    private void setEdgeEffectColor(EdgeEffect edgeEffect, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edgeEffect.setColor(color);
            } else {
                Field edgeField = EdgeEffect.class.getDeclaredField("mEdge");
                Field glowField = EdgeEffect.class.getDeclaredField("mGlow");
                edgeField.setAccessible(true);
                glowField.setAccessible(true);
                Drawable mEdge = (Drawable) edgeField.get(edgeEffect);
                Drawable mGlow = (Drawable) glowField.get(edgeEffect);

                mEdge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mGlow.setColorFilter(color, PorterDuff.Mode.SRC_IN);

                mEdge.setCallback(null);
                mGlow.setCallback(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ViewPager keeps its left and right glow in private wrapper objects, and each wrapper holds a
     * platform EdgeEffect in mEdgeEffect. That EdgeEffect is handed to setEdgeEffectColor. A
     * single try covers the loop, so a failure on the left edge also skips the right edge.
     */
    private void setEdgeGlowColor(ViewPager viewPager, int color) {
        try {
            Class<?> clazz = ViewPager.class;
            for (String name : new String[]{"mLeftEdge", "mRightEdge"}) {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                Object edge = field.get(viewPager); // android.support.v4.widget.EdgeEffectCompat
                Field fEdgeEffect = edge.getClass().getDeclaredField("mEdgeEffect");
                fEdgeEffect.setAccessible(true);
                setEdgeEffectColor((EdgeEffect) fEdgeEffect.get(edge), color);
            }
        } catch (Exception e) {
        }
    }

    /**
     * On Lollipop and later, AbsListView's private top and bottom glow fields are replaced with
     * new EdgeEffects created for this activity and already colored. Reflection errors are
     * printed, and the list keeps its old glow.
     */
    private void setEdgeGlowColor(ListView listView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EdgeEffect edgeEffectTop = new EdgeEffect(this);
            edgeEffectTop.setColor(color);

            EdgeEffect edgeEffectBottom = new EdgeEffect(this);
            edgeEffectBottom.setColor(color);

            try {
                Field edgeGlowTopField = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                edgeGlowTopField.setAccessible(true);
                edgeGlowTopField.set(listView, edgeEffectTop);
                Field edgeGlowBottomField = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                edgeGlowBottomField.setAccessible(true);
                edgeGlowBottomField.set(listView, edgeEffectBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Before Lollipop, the framework drawables are found by name in the "android" package
            // and given a MULTIPLY filter, which scales each color channel of the drawable by the
            // color's channel.
            int glowDrawableId = this.getResources().getIdentifier("overscroll_glow", "drawable", "android");
            Drawable androidGlow = this.getResources().getDrawable(glowDrawableId);
            androidGlow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            int edgeDrawableId = this.getResources().getIdentifier("overscroll_edge", "drawable", "android");
            Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
            androidEdge.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Only acts on Lollipop and later. The private ensureTopGlow and ensureBottomGlow methods are
     * invoked first, so the mTopGlow and mBottomGlow fields read in the second loop are filled in.
     * Each field's wrapped platform EdgeEffect is then colored directly. Errors are ignored,
     * leaving any remaining edge uncolored.
     */
    private void setEdgeGlowColor(RecyclerView recyclerView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> clazz = RecyclerView.class;
                for (String name : new String[]{"ensureTopGlow", "ensureBottomGlow"}) {
                    Method method = clazz.getDeclaredMethod(name);
                    method.setAccessible(true);
                    method.invoke(recyclerView);
                }
                for (String name : new String[]{"mTopGlow", "mBottomGlow"}) {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    Object edge = field.get(recyclerView); // android.support.v4.widget.EdgeEffectCompat
                    Field fEdgeEffect = edge.getClass().getDeclaredField("mEdgeEffect");
                    fEdgeEffect.setAccessible(true);
                    ((EdgeEffect) fEdgeEffect.get(edge)).setColor(color);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Parses the string and delegates. There is no theme check here; the public overload that
     * calls this one performs it.
     */
    private void setEdgeGlowColor(RecyclerView recyclerView, String color) {
        setEdgeGlowColor(recyclerView, Color.parseColor(color));
    }

    private void setEdgeGlowColor(ListView listView, String color) {
        setEdgeGlowColor(listView, Color.parseColor(color));
    }

    /**
     * Method to set color on status bar
     *
     * @param window Get from getWindow()
     */
    public void setStatusBarColor(Window window) {
        // The status bar takes the core colorPrimaryDark.
        if (!isThemeNotSet())
            setStatusBarColor(window, this.themePackage.getCore().getColorPrimaryDark());
    }

    /**
     * Same as setStatusBarColor(Window), but uses the alternative dark primary color.
     */
    public void setStatusBarColorAlternative(Window window) {
        if (!isThemeNotSet())
            setStatusBarColor(window, this.themePackage.getCore().getColorPrimaryDarkAlternative());
    }

    /**
     * Method to set color on status bar
     *
     * @param window Get from getWindow()
     * @param color
     */
    public void setStatusBarColor(Window window, String color) {
        // Window.setStatusBarColor only shows when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are adjusted first.
        // Window.setStatusBarColor exists only from Lollipop on; applyStatusBar and its variants
        // check that before calling.
        if (!isThemeNotSet()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Method to set status color on recent app
     */
    public void setTaskDescriptionColor() {
        // The recents entry uses colorPrimary, while the status bar uses colorPrimaryDark.
        if (!isThemeNotSet())
            setTaskDescriptionColor(this.themePackage.getCore().getColorPrimary());
    }

    public void setTaskDescriptionColorAlternative() {
        if (!isThemeNotSet())
            setTaskDescriptionColor(this.themePackage.getCore().getColorPrimaryAlternative());
    }

    /**
     * Method to set status color on recent app
     */

    public void setTaskDescriptionColor(String color) {
        // Gated only by Utils.hasLollipop, not by the theme check. The TaskDescription gets a null
        // label and a null icon, so only the header color is set.
        if (Utils.hasLollipop()) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, Color.parseColor(color));
            setTaskDescription(taskDescription);
        }
    }


    /**
     * Method to set toolbar background
     */
    public void setBackgroundColor(Toolbar toolbar) {
        // Sets only the background to colorPrimary; the title color is left as it was.
        if (!isThemeNotSet())
            toolbar.setBackgroundColor(Color.parseColor(this.themePackage.getCore().getColorPrimary()));
    }

    /**
     * ActionBar takes a drawable, so the parsed color is wrapped in a ColorDrawable.
     */
    public void setBackgroundColor(ActionBar actionBar) {
        if (!isThemeNotSet())
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.themePackage.getCore().getColorPrimary())));
    }

    public void setBackgroundColor(ActionBar actionBar, String color) {
        if (!isThemeNotSet())
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    /**
     * Method to set toolbar background
     */
    public void setBackgroundColor(Toolbar toolbar, String color, String textcolor) {
        // Sets the background and the title color together. applyToolbar, applyToolbarAlternative
        // and applyToolbarTransparent all go through this overload.
        if (!isThemeNotSet()) {
            toolbar.setBackgroundColor(Color.parseColor(color));
            toolbar.setTitleTextColor(Color.parseColor(textcolor));
        }
    }

    /**
     * Method to set Tab Layout background
     */

    public void setBackgroundColor(TabLayout tabLayout) {
        // The tab strip background uses core colorPrimary, and the selected-tab indicator uses the
        // home section's tab indicator color.
        if (!isThemeNotSet()) {
            final String color = this.themePackage.getCore().getColorPrimary();
            final String indicatorColor = this.themePackage.getHome().getTabIndicatorColor();
            setBackgroundColor(tabLayout, color, indicatorColor);
        }
    }


    /**
     * Method to set Tab Layout background
     */

    public void setBackgroundColor(TabLayout tabLayout, String color, String indicatorColor) {
        if (!isThemeNotSet()) {
            tabLayout.setBackgroundColor(Color.parseColor(color));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(indicatorColor));
        }
    }

    /**
     * Method to set Relative Layout background
     */

    public void setBackgroundColor(RelativeLayout relativeLayout, String color) {
        // Like the other single-color setters below, this parses the string only when a theme is
        // set.
        if (!isThemeNotSet())
            relativeLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Method to set background color for LinearLayout
     *
     * @param linearLayout
     * @param color
     */

    public void setBackgroundColor(LinearLayout linearLayout, String color) {
        if (!isThemeNotSet())
            linearLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Method to set background color for TextView
     *
     * @param textView
     * @param color
     */

    public void setBackgroundColor(TextView textView, String color) {
        if (!isThemeNotSet())
            textView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Method to set background color for FloatingActionButton
     *
     * @param fab
     * @param color
     */

    public void setBackgroundColor(FloatingActionButton fab, String color) {
        // Both the plain background and the background tint list are set. ColorStateList.valueOf
        // gives one color for every state, so pressed and normal look the same.
        if (!isThemeNotSet()) {
            fab.setBackgroundColor(Color.parseColor(color));
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        }
    }

    /**
     * Method to set the color of an ImageView's shape background
     *
     * @param imageView {@link ImageView}
     * @param color
     */
    public void setShapeBackgroundColor(ImageView imageView, String color) {
        // Recolors the existing background in place: a GradientDrawable through setColor, a
        // ShapeDrawable through its Paint. Any other background type, or no background, leaves the
        // view unchanged. The mutated drawable is then set again through setBackground on API 16
        // and later, or the older setBackgroundDrawable below that.
        if (!isThemeNotSet()) {
            Drawable drawable = imageView.getBackground();
            if (drawable instanceof GradientDrawable) {
                com.bradera.util.Log.d("theme", "GradientDrawable");
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setColor(Color.parseColor(color));
                if (Build.VERSION.SDK_INT >= 16) {
                    imageView.setBackground(gradientDrawable);
                } else {
                    imageView.setBackgroundDrawable(gradientDrawable);
                }
            } else if (drawable instanceof ShapeDrawable) {
                com.bradera.util.Log.d("theme", "ShapeDrawable");
                ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
                shapeDrawable.getPaint().setColor(Color.parseColor(color));
                if (Build.VERSION.SDK_INT >= 16) {
                    imageView.setBackground(shapeDrawable);
                } else {
                    imageView.setBackgroundDrawable(shapeDrawable);
                }
            }
        }
    }

    /**
     * Method to set textview font color
     */
    public void setTextColor(TextView textView, String color) {
        if (!isThemeNotSet())
            textView.setTextColor(Color.parseColor(color));
    }

    /**
     * Method to set button font color
     */
    public void setTextColor(Button button, String color) {
        if (!isThemeNotSet())
            button.setTextColor(Color.parseColor(color));
    }

    /**
     * Method to set an image from a bitmap file
     */
    public void setSourceBitmap(ImageView imageView, String path) {
        // Decodes only when the file exists. BitmapFactory.decodeFile returns null for a file it
        // cannot decode, and setImageBitmap(null) then clears the image.
        if (!isThemeNotSet()) {
            File imgFile = new File(path);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imageView.setImageBitmap(myBitmap);

            }
        }
    }

    /**
     * Set image from a drawable resource
     *
     * @param imageView {@link ImageView}
     * @param resId     int resouceId
     */
    public void setSourceBitmap(ImageView imageView, int resId) {
        if (!isThemeNotSet()) {
            Drawable drawable;
            try {
                // A missing or invalid resource id throws here; the exception is printed and the
                // current image stays.
                drawable = ContextCompat.getDrawable(this, resId);
                imageView.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEdgeGlowColor(ViewPager viewPager) {
        if (!isThemeNotSet()) {
            // Overscroll glow in ViewPager, RecyclerView and ListView uses the core
            // colorPrimaryDark.
            setEdgeGlowColor(viewPager, this.themePackage.getCore().getColorPrimaryDark());
        }
    }

    public void setEdgeGlowColor(ViewPager viewPager, String color) {
        if (!isThemeNotSet()) {
            // Parses once here and then uses the int overload, which runs the reflective work.
            int colorInt = Color.parseColor(color);
            setEdgeGlowColor(viewPager, colorInt);
        }
    }

    public void setEdgeGlowColor(RecyclerView recyclerView) {
        if (!isThemeNotSet()) {
            setEdgeGlowColor(recyclerView, this.themePackage.getCore().getColorPrimaryDark());
        }
    }

    public void setEdgeGlowColor(ListView listView) {
        if (!isThemeNotSet()) {
            setEdgeGlowColor(listView, this.themePackage.getCore().getColorPrimaryDark());
        }
    }

    /**
     * StateListDrawable picks the first entry whose states match. A negated attribute means "state
     * absent", so the two entries between them cover every selected and unselected state. The
     * image is replaced only when both drawables resolve. There is no theme check here.
     */
    public void setDrawableTabLayout(ImageView imageView, int resIdSelected, int resIdUnselected) {
        int[] stateSelected = {android.R.attr.state_selected};
        int[] stateUnselected = {-android.R.attr.state_selected};
        Drawable dSelected = ContextCompat.getDrawable(getApplicationContext(), resIdSelected);
        Drawable dUnselected = ContextCompat.getDrawable(getApplicationContext(), resIdUnselected);

        boolean flagSelected = dSelected != null ? true : false;
        boolean flagUnselected = dUnselected != null ? true : false;

        if (flagSelected && flagUnselected) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(stateSelected, dSelected);
            stateListDrawable.addState(stateUnselected, dUnselected);
            imageView.setImageDrawable(stateListDrawable);
        }


    }

    /**
     * The theme's drawable directory and each file name are joined by plain string concatenation,
     * so the separator has to come from one of the two strings. The icons are used only when both
     * files exist. Drawable.createFromPath returns null for a file it cannot decode.
     */
    public void setDrawableTabLayout(ImageView imageView, String pathSelected, String pathUnselected) {
        int[] stateSelected = {android.R.attr.state_selected};
        int[] stateUnselected = {-android.R.attr.state_selected};
        String path = ThemePacker.getThemeDrawableDirectoryPath(this.themePackage.getThemeId(), getApplicationContext());
        // These starting values are always overwritten by the exists checks below.
        boolean flagSelected = true;
        boolean flagUnselected = true;

        File mFile = new File(path + pathSelected);
        flagSelected = mFile.exists() ? true : false;

        mFile = new File(path + pathUnselected);
        flagUnselected = mFile.exists() ? true : false;

        if (flagSelected && flagUnselected) {
            Drawable dSelected = Drawable.createFromPath(path + pathSelected);
            Drawable dUnselected = Drawable.createFromPath(path + pathUnselected);

            com.bradera.util.Log.d(TAG, pathSelected);
            com.bradera.util.Log.d(TAG, pathUnselected);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(stateSelected, dSelected);
            stateListDrawable.addState(stateUnselected, dUnselected);
            imageView.setImageDrawable(stateListDrawable);
        }


    }


    /**
     * Colors the badge background from the home notification background color, then sets its text
     * color. Both steps run only when a theme is set.
     */
    public void setDrawableNotification(TextView textView) {
        if (!isThemeNotSet()) {
            setDrawableNotification(textView, this.themePackage.getHome().getNotificationBackgroundColor());
            setTextColor(textView, this.themePackage.getHome().getNotificationTextColor());

        }
    }

    /**
     * Uses the same in-place recoloring as setShapeBackgroundColor, but without a theme check. A
     * background that is neither a GradientDrawable nor a ShapeDrawable is left alone.
     */
    public void setDrawableNotification(TextView textView, String color) {

        Drawable drawable = textView.getBackground();
        if (drawable instanceof GradientDrawable) {
            com.bradera.util.Log.d("theme", "GradientDrawable");
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(Color.parseColor(color));
            if (Build.VERSION.SDK_INT >= 16) {
                textView.setBackground(gradientDrawable);
            } else {
                textView.setBackgroundDrawable(gradientDrawable);
            }
        } else if (drawable instanceof ShapeDrawable) {
            com.bradera.util.Log.d("theme", "ShapeDrawable");
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(Color.parseColor(color));
            if (Build.VERSION.SDK_INT >= 16) {
                textView.setBackground(shapeDrawable);
            } else {
                textView.setBackgroundDrawable(shapeDrawable);
            }
        }

    }


    /**
     * On Lollipop and later, the recents entry takes colorPrimary and the status bar takes
     * colorPrimaryDark. Below Lollipop, nothing is changed.
     */
    public void applyStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescriptionColor();
            setStatusBarColor(getWindow());
        }
    }

    public void applyStatusBarAlternative() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescriptionColorAlternative();
            setStatusBarColorAlternative(getWindow());
        }
    }

    /**
     * "#ff000000" is opaque black in ARGB. Only the status bar turns black; the recents entry
     * still takes colorPrimary.
     */
    public void applyStatusBarBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescriptionColor();
            setStatusBarColor(getWindow(), "#ff000000");
        }
    }

    public void applyToolbar(Toolbar toolbar) {
        // themePackage.getCore() is evaluated before the guarded setter runs, so this needs a
        // loaded package. The background is colorPrimary and the title is colorTextSecondary.
        setBackgroundColor(toolbar, this.themePackage.getCore().getColorPrimary(), this.themePackage.getCore().getColorTextSecondary());
    }

    public void applyToolbarTransparent(Toolbar toolbar) {
        // "#00FFFFFF" has alpha 0, so the background is fully transparent. "#FFFAFAFA" is an
        // opaque near-white title color.
        setBackgroundColor(toolbar, "#00FFFFFF", "#FFFAFAFA");
    }

    /**
     * For layouts that build their own toolbar from a RelativeLayout and a title TextView, using
     * the same two colors as applyToolbar(Toolbar).
     */
    public void applyToolbar(RelativeLayout toolbar, TextView title) {
        setBackgroundColor(toolbar, this.themePackage.getCore().getColorPrimary());
        setTextColor(title, this.themePackage.getCore().getColorTextSecondary());
    }

    public void applyActionBar(ActionBar actionBar) {
        setBackgroundColor(actionBar);
    }

    public void applyActionBarAlternative(ActionBar actionBar) {
        // The core section is read before the guarded setter, so a loaded package is needed here
        // too.
        setBackgroundColor(actionBar, this.themePackage.getCore().getColorPrimaryAlternative());
    }

    public void applyToolbarAlternative(Toolbar toolbar) {
        // Pairs the alternative primary background with colorTextPrimary, whereas applyToolbar
        // uses colorTextSecondary for the title.
        setBackgroundColor(toolbar, this.themePackage.getCore().getColorPrimaryAlternative(), this.themePackage.getCore().getColorTextPrimary());
    }

    public void applyToolbarButtonText(Button button) {
        setTextColor(button, this.themePackage.getCore().getColorTextSecondary());
    }

    public void applyNotification(TextView textView) {
        setDrawableNotification(textView);
    }

    public void applyTabLayout(TabLayout tabLayout) {
        setBackgroundColor(tabLayout);
    }

    /**
     * For include-type themes, the home fields hold resource ids as decimal strings, which
     * Integer.valueOf parses. Otherwise they hold file names resolved against the theme's drawable
     * directory. Nothing changes while no theme is set.
     */
    public void applyTabUpdatesLayout(ImageView imageView) {
        if (!isThemeNotSet()) {
            if (isThemeIncludeType()) {
                int resIdSelected = Integer.valueOf(this.themePackage.getHome().getTabUpdatesBitmapSelected());
                int resIdUnselected = Integer.valueOf(this.themePackage.getHome().getTabUpdatesBitmapUnselected());
                setDrawableTabLayout(imageView, resIdSelected, resIdUnselected);
            } else {
                String pathSelected = this.themePackage.getHome().getTabUpdatesBitmapSelected();
                String pathUnselected = this.themePackage.getHome().getTabUpdatesBitmapUnselected();
                setDrawableTabLayout(imageView, pathSelected, pathUnselected);
            }
        }

    }

    /**
     * Same branching as applyTabUpdatesLayout, but with the chats tab's selected and unselected
     * icons.
     */
    public void applyTabChatsLayout(ImageView imageView) {
        if (!isThemeNotSet()) {
            if (isThemeIncludeType()) {
                int resIdSelected = Integer.valueOf(this.themePackage.getHome().getTabChatsBitmapSelected());
                int resIdUnselected = Integer.valueOf(this.themePackage.getHome().getTabChatsBitmapUnselected());
                setDrawableTabLayout(imageView, resIdSelected, resIdUnselected);
            } else {
                String pathSelected = this.themePackage.getHome().getTabChatsBitmapSelected();
                String pathUnselected = this.themePackage.getHome().getTabChatsBitmapUnselected();
                setDrawableTabLayout(imageView, pathSelected, pathUnselected);
            }
        }
    }

    /**
     * Same branching as applyTabUpdatesLayout, but with the groups tab's selected and unselected
     * icons.
     */
    public void applyTabGroupsLayout(ImageView imageView) {
        if (!isThemeNotSet()) {
            if (isThemeIncludeType()) {
                int resIdSelected = Integer.valueOf(this.themePackage.getHome().getTabGroupsBitmapSelected());
                int resIdUnselected = Integer.valueOf(this.themePackage.getHome().getTabGroupsBitmapUnselected());
                setDrawableTabLayout(imageView, resIdSelected, resIdUnselected);
            } else {
                String pathSelected = this.themePackage.getHome().getTabGroupsBitmapSelected();
                String pathUnselected = this.themePackage.getHome().getTabGroupsBitmapUnselected();
                setDrawableTabLayout(imageView, pathSelected, pathUnselected);
            }
        }

    }

    public void applyFloatingActionButton(FloatingActionButton fab) {
        // The floating button takes the core accent color as both its background and its tint.
        setBackgroundColor(fab, this.themePackage.getCore().getColorAccent());
    }

    public void applyListView(ListView listView) {
        setEdgeGlowColor(listView);
    }

    public void applyViewPager(ViewPager viewPager) {
        setEdgeGlowColor(viewPager);
    }

    public void applyRecyclerView(RecyclerView recyclerView) {
        setEdgeGlowColor(recyclerView);
    }

    /**
     * The text, highlight and hint colors come from the home section's search colors. These are
     * parsed without a theme check, so a loaded package is required. The cursor and selection
     * handles are then tinted with the core accent color.
     */
    public void applySearchEditText(EditText search) {
        search.setTextColor(Color.parseColor(this.themePackage.getHome().getSearchTextColor()));
        search.setHighlightColor(Color.parseColor(this.themePackage.getHome().getSearchTextHighlightColor()));
        search.setHintTextColor(Color.parseColor(this.themePackage.getHome().getSearchTextHintColor()));
        setCursorDrawableColor(search, this.themePackage.getCore().getColorAccent());
        setSelectHandleDrawableColor(search, this.themePackage.getCore().getColorAccent());
    }

    /**
     * Same steps as applySearchEditText, but with the home section's alternative search colors;
     * the cursor and handles still use the accent color.
     */
    public void applySearchEditTextAlternative(EditText search) {
        search.setTextColor(Color.parseColor(this.themePackage.getHome().getSearchTextColorAlternative()));
        search.setHighlightColor(Color.parseColor(this.themePackage.getHome().getSearchTextHighlightColorAlternative()));
        search.setHintTextColor(Color.parseColor(this.themePackage.getHome().getSearchTextHintColorAlternative()));
        setCursorDrawableColor(search, this.themePackage.getCore().getColorAccent());
        setSelectHandleDrawableColor(search, this.themePackage.getCore().getColorAccent());
    }

    /**
     * Uses the core section's edit-text colors for text, highlight and hint, and the accent color
     * for the cursor and handles.
     */
    public void applyEditText(EditText editText) {
        editText.setTextColor(Color.parseColor(this.themePackage.getCore().getColorEdittextText()));
        editText.setHighlightColor(Color.parseColor(this.themePackage.getCore().getColorEdittextHighlightText()));
        editText.setHintTextColor(Color.parseColor(this.themePackage.getCore().getColorEdittextHintText()));
        setCursorDrawableColor(editText, this.themePackage.getCore().getColorAccent());
        setSelectHandleDrawableColor(editText, this.themePackage.getCore().getColorAccent());
    }

    public void applyChatsBottomBar(ChatsBottomBarView bottomBar) {
        try {
            // The bar's message field is private, so it is read by reflection, cast to
            // ChatEditText and themed like any EditText. A missing field or a wrong type is
            // swallowed, and the bar stays unthemed.
            Field fEtMessage = ChatsBottomBarView.class.getDeclaredField("mEtMessage");
            fEtMessage.setAccessible(true);
            ChatEditText cetChat = (ChatEditText) fEtMessage.get(bottomBar);
            applyEditText(cetChat);
        } catch (Exception e) {
        }
    }

    public void applyHeaderListMenuImageBackground(ImageView image) {
        // Recolors the image's existing shape background with the core accent color, provided the
        // background is a GradientDrawable or a ShapeDrawable.
        setShapeBackgroundColor(image, this.themePackage.getCore().getColorAccent());
    }

}
