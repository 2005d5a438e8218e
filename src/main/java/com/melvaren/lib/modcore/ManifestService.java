package com.melvaren.lib.modcore;

import android.support.annotation.NonNull;

import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Fee;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.lib.modcore.model.PartReturnProduct;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * Java front for the native manifest store. Every call passes the database path fixed at
 * construction, so one instance always works against one database file.
 */
public class ManifestService {

    private ServiceManager serviceManager;
    private String databasePath;

    public ManifestService(@NonNull ServiceManager serviceManager) {

        // The path is checked before any field is set. A null or empty path makes construction
        // throw RuntimeException, so no instance exists with an unusable path.
        String path = serviceManager.getDatabasePath();
        if (path == null || path.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        // The path is read from the manager a second time rather than reused from the checked
        // local. The manager must return the same value on both calls for the check to cover the
        // stored path.
        this.databasePath = serviceManager.getDatabasePath();
        this.serviceManager = serviceManager;
    }

    /**
     * Native entry points bound by JNI through name and signature. Changing a name, parameter type
     * or parameter order here without the same change on the native side raises
     * UnsatisfiedLinkError on the first call. Changing the order of same-typed parameters is not
     * caught at link time, and values then reach the wrong fields.
     */
    private native int insertManifest(String databasePath, ManifestInfo manifestInfo,
                                      Manifest.ManifestTransaction[] manifestTransactions, double discount, double payment,
                                      String settlementAccountId, String customerId, Fee[] fees2Out);

    private native int deleteManifest(String databasePath, int version, String manifestId);

    /**
     * Offset and limit are passed through unchanged. This class does no paging checks, so negative
     * or oversized values reach native as given.
     */
    private native Manifest[] queryAllManifestList(String databasePath, int offset, int limit, ManifestCondition condition);

    private native int updateManifest(String databasePath, ManifestInfo manifestInfo, Manifest.ManifestTransaction[] transactions,
                                      double discount, double payment, String settlementAccountId, String customerId, Fee[] fees2Out);

    private native Manifest queryManifest(String databasePath, String manifestId);

    private native int manifestARAP(String databasePath, String manifestId, String customerId, int type, ManifestARAP[] manifestARAPS);

    private native String createManifestID(String databasePath, int manifestType);

    private native CountManifest queryCountManifest(String databasePath, String manifestId);

    private native Manifest[] queryManifestOfAccountReceivable(String databasePath, String accountId);

    private native Manifest[] queryManifestOfAccountPayable(String databasePath, String accountId);

    private native int returnManifest(String databasePath, int manifestType, String oldManifestId, String returnedManifestId);

    private native int partReturnManifest(String databasePath, int manifestType, String manifestId, String comment,
                                          long operatorIterm, double payment, PartReturnProduct[] returnedProducts, int pay_status, String pay_account_uuid);

    private native int updateIncomeExpenses(String databasePath, String manifestId, int incomeExpenses, double amount,
                                            long dateTime, String customerId, String comment, int payType, String operatorUUID);

    private native int insertIncomeExpenses(String databasePath, int incomeExpenses, double amount,
                                            long dateTime, String customerId, String comment, int payType, String operatorUUID);

    private native int updateManifestStatus(String databasePath, String manifestId, int status, String comment, String operatorUUID);

    private native String getDefaultSupplierUUID(String databasePath);

    private native String getDefaultCustomUUID(String databasePath);

    private native String getDefaultCashRMBAccountUUID(String databasePath);

    private native String getCreditBuyingAccountUUID(String databasePath);

    private native String getCreditSaleAccountUUID(String databasePath);

    private native String getCardAccountUUID(String databasePath);

    private native String getWeiXinPayAccountUUID(String databasePath);

    private native String getCashBoxAccountUUID(String databasePath);

    private native String getEleWalletAccountUUID(String databasePath);

    private native String getMeituanWalletAccountUUID(String databasePath);

    private native String getShippingFeeAccountUUID(String databasePath);

    private native String getBoxFeeAccountUUID(String databasePath);

    private native StoredValueCardBalance[] queryAllCardBalance(String databasePath);

    private native CardManifest[] queryCardManifest(String databasePath, String cardId);

    private native CardManifest[] queryAllCardManifest(String databasePath);

    private native double queryStoredValueCardBalance(String databasePath, String cardId);

    private native int rechargeStoredValueCard(String databasePath, String cardId, String customerId, double amount, int operatorId, int timestamp);

    private native int refundStoredValueCard(String databasePath, String cardId, String customerId, double amount, int operatorId, int timestamp);

    private native boolean isManifestAlreadyARAP(String databasePath, String manifestId, int version);

    private native boolean isManifestPayByOnline(String databasePath, String manifestId, int version);

    private native String getWeiXinPayViaCMBCAccountUUID(String databasePath);

    private native String getAlipayViaCMBCAccountUUID(String databasePath);

    private native String getXinDaLuViaWeixinAccountUUID(String databasePath);

    private native String getXinDaLuViaAlipayAccountUUID(String databasePath);

    private native String getXinDaLuViaUnionpayAccountUUID(String databasePath);

    private native String getStashManifestAccountUUID(String databasePath);

    private native String createReturnManifestID(String databasePath);

    /**
     * The time bounds are boxed Doubles, so callers can pass null. The list is the output, and the
     * int return is the status code.
     */
    private native int queryManifestPayByAccount(String databasePath, int direction, int type,
                                                 String uuid, Double start_timestamp, Double end_timestamp,
                                                 List<AccountTransaction> list);

    /**
     * Unlike insertManifest, this takes a sort-time value in place of a fee array.
     */
    private native int preInsertOrUpdateManifest2(String databasePath, ManifestInfo manifestInfo,
                                                  Manifest.ManifestTransaction[] manifestTransactions, double discount, double payment,
                                                  String settlementAccountId, String customerId, long timeModeForSort);

    private native Manifest queryPreInsertManifest(String databasePath, String manifestId);

    private native Manifest[] queryPreInsertManifestList(String databasePath, int offset, int limit, ManifestCondition condition);

    private native Manifest[] queryStashManifestList(String databasePath, int offset, int limit, ManifestCondition condition);

    private native int deletePreInsertManifest(String databasePath, String manifestId);

    private native String getPreInsertManifestAccountUUID(String databasePath);

    private native int assemblingManifest(String databasePath, String manifestId, long operateTime, Manifest.ManifestTransaction[] manifestTransactions,
                                          long operatorId, String comment);

    private native int dismountingManifest(String databasePath, String manifestId, long operateTime, Manifest.ManifestTransaction[] manifestTransactions,
                                           long operatorId, String comment);

    private native int savePayErrorManifest(String databasePath, Manifest.ManifestTransaction[] manifestTransactions,
                                            int type, long time, String comment, double discount, String payeeIdentifier, double amount, String manifestId);

    private native int preInsertOrUpdateManifest(String databasePath,
                                                 Manifest.ManifestTransaction[] manifestTransactions,
                                                 int manifestType, long time, String comment, double discount,
                                                 String payeeId, double payment, String operatorId, String manifestId,
                                                 long mode_for_sort);

    private native int transferManifest(String databasePath, long operateTime,
                                        String payeeIdentifier, long destStoreId, long operatorId,
                                        Manifest.ManifestTransaction[] manifestTransactions,
                                        String manifestId);

    private native int returnThirdPartManifest(String databasePath, int manifestType,
                                               String originManifestId);

    private native int countingManifest(String databasePath, String manifestId, long operateTime, long operatorId,
                                        CountingTransaction[] countingTransactions, String comment, int type);

    private native int countingProductWaste(String databasePath, String manifestId, long operateTime, long operatorId,
                                            CountingTransaction[] countingTransactions, String comment, int type);

    /**
     * The report lists are output parameters passed straight to native.
     */
    private native int calculateCounterPartyAR(String databasePath, CounterPartyARAPReport counterPartyARAPReport, List<CounterPartyARAP> list);

    private native int calculateCounterPartyAP(String databasePath, CounterPartyARAPReport counterPartyARAPReport, List<CounterPartyARAP> list);

    private native int calculateCounterPartyARAP(String databasePath, CounterPartyARAPReport counterPartyARAPReport, List<CounterPartyARAP> receivableList,
                                                 List<CounterPartyARAP> payableList);

    private native int calculateStashManifestCount(String databasePath, boolean payAfterReturned);

    private native int checkAndBalanceManifest(String databasePath);

    /**
     * 保存收入或支出。
     *
     * @param incomeExpenses 收入或支出标志
     * @param amount         收入或支出金额
     * @param time           收入或支出时间
     * @param comment        备注
     * @param accountId      账户ID
     * @param payMethod      是否已支付
     * @param operatorId     操作者ID
     * @return 操作结果
     */
    public int addIncomeExpenses(int incomeExpenses, double amount, long time, String comment,
                                 String accountId, int payMethod, String operatorId) {

        return insertIncomeExpenses(databasePath, incomeExpenses, amount, time, comment,
                accountId, payMethod, operatorId);
    }

    /**
     * 获取某一账户的流水记录。
     *
     * @param transactionDirection 交易方向。
     * @param accountId            账户ID。
     * @param startTime            起始时间。
     * @param endTime              终止时间。
     * @param transactions         返回交易记录。
     * @return 操作状态。
     */
    public int queryManifestPayRecords(int transactionDirection, int payMethod, String accountId,
                                       Double startTime, Double endTime,
                                       @NonNull List<AccountTransaction> transactions) {

        // Clearing first means the list holds only this query's records afterwards, even when a
        // caller reuses one list across queries.
        transactions.clear();

        return queryManifestPayByAccount(databasePath, transactionDirection, payMethod,
                accountId, startTime, endTime, transactions);
    }

    /**
     * 退货操作。
     *
     * @param manifestType 单据类型。
     * @param manifestId   退货单据ID。
     * @return 操作结果。
     */
    public int returnManifestWithNewId(int manifestType, String manifestId) {

        // A fresh return id is generated on every call. It must exist before the return is
        // recorded, because returnManifest takes it as an argument. Callers who need the id
        // afterwards can call generateReturnManifestId and then returnManifestWithId.
        String returnedManifestId = createReturnManifestID(databasePath);

        return returnManifest(databasePath, manifestType, manifestId, returnedManifestId);
    }

    /**
     * 退货操作。
     *
     * @param manifestType       单据类型。
     * @param manifestId         退货单据ID。
     * @param returnedManifestId 新生成的退货单据ID。
     * @return 操作结果。
     */
    public int returnManifestWithId(int manifestType, String manifestId, String returnedManifestId) {

        // The caller's id is used as given. Nothing here checks that it came from
        // generateReturnManifestId.
        return returnManifest(databasePath, manifestType, manifestId, returnedManifestId);
    }

    /**
     * 部分退货。
     *
     * @param manifestType     单据类型。
     * @param manifestId       原单据ID。
     * @param returnManifestId 退货单据ID。
     * @param time             退货时间。
     * @param operatorId       操作者ID。
     * @param remark           备注。
     * @param partReturnExpend 退货金额。
     * @param returnedProducts 退货商品列表。
     * @return 操作结果。
     */
    public int returnPartialManifest(int manifestType, String manifestId, String returnManifestId, long time,
                                     double partReturnExpend, PartReturnProduct[] returnedProducts,
                                     int operatorId, String remark) {

        // The time goes as a long into the native operatorIterm parameter. The result code
        // comes straight from native.
        return partReturnManifest(databasePath, manifestType, manifestId, returnManifestId, time,
                partReturnExpend, returnedProducts, operatorId, remark);
    }

    /**
     * 商品转移
     *
     * @param time                 转移时间。
     * @param manifestId           单据ID。
     * @param sourceWarehouseId    源仓库ID。
     * @param targetWarehouseId    目标仓库ID。
     * @param manifestTransactions 交易明细。
     * @param comment              备注。
     * @return 操作结果。
     */
    public int transferManifestItems(long time, String manifestId, long sourceWarehouseId,
                                     long targetWarehouseId, Manifest.ManifestTransaction[] manifestTransactions,
                                     String comment) {

        return transferManifest(databasePath, time, manifestId, sourceWarehouseId,
                targetWarehouseId, manifestTransactions, comment);
    }

    /**
     * 获取往来客户应收报表。
     *
     * @param counterPartyARAPReport 往来客户应收报表过滤选项。
     * @param counterPartyARAPS      返回结果。
     * @return 操作结果。
     */
    public int counterPartyARReport(@NonNull CounterPartyARAPReport counterPartyARAPReport,
                                    @NonNull List<CounterPartyARAP> counterPartyARAPS) {

        // This method does not clear the output list before the native call, so anything the
        // caller left in it is still there when native runs.
        return calculateCounterPartyAR(databasePath, counterPartyARAPReport, counterPartyARAPS);
    }

    /**
     * 获取往来客户应付应收报表。
     *
     * @param counterPartyARAPReport 往来客户应收报表过滤选项。
     * @param receivableList         返回结果应收客户列表。
     * @param payableList            返回结果应付客户列表。
     * @return 操作结果。
     */
    public int counterPartyARAPReport(@NonNull CounterPartyARAPReport counterPartyARAPReport,
                                      @NonNull List<CounterPartyARAP> receivableList,
                                      @NonNull List<CounterPartyARAP> payableList) {

        // Neither output list is cleared here. A caller reusing lists must empty them first.
        return calculateCounterPartyARAP(databasePath, counterPartyARAPReport, receivableList,
                payableList);
    }

    /**
     * 添加新单据，不含其他费用。
     *
     * @param manifestInfo         单据信息。
     * @param manifestTransactions 交易明细。
     * @param discount             整单优惠。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          往来客户ID，包括客户与供应商。
     * @param accountUUID          结算账户ID。
     * @return 操作结果。
     */
    public int preInsertManifest(ManifestInfo manifestInfo, Manifest.ManifestTransaction[] manifestTransactions,
                                 double discount, double eraseAmount, String partnerUUID, String accountUUID) {
        // Delegates to addManifest with null fees, which becomes an empty array. No pre-insert
        // native method is called on this path.
        return addManifest(manifestInfo, manifestTransactions, discount, eraseAmount, partnerUUID, accountUUID, null);
    }

    /**
     * 预开单。
     *
     * @param manifestInfo         单据信息。
     * @param manifestTransactions 交易明细。
     * @param discount             整单优惠。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          往来客户ID，包括客户与供应商。
     * @param accountUUID          结算账户ID。
     * @return 操作结果。
     */
    public int preInsertManifestWithTimestamp(ManifestInfo manifestInfo, Manifest.ManifestTransaction[]
            manifestTransactions, double discount, double eraseAmount, String partnerUUID,
                                              String accountUUID, long linkedManifestId) {

        // linkedManifestId is forwarded as the native timeModeForSort value. No fee array is sent
        // on this path.
        return preInsertOrUpdateManifest2(databasePath, manifestInfo, manifestTransactions,
                discount, eraseAmount, partnerUUID, accountUUID, linkedManifestId);
    }

    /**
     * 添加新单据。
     *
     * @param manifestInfo         单据信息。
     * @param manifestTransactions 交易明细。
     * @param discount             整单优惠。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          往来客户ID，包括客户与供应商。
     * @param accountUUID          结算账户ID。
     * @param fees2Out             其他费用扩展字段。
     * @return 操作结果。
     */
    public int addManifest(ManifestInfo manifestInfo, Manifest.ManifestTransaction[] manifestTransactions,
                           double discount, double eraseAmount, String partnerUUID, String accountUUID,
                           Fee[] fees2Out) {
        // Null fees become an empty array, so the native call always receives a non-null array. An
        // array supplied by the caller is passed as is.
        if (null == fees2Out) {
            fees2Out = new Fee[0];
        }
        return insertManifest(databasePath, manifestInfo, manifestTransactions, discount, eraseAmount,
                partnerUUID, accountUUID, fees2Out);
    }

    /**
     * 删除一条预开单记录。
     *
     * @param manifestId 单据ID。
     * @return 操作结果。
     */
    public int deletePreInsert(String manifestId) {

        return deletePreInsertManifest(databasePath, manifestId);
    }

    /**
     * 更新收入/支出记录。
     *
     * @param manifestId     收入或支出ID
     * @param incomeExpenses 收入或支出标志
     * @param amount         收入或支出金额
     * @param time           收入或支出时间
     * @param comment        备注
     * @param settlementId   账户ID
     * @param payStatus      是否已支付
     * @param userId         操作者ID
     * @return 操作结果。
     */
    public int updateIncomeExpenseRecord(String manifestId, int incomeExpenses, double amount, long time, String comment,
                                         String settlementId, int payStatus, String userId) {

        return updateIncomeExpenses(databasePath, manifestId, incomeExpenses, amount, time, comment,
                settlementId, payStatus, userId);
    }

    /**
     * 标记某一交易处于某一状态下。
     *
     * @param manifestId 交易记录Id。
     * @param status     状态。
     * @param comment    备注。
     * @param operatorId 操作者Id。
     * @return 操作结果。
     */
    public int changeManifestStatus(String manifestId, int status, String comment, String operatorId) {

        return updateManifestStatus(databasePath, manifestId, status, comment, operatorId);
    }

    /**
     * 盘点单。
     *
     * @param manifestId           单据ID。
     * @param operateTime          操作时间。
     * @param warehouseId          仓库ID。
     * @param countingTransactions 盘点明细。
     * @param comment              备注。
     * @param operatorId           操作者ID。
     * @return 操作结果。
     */
    public int countManifest(String manifestId, long operateTime, long warehouseId,
                             CountingTransaction[] countingTransactions, String comment, int operatorId) {

        return countingManifest(databasePath, manifestId, operateTime, warehouseId,
                countingTransactions, comment, operatorId);
    }

    /**
     * 商品组合拆分。
     *
     * @param manifestId           单据ID。
     * @param time                 操作时间。
     * @param manifestTransactions 交易明细。
     * @param warehouseId          仓库ID。
     * @param comment              备注。
     * @return 操作结果。
     */
    public int assembleManifest(String manifestId, long time, Manifest.ManifestTransaction[] manifestTransactions,
                                long warehouseId, String comment) {

        return assemblingManifest(databasePath, manifestId, time, manifestTransactions, warehouseId, comment);
    }

    /**
     * 充值。
     *
     * @param cardId     会员卡ID。
     * @param customerId 充值客户ID。
     * @param amount     充值金额。
     * @return 操作结果。
     */
    public int rechargeStoredValue(String cardId, String customerId, double amount) {

        // Throws NumberFormatException before anything is written if the current user id is null
        // or is not a decimal int string.
        int operatorId = Integer.parseInt(serviceManager.getUserId());
        // Seconds since the epoch, for example 1,700,000,000,123 ms becomes 1,700,000,000. The int
        // cast keeps the value exact only while the seconds stay at or below 2,147,483,647.
        int time = (int) (System.currentTimeMillis() / 1000L);

        return rechargeStoredValueCard(databasePath, cardId, customerId, amount, operatorId, time);
    }

    /**
     * 添加单据支付。
     *
     * @param manifestId       单据。
     * @param operatorId       操作者。
     * @param manifestArapsOut 支付。
     * @param type             类型。
     * @return 操作结果。
     */
    public int addManifestARAP(String manifestId, String operatorId, String type,
                               ManifestARAP[] manifestArapsOut) {

        // type arrives as a String and is parsed here. A null or non-numeric type throws
        // NumberFormatException before the native call.
        return manifestARAP(databasePath, manifestId, operatorId, Integer.parseInt(type),
                manifestArapsOut);
    }

    /**
     * 获取挂单单据数量。
     *
     * @param paid 是否已支付。
     * @return 挂单单据数量。
     */
    public int calculateStashCount(boolean paid) {

        return calculateStashManifestCount(databasePath, paid);
    }

    /**
     * 记录支付错误。
     *
     * @param manifestTransactions 交易明细。
     * @param type                 类型。
     * @param operateTime          操作时间。
     * @param manifestId           单据ID。
     * @param discount             优惠。
     * @param remark               备注。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          往来单位UUID。
     * @return 操作结果。
     */
    public int recordPayError(Manifest.ManifestTransaction[] manifestTransactions, int type,
                              long operateTime, String manifestId, double discount, String remark,
                              double eraseAmount, String partnerUUID) {

        return savePayErrorManifest(databasePath, manifestTransactions, type, operateTime,
                manifestId, discount, remark, eraseAmount, partnerUUID);
    }

    /**
     * 预开单。
     *
     * @param manifestTransactions 交易明细。
     * @param manifestType         单据类型。
     * @param operateTime          操作时间。
     * @param manifestId           单据ID。
     * @param discount             优惠。
     * @param remark               备注。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          往来单位UUID。
     * @param accountUUID          结算账户ID。
     * @param linkedManifestId     关联单据ID。
     * @return 操作结果。
     */
    public int savePreInsertManifest(Manifest.ManifestTransaction[] manifestTransactions,
                                     int manifestType, long operateTime, String manifestId, double discount,
                                     String remark, double eraseAmount, String partnerUUID, String accountUUID,
                                     long linkedManifestId) {

        return preInsertOrUpdateManifest(databasePath, manifestTransactions, manifestType, operateTime, manifestId,
                discount, remark, eraseAmount, partnerUUID, accountUUID, linkedManifestId);
    }

    /**
     * 获取退货单据ID。
     *
     * @return 退货单据ID。
     */
    public String generateReturnManifestId() {

        // Each call asks native for an id. This class keeps no record of ids already handed out.
        return createReturnManifestID(databasePath);
    }

    /**
     * 获取单据ID。
     *
     * @param manifestType 单据类型。
     * @return 单据ID。
     */
    public String generateManifestId(int manifestType) {

        return createManifestID(databasePath, manifestType);
    }

    /**
     * 是否未支付。
     *
     * @param manifestId   单据ID。
     * @param manifestType 单据类型。
     * @return true 为既未结算也未线上支付。
     */
    public boolean isManifestUnpaid(String manifestId, int manifestType) {

        // Short-circuit: when isAlreadyARAP is true, the online-payment check is not run and false
        // is returned at once. The result is true only when both checks are false.
        return (!isAlreadyARAP(manifestId, manifestType)) && !isPaidOnline(manifestId, manifestType);
    }

    /**
     * 获取挂单。
     *
     * @param offset    偏移。
     * @param count     数量。
     * @param condition 查询条件。
     * @return 挂单列表。
     */
    public Manifest[] queryStashManifests(int offset, int count, ManifestCondition condition) {

        // The condition is passed unchanged, null included. Only queryPreInsertManifests
        // substitutes a default.
        return queryStashManifestList(databasePath, offset, count, condition);
    }

    /**
     * 云平台单据入库。
     *
     * @return 操作结果。
     */
    public int checkAndBalance() {

        return checkAndBalanceManifest(databasePath);
    }

    /**
     * 退货第三方单据。
     *
     * @param manifestType   单据类型。
     * @param originManifest 原单据ID。
     * @return 操作结果。
     */
    public int returnThirdParty(int manifestType, String originManifest) {

        return returnThirdPartManifest(databasePath, manifestType, originManifest);
    }

    /**
     * 获取往来客户应付报表。
     *
     * @param counterPartyARAPReport 往来客户应收报表过滤选项。
     * @param payableList            返回结果应付客户列表。
     * @return 操作结果。
     */
    public int counterPartyAPReport(@NonNull CounterPartyARAPReport counterPartyARAPReport,
                                    @NonNull List<CounterPartyARAP> payableList) {

        return calculateCounterPartyAP(databasePath, counterPartyARAPReport, payableList);
    }

    /**
     * 修改单据。
     *
     * @param manifestInfo         单据信息。
     * @param manifestTransactions 交易明细。
     * @param discount             优惠。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          客户ID。
     * @param accountUUID          结算账户。
     * @return 操作结果。
     */
    public int modifyManifest(ManifestInfo manifestInfo, Manifest.ManifestTransaction[] manifestTransactions,
                              double discount, double eraseAmount, String partnerUUID, String accountUUID) {
        // Delegates to the fee overload with null fees, which that overload replaces with an empty
        // array.
        return modifyManifest(manifestInfo, manifestTransactions, discount, eraseAmount, partnerUUID, accountUUID, null);
    }

    /**
     * 修改单据。
     *
     * @param manifestInfo         单据信息。
     * @param manifestTransactions 交易明细。
     * @param discount             优惠。
     * @param eraseAmount          抹零金额。
     * @param partnerUUID          客户ID。
     * @param accountUUID          结算账户。
     * @param fees2Out             其他费用表容器，可传null。
     * @return 操作结果。
     */
    public int modifyManifest(ManifestInfo manifestInfo, Manifest.ManifestTransaction[] manifestTransactions,
                              double discount, double eraseAmount, String partnerUUID, String accountUUID,
                              Fee[] fees2Out) {
        // Null fees become an empty array, so updateManifest always receives a non-null array.
        if (null == fees2Out) {
            fees2Out = new Fee[0];
        }
        return updateManifest(databasePath, manifestInfo, manifestTransactions, discount, eraseAmount,
                partnerUUID, accountUUID, fees2Out);
    }

    /**
     * 云平台单据出库。
     *
     * @param manifestId    单据ID。
     * @param operateTime   操作时间。
     * @param trans         交易明细。
     * @param warehouseId   仓库ID。
     * @param comment       备注。
     * @return 操作结果。
     */
    public int dismountManifest(String manifestId, long operateTime,
                                Manifest.ManifestTransaction[] trans, long warehouseId,
                                String comment) {
        return dismountingManifest(databasePath, manifestId, operateTime, trans, warehouseId, comment);
    }

    /**
     * 报废。
     *
     * @param manifestId           单据ID。
     * @param operateTime          操作时间。
     * @param warehouseId          仓库ID。
     * @param countingTransactions 报废明细。
     * @param comment              备注。
     * @param operatorId           操作者ID。
     * @return 操作结果。
     */
    public int countWasteManifest(String manifestId, long operateTime, long warehouseId,
                                  CountingTransaction[] countingTransactions, String comment, int operatorId) {

        return countingProductWaste(databasePath, manifestId, operateTime, warehouseId,
                countingTransactions, comment, operatorId);
    }

    /**
     * 会员卡退款。
     *
     * @param cardId     会员卡ID。
     * @param customerId 客户ID。
     * @param amount     退款金额。
     * @return 操作结果。
     */
    public int refundStoredValue(String cardId, String customerId, double amount) {

        int operatorId = Integer.parseInt(serviceManager.getUserId());
        // Same conversion as in rechargeStoredValue. Dividing by the int 1000 gives the same
        // result as 1000L, because currentTimeMillis is already a long.
        int time = (int) (System.currentTimeMillis() / 1000);

        return refundStoredValueCard(databasePath, cardId, customerId, amount, operatorId, time);
    }

    /**
     * 查找某一特定单据。
     *
     * @param manifestId 单据ID。
     * @return 单据。
     * @see Manifest
     */
    public Manifest findManifest(String manifestId) {

        return queryManifest(databasePath, manifestId);
    }

    /**
     * 是否已支付。
     *
     * @param manifestId   单据ID。
     * @param manifestType 单据类型。
     * @return true 为已经支付。
     */
    public boolean isAlreadyARAP(String manifestId, int manifestType) {

        return isManifestAlreadyARAP(databasePath, manifestId, manifestType);
    }

    /**
     * 获取所有单据，包括收入记录与支出记录。
     *
     * @param offset    偏移。
     * @param count     数量。
     * @param condition 查询条件。
     * @return 单据列表。
     */
    public Manifest[] queryAllManifests(int offset, int count, ManifestCondition condition) {

        // The condition is passed unchanged, null included.
        return queryAllManifestList(databasePath, offset, count, condition);
    }

    /**
     * 删除一条单据。
     *
     * @param manifestType 单据类型。
     * @param manifestId   单据ID。
     * @return 操作结果。
     */
    public int removeManifest(int manifestType, String manifestId) {

        return deleteManifest(databasePath, manifestType, manifestId);
    }

    /**
     * 获取盘点单据。
     *
     * @param manifestId 单据ID。
     * @return 盘点单据。
     * @see CountManifest
     */
    public CountManifest queryCountManifestInfo(String manifestId) {

        return queryCountManifest(databasePath, manifestId);
    }

    /**
     * 获取默认供应商ID。
     *
     * @return 供应商ID。
     */
    public String getDefaultSupplierId() {

        // Each account and default-id getter calls native on every use. Nothing is cached in this
        // class, so the result reflects the database at call time.
        return getDefaultSupplierUUID(databasePath);
    }

    /**
     * 单据是否由微信支付或支付宝。
     *
     * @param manifestId   单据ID。
     * @param manifestType 单据类型。
     * @return true为已经线上支付。
     */
    public boolean isPaidOnline(String manifestId, int manifestType) {

        return isManifestPayByOnline(databasePath, manifestId, manifestType);
    }

    /**
     * 获取预开单。
     *
     * @param offset    偏移。
     * @param count     数量。
     * @param condition 查询条件。
     * @return 预开单列表。
     */
    public Manifest[] queryPreInsertManifests(int offset, int count, ManifestCondition condition) {

        // A null condition is replaced with a default ManifestCondition, so the native list query
        // always receives an object.
        if (condition == null) {
            condition = new ManifestCondition();
        }

        return queryPreInsertManifestList(databasePath, offset, count, condition);
    }

    /**
     * 获取预开单。
     *
     * @param manifestId 预开单ID。
     * @return 预开单。
     */
    public Manifest findPreInsertManifest(String manifestId) {

        return queryPreInsertManifest(databasePath, manifestId);
    }

    /**
     * 默认客户ID。
     *
     * @return 默认客户ID。
     */
    public String getDefaultCustomId() {

        return getDefaultCustomUUID(databasePath);
    }

    /**
     * 默认人民币现金账户。
     *
     * @return 现金账户ID。
     */
    public String getDefaultCashRMBAccountId() {

        return getDefaultCashRMBAccountUUID(databasePath);
    }

    /**
     * 该客户应收单据列表。
     *
     * @param customerId 客户ID。
     * @return 应收单据。
     */
    public Manifest[] queryReceivableManifests(String customerId) {

        return queryManifestOfAccountReceivable(databasePath, customerId);
    }

    /**
     * 默认赊购账户。
     *
     * @return 赊购账户。
     */
    public String getCreditBuyingAccountId() {

        return getCreditBuyingAccountUUID(databasePath);
    }

    /**
     * 该供应商应付单据列表。
     *
     * @param customerId 客户ID。
     * @return 应付单据。
     */
    public Manifest[] queryPayableManifests(String customerId) {

        return queryManifestOfAccountPayable(databasePath, customerId);
    }

    /**
     * 默认赊销账户。
     *
     * @return 赊销账户。
     */
    public String getCreditSaleAccountId() {

        return getCreditSaleAccountUUID(databasePath);
    }

    /**
     * 查询某一会员卡的收支记录。
     *
     * @param cardId 会员卡ID。
     * @return 会员卡收支数组。
     */
    public CardManifest[] queryCardManifests(String cardId) {

        return queryCardManifest(databasePath, cardId);
    }

    /**
     * 查询会员卡余额。
     *
     * @param cardId 会员卡ID。
     * @return 会员卡余额。
     */
    public double queryStoredValueBalance(String cardId) {

        // The balance is a double as returned by native. This class does no rounding.
        return queryStoredValueCardBalance(databasePath, cardId);
    }

    /**
     * 默认微信收款账户。
     *
     * @return 微信收款账户ID。
     */
    public String getWeiXinPayAccountId() {

        return getWeiXinPayAccountUUID(databasePath);
    }

    /**
     * 默认微信转账至招商银行账户。
     *
     * @return 微信转账至招商银行账户ID。
     */
    public String getWeiXinPayViaCMBCAccountId() {

        return getWeiXinPayViaCMBCAccountUUID(databasePath);
    }

    /**
     * 获取默认支付宝转账至招商银行账户。
     *
     * @return 支付宝转账至招商银行账户ID。
     */
    public String getAlipayViaCMBCAccountId() {

        return getAlipayViaCMBCAccountUUID(databasePath);
    }

    /**
     * 获取默认微信转账至新大陆账户。
     *
     * @return 微信转账至新大陆账户ID。
     */
    public String getXinDaLuViaWeixinAccountId() {

        return getXinDaLuViaWeixinAccountUUID(databasePath);
    }

    /**
     * 获取默认支付宝转账至新大陆账户。
     *
     * @return 支付宝转账至新大陆账户ID。
     */
    public String getXinDaLuViaAlipayAccountId() {

        return getXinDaLuViaAlipayAccountUUID(databasePath);
    }

    /**
     * 获取默认银联转账至新大陆账户。
     *
     * @return 银联转账至新大陆账户ID。
     */
    public String getXinDaLuViaUnionpayAccountId() {

        return getXinDaLuViaUnionpayAccountUUID(databasePath);
    }

    /**
     * 钱箱账户。
     *
     * @return 钱箱账户ID。
     */
    public String getCashBoxAccountId() {

        return getCashBoxAccountUUID(databasePath);
    }

    /**
     * 会员卡账户。
     *
     * @return 会员卡账户ID。
     */
    public String getCardAccountId() {

        return getCardAccountUUID(databasePath);
    }

    /**
     * 挂单库存。
     *
     * @return 挂单库存ID。
     */
    public String getStashManifestAccountId() {

        return getStashManifestAccountUUID(databasePath);
    }

    /**
     * 预开单库存。
     *
     * @return 预开单库存ID。
     */
    public String getPreInsertManifestAccountId() {

        return getPreInsertManifestAccountUUID(databasePath);
    }

    /**
     * 美团外卖。
     *
     * @return 美团外卖账户ID。
     */
    public String getMeituanWalletAccountId() {

        return getMeituanWalletAccountUUID(databasePath);
    }

    /**
     * 饿了么外卖。
     *
     * @return 饿了么外卖账户ID。
     */
    public String getEleWalletAccountId() {

        return getEleWalletAccountUUID(databasePath);
    }

    /**
     * 运费账户。
     *
     * @return 运费账户ID。
     */
    public String getShippingFeeAccountId() {

        return getShippingFeeAccountUUID(databasePath);
    }

    /**
     * 打包费账户。
     *
     * @return 打包费账户ID。
     */
    public String getBoxFeeAccountId() {

        return getBoxFeeAccountUUID(databasePath);
    }

    /**
     * 会员卡收支记录。
     *
     * @return 会员卡收支数组。
     */
    public CardManifest[] queryAllCardManifests() {

        return queryAllCardManifest(databasePath);
    }

    /**
     * 会员卡余额。
     *
     * @return 会员卡余额数组。
     */
    public StoredValueCardBalance[] queryAllCardBalances() {

        return queryAllCardBalance(databasePath);
    }

    // 以下为调用方使用的名称
    public int balance() {
        return checkAndBalance();
    }

    public boolean isSettlementManifest(String manifestId, int manifestType) {
        return isAlreadyARAP(manifestId, manifestType);
    }

    public String getCashAccountUuid() {
        return getDefaultCashRMBAccountId();
    }

    /**
     * 期初盘点：(单号, 时间, 仓库, 明细, 备注, 操作员)
     */
    public int saveCounting(String manifestId, long time, long warehouseId, CountingTransaction[] transactions,
                            String remark, int operatorId) {
        return countingManifest(databasePath, manifestId, time, warehouseId, transactions, remark, operatorId);
    }

    public int addCounting(String manifestId, long time, long warehouseId, CountingTransaction[] transactions,
                           String remark, int operatorId) {
        return countingManifest(databasePath, manifestId, time, warehouseId, transactions, remark, operatorId);
    }

    /**
     * 组装/拆分：第四个参数是仓库 id
     */
    public int saveAssembly(String manifestId, long time, Manifest.ManifestTransaction[] transactions,
                            long warehouseId, String remark) {
        return assemblingManifest(databasePath, manifestId, time, transactions, warehouseId, remark);
    }

    public int saveDisassembly(String manifestId, long time, Manifest.ManifestTransaction[] transactions,
                               long warehouseId, String remark) {
        return dismountingManifest(databasePath, manifestId, time, transactions, warehouseId, remark);
    }

    /**
     * 调拨：(时间, 单号, 源仓库, 目标仓库, 明细, 备注)
     */
    public int transferInventory(long time, String manifestId, long sourceWarehouseId, long targetWarehouseId,
                                 Manifest.ManifestTransaction[] transactions, String remark) {
        return transferManifestItems(time, manifestId, sourceWarehouseId, targetWarehouseId, transactions, remark);
    }

    /**
     * 结算欠款：(往来单位, 结算账户名或 uuid, 操作员, 各单结算)
     */
    public int settleARAP(String partnerUUID, String payMethod, String operatorId, ManifestARAP[] araps) {
        return manifestARAP(databasePath, partnerUUID, payMethod, Integer.parseInt(operatorId), araps);
    }

    private native String getAccountName(String databasePath, String key);

    public String getCashAccountName() { return getAccountName(databasePath, "cash"); }
    public String getCashPayMethod() { return getAccountName(databasePath, "cash"); }
    public String getCashPayAlias() { return "现金"; }
    public String getCreditPurchaseName() { return getAccountName(databasePath, "credit_buy"); }
    public String getCreditSaleName() { return getAccountName(databasePath, "credit_sale"); }
    public String getWeixinPayMethod() { return getAccountName(databasePath, "weixin"); }
    public String getWeixinAccountName() { return getAccountName(databasePath, "weixin_cmbc"); }
    public String getAlipayAccountName() { return getAccountName(databasePath, "alipay_cmbc"); }
    public String getOfflineAccountName() { return getAccountName(databasePath, "cash"); }
    public String getOfflineAccountCode() { return "1001"; }
    public String getOfflineAccountType() { return "现金"; }
    public String getStoredValueCardName() { return getAccountName(databasePath, "card"); }
    public String getSaleAccountName() { return getAccountName(databasePath, "sale"); }
    public String getBoxFeeAccountName() { return getAccountName(databasePath, "box_fee"); }
    public String getIncomeName() { return getAccountName(databasePath, "income"); }
    public String getExpenseName() { return getAccountName(databasePath, "expense"); }
}
