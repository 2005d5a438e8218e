package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.presenter.PreInsertManifestView;
import com.melvaren.app.presenter.manifest.IPreInsertManifestPresenter;
import com.melvaren.app.ui.manifest.adapter.ManifestAdapter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 餐桌订单: 已下单未结账 (预录入) 的货单. 点一单看明细, 可删除所看的一单.
 */
public class PreInsertManifestActivity extends BaseActivity implements PreInsertManifestView, View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected IPreInsertManifestPresenter preInsertManifestPresenter;

    private ListView listView;
    private TextView detailTv;
    private ManifestAdapter adapter;
    private List<Manifest> manifests;
    private Manifest shownManifest;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PreInsertManifestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_insert_manifest);
        findWidget();
        initWidget();
        listView.setOnItemClickListener(this);
        findViewById(R.id.pre_insert_delete_tv).setOnClickListener(this);
        preInsertManifestPresenter.queryAllPreInsertManifest();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (ListView) findViewById(R.id.pre_insert_manifest_lv);
        detailTv = (TextView) findViewById(R.id.pre_insert_detail_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("餐桌订单");
    }

    @Override
    protected String getPageId() {
        return "餐桌订单";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        preInsertManifestPresenter.queryPreInsertManifest(manifests.get(position).getId());
    }

    @Override
    public void onClick(View v) {
        if (shownManifest != null) {
            preInsertManifestPresenter.deletePreInsertManifest(shownManifest.getId());
        }
    }

    @Override
    public void showOrderAdded(Manifest manifest) {
        ToastUtils.show(mContext, "新的餐桌订单");
    }

    @Override
    public void onDeleteResult(boolean success) {
        if (success) {
            shownManifest = null;
            detailTv.setText("");
        }
        ToastUtils.show(mContext, success ? "删除成功" : "删除失败");
    }

    @Override
    public void showManifests(List<Manifest> manifests) {
        this.manifests = manifests;
        if (adapter == null) {
            adapter = new ManifestAdapter(this, null, listView);
            adapter.setType(-1);
            listView.setAdapter(adapter);
        }
        adapter.setManifests(manifests);
    }

    @Override
    public void showManifest(Manifest manifest) {
        shownManifest = manifest;
        StringBuilder lines = new StringBuilder();
        if (manifest.manifestTransactions != null) {
            for (Manifest.ManifestTransaction line : manifest.manifestTransactions) {
                lines.append(line.getProductName()).append(" x").append(MoneyUtils.formatMoney(line.getProductCount())).append('\n');
            }
        }
        lines.append("合计 ").append(MoneyUtils.formatMoney(manifest.getAmount()));
        detailTv.setText(lines.toString());
    }
}
