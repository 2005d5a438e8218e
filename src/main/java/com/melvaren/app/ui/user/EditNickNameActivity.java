package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.common.strings.ToastUtils;

/**
 * 修改昵称, 返回 extra.editNickName
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {

    private static final int MAX_LENGTH = 16;

    private EditText nickNameEt;

    public static void start(Activity activity, int requestCode, String nickName) {
        Intent intent = new Intent(activity, EditNickNameActivity.class);
        intent.putExtra("extra.nickName", nickName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick_name);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        nickNameEt = (EditText) findViewById(R.id.edit_nick_name_et);
        findViewById(R.id.edit_nick_name_save_btn).setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("修改昵称");
        String nickName = getIntent().getStringExtra("extra.nickName");
        if (!TextUtils.isEmpty(nickName)) {
            nickNameEt.setText(nickName);
            nickNameEt.setSelection(nickName.length());
        }
    }

    @Override
    public void onClick(View v) {
        String nickName = nickNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show(mContext, "昵称不能为空");
            return;
        }
        if (nickName.length() > MAX_LENGTH) {
            ToastUtils.show(mContext, "昵称不能超过" + MAX_LENGTH + "个字");
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra.editNickName", nickName);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getPageId() {
        return "修改昵称";
    }
}
