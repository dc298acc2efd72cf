/*
 * Opens the shared-picture grid, its pager viewer and the video player with intents built here
 * from drawable ids and a file in the cache directory, then checks what each screen shows.
 */
package com.dornebex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import com.dornebex.activity.SharedExpandActivity;
import com.dornebex.activity.SharedViewerActivity;
import com.dornebex.activity.VideoPlayerActivity;
import com.dornebex.media.videoplayer.VideoView;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** The media viewers need no server: they show what is on the phone. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ViewerTest {

    /** Nothing in the app starts SharedExpandActivity; it is started here with the pictures it takes. */
    @Test
    public void tappedPictureOfTheSharedGridOpensInTheViewer() {
        int[] pictures = {R.drawable.df_pict, R.drawable.df_img_holder, R.drawable.ic_like_on};
        SharedExpandActivity grid = Setup.launch(SharedExpandActivity.class, new Intent().putExtra("image", pictures));
        GridView cells = (GridView) grid.findViewById(R.id.grid);
        // Clicking cell 2 (position 2, id 2) must start SharedViewerActivity on page 2, the third
        // picture in the array.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        SharedViewerActivity viewer = Setup.follow(grid);
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.vp);
        assertEquals(2, pages.getCurrentItem());
        // A ViewPager keeps only some pages as children, so every child is checked for the one
        // whose imgDisplay was created from ic_like_on.
        boolean tapped = false;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView page = (ImageView) pages.getChildAt(i).findViewById(R.id.imgDisplay);
            tapped |= shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_on;
        }
        assertTrue(tapped);
    }

    /** The platform VideoView plays through Robolectric's shadow, the stand-in for the phone's media player. */
    @Test
    public void videoFilePlaysOnceThePlayerIsReady() throws Exception {
        File clip = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A short file of fixed bytes is written. The player gets its path as flpath, and the
        // VideoView's shadow must report that same path as the video URI.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoPlayerActivity player = Setup.launch(VideoPlayerActivity.class, new Intent().putExtra("flpath", clip.getPath())
                .putExtra("room", "Bob").putExtra("sender", "Bob").putExtra("isfromfile", true));
        VideoView video = (VideoView) player.findViewById(R.id.vv_fizzlink);
        ShadowVideoView screen = shadowOf(video);
        assertEquals(clip.getPath(), screen.getVideoURIString());
        // The prepared listener is called by hand with no MediaPlayer. That must start playback
        // and make pb_loading GONE.
        screen.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
    }
}
