/*
 * Checks that CatfishIntents.newIntent gives a service action an explicit component naming
 * CatfishService in the app's package. The UI link action gets no component, so its intent stays
 * implicit.
 */
package com.bradera.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import com.obbenex.paytrenmessenger.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CatfishIntentsTest {

    @Test
    public void serviceActionsStartTheCatfishServiceOthersStayImplicit() {
        Intent start = CatfishIntents.newIntent(RuntimeEnvironment.getApplication(), "com.bradera.service.CLIENTSERVICE");
        assertEquals("com.bradera.service.CatfishService", start.getComponent().getClassName());
        assertEquals("com.obbenex.paytrenmessenger", start.getComponent().getPackageName());
        // A null component means the system still resolves this intent by its action alone.
        assertNull(CatfishIntents.newIntent(RuntimeEnvironment.getApplication(), CatfishIntents.ACTION_UI_NICLINK).getComponent());
    }
}
