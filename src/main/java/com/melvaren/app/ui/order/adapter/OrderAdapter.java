/*
 * Shows takeout orders in a RecyclerView list, with one extra footer row at the end that shows a
 * loading spinner while more orders are being fetched. Each order row shows the order header, an
 * expandable list of products, a fee breakdown, a confirm button whose label depends on `mode` or
 * on the order status, and a refund or return history with a countdown. Expanded rows are tracked
 * by position in `expandedPositions`, which is cleared whenever the order list is replaced. Button
 * clicks look up the order at the row's current layout position and pass it to the
 * `OrderActionListener`. Each row holder owns one `CountDownTimer`, which is started while refund
 * info is bound and cancelled when the row is detached.
 */
package com.melvaren.app.ui.order.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 功能：外卖订单适配器。
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a normal order row. `getItemViewType` returns it for every position before the
     * footer.
     */
    private final int orderItemType = 0;
    /**
     * View type for the single footer row, which always sits at position `manifests.size()`.
     */
    private final int loadMoreItemType = 1;

    /**
     * Used to build views in code, such as the remark text and the dp padding, and to resolve
     * colors.
     */
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Chooses how the confirm button is labelled and what it does. 0 and 1 have fixed actions and
     * 2 uses the status and logistics rule. Any other value labels the button from the order's own
     * status, and 4 also hides the refund buttons and the action bar.
     */
    private int mode;
    // 展开详情的位置
    private Set<Integer> expandedPositions = null;
    /**
     * The adapter's own list, filled by `setOrders`, so replacing or emptying the caller's list
     * later does not change what the adapter indexes.
     */
    private List<OrderManifest> manifests = null;

    /**
     * Builds the collections before calling `setOrders`, because `setOrders` clears both of them
     * and would fail on null fields.
     */
    public OrderAdapter(Context context, List<OrderManifest> manifests, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        expandedPositions = new HashSet<>();
        this.manifests = new ArrayList<>();
        this.mode = mode;

        // A null `manifests` leaves the list empty, so the adapter then shows only the footer row.
        setOrders(manifests);
    }

    /**
     * Stays null until `setListener` is called. Every click handler checks for null, so clicks do
     * nothing until a listener is set.
     */
    private OrderActionListener listener = null;

    /**
     * Read only when the footer is bound, so a change shows only after the footer row is rebound.
     */
    private boolean showLoadMore;

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the expanded positions together with the orders, because the positions refer to rows
     * of the old list and would open the wrong rows in the new one. No notify call is made here.
     */
    public void setOrders(List<OrderManifest> orders) {
        expandedPositions.clear();
        manifests.clear();
        if (orders != null) {
            manifests.addAll(orders);
        }
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    /**
     * Adds one for the footer, so an empty list still returns 1, and the single row at position 0
     * is the footer.
     */
    @Override
    public int getItemCount() {
        return manifests.size() + 1;
    }

    /**
     * With 3 orders, positions 0 to 2 are order rows and position 3 equals the size, so it is the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        return position == manifests.size() ? loadMoreItemType : orderItemType;
    }

    /**
     * Holders are recycled, so every view state set in one branch must be reset in the other. That
     * is why the product container is emptied and every visibility is set both ways on each bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            if (showLoadMore) {
                ((LoadMoreViewHolder) holder).loadMoreProgress.setVisibility(View.VISIBLE);
            } else {
                ((LoadMoreViewHolder) holder).loadMoreProgress.setVisibility(View.GONE);
            }
        } else if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).orderLayout.removeAllViews();
            // Order rows only occur at positions below `manifests.size()`, so this index is always
            // inside the list.
            OrderManifest order = manifests.get(position);
            Manifest manifest = order.manifest;
            // A `resource` value other than 1 or 2 sets no icon, so a recycled row keeps the icon
            // it showed before.
            if (order.resource == 1) {
                // 美团
                ((OrderViewHolder) holder).platformIcon.setImageResource(R.drawable.ic_meituan);
            } else if (order.resource == 2) {
                // 饿了么
                ((OrderViewHolder) holder).platformIcon.setImageResource(R.drawable.ic_eleme);
            }
            // `getOperateTime()` is treated as seconds since the epoch and multiplied by 1000 for
            // `Date`. The `L` suffix makes the multiplication run in long arithmetic.
            String timeString = DateUtils.formatDateTime(new Date(manifest.getOperateTime() * 1000L));
            String id = order.orderIdView;
            // `Locale.CHINA` keeps the formatting independent of the device locale.
            String timeIdString = String.format(Locale.CHINA, "%s 下单 | 订单编号: %s", timeString, id);
            ((OrderViewHolder) holder).timeIdView.setText(timeIdString);
            ((OrderViewHolder) holder).nameView.setText(manifest.consigneeName);
            // Everything from the first `@` onward is dropped. For example, "12 Lake Rd@extra" is
            // shown as "12 Lake Rd".
            String addressString = order.recipientAddress;
            if (addressString.contains("@")) {
                addressString = addressString.substring(0, addressString.indexOf("@"));
            }
            ((OrderViewHolder) holder).addressView.setText(addressString);
            // Only `payType` 1 gets the first label, and every other value, including 0, shows the
            // online-payment label.
            String payString = (order.payType == 1) ? "货到付款" : "在线支付";
            ((OrderViewHolder) holder).payWayView.setText(payString);
            ((OrderViewHolder) holder).amountView.setText(String.valueOf(order.total));
            // The product rows are only built when this position is expanded. A collapsed row does
            // no inflation at all.
            Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
            // The arrow icon mirrors the expanded state, and the arrow click handler reads the
            // container's visibility back to decide which way to toggle.
            if (expandedPositions.contains(position)) {
                ((OrderViewHolder) holder).orderLayout.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).arrowIcon.setImageResource(R.drawable.ic_arrow_up);
                // With null transactions, the expanded container stays empty and the remark is
                // skipped as well, because the remark block sits inside this check.
                if (transactions != null) {
                    for (Manifest.ManifestTransaction item : transactions) {
                        // Inflated with `attachToRoot` false so that the layout params come from
                        // the container, and the view is then added by hand below.
                        View view = inflater.inflate(R.layout.item_order_product, ((OrderViewHolder) holder).orderLayout, false);
                        TextView nameTv = (TextView) view.findViewById(R.id.item_order_name_tv);
                        TextView countTv = (TextView) view.findViewById(R.id.item_order_count_tv);
                        TextView priceTv = (TextView) view.findViewById(R.id.item_order_price_tv);
                        TextView secondInfoTv = (TextView) view.findViewById(R.id.item_order_second_info_tv);

                        nameTv.setText(item.getProductName());
                        // A count whose string form is a whole number with a zero fraction is
                        // shown without decimals. For example, 2.0 prints as "×2" and 1.5 prints
                        // as "×1.5".
                        if (String.valueOf(item.getProductCount()).matches("^\\d+\\.0+$")) {
                            countTv.setText(String.format(Locale.CHINA, "×%s", (int) item.getProductCount()));
                        } else {
                            countTv.setText(String.format(Locale.CHINA, "×%s", item.getProductCount()));
                        }
                        // The real price goes through `MoneyUtils.formatMoney` and is prefixed
                        // with the yuan sign.
                        priceTv.setText(String.format(Locale.CHINA, "￥%s", MoneyUtils.formatMoney(item.getProductRealPrice())));
                        ((OrderViewHolder) holder).orderLayout.addView(view);

                        // The SKU id is the key into the order's `skuUUidNameMap`, which supplies
                        // the spec name shown under the product.
                        String skuuuid = item.getProductSKUUUID();
                        String property = item.property;
                        secondInfoTv.setVisibility(View.VISIBLE);
                        // The second line joins the spec name and the item property with ";". With
                        // "Large" and "Spicy" it shows "Large;Spicy". With only one of them it
                        // shows just that one, and with neither the line is hidden.
                        String propertyName = order.skuUUidNameMap.get(skuuuid);

                        if (!TextUtils.isEmpty(propertyName)) {
                            if (!TextUtils.isEmpty(property)) {
                                propertyName = propertyName + ";" + property;
                            }
                        } else {
                            propertyName = property;
                        }
                        // This check is the one that decides visibility. The `VISIBLE` set a few
                        // lines above is overridden here whenever there is no text.
                        if (TextUtils.isEmpty(propertyName)) {
                            secondInfoTv.setVisibility(View.GONE);
                        } else {
                            secondInfoTv.setVisibility(View.VISIBLE);
                            secondInfoTv.setText(propertyName);
                        }

                    }

                    // The remark is added after all product rows, so it always appears last in the
                    // expanded list.
                    if (!TextUtils.isEmpty(order.caution)) {
                        TextView cautionText = new TextView(context);
                        cautionText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        cautionText.setText(String.format("备注:%s", order.caution));
                        // Padding is converted from 8dp so that the spacing looks the same on
                        // every screen density.
                        cautionText.setPadding(0, DensityUtils.dpToPx(context, 8F), 0, DensityUtils.dpToPx(context, 8F));
                        cautionText.setTextColor(ContextCompat.getColor(context, R.color.font_gray));
                        cautionText.setTextSize(12);
                        ((OrderViewHolder) holder).orderLayout.addView(cautionText);
                    }
                }
            } else {
                ((OrderViewHolder) holder).orderLayout.setVisibility(View.GONE);
                ((OrderViewHolder) holder).arrowIcon.setImageResource(R.drawable.ic_arrow_down);
            }

            // Subtotal equals total minus box fee minus delivery fee, rounded through
            // `formatMoney` and parsed back to a double. With total 50, box fee 2 and delivery fee
            // 5, it shows 43.
            String money = MoneyUtils.formatMoney(order.total - order.boxFee - order.sendFee);
            ((OrderViewHolder) holder).totalView.setAmount(Double.parseDouble(money));
            // A fee row is hidden when its fee is exactly zero, so a zero-fee order shows only the
            // subtotal.
            if (order.sendFee != 0) {
                ((OrderViewHolder) holder).sendLayout.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).sendFeeView.setAmount(order.sendFee);
            } else {
                ((OrderViewHolder) holder).sendLayout.setVisibility(View.GONE);
            }
            if (order.boxFee != 0) {
                ((OrderViewHolder) holder).boxLayout.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).boxFeeView.setAmount(order.boxFee);
            } else {
                ((OrderViewHolder) holder).boxLayout.setVisibility(View.GONE);
            }

            // 底部按钮 全部展示出来 根据需要设置
            ((OrderViewHolder) holder).cancelView.setVisibility(View.VISIBLE);
            ((OrderViewHolder) holder).confirmView.setVisibility(View.VISIBLE);

            // Each mode branch sets only the confirm button. The cancel button was made visible
            // just above and is hidden later only by `bindRefundInfo`, when refund actions are
            // shown.
            if (mode == 0) {
                // 待接单
                bindAcceptAction(((OrderViewHolder) holder));
            } else if (1 == mode) {
                // 待配送
                bindDeliverAction(((OrderViewHolder) holder));
            } else if (2 == mode) {
                // In this mode the label depends on the order's status and logistics code. The
                // confirm click handler mirrors the same rule for mode 2.
                bindStatusAction((OrderViewHolder) holder, order);
            } else {
                // 按订单状态设置按钮
                int orderStatus = Integer.parseInt(order.status);
                // Any status other than 3, 4, 6 or 7 leaves the confirm button with whatever label
                // and enabled state the recycled holder had before.
                if (3 == orderStatus) {
                    // 待接单
                    bindAcceptAction(((OrderViewHolder) holder));
                } else if (4 == orderStatus) {
                    // 待配送
                    bindDeliverAction(((OrderViewHolder) holder));
                } else if (6 == orderStatus || 7 == orderStatus) {
                    bindStatusAction((OrderViewHolder) holder, order);
                }

                // 退款信息
                bindRefundInfo((OrderViewHolder) holder, order);
            }
        }
    }

    /**
     * Any view type other than `orderItemType` produces the footer holder, so exactly two layouts
     * are used.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == orderItemType) {
            View orderItemView = inflater.inflate(R.layout.item_order,
                    parent, false);
            holder = new OrderViewHolder(orderItemView);
        } else {
            View loadMoreView = inflater.inflate(R.layout.item_loading_more,
                    parent, false);
            holder = new LoadMoreViewHolder(loadMoreView);
        }
        return holder;
    }

    /**
     * Refund info is bound again each time an order row is attached, for every mode, which
     * restarts the countdown that was cancelled when the row was detached.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OrderViewHolder) {
            // The layout position indexes `manifests` directly, because order rows occupy
            // positions 0 to `size - 1`.
            int position = holder.getLayoutPosition();
            bindRefundInfo((OrderViewHolder) holder, manifests.get(position));
        }
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Cancels the row's timer so that a detached row stops ticking. The timer is then nulled, so
     * the next attach builds a new one.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OrderViewHolder) {
            // Only order rows own a timer, and only once a countdown has been started, so a null
            // check comes first.
            if (((OrderViewHolder) holder).countDownTimer != null) {
                ((OrderViewHolder) holder).countDownTimer.cancel();
                ((OrderViewHolder) holder).countDownTimer = null;
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    // 待配送状态显示为"送餐"
    private void bindDeliverAction(OrderViewHolder holder) {
        // Clickable and enabled are both reset here, because a recycled holder may arrive with the
        // button disabled by `bindStatusAction`.
        holder.confirmView.setClickable(true);
        holder.confirmView.setEnabled(true);
        holder.confirmView.setText("送餐");
    }

    // 待接单状态显示为"接单"
    private void bindAcceptAction(OrderViewHolder holder) {
        // Resets the button in the same way as the delivery action, because the holder may carry a
        // disabled state from another order.
        holder.confirmView.setClickable(true);
        holder.confirmView.setEnabled(true);
        holder.confirmView.setText("接单");
    }

    // 展示退款信息
    private void bindRefundInfo(final OrderViewHolder holder, OrderManifest manifest) {
        // An empty refundStatus or backStatus counts as 0, meaning not requested.
        int refundStatus = 0;
        // A non-empty value is parsed as an integer. The layout depends only on the values 0, 1
        // and 4, and any other non-zero value still shows the history panel.
        if (!TextUtils.isEmpty(manifest.refundStatus)) {
            refundStatus = Integer.parseInt(manifest.refundStatus);
        }
        int backStatus = 0;
        if (!TextUtils.isEmpty(manifest.backStatus)) {
            backStatus = Integer.parseInt(manifest.backStatus);
        }
        // With no refund and no return requested, the history panel is hidden and the action bar
        // is restored, because a recycled holder may have hidden it.
        if (refundStatus == 0 && backStatus == 0) {
            // 都未申请退款
            holder.refundInfoLayout.setVisibility(View.GONE);
            holder.funcLayout.setVisibility(View.VISIBLE);
        } else {
            // One day is 86,400,000 ms. Stages that follow a complaint use three days, which is
            // 259,200,000 ms.
            long oneDay = 24 * 60 * 60 * 1000;
            long oneDay3 = 3 * oneDay;
            // Each stage below that has a non-zero timestamp adds one history entry and overwrites
            // `timeLeft`, so the countdown follows the last stage present in the order checked
            // here, not the latest timestamp.
            long timeLeft = 0; // 离过期时长(可能为负数)
            holder.refundInfoLayout.setVisibility(View.VISIBLE);
            holder.refundDescLayout.removeAllViews();
            View view;
            // Stage timestamps are in seconds and 0 means the stage did not happen. For example, a
            // request 2 hours old leaves 86,400,000 − 7,200,000 = 79,200,000 ms, which shows as
            // 22:00:00.
            if (manifest.refundTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户申请全部退款", "",
                        manifest.refundReason, manifest.refundTime);
                holder.refundDescLayout.addView(view);

                timeLeft = oneDay - (System.currentTimeMillis() - manifest.refundTime * 1000);
            }
            if (manifest.cancelTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户取消全部退款申请", "", "退款流程已取消", manifest.cancelTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.cancelTime * 1000);
            }
            if (manifest.rejectRefundTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "商家拒绝退款", "", manifest.refundDealReason, manifest.rejectRefundTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.rejectRefundTime * 1000);
            }
            // Complaint stages give a three-day window, so a complaint made 1 day ago leaves 2
            // days, which shows as 48:00:00.
            if (manifest.complaintTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户再次申诉全部退款", "", manifest.complaintReason, manifest.complaintTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay3 - (System.currentTimeMillis() - manifest.complaintTime * 1000);
            }
            if (manifest.cancelComplaintTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户取消全部退款申述", "", "退款流程已取消", manifest.cancelComplaintTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.cancelComplaintTime * 1000);
            }
            // Either agreement timestamp yields a single entry. When both are set, `agreeTime` is
            // used.
            if (manifest.agreeTime != 0 || manifest.agreeComplaintTime != 0) {
                long time = (manifest.agreeTime != 0) ? manifest.agreeTime : manifest.agreeComplaintTime;
                view = createRefundItem(holder.refundDescLayout, "商家同意全部退款", "", "该笔钱会自动退回给用户", time);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - time * 1000);
            }

            if (manifest.rejectComplaintTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "外卖平台拒绝全部退款", "", "退款流程已取消", manifest.rejectComplaintTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.rejectComplaintTime * 1000);
            }
            // 以上为退款流程;以下为退单流程
            if (manifest.backTime != 0) {
                // The return flow is checked after the refund flow, so when an order has both, a
                // return stage decides the countdown.
                view = createRefundItem(holder.refundDescLayout, "用户申请退单", "", manifest.backReason, manifest.backTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.backTime * 1000);
            }
            if (manifest.backCancelTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户取消退单申请", "", "退单流程已取消", manifest.backCancelTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.backCancelTime * 1000);
            }
            if (manifest.backRejectTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "商家拒绝退单", "", manifest.backDealReason, manifest.backRejectTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.backRejectTime * 1000);
            }
            if (manifest.backComplaintTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户再次申诉退单", "", manifest.backComplaintReason, manifest.backComplaintTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay3 - (System.currentTimeMillis() - manifest.backComplaintTime * 1000);
            }
            if (manifest.backCancelComplaintTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "用户取消退单申述", "", "退单流程已取消", manifest.backCancelComplaintTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.backCancelComplaintTime * 1000);
            }
            // Uses the same fallback as the refund agreement, where `backAgreeTime` wins when both
            // timestamps are set.
            if (manifest.backAgreeTime != 0 || manifest.backAgreeComplaintTime != 0) {
                long time = (manifest.backAgreeTime != 0) ? manifest.backAgreeTime : manifest.backAgreeComplaintTime;
                view = createRefundItem(holder.refundDescLayout, "商家同意全部退款", "", "该笔钱会自动退回给用户", time);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - time * 1000);
            }
            if (manifest.backRejectComplaintTime != 0) {
                view = createRefundItem(holder.refundDescLayout, "外卖平台拒绝退单", "", "退单流程已取消", manifest.backRejectComplaintTime);
                holder.refundDescLayout.addView(view);
                timeLeft = oneDay - (System.currentTimeMillis() - manifest.backRejectComplaintTime * 1000);
            }

            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                holder.countDownTimer = null;
            }

            // When no time is left, no timer runs and refundTimeView shows 0:00:00.
            if (timeLeft > 0) {
                // Any earlier timer was cancelled just above, so each holder runs at most one
                // countdown at a time.
                holder.countDownTimer = new CountDownTimer(timeLeft, 1000) {
                    @Override
                    public void onFinish() {
                        Log.d("OrderAdapter", "倒计时完成");
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The remaining milliseconds are split into hours, minutes and seconds.
                        // For example, 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5
                        // seconds.
                        int hour = (int) ((millisUntilFinished * 1.0 / 1000) / 60 / 60);
                        int minute = (int) (((millisUntilFinished * 1.0 / 1000) - hour * 60 * 60) / 60);
                        int second = (int) (((((millisUntilFinished * 1.0 / 1000) - hour * 60 * 60) - minute * 60) % 60));
                        // Hours are not padded and are not limited to 24, so a three-day window
                        // can show values such as 71:59:59.
                        String timeLeft = String.format(Locale.CHINA, "%d:%02d:%02d", hour, minute, second);
                        holder.refundTimeView.setText(timeLeft);
                    }
                };
                holder.countDownTimer.start();
            } else {
                // An expired window shows a fixed zero, so a recycled holder does not keep a stale
                // countdown text.
                holder.refundTimeView.setText("0:00:00");
            }

            // The refund buttons appear when either flow has status 1 or 4. The reject button is
            // hidden only when the refund status is 4.
            if (refundStatus == 1 || refundStatus == 4 || backStatus == 1 || backStatus == 4) {
                holder.refundBottomLayout.setVisibility(View.VISIBLE);
                if (refundStatus == 4) {
                    holder.rejectRefundView.setVisibility(View.GONE);
                } else {
                    holder.rejectRefundView.setVisibility(View.VISIBLE);
                }

                // For `resource` 2, a status of 4 in either flow hides the refund buttons
                // completely, overriding the visibility set just above.
                if (manifest.resource == 2 && (refundStatus == 4 || backStatus == 4)) {
                    // 饿了么订单在状态为4时不显示退款操作
                    holder.refundBottomLayout.setVisibility(View.GONE);
                }
            } else {
                holder.refundBottomLayout.setVisibility(View.GONE);
            }

            // Any return activity hides the normal action bar. A refund alone leaves the bar
            // visible.
            if (backStatus != 0) {
                holder.funcLayout.setVisibility(View.GONE);
            } else {
                holder.funcLayout.setVisibility(View.VISIBLE);
            }

            // The cancel button is hidden exactly when the refund buttons end up visible, so this
            // check must run after every visibility rule above.
            if (holder.refundBottomLayout.getVisibility() == View.VISIBLE) {
                holder.cancelView.setVisibility(View.GONE);
            } else {
                holder.cancelView.setVisibility(View.VISIBLE);
            }
        }

        // Runs after all the other rules, and also when no refund exists, so in mode 4 the refund
        // buttons and the action bar are always hidden.
        if (4 == mode) {
            holder.refundBottomLayout.setVisibility(View.GONE);
            holder.funcLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one history entry in the layout of `parent` without attaching it, and the caller adds
     * it. Every call here passes an empty second title, so that line is hidden.
     */
    private View createRefundItem(ViewGroup parent, String firstTitle, String secondTitle, String content, long time) {
        View view = inflater.inflate(R.layout.item_order_refund, parent, false);
        TextView firstTitleTv = (TextView) view.findViewById(R.id.fist_title_tv);
        TextView secondTitleTv = (TextView) view.findViewById(R.id.second_title_tv);
        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        TextView timeTitleTv = (TextView) view.findViewById(R.id.time_title_tv);

        firstTitleTv.setText(firstTitle);
        // `TextUtils.isEmpty` treats both null and "" as empty, so either one hides the second
        // title.
        if (!TextUtils.isEmpty(secondTitle)) {
            secondTitleTv.setVisibility(View.VISIBLE);
            secondTitleTv.setText(secondTitle);
        } else {
            secondTitleTv.setVisibility(View.GONE);
        }

        contentTv.setText(content);
        // `time` is in seconds and is shown as month, day, hour and minute, without the year.
        timeTitleTv.setText(DateUtils.formatDateWithPattern(new Date(time * 1000), "MM-dd HH:mm"));

        return view;
    }


    // 根据订单状态和物流方式设置确认按钮
    private void bindStatusAction(OrderViewHolder holder, OrderManifest manifest) {
        // Compares the status as a string, so only the exact text "6" matches, and a value such as
        // "06" does not.
        if (manifest.status.equalsIgnoreCase(String.valueOf(6))) {
            holder.confirmView.setClickable(true);
            holder.confirmView.setEnabled(true);
            // 物流方式为1001、1002、1004时显示"取消配送"
            if (1001 == manifest.logisticsCode
                    || 1002 == manifest.logisticsCode
                    || 1004 == manifest.logisticsCode) {
                // Logistics codes 1001, 1002 and 1004 share one label, and the confirm click
                // handler sends them to `onCancelDelivery`.
                holder.confirmView.setText("取消配送");
            } else if (manifest.resource == 1) {
                // Reached only for `resource` 1 when the logistics code is not one of the three.
                // Every other source falls through to the disabled waiting label.
                holder.confirmView.setText("配送完成");
            } else {
                holder.confirmView.setClickable(false);
                holder.confirmView.setEnabled(false);
                holder.confirmView.setText("等待用户确认");
            }
        } else {
            holder.confirmView.setClickable(false);
            holder.confirmView.setEnabled(false);
            holder.confirmView.setText("等待用户确认");
        }

    }

    /**
     * Footer holder. Only the visibility of its progress bar changes, based on `showLoadMore`.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        // 加载更多时显示的进度条
        public ProgressBar loadMoreProgress;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.load_more_pb);
        }
    }

    /**
     * Holds the views of one order row plus that row's countdown timer. It is an inner class, so
     * its click handlers can read the adapter's `listener`, `mode`, `manifests` and
     * `expandedPositions`.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Created by `bindRefundInfo` and cancelled there or in `onViewDetachedFromWindow`. It
         * stays null while no countdown is running.
         */
        CountDownTimer countDownTimer;

        ImageView platformIcon;
        TextView timeIdView;
        TextView nameView;
        TextView addressView;
        ImageView phoneIcon;
        ImageView arrowIcon;
        LinearLayout orderLayout;
        LinearLayout totalLayout;
        LinearLayout totalLayout1;
        MoneyTextView totalView;
        LinearLayout sendLayout;
        MoneyTextView sendFeeView;
        LinearLayout boxLayout;
        MoneyTextView boxFeeView;
        TextView payWayView;
        MoneyTextView amountView;
        LinearLayout refundInfoLayout;
        LinearLayout refundDescLayout;
        LinearLayout refundBottomLayout;
        TextView refundTimeView;
        TextView refundTextView;
        TextView rejectRefundView;
        TextView agreeRefundView;
        LinearLayout funcLayout;
        TextView cancelView;
        TextView printView;
        TextView confirmView;

        /**
         * Listeners are set once per holder and read the layout position when clicked, so a
         * recycled holder always acts on the order it currently shows.
         */
        OrderViewHolder(View itemView) {
            super(itemView);

            platformIcon = (ImageView) itemView.findViewById(R.id.icon_iv);
            timeIdView = (TextView) itemView.findViewById(R.id.time_id_tv);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            addressView = (TextView) itemView.findViewById(R.id.address_tv);
            phoneIcon = (ImageView) itemView.findViewById(R.id.phone_iv);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_iv);
            orderLayout = (LinearLayout) itemView.findViewById(R.id.order_ly);
            totalLayout = (LinearLayout) itemView.findViewById(R.id.total_ly);
            totalLayout1 = (LinearLayout) itemView.findViewById(R.id.total1_ly);
            totalView = (MoneyTextView) itemView.findViewById(R.id.total_tv);
            sendLayout = (LinearLayout) itemView.findViewById(R.id.send_ly);
            sendFeeView = (MoneyTextView) itemView.findViewById(R.id.send_tv);
            boxLayout = (LinearLayout) itemView.findViewById(R.id.box_ly);
            boxFeeView = (MoneyTextView) itemView.findViewById(R.id.box_tv);
            payWayView = (TextView) itemView.findViewById(R.id.pay_way_tv);
            amountView = (MoneyTextView) itemView.findViewById(R.id.amount_tv);

            refundInfoLayout = (LinearLayout) itemView.findViewById(R.id.refund_info_ly);
            refundDescLayout = (LinearLayout) itemView.findViewById(R.id.refund_desc_ly);
            refundBottomLayout = (LinearLayout) itemView.findViewById(R.id.refund_bottom_ly);
            refundTimeView = (TextView) itemView.findViewById(R.id.refund_time_tv);
            refundTextView = (TextView) itemView.findViewById(R.id.refund_text_tv);
            rejectRefundView = (TextView) itemView.findViewById(R.id.reject_refund_tv);
            agreeRefundView = (TextView) itemView.findViewById(R.id.agree_refund_tv);

            funcLayout = (LinearLayout) itemView.findViewById(R.id.order_func_ll);
            printView = (TextView) itemView.findViewById(R.id.print_tv);
            cancelView = (TextView) itemView.findViewById(R.id.cancel_tv);
            confirmView = (TextView) itemView.findViewById(R.id.confirm_tv);

            // Passes only the recipient's phone string, and the listener decides what to do with
            // it.
            phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getLayoutPosition();
                        OrderManifest manifest = manifests.get(position);
                        listener.onCallPhone(manifest.recipientPhone);
                    }
                }
            });

            printView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        int layoutPosition = getLayoutPosition();
                        OrderManifest manifest = manifests.get(layoutPosition);
                        listener.onPrint(manifest);
                    }
                }
            });

            // Toggles the expanded state from what is currently shown, then rebinds the row, so
            // the product list is rebuilt or hidden by `onBindViewHolder`.
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    if (orderLayout.getVisibility() == View.VISIBLE) {
                        expandedPositions.remove(position);
                    } else {
                        expandedPositions.add(position);
                    }
                    // The rebind also resets the timers, labels and fee rows of this one row,
                    // because all of them are set in `onBindViewHolder`.
                    notifyItemChanged(position);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int layoutPosition = getLayoutPosition();
                    if (null != listener) {
                        listener.onCancel(manifests.get(layoutPosition));
                    }
                }
            });

            // The order is read before the listener null check, so the list lookup happens on
            // every click.
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int layoutPosition = getLayoutPosition();

                    OrderManifest manifest = manifests.get(layoutPosition);

                    if (listener != null) {

                        // Dispatch mirrors the labels set while binding. Mode 0 accepts and mode 1
                        // delivers, with no status check.
                        if (mode == 0) {
                            // 待接单
                            listener.onAccept(manifest);
                        } else if (1 == mode) {
                            // 待配送
                            listener.onDeliver(manifest);
                        } else if (2 == mode) {
                            // Status 6 with one of the three logistics codes cancels delivery, and
                            // status 6 with any other code completes. Any other status does
                            // nothing, matching the disabled button set in `bindStatusAction`.
                            if (manifest.status.equalsIgnoreCase(String.valueOf(6))) {
                                if (1001 == manifest.logisticsCode
                                        || 1002 == manifest.logisticsCode
                                        || 1004 == manifest.logisticsCode) {
                                    // 取消配送
                                    listener.onCancelDelivery(manifest);
                                } else {
                                    // 配送完成
                                    listener.onComplete(manifest);
                                }
                            }
                        } else {
                            // A non-numeric status is swallowed here, so the click simply does
                            // nothing. Status 6 follows the same logistics-code rule as mode 2.
                            try {
                                int orderStatus = Integer.parseInt(manifest.status);
                                if (3 == orderStatus) {
                                    listener.onAccept(manifest);
                                } else if (4 == orderStatus) {
                                    listener.onDeliver(manifest);
                                } else if (6 == orderStatus) {
                                    if (1001 == manifest.logisticsCode
                                            || 1002 == manifest.logisticsCode
                                            || 1004 == manifest.logisticsCode) {
                                        listener.onCancelDelivery(manifest);
                                    } else {
                                        listener.onComplete(manifest);
                                    }
                                }
                                // else 无操作
                            } catch (Exception e) {
                                //NO operation
                            }
                        }
                    }
                }
            });

            rejectRefundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int layoutPosition = getLayoutPosition();
                    if (null != listener) {
                        listener.onRejectRefund(manifests.get(layoutPosition));
                    }
                }
            });

            agreeRefundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int layoutPosition = getLayoutPosition();
                    if (null != listener) {
                        listener.onAgreeRefund(manifests.get(layoutPosition));
                    }
                }
            });
        }

    }

    /**
     * Receives every user action from the order rows. Each method gets the order at the clicked
     * row, except `onCallPhone`, which gets only the recipient's phone string.
     */
    public interface OrderActionListener {

        // 拨打电话
        void onCallPhone(String phone);
        // 订单打印
        void onPrint(OrderManifest order);
        // 待接单
        void onAccept(OrderManifest order);
        // 待配送
        void onDeliver(OrderManifest order);
        // 配送完成
        void onComplete(OrderManifest order);
        // 取消订单
        void onCancel(OrderManifest order);
        // 取消配送
        void onCancelDelivery(OrderManifest order);
        // 同意退款(退款,退单)
        void onAgreeRefund(OrderManifest order);
        // 拒绝退款
        void onRejectRefund(OrderManifest order);

    }

}
