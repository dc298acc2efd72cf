/*
 * Checks the contact sync screen against PhoneContacts, a test content provider registered under
 * ContactsContract.AUTHORITY. The screen must list the one contact that has an e-mail, and the
 * app's contacts-to-sync must keep the match on the server, Bob, whose account has that e-mail
 * from setUp. PhoneContacts.twice makes the provider return the e-mail twice. tearDown resets it
 * because it is static and would otherwise carry into later tests.
 */
package com.dornebex.friends;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.base.Callback;
import com.bradera.facebook.SyncObject;
import com.dornebex.activity.SyncContactActivity;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Sync phone contacts (SyncContactActivity): the phone's contacts with e-mails, checked against the server. */
@RunWith(AppTestRunner.class)
public class SyncContactTest {
    private TwoUsers u;

    /** The phone's address book: one contact, Bob, with his e-mail; with twice, that e-mail a second time (two accounts hold it). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static, so a test can set it before the activity runs its queries.
         */
        static boolean twice;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts query returns a single contact, whose _ID is 7.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
                c.addRow(new Object[] {7});
                return c;
            }
            // Any other URI is answered as the e-mail query, with DISPLAY_NAME and DATA columns.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA});
            // Only a selection ending in "= 7", which names contact 7, gets rows; any other
            // selection gets an empty cursor.
            if (selection.endsWith("= 7")) c.addRow(new Object[] {"Bob", "bob@mail.example"});
            if (selection.endsWith("= 7") && twice) c.addRow(new Object[] {"Bob", "bob@mail.example"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        u = new TwoUsers(() -> TwoUsers.registerEmail("bob@mail.example"));
        // Registers PhoneContacts under the contacts authority so the activity's queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        PhoneContacts.twice = false;
        u.stop();
    }

    @Test
    public void contactsAreListedAndTheOnesOnTheServerKept() {
        SyncContactActivity sync = Robolectric.buildActivity(SyncContactActivity.class).setup().get();
        ListView list = (ListView) sync.findViewById(android.R.id.list);
        Users.await(() -> list.getCount() == 1, 10000);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("Bob", name.getText().toString());

        // Polls until exactly one contact is kept and its nic is Bob's id, showing that the server
        // matched the e-mail to his account.
        Users.await(() -> {
            List<SyncObject> kept = TwoUsers.fetch(Callback.FetchSyncCallback.class, Bradera::hasContactToSync);
            return kept.size() == 1 && u.bob.equals(kept.get(0).getNic());
        }, 10000);
    }

    @Test
    public void aContactWhoseEMailRepeatsIsListed() {
        PhoneContacts.twice = true;
        SyncContactActivity sync = Robolectric.buildActivity(SyncContactActivity.class).setup().get();
        ListView list = (ListView) sync.findViewById(android.R.id.list);
        // Even with the e-mail returned twice, the screen must show a single row for Bob.
        Users.await(() -> list.getCount() == 1, 10000);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("Bob", name.getText().toString());
    }
}
