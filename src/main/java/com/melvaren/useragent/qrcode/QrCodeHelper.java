package com.melvaren.useragent.qrcode;

/**
 * 二维码的生成和解析 (见 util.QrCodeHelper)
 */
public class QrCodeHelper extends com.melvaren.useragent.util.QrCodeHelper {
}
