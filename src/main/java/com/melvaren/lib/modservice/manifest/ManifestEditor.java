/*
 * Holds one manifest being edited along with its sale lines, stock-counting lines, partner
 * contact, payment method, discount and erase amount, and turns them into ManifestService calls
 * through the ServiceAgent. Every service call is wrapped in beginRead/endRead or
 * beginWrite/endWrite on the session, and the end call sits in a finally block. Lines enter
 * through addTransaction, addTransactions or fillSkuValues and are keyed by getTransactionKey.
 * Changes made through putTransaction or removeTransaction drop the cached SKU set, the cached
 * total and the erase amount, so the erase amount has to be set after the lines are final. Each
 * submit method picks one ManifestSubmitter strategy and hands it to submitManifest, which stamps
 * the operator name, calls the strategy and writes the lines and totals back onto the manifest.
 */
package com.melvaren.lib.modservice.manifest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.AccountService;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Fee;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.api.SmallShopRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单据信息管理类
 */
public class ManifestEditor implements Cloneable {
    /**
     * The manifest being edited. Header fields such as type, date, discount, partner, remark and
     * warehouses are written straight onto it, while lines stay in transactionMap until a
     * successful submitManifest copies them onto it.
     */
    protected Manifest manifest;
    /**
     * null means stale. containsSku rebuilds it from transactionMap.
     */
    private HashSet<String> skuKeys = null;
    /**
     * Cached result of getTotalAmount, where -1 marks it stale. getTotalAmount only trusts values
     * above 0, so a total of 0 is recomputed on every call.
     */
    private double cachedTotal = -1;
    /**
     * Partner contact. setContacts copies its uuid and name into the seller fields for purchases
     * and into the buyer fields for every other type, and setPartnerUuid drops it when its uuid no
     * longer matches.
     */
    private Contacts contacts;
    /**
     * 商品
     */
    private HashMap<String, Manifest.ManifestTransaction> transactionMap = new LinkedHashMap<>();
    /**
     * Non-null only for an editor built from ARAP records. isArap, getUnpaidAmount, getManifestId
     * and setRealPayAmount switch to ARAP behaviour when it is set.
     */
    private ManifestARAP[] arapRecords;
    /**
     * Stock-counting lines keyed by buildCountingKey, read by getCountingTransactions and sent by
     * saveCountingTransactions. For inventory manifests, removeEntriesContaining edits this map
     * instead of transactionMap.
     */
    private HashMap<String, CountingTransaction> countingTransactionMap = new LinkedHashMap<>();
    protected Manifest.ManifestTransaction[] transactionArray = null;
    /**
     * Extra fees that submitThirdPartySaver and submitFeesSaver hand to
     * ManifestService.addManifest as an array.
     */
    private List<Fee> fees = new ArrayList<>();
    /**
     * 付款方式
     */
    protected String paymentMethod;
    /**
     * 抹零金额
     */
    protected double eraseAmount = 0;
    /**
     * Shared with every deepCopy copy. submitManifest and submitThirdPartySaver cast it directly,
     * so those paths require a SyncUserAgent.
     */
    protected ServiceAgent session;
    /**
     * -1 means no linked manifest, in which case submitLinked returns null without submitting.
     */
    protected long linkedManifestId = -1;
    protected String extraRemark = "";
    /**
     * Kept apart from the manifest: copyManifestFields moves it here and blanks the manifest's
     * copy, submitManifest writes it back when non-empty, and setRemark appends it to the remark.
     */
    private String plateNumber = "";
    /**
     * When true, submitWithPayment modifies the manifest through submitPaidSaver instead of adding
     * it through submitThirdPartySaver.
     */
    protected boolean alternateMode;

    /**
     * Starts a blank manifest of the given type, dated now in whole seconds (milliseconds divided
     * by 1000), with discount factor 1.0 and source warehouse 0.
     */
    public ManifestEditor(@NonNull ServiceAgent session, int type) {
        this.session = session;
        if (type == Manifest.TYPE_INVENTORY) {
            countingTransactionMap = new LinkedHashMap<>();
        }
        manifest = new Manifest();
        manifest.setType(type);
        long currentTime = System.currentTimeMillis() / 1000;
        manifest.setDateInSecond(currentTime);
        manifest.setDiscount(1.0d);
        manifest.sourceWarehouseID = 0;
        transactionMap = new LinkedHashMap<>();
        eraseAmount = 0;
    }

    /**
     * Builds an editor for settling ARAP records with one partner. The partner uuid goes to the
     * seller for purchases and to the buyer otherwise; unlike the first constructor it does not
     * set the date, discount or warehouse.
     */
    public ManifestEditor(@NonNull ServiceAgent session, int type, String partnerUUID, ManifestARAP[] arapRecords) {
        this.session = session;
        manifest = new Manifest();
        manifest.setType(type);
        if (type == Manifest.TYPE_PURCHASES) {
            manifest.setSellerUUID(partnerUUID);
        } else {
            manifest.setBuyerUUID(partnerUUID);
        }
        this.arapRecords = arapRecords;
        transactionMap = new LinkedHashMap<>();
        eraseAmount = 0;
    }

    /**
     * Loads an existing manifest for editing. The blank manifest from the first constructor
     * receives the source's header fields, contact and lines through copyManifestFields, and
     * alternate selects the modify path in submitWithPayment.
     */
    public ManifestEditor(@NonNull ServiceAgent session, Manifest sourceManifest, boolean alternate) {
        this(session, sourceManifest.getType());
        copyManifestFields(sourceManifest);
        alternateMode = alternate;
    }

    /**
     * Erase amount currently applied, either set directly or computed by computeFractionalPart.
     */
    public double getEraseAmount() {
        return eraseAmount;
    }
    /**
     * Like the neighbouring getters, reads a single setting from ManifestService inside a read
     * section; endRead sits in finally, so the section is closed even if the service throws.
     */
    public String getCashAccountName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getCashAccountName();
        } finally {
            session.endRead();
        }
    }

    public String getCashAccountUuid() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getCashAccountUuid();
        } finally {
            session.endRead();
        }
    }

    public String getCashPayMethod() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getCashPayMethod();
        } finally {
            session.endRead();
        }
    }
    public String getCashPayAlias() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getCashPayAlias();
        } finally {
            session.endRead();
        }
    }
    public String getCreditPurchaseName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getCreditPurchaseName();
        } finally {
            session.endRead();
        }
    }
    public String getCreditSaleName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getCreditSaleName();
        } finally {
            session.endRead();
        }
    }
    /**
     * Returns an empty string when the account service reports this pay method disabled, so the
     * comparison in setPayMethod then matches only an empty payment method.
     */
    public String getWeixinPayMethod(){
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            AccountService accountService = serviceManager.getAccountService();
            if (!accountService.isWeixinPayEnabled()) {
                return "";
            }
            ManifestService service = serviceManager.getManifestService();
            return service.getWeixinPayMethod();
        } finally {
            session.endRead();
        }
    }
    /**
     * Takes the write section because it may add the account before reading its name, so the first
     * call that finds no such account has a side effect.
     */
    public String getWeixinAccountName() {
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();

            AccountService accountService = serviceManager.getAccountService();
            boolean weChatExist = accountService.hasWeixinAccount();
            if (!weChatExist) {
                //如果当前帐户不包含微信帐户，则创建一个
                accountService.addWeixinAccount("微信民生账户");
            }
            ManifestService service = serviceManager.getManifestService();
            return service.getWeixinAccountName();
        } finally {
            session.endWrite();
        }
    }

    /**
     * Same pattern as getWeixinAccountName: adds the account under the write section when missing,
     * then returns its name.
     */
    public String getAlipayAccountName() {
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();

            AccountService accountService = serviceManager.getAccountService();
            boolean alipayExist = accountService.hasAlipayAccount();
            if (!alipayExist) {
                //如果当前帐户不包含支付宝帐户，则创建一个
                accountService.addAlipayAccount("支付宝民生账户");
            }
            ManifestService service = serviceManager.getManifestService();
            return service.getAlipayAccountName();
        } finally {
            session.endWrite();
        }
    }

    public String getOfflineAccountName() {
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getOfflineAccountName();
        } finally {
            session.endWrite();
        }
    }

    public String getOfflineAccountCode() {
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getOfflineAccountCode();
        } finally {
            session.endWrite();
        }
    }

    public String getOfflineAccountType() {
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getOfflineAccountType();
        } finally {
            session.endWrite();
        }
    }

    public String getStoredValueCardName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService service = serviceManager.getManifestService();
            return service.getStoredValueCardName();
        } finally {
            session.endRead();
        }
    }

    /**
     * Copies the editor. super.clone copies every field reference; the manifest, contacts, each
     * sale line and each ARAP record are then replaced by clones, and both caches are reset.
     * countingTransactionMap, fees and the session stay shared with the original. Returns null
     * only if clone throws.
     */
    public ManifestEditor deepCopy() {
        ManifestEditor manifestEditor = null;
        try {
            manifestEditor = (ManifestEditor) super.clone();
            manifestEditor.session = this.session;
            // Reset so the copy rebuilds its SKU set and total from its own cloned lines on first
            // use.
            manifestEditor.skuKeys = null;
            manifestEditor.cachedTotal = -1;
            if (manifest == null) {
                manifestEditor.manifest = null;
            } else {
                manifestEditor.manifest = manifest.clone();
            }
            if (contacts == null) {
                manifestEditor.contacts = null;
            } else {
                manifestEditor.contacts = contacts.clone();
            }
            manifestEditor.transactionMap = new HashMap<>();
            if (this.transactionMap != null) {
                for (Map.Entry<String, Manifest.ManifestTransaction> entry : this.transactionMap.entrySet()) {
                    String key = entry.getKey();
                    Manifest.ManifestTransaction value = entry.getValue();
                    if (value != null) {
                        Manifest.ManifestTransaction copy = value.clone();
                        manifestEditor.transactionMap.put(key, copy);
                    } else {
                        manifestEditor.transactionMap.put(key, null);
                    }
                }
            }
            if (this.arapRecords != null) {
                // The array clone holds the same references, so the loop swaps each non-null
                // element for its own clone and keeps null slots null.
                manifestEditor.arapRecords = this.arapRecords.clone();
                for (int i = 0, size = this.arapRecords.length; i < size; i++) {
                    ManifestARAP arap = this.arapRecords[i];
                    if (arap != null) {
                        manifestEditor.arapRecords[i] = arap.clone();
                    } else {
                        manifestEditor.arapRecords[i] = null;
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return manifestEditor;
    }

    /**
     * Empties both line maps and marks the SKU set and the total stale. Unlike removeTransaction,
     * it leaves the erase amount, partner and ARAP records as they are.
     */
    public void clearAll() {
        transactionMap.clear();
        countingTransactionMap.clear();
        cachedTotal = -1;
        skuKeys = null;
    }

    /**
     * Reads the sale account name inside a read section, like the getters above.
     */
    public String getSaleAccountName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService manifestService = serviceManager.getManifestService();
            return manifestService.getSaleAccountName();
        } finally {
            session.endRead();
        }
    }

    public String getBoxFeeAccountName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService manifestService = serviceManager.getManifestService();
            return manifestService.getBoxFeeAccountName();
        } finally {
            session.endRead();
        }
    }

    public String getIncomeName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService manifestService = serviceManager.getManifestService();
            return manifestService.getIncomeName();
        } finally {
            session.endRead();
        }
    }

    public String getExpenseName() {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            ManifestService manifestService = serviceManager.getManifestService();
            return manifestService.getExpenseName();
        } finally {
            session.endRead();
        }
    }

    /**
     * @param contacts  会员信息
     * @param payMethod 支付方式
     * @param amount    金额
     * @return 服务返回码，服务不可用时为 -1
     */
    public int refundStoredValue(Contacts contacts, String payMethod, double amount) {
        // contacts must not be null, because its uuid is read inside the write section.
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) {
                return -1;
            }
            ManifestService manifestService = serviceManager.getManifestService();
            return manifestService.refundStoredValue(contacts.getUuid(), payMethod, amount);
        } finally {
            session.endWrite();
        }
    }

    /**
     * Shared submit path. Returns null when there are no lines, no service manager, or a submitter
     * error other than -15; returns the message string for -15; returns the manifest itself on
     * success. The manifest parameter is what gets sent, and the public submit methods pass this
     * editor's field; accountUUID and linkedManifestId go to the submitter unchanged.
     */
    protected Object submitManifest(ServiceAgent serviceAgent, Manifest manifest, double
            eraseAmount, String accountUUID, long linkedManifestId, String extraRemark,
                                    ManifestSubmitter submitter) {
        // Snapshot of the map values, turned into an array because ManifestSubmitter takes an
        // array.
        List<Manifest.ManifestTransaction> transactions = getTransactions();
        if (transactions.isEmpty()) return null;
        // The plate number lives in the editor (see copyManifestFields), so it is put back on the
        // manifest before sending; an empty plate leaves the manifest's value alone.
        if (!TextUtils.isEmpty(plateNumber)) {
            manifest.setPlateNumber(plateNumber);
        }
        Manifest.ManifestTransaction[] transactionArray = new Manifest.ManifestTransaction[transactions.size()];
        transactions.toArray(transactionArray);
        double discount = manifest.getDiscount();
        String partnerUUID = getPartnerUuid();
        try {
            serviceAgent.beginWrite();
            ServiceManager serviceManager = serviceAgent.getServiceManager();
            if (serviceManager == null) return null;
            // The operator starts as the first line's operator ID as text; putTransaction stamps
            // that ID from the current user when lines are added through it.
            String operator = "";
            if (transactionArray.length > 0) {
                operator = String.valueOf(transactionArray[0].getOperatorID());
            }
            manifest.setOperator(operator);
            // If the operator ID is the current user's, the operator becomes that user's display
            // name. Otherwise the permission service looks up the member, and when none is found
            // the numeric ID stays as the operator.
            BookMember selfMember = ((SyncUserAgent) serviceAgent).getSelfMember();
            if (selfMember != null) {
                String userId = selfMember.getUserId();
                if (TextUtils.isEmpty(operator) || operator.equals(userId)) {
                    manifest.setOperator(selfMember.getDisplayName());
                } else {
                    BookMember member = serviceManager.getPermissionService().getBookMember(operator);
                    if (member != null) {
                        manifest.setOperator(member.getDisplayName());
                    }
                }
            }
            ManifestService manifestService = serviceManager.getManifestService();
            // The strategy decides which ManifestService call persists the manifest; discount and
            // partner are passed separately from the manifest object.
            int error = submitter.submit(manifestService, manifest, transactionArray, discount,
                    eraseAmount, partnerUUID, accountUUID, linkedManifestId);
            // -15：原料库存不足
            if (error == -15) {
                return "原料库存不足";
            } else if (error != 0) return null;
            // Lines, the pre-discount line total from getTotalAmount and the erase amount are
            // written onto the manifest only after the service accepted it; on failure the
            // manifest keeps its earlier lines.
            manifest.setManifestTransactions(transactionArray);
            double totalAmount = getTotalAmount();
            manifest.setAmount(totalAmount);
            manifest.setEraseAmount(eraseAmount);
        } finally {
            serviceAgent.endWrite();
        }
        return manifest;
    }

    /**
     * Purchases store the partner as seller and every other type as buyer, the same rule used by
     * the second constructor, setContacts and setPartnerUuid.
     */
    public String getPartnerUuid() {
        if (manifest.getType() == Manifest.TYPE_PURCHASES) {
            return manifest.getSellerUUID();
        }
        return manifest.getBuyerUUID();
    }

    /**
     * Builds a line's identity as product uuid + unit uuid + SKU value uuids in sorted order + the
     * property text when requested and non-empty, with no separators. Example: product P1, unit
     * U1, SKUs [s2, s1], property "hot" gives "P1U1s1s2hot". Sorting makes the key independent of
     * SKU order, and Arrays.sort reorders the array returned by getSkuUUIDs in place.
     */
    public String buildTransactionKey(Manifest.ManifestTransaction transaction, boolean includeProperty) {
        String key = transaction.getProductUUID() + transaction.getProductUnitUUID();
        String[] skuUUIDs = transaction.getSkuUUIDs();
        if (skuUUIDs != null) {
            //将sku的uuid按照字母排序
            Arrays.sort(skuUUIDs);
            for (String skuUUID : skuUUIDs) {
                key += skuUUID;
            }
        }
        if (includeProperty && !TextUtils.isEmpty(transaction.property)) {
            key += transaction.property;
        }
        return key;
    }

    /**
     * Builds stock-count rows for a product from its inventory detail. It loads the SKU values for
     * the detail's SKU uuid, grouped by type; with none it returns one row with the overall count
     * and average cost. Otherwise it makes one row per value combination, adds rows for SKU-less
     * inventory with a non-zero count, then fills each SKU row's before-count and cost from the
     * inventory with matching sorted uuids. With no service manager it returns an empty list.
     */
    public List<CountingTransaction> buildCountingTransactions(InventoryDetail inventoryDetail) {
        List<CountingTransaction> transactions = new ArrayList<>();
        SKUInventory[] skuInventories = inventoryDetail.getSkuInventories();
        String skuUUID = inventoryDetail.getProductSKUUUID();
        Map<String, List<SKUValue>> skuValueMap = null;
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) return transactions;
            SKUValue[] skuValues = serviceManager.getSkuService().getSkuDetail(skuUUID).getSkuValues();
            if (skuValues != null) {
                // Groups values by SKU type, e.g. Red and Blue of type colour with S, M and L of
                // type size give {colour:[Red, Blue], size:[S, M, L]}.
                skuValueMap = new HashMap<>();
                for (SKUValue skuValue : skuValues) {
                    if (!skuValueMap.containsKey(skuValue.getSkuType())) {
                        List<SKUValue> list = new ArrayList<>();
                        list.add(skuValue);
                        skuValueMap.put(skuValue.getSkuType(), list);
                    } else {
                        skuValueMap.get(skuValue.getSkuType()).add(skuValue);
                    }
                }
            }
        } finally {
            session.endRead();
        }
        CountingTransaction productTransaction = new CountingTransaction();
        productTransaction.productUUID = inventoryDetail.getProductUUID();
        productTransaction.productName = inventoryDetail.getProductName();
        productTransaction.productCategory = inventoryDetail.getProductCategory();
        productTransaction.productCategoryUUID = inventoryDetail.getProductCategoryUUID();
        productTransaction.productUnit = inventoryDetail.getProductUnit();
        productTransaction.unitUUID = inventoryDetail.getProductUnitUUID();
        productTransaction.unitDigits = inventoryDetail.getUnitDigitCount();
        productTransaction.productImageName = inventoryDetail.getProductImageName();
        // Every SKU row is cloned from this template, so they all share its product fields and the
        // manifest's source warehouse.
        productTransaction.warehouseID = manifest.sourceWarehouseID;
        if (skuValueMap == null || skuValueMap.isEmpty()) {
            productTransaction.productCountBefore = inventoryDetail.currentTotalCount;
            productTransaction.averagePriceBefore = inventoryDetail.getAverageCostPrice();
            transactions.add(productTransaction);
            return transactions;
        }
        List<String> keys = new ArrayList<>();
        keys.addAll(skuValueMap.keySet());
        // rowCount is the product of the group sizes, e.g. 2 colours × 3 sizes = 6 rows.
        int rowCount = 1;
        for (String key : keys) {
            List<SKUValue> list = skuValueMap.get(key);
            rowCount *= list.size();
        }
        // Pass i fills slot count - i - 1 of every row, so the first type listed lands in the last
        // slot. Pass 0 creates the rows, and later passes append "-" plus their value to the row
        // text. The index is (i * count + j) / divisor % listSize, where divisor is the product of
        // earlier group sizes. For groups of 2 and 3, pass 0 picks 0,1,0,1,0,1 and pass 1 picks
        // (2+j)/2%3 = 1,1,2,2,0,0, giving six distinct pairs. Group order follows HashMap key
        // order.
        int count = keys.size();
        int divisor = 1;
        for (int i = 0; i < count; i++) {
            List<SKUValue> list = skuValueMap.get(keys.get(i));
            int listSize = list.size();
            for (int j = 0; j < rowCount; j++) {
                CountingTransaction manifest;
                if (i == 0) {
                    manifest = productTransaction.clone();
                    manifest.productSKUUUIDs = new String[count];
                    transactions.add(manifest);
                } else {
                    manifest = transactions.get(j);
                    manifest.productSkuValue += "-";
                }
                SKUValue skuValue = list.get((i * count + j) / divisor % listSize);
                manifest.productSKUUUIDs[count - i - 1] = skuValue.getSkuValueUUID();
                manifest.productSkuValue += skuValue.getSkuValue();
            }
            divisor *= listSize;
        }
        // Inventory held with no SKU uuids becomes an extra row carrying the template's product
        // fields; inventory with a zero count is left out.
        for (SKUInventory inventory : skuInventories) {
            String[] uuids = inventory.skuUUIDs;
            if (uuids.length == 0 && inventory.currentTotalCount != 0) {
                CountingTransaction manifest = productTransaction.clone();
                manifest.productCountBefore = inventory.currentTotalCount;
                manifest.averagePriceBefore = inventory.getAverageCostPrice();
                transactions.add(manifest);
            }
        }
        // Rows without SKU text are skipped. Both uuid arrays are sorted in place before
        // Arrays.deepEquals so order does not affect the comparison; when several inventories
        // match, the last one wins.
        for (CountingTransaction transaction : transactions) {
            if (TextUtils.isEmpty(transaction.productSkuValue)) continue;
            for (SKUInventory inventory : skuInventories) {
                Arrays.sort(transaction.productSKUUUIDs);
                Arrays.sort(inventory.skuUUIDs);
                if (Arrays.deepEquals(transaction.productSKUUUIDs, inventory.skuUUIDs)) {
                    transaction.productCountBefore = inventory.currentTotalCount;
                    transaction.averagePriceBefore = inventory.getAverageCostPrice();
                }
            }
        }
        return transactions;
    }

    /**
     * Builds stock-count rows from a caller-supplied SKU value map; keygen holds the buildKey of
     * every combination the product's SKU definition allows. With an empty map, one row takes the
     * overall inventory, and if the product has combinations, the warehouse's SKU inventories with
     * non-zero counts become extra rows. With a map, rows come from its combinations and take
     * counts from inventoryDetail, and inventory keys outside keygen with non-zero counts become
     * extra rows.
     */
    public List<CountingTransaction> buildCountingTransactionsForProduct(Product product,
                                                                         HashMap<String, List<SKUValue>> skuValueMap, InventoryDetail inventoryDetail) {
        List<CountingTransaction> transactions = new ArrayList<>();
        HashSet<String> keygen = collectSkuKeys(product);
        if (skuValueMap == null || skuValueMap.isEmpty()) {

            CountingTransaction countingTransaction = new CountingTransaction();
            countingTransaction.setProduct(product);
            countingTransaction.warehouseID = manifest.sourceWarehouseID;
            if (inventoryDetail != null) {
                countingTransaction.productCountBefore = inventoryDetail.currentTotalCount;
                countingTransaction.averagePriceBefore = inventoryDetail.getAverageCostPrice();
            }
            transactions.add(countingTransaction);
            if (keygen.isEmpty()) {
                return transactions;
            }
            // Reached only when the product defines SKU combinations; reads the product's
            // inventory in the source warehouse to list the stock held per SKU.
            try {
                session.beginRead();
                ServiceManager serviceManager = session.getServiceManager();
                SKUInventory[] allInventories = serviceManager.getFinanceCalculateService()
                        .getInventoryDetail(product.uuid, product.unitUUID, manifest.sourceWarehouseID)
                        .getSkuInventories();
                SKUService skuService = serviceManager.getSkuService();
                if (skuService != null) {
                    for (SKUInventory numberInventory : allInventories) {
                        // Inventory with no stock or no SKU uuid adds no row.
                        if (numberInventory.currentTotalCount == 0 || TextUtils.isEmpty(numberInventory.getProductSKUUUID())) {
                            continue;
                        }
                        SKUValue[] skuValues = skuService.getSkuDetail(numberInventory.getProductSKUUUID()).getSkuValues();
                        if (skuValues.length > 0) {
                            // Joins value names with a leading "-" that substring(1) removes, e.g.
                            // Red and L give "-Red-L" and then "Red-L"; uuids are stored in the
                            // same order. When the SKU has no values, the inventory's existing
                            // text and uuids are used unchanged.
                            String skuValue = "";
                            String[] skuUUIDs = new String[skuValues.length];
                            for (int i = 0; i < skuValues.length; i++) {
                                SKUValue value = skuValues[i];
                                skuValue += "-" + value.getSkuValue();
                                skuUUIDs[i] = value.getSkuValueUUID();
                            }
                            numberInventory.setProductSkuValue(skuValue.substring(1));
                            numberInventory.skuUUIDs = skuUUIDs;
                        }
                        CountingTransaction numberManifest = new CountingTransaction();
                        numberManifest.setProduct(product);
                        numberManifest.warehouseID = manifest.sourceWarehouseID;
                        numberManifest.productSKUUUIDs = numberInventory.skuUUIDs;
                        numberManifest.productSkuValue = numberInventory.getProductSkuValue();
                        numberManifest.productCountBefore = numberInventory.currentTotalCount;
                        numberManifest.averagePriceBefore = numberInventory.getAverageCostPrice();
                        transactions.add(numberManifest);
                    }
                }
            } finally {
                session.endRead();
            }
            return transactions;
        }
        // Same combination scheme as buildCountingTransactions: rowCount is the product of group
        // sizes, and pass i fills slot count - i - 1 of every row.
        List<String> keys = new ArrayList<>();
        keys.addAll(skuValueMap.keySet());
        int rowCount = 1;
        for (String key : keys) {
            List<SKUValue> list = skuValueMap.get(key);
            rowCount *= list.size();
        }
        int count = keys.size();
        int divisor = 1;
        for (int i = 0; i < count; i++) {
            List<SKUValue> list = skuValueMap.get(keys.get(i));
            int listSize = list.size();
            for (int j = 0; j < rowCount; j++) {
                CountingTransaction countingTransaction;
                if (i == 0) {
                    countingTransaction = new CountingTransaction();
                    countingTransaction.setProduct(product);
                    countingTransaction.productSKUUUIDs = new String[count];
                    countingTransaction.warehouseID = manifest.sourceWarehouseID;
                    transactions.add(countingTransaction);
                } else {
                    countingTransaction = transactions.get(j);
                    countingTransaction.productSkuValue += "-";
                }
                SKUValue skuValue = list.get((i * count + j) / divisor % listSize);
                countingTransaction.productSkuValue += skuValue.getSkuValue();
                countingTransaction.productSKUUUIDs[count - i - 1] = skuValue.getSkuValueUUID();
            }
            divisor *= listSize;
        }
        // Fills before-counts by looking up each row's buildCountingKey in a map built with
        // buildKey. Both concatenate product uuid, unit uuid and sorted SKU uuids, so a row
        // matches inventory with the same product, unit and SKU set.
        if (inventoryDetail != null) {
            Map<String, SKUInventory> inventoryMap = mapInventoriesByKey(inventoryDetail);
            for (CountingTransaction manifest : transactions) {
                String inventoryKey = buildCountingKey(manifest);
                SKUInventory inventory = inventoryMap.get(inventoryKey);
                if (inventory != null) {
                    manifest.productCountBefore = inventory.currentTotalCount;
                    manifest.averagePriceBefore = inventory.getAverageCostPrice();
                }
            }
            // Adds stock held under SKU sets that keygen does not contain. The loop stops at once
            // when the product has no combinations, and zero counts are skipped.
            for (String key : inventoryMap.keySet()) {
                if (keygen.size() == 0) {
                    break;
                }
                if (!keygen.contains(key)) {
                    SKUInventory numberInventory = inventoryMap.get(key);
                    if (numberInventory.currentTotalCount == 0) {
                        continue;
                    }
                    CountingTransaction numberManifest = new CountingTransaction();
                    numberManifest.setProduct(product);
                    numberManifest.warehouseID = manifest.sourceWarehouseID;
                    numberManifest.productCountBefore = numberInventory.currentTotalCount;
                    numberManifest.averagePriceBefore = numberInventory.getAverageCostPrice();
                    numberManifest.productSkuValue = numberInventory.getProductSkuValue();
                    numberManifest.productSKUUUIDs = numberInventory.skuUUIDs;
                    transactions.add(numberManifest);
                }
            }
        }
        return transactions;
    }

    /**
     * Builds editable sale lines for a product: one line without SKUs, one per product item for
     * assembling manifests, or one per SKU combination otherwise. Purchases start at the last
     * purchase price and other types at the sell price, each with discount 1 and the source
     * warehouse. Lines already in transactionMap under the same key then supply their price, count
     * and discount, so the editor shows what was entered before.
     */
    public List<Manifest.ManifestTransaction> buildManifestTransactions(Product product,
                                                                        HashMap<String, List<SKUValue>> skuValueMap, String property) {
        List<Manifest.ManifestTransaction> transactions = new ArrayList<>();
        if (skuValueMap == null || skuValueMap.isEmpty()) {
            // The local name shadows the field, so the field is reached as this.manifest
            // throughout this method.
            Manifest.ManifestTransaction manifest = new Manifest.ManifestTransaction();
            manifest.property = property;
            manifest.setProduct(product);
            manifest.setProductDiscount(1.0d);
            manifest.warehouseID = this.manifest.sourceWarehouseID;
            int manifestType = this.manifest.getType();
            if (manifestType == Manifest.TYPE_PURCHASES) {
                manifest.setProductPrice(product.getLastPurchasePrice());
            } else {
                manifest.setProductPrice(product.getSellPrice());
            }

            transactions.add(manifest);
            // Assembling manifests replace the single line with one line per product item, each in
            // the item's unit and priced at base price × item ratio, e.g. 2.5 × 12 = 30.0; with no
            // items the list ends up empty.
            if (manifestType == Manifest.TYPE_ASSEMBLING) {
                transactions.clear();
                ProductItem[] productItems = product.productItems;
                if (productItems != null) {
                    for (ProductItem productItem : productItems) {
                        Manifest.ManifestTransaction newManifest = manifest.clone();
                        newManifest.setProductUnit(productItem.unitName);
                        newManifest.setProductUnitUUID(productItem.unitUUID);
                        double productPrice = newManifest.getProductPrice() * productItem.ratio;
                        newManifest.setProductPrice(productPrice);
                        transactions.add(newManifest);
                    }
                }
            }
        } else {
            List<String> keys = new ArrayList<>();
            keys.addAll(skuValueMap.keySet());
            int rowCount = 1;
            for (String key : keys) {
                List<SKUValue> list = skuValueMap.get(key);
                rowCount *= list.size();
            }
            int count = keys.size();
            int divisor = 1;
            for (int i = 0; i < count; i++) {
                List<SKUValue> list = skuValueMap.get(keys.get(i));
                int listSize = list.size();
                // Each combination line keeps SKUValue objects and their uuids in parallel arrays,
                // both filled at slot count - i - 1.
                for (int j = 0; j < rowCount; j++) {
                    Manifest.ManifestTransaction manifest;
                    if (i == 0) {
                        manifest = new Manifest.ManifestTransaction();
                        manifest.property = property;
                        manifest.setProduct(product);
                        manifest.setProductDiscount(1);
                        manifest.warehouseID = this.manifest.sourceWarehouseID;
                        int manifestType = this.manifest.getType();
                        if (manifestType == Manifest.TYPE_PURCHASES) {
                            manifest.setProductPrice(product.getLastPurchasePrice());
                        } else {
                            manifest.setProductPrice(product.getSellPrice());
                        }
                        manifest.setSkuValues(new SKUValue[count]);
                        manifest.setSkuUUIDs(new String[count]);
                        transactions.add(manifest);
                    } else {
                        manifest = transactions.get(j);
                    }
                    SKUValue skuValue = list.get((i * count + j) / divisor % listSize);
                    manifest.getSkuValues()[count - i - 1] = skuValue;
                    manifest.getSkuUUIDs()[count - i - 1] = skuValue.getSkuValueUUID();
                }
                divisor *= listSize;
            }
        }
        // The lookup uses the full key including property, so a line entered with another property
        // is not matched.
        for (Manifest.ManifestTransaction transaction : transactions) {
            String key = getTransactionKey(transaction);
            Manifest.ManifestTransaction manifest = transactionMap.get(key);
            if (manifest != null) {
                transaction.setProductPrice(manifest.getProductPrice());
                transaction.setProductCount(manifest.getProductCount());
                transaction.setProductDiscount(manifest.getProductDiscount());
            }
        }
        return transactions;
    }

    /**
     * Builds a DecimalFormat pattern with digitCount zeros after the point, e.g. 2 gives "0.00"
     * and 3.456 prints as "3.46"; a digitCount of 0 gives "0" with no decimal part.
     */
    private String formatNumber(double number, int digitCount) {
        StringBuilder digitTemplate = new StringBuilder("0");
        if (digitCount != 0) {
            digitTemplate.append(".");
            for (int i = 0; i < digitCount; i++) {
                digitTemplate.append("0");
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(digitTemplate.toString());
        return decimalFormat.format(number);
    }

    /**
     * @param skuInventories 当前库存信息
     * @param skuCount       商品的sku个数
     * @param unitDigitCount 商品的计量单位小数位数
     * @return key-排序后以"-"连接的sku值，value-当前数量
     */
    private Map<String, String> buildInventoryCountMap(SKUInventory[] skuInventories,
                                                       int skuCount, int unitDigitCount) {
        // Splits each inventory's SKU text on "-" and drops entries whose part count differs from
        // skuCount. The rest are keyed by their parts sorted and rejoined, so "Red-L" and "L-Red"
        // both become "L-Red"; a later inventory with the same key overwrites an earlier one.
        Map<String, String> inventoryCountMap = new HashMap<>();
        for (SKUInventory inventory : Arrays.asList(skuInventories)) {
            String skuValue = inventory.getProductSkuValue();
            String[] skuValues = skuValue.split("-");
            if (skuValues.length != skuCount) {
                continue;
            }
            List<String> skuValuesList = Arrays.asList(skuValues);
            Collections.sort(skuValuesList);
            inventoryCountMap.put(StringUtils.join("-", skuValuesList),
                    formatNumber(inventory.currentTotalCount, unitDigitCount));
        }
        return inventoryCountMap;
    }

    /**
     * 构建出购销单中商品的key与商品项sku的名称的对应关系
     *
     * @param transactions 本地的购销单商品项信息
     * @return key-排序后以"-"连接的sku值，value-商品项的key
     */
    private Map<String, String> buildTransactionCountMap(List<Manifest.ManifestTransaction>
                                                                 transactions) {
        // Uses the same normal form as buildInventoryCountMap (value names sorted and joined by
        // "-") so the two maps can be intersected; every line must carry SKU values.
        Map<String, String> transactionCountMap = new HashMap<>();
        for (Manifest.ManifestTransaction transaction : transactions) {
            List<SKUValue> skuValues = Arrays.asList(transaction.getSkuValues());
            List<String> skuValueName = skuValueNames(skuValues);
            Collections.sort(skuValueName);
            transactionCountMap.put(StringUtils.join("-", skuValueName),
                    getTransactionKey(transaction));
        }
        return transactionCountMap;
    }

    @NonNull
    private List<String> skuValueNames(List<SKUValue> skuValues) {
        List<String> names = new ArrayList<>();
        for (SKUValue skuValue : skuValues) {
            names.add(skuValue.getSkuValue());
        }
        return names;
    }

    /**
     * Maps transaction key to formatted current stock for lines whose SKU value names match an
     * inventory's SKU text in any order. The expected part count comes from the first line, and
     * the result is empty when there is no inventory or no line. Example: a line with Red and L
     * against inventory "L-Red" holding 5, with 0 digits, maps that line's key to "5".
     */
    public Map<String, String> buildInventoryCountMapByKey(InventoryDetail inventoryDetail,
                                                           List<Manifest.ManifestTransaction> transactions) {
        Map<String, String> map = new HashMap<>();
        SKUInventory[] skuInventories = inventoryDetail.getSkuInventories();
        if (skuInventories == null || skuInventories.length == 0) {
            return map;
        }
        if (transactions == null || transactions.size() == 0) {
            return map;
        }
        int skuCount = transactions.get(0).getSkuValues().length;
        int digitCount = inventoryDetail.getUnitDigitCount();
        Map<String, String> currentInventoryCountMap = buildInventoryCountMap(skuInventories,
                skuCount, digitCount);
        Map<String, String> transactionsCountMap = buildTransactionCountMap(transactions);
        Set<String> inventoryKeys = currentInventoryCountMap.keySet();
        Set<String> localKeys = transactionsCountMap.keySet();
        // Keeps only normal-form keys present on both sides; lines without matching stock get no
        // entry.
        Set<String> sameKeys = new HashSet<>();
        sameKeys.addAll(inventoryKeys);
        sameKeys.retainAll(localKeys);
        for (String sameKey : sameKeys) {
            String localSameKey = transactionsCountMap.get(sameKey);
            String inventorySameKey = currentInventoryCountMap.get(sameKey);
            map.put(localSameKey, inventorySameKey);
        }
        return map;
    }

    /**
     * Only shipment manifests with product items yield prices. Each item's price is keyed by
     * product uuid + unit uuid + sorted item SKU uuids, the buildKey form; every other case
     * returns an empty map.
     */
    public Map<String, Double> getSkuPriceMap(Product product) {
        Map<String, Double> priceMap = new HashMap<>();
        ProductItem[] productItems = product.productItems;
        if (manifest.getType() != Manifest.TYPE_SHIPMENT || productItems == null || productItems.length == 0) {
            return priceMap;
        }
        for (ProductItem productItem : productItems) {
            String key = buildProductKey(product, productItem.skuUUIDs);
            priceMap.put(key, productItem.itemPrice);
        }
        return priceMap;
    }

    private String buildProductKey(Product product, String[] productSkuUUIDs) {
        return buildKey(product.uuid, product.unitUUID, productSkuUUIDs);
    }

    /**
     * Concatenates product uuid, unit uuid and the SKU uuids, which are sorted in place, with no
     * separators; a null SKU array leaves just product and unit.
     */
    private String buildKey(String productUuid, String productUnitUuid, String[] skuUuids) {
        String key = productUuid + productUnitUuid;
        if (skuUuids != null) {
            Arrays.sort(skuUuids);
            for (String skuUuid : skuUuids) {
                key += skuUuid;
            }
        }
        return key;
    }

    /**
     * Discounts outside 0..1 fall back to 1.0, e.g. 1.2 or -0.1 become 1.0 while 0.85 is kept.
     * resetCachedTotal first marks the total stale and clears the erase amount.
     */
    public void applyDiscount(double discount) {
        resetCachedTotal();
        if (discount > 1.0d || discount < 0) {
            manifest.setDiscount(1.0d);
        } else {
            manifest.setDiscount(discount);
        }

        if (eraseAmount >= 0.001) {
            computeFractionalRemainder();
        }
    }
    public void setDate(long timeInSeconds) {
        manifest.setDateInSecond(timeInSeconds);
    }

    /**
     * contacts must not be null. Its uuid and name go to the seller fields for purchases and to
     * the buyer fields otherwise.
     */
    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
        if (manifest.getType() == Manifest.TYPE_PURCHASES) {
            manifest.setSellerUUID(this.contacts.getUuid());
            manifest.setSellerName(this.contacts.getName());
        } else {
            manifest.setBuyerUUID(this.contacts.getUuid());
            manifest.setBuyerName(this.contacts.getName());
        }
    }

    /**
     * Removes by the same key putCountingTransactions used, which sorts the row's SKU uuids in
     * place.
     */
    public void removeCountingTransaction(CountingTransaction countingTransaction) {
        String key = buildCountingKey(countingTransaction);
        countingTransactionMap.remove(key);
    }

    /**
     * Same form as buildKey, product uuid + unit uuid + sorted SKU uuids, with no property;
     * Arrays.sort reorders the transaction's own array.
     */
    public String buildCountingKey(CountingTransaction transaction) {
        String key = transaction.productUUID + transaction.unitUUID;
        String[] productSKUUUIDs = transaction.productSKUUUIDs;
        if (productSKUUUIDs != null) {
            Arrays.sort(productSKUUUIDs);
            for (String productSKUUUID : productSKUUUIDs) {
                key += productSKUUUID;
            }
        }
        return key;
    }

    /**
     * A count of 0 or less removes the line with that key instead of storing it, so setting a
     * count to zero deletes the line. Both paths reset the caches and the erase amount.
     */
    public void addTransaction(@NonNull Manifest.ManifestTransaction transaction) {
        String key = getTransactionKey(transaction);
        if (transaction.getProductCount() > 0) {
            putTransaction(key, transaction);
        } else {
            removeTransaction(key);
        }
    }

    /**
     * Loads the SKU values for each line of the given manifest that has a SKU uuid and stores them
     * with their uuids on the line. It then adds the lines to this editor inside the same read
     * section. Does nothing without a service manager, and lines with a count of 0 or less are not
     * added.
     */
    @WorkerThread
    public void fillSkuValues(@NonNull Manifest manifest) {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) return;
            SKUService skuService = serviceManager.getSkuService();
            List<Manifest.ManifestTransaction> transactions =
                    Arrays.asList(manifest.getManifestTransactions());
            for (Manifest.ManifestTransaction transaction : transactions) {
                String productSkuUUID = transaction.getProductSKUUUID();
                if (TextUtils.isEmpty(productSkuUUID)) continue;
                SKUValue[] skuValues = skuService.getSkuDetail(productSkuUUID).getSkuValues();
                if (skuValues != null) {
                    transaction.setSkuValues(skuValues);
                    String[] skuUUIDs = new String[skuValues.length];
                    for (int i = 0; i < skuValues.length; i++) {
                        skuUUIDs[i] = skuValues[i].getSkuValueUUID();
                    }
                    transaction.setSkuUUIDs(skuUUIDs);
                }
            }
            addTransactions(transactions);
        } finally {
            session.endRead();
        }
    }

    public double getDiscount() {
        return manifest.getDiscount();
    }

    /**
     * partnerUUID must not be null. If there is no contact, getContacts creates a placeholder from
     * the new uuid, so the check keeps it; an existing contact with another uuid is dropped.
     */
    public void setPartnerUuid(String partnerUUID) {
        if (manifest.getType() == Manifest.TYPE_PURCHASES) {
            manifest.setSellerUUID(partnerUUID);
        } else {
            manifest.setBuyerUUID(partnerUUID);
        }
        if (!partnerUUID.equals(getContacts().getUuid())) {
            contacts = null;
        }
    }

    /**
     * Removes every line whose key contains product uuid + unit uuid, covering all SKU and
     * property variants of that pair. Keys are copied first because removeTransaction edits the
     * map during the loop.
     */
    public void removeTransactionsContaining(String productUUID, String productUnitUUID) {
        List<String> keys = new ArrayList<>(transactionMap.keySet());
        String key = productUUID + productUnitUUID;
        for (String productKey : keys) {
            if (!productKey.contains(key))
                continue;
            removeTransaction(productKey);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void addTransactions(List<Manifest.ManifestTransaction> transactions) {
        addTransactionsWithMode(transactions, false);
    }

    /**
     * Lines with a count of 0 or less are ignored, not removed. With forcePut, the line goes
     * straight into the map: the caches are dropped, but the operator ID is not stamped and the
     * erase amount is kept. Otherwise putTransaction handles both.
     */
    public void addTransactionsWithMode(List<Manifest.ManifestTransaction> transactions, boolean
            forcePut) {
        if (transactions == null) {
            return;
        }
        for (Manifest.ManifestTransaction transaction : transactions) {
            if (transaction.getProductCount() <= 0) continue;
            String transactionKey = getTransactionKey(transaction);
            if (forcePut) {
                transactionMap.put(transactionKey, transaction);
                skuKeys = null;
                cachedTotal = -1;
            } else {
                putTransaction(transactionKey, transaction);
            }
        }
    }

    public String getRemark() {
        return manifest.getManifestRemark();
    }

    public void setTransactionArray(Manifest.ManifestTransaction[] transactionArray) {
        this.transactionArray = transactionArray;
    }

    /**
     * Returns a new list in map order, so callers can change it without touching the editor; the
     * line objects themselves are shared.
     */
    public List<Manifest.ManifestTransaction> getTransactions() {
        List<Manifest.ManifestTransaction> transactions = new ArrayList<>();
        transactions.addAll(transactionMap.values());
        return transactions;
    }

    public List<CountingTransaction> getCountingTransactions() {
        List<CountingTransaction> transactions = new ArrayList<>();
        transactions.addAll(countingTransactionMap.values());
        return transactions;
    }

    /**
     * Sends all counting lines in one call and returns false when there are none, there is no
     * service manager, or the service returns non-zero. getManifestId may create and store an id
     * first, or join ARAP ids. The operator is the member's user ID, the user info's ID when there
     * is no member, or "0" for other session types; Integer.parseInt needs it to be numeric.
     */
    public boolean saveCountingTransactions(int action) {
        List<CountingTransaction> transactions = getCountingTransactions();
        if (transactions.isEmpty()) {
            return false;
        }
        CountingTransaction[] transactionArray = new CountingTransaction[transactions.size()];
        transactions.toArray(transactionArray);
        String uuid = getManifestId();
        long time = manifest.getDateInSecond();
        String remark = manifest.getManifestRemark();
        long warehouseId = manifest.sourceWarehouseID;
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) return false;
            int error = -1;
            ManifestService manifestService = serviceManager.getManifestService();
            String operatorId = "0";
            if (session instanceof SyncUserAgent) {
                BookMember selfMember = ((SyncUserAgent) session).getSelfMember();
                if (selfMember != null) {
                    operatorId = selfMember.getUserId();
                } else {
                    operatorId = ((SyncUserAgent) session).getUserInfo().getUserId();
                }
            }
            // Action 0 saves the counting, action 1 adds one and action 2 records the waste (损耗).
            // Any other value leaves error at -1, and the method returns false.
            switch (action) {
                case 0:
                    error = manifestService.saveCounting(uuid, time, warehouseId, transactionArray, remark,
                            Integer.parseInt(operatorId));
                    break;
                case 1:
                    error = manifestService.addCounting(uuid, time, warehouseId, transactionArray, remark,
                            Integer.parseInt(operatorId));
                    break;
                case 2:
                    error = manifestService.countWasteManifest(uuid, time, warehouseId, transactionArray, remark,
                            Integer.parseInt(operatorId));
            }
            return error == 0;
        } finally {
            session.endWrite();
        }
    }

    /**
     * Answers from a set of product uuid + SKU value uuid strings, built from all lines on the
     * first call after any change, e.g. product "P" and value "V" give "PV". Each line needs a SKU
     * uuid array for the set to build.
     */
    public boolean containsSku(@NonNull Product product, SKUValue skuValue) {
        if (skuKeys == null) {
            skuKeys = new HashSet<>();
            Collection<Manifest.ManifestTransaction> transactions = transactionMap.values();
            for (Manifest.ManifestTransaction transaction : transactions) {
                String productUUID = transaction.getProductUUID();
                String[] skuValues = transaction.getSkuUUIDs();
                for (String value : skuValues) {
                    skuKeys.add(productUUID + value);
                }
            }
        }
        return skuKeys.contains(product.getUuid() + skuValue.getSkuValueUUID());
    }

    /** 结算应收应付 (以 ARAP 列表开始的编辑器) */
    public boolean isArap() {
        return arapRecords != null;
    }

    /**
     * Settles the partner's ARAP records with paymentMethod. Returns false when there is no
     * partner, no record, no service manager or a non-zero result. The operator ID is found as in
     * saveCountingTransactions but passed as text.
     */
    public boolean saveArapRecords() {
        String partnerUUID = getPartnerUuid();
        if (TextUtils.isEmpty(partnerUUID) || arapRecords == null || arapRecords.length == 0) {
            return false;
        }
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) {
                return false;
            }
            int error;
            ManifestService manifestService = serviceManager.getManifestService();
            String operatorId = "0";
            if (session instanceof SyncUserAgent) {
                BookMember selfMember = ((SyncUserAgent) session).getSelfMember();
                if (selfMember != null) {
                    operatorId = selfMember.getUserId();
                } else {
                    operatorId = ((SyncUserAgent) session).getUserInfo().getUserId();
                }
            }
            error = manifestService.settleARAP(partnerUUID, paymentMethod, operatorId, arapRecords);
            if (error != 0) {
                return false;
            }
            return true;
        } finally {
            session.endWrite();
        }
    }

    /**
     * Saves an assembly or disassembly using the manifest's current id, date, source warehouse and
     * remark; unlike saveCountingTransactions it does not create an id when none is set.
     */
    public boolean saveManifest(boolean isAssemble) {
        List<Manifest.ManifestTransaction> transactions = getTransactions();
        if (transactions.isEmpty()) {
            return false;
        }
        Manifest.ManifestTransaction[] transactionArray = new Manifest.ManifestTransaction[transactions.size()];
        transactions.toArray(transactionArray);
        long date = manifest.getDateInSecond();
        String uuid = manifest.getId();
        String remark = manifest.getManifestRemark();
        long warehouseId = manifest.sourceWarehouseID;
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) {
                return false;
            }
            int retCode;
            ManifestService manifestService = serviceManager.getManifestService();
            if (isAssemble) {
                retCode = manifestService.saveAssembly(uuid, date, transactionArray, warehouseId, remark);
            } else {
                retCode = manifestService.saveDisassembly(uuid, date, transactionArray, warehouseId, remark);
            }
            if (retCode != 0) {
                return false;
            }
            return true;
        } finally {
            session.endWrite();
        }
    }

    /**
     * Erases the part of the unpaid amount below 1, e.g. 123.45 leaves about 0.45 to erase.
     */
    public double computeFractionalRemainder() {
        return computeFractionalPart(0);
    }

    /**
     * Sets and returns the amount below 10^scale of the unpaid total. eraseAmount is zeroed first
     * so the unpaid amount is the full discounted total; that total is divided by 10 scale times,
     * stripped of its integer part, and scaled back. Example: 123.45 with scale 1 gives 12.345,
     * fraction 0.345, erase about 3.45. A scale of 0 or less keeps the fraction below 1.
     */
    public double computeFractionalPart(int scale) {
        eraseAmount = 0;
        double total = getUnpaidAmount();
        for (int i = 0; i < scale; i++) {
            total /= 10;
        }
        eraseAmount = total - (int) total;
        for (int i = 0; i < scale; i++) {
            eraseAmount *= 10;
        }
        return eraseAmount;
    }

    /**
     * Never returns null: without a contact it creates and keeps one holding only the partner
     * uuid.
     */
    public Contacts getContacts() {
        if (contacts == null) {
            contacts = new Contacts();
            contacts.setUuid(getPartnerUuid());
        }
        return contacts;
    }

    public void clearEraseAmount() {
        eraseAmount = 0;
    }

    public void setEraseAmount(double amount) {
        eraseAmount = amount;
    }

    public void setSourceWarehouseId(long warehouseId) {
        manifest.sourceWarehouseID = warehouseId;
    }

    public void removeTransactionByItem(@NonNull Manifest.ManifestTransaction transaction) {
        String key = getTransactionKey(transaction);
        removeTransaction(key);
    }

    /**
     * Swaps the manifest without touching lines or caches; getType, getPartnerUuid and the submit
     * methods read the new one afterwards.
     */
    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    /**
     * Records the pay method and sets the paid flag and label by comparing, ignoring case, against
     * names from the service. Credit purchase or credit sale marks the manifest unpaid; anything
     * else marks it paid and takes the first matching label, leaving the label unchanged when none
     * match. Each comparison opens its own session section, and getWeixinAccountName and
     * getAlipayAccountName add their accounts when reached. payMethod must not be null.
     */
    public void setPayMethod(String payMethod) {
        paymentMethod = payMethod;
        if (paymentMethod.equalsIgnoreCase(getCreditPurchaseName())) {
            manifest.setHasManifestPayed(false);
            manifest.setManifestPayMethod("赊购");
        } else if (paymentMethod.equalsIgnoreCase(getCreditSaleName())) {
            manifest.setHasManifestPayed(false);
            manifest.setManifestPayMethod("赊销");
        } else {
            manifest.setHasManifestPayed(true);
            if (paymentMethod.equalsIgnoreCase(getCashPayMethod())
                    || paymentMethod.equalsIgnoreCase(getCashPayAlias())) {
                manifest.setManifestPayMethod("现金");
            } else if (paymentMethod.equalsIgnoreCase(getWeixinPayMethod())
                    || paymentMethod.equalsIgnoreCase(getWeixinAccountName())) {
                manifest.setManifestPayMethod("微信");
            } else if (paymentMethod.equalsIgnoreCase(getAlipayAccountName())) {
                manifest.setManifestPayMethod("支付宝");
            } else if (paymentMethod.equalsIgnoreCase(getStoredValueCardName())) {
                manifest.setManifestPayMethod("储值卡");
            }
        }
    }

    /**
     * With one ARAP record, that record's paid amount becomes amount. With several, each record is
     * paid its own full ARAP amount and amount is ignored. With no records, nothing changes.
     */
    public void setRealPayAmount(double amount) {
        if (arapRecords != null) {
            if (arapRecords.length == 1) {
                arapRecords[0].setManifestRealPayAmount(amount);
            } else if (arapRecords.length > 1) {
                for (ManifestARAP arap : arapRecords) {
                    arap.setManifestRealPayAmount(arap.manifestARAPAmount);
                }
            }
        }
    }

    /**
     * A row whose key is already present replaces the earlier one.
     */
    public void putCountingTransactions(@NonNull List<CountingTransaction> transactions) {
        for (CountingTransaction transaction : transactions) {
            String key = buildCountingKey(transaction);
            countingTransactionMap.put(key, transaction);
        }
    }

    /**
     * For ARAP editors, joins the record manifest IDs with commas, e.g. A and B give ",A,B" and
     * then "A,B". Otherwise returns the manifest id; when that is empty, it generates one from the
     * service and stores it, so later calls return the same id. A generated id is empty when the
     * service manager is missing.
     */
    public String getManifestId() {
        String uuid = "";
        if (arapRecords != null && arapRecords.length > 0) {
            for (ManifestARAP arap : arapRecords) {
                uuid += "," + arap.getManifestID();
            }
            uuid = uuid.substring(1);
        } else {
            uuid = manifest.getId();
            if (TextUtils.isEmpty(uuid)) {
                uuid = generateManifestId(manifest.getType());
                manifest.setId(uuid);
            }
        }
        return uuid;
    }

    public long getDate() {
        return manifest.getDateInSecond();
    }

    /**
     * Recharges the contact's stored value by the single line's price × count, e.g. 100 × 2 = 200,
     * then saves the contact. Returns an empty string on success or a message naming the failed
     * step; any line count other than one is refused.
     */
    public String recharge(String payMethod) {
        Contacts contacts = getContacts();
        if (contacts == null) {
            return "请提供会员信息";
        }
        List<Manifest.ManifestTransaction> transactions = getTransactions();
        if (transactions.size() != 1) {
            return "请输入充值金额";
        }
        Manifest.ManifestTransaction transaction = transactions.get(0);
        double amount = transaction.getProductPrice() * transaction.getProductCount();
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) {
                return "充值服务初始化失败";
            }
            ManifestService manifestService = serviceManager.getManifestService();
            int code = manifestService.rechargeStoredValue(contacts.getUuid(), payMethod, amount);
            if (code != 0) {
                return "充值失败";
            }
            code = serviceManager.getContactsService().updateContacts(contacts);
            if (code != 0) {
                return "更新折扣信息失败";
            }
        } finally {
            session.endWrite();
        }
        return "";
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public long getSourceWarehouseId() {
        return manifest.sourceWarehouseID;
    }

    /**
     * -1 stands in when there is no manifest.
     */
    public long getTargetWarehouseId() {
        return manifest != null ? manifest.targetWarehouseID : -1;
    }

    public void setTargetWarehouseId(long warehouseId) {
        manifest.targetWarehouseID = warehouseId;

    }
    /**
     * The remark is memo, followed by a space, a label and the plate when a plate number is set. A
     * plate set after this call does not reach the remark.
     */
    public void setRemark(String memo) {
        String plateNumber = getPlateNumber();
        StringBuilder remark = new StringBuilder();
        remark.append(memo);
        if (!TextUtils.isEmpty(plateNumber)) {
            remark.append(" 牌号：").append(plateNumber);
        }
        manifest.setManifestRemark(remark.toString());
    }

    public void setFees(List<Fee> fees) {
        this.fees = fees;
    }

    @Override
    public Object clone() {
        // Delegates to deepCopy, so cloning also copies lines, contacts and ARAP records.
        return deepCopy();
    }

    public int getType() {
        return manifest.getType();
    }

    public void setLinkedManifestId(long linkedId) {
        linkedManifestId = linkedId;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Sums discount × count × price over all lines, before the manifest discount, then rounds
     * half-up to 2 decimals and caches the result; e.g. 3 × 1.99 × 0.95 = 5.6715 gives 5.67. The
     * cache is used only while it holds a value above 0.
     */
    public double getTotalAmount() {
        if (cachedTotal > 0) {
            return cachedTotal;
        }
        double total = 0;
        Collection<Manifest.ManifestTransaction> transactions = this.transactionMap.values();
        for (Manifest.ManifestTransaction transaction : transactions) {
            double count = transaction.getProductCount();
            double price = transaction.getProductPrice();
            total = total + transaction.getProductDiscount() * (count * price);
        }
        // new BigDecimal(double) keeps the exact binary value of the sum, so the rounding works on
        // that value, not on its decimal text.
        BigDecimal decimal = new BigDecimal(total);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        cachedTotal = decimal.doubleValue();
        return cachedTotal;
    }

    /**
     * For ARAP editors, the sum of the records' ARAP amounts; otherwise manifest discount × line
     * total − erase amount, e.g. 0.9 × 100 − 0.5 = 89.50. Both results are rounded half-up to 2
     * decimals.
     */
    public double getUnpaidAmount() {
        double amount;
        if (arapRecords != null) {
            amount = 0;
            for (ManifestARAP arap : arapRecords) {
                amount += arap.manifestARAPAmount;
            }
        } else {
            double allAmount = manifest.getDiscount() * getTotalAmount();
            amount = allAmount - eraseAmount;
        }
        BigDecimal decimal = new BigDecimal(amount);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }

    public int getTransactionCount() {
        return transactionMap.values().size();
    }

    /**
     * Includes the property, so the same product, unit and SKUs with a different property form
     * separate lines.
     */
    public String getTransactionKey(Manifest.ManifestTransaction transaction) {
        return buildTransactionKey(transaction, true);
    }

    public Object submitNew() {
        // Adds a new manifest with the fee list, using paymentMethod as the account.
        return submitManifest(session, manifest, eraseAmount, paymentMethod, 0, "", submitFeesSaver);
    }

    /**
     * Returns null without a payment method. In alternate mode the manifest is modified; otherwise
     * submitThirdPartySaver adds it, first completing orders whose status is 2.
     */
    @Nullable
    @WorkerThread
    public Object submitWithPayment() {
        if (TextUtils.isEmpty(paymentMethod)) {
            return null;
        } else if (alternateMode) {
            return submitManifest(session, manifest, eraseAmount, paymentMethod, 0, "", submitPaidSaver);
        }
        return submitManifest(session, manifest, eraseAmount, paymentMethod, 0, "", submitThirdPartySaver);
    }

    @Nullable
    @WorkerThread
    public Object submitWithExtraRemark() {
        // Passes an empty account; submitWithOperatorSaver replaces it with the stash account from
        // the service and passes linkedManifestId on.
        return submitManifest(session, manifest, eraseAmount, "", linkedManifestId, extraRemark, submitWithOperatorSaver);
    }

    @Nullable
    @WorkerThread
    public Object submitLinked() {
        // Needs a linked manifest id; updateSaver supplies the pre-insert account itself.
        if (linkedManifestId == -1) return null;
        return submitManifest(session, manifest, eraseAmount, "", linkedManifestId, extraRemark, updateSaver);
    }

    public Object submitToWarehouse() {
        // createSaver sends the manifest through recordPayError.
        return submitManifest(session, manifest, eraseAmount, "", linkedManifestId, extraRemark, createSaver);
    }

    public boolean saveInitialCounting() {
        // Action 0 of saveCountingTransactions.
        return saveCountingTransactions(0);
    }

    public void removeTransactions(List<Manifest.ManifestTransaction> transactions) {
        for (Manifest.ManifestTransaction transaction : transactions) {
            // Each line is removed by its full key, so a variant with a different property stays.
            removeTransactionByItem(transaction);
        }
    }

    public void setExtraRemark(String extra) {
        extraRemark = extra;
    }

    public boolean isAlternateMode() {
        return alternateMode;
    }

    /**
     * Removes entries whose key contains the given text: counting lines for inventory manifests,
     * sale lines otherwise. Counting entries are removed directly, leaving the caches and erase
     * amount alone, while sale lines go through removeTransaction.
     */
    public void removeEntriesContaining(String key) {
        if (manifest.getType() == Manifest.TYPE_INVENTORY) {
            List<String> keys = new ArrayList<>(countingTransactionMap.keySet());
            for (String transactionKey : keys) {
                if (!transactionKey.contains(key))
                    continue;
                countingTransactionMap.remove(transactionKey);
            }
            return;
        }
        List<String> keys = new ArrayList<>(transactionMap.keySet());
        for (String transactionKey : keys) {
            if (!transactionKey.contains(key))
                continue;
            removeTransaction(transactionKey);
        }
    }

    public void updateTransactions(List<Manifest.ManifestTransaction> transactions) {
        for (Manifest.ManifestTransaction transaction : transactions) {
            // Goes through addTransaction, so lines with a count of 0 or less are removed rather
            // than stored.
            addTransaction(transaction);
        }
    }
    /**
     * Moves the lines from the source to the target warehouse under the manifest's id, date and
     * remark. Returns false when there are no lines, no service manager or a non-zero result.
     */
    public boolean saveTransfer() {
        List<Manifest.ManifestTransaction> transactions = getTransactions();
        if (transactions.isEmpty())
            return false;
        Manifest.ManifestTransaction[] transactionArray = new Manifest.ManifestTransaction[transactions.size()];
        transactions.toArray(transactionArray);
        long date = manifest.getDateInSecond();
        String uuid = manifest.getId();
        long sourceWarehouseId = manifest.sourceWarehouseID;
        long targetWarehouseId = manifest.targetWarehouseID;
        String remark = manifest.getManifestRemark();
        try {
            session.beginWrite();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null)
                return false;
            ManifestService manifestService = serviceManager.getManifestService();
            int retCode = manifestService.transferInventory(date, uuid, sourceWarehouseId, targetWarehouseId,
                    transactionArray, remark);
            if (retCode != 0) {
                return false;
            }
            return true;
        } finally {
            session.endWrite();
        }
    }

    /**
     * Order matters: fillSkuValues adds lines through putTransaction, which clears the erase
     * amount, so the source's erase amount is copied last. The plate number moves into the editor
     * field and is blanked on the manifest, and the contact is rebuilt from the source's seller or
     * buyer according to its type.
     */
    private void copyManifestFields(Manifest sourceManifest) {
        manifest.setDateInSecond(sourceManifest.getDateInSecond());
        manifest.setId(sourceManifest.getId());
        manifest.setDiscount(sourceManifest.getDiscount());
        manifest.setManifestRemark(sourceManifest.getManifestRemark());
        manifest.status = sourceManifest.status;
        manifest.thirdPartType = sourceManifest.thirdPartType;
        manifest.thirdPartOrderId = sourceManifest.thirdPartOrderId;
        manifest.sourceWarehouseID = sourceManifest.sourceWarehouseID;
        plateNumber = sourceManifest.getPlateNumber();
        manifest.setPlateNumber("");
        Contacts contacts = new Contacts();
        if (sourceManifest.getType() == Manifest.TYPE_PURCHASES) {
            contacts.setName(sourceManifest.getSellerName());
            contacts.setUuid(sourceManifest.getSellerUUID());
        } else {
            contacts.setName(sourceManifest.getBuyerName());
            contacts.setUuid(sourceManifest.getBuyerUUID());
        }
        setContacts(contacts);
        fillSkuValues(sourceManifest);
        eraseAmount = sourceManifest.getEraseAmount();
    }

    private String generateManifestId(int type) {
        // Stays an empty string when the service manager is missing.
        String uuid = "";
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager != null) {
                ManifestService manifestService = serviceManager.getManifestService();
                uuid = manifestService.generateManifestId(type);
            }
        } finally {
            session.endRead();
        }
        return uuid;
    }

    /** 新单号 (takeout orders set it on their manifest before editing) */
    public String createManifestId() {
        // Gets a fresh id but, unlike getManifestId, does not store it on the manifest.
        return generateManifestId(manifest.getType());
    }

    /** 收银版钱箱账户 */
    public String getCashBoxAccountUUID() {
        return readAccountId(4);
    }

    /** 下单设备 (多设备收银: 打印时按设备分单); kept with this editor only, the manifest has no such field */
    private String deviceId = "";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** 单号 */
    public void setManifestId(String manifestId) {
        manifest.setId(manifestId);
    }

    /** 付款账户 (结算账户的uuid, 如手机下单所带) */
    public void setPayAccountUuid(String accountUUID) {
        // Sets paymentMethod directly, without the paid flag and label that setPayMethod derives.
        paymentMethod = accountUUID;
    }

    /** 当前付款方式 (结算账户) */
    public String getPayMethod() {
        return paymentMethod;
    }

    /** 单据状态 */
    public void setStatus(int status) {
        // A status of 2 makes submitThirdPartySaver complete the remote order before saving.
        manifest.status = status;
    }

    /** 餐盒费账户 */
    public String getBoxFeeAccountUUID() {
        return readAccountId(0);
    }

    /** 配送费账户 */
    public String getSendFeeAccountUUID() {
        return readAccountId(1);
    }

    /** 美团外卖在线支付: the Meituan wallet */
    public String getIncomePayMethod() {
        return readAccountId(2);
    }

    /** 饿了么在线支付: the Eleme wallet */
    public String getDisbursePayMethod() {
        return readAccountId(3);
    }

    /**
     * Maps which to one account id: 0 box fee, 1 shipping fee, 4 cash box, 2 one wallet-account
     * getter, and any other value, 3 included, the other. Returns an empty string without a
     * service manager.
     */
    private String readAccountId(int which) {
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) {
                return "";
            }
            ManifestService service = serviceManager.getManifestService();
            switch (which) {
                case 0:
                    return service.getBoxFeeAccountId();
                case 1:
                    return service.getShippingFeeAccountId();
                case 2:
                    return service.getMeituanWalletAccountId();
                case 4:
                    return service.getCashBoxAccountId();
                default:
                    return service.getEleWalletAccountId();
            }
        } finally {
            session.endRead();
        }
    }

    private void resetSkuKeys() {
        // Dropping the SKU set also resets the total and the erase amount through
        // resetCachedTotal.
        skuKeys = null;
        resetCachedTotal();
    }

    /**
     * Keys each SKU inventory by buildKey with the detail's product and unit, so inventories with
     * the same SKU set overwrite each other; returns an empty map when there are no inventories.
     */
    private HashMap<String, SKUInventory> mapInventoriesByKey(InventoryDetail inventoryDetail) {
        HashMap<String, SKUInventory> map = new HashMap<>();
        SKUInventory[] inventories = inventoryDetail.getSkuInventories();
        if (inventories == null || inventories.length == 0) {
            return map;
        }
        String productUUID = inventoryDetail.getProductUUID();
        String unitUUID = inventoryDetail.getProductUnitUUID();
        for (SKUInventory inventory : inventories) {
            String key = buildKey(productUUID, unitUUID, inventory.skuUUIDs);
            map.put(key, inventory);
        }
        return map;
    }

    private void resetCachedTotal() {
        cachedTotal = -1;
        // Every total reset also zeroes the erase amount, so an erase computed for old lines never
        // carries over.
        clearEraseAmount();
    }

    private void removeTransaction(String key) {
        // Even removing an absent key resets the SKU set, total and erase amount.
        transactionMap.remove(key);
        resetSkuKeys();
    }

    /**
     * Lists every SKU combination the product's SKU definition allows as a buildKey string, using
     * the same scheme as buildCountingTransactions. Empty when the service manager is missing or
     * the SKU has no values.
     */
    private HashSet<String> collectSkuKeys(Product product) {
        HashSet<String> keygen = new HashSet<>();
        Map<String, List<SKUValue>> skuValueMap = null;
        List<String[]> destValues = new ArrayList<>();
        try {
            session.beginRead();
            ServiceManager serviceManager = session.getServiceManager();
            if (serviceManager == null) return keygen;
            SKUValue[] skuValues = serviceManager.getSkuService().getSkuDetail(product.skuUUID).getSkuValues();
            if (skuValues != null) {
                skuValueMap = new HashMap<>();
                for (SKUValue skuValue : skuValues) {
                    if (!skuValueMap.containsKey(skuValue.getSkuType())) {
                        List<SKUValue> list = new ArrayList<>();
                        list.add(skuValue);
                        skuValueMap.put(skuValue.getSkuType(), list);
                    } else {
                        skuValueMap.get(skuValue.getSkuType()).add(skuValue);
                    }
                }
            }
        } finally {
            session.endRead();
        }
        if (skuValueMap != null) {
            List<String> keys = new ArrayList<>();
            keys.addAll(skuValueMap.keySet());
            int rowCount = 1;
            for (String key : keys) {
                List<SKUValue> list = skuValueMap.get(key);
                rowCount *= list.size();
            }
            int count = keys.size();
            int divisor = 1;
            for (int i = 0; i < count; i++) {
                List<SKUValue> list = skuValueMap.get(keys.get(i));
                int listSize = list.size();
                for (int j = 0; j < rowCount; j++) {
                    String[] values;
                    if (i == 0) {
                        values = new String[count];
                        destValues.add(values);
                    } else {
                        values = destValues.get(j);
                    }
                    SKUValue skuValue = list.get((i * count + j) / divisor % listSize);
                    values[count - i - 1] = skuValue.getSkuValueUUID();
                }
                divisor *= listSize;
            }
        }
        for (String[] values : destValues) {
            String key = buildKey(product.uuid, product.unitUUID, values);
            keygen.add(key);
        }
        return keygen;
    }

    /**
     * For SyncUserAgent sessions, stamps the line with the member's user ID, or the user info's ID
     * when there is no member; Integer.parseInt needs a numeric ID. Other sessions leave the
     * line's operator as it is.
     */
    private void putTransaction(String transactionKey, Manifest.ManifestTransaction transaction) {
        if (session instanceof SyncUserAgent) {
            BookMember member = ((SyncUserAgent) session).getSelfMember();
            if (member != null) {
                transaction.setOperatorID(Integer.parseInt(member.getUserId()));
            } else {
                transaction.setOperatorID(Integer.parseInt(((SyncUserAgent) session).getUserInfo().getUserId()));
            }
        }
        transactionMap.put(transactionKey, transaction);
        resetSkuKeys();
    }
    /**
     * Strategy for the final service call in submitManifest. 0 means success, -15 is turned into a
     * message and any other value means failure.
     */
    interface ManifestSubmitter {
        int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[] transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId);
    }

    protected ManifestSubmitter createSaver = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[] transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            // This saver passes neither accountUUID nor linkedManifestId on.
            return manifestService.recordPayError(transactionArray, manifest.type,
                    manifest.dateInSecond, manifest.id, discount, manifest.manifestRemark,
                    eraseAmount, partnerUUID);
        }
    };

    protected ManifestSubmitter updateSaver = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[] transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            // Ignores the given account in favour of the pre-insert account, then passes the whole
            // manifest and the linked id.
            accountUUID = manifestService.getPreInsertManifestAccountId();
            return manifestService.preInsertManifestWithTimestamp(manifest, transactionArray, discount, eraseAmount, partnerUUID, accountUUID, linkedManifestId);
        }
    };

    protected ManifestSubmitter submitWithOperatorSaver = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[] transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            // Replaces the account with the stash account and passes the manifest's fields one by
            // one, together with the linked id.
            accountUUID = manifestService.getStashManifestAccountId();
            return manifestService.savePreInsertManifest(transactionArray, manifest.type,
                    manifest.dateInSecond, manifest.id, discount, manifest.manifestRemark,
                    eraseAmount, partnerUUID, accountUUID, linkedManifestId);
        }
    };

    /**
     * A missing token or any error text from the remote request returns -1 and saves nothing. A
     * null fee list is replaced by an empty one, and the session cast requires a SyncUserAgent.
     */
    protected ManifestSubmitter submitThirdPartySaver = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[]
                transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            // 第三方订单需先在第三方平台完成订单
            if (manifest.status == 2) {
                String token = ((SyncUserAgent) session).getUserInfo().getToken();
                if (TextUtils.isEmpty(token)) {
                    return -1;
                }
                String error = new SmallShopRequest().completeOrder(token, manifest.thirdPartOrderId);
                if (StringUtils.isNotEmpty(error)) {
                    return -1;
                }
            }
            if (fees == null) {
                fees = new ArrayList<>();
            }
            return manifestService.addManifest(manifest, transactionArray, discount,
                    eraseAmount, partnerUUID, accountUUID, fees.toArray(new Fee[fees.size()]));
        }
    };

    /**
     * Modifies the existing manifest instead of adding one; fees are not sent.
     */
    protected ManifestSubmitter submitPaidSaver = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[] transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            return manifestService.modifyManifest(manifest, transactionArray, discount, eraseAmount, partnerUUID, accountUUID);
        }
    };

    /**
     * Adds the manifest with its fees like submitThirdPartySaver, without the status-2 step.
     */
    protected ManifestSubmitter submitFeesSaver = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService manifestService, ManifestInfo manifest, Manifest.ManifestTransaction[] transactionArray, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            return manifestService.addManifest(manifest, transactionArray, discount,
                    eraseAmount, partnerUUID, accountUUID, fees.toArray(new Fee[fees.size()]));
        }
    };
}
