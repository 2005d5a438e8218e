package com.melvaren.app.bean.printer;

/**
 * AP03: 更新打印机的网络设置 (服务器名称、IP、端口, WIFI 名称和密码)。用激活码加密。
 */
public class AP03Packet extends ProtocolPacket {

    private String serverName = "";
    private String serverIP = "";
    private int serverPort;
    private String wifiAP = "";
    private String wifiPassword = "";

    public AP03Packet(String key, String iv) {
        this.cmd = CMD_UPDATE_SETTINGS;
        this.key = key;
        this.iv = iv;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setWifiAP(String wifiAP) {
        this.wifiAP = wifiAP;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    @Override
    public int getRespCmd() {
        return CMD_UPDATE_SETTINGS_RESP;
    }

    @Override
    public byte[] getBytes() {
        dataList.clear();
        dataList.add(serverName);
        dataList.add(serverIP);
        dataList.add(serverPort);
        dataList.add(wifiAP);
        dataList.add(wifiPassword);
        return super.getBytes();
    }
}
