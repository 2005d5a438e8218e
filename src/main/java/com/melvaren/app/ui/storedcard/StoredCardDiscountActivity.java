/*
 * Edits the stored-value card discount rules in one of two modes: one unified discount with a
 * minimum recharge, or a list of tiered discounts. initWidget shows a loading dialog and queries
 * the saved discounts. showDiscounts passes them to the second presenter, which answers with
 * addDiscount for unified mode or setDiscounts for tiered mode. Each of those shows one area and
 * hides the other. Later code reads ladderRootLl's visibility to tell the mode. Save sends tiered
 * mode through the presenter's check, which calls showDiscountGroups, and sends unified mode
 * straight to saveCardDiscount. The save result comes back through showDiscountName. Text watchers
 * and the mode wheel forward every edit to the presenter.
 */
package com.melvaren.app.ui.storedcard;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.callback.storedcard.CardDiscountListView;
import com.melvaren.app.callback.storedcard.CardDiscountView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardDiscountPresenter;
import com.melvaren.app.presenter.storagecard.IStoredCardDiscountPresenter;
import com.melvaren.app.ui.storedcard.adapter.CardDiscountAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.List;

public class StoredCardDiscountActivity extends BaseActivity implements View.OnClickListener, CardDiscountView, CardDiscountListView, CardDiscountAdapter.OnCardDiscountChangeListener {

    //view
    //统一折扣区域
    private LinearLayout uniteRootLl;
    //统一折扣相关View
        //统一折扣规则
    private LinearLayout uniteRuleLl;
        //统一折扣
    private EditText uniteDiscountEt;
        //统一折扣提示
    private TextView uniteDiscountCaptionTv;
        //最低充值金额
    private EditText uniteMinRechargeEt;
        //最低充值金额提示
    private TextView uniteMinRechargeCaptionTv;

    //阶梯折扣区域
    private LinearLayout ladderRootLl;
    //阶梯折扣相关View
        //阶梯折扣规则
    private LinearLayout ladderRuleLl;
        //折扣列表
    private RecyclerView ladderRv;
        //折扣规则选择
    private WheelSelectView discountWheel;


    //p层
    private ICardDiscountPresenter cardDiscountPresenter;
        //对传递的折扣进行处理的p层
    private IStoredCardDiscountPresenter storedCardDiscountPresenter;

    //数据
        //dialog
    private Dialog loadingDialog;

    /**
     * Created by the first refreshDiscountList call; later calls update this same adapter.
     */
    private CardDiscountAdapter discountAdapter;




    /**
     * @param context
     *
     * 启动Activity
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, StoredCardDiscountActivity.class);
        context.startActivity(starter);
    }

    /**
     * positions are handed to the adapter's updateDiscounts to say which rows changed; an empty
     * array passes no positions.
     */
    private void refreshDiscountList(List<CardDiscount> discountList, int... positions) {
        // On the first call the positions are ignored, because the new adapter is built from the
        // whole list.
        if (discountAdapter == null) {
            discountAdapter = new CardDiscountAdapter(mContext, discountList);
            discountAdapter.setOnCardDiscountChangeListener(this);
            ladderRv.setAdapter(discountAdapter);
        } else {
            discountAdapter.updateDiscounts(discountList, positions);
        }
    }

    @Override
    public void clearDiscounts() {

    }


    //CardDiscountAdapter.OnCardDiscountChangeListener

    @Override
    public void onLadderDiscountChanged(int position, CardDiscount cardDiscount) {
        // Row edits in the tiered list are passed to the presenter with their position; with no
        // presenter the edit is dropped.
        if (storedCardDiscountPresenter != null) {
            storedCardDiscountPresenter.changeLadderCardDiscount(position, cardDiscount);
        }
    }


    //CardDiscountView回调

    @Override
    public void addDiscount(CardDiscount cardDiscount) {
        // Switches to unified mode; save and the wheel tell the mode from ladderRootLl's
        // visibility.
        uniteRootLl.setVisibility(View.VISIBLE);
        ladderRootLl.setVisibility(View.GONE);

        double discount = cardDiscount.discount;
        double amountLower = cardDiscount.amountLower;

        // The discount is a fraction, and 1 means no discount, in which case the discount field is
        // left as it is. Otherwise it is turned into a whole number, e.g. 0.85 becomes 85, and 0.8
        // becomes 80 and then 8.
        if (discount != 1) {
            // Math.round returns a long, which is stored back into the double, so the % 10 test
            // below compares exact whole numbers.
            discount = Math.round(discount * 100);
            // 整十的折扣以一位数显示
            if (discount % 10 == 0) {
                discount /= 10;
            }
            uniteDiscountEt.setText(String.valueOf((int) discount));
        }
        // The minimum recharge is written as a double string, e.g. 100 shows as "100.0".
        uniteMinRechargeEt.setText(String.valueOf(amountLower));
    }

    @Override
    public void showDiscountMessage(String message) {
        ToastUtils.show(mContext, message);
    }


    @Override
    public void setDiscounts(List<CardDiscount> cardDiscounts) {
        // Switches to tiered mode and shows the list, building or refreshing it with no specific
        // positions.
        uniteRootLl.setVisibility(View.GONE);
        ladderRootLl.setVisibility(View.VISIBLE);

        refreshDiscountList(cardDiscounts, new int[0]);
    }


    //CardDiscountListView回调

    @Override
    public void showDiscountGroups(List<CardDiscount> addCardDiscountArray, List<CardDiscount> updateCardDiscountArray, List<CardDiscount> deleteCardDiscountArray, String str) {
        // A non-empty str is an error from the presenter's check; it is shown, and nothing is
        // saved.
        if (!TextUtils.isEmpty(str)) {
            ToastUtils.show(mContext, str);
        } else {
            //保存
            if (cardDiscountPresenter != null) {
                // The three groups are sent in this order: added, then updated, then deleted
                // discounts. No loading dialog is opened on this path.
                cardDiscountPresenter.addCardDiscount(addCardDiscountArray);
                cardDiscountPresenter.updateCardDiscount(updateCardDiscountArray);
                cardDiscountPresenter.deleteCardDiscount(deleteCardDiscountArray);
            }
        }
    }

    @Override
    public void clearDiscountList() {
        // Opens the "saving" dialog and stores it in the shared loadingDialog field; it is closed
        // in showDiscountName, showDiscounts or onDestroy.
        loadingDialog = LoadingDialogs.createDialog(mContext, "保存中");
        storedCardDiscountPresenter.saveCardDiscount();
    }

    @Override
    public void showDiscountCode(String code) {

    }

    @Override
    public void showDiscountsAt(List<CardDiscount> discounts, int... position) {
        // Passes the presenter's changed positions through to the adapter so that only those rows
        // update.
        refreshDiscountList(discounts, position);
    }


    //BaseActivity

    //回调
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // The first matching branch wins, so a presenter that implements both interfaces is kept
        // only as cardDiscountPresenter.
        if (presenter instanceof ICardDiscountPresenter) {
            cardDiscountPresenter = (ICardDiscountPresenter) presenter;
        } else if (presenter instanceof IStoredCardDiscountPresenter) {
            storedCardDiscountPresenter = (IStoredCardDiscountPresenter) presenter;
        }
    }

    @Override
    public void addMoreDiscount() {
        // Adding a tier is left to the presenter, which sends the new list back through
        // showDiscountsAt or setDiscounts.
        if (storedCardDiscountPresenter != null) {
            storedCardDiscountPresenter.addMoreCardDiscount();
        }
    }

    @Override
    public void showDiscountRate(double discount) {

    }

    @Override
    public void showDiscountName(String message) {
        // The save result arrives here: an empty message means success and anything else is the
        // failure reason.
        DialogUtils.dismissDialog(loadingDialog);
        //保存成功
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show(mContext, "保存成功");
            // The page closes only on success; after a failure it stays open so the user can try
            // again.
            this.finish();
        } else {
            ToastUtils.show(mContext, "保存失败 : " + message);
        }
    }

    @Override
    public void showDiscounts(List<CardDiscount> cardDiscounts) {
        // Closes the loading dialog that initWidget opened for the query.
        DialogUtils.dismissDialog(loadingDialog);

        if (storedCardDiscountPresenter != null) {
            // The presenter decides the mode and answers with addDiscount or setDiscounts.
            storedCardDiscountPresenter.initCardDiscountList(cardDiscounts);
        }
    }

    //初始化控件
    @Override
    protected void findWidget() {
        super.findWidget();
        // Both mode areas are looked up here; their visibility is later switched by addDiscount
        // and setDiscounts.
        uniteRootLl = (LinearLayout)findViewById(R.id.unite_discount_root_view_ll);

        uniteRuleLl = (LinearLayout)findViewById(R.id.discount_unite_rule_ll);
        uniteDiscountEt = (EditText)findViewById(R.id.unite_discount_et);
        uniteDiscountCaptionTv = (TextView)findViewById(R.id.unite_discount_caption_tv);
        uniteMinRechargeEt = (EditText)findViewById(R.id.unite_min_recharge_et);
        uniteMinRechargeCaptionTv = (TextView)findViewById(R.id.unite_min_recharge_caption_tv);

        ladderRootLl = (LinearLayout)findViewById(R.id.ladder_discount_root_view_ll);

        ladderRuleLl = (LinearLayout)findViewById(R.id.ladder_discount_rule_ll);
        ladderRv = (RecyclerView)findViewById(R.id.ladder_discount_Rv);
        discountWheel = (WheelSelectView)findViewById(R.id.discount_select_wsv);
    }

    @Override
    protected String getPageId() {
        return "储值卡";
    }

    //初始化界面
    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("储值卡设置");
        // 设置列表
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        ladderRv.setLayoutManager(manager);
        float padding16 = getResources().getDimension(R.dimen.activity_horizontal_margin);
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape)
                .margin((int) padding16, 0)
                .build();
        ladderRv.addItemDecoration(dividerDecoration);

        if (cardDiscountPresenter != null) {
            // The loading dialog opens only when the query is actually made; showDiscounts closes
            // it.
            loadingDialog = LoadingDialogs.createDialog(mContext, getString(R.string.loading));
            cardDiscountPresenter.queryCardDiscount();
        }
    }

    //设置Listener
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping either rule row opens the same two-item wheel for picking the mode.
        if (R.id.discount_unite_rule_ll == id || R.id.ladder_discount_rule_ll == id) {
            // 从统一折扣切换时,滚轮转到位置0.切换到阶梯折扣,转到位置1
            discountWheel.clearItems();
            // The wheel's items are cleared and set again on every click, so index 0 is always
            // "unified" and index 1 is always "tiered".
            discountWheel.setItems("折扣规则", new String[]{"统一折扣", "阶梯折扣"});
            if (ladderRootLl.getVisibility() != View.VISIBLE) {
                discountWheel.setCurrentItem(0);
            } else {
                discountWheel.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both presenters are created before super.onCreate; initWidget and the callbacks still
        // check them for null.
        PresenterBinder.createPresenters(this, ICardDiscountPresenter.class, IStoredCardDiscountPresenter.class);
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and then set as the content view.
        setContentView(View.inflate(mContext, R.layout.activity_stored_card, null));

        findWidget();
        initWidget();
        // setListener runs last, because it attaches listeners to the views that findWidget looks
        // up.
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies menu_item_save, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // A dialog still open when the page closes is dismissed, and the field is cleared so no
        // reference to it is kept.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        if (R.id.menu_item_save == id) {
            //保存设置，阶梯折扣先从P层进行判断的是否合法
            if (storedCardDiscountPresenter != null) {
                // Tiered mode is checked by the presenter first; it reports back through
                // showDiscountGroups with either an error or the groups to save.
                if (ladderRootLl.getVisibility() == View.VISIBLE) {
                    storedCardDiscountPresenter.checkCardDiscountIsLegal();
                } else {
                    // Unified mode skips that check and starts saving directly, with the loading
                    // dialog.
                    clearDiscountList();
                }
            }
            // Save counts as handled even when the presenter is null and nothing happens.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }


        return result;
    }

    @Override
    protected void setListener() {
        super.setListener();
        uniteRuleLl.setOnClickListener(this);
        ladderRuleLl.setOnClickListener(this);
        // The watchers are attached after initWidget; from then on, text set in code, as
        // addDiscount does, also fires them and reaches the presenter.
        uniteDiscountEt.addTextChangedListener(new DiscountWatcher());
        uniteMinRechargeEt.addTextChangedListener(new AmountLowerWatcher());
        //滚动选择折扣规则
        discountWheel.setOnItemSelectListener(new WheelSelectView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                if (storedCardDiscountPresenter != null) {
                    // Every scroll of the wheel is sent to the presenter with the index under the
                    // cursor.
                    storedCardDiscountPresenter.scrollChangeCardDiscount(position);
                }
            }
        });
        //选择完成点击
        discountWheel.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(int position, String item) {
                if (storedCardDiscountPresenter != null) {
                    // Confirming the wheel sends the chosen index, 0 for unified or 1 for tiered,
                    // to the presenter.
                    storedCardDiscountPresenter.chooseCardDiscountComplete(position);
                }
            }
        });
    }

    /**
     * 监听统一折扣
     */
    class DiscountWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The input is trimmed, and its caption is shown only while there is text.
            String input = s.toString().trim();
            if (TextUtils.isEmpty(input)) {
                uniteDiscountCaptionTv.setVisibility(View.GONE);
            } else {
                uniteDiscountCaptionTv.setVisibility(View.VISIBLE);
            }
            // change UniteDiscount
            if (storedCardDiscountPresenter != null) {
                // The raw string is passed on without any parsing here, so an empty or non-numeric
                // value is left to the presenter.
                storedCardDiscountPresenter.changeUniteDiscount(input);
            }
        }
    }

    /**
     * 监听统一最低充值金额
     */
    class AmountLowerWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // This works the same way as DiscountWatcher, for the minimum recharge field and its
            // caption.
            String input = s.toString().trim();
            if (TextUtils.isEmpty(input)) {
                uniteMinRechargeCaptionTv.setVisibility(View.GONE);
            } else {
                uniteMinRechargeCaptionTv.setVisibility(View.VISIBLE);
            }
            // change AmountLower
            if (storedCardDiscountPresenter != null) {
                // The trimmed text is passed on as it is, and the presenter parses the amount.
                storedCardDiscountPresenter.changeUniteAmountLower(input);
            }
        }
    }
}
