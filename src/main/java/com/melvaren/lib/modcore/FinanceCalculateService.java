/*
 * Produces dashboard figures and period reports for one database by forwarding to native
 * calculation methods, with the validated path first. Results come back in three ways: as a plain
 * double or report object, as an array, or as an int code alongside caller-owned lists and objects
 * that are passed in to the native call. Times travel as long values, and
 * getCurrentInventoryReport uses -1 as its time. The methods at the end are aliases that delegate
 * to the public methods above, in places under different parameter names.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.BookMemberReport;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务相关的数据计算，生成报表
 */
public class FinanceCalculateService {

    /**
     * Fixed at construction and passed first to every native call.
     */
    private String databasePath;//数据库路径

    /**
     * Only null and zero-length paths are rejected here.
     */
    public FinanceCalculateService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * amount and count are boxed Double and Integer. The Java side only forwards the references it
     * is given and reads nothing back, so the int return is its only direct result.
     */
    private native int calculateTodayShipmentAmount(String databasePath,
                                                    Double amount, Integer count);

    private native int calculateTodayShipmentManifest(String databasePath);

    private native int calculateTodayPurchasesAmount(String databasePath,
                                                     Double amount, Integer count);

    /**
     * The two ArrayLists come from the caller and are passed on as they are. Nothing here creates,
     * clears or reads them, so existing entries stay unless the native side removes them.
     */
    private native int calculateTodayProfit(String databasePath, Double totalProfit,
                                            ArrayList<Double> lastWeekProfitList,
                                            ArrayList<Product> topProductList);

    private native int calculateTodaySaleTop3(String databasePath,
                                              ArrayList<Double> last3DaysSaleAmountList,
                                              ArrayList<Product> last3DaysSaleTopProductList);

    /**
     * bestSeller is a caller-owned BookMember, handed to the native call together with a boxed
     * Double. findTodayBestSeller and getTodayBestSeller forward both unchanged.
     */
    private native int calculateTodayBestSeller(String databasePath,
                                                BookMember bestSeller,
                                                Double bestSellerTotalSaleAmount);

    private native double calculateThisMonthGrossProfit(String databasePath);

    private native double calculateThisMonthShipmentAmount(String databasePath);

    private native double calculateThisMonthPurchaseAmount(String databasePath);

    /**
     * The Java wrapper passes queryTime without any conversion.
     */
    private native double calculateTotalInventoryAmount(String databasePath, long queryTime);

    private native ProfitReport calculateProfitReportData(String databasePath,
                                                          long startTime, long endTime);

    private native PurchaseShipmentReport calculatePurchaseReport(String databasePath,
                                                                  long startTime, long endTime);

    private native PurchaseShipmentReport calculateShipmentReportData(String databasePath,
                                                                      long startTime,
                                                                      long endTime);

    /**
     * Called both by getInventoryReport, with a time supplied by the caller, and by
     * getCurrentInventoryReport, with -1.
     */
    private native InventoryReport calculateInventoryReportData(String databasePath,
                                                                long queryTime);

    /**
     * The returned array is handed back by getAllProductInventoryInfo as is.
     */
    private native InventoryDetail[] CalculateAllProductInventoryInfo(String databasePath,
                                                                      long queryTime);

    /**
     * Takes three inputs besides the path: a product uuid, a unit and a long. The public wrappers
     * forward their warehouseId argument in the long position.
     */
    private native InventoryDetail calculateSingleProductInventoryInfo(String databasePath,
                                                                       String productUUID,
                                                                       String unit,
                                                                       long queryTime);

    /**
     * getBookMemberReport passes rpDate as queryMonth and balance as balanceStatus, both
     * unchanged.
     */
    private native BookMemberReport calculateBookMemberReport(String databasePath,
                                                              long queryMonth,
                                                              int balanceStatus);

    /**
     * 计算自定义汇总报表数据
     */
    private native int calculateCustomSummaryReport(String databasePath,
                                                    long start, long end,
                                                    CustomReportSummary dataSummary,
                                                    List<CustomReport> customReportList);

    /**
     * 获取自定义详细报表数据
     */
    private native int calculateCustomDetailReport(String databasePath,
                                                   long start, long end,
                                                   String category,
                                                   CustomDetailReport reportSummary,
                                                   List<Manifest> customReportList,
                                                   List<CustomCategoryReport> customCategoryReports,
                                                   List<CustomProductReport> customProductReports);

    /**
     * 获取自定义退货详细报表（退货进货、退货出货）数据
     */
    private native int calculateCustomReturnDetailReport(String databasePath,
                                                         long start, long end,
                                                         String category,
                                                         CustomDetailReport reportSummary,
                                                         List<Manifest> customReportList,
                                                         List<CustomCategoryReturnReport> customCategoryReturnReports,
                                                         List<CustomProductReturnReport> customProductReturnReports);

    /**
     * 当月的出货总金额
     *
     * @return 当月的出货总金额
     */
    public double getThisMonthShipmentAmount() {
        return calculateThisMonthShipmentAmount(databasePath);
    }

    /**
     * 所有库存数量的总金额
     *
     * @param queryTime 查询时间
     * @return 所有库存数量的总金额
     */
    public double getTotalInventoryAmount(long queryTime) {
        return calculateTotalInventoryAmount(databasePath, queryTime);
    }

    /**
     * 查询自定义汇总报表
     *
     * @param start             查询起始时间
     * @param end               查询结束时间
     * @param reportSummary     封装后的汇总数据对象
     * @param customReportsList 自定义汇总报表数据列表
     * @return 返回码
     */
    public int buildCustomSummaryReport(long start, long end,
                                        CustomReportSummary reportSummary,
                                        List<CustomReport> customReportsList) {
        // reportSummary and customReportsList are caller-owned objects handed to the native call.
        // Only the code is returned, so callers read any results from those objects afterwards.
        return calculateCustomSummaryReport(databasePath, start, end, reportSummary, customReportsList);
    }

    /**
     * 自定义详细报表
     *
     * @param start                 查询起始时间
     * @param end                   查询结束时间
     * @param category              查询的单据类别
     * @param reportSummary         封装后的汇总数据对象
     * @param customReportList      封装后的账户流水列表
     * @param outCategoryReportList 封装后的分类统计列表
     * @param outProductReportList  封装后的商品统计列表
     * @return 返回码
     */
    public int buildCustomDetailReport(long start, long end, String category,
                                       CustomDetailReport reportSummary,
                                       List<Manifest> customReportList,
                                       List<CustomCategoryReport> outCategoryReportList,
                                       List<CustomProductReport> outProductReportList) {
        // category is the fourth native argument. The detail and return-detail reports share
        // CustomDetailReport for the summary but take different category and product list types.
        return calculateCustomDetailReport(databasePath, start, end,
                category, reportSummary, customReportList, outCategoryReportList, outProductReportList);
    }

    /**
     * 统计今日最得力店员
     *
     * @param bestSeller               要返回的最得力店员
     * @param bestSellerSaleLastMonths 要返回的最得力店员的销售总额
     * @return 返回码
     */
    public int findTodayBestSeller(BookMember bestSeller, Double bestSellerSaleLastMonths) {
        return calculateTodayBestSeller(databasePath, bestSeller, bestSellerSaleLastMonths);
    }

    /**
     * 计算今日进货总金额
     *
     * @param totalPurchaseAmount 返回今日进货总金额
     * @param orderCount          返回进货单数量
     * @return 返回码
     */
    public int getTodayPurchasesAmount(Double totalPurchaseAmount, Integer orderCount) {
        return calculateTodayPurchasesAmount(databasePath, totalPurchaseAmount, orderCount);
    }

    /**
     * 获取今日毛利统计
     *
     * @param totalProfit     返回总毛利
     * @param lastWeekProfits 返回每天毛利
     * @param topProfitGoods  利润top3商品
     * @return 返回码
     */
    public int getTodayProfit(Double totalProfit, ArrayList<Double> lastWeekProfits, ArrayList<Product> topProfitGoods) {
        // Forwards the boxed Double and both lists unchanged and returns only the native code.
        return calculateTodayProfit(databasePath, totalProfit, lastWeekProfits, topProfitGoods);
    }

    /**
     * 今日出货销售top3统计
     *
     * @param previousSaleTotalAmount 最近3天销售总额
     * @param topSaleProducts         销售top3商品
     * @return 返回码
     */
    public int getTodayTop3Sales(ArrayList<Double> previousSaleTotalAmount, ArrayList<Product> topSaleProducts) {
        return calculateTodaySaleTop3(databasePath, previousSaleTotalAmount, topSaleProducts);
    }

    /**
     * 获取账簿成员报表
     *
     * @param rpDate  查询时间
     * @param balance 查询结算状态
     * @return 报表实体
     */
    public BookMemberReport getBookMemberReport(long rpDate, int balance) {
        // No check on rpDate or balance; both go to the native call as given.
        return calculateBookMemberReport(databasePath, rpDate, balance);
    }

    /**
     * 获取单个商品在指定时间的量的信息
     *
     * @param productUUID      商品的uuid
     * @param unit             商品的单位
     * @param warehouseId      仓库 id（-1 为全部）
     * @return 返回InventoryDetail
     */
    public InventoryDetail getSingleProductInventoryInfo(String productUUID, String unit, long warehouseId) {
        // warehouseId goes into the native's final long parameter unchanged.
        return calculateSingleProductInventoryInfo(databasePath, productUUID, unit, warehouseId);
    }

    /**
     * 获取指定时间的进货账簿报表
     *
     * @param start 查询起始时间
     * @param end   查询结束时间
     * @return 返回的账簿报表
     */
    public PurchaseShipmentReport getPurchaseReport(long start, long end) {
        return calculatePurchaseReport(databasePath, start, end);
    }

    /**
     * 获取今日出货单的数量
     *
     * @return 返回出货单的数量
     */
    public int getTodayShipmentManifest() {
        // Returns the native int directly, with no further handling.
        return calculateTodayShipmentManifest(databasePath);
    }

    /**
     * 计算自定义退货详细报表（退货进货、退货出货）数据
     *
     * @param start                    查询起始时间
     * @param end                      查询结束时间
     * @param category                 查询退货进货还是退货出货
     * @param reportSummary            封装后的汇总数据对象
     * @param customReportList         封装后的账户流水列表
     * @param customCategoryReportList 封装后的退货分类统计列表
     * @param customProductReportList  封装后的退货商品统计列表
     * @return 返回码
     */
    public int buildCustomReturnDetailReport(long start, long end, String category,
                                             CustomDetailReport reportSummary,
                                             List<Manifest> customReportList,
                                             List<CustomCategoryReturnReport> customCategoryReportList,
                                             List<CustomProductReturnReport> customProductReportList) {
        // Same shape as buildCustomDetailReport, but with CustomCategoryReturnReport and
        // CustomProductReturnReport lists.
        return calculateCustomReturnDetailReport(databasePath, start, end,
                category, reportSummary, customReportList, customCategoryReportList, customProductReportList);
    }

    /**
     * 今日的出货总金额
     *
     * @param totalShipmentASmount     返回的今日出货总金额
     * @param totalShipmentASmountSold 返回的数量
     * @return 返回码
     */
    public int getTodayShipmentAmount(Double totalShipmentASmount,
                                      Integer totalShipmentASmountSold) {
        // getTodayShipment forwards here with the same boxed pair.
        return calculateTodayShipmentAmount(databasePath, totalShipmentASmount, totalShipmentASmountSold);
    }

    /**
     * 获取指定时间的出货账簿报表
     *
     * @param start 查询起始时间
     * @param end   查询结束时间
     * @return 要获取的账簿报表
     */
    public PurchaseShipmentReport getShipmentReport(long start, long end) {
        return calculateShipmentReportData(databasePath, start, end);
    }

    /**
     * 获取所有的商品的量的信息
     *
     * @param currentTime 要查询的时间
     * @return 所有商品的量的信息
     */
    public InventoryDetail[] getAllProductInventoryInfo(long currentTime) {
        // The array is returned exactly as the native call produced it.
        return CalculateAllProductInventoryInfo(databasePath, currentTime);
    }

    /**
     * 获取本月的进货总金额
     *
     * @return 本月的进货总金额
     */
    public double getThisMonthPurchaseAmount() {
        // Only the path is sent; the native call receives no date.
        return calculateThisMonthPurchaseAmount(databasePath);
    }

    /**
     * 获取指定时间的库存量账簿报表
     *
     * @param current_datetime 要查询的时间
     * @return 返回要获取的账簿数据
     */
    public InventoryReport getInventoryReport(long current_datetime) {
        return calculateInventoryReportData(databasePath, current_datetime);
    }

    /**
     * 获取指定时间的利润账簿报表
     *
     * @param start 查询起始时间
     * @param end   查询结束时间
     * @return 要获取的账簿报表
     */
    public ProfitReport getProfitReport(long start, long end) {
        // start and end go through as given, with no check that start comes before end.
        return calculateProfitReportData(databasePath, start, end);
    }

    /**
     * 获取本月毛利润总金额
     *
     * @return 本月毛利润总金额
     */
    public double getThisMonthGrossProfit() {
        return calculateThisMonthGrossProfit(databasePath);
    }

    /**
     * 获取现在的库存量账簿报表
     *
     * @return 返回的账簿数据
     */
    public InventoryReport getCurrentInventoryReport() {
        // Uses -1 as the query time instead of a real timestamp, so getInventoryReport(-1) makes
        // the identical native call.
        return calculateInventoryReportData(databasePath, -1);
    }

    private native AccountBalance[] calculateAccountBalance(String databasePath);

    public AccountBalance[] getAccountBalances() {
        // No Java-side processing of the balances array.
        return calculateAccountBalance(databasePath);
    }

    // 以下为调用方使用的名称
    public int getTodayShipment(Double amount, Integer count) {
        // The aliases below add no logic: each forwards its arguments unchanged, in the same
        // order, to the public method it calls.
        return getTodayShipmentAmount(amount, count);
    }

    public int getTodayPurchases(Double amount, Integer count) {
        return getTodayPurchasesAmount(amount, count);
    }

    public int getTodayShipmentManifestCount() {
        return getTodayShipmentManifest();
    }

    public int getTodaySale(ArrayList<Double> last3DaysSaleAmounts, ArrayList<Product> topProducts) {
        return getTodayTop3Sales(last3DaysSaleAmounts, topProducts);
    }

    public int getTodayBestSeller(BookMember bestSeller, Double amount) {
        return findTodayBestSeller(bestSeller, amount);
    }

    /**
     * @param warehouseId 仓库 id（-1 为全部）
     */
    public InventoryDetail getInventoryDetail(String productUUID, String unitUUID, long warehouseId) {
        // unitUUID fills the parameter that getSingleProductInventoryInfo calls unit.
        return getSingleProductInventoryInfo(productUUID, unitUUID, warehouseId);
    }

    public int getCustomSummary(long start, long end, CustomReportSummary summary, List<CustomReport> reports) {
        return buildCustomSummaryReport(start, end, summary, reports);
    }

    /**
     * @param customId 客户 uuid
     */
    public int getCustomDetail(long start, long end, String customId, CustomDetailReport report, List<Manifest> manifests,
                               List<CustomCategoryReport> categoryReports, List<CustomProductReport> productReports) {
        // customId is forwarded as the category argument of buildCustomDetailReport, which passes
        // it to the native call as is. getCustomReturnDetail does the same for the return report.
        return buildCustomDetailReport(start, end, customId, report, manifests, categoryReports, productReports);
    }

    public int getCustomReturnDetail(long start, long end, String customId, CustomDetailReport report, List<Manifest> manifests,
                                     List<CustomCategoryReturnReport> categoryReports, List<CustomProductReturnReport> productReports) {
        return buildCustomReturnDetailReport(start, end, customId, report, manifests, categoryReports, productReports);
    }
}
