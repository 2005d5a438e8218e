/*
 * Bluetooth device management screen that acts as the view for IBluetoothPrinterPresenter. It asks
 * the presenter to init, search, enable Bluetooth, connect and disconnect, and the presenter
 * reports back through the BluetoothDeviceView callbacks. Those callbacks update a two-section
 * device list and a set of dialogs. A single loadingDialog field is shared by every step, and
 * callbacks that end or restart a step dismiss it first. Row actions in PrinterListAdapter come
 * back through the connect, disconnect and select listeners. Subclasses override onDeviceSelected
 * and the widget hooks to change what a chosen device does.
 */
package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BluetoothDeviceView;
import com.melvaren.app.presenter.IBluetoothPrinterPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageActivity extends BaseActivity implements BluetoothDeviceView, PrinterListAdapter.OnDisconnectListener
        , PrinterListAdapter.OnConnectListener, PrinterListAdapter.OnDeviceSelectedListener {

    /**
     * Shared by the search, connect and pairing steps; the callbacks that end a step dismiss
     * whatever it currently holds.
     */
    private Dialog loadingDialog;
    /**
     * This dialog and disconnectDialog are built lazily on first use and then reused.
     */
    private AlertDialog connectFailedDialog;
    private AlertDialog disconnectDialog;
    private TextView disconnectTitleTv;
    private TextView disconnectConfirmTv;

    private ListView deviceListView;
    private PrinterListAdapter deviceAdapter;// 设备列表适配器

    private IBluetoothPrinterPresenter bluetoothPresenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate. addPresenter below stores the Bluetooth
        // one, and the init call at the end of this method uses that field.
        PresenterBinder.createPresenters(this, IBluetoothPrinterPresenter.class);
        super.onCreate(savedInstanceState);
        // The layout must be set before findWidget because findViewById searches it. Subclass
        // overrides of findWidget, initWidget and setListener also run from these calls.
        setContentView(R.layout.activity_device_manage);
        findWidget();
        initWidget();
        setListener();

        // 数据加载
        bluetoothPresenter.init();
    }

    /**
     * The settings item is inflated only when the device_manager_setting_func boolean resource is
     * true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isShowSetting =
                getResources().getBoolean(R.bool.device_manager_setting_func);
        if (isShowSetting) {
            getMenuInflater().inflate(R.menu.menu_device_setting, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.dismissDialog(connectFailedDialog);
        DialogUtils.dismissDialog(disconnectDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_device_item_setting) {
            PersonalSettingActivity.open(mContext);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 100, the code showScanStop passes to enableBluetooth, is forwarded to the
     * presenter; results with other codes are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 为开启蓝牙的请求码
        if (requestCode == 100) {
            bluetoothPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getPageId() {
        return "蓝牙设备管理";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        deviceListView = (ListView) findViewById(R.id.devices_manage_lv);

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        Resources resources = mContext.getResources();
        String title = resources.getString(R.string.settings_devices);
        mTitleTv.setText(title);
    }

    /**
     * Called for presenters created through PresenterBinder; the instanceof check keeps only the
     * Bluetooth printer presenter.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        if (presenter instanceof IBluetoothPrinterPresenter) {
            this.bluetoothPresenter = (IBluetoothPrinterPresenter) presenter;
        }
    }

    /**
     * The loading dialog opened here stays up until a later presenter callback, such as
     * showScanning or showNoDevices, dismisses it.
     */
    @Override
    public void startSearch() {
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在进行搜索");
        bluetoothPresenter.searchBluetoothDevices();
    }

    /**
     * Connected devices form one section, and paired devices followed by found devices form the
     * other, in that order. The first call creates the adapter and registers this activity as its
     * disconnect, connect and select listener. Later calls put the new lists into the same adapter
     * and refresh it.
     */
    @Override
    public void showDeviceLists(List<BluetoothDevice> connectedDevices, List<BluetoothDevice> pairedDevices,
                                List<BluetoothDevice> foundDevices) {
        List<BluetoothDevice> otherDevices = new ArrayList<>();
        otherDevices.addAll(pairedDevices);
        otherDevices.addAll(foundDevices);
        if (deviceAdapter == null) {
            deviceAdapter = new PrinterListAdapter(mContext);
            deviceAdapter.setConnectedDevices(connectedDevices);
            deviceAdapter.setOtherDevices(otherDevices);
            deviceAdapter.setOnDisconnectListener(this);
            deviceAdapter.setOnConnectListener(this);
            deviceAdapter.setOnDeviceSelectedListener(this);
            deviceListView.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.setConnectedDevices(connectedDevices);
            deviceAdapter.setOtherDevices(otherDevices);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This method and showScanStart each end the current loading dialog and then only show a fixed
     * toast.
     */
    @Override
    public void showNoDevices() {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(mContext, "蓝牙打开失败");
    }

    @Override
    public void showScanStart() {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(mContext, "当前手机不支持蓝牙功能");
    }

    /**
     * Asks for Bluetooth to be enabled with request code 100, and the result comes back through
     * onActivityResult.
     */
    @Override
    public void showScanStop() {
        ToastUtils.showToast(mContext, "正在启用蓝牙");
        bluetoothPresenter.enableBluetooth(100);
    }

    /**
     * Dismisses the loading dialog and redraws the list from the adapter's current data.
     */
    @Override
    public void showDeviceConnected(BluetoothDevice device) {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(mContext, "配对失败");
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is built once and cannot be cancelled; only its confirm text closes it, after the
     * list is refreshed.
     */
    @Override
    public void showDevicePaired(BluetoothDevice device) {
        DialogUtils.dismissDialog(loadingDialog);
        if (connectFailedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View contentView = View.inflate(mContext, R.layout.dialog_device_failed_connect, null);
            TextView confirmTv = (TextView) contentView.findViewById(R.id.dialog_device_failed_connect_tv);
            builder.setView(contentView);
            builder.setCancelable(false);
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deviceAdapter.notifyDataSetChanged();
                    connectFailedDialog.dismiss();
                }
            });

            this.connectFailedDialog = builder.create();
        }
        connectFailedDialog.show();
    }


    /**
     * BlueToothPrinterActivity calls this through super before it decides whether to open printer
     * settings.
     */
    @Override
    public void showDeviceConnecting(BluetoothDevice device) {
        // 隐藏对话框
        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * The old dialog is dismissed before the field is replaced, so it does not stay on screen
     * untracked.
     */
    @Override
    public void showDeviceDisconnected(BluetoothDevice device) {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在配对");
    }

    @Override
    public void showScanning() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * Adapter callback for a row's disconnect action; the device is disconnected only after the
     * user confirms in the dialog.
     */
    @Override
    public void disconnectDevice(BluetoothDevice device) {
        showDisconnectDialog(device);
    }

    /**
     * Opens a loading dialog and then asks the presenter to connect; a later presenter callback
     * dismisses the dialog.
     */
    @Override
    public void connectDevice(BluetoothDevice device) {
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在连接中");
        bluetoothPresenter.connect(device);
    }

    /**
     * The dialog and its views are created only once. The title and the confirm listener are set
     * on every call because the listener captures this call's device; set only at creation, it
     * would always disconnect the first device. A device with an empty name shows its address in
     * the title, and if both are empty the title keeps its previous text.
     */
    private void showDisconnectDialog(final BluetoothDevice device){
        if(disconnectDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View contentView =
                    View.inflate(mContext,
                            R.layout.dialog_device_disconnect,
                            null);
            disconnectTitleTv =
                    (TextView)contentView.findViewById(R.id.dialog_disconnect_title_tv);
            TextView cancelTv =
                    (TextView)contentView.findViewById(R.id.dialog_disconnect_cancel_tv);
            disconnectConfirmTv =
                    (TextView)contentView.findViewById(R.id.dialog_disconnect_confirm_tv);

            builder.setView(contentView);
            builder.setCancelable(false);
            disconnectDialog = builder.create();

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disconnectDialog.dismiss();
                }
            });
        }

        String name = device.getName();
        if(TextUtils.isEmpty(name)){
            name = device.getAddress();
        }

        if(!TextUtils.isEmpty(name)){
            String title = "是否断开与" + name + "的连接";
            disconnectTitleTv.setText(title);
        }

        disconnectConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnectDialog.dismiss();
                bluetoothPresenter.disconnect(device);
            }
        });

        disconnectDialog.show();
    }

    /**
     * Does nothing here; BlueToothPrinterActivity overrides it to open printer settings.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device) {
    }

}
