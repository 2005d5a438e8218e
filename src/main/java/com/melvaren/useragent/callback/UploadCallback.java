package com.melvaren.useragent.callback;

/**
 * 图片上传的结果回调
 */
public interface UploadCallback {

    /**
     * @param isOk     是否上传成功
     * @param fileName 图片的名字 (失败时为原来的名字)
     */
    boolean onUploadFinished(boolean isOk, String fileName);
}
