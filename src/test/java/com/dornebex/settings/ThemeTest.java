package com.dornebex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import com.dornebex.activity.SettingsActivity;
import com.dornebex.themes.manager.ThemeManager;
import com.dornebex.themes.processing.DownloadState;
import com.dornebex.themes.processing.ExtractState;
import com.dornebex.themes.processing.MoveState;
import com.dornebex.themes.processing.ResizeState;
import com.dornebex.themes.processing.ThemeProcessingContext;
import com.dornebex.themes.processing.ThemeProcessingState;
import com.dornebex.themes.utils.ThemePacker;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.chatserver.ChatServer;

/** Themes: the built-in ones and one downloaded as a .cfz archive, as the themed screens show them. */
@RunWith(AppTestRunner.class)
public class ThemeTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Users.start();
        Users.signUpByPhone(server, "081200007777", "Alice");
        // the theme manager is one per process and keeps the preferences of the first context it saw: a new process
        Field prefs = ThemeManager.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        // The field is cleared on the shared instance, so preferences held from an earlier test do
        // not carry into this one.
        prefs.set(ThemeManager.getInstance(), null);
    }

    @After
    public void tearDown() {
        // The empty id selects the default theme, so a test that fails midway does not leave its
        // theme for the next one.
        ThemeManager.getInstance().changeTheme("", RuntimeEnvironment.getApplication());
        Users.stop(server);
    }

    /**
     * Each call builds a new SettingsActivity, so the colour read is the one the current theme
     * gives at creation. The toolbar background must be a ColorDrawable or the cast fails.
     */
    private static int toolbarColour() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return ((ColorDrawable) ((Toolbar) screen.findViewById(R.id.tb_actionbar)).getBackground()).getColor();
    }

    @Test
    public void builtInThemesColourTheScreens() {
        ThemeManager.getInstance().changeTheme("thmtrt", RuntimeEnvironment.getApplication());
        assertEquals(Color.parseColor("#ff0e7ed4"), toolbarColour());
        ThemeManager.getInstance().changeTheme("", RuntimeEnvironment.getApplication());
        // The empty id goes back to the default theme, whose toolbar colour is checked here.
        assertEquals(Color.parseColor("#ff6400"), toolbarColour());
    }

    @Test
    public void downloadedThemeIsInstalledAndShown() throws Exception {
        // Baseline before installing: the default colour, so the later change can only come from
        // the downloaded theme.
        assertEquals(Color.parseColor("#ff6400"), toolbarColour());
        // The archive is stored under the key theme_ungu. The download URL below asks repo_get for
        // that same key.
        server.putRepo("theme_ungu", "ungu.cfz", "application/zip", themeArchive("ungu", "#ff8e24aa"));
        ThemeProcessingContext install = new ThemeProcessingContext();
        install.setThemeId("ungu");
        install.setThemeDownloadUrl("http://" + Screens.host(server) + "/repo_get?rpk=theme_ungu");
        // All four states share the install context and run in this order. Each result is checked
        // right after its doAction, and the failure message names the state by its simple class
        // name.
        for (ThemeProcessingState step : new ThemeProcessingState[] {new DownloadState(), new ExtractState(), new ResizeState(), new MoveState()}) {
            step.doAction(install);
            assertTrue(step.getClass().getSimpleName(), step.getResult());
        }
        // the source picture now comes in every density under the theme's folder
        assertTrue(new File(ThemePacker.getThemeDirectoryPath() + "ungu/drawable-mdpi/bg.png").isFile());

        ThemeManager.getInstance().changeTheme("ungu", RuntimeEnvironment.getApplication());
        assertEquals(Color.parseColor("#ff8e24aa"), toolbarColour());
        // This value comes from the archive's core JSON, not from the primary colour, so it shows
        // the package itself was read.
        assertEquals("#ff4a148c", ThemeManager.getInstance().getThemePackage().getCore().getColorPrimaryDarkAlternative());
        // back to the default theme: the default colours are as they were
        ThemeManager.getInstance().changeTheme("", RuntimeEnvironment.getApplication());
        assertEquals(Color.parseColor("#ff6400"), toolbarColour());
    }

    /** A theme archive as the theme server would offer it: theme.cft and an xxhdpi picture under drawable/. */
    private static byte[] themeArchive(String id, String primary) throws Exception {
        JSONObject core = new JSONObject().put("core_type", "light").put("color_primary", primary)
                .put("color_primary_dark_alternative", "#ff4a148c");
        // Every other core colour key gets the same placeholder, so only the primary and the dark
        // alternative set this theme apart.
        for (String k : new String[] {"color_primary_dark", "color_primary_alternative", "color_accent", "color_accent_alternative",
                "color_window_background", "color_text_primary", "color_text_secondary", "color_edittext_text",
                "color_edittext_hightlight_text", "color_edittext_hint_text"}) {
            core.put(k, "#fffafafa");
        }
        // The launch screen and every tab picture point at the single bg.png in the archive.
        JSONObject launch = new JSONObject().put("launch_type", "custom").put("bitmap", "bg.png").put("logo", "bg.png")
                .put("background_color", primary);
        JSONObject home = new JSONObject();
        for (String tab : new String[] {"updates", "chats", "groups"}) {
            home.put("tab_" + tab + "_bitmap_selected", "bg.png").put("tab_" + tab + "_bitmap_unselected", "bg.png");
        }
        for (String k : new String[] {"tab_indicator_color", "notification_background_color", "notification_text_color",
                "profile_dialog_background", "search_text_color", "search_text_highlight_color", "search_text_hint_color",
                "search_text_color_alternative", "search_text_highlight_color_alternative", "search_text_hint_color_alternative"}) {
            home.put(k, "#fffafafa");
        }
        JSONObject theme = new JSONObject().put("root", new JSONObject().put("theme_id", id).put("theme_name", "Ungu")
                .put("theme_type", "type_download").put("core", core).put("launch_screen", launch).put("home", home));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 90 by 90 ARGB bitmap, compressed to PNG at quality 100, is the only picture. The
        // mdpi copy checked above comes from resizing it.
        Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // Closing the zip writes its central directory, which must happen before the bytes are
        // taken at the return.
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            // putNextEntry closes the previous entry. The directory entry drawable/ comes before
            // the file inside it.
            zip.putNextEntry(new ZipEntry("theme.cft"));
            zip.write(theme.toString().getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("drawable/"));
            zip.putNextEntry(new ZipEntry("drawable/bg.png"));
            zip.write(png.toByteArray());
        }
        return archive.toByteArray();
    }
}
