/*
 * Uploads locally stored product images through ImageManager, checking each uploaded image against
 * the current SyncUserAgent's book and recording it in the image service. onHandleIntent hands
 * ImageManager a ResultCallback and then sleeps in one-second steps until a callback sets the
 * shared finished field, so the worker thread stays in onHandleIntent until then. onVerify decides
 * for each image whether the upload counts, and cancels the manager when the user or book no
 * longer matches.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.callback.ResultCallback;

/**
 * 图片上传服务.
 */
public class ProductImageUploadService extends IntentService {

    /**
     * Set by the callback methods and polled by the wait loop in onHandleIntent; once true, it is
     * never reset.
     */
    private boolean finished = false;

    public ProductImageUploadService() {
        super("ProductImageUploadService");
    }

    public static void startUpload(Context context) {
        context.startService(new Intent(context, ProductImageUploadService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final ImageManager imageManager = ImageManager.create(this);

        // When create returns null, nothing is uploaded and the handler returns at once.
        if (imageManager != null) {

            imageManager.uploadLocalImages(new ResultCallback() {

                @Override
                public void onStart() {
                    finished = true;
                }

                @Override
                public boolean onVerify(boolean success, String sessionId, String localImgName) {
                    boolean result = false;
                    if (success) {

                        ServiceAgent agent = UserManager.getInstance(ProductImageUploadService.this).getCurrentUser();
                        if(agent instanceof SyncUserAgent) {
                            SyncUserAgent syncAgent = (SyncUserAgent) agent;

                            String bookUUID = syncAgent.getCurrentBookId();
                            do{
                                if(!bookUUID.equals(imageManager.getBookUUID())){

                                    imageManager.cancel();
                                    break;
                                }

                                int status = syncAgent.getServiceManager().getImageService().updateImageRecord(sessionId, localImgName);
                                if (status == 0) {
                                   result = true;
                                }
                            }while(false);
                        }else{

                            imageManager.cancel();
                        }
                    }
                    return result;
                }

                @Override
                public void onFinish() {
                    finished = true;
                }
            });

            // Keeps onHandleIntent from returning until onStart or onFinish sets finished; an
            // interrupt only shortens one sleep.
            while (!finished) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
