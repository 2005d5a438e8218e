package com.melvaren.app.ui.role;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.lib.modcore.model.Role;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Roles and their permissions. RoleActivity is [nc] (no screen of the first commit opens it), so the test
 * opens it; the permission page is opened from its list.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    private static Role clerk(ListView roles) {
        for (int i = 0; i < roles.getAdapter().getCount(); i++) {
            Role r = (Role) roles.getAdapter().getItem(i);
            if ("店员".equals(r.roleName)) return r;
        }
        return null;
    }

    private static Role role(ListView roles, String uuid) {
        for (int i = 0; i < roles.getAdapter().getCount(); i++) {
            Role r = (Role) roles.getAdapter().getItem(i);
            if (uuid.equals(r.roleUUID)) return r;
        }
        return null;
    }

    @Test
    public void clerkMayNoLongerDeleteManifestsOnceSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        AppDriver.launch();
        RoleActivity page = Robolectric.buildActivity(RoleActivity.class).setup().get();
        ListView roles = page.findViewById(R.id.role_lv);
        waitFor("the roles", () -> roles.getAdapter() != null && clerk(roles) != null);
        Role before = clerk(roles);
        // the page edits the role it was handed (the same object here, as the intent is not marshalled)
        final boolean couldDelete = before.canDeleteManifest, couldShip = before.canAddShipmentManifest;
        final String uuid = before.roleUUID;
        int row = 0;
        while (roles.getAdapter().getItem(row) != before) row++;
        roles.performItemClick(roles.getAdapter().getView(row, null, roles), row, row);

        RolePermissionActivity perms = next(RolePermissionActivity.class);
        assertEquals("店员权限设置", LocalBook.text(perms, R.id.title_tv));
        ExpandableListView groups = perms.findViewById(R.id.role_permission_elv);
        ExpandableListAdapter a = groups.getExpandableListAdapter();
        assertEquals("开单", ((TextView) a.getGroupView(0, false, null, groups).findViewById(R.id.role_permission_group_tv)).getText().toString());
        // the fourth of 开单 is 删除: toggled, then saved
        CheckBox delete = a.getChildView(0, 3, false, null, groups).findViewById(R.id.role_permission_child_cb);
        assertTrue(((TextView) a.getChildView(0, 3, false, null, groups).findViewById(R.id.role_permission_child_tv)).getText().toString().endsWith("删除"));
        assertEquals(couldDelete, delete.isChecked());
        delete.performClick();
        assertTrue(shadowOf(perms).clickMenuItem(R.id.menu_item_finished));
        waitFor("the role saved", perms::isFinishing);
        assertEquals("权限设置成功", ShadowToast.getTextOfLatestToast());

        RoleActivity again = Robolectric.buildActivity(RoleActivity.class).setup().get();
        ListView after = again.findViewById(R.id.role_lv);
        waitFor("the roles again", () -> after.getAdapter() != null && role(after, uuid) != null);
        assertEquals(!couldDelete, role(after, uuid).canDeleteManifest);
        assertEquals(couldShip, role(after, uuid).canAddShipmentManifest);
    }
}
