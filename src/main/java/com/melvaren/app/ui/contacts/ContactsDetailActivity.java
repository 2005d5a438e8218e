/*
 * Shows one contact's details and lets the user call, text, delete or edit the contact, or open
 * the contact's stored-value card. The screen starts with a query string, which onCreate passes to
 * the contact presenter. The presenter answers through showSearchedContacts, which fills the views
 * from the first match. For contacts whose relationships include the customer label, it also asks
 * the balance presenter for the card balance. showBalance stores that balance, and a later tap on
 * the card row uses it to choose between opening the card manager at once or checking discount
 * rules first through showDiscounts.
 */
package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.callback.storedcard.CardDiscountView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.presenter.storagecard.ICardDiscountPresenter;
import com.melvaren.app.ui.storedcard.StoredCardDiscountActivity;
import com.melvaren.app.ui.storedcard.StoredCardManagerActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.IntentUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.drawable.AvatarBackgrounds;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.useragent.PermissionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the four callback interfaces so the presenters can report results straight to this
 * screen; each presenter reaches its field through addPresenter.
 */
public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener,
        ContactSearchView, StoredValueView, CardDiscountView {

    /**
     * Intent keys: the query string coming in, the loaded contact handed back on back press, and
     * the avatar background index.
     */
    private static final String EXTRA_CONTACT = "contacts";
    private static final String EXTRA_CONTACT_BACK = "return_contacts";
    private static final String EXTRA_DRAWABLE_POSITION = "drawable_position";

    /**
     * Index into the AvatarBackgrounds array; defaults to 0 when the extra is missing and is
     * passed unchanged to the edit screen.
     */
    private int drawablePosition;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView companyTv;
    private TextView companyAddressTv;
    private TextView birthdayTv;
    private TextView relationshipTv;
    private TextView addressTv;
    private CircleDrawableTextView photoNameTv;
    private TextView remarkTv;
    private TextView sendMessageTv;
    private TextView callTv;
    private TextView deleteTv;
    private LinearLayout storageCardLayout;
    private TextView storedValueTv;

    /**
     * Null until the first showSearchedContacts result arrives; delete, edit, back and the card
     * screens all use whatever is stored here.
     */
    private Contacts contact;
    private ICardBalancePresenter cardBalancePresenter;    // 储值卡余额查询
    private ICardDiscountPresenter cardDiscountPresenter;  // 储值卡折扣规则查询
    private IContactPresenter contactPresenter;            // 联系人相关
    private Dialog loadingDialog;

    /**
     * @param context    context
     * @param contact    待显示联系人
     * @param drawablePosition 背景标识
     */
    public static void start(Context context, String contact, int drawablePosition) {
        // The contact argument is not an object but the query text later handed to queryContact;
        // drawablePosition must be a valid index into the avatar drawable array.
        Intent intent = new Intent(context, ContactsDetailActivity.class);
        intent.putExtra(EXTRA_CONTACT, contact);
        intent.putExtra(EXTRA_DRAWABLE_POSITION, drawablePosition);
        context.startActivity(intent);
    }

    /**
     * 返回对应的页面id
     *
     * @return 返回页面id
     */
    @Override
    protected String getPageId() {
        return "联系人信息页面";
    }

    /**
     * 获取控件
     */
    @Override
    protected void findWidget() {
        super.findWidget();

        photoNameTv = (CircleDrawableTextView) findViewById(R.id.contacts_info_photo_name_tv);
        nameTv = (TextView) findViewById(R.id.contacts_info_name_tv);
        sendMessageTv = (TextView) findViewById(R.id.send_message_tv);
        callTv = (TextView) findViewById(R.id.contacts_call_tv);
        storageCardLayout = (LinearLayout) findViewById(R.id.contact_storage_card_ll);
        phoneTv = (TextView) findViewById(R.id.contact_detail_phone_tv);
        birthdayTv = (TextView) findViewById(R.id.contacts_detail_birthday);
        relationshipTv = (TextView) findViewById(R.id.contacts_detail_relationship_tv);
        companyTv = (TextView) findViewById(R.id.contacts_info_company_tv);
        companyAddressTv = (TextView) findViewById(R.id.contacts_info_company_address_tv);
        remarkTv = (TextView) findViewById(R.id.contacts_info_remark_tv);
        deleteTv = (TextView) findViewById(R.id.contacts_delete_tv);
        storedValueTv = (TextView) findViewById(R.id.contact_storage_card_tv);
        addressTv = (TextView) findViewById(R.id.contact_address_tv);
    }

    /**
     * 控件的初始化
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText(getString(R.string.contact));
    }

    /**
     * 单击返回按钮时触发该方法
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // Returns the currently loaded contact to the caller under the return key, with RESULT_OK.
        intent.putExtra(EXTRA_CONTACT_BACK, contact);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.contacts_call_tv) { // 拨打电话
            // The phone is read back from the view, so it is whatever showSearchedContacts
            // displayed, trimmed of surrounding spaces.
            String phone = phoneTv.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(mContext, "电话号码为空");
            } else {
                // Any exception while building or launching the dial intent becomes a toast
                // instead of a crash.
                try {
                    Intent intent = IntentUtils.getDialIntent(phone);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(mContext, "您的Android设备不支持拨打电话的功能");
                }
            }

        } else if (id == R.id.contacts_delete_tv) { // 删除联系人
            if (contactPresenter != null) {
                contactPresenter.deleteContact(contact);
            }

        } else if (id == R.id.send_message_tv) { // 发送短信
            String phone = phoneTv.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(mContext, "电话号码为空");
            } else {
                try {
                    // Opens an SMS intent for the number with an empty first argument; failures
                    // are caught the same way as for dialing.
                    Intent intent = IntentUtils.getSmsIntent("", phone);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(mContext, "您的Android设备不支持发送短信的功能");
                }
            }

        } else if (id == R.id.contact_storage_card_ll) { // 储值卡
            String phone = phoneTv.getText().toString().trim();
            // 填写了电话号码才能去充钱
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(mContext, "请填写电话号码");
            } else {
                // A positive balance from showBalance opens the card manager at once; otherwise,
                // including the 0.00 default when no balance has arrived, discount rules are
                // queried and showDiscounts decides what opens.
                if (balance > 0) {
                    StoredCardManagerActivity.start(mContext, contact, balance);
                } else {
                    cardDiscountPresenter.queryCardDiscount();
                }
            }
        }
    }

    /**
     * Last balance from showBalance; stays 0.00 for contacts without the customer relationship,
     * since no balance query is made for them.
     */
    private double balance = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate so the fields set in addPresenter can be
        // filled before queryContact runs at the end of this method.
        PresenterBinder.createPresenters(this, ICardBalancePresenter.class, IContactPresenter.class, ICardDiscountPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        // 获取传递过来的数据
        Intent i = getIntent();
        drawablePosition = i.getIntExtra(EXTRA_DRAWABLE_POSITION, 0);
        String contacts = i.getStringExtra(EXTRA_CONTACT);

        // Without a query string there is nothing to load, so the screen closes before any view
        // lookup or presenter call.
        if (TextUtils.isEmpty(contacts)) {
            ToastUtils.show(mContext, "参数错误");
            finish();
            return;
        }

        findWidget();
        initWidget();
        setListener();
        loadingDialog = LoadingDialogs.createDialog(mContext, "加载中...");

        // Results arrive later in showSearchedContacts; the detail views stay unfilled until then.
        contactPresenter.queryContact(contacts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        if (id == R.id.menu_item_edit) {
            // Opens the editor with the current contact and the same avatar index, so both screens
            // use the same background drawable.
            ContactsEditActivity.start(mContext, contact, drawablePosition);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void setListener() {
        sendMessageTv.setOnClickListener(this);
        callTv.setOnClickListener(this);
        storageCardLayout.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    @Override
    public void setSearching(boolean searching) {

    }

    /**
     * 展示联系人信息
     *
     * @param contacts 符合查询条件的联系人列表
     */
    @Override
    public void showSearchedContacts(List<Contacts> contacts) {
        DialogUtils.dismissDialog(loadingDialog);

        // A null or empty result closes the screen, since there is no contact to show.
        if ((contacts == null) || (contacts.isEmpty())) {
            finish();
        } else {

            // Only the first match is shown; any others in the list are ignored.
            contact = contacts.get(0);

            // 姓名
            String name = contact.getName();
            photoNameTv.setText(name);
            Drawable[] drawables = AvatarBackgrounds.getDrawables(mContext);
            // drawablePosition picks the avatar background and must lie within the bounds of the
            // returned array.
            photoNameTv.setBackgroundDrawable(drawables[drawablePosition]);
            nameTv.setText(name);
            // 生日
            int birthday = contact.getBirthday();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
            // The birthday is treated as seconds and converted to milliseconds. The cast to long
            // comes first because, for example, 946684800 * 1000 = 946684800000 would overflow an
            // int. The date is printed in the default time zone as yyyy/MM/dd.
            String birthdayText = sdf.format(new Date((long) birthday * 1000));
            birthdayTv.setText(birthdayText);
            // 电话号码
            phoneTv.setText(contact.getPhone());
            // 工作单位
            companyTv.setText(contact.getCompany());
            // 公司地址
            companyAddressTv.setText(contact.getCompanyAddress());
            // 备注
            String memo = contact.getMemo();
            // A non-empty memo is shown in the main font colour; otherwise the placeholder text is
            // shown in gray.
            if (!TextUtils.isEmpty(memo)) {
                remarkTv.setTextColor(getResources().getColor(R.color.font_main));
                remarkTv.setText(memo);
            } else {
                remarkTv.setTextColor(getResources().getColor(R.color.font_gray));
                remarkTv.setText("备注");
            }
            // 关系
            String[] relationships = contact.getRelationships();
            StringBuilder r = new StringBuilder();
            for (String relationship : relationships) {
                r.append(relationship).append("/");
            }
            // Each relationship is followed by a slash, so the last character is cut: [a, b]
            // builds a/b/ and becomes a/b, while no relationships give an empty string.
            String relationshipText = r.length() > 0 ? r.substring(0, r.length() - 1) : "";
            relationshipTv.setText(relationshipText);
            // 地址
            if (!TextUtils.isEmpty(contact.address)) {
                addressTv.setText(contact.address);
            }
            // The card row is shown only when the joined relationship text contains the customer
            // string, as a substring match on the whole text; the balance is then fetched by the
            // contact's uuid.
            if (relationshipText.contains(getString(R.string.customer))) {
                // 填写储值卡布局
                storageCardLayout.setVisibility(View.VISIBLE);
                cardBalancePresenter.queryStoredValueCardBalance(contact.getUuid());
            } else {
                storageCardLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // Each presenter is kept in the field for the interface it implements; if one object
        // implemented several, only the first matching check would apply.
        if (presenter instanceof ICardBalancePresenter) {
            cardBalancePresenter = (ICardBalancePresenter) presenter;
        } else if (presenter instanceof IContactPresenter) {
            contactPresenter = (IContactPresenter) presenter;
        } else if (presenter instanceof ICardDiscountPresenter) {
            cardDiscountPresenter = (ICardDiscountPresenter) presenter;
        }
    }

    @Override
    public void showStoredValueBalances(List<StoredValueCardBalance> balances) {

    }

    @Override
    public void showKeyword(String keyword) {
        // The contact presenter reports a delete through this callback: an empty keyword means
        // success and closes the screen, and any other text is shown as the failure reason.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(mContext, "删除成功");
            finish();
        } else {
            ToastUtils.show(mContext, "删除失败 : " + keyword);
        }
    }

    @Override
    public void showBalance(double balance) {
        // Closes the loading dialog, keeps the balance for the card row click and shows it
        // formatted by MoneyUtils.
        DialogUtils.dismissDialog(loadingDialog);
        this.balance = balance;
        storedValueTv.setText(MoneyUtils.format(balance));
    }

    @Override
    public void showDiscountName(String discountName) {

    }

    @Override
    public void showDiscountCode(String discountId) {

    }

    @Override
    public void clearDiscounts() {
    }

    @Override
    public void showDiscountRate(double discountRate) {
    }

    @Override
    public void showDiscounts(List<CardDiscount> list) {
        // With no discount rules, a message is shown, and pressing its button opens the rule setup
        // screen only for users who are not staff. With rules present, the card manager opens with
        // the current balance.
        if (list == null || list.isEmpty()) {
            DialogUtils.showMessageWithListener(mContext, "温馨提示", "储值卡充值前必须由店主设置储值卡折扣规则", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!PermissionManager.isStaff()) {
                        StoredCardDiscountActivity.start(mContext);
                    }
                }
            });
        } else {
            StoredCardManagerActivity.start(mContext, contact, balance);
        }
    }
}
