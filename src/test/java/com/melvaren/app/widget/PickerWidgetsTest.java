package com.melvaren.app.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bottom wheel picker and the contact list's letter index, driven by touch as a person does. */
@RunWith(RobolectricTestRunner.class)
public class PickerWidgetsTest {

    @Test
    public void wheelPicksTheItemItStopsOn() {
        WheelSelectView select = new WheelSelectView(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        select.setOnItemSelectListener(new WheelSelectView.OnItemSelectListener() {
            public void onItemSelected(int position, String item) { events.add("stop " + position + item); }
        });
        select.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            public void onCompleteClicked(int position, String content) { events.add("done " + position + content); }
        });
        select.setData("保留月数", new String[]{"1个月", "3个月", "6个月", "12个月"});
        select.show();
        layout(select, 300, 300);
        View wheel = select.getChildAt(1);
        int row = wheel.getHeight() / 5;
        float center = wheel.getHeight() / 2f;

        touch(wheel, center, center - 2 * row, center - 2 * row);
        assertEquals(2, select.getCurrentItem());
        touch(wheel, center + row, center + row);
        touch(wheel, center + 3 * row, center - 3 * row);
        touch(wheel, center - row, center - row);
        select.complete();
        assertEquals("[stop 26个月, stop 312个月, stop 312个月, stop 26个月, done 26个月]", events.toString());
        assertEquals(View.GONE, select.getVisibility());

        select.setCurrentItem(9);
        assertEquals(3, select.getCurrentItem());
        select.setData("角色", new String[]{"店长", "店员"});
        assertEquals(0, select.getCurrentItem());
    }

    @Test
    public void sideBarReportsEachLetterTouchedOnce() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        final List<Object> letters = new ArrayList<>();
        bar.setOnTouchChangedListener(new SideBar.OnSideBarTouchListener() {
            public void onTouchLetterChanged(int position) { letters.add(bar.getSlideBarItemList().get(position)); }
        });
        layout(bar, 30, 270);
        touch(bar, 25, 28, 35, 10, -50, 400);
        touch(bar, 265);
        touch(bar, 25);
        assertEquals("[C, D, B, A, #, #, C]", letters.toString());
    }

    private static void layout(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** A finger down at the first y, moved through the rest, lifted at the last. */
    private static void touch(View v, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, ys[ys.length - 1], 0));
    }
}
