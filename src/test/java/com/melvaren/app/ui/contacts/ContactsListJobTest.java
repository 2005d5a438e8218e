package com.melvaren.app.ui.contacts;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.MenuItemAdapter;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.main.TakeoutSettingFragment;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts list opened from the settings grid (通讯录) shows the book's contacts; its
 * "导入联系人" menu reads the phone book (the device's ContactsContract provider, here holding what
 * the test put there), leaves out phones already in the book and adds the ticked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListJobTest {

    /** The device's phone book: name and number rows. */
    public static class PhoneBook extends ContentProvider {
        public static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : ROWS) cursor.addRow(row);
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

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        PhoneBook.ROWS.clear();
        PhoneBook.ROWS.add(new String[]{"李四", "139 0000 1111"});
        PhoneBook.ROWS.add(new String[]{"王五", "138-0000-2222"});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    private static void addContact(Application app, String name, String phone, String relationship) {
        Contacts c = new Contacts();
        c.setUuid("");
        c.setName(name);
        c.setPhone(phone);
        c.setAvatar("");
        c.setCompany("");
        c.setCompanyAddress("");
        c.setMemo("");
        c.setRelationships(new String[]{relationship});
        assertTrue(app.getContentResolver().insert(ProviderContract.ContactUris.getContentUri(app.getPackageName()),
                ContentValuesConverter.contactsToValues(c)) != null);
    }

    /** The settings grid of a signed-in shop's main screen (the book holds customer 李四) opens the contacts list. */
    private ContactsListActivity openFromSettings() throws Exception {
        LocalBook.openShopAsOwner(app);
        addContact(app, "李四", "13900001111", "客户");
        BookInfo info = new BookInfo();
        info.setBookName("老李小店");
        info.setBookAddress("浙江省杭州市西湖区");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        AppDriver.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TakeoutSettingFragment) tab = f.getView();
        GridView grid = tab.findViewById(R.id.fragment_setting_gv);
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the main screen opened on its way in
        for (int i = 0; i < grid.getCount(); i++) {
            if ("通讯录".equals(((MenuItemAdapter.MenuItem2) grid.getItemAtPosition(i)).name)) grid.performItemClick(null, i, i);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsListActivity.class, next).setup().get();
    }

    @Test
    public void listFromSettingsThenImportFromPhoneBook() throws Exception {
        ContactsListActivity list = openFromSettings();
        LocalBook.shows(list, "通讯录", "李四");

        // 添加 → 导入联系人
        list.findViewById(R.id.fragment_contacts_list_title_add_iv).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        clickText(menu.getContentView(), "导入联系人");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CommunicationChooseActivity.class.getName(), next.getComponent().getClassName());
        CommunicationChooseActivity choose = Robolectric.buildActivity(CommunicationChooseActivity.class, next).setup().get();
        final ListView rows = choose.findViewById(R.id.communication_choose_lv);
        LocalBook.waitFor("phone book read", () -> rows.getAdapter().getCount() == 2);
        LocalBook.shows(choose, "全选", "王五"); // 李四's phone is in the book already
        assertTrue(!LocalBook.screen(choose).contains("李四"));

        // nothing ticked: refused
        shadowOf(choose).clickMenuItem(1);
        assertEquals("请选择要导入的联系人", ShadowToast.getTextOfLatestToast());

        View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.item_customer_ll).performClick();
        shadowOf(choose).clickMenuItem(1);
        LocalBook.waitFor("import", choose::isFinishing);
        assertEquals("已导入1个联系人", ShadowToast.getTextOfLatestToast());

        List<Contacts> book = CursorParser.getContacts(app.getContentResolver().query(
                ProviderContract.ContactUris.getContactsUri(app.getPackageName()), null, null, null, null));
        Contacts wang = null;
        for (Contacts c : book) if ("王五".equals(c.getName())) wang = c;
        assertEquals("13800002222", wang.getPhone());
        assertEquals("客户", wang.getRelationships()[0]);
        // the list re-reads the book: 王五 among the rows
        final ListView rowsOfList = list.findViewById(R.id.communication_lv);
        LocalBook.waitFor("王五 listed", () -> {
            for (int i = 0; i < rowsOfList.getCount(); i++) {
                Object item = rowsOfList.getItemAtPosition(i);
                if (item instanceof Contacts && "王五".equals(((Contacts) item).getName())) return true;
            }
            return false;
        });
    }

    /** Scrolled into the W section, the list pins W's header over the rows, not the first section's. */
    @Test
    public void scrolledListPinsTheHeaderOfTheFirstVisibleSection() throws Exception {
        Intent intent = openFromSettings().getIntent();
        for (int i = 10; i < 22; i++) {
            addContact(app, "李" + i, "139000011" + i, "客户");
            addContact(app, "王" + i, "138000022" + i, "客户");
        }
        ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
        final PinnedSectionListView rows = list.findViewById(R.id.communication_lv);
        LocalBook.waitFor("王21 listed", () -> {
            for (int i = 0; i < rows.getCount(); i++) {
                Object item = rows.getItemAtPosition(i);
                if (item instanceof Contacts && "王21".equals(((Contacts) item).getName())) return true;
            }
            return false;
        });
        int header = -1;
        for (int i = 0; i < rows.getCount(); i++) if ("W".equals(rows.getItemAtPosition(i))) header = i;
        rows.setSelection(header + 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(header + 2, rows.getFirstVisiblePosition());
        assertEquals(header, rows.findPinnedPosition());
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v == null) throw new AssertionError("not clickable: " + text);
            v.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
