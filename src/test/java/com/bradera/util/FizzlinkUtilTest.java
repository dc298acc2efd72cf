/*
 * Checks that getFizzlinkTypeFromExtension picks a type constant from the extension in a file's
 * name: .mp4 gives V_MP4 and .flac gives S_FLAC. A path whose only dot is in a folder name gives
 * T_UNSUPP.
 */
package com.bradera.util;

import static org.junit.Assert.assertEquals;

import com.obbenex.paytrenmessenger.AppTestRunner;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FizzlinkUtilTest {

    @Test
    public void uploadedFileTypeComesFromTheExtensionOfItsName() {
        assertEquals(FizzlinkUtil.V_MP4, FizzlinkUtil.getFizzlinkTypeFromExtension(new File("/sdcard/DCIM/clip.mp4")));
        assertEquals(FizzlinkUtil.S_FLAC, FizzlinkUtil.getFizzlinkTypeFromExtension(new File("/sdcard/Music/song.flac")));
        // the dot of a folder is no extension of the file
        assertEquals(FizzlinkUtil.T_UNSUPP, FizzlinkUtil.getFizzlinkTypeFromExtension(new File("/sdcard/v1.mp4/README")));
    }
}
