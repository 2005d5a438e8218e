/*
 * Gives access to account operations on one bookkeeping database by forwarding to native methods.
 * Each public method passes the path checked in the constructor as the first argument and returns
 * the native result code, object or flag unchanged, with no Java-side validation or conversion.
 * insertAccount and modifyAccount unpack an Account into the long positional argument lists that
 * the natives declare. The alias methods at the end delegate to other public methods, and some of
 * them route to the CMBC-bound WeChat and Alipay variants rather than to the similarly named
 * independent ones.
 */
package com.melvaren.lib.modcore;

import android.support.annotation.NonNull;

import com.melvaren.lib.modcore.model.Account;

/**
 * 账户管理
 */
public class AccountService {

    /**
     * Assigned only in the constructor and sent as the first argument of every native call, so one
     * instance always works on the same database file.
     */
    private String databasePath;//数据库路径

    /**
     * Only null and zero-length paths are rejected. Any other string, including one made only of
     * spaces or naming a file that does not exist, is stored as it is.
     */
    public AccountService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * The parameters are positional. insertAccount fills them from Account getters in exactly this
     * order, so adding, removing or reordering one here must be matched in insertAccount and in
     * the native implementation. Unlike updateAccount, there is no uuid slot.
     */
    private native int addAccount(String databasePath, String accountDomain,
                                  String accountName, String accountType,
                                  String accountMemo, String accountProperty, String accountCode,
                                  String accountCategoryPath,
                                  int bindGoodsSchema,
                                  String bindGoodsDomain,
                                  String bindGoodsName,
                                  String bindGoodsType,
                                  String bindGoodsUnit,
                                  String bindGoodsCode,
                                  double balanceGoodsAmount,
                                  double balanceGoodsPrice,
                                  int balanceTime,
                                  String balanceGoodsCurrency,
                                  int accountMark,
                                  int accountCurrency,
                                  String accountParentUUID);//新建账户

    private native int addCashSubAccount(String databasePath, String accountName, double amount);//现金子账户

    private native int deleteAccount(String databasePath, String accountCode);//删除账户

    private native int modifyAccountBeginningBalance(String databasePath, String accountName, double beginningBalance, String beginningBalanceTime);//修改账户的期初数量余额

    private native int transferAccount(String databasePath, String originAccountCode, String destAccountCode, double amount, String transferDate);//转账

    /**
     * Two overloads share this name. The one-argument form returns an array for queryAllAccounts,
     * and the two-argument form returns a single Account for queryAccount.
     */
    private native Account[] queryAccountNative(String databasePath);

    private native Account queryAccountNative(String databasePath, String accountCode);

    private native Account[] queryExtraIncomeExpenseAccount(String databasePath, boolean accountmark);//查询额外的收入费用套科目

    /**
     * Same order as addAccount, except that uuid sits between balanceGoodsCurrency and
     * accountMark. modifyAccount must keep its getUuid() call in that position.
     */
    private native int updateAccount(String databasePath, String accountDomain,
                                     String accountName, String accountType,
                                     String accountMemo, String accountProperty, String accountCode,
                                     String accountCategoryPath,
                                     int bindGoodsSchema,
                                     String bindGoodsDomain,
                                     String bindGoodsName,
                                     String bindGoodsType,
                                     String bindGoodsUnit,
                                     String bindGoodsCode,
                                     double balanceGoodsAmount,
                                     double balanceGoodsPrice,
                                     int balanceTime,
                                     String balanceGoodsCurrency,
                                     String uuid,
                                     int accountMark,
                                     int accountCurrency,
                                     String accountParentUUID);//更新账户

    /*判断是否已经绑定微信独立账户*/
    private native boolean isWeiXinAccountExist(String databasePath);

    /*判断是否绑定微信招行账户*/
    private native boolean isWeiXinViaCMBCAccountExist(String databasePath);

    /*绑定微信账户*/
    private native boolean addWeixinAccount(String databasePath, String accountUUID);

    /*绑定微信招行账户*/
    private native boolean addWeiXinViaCMBCAccount(String databasePath, String accountUUID);

    /*判断是否已经绑定支付宝招行账户*/
    private native boolean isAlipayViaCMBCAccountExist(String databasePath);

    /*绑定支付宝招行账户*/
    private native boolean addAlipayViaCMBCAccount(String databasePath, String accountUUID);

    /**
     * 新增账户
     *
     * @param account 账户对象{@link Account}
     * @return 返回结果code
     */
    public int insertAccount(@NonNull Account account) {
        // Returns the native code untouched. @NonNull is only an annotation: a null account still
        // reaches this line and fails with NullPointerException on the first getter.
        return addAccount(databasePath,
                account.getAccountDomain(),
                account.getAccountName(),
                account.getAccountType(),
                account.getAccountMemo(),
                account.getAccountProperty(),
                account.getAccountCode(),
                account.getAccountCategoryPath(),
                account.getBindGoodsSchema(),
                account.getBindGoodsDomain(),
                account.getBindGoodsName(),
                account.getBindGoodsType(),
                account.getBindGoodsUnit(),
                account.getBindGoodsCode(),
                account.getBalanceGoodsAmount(),
                account.getBalanceGoodsPrice(),
                account.getBalanceTime(),
                account.getBalanceGoodsCurrency(),
                account.getAccountMark(),
                account.getAccountCurrency(),
                account.getAccountParentUUID());
    }

    /**
     * 删除账户
     *
     * @param accountCode 账户uuid
     * @return 返回结果code
     */
    public int removeAccount(String accountCode) {
        // Forwards the code unchanged. Nothing here checks that it is non-null or that the account
        // exists.
        return deleteAccount(databasePath, accountCode);
    }

    /**
     * 添加一个现金子账户
     *
     * @param accountName 账户名称
     * @param amount      期初数量余额
     * @return 返回结果code
     */
    public int createCashSubAccount(String accountName, double amount) {
        return addCashSubAccount(databasePath, accountName, amount);
    }

    /**
     * 修改账户期初数量余额
     *
     * @param accountCode       账户uuid
     * @param beginningBalance  期初数量余额
     * @param beginningBalanceTime  期初数量余额日期
     * @return 返回结果code
     */
    public int changeAccountBeginningBalance(String accountCode, double beginningBalance, String beginningBalanceTime) {
        return modifyAccountBeginningBalance(databasePath, accountCode, beginningBalance,beginningBalanceTime);
    }

    /**
     * 转账
     *
     * @param origin 转出账户名称
     * @param dest   转入账户名称
     * @param amount 数量
     * @return 返回结果code
     */
    public int transferBetweenAccounts(String origin, String dest, double amount, String transTime) {
        // transTime is handed over as a string, with no format check on the Java side.
        return transferAccount(databasePath, origin, dest, amount, transTime);
    }

    /**
     * 查询所有账户
     *
     * @return 查询到的所有账户
     */
    public Account[] queryAllAccounts() {
        return queryAccountNative(databasePath);
    }

    /**
     * The boolean goes straight through to queryExtraIncomeExpenseAccount, and no filtering is
     * done in Java.
     */
    public Account[] queryExtraIncomeExpenseAccounts(boolean accountMark) {
        return queryExtraIncomeExpenseAccount(databasePath, accountMark);
    }

    /**
     * 更新账户
     *
     * @param account 需要更新的账户对象
     * @return 返回结果code
     */
    public int modifyAccount(@NonNull Account account) {
        // Mirrors insertAccount plus account.getUuid(), which is placed after
        // getBalanceGoodsCurrency() to match the declaration of updateAccount.
        return updateAccount(databasePath,
                account.getAccountDomain(),
                account.getAccountName(),
                account.getAccountType(),
                account.getAccountMemo(),
                account.getAccountProperty(),
                account.getAccountCode(),
                account.getAccountCategoryPath(),
                account.getBindGoodsSchema(),
                account.getBindGoodsDomain(),
                account.getBindGoodsName(),
                account.getBindGoodsType(),
                account.getBindGoodsUnit(),
                account.getBindGoodsCode(),
                account.getBalanceGoodsAmount(),
                account.getBalanceGoodsPrice(),
                account.getBalanceTime(),
                account.getBalanceGoodsCurrency(),
                account.getUuid(),
                account.getAccountMark(),
                account.getAccountCurrency(),
                account.getAccountParentUUID());
    }

    /**
     * 根据uuid查询一个帐户
     *
     * @param uuid 帐户uuid
     * @return 查询到的账户
     */
    public Account queryAccount(String uuid) {
        // Uses the two-argument queryAccountNative overload and returns its Account as is, with no
        // null handling for an unknown uuid on the Java side.
        return queryAccountNative(databasePath, uuid);
    }

    /**
     * 判断是否已经创建微信独立账户
     *
     * @return true表示已创建，false不存在
     */
    public boolean hasWeiXinAccount() {
        return isWeiXinAccountExist(databasePath);
    }

    /**
     * 判断是否已经绑定微信招行账户
     *
     * @return true已绑定，false未绑定或者不存在
     */
    public boolean hasWeiXinViaCMBCAccount() {
        return isWeiXinViaCMBCAccountExist(databasePath);
    }

    /**
     * 绑定微信账户
     *
     * @param uuid 账户uuid
     * @return true成功，false失败
     */
    public boolean bindWeixinAccount(String uuid) {
        // Independent WeChat binding. Compare bindWeiXinViaCMBCAccount, which calls a different
        // native method.
        return addWeixinAccount(databasePath, uuid);
    }

    /**
     * 判断是否已经绑定支付宝招行账户
     *
     * @return true已经绑定了，false未绑定或者不存在
     */
    public boolean hasAlipayViaCMBCAccount() {
        return isAlipayViaCMBCAccountExist(databasePath);
    }

    /**
     * 绑定微信招行账户
     *
     * @param uuid 账户uuid
     * @return true成功，false失败
     */
    public boolean bindWeiXinViaCMBCAccount(String uuid) {
        return addWeiXinViaCMBCAccount(databasePath, uuid);
    }

    /**
     * 绑定支付宝招行账户
     *
     * @param uuid 账户uuid
     * @return true成功，false失败
     */
    public boolean bindAlipayViaCMBCAccount(String uuid) {
        return addAlipayViaCMBCAccount(databasePath, uuid);
    }

    // 以下为调用方使用的名称
    public boolean addWeixinAccount(String accountName) {
        // Routes to the CMBC-bound WeChat binding, not to bindWeixinAccount. The argument called
        // accountName here is passed on in the uuid slot.
        return bindWeiXinViaCMBCAccount(accountName);
    }

    public boolean addAlipayAccount(String accountName) {
        // Delegates to the CMBC-bound Alipay binding, the only Alipay binding this class declares.
        return bindAlipayViaCMBCAccount(accountName);
    }

    public boolean hasWeixinAccount() {
        // Checks the CMBC-bound WeChat account. The independent one is checked by
        // hasWeiXinAccount, whose name differs only in the case of the X.
        return hasWeiXinViaCMBCAccount();
    }

    public boolean hasAlipayAccount() {
        return hasAlipayViaCMBCAccount();
    }

    public boolean isWeixinPayEnabled() {
        // Reports on the independent WeChat account through hasWeiXinAccount, not through the
        // CMBC-bound check that hasWeixinAccount uses.
        return hasWeiXinAccount();
    }

    private native String getDefaultCashRMBAccountUUID(String databasePath);

    public String getCashAccountUUID() {
        // Returns whatever String the native lookup yields, with no null or empty handling here.
        return getDefaultCashRMBAccountUUID(databasePath);
    }
}
