/*
 * Formats report printouts and sends order tickets to printers, all through one shared instance.
 * Each report method builds text in a StringBuilder on a 30-column layout, right-aligns values by
 * their GBK byte length, and passes the text to BluetoothPrinterManager with the caller's
 * listener. printTicket works differently: it picks every configured printer whose template list
 * matches the requested type, builds text or label bytes for each one through addPrintData and
 * ReceiptFormatter, and sends them with this object as the callback. pendingCount counts sends
 * still waiting for a result; the failure and finish callbacks decrement it and show a completion
 * toast when it reaches zero. init must run first, because it supplies the book id for template
 * lookup and the context the toasts use.
 */
package com.melvaren.app.connection;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.useragent.bean.PrintTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 打印机管理类.
 */
public class PrintManager implements PrinterCallback {

    /**
     * Created lazily by getInstance; every caller shares its printer list, pending counter and
     * context.
     */
    private static PrintManager instance;

    // 所有打印机
    private List<PrinterInfo> printers = new ArrayList<>();

    /**
     * Book whose saved print templates loadDefaultTemplate checks before falling back to the
     * built-in defaults; set by init.
     */
    private String bookId = "";

    /**
     * Name given to the placeholder BookInfo that printTicket builds when it is called with a null
     * book.
     */
    private String bookName = "";

    /**
     * Number of ticket sends dispatched by printTicket whose success or failure callback has not
     * yet arrived. It is read and written only inside synchronized (this) blocks, so a new batch
     * being counted and callbacks being counted down cannot lose updates.
     */
    private int pendingCount = 0;

    /**
     * Context from init, used only for the toasts in the callbacks; printTicket uses its own
     * context parameter for device lookup.
     */
    private Context context;

    private PrintManager() {
    }

    /**
     * Synchronized so that two first calls racing on different threads cannot each create an
     * instance.
     */
    public static synchronized PrintManager getInstance() {
        if (instance == null) {
            instance = new PrintManager();
        }
        return instance;
    }

    /**
     * 初始化打印机管理
     */
    public void init(String bookId, Context context) {
        this.bookId = bookId;
        this.context = context;
        // Clearing drops printers configured for a previous book; until setPrinters runs again,
        // printTicket can reach only the main device that addConnectedPrinter adds.
        printers.clear();
    }

    public void setPrinters(List<PrinterInfo> printers) {
        // Copies the elements into this object's own list rather than keeping the caller's list,
        // so later changes to the argument do not change which printers printTicket uses; a null
        // argument throws from addAll.
        this.printers.clear();
        this.printers.addAll(printers);
    }

    /**
     * Prints an inventory share report for one category: a header with the category, the summed
     * amount and its share of the whole inventory, then one row per product with count, amount and
     * rate right-aligned at columns 14, 22 and 30. inventory must parse as a double, or
     * Double.parseDouble throws NumberFormatException before anything is sent.
     */
    public void printInventory(List<InventoryReport.ProductReport> reports, String inventory,
                               BluetoothPrinterManager.PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();

        // Null or empty reports print nothing, and the listener is never called.
        if (reports == null || reports.size() <= 0) {
            return;
        }

        builder.append("库存分析");
        appendNewLine(builder);

        // Only the first report's category is printed; the other reports' categories are not
        // checked.
        String categoryName = reports.get(0).getCategoryName();
        builder.append("分类:").append(categoryName);
        appendNewLine(builder);

        // Sum of every product's amount; it is both the printed total and the numerator of the
        // share line below.
        double totalNum = 0;
        for (InventoryReport.ProductReport report : reports) {
            totalNum += report.getTotalAmount();
        }
        // The printed amount is rounded to two decimals, but the share below divides the unrounded
        // sum.
        String amount = MoneyUtils.formatDecimal(totalNum, 2);
        String content = "金额:" + amount;
        builder.append(content);
        appendNewLine(builder);

        double invent = Double.parseDouble(inventory);
        // Share in percent: a total of 250 against an inventory of 1000 prints 25.00%.
        double percent = totalNum / invent * 100;
        builder.append("占比:").append(MoneyUtils.formatDecimal(percent, 2)).append("%");
        appendNewLine(builder);

        // The 30 asterisks mark the full line width that every column calculation below assumes.
        appendRepeat(builder, 30, "*");
        appendNewLine(builder);

        builder.append("名称      数量    金额    占比");
        appendNewLine(builder);

        for (InventoryReport.ProductReport report : reports) {
            String name = report.getProductName();
            // Counts print with zero decimals.
            String count = MoneyUtils.formatDecimal(report.getTotalCount(), 0);
            double totalAmount = report.getTotalAmount();
            // The amount is rounded to two decimals as text, parsed back, and only then given to
            // formatMoney, so formatMoney receives an already rounded value.
            String money = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(totalAmount, 2)));
            // getRate is treated as a fraction and scaled to percent, so 0.125 becomes 12.5 before
            // it is rounded to two decimals.
            double rate = report.getRate() * 100;
            double p = Double.parseDouble(MoneyUtils.formatDecimal(rate, 2));
            String percentStr = MoneyUtils.formatMoney(p) + "%";

            // Each placeN is the column where that field must start so that it ends exactly at 14,
            // 22 or 30. GBK length counts a Chinese character as two bytes and an ASCII character
            // as one, which is how the layout measures print width.
            int place1 = 14 - getGbkLength(count);
            int place2 = 22 - getGbkLength(money);
            int place3 = 30 - getGbkLength(percentStr);

            // l1 + 1 is the name's own GBK width.
            int l1 = getGbkLength(name) - 1;

            builder.append(name);
            // Example: a 4-byte name and a 1-byte count give place1 13, so the name fits and 13 -
            // 3 - 1 = 9 spaces follow, putting the count in column 14. A name wider than place1
            // keeps its own line, and the count starts on the next line after place1 spaces, still
            // ending at 14.
            if (l1 + 1 > place1) {
                appendNewLine(builder);
                appendRepeat(builder, place1, " ");
            } else {
                appendRepeat(builder, place1 - l1 - 1, " ");
            }

            builder.append(count);

            // The cursor is now at column 14, so place2 - 14 spaces end the amount at 22. A 7-byte
            // money string gives place2 15 and one space; any longer string drops place2 below 15,
            // and the amount moves to a new line, indented by place2 so it still ends at 22.
            if (place2 < 15) {
                appendNewLine(builder);
                appendRepeat(builder, place2, " ");
            } else {
                appendRepeat(builder, place2 - 13 - 1, " ");
            }

            builder.append(money);

            // Same scheme from column 22: place3 - 22 spaces when the percent fits, otherwise a
            // new line indented by place3 so the text ends at 30. A 5-byte percent string gets 3
            // spaces.
            if (place3 < 23) {
                appendNewLine(builder);
                appendRepeat(builder, place3, " ");
            } else {
                appendRepeat(builder, place3 - 21 - 1, " ");
            }

            builder.append(percentStr);
            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "*");
        appendNewLine(builder);

        // The inventory string is printed exactly as passed in, not reformatted like the amounts.
        builder.append("当前库存:").append(inventory);
        appendNewLine(builder);

        appendNewLine(builder);
        appendNewLine(builder);

        // Sent through BluetoothPrinterManager with the caller's listener, so pendingCount and
        // this object's callbacks play no part in report printing.
        sendToPrinter(builder, listener);
    }

    /**
     * 按模板类型向所有匹配的打印机发送打印数据
     *
     * @param templateType 模板类型
     * @param bookInfo     账本信息
     * @return 是否有打印任务发出
     */
    public boolean printTicket(Context context, int templateType, BookInfo bookInfo,
                               Manifest manifest, String tableNumberStr,
                               Manifest.ManifestTransaction[] transactions) {
        // A null book is replaced by a placeholder that carries only bookName, so the formatters
        // always receive a BookInfo.
        BookInfo book = bookInfo;
        if (bookInfo == null) {
            book = new BookInfo();
            book.setBookName(bookName);
        }

        // Each pair holds a device and its payload: a String for receipts or a byte[] for labels.
        List<Pair<PrinterDevice, Object>> commandList = new ArrayList<>();
        // The main device is merged into printers first, so it takes part in matching even if
        // setPrinters never listed it.
        addConnectedPrinter();
        for (PrinterInfo printer : printers) {
            // A printer with no template ids takes every type except 4; a printer with ids takes
            // only the types it lists. Example: templates {0, 2} with type 2 adds one entry, and
            // with type 1 adds none.
            if (printer.templates.length == 0) {
                // 未指定模板的打印机不打印标签(模板 4)
                if (templateType != 4) {
                    addPrintData(context, templateType, book, manifest,
                            tableNumberStr, transactions, commandList, printer);
                }
            } else {
                for (int tmpl : printer.templates) {
                    if (tmpl == templateType) {
                        addPrintData(context, templateType, book, manifest,
                                tableNumberStr, transactions, commandList, printer);
                        // break stops a repeated id from adding the same printer twice.
                        break;
                    }
                }
            }
        }

        // The whole batch is counted before any send starts, so a callback that arrives early
        // cannot bring the counter to zero and announce completion while later sends are still
        // queued.
        synchronized (this) {
            pendingCount += commandList.size();
        }

        for (Pair<PrinterDevice, Object> cmd : commandList) {
            PrinterDevice device = cmd.first;
            Object content = cmd.second;

            // Strings go through connect with this object as callback; byte arrays go out through
            // PrinterConnection.sendBytes. addPrintData adds byte arrays only for
            // PrinterConnection devices, so every label entry matches the second branch.
            if (content instanceof String) {
                device.connect((String) content, this);
            } else if (content instanceof byte[] && device instanceof PrinterConnection) {
                ((PrinterConnection) device).sendBytes((byte[]) content, this);
            }
        }
        // True when at least one payload was dispatched; it says nothing about whether printing
        // later succeeds.
        return !commandList.isEmpty();
    }

    public boolean broadcastText(String text) {
        // Targets every device PrinterManager knows, not only the configured printers list.
        List<PrinterDevice> devices = PrinterManager.getInstance().getDevices();
        if (devices.size() == 0) return false;

        for (PrinterDevice device : devices) {
            // Passing a null callback leaves pendingCount untouched, so no completion toast
            // follows a broadcast; the method returns false only when no device exists.
            device.connect(text, null);
        }
        return true;
    }

    /**
     * Builds the print content for one printer and appends it to commandList. Nothing is added
     * when the printer's mac matches no device, when no template exists for the type, or for a
     * label when the device is not a PrinterConnection. Type 4
     * becomes raw label bytes; every other type becomes receipt text.
     */
    private void addPrintData(Context context, int templateType, BookInfo bookInfo,
                              Manifest manifest, String tableNumberStr,
                              Manifest.ManifestTransaction[] transactions, List<Pair<PrinterDevice,
            Object>> commandList, PrinterInfo printerInfo) {
        int size;
        int mPageWidth = 0;
        // When the lookup returns null for this mac, the check below adds no entry.
        PrinterDevice device = PrinterManager.getInstance().findDeviceByAddress(context, printerInfo.mac);

        // Loaded for each printer in turn; it comes from bookId's saved templates or the built-in
        // defaults, and is null for a type that has neither.
        PrintTemplate defPage = loadDefaultTemplate(templateType);

        if (device != null && defPage != null) {
            if (templateType == 4) {
                if (printerInfo.paperSize == PrinterInfo.PAPER_SIZE_40_30) {
                    mPageWidth = 40;
                }
                size = 30;
                mPageWidth = 40;
                // A label is built as bytes at width 40 and size 30 and is added only for a
                // PrinterConnection device, the one kind printTicket can send bytes to.
                byte[] content = ReceiptFormatter.buildLabelBytes(defPage, mPageWidth, size
                        , bookInfo, manifest);
                if (device instanceof PrinterConnection) {
                    commandList.add(new Pair<>(device, content));
                }
            } else {
                // Receipt width in characters follows the paper size: PAPER_SIZE_58 gives 30 and
                // PAPER_SIZE_80 gives 47; any other size leaves the width at 0 when it reaches
                // ReceiptFormatter.
                int paperSize = printerInfo.paperSize;
                switch (paperSize) {
                    case PrinterInfo.PAPER_SIZE_58:
                        mPageWidth = 30;
                        break;
                    case PrinterInfo.PAPER_SIZE_80:
                        mPageWidth = 47;
                        break;
                }
                String content = ReceiptFormatter.buildReceiptText(defPage, mPageWidth,
                        bookInfo, manifest, tableNumberStr, transactions);
                // Every matched receipt printer gets an entry whatever its device type, because
                // text is sent through connect.
                commandList.add(new Pair<>(device, content));
            }
        }
    }

    /**
     * Every line ends with a space before the newline. The padding arithmetic never counts this
     * space, since it comes after the last column.
     */
    private void appendNewLine(StringBuilder builder) {
        builder.append(" \n");
    }

    /**
     * A zero or negative len appends nothing, so a padding calculation that goes negative produces
     * no spaces instead of failing.
     */
    private void appendRepeat(StringBuilder builder, int len, String str) {
        for (int i = 0; i < len; i++) {
            builder.append(str);
        }
    }

    private void sendToPrinter(StringBuilder builder, BluetoothPrinterManager.PrintResultListener listener) {
        // Reports always go through the BluetoothPrinterManager singleton, not through the devices
        // printTicket uses.
        BluetoothPrinterManager.getInstance().print(builder.toString(), listener);
    }

    /**
     * Prints gross profit per category for a period: the date range, a title, then rows of amount,
     * profit and profit rate right-aligned at columns 14, 22 and 30, followed by total profit and
     * total rate. amountReports supplies only the period bounds, yet it must be non-empty, because
     * only categoryReports is checked.
     */
    public void printProfitByCategory(ProfitReport report, final BluetoothPrinterManager.PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();
        ProfitReport.AmountReport[] amountReports = report.getAmountReports();
        ProfitReport.CategoryReport[] categoryReports = report.getCategoryReports();

        if (categoryReports == null || categoryReports.length <= 0) {
            return;
        }

        // The first entry is printed as the start and the last as the end. Times are in seconds
        // and are multiplied by 1000 for Date.
        long startTime = amountReports[0].getTime();
        long endTime = amountReports[amountReports.length - 1].getTime();

        // Dates print as year, month and day separated by Chinese unit characters, and the two
        // dates are joined by a hyphen.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

        String sectionString = df.format(new Date(startTime * 1000)) + "-" + df.format(new Date
                (endTime * 1000));
        builder.append(sectionString);
        appendNewLine(builder);
        builder.append("毛利分析-按商品分类清单");
        appendNewLine(builder);
        appendRepeat(builder, 30, "*");
        appendNewLine(builder);
        builder.append("分类      金额    毛利  毛利率");
        appendNewLine(builder);

        for (ProfitReport.CategoryReport categoryReport : categoryReports) {
            String name = categoryReport.getCategoryName();
            double amount = categoryReport.getTotalAmount();
            double profit = categoryReport.getTotalProfit();
            // The rate arrives as a fraction and is scaled to percent.
            double rate = categoryReport.getProfitRate() * 100;

            // nameLength + 1 is the name's GBK width; aLength is the column where the amount must
            // start to end at 14.
            int nameLength = getGbkLength(name) - 1;
            String a = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(amount, 2)));
            int aLength = 14 - getGbkLength(a);

            String b = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(profit, 2)));
            int bLength = 22 - getGbkLength(b);

            // Rounding to one decimal and parsing back means the percent prints through
            // Double.toString, so a whole rate such as 20 prints as 20.0%.
            String c = Double.parseDouble(MoneyUtils.formatDecimal(rate, 1)) + "%";
            int cLength = 30 - getGbkLength(c);

            builder.append(name);
            // Same column rule as printInventory: a name wider than aLength keeps its own line,
            // and the amount is indented by aLength on the next line.
            if (nameLength + 1 > aLength) {
                appendNewLine(builder);
                appendRepeat(builder, aLength, " ");
            } else {
                appendRepeat(builder, aLength - nameLength - 1, " ");
            }

            builder.append(a);
            // From column 14, bLength - 14 spaces end the profit at 22; a bLength below 15 moves
            // the profit to its own line, padded to still end at 22.
            if (bLength < 15) {
                appendNewLine(builder);
                appendRepeat(builder, bLength, " ");
            } else {
                appendRepeat(builder, bLength - 13 - 1, " ");
            }

            builder.append(b);
            // From column 22, cLength - 22 spaces end the rate at 30; a rate string longer than 7
            // bytes wraps instead.
            if (cLength < 23) {
                appendNewLine(builder);
                appendRepeat(builder, cLength, " ");
            } else {
                appendRepeat(builder, cLength - 21 - 1, " ");
            }

            builder.append(c);
            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "*");
        appendNewLine(builder);

        // The label is seven Chinese characters, 14 GBK bytes, which is why 14 is subtracted
        // below: a 9-byte total gets 30 - 9 - 14 = 7 spaces and ends at column 30.
        builder.append("区间内毛利合计");
        // The totals use formatDecimal alone, without the formatMoney step applied to the rows.
        String totalProfit = "￥" + MoneyUtils.formatDecimal(report.getTotalProfitValue(), 2);
        int rPlace = getGbkLength(totalProfit);
        appendRepeat(builder, 30 - rPlace - 14, " ");
        builder.append(totalProfit);
        appendNewLine(builder);
        // This label is three Chinese characters, 6 GBK bytes, so the total rate is padded by 30 -
        // length - 6 to end at column 30.
        builder.append("毛利率");

        String totalRate = MoneyUtils.formatDecimal(report.getTotalProfitRate() * 100, 2) + "%";
        rPlace = getGbkLength(totalRate);
        appendRepeat(builder, 30 - rPlace - 6, " ");
        builder.append(totalRate);
        appendNewLine(builder);
        appendNewLine(builder);
        appendNewLine(builder);

        sendToPrinter(builder, listener);
    }

    /**
     * Same layout and arithmetic as printProfitByCategory, with one row per product name; the
     * column header line is the same text as in the category version.
     */
    public void printProfitByProduct(ProfitReport report,
                                     final BluetoothPrinterManager.PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();
        ProfitReport.AmountReport[] amountReports = report.getAmountReports();
        ProfitReport.ProductReport[] productReports = report.getProductReports();

        if (productReports == null || productReports.length <= 0) {
            return;
        }

        // The period bounds come from amountReports, which must hold at least one entry; its times
        // are in seconds.
        long startTime = amountReports[0].getTime();
        long endTime = amountReports[amountReports.length - 1].getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

        String sectionString = df.format(new Date(startTime * 1000)) + "-" + df.format(new Date
                (endTime * 1000));
        builder.append(sectionString);
        appendNewLine(builder);
        builder.append("毛利分析-按商品名称清单");
        appendNewLine(builder);
        appendRepeat(builder, 30, "*");
        appendNewLine(builder);
        builder.append("分类      金额    毛利  毛利率");
        appendNewLine(builder);

        for (ProfitReport.ProductReport report1 : productReports) {
            String name = report1.getProductName();
            double amount = report1.getTotalAmount();
            double profit = report1.getTotalProfit();
            double rate = report1.getProfitRate() * 100;

            int nameLength = getGbkLength(name) - 1;
            // The amount and profit are rounded to two decimals before formatMoney, and the rate
            // to one decimal, exactly as in the category report.
            String a = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(amount, 2)));
            int aLength = 14 - getGbkLength(a);

            String b = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(profit, 2)));
            int bLength = 22 - getGbkLength(b);

            String c = Double.parseDouble(MoneyUtils.formatDecimal(rate, 1)) + "%";
            int cLength = 30 - getGbkLength(c);

            builder.append(name);

            // A product name wider than aLength pushes the amount to the next line, indented so it
            // still ends at column 14.
            if (nameLength + 1 > aLength) {
                appendNewLine(builder);
                appendRepeat(builder, aLength, " ");
            } else {
                appendRepeat(builder, aLength - nameLength - 1, " ");
            }

            builder.append(a);
            if (bLength < 15) {
                appendNewLine(builder);
                appendRepeat(builder, bLength, " ");
            } else {
                appendRepeat(builder, bLength - 13 - 1, " ");
            }

            builder.append(b);
            if (cLength < 23) {
                appendNewLine(builder);
                appendRepeat(builder, cLength, " ");
            } else {
                appendRepeat(builder, cLength - 21 - 1, " ");
            }

            builder.append(c);
            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "*");
        appendNewLine(builder);

        // The totals block repeats the category report's arithmetic: labels 14 and 6 bytes wide,
        // right edge at column 30.
        builder.append("区间内毛利合计");
        String totalProfit = "￥" + MoneyUtils.formatDecimal(report.getTotalProfitValue(), 2);
        int rPlace = getGbkLength(totalProfit);
        appendRepeat(builder, 30 - rPlace - 14, " ");
        builder.append(totalProfit);
        appendNewLine(builder);
        builder.append("毛利率");

        String totalRate = MoneyUtils.formatDecimal(report.getTotalProfitRate() * 100, 2) + "%";
        rPlace = getGbkLength(totalRate);
        appendRepeat(builder, 30 - rPlace - 6, " ");
        builder.append(totalRate);
        appendNewLine(builder);
        appendNewLine(builder);
        appendNewLine(builder);

        sendToPrinter(builder, listener);
    }

    /**
     * Prints quantity and amount per product for a period under titles supplied by the caller:
     * descTitle heads the page, and descTitle1 and descTitle2 label the first and last columns.
     * Counts are right-aligned to column 16 and amounts to column 30 on a dashed 30-column layout,
     * and the sum of all amounts closes the report.
     */
    public void printPurchaseShipmentByProduct(String descTitle, String descTitle1, String
            descTitle2, PurchaseShipmentReport reports,
                                               final BluetoothPrinterManager
                                                       .PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();
        PurchaseShipmentReport.ProductReport[] productReports = reports.getProductReports();
        PurchaseShipmentReport.AmountReport[] amountReports = reports.getAmountReports();

        // Null or empty product reports print nothing, and amountReports is then never read.
        if (productReports == null || productReports.length <= 0) {
            return;
        }

        builder.append(descTitle);
        appendNewLine(builder);

        long startTime = amountReports[0].getTime();
        // The period comes from the first and last amount entries, whose times are in seconds.
        long endTime = amountReports[reports.getAmountReports().length - 1].getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        String start = df.format(new Date(startTime * 1000));
        String end = df.format(new Date(endTime * 1000));
        // This line ends with a bare newline, without the trailing space that appendNewLine adds.
        builder.append(start).append("-").append(end).append("\n");
        appendRepeat(builder, 30, "-");
        appendNewLine(builder);
        // The header labels are spaced by fixed literals, not by GBK arithmetic, so long titles
        // shift them against the columns below.
        String content = String.format("%s    数量      %s", descTitle1, descTitle2);
        builder.append(content);
        appendNewLine(builder);

        double totalAmount = 0;
        for (PurchaseShipmentReport.ProductReport report : productReports) {
            String productName = report.getProductName();
            double count = report.getTotalCount();
            double amount = report.getTotalAmount();
            // The running total adds the unrounded amounts; only each printed row value is
            // rounded.
            totalAmount += amount;
            String amount2 = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(amount, 2)));

            String am1Str = MoneyUtils.formatDecimal(count, 0);

            // la1 + 1 is the name's GBK width; am1Len is the start column that ends the count at
            // 16.
            int la1 = getGbkLength(productName) - 1;
            int am1Len = 16 - getGbkLength(am1Str);
            int am2Len = 30 - getGbkLength(amount2);

            builder.append(productName);

            // The test is strictly less than, so a name exactly as wide as am1Len wraps. Example:
            // a 6-byte name and a 2-byte count give am1Len 14, so 8 spaces follow and the count
            // ends at column 16.
            if (la1 + 1 < am1Len) {
                appendRepeat(builder, am1Len - la1 - 1, " ");
            } else {
                appendNewLine(builder);
                appendRepeat(builder, am1Len, " ");
            }

            builder.append(am1Str);

            // After the count the cursor is at 16, so am2Len - 16 spaces end the amount at 30. An
            // am2Len of 17, a 13-byte amount, gets one space; below 17 the amount wraps and is
            // indented by am2Len.
            if (am2Len >= 17) {
                appendRepeat(builder, am2Len - 16, " ");
            } else {
                appendNewLine(builder);
                appendRepeat(builder, am2Len, " ");
            }

            builder.append(amount2);

            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "-");
        appendNewLine(builder);
        // The label is five Chinese characters, 10 GBK bytes, and the total is padded by 16 minus
        // its length, so its last character lands on column 26.
        builder.append("区间内合计");

        // The total skips formatMoney and shows formatDecimal's two-decimal form.
        String a2 = "￥" + MoneyUtils.formatDecimal(totalAmount, 2);
        int a2Len = 16 - getGbkLength(a2);
        appendRepeat(builder, a2Len, " ");
        builder.append(a2);
        appendNewLine(builder);

        appendNewLine(builder);
        appendNewLine(builder);

        sendToPrinter(builder, listener);
    }

    /**
     * Same structure as printPurchaseShipmentByProduct but grouped by category, with counts
     * right-aligned to column 18 instead of 16; amounts still end at column 30 and the total at
     * column 26.
     */
    public void printPurchaseShipmentByCategory(String descTitle, String descTitle1, String
            descTitle2, PurchaseShipmentReport reports,
                                                final BluetoothPrinterManager
                                                        .PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();
        PurchaseShipmentReport.CategoryReport[] categoryReports = reports.getCategoryReports();
        PurchaseShipmentReport.AmountReport[] amountReports = reports.getAmountReports();

        if (categoryReports == null || categoryReports.length <= 0) {
            return;
        }

        builder.append(descTitle);
        appendNewLine(builder);

        long startTime = amountReports[0].getTime();
        long endTime = amountReports[reports.getAmountReports().length - 1].getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        String start = df.format(new Date(startTime * 1000));
        String end = df.format(new Date(endTime * 1000));
        builder.append(start).append("-").append(end).append("\n");
        appendRepeat(builder, 30, "-");
        appendNewLine(builder);
        // The header spacing is literal and independent of the column arithmetic below.
        String content = String.format("%s  品类分类    %s", descTitle1, descTitle2);
        builder.append(content);
        appendNewLine(builder);

        double totalAmount = 0;
        for (PurchaseShipmentReport.CategoryReport report : categoryReports) {
            String categoryName = report.getCategoryName();
            double count = report.getTotalCount();
            double amount = report.getTotalAmount();
            totalAmount += amount;
            String amount2 = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(amount, 2)));

            String am1Str = MoneyUtils.formatDecimal(count, 0);

            int la1 = getGbkLength(categoryName) - 1;
            // Example: a 4-byte category and a 1-byte count give am1Len 17, so 13 spaces follow
            // and the count ends at column 18.
            int am1Len = 18 - getGbkLength(am1Str);
            int am2Len = 30 - getGbkLength(amount2);

            builder.append(categoryName);

            if (la1 + 1 < am1Len) {
                appendRepeat(builder, am1Len - la1 - 1, " ");
            } else {
                appendNewLine(builder);
                appendRepeat(builder, am1Len, " ");
            }

            builder.append(am1Str);

            // From column 18, am2Len - 18 spaces end the amount at 30; below 19 the amount wraps
            // onto its own line, indented by am2Len.
            if (am2Len >= 19) {
                appendRepeat(builder, am2Len - 18, " ");
            } else {
                appendNewLine(builder);
                appendRepeat(builder, am2Len, " ");
            }

            builder.append(amount2);

            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "-");
        appendNewLine(builder);
        builder.append("区间内合计");

        String a2 = "￥" + MoneyUtils.formatDecimal(totalAmount, 2);
        int a2Len = 16 - getGbkLength(a2);
        appendRepeat(builder, a2Len, " ");
        builder.append(a2);
        appendNewLine(builder);

        appendNewLine(builder);
        appendNewLine(builder);

        sendToPrinter(builder, listener);
    }

    /**
     * Prints one line per day with a nonzero amount: the date as yyyy-MM-dd and the amount ending
     * at column 30, followed by the sum of the printed days. title heads the page, and descTitle
     * labels the amount column.
     */
    public void printPurchaseShipmentByDate(String title, String descTitle, PurchaseShipmentReport
            reports, final BluetoothPrinterManager
                                                    .PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();
        PurchaseShipmentReport.AmountReport[] amountReports = reports.getAmountReports();

        // Here amountReports is both the period source and the row data, so this one check covers
        // both uses.
        if (amountReports == null || amountReports.length <= 0) {
            return;
        }

        int length = amountReports.length;
        long startTime = amountReports[0].getTime();
        long endTime = amountReports[length - 1].getTime();

        builder.append(title);
        appendNewLine(builder);


        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        String start = df.format(new Date(startTime * 1000));
        String end = df.format(new Date(endTime * 1000));
        builder.append(start).append("-").append(end).append("\n");
        appendRepeat(builder, 30, "-");
        appendNewLine(builder);
        builder.append("日期");
        // The date label is 4 GBK bytes, so 18 spaces put descTitle's start at column 23.
        appendRepeat(builder, 18, " ");
        builder.append(descTitle);
        appendNewLine(builder);

        double sum = 0;
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (PurchaseShipmentReport.AmountReport amountReport : amountReports) {
            // Days whose amount is exactly zero are neither printed nor summed; negative amounts
            // are kept.
            if (amountReport.getTotalAmount() == 0) continue;

            long time = amountReport.getTime();
            builder.append(df2.format(new Date(time * 1000)));
            double total = amountReport.getTotalAmount();
            sum += total;
            String totalS = "￥" + MoneyUtils.formatMoney(Double.parseDouble(MoneyUtils.formatDecimal(total, 2)));
            // The date is always 10 characters, so 20 - length spaces end the amount at 30; a
            // 7-byte amount gets 13 spaces. An amount longer than 20 bytes gets no padding and
            // follows the date directly.
            int su = 20 - getGbkLength(totalS);
            appendRepeat(builder, su, " ");
            builder.append(totalS);
            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "-");
        appendNewLine(builder);
        builder.append("区间内合计");
        // Same total rule as the other purchase reports: a 10-byte label plus 16 - length spaces,
        // ending at column 26.
        String s = "￥" + MoneyUtils.formatDecimal(sum, 2);
        int s3 = 16 - getGbkLength(s);
        appendRepeat(builder, s3, " ");
        builder.append(s);
        appendNewLine(builder);

        appendNewLine(builder);
        appendNewLine(builder);

        sendToPrinter(builder, listener);
    }

    /**
     * Prints gross profit per day: date, amount, profit and rate, with the last three aimed at
     * columns 14, 22 and 30, followed by the same totals block as the other profit reports. Unlike
     * printPurchaseShipmentByDate, this report still prints days with a zero amount.
     */
    public void printProfitByDate(ProfitReport report, final BluetoothPrinterManager.PrintResultListener listener) {
        StringBuilder builder = new StringBuilder();
        ProfitReport.AmountReport[] amountReports = report.getAmountReports();

        if (amountReports == null || amountReports.length <= 0) {
            return;
        }

        int length = amountReports.length;
        long startTime = amountReports[0].getTime();
        long endTime = amountReports[length - 1].getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

        // This date line ends with a bare newline rather than appendNewLine's trailing space.
        String sectionString = df.format(new Date(startTime * 1000)) + "-" + df.format(new Date
                (endTime * 1000)) + "\n";
        builder.append(sectionString);
        builder.append("毛利分析-按交易日期清单");
        appendNewLine(builder);
        appendRepeat(builder, 30, "*");
        appendNewLine(builder);
        builder.append("日期      金额    毛利  毛利率");
        appendNewLine(builder);

        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (ProfitReport.AmountReport amountReport : amountReports) {
            // Converted to milliseconds once here, whereas the other loops multiply at the Date
            // call.
            long time = amountReport.getTime() * 1000;
            double amount = amountReport.getTotalAmount();
            double profit = amountReport.getTotalProfit();
            double rate = amountReport.getProfitRate() * 100;

            String timeStr = df1.format(new Date(time));
            double b = Double.parseDouble(MoneyUtils.formatDecimal(amount, 2));
            double p = Double.parseDouble(MoneyUtils.formatDecimal(profit, 2));
            String money = "￥" + MoneyUtils.formatMoney(b);
            String money2 = "￥" + MoneyUtils.formatMoney(p);
            // The percent uses formatDecimal's string directly, not the parsed Double form used in
            // the category and product reports, so it keeps whatever digits formatDecimal returns.
            String percent = MoneyUtils.formatDecimal(rate, 1) + "%";

            // b1 is the start column that ends the amount at 14.
            int b1 = 14 - getGbkLength(money);
            int b2 = 22 - getGbkLength(money2);
            int b3 = 30 - getGbkLength(percent);

            builder.append(timeStr);

            // The date is 10 characters wide, so when b1 is at least 12, b1 - 10 spaces end the
            // amount at 14. When b1 falls below 12, the amount goes to its own line, indented by
            // b1.
            if (b1 < 12) {
                appendNewLine(builder);
                appendRepeat(builder, b1, " ");
            } else {
                appendRepeat(builder, b1 - timeStr.length(), " ");
            }
            builder.append(money);

            // From column 14, b2 - 14 spaces end the profit at 22; below 15 it wraps.
            if (b2 < 15) {
                appendNewLine(builder);
                appendRepeat(builder, b2, " ");
            } else {
                appendRepeat(builder, b2 - 13 - 1, " ");
            }
            builder.append(money2);

            // From column 22, b3 - 22 spaces end the rate at 30; below 23 it wraps.
            if (b3 < 23) {
                appendNewLine(builder);
                appendRepeat(builder, b3, " ");
            } else {
                appendRepeat(builder, b3 - 21 - 1, " ");
            }
            builder.append(percent);
            appendNewLine(builder);
        }

        appendRepeat(builder, 30, "*");
        appendNewLine(builder);

        // A 14-byte label, as in the other profit reports, so the total ends at column 30.
        builder.append("区间内毛利合计");
        String totalProfit = "￥" + MoneyUtils.formatDecimal(report.getTotalProfitValue(), 2);
        int totalProfitLength = getGbkLength(totalProfit);
        appendRepeat(builder, 30 - totalProfitLength - 14, " ");
        builder.append(totalProfit);
        appendNewLine(builder);

        builder.append("毛利率");
        String totalRate = MoneyUtils.formatDecimal(report.getTotalProfitRate() * 100, 2) + "%";
        int totalRateLength = getGbkLength(totalRate);
        appendRepeat(builder, 30 - totalRateLength - 6, " ");
        builder.append(totalRate);
        appendNewLine(builder);
        appendNewLine(builder);
        appendNewLine(builder);

        sendToPrinter(builder, listener);
    }

    // 拿到GBK长度
    private int getGbkLength(String str) {
        // The layout uses the GBK byte count as print width: an ASCII character counts 1 and a
        // Chinese character counts 2. A null string throws inside the try and, like an unsupported
        // charset, gives 0 after the stack trace is printed, so callers then pad as if the text
        // were empty.
        int len = 0;
        try {
            len = str.getBytes("GBK").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    private void addConnectedPrinter() {
        // Merges the main device into printers. contains uses PrinterInfo.equals, so an info that
        // compares equal to one already listed is not added a second time.
        PrinterDevice device = PrinterManager.getInstance().getMainDevice();
        if (device != null) {
            PrinterInfo info = getOrCreatePrinterInfo(device);
            if (!printers.contains(info)) {
                printers.add(info);
            }
        }
    }

    private PrinterInfo getOrCreatePrinterInfo(PrinterDevice device) {
        // A saved inner-printer record takes precedence over the device's current details. Only
        // when none is stored is a new one built from the device and persisted, so later changes
        // to that stored record's templates or paper size apply from the next ticket on.
        PrinterInfo info = AppPreferences.getInnerPrinter();
        if (info == null) {
            info = new PrinterInfo();
            info.model = device.getModel();
            info.name = device.getName();
            info.mac = device.getAddress();
            // A new record defaults to PAPER_SIZE_80 and an empty template list, which printTicket
            // treats as every ticket type except 4.
            info.printerType = PrinterInfo.TYPE_INNER;
            info.name = device.getName();
            info.paperSize = PrinterInfo.PAPER_SIZE_80;
            info.templates = new int[0];
            info.categoryUUIDs=new String[0];
            AppPreferences.setInnerPrinter(info);
        }

        return info;
    }

    private PrintTemplate loadDefaultTemplate(int type) {
        // Returns the book's saved template for the type when one exists. Otherwise it parses a
        // built-in default for types 0 to 4 and returns null for any other type, which makes
        // addPrintData add nothing. Defaults are parsed again on every call and are not saved
        // back.
        PrintTemplate printTemplate = AppPreferences.getPrintTemplate(bookId, type);
        if (printTemplate != null) {
            return printTemplate;
        }

        switch (type) {
            case 0:
                // Each detail gives a dataKey with a label and a position group; this type 0
                // default uses groups 1 to 3, has id 0 and one copy.
                printTemplate = JSON.parseObject("{\n"
                        + "        \"bookId\": 0,\n"
                        + "        \"copyCount\": 1,\n"
                        + "        \"details\": [\n"
                        + "            {\n"
                        + "                \"dataKey\": \"head\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"company\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"time\",\n"
                        + "                \"dataKeyName\": \"时间\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"no\",\n"
                        + "                \"dataKeyName\": \"单号\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"name\",\n"
                        + "                \"dataKeyName\": \"开单人\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"dish\",\n"
                        + "                \"dataKeyName\": \"菜品\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"num\",\n"
                        + "                \"dataKeyName\": \"数量\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"perAmount\",\n"
                        + "                \"dataKeyName\": \"单价\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"amount\",\n"
                        + "                \"dataKeyName\": \"金额\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"total\",\n"
                        + "                \"dataKeyName\": \"合计\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            }\n"
                        + "            {  \n"
                        + "               \"dataKey\":\"memo\",\n"
                        + "               \"dataKeyName\":\"备注\",\n"
                        + "               \"defaultValue\":\"\",\n"
                        + "               \"formatType\":0,\n"
                        + "               \"position\":3\n"
                        + "            }\n"
                        + "        ],\n"
                        + "        \"id\": 0,\n"
                        + "        \"isDivided\": false,\n"
                        + "        \"name\": \"前台小票\",\n"
                        + "        \"typeName\": \"前台小票\"\n"
                        + "    }", PrintTemplate.class);
                break;
            case 1:
                // The type 1 default lists only the dish and num keys in group 2, with no price or
                // amount keys.
                printTemplate = JSON.parseObject("{\n"
                        + "        \"bookId\": 0,\n"
                        + "        \"copyCount\": 1,\n"
                        + "        \"details\": [\n"
                        + "            {\n"
                        + "                \"dataKey\": \"head\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"time\",\n"
                        + "                \"dataKeyName\": \"时间\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"no\",\n"
                        + "                \"dataKeyName\": \"单号\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"name\",\n"
                        + "                \"dataKeyName\": \"开单人\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"dish\",\n"
                        + "                \"dataKeyName\": \"菜品\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"num\",\n"
                        + "                \"dataKeyName\": \"数量\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            }\n"
                        + "            {  \n"
                        + "               \"dataKey\":\"memo\",\n"
                        + "               \"dataKeyName\":\"备注\",\n"
                        + "               \"defaultValue\":\"\",\n"
                        + "               \"formatType\":0,\n"
                        + "               \"position\":3\n"
                        + "            }\n"
                        + "        ],\n"
                        + "        \"id\": 1,\n"
                        + "        \"isDivided\": false,\n"
                        + "        \"name\": \"厨打小票\",\n"
                        + "        \"typeName\": \"厨打小票\"\n"
                        + "    }", PrintTemplate.class);
                break;
            case 2:
                // The type 2 default adds fee, discount and payment keys in group 3, and phone,
                // receiver and address keys in group 4; it is the only default that uses group 4.
                printTemplate = JSON.parseObject("{\n"
                        + "        \"bookId\": 0,\n"
                        + "        \"copyCount\": 1,\n"
                        + "        \"details\": [\n"
                        + "            {\n"
                        + "                \"dataKey\": \"title\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"company\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"time\",\n"
                        + "                \"dataKeyName\": \"下单时间\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"no\",\n"
                        + "                \"dataKeyName\": \"单号\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"dish\",\n"
                        + "                \"dataKeyName\": \"菜品\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"num\",\n"
                        + "                \"dataKeyName\": \"数量\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"perAmount\",\n"
                        + "                \"dataKeyName\": \"单价\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"amount\",\n"
                        + "                \"dataKeyName\": \"金额\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 2\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"deliveryAmount\",\n"
                        + "                \"dataKeyName\": \"配送费\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"packageAmount\",\n"
                        + "                \"dataKeyName\": \"餐盒费\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"total\",\n"
                        + "                \"dataKeyName\": \"合计\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"discount\",\n"
                        + "                \"dataKeyName\": \"折扣\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"cheap\",\n"
                        + "                \"dataKeyName\": \"优惠\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"channel\",\n"
                        + "                \"dataKeyName\": \"支付方式\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"real\",\n"
                        + "                \"dataKeyName\": \"应收\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 3\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"phone\",\n"
                        + "                \"dataKeyName\": \"电话\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 4\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"userName\",\n"
                        + "                \"dataKeyName\": \"收货人\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 4\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"address\",\n"
                        + "                \"dataKeyName\": \"地址\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 4\n"
                        + "            }\n"
                        + "        ],\n"
                        + "        \"id\": 2,\n"
                        + "        \"isDivided\": false,\n"
                        + "        \"name\": \"外卖\",\n"
                        + "        \"typeName\": \"外卖\"\n"
                        + "    }", PrintTemplate.class);
                break;
            case 3:
                // The type 3 default adds shop, customer and balance keys and names items by
                // product rather than dish.
                printTemplate = JSON.parseObject("{  \n"
                        + "   \"bookId\":0,\n"
                        + "   \"copyCount\":1,\n"
                        + "   \"details\":[  \n"
                        + "      {  \n"
                        + "         \"dataKey\":\"head\",\n"
                        + "         \"dataKeyName\":\"\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":1\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"shop\",\n"
                        + "         \"dataKeyName\":\"店铺名称\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":1\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"time\",\n"
                        + "         \"dataKeyName\":\"日期\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":1\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"no\",\n"
                        + "         \"dataKeyName\":\"单号\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":1\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"name\",\n"
                        + "         \"dataKeyName\":\"开单人\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":1\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"customer\",\n"
                        + "         \"dataKeyName\":\"客户\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":1\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"product\",\n"
                        + "         \"dataKeyName\":\"商品名称\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":2\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"num\",\n"
                        + "         \"dataKeyName\":\"数量\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":2\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"perAmount\",\n"
                        + "         \"dataKeyName\":\"单价\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":2\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"amount\",\n"
                        + "         \"dataKeyName\":\"金额\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":2\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"total\",\n"
                        + "         \"dataKeyName\":\"总计\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":3\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"channel\",\n"
                        + "         \"dataKeyName\":\"支付\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":3\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"discount\",\n"
                        + "         \"dataKeyName\":\"折扣\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":3\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"balance\",\n"
                        + "         \"dataKeyName\":\"差额(少收,多收,以打印实际数据为准)\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":3\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"real\",\n"
                        + "         \"dataKeyName\":\"实收\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":3\n"
                        + "      },\n"
                        + "      {  \n"
                        + "         \"dataKey\":\"memo\",\n"
                        + "         \"dataKeyName\":\"备注\",\n"
                        + "         \"defaultValue\":\"\",\n"
                        + "         \"formatType\":0,\n"
                        + "         \"position\":3\n"
                        + "      }\n"
                        + "   ],\n"
                        + "   \"id\":3,\n"
                        + "   \"isDivided\":false,\n"
                        + "   \"name\":\"零售小票\",\n"
                        + "   \"typeName\":\"零售小票\"\n"
                        + "}", PrintTemplate.class);
                break;
            case 4:
                // The type 4 default is the label template that addPrintData renders as bytes; all
                // its details sit in group 1.
                printTemplate = JSON.parseObject("{\n"
                        + "        \"bookId\": 0,\n"
                        + "        \"copyCount\": 1,\n"
                        + "        \"details\": [\n"
                        + "            {\n"
                        + "                \"dataKey\": \"sign\",\n"
                        + "                \"dataKeyName\": \"牌号\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"product\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"sku\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"amount\",\n"
                        + "                \"dataKeyName\": \"金额:\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            },\n"
                        + "            {\n"
                        + "                \"dataKey\": \"time\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            }\n"
                        + "            {\n"
                        + "                \"dataKey\": \"shop\",\n"
                        + "                \"dataKeyName\": \"\",\n"
                        + "                \"defaultValue\": \"\",\n"
                        + "                \"formatType\": 0,\n"
                        + "                \"position\": 1\n"
                        + "            }\n"
                        + "        ],\n"
                        + "        \"id\": 4,\n"
                        + "        \"isDivided\": false,\n"
                        + "        \"name\": \"标签\",\n"
                        + "        \"typeName\": \"标签\"\n"
                        + "    }", PrintTemplate.class);
                break;
            default:
                break;
        }

        return printTemplate;
    }

    /**
     * Connection changes do not affect pendingCount, and this method does nothing.
     */
    @Override
    public void showConnectionChange(PrinterDevice device) {

    }

    @Override
    public void showPrintFailed(String label) {
        // Each failure shows its own toast with the label, then counts toward completion like a
        // success, so the final toast appears once every dispatched send has reported back either
        // way.
        ToastUtils.show(context, label + "打印失败！");
        // Locks on this, like printTicket's increment, so counting a new batch and counting down a
        // callback cannot interleave.
        synchronized (this) {
            pendingCount--;
            if (pendingCount == 0) {
                ToastUtils.show(context, "打印完成");
            }
        }
    }

    @Override
    public void showPrintFinished() {
        // Decrements under the same lock; the toast fires only when the counter reaches exactly
        // zero.
        synchronized (this) {
            pendingCount--;
            if (pendingCount == 0) {
                ToastUtils.show(context, "打印完成");
            }
        }
    }
}
