package com.melvaren.app.callback;

/**
 * 导出View
 */

public interface ExportView extends BaseView {

    /**
     * 显示导出路径
     *
     * @param path 路径
     */
    void showExportPath(String path);

    /**
     * 显示导出结果
     *
     * @param isSuccess 是否导出成功
     * @param fileName 文件名
     * @param exportPath 导出路径
     */
    void showExportResult(boolean isSuccess, String fileName, String exportPath);

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 隐藏加载中
     */
    void hideLoading();

    /**
     * 显示空数据
     */
    void showEmptyData();

    /**
     * 显示导出完成
     */
    void showExportDone();
}
