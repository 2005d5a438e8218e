package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;

/**
 * 店员管理(设置页入口), 即成员管理页面
 */
public class ClerkManageActivity extends MemberManageActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ClerkManageActivity.class);
        context.startActivity(intent);
    }
}
