/*
 * Drives a product-picking list: getView inflates or recycles a row, fills the name, image, stock
 * and a price whose source depends on the mode, then runs bindSkuToggle, bindSkuExpansion and
 * bindUnitRows in that order, and the later helpers may override visibility set earlier. Clicking
 * the top row of a product that has selectable SKU values either collapses its panel or asks the
 * host to load inventory detail, and the host's markSkuLoaded stores that detail, marks the
 * position expanded and refreshes. bindSkuPanel then builds one chip group per SKU type and keeps
 * the user's picks in a cached SkuBean that outlives rebinds. Position-keyed state (expanded,
 * checked, rebuild and last-clicked positions) is shared between click handling and binding, so it
 * must stay in step with the list order.
 */
package com.melvaren.app.ui.product.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ProductItemBean;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.module.res.R;
import com.melvaren.app.ui.product.ShowOriginPicActivity;
import com.melvaren.app.ui.product.ChooseProductFragment.AdapterHost;
import com.melvaren.app.ui.product.ChooseProductFragment.ProductActionListener;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.TypeViewGroup;
import com.melvaren.app.widget.VerticalToggleViewGroup;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.app.widget.textview.UnitTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品选择页面的表格适配器
 */
public class ChooseProductAdapter2 extends BaseAdapter implements View.OnClickListener {


    /**
     * Child views are looked up once, when a row is inflated, and reused through the row's tag on
     * recycle; skuExtraView is the only one found lazily, in bindSkuExpansion, and its own tag
     * records which position it was last filled for.
     */
    private static class ViewHolder {
        TextView nameText;                      // 商品名字
        ImageView icon;                         // 商品的小图
        UnitTextView inventoryValue;            // 库存
        TextView inventoryTitle;                // 库存的标题
        TextView sidePrice;                     // 进货的价格
        TextView costPrice;                     // 商品的价格
        ImageView increaseButton;               // 点击添加的加号
        LinearLayout priceLayout;               // 是销售价格所处的布局
        LinearLayout priceDescLayout;           // 是销售价格描述的布局
        LinearLayout unitInfoContainer;         // 可以自定装填多单位商品的布局容器
        LinearLayout sidePriceLayout;           // 是进货价格所处的布局
        UnitTextView chooseCountView;           // 已选择的计量
        TextView priceDescText;                 // 单价的描述（售价）
        TextView sidePriceDescText;             // 单价的描述（进货价）
        UnitTextView manifestSizeText;          // 盘点后的数量
        TextView manifestMoneyText;             // 盘点后的价格
        LinearLayout manifestTitleLayout;       // 盘点信息的标题布局
        ImageView skuButton;
        VerticalToggleViewGroup skuExtraView;   // SKU额外的扩展布局
        TextView bomDescText;                   // BOM的描述
        View topRow;
    }

    /**
     * Consulted by bindSkuPanel for every offered value; a true result pre-selects that value in
     * the cached selection, and a null filter simply pre-selects nothing beyond single-value
     * types.
     */
    public interface SkuValueFilter {

        boolean matches(Product product, SKUValue value);
    }

    /**
     * 商品项目的行为监听器
     */
    private ProductActionListener itemListener;
    /**
     * 当前的托管实体
     */
    private AdapterHost skuLoadListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 数据源
     */
    private List<ChooseProductItem> chooseItems;
    /**
     * 提货单模式
     */
    private int mode;
    /**
     * A value of 1 picks the item_choose_product layout and, in mode 1, shows the inventory column
     * of unit rows; any other value uses the layout without inventory.
     */
    private int displayMode = 1;                                      // 显示风格，1为显示库存风格
    /**
     * Positions are stored as strings, so remove(String) removes by value rather than treating the
     * position as a list index.
     */
    private List<String> checkedPositions;                            // 选中存货sku
    /**
     * Holds the user's current SKU picks per product and unit, keyed by the hash of the product
     * uuid joined with the unit uuid, so chip selections survive the panel being rebuilt.
     */
    private SparseArray<SkuBean> skuBeanCache;                        // sku商品缓存

    /**
     * This field and the next two come from boolean resources in the constructor and stay fixed
     * for the adapter's lifetime.
     */
    private final boolean showInventory;
    private final boolean hasInventoryShow;
    private final boolean showMargin;
    private SkuValueFilter skuValueFilter;
    /**
     * Looked up by product uuid only in mode 9 to find unit ratios; setProductMap replaces its
     * contents without refreshing the list.
     */
    private Map<String, Product> productMap;
    /**
     * Keyed by ProductItem.itemId and read only in mode 23 to show how much of each unit has been
     * picked.
     */
    private Map<Long, ProductItemBean> selectedItemBeans = new HashMap<>(); //选中的组装拆卸的单位商品
    /**
     * 是否显示进货价的布局
     */
    private boolean sidePriceMode = false;

    /**
     * Holds boxed positions; removals use Integer.valueOf so the value is removed instead of the
     * element at that index.
     */
    private List<Integer> expandedPositions;                                   // 商品多规格的扩展索引集合
    /**
     * Keyed by product uuid and filled by markSkuLoaded; a present entry lets expandItem expand a
     * row without asking the host, and lets the select-all checkbox work out which values have
     * stock.
     */
    private Map<String, InventoryDetail> inventoryDetails;                     // 库存详情
    /**
     * Set by every top-row click and consumed once in bindSkuExpansion, which resets it to -1 so
     * only the bind right after the click passes true to expand or collapse.
     */
    private int lastClickedPosition;                                           // 点击spu列，这里记录下
    /**
     * The checkbox listener sets it so the next bind of that row rebuilds the panel even though
     * the panel's tag already matches the position.
     */
    private int rebuildPosition = -1;                                          // 需要优先重绘的位置，当且仅当选择数目变化时，赋值，其余地方重置为-1

    /**
     * Stock below 10 is drawn in this color, both in the top row and in each unit row; otherwise
     * grayColor is used.
     */
    private int primaryColor;
    private int grayColor;
    private Drawable placeholderDrawable = null;
    /**
     * Chip padding is this value vertically and twice this value horizontally.
     */
    private int smallPadding = 0;                 // 小内间距

    /**
     * The list passed in is kept by reference, so later changes to it show after a refresh; all
     * colors, sizes and flags are read from resources once here.
     */
    public ChooseProductAdapter2(Context context, int mode, int displayMode, List<ChooseProductItem>
            chooseItems, SkuValueFilter filter) {

        this.context = context;
        this.mode = mode;
        this.displayMode = displayMode;
        this.chooseItems = chooseItems;
        inflater = LayoutInflater.from(context);
        checkedPositions = new ArrayList<>();
        skuBeanCache = new SparseArray<>();
        expandedPositions = new ArrayList<>();
        inventoryDetails = new HashMap<>();

        // Handed to every ImageLoadTask started in getView for this adapter.
        placeholderDrawable = context.getResources().getDrawable(R.drawable.icon_product_default);

        smallPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_x_x_small);

        primaryColor = context.getResources().getColor(R.color.primary);
        grayColor = context.getResources().getColor(R.color.font_gray);

        skuValueFilter = filter;

        productMap = new HashMap<>();

        showInventory = context.getResources().getBoolean(R.bool.need_show_inventory);
        hasInventoryShow = context.getResources().getBoolean(R.bool.has_inventory_show);
        showMargin = context.getResources().getBoolean(R.bool.choose_product_list_price_show_need_margin);
    }

    /**
     * 找出其单位的比率
     *
     * @param product  商品
     * @param mftTrans 提货单信息
     * @return 比率
     */
    private double findUnitRatio(Product product, Manifest.ManifestTransaction mftTrans) {
        // Starts at 1 and keeps it when the product has no items or none matches the transaction's
        // unit, so an unmatched unit counts one-for-one; for example a matching item with ratio 12
        // makes a count of 2 weigh as 24 in mode 9.
        double ratio = 1;
        ProductItem[] productItems = product.productItems;
        if (null != productItems) {
            for (ProductItem productItem : productItems) {
                // The unit uuid comparison ignores case and the first matching item wins.
                if (productItem.unitUUID.equalsIgnoreCase(mftTrans.getProductUnitUUID())) {
                    ratio = productItem.ratio;
                    break;
                }
            }
        }
        return ratio;
    }

    /**
     * 格式化数字
     *
     * @param count  数
     * @param digits 小数点位数
     * @return 格式好的字符串
     */
    private String formatNumber(double count, int digits) {
        // Builds a DecimalFormat pattern of "0" plus, when digits is non-zero, a point and that
        // many zeros; digits 2 gives "0.00", so 3.456 prints as "3.46", while digits 0 prints 3.7
        // as "4".
        String pattern = "0";
        if (digits != 0) {
            StringBuilder patternBuilder = new StringBuilder(pattern);
            patternBuilder.append(".");
            for (int i = 0; i < digits; i++) {
                patternBuilder.append("0");
            }
            pattern = patternBuilder.toString();
        }

        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(count);
    }

    /**
     * 把库存详情的SKU值全部独立地放入到一个集合中去
     *
     * @param inventoryDetail 库存详情
     * @return SKU值的集合
     */
    private Set<String> collectSkuValues(InventoryDetail inventoryDetail) {
        // Each inventory entry's value string is split on "-" and every piece goes into one flat
        // set; entries "red-L" and "blue-L" yield {red, blue, L}, so which type a piece came from
        // is not kept.
        Set<String> lookedSkuValueList = new HashSet<>();                                   // SKUValue自定义值
        SKUInventory[] skuInventories = inventoryDetail.getSkuInventories();
        for (SKUInventory skuInventory : skuInventories) {
            String[] ids = skuInventory.getProductSkuValue().split("-");
            lookedSkuValueList.addAll(Arrays.asList(ids));
        }
        return lookedSkuValueList;
    }

    /**
     * 绑定一个新的SKU规则相关内容到其内含的布局中去
     *
     * @param skuPanelView SKU扩展布局
     * @param chooseItem   选择项
     * @param position     当前项目位置
     */
    private void bindSkuPanel(View skuPanelView, final ChooseProductItem chooseItem, final int position) {

        // The product uuid alone keys inventoryDetails, while the uuid joined with the unit uuid
        // keys the selection cache.
        final String productUuid = chooseItem.product.getUuid();
        final String copyId = productUuid + chooseItem.product.getUnitUUID();

        // The cached bean is the user's selection and is created empty on first use;
        // chooseItem.productSkuBean, read below, is the full set of values the product offers.
        SkuBean bean = skuBeanCache.get(copyId.hashCode());
        if (bean == null) {
            bean = new SkuBean();
            skuBeanCache.put(copyId.hashCode(), bean);
        }

        final ViewGroup valueContainer = (ViewGroup) skuPanelView.findViewById(R.id.choose_product_sku_container);
        // The panel is rebuilt from scratch on each call, so old category views must be removed or
        // they would pile up beside the new ones.
        valueContainer.removeAllViews();

        final CheckBox checkBox = (CheckBox) skuPanelView.findViewById(R.id
                .choose_product_sku_choose_sku_cb);
        final SkuBean skuBean = chooseItem.productSkuBean;
        // When every type has at most one value there is nothing to choose, so the select-all
        // checkbox is disabled for such products.
        boolean isSingleSku = isSingleValueSku(skuBean);
        final SkuBean finalBean = bean;

        // The select-all checkbox is active only when stock is non-zero and some type offers more
        // than one value.
        if (chooseItem.stock != 0 && !isSingleSku) {
            checkBox.setEnabled(true);
            checkBox.setVisibility(View.VISIBLE);
            // The listener is cleared before restoring the checked state so setChecked does not
            // fire the old listener, which would change the selection and refresh the list during
            // binding.
            checkBox.setOnCheckedChangeListener(null);
            if (checkedPositions.contains(String.valueOf(position))) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Marks this row for a forced panel rebuild on the refresh at the end of this
                    // handler, so the chips reflect the new selection.
                    rebuildPosition = position;
                    if (isChecked) {
                        // 如果之前的SKU属性详情有记录
                        if (inventoryDetails.containsKey(productUuid)) {
                            // 把商品的属性列表遍历出来，并在其中勾选带有库存的项目
                            finalBean.clear();
                            // Only reached when the detail was loaded; every offered value whose
                            // text appears among the in-stock pieces is selected, so inventory
                            // "red-L" selects the red and L chips but not blue.
                            InventoryDetail inventoryDetail = inventoryDetails.get(productUuid);
                            Set<String> lookedSkuValueList = collectSkuValues(inventoryDetail);
                            List<String> typeUUIDList = skuBean.getSkuTypeUUIDList();
                            for (String typeUUID : typeUUIDList) {
                                List<SKUValue> skuValueList = skuBean.getSkuValueList(typeUUID);
                                if (skuValueList != null) {
                                    for (SKUValue skuValue : skuValueList) {
                                        if (lookedSkuValueList.contains(skuValue.getSkuValue())) {
                                            finalBean.add(typeUUID, skuValue);
                                        }
                                    }
                                }
                            }
                            // The position is recorded only when inventory detail exists; without
                            // it the selection is left unchanged and the next rebuild reads the
                            // checkbox state from checkedPositions again.
                            checkedPositions.add(String.valueOf(position));
                        }
                    } else {
                        // 清除缓存
                        checkedPositions.remove(String.valueOf(position));
                        // Unchecking drops the whole selection, including values the user picked
                        // by hand.
                        finalBean.clear();
                    }

                    // The refresh reaches bindSkuExpansion, which sees rebuildPosition and
                    // rebuilds this row's panel from the updated selection.
                    notifyDataSetChanged();
                }
            });
        } else {
            checkBox.setEnabled(false);
        }

        // With the inventory flag off the checkbox is hidden whatever was decided above.
        if (!hasInventoryShow) {
            checkBox.setVisibility(View.GONE);
        }

        View skuAdd = skuPanelView.findViewById(R.id.choose_product_sku_add);
        skuAdd.setOnTouchListener(new ButtonTouchListener());
        final SkuBean finSkuBean = bean;
        skuAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the add button does nothing, and no validation message is
                // shown.
                if (itemListener == null) {
                    return;
                }

                // The number of types the product offers is compared with the types and values in
                // the selection: for color and size, picking only red gives 1 type and fails,
                // while red plus L gives 2 types and 2 values and passes.
                int maxSkuCount = skuBean.getSkuTypeCount();
                int st = finSkuBean.getSkuTypeCount();
                int sv = finSkuBean.getSkuValueCount();

                if (st != maxSkuCount || sv < maxSkuCount) {                    // 如果遇到属性种类没有达到商品的全部规定属性，或者属性之中还包含没有选择的
                    ToastUtils.show(context, "每个规格至少选择一个属性");
                } else {
                    // A fresh item wraps the same product and carries the cached selection bean
                    // itself, so the row's own item keeps its full value list.
                    ChooseProductItem copyChooseItem = new ChooseProductItem(chooseItem.product);
                    copyChooseItem.productSkuBean = finSkuBean;
                    itemListener.onItemSelected(copyChooseItem);
                }
            }
        });

        // One category view is added per type, in the order the product's bean lists them.
        List<String> spuKeys = skuBean.getSkuTypeUUIDList();
        for (int i = 0; i < spuKeys.size(); i++) {

            final String skuTypeUUID = spuKeys.get(i);
            List<SKUValue> skuSKUValues = skuBean.getSkuValueList(skuTypeUUID);

            // Types with a null or empty value list get no category view at all.
            if (skuSKUValues != null && skuSKUValues.size() > 0) {
                View categoryView = inflater.inflate(R.layout.item_sku_type_and_value_list_with_dash,
                        valueContainer, false);
                TextView categoryTextView = (TextView) categoryView.findViewById(R.id.sku_type_tv);
                // The category title is taken from the type name stored on its first value.
                categoryTextView.setText(skuSKUValues.get(0).getSkuType());
                TypeViewGroup valueGroup = (TypeViewGroup) categoryView.findViewById(R.id.sku_value_vg);
                valueContainer.addView(categoryView);

                // A type with exactly one value has that value pre-selected, since there is no
                // choice to make.
                boolean singleValuePerColumn = (skuSKUValues.size() == 1);
                for (final SKUValue skuValue : skuSKUValues) {
                    // 符合过滤条件，或者该规格只有一个属性值时，直接选中
                    if ((skuValueFilter != null && skuValueFilter.matches(chooseItem.product, skuValue))
                            || singleValuePerColumn) {
                        // This runs on every rebuild, so a filter-matched or single value the user
                        // deselected is selected again the next time the panel is rebuilt.
                        bean.add(skuTypeUUID, skuValue);
                    }
                    final TextView textView = (TextView) inflater.inflate(R.layout
                            .item_product_sku_tv_gray_and_blue, valueContainer, false);
                    // Chips are inflated with the container as parent only for layout params and
                    // are added to the type's TypeViewGroup below.
                    textView.setPadding(smallPadding * 2, smallPadding, smallPadding * 2, smallPadding);
                    textView.setText(skuValue.getSkuValue());
                    // The chip's selected state is read from the cached bean, which is how earlier
                    // picks reappear after a rebuild.
                    if (bean.contains(skuTypeUUID, skuValue)) {
                        textView.setSelected(true);
                    } else {
                        textView.setSelected(false);
                    }
                    final SkuBean fSkuBean = bean;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's state is flipped first and then read back, so the bean
                            // always ends up matching what the chip shows.
                            v.setSelected(!v.isSelected());
                            // 切换选中状态，并同步到选择结果中
                            if (v.isSelected()) {
                                fSkuBean.add(skuTypeUUID, skuValue);
                            } else {
                                fSkuBean.remove(skuTypeUUID, skuValue);
                            }
                        }
                    });
                    valueGroup.addView(textView);
                }
            }
        }
    }

    /**
     * 绑定与SKU相关联的拓展项目
     *
     * @param convertView 行视图
     * @param vh          行视图的持有者
     * @param position    当前项目位置
     */
    private void bindSkuExpansion(View convertView, ViewHolder vh, int position) {

        // Only expanded positions get a panel; the rest only collapse a panel this holder found
        // earlier.
        ChooseProductItem chooseItem = chooseItems.get(position);
        // 重绘SKU拓展项目
        if (expandedPositions.contains(position)) {

            // 当被记录为需要重绘的位置的项目，或者绑定过得下一个项目，应该进行重绘
            if (rebuildPosition == position || vh.skuExtraView == null || vh.skuExtraView.getTag() == null || ((int)
                    vh.skuExtraView.getTag()) != position) {
                // The panel is rebuilt when the row is flagged by the checkbox, when the holder
                // has never found its panel, or when a recycled view last showed a different
                // position; otherwise the existing chips are reused.
                vh.skuExtraView = (VerticalToggleViewGroup) convertView.findViewById(R.id
                        .choose_product_sku_extra);
                // Tagging the panel with its position lets the next bind of the same row skip the
                // rebuild.
                vh.skuExtraView.setTag(position);
                // 绑定数据
                bindSkuPanel(vh.skuExtraView, chooseItem, position);
                // The rebuild flag is single-use and is cleared once any rebuild has happened.
                rebuildPosition = -1;
            }

            // 如果当前的项目索引被记录为点击的位置，那么就自动展开
            if (lastClickedPosition == position) {
                // Reset before use so only this bind, the one that follows the click, passes true.
                lastClickedPosition = -1;
                vh.skuExtraView.expand(true);
            } else {
                vh.skuExtraView.expand(false);
            }
        } else {
            // Holders that never found their panel have nothing to collapse, so rows that were
            // never expanded skip this.
            if (null != vh.skuExtraView) {
                if (lastClickedPosition == position) {
                    lastClickedPosition = -1;
                    vh.skuExtraView.collapse(true);
                } else {
                    vh.skuExtraView.collapse(false);
                }
            }
        }
    }

    /**
     * A product counts as having SKUs when they are not hidden and its bean has at least one
     * value; onClick uses the same test, so the icon and the click behavior agree.
     */
    private void bindSkuToggle(ViewHolder vh, int position) {
        ChooseProductItem chooseItem = chooseItems.get(position);
        // 当商品包含多个规格时
        if (!chooseItem.product.isSKUHidden() && (chooseItem.productSkuBean != null && chooseItem.productSkuBean
                .getSkuValueCount() != 0)) {

            // 调整展开/收起的图标
            if (expandedPositions.contains(position)) {
                vh.increaseButton.setImageResource(R.drawable.select_sku_list_btn_open);
            } else {
                vh.increaseButton.setImageResource(R.drawable.select_sku_list_btn_close);
            }
            vh.skuButton.setVisibility(View.VISIBLE);
        } else {
            // A recycled holder may still reference the panel of an earlier SKU row, so it is
            // hidden here to keep stale chips from showing.
            if (vh.skuExtraView != null) {
                vh.skuExtraView.setVisibility(View.GONE);
            }
            vh.increaseButton.setImageResource(R.drawable.add_goods_btn_add);
            vh.skuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when no type has more than one value, including a bean with no types; for
     * example color [red] and size [L, M] give false.
     */
    private boolean isSingleValueSku(SkuBean skuBean) {
        boolean singleValuePerColumn = true;
        List<String> typeUUIDList = skuBean.getSkuTypeUUIDList();
        for (String typeUUID : typeUUIDList) {
            List<SKUValue> skuValueList = skuBean.getSkuValueList(typeUUID);
            // 只要有一个规格包含多个属性值，就不是单值
            if (skuValueList != null && skuValueList.size() > 1) {
                singleValuePerColumn = false;
                break;
            }
        }
        return singleValuePerColumn;
    }

    /**
     * 绑定商品多单位的信息
     *
     * @param vh       行视图的持有者
     * @param position 当前项目位置
     */
    private void bindUnitRows(ViewHolder vh, int position) {

        // Multi-unit products get one freshly inflated row per unit; others fall through to
        // showing the single-unit widgets and any mode 8 or 23 summary.
        final ChooseProductItem chooseItem = chooseItems.get(position);
        final Product product = chooseItem.product;

        HashMap<String, Double> chooseCountMap = chooseItem.chooseCountMap;
        List<Manifest.ManifestTransaction> countingTransList = chooseItem.transactionList;

        final ProductItem[] productItems = product.productItems;
        // 启用多单位的商品逐个显示单位行
        if (product.isMultiUnitEnable && productItems != null && productItems.length > 0) {
            // 隐藏原先的商品采购进出货信息
            vh.priceDescLayout.setVisibility(View.GONE);
            // Single-unit widgets are hidden because each unit row carries its own price, stock
            // and count.
            vh.sidePriceLayout.setVisibility(View.GONE);
            vh.increaseButton.setVisibility(View.GONE);
            vh.chooseCountView.setVisibility(View.GONE);
            vh.bomDescText.setVisibility(View.GONE);

            // 移除上次的行视图
            vh.unitInfoContainer.removeAllViews();
            // The index i counts every product item, including ones skipped below, and becomes
            // part of the row's tag.
            for (int i = 0; i < product.productItems.length; i++) {
                ProductItem productItem = productItems[i];
                //模式7不显示主单位
                if (7 == mode && productItem.unitUUID.equals(product.unitUUID)) {
                    // Mode 7 skips the item whose unit is the product's main unit, and mode 9
                    // below keeps only that item.
                    continue;
                }
                //模式9只显示主单位
                if (9 == mode && !productItem.unitUUID.equals(product.unitUUID)) {
                    continue;
                }

                // Each row is added to the container before its children are looked up; since rows
                // are inflated new on every bind, no text or visibility carries over from a
                // previous product.
                RelativeLayout unitRowView = (RelativeLayout) inflater.inflate(R.layout
                        .item_product_unit_info, vh.unitInfoContainer, false);
                vh.unitInfoContainer.addView(unitRowView);

                TextView productUnitInfo = (TextView) unitRowView.findViewById(R.id
                        .product_unit_name_ratio_tv);
                TextView productPriceDesc = (TextView) unitRowView.findViewById(R.id
                        .product_price_desc_tv);
                UnitTextView inventoryRest = (UnitTextView) unitRowView.findViewById(R.id
                        .product_unit_inventory_rest_value_tv);
                TextView chooseCount = (TextView) unitRowView.findViewById(R.id
                        .product_unit_choose_count_tv);
                MoneyTextView costPrice = (MoneyTextView) unitRowView.findViewById(R.id
                        .product_unit_cost_price_value_tv);
                MoneyTextView sidePriceTv = (MoneyTextView) unitRowView.findViewById(R.id
                        .product_unit_side_price_tv);
                TextView sidePriceDesc = (TextView) unitRowView.findViewById(R.id.product_side_price_desc_tv);

                LinearLayout productSidePriceLly = (LinearLayout) unitRowView.findViewById(R.id
                        .product_side_price_ll);
                LinearLayout productPriceLly = (LinearLayout) unitRowView.findViewById(R.id
                        .product_price_ll);
                LinearLayout productInventoryLly = (LinearLayout) unitRowView.findViewById(R.id
                        .product_inventory_ly);
                TextView productInventoryTitleTv = (TextView) unitRowView.findViewById(R.id
                        .title_product_unit_inventory_rest_value_tv);

                // Item层级的库存布局和组件

                LinearLayout gdManiFestInventoryItemLLy = (LinearLayout) unitRowView.findViewById(R.id
                        .product_manifest_inventory_item_ly);
                UnitTextView sizeItemTv = (UnitTextView) unitRowView.findViewById(R.id.size_item_inventory_tv);
                MoneyTextView moneyItemTv = (MoneyTextView) unitRowView.findViewById(R.id
                        .money_item_inventory_tv);
                // Bottom层级的库存布局和组件
                LinearLayout gdManiFestInventoryItemBottomLLy = (LinearLayout) unitRowView.findViewById(R.id
                        .product_manifest_inventory_item_bottom_ly);
                UnitTextView sizeBottomTv = (UnitTextView) unitRowView.findViewById(R.id
                        .size_item_bottom_inventory_tv);
                MoneyTextView moneyBottomTv = (MoneyTextView) unitRowView.findViewById(R.id
                        .money_item_bottom_inventory_tv);

                TextView sizeItemTitleTv = (TextView) unitRowView.findViewById(R.id
                        .size_item_inventory_title_tv);
                TextView moneyItemTitleTv = (TextView) unitRowView.findViewById(R.id
                        .money_item_inventory_title_tv);
                TextView sizeBottomTitleTv = (TextView) unitRowView.findViewById(R.id
                        .size_item_bottom_inventory_title_tv);
                TextView moneyBottomTitleTv = (TextView) unitRowView.findViewById(R.id
                        .money_item_bottom_inventory_title_tv);

                TextView bomTimeDescTv = (TextView) unitRowView.findViewById(R.id.product_bom_chosen_desc_tv);

                // The tag holds the list position and the item's index in productItems, which
                // onClick hands to onItemPositionChanged.
                unitRowView.setTag(new int[]{position, i});
                unitRowView.setOnClickListener(this);

                // Stock, price and chosen count stay 0 when the maps have no entry for the unit.
                double rest = 0, cost = 0, chosenCount = 0;
                String unitName = null;
                HashMap<String, Double> productPurPrices = product.lastPurchasePriceMap;
                // The main unit reads its stock, count, digits and name from the product; other
                // units read them from the product item.
                if (productItem.unitUUID.equals(product.unitUUID)) {
                    if (chooseItem.stockMap.containsKey(product.unitUUID)) {
                        rest = chooseItem.stockMap.get(product.unitUUID);
                    }
                    unitName = product.unit;
                    inventoryRest.setTailCharacter(product.unit);
                    // The chosen count is written only when the map has an entry for this unit.
                    if (chooseCountMap.containsKey(product.unitUUID)) {
                        chosenCount = chooseCountMap.get(product.unitUUID);
                        String result = MoneyUtils.formatCount(chosenCount, product.unitDigit
                        ) + product.unit;
                        chooseCount.setText(result);
                    }
                    String restText = MoneyUtils.formatCount(rest, product.unitDigit);
                    inventoryRest.setText(restText);
                    // The main unit row is labeled with 单 followed by the product's unit name.
                    String ratio = String.format("单%s", product.unit);
                    productUnitInfo.setText(ratio);

                    // 按模式取价格
                    if (mode == 1) {
                        // Mode 1 shows the sell price and mode 0 the last purchase price for this
                        // unit when one is recorded; every other mode keeps a price of 0.
                        cost = product.sellPrice;
                    } else if (mode == 0 && productPurPrices.containsKey(product.unitUUID)) {
                        cost = productPurPrices.get(product.unitUUID);
                    }
                } else {
                    if (chooseItem.stockMap.containsKey(productItem.unitUUID)) {
                        rest = chooseItem.stockMap.get(productItem.unitUUID);
                    }
                    unitName = productItem.unitName;
                    inventoryRest.setTailCharacter(productItem.unitName);
                    if (chooseCountMap.containsKey(productItem.unitUUID)) {
                        chosenCount = chooseCountMap.get(productItem.unitUUID);
                        String result = MoneyUtils.formatCount(chosenCount, productItem.unitDigits)
                                + productItem.unitName;
                        chooseCount.setText(result);
                    }
                    String restText = MoneyUtils.formatCount(rest, productItem.unitDigits);
                    inventoryRest.setText(restText);
                    String ratio;
                    // The ratio prints as an integer when the product's unit has no decimals:
                    // ratio 12 with product unit "pc" and item "box" gives "12pc/box", and 2.5
                    // with two digits gives "2.50pc/box", while 2.5 with zero digits truncates to
                    // "2pc/box".
                    if (product.unitDigit == 0) {
                        ratio = String.format("%d%s/%s", (int) productItem.ratio, product.unit, productItem
                                .unitName);
                    } else {
                        ratio = String.format("%.2f%s/%s", productItem.ratio, product.unit, productItem
                                .unitName);
                    }
                    productUnitInfo.setText(ratio);
                    // 按模式取价格
                    if (mode == 1) {
                        // For non-main units mode 1 uses the item's own price, which getView may
                        // already have filled with the product's sell price when it was 0.
                        cost = productItem.itemPrice;
                    } else if (mode == 0 && productPurPrices.containsKey(productItem.unitUUID)) {
                        cost = productPurPrices.get(productItem.unitUUID);
                    }
                }

                // Same low-stock threshold as the top row: below 10 is highlighted.
                if (rest < 10) {
                    inventoryRest.setTextColor(primaryColor);
                } else {
                    inventoryRest.setTextColor(grayColor);
                }

                // 价格
                costPrice.setAmount(cost);
                // Both price views get the same amount and sidePriceMode decides which of their
                // layouts is visible.
                sidePriceTv.setAmount(cost);

                if (sidePriceMode) {
                    productPriceLly.setVisibility(View.GONE);
                    productSidePriceLly.setVisibility(View.VISIBLE);
                } else {
                    productSidePriceLly.setVisibility(View.GONE);
                    productPriceLly.setVisibility(View.VISIBLE);
                }

                // The BOM description starts hidden in every row and only mode 23 may show it.
                bomTimeDescTv.setVisibility(View.GONE);
                if (mode == 1) {
                    // Mode 1 hides the price labels, and the inventory column depends on
                    // displayMode.
                    productPriceDesc.setVisibility(View.GONE);
                    sidePriceDesc.setVisibility(View.GONE);
                    if (this.displayMode == 1) {
                        productInventoryTitleTv.setVisibility(View.VISIBLE);
                        inventoryRest.setVisibility(View.VISIBLE);
                    } else {
                        productInventoryTitleTv.setVisibility(View.GONE);
                        inventoryRest.setVisibility(View.GONE);
                    }

                    //当模式为采购的时候
                } else if (mode == 0) {
                    // Mode 0 shows the price labels next to the price.
                    productPriceDesc.setVisibility(View.VISIBLE);
                    sidePriceDesc.setVisibility(View.VISIBLE);
                } else if (mode == 6) {

                    // Mode 6 shows the count and stock, retitled 库存, only for units with a chosen
                    // count above 0, and hides the price widgets regardless.
                    if (chosenCount > 0.00) {
                        chooseCount.setVisibility(View.VISIBLE);
                        inventoryRest.setVisibility(View.VISIBLE);
                        productInventoryTitleTv.setText("库存");
                    }

                    productSidePriceLly.setVisibility(View.GONE);
                    productPriceDesc.setVisibility(View.GONE);
                    costPrice.setVisibility(View.GONE);
                } else if (7 == mode) {
                    // Mode 7 hides prices and shows unit name and stock; a unit with a chosen
                    // count shows the stock left after the count is taken off.
                    productPriceLly.setVisibility(View.GONE);
                    productSidePriceLly.setVisibility(View.GONE);
                    productUnitInfo.setVisibility(View.VISIBLE);
                    productInventoryLly.setVisibility(View.VISIBLE);
                    if (chosenCount > 0.00) {
                        chooseCount.setVisibility(View.VISIBLE);
                        if (sidePriceMode) {
                            gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                            gdManiFestInventoryItemBottomLLy.setVisibility(View.VISIBLE);

                            // 只显示拆后库存
                            sizeBottomTitleTv.setVisibility(View.VISIBLE);
                            sizeBottomTv.setVisibility(View.GONE);
                            moneyBottomTitleTv.setVisibility(View.GONE);
                            moneyBottomTv.setVisibility(View.GONE);
                            inventoryRest.setVisibility(View.GONE);
                            productInventoryTitleTv.setVisibility(View.GONE);

                            // The remaining stock is stock minus the chosen count, so stock 5 with
                            // 2 chosen shows 3 followed by the unit name.
                            sizeBottomTitleTv.setText("拆后库存" + MoneyUtils.formatNumber(rest - chosenCount)
                                    + unitName);
                            sizeBottomTitleTv.setTextColor(grayColor);
                        } else {
                            gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                            gdManiFestInventoryItemBottomLLy.setVisibility(View.GONE);
                            productInventoryTitleTv.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inventoryRest
                                    .getLayoutParams();
                            // The stock view is widened to 100dp so the longer remaining-stock
                            // text fits in place of the plain number.
                            params.width = DensityUtils.dpToPx(context, 100.0F);
                            inventoryRest.setLayoutParams(params);
                            inventoryRest.setText("拆后库存" + MoneyUtils.formatNumber(rest -
                                    chosenCount) + unitName);
                        }
                    } else {
                        gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                        gdManiFestInventoryItemBottomLLy.setVisibility(View.GONE);
                        chooseCount.setVisibility(View.GONE);
                    }
                } else if (9 == mode) {
                    if (null != countingTransList && !countingTransList.isEmpty()) {

                        // The product is expected in the map set by setProductMap, since
                        // findUnitRatio reads its items.
                        Product repertoryProduct = productMap.get(product.uuid);

                        for (Manifest.ManifestTransaction countingTransaction : countingTransList) {
                            // Each transaction's count is converted through its unit's ratio and
                            // subtracted from the stock: stock 30 with 2 of a ratio-12 unit and 1
                            // of an unmatched unit leaves 30 - 24 - 1 = 5.
                            rest = rest - (findUnitRatio(repertoryProduct, countingTransaction) * countingTransaction
                                    .getProductCount());
                        }
                        // The same remaining-stock text is shown in either the bottom or the item
                        // layout, depending on sidePriceMode.
                        String sizeTip = "拼后库存" + MoneyUtils.formatNumber(rest) + unitName;
                        // 隐藏价格、单位和库存
                        productPriceLly.setVisibility(View.GONE);
                        productSidePriceLly.setVisibility(View.GONE);
                        productUnitInfo.setVisibility(View.GONE);
                        productInventoryLly.setVisibility(View.GONE);
                        if (sidePriceMode) {
                            gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                            gdManiFestInventoryItemBottomLLy.setVisibility(View.VISIBLE);

                            // 只显示拼后库存
                            sizeBottomTitleTv.setVisibility(View.VISIBLE);
                            sizeBottomTv.setVisibility(View.GONE);
                            moneyBottomTitleTv.setVisibility(View.GONE);
                            moneyBottomTv.setVisibility(View.GONE);

                            sizeBottomTitleTv.setText(sizeTip);
                        } else {
                            gdManiFestInventoryItemLLy.setVisibility(View.VISIBLE);
                            sizeItemTitleTv.setVisibility(View.VISIBLE);
                            sizeItemTv.setVisibility(View.GONE);
                            moneyItemTitleTv.setVisibility(View.GONE);
                            moneyItemTv.setVisibility(View.GONE);
                            sizeItemTitleTv.setText(sizeTip);
                        }

                        // Lists every transaction as count plus unit joined by ";", printing
                        // counts as integers when the unit has no decimals, so 2 boxes and 1.5 kg
                        // give "2box;1.5kg".
                        StringBuilder timeBuilder = new StringBuilder();
                        for (Manifest.ManifestTransaction countingTransaction : countingTransList) {
                            if (countingTransaction.getUnitDigits() == 0) {
                                timeBuilder.append((int) countingTransaction.getProductCount());
                            } else {
                                timeBuilder.append(countingTransaction.getProductCount());
                            }
                            timeBuilder.append(countingTransaction.getProductUnit())
                                    .append(";");
                        }
                        chooseCount.setVisibility(View.VISIBLE);
                        // The trailing separator is dropped; the list is non-empty here, so at
                        // least one entry was appended.
                        chooseCount.setText(timeBuilder.substring(0, timeBuilder.length() - 1));
                    } else {
                        // 如果不包含transaction
                        productPriceLly.setVisibility(View.GONE);
                        productSidePriceLly.setVisibility(View.GONE);
                        productUnitInfo.setVisibility(View.GONE);
                        productInventoryLly.setVisibility(View.VISIBLE);
                        gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                        gdManiFestInventoryItemBottomLLy.setVisibility(View.GONE);
                    }
                } else if (8 == mode) {
                    // Mode 8 hides every price layout, including the holder's own, and the
                    // product-level counting summary.
                    productSidePriceLly.setVisibility(View.GONE);
                    productPriceLly.setVisibility(View.GONE);
                    vh.sidePriceLayout.setVisibility(View.GONE);
                    vh.priceLayout.setVisibility(View.GONE);
                    vh.manifestTitleLayout.setVisibility(View.GONE);
                    // Counting records are looked up per unit uuid; without any, the unit row
                    // falls back to showing its normal stock.
                    List<CountingTransaction> countingTransactions = chooseItem.countTransMap.get(productItem.unitUUID);
                    if (null != countingTransactions && !countingTransactions.isEmpty()) {
                        productInventoryLly.setVisibility(View.GONE);
                        if (sidePriceMode) {
                            gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                            gdManiFestInventoryItemBottomLLy.setVisibility(View.VISIBLE);
                        } else {
                            gdManiFestInventoryItemLLy.setVisibility(View.VISIBLE);
                            gdManiFestInventoryItemBottomLLy.setVisibility(View.GONE);
                        }
                        // 显示第一条单位相同的盘点记录
                        for (CountingTransaction countingTransaction : countingTransactions) {
                            // Only the first record with a non-empty unit uuid matching this unit,
                            // ignoring case, is shown; both layouts are filled so sidePriceMode
                            // only changes which one is visible.
                            if (!TextUtils.isEmpty(countingTransaction.unitUUID) && countingTransaction.unitUUID
                                    .equalsIgnoreCase(productItem.unitUUID)) {
                                String sizeTip = countingTransaction.productCountAfter + countingTransaction
                                        .productUnit;
                                sizeItemTv.setText(sizeTip);
                                moneyItemTv.setAmount(countingTransaction.averagePriceAfter);
                                sizeBottomTv.setText(sizeTip);
                                moneyBottomTv.setAmount(countingTransaction.averagePriceAfter);
                                break;
                            }
                        }
                    } else {
                        // 如果不包含countingTransaction
                        productInventoryLly.setVisibility(View.VISIBLE);
                        gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                        gdManiFestInventoryItemBottomLLy.setVisibility(View.GONE);
                    }
                } else if (9 != mode && 7 != mode) {
                    // Modes not handled above end up here, and only mode 23 changes anything: it
                    // hides prices and stock summaries and shows how much of this unit has been
                    // picked.
                    if (23 == mode) {
                        gdManiFestInventoryItemLLy.setVisibility(View.GONE);
                        productSidePriceLly.setVisibility(View.GONE);
                        productPriceLly.setVisibility(View.GONE);
                        gdManiFestInventoryItemBottomLLy.setVisibility(View.GONE);
                        if (selectedItemBeans.containsKey(productItem.itemId)) {
                            double selectedCount = selectedItemBeans.get(productItem.itemId).count;
                            if (selectedCount > 0) {
                                // The picked count is formatted with the unit's own digits, so 1.5
                                // with one digit shows "1.5" before the unit name.
                                String countDesc = formatNumber(selectedCount, productItem.unitDigits);
                                bomTimeDescTv.setVisibility(View.VISIBLE);
                                bomTimeDescTv.setText("已选择" + countDesc + productItem.unitName);
                            }
                        }
                    }
                } else {
                    vh.priceLayout.setVisibility(View.GONE);
                }
            }
            // The container is shown only after all unit rows are in place.
            vh.unitInfoContainer.setVisibility(View.VISIBLE);
        } else {
            // A recycled holder may come from a multi-unit row, so the single-unit widgets hidden
            // by that branch are shown again here.
            vh.unitInfoContainer.setVisibility(View.GONE);
            vh.priceDescLayout.setVisibility(View.VISIBLE);
            vh.sidePrice.setVisibility(View.VISIBLE);
            vh.increaseButton.setVisibility(View.VISIBLE);
            vh.bomDescText.setVisibility(View.GONE);

            // Mode 8 sums the after-count of every counting record for the main unit and finds
            // their price range: counts 3 and 4 at 2.5 and 3.0 show "7.0" plus the unit, and
            // "￥2.5~￥3.0".
            if (8 == mode) {
                vh.sidePriceLayout.setVisibility(View.GONE);
                vh.priceLayout.setVisibility(View.GONE);
                List<CountingTransaction> countingTransactions = chooseItem.countTransMap.get(product.unitUUID);
                if (null != countingTransactions && !countingTransactions.isEmpty()) {
                    vh.manifestTitleLayout.setVisibility(View.VISIBLE);

                    double bigRest = 0;
                    // Starting the minimum at Double.MAX_VALUE and the maximum at 0 lets the first
                    // record set both; the list is known to be non-empty here.
                    double minCostPriceAfter = Double.MAX_VALUE;
                    double maxCostPriceAfter = 0;
                    // 汇总数量并求出价格范围
                    for (CountingTransaction countingTransaction : countingTransactions) {
                        bigRest += countingTransaction.productCountAfter;
                        if (minCostPriceAfter > countingTransaction.averagePriceAfter) {
                            minCostPriceAfter = countingTransaction.averagePriceAfter;
                        }

                        if (maxCostPriceAfter < countingTransaction.averagePriceAfter) {
                            maxCostPriceAfter = countingTransaction.averagePriceAfter;
                        }
                    }

                    // The unit text comes from the first record, and the sum is a double, so whole
                    // totals print with ".0".
                    vh.manifestSizeText.setText(bigRest + countingTransactions.get(0).productUnit);
                    // Equal minimum and maximum prices collapse to a single price.
                    if (minCostPriceAfter != maxCostPriceAfter) {
                        vh.manifestMoneyText.setText("￥" + minCostPriceAfter + "~" + "￥" + maxCostPriceAfter);
                    } else {
                        vh.manifestMoneyText.setText("￥" + minCostPriceAfter);
                    }
                } else {
                    vh.manifestTitleLayout.setVisibility(View.GONE);
                }
            } else if (23 == mode) {
                // Mode 23 without multi-unit rows sums the picked counts of all the product's
                // items and shows the total in the product's unit, formatted with its digits.
                vh.priceLayout.setVisibility(View.GONE);
                vh.sidePriceLayout.setVisibility(View.GONE);
                vh.manifestTitleLayout.setVisibility(View.GONE);
                if (null != productItems && productItems.length > 0) {
                    if (selectedItemBeans.size() > 0) {
                        double selectedCount = 0;
                        for (ProductItem item : productItems) {
                            if (selectedItemBeans.containsKey(item.itemId)) {
                                selectedCount += selectedItemBeans.get(item.itemId).count;
                            }
                        }
                        if (selectedCount > 0) {
                            String countDesc = formatNumber(selectedCount, product.unitDigit);
                            vh.bomDescText.setVisibility(View.VISIBLE);
                            vh.bomDescText.setText("已选择" + countDesc + product.unit + "单品");
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取某项的选择项目
     *
     * @param position 索引
     * @return 选择项目
     */
    public ChooseProductItem getChooseItem(int position) {
        // The position is used directly as a list index; it is not range-checked here.
        return chooseItems.get(position);
    }

    /**
     * 获取选择项的列表
     *
     * @return 选择项的列表
     */
    public List<ChooseProductItem> getChooseItems() {
        // The live list is returned, not a copy.
        return chooseItems;
    }

    /**
     * 通知某一商品被选择
     *
     * @param chooseItem 选择项目
     */
    public void notifyItemChosen(ChooseProductItem chooseItem) {
        // Lets other code hand an item to the listener the same way the top-row click does; with
        // no listener it does nothing.
        if (itemListener != null) {
            itemListener.onItemSelected(chooseItem);
        }
    }

    /**
     * 设置商品项目行为监听器
     *
     * @param listener 监听器
     */
    public void setItemListener(ProductActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * 设置SKU加载监听器
     *
     * @param listener 监听器
     */
    public void setSkuLoadListener(AdapterHost listener) {
        // The host receives onItemAction when a row needs inventory detail before it can expand,
        // and is expected to answer with markSkuLoaded.
        this.skuLoadListener = listener;
    }

    /**
     * 设置某项目SKU详情已经被加载过了
     *
     * @param productId       商品ID
     * @param inventoryDetail 商品详情
     * @param position        索引
     */
    public void markSkuLoaded(String productId, InventoryDetail inventoryDetail, int position) {
        // The position is added without a duplicate check; the click and expandItem paths ask the
        // host only for positions not already expanded.
        inventoryDetails.put(productId, inventoryDetail);
        expandedPositions.add(position);
        notifyDataSetChanged();
    }

    /**
     * 设置商品单品信息
     *
     * @param itemBeans 单品信息
     */
    public void setItemBeans(HashMap<Long, ProductItemBean> itemBeans) {
        // The entries are copied into the adapter's own map, and no refresh is triggered, so rows
        // show the new counts on the next refresh.
        this.selectedItemBeans.clear();
        this.selectedItemBeans.putAll(itemBeans);
    }

    /**
     * 重新设置数据源并刷新
     *
     * @param chooseItems 数据
     */
    public void setChooseItems(List<ChooseProductItem> chooseItems) {

        // Expanded, checked and clicked positions are not reset, so they keep pointing at the same
        // indices in the new list.
        this.chooseItems = chooseItems;
        notifyDataSetChanged();
    }

    /**
     * 设置用于换算单位比率的商品表
     *
     * @param productMap 商品表
     */
    public void setProductMap(Map<String, Product> productMap) {

        // Copies the entries into the adapter's own map; no refresh is triggered.
        this.productMap.clear();
        this.productMap.putAll(productMap);
    }

    /**
     * 设置是否使用进货价的布局
     *
     * @param sidePriceMode 是否使用进货价的布局
     */
    public void setSidePriceMode(boolean sidePriceMode) {
        // The list is refreshed only when the mode actually changes.
        if (this.sidePriceMode != sidePriceMode) {
            this.sidePriceMode = sidePriceMode;
            notifyDataSetChanged();
        }
    }

    /**
     * 清空扩展列表
     */
    public void clearExpanded() {
        // Only expansion is cleared; checked positions, selections and loaded inventory detail
        // remain, so re-expanding later does not ask the host again.
        if (expandedPositions != null) {
            expandedPositions.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 拓展项目
     *
     * @param position 索引
     */
    public void expandItem(int position) {
        // Unlike a top-row click, this neither records the clicked position nor checks for SKUs or
        // multiple units; it expands at once when detail is loaded and otherwise asks the host.
        if (!expandedPositions.contains(position)) {
            ChooseProductItem chooseItem = getChooseItem(position);
            boolean loaded = inventoryDetails.containsKey(chooseItem.product.getUuid());
            if (loaded) {
                expandedPositions.add(position);
                notifyDataSetChanged();
            } else {
                if (skuLoadListener != null) {
                    skuLoadListener.onItemAction(this, chooseItem, position);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return chooseItems.size();
    }

    @Override
    public Object getItem(int i) {
        return getChooseItem(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // The two layouts must share the view ids looked up below, because the holder code does
        // not depend on which one was inflated.
        if (convertView == null) {
            if (displayMode == 1) {
                convertView = inflater.inflate(R.layout.item_choose_product, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_choose_product_without_inventory,
                        parent, false);
            }
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.product_icon_iv);
            vh.nameText = (TextView) convertView.findViewById(R.id.product_name_tv);
            vh.inventoryTitle = (TextView) convertView.findViewById(R.id
                    .product_inventory_title_tv);
            vh.inventoryValue = (UnitTextView) convertView.findViewById(R.id
                    .product_inventory_rest_value_tv);
            vh.sidePrice = (TextView) convertView.findViewById(R.id
                    .product_side_price_tv);
            vh.costPrice = (TextView) convertView.findViewById(R.id
                    .product_cost_price_value_tv);
            vh.increaseButton = (ImageView) convertView.findViewById(R.id
                    .product_increase_iv);
            vh.priceLayout = (LinearLayout) convertView.findViewById(R.id.product_price_ll);
            vh.priceDescLayout = (LinearLayout) convertView.findViewById(R.id
                    .product_price_desc_ll);
            vh.priceDescText = (TextView) convertView.findViewById(R.id.product_price_desc_tv);
            vh.sidePriceDescText = (TextView) convertView.findViewById(R.id
                    .product_side_price_desc_tv);
            vh.topRow = convertView.findViewById(R.id.product_item_top_rl);
            vh.sidePriceLayout = (LinearLayout) convertView.findViewById(R.id.product_side_price_ll);
            vh.chooseCountView = (UnitTextView) convertView.findViewById(R.id.product_choose_count_tv);
            vh.unitInfoContainer = (LinearLayout) convertView.findViewById(R.id
                    .product_unit_info_container_ll);
            vh.manifestSizeText = (UnitTextView) convertView.findViewById(R.id.size_manifest_inventory_tv);
            vh.manifestMoneyText = (TextView) convertView.findViewById(R.id.money_manifest_inventory_tv);
            vh.manifestTitleLayout = (LinearLayout) convertView.findViewById(R.id
                    .product_manifest_inventory_title_ly);
            vh.skuButton = (ImageView) convertView.findViewById(R.id
                    .img_product_sku_iv);
            vh.bomDescText = (TextView) convertView.findViewById(R.id.product_bom_chosen_desc_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind because a recycled view keeps whatever visibility it had.
        if (showInventory){
            vh.inventoryTitle.setVisibility(View.VISIBLE);
            vh.inventoryValue.setVisibility(View.VISIBLE);
        } else {
            vh.inventoryTitle.setVisibility(View.GONE);
            vh.inventoryValue.setVisibility(View.GONE);
        }

        // The margin is zeroed on every bind; since showMargin is fixed for the adapter's
        // lifetime, no view ever needs it restored.
        if (!showMargin){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.priceLayout.getLayoutParams();
            layoutParams.leftMargin = 0;
            vh.priceLayout.setLayoutParams(layoutParams);
        }

        final ChooseProductItem chooseItem = chooseItems.get(position);

        // 记录首行的位置信息，用于点击处理
        int[] positionInfo = new int[2];
        // The top row's tag uses the same two-slot layout as unit rows, and onClick reads only the
        // position slot for the top row.
        positionInfo[0] = position;
        positionInfo[1] = 0;
        vh.topRow.setTag(positionInfo);
        vh.topRow.setOnClickListener(this);

        // 对商品的名字进行设置
        vh.nameText.setText(chooseItem.product.getName());

        // 仅当商品变化时重新加载商品图片
        Object imgLoadTask = vh.icon.getTag(R.id.tag_first);
        // The image is reloaded only when the recycled view was last loaded for another product.
        // This avoids restarting the load task on every rebind of the same row.
        if (null == imgLoadTask || imgLoadTask != chooseItem.product) {
            // The tag stores the product object, and the check above compares it by identity, so a
            // new Product instance for the same product starts a new load.
            vh.icon.setTag(R.id.tag_first, chooseItem.product);
            String imgName = chooseItem.product.getImageName();
            new ImageLoadTask(imgName, vh.icon, false, placeholderDrawable).execute();
        }

        //点击图片查看大图
        vh.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is recreated on each bind so it captures the current item; the
                // context is cast to Activity, so the adapter needs an Activity context for this
                // click to work, and Cuisine products open through their own launcher.
                if (!TextUtils.isEmpty(chooseItem.product.getImageName())) {
                    if (chooseItem.product instanceof Cuisine) {
                        ShowOriginPicActivity.startShowOriginPicCuisine((Activity) context, chooseItem.product
                                .getUuid(), chooseItem.product.getImageName(), true);
                    } else {
                        ShowOriginPicActivity.startShowOriginPic((Activity) context, chooseItem.product
                                .getUuid(), chooseItem.product.getImageName());
                    }
                } else {
                    ToastUtils.show(context, "此商品暂无图片信息");
                }
            }
        });

        // Both the stock and count views get value type 1 when the product's unit has no decimals
        // and 0 otherwise.
        if (chooseItem.product.getUnitDigit() == 0) {
            vh.inventoryValue.setValueType(1);
            vh.chooseCountView.setValueType(1);
        } else {
            vh.inventoryValue.setValueType(0);
            vh.chooseCountView.setValueType(0);
        }
        vh.inventoryValue.setTailCharacter(chooseItem.product.getUnit());
        vh.chooseCountView.setTailCharacter(chooseItem.product.getUnit());

        if (chooseItem.stock < 10) {
            vh.inventoryValue.setTextColor(primaryColor);
        } else {
            vh.inventoryValue.setTextColor(grayColor);
        }

        // 绑定库存
        vh.inventoryValue.setText(String.valueOf(chooseItem.stock));

        // Which price layout shows is set here, and some modes below hide both.
        if (sidePriceMode) {
            vh.priceLayout.setVisibility(View.GONE);
            vh.sidePriceLayout.setVisibility(View.VISIBLE);
        } else {
            vh.sidePriceLayout.setVisibility(View.GONE);
            vh.priceLayout.setVisibility(View.VISIBLE);
        }

        // 绑定数字、金额等不同类型的信息字段
        if (mode == 0) {

            // 当某一单品有多个进货价格时，进行范围的显示
            HashMap<String, Double> prices = chooseItem.product.lastPurchasePriceMap;
            // Purchase mode shows the range of recorded last purchase prices; the maximum starts
            // at -1, so any non-negative price replaces it.
            if (!chooseItem.product.isSKUHidden && prices.size() > 0) {

                double minPrice = Double.MAX_VALUE, maxPrice = -1;
                for (Double price : prices.values()) {
                    if (price < minPrice) {
                        minPrice = price;
                    }
                    if (price > maxPrice) {
                        maxPrice = price;
                    }
                }

                String min = MoneyUtils.formatNumber(minPrice);
                String max = MoneyUtils.formatNumber(maxPrice);
                if (minPrice != maxPrice) {
                    vh.costPrice.setText("￥" + min + " ~ " + "￥" + max);
                    vh.sidePrice.setText("￥" + min + " ~ " + "￥" + max);
                } else {
                    vh.costPrice.setText("￥" + min);
                    vh.sidePrice.setText("￥" + min);
                }
            } else {
                // Without a recorded price map entry the plain last purchase price is shown,
                // without the currency sign.
                String cost = String.valueOf(chooseItem.product.getLastPurchasePrice());
                vh.costPrice.setText(cost);
                vh.sidePrice.setText(cost);
            }
            vh.priceDescText.setVisibility(View.VISIBLE);
            vh.sidePriceDescText.setVisibility(View.VISIBLE);
        } else if (mode == 6) {
            vh.sidePriceLayout.setVisibility(View.GONE);
            vh.priceLayout.setVisibility(View.GONE);
            // Mode 6 hides both prices and shows the chosen count for the main unit only when it
            // is above 0, printed with String.valueOf so 2 appears as "2.0".
            HashMap<String, Double> chooseCountMap = chooseItem.chooseCountMap;
            vh.chooseCountView.setVisibility(View.GONE);
            if (chooseCountMap.containsKey(chooseItem.product.unitUUID)) {
                double resultCount = chooseCountMap.get(chooseItem.product.unitUUID);
                if (resultCount > 0.00d) {
                    vh.chooseCountView.setText(String.valueOf(resultCount));
                    vh.chooseCountView.setVisibility(View.VISIBLE);
                }
            }
        } else if (7 == mode) {
            // Mode 7 shows the main unit's chosen count the same way as mode 6.
            vh.sidePriceLayout.setVisibility(View.GONE);
            vh.priceLayout.setVisibility(View.GONE);
            vh.chooseCountView.setVisibility(View.GONE);
            // 根据unitUUID找到选择的数量
            HashMap<String, Double> chooseCountMap = chooseItem.chooseCountMap;
            if (chooseCountMap.containsKey(chooseItem.product.unitUUID)) {
                double resultCount = chooseCountMap.get(chooseItem.product.unitUUID);
                if (resultCount > 0.00d) {
                    vh.chooseCountView.setText(String.valueOf(resultCount));
                    vh.chooseCountView.setVisibility(View.VISIBLE);
                }
            }
        } else if (9 == mode) {
            // Mode 9 shows no price in the top row.
            vh.sidePriceLayout.setVisibility(View.GONE);
            vh.priceLayout.setVisibility(View.GONE);
        } else {

            // All remaining modes show sell prices, as a range over the product's unit prices when
            // it has items.
            if (!chooseItem.product.isSKUHidden) {
                ProductItem[] multiUnits = chooseItem.product.productItems;
                double sellPrice = chooseItem.product.sellPrice;
                // 当某一单品有多个售价时，进行范围的显示
                if (multiUnits != null && multiUnits.length > 0) {
                    double minItemPrice = Double.MAX_VALUE;
                    double maxItemPrice = -1;
                    for (ProductItem productItem : multiUnits) {
                        // 如果价格等于0，那么就使用商品的价格
                        if (productItem.itemPrice == 0 && sellPrice != 0) {
                            // The fallback is written into the item itself, so bindUnitRows later
                            // shows the same price for that unit in mode 1.
                            productItem.itemPrice = sellPrice;
                        }
                        // 当价格小于最小价格时，替换
                        if (productItem.itemPrice < minItemPrice) {
                            minItemPrice = productItem.itemPrice;
                        }
                        // 当价格大于其最大价格时，替换
                        if (productItem.itemPrice > maxItemPrice) {
                            maxItemPrice = productItem.itemPrice;
                        }
                    }

                    String min = MoneyUtils.formatNumber(minItemPrice);
                    String max = MoneyUtils.formatNumber(maxItemPrice);
                    // Items at 5 and 8 show a range, items at 6 and 6 show one price, and items
                    // that are all 0 fall back to the product's sell price.
                    if (minItemPrice != maxItemPrice) {
                        vh.costPrice.setText("￥" + min + " ~ " + "￥" + max);
                        vh.sidePrice.setText("￥" + min + " ~ " + "￥" + max);
                        // 价格均为0时，显示商品的售价
                    } else if (minItemPrice == 0) {
                        String cost = "￥" + MoneyUtils.formatNumber(chooseItem.product.sellPrice);
                        vh.costPrice.setText(cost);
                        vh.sidePrice.setText(cost);
                    } else {
                        vh.costPrice.setText("￥" + min);
                        vh.sidePrice.setText("￥" + min);
                    }
                } else {
                    // Without unit items the sell price is shown without the currency sign.
                    String cost = "" + MoneyUtils.formatNumber(chooseItem.product.sellPrice);
                    vh.costPrice.setText(cost);
                    vh.sidePrice.setText(cost);
                }
            } else {
                String cost = String.valueOf(chooseItem.product.getSellPrice());
                vh.costPrice.setText(cost);
                vh.sidePrice.setText(cost);
            }
            vh.priceDescText.setVisibility(View.GONE);
            vh.sidePriceDescText.setVisibility(View.GONE);
        }

        // 绑定增加按钮与SKU扩展按钮的外观
        bindSkuToggle(vh, position);
        // 绑定SKU内容，当且仅当被点击之后才会把相关的内容填充上去
        bindSkuExpansion(convertView, vh, position);
        // 绑定多单位商品的信息
        bindUnitRows(vh, position);
        // The three helpers above run after the common fields, so for multi-unit products
        // bindUnitRows hides the increase button and price widgets that were just set up.
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the top row and unit rows register this listener, and both carry an int[] tag of
        // position and item index.
        if (v.getTag() != null) {
            int[] tagPosition = (int[]) v.getTag();
            int viewId = v.getId();
            if (viewId == R.id.product_item_top_rl) {
                // Recorded for every top-row click, so the next bind of that row passes true when
                // expanding or collapsing its panel.
                lastClickedPosition = tagPosition[0];
                ChooseProductItem chooseItem = getChooseItem(tagPosition[0]);
                // 多规格的商品
                if (!chooseItem.product.isSKUHidden() && (chooseItem.productSkuBean != null && chooseItem
                        .productSkuBean.getSkuValueCount() != 0)) {
                    // 存在多单位的商品不允许使用多规格设置
                    if (!chooseItem.product.isMultiUnitEnable) {
                        // 如果该项已经被扩展，那么收起来
                        if (expandedPositions.contains(tagPosition[0])) {
                            // Clicking an expanded SKU row collapses it by dropping its position;
                            // multi-unit products with SKUs ignore the click apart from the
                            // recorded position.
                            expandedPositions.remove(Integer.valueOf(tagPosition[0]));
                            notifyDataSetChanged();
                        } else {
                            // 请求外部加载
                            if (skuLoadListener != null) {
                                // The host is expected to load inventory detail and call
                                // markSkuLoaded, which expands the row.
                                skuLoadListener.onItemAction(this, chooseItem, tagPosition[0]);
                            }
                        }
                    }
                } else {
                    // Products without SKUs are handed straight to the listener, except in mode 7,
                    // where the top row selects nothing.
                    if (7 != mode) {
                        if (itemListener != null) {
                            itemListener.onItemSelected(chooseItem);
                        }
                    }
                }
            } else if (viewId == R.id.product_unit_item_rl) {
                // The item index comes from the unit row's tag and counts every product item,
                // including units that were not shown in the current mode.
                ChooseProductItem chooseProductItem = getChooseItem(tagPosition[0]);
                if (itemListener != null) {
                    itemListener.onItemPositionChanged(chooseProductItem, tagPosition[1]);
                }
            }
        }
    }
}
