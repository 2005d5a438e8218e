/*
 * Turns a print template plus a manifest into printer output. It builds either a text receipt for
 * printers measured in characters or a byte command stream for label printers. buildReceiptText
 * walks the template details once per copy and prints a dashed separator whenever the detail's
 * position number changes. It sends each detail to a section by position: header fields, an item
 * table drawn by appendColumnRow, money totals, consignee fields, or centered fixed text. Widths
 * are measured in GBK bytes through gbkLength, so a Chinese character counts as two columns, and
 * padding is computed against paperCapacity. buildLabelBytes instead fills a LabelPrinter with one
 * label per unit of each item's count and serialises its commands.
 */
package com.melvaren.app.connection;

import android.text.TextUtils;
import android.util.Base64;

import com.melvaren.app.printer.PrinterCommands;
import com.melvaren.app.printer.label.LabelEncoder;
import com.melvaren.app.printer.label.LabelPrinter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Fee;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.useragent.bean.PrintTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceiptFormatter {

    /**
     * Sums price × discount × count over every transaction, which is the same per-line amount
     * appendColumnRow prints in the 金额 column. Fees are not included here. Example: price 10,
     * discount 0.8 and count 3 add 24. A null array throws when the loop starts.
     */
    private static double calculateTransactionsAmount(Manifest.ManifestTransaction[] transactions) {
        double originalAmount = 0;
        for (Manifest.ManifestTransaction transaction : transactions) {
            double perAmount = transaction.getProductPrice() * transaction.getProductDiscount();
            originalAmount += perAmount * transaction.getProductCount();
        }
        return originalAmount;
    }

    /**
     * @param text 计算字符串长度
     * @return GBK编码下的长度
     */
    private static int gbkLength(String text) {
        // Any exception leaves the length at 0, including the NullPointerException from a null
        // text. A null or unencodable text is therefore treated as zero width by every padding
        // calculation.
        int length = 0;
        try {
            length = text.getBytes("GBK").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Builds the suffix placed after a product name: a leading space, then each non-empty SKU
     * value followed by ';', then the free-text property followed by ';'. Example: SKU values "大"
     * and "" with property "少糖" give " 大;少糖;". When SKU values exist but are all empty and there
     * is no property, the result is a single space, not an empty string.
     */
    private static String buildSkuText(Manifest.ManifestTransaction trans) {
        StringBuilder property = new StringBuilder("");
        SKUValue[] skuValues = trans.getSkuValues();
        if (skuValues != null && skuValues.length > 0) {
            property.append(" ");
            for (SKUValue skuValue : skuValues) {
                String skuValueText = skuValue.getSkuValue();
                if (!TextUtils.isEmpty(skuValueText)) {
                    property.append(skuValueText).append(";");
                }
            }
        } else {
            // With no SKU values, the leading space is added only when a property will follow. An
            // item with neither SKU values nor a property yields "", which callers test with
            // isEmpty.
            if (!TextUtils.isEmpty(trans.property)) {
                property.append(" ");
            }
        }

        // 备注信息拼接
        if (!TextUtils.isEmpty(trans.property)) {
            property.append(trans.property).append(";");
        }
        return property.toString();
    }

    /**
     * 收据小票样式打印
     *
     * @param printTemplate 开票信息
     * @param paperCapacity 纸张宽度（字符数）
     * @param bookInfo      账簿的信息，打印账簿的名称
     * @param manifest      单据
     * @param header        头部
     * @param transactions  商品列表，当不为空的时候，用的这里的商品列表
     * @return 返回的是要打印的小票内容
     */
    public static String buildReceiptText(PrintTemplate printTemplate, int paperCapacity, BookInfo bookInfo,
                                          Manifest manifest, String header, Manifest.ManifestTransaction[] transactions) {
        // A zero width returns an empty string before any template field is read.
        if (paperCapacity == 0) {
            return "";
        }
        // A null manifest or bookInfo is replaced by an empty instance, so the lookups below read
        // default field values. printTemplate gets no such replacement and must be non-null.
        if (manifest == null) {
            manifest = new Manifest();
        }

        if (bookInfo == null) {
            bookInfo = new BookInfo();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        StringBuilder builder = new StringBuilder();
        PrintTemplate.PrintDetail[] printDetails = printTemplate.details;
        int copyCount = printTemplate.copyCount;
        // Each copy repeats the whole template. A copyCount of zero or less skips the loop and
        // returns an empty string.
        for (int i = 1; i <= copyCount; i++) {
            // Copy labels are printed only when the copy count is not exactly 1. Copies 1 to 4 get
            // fixed labels and later copies use the number followed by 联, so copy 5 prints "5联".
            if (copyCount != 1) {
                String copyText;
                switch (i) {
                    case 1:
                        copyText = "一联";
                        break;
                    case 2:
                        copyText = "二联";
                        break;
                    case 3:
                        copyText = "三联";
                        break;
                    case 4:
                        copyText = "四联";
                        break;
                    default:
                        copyText = i + "联";
                }
                appendCentered(builder, paperCapacity, copyText);
                appendNewLine(builder);
            }
            // Collects column headings from consecutive position-2 details until the run ends. It
            // is recreated for each copy.
            List<String> titles = new ArrayList<>();
            // 默认打印第一行，得到打印完后重新赋值
            int previousPosition = 1;
            for (int j = 0; j < printDetails.length; j++) {
                PrintTemplate.PrintDetail printDetail = printDetails[j];
                String dataKey = printDetail.dataKey;
                String defaultName = "";
                String dataKeyName = printDetail.dataKeyName;
                String defaultValue = printDetail.defaultValue;
                // Every change of position number from one detail to the next prints a full-width
                // dashed line, so each run of equal positions forms one section. Entering position
                // 5 also adds a blank line before the fixed text.
                if (printDetail.position != previousPosition) {
                    appendRepeated(builder, paperCapacity, "-");
                    builder.append("\n");
                    previousPosition = printDetail.position;
                    if (previousPosition == 5) {
                        builder.append("\n");
                    }
                }
                // After the update above, previousPosition equals printDetail.position. The
                // branches below, whichever of the two they test, therefore select on the current
                // detail's position.
                if (previousPosition == 1) {
                    // Switching on the key needs a non-null dataKey. Most header fields print
                    // "dataKeyName:value". For shop, head and company defaultName stays empty, so
                    // the value prints without a label. Unrecognised keys blank the value so
                    // nothing is printed.
                    switch (dataKey) {
                        case "shop":
                            defaultValue = bookInfo.bookName;
                            if (!TextUtils.isEmpty(defaultValue)) {
                                defaultValue = defaultValue + "\n";
                            }
                            break;
                        case "no":
                            defaultName = dataKeyName;
                            // The manifest id is preferred, and an empty id falls back to the
                            // third-party order id.
                            defaultValue = manifest.getId();
                            if (TextUtils.isEmpty(defaultValue)) {
                                defaultValue = manifest.thirdPartOrderId;
                            }
                            // 当小票不够放整个号码时，取三段号码的第1、3段
                            if (gbkLength(defaultValue) > paperCapacity - gbkLength(defaultName) - 1) {
                                String[] idItems = defaultValue.split("-");
                                if (idItems.length == 3) {
                                    defaultValue = idItems[0] + "-***-" + idItems[2];
                                }
                            }
                            break;
                        case "time":
                            defaultName = dataKeyName;
                            // 使用单据的日期
                            defaultValue = sdf.format(new Date(manifest.getDateInSecond() * 1000L));
                            break;
                        case "name":
                            defaultName = dataKeyName;
                            defaultValue = manifest.getOperator();
                            break;
                        case "customer":
                            defaultName = dataKeyName;
                            // For purchases the counterparty printed is the seller; for every
                            // other manifest type it is the buyer.
                            if (manifest.getType() == Manifest.TYPE_PURCHASES) {
                                defaultValue = manifest.getSellerName();
                            } else {
                                defaultValue = manifest.getBuyerName();
                            }
                            break;
                        case "head":
                            // A non-empty header is written after blankCommand(2). The printer
                            // state is then reset by the two commands appended after every
                            // position-1 detail.
                            if (!TextUtils.isEmpty(header)) {
                                defaultValue = header + "\n";
                                builder.append(PrinterCommands.blankCommand(2));
                            } else {
                                defaultValue = header;
                            }
                            break;
                        case "deliveryTime":
                            // deliveryTime reuses the header argument as its value under a fixed
                            // label. With an empty header, defaultValue keeps the template's
                            // default and defaultName stays empty, so that default prints without
                            // a label.
                            if (!TextUtils.isEmpty(header)) {
                                defaultName = "预计送达";
                                defaultValue = header;
                            }
                            break;
                        case "company":   // 配送方式：需从订单类型获取
                            // Starts from the template default. thirdPartType 2 and 3 replace it
                            // with the plate number followed by a fixed platform name, and type 1
                            // replaces it with a fixed store name. Any other type keeps the
                            // template default, and a non-empty result is preceded by
                            // blankCommand(2) and modeCommand(1).
                            defaultValue = printDetail.defaultValue;
                            if (manifest.thirdPartType == 2) {
                                defaultValue = manifest.getPlateNumber() + "美团外卖";
                            } else if (manifest.thirdPartType == 3) {
                                defaultValue = manifest.getPlateNumber() + "饿了么";
                            } else if (manifest.thirdPartType == 1) {
                                defaultValue = "买卖人微商城";
                            }
                            if (!TextUtils.isEmpty(defaultValue)) {
                                defaultValue = defaultValue + "\n";
                                builder.append(PrinterCommands.blankCommand(2));
                                builder.append(PrinterCommands.modeCommand(1));
                            }
                            break;
                        default:
                            defaultValue = "";
                            break;
                    }
                    // Empty values are skipped entirely, so a missing field leaves no blank line.
                    // Values that already end in "\n" (shop, head and company) get a second
                    // newline, which leaves an empty line after them.
                    if (!TextUtils.isEmpty(defaultValue)) {
                        if (!defaultName.isEmpty()) {
                            builder.append(defaultName).append(":");
                        }
                        builder.append(defaultValue);
                        builder.append("\n");
                    }
                    // Appended after every position-1 detail, printed or not. Any commands set by
                    // head or company therefore apply only to that one detail.
                    builder.append(PrinterCommands.modeCommand(0));
                    builder.append(PrinterCommands.blankCommand(0));
                } else if (printDetail.position == 2) {
                    // Each position-2 detail contributes only its heading. The table is drawn
                    // once, when the run ends at the last detail or before a detail with another
                    // position. Exactly two headings select layout type 1, which puts SKU text on
                    // its own line; any other count uses type 0, which appends SKU text to the
                    // name.
                    titles.add(printDetail.dataKeyName);
                    // 如果是最后一项或者下一条的位置信息改变需要换行了，则开始输出
                    if (j == printDetails.length - 1 || printDetails[j + 1].position != 2) {
                        int type = 0;
                        if (titles.size() == 2) {
                            type = 1;
                        }
                        // 跳出的时候输出最终的点单信息，根据之前收集的内容输出
                        appendColumnRow(builder, titles, paperCapacity, manifest, transactions, type);
                    }
                } else if (printDetail.position == 3) {
                    // Totals section. amount is the item subtotal plus every positive fee, and
                    // payAmount stays 0 unless the manifest is marked paid. The subtotal is also
                    // written into manifest.amount, so the caller's manifest is modified. Example:
                    // items 24 and fees 5 and -2 give an amount of 29; a paid final amount of 25
                    // makes "cheap" show 4.
                    dataKeyName = printDetail.dataKeyName;
                    double amount = 0d;
                    double manifestAmount = 0d;
                    double payAmount = 0d;
                    manifestAmount = calculateTransactionsAmount(manifest.getManifestTransactions());
                    amount = manifestAmount;
                    manifest.amount = manifestAmount;
                    if (null != manifest.fees && manifest.fees.length > 0) {
                        for (Fee fee : manifest.fees) {
                            if (fee.amount > 0) {
                                amount += fee.amount;
                            }
                        }
                    }
                    if (manifest.isHasManifestPayed())
                        payAmount = manifest.calculateFinalAmount();

                    switch (dataKey) {
                        case "channel": // 支付方式
                            defaultValue = manifest.getManifestPayMethod();
                            break;
                        case "discount":
                            // The value is rounded to the nearest whole number. Example: 0.85 becomes "85折", 0.8
                            // becomes 80 and then "8折", and 1.0 becomes "不打折".
                            int discount = (int) Math.round(manifest.getDiscount() * 100);
                            if (discount == 100) {
                                defaultValue = "不打折";
                            } else {
                                if (discount % 10 == 0) {
                                    discount = discount / 10;
                                }
                                defaultValue = discount + "折";
                            }
                            break;
                        case "cheap":
                            defaultValue = "￥" + MoneyUtils.format(amount - payAmount, 2);
                            break;
                        case "total":
                            defaultValue = "￥" + MoneyUtils.format(amount, 2);
                            break;
                        case "real":
                            // The template name is replaced by a label chosen from the manifest
                            // type.
                            dataKeyName = manifest.type == Manifest.TYPE_PURCHASES ? "实付" : "实收";
                            defaultValue = "￥" + MoneyUtils.format(payAmount, 2);
                            break;
                        case "balance":
                            // The label comes from the sign of lessAmount and the manifest type,
                            // and any other type keeps the template name. The printed value is the
                            // negated lessAmount, so lessAmount 3 prints as -3 under 少付 or 少收.
                            // Zero prints nothing.
                            if (manifest.lessAmount < 0 && manifest.type == Manifest.TYPE_PURCHASES) {
                                dataKeyName = "多付";
                            } else if (manifest.lessAmount > 0 && manifest.type == Manifest.TYPE_PURCHASES) {
                                dataKeyName = "少付";
                            } else if (manifest.lessAmount > 0 && manifest.type == Manifest.TYPE_SHIPMENT) {
                                dataKeyName = "少收";
                            } else if (manifest.lessAmount < 0 && manifest.type == Manifest.TYPE_SHIPMENT) {
                                dataKeyName = "多收";
                            }
                            double defaultAmount = -(manifest.lessAmount);
                            if (defaultAmount == 0) {
                                defaultValue = "";
                            } else {
                                defaultValue = "￥" + MoneyUtils.format(defaultAmount, 2);
                            }
                            break;
                        // 通过费用的名称获取指定的数额
                        case "deliveryAmount":
                        case "packageAmount":
                            double ddAmount = 0;
                            if (manifest.fees != null) {
                                for (Fee fee : manifest.fees) {
                                    if (fee.accountName.equals(dataKeyName)) {
                                        ddAmount = fee.amount;
                                        break;
                                    }
                                }
                            }
                            defaultValue = "￥" + MoneyUtils.format(ddAmount, 2);
                            break;
                        case "memo":
                            defaultValue = manifest.getManifestRemark();
                            break;
                        // Unknown keys keep the template's defaultValue and print it as a
                        // right-aligned row.
                        default:
                            break;
                    }
                    // memo gets its own dashed separator and no padding. Other rows are
                    // right-aligned: padding is the capacity minus the GBK width of label plus
                    // value, minus 1 for the colon. Example: capacity 32, "合计" (4 bytes) and
                    // "￥29.00" (7 bytes) give 20 spaces, filling exactly 32 columns.
                    if (!TextUtils.isEmpty(defaultValue)) {
                        if (dataKey.equals("memo")) {
                            appendRepeated(builder, paperCapacity, "-");
                            appendNewLine(builder);
                            builder.append(dataKeyName);
                            builder.append(":").append(defaultValue).append("\n");
                        } else {
                            builder.append(dataKeyName);
                            builder.append(":");
                            appendRepeated(builder, paperCapacity - gbkLength(dataKeyName + defaultValue) - 1, " ");
                            builder.append(defaultValue);
                            builder.append("\n");
                        }
                    }
                } else if (previousPosition == 4) {
                    // Consignee fields use the same right-aligned layout, wrapped between
                    // toggleCommand(true) and toggleCommand(false). Unknown keys keep the
                    // template's defaultValue.
                    dataKeyName = printDetail.dataKeyName;
                    switch (dataKey) {
                        case "phone":
                            defaultValue = manifest.consigneePhone;
                            break;
                        case "userName":
                            defaultValue = manifest.consigneeName;
                            break;
                        case "address":
                            defaultValue = manifest.consigneeAddress;
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(defaultValue)) {
                        builder.append(PrinterCommands.toggleCommand(true));
                        builder.append(dataKeyName);
                        builder.append(":");
                        appendRepeated(builder, paperCapacity - gbkLength(dataKeyName + defaultValue) - 1, " ");
                        builder.append(defaultValue);
                        builder.append("\n");
                        builder.append(PrinterCommands.toggleCommand(false));
                    }
                } else if (previousPosition == 5) {  // 只打印固定的文字
                    // Fixed text from the template, centered. No data lookup is done for this
                    // position.
                    appendCentered(builder, paperCapacity, printDetail.defaultValue);
                }
            }
            // Every copy ends with four blank lines and an empty barcode command, including the
            // last copy.
            appendNewLine(builder);
            appendNewLine(builder);
            appendNewLine(builder);
            appendNewLine(builder);
            // 空白条码
            builder.append(PrinterCommands.barcodeCommandEmpty());
        }

        return builder.toString();
    }

    private static void appendNewLine(StringBuilder builder) {
        builder.append("\n");
    }

    /**
     * 根据纸张宽度和字符串长度让字符串居中
     *
     * @param capacity 纸张宽度
     * @param text     字符串内容
     */
    private static void appendCentered(StringBuilder builder, int capacity, String text) {
        // Text wider than the paper is appended with no padding and no newline, so the next output
        // continues on the same line. Otherwise the left padding is half the spare width, rounded
        // down. Example: capacity 32 and "二联" (4 bytes) give 14 spaces.
        int length = gbkLength(text);
        if (length > capacity) {
            builder.append(text);
        } else {
            int i = (capacity - length) / 2;
            appendRepeated(builder, i, " ");
            builder.append(text).append("\n");
        }
    }

    private static void appendColumnRow(StringBuilder builder, List<String> titles, int capacity,
                                        Manifest manifest, Manifest.ManifestTransaction[] transactions, int type) {
        // Fewer than two headings print nothing. Each column is placed so that its text ends at
        // the index held in positions[i].
        int columns = titles.size();
        if (columns >= 2) {
            // 输出头部信息
            int[] positions = new int[columns];
            for (int i = 0; i < titles.size(); i++) {
                // Every position is derived from the width of the first heading. The first column
                // ends at its own last byte, the last column ends at capacity - 1, and middle
                // columns are spaced evenly. Example: capacity 32 with three headings starting
                // with "商品名称" (8 bytes) gives positions 7, 19 and 31.
                int length = gbkLength(titles.get(0));
                if (i == 0) {   // 第一列从左到右
                    positions[i] = length - 1;
                } else if (i == titles.size() - 1) {   // 最后一列正右对齐，需要-1
                    positions[i] = capacity - 1;
                } else {
                    // 其他列的平均位置
                    positions[i] = length + (int) Math.round((double) (capacity - length) / (columns - 1)) * i - 1;
                }
            }
            for (int i = 0; i < titles.size(); i++) {
                String title = titles.get(i);
                if (i > 0) {
                    // The gap is this column's end minus its width minus the previous end.
                    // Example: "单价" (4 bytes) ending at 19 after a column ending at 7 gets 8
                    // spaces, occupying indices 16 to 19.
                    int space = positions[i] - gbkLength(title) - positions[i - 1];
                    appendRepeated(builder, space, " ");
                }
                builder.append(title);
            }
            builder.append("\n");
            // In the two-column layout the second column's end is halved before rows are printed.
            // For example, 31 becomes 15.
            if (type == 1) {
                builder.append(PrinterCommands.blankCommand(2));
                positions[1] /= 2;
            }
            // 输出商品信息
            Manifest.ManifestTransaction[] manifestTransactions = manifest.getManifestTransactions();
            // An explicit transaction list replaces the manifest's items. Its presence also turns
            // on the 加/减 name prefixes below.
            if (transactions != null) {
                manifestTransactions = transactions;
            }
            for (Manifest.ManifestTransaction transaction : manifestTransactions) {
                int lastWriteLength = 0;
                String property = buildSkuText(transaction);
                for (int i = 0; i < titles.size(); i++) {
                    String text = "";
                    String formatText = "";
                    double perAmount = transaction.getProductPrice() * transaction.getProductDiscount();
                    double count = transaction.getProductCount();
                    double originalAmount = perAmount * count;
                    // length is the cursor column after this field is written, one past its right
                    // edge. The name column uses its own width instead, so it stays left-aligned.
                    // The price column adds the width of its discount suffix, so the number ends
                    // at the edge and the suffix extends past it.
                    int length = positions[i] + 1;
                    switch (titles.get(i)) {
                        case "商品名称":
                        case "菜品":
                            StringBuilder builder1 = new StringBuilder();
                            // In an explicit list a positive count is marked 加, and zero or a
                            // negative count is marked 减.
                            if (transactions != null) {
                                if (transaction.getProductCount() > 0) {
                                    builder1.append("(加)");
                                } else {
                                    builder1.append("(减)");
                                }
                            }
                            builder1.append(transaction.getProductName());
                            if (type == 0) {
                                builder1.append(property);
                            }
                            text = builder1.toString();
                            length = gbkLength(text);
                            break;
                        case "单价":
                            String priceText = MoneyUtils.format(transaction.getProductPrice(), 2);
                            if (transaction.getProductDiscount() != 1) {
                                // Discount 1 shows no tag. The discount is then rounded to a whole
                                // percent: 0 shows the gift tag, and multiples of ten drop a zero.
                                // So 0.9 prints "(9折)" and 0.85 prints "(85折)".
                                int discount = (int) Math.round(transaction.getProductDiscount() * 100);
                                if (discount == 0) {
                                    formatText = "(赠品)";
                                } else {
                                    if (discount % 10 == 0) {
                                        discount = discount / 10;
                                    }
                                    formatText = "(" + discount + "折)";
                                }
                            }
                            text = priceText + formatText;
                            length = length + gbkLength(formatText);
                            break;
                        case "数量":
                            text = MoneyUtils.format(count, transaction.getUnitDigits())
                                    + transaction.getProductUnit();
                            break;
                        case "金额":
                            text = MoneyUtils.format(originalAmount, 2);
                            break;
                        default:
                            break;
                    }

                    // When the text does not fit after the previous column and something was
                    // already written, the row breaks. The new line is padded so the text still
                    // ends at its column edge. Example: after a 20-byte name, "12.00" with an end
                    // of 19 gives -5, so a newline and 15 spaces follow.
                    int spaceCount = length - lastWriteLength - gbkLength(text);
                    if (spaceCount > 0) {
                        appendRepeated(builder, spaceCount, " ");
                    } else {
                        if (lastWriteLength != 0) {
                            builder.append("\n");
                            //  添加空格，保证列间有空格
                            int spaceCount2 = positions[i] - gbkLength(text);
                            //  添加空格，要使纸张中间对齐，需要填充一个字符的距离
                            spaceCount2 += gbkLength(formatText) + 1;
                            appendRepeated(builder, spaceCount2, " ");
                        }
                    }
                    builder.append(text);
                    lastWriteLength = length;
                }
                // 完成后换行，添加备注信息
                builder.append("\n");
                // In layout type 1, SKU and property text gets its own line between
                // blankCommand(1) and blankCommand(2).
                if (type == 1 && !TextUtils.isEmpty(property)) {
                    builder.append(PrinterCommands.blankCommand(1));
                    builder.append(property).append("\n");
                    builder.append(PrinterCommands.blankCommand(2));
                }
            }
            builder.append(PrinterCommands.blankCommand(0));
        }
    }

    /** 生成标签打印指令 */
    public static byte[] buildLabelBytes(PrintTemplate printTemplate, int singleWidth, int singleHeight,
                                         BookInfo bookInfo, Manifest manifest) {
        // Label size, speed, direction, origin and tear are fixed. singleWidth and singleHeight
        // only set the text start and the line step. Text starts at x = singleWidth / 5 and y =
        // two thirds of singleHeight; for example, singleHeight 24 starts at y 16 and then steps
        // 24.
        LabelPrinter labelPrinter = new LabelPrinter();
        // 标签宽高
        labelPrinter.setSize(40, 30);
        // 速度
        labelPrinter.setSpeed(2);
        // 打印的方向
        labelPrinter.setDirection(LabelPrinter.Direction.BACKWARD, LabelPrinter.FontStyle.NORMAL);

        // 起始位置
        labelPrinter.setOrigin(0, 0);
        // 默认打印是开启
        labelPrinter.setTear(LabelEncoder.Switch.ON);
        labelPrinter.begin();

        // manifest is used directly and must be non-null. A null bookInfo or empty name leaves the
        // shop line empty.
        String bookName = "";
        if (bookInfo != null && !TextUtils.isEmpty(bookInfo.bookName)) {
            bookName = bookInfo.bookName;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String formatDate = sdf.format(new Date(manifest.getDateInSecond() * 1000L));
        String deliveryName = manifest.getPlateNumber();
        Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
        byte[] data = null;
        // Without transactions, no label is finished or encoded and null is returned.
        if (transactions != null) {
            int currentNumber = 1;
            int total = 0;
            // total is the sum of productCount over all items and is the denominator of the sign
            // field. currentNumber runs across all items, so labels read 1/total up to
            // total/total.
            for (Manifest.ManifestTransaction trans : transactions) {
                total += trans.productCount;
            }
            for (Manifest.ManifestTransaction transaction : transactions) {
                String name = transaction.getProductName();
                String displayName;
                String property = "";
                // The name is split at its first '-' only when the dash is not at index 0.
                // Example: "奶茶-大杯" displays "奶茶" and puts "(大杯)" ahead of the SKU text. A trailing
                // dash adds no parentheses.
                int minusPos = name.indexOf("-");
                if (minusPos > 0) {
                    displayName = name.substring(0, minusPos);
                    if (minusPos + 1 < name.length()) {
                        property = String.format(Locale.CHINA, "(%s)", name.substring(minusPos + 1));
                    }
                } else {
                    displayName = name;
                }
                property += buildSkuText(transaction);
                double perAmount = transaction.getProductPrice() * transaction.getProductDiscount();
                double count = transaction.getProductCount();

                PrintTemplate.PrintDetail[] printDetails = printTemplate.details;
                // One label per pass. Because the loop runs while i is below a double count,
                // fractional counts round up, so 2.5 gives 3 labels; zero or negative counts give
                // none.
                for (int i = 0; i < count; i++) {
                    int ordX = singleWidth / 5;
                    int ordY = singleHeight * 2 / 3;
                    int previousPosition = 1;
                    for (PrintTemplate.PrintDetail printDetail : printDetails) {
                        // The position is only tracked, and only position-1 details are drawn.
                        // Each position-1 detail, including an unknown key, advances y by one
                        // step. The doubled-size product name advances twice, leaving an extra
                        // step below it.
                        if (printDetail.position != previousPosition) {
                            previousPosition = printDetail.position;
                        }

                        String dataKey = printDetail.dataKey;
                        String dataText = "";
                        if (previousPosition == 1) {
                            switch (dataKey) {
                                case "product":     // 商品名称
                                    dataText = displayName;
                                    labelPrinter.drawText(ordX, ordY, LabelPrinter.Language.SIMPLIFIED_CHINESE,
                                            LabelPrinter.Rotation.ROTATION_0,
                                            LabelPrinter.Multiplier.MUL_2,
                                            LabelPrinter.Multiplier.MUL_2,
                                            dataText);
                                    ordY += singleHeight;
                                    break;
                                case "sign":        // 牌号及序号
                                    // Shows the plate number and the running label index over the
                                    // total, for example "[3/5]".
                                    dataText = String.format(Locale.CHINA, " %s     [%d/%d]", deliveryName, currentNumber, total);
                                    labelPrinter.drawText(ordX, ordY, LabelPrinter.Language.SIMPLIFIED_CHINESE,
                                            LabelPrinter.Rotation.ROTATION_0,
                                            LabelPrinter.Multiplier.MUL_1,
                                            LabelPrinter.Multiplier.MUL_1,
                                            dataText);
                                    break;
                                case "sku":    // 属性
                                    dataText = property;
                                    labelPrinter.drawText(ordX, ordY, LabelPrinter.Language.SIMPLIFIED_CHINESE,
                                            LabelPrinter.Rotation.ROTATION_0,
                                            LabelPrinter.Multiplier.MUL_1,
                                            LabelPrinter.Multiplier.MUL_1,
                                            dataText);
                                    break;
                                case "amount":    // 金额 ￥0.01
                                    // Shows the discounted unit price, not the line total.
                                    dataText = " ￥ " + MoneyUtils.formatAmount(perAmount);
                                    labelPrinter.drawText(ordX, ordY, LabelPrinter.Language.SIMPLIFIED_CHINESE,
                                            LabelPrinter.Rotation.ROTATION_0,
                                            LabelPrinter.Multiplier.MUL_1,
                                            LabelPrinter.Multiplier.MUL_1,
                                            dataText);
                                    break;
                                case "time":    // 时间
                                    dataText = formatDate;
                                    labelPrinter.drawText(ordX, ordY, LabelPrinter.Language.SIMPLIFIED_CHINESE,
                                            LabelPrinter.Rotation.ROTATION_0,
                                            LabelPrinter.Multiplier.MUL_1,
                                            LabelPrinter.Multiplier.MUL_1,
                                            dataText);
                                    break;
                                case "shop":    // 店铺名称
                                    dataText = bookName;
                                    labelPrinter.drawText(ordX, ordY, LabelPrinter.Language.SIMPLIFIED_CHINESE,
                                            LabelPrinter.Rotation.ROTATION_0,
                                            LabelPrinter.Multiplier.MUL_1,
                                            LabelPrinter.Multiplier.MUL_1,
                                            dataText);
                                    break;
                                default:
                                    break;
                            }
                            ordY += singleHeight;
                        }
                    }
                    labelPrinter.print(1, 1);
                    labelPrinter.begin();
                    currentNumber++;
                }
            }
            // Runs after all labels are issued. The command list is then converted to bytes and
            // passed through a Base64 encode and decode before being returned.
            labelPrinter.finish(2, 100);
            byte[] cmdBytes = LabelEncoder.toPrinterBytes(labelPrinter.getCommands());
            String encodeString = android.util.Base64.encodeToString(cmdBytes, Base64.DEFAULT);
            data = android.util.Base64.decode(encodeString, Base64.DEFAULT);
        }
        return data;
    }

    /**
     * Counts of zero or less append nothing. Callers rely on this when a computed padding comes
     * out negative.
     */
    private static void appendRepeated(StringBuilder builder, int count, String text) {
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
    }
}
