package com.melvaren.app.bean.printer;

/**
 * AP01: 激活云打印机。内容为激活码，用厂商码加密。
 */
public class AP01Packet extends ProtocolPacket {

    public static final int CMD_ACTIVE = 0xA0;
    public static final int CMD_ACTIVE_RESP = 0xA1;

    private String activeCode = "";

    public AP01Packet(String key, String iv) {
        this.cmd = CMD_ACTIVE;
        this.key = key;
        this.iv = iv;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    @Override
    public int getRespCmd() {
        return CMD_ACTIVE_RESP;
    }

    @Override
    public byte[] getBytes() {
        dataList.clear();
        dataList.add(activeCode);
        return super.getBytes();
    }
}
