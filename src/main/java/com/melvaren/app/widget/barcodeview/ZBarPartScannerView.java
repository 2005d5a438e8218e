package com.melvaren.app.widget.barcodeview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zbar.Result;

/**
 * 扫码开单的扫描视图：有摄像头时开预览并用zxing识别预览帧；识别到的内容（或驱动者通过
 * {@link #onDecoded(String)}给出的内容）在扫描中时回调一次，然后暂停，resumeScanning后继续。
 * zbar自带的视图在构造时加载原生库，这里直接继承其基础视图。
 */
public class ZBarPartScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void onScanResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean scanning;
    private boolean cameraStarted;
    private final MultiFormatReader reader = new MultiFormatReader();

    public ZBarPartScannerView(Context context) {
        super(context);
    }

    public ZBarPartScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler handler) {
        this.resultHandler = handler;
    }

    /**
     * 开始扫描，有摄像头时打开摄像头。
     */
    public void startScanning() {
        scanning = true;
        if (!cameraStarted && Camera.getNumberOfCameras() > 0) {
            cameraStarted = true;
            startCamera();
        }
    }

    public void stopScanning() {
        scanning = false;
        if (cameraStarted) {
            cameraStarted = false;
            stopCamera();
        }
    }

    /**
     * 回调一次结果后继续扫描。
     */
    public void resumeScanning() {
        scanning = true;
        if (cameraStarted) {
            resumeCameraPreview();
        }
    }

    /**
     * 识别出一个码。扫描中且有接收者时回调并暂停扫描，否则丢弃。
     */
    public void onDecoded(String contents) {
        if (!scanning || resultHandler == null) {
            return;
        }
        scanning = false;
        Result result = new Result();
        result.setContents(contents);
        resultHandler.onScanResult(result);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning) {
            return;
        }
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            if (getRotationCount() % 2 == 1) {
                width = size.height;
                height = size.width;
            }
            byte[] rotated = getRotatedData(data, camera);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, width, height, 0, 0, width, height, false);
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            onDecoded(text);
        } catch (ReaderException e) {
            // Nothing readable in this frame: ask for the next one.
            camera.setOneShotPreviewCallback(this);
        } finally {
            reader.reset();
        }
    }
}
