package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.product.ProductBomView;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.product.IProductBomPresenter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.Collections;
import java.util.List;

/**
 * 原料清单: 一个商品 (规格) 由哪些原料各多少组成. 编辑原料在原料选择页完成 (它按生产单选原料), 返回后保存.
 */
public class ProductBomActivity extends BaseActivity implements ProductBomView, ManifestServiceView, View.OnClickListener {

    private static final int REQUEST_BOM = 1;

    protected IProductBomPresenter productBomPresenter;
    protected IServicePresenter servicePresenter;
    private ManifestOperateService manifestService;

    private TextView materialsTv;
    private Bom bom;

    public static void start(Context context, long goodsItemId, String productUuid) {
        Intent intent = new Intent(context, ProductBomActivity.class);
        intent.putExtra("extra.goodsItemId", goodsItemId);
        intent.putExtra("extra.productUuid", productUuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_bom);
        findWidget();
        initWidget();
        findViewById(R.id.product_bom_edit_tv).setOnClickListener(this);

        bom = new Bom();
        bom.goodsItemID = (int) getIntent().getLongExtra("extra.goodsItemId", 0);
        String uuid = getIntent().getStringExtra("extra.productUuid");
        bom.productUUID = uuid == null ? "" : uuid;
        productBomPresenter.queryBom(String.valueOf(bom.goodsItemID));
        servicePresenter.bindManifestOpService();
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        manifestService = service;
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        materialsTv = (TextView) findViewById(R.id.product_bom_materials_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("原料");
    }

    @Override
    protected String getPageId() {
        return "原料清单";
    }

    @Override
    public void onClick(View v) {
        if (manifestService == null) {
            return;
        }
        manifestService.startNewManifest(Manifest.TYPE_MANUFACTURING);
        ChooseInventoryProductActivity.startWithBom(this, REQUEST_BOM, bom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BOM && resultCode == Activity.RESULT_OK && data != null) {
            Bom edited = data.getParcelableExtra("extra_key_Bom");
            if (edited != null) {
                productBomPresenter.addOrUpdateBom(Collections.singletonList(edited));
            }
        }
    }

    @Override
    public void showBoms(List<Bom> result) {
        if (!result.isEmpty()) {
            bom = result.get(0);
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < bom.materials.length; i++) {
            lines.append(bom.materials[i].goodsName).append(" x").append(bom.materialCounts[i]).append('\n');
        }
        materialsTv.setText(lines.toString());
    }

    @Override
    public void showSaveResult(String saveResult) {
        if (TextUtils.isEmpty(saveResult)) {
            ToastUtils.show(mContext, "保存成功");
            productBomPresenter.queryBom(String.valueOf(bom.goodsItemID));
        } else {
            ToastUtils.show(mContext, saveResult);
        }
    }
}
