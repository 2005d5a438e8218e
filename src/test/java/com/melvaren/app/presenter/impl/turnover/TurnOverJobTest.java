package com.melvaren.app.presenter.impl.turnover;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.LocalBook;
import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.turnover.TurnOverView;
import com.melvaren.app.presenter.turnover.ITurnOverPresenter;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.BookMemberReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * E26 (its screen is missing: no file names a hand-over page, so the presenter is driven as PresenterFactory gives it to
 * a TurnOverView): the hand-over report shows the shift's sales, and clearing the cash box records the amount taken out
 * as an expense; clearing nothing is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnOverJobTest {

    /** The hand-over page the code implies: a TurnOverView whose presenter the binder fills. */
    public static class TurnOverPage extends BaseFragment implements TurnOverView {
        protected ITurnOverPresenter turnOverPresenter;
        BookMemberReport report;
        Boolean cleared;

        @Override
        public String getPageId() {
            return "交班";
        }

        @Override
        public void showMemberReport(BookMemberReport report, BookMember member, int position) {
            this.report = report;
        }

        @Override
        public void setMemberLoading(boolean flag) {
            cleared = flag;
        }
    }

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void e26_handOverReportThenClearTheCashBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);

        // the book opened again, as on the app's next start: the session's own member is set then
        ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).isAvailable();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TurnOverPage page = new TurnOverPage();
        host.getSupportFragmentManager().beginTransaction().add(page, "turnover").commitNow();
        page.turnOverPresenter.init(Robolectric.buildService(ManifestOperateService.class).create().get());
        page.turnOverPresenter.queryTurnOverInfo();
        LocalBook.waitFor("the report", () -> page.report != null);
        com.melvaren.lib.modcore.ServiceManager sm = UserManager.getInstance(app).getCurrentUser().getServiceManager();
        assertEquals("report of " + page.report.userId + " member " + (sm.getCurrentBookMember() == null ? null : sm.getCurrentBookMember().getUserId())
                + " sale by " + sm.getManifestService().queryAllManifests(0, 1, new ManifestCondition())[0].getOperatorId(),
                12, page.report.totalShipmentAmount, 1e-9);
        assertEquals(1, page.report.shipmentCount);

        page.turnOverPresenter.clearCashBox(0, "交班");
        LocalBook.waitFor("refused", () -> page.cleared != null);
        assertFalse(page.cleared);

        page.cleared = null;
        page.turnOverPresenter.clearCashBox(12, "交班");
        LocalBook.waitFor("cleared", () -> page.cleared != null);
        assertTrue(page.cleared);
        ManifestCondition expenses = new ManifestCondition();
        expenses.manifestTypes = new int[]{Manifest.TYPE_EXTRA_EXPENSES};
        Manifest[] out = UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService()
                .queryAllManifests(0, 10, expenses);
        assertEquals(1, out.length);
        assertEquals(12, out[0].getAmount(), 1e-9);
        assertEquals("交班", out[0].getManifestRemark());
    }
}
