/*
 * Edits printing preferences kept in AppPreferences. Two check boxes write their flags back as
 * soon as they change. Three rows share one WheelSelectView: the row that opens the wheel records
 * itself in pickerMode, and onCompleteClicked reads that mode to decide which preference the
 * chosen entry updates.
 */
package com.melvaren.app.ui.printer;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.widget.WheelSelectView;

public class PrintPersonalSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, WheelSelectView.OnCompleteClickedListener {

    // 0:打印重复数 1:二次打印ui 2:打印数据类型
    private int pickerMode;

    //打印默认单据
    private CheckBox defaultManifestCb;
    private LinearLayout countRepeatLy;
    private TextView countRepeatTv;

    //同时打印
    private LinearLayout printWithTypeLy;
    private TextView printWithTypeTv;

    //盘点详单打印
    private CheckBox manifestDetailPrintCb;

    //打印设置
    private LinearLayout typePrintLy;
    private TextView typePrintTv;

    //选择器
    private WheelSelectView selectWsv;

    /**
     * Both arrays are loaded in initWidget; deviceTypes backs both the second-print picker and the
     * data-type picker.
     */
    private String[] repeatCounts;
    private String[] deviceTypes;

    /**
     * Maps a stored count of 1, 2 or 3 to its label; any other value, such as 4, leaves the text
     * unchanged.
     */
    private void updateRepeatCountText() {
        int printCount = AppPreferences.getPrintCount();
        if (printCount == 1) {
            countRepeatTv.setText("一联");
        } else if (printCount == 2) {
            countRepeatTv.setText("两联");
        } else if (printCount == 3) {
            countRepeatTv.setText("三联");
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PrintPersonalSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCompleteClicked(int position, String selectString) {
        if (pickerMode == 0) {
            // Wheel positions start at 0, so the first entry stores a count of 1 and the third a
            // count of 3; the label is then redrawn from the stored value.
            AppPreferences.setPrintCount(position + 1);
            updateRepeatCountText();
        } else if (1 == pickerMode) {

        } else if (2 == pickerMode) {
            // The chosen text itself is stored, and onClick matches it back to a wheel position by
            // name the next time the row opens.
            AppPreferences.setPrintPagerType(selectString);
            typePrintTv.setText(selectString);
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        //默认打印ui
        defaultManifestCb = (CheckBox) findViewById(R.id.print_default_manifest_cb);
        countRepeatLy = (LinearLayout) findViewById(R.id.count_repeat_ly);
        countRepeatTv = (TextView) findViewById(R.id.count_repeat_tv);

        //同时打印ui
        printWithTypeLy = (LinearLayout) findViewById(R.id.print_with_type_ly);
        printWithTypeTv = (TextView) findViewById(R.id.print_with_type_tv);

        //盘点详单打印ui
        manifestDetailPrintCb = (CheckBox) findViewById(R.id.manifest_detail_print_cb);

        //打印设置ui
        typePrintLy = (LinearLayout) findViewById(R.id.type_print_ly);
        typePrintTv = (TextView) findViewById(R.id.type_print_tv);

        //选择器
        selectWsv = (WheelSelectView) findViewById(R.id.select_wsv);
    }

    @Override
    protected String getPageId() {
        return "个性化设置";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("个性化设置");

        repeatCounts = getResources().getStringArray(R.array.repeatCountPrint);
        deviceTypes = getResources().getStringArray(R.array.deviceTypePrinter);

        //默认打印ui
        defaultManifestCb.setChecked(AppPreferences.isKeyShipmentCanPrint());
        updateRepeatCountText();

        //同时打印
        String sPrinterType = AppPreferences.getSecondPrintPageType();
        printWithTypeTv.setText(sPrinterType);

        //盘点详单
        manifestDetailPrintCb.setChecked(AppPreferences.isKeyManifestDetailCanPrint());

        //打印设置类型
        String typePrint = AppPreferences.getPrintPagerType();
        typePrintTv.setText(typePrint);


        // With the row hidden, the user cannot open the data-type picker from this screen.
        typePrintLy.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both check boxes share this activity as listener, so the view id picks which flag to
        // write.
        int id = buttonView.getId();
        if (id == R.id.manifest_detail_print_cb) {
            AppPreferences.setKeyManifestDetailCanPrint(isChecked);
        } else if (id == R.id.print_default_manifest_cb) {
            AppPreferences.setKeyShipmentCanPrint(isChecked);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.count_repeat_ly) {
            pickerMode = 0;
            selectWsv.setData("打印份数", repeatCounts);

            int count = AppPreferences.getPrintCount();
            // Preselects only when the count falls inside repeatCounts; for example, a count of 2
            // selects index 1, while a count of 0 or one past the array length skips preselection.
            if ((count - 1) >= 0 && (count - 1) < repeatCounts.length) {
                selectWsv.setCurrentItem(count - 1);
            }
            selectWsv.show();

        } else if (id == R.id.print_with_type_ly) {
            // 二次打印
            pickerMode = 1;
            selectWsv.setData("同时打印", deviceTypes);

            String sPrint2ndType = AppPreferences.getSecondPrintPageType();

        } else if (id == R.id.type_print_ly) {
            pickerMode = 2;
            selectWsv.setData("打印数据类型", deviceTypes);

            String tPrint = AppPreferences.getPrintPagerType();
            // Stored names are matched case-insensitively to fixed indexes 0 to 4, so deviceTypes
            // must list these names in this order; an unmatched name skips preselection.
            if ("小票".equalsIgnoreCase(tPrint)) {
                selectWsv.setCurrentItem(0);
            } else if ("标签".equalsIgnoreCase(tPrint)) {
                selectWsv.setCurrentItem(1);
            } else if ("出入库销货单".equalsIgnoreCase(tPrint)) {
                selectWsv.setCurrentItem(2);
            } else if ("条码".equalsIgnoreCase(tPrint)) {
                selectWsv.setCurrentItem(3);
            } else if ("快递面单".equalsIgnoreCase(tPrint)) {
                selectWsv.setCurrentItem(4);
            }

            selectWsv.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_setting);
        // initWidget runs before setListener so that loading saved values into the check boxes
        // does not fire the listeners that write preferences.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
        defaultManifestCb.setOnCheckedChangeListener(this);
        manifestDetailPrintCb.setOnCheckedChangeListener(this);
        countRepeatLy.setOnClickListener(this);
        printWithTypeLy.setOnClickListener(this);
        typePrintLy.setOnClickListener(this);
        selectWsv.setOnCompleteClickedListener(this);
    }
}
