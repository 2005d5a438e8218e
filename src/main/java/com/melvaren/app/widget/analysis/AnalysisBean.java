package com.melvaren.app.widget.analysis;

import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.io.Serializable;

/**
 * 直方图数据：按日期的金额（毛利分析另有毛利），日期为"yyyy-MM-dd"。
 */
public class AnalysisBean implements Serializable {

    public static class Item implements Serializable {
        private final String date;
        private final double amount;
        private final double profit;

        public Item(String date, double amount, double profit) {
            this.date = date;
            this.amount = amount;
            this.profit = profit;
        }

        public String getDate() {
            return date;
        }

        public double getAmount() {
            return amount;
        }
    }

    private final Item[] items;

    public AnalysisBean(Item[] items) {
        this.items = items;
    }

    public Item[] getItems() {
        return items;
    }

    public static boolean hasData(AnalysisBean bean) {
        return bean != null && bean.items != null && bean.items.length > 0;
    }

    /**
     * 毛利报表按日期的销售额和毛利，时间为秒。
     */
    public static AnalysisBean of(ProfitReport report) {
        ProfitReport.AmountReport[] reports = report.getAmountReports();
        Item[] items = new Item[reports == null ? 0 : reports.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(DateUtils.formatDate(reports[i].getTime()), reports[i].getTotalAmount(), reports[i].getTotalProfit());
        }
        return new AnalysisBean(items);
    }

    /**
     * 进货、出货报表按日期的金额，时间为秒。
     */
    public static AnalysisBean of(PurchaseShipmentReport report) {
        PurchaseShipmentReport.AmountReport[] reports = report.getAmountReports();
        Item[] items = new Item[reports == null ? 0 : reports.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(DateUtils.formatDate(reports[i].getTime()), reports[i].getTotalAmount(), 0);
        }
        return new AnalysisBean(items);
    }

    public static AnalysisBean fromReport(PurchaseShipmentReport report) {
        return of(report);
    }
}
