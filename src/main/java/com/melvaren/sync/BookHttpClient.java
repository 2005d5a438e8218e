/*
 * Builds and sends HTTP requests that push and pull account-book files. Each method puts the book
 * id, this client's version and usually a node onto the caller's HttpRequest, then takes
 * settingRequest from request.copy(). It then sets further flags on the original and calls send
 * with a local temp file and, for pulls, a target directory. The methods differ in which
 * parameters they put before or after copy() and which set the piece directory.
 */
package com.melvaren.sync;

import com.melvaren.lib.common.http.ApiResponse;
import com.melvaren.lib.common.http.HttpRequest;
import com.melvaren.lib.common.log.LogUtils;

import java.io.File;

public class BookHttpClient {

    /**
     * Sent as the version parameter on every request and fixed for this client's lifetime.
     */
    private int version = 0;

    public BookHttpClient(int version) {

        this.version = version;
    }

    /**
     * 上传 账本的差异部分
     *
     * @return
     */
    public ApiResponse pushBookColumnDiff(String bookUrl, String tempPath, String bookId, String node,
                                          HttpRequest request) {
        LogUtils.d("MMRHttp", "pushBookColumnDiff");
        request.put("bid", bookId);
        request.put("version", String.valueOf(version));
        request.put("node", node);
        request.put("cmd", "upgrade");
        // copy() is called after bid, version, node and cmd are put. setFlag and vCheck are then
        // applied to request only.
        HttpRequest settingRequest = request.copy();
        request.setFlag(true);
        request.put("vCheck", "1");

        File file = new File(tempPath);
        return request.send(bookUrl, file, settingRequest);
    }

    /**
     * 上传
     *
     * @param bookUrl
     * @param bookId
     * @param node
     * @param request
     * @param vCheck
     * @return
     */
    public ApiResponse pushBook(String bookUrl, String tempPath, String bookId, String node, HttpRequest request, boolean vCheck) {
        LogUtils.d("MMRHttp", "pushBook");

        request.put("bid", bookId);
        request.put("version", String.valueOf(version));
        request.put("node", node);
        HttpRequest settingRequest = request.copy();
        request.setFlag(true);
        // vCheck is 1 when checking is requested and -1 otherwise; the column-diff push always
        // sends 1.
        if (vCheck) {
            request.put("vCheck", "1");
        } else {
            request.put("vCheck", "-1");
        }

        File file = new File(tempPath);
        return request.send(bookUrl, file, settingRequest);
    }

    private String buildPieceDir(String bookUrl) {
        // Replaces the last path segment with piece, so a/b/book becomes a/b/piece. A URL with no
        // slash gives index -1, and substring throws StringIndexOutOfBoundsException.
        int index = bookUrl.lastIndexOf("/");
        return bookUrl.substring(0, index) + "/piece";
    }

    /**
     * 拉取 账本的差异部分
     *
     * @param bookUrl
     * @param bookId
     * @param node
     * @param request
     * @return
     */
    public ApiResponse pullBookColumnDiff(String bookUrl, String tempPath, String pathDir, String bookId, String node, HttpRequest request) {
        LogUtils.d("MMRHttp", "pullBookColumnDiff");

        request.put("bid", bookId);
        request.put("version", String.valueOf(version));
        request.put("node", node);
        request.put("cmd", "partUpgrade");
        // In every pull, settingRequest receives the piece directory derived from bookUrl, and
        // pd=1 is put on request after the copy.
        HttpRequest settingRequest = request.copy();
        settingRequest.setPieceDir(buildPieceDir(bookUrl));
        int pieceDownloadFlag = 1;
        request.put("pd", String.valueOf(pieceDownloadFlag));

        File file = new File(tempPath);
        File dir = new File(pathDir);
        return request.send(bookUrl, file, dir, settingRequest);
    }

    /**
     * 拉取 账本
     *
     * @param bookUrl
     * @param bookId
     * @param node
     * @param request
     * @param serverVersion 为 2 或 3 时按部分拉取
     * @return
     */
    public ApiResponse pullBook(String bookUrl, String tempPath, String pathDir, String bookId, String node, HttpRequest request, int serverVersion) {
        LogUtils.d("MMRHttp", "pullBook");

        request.put("bid", bookId);
        request.put("version", String.valueOf(version));
        request.put("node", node);

        // Only server versions 2 and 3 get cmd=part; for any other version this method puts no
        // cmd.
        if (serverVersion == 3 || serverVersion == 2) {
            request.put("cmd", "part");
        }
        HttpRequest settingRequest = request.copy();
        settingRequest.setPieceDir(buildPieceDir(bookUrl));
        int pieceDownloadFlag = 1;
        request.put("pd", String.valueOf(pieceDownloadFlag));

        File file = new File(tempPath);
        File dir = new File(pathDir);

        return request.send(bookUrl, file, dir, settingRequest);
    }

    /**
     * init pull
     *
     * @param bookUrl
     * @param bookId
     * @param pathDir
     * @param tempPath
     * @param request
     */
    public ApiResponse pullInitBook(String bookUrl, String tempPath, String bookId, String pathDir, HttpRequest request) {
        LogUtils.d("MMRHttp", "pullInitBook");
        request.put("bid", bookId);
        request.put("version", String.valueOf(version));
        HttpRequest settingRequest = request.copy();
        settingRequest.setPieceDir(buildPieceDir(bookUrl));
        int pieceDownloadFlag = 1;
        request.put("pd", String.valueOf(pieceDownloadFlag));
        // Unlike pullBook, cmd=part is always put here, and only after copy() has been called.
        request.put("cmd", "part");
        File file = new File(tempPath);
        File dir = new File(pathDir);
        return request.send(bookUrl, file, dir, settingRequest);
    }

    /**
     * 拉取NC节点
     *
     * @param bookUrl
     * @param bookId
     * @param pathDir
     * @param tempPath
     * @param request
     */
    public ApiResponse pullNodeBook(String bookUrl, String tempPath, String bookId, String pathDir, HttpRequest request) {

        request.put("bid", bookId);
        request.put("version", String.valueOf(version));
        // The node is fixed to nc. Here pd=1 is put before copy() and setFlag(true) after it,
        // unlike the other pull methods.
        request.put("node", "nc");
        int pieceDownloadFlag = 1;
        request.put("pd", String.valueOf(pieceDownloadFlag));
        HttpRequest settingRequest = request.copy();
        settingRequest.setPieceDir(buildPieceDir(bookUrl));
        request.setFlag(true);
        File file = new File(tempPath);
        File dir = new File(pathDir);
        return request.send(bookUrl, file, dir, settingRequest);
    }
}
