/*
 * Builds printer command byte sequences, each returned as a String made from the bytes with the
 * platform default charset. Most methods fill one variable byte of a fixed three-byte sequence
 * from their argument. qrCodeCommand chains fixed segments around the data with a two-byte length,
 * and barcodeCommand packs long digit runs into two-digit values before adding a length byte and a
 * fixed header. No state is kept between calls.
 */
package com.melvaren.app.printer;

import com.melvaren.app.util.ByteUtils;

/**
 * 打印命令的通用处理类
 */
public class PrinterCommands {

    public static String emptyCommand() {
        return new String(new byte[]{});
    }

    /**
     * @param status 状态，取值 1 或 2
     * @return 打印命令
     */
    public static String statusCommand(int status) {
        // Any status other than 1 or 2 leaves the last byte 0.
        byte[] data = {0x10, 0x04, 0};
        switch (status) {
            case 1:
                data[2] = 1;
                break;
            case 2:
                data[2] = 2;
                break;
            default:
                break;
        }
        return new String(data);
    }


    /**
     * 二维码打印命令
     *
     * @param data 要打印二维码的原始数据字符串
     * @return 打印命令
     */
    public static String qrCodeCommand(String data) {
        // The length counts the data bytes plus 3 and is sent low byte first: 20 data bytes give
        // 23, written as 23 and 0; 300 give 303, written as 47 and 1.
        int qrLength = ByteUtils.toBytes(data).length + 3;
        byte[] tempData = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
        byte[] qrMsG = new byte[]{0x1d, 0x28, 0x6b, (byte) (qrLength % 256), (byte) (qrLength / 256), 0x31, 0x50, 0x30};
        byte[] cmdData = ByteUtils.concat(ByteUtils.concat(ByteUtils.concat(ByteUtils.concat(ByteUtils.concat(tempData,
                new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x06}), new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x30}),
                qrMsG), data.getBytes()), new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30});
        return new String(cmdData);
    }

    /**
     * @param isEnabled 是否启用
     * @return 打印命令
     */
    public static String toggleCommand(boolean isEnabled) {
        byte[] data = {0x1b, 0x45, 0};
        if (isEnabled) {
            data[2] = 1;
        }
        return new String(data);
    }

    public static String blankCommand(int mode) {
        // Mode 2 becomes 0x11; any other mode is sent as its own low byte, so 1 stays 1.
        return new String(new byte[]{0x1d, 0x21, (byte) (mode == 2 ? 0x11 : mode)});
    }

    /**
     * 空白条码: 不带数据的条码命令
     */
    public static String barcodeCommandEmpty() {
        // Produces a payload of just the two-character "{B" prefix, with length byte 2.
        return barcodeCommand("");
    }

    /**
     * @param mode 模式，取值 1 或 2
     * @return 打印命令
     */
    public static String modeCommand(int mode) {
        // Mode 2 sets 17, mode 1 sets 1, and anything else leaves 0.
        byte[] data = {0x1b, 0x21, 0};
        switch (mode) {
            case 2:
                data[2] = 17;
                break;
            case 1:
                data[2] = 1;
                break;
            default:
                break;
        }
        return new String(data);
    }

    /**
     * 条形码打印命令（CODE128）。数据长度低于 18 时直接编码，
     * 否则将 10 位以上的连续数字两两压缩为一个字符。
     *
     * @param data 要打印的数据
     * @return 打印命令
     */
    public static String barcodeCommand(String data) {
        String encodeData = "{B";
        int startPos = 0;
        // Data shorter than 18 characters goes out unchanged after the "{B" prefix, with no digit
        // packing.
        if (data.length() < 18) {
            encodeData += data;
        } else {
            for (int i = 0; i < data.length(); i++) {
                char ch = data.charAt(i);
                // A run of digits is judged when it ends, at a non-digit or at the final
                // character; the final character itself is never packed, since packing stops
                // before index i.
                if (ch < '0' || ch > '9' || i == data.length() - 1) {
                    // Runs of at least ten characters are packed: for "AB1234567890C..." the check
                    // at 'C' sees 12 - 2 = 10, so "{C" follows, then the values 12, 34, 56, 78 and
                    // 90 as single characters, then "{B".
                    if (i - startPos >= 10) {
                        if (startPos == 0) {
                            // A run that starts the data replaces the leading "{B", so the output
                            // opens directly with "{C".
                            encodeData = "";
                        }
                        encodeData += "{C";
                        int curPos = startPos;
                        int writeBits = 0;
                        boolean isFirstNumber = true;
                        while (curPos < i) {
                            if (isFirstNumber) {
                                writeBits = (data.charAt(curPos) - '0') * 10;
                                isFirstNumber = false;
                            } else {
                                writeBits += (data.charAt(curPos) - '0');
                                encodeData += (char) writeBits;
                                isFirstNumber = true;
                            }
                            curPos++;
                        }
                        encodeData += "{B";
                        // An odd-length run leaves one digit unpacked; moving startPos back one
                        // copies it in the "{B" part. With eleven digits from index 0 and a letter
                        // at 11, five pairs are packed and the digit at 10 and the letter at 11
                        // are copied.
                        if (!isFirstNumber) {
                            startPos = i - 1;
                        } else {
                            startPos = i;
                        }
                    }
                    // Copies the characters up to and including i as they are, then scanning
                    // resumes after i.
                    while (startPos <= i) {
                        encodeData += data.charAt(startPos);
                        startPos++;
                    }
                    startPos = i + 1;
                }
            }
        }

        // The length byte counts the characters of encodeData, where each packed pair is one
        // character of value 0 to 99.
        byte[] tempData5 = new byte[]{0x1d, 0x6b, 0x49, (byte) encodeData.length()};
        byte[] cmdData = ByteUtils.concat(new byte[]{0x1d, 0x68, 0x50}, new byte[]{0x1d, 0x77, 0x02});
        cmdData = ByteUtils.concat(cmdData, new byte[]{0x1d, 0x48, 0x02});
        cmdData = ByteUtils.concat(cmdData, tempData5);
        cmdData = ByteUtils.concat(cmdData, encodeData.getBytes());
        cmdData = ByteUtils.concat(cmdData, new byte[]{0x0a});
        return new String(cmdData);
    }
}
