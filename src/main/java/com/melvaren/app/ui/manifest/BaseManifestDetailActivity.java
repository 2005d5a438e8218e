/*
 * Builds a manifest detail screen on a shared layout. onCreate inflates the base layout, then runs
 * findWidget, initWidget and setListener in that order. Subclasses that override these hooks must
 * call super so that the info and bottom containers, the margins and the text color get set.
 * Subclasses then append text rows to the info container with addInfoLine.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.DensityUtils;

/**
 * @description 单据详情基类
 */
public abstract class BaseManifestDetailActivity extends BaseActivity {

    protected LinearLayout infoLayout, bottomLayout;
    protected LayoutInflater inflater;
    protected View contentView;
    // 边距
    private int sideMargin;
    private int verticalMargin;

    private int textColor;


    /**
     * 给单据详情添加一行文本
     *
     * @param text 文本内容
     */
    protected void addInfoLine(String text) {
        // Only the first row gets a top margin and every later row has just a bottom margin. With
        // 5dp margins, each pair of rows is therefore 5dp apart rather than 10dp.
        boolean isFirstInfo = infoLayout.getChildCount() == 0;

        TextView textView = new TextView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFirstInfo) {
            params.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
        } else {
            params.setMargins(sideMargin, 0, sideMargin, verticalMargin);
        }
        textView.setLayoutParams(params);
        textView.setSingleLine(true);
        textView.setTextColor(textColor);
        textView.setTextSize(13);
        textView.setText(text);

        infoLayout.addView(textView);
    }




    @Override
    protected void findWidget() {
        super.findWidget();
        infoLayout = (LinearLayout) findViewById(R.id.base_detail_info_ly);
        bottomLayout = (LinearLayout) findViewById(R.id.base_detail_bottom_ly);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // These values stay 0 until initWidget runs, so rows added before then would have no
        // margins and a color value of 0.
        sideMargin = DensityUtils.dpToPx(mContext, 10);
        verticalMargin = DensityUtils.dpToPx(mContext, 5);
        textColor = ContextCompat.getColor(mContext, R.color.font_main_60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(mContext);
        // The layout is inflated with no parent and kept in contentView, so subclasses can reach
        // its root view.
        contentView = inflater.inflate(R.layout.activity_manifest_base_detail, null);

        setContentView(contentView);
        findWidget();
        initWidget();
        setListener();

    }
}
