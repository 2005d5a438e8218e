package com.melvaren.app.widget.shoppingcart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 选商品页底部的购物车按钮（数量角标由BadgeTextView盖在上面）。
 */
public class ShoppingCartView extends FrameLayout {

    /** 购物车页面接口（选库存商品页）。 */
    public interface CartListener {
    }

    /** 购物车页面接口（选商品页）。 */
    public interface OnCartActionListener {
    }

    public ShoppingCartView(Context context) {
        this(context, null);
    }

    public ShoppingCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
