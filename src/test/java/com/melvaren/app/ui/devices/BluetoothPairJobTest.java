package com.melvaren.app.ui.devices;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.printer.PrinterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * From the printer list, "添加蓝牙打印机" opens the Bluetooth page; a search finds a printer (Robolectric's
 * Bluetooth shadows play the radio: the test broadcasts what discovery and bonding report), "连接" pairs it, and
 * once bonded it is connected and its setup page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPairJobTest {

    @After
    public void close() {
        BluetoothPrinterManager.getInstance().disconnectAll();
        PrinterManager.getInstance().clearDevices();
        LocalBook.close();
        AppDriver.freshInstall();
    }

    private static int rowOf(ListAdapter a, Object item) {
        for (int i = 0; i < a.getCount(); i++) {
            if (item.equals(a.getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void foundPrinterIsPairedConnectedAndSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        AppDriver.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:88");
        shadowOf(printer).setName("BT-58");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(printer).setCreatedBond(true);

        PrinterManagerActivity printers = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
        ListView actions = printers.findViewById(R.id.printer_manage_lv);
        waitFor("the printer list", () -> actions.getAdapter() != null && rowOf(actions.getAdapter(), "添加蓝牙打印机") >= 0);
        int add = rowOf(actions.getAdapter(), "添加蓝牙打印机");
        // the swipe list wraps each row: the row's own view is the first child
        ((ViewGroup) actions.getAdapter().getView(add, null, actions)).getChildAt(0).performClick();

        BlueToothPrinterActivity page = next(BlueToothPrinterActivity.class);
        ListView devices = page.findViewById(R.id.devices_manage_lv);
        waitFor("the device list", () -> devices.getAdapter() != null);
        // "其他设备" starts the search; the radio finds the printer
        devices.getAdapter().getView(rowOf(devices.getAdapter(), "其他设备"), null, devices).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        waitFor("the printer found", () -> rowOf(devices.getAdapter(), printer) > 0);
        int row = rowOf(devices.getAdapter(), printer);
        assertTrue(row > rowOf(devices.getAdapter(), "其他设备"));

        // "连接" asks to pair; the radio reports the bond, then the printer is connected and set up
        devices.getAdapter().getView(row, null, devices).findViewById(R.id.printer_status_tv).performClick();
        LocalBook.settle();
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        PrinterSettingActivity setting = next(PrinterSettingActivity.class);
        assertEquals("BT-58", LocalBook.text(setting, R.id.setting_printer_model_tv));
        assertTrue(BluetoothPrinterManager.getInstance().getConnectedDevices().contains(printer));
    }
}
