/*
 * Renders tabular analysis reports in a list. The nested ReportTable holds string cells, header
 * labels and a per-column cell kind, and its static factories turn each report model array or list
 * into such a table with localized headers. The adapter builds one row view per position, either
 * from a fixed item layout (grid types 1 and 2) or as a generated horizontal LinearLayout of
 * weighted cells. fillHeaderRow builds a header strip with the same padding, gravity and weights.
 * Money columns are stored as plain number strings and parsed back in getView so MoneyTextView can
 * show them as amounts.
 */
package com.melvaren.app.ui.analysis.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.util.List;

public class ReportGridAdapter extends BaseAdapter {

    private Context context;
    private ReportTable table;
    private boolean enabled = true;

    /**
     * Selects the row source in getView: 1 and 2 use the fixed item layout, and any other value
     * builds rows in code from the table's columns.
     */
    private int gridType;

    /**
     * Grid type 0 means every row is generated from the table's column count and cell kinds.
     */
    public ReportGridAdapter(Context context, ReportTable table) {
        this.table = table;
        this.context = context;
        this.gridType = 0;
    }

    public ReportGridAdapter(Context context, ReportTable table, int gridType) {
        this.context = context;
        this.table = table;
        this.gridType = gridType;
    }


    private int getPixelSize(int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * The first column is vertically centred at the start, the last is pushed right, and middle
     * columns are centred. For four columns: 0 gets CENTER_VERTICAL, 1 and 2 get CENTER, and 3
     * gets CENTER_VERTICAL|RIGHT. With one column, index 0 matches the first branch, so it is
     * start-aligned rather than right-aligned.
     */
    private int getCellGravity(int columnIndex, int columnCount) {
        int result = Gravity.CENTER;
        if (columnCount >= 1) {
            if (columnIndex == 0) {
                result = Gravity.CENTER_VERTICAL;
            } else if (columnIndex == columnCount - 1) {
                result = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
        }
        return result;
    }

    /**
     * Fills textViews with one cell per column as a side effect, so the caller can keep the array
     * as the row's tag; the array needs at least getColumnCount() slots.
     */
    private LinearLayout createRowLayout(TextView[] textViews) {
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(getPixelSize(R.dimen.margin_large), 0, getPixelSize(R.dimen.margin_large), 0);
        int rowHeight = getPixelSize(R.dimen.height_small);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setEnabled(this.enabled);
        for (int i = 0; i < table.getColumnCount(); i++) {
            int gravity = getCellGravity(i, table.getColumnCount());
            // Tables wider than three columns shrink the last column to half weight. With four
            // columns the weights are 1, 1, 1, 0.5, so the last cell gets 0.5/3.5, about 14% of
            // the row width; with five it gets 0.5/4.5, about 11%.
            if (i == table.getColumnCount() - 1 && table.getColumnCount() > 3) {
                textViews[i] = createCell(table.getAlignment(i), gravity, 0.5f);
            } else {
                textViews[i] = createCell(table.getAlignment(i), gravity, 1.0f);
            }
            layout.addView(textViews[i]);
        }
        return layout;
    }

    /**
     * The type argument picks the view class rather than a gravity: ALIGN_MONEY (1) yields a
     * MoneyTextView, which getView later fills through setAmount, and every other value gives a
     * plain TextView. A width of 0 with a weight lets LinearLayout split the row by weights alone.
     */
    private TextView createCell(int type, int gravity, float weight) {
        TextView textView;
        switch (type) {
            case 1:
                textView = new MoneyTextView(context);
                break;
            default:
                textView = new TextView(context);
                break;
        }
        textView.setTextAppearance(context, R.style.middle_text_view_appearance_style);
        textView.setGravity(gravity);
        textView.setSingleLine();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = weight;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Uses the same padding, gravity and weight rules as createRowLayout so header columns line up
     * with the data columns beneath them. Every header cell is a plain TextView because
     * ALIGN_START is passed for all columns. Views are added without removing any, so call it once
     * on an empty row.
     */
    public void fillHeaderRow(LinearLayout row) {
        row.setPadding(getPixelSize(R.dimen.margin_large), 0, getPixelSize(R.dimen.margin_large), 0);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TextView cell;
            int gravity = getCellGravity(i, table.getColumnCount());
            if (i == table.getColumnCount() - 1 && table.getColumnCount() > 3) {
                cell = createCell(ReportTable.ALIGN_START, gravity, 0.5f);
            } else {
                cell = createCell(ReportTable.ALIGN_START, gravity, 1.0f);
            }
            cell.setText(table.getHeaders()[i]);
            row.addView(cell);
        }
    }

    @Override
    public int getCount() {
        return table.getRowCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the table's live row array, not a copy.
        return table.getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView[] textViews;
        // Views are built only for a fresh row, and the TextView array goes into the tag so a
        // recycled row is rebound without lookups. Recycling relies on every row of this adapter
        // sharing one gridType and column count.
        if (convertView == null) {
            textViews = new TextView[table.getColumnCount()];

            // Grid type 1 expects a table of exactly five columns. The array is sized by the
            // column count and filled with the layout's five text views in order, and columns 2
            // and 3 are money views.
            if (gridType == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_analysis_grid, null);

                textViews[0] = (TextView) convertView.findViewById(R.id.item_grid_name_tv);
                textViews[1] = (TextView) convertView.findViewById(R.id.item_grid_count_tv);
                textViews[2] = (MoneyTextView) convertView.findViewById(R.id.item_grid_data1_tv);
                textViews[3] = (MoneyTextView) convertView.findViewById(R.id.item_grid_data2_tv);
                textViews[4] = (TextView) convertView.findViewById(R.id.item_grid_data3_tv);

            } else if (gridType == 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_analysis_grid, null);

                textViews[0] = (TextView) convertView.findViewById(R.id.item_grid_name_tv);
                textViews[1] = (TextView) convertView.findViewById(R.id.item_grid_count_tv);
                textViews[2] = (MoneyTextView) convertView.findViewById(R.id.item_grid_data2_tv);
                textViews[3] = (TextView) convertView.findViewById(R.id.item_grid_data3_tv);

            } else {
                convertView = createRowLayout(textViews);
            }
            convertView.setTag(textViews);
        } else {
            textViews = (TextView[]) convertView.getTag();
        }

        // Shows the third column's view on every bind, including recycled rows, whatever
        // visibility the layout gave it.
        if (gridType == 1) {
            textViews[2].setVisibility(View.VISIBLE);
        }

        // Zebra striping by position: even positions (0, 2, ...) get the grid background colour
        // and odd ones white. It is set on every bind because a recycled view keeps the background
        // of the position it last showed.
        if (position % 2 != 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.analysis_grid_item_bg);
        }

        for (int i = 0; i < table.getColumnCount(); i++) {
            // Money cells hold raw number strings such as "1234.5" written by the factories; they
            // are parsed back to a double for setAmount. A string that fails to parse is shown as
            // it is.
            if (textViews[i] instanceof MoneyTextView) {
                MoneyTextView money = (MoneyTextView) textViews[i];
                try {
                    double amount = Double.parseDouble(table.getCells()[position][i]);
                    money.setAmount(amount);
                } catch (NumberFormatException e) {
                    textViews[i].setText(table.getCells()[position][i]);
                }
            } else {
                textViews[i].setText(table.getCells()[position][i]);
            }
        }

        return convertView;
    }

    /**
     * A fixed-size grid of display strings whose rows and columns are set at construction and
     * cannot grow, so every setter index must lie inside them or an ArrayIndexOutOfBoundsException
     * is thrown. The per-column alignment values serve as cell kinds: ALIGN_START gives a plain
     * cell and ALIGN_MONEY a money cell.
     */
    public static class ReportTable {

        private int rowCount = 0;
        private int columnCount = 0;

        private String[][] cells;
        private String[] headers;
        private int[] alignments;

        public final static int ALIGN_START = 0;
        public final static int ALIGN_MONEY = 1;


        /**
         * Cells and headers start as null, and alignments start as 0, which equals ALIGN_START,
         * for any column left unset.
         */
        public ReportTable(int rows, int columns) {
            this.rowCount = rows;
            this.columnCount = columns;

            cells = new String[this.rowCount][this.columnCount];
            headers = new String[this.columnCount];
            alignments = new int[this.columnCount];
        }

        /**
         * Returns null for a null array, while an empty array yields a zero-row table for which
         * isEmpty is true. Amount and profit are stored as the raw number concatenated to a string
         * so getView can parse them back for the money columns; the rate is pre-formatted text in
         * a plain column.
         */
        public static ReportTable fromProfitCategoryReports(Context context, ProfitReport.CategoryReport[] reports) {
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.length, 4);
            for (int rowIndex = 0; rowIndex < reports.length; rowIndex++) {
                ProfitReport.CategoryReport report = reports[rowIndex];
                table.setCell(rowIndex, 0, report.getCategoryName());
                table.setCell(rowIndex, 1, "" + report.getTotalAmount());
                table.setCell(rowIndex, 2, "" + report.getTotalProfit());
                table.setCell(rowIndex, 3, MoneyUtils.formatRate(report.getProfitRate()));
            }
            table.setHeader(0, context.getString(R.string.product_category));
            table.setHeader(1, context.getString(R.string.sale_amount));
            table.setHeader(2, context.getString(R.string.gross_profit_amount));
            table.setHeader(3, context.getString(R.string.gross_profit_rate));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_MONEY);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_START);
            return table;
        }

        /**
         * orderType selects the labels: 1 uses the purchase headers, 2 the shipment headers, and
         * any other value the generic ones. The count column is shown as a whole number through an
         * int cast.
         */
        public static ReportTable fromShipmentCategoryReports(Context context, PurchaseShipmentReport.CategoryReport[] reports, int orderType) {

            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.length, 3);
            for (int rowIndex = 0; rowIndex < reports.length; rowIndex++) {
                PurchaseShipmentReport.CategoryReport report = reports[rowIndex];

                table.setCell(rowIndex, 0, report.getCategoryName());
                table.setCell(rowIndex, 1, "" + (int) report.getTotalCount());
                table.setCell(rowIndex, 2, "" + report.getTotalAmount());
            }

            if (orderType == 1) {
                table.setHeader(0, context.getString(R.string.purchase_analysis_title_category));
            } else if (orderType == 2) {
                table.setHeader(0, context.getString(R.string.shipment_analysis_title_category));
            } else {
                table.setHeader(0, context.getString(R.string.product_category));
            }
            table.setHeader(1, context.getString(R.string.category_count));

            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_START);
            table.setAlignment(2, ALIGN_MONEY);

            switch (orderType) {
                case 1:
                    table.setHeader(2, context.getString(R.string.purchase_amount));
                    break;
                case 2:
                    table.setHeader(2, context.getString(R.string.shipment_amount));
                    break;
                default:
                    table.setHeader(2, context.getString(R.string.amount));
                    break;
            }
            return table;
        }

        /**
         * Builds date rows: column 0 is the report time formatted by DateUtils and column 1 is the
         * raw total amount for a money cell. orderType picks the amount header as in the category
         * factory.
         */
        public static ReportTable fromShipmentAmountReports(Context context, PurchaseShipmentReport.AmountReport[] reports, int orderType) {
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.length, 2);
            for (int rowIndex = 0; rowIndex < reports.length; rowIndex++) {
                PurchaseShipmentReport.AmountReport report = reports[rowIndex];
                table.setCell(rowIndex, 0, DateUtils.formatDate(report.getTime()));
                table.setCell(rowIndex, 1, "" + report.getTotalAmount());
            }
            table.setHeader(0, context.getString(R.string.date));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_MONEY);
            switch (orderType) {
                case 1:
                    table.setHeader(1, context.getString(R.string.purchase_amount));
                    break;
                case 2:
                    table.setHeader(1, context.getString(R.string.shipment_amount));
                    break;
                default:
                    table.setHeader(1, context.getString(R.string.amount));
                    break;
            }
            return table;
        }

        /**
         * The count cell joins the number, formatted with the product's own unit digit count, to
         * the unit name with no separator between them.
         */
        public static ReportTable fromShipmentProductReports(Context context, PurchaseShipmentReport.ProductReport[] reports, int orderType) {
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.length, 3);
            for (int rowIndex = 0; rowIndex < reports.length; rowIndex++) {
                PurchaseShipmentReport.ProductReport report = reports[rowIndex];
                table.setCell(rowIndex, 0, report.getProductName());

                double totalCount = report.getTotalCount();
                int digitsCount = report.getUnitDigits();
                String unitName = report.getUnitName();
                table.setCell(rowIndex, 1, MoneyUtils.formatNumber(totalCount, digitsCount) + unitName);
                table.setCell(rowIndex, 2, "" + report.getTotalAmount());
            }
            if (orderType == 1) {
                table.setHeader(0, context.getString(R.string.purchase_analysis_title_product));
            } else if (orderType == 2) {
                table.setHeader(0, context.getString(R.string.shipment_analysis_title_product));
            } else {
                table.setHeader(0, context.getString(R.string.product_name));
            }
            table.setHeader(1, context.getString(R.string.product_count));

            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_START);
            table.setAlignment(2, ALIGN_MONEY);

            switch (orderType) {
                case 1:
                    table.setHeader(2, context.getString(R.string.purchase_amount));
                    break;
                case 2:
                    table.setHeader(2, context.getString(R.string.shipment_amount));
                    break;
                default:
                    table.setHeader(2, context.getString(R.string.amount));
                    break;
            }
            return table;
        }

        /**
         * Uses the same four-column layout as the category profit table, with the formatted date
         * in place of the category name.
         */
        public static ReportTable fromProfitAmountReports(Context context, ProfitReport.AmountReport[] reports) {
            if (reports == null) {
                return null;
            }
            ReportTable table = new ReportTable(reports.length, 4);
            for (int rowIndex = 0; rowIndex < reports.length; rowIndex++) {
                ProfitReport.AmountReport report = reports[rowIndex];
                table.setCell(rowIndex, 0, DateUtils.formatDate(report.getTime()));
                table.setCell(rowIndex, 1, "" + report.getTotalAmount());
                table.setCell(rowIndex, 2, "" + report.getTotalProfit());
                table.setCell(rowIndex, 3, MoneyUtils.formatRate(report.getProfitRate()));
            }
            table.setHeader(0, context.getString(R.string.date));
            table.setHeader(1, context.getString(R.string.sale_amount));
            table.setHeader(2, context.getString(R.string.gross_profit_amount));
            table.setHeader(3, context.getString(R.string.gross_profit_rate));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_MONEY);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_START);
            return table;
        }

        /**
         * Uses the same four-column layout as the category profit table, keyed by product name.
         */
        public static ReportTable fromProfitProductReports(Context context, ProfitReport.ProductReport[] reports) {
            if (reports == null) {
                return null;
            }
            ReportTable table = new ReportTable(reports.length, 4);
            for (int rowIndex = 0; rowIndex < reports.length; rowIndex++) {
                ProfitReport.ProductReport report = reports[rowIndex];
                table.setCell(rowIndex, 0, report.getProductName());
                table.setCell(rowIndex, 1, "" + report.getTotalAmount());
                table.setCell(rowIndex, 2, "" + report.getTotalProfit());
                table.setCell(rowIndex, 3, MoneyUtils.formatRate(report.getProfitRate()));
            }
            table.setHeader(0, context.getString(R.string.product_name));
            table.setHeader(1, context.getString(R.string.sale_amount));
            table.setHeader(2, context.getString(R.string.gross_profit_amount));
            table.setHeader(3, context.getString(R.string.gross_profit_rate));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_MONEY);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_START);
            return table;
        }

        /**
         * Column 1 is a fixed label followed by the product count cast to long, and column 4 is
         * the ratio text from MoneyUtils.formatRatio. Columns 2 and 3 are money cells, so their
         * totals must stay plain number strings. In a generated row the fifth column gets half
         * weight.
         */
        public static ReportTable fromCustomCategoryReports(Context context, List<CustomCategoryReport> reports) {
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.size(), 5);

            for (int rowIndex = 0; rowIndex < reports.size(); rowIndex++) {
                CustomCategoryReport report = reports.get(rowIndex);
                table.setCell(rowIndex, 0, report.categoryName);
                table.setCell(rowIndex, 1, String.format("品类:%d", (long) report.productCount));
                table.setCell(rowIndex, 2, "" + report.totalSaleAmount);
                table.setCell(rowIndex, 3, "" + report.totalProfitAmount);
                table.setCell(rowIndex, 4, MoneyUtils.formatRatio(report.profitRatio));
            }

            table.setHeader(0, context.getString(R.string.product_category));
            table.setHeader(1, context.getString(R.string.sale_amount));
            table.setHeader(2, context.getString(R.string.gross_profit_amount));
            table.setHeader(3, context.getString(R.string.gross_profit_rate));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_START);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_MONEY);
            table.setAlignment(4, ALIGN_START);
            return table;
        }

        /**
         * Column 1 is a labelled quantity followed by the unit, columns 2 and 3 are money cells,
         * and column 4 is the formatted ratio.
         */
        public static ReportTable fromCustomProductReports(Context context, List<CustomProductReport> reports) {
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.size(), 5);

            for (int rowIndex = 0; rowIndex < reports.size(); rowIndex++) {
                CustomProductReport report = reports.get(rowIndex);
                table.setCell(rowIndex, 0, report.productName);
                // Whole-unit products print the count cast to int, so 3.9 shows as 3. Any nonzero
                // digit count prints exactly two decimals, so 2.5 shows as 2.50 whatever the
                // actual digit count. String.format uses the default locale, so the decimal
                // separator follows it.
                if (report.unitDigitsCount == 0) {
                    table.setCell(rowIndex, 1, String.format("数量:%d%s", (int) report.totalSaleCount, report.productUnit));
                } else {
                    table.setCell(rowIndex, 1, String.format("数量:%.2f%s", report.totalSaleCount, report.productUnit));
                }

                table.setCell(rowIndex, 2, "" + report.totalSaleAmount);
                table.setCell(rowIndex, 3, "" + report.totalProfitAmount);
                table.setCell(rowIndex, 4, MoneyUtils.formatRatio(report.profitRatio));
            }

            table.setHeader(0, context.getString(R.string.product_name));
            table.setHeader(1, context.getString(R.string.sale_amount));
            table.setHeader(2, context.getString(R.string.gross_profit_amount));
            table.setHeader(3, context.getString(R.string.gross_profit_rate));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_START);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_MONEY);
            table.setAlignment(4, ALIGN_START);
            return table;
        }

        /**
         * 自定义报表，按品类退货
         *
         * @param context 上下文
         * @param reports 数据
         * @return 表
         */
        public static ReportTable fromCustomCategoryReturnReports(Context context, List<CustomCategoryReturnReport> reports) {
            // Builds four cells per row: the category name, the labelled product count, the return
            // total as a money cell, and the amount ratio text.
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.size(), 4);

            for (int rowIndex = 0; rowIndex < reports.size(); rowIndex++) {
                CustomCategoryReturnReport report = reports.get(rowIndex);
                table.setCell(rowIndex, 0, report.categoryName);
                table.setCell(rowIndex, 1, String.format("品类:%d", (long) report.productCount));
                table.setCell(rowIndex, 2, "" + report.totalSaleAmount);
                table.setCell(rowIndex, 3, MoneyUtils.formatRatio(report.amountRatio));
            }

            table.setHeader(0, context.getString(R.string.product_category));
            table.setHeader(1, context.getString(R.string.return_amount));
            table.setHeader(2, context.getString(R.string.return_amount_ratio));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_START);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_START);
            return table;
        }

        /**
         * 自定义报表，按商品退货
         *
         * @param context 上下文
         * @param reports 数据
         * @return 表
         */
        public static ReportTable fromCustomProductReturnReports(Context context, List<CustomProductReturnReport> reports) {
            // Uses the same quantity formatting as fromCustomProductReports, with the amount ratio
            // in the last column.
            if (reports == null) {
                return null;
            }

            ReportTable table = new ReportTable(reports.size(), 4);

            for (int rowIndex = 0; rowIndex < reports.size(); rowIndex++) {
                CustomProductReturnReport report = reports.get(rowIndex);
                table.setCell(rowIndex, 0, report.productName);
                if (report.unitDigitsCount == 0) {
                    table.setCell(rowIndex, 1, String.format("数量:%d%s", (int) report.totalSaleCount, report.productUnit));
                } else {
                    table.setCell(rowIndex, 1, String.format("数量:%.2f%s", report.totalSaleCount, report.productUnit));
                }

                table.setCell(rowIndex, 2, "" + report.totalSaleAmount);
                table.setCell(rowIndex, 3, MoneyUtils.formatRatio(report.amountRatio));
            }

            table.setHeader(0, context.getString(R.string.product_name));
            table.setHeader(1, context.getString(R.string.return_amount));
            table.setHeader(2, context.getString(R.string.return_amount_ratio));
            table.setAlignment(0, ALIGN_START);
            table.setAlignment(1, ALIGN_START);
            table.setAlignment(2, ALIGN_MONEY);
            table.setAlignment(3, ALIGN_START);
            return table;
        }

        /**
         * createRowLayout reads the stored value as a cell kind (ALIGN_MONEY makes a
         * MoneyTextView), not as a Gravity constant.
         */
        public void setAlignment(int columnIndex, int gravity) {
            this.alignments[columnIndex] = gravity;
        }

        public void setCell(int rowIndex, int columnIndex, String value) {
            this.cells[rowIndex][columnIndex] = value;
        }

        public void setHeader(int columnIndex, String value) {
            this.headers[columnIndex] = value;
        }

        /**
         * Returns the internal row array, so edits made through it change the table.
         */
        public String[] getRow(int index) {
            return this.cells[index];
        }

        /**
         * Exposes the backing array itself; getView indexes it as [position][column].
         */
        public String[][] getCells() {
            return this.cells;
        }

        public int getRowCount() {
            return rowCount;
        }

        public int getAlignment(int columnIndex) {
            return alignments[columnIndex];
        }

        public int getColumnCount() {
            return columnCount;
        }

        public String[] getHeaders() {
            return headers;
        }

        /**
         * True when either dimension is zero, as for a factory given an empty list; a null input
         * gives no table at all.
         */
        public boolean isEmpty() {
            return !(rowCount > 0 && columnCount > 0);
        }
    }
}
