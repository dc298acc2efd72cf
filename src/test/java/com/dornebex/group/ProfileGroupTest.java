/*
 * Exercises the actions offered by the group profile screen and the member menu on its members
 * page. Each test reaches ProfileGroupActivity by opening the single group's conversation from the
 * main screen and clicking the title in its action bar. Outcomes are checked from Bob's side
 * through CatfishRESTAPI fetches or privilege lookups, or in the app's PoolDataStorage and views.
 * A null fetch result means the server answered with an error. The remove, leave and drop tests
 * treat that as the sign that membership has ended.
 */
package com.dornebex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileGroupActivity;
import com.dornebex.adapter.ProfileGroupAdapter;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The group profile (ProfileGroupActivity) and what it leads to. */
@RunWith(AppTestRunner.class)
public class ProfileGroupTest {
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
    public void ownerInvitesAFriendFromTheProfile() {
        // The group starts with Alice alone, so Bob's fetch stops erroring only after the invite
        // made from the profile reaches the server.
        String key = u.aliceCreates("Solo");
        ProfileGroupActivity profile = GroupUsers.openProfile(GroupUsers.openChat());
        shadowOf(profile).clickMenuItem(R.id.invite_friend);
        GroupUsers.chooseFriend(GroupUsers.start(profile, CustomActionBarPageActivity.class), u.bob);
        Users.await(() -> u.bobFetches(key) != null, 20000);
    }

    @Test
    public void ownerRenamesTheGroupFromTheProfile() {
        String key = u.aliceCreates("Team", u.bob);
        ProfileGroupActivity profile = GroupUsers.openProfile(GroupUsers.openChat());
        // The rename menu is used only once the profile's RecyclerView has laid out rows.
        Users.await(() -> ((RecyclerView) profile.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000);
        shadowOf(profile).clickMenuItem(R.id.edit_name);
        CustomActionBarPageActivity edit = GroupUsers.start(profile, CustomActionBarPageActivity.class);
        ((EditText) edit.findViewById(R.id.et_name_value)).setText("Team B");
        edit.findViewById(R.id.btn_action).performClick();                        // SAVE
        // Robolectric does not deliver activity results on its own. returnResult waits for the
        // edit screen to finish, then passes its result code and data to the profile.
        GroupUsers.returnResult(profile, edit);
        Users.await(() -> u.bobGot(key, MessageType.NEW_POOL_TITLE, "Team B") != null, 10000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownerChangesTheGroupPictureFromTheProfile() throws Exception {
        String key = u.aliceCreates("Team", u.bob);
        ProfileGroupActivity profile = GroupUsers.openProfile(GroupUsers.openChat());
        shadowOf(profile).clickMenuItem(R.id.edit_photo);
        GroupUsers.pickAndCrop(profile);
        Users.await(() -> u.bobGot(key, MessageType.BCASTCONFERENCE, "topic_image:") != null, 20000);
    }

    @Test
    public void ownerMakesAMemberAdministratorOnTheMembersPage() {
        String key = u.aliceCreates("Team", u.bob);
        MenuActivity page = bobsMenuOnTheMembersPage();
        GroupUsers.clickInDialog(page, R.id.tv_menu_set_admin);
        // The wait polls the server until it reports privilege 2 for Bob in this group.
        Users.await(() -> u.api.getGroupMemberPrivilege(u.host(), key, u.bob).dataType == 2, 10000);   // GROUP_PRIVILEGE_ADMIN
    }

    @Test
    public void ownerRemovesAMemberOnTheMembersPage() {
        String key = u.aliceCreates("Team", u.bob);
        MenuActivity page = bobsMenuOnTheMembersPage();
        // Each of the three entries in Bob's row menu must carry visible text, not an empty label.
        for (int entry : new int[] {R.id.tv_menu_profile, R.id.tv_menu_chat, R.id.tv_menu_remove_member})   // none blank
            assertNotEquals("", ((TextView) GroupUsers.inDialog(page, entry)).getText().toString());
        GroupUsers.clickInDialog(page, R.id.tv_menu_remove_member);
        // Once Bob is removed, his fetch gets an error reply, which fetches turns into null.
        Users.await(() -> u.bobFetches(key) == null, 10000);
        // The toast text is trimmed before the comparison, so surrounding whitespace does not fail
        // the check.
        assertEquals("Bob removed", ShadowToast.getTextOfLatestToast().trim());
    }

    /** Profile -> members row -> the members page (MenuActivity page 12) -> Bob's row menu. */
    private static MenuActivity bobsMenuOnTheMembersPage() {
        ProfileGroupActivity profile = GroupUsers.openProfile(GroupUsers.openChat());
        RecyclerView rows = (RecyclerView) profile.findViewById(R.id.recyclerView);
        View[] members = new View[1];
        // Scans the bound children for a ViewHolderMemberSearch holder, which is the members row.
        // If several match, the last one wins.
        Users.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++)
                if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof ProfileGroupAdapter.ViewHolderMemberSearch) members[0] = rows.getChildAt(i);
            return members[0] != null;
        }, 10000);
        members[0].performClick();
        MenuActivity page = GroupUsers.start(profile, MenuActivity.class);
        ListView list = (ListView) page.findViewById(android.R.id.list);
        View[] bob = new View[1];
        // Polls until a row whose tv_member_name reads "Bob" can be built, storing it for the
        // click.
        Users.await(() -> (bob[0] = GroupUsers.rowWithText(list, R.id.tv_member_name, "Bob")) != null, 10000);
        bob[0].performClick();
        return page;
    }

    @Test
    public void mutedGroupShowsMutedInItsConversation() {
        u.aliceCreates("Quiet", u.bob);
        ChatGroupConvActivity chat = GroupUsers.openChat();
        // The mute icon lives in the action bar's custom view and is hidden for a freshly made
        // group.
        View icon = chat.getSupportActionBar().getCustomView().findViewById(R.id.iv_mute);
        assertEquals(View.GONE, icon.getVisibility());
        shadowOf(GroupUsers.openProfile(chat)).clickMenuItem(R.id.mute);

        // The visible icon is checked on a newly opened conversation, not on the first one.
        ChatGroupConvActivity again = GroupUsers.openChat();
        Users.await(() -> again.getSupportActionBar().getCustomView().findViewById(R.id.iv_mute).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void memberLeavesAGroup() {
        // Bob owns this group, so Alice's delete_group entry ends her own membership only.
        String key = u.bobsGroupAccepted("Bob's");
        ProfileGroupActivity profile = GroupUsers.openProfile(GroupUsers.openChat());
        shadowOf(profile).clickMenuItem(R.id.delete_group);
        GroupUsers.clickInDialog(profile, R.id.btn_action);                       // LEAVE
        // Alice's fetch turning null shows the server no longer counts her as a member, and the
        // next wait checks that her local pool is empty too.
        Users.await(() -> u.fetches(u.alice, key) == null, 10000);
        Users.await(() -> GroupUsers.count(new PoolDataStorage(CatfishService.getServiceInstance()).getAllTopic()) == 0, 10000);
    }

    @Test
    public void ownerDropsAGroup() {
        // Alice owns this group, so her delete removes it for Bob as well, which his failing fetch
        // then shows.
        String key = u.aliceCreates("Temp", u.bob);
        ProfileGroupActivity profile = GroupUsers.openProfile(GroupUsers.openChat());
        shadowOf(profile).clickMenuItem(R.id.delete_group);
        GroupUsers.clickInDialog(profile, R.id.btn_action);                       // DELETE
        Users.await(() -> u.bobFetches(key) == null, 10000);
        Users.await(() -> GroupUsers.count(new PoolDataStorage(CatfishService.getServiceInstance()).getAllTopic()) == 0, 10000);
    }
}
