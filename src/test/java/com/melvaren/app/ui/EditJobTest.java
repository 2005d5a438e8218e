package com.melvaren.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melvaren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** EditActivity, the one-field editor other screens open for a name: empty and duplicate input refused, the value returned. */
@RunWith(RobolectricTestRunner.class)
public class EditJobTest {

    @Test
    public void editReturnsTheNewValueAndRefusesEmptyOrDuplicate() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivity.start(caller, 7, "", "规格", false, new ArrayList<>(Arrays.asList("大杯")));
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.activity_edit_et);
        assertEquals("请输入规格", field.getHint().toString());

        edit.findViewById(R.id.common_title_function_tv).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        field.setText("大杯");
        edit.findViewById(R.id.common_title_function_tv).performClick();
        assertEquals("名称已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        field.setText("中杯");
        edit.findViewById(R.id.common_title_function_tv).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("中杯", shadowOf(edit).getResultIntent().getStringExtra("extra.result"));
    }
}
