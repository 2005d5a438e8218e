/*
 * Form for adding a network printer by IP, port and name. Saving validates the IP and looks up the
 * printer's MAC off the main thread through NetworkCheckTask. It then opens PrinterSettingActivity
 * with a network PrinterInfo built from the form. The connect button prints a test page, either on
 * a connection PrinterManager already holds for the same address and port or on a connection this
 * screen owns and closes in onStop. The scan and next buttons drive scanPortPresenter, and the
 * address it finds comes back through showText into the IP field.
 */
package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.setting.InputTextView;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.presenter.settings.IScanPortPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.NetworkUtils;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.PrinterInfo;

public class NetPrinterActivity extends BaseActivity implements InputTextView {

    private EditText nameEt;
    private EditText ipEt;
    private EditText portEt;
    private TextView connectTv;
    private TextView scanTv;
    private TextView nextTv;

    protected IScanPortPresenter scanPortPresenter;

    // 加载
    private Dialog checkingDialog;

    // 连接管理
    private PrinterConnection printerConnection;

    public static void open(Context context) {
        Intent intent = new Intent(context, NetPrinterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_net);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_save) {
            checkNetwork();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(checkingDialog);
        super.onDestroy();
    }

    /**
     * If the IP fails PhoneValidator.isValidIp, this stops with a toast. Otherwise the checking
     * dialog stays up until NetworkCheckTask.onCheckFinished dismisses it.
     */
    public void checkNetwork() {
        String address = ipEt.getText().toString();
        // 验证ip地址
        if (!PhoneValidator.isValidIp(address)) {
            ToastUtils.showToast(mContext, "ip地址格式错误");
            return;
        }
        checkingDialog = LoadingDialogs.createDialog(mContext, "正在检测网络");
        new NetworkCheckTask(address).execute();
    }

    private void openPrinterSettings(String address, String mac) {
        if (mac == null) {
            mac = address;
        } else if (!PhoneValidator.isValidMac(mac)) {
            ToastUtils.showToast(mContext, mac);
            return;
        }

        PrinterInfo printer = new PrinterInfo();
        printer.mac = mac;
        printer.ip = address;
        String port = portEt.getText().toString();
        if (!TextUtils.isEmpty(port)) {
            printer.port = Integer.parseInt(port);
        }
        printer.name = nameEt.getText().toString();
        printer.printerType = PrinterInfo.TYPE_NETWORK;
        printer.paperSize = PrinterInfo.PAPER_SIZE_80;
        PrinterSettingActivity.startWithPrinter(mContext, printer);
    }

    @Override
    protected String getPageId() {
        return "设置打印机";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        nameEt = (EditText) findViewById(R.id.net_printer_name_et);
        ipEt = (EditText) findViewById(R.id.net_printer_ip_et);
        portEt = (EditText) findViewById(R.id.net_printer_port_et);
        connectTv = (TextView) findViewById(R.id.net_printer_connect_tv);
        scanTv = (TextView) findViewById(R.id.net_printer_scan_tv);
        nextTv = (TextView) findViewById(R.id.net_printer_next_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("新增网络打印机");
    }

    /**
     * Receives the address found by the scan presenter and writes it into the IP field.
     */
    @Override
    public void showText(String text) {
        ipEt.setText(text);
    }

    @Override
    protected void setListener() {
        super.setListener();

        // An empty port field is passed to scanPort as -1.
        scanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String port = portEt.getText().toString();
                scanPortPresenter.scanPort(TextUtils.isEmpty(port) ? -1 : Integer.parseInt(port));
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanPortPresenter.next();
            }
        });

        // An empty port is used as -1. If PrinterManager already has a connection for this address
        // and port, it prints directly, with no dialog or callback. Otherwise the screen's own
        // connection is reused when address and port match, or closed and replaced when either
        // differs. The callback is set again on each click and dismisses the dialog when the test
        // print finishes or fails.
        connectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = ipEt.getText().toString();
                String port = portEt.getText().toString();
                int p = -1;
                if (!TextUtils.isEmpty(port)) {
                    p = Integer.parseInt(port);
                }
                PrinterConnection connection = PrinterManager.getInstance().findDevice(address, p);
                if (connection == null) {
                    // 新的连接
                    if (printerConnection == null) {
                        printerConnection = PrinterConnection.createWifi(mContext, "test1024", "test1024", address, p);
                    } else {
                        if (!printerConnection.getPrinterAddress().equals(address) ||
                                printerConnection.getPrinterPort() != p) {
                            printerConnection.close();
                            printerConnection = PrinterConnection.createWifi(mContext, "test1024", "test1024", address, p);
                        }
                    }
                    printerConnection.setCallback(new PrinterCallback() {
                        @Override
                        public void showConnectionChange(PrinterDevice printer) {
                        }

                        @Override
                        public void showPrintFinished() {
                            ToastUtils.showToast(mContext, "测试成功");
                            DialogUtils.dismissDialog(checkingDialog);
                        }

                        @Override
                        public void showPrintFailed(String reason) {
                            ToastUtils.showToast(mContext, "测试失败");
                            DialogUtils.dismissDialog(checkingDialog);
                        }
                    });
                    checkingDialog = LoadingDialogs.createDialog(mContext, "正在测试");
                    printerConnection.printTest();
                } else {
                    connection.printTest();
                }
            }
        });
    }

    /**
     * Closes the connection this screen owns whenever the page stops; connections held by
     * PrinterManager are not touched.
     */
    @Override
    protected void onStop() {
        if (printerConnection != null) {
            printerConnection.close();
        }
        super.onStop();
    }

    // 网络检测线程
    private class NetworkCheckTask extends AsyncTask<Void, Void, String> {

        String ip;

        NetworkCheckTask(String ip) {
            this.ip = ip;
        }

        /**
         * Runs off the main thread, so the MAC lookup for the IP does not block the UI.
         */
        @Override
        protected String doInBackground(Void... voids) {
            return NetworkUtils.getMacAddress(ip);
        }

        /**
         * onPostExecute runs on the main thread, so the dialog and the next screen can be touched
         * here.
         */
        @Override
        protected void onPostExecute(String mac) {
            onCheckFinished(mac);
        }

        /**
         * Dismisses the checking dialog before openPrinterSettings, which either opens the next
         * page or stops with a toast.
         */
        protected void onCheckFinished(String mac) {
            DialogUtils.dismissDialog(checkingDialog);
            openPrinterSettings(ip, mac);
        }
    }

}
