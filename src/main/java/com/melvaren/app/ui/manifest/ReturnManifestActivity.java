/*
 * Lets the user return part of a manifest's goods. onCreate binds both presenters and takes the
 * manifest from the intent, or only its id, in which case the manifest is loaded through the
 * detail presenter. showManifest then subtracts earlier returns to build transactionBeans, the
 * per-line return counts shared by the adapter, the item keyboard and the totals. Checkout opens
 * the bill keyboard with the computed amount, showReturnConfirm asks for confirmation, and
 * returnManifest sends the lines with a positive count to the manifest presenter, whose answer
 * arrives in onReturnResult.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.callback.BookDetailView;
import com.melvaren.app.callback.presenter.ManifestView;
import com.melvaren.app.presenter.IManifestDetailPresenter;
import com.melvaren.app.presenter.IManifestPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.manifest.adapter.ReturnAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.ReturnManifestBillKeyboard;
import com.melvaren.app.widget.ReturnManifestKeyboard;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.PartReturnProduct;
import com.melvaren.lib.modservice.bean.ReturnManifestBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 部分退货的Activity
 */
public class ReturnManifestActivity extends BaseActivity implements View.OnClickListener, BookDetailView,
        ManifestView, ReturnAdapter.OnItemClickListener, ReturnManifestBillKeyboard.BillKeyboardListener,
        ReturnManifestKeyboard.KeyboardListener
{
    /**
     * 所属的单据ID
     */
    private String manifestId = "";

    /**
     * Set from the intent extra or by showManifest; its manifestRemark is sent with the return
     * request.
     */
    private Manifest manifest;

    /**
     * 操作 presenter
     */
    private IManifestDetailPresenter detailPresenter;
    private ReturnManifestKeyboard keyboard;
    private ReturnManifestBillKeyboard billKeyboard;
    private ReturnAdapter adapter;
    private Dialog loadingDialog;

    private TextView orderIdTv;
    private TextView dateTv;
    private RecyclerView productRv;
    private LinearLayoutManager layoutManager;
    private MoneyTextView finalCostTv;
    private DiscountTextView discountTv;
    private TextView remarkBtn;
    private Button checkoutBtn;

    private ImageView backBtn;
    private TextView titleTv;
    private IManifestPresenter manifestPresenter;

    /**
     * 打开{@link ReturnManifestActivity}界面
     *
     * @param context 上下文
     * @param manifest 要部分退货的单据
     */
    public static void start(Context context, Manifest manifest) {
        Intent intent = new Intent(context, ReturnManifestActivity.class);
        intent.putExtra("manifest", manifest);
        context.startActivity(intent);
    }

    /**
     * 更新备注的显示状态
     */
    private void updateRemarkState(String mark) {
        if (TextUtils.isEmpty(mark)) {
            remarkBtn.setSelected(false);
        } else {
            remarkBtn.setSelected(true);
        }
    }

    /**
     * Holds one bean per line that can still be returned, in list order, so adapter positions and
     * keyboard indexes index into this array. It stays empty until showManifest fills it.
     */
    private TransactionBean[] transactionBeans = new TransactionBean[]{};

    /**
     * 只查询用户看到的商品对应的sku数据
     */
    private void loadVisibleDetails() {
        if (adapter == null || productRv == null) {
            return;
        }

        Manifest.ManifestTransaction[] manifestTransactions = new Manifest.ManifestTransaction[transactionBeans.length];
        for (int i = 0; i < transactionBeans.length; i++) {
            manifestTransactions[i] = transactionBeans[i].getManifestTransaction();
        }

        if (manifestTransactions == null
                || manifestTransactions.length <= 0) {
            return;
        }

        // Both positions are -1 before the list is laid out; a start of -1 becomes 0 below.
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        if (endPosition < 0) {
            // 列表尚未布局时，最多加载到 MAX_PRODUCT_COUNT 项
            endPosition = manifestTransactions.length - 1 <= MAX_PRODUCT_COUNT ? manifestTransactions.length - 1 : MAX_PRODUCT_COUNT;
        }
        // 加载上下一条数据
        startPosition = startPosition >= 1 ? startPosition - 1 : 0;
        endPosition = endPosition + 1 < manifestTransactions.length - 1 ? endPosition + 1 : manifestTransactions.length - 1;

        // subList excludes its end index, hence endPosition + 1.
        detailPresenter.loadDetailSku(Arrays.asList(manifestTransactions).subList(startPosition, endPosition + 1));
    }

    /**
     * 部分退货，金额为0时使用计算出的退货金额
     *
     * @param amount 退货金额
     */
    private void returnManifest(double amount) {
        // Zero means no amount was entered, so the displayed computed total is sent instead; any
        // other amount is sent as given.
        if (amount==0){
            amount=finalCostTv.getAmount();
        }
        PartReturnProduct[] products = buildReturnProducts();
        // The request carries the manifest type and id, the amount, the remark set through the
        // remark screen, and only the lines with a positive return count.
        ReturnManifestBean returnManifest = new ReturnManifestBean(manifest.getType(), manifest.getId(),
                amount, manifest.manifestRemark, products);

        manifestPresenter.partReturnManifest(returnManifest);
    }

    /**
     * 组建ReturnManifestBean的partReturnProducts数组
     *
     * @return 对应退货的商品列表
     */
    @SuppressWarnings("ConstantConditions")
    private PartReturnProduct[] buildReturnProducts() {
        ArrayList<PartReturnProduct> products = new ArrayList<>();
        for (TransactionBean transactionBean : transactionBeans) {
            // Counts are held as strings, and a string that is not a number makes parseDouble
            // throw. Lines with a count of 0 are left out of the request.
            double returnCount = Double.parseDouble(transactionBean.getCount());
            if (returnCount > 0) {
                PartReturnProduct product = new PartReturnProduct(
                        transactionBean.getManifestTransaction().getProductUUID(),
                        transactionBean.getManifestTransaction().getProductUnitUUID(),
                        transactionBean.getManifestTransaction().getProductSKUUUID(),
                        returnCount);
                products.add(product);
            }
        }
        return products.toArray(new PartReturnProduct[products.size()]);
    }

    /**
     * 重新计算金额
     */
    private void updateTotals() {
        // totalCount is also read by the checkout click, which refuses to proceed when it is 0.
        totalCount = 0;
        double productAmount = 0;
        for (TransactionBean transactionBean : transactionBeans) {
            double count = Double.parseDouble(transactionBean.getCount());
            totalCount += count;

            if (count > 0) {
                // A line's amount is count times price times the line's own discount, e.g. 2 × 10
                // × 0.9 = 18.
                double singlePrice = count * transactionBean.getManifestTransaction().getProductPrice();
                double discount = singlePrice * transactionBean.getManifestTransaction().getProductDiscount();
                productAmount += discount;
            }
        }
        // A manifest discount below 1 is applied to the whole sum, e.g. 18 × 0.8 = 14.4, and shown
        // in discountTv. At 1 or above, the sum is shown unchanged and discountTv's visibility is
        // not touched.
        if (manifest.getDiscount() < 1) {
            productAmount = productAmount * manifest.getDiscount();
            discountTv.setVisibility(View.VISIBLE);
            discountTv.setDiscount(manifest.getDiscount());
        }

        finalCostTv.setAmount(productAmount);
    }

    /**
     * Sum of all return counts as of the last updateTotals call; it is 0 until a count is edited.
     */
    private double totalCount;

    @Override
    public void refreshView() {
        // Also called from onCreate when no manifest id is available, just before the activity
        // finishes.
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(this, "货单号有误");
    }

    /**
     * 弹出对话框，提示退货提交
     *
     * @param amount 退货金额
     */
    @Override
    public void showReturnConfirm(final double amount) {
        // Confirm closes the dialog and starts the return with the amount passed in; cancel only
        // closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View tipView = View.inflate(mContext, R.layout.dialog_manifest_delete_view, null);
        builder.setView(tipView);

        TextView tipTv
                = (TextView) tipView.findViewById(R.id.dialog_not_delete_tv);
        tipTv.setText("你确定要退货吗？");

        TextView cancelBtn
                = (TextView) tipView.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView confirmBtn
                = (TextView) tipView.findViewById(R.id.dialog_not_delete_confirm_tv);

        final AlertDialog dialog = builder.create();

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 退货
                returnManifest(amount);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * item点击
     *
     * @param position 列表的idx位置
     */
    @Override
    public void onItemClick(int position) {
        // The keyboard receives the bean, its index and the manifest type; the edited bean comes
        // back through onItemChanged with the same index.
        keyboard.setTransaction(transactionBeans[position], position, manifest.getType());
        keyboard.show();
    }

    @Override
    public void onItemChanged(int index, TransactionBean bean) {
        // Replaces the bean in the shared array, redraws only that row, and recomputes totalCount
        // and the displayed amount.
        transactionBeans[index] = bean;
        adapter.notifyItemChanged(index);

        // 重新计算金额
        updateTotals();
    }

    @Override
    public void showBookInfo(BookInfo info) {

    }

    @Override
    public void showManifest(Manifest manifest) {
        this.manifest = manifest;
        // Online-paid manifests cannot be partly returned, so a toast is shown and the screen is
        // finished.
        if (detailPresenter.isManifestPayByOnline(this.manifest.getId(),this.manifest.getType())){
            ToastUtils.showToast(mContext,"在线支付不支持部分退货");
            finish();
        }

        // 计算已经退货的数据
        List<Manifest.ManifestTransaction> afterTransactions =
                new ArrayList<>(Arrays.asList(this.manifest.manifestTransactions));

        // afterTransactions copies the manifest's array into a new list but holds the same
        // transaction objects. Subtracting counts below therefore changes the manifest's own
        // lines.
        List<Manifest.ManifestTransaction> deltaTransactions =
                new ArrayList<>();
        // Each earlier returned line is matched to the first remaining line with the same product,
        // unit and SKU ids. For example, 5 bought and 2 returned leaves 3, while 5 or more
        // returned marks the line as fully returned.
        for (Manifest returnManifest : this.manifest.returnManifests) {
            for (Manifest.ManifestTransaction transaction : returnManifest.manifestTransactions) {
                for (Manifest.ManifestTransaction afterTransaction : afterTransactions) {
                    boolean isEqual =
                            transaction.productUUID.equals(afterTransaction.productUUID)
                                    && transaction.productUnitUUID.equals(afterTransaction.productUnitUUID)
                                    && transaction.productSKUUUID.equals(afterTransaction.productSKUUUID);
                    if (isEqual) {
                        if (transaction.productCount < afterTransaction.productCount) {
                            afterTransaction.productCount = afterTransaction.productCount - transaction.productCount;
                        } else {
                            // 完成退货
                            deltaTransactions.add(afterTransaction);
                        }
                        break;
                    }
                }
            }
        }
        // 移除已完成部分退货商品
        for (Manifest.ManifestTransaction transaction : deltaTransactions) {
            // Fully returned lines are dropped here, so they never reach the adapter, the totals
            // or the request.
            afterTransactions.remove(transaction);
        }
        DialogUtils.dismissDialog(loadingDialog);

        if (afterTransactions.size()==0){
            //没有要退货的商品,直接关闭
            ToastUtils.showToast(mContext,"商品已退完");
            finish();
        }
        // The remaining lines become the new bean array, replacing the earlier one.
        transactionBeans = TransactionBean.toTransactionBean(
                afterTransactions.toArray(new Manifest.ManifestTransaction[afterTransactions.size()]));

        // Seconds are multiplied by 1000L to get milliseconds in long arithmetic; the pattern puts
        // the date and the time on separate lines.
        String dateTime =DateUtils.formatDateWithPattern(new Date(this.manifest.getDateInSecond() * 1000L),"yyyy-MM-dd\r\nHH:mm:ss");
        dateTv.setText(dateTime);

        // The first load creates and attaches the adapter; a later load hands it the new array and
        // redraws every row.
        if (adapter == null) {
            adapter = new ReturnAdapter(mContext, transactionBeans);
            adapter.setOnItemClickListener(this);
            productRv.setAdapter(adapter);
        } else {
            adapter.setItems(transactionBeans);
            adapter.notifyDataSetChanged();
        }

        // Requests SKU details only for the rows around the visible ones.
        loadVisibleDetails();
    }

    @Override
    public void onReturnResult(boolean success, String errorMessage, boolean isOnLine) {
        // On failure, the server message is shown if present, otherwise a default text, and the
        // screen stays open. On success, the screen closes.
        DialogUtils.dismissDialog(loadingDialog);
        if (!success) {
            String error = "退单失败";
            if (!TextUtils.isEmpty(errorMessage)){
                error = errorMessage;
            }
            DialogUtils.showMessage(mContext, "退单", error);
        } else {
            ToastUtils.showToast(mContext, "退单成功");
            finish();
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Both presenters created in onCreate are told apart here by interface type. A presenter
        // implementing both interfaces is stored only as the detail presenter.
        if (presenter instanceof IManifestDetailPresenter) {
            detailPresenter = (IManifestDetailPresenter) presenter;
        } else if (presenter instanceof IManifestPresenter) {
            manifestPresenter = (IManifestPresenter) presenter;
        }
    }

    @Override
    public void showSaveSuccess() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSaveFailure() {

    }

    @Override
    public void onManifestsLoaded(List<Manifest> manifestList) {

    }

    @Override
    protected void findWidget() {
        super.findWidget();
        orderIdTv = (TextView) findViewById(R.id.return_manifest_orderId_tv);
        dateTv = (TextView) findViewById(R.id.return_manifest_date_tv);
        productRv = (RecyclerView) findViewById(R.id.return_manifest_product_rv);
        finalCostTv = (MoneyTextView) findViewById(R.id.return_manifest_final_cost_tv);
        discountTv = (DiscountTextView) findViewById(R.id.return_manifest_discount_tv);
        remarkBtn = (TextView) findViewById(R.id.return_manifest_remark_btn);
        checkoutBtn = (Button) findViewById(R.id.return_manifest_checkout_btn);

        keyboard = (ReturnManifestKeyboard) findViewById(R.id.return_manifest_keyboard);
        billKeyboard = (ReturnManifestBillKeyboard) findViewById(R.id.return_manifest_bill_keyboard);

        backBtn = (ImageView) findViewById(R.id.common_title_back_btn);
        titleTv = (TextView) findViewById(R.id.common_title_content_tv);
    }

    @Override
    protected String getPageId() {
        return "部分退界面";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        titleTv.setText("部分退单");
        // manifestId was set in onCreate, so the id is shown even while the manifest is still
        // loading.
        orderIdTv.setText(manifestId);
        if (manifest != null) {
            Date date=new Date(manifest.getDateInSecond()*1000L);
            dateTv.setText(DateUtils.formatDateWithPattern(date,"yyyy-MM-dd\r\nHH:mm:ss"));
        }
        // The layout manager must exist before showManifest runs below, because loadVisibleDetails
        // reads the visible positions from it.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        productRv.setLayoutManager(layoutManager);

        com.e.decoration.DividerDecoration divider = new com.e.decoration.DividerDecoration.Builder(mContext).
                drawable(R.drawable.divider_horizontal_shape).build();
        productRv.addItemDecoration(divider);

        // Created before the manifest is shown or loaded; showManifest and refreshView dismiss it.
        loadingDialog = LoadingDialogs.createDialog(mContext, "加载中");
        if (manifest!=null){
            // 已经传入单据时直接显示，否则按单据ID加载
            showManifest(manifest);
        }else {
            detailPresenter.loadManifest(manifestId);
        }
        keyboard.setListener(this);
        billKeyboard.setListener(this);
        // The remark is cleared after the manifest has been shown; a remark typed on the edit
        // screen replaces it in onActivityResult.
        if (manifest != null) {
            manifest.manifestRemark = "";
        }
    }

    @Override
    public void onDateChooseClick() {
        // Replaces the loading dialog with a non-cancelable one labeled for the refund. It is only
        // created here, not shown, and onReturnResult dismisses it.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "退款中..");
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onTimeChooseClick() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 matches the value passed to EditActivity.start for the remark. The text
        // comes back under "extra.result" and marks the remark button selected when it is not
        // empty.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String remark = bundle.getString("extra.result", "");
                manifest.manifestRemark = remark;
                updateRemarkState(remark);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.return_manifest_remark_btn) {
            EditActivity.start(this, 0, "", "备注", true);

        } else if (viewId == R.id.common_title_back_btn) {
            onBackPressed();
        } else if (viewId == R.id.return_manifest_checkout_btn) {
            // totalCount stays 0 until some line has a return count, so checkout is refused until
            // then. Otherwise the bill keyboard opens with the computed amount as its default.
            if (totalCount == 0) {
                ToastUtils.showToast(mContext, "请选择退货商品");
                return;
            }
            // 弹出退款金额键盘
            billKeyboard.setDefaultAmount(finalCostTv.getAmount());
            billKeyboard.show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters are created before super.onCreate and before initWidget, which calls
        // detailPresenter.loadManifest when no manifest was passed in.
        PresenterBinder.createPresenters(this, IManifestDetailPresenter.class, IManifestPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_manifest);

        // A manifest in the intent is used directly; otherwise only the "manifestId" extra is
        // read, and the manifest is loaded later.
        manifest= getIntent().getParcelableExtra("manifest");
        if (manifest==null){
            manifestId = getIntent().getStringExtra("manifestId");
        }else {
            manifestId = manifest.getId();
        }
        // With no id, the error toast is shown and the screen closes without finding or
        // initialising any views.
        if (TextUtils.isEmpty(manifestId)) {
            refreshView();
            finish();
        } else {
            findWidget();
            initWidget();
            setListener();
        }
    }

    /**
     * 列表尚未布局时加载明细的最大下标
     */
    private static final int MAX_PRODUCT_COUNT = 10;

    @Override
    protected void setListener() {
        // The two keyboards also get this listener, but onClick acts only on the back, remark and
        // checkout ids.
        backBtn.setOnClickListener(this);
        remarkBtn.setOnClickListener(this);
        checkoutBtn.setOnClickListener(this);
        keyboard.setOnClickListener(this);
        billKeyboard.setOnClickListener(this);
    }
}
