/*
 * Checks two rules of the create-group screen, with no server involved. The group name field stops
 * at 24 characters and shows a toast saying so. Pressing back with a name typed asks for
 * confirmation first, while back on an empty screen leaves at once.
 */
package com.dornebex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.dornebex.activity.CreateGroupActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules of the create-group screen. */
@RunWith(AppTestRunner.class)
public class CreateGroupRulesTest {

    @Test
    public void aNameAtTheLimitShowsTheLimitNotice() {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        EditText name = (EditText) create.findViewById(R.id.et_group_name);
        name.requestFocus();
        // Types all 26 letters; only the first 24, ending at "x", are kept.
        name.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrstuvwx", name.getText().toString());
        assertEquals("A group name can have at most 24 characters.", ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void leavingWithATypedNameAsksFirst() {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Weekend");
        // With "Weekend" typed, back does not finish the screen but opens a dialog; its btn_action
        // confirms leaving.
        create.onBackPressed();
        assertFalse(create.isFinishing());
        GroupUsers.clickInDialog(create, R.id.btn_action);                     // YES
        assertTrue(create.isFinishing());

        // A fresh screen with nothing typed finishes on back without asking.
        CreateGroupActivity empty = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
