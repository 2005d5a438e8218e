package com.melvaren.app.presenter;

import android.os.Bundle;
import java.io.File;

/**
 * 商品图片: 拍照或选取, 再裁剪
 */
public interface IPhotoPresenter extends IPresenter {

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void capturePhoto();

    void pickPhoto();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void cutPhoto(File file, int screenWidth);
}
