package com.melvaren.app.presenter.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melvaren.app.callback.FileOperationView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IPhotoPresenter;
import com.melvaren.app.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 商品图片: 拍照或从相册选取, 再裁剪成正方形
 */
public class PhotoPresenter extends BasePresenter implements IPhotoPresenter {

    private static final int REQUEST_CAPTURE = 1003;
    private static final int REQUEST_PICK = 1004;
    private static final int REQUEST_CAMERA_PERMISSION = 1006;
    private static final int REQUEST_CROP = 6709;

    private static final String KEY_CAPTURE_FILE = "photo.captureFile";
    private static final String KEY_CROP_FILE = "photo.cropFile";

    private FileOperationView mView;

    /**
     * 拍照保存的文件
     */
    private File mCaptureFile;

    /**
     * 裁剪结果保存的文件
     */
    private File mCropFile;

    public PhotoPresenter(@NonNull FileOperationView view) {
        super(view);
        mView = view;
    }

    private File newImageFile(String prefix) {
        return new File(ImageUtils.getPicturesDir(mContext), prefix + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String capture = savedInstanceState.getString(KEY_CAPTURE_FILE);
            String crop = savedInstanceState.getString(KEY_CROP_FILE);
            mCaptureFile = capture == null ? null : new File(capture);
            mCropFile = crop == null ? null : new File(crop);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mCaptureFile != null) {
            outState.putString(KEY_CAPTURE_FILE, mCaptureFile.getAbsolutePath());
        }
        if (mCropFile != null) {
            outState.putString(KEY_CROP_FILE, mCropFile.getAbsolutePath());
        }
    }

    /**
     * 没有相机权限时先申请, 授权后在 {@link #onRequestPermissionsResult} 中继续
     */
    @Override
    public void capturePhoto() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        mCaptureFile = newImageFile("capture_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
        mActivity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capturePhoto();
        } else if (mView != null) {
            mView.showFilePath("请授权使用相机");
        }
    }

    /**
     * 裁剪成正方形, 边长不超过屏幕宽度
     */
    @Override
    public void cutPhoto(File file, int screenWidth) {
        mCropFile = newImageFile("crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenWidth);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        mActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || mView == null) {
            return true;
        }
        if (requestCode == REQUEST_CAPTURE) {
            if (mCaptureFile != null && mCaptureFile.exists()) {
                mView.showImportedFile(mCaptureFile);
            }
        } else if (requestCode == REQUEST_PICK) {
            File picked = data == null || data.getData() == null ? null : copyToFile(data.getData());
            if (picked != null) {
                mView.showSharedFile(picked);
            } else {
                mView.showFilePath("读取图片失败");
            }
        } else {
            if (mCropFile != null && mCropFile.exists()) {
                mView.showExportedFile(mCropFile);
            }
        }
        return true;
    }

    /**
     * 把相册中选取的图片复制到本应用的图片目录
     */
    private File copyToFile(Uri uri) {
        File file = newImageFile("pick_");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
