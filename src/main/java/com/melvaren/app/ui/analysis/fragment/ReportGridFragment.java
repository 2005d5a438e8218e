package com.melvaren.app.ui.analysis.fragment;

import com.melvaren.app.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.ui.analysis.adapter.ReportGridAdapter;
import com.melvaren.app.ui.analysis.adapter.ReportGridAdapter.ReportTable;
import com.melvaren.app.ui.analysis.adapter.ReportPagerAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析报表表格. 无"grid_type"参数时为三页的容器(ReportPagerAdapter), 有时显示其中一页.
 * analysis_type: 1 进货, 2 出货, 3 毛利, 4 客户销售, 5 客户退货.
 * grid_type: 1 按日期, 2 按商品, 3 按类别, 4 货单, 5/7 客户类别(销售/退货), 6/8 客户商品(销售/退货).
 */
public class ReportGridFragment extends Fragment {

    private static final String ARG_ANALYSIS_TYPE = "analysis_type";
    private static final String ARG_GRID_TYPE = "grid_type";
    private static final String ARG_REPORT = "report";
    private static final String ARG_MANIFESTS = "manifests";
    private static final String ARG_CATEGORIES = "categories";
    private static final String ARG_PRODUCTS = "products";
    private static final String ARG_RETURN_CATEGORIES = "return_categories";
    private static final String ARG_RETURN_PRODUCTS = "return_products";

    public static ReportGridFragment newInstance(ProfitReport report) {
        Bundle args = new Bundle();
        args.putInt(ARG_ANALYSIS_TYPE, 3);
        args.putSerializable(ARG_REPORT, report);
        return withArguments(args);
    }

    /**
     * @param orderType 1 进货, 2 出货
     */
    public static ReportGridFragment newInstance(PurchaseShipmentReport report, int orderType) {
        Bundle args = new Bundle();
        args.putInt(ARG_ANALYSIS_TYPE, orderType);
        args.putParcelable(ARG_REPORT, report);
        return withArguments(args);
    }

    /**
     * @param type 4 客户销售, 5 客户退货
     */
    public static ReportGridFragment newInstance(int type, CustomDetailReport report, ArrayList<Manifest> manifests,
                                                 ArrayList<CustomCategoryReport> categories,
                                                 ArrayList<CustomProductReport> products,
                                                 ArrayList<CustomCategoryReturnReport> returnCategories,
                                                 ArrayList<CustomProductReturnReport> returnProducts) {
        Bundle args = new Bundle();
        args.putInt(ARG_ANALYSIS_TYPE, type);
        args.putSerializable(ARG_REPORT, report);
        args.putParcelableArrayList(ARG_MANIFESTS, manifests);
        args.putSerializable(ARG_CATEGORIES, categories);
        args.putSerializable(ARG_PRODUCTS, products);
        args.putSerializable(ARG_RETURN_CATEGORIES, returnCategories);
        args.putSerializable(ARG_RETURN_PRODUCTS, returnProducts);
        return withArguments(args);
    }

    private static ReportGridFragment withArguments(Bundle args) {
        ReportGridFragment fragment = new ReportGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (args.containsKey(ARG_GRID_TYPE)) {
            return createGrid(args);
        }
        return createPager(args);
    }

    private View createPager(Bundle args) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        int analysisType = args.getInt(ARG_ANALYSIS_TYPE);
        String[] titles;
        if (analysisType == 4 || analysisType == 5) {
            titles = new String[]{"货单", "按类别", "按商品"};
        } else {
            titles = new String[]{"按日期", "按商品", "按类别"};
        }

        final ViewPager pager = new ViewPager(context);
        pager.setId(ViewCompat.generateViewId());

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.height_small);
        final TextView[] tabViews = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, tabHeight, 1));
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabViews[i] = tab;
            tabs.addView(tab);
        }
        tabViews[0].setSelected(true);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabViews.length; i++) {
                    tabViews[i].setSelected(i == position);
                }
            }
        });
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new ReportPagerAdapter(getChildFragmentManager(), args));
        return root;
    }

    @SuppressWarnings("unchecked")
    private View createGrid(Bundle args) {
        Context context = getContext();
        int analysisType = args.getInt(ARG_ANALYSIS_TYPE);
        int gridType = args.getInt(ARG_GRID_TYPE);

        ReportTable table = null;
        int adapterType = 0;
        if (analysisType == 3) {
            ProfitReport report = (ProfitReport) args.getSerializable(ARG_REPORT);
            if (report != null) {
                if (gridType == 1) {
                    table = ReportTable.fromProfitAmountReports(context, report.getAmountReports());
                } else if (gridType == 2) {
                    table = ReportTable.fromProfitProductReports(context, report.getProductReports());
                } else {
                    table = ReportTable.fromProfitCategoryReports(context, report.getCategoryReports());
                }
            }
        } else if (analysisType == 4 || analysisType == 5) {
            switch (gridType) {
                case 4:
                    table = manifestTable(args.<Manifest>getParcelableArrayList(ARG_MANIFESTS));
                    break;
                case 5:
                    table = ReportTable.fromCustomCategoryReports(context,
                            (List<CustomCategoryReport>) args.getSerializable(ARG_CATEGORIES));
                    adapterType = 1;
                    break;
                case 6:
                    table = ReportTable.fromCustomProductReports(context,
                            (List<CustomProductReport>) args.getSerializable(ARG_PRODUCTS));
                    adapterType = 1;
                    break;
                case 7:
                    table = ReportTable.fromCustomCategoryReturnReports(context,
                            (List<CustomCategoryReturnReport>) args.getSerializable(ARG_RETURN_CATEGORIES));
                    adapterType = 2;
                    break;
                default:
                    table = ReportTable.fromCustomProductReturnReports(context,
                            (List<CustomProductReturnReport>) args.getSerializable(ARG_RETURN_PRODUCTS));
                    adapterType = 2;
                    break;
            }
        } else {
            PurchaseShipmentReport report = args.getParcelable(ARG_REPORT);
            if (report != null) {
                if (gridType == 1) {
                    table = ReportTable.fromShipmentAmountReports(context, report.getAmountReports(), analysisType);
                } else if (gridType == 2) {
                    table = ReportTable.fromShipmentProductReports(context, report.getProductReports(), analysisType);
                } else {
                    table = ReportTable.fromShipmentCategoryReports(context, report.getCategoryReports(), analysisType);
                }
            }
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (table == null || table.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText("没有数据");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.height_small)));
            return root;
        }
        ReportGridAdapter adapter = new ReportGridAdapter(context, table, adapterType);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        adapter.fillHeaderRow(header);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.height_small)));
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** 货单表: 日期, 类型, 金额 */
    private static ReportTable manifestTable(List<Manifest> manifests) {
        if (manifests == null) {
            return null;
        }
        ReportTable table = new ReportTable(manifests.size(), 3);
        for (int i = 0; i < manifests.size(); i++) {
            Manifest manifest = manifests.get(i);
            table.setCell(i, 0, DateUtils.formatDate(manifest.getDateInSecond()));
            table.setCell(i, 1, manifest.getType() == Manifest.TYPE_SHIPMENT_RETURN ? "退货" : "出货");
            table.setCell(i, 2, "" + manifest.getAmount());
        }
        table.setHeader(0, "日期");
        table.setHeader(1, "类型");
        table.setHeader(2, "金额");
        table.setAlignment(2, ReportTable.ALIGN_MONEY);
        return table;
    }
}
