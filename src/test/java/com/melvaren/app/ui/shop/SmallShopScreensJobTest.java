package com.melvaren.app.ui.shop;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the screens: the shop's QR page (settings tab "二维码") sends a shop not yet opened to the enable page,
 * then the open form; the form refuses a missing field, takes name, hours, province-city-district and street from
 * the server stand-in's address list, owner and phone, opens the shop and comes back to the QR page with its name.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallShopScreensJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void openTheSmallShopFromTheQrPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        Robolectric.buildActivity(SmallShopQrActivity.class, new Intent(app, SmallShopQrActivity.class)).setup();
        EnableSmallShopActivity enable = AppDriver.next(EnableSmallShopActivity.class);
        enable.findViewById(R.id.enable_small_shop_tv).performClick();
        OpenSmallShopActivity form = AppDriver.next(OpenSmallShopActivity.class);
        AppDriver.pump(); // the address levels load one after the other

        form.findViewById(R.id.open_small_shop_tv).performClick();
        assertEquals("请填写店铺名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.small_shop_name_et)).setText("老王小馆");
        form.findViewById(R.id.open_small_shop_tv).performClick();
        assertEquals("请选择营业时间", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.small_shop_choose_time_tv).performClick();
        ViewGroup hours = popup();
        setTime((TimePicker) hours.getChildAt(1), 9);
        setTime((TimePicker) hours.getChildAt(3), 21);
        hours.getChildAt(4).performClick(); // 确定
        assertEquals("09:00至21:00", LocalBook.text(form, R.id.small_shop_choose_time_tv));
        form.findViewById(R.id.small_shop_choose_area_tv).performClick();
        popup().getChildAt(0).performClick(); // 完成
        String area = LocalBook.text(form, R.id.small_shop_choose_area_tv);
        assertTrue(area, area.length() > 3);
        form.findViewById(R.id.small_shop_choose_street_tv).performClick();
        popup().getChildAt(0).performClick();
        assertTrue(LocalBook.text(form, R.id.small_shop_choose_street_tv).length() > 0);
        ((EditText) form.findViewById(R.id.small_shop_detail_et)).setText("文三路1号");
        ((EditText) form.findViewById(R.id.small_shop_manager_et)).setText("王五");
        ((EditText) form.findViewById(R.id.small_shop_phone_et)).setText("13800000001");
        form.findViewById(R.id.open_small_shop_tv).performClick();

        SmallShopQrActivity qr = AppDriver.next(SmallShopQrActivity.class);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor("shop name", () -> "老王小馆".equals(LocalBook.text(qr, R.id.small_shop_name_tv)));
        Map<?, ?> merchant = (Map<?, ?>) SignedInShop.server.getStore().books.get(shop.getCurrentBookId()).shop.get("merchant");
        assertEquals("09:00|21:00|文新街道|13800000001", merchant.get("openTime") + "|" + merchant.get("closedTime") + "|"
                + merchant.get("street") + "|" + merchant.get("tel"));
    }

    private static ViewGroup popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return (ViewGroup) window.getContentView();
    }

    @SuppressWarnings("deprecation")
    private static void setTime(TimePicker picker, int hour) {
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(0);
    }
}
