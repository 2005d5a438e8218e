/*
 * Feeds a RecyclerView with one manifest's detail rows: one block per returned manifest (return
 * header, its transactions, return footer), then the main header, the main transactions and the
 * main footer. The constructor runs setManifest, which caches the transaction arrays and counts
 * and calls loadLabels. getItemCount and getItemViewType work out each row's kind from those
 * counts, and resolvePosition maps a row inside the return blocks to a return manifest and a
 * transaction index. onCreateViewHolder inflates the matching layout and onBindViewHolder sends
 * each row to its bind method. bindHeader sets showDiningFooter, which bindFooter reads
 * afterwards.
 */
package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.model.Fee;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.TableUsage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description:详单适配器
 */
public class ManifestDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Transactions of the main manifest. It starts as an empty array so the index range check in
     * onBindViewHolder holds even when no manifest was given.
     */
    private Manifest.ManifestTransaction[] transactions;

    private Context context;

    /**
     * A null manifest makes getItemCount return 0, so no row is ever bound without one.
     */
    private Manifest manifest;

    /**
     * When set, the header shows table, guest and transaction counts with the dining duration, and
     * the footer hides the pay-way row while the table is still open. It is read only at bind
     * time, so rows already on screen keep their old look until they are bound again.
     */
    private TableUsage tableUsage;

    private LayoutInflater inflater;

    /**
     * An empty name hides the warehouse row in the header. It starts as "" so the header hides the
     * row until setWarehouseName is called.
     */
    private String warehouseName;

    /**
     * Sets defaults first, then stores context and inflater, reads the total-amount flag and only
     * then calls setManifest, because loadLabels reads strings through context.
     */
    public ManifestDetailAdapter(Context context, Manifest manifest) {
        this.transactions = new Manifest.ManifestTransaction[0];
        this.returnManifests = new Manifest[0];
        this.manifest = null;
        this.warehouseName = "";
        this.context = context;
        this.manifest = manifest;
        this.inflater = LayoutInflater.from(context);
        // One resource flag drives both the total column title in the header and the per-row total
        // in bindTransaction.
        mShowTotalAmount = this.context.getResources().getBoolean(R.bool.manifest_detail_show_trans_total_amount);
        setManifest(manifest);
    }

    public void setTableUsage(TableUsage tableUsage) {
        this.tableUsage = tableUsage;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    @Override
    public int getItemCount() {
        // Each return manifest adds a header and a footer, and the main manifest adds one more
        // pair, so the count is (returns + 1) * 2 plus every transaction. Example: one return with
        // 2 transactions and a main manifest with 3 gives (1 + 1) * 2 + 2 + 3 = 9 rows.
        return (manifest == null ? 0 : ((returnManifests.length + 1) * 2) + returnItemCount + transactionCount);
    }

    /**
     * Read once from resources in the constructor.
     */
    private boolean mShowTotalAmount;
    /**
     * Controls the footer's final-cost and pay-way rows. Only bindHeader assigns it and only to
     * true, so once set it stays true for the adapter's life.
     */
    private boolean showDiningFooter;
    /**
     * Sum of transactions over all return manifests, added up in setManifest with +=.
     */
    private int returnItemCount;
    /**
     * Number of main transactions, used to find where the main block starts.
     */
    private int transactionCount;
    private Manifest[] returnManifests;
    /**
     * Manifest type copied in loadLabels and compared with TYPE_IMPORT and TYPE_EXPORT when
     * binding footer titles and per-row discounts.
     */
    private int type;

    @Override public int getItemViewType(int position) {
        int itemViewType = MANIFEST_DETAIL_TYPE_FOOTER;

        // Without returns the list is header at 0, footer at the last row and main transactions in
        // between.
        if (returnManifests.length == 0) {
            if (position == 0) {
                itemViewType = MANIFEST_DETAIL_TYPE_HEADER;
            } else if (position >= getItemCount() - 1 || position <= 0) {
                itemViewType = MANIFEST_DETAIL_TYPE_FOOTER;
            } else {
                itemViewType = MANIFEST_DETAIL_TYPE_TRANS;
            }
        } else {
            // With returns the main block sits at the end. In the 9-row example the footer is row
            // 8, the main transactions are rows 5 to 7 and the main header is row 9 - 3 - 2 = 4.
            if (position == getItemCount() - 1) {
                itemViewType = MANIFEST_DETAIL_TYPE_FOOTER;
            } else if (position < getItemCount() - 1 && position > getItemCount() - transactionCount - 2) {
                itemViewType = MANIFEST_DETAIL_TYPE_TRANS;
            } else if (position == getItemCount() - transactionCount - 2) {
                itemViewType = MANIFEST_DETAIL_TYPE_HEADER;
            } else {
                // Rows before the main header belong to return blocks, and resolvePosition's
                // sentinel values in groups[1] tell header and footer rows apart from transaction
                // rows.
                int[] groups = resolvePosition(position);// [0]表示退货详单的position, [1]表示交易详情的position
                itemViewType = groups[1] == 0X80000000 ?
                        MANIFEST_DETAIL_TYPE_RETURN_FOOTER :
                        groups[1] == 0X7FFFFFFF ? MANIFEST_DETAIL_TYPE_RETURN_HEADER : MANIFEST_DETAIL_TYPE_TRANS;
            }
        }
        return itemViewType;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case MANIFEST_DETAIL_TYPE_HEADER:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                bindHeader(headerHolder);
                break;
            case MANIFEST_DETAIL_TYPE_TRANS:
                TransactionHolder transactionHolder = (TransactionHolder) holder;
                // Repeats getItemViewType's test for the main transaction range, so the same row
                // always lands in the same branch.
                if ((returnManifests.length == 0 && position < getItemCount() - 1 && position > 0)
                        || (returnManifests.length != 0 && position < getItemCount() - 1 && position > getItemCount() - transactionCount - 2)) {
                    // Skips all return rows and the main header. In the 9-row example row 5 gives
                    // 5 - 1 * 2 - 2 - 1 = 0, the first main transaction. With no returns, row 1
                    // gives 1 - 0 - 0 - 1 = 0.
                    int index = position - returnManifests.length * 2 - returnItemCount - 1;
                    if (index >= 0 && index < transactions.length) {
                        bindTransaction(transactionHolder, transactions[index]);
                    }
                } else {
                    int[] groups = resolvePosition(position);    // [0]表示退货详单的position, [1]表示交易详情的position
                    // The index checks keep a stale or out-of-range row from reaching an array
                    // lookup. The row is then left with whatever a previous bind put in it.
                    if (groups[0] < returnManifests.length && groups[1] < returnManifests[groups[0]].getManifestTransactions().length) {
                        bindTransaction(transactionHolder, returnManifests[groups[0]].getManifestTransactions()[groups[1]]);
                    }
                }
                break;
            case MANIFEST_DETAIL_TYPE_RETURN_HEADER:
                ReturnHeaderHolder returnHeaderHolder = (ReturnHeaderHolder) holder;
                bindReturnHeader(returnHeaderHolder, position);
                break;
            case MANIFEST_DETAIL_TYPE_RETURN_FOOTER:
                ReturnFooterHolder returnFooterHolder = (ReturnFooterHolder) holder;
                bindReturnFooter(returnFooterHolder, position);
                break;
            case MANIFEST_DETAIL_TYPE_FOOTER:
                FooterHolder footerHolder = (FooterHolder) holder;
                bindFooter(footerHolder);
                break;
            default:
                break;
        }
    }

    /**
     * Any view type other than the four named ones falls through to the transaction layout.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == MANIFEST_DETAIL_TYPE_RETURN_HEADER) {
            View view = inflater.inflate(R.layout.item_manifest_detail_return_header, parent, false);
            viewHolder = new ReturnHeaderHolder(view);
        } else if (viewType == MANIFEST_DETAIL_TYPE_RETURN_FOOTER) {
            View view = inflater.inflate(R.layout.item_manifest_detail_return_footer, parent, false);
            viewHolder = new ReturnFooterHolder(view);
        } else if (viewType == MANIFEST_DETAIL_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_manifest_detail_header, parent, false);
            viewHolder = new HeaderHolder(view);
        } else if (viewType == MANIFEST_DETAIL_TYPE_FOOTER) {
            View footerView = inflater.inflate(R.layout.item_manifest_detail_footer, parent, false);
            viewHolder = new FooterHolder(footerView);
        } else {
            View transactionView = inflater.inflate(R.layout.item_manifest_detail_trans, parent, false);
            viewHolder = new TransactionHolder(transactionView);
        }
        return viewHolder;
    }

    private void bindHeader(final HeaderHolder holder) {

        // 设置开单时间
        String title = context.getString(R.string.manifest_detail_manifest_date);
        // The date pattern itself comes from the string resource, so its wording and field order
        // live in resources, not here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(title, Locale.CHINA);
        // dateInSecond is in seconds and Date needs milliseconds. The 1000L operand makes the
        // multiplication long arithmetic.
        String time = dateFormat.format(new Date(manifest.dateInSecond * 1000L));
        holder.createTimeView.setText(time);

        // 设置开单人
        if (TextUtils.isEmpty(manifest.operator)) {
            holder.creatorView.setVisibility(View.GONE);
        } else {
            holder.creatorView.setVisibility(View.VISIBLE);
            String creatorText = "开单人: " + manifest.operator;
            holder.creatorView.setText(creatorText);
        }
        // 设置往来单位
        boolean counterPartyEnable = context.getResources().getBoolean(R.bool.manifest_detail_show_counter_party);
        if (counterPartyEnable) {
            holder.contactsView.setVisibility(View.VISIBLE);
            holder.contactsView.setText(counterPartyText);
        } else {
            holder.contactsView.setVisibility(View.GONE);
        }
        // 设置仓库
        if (TextUtils.isEmpty(warehouseName)) {
            holder.warehouseView.setVisibility(View.GONE);
        } else {
            holder.warehouseView.setVisibility(View.VISIBLE);
            String warehouseText = "仓库: " + warehouseName;
            holder.warehouseView.setText(warehouseText);
        }
        // 详单总额
        if (mShowTotalAmount) {
            holder.totalAmountView.setVisibility(View.VISIBLE);
        } else {
            holder.totalAmountView.setVisibility(View.GONE);
        }

        // 餐饮桌位
        if (tableUsage != null) {
            // The template is the layout's own text, read once per holder in
            // HeaderHolder.bindViews, and is filled with table name, guest count and transaction
            // count.
            String text = holder.diningInfoTemplate;
            String diningInfo = String.format(text, tableUsage.regionName + tableUsage.tableName, tableUsage.numOfCustomer, manifest.getManifestTransactions().length);
            holder.diningInfoView.setText(diningInfo);
            holder.diningInfoView.setVisibility(View.VISIBLE);


            String statusLabel = "就餐";
            int endTime = tableUsage.diningEndTime;
            // An end time of 0 means the table is still open: the label becomes the open wording
            // and the duration runs until now, in seconds.
            if (endTime == 0) {
                statusLabel = "已开";
                endTime = (int) (System.currentTimeMillis() / 1000);
            } else {
                // A finished dining session, or no table at all below, lets the footer show final
                // cost and pay way.
                showDiningFooter = true;
            }

            String timeLabel = DateUtils.formatDuration(tableUsage.diningBeginTime, endTime);

            diningInfo = String.format(Locale.getDefault(), "   %s: %s", statusLabel, timeLabel);
            // Appends to the time text set earlier in this method, so this must stay after that
            // setText or the append would be overwritten.
            holder.createTimeView.append(diningInfo);
        } else {
            showDiningFooter = true;
        }
    }

    private void bindFooter(final FooterHolder holder) {
        double amount = manifest.getAmount();

        // Holders are reused, so fee rows from the previous bind are removed before new ones are
        // added.
        holder.plusLayout.removeAllViews();
        double additionalPlus = 0;
        // Only positive fees are listed here and added into the cost. Example: amount 100 with
        // fees 10, 5 and -3 shows a cost of 115, and the -3 fee is only listed below.
        for (Fee i : manifest.fees) {
            if (i.amount > 0) {
                additionalPlus += i.amount;
                View view = inflater.inflate(R.layout.item_manifest_fees, holder.plusLayout, false);
                TextView nameView = (TextView) view.findViewById(R.id.manifest_fees_name_tv);
                MoneyTextView amountView = (MoneyTextView) view.findViewById(R.id.manifest_fees_money_tv);

                nameView.setText(i.accountName);
                amountView.setAmount(i.amount);

                holder.plusLayout.addView(view);
            }
        }

        holder.costView.setAmount(amount + additionalPlus);

        holder.lessLayout.removeAllViews();

        // Negative fees are listed in their own section but are not subtracted from amount or
        // cost.
        for (Fee i : manifest.fees) {
            if (i.amount < 0) {
                View view = inflater.inflate(R.layout.item_manifest_fees, holder.lessLayout, false);
                TextView nameView = (TextView) view.findViewById(R.id.manifest_fees_name_tv);
                MoneyTextView amountView = (MoneyTextView) view.findViewById(R.id.manifest_fees_money_tv);

                nameView.setText(i.accountName);
                amountView.setAmount(i.amount);

                holder.lessLayout.addView(view);
            }
        }

        // 详单信息
        // 设置折扣
        double discount = manifest.getDiscount();
        // A discount of 1 or more means no discount and hides the row. Otherwise the discounted
        // amount replaces amount for the steps below.
        if (discount >= 1) {
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            holder.discountLayout.setVisibility(View.VISIBLE);
            holder.discountView.setDiscount(discount);
            // Applied to the base amount before fees. Example: amount 100 with discount 0.9 gives
            // 90.
            double discountAmount = discount * amount;
            holder.discountAmountView.setAmount(discountAmount);
            amount = discountAmount;
        }

        // 设置抹零
        double eraseAmount = manifest.getEraseAmount();
        BigDecimal translatePrice = new BigDecimal(eraseAmount);
        // BigDecimal from a double matches ZERO only for an exact zero, so any non-zero erase
        // amount, however small, shows the row.
        if (translatePrice.equals(BigDecimal.ZERO)) {
            holder.changeLayout.setVisibility(View.GONE);
        } else {
            holder.changeLayout.setVisibility(View.VISIBLE);
            holder.changeView.setAmount(-eraseAmount);
            // Continues from the discounted amount. Example: 90 with 0.5 erased gives 89.5, which
            // becomes the new amount.
            double changeAmount = amount - eraseAmount;
            holder.changeAmountView.setAmount(changeAmount);
            amount = changeAmount;
        }


        // 多/少收加
        BigDecimal lessPrice = new BigDecimal(manifest.lessAmount);// 少收金额
        // A zero less amount hides the row. A positive value is a shortfall and a negative one an
        // overpayment.
        if (lessPrice.equals(BigDecimal.ZERO)) {
            holder.lessAmountLayout.setVisibility(View.GONE);
        } else {
            holder.lessAmountLayout.setVisibility(View.VISIBLE);
            holder.lessView.setAmount(-manifest.lessAmount);
            // Shown only. amount is not updated here, and later rows do not read it.
            double lessAmount = amount - manifest.lessAmount;
            holder.lessAmountView.setAmount(lessAmount);

            // The title depends on sign and type. For TYPE_IMPORT_ORDER, or any other type, no
            // branch matches and the view keeps its existing text.
            if (manifest.lessAmount < 0 && type == TYPE_IMPORT) {
                holder.lessTitleView.setText("多付");
            } else if (manifest.lessAmount > 0 && type == TYPE_IMPORT) {
                holder.lessTitleView.setText("少付");
            } else if (manifest.lessAmount > 0 && type == TYPE_EXPORT) {
                holder.lessTitleView.setText("少收");
            } else if (manifest.lessAmount < 0 && type == TYPE_EXPORT) {
                holder.lessTitleView.setText("多收");
            }
        }

        // Depends on bindHeader having run first for this adapter, since only that method sets
        // showDiningFooter.
        if (showDiningFooter) {
            holder.finalCostLayout.setVisibility(View.VISIBLE);
            holder.payWayLayout.setVisibility(View.VISIBLE);
        } else {
            holder.finalCostLayout.setVisibility(View.GONE);
            holder.payWayLayout.setVisibility(View.GONE);
        }

        holder.payWayTitleView.setText(payWayLabel);  // 设置标题"付款方式"/"收款方式"

        String payAccountCode = manifest.payAccountCode;
        // Account codes with this prefix get a fixed suffix appended to the pay method name.
        if (!TextUtils.isEmpty(payAccountCode) && payAccountCode.startsWith("1002002")) {
            String payMethod = manifest.getManifestPayMethod();
            String displayPayMethod = payMethod + "(新大陆)";
            holder.payWayView.setText(displayPayMethod);
        } else {
            holder.payWayView.setText(manifest.getManifestPayMethod());
        }
        holder.finalCostTitleView.setText(finalAmountLabel);
        // An unpaid manifest shows 0.0 as the final amount instead of the calculated value.
        if (manifest.isHasManifestPayed()) {
            holder.finalCostView.setAmount(manifest.calculateFinalAmount());
        } else {
            holder.finalCostView.setAmount(0.0);
        }

        if (StringUtils.isNotEmpty(manifest.getManifestRemark())) {
            holder.remarkView.setVisibility(View.VISIBLE);
            String remark = "备注: " + manifest.getManifestRemark();
            holder.remarkView.setText(remark);
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }

        // Runs after the showDiningFooter block, so it decides the pay-way row's final visibility:
        // hidden while a table has no end time yet (0 or less), shown otherwise.
        if (tableUsage != null && tableUsage.diningEndTime <= 0) {
            holder.payWayLayout.setVisibility(View.GONE);
        } else {
            holder.payWayLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(manifest.consigneePhone)) {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.phoneView.setText(manifest.consigneePhone);
        } else {
            holder.phoneLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(manifest.consigneeName)) {
            holder.contactLayout.setVisibility(View.VISIBLE);
            holder.contactView.setText(manifest.consigneeName);
        } else {
            holder.contactLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(manifest.consigneeAddress)) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.addressView.setText(manifest.consigneeAddress);
        } else {
            holder.addressLayout.setVisibility(View.GONE);
        }

        // The divider appears only when phone, contact and address are all visible.
        if (holder.phoneLayout.getVisibility() == View.VISIBLE
                && holder.contactLayout.getVisibility() == View.VISIBLE
                && holder.addressLayout.getVisibility() == View.VISIBLE) {
            holder.receiptDivider.setVisibility(View.VISIBLE);
        } else {
            holder.receiptDivider.setVisibility(View.GONE);

        }

    }

    private void bindReturnFooter(ReturnFooterHolder holder, int position) {
        int[] groups = resolvePosition(position);
        // This local shadows the manifest field, so every read below uses the return manifest for
        // this row's block.
        Manifest manifest = returnManifests[groups[0]];

        if (TextUtils.isEmpty(manifest.getManifestRemark())) {
            holder.returnRemarkView.setVisibility(View.GONE);
        } else {
            holder.returnRemarkView.setVisibility(View.VISIBLE);
            String remark = "备注: " + manifest.manifestRemark;
            holder.returnRemarkView.setText(remark);
        }

        // 少收
        BigDecimal lessPrice = new BigDecimal(manifest.lessAmount);
        // Exact zero hides both the total row and the less row. Otherwise the total shows the
        // return amount and the less row shows the negated difference.
        if (lessPrice.equals(BigDecimal.ZERO)) {
            holder.returnTotalLayout.setVisibility(View.GONE);
            holder.returnLessLayout.setVisibility(View.GONE);
        } else {
            holder.returnTotalLayout.setVisibility(View.VISIBLE);
            holder.returnLessLayout.setVisibility(View.VISIBLE);

            holder.returnTotalView.setAmount(manifest.amount);
            holder.returnLessView.setAmount(-manifest.lessAmount);

            // A negative value means more was refunded and gets the "多退" label. Zero never reaches
            // here, so every other value gets "少退".
            if (manifest.lessAmount < 0) {
                holder.returnLessTitleView.setText("多退");
            } else {
                holder.returnLessTitleView.setText("少退");
            }
        }

        // 实退金额
        holder.returnCostView.setAmount(manifest.finalAmount);

    }

    private void bindReturnHeader(ReturnHeaderHolder holder, int position) {
        // Only groups[0] is used: it picks the return manifest whose block holds this header row.
        int[] groups = resolvePosition(position);
        Manifest manifest = returnManifests[groups[0]];

        // 设置开单时间
        String title = context.getString(R.string.manifest_return_manifest_date);
        // Uses the return-date pattern from resources, converted from seconds the same way as the
        // main header.
        SimpleDateFormat dateFormat = new SimpleDateFormat(title, Locale.CHINA);
        String time = dateFormat.format(new Date(manifest.dateInSecond * 1000L));
        holder.returnTimeView.setText(time);

        holder.returnOperatorView.setText("退单人: " + manifest.operator);
    }

    private void bindTransaction(TransactionHolder holder, Manifest.ManifestTransaction transaction) {
        holder.productNameView.setText(transaction.getProductName());

        // SKU values are joined with a trailing ";" each, then the free-form property is appended.
        // The row is hidden when the trimmed result is empty.
        StringBuilder text = new StringBuilder();
        SKUValue[] skuArray = transaction.getSkuValues();
        for (SKUValue skuValue : skuArray) {
            text.append(skuValue.getSkuValue()).append(";");
        }
        text.append(transaction.property);
        String property = text.toString().trim();
        if (TextUtils.isEmpty(property)) {
            holder.productSkuView.setVisibility(View.GONE);
        } else {
            holder.productSkuView.setText(property);
            holder.productSkuView.setVisibility(View.VISIBLE);
        }

        // The count is formatted with the transaction's own number of unit digits and followed by
        // its unit text.
        String productCount = MoneyUtils.formatCount(transaction.getProductCount(), transaction.getUnitDigits());
        holder.countView.setText(productCount + transaction.getProductUnit());
        double productPrice = transaction.getProductPrice();
        holder.priceView.setAmount(productPrice);
        double productDiscount = transaction.getProductDiscount();
        // Discounts above 1 are capped at 1 so the total below never exceeds price times count.
        productDiscount = productDiscount < 1 ? productDiscount : 1;
        // A zero price marks a gift and takes precedence over any discount label.
        if (productPrice == 0.0) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setText("赠品");
            holder.discountView.setPadding(0, 0, holder.priceView.getWidth() / 4, 0);
        } else if (productDiscount < 1 && type == TYPE_EXPORT) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setDiscount(productDiscount);
            holder.discountView.setPadding(0, 0, holder.priceView.getWidth() / 4, 0);
        } else {
            holder.discountView.setVisibility(View.GONE);
        }

        if (mShowTotalAmount) {
            holder.totalView.setVisibility(View.VISIBLE);
            // Example: discount 0.8, price 10 and count 3 give a total of 24.
            holder.totalView.setAmount(productDiscount * transaction.getProductPrice() * transaction.getProductCount());
        } else {
            holder.totalView.setVisibility(View.GONE);
        }

        String iconUrl = transaction.getProductImageName();
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_manifest_product_default);
        // Starts a new load on every bind, with the default product drawable passed to the task
        // alongside the icon name.
        ImageLoadTask task = new ImageLoadTask(iconUrl, holder.productIconView, false, drawable);
        task.execute();
    }


    /**
     * 使用此函数计算实退的index和部件的index
     *
     * @param position 索引
     * @return 数组，其中0项表示returnManifests里的index值，1项表示交易详情的index值，当返回值为0X80000000时表示为footer，返回值为0X7FFFFFFF时表示为header，其他为交易详情的index值
     */
    private int[] resolvePosition(int position) {
        // Starts as {0, 0}. A position past every return block leaves it unchanged, so callers
        // must pass only rows inside the return region.
        int[] result = new int[2];
        int count = 0;
        // Each return block takes its transaction count plus 2 rows. count holds the rows used by
        // the blocks already skipped.
        for (int i = 0; i < returnManifests.length; i++) {
            // The 1-based offset inside the current block is compared with the block size.
            // Example: a block of 2 transactions has 4 rows, and row 5 gives 5 - 0 + 1 = 6 > 4, so
            // the loop skips to the next block with count 4.
            if ((position - count) + 1 > returnManifests[i].getManifestTransactions().length + 2) {
                count = count + returnManifests[i].getManifestTransactions().length + 2;
            } else {
                result[0] = i;
                // The last row of a block is its footer and gets the same value as the return
                // footer view type.
                if ((position - count) + 1 == returnManifests[i].getManifestTransactions().length + 2) {
                    result[1] = 0X80000000;
                } else if ((position - count) + 1 == 1) {
                    result[1] = 0X7FFFFFFF;
                } else {
                    // Middle rows map to transaction indexes starting at 0. Example: row 2 in a
                    // 2-transaction block gives 2 + 1 - 2 = 1, the second transaction.
                    result[1] = (position - count) + 1 - 2;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing for a null manifest, which leaves the empty arrays and zero counts set by the
     * constructor.
     */
    private void setManifest(Manifest manifest) {
        if (manifest != null) {
            transactions = manifest.getManifestTransactions();
            this.returnManifests = manifest.returnManifests;
            for (Manifest returnManifest : this.returnManifests) {
                // Uses +=, so the total counts the return transactions from every call made on
                // this adapter.
                returnItemCount += returnManifest.getManifestTransactions().length;
            }
            this.transactionCount = manifest.getManifestTransactions().length;
            loadLabels();
        }
    }

    private String payWayLabel;
    private String finalAmountLabel;
    private String counterPartyText;

    /**
     * Reads the type from the manifest field, so the field must already hold the manifest before
     * this runs.
     */
    private void loadLabels() {
        type = manifest.getType();
        // Both import types use pay wording and the seller's name. Every other type uses receive
        // wording and the buyer's name.
        if (type == TYPE_IMPORT || type == TYPE_IMPORT_ORDER) {
            payWayLabel = "付款方式";
            finalAmountLabel = "实付金额";
            counterPartyText = String.format(context.getString(R.string.manifest_detail_manifest_supplier), String.valueOf(manifest.getSellerName()));
        } else {
            payWayLabel = "收款方式";
            finalAmountLabel = "实收金额";
            counterPartyText = String.format(context.getString(R.string.manifest_detail_manifest_customer), String.valueOf(manifest.getBuyerName()));
        }

    }

    /**
     * View type ids. Each must differ from the others, because onCreateViewHolder and
     * onBindViewHolder switch on them.
     */
    private static final int MANIFEST_DETAIL_TYPE_HEADER = 2;
    private static final int MANIFEST_DETAIL_TYPE_TRANS = 4;
    private static final int MANIFEST_DETAIL_TYPE_FOOTER = 3;
    /**
     * These two equal the int maximum and minimum, the same values resolvePosition puts in
     * groups[1] for header and footer rows.
     */
    private static final int MANIFEST_DETAIL_TYPE_RETURN_HEADER = 0X7FFFFFFF;
    private static final int MANIFEST_DETAIL_TYPE_RETURN_FOOTER = 0X80000000;


    /**
     * Manifest types compared with manifest.getType() in loadLabels and the bind methods.
     */
    private static final int TYPE_IMPORT = 0;
    private static final int TYPE_EXPORT = 1;
    private static final int TYPE_IMPORT_ORDER = 2;

    /**
     * Holds the main header views, looked up once when the holder is created.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView diningInfoView;
        private String diningInfoTemplate;
        private TextView createTimeView;
        private TextView totalAmountView;
        private TextView creatorView;
        private TextView contactsView;
        private TextView warehouseView;

        HeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        void bindViews(View view) {
            diningInfoView = (TextView) view.findViewById(R.id.detail_manifest_dining_info_tv);
            // The layout's text for this view is kept as the String.format template that
            // bindHeader fills in later.
            diningInfoTemplate = diningInfoView.getText().toString();
            createTimeView = (TextView) view.findViewById(R.id.detail_manifest_create_time_tv);
            creatorView = (TextView) view.findViewById(R.id.detail_manifest_creator_tv);
            contactsView = (TextView) view.findViewById(R.id.detail_manifest_contacts_tv);
            warehouseView = (TextView) view.findViewById(R.id.detail_manifest_warehouse_tv);
            totalAmountView = (TextView) view.findViewById(R.id.detail_manifest_lv_title_total_amount_tv);
        }
    }

    /**
     * Holds the footer's fee sections, discount, erase and less rows, pay way, final cost, remark
     * and receipt contact rows.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        private LinearLayout plusLayout;
        private LinearLayout lessLayout;
        private MoneyTextView costView;
        private TextView remarkView;
        private TextView payWayView;
        private LinearLayout discountLayout;

        private DiscountTextView discountView;

        private MoneyTextView discountAmountView;

        private LinearLayout changeLayout;

        private MoneyTextView changeView;

        private MoneyTextView changeAmountView;

        private LinearLayout lessAmountLayout;

        private MoneyTextView lessView;

        private TextView lessTitleView;

        private MoneyTextView lessAmountView;

        private MoneyTextView finalCostView;

        private TextView finalCostTitleView;

        private TextView payWayTitleView;

        private LinearLayout finalCostLayout;

        private LinearLayout payWayLayout;

        private LinearLayout phoneLayout;
        private LinearLayout contactLayout;
        private LinearLayout addressLayout;
        private TextView phoneView;
        private TextView contactView;
        private TextView addressView;

        private View receiptDivider;

        FooterHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        void bindViews(View view) {
            plusLayout = (LinearLayout) view.findViewById(R.id.manifest_detail_plus_ll);
            lessLayout = (LinearLayout) view.findViewById(R.id.manifest_detail_less_ll);
            costView = (MoneyTextView) view.findViewById(R.id.detail_manifest_cost_tv);
            remarkView = (TextView) view.findViewById(R.id.detail_manifest_remark_tv);
            discountLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_discount_ly);
            discountView = (DiscountTextView) view.findViewById(R.id.detail_manifest_discount_tv);
            discountAmountView = (MoneyTextView) view.findViewById(R.id.detail_manifest_discount_money_tv);
            changeLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_change_ly);
            changeView = (MoneyTextView) view.findViewById(R.id.detail_manifest_change_tv);
            changeAmountView = (MoneyTextView) view.findViewById(R.id.detail_manifest_change_money_tv);
            lessAmountLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_less_ly);
            lessView = (MoneyTextView) view.findViewById(R.id.detail_manifest_less_tv);
            lessTitleView = (TextView) view.findViewById(R.id.detail_manifest_less_title_ly);
            lessAmountView = (MoneyTextView) view.findViewById(R.id.detail_manifest_less_money_tv);
            payWayTitleView = (TextView) view.findViewById(R.id.detail_manifest_pay_way_title_tv);
            payWayView = (TextView) view.findViewById(R.id.detail_manifest_pay_way_tv);
            payWayLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_pay_way_ll);
            finalCostTitleView = (TextView) view.findViewById(R.id.detail_manifest_final_cost_title_tv);
            finalCostView = (MoneyTextView) view.findViewById(R.id.detail_manifest_final_cost_tv);
            finalCostLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_final_cost_ll);
            receiptDivider = view.findViewById(R.id.manifest_detail_receipt_divider);
            phoneLayout = (LinearLayout) view.findViewById(R.id.manifest_detail_phone_ll);
            phoneView = (TextView) view.findViewById(R.id.manifest_detail_phone_tv);
            contactLayout = (LinearLayout) view.findViewById(R.id.manifest_detail_contact_ll);
            contactView = (TextView) view.findViewById(R.id.manifest_detail_contact_tv);
            addressLayout = (LinearLayout) view.findViewById(R.id.manifest_detail_address_ll);
            addressView = (TextView) view.findViewById(R.id.manifest_detail_address_tv);
        }
    }

    /**
     * Holds one transaction row's views, used for both main and return transactions.
     */
    private class TransactionHolder extends RecyclerView.ViewHolder {
        private ImageView productIconView;
        private TextView productNameView;
        private TextView productSkuView;
        private MoneyTextView priceView;
        private DiscountTextView discountView;
        private TextView countView;
        private MoneyTextView totalView;

        TransactionHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        void bindViews(View view) {
            productIconView = (ImageView) view.findViewById(R.id.product_icon_iv);
            productNameView = (TextView) view.findViewById(R.id.product_name_tv);
            productSkuView = (TextView) view.findViewById(R.id.product_sku_tv);
            priceView = (MoneyTextView) view.findViewById(R.id.product_price_tv);
            discountView = (DiscountTextView) view.findViewById(R.id.product_discount_tv);
            countView = (TextView) view.findViewById(R.id.product_count_tv);
            totalView = (MoneyTextView) view.findViewById(R.id.total_amount_tv);

        }
    }

    /**
     * Holds the time and operator views shown at the top of each return block.
     */
    private class ReturnHeaderHolder extends RecyclerView.ViewHolder {
        private TextView returnTimeView;
        private TextView returnOperatorView;

        ReturnHeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        void bindViews(View view) {
            returnTimeView = (TextView) view.findViewById(R.id.detail_manifest_return_time_tv);
            returnOperatorView = (TextView) view.findViewById(R.id.detail_manifest_return_operator_tv);
        }
    }

    /**
     * Holds the remark, total, less and refunded amount views that close each return block.
     */
    private class ReturnFooterHolder extends RecyclerView.ViewHolder {
        private MoneyTextView returnCostView;
        private TextView returnRemarkView;

        private TextView returnLessTitleView;

        private LinearLayout returnTotalLayout;

        private MoneyTextView returnTotalView;

        private LinearLayout returnLessLayout;

        private MoneyTextView returnLessView;

        ReturnFooterHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        void bindViews(View view) {
            returnCostView = (MoneyTextView) view.findViewById(R.id.detail_manifest_return_cost_tv);
            returnRemarkView = (TextView) view.findViewById(R.id.detail_manifest_return_remark_tv);
            returnLessTitleView = (TextView) view.findViewById(R.id.detail_manifest_return_less_title_tv);
            returnTotalLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_return_total_ly);
            returnTotalView = (MoneyTextView) view.findViewById(R.id.detail_manifest_return_total_tv);
            returnLessLayout = (LinearLayout) view.findViewById(R.id.detail_manifest_return_less_ly);
            returnLessView = (MoneyTextView) view.findViewById(R.id.detail_manifest_return_less_tv);
        }
    }
}
