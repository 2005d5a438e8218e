package com.melvaren.app.ui.devices;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** A printer's paper size, ticket types and product categories are picked on its settings page and saved with it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterConfigJobTest {

    private LoopbackPrinter printer;

    @After
    public void close() throws Exception {
        PrinterManager.getInstance().clearDevices();
        if (printer != null) printer.close();
        LocalBook.close();
        AppDriver.freshInstall();
    }

    /** Opens the pick list the row starts (all entries ticked), unticks the named entry (null: the first) and finishes it; the page gets the answer. */
    private static void pick(PrinterSettingActivity setting, int row, String name) throws Exception {
        setting.findViewById(row).performClick();
        ShadowActivity ss = shadowOf(setting);
        Intent open = ss.getNextStartedActivityForResult().intent;
        int i = name == null ? 0 : Arrays.asList(open.getStringArrayExtra("printerTypeValues")).indexOf(name);
        PrinterTypeChooseActivity list = Robolectric.buildActivity(PrinterTypeChooseActivity.class, open).setup().get();
        RecyclerView rv = list.findViewById(R.id.printer_type_lv);
        waitFor("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_item_finished));
        ss.receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void paperTicketTypesAndCategoriesAreSavedWithThePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        AppDriver.launch();
        Category cold = new Category();
        cold.name = "凉菜";
        Category hot = new Category();
        hot.name = "热菜";
        assertEquals(0, UserManager.getInstance(app).getCurrentUser().getServiceManager().getCategoryService().addCategory(cold));
        assertEquals(0, UserManager.getInstance(app).getCurrentUser().getServiceManager().getCategoryService().addCategory(hot));
        printer = new LoopbackPrinter();
        PrinterInfo info = new PrinterInfo();
        info.mac = "lan-m4"; // the printer's key (PrinterManager keeps one device per key)
        info.ip = printer.host;
        info.port = printer.data.getLocalPort();
        info.name = "后厨";
        info.printerType = 3;
        info.paperSize = 2;
        PrinterSettingActivity setting = Robolectric.buildActivity(PrinterSettingActivity.class,
                new Intent(app, PrinterSettingActivity.class).putExtra("extra.settingPrinterInfo", info)).setup().get();
        LocalBook.settle();

        // paper: the first size
        setting.findViewById(R.id.setting_printer_size_ll).performClick();
        WheelSelectView wheel = setting.findViewById(R.id.setting_printer_wsv);
        wheel.setCurrentItem(0);
        wheel.complete();
        // ticket types: all but the first (the ticket type names are empty strings in the first commit);
        // categories: all but 凉菜
        pick(setting, R.id.setting_printer_business_ll, null);
        pick(setting, R.id.setting_printer_type_ll, "凉菜");
        assertEquals("热菜", LocalBook.text(setting, R.id.setting_printer_type_tv));

        setting.onOptionsItemSelected(shadowOf(setting).getOptionsMenu().findItem(R.id.menu_item_save));
        PrinterManagerActivity list = next(PrinterManagerActivity.class);
        ListView lv = list.findViewById(R.id.printer_manage_lv);
        waitFor("the saved printer", () -> lv.getAdapter() != null && lv.getAdapter().getItem(0) instanceof PrinterInfo);
        PrinterInfo saved = (PrinterInfo) lv.getAdapter().getItem(0);
        assertEquals(1, saved.paperSize);
        assertArrayEquals(new int[]{0, 1, 2, 4}, saved.templates);
        assertArrayEquals(new String[]{hot.uuid}, saved.categoryUUIDs);
        // the list connects it; closed again after the test
        waitFor("the printer connected", () -> PrinterManager.getInstance().findDevice(printer.host, info.port) != null);
    }

    /** A printer saved with the third paper size reopens at it, so saving the page again keeps it. */
    @Test
    public void theThirdPaperSizeIsShownAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        PrinterInfo info = new PrinterInfo();
        info.mac = "lan-m5";
        info.printerType = 3;
        info.paperSize = PrinterInfo.PAPER_SIZE_40_30;
        PrinterSettingActivity setting = Robolectric.buildActivity(PrinterSettingActivity.class,
                new Intent(app, PrinterSettingActivity.class).putExtra("extra.settingPrinterInfo", info)).setup().get();
        setting.findViewById(R.id.setting_printer_size_ll).performClick();
        assertEquals(2, ((WheelSelectView) setting.findViewById(R.id.setting_printer_wsv)).getCurrentItem());
    }
}
