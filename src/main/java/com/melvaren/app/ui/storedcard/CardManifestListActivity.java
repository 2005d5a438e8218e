/*
 * Lists the stored-value card transactions of one customer, whose UUID is passed in the
 * "customerUUid" extra. initWidget sets up the list, creates the comparator and asks the presenter
 * for that customer's transactions. showCardManifests sorts the result and binds it, or closes the
 * page with a toast if the result is empty. Tapping a row opens CardManifestDetailActivity with
 * that transaction.
 */
package com.melvaren.app.ui.storedcard;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.storedcard.CardManifestView;
import com.melvaren.app.comparator.CardManifestComparator;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardManifestPresenter;
import com.melvaren.app.ui.storedcard.adapter.CardManifestAdapter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CardManifest;

import java.util.Collections;
import java.util.List;

public class CardManifestListActivity extends BaseActivity implements CardManifestView, CardManifestAdapter.OnManifestClickListener {

    //视图
    private RecyclerView manifestRv;
    //数据
    private CardManifestComparator comparator;
        //p层
    private ICardManifestPresenter cardManifestPresenter;

    /**
     * @param context
     * @param contactsUUID
     *
     * 启动Activity
     */
    public static void start(Context context, String contactsUUID) {
        Intent starter = new Intent(context, CardManifestListActivity.class);
        // The key "customerUUid" must be spelled the same as in getStringExtra in initWidget.
        starter.putExtra("customerUUid", contactsUUID);
        context.startActivity(starter);
    }

    //CardManifestAdapter.OnManifestClickListener

    @Override
    public void onManifestClick(CardManifest cardManifest, int position) {
        //客户交易记录详情页
        CardManifestDetailActivity.start(mContext, cardManifest);
    }


    // CardManifestView回调

    @Override
    public void showCardManifests(List<CardManifest> manifests) {
        //如果获取到的为空
        if (manifests.isEmpty()) {
            // An empty result shows "no detail information" and closes the page instead of showing
            // an empty list.
            ToastUtils.show(mContext, "没有明细信息");
            finish();
        } else {
            //排序
            Collections.sort(manifests, comparator);
            // Collections.sort has already reordered the list it was given in place, so the
            // adapter and the caller share that sorted list.
            CardManifestAdapter adapter = new CardManifestAdapter(mContext, manifests);
            adapter.setOnManifestClickListener(this);
            manifestRv.setAdapter(adapter);
        }
    }


    // BaseActivity回调

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Only the card manifest presenter is kept in a field; every presenter still reaches the
        // base class.
        if (presenter instanceof ICardManifestPresenter) {
            cardManifestPresenter = (ICardManifestPresenter) presenter;
        }
    }


    @Override
    protected void findWidget() {
        super.findWidget();
        manifestRv = (RecyclerView)findViewById(R.id.card_manifest_one_list_rv);
    }

    @Override
    protected String getPageId() {
        return "交易明细";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("交易明细");

        // 设置列表
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        manifestRv.setLayoutManager(manager);
        float padding16 = getResources().getDimension(R.dimen.activity_horizontal_margin);
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape)
                .margin((int) padding16, 0)
                .build();
        manifestRv.addItemDecoration(dividerDecoration);
        // The comparator is created before the query is made, so it is set whenever results from
        // that query arrive.
        comparator = new CardManifestComparator();
        String contactsUUID = getIntent().getStringExtra("customerUUid");

        // With no UUID, no query is made and the list stays empty without a toast or finish.
        if (!TextUtils.isEmpty(contactsUUID)) {
            cardManifestPresenter.queryCardManifest(contactsUUID);
        }
    }

    @Override
    protected void setListener() {
        // Nothing is added here; it only calls the base class's listener setup.
        super.setListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before initWidget, which calls queryCardManifest on it
        // directly.
        PresenterBinder.createPresenters(this, ICardManifestPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manifest_list);

        // The order matters: the views are found, then set up, then given listeners.
        findWidget();
        initWidget();
        setListener();
    }
}
