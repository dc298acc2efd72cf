/*
 * Drives group creation through the app's screens under Robolectric. The main screen's group page
 * opens the create screen, where a name and a cropped picture are entered, and the friend picker
 * then adds Bob. The test finally polls what Bob's client can fetch from the server. GroupUsers
 * signs up Alice and Bob before each test and stops the server and service after it, so each test
 * starts from fresh static state.
 */
package com.dornebex.group;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.CreateGroupActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGroupTest {
    private GroupUsers u;

    @Before
    public void setUp() throws Exception {
        u = new GroupUsers();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    @Test
    public void groupMadeFromTheMainScreenReachesTheInvitedFriend() throws Exception {
        AlbusMainActivity main = Robolectric.buildActivity(AlbusMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class).putExtra("page", 2)).setup().get();
        main.findViewById(R.id.fab_groups).performClick();
        // start polls the shadow for started intents and skips any aimed at other classes. It then
        // builds CreateGroupActivity from that same intent, so the intent's extras reach the new
        // screen.
        CreateGroupActivity create = GroupUsers.start(main, CreateGroupActivity.class);

        assertFalse(create.findViewById(R.id.btn_action).isEnabled());          // no name typed yet
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Weekend");
        create.findViewById(R.id.riv_img).performClick();
        GroupUsers.pickAndCrop(create);

        create.findViewById(R.id.btn_action).performClick();
        CustomActionBarPageActivity select = GroupUsers.start(create, CustomActionBarPageActivity.class);
        assertFalse(select.findViewById(R.id.btn_action).isEnabled());          // nobody ticked yet
        GroupUsers.chooseFriend(select, u.bob);
        GroupUsers.start(select, AlbusMainActivity.class);

        // Bob is a member and fetches the group picture's notice
        String key = GroupUsers.onlyTopicKey();
        // The key has the form owner:seq. The wait ends once Bob's fetch of that topic holds a
        // BCASTCONFERENCE whose text starts with topic_image:, which Bob can only fetch as a
        // member of the group.
        Users.await(() -> u.bobGot(key, MessageType.BCASTCONFERENCE, "topic_image:") != null, 20000);
    }
}
