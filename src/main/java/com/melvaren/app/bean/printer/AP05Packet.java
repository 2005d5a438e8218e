package com.melvaren.app.bean.printer;

/**
 * AP05: 通知打印机连接服务器。没有内容, 用激活码加密。
 */
public class AP05Packet extends ProtocolPacket {

    public AP05Packet(String key, String iv) {
        this.cmd = CMD_NOTIFY_CONNECT;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public int getRespCmd() {
        return CMD_NOTIFY_CONNECT_RESP;
    }
}
