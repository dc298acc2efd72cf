/*
 * TwoUsers makes Alice and Bob friends and Alice's friend list is shown before each test. One test
 * makes a category from the toolbar menu and the select-friends page and checks that
 * CategoryActivity lists Bob. Another sets Bob's categories from the long-press menu, and the last
 * renames and then deletes a category on the settings page. The helpers read categories back
 * through a separate library connection with TwoUsers.fetch, and newCategories creates several and
 * waits until each has an id.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.base.Callback;
import com.bradera.model.Category;
import com.bradera.model.User;
import com.dornebex.activity.CategoryActivity;
import com.dornebex.activity.CategorySettingsActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FriendsActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Categories: made from the friend list's category menu, filled on the select-friends page, listed by CategoryActivity. */
@RunWith(AppTestRunner.class)
public class CategoryTest {
    private TwoUsers u;
    private FriendsActivity friends;

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers();
        u.befriend();
        friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        u.stop();
    }

    private static Dialog dialogWith(int id) {
        // Waits for a dialog that holds the given view, not just any dialog, since an earlier
        // dialog may still be the latest one.
        Users.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newCategoryListsTheFriendChosenForIt() {
        ((Toolbar) friends.findViewById(R.id.tb_actionbar)).getMenu().performIdentifierAction(R.id.category, 0);
        ListView categories = (ListView) dialogWith(R.id.listview).findViewById(R.id.listview);
        Users.await(() -> categories.getAdapter() != null, 10000);
        // the footer row makes a new category, then the select-friends page fills it
        categories.getAdapter().getView(categories.getAdapter().getCount() - 1, null, categories).performClick();
        Dialog create = dialogWith(R.id.et_value);
        ((EditText) create.findViewById(R.id.et_value)).setText("Family");
        create.findViewById(R.id.btn_action).performClick();
        // The create button starts the select-friends page; its intent is caught and the page
        // built from it.
        Intent select = Users.nextStarted(friends, 10000);
        CustomActionBarPageActivity page = Robolectric.buildActivity(CustomActionBarPageActivity.class, select).setup().get();
        ListView fl = (ListView) page.findViewById(android.R.id.list);
        Users.await(() -> fl.getCount() > 0, 10000);
        // Row 1 is ticked; the new category must then hold that friend only.
        fl.getAdapter().getView(1, null, fl).findViewById(R.id.cb_item_list).performClick();
        page.findViewById(R.id.btn_action).performClick();
        // Confirming the selection starts CategoryActivity, built here from the caught intent.
        Intent open = Users.nextStarted(page, 10000);
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        ListView cl = (ListView) category.findViewById(android.R.id.list);
        Users.await(() -> cl.getCount() > 0, 10000);
        // Exactly one member, the friend ticked on the select page.
        assertEquals(1, cl.getCount());
        assertEquals(u.bob, ((User) cl.getItemAtPosition(0)).getId());
    }

    private static List<Category> categoriesOf(String pin) {
        // The categories the server reports for that PIN, read through TwoUsers.fetch.
        return TwoUsers.fetch(Callback.FetchUserCategoriesCallback.class, (b, cb) -> b.fetchUserCategories(cb, pin));
    }

    private static List<Category> categories() {
        // All of Alice's categories, used by id to look up ids by name.
        return TwoUsers.fetch(Callback.FetchCategoryCallback.class, Bradera::FetchCategory);
    }

    /** The id of the category of that name, or -1. */
    private static int id(String name) {
        // Takes the first match only; -1 when no category has that name, so callers can check
        // absence, as after the delete.
        return categories().stream().filter(c -> name.equals(c.getName())).mapToInt(Category::getID).findFirst().orElse(-1);
    }

    private static void newCategories(String... names) {
        Bradera b = Users.connect();
        // Each add gets its own callback whose result is never read; completion is detected by
        // polling id instead.
        for (String name : names) b.addNewCategory(name, TwoUsers.callback(Callback.class, new Object[1]));
        // An id above 0 counts as created; the wait ends only when every name has one.
        Users.await(() -> java.util.Arrays.stream(names).allMatch(n -> id(n) > 0), 10000);
        b.destroy();
    }

    @Test
    public void aCategoryTickedThenUntickedInTheFriendMenuIsNotJoined() {
        newCategories("Family", "Work");

        ListView list = (ListView) friends.findViewById(android.R.id.list);
        // The header plus Bob, so row 1 is Bob's and is long-pressed.
        Users.await(() -> list.getCount() == 2, 10000);
        list.getAdapter().getView(1, null, list).performLongClick();
        // The tv_chooser3 view of the long-press dialog opens the category picker, recognised by
        // its bottom buttons.
        dialogWith(R.id.tv_chooser3).findViewById(R.id.tv_chooser3).performClick();
        Dialog choose = dialogWith(R.id.ll_bottom_btn);
        ListView categories = (ListView) choose.findViewById(R.id.listview);
        Users.await(() -> categories.getAdapter() != null, 10000);
        // Family was created first and is expected at position 0, with Work at 1.
        assertEquals("Family", ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.tv_name)).getText().toString());
        View family = categories.getAdapter().getView(0, null, categories).findViewById(R.id.ll_container_category);
        family.performClick();
        // Two clicks on Family tick and then untick it; Work is then ticked once.
        family.performClick();
        categories.getAdapter().getView(1, null, categories).findViewById(R.id.ll_container_category).performClick();
        choose.findViewById(R.id.btn_action).performClick();
        // Waits for any membership to appear, then checks that it is Work alone.
        Users.await(() -> categoriesOf(u.bob).size() > 0, 10000);
        List<Category> joined = categoriesOf(u.bob);
        assertEquals(1, joined.size());
        assertEquals(id("Work"), joined.get(0).getID());   // Family was unticked
    }

    @Test
    public void categorySettingsRenameThenDeleteTheCategory() {
        newCategories("Family");
        int id = id("Family");
        // The settings page is opened with the category's id and name as extras.
        CategorySettingsActivity settings = Robolectric.buildActivity(CategorySettingsActivity.class,
                new Intent().putExtra("id", id).putExtra("name", "Family")).setup().get();
        settings.findViewById(R.id.ll_edit_name).performClick();
        Dialog rename = dialogWith(R.id.et_value);
        ((EditText) rename.findViewById(R.id.et_value)).setText("Kin");
        rename.findViewById(R.id.btn_action).performClick();
        // A rename keeps the id, so looking up the new name must give the same id.
        Users.await(() -> id("Kin") == id, 10000);
        // The page returns the new name in its result intent.
        assertEquals("Kin", shadowOf(settings).getResultIntent().getStringExtra("name"));

        settings.findViewById(R.id.ll_delete).performClick();
        // The delete asks for confirmation first; its action button carries out the delete.
        dialogWith(R.id.btn_action).findViewById(R.id.btn_action).performClick();
        Users.await(settings::isFinishing, 10000);
        // The result intent flags the delete, and the old name can no longer be found.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("deleted", false));
        assertEquals(-1, id("Kin"));
    }
}
