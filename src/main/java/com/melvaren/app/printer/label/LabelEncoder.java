package com.melvaren.app.printer.label;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 标签打印机(TSPL指令)的编码: 每条指令以CRLF结尾, 中文按GB18030编码.
 */
public final class LabelEncoder {

    /** 开关类设置 */
    public enum Switch {
        ON("ON"), OFF("OFF");

        final String value;

        Switch(String value) {
            this.value = value;
        }
    }

    private static final String CHARSET = "GB18030";

    private LabelEncoder() {
    }

    /** 把指令列表编码为发送给打印机的字节 */
    public static byte[] toPrinterBytes(List<String> commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (String command : commands) {
                byte[] bytes = (command + "\r\n").getBytes(CHARSET);
                out.write(bytes, 0, bytes.length);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** 文本中的双引号要转义 */
    static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\\[\"]")) + "\"";
    }
}
