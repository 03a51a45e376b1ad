/*
 * Replaces the device contacts provider with a fixed three-entry address book and drives the
 * emergency-contact screens through the contact picker. The first test chooses a relation for each
 * of three rows from a popup, then picks a contact per row by searching. It is refused when a row
 * holds the user's own number, and then saves the relations and digits-only phone numbers and
 * opens the company screen in mode 0. The second test loads existing contacts into the edit
 * screen, replaces one phone number and saves.
 */
package com.dravadex.xyhs.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.ChooseContactsActivity;
import com.dravadex.xyhs.ui.activity.EditEmerContactActivity;
import com.dravadex.xyhs.ui.activity.EmerContactActivity;
import com.dravadex.xyhs.ui.activity.UnitInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.User;

public class ContactsTest extends AppTestCase {

    /** The device's address book. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"张三", "138 0000 0001"});
            cursor.addRow(new Object[]{"李四", "13800000002"});
            cursor.addRow(new Object[]{"Alice", "13800000003"});
            return cursor;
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
    public void addressBook() {
        // Registering under ContactsContract.AUTHORITY routes the picker's contact queries to
        // AddressBook. READ_CONTACTS is granted so the permission is not missing.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Opens the picker from the row's button, searches and picks the first contact shown. */
    private static void pick(Activity screen, int button, String search) throws Exception {
        click(screen, button);
        ChooseContactsActivity picker = awaitScreen(ChooseContactsActivity.class);
        ListView list = picker.findViewById(com.calralia.contacts.R.id.lv_contacts);
        assertEquals(3, list.getCount());
        type(picker, com.calralia.contacts.R.id.et_search, search);
        list.performItemClick(null, 0, 0);
        assertEquals(true, picker.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void threeContactsArePickedSavedAndTheCompanyIsNext() throws Exception {
        User user = signedIn("13900000011");
        user.authStep = 2;
        EmerContactActivity emer = launch(EmerContactActivity.class);
        // The three rows get the relation options mTvOne, mTvTwo and mTvFour, which are saved as
        // 1, 2 and 4.
        int[] rows = {R.id.rl1, R.id.rl2, R.id.rl3};
        int[] relations = {R.id.mTvOne, R.id.mTvTwo, R.id.mTvFour};
        for (int i = 0; i < 3; i++) {
            click(emer, rows[i]);
            // Each row click opens a new popup, so the latest popup window belongs to the row just
            // clicked.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(relations[i]).performClick();
        }
        assertEquals("朋友", text(emer, R.id.tv_relaives3));
        pick(emer, R.id.tv_choonse1, "");
        pick(emer, R.id.tv_choonse2, "李");
        pick(emer, R.id.tv_choonse3, "张");
        assertEquals("13800000003", text(emer, R.id.tv_phone1_name));
        // The picker fills in the phone exactly as the address book gives it, spaces included. The
        // spaces are gone only in what the backend stores.
        assertEquals("138 0000 0001", text(emer, R.id.tv_phone3_name));

        // Typing the signed-in user's own number into row 2 must be refused. Correcting it lets
        // the save go through.
        type(emer, R.id.tv_phone2_name, "13900000011");
        click(emer, R.id.bt_next);
        awaitToast("紧急联系人不能是本人");
        type(emer, R.id.tv_phone2_name, "13800000002");
        click(emer, R.id.bt_next);

        UnitInformationActivity unit = awaitScreen(UnitInformationActivity.class);
        assertEquals("0", unit.getIntent().getStringExtra("mType"));
        assertArrayEquals(new String[]{"1", "2", "4"}, user.contactRelations);
        assertArrayEquals(new String[]{"13800000003", "13800000002", "13800000001"}, user.contactPhones);
        assertEquals(3, user.authStep);
    }

    @Test
    public void editedContactsAreSaved() throws Exception {
        User user = signedIn("13900000012");
        String[] relations = {"1", "2", "3"};
        String[] phones = {"13700000001", "13700000002", "13700000003"};
        // Copies into the user's existing arrays, which must already hold at least three slots.
        System.arraycopy(relations, 0, user.contactRelations, 0, 3);
        System.arraycopy(phones, 0, user.contactPhones, 0, 3);
        final EditEmerContactActivity edit = launch(EditEmerContactActivity.class);
        // The third relation label shows only once the stored contacts have loaded, so the test
        // waits for it before editing.
        waitUntil(() -> "夫妻".equals(text(edit, R.id.tv_relaives3)));
        // Searching for Ali leaves only Alice, so row 2 gets 13800000003 while row 3 keeps
        // relation 3.
        pick(edit, R.id.tv_choonse2, "Ali");
        click(edit, R.id.tv_right);
        awaitToast("修改成功");
        assertEquals("13800000003", user.contactPhones[1]);
        assertEquals("3", user.contactRelations[2]);
    }
}
