/*
 * Shows one drawable full screen, taken from the integer "resource_id" extra and loaded with
 * Glide, and closes with a zoom-out animation when the close icon is tapped. onCreate sets the
 * fullscreen flag before setContentView, then runs findWidget, initWidget and setListener in that
 * order, because initWidget and setListener use the views that findWidget looks up.
 */
package com.melvaren.app.ui.printer;

import com.melvaren.app.R;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvaren.app.base.BaseActivity;

public class ModelBigImageActivity extends BaseActivity {

    private ImageView closeIv, bigIv;

    @Override
    protected void findWidget() {
        super.findWidget();
        closeIv = (ImageView) findViewById(R.id.close_iv);
        bigIv = (ImageView) findViewById(R.id.big_iv);
    }

    @Override
    protected String getPageId() {
        return "打印模板图片放大页面";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // A missing extra yields the default 0, which is passed to Glide as it is.
        int resId = getIntent().getIntExtra("resource_id", 0);
        Glide.with(mContext).load(resId).into(bigIv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_model_big_image);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing screen uses activity_zoom_close, while
                // the 0 gives the screen beneath no enter animation.
                overridePendingTransition(0, R.anim.activity_zoom_close);
            }
        });
    }
}
