/*
 * Checks that tapping a friend in the friend list starts the profile screen with his id, and that
 * the profile shows his name, status and user name. Bob's status is set through the REST client
 * before the friendship is made. The profile's first RecyclerView row is then built and bound by
 * hand, and texts() gathers everything it displays into one string to search.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.service.CatfishRESTAPI;
import com.dornebex.activity.FriendsActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The friend profile (ProfileFriendActivity), opened from the friend list. */
@RunWith(AppTestRunner.class)
public class FriendProfileTest {
    private TwoUsers u;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    /** Every text the view shows, itself and below. */
    private static String texts(View v) {
        // A TextView ends the descent, and each text is followed by "|", so whole texts can be
        // matched, e.g. "At sea|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // ViewGroups are walked child by child in order; a view that is neither contributes an
        // empty string.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void friendRowOpensHisProfileWithNameAndStatus() {
        new CatfishRESTAPI().setUserStatus(u.host(), u.bob, "At sea", System.currentTimeMillis());
        u.befriend();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = (ListView) friends.findViewById(android.R.id.list);
        // A count of 2 means the header row plus Bob, so position 1 below is Bob's row.
        Users.await(() -> list.getCount() == 2, 10000);
        list.getAdapter().getView(1, null, list).performClick();
        Intent open = Users.nextStarted(friends, 10000);
        assertEquals(u.bob, open.getStringExtra("id"));

        ProfileFriendActivity profile = Robolectric.buildActivity(ProfileFriendActivity.class, open).setup().get();
        RecyclerView rv = (RecyclerView) profile.findViewById(R.id.recyclerView);
        Users.await(() -> rv.getAdapter().getItemCount() > 0, 10000);
        // Creating and binding row 0 by hand yields its views without depending on the
        // RecyclerView being laid out.
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(row, 0);
        // The leading "|" lets "|Bob|" match even when Bob's name is the first text collected.
        String shown = "|" + texts(row.itemView);
        assertTrue(shown, shown.contains("|Bob|") && shown.contains("At sea|") && shown.contains("@bob_0002|"));
    }
}
