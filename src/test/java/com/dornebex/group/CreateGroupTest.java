package com.dornebex.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.CreateGroupActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.crop.CropImageActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import com.bradera.service.CatfishMessageObject;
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
        CreateGroupActivity create = GroupUsers.start(main, CreateGroupActivity.class);

        ((EditText) create.findViewById(R.id.et_group_name)).setText("Weekend");
        create.findViewById(R.id.riv_img).performClick();
        GroupUsers.clickInDialog(create, R.id.tv_chooser1);                       // "by file"
        Intent pick = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GroupUsers.photo(create)));
        CropImageActivity crop = GroupUsers.start(create, CropImageActivity.class);
        crop.findViewById(R.id.btn_crop_done).performClick();
        GroupUsers.returnResult(create, crop);

        create.findViewById(R.id.btn_action).performClick();
        CustomActionBarPageActivity select = GroupUsers.start(create, CustomActionBarPageActivity.class);
        ListView list = (ListView) select.findViewById(android.R.id.list);
        Users.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        GroupUsers.checkRow(list, u.bob);
        select.findViewById(R.id.btn_action).performClick();
        GroupUsers.start(select, AlbusMainActivity.class);

        // Bob is a member and fetches the group picture's notice
        String key = GroupUsers.onlyTopicKey();
        Users.await(() -> {
            for (CatfishMessageObject m : u.bobFetches(key)) if (m.message.startsWith("topic_image:")) return true;
            return false;
        }, 20000);
    }
}
