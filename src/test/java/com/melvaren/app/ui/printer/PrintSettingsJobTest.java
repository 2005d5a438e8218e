package com.melvaren.app.ui.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaren.app.R;
import com.melvaren.app.application.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Print device types, the ticket template and its enlarged image, personal print options. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsJobTest {

    @Test
    public void deviceTypeLeadsToTheTemplateAndItsBigImage() {
        PrintTypeListActivity types = Robolectric.buildActivity(PrintTypeListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) types.findViewById(R.id.device_type_rv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        assertEquals("测试中", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(PrintModelListActivity.class.getName(), next.getComponent().getClassName());

        PrintModelListActivity model = Robolectric.buildActivity(PrintModelListActivity.class, next).setup().get();
        model.findViewById(R.id.src_iv).performClick();
        Intent big = shadowOf(model).getNextStartedActivity();
        assertEquals(ModelBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(R.mipmap.receipt_2, big.getIntExtra("resource_id", 0));
        ModelBigImageActivity image = Robolectric.buildActivity(ModelBigImageActivity.class, big).setup().get();
        image.findViewById(R.id.close_iv).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void personalOptionsAreKept() {
        PrintTypeListActivity types = Robolectric.buildActivity(PrintTypeListActivity.class).setup().get();
        types.onOptionsItemSelected(new RoboMenuItem(R.id.menu_device_item_setting));
        Intent next = shadowOf(types).getNextStartedActivity();
        PrintPersonalSettingActivity settings = Robolectric.buildActivity(PrintPersonalSettingActivity.class, next).setup().get();

        CheckBox detail = (CheckBox) settings.findViewById(R.id.manifest_detail_print_cb);
        boolean before = AppPreferences.isKeyManifestDetailCanPrint();
        detail.performClick();
        assertEquals(!before, AppPreferences.isKeyManifestDetailCanPrint());

        settings.findViewById(R.id.count_repeat_ly).performClick();
        settings.onCompleteClicked(2, "三联");     // the wheel's 完成 on its third row
        assertEquals(3, AppPreferences.getPrintCount());
        assertEquals("三联", ((TextView) settings.findViewById(R.id.count_repeat_tv)).getText().toString());

        // a new visit shows what was kept
        PrintPersonalSettingActivity again = Robolectric.buildActivity(PrintPersonalSettingActivity.class).setup().get();
        assertEquals("三联", ((TextView) again.findViewById(R.id.count_repeat_tv)).getText().toString());
        assertEquals(!before, ((CheckBox) again.findViewById(R.id.manifest_detail_print_cb)).isChecked());
    }
}
