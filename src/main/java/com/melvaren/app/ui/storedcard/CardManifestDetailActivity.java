/*
 * Shows the details of one stored-value card transaction, passed in as a Parcelable CardManifest.
 * initWidget reads the manifest from the intent and asks the contact presenter for the customer by
 * UUID. The detail views are filled only once showSearchedContacts gets exactly one contact. The
 * amount's sign and colour depend on the manifest type, and the time is turned from epoch seconds
 * into text. The other ContactSearchView callbacks do nothing.
 */
package com.melvaren.app.ui.storedcard;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardManifestDetailActivity extends BaseActivity implements ContactSearchView {

    //view
    private MoneyTextView amountTv;
    private TextView typeTv;
    private TextView customerTv;
    private TextView operatorTv;
    private TextView payMethodTv;
    private TextView timeTv;

    //数据
    private CardManifest manifest;
    /**
     * Both colours are resolved in initWidget; recharges use the primary colour and every other
     * type uses the main text colour.
     */
    private int mainTextColor;
    private int primaryColor;

    //时间转换格式
    private SimpleDateFormat dateFormat;

    //presenter
    private IContactPresenter contactPresenter;

    /**
     * @param context
     * @param cardManifest
     *
     * 启动Activity
     */
    public static void start(Context context, CardManifest cardManifest) {
        Intent starter = new Intent(context, CardManifestDetailActivity.class);
        // The key "cardManifest" must match the getParcelableExtra call in initWidget.
        starter.putExtra("cardManifest", cardManifest);
        context.startActivity(starter);
    }


    //ContactSearchView

    @Override
    public void showKeyword(String keyword) {

    }

    @Override
    public void setSearching(boolean isSearching) {

    }

    @Override
    public void showSearchedContacts(List<Contacts> contacts) {
        // Only a single match is shown; a null, empty or multi-contact result leaves every detail
        // view as the layout set it.
        if (contacts == null || contacts.size() != 1) {
            return;
        }

        //获得客户的名字、手机号码、交易金额及其对应的颜色、操作人、支付方式、交易时间
        Contacts crtContact = contacts.get(0);
        // manifest is not null here when this answers the query from initWidget, because that
        // query is made only after a non-null manifest has been read.
        int type = manifest.manifestType;
        String typeStr;
        // 18: 充值, 19: 退卡, 其他: 消费
        if (Manifest.TYPE_CARD_RECHARGE == type) {
            typeStr = "充值";
            // A recharge shows the stored amount as it is, e.g. 200.0 is shown as 200.0 in the
            // primary colour.
            amountTv.setAmount(manifest.amount);
            amountTv.setTextColor(primaryColor);
        } else if (Manifest.TYPE_CARD_REFUND == type) {
            typeStr = "退卡";
            // Refunds and all other types show the amount negated, e.g. a stored 50.0 is shown as
            // -50.0.
            amountTv.setAmount(-manifest.amount);
            amountTv.setTextColor(mainTextColor);
        } else {
            typeStr = "消费";
            amountTv.setAmount(-manifest.amount);
            amountTv.setTextColor(mainTextColor);
        }
        typeTv.setText(typeStr);
        // The customer is shown as "name/phone".
        String customer = crtContact.getName() + "/" + crtContact.getPhone();
        customerTv.setText(customer);
        operatorTv.setText(manifest.operatorName);
        payMethodTv.setText(manifest.payMethod);
        // The timestamp is taken as seconds. Multiplying by 1000L gives milliseconds as a long,
        // e.g. 1500000000 becomes 1500000000000.
        String time = dateFormat.format(new Date(manifest.manifestTimestamp * 1000L));
        timeTv.setText(time);
    }


    // BaseActivity回调
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // This page uses only the contact presenter; any other presenter is left to the base
        // class.
        if (presenter instanceof IContactPresenter) {
            // 联系人
            contactPresenter = (IContactPresenter) presenter;
        }
    }



    @Override
    protected void findWidget() {
        super.findWidget();
        amountTv = (MoneyTextView) findViewById(R.id.amount_card_manifest_detail_tv);
        typeTv = (TextView) findViewById(R.id.type_card_manifest_detail_tv);
        customerTv = (TextView) findViewById(R.id.customer_card_manifest_detail_tv);
        operatorTv = (TextView) findViewById(R.id.operator_card_manifest_detail_tv);
        payMethodTv = (TextView) findViewById(R.id.pay_method_card_manifest_detail_tv);
        timeTv = (TextView) findViewById(R.id.time_card_manifest_detail_tv);
    }

    @Override
    protected String getPageId() {
        return "储值卡交易流水详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("交易明细");

        mainTextColor = getResources().getColor(R.color.font_main);
        primaryColor = getResources().getColor(R.color.primary);
        //转换时间格式
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        //初始化数据
        manifest = getIntent().getParcelableExtra("cardManifest");
        // If the extra is missing, no query is made and the page keeps its empty layout values.
        if (manifest != null) {
            String customUUID = manifest.customUUID;
            // A null or empty customer UUID also skips the query, so showSearchedContacts never
            // runs for this manifest.
            if (!TextUtils.isEmpty(customUUID)) {
                contactPresenter.queryContact(customUUID);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The contact presenter must exist before initWidget runs, because initWidget calls it
        // without a null check.
        PresenterBinder.createPresenters(this, IContactPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manifest_detail);

        findWidget();
        initWidget();
    }
}
