/*
 * Stores, loads and uploads the images of the current user's account book under one image
 * directory per book. That directory has three areas: the base folder for uploaded images, a local
 * subfolder for images waiting to upload, and a thumbnail subfolder for sized downloads. Instances
 * come only from create, because the constructor is private. loadImage checks the local, thumbnail
 * and base paths before it downloads. uploadImage and uploadLocalImages send files to remote
 * storage with the user's token and book id, then copy them into the base or local folder. cancel
 * sets a volatile flag that the batch upload loop reads.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.strings.FileUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.useragent.api.QiniuStorage;
import com.melvaren.useragent.callback.ResultCallback;
import com.melvaren.useragent.callback.UploadCallback;
import com.melvaren.useragent.config.AccountConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ImageManager {

    private final String tag = "ImageManager";

    private UserInfo userInfo = null;
    private String bookUUID;
    private String imageDir;

    private File cacheDir;

    /**
     * Set by cancel and cleared at the start of uploadLocalImages; volatile so a cancel made from
     * another thread is seen by the loop between files.
     */
    private volatile boolean cancelled = false;

    private ImageManager(@NonNull String storagePath, @NonNull UserInfo userInfo, @NonNull String bookUUID, File cacheDir) {
        this.userInfo = userInfo;
        this.bookUUID = bookUUID;

        // Every image path derives from this root; e.g. storage path /a/b gives /a/b/image,
        // /a/b/image/local and /a/b/image/thumbnail.
        imageDir = storagePath + File.separator + "image";

        this.cacheDir = cacheDir;
    }

    /**
     * Returns null unless the current user is a SyncUserAgent with a non-null service manager and
     * the account config yields a non-empty resource path for that user and book.
     */
    @Nullable
    public static ImageManager create(Context context) {
        ImageManager imageManager = null;

        ServiceAgent currentUser = UserManager.getInstance(context).getCurrentUser();

        if (currentUser instanceof SyncUserAgent && currentUser.getServiceManager() != null) {
            UserInfo userInfo = ((SyncUserAgent) currentUser).getUserInfo();
            String bookId = ((SyncUserAgent) currentUser).getCurrentBookId();

            AccountConfig config = new AccountConfig(context);
            String storagePath = config.getResourcePath(userInfo.getUserId(), bookId);

            if (!TextUtils.isEmpty(storagePath)) {
                imageManager = new ImageManager(storagePath, userInfo, bookId, context.getCacheDir());
            }
        }

        return imageManager;
    }

    /**
     * 判断是否是远程存储图片名。
     *
     * @param name 图片名。
     * @return 若是远程图片名则返回true；否则返回false。
     */
    private boolean isRemoteFileName(String name) {
        // matches tests the whole string: one or more digits, a dash, then at least one character;
        // e.g. 12-abc matches, while abc and 12- do not.
        return name.matches("\\d+-.+");
    }

    private String newImageName() {
        // Names take the form bookUUID-generatedId, so every upload of one book shares the same
        // prefix.
        return bookUUID + "-" + BusinessUtils.generateUUID();
    }

    /**
     * 获取本地账本图片路径。
     *
     * @param imageName 图片文件名
     * @return 文件路径。
     */
    private String getImagePath(String imageName) {
        return imageDir + File.separator + imageName;
    }

    /**
     * 获取待上传的本地图片目录。
     *
     * @param imageName 图片文件名。
     * @return 文件路径。
     */
    private String getLocalPath(String imageName) {
        return imageDir + File.separator + "local" + File.separator + imageName;
    }

    /**
     * 获取缩略图的路径
     *
     * @param imageName 图片文件名。
     * @return 文件路径。
     */
    private String getThumbnailPath(String imageName) {
        return imageDir + File.separator + "thumbnail" + File.separator + imageName;
    }

    public String getBookUUID() {
        return bookUUID;
    }

    /**
     * 获取带token的图片地址。
     *
     * @param imageName 图片文件名字。
     * @return 图片地址。
     */
    public String getImageUrl(String imageName) {
        QiniuStorage storage = new QiniuStorage();
        // Names that are not remote get an empty string rather than a URL; 0 is passed for both
        // size arguments.
        if (isRemoteFileName(imageName)) {
            return storage.getImageUrl(userInfo.getToken(), bookUUID, imageName, 0, 0);
        }
        return "";
    }

    /**
     * 加载商品图片。
     *
     * @param imageName 图片文件名。
     * @param width     缩放宽度
     * @param height    缩放高度
     * @return 返回加载后图片路径。
     */
    @WorkerThread
    public String loadImage(String imageName, int width, int height) {
        // 1. check if is in local.
        String path = getLocalPath(imageName);
        // A pending local copy wins over any cached or remote one, so an image that has not been
        // uploaded yet is shown from disk.
        if (new File(path).exists()) {
            return path;
        }

        // 2. check if compressed image exists in cache
        if (width != 0 && height != 0) {
            // Thumbnails are looked up only when both sizes are non-zero; 0 for either size goes
            // straight to the original.
            path = getThumbnailPath(imageName);
            if (new File(path).exists()) {
                return path;
            }
        }

        // 3. check if original file exists in cache
        path = getImagePath(imageName);
        if (new File(path).exists()) {
            return path;
        }

        // 4. download image
        if (isRemoteFileName(imageName)) {
            // The download target mirrors the lookup: loadImage(n, 200, 200) writes thumbnail/n
            // and loadImage(n, 0, 0) writes image/n, so the same call later hits step 2 or 3. The
            // thumbnail name does not include the size, so one cached thumbnail serves every
            // non-zero size.
            if (width != 0 && height != 0) {
                path = getThumbnailPath(imageName);
            } else {
                path = getImagePath(imageName);
            }
            QiniuStorage storage = new QiniuStorage();
            if (storage.downloadImage(userInfo.getToken(), bookUUID, imageName, path, width, height)) {
                return path;
            }
        }

        // Empty means no file was found and the download failed or was not tried; names that are
        // not remote never download.
        return "";
    }

    /**
     * 上传本地图片。
     *
     * @param callback 上传监听。
     */
    public void uploadLocalImages(ResultCallback callback) {
        // Cleared here so a cancel left over from an earlier run does not stop this one.
        cancelled = false;
        String path = imageDir + File.separator + "local";
        // listFiles returns null when the local folder is missing or unreadable; that branch still
        // calls onStart on the callback.
        File[] files = new File(path).listFiles();

        if (files != null) {
            QiniuStorage storage = new QiniuStorage();

            for (File file : files) {
                if (cancelled) {
                    break;
                }

                String newImageName = newImageName();
                // Each file gets a fresh name and is uploaded synchronously, one after another; an
                // empty result means the upload failed.
                String resultName = storage.uploadFile(userInfo.getToken(), bookUUID, file, newImageName);

                boolean success = false;
                String imageName = "";

                if (!TextUtils.isEmpty(resultName)) {
                    success = true;
                    imageName = resultName;

                    // On success the file is also copied into the base folder under its remote
                    // name, so loadImage finds it in step 3 once the local copy is deleted; a
                    // failed copy turns the whole item into a failure.
                    String dstPath = getImagePath(imageName);
                    try {
                        FileUtils.copyFile(file.getAbsolutePath(), dstPath);
                    } catch (IOException e) {
                        success = false;
                        Log.d(tag, "无法复制图片至" + dstPath);
                    }
                }

                // On failure the callback gets the file's own name as both the old and the new
                // name.
                if (!success) {
                    imageName = file.getName();
                }

                // Only the callback decides whether the local file is removed; with no callback
                // every local file is kept for a later run.
                boolean result = false;
                if (callback != null) {
                    result = callback.onVerify(success, file.getName(), imageName);
                }

                if (result) {
                    file.delete();
                }
            }

            if (callback != null) {
                if (cancelled) {
                    callback.onFinish();
                } else {
                    callback.onStart();
                }
            }

        } else {
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    /**
     * 上传图片。
     *
     * @param previousName 原图片名。若替换图片则有，若新建图片则为null。
     * @param file         文件对象。
     * @param callback     监听。
     */
    @WorkerThread
    public void uploadImage(String previousName, File file, UploadCallback callback) {
        String newImageName = newImageName();
        // uploadImageFile takes a name chosen by the caller; this method supplies a freshly
        // generated one.
        uploadImageFile(previousName, file, callback, newImageName);
    }

    /**
     * Returns before the upload ends and reports through callback when the storage handler
     * completes. On success the bytes are stored in the base folder under the new name, and a
     * remote previous image is deleted. On failure they go to the local folder under the previous
     * name, or under the new name if there is none, which lets uploadLocalImages retry them.
     */
    public void uploadImageFile(final String previousName, final File file, final UploadCallback callback, final String newImageName) {
        // The compressed copy sits in the cache directory under the source file's name and is
        // removed at the end of the completion handler.
        final File compressedFile = new File(cacheDir, file.getName());

        File uploadFile = file;
        // Files larger than 200 * 1024 = 204800 bytes are compressed, with 1080 and a 204800-byte
        // limit passed to compressImage; smaller files are uploaded as they are.
        if (file.length() > 200 * 1024) {
            com.melvaren.lib.common.strings.ImageUtils.compressImage(file.getAbsolutePath(), 1080, 204800L, compressedFile);
            uploadFile = compressedFile;
        }

        // A final copy is needed so the anonymous handler can read the chosen file.
        final File uploadFile_ = uploadFile;

        final QiniuStorage storage = new QiniuStorage();
        UpCompletionHandler handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                String imageName = newImageName;

                boolean success = false;
                String path;

                if (info != null && info.isOK()) {
                    success = true;
                    path = getImagePath(imageName);

                    // Only a remote previous name is deleted from storage, and its local file is
                    // removed only after that delete returns true. This runs on its own thread so
                    // the handler does not wait on the call.
                    if (!TextUtils.isEmpty(previousName) && isRemoteFileName(previousName)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (storage.deleteFile(userInfo.getToken(), bookUUID, previousName)) {
                                    String localFile = imageDir + File.separator + previousName;
                                    // 删除本地文件。
                                    new File(localFile).delete();
                                }
                            }
                        }).start();
                    }

                } else {
                    // When replacing, a failed upload keeps the previous name, so the caller's
                    // record still points at that name while the new bytes wait in
                    // local/previousName.
                    if (!TextUtils.isEmpty(previousName)) {
                        imageName = previousName;
                    }
                    path = getLocalPath(imageName);
                }

                try {
                    // The copy runs in both branches; if it fails, the result reports failure and
                    // the previous name, which is null for a new image.
                    FileUtils.copyFile(uploadFile_.getAbsolutePath(), path);
                } catch (IOException e) {
                    success = false;
                    imageName = previousName;
                    Log.d(tag, "无法复制图片至" + path);
                }

                if (callback != null) {
                    callback.onUploadFinished(success, imageName);
                }

                // delete compressed file
                if (compressedFile.exists()) {
                    // Runs after the copy so the compressed bytes are saved before the cache file
                    // goes away.
                    compressedFile.delete();
                }

            }
        };

        storage.uploadFileAsync(userInfo.getToken(), bookUUID, uploadFile, newImageName, handler);
    }

    public void cancel() {
        // Only the loop in uploadLocalImages reads this flag, between files; uploads already in
        // progress still finish.
        cancelled = true;
    }
}
