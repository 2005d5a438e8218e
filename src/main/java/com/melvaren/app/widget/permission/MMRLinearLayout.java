package com.melvaren.app.widget.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.PermissionManager;

/**
 * 带权限检查的LinearLayout：设置了权限类型后，当前角色没有该权限时点击只提示，不执行点击事件。
 */
public class MMRLinearLayout extends LinearLayout {

    /** 权限类型，0 为不检查。 */
    private int permissionType;

    public MMRLinearLayout(Context context) {
        this(context, null);
    }

    public MMRLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckPermission(int permissionType) {
        this.permissionType = permissionType;
    }

    @Override
    public boolean performClick() {
        if (permissionType != 0 && !PermissionManager.hasPermission(permissionType)) {
            ToastUtils.show(getContext(), "您没有此项权限");
            return true;
        }
        return super.performClick();
    }
}
