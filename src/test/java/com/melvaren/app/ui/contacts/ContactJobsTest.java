package com.melvaren.app.ui.contacts;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new customer from the editor, seen in the customer list, its detail opened from there: call, SMS, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void addACustomerAndFindItInTheLists() throws Exception {
        final ContactsEditActivity edit = Robolectric.buildActivity(ContactsEditActivity.class,
                new Intent(app, ContactsEditActivity.class)).setup().get();
        LocalBook.shows(edit, "客户", "供应商", "同事"); // each box reads the relationship it stands for, each field has its word
        Shadows.shadowOf(edit).clickMenuItem(1);
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.contacts_edit_name_et)).setText("李四");
        ((EditText) edit.findViewById(R.id.contacts_edit_phone_et)).setText("13900001111");
        Shadows.shadowOf(edit).clickMenuItem(1);
        assertEquals("请选择关系", ShadowToast.getTextOfLatestToast());
        ((CheckBox) edit.findViewById(R.id.contacts_edit_customer_cb)).setChecked(true);
        Shadows.shadowOf(edit).clickMenuItem(1);
        LocalBook.waitFor("save", new Callable<Boolean>() {
            public Boolean call() { return edit.isFinishing(); }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        final RelationshipActivity customers = Robolectric.buildActivity(RelationshipActivity.class,
                new Intent(app, RelationshipActivity.class).putExtra("extra.relationship", "客户")).setup().get();
        final ListView list = (ListView) customers.findViewById(R.id.relationship_lv);
        try {
            LocalBook.waitFor("customer listed", new Callable<Boolean>() {
                public Boolean call() { return LocalBook.screen(customers).contains("李四"); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(customers));
        }
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Contacts && "李四".equals(((Contacts) item).getName())) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = Shadows.shadowOf(customers).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), next.getComponent().getClassName());

        final ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class, next).setup().get();
        try {
            LocalBook.waitFor("detail", new Callable<Boolean>() {
                public Boolean call() { return LocalBook.screen(detail).contains("13900001111"); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(detail));
        }

        // call, SMS, delete
        detail.findViewById(R.id.contacts_call_tv).performClick();
        assertEquals("tel:13900001111", Shadows.shadowOf(detail).getNextStartedActivity().getData().toString());
        detail.findViewById(R.id.send_message_tv).performClick();
        assertTrue(Shadows.shadowOf(detail).getNextStartedActivity().getData().toString().endsWith("13900001111"));
        detail.findViewById(R.id.contacts_delete_tv).performClick();
        LocalBook.waitFor("delete", new Callable<Boolean>() {
            public Boolean call() { return detail.isFinishing(); }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        for (Contacts c : CursorParser.getContacts(app.getContentResolver().query(
                ProviderContract.ContactUris.getContactsUri(app.getPackageName()), null, null, null, null))) {
            assertTrue(!"李四".equals(c.getName()));
        }
    }
}
