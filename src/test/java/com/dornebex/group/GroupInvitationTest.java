/*
 * Covers groups created by Bob's client that reach Alice's app as invitations. The tests watch the
 * app's PoolDataStorage cursors for pending, accepted and all topics, and the screens that show
 * them: an invitation list in MenuActivity, the main screen's group list and
 * MultipleDeleteActivity. Every check polls through Users.await with a timeout in milliseconds,
 * because pushes and fetches arrive on the app's own threads. GroupUsers.count closes each cursor
 * it counts, so repeated polling leaves none open.
 */
package com.dornebex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.model.Group;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishService;
import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.MultipleDeleteActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class GroupInvitationTest {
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
    public void acceptedInvitationPutsTheGroupInTheGroupList() {
        // Bob's create names Alice as the member, so her app gets one pending topic once the
        // invitation is fetched.
        u.bobCreates("Hiking");

        // the invitation comes through the push channel and the mailbox fetch
        PoolDataStorage pds = new PoolDataStorage(CatfishService.getServiceInstance());
        Users.await(() -> GroupUsers.count(pds.getPendingTopic()) == 1, 20000);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("page", 35)).setup().get();
        ListView list = (ListView) menu.findViewById(android.R.id.list);
        Users.await(() -> list.getAdapter().getCount() == 1, 10000);
        // The first row is built straight from the adapter, so its text and button can be used
        // without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        // "Bob" in the text is the display name given at his sign-up.
        assertEquals("Incoming group from Bob", ((TextView) row.findViewById(R.id.tv_value)).getText().toString());
        // The row's action button accepts the invitation, and the topic then shows in the accepted
        // cursor.
        row.findViewById(R.id.btn_image_action).performClick();
        Users.await(() -> GroupUsers.count(pds.getAcceptedTopic()) == 1, 10000);

        AlbusMainActivity main = Robolectric.buildActivity(AlbusMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class).putExtra("page", 2)).setup().get();
        RecyclerView groups = GroupUsers.groupList(main);
        Users.await(() -> groups.getAdapter().getItemCount() == 1, 10000);
        // "Hiking" is the title passed to bobCreates, so the single row's tv_name must show it.
        assertEquals(Collections.singletonList("Hiking"), GroupUsers.rows(groups, R.id.tv_name));
    }

    @Test
    public void groupDroppedByItsOwnerLeavesTheGroupList() {
        // bobsGroupAccepted waits for the pending invitation, accepts it through a Bradera
        // connection and returns the key.
        String key = u.bobsGroupAccepted("Bob's");
        AlbusMainActivity main = Robolectric.buildActivity(AlbusMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbusMainActivity.class).putExtra("page", 2)).setup().get();
        RecyclerView groups = GroupUsers.groupList(main);
        Users.await(() -> groups.getAdapter().getItemCount() == 1, 10000);

        // The key owner:seq splits into the owner PIN and the sequence that conferenceDrop takes;
        // for example, "B:99" gives B and 99.
        String[] k = key.split(":");
        assertTrue(u.api.conferenceDrop(u.host(), u.bob, k[0], Long.parseLong(k[1])).hasSuccess());
        TextView notice = (TextView) GroupUsers.inDialog(main, R.id.tv_notif);
        // The notice text is also the assertion message, so a failure reports what the dialog
        // actually said.
        assertTrue(notice.getText().toString(), notice.getText().toString().startsWith("Bob's has been deleted."));
        GroupUsers.clickInDialog(main, R.id.btn_action);          // the app's "group deleted" notice: delete it
        // The delete chosen in the notice removes the group from the app, leaving the list empty.
        Users.await(() -> groups.getAdapter().getItemCount() == 0, 10000);
    }

    @Test
    public void multipleDeletePageEmptiesWhenItsLastGroupIsLeft() {
        String key = u.bobsGroupAccepted("Bob's");
        ActivityController<MultipleDeleteActivity> c = Robolectric.buildActivity(MultipleDeleteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultipleDeleteActivity.class)
                        .putExtra("page", 2).putExtra("friendid", -1)).setup();
        // The page's ListView first lists the one accepted group, so the count is awaited at 1.
        ListView list = (ListView) c.get().findViewById(android.R.id.list);
        Users.await(() -> list.getCount() == 1, 10000);

        // The leave goes through the app's own Bradera call. The connection is destroyed only
        // after the pool has no topics left.
        Bradera b = Users.connect();
        b.groupLeaveConference(new Group(key), null);
        PoolDataStorage pds = new PoolDataStorage(CatfishService.getServiceInstance());
        Users.await(() -> GroupUsers.count(pds.getAllTopic()) == 0, 10000);
        b.destroy();

        // The lifecycle cycle reruns the activity's resume path on the same instance, so list
        // still refers to the same view when the refetch empties it.
        c.pause().stop().restart().resume();                      // back on the page: it fetches the groups again
        Users.await(() -> c.get().findViewById(R.id.ll_df_content).getVisibility() == View.VISIBLE, 10000);
        Users.await(() -> list.getCount() == 0, 10000);
    }
}
