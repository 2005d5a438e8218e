/*
 * Shows a square QR code image for a string carried in the fragment's arguments under
 * "extra.qrCode", and forwards taps on that image to a ClickListener. newInstance stores the
 * content, onCreateView finds the image view, and onActivityCreated sizes the image to half the
 * screen width and renders it through showQrCode. showQrCode can also be called later with new
 * content; it recycles the previous bitmap and writes the new content back into the arguments.
 * onDetach recycles the last bitmap.
 */
package com.melvaren.app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.module.res.R;
import com.melvaren.app.util.BarcodeEncoder;
import com.melvaren.lib.common.log.PerfTracer;

public final class QrCodeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = QrCodeFragment.class.getSimpleName();

    // 二维码宽高
    private int imageSize = 0;
    // 二维码图片 view
    private ImageView qrImageView;
    // 二维码 bitmap
    private Bitmap bitmap;

    // 点击回调
    private ClickListener clickListener;

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public String getPageId() {
        return "";
    }

    // 实例化 fragment
    public static QrCodeFragment newInstance(String encodeContent) {
        Bundle arguments = new Bundle();
        arguments.putString("extra.qrCode", encodeContent);
        QrCodeFragment fragment = new QrCodeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // 读取参数中的二维码内容
    private String getEncodeContent() {
        Bundle bundle = getArguments();
        // Returns an empty string when there are no arguments or no stored content, which
        // showQrCode turns into a blank white image.
        return bundle == null ? "" : bundle.getString("extra.qrCode", "");
    }

    // 设置二维码图片的点击监听
    private void setQrImageClickListener() {
        qrImageView.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qr_code_encode, container, false);
        qrImageView = (ImageView) root.findViewById(R.id.qr_code_iv);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default size before the view is measured: a 1080-pixel-wide screen gives 540. This
        // relies on onCreateView having run, since showQrCode reads qrImageView.
        this.imageSize = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
        showQrCode(getEncodeContent());
        setQrImageClickListener();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the QR image reach the listener, and nothing happens while no listener is
        // set.
        if (v.getId() == R.id.qr_code_iv) {
            if (clickListener != null) {
                clickListener.onClick();
            }
        }
    }

    @Override
    public void onDetach() {
        releaseBitmap();
        super.onDetach();
    }

    private void releaseBitmap() {
        if (this.bitmap != null) {
            // The view is cleared before recycling so it never draws a recycled bitmap.
            qrImageView.setImageBitmap(null);
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public boolean showQrCode(String encodeContent) {

        PerfTracer.begin("", true);

        // Once layout has run, the measured width replaces the half-screen default; a width of 0
        // means the view is not measured yet.
        int vSize = qrImageView.getMeasuredWidth();

        if (vSize != 0) {
            this.imageSize = vSize;
        }

        releaseBitmap();

        if (!TextUtils.isEmpty(encodeContent)) {
            // Storing the content back in the arguments lets getEncodeContent return it when the
            // fragment is rebuilt.
            getArguments().putString("extra.qrCode", encodeContent);

            try {
                // 编码二维码
                this.bitmap = BarcodeEncoder.encode(encodeContent, imageSize, imageSize);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            // Empty content yields a blank white square of the same size.
            bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }

        // A WriterException leaves bitmap null, so the method logs a warning and returns false.
        if (this.bitmap != null) {
            this.qrImageView.setImageBitmap(this.bitmap);
        } else {
            Log.w(TAG, "Could not encode barcode");
            return false;
        }

        PerfTracer.end("", 1000L);

        return this.bitmap != null;
    }

    public interface ClickListener {

        void onClick();
    }

}
