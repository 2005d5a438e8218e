/*
 * Shows and edits one printer's settings (model, name, paper size, print templates and product
 * categories) and saves or activates it through the printer presenters. onCreate reads the
 * PrinterInfo and an optional QR code from the intent and loads templates and categories, then
 * findWidget, initWidget and setListener fill the views. showPrinterInfo and refreshCategories
 * copy the printer's values into the labels and into templateIds, categoryUuids and
 * paperSizeIndex; the pickers update those fields, and savePrinter writes them back. The save menu
 * item's title decides whether it saves or activates. After a successful activation, a delayed and
 * counted auto-save runs through the shared handler.
 */
package com.melvaren.app.ui.devices;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.TemplateBean;
import com.melvaren.app.callback.printer.CloudPrinterCallback;
import com.melvaren.app.callback.printer.PrinterCallback;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.presenter.printer.ICloudPrinterPresenter;
import com.melvaren.app.presenter.printer.IPrinterPresenter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.ui.res.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.WifiHelper;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：添加和管理打印机
 */
public class PrinterSettingActivity extends BaseActivity implements View.OnClickListener, PrinterCallback, CloudPrinterCallback {

    /**
     * Labels for the paper-size wheel, indexed by paperSizeIndex (0, 1 or 2).
     */
    private static final String[] paperSizeNames = {"", "", ""};
    private LinearLayout modelLayout;
    private TextView modelText;
    private TextView nameText;
    private LinearLayout sizeLayout;
    private TextView sizeText;
    private LinearLayout businessLayout;
    private TextView businessText;
    private LinearLayout typeLayout;
    private TextView typeText;
    /**
     * Printer being edited; it comes from the intent in onCreate and is updated in place by the
     * callbacks and by savePrinter.
     */
    private PrinterInfo printerInfo;
    private WheelSelectView wheelSelectView;

    protected IPrinterPresenter printerPresenter;
    protected ICloudPrinterPresenter cloudPrinterPresenter;

    /**
     * Chooser positions are mapped back through this list, so its order must match templateNames.
     */
    private List<TemplateBean> templates;// 可用打印模板类型
    /**
     * Names in the same order as templates, so a position picked in the chooser indexes both
     * arrays.
     */
    private String[] templateNames;

    private List<Category> categories;
    /**
     * Built when categories load; while it is still null, the chooser receives no values and
     * returns RESULT_CANCELED.
     */
    private String[] categoryNames;

    private LinearLayout wifiLayout;
    private LinearLayout wifiNameLayout;
    private EditText wifiNameEdit;
    private EditText wifiPasswordEdit;

    private Dialog progressDialog;

    /**
     * Current selections, written into printerInfo by savePrinter; they stay empty until
     * showPrinterInfo or a chooser result fills them.
     */
    private int[] templateIds = new int[0];
    private String[] categoryUuids = new String[0];
    /**
     * Wheel position 0..2; savePrinter stores it as paperSize index + 1.
     */
    private int paperSizeIndex = 0;
    /**
     * True once refreshCategories has run with both categories and printerInfo present, so a later
     * onCategoriesLoaded does not redo it.
     */
    private boolean categoriesBound = false;

    /**
     * Wi-Fi name the phone was on when the screen opened, with quotes stripped; it is passed to
     * WifiHelper after a successful activation.
     */
    private String currentSsid;
    /**
     * Runs the delayed steps after activation; onDestroy clears it so none fire once the screen is
     * gone.
     */
    private Handler handler = new Handler();
    /**
     * Auto-save attempts left; each scheduleAutoSave call uses one, so at most three are
     * scheduled.
     */
    private int countdown = 3;

    {
        currentSsid = null;
    }

    /**
     * 加载打印模板类型
     */
    private void loadTemplates() {
        // Falls back to five built-in entries when the stored list is empty; their order (ids 3,
        // 0, 1, 2, 4) is the order the chooser lists them in.
        templates = AppPreferences.getPrinterTemplateTypes();
        if (templates.size() == 0) {
            TemplateBean t3 = new TemplateBean();
            t3.id = 3;
            t3.name = "";
            templates.add(t3);

            TemplateBean template = new TemplateBean();
            template.id = 0;
            template.name = "";
            templates.add(template);

            TemplateBean t1 = new TemplateBean();
            t1.id = 1;
            t1.name = "";
            templates.add(t1);

            TemplateBean t2 = new TemplateBean();
            t2.id = 2;
            t2.name = "";
            templates.add(t2);

            TemplateBean t4 = new TemplateBean();
            t4.id = 4;
            t4.name = "";
            templates.add(t4);
        }
    }

    /**
     * 启动
     */
    public static void startFromDevice(Context context, BluetoothDevice device) {

        // Builds a Bluetooth PrinterInfo from the device's name and MAC; onCreate reads it back
        // from the same extra key.
        Intent i = new Intent(context, PrinterSettingActivity.class);
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.model = device.getName();
        printerInfo.mac = device.getAddress();
        printerInfo.printerType = PrinterInfo.TYPE_BLUETOOTH;
        i.putExtra("extra.settingPrinterInfo", printerInfo);
        context.startActivity(i);
    }

    /**
     * <p>以打印机信息启动
     */
    public static void startWithPrinter(Context context, PrinterInfo printerInfo) {
        // Without a QR code extra, onCreate uses this info as given and closes with a warning if
        // it is null.
        Intent i = new Intent(context, PrinterSettingActivity.class);
        i.putExtra("extra.settingPrinterInfo", printerInfo);
        context.startActivity(i);
    }

    /**
     * 根据二维码启动云打印添加。
     *
     * @param context     上下文
     * @param printerInfo 打印机信息。
     */
    public static void startWithQrCode(Context context, String qrCode, PrinterInfo printerInfo) {
        // With a QR code present, onCreate requests the activation info for it and creates a cloud
        // PrinterInfo when none is passed.
        Intent intent = new Intent(context, PrinterSettingActivity.class);
        intent.putExtra("extra.qrCode", qrCode);
        intent.putExtra("extra.settingPrinterInfo", printerInfo);
        context.startActivity(intent);
    }

    /**
     * 展示打印机信息
     */
    private void showPrinterInfo() {
        // Does nothing while printerInfo is null; otherwise it fills every label and seeds the
        // selection fields.
        if (printerInfo != null) {

            // Network printers have their model row hidden; other types show the model.
            if (printerInfo.printerType == PrinterInfo.TYPE_NETWORK) {
                modelLayout.setVisibility(View.GONE);
            } else {
                modelText.setText(printerInfo.model);
                modelLayout.setVisibility(View.VISIBLE);
            }

            nameText.setText(printerInfo.name);

            // Maps the stored paper size to a wheel index: PAPER_SIZE_58 gives 0, PAPER_SIZE_40_30
            // gives 2, and anything else gives 1.
            if (printerInfo.paperSize == PrinterInfo.PAPER_SIZE_58) {
                paperSizeIndex = 0;
            } else if (printerInfo.paperSize == PrinterInfo.PAPER_SIZE_40_30) {
                paperSizeIndex = 2;
            } else {
                paperSizeIndex = 1;
            }
            sizeText.setText(paperSizeNames[paperSizeIndex]);

            // Joins the names of the printer's template ids in the printer's order, skipping ids
            // not found in templates; for ids {1, 3} named "A" and "B", the label reads "A,B" once
            // the trailing comma is removed.
            StringBuilder stringBuilder = new StringBuilder();
            int[] printerTemplates = printerInfo.templates;
            for (int pTid : printerTemplates) {
                for (int i = 0; i < templates.size(); i++) {
                    TemplateBean tb = templates.get(i);
                    if (tb.id == pTid) {
                        stringBuilder.append(tb.name);
                        stringBuilder.append(",");
                        break;
                    }
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                businessText.setText(stringBuilder);
            } else {
                businessText.setText("");
            }
            // Keeps the printer's ids as the current selection, so saving without opening the
            // chooser leaves them unchanged.
            templateIds = printerInfo.templates;

            // Categories may not have loaded yet; in that case refreshCategories only clears
            // categoriesBound.
            refreshCategories();
        }
    }

    /**
     * 显示正在保存提示
     */
    private void showProgress(String message) {
        // Closes any open dialog first, so progressDialog tracks a single loading dialog.
        DialogUtils.dismissDialog(progressDialog);
        progressDialog = LoadingDialogs.createDialog(mContext, message);
    }

    /**
     * 展示商品分类。
     */
    private void refreshCategories() {
        // Needs both lists; if either is missing, the flag stays false so that onCategoriesLoaded
        // retries.
        if (categories != null && printerInfo != null) {

            categoriesBound = true;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.delete(0, stringBuilder.length());
            // Same join as the template label: category names in the printer's uuid order, unknown
            // uuids skipped, and the trailing comma dropped.
            for (String uuid : printerInfo.categoryUUIDs) {
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    if (category.uuid.equals(uuid)) {
                        stringBuilder.append(category.name);
                        stringBuilder.append(",");
                        break;
                    }
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                typeText.setText(stringBuilder);
            } else {
                typeText.setText("");
            }
            // Seeds the category selection from the printer, for the same reason as templateIds.
            categoryUuids = printerInfo.categoryUUIDs;
        } else {
            categoriesBound = false;
        }
    }

    /**
     * <p>激活打印机。
     *
     * @param mac mac地址
     */
    private void activatePrinter(String mac) {

        // Reads the Wi-Fi name and password to send; an empty name stops with a warning, while an
        // empty password only warns and continues.
        DialogUtils.dismissDialog(progressDialog);
        String ssid = wifiNameEdit.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showWarning(mContext, "");
        } else {
            String password = wifiPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showWarning(mContext, "注意 WIFI 密码为空");
            }
            if (printerInfo.status == PrinterInfo.STATUS_CONNECTED) {
                progressDialog = LoadingDialogs.createDialog(mContext, "");
            } else {
                progressDialog = LoadingDialogs.createDialog(mContext, "");
            }
            // Starts activation with the given MAC and the entered credentials; onActivateResult
            // and onActivateError both dismiss the dialog opened above.
            cloudPrinterPresenter.activeCloudPrinter(mac, ssid, password);
        }
    }

    /**
     * <p>保存打印机设置。
     */
    private void savePrinter() {
        // Copies the edited fields into printerInfo; an empty name falls back to the model.
        printerInfo.model = modelText.getText().toString();
        if (nameText.getText().toString().isEmpty()) {
            printerInfo.name = printerInfo.model;
        } else {
            printerInfo.name = nameText.getText().toString();
        }
        // Wheel index to paper size: index 0 stores 1, and index 2 stores 3.
        printerInfo.paperSize = paperSizeIndex + 1;
        printerInfo.templates = templateIds;
        printerInfo.categoryUUIDs = categoryUuids;

        // Reopens the saving dialog only when a dialog object exists but is not showing; when
        // there is no dialog at all, none is opened.
        if (progressDialog != null && !progressDialog.isShowing()) {
            showProgress("正在保存设置");
        }
        printerPresenter.savePrinter(printerInfo);
        // For a network printer that PrinterManager does not yet know, a Wi-Fi connection to its
        // ip and port is also opened after the save is requested.
        if (printerInfo.printerType == PrinterInfo.TYPE_NETWORK && PrinterManager.getInstance().findDeviceByAddress(mContext, printerInfo.mac) == null) {
            PrinterConnection.createWifi(mContext, printerInfo.mac, printerInfo.name, printerInfo.ip, printerInfo.port).connectPrinter();
        }
    }

    /**
     * 更新菜单的按钮文本
     */
    private void updateSaveButton(String titleText) {
        // Any title other than the empty string shows the Wi-Fi section, and the empty string
        // hides it.
        if ("".equals(titleText)) {
            wifiLayout.setVisibility(View.GONE);
        } else {
            wifiLayout.setVisibility(View.VISIBLE);
        }
        // The toolbar or its save item may not exist before the menu is inflated; in that case the
        // title is left unset.
        if (null != mToolbar) {
            MenuItem menu = mToolbar.getMenu().findItem(R.id.menu_item_save);
            if (menu != null) {
                menu.setTitle(titleText);
            }
        }
    }

    /**
     * Position i here is template i, which onActivityResult relies on when mapping chooser
     * results.
     */
    private String[] buildTemplateNames() {
        String[] names = new String[templates.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = templates.get(i).name;
        }
        return names;
    }

    /**
     * Position i here is category i, matching the uuid lookup in onActivityResult.
     */
    private String[] buildCategoryNames() {
        String[] names = new String[categories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).name;
        }
        return names;
    }

    /**
     * 使用定时器保存
     */
    private void scheduleAutoSave() {
        // Each call uses one of three attempts and opens a dialog whose message ends with the
        // attempt number: 1, then 2, then 3. Any pending delayed save is cancelled before a new
        // one is posted, so only the latest runs, 3 seconds later. Once countdown reaches 0,
        // nothing is scheduled.
        if (countdown > 0) {
            countdown--;
            String message = "" + (3 - countdown);
            progressDialog = LoadingDialogs.createDialog(mContext, message);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    savePrinter();
                }
            }, 3000L);
        }
    }

    @Override
    public void onBindResult(@Nullable PrinterInfo printerInfo, String message) {
        DialogUtils.dismissDialog(progressDialog);
        // A null printerInfo means binding failed: the message is shown and the screen closes.
        if (printerInfo == null) {
            ToastUtils.showToast(mContext, message);
            finish();
        } else {
            // Merges the bound printer's model, MAC, bind id, ip and port into the edited printer;
            // the name is taken only when the user has not entered one.
            this.printerInfo.model = printerInfo.model;
            if (TextUtils.isEmpty(this.printerInfo.name)) {
                this.printerInfo.name = printerInfo.name;
            }
            this.printerInfo.mac = printerInfo.mac;
            this.printerInfo.bindID = printerInfo.bindID;
            this.printerInfo.ip = printerInfo.ip;
            this.printerInfo.port = printerInfo.port;
            // Redraws with the merged values, then retitles the save item, which also sets the
            // Wi-Fi section's visibility.
            showPrinterInfo();
            if (this.printerInfo.status == PrinterInfo.STATUS_ACTIVED) {
                updateSaveButton("");
            } else {
                updateSaveButton("");
            }
        }
    }

    @Override
    public void onActivateError(String message) {
        DialogUtils.dismissDialog(progressDialog);

        // A null or empty message goes straight to the printer manager screen.
        if (TextUtils.isEmpty(message) || TextUtils.equals(message, "")) {
            PrinterManagerActivity.start(mContext);
            return;
        }
        // Cloud printers retry by auto-saving while attempts remain; otherwise, or once all three
        // attempts are used, the message is shown as a warning.
        if (PrinterInfo.TYPE_CLOUD == printerInfo.printerType && countdown > 0) {
            scheduleAutoSave();
        } else {
            ToastUtils.showWarning(mContext, message);
        }
    }

    @Override
    public void onActivateResult(String printerId, String message) {
        DialogUtils.dismissDialog(progressDialog);
        // An empty message means success; the printer is marked active before the delayed steps
        // run.
        if (TextUtils.isEmpty(message)) {

            printerInfo.status = PrinterInfo.STATUS_ACTIVED;
            if (PrinterInfo.TYPE_CLOUD == printerInfo.printerType) {
                updateSaveButton("");
            } else {
                updateSaveButton("");
            }

            ToastUtils.showToast(mContext, "");
            // With no SSID captured at startup, setWifiFlag(false) is called and the auto-save
            // starts 2 seconds later. Otherwise the startup SSID is passed to WifiHelper at once,
            // then again with a 5-second timeout after 1 second, followed by the auto-save.
            if (TextUtils.isEmpty(currentSsid)) {
                progressDialog = LoadingDialogs.createDialog(mContext, "");
                WifiHelper.setWifiFlag(mContext, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(progressDialog);
                        scheduleAutoSave();
                    }
                }, 2000L);
            } else {
                progressDialog = LoadingDialogs.createDialog(mContext, "");
                WifiHelper.setWifiSsid(mContext, currentSsid);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WifiHelper.setWifiSsidWithTimeout(mContext, currentSsid, 5000L);
                        DialogUtils.dismissDialog(progressDialog);
                        scheduleAutoSave();
                    }
                }, 1000L);
            }
        } else {
            // Any other message is shown, and nothing else happens.
            ToastUtils.showToast(mContext, message);
        }
    }

    @Override
    public void onConfirmPrompt(final String mac, String printerName, String printerId) {
        // Asks for confirmation showing the printer's name and id; only the positive button
        // activates, using the mac passed in.
        DialogUtils.dismissDialog(progressDialog);
        String message = String.format("", printerName, printerId);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activatePrinter(mac);
            }
        };
        DialogUtils.showConfirmDialog(mContext, "", message, "", "", listener, null);
    }

    @Override
    public void onCategoriesLoaded(List<Category> categories) {
        // Names are rebuilt on every load so that category chooser positions match this list.
        this.categories = categories;
        categoryNames = buildCategoryNames();
        // Fills the category label only if showPrinterInfo ran before the categories were
        // available.
        if (!categoriesBound) {
            refreshCategories();
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        modelLayout = (LinearLayout) findViewById(R.id.setting_printer_model_ll);
        modelText = (TextView) findViewById(R.id.setting_printer_model_tv);
        nameText = (TextView) findViewById(R.id.setting_printer_name_tv);
        sizeLayout = (LinearLayout) findViewById(R.id.setting_printer_size_ll);
        sizeText = (TextView) findViewById(R.id.setting_printer_size_tv);
        businessLayout = (LinearLayout) findViewById(R.id.setting_printer_business_ll);
        businessText = (TextView) findViewById(R.id.setting_printer_business_tv);
        typeLayout = (LinearLayout) findViewById(R.id.setting_printer_type_ll);
        typeText = (TextView) findViewById(R.id.setting_printer_type_tv);

        wifiLayout = (LinearLayout) findViewById(R.id.setting_printer_wifi_ll);
        wifiNameLayout = (LinearLayout) findViewById(R.id.setting_printer_wifi_name_ll);
        wifiNameEdit = (EditText) findViewById(R.id.setting_printer_wifi_name_et);
        wifiPasswordEdit = (EditText) findViewById(R.id.setting_printer_wifi_pwd_et);

        wheelSelectView = (WheelSelectView) findViewById(R.id.setting_printer_wsv);
    }

    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("");
        // The wheel lists paperSizeNames, so its positions are the paperSizeIndex values.
        wheelSelectView.setItems("", paperSizeNames);


        // Records the current Wi-Fi name, without the quotes Android wraps around SSIDs, as the
        // default network and as currentSsid for the post-activation step.
        WifiInfo wifiInfo = WifiHelper.getWifiInfo(mContext);
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID().replace("\"", "");
            currentSsid = ssid;
            wifiNameEdit.setText(currentSsid);
        }


        // Runs after templates are loaded and the views are found, since the labels need both.
        showPrinterInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 is the Wi-Fi list: a non-empty returned SSID replaces the typed network name.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String ssid = data.getStringExtra("extra.wifi");
                if (StringUtils.isNotEmpty(ssid)) {
                    wifiNameEdit.setText(ssid);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {

                // Positions index templates, which has the same order as templateNames; for
                // positions [0, 2], templateIds becomes {templates[0].id, templates[2].id} and the
                // label reads names[0] + "," + names[2].
                ArrayList<Integer> selectedPositions = data.getIntegerArrayListExtra("returnValues");

                templateIds = new int[selectedPositions.size()];
                for (int i = 0; i < templateIds.length; i++) {
                    int pos = selectedPositions.get(i);
                    templateIds[i] = templates.get(pos).id;
                }
                // The chooser returns an empty list both when nothing is picked and when every
                // item is picked, so both cases end with an empty templateIds and an empty label.
                if (selectedPositions.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int selected : selectedPositions) {
                        stringBuilder.append(templateNames[selected]);
                        stringBuilder.append(",");
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    businessText.setText(stringBuilder);
                } else {
                    businessText.setText("");
                }
            } else if (resultCode == RESULT_CANCELED) {
                // The chooser cancels when it was given no names; a back press returns
                // RESULT_FIRST_USER, which falls through here and changes nothing.
                ToastUtils.showWarning(mContext, "暂无可选类型");
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {

                // Same mapping for categories: positions index categories and categoryNames, and
                // the result becomes categoryUuids.
                ArrayList<Integer> selectedPositions = data.getIntegerArrayListExtra("returnValues");

                categoryUuids = new String[selectedPositions.size()];
                for (int i = 0; i < categoryUuids.length; i++) {
                    int pos = selectedPositions.get(i);
                    categoryUuids[i] = categories.get(pos).uuid;
                }
                if (selectedPositions.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int selected : selectedPositions) {
                        stringBuilder.append(categoryNames[selected]);
                        stringBuilder.append(",");
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    typeText.setText(stringBuilder);
                } else {
                    typeText.setText("");
                }
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtils.showWarning(mContext, "暂无可选类型");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open paper-size wheel and stays on the screen.
        if (wheelSelectView.isShown()) {
            wheelSelectView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row opens its picker; the request codes 0, 1 and 2 used here are the ones
        // onActivityResult branches on.
        if (id == R.id.setting_printer_size_ll) {
            wheelSelectView.show();
            // Puts the wheel on the current selection.
            wheelSelectView.setCurrentItem(paperSizeIndex);
        } else if (id == R.id.setting_printer_business_ll) {
            PrinterTypeChooseActivity.launchForResult(this, templateNames, "", 1);
        } else if (id == R.id.setting_printer_type_ll) {
            PrinterTypeChooseActivity.launchForResult(this, categoryNames, "", 2);
        } else if (id == R.id.setting_printer_wifi_name_ll) {
            WifiListActivity.start(this, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);
        Intent intent = getIntent();
        String qrCode = intent.getStringExtra("extra.qrCode");
        printerInfo = intent.getParcelableExtra("extra.settingPrinterInfo");
        // A QR code starts the activation flow even without printer info, creating a cloud
        // PrinterInfo if needed; without a code, a missing PrinterInfo closes the screen before
        // any view is set up.
        if (StringUtils.isNotEmpty(qrCode)) {
            if (printerInfo == null) {
                printerInfo = new PrinterInfo();
                printerInfo.printerType = PrinterInfo.TYPE_CLOUD;
            }
            progressDialog = LoadingDialogs.createDialog(mContext, "");
            cloudPrinterPresenter.requestCloudPrinterActiveInfo(qrCode);
        } else if (printerInfo == null) {
            ToastUtils.showWarning(mContext, "打印机信息有误");
            finish();
            return;
        }
        // Requests categories, which onCategoriesLoaded binds whenever they arrive; templates are
        // loaded here so templateNames exists before initWidget shows the printer.
        printerPresenter.loadCategories();
        loadTemplates();

        templateNames = buildTemplateNames();

        // Views must exist before initWidget fills them and before setListener attaches handlers.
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
    protected void onDestroy() {
        // Cancels any pending auto-save and Wi-Fi steps and closes the dialog, so nothing touches
        // the finished screen.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(progressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;

        // Handle item selection
        if (item.getItemId() == R.id.menu_item_save) {
            // The action follows the save item's current title, as set by updateSaveButton: bind
            // or save calls savePrinter, activate or update settings calls activatePrinter with
            // the printer's MAC, and any other title only warns.
            String title = item.getTitle().toString();
            switch (title) {
                case "绑定":
                case "保存":
                    savePrinter();
                    break;
                case "激活":
                case "更新设置":
                    activatePrinter(printerInfo.mac);
                    break;
                default:
                    ToastUtils.showWarning(mContext, "");
                    break;
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void setListener() {
        super.setListener();
        sizeLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        wifiNameLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        wheelSelectView.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(int which, String value) {
                // A completed wheel pick updates both the index that savePrinter uses and the
                // label.
                paperSizeIndex = which;
                sizeText.setText(value);
            }
        });
    }
}
