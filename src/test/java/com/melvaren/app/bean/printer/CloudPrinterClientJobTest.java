package com.melvaren.app.bean.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvaren.lib.common.crypto.CryptoUtils;
import com.melvaren.useragent.result.CloudPrinterActiveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The printer side: the app activates a cloud printer on the LAN (AP01 under the maker's
 * code), gives it the server and Wi-Fi (AP03 under the activation code) and has it connect (AP05).
 * A fake printer on loopback speaks the packet framing and keeps what it was told.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPrinterClientJobTest {

    /** Answers each request with cmd+1 and the given status, under the key the request used. */
    static class FakeCloudPrinter implements Runnable {
        final ServerSocket server;
        final List<String> heard = new ArrayList<>();
        final String makerCode, activeCode, iv;
        final int status;

        FakeCloudPrinter(String makerCode, String activeCode, String iv, int status) throws Exception {
            this.makerCode = makerCode;
            this.activeCode = activeCode;
            this.iv = iv;
            this.status = status;
            server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    in.readInt();                       // version
                    byte[] body = new byte[in.readInt() - 4];
                    final int cmd = in.readInt();
                    in.readFully(body);
                    String key = cmd == AP01Packet.CMD_ACTIVE ? makerCode : activeCode;
                    byte[] plain = CryptoUtils.decrypt(body, key, iv);
                    synchronized (heard) {
                        heard.add(String.format("%X:", cmd) + new String(plain, Charset.forName("GBK")).replaceAll("[\\x00-\\x08\\x0b-\\x1f]", "|"));
                    }
                    ProtocolPacket reply = new ProtocolPacket();
                    reply.cmd = cmd + 1;
                    reply.key = key;
                    reply.iv = iv;
                    reply.dataList.addAll(Arrays.<Object>asList(status, "ok"));
                    out.write(reply.getBytes());
                    out.flush();
                }
            } catch (Exception closed) {
            }
        }
    }

    private static CloudPrinterActiveInfo activeInfo() {
        CloudPrinterActiveInfo info = new CloudPrinterActiveInfo();
        info.manufactureCode = "maker-0001";
        info.activationCode = "act-778899";
        info.iv = "iv-1234567890abc";
        info.serverName = "print.example";
        info.serverIp = "127.0.0.1";
        info.serverPort = "7001";
        return info;
    }

    @Test
    public void printerIsActivatedGivenItsWifiAndConnects() throws Exception {
        CloudPrinterActiveInfo info = activeInfo();
        FakeCloudPrinter printer = new FakeCloudPrinter(info.manufactureCode, info.activationCode, info.iv, 0);
        CloudPrinterClient client = new CloudPrinterClient("127.0.0.1", printer.server.getLocalPort(), info);
        assertNull(client.activePrinter());
        assertNull(client.updateSetting("ShopWifi", "pw-888"));
        assertNull(client.triggerConnect());
        client.close();

        assertEquals(3, printer.heard.size());
        assertTrue(printer.heard.get(0), printer.heard.get(0).startsWith("A0:") && printer.heard.get(0).contains("act-778899"));
        String settings = printer.heard.get(1);
        assertTrue(settings, settings.startsWith("A2:") && settings.contains("print.example") && settings.contains("ShopWifi")
                && settings.contains("pw-888"));
        assertTrue(printer.heard.get(2), printer.heard.get(2).startsWith("A4:"));
        printer.server.close();
    }

    @Test
    public void refusedActivationIsReported() throws Exception {
        CloudPrinterActiveInfo info = activeInfo();
        FakeCloudPrinter refusing = new FakeCloudPrinter(info.manufactureCode, info.activationCode, info.iv, 1);
        CloudPrinterClient client = new CloudPrinterClient("127.0.0.1", refusing.server.getLocalPort(), info);
        assertEquals("激活失败", client.activePrinter());
        client.close();
        refusing.server.close();
    }
}
