package com.melvaren.app.presenter.impl.turnover;

import android.app.Application;
import android.widget.EditText;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.account.TurnOverActivity;
import com.melvaren.app.ui.product.SellJobTest;
import com.melvaren.app.ui.user.MeActivity;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * 交班 on the personal page opens the hand-over page: its report shows the shift's sales, and clearing the cash
 * box records the amount taken out as an expense; clearing nothing is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnOverJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void handOverReportThenClearTheCashBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);

        // the book opened again, as on the app's next start: the session's own member is set then
        ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).isAvailable();

        SellJobTest.bindManifestService(app);
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.settings_turn_over_tv).performClick();
        TurnOverActivity page = SellJobTest.open(TurnOverActivity.class);
        LocalBook.shows(page, "销售 1单 12.00");

        page.findViewById(R.id.turn_over_clear_btn).performClick();
        LocalBook.waitFor("refused", () -> "清空钱箱失败".equals(ShadowToast.getTextOfLatestToast()));

        page.<EditText>findViewById(R.id.turn_over_amount_et).setText("12");
        page.<EditText>findViewById(R.id.turn_over_remark_et).setText("交班");
        page.findViewById(R.id.turn_over_clear_btn).performClick();
        LocalBook.waitFor("cleared", () -> "钱箱已清空".equals(ShadowToast.getTextOfLatestToast()));
        ManifestCondition expenses = new ManifestCondition();
        expenses.manifestTypes = new int[]{Manifest.TYPE_EXTRA_EXPENSES};
        Manifest[] out = UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService()
                .queryAllManifests(0, 10, expenses);
        assertEquals(1, out.length);
        assertEquals(12, out[0].getAmount(), 1e-9);
        assertEquals("交班", out[0].getManifestRemark());
    }
}
