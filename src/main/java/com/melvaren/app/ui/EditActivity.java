/*
 * A single-field text editor started for a result. The start overloads put the initial value,
 * hint, an empty-allowed flag and a list of values to reject into the intent, and initWidget reads
 * them to fill the field or show a hint. Tapping the save text checks for empty input and
 * duplicates, then returns the typed text under extra.result along with the original value. The
 * back button falls back to the normal back behavior.
 */
package com.melvaren.app.ui;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.lib.common.strings.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    // 输入框
    private EditText editText;
    // 默认的输入值
    private String defaultValue;
    // 功能按钮
    private TextView functionTv;
    // 头部标题
    private TextView titleTv;
    // 返回按钮
    private View backButton;
    // 重复的值
    private List<String> duplicateValues;

    /**
     * By default an empty result is not allowed.
     */
    public static void start(Activity activity, int code, String defaultValue, String hintText) {
        start(activity, code, defaultValue, hintText, false);
    }

    public static void start(Activity activity, int code, String defaultValue, String hintText, boolean canBeEmpty) {
        // No values are rejected as duplicates.
        start(activity, code, defaultValue, hintText, canBeEmpty, null);
    }

    public static void start(Activity activity, int code, String defaultValue, String hintText, boolean canBeEmpty, ArrayList<String> duplicateValues) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("extra.defaultValue", defaultValue);
        intent.putExtra("extra.hintText", hintText);
        intent.putExtra("extra.resultCanBeEmpty", canBeEmpty);
        // A null list becomes a null extra, which isDuplicate treats as no list.
        intent.putStringArrayListExtra("extra.duplicateValues", duplicateValues);
        activity.startActivityForResult(intent, code);
    }

    /**
     * This variant sets no empty flag and no duplicate list, so the editor reads false and null
     * and requires non-empty input.
     */
    public static void start(Fragment fragment, int code, String defaultValue, String hintText) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("extra.defaultValue", defaultValue);
        intent.putExtra("extra.hintText", hintText);
        fragment.startActivityForResult(intent, code);
    }

    /**
     * 判断是否重名
     *
     * @param input 用户输入值
     * @return true 重名
     */
    private boolean isDuplicate(String input) {
        // The match is exact and case-sensitive, through List.contains. With the list [a, b],
        // input b is rejected and B is accepted.
        if (duplicateValues == null || duplicateValues.isEmpty()) {
            return false;
        }
        return duplicateValues.contains(input);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        backButton = findViewById(R.id.common_title_back_btn);
        titleTv = (TextView) findViewById(R.id.common_title_content_tv);
        functionTv = (TextView) findViewById(R.id.common_title_function_tv);
        editText = (EditText) findViewById(R.id.activity_edit_et);
    }

    @Override
    protected String getPageId() {
        return EditActivity.class.getSimpleName();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        defaultValue = getIntent().getStringExtra("extra.defaultValue");
        String hintText = getIntent().getStringExtra("extra.hintText");
        // The null hint is normalized so the isEmpty check below handles a single case.
        if (hintText == null) {
            hintText = "";
        }

        // The hint is shown only when there is no default value; it then reads the type_in string
        // followed by the hint text.
        if (TextUtils.isEmpty(defaultValue)) {
            editText.setText("");
            if (!TextUtils.isEmpty(hintText)) {
                editText.setHint(getString(R.string.type_in) + hintText);
            }
        } else {
            editText.setText(defaultValue);
        }

        this.duplicateValues = getIntent().getStringArrayListExtra("extra.duplicateValues");
        titleTv.setText("编辑");
        functionTv.setText("保存");
        functionTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_title_function_tv) {
            // The value is not trimmed, so a lone space passes the empty check and is returned as
            // typed.
            String inputValue = editText.getText().toString();
            boolean resultCanBeEmpty = getIntent().getBooleanExtra("extra.resultCanBeEmpty", false);
            if (!resultCanBeEmpty && TextUtils.isEmpty(inputValue)) {
                ToastUtils.showMessageRes(this, R.string.tip_empty_type_in);
                return;
            }
            if (isDuplicate(inputValue)) {
                ToastUtils.showMessageRes(this, R.string.tip_duplicate_type_in);
                return;
            }
            Intent intent = getIntent();
            // The result is written into the launching intent, so the caller also gets back the
            // hint and flags it sent; extra.defaultValue lets it tell which value was replaced.
            intent.putExtra("extra.result", inputValue);
            intent.putExtra("extra.defaultValue", defaultValue);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        mContext = this;
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        // One touch listener instance is shared by both buttons, while clicks go separately to
        // onClick.
        ButtonTouchListener buttonTouchListener = new ButtonTouchListener();
        functionTv.setOnClickListener(this);
        backButton.setOnClickListener(this);

        functionTv.setOnTouchListener(buttonTouchListener);
        backButton.setOnTouchListener(buttonTouchListener);
    }
}
