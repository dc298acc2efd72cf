package com.bradera.util;

import static org.junit.Assert.assertEquals;

import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MimeTypeManagerTest {

    @Test
    public void extensionThePlatformDoesNotKnowIsAnsweredFromResXml() {
        MimeTypeManager manager = MimeTypeManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("text/plain", manager.getMimeType("/sdcard/Paytren/stacktrace/paytren.STACKTRACE"));
        assertEquals("*/*", manager.getMimeType("notes.nosuchtype"));
    }
}
