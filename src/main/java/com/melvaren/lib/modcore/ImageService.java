package com.melvaren.lib.modcore;

/**
 * 商品图片的上传记录
 */
public class ImageService {
    private String databasePath;

    public ImageService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int updateImageRecord(String databasePath, String sessionId, String localImageName);

    /**
     * 记下本地图片已随同步会话上传
     */
    public int updateImageRecord(String sessionId, String localImageName) {
        return updateImageRecord(databasePath, sessionId, localImageName);
    }
}
