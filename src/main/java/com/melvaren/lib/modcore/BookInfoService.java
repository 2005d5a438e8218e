/*
 * Reads and writes the book record and the stored local server host of one database through native
 * methods, each public call adding the validated path as the first argument. insertBookInfo and
 * modifyBookInfo unpack a BookInfo into the natives' positional arguments, mixing getters with
 * direct field reads. getCashierId and getShopId derive their values on the Java side, and the
 * remaining public methods at the end are aliases.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BookInfo;

public class BookInfoService {
    /**
     * Set once by the constructor and passed to every native call. getShopId also parses it as a
     * file path.
     */
    private String databasePath;//数据库路径


    /**
     * Package-private, so only classes in com.melvaren.lib.modcore can create it. A null or empty
     * path throws RuntimeException.
     */
    BookInfoService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }


    /**
     * addBookInfo and updateBookInfo take identical argument lists. insertBookInfo and
     * modifyBookInfo fill them in the same order, so a change to one signature must be repeated in
     * both calls and in the native code.
     */
    private native int addBookInfo(String databasePath,
                                   String bookName, String bookAddress, String bookType,
                                   boolean enableNegativeInventory,
                                   String shopImageName,
                                   boolean alertHighInventory,
                                   boolean alertLowInventory,
                                   double highInventoryValue,
                                   double lowInventoryValue,
                                   int bookStatus, String telephone, String announcement, String bizHours);//新建账簿

    private native int updateBookInfo(String databasePath,
                                      String bookName, String bookAddress, String bookType,
                                      boolean enableNegativeInventory,
                                      String shopImageName,
                                      boolean alertHighInventory,
                                      boolean alertLowInventory,
                                      double highInventoryValue,
                                      double lowInventoryValue,
                                      int bookStatus, String telephone, String announcement, String bizHours);//更新账簿

    private native BookInfo queryBookInfo(String databasePath);

    private native int saveLocalServerHost(String databasePath, String localServerHost);

    private native String queryLocalServerHost(String databasePath);

    /**
     * 新增账簿信息
     *
     * @param bookInfo 需要新增的账簿信息
     * @return 返回结果code
     */
    public int insertBookInfo(BookInfo bookInfo) {
        // The last four values are read straight from the public fields bookStatus, telephone,
        // announcement and bizHours rather than through getters. A null bookInfo fails with
        // NullPointerException at the first getter.
        return addBookInfo(databasePath,
                bookInfo.getBookName(), bookInfo.getBookAddress(),
                bookInfo.getBookType(), bookInfo.isEnableNegativeInventory(),
                bookInfo.getShopImageName(),
                bookInfo.isAlertHighInventory(),
                bookInfo.isAlertLowInventory(),
                bookInfo.getHighInventoryValue(),
                bookInfo.getLowInventoryValue(),
                bookInfo.bookStatus, bookInfo.telephone, bookInfo.announcement, bookInfo.bizHours);
    }

    /**
     * 设置局域网服务器地址
     *
     * @param localServerHost 局域网服务器地址
     * @return 返回结果code
     */
    public int setLocalServerHost(String localServerHost) {
        return saveLocalServerHost(databasePath, localServerHost);
    }

    /**
     * 查询帐簿
     *
     * @return 查询到的账簿信息
     */
    public BookInfo getBookInfo() {
        return queryBookInfo(databasePath);
    }

    /**
     * 更新账簿信息
     *
     * @param bookInfo 需要更新的账簿
     * @return 返回结果code
     */
    public int modifyBookInfo(BookInfo bookInfo) {
        return updateBookInfo(databasePath,
                bookInfo.getBookName(), bookInfo.getBookAddress(),
                bookInfo.getBookType(), bookInfo.isEnableNegativeInventory(),
                bookInfo.getShopImageName(),
                bookInfo.isAlertHighInventory(),
                bookInfo.isAlertLowInventory(),
                bookInfo.getHighInventoryValue(),
                bookInfo.getLowInventoryValue(),
                bookInfo.bookStatus, bookInfo.telephone, bookInfo.announcement, bookInfo.bizHours);
    }

    /**
     * 查询局域网服务器地址
     *
     * @return 查询到的局域网服务器地址
     */
    public String getLocalServerHost() {
        return queryLocalServerHost(databasePath);
    }

    // 以下为调用方使用的名称
    public int addBookInfo(BookInfo bookInfo) {
        // Resolves to the public one-argument insertBookInfo path, not to the private native
        // addBookInfo, which takes the path and a long list of values, so there is no recursion.
        return insertBookInfo(bookInfo);
    }

    public int updateBookInfo(BookInfo bookInfo) {
        return modifyBookInfo(bookInfo);
    }

    public BookInfo queryBookInfo() {
        return getBookInfo();
    }

    public BookInfo getCurrentBook() {
        return getBookInfo();
    }

    /**
     * 收银机的地址：收银机的局域网服务 (MMRWebService) 记在账本里的 http://ip:port，没有时为 ""；
     * 点餐设备把桌台和下单请求发到这里 (CashierPrinter, ReceiptPrinter)
     */
    public String getCashierId() {
        // A null from the native lookup becomes an empty string, so callers never receive null
        // from this method.
        String host = getLocalServerHost();
        return host == null ? "" : host;
    }

    /**
     * 店铺 id：账本所在目录名（books/&lt;booksId&gt;/，本地账本为 default）
     */
    public String getShopId() {
        // Uses the name of the directory that holds the database file. For a path ending in
        // books/abc/book.db the result is abc. For a bare file name with no parent, getParentFile
        // returns null and the result is an empty string.
        java.io.File dir = new java.io.File(databasePath).getParentFile();
        return dir == null ? "" : dir.getName();
    }

    /**
     * 本地服务地址（局域网 web 服务）
     */
    public int setServerAddress(String serverAddress) {
        // Same call as setLocalServerHost. getCashierId reads through the matching
        // getLocalServerHost query.
        return setLocalServerHost(serverAddress);
    }
}
