package com.melvaren.app.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 局域网设备的网络信息
 */
public class NetworkUtils {

    /**
     * 从系统的ARP表（/proc/net/arp）查出IP对应的MAC地址，查不到时返回null
     */
    public static String getMacAddress(String ip) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && columns[0].equals(ip) && !"00:00:00:00:00:00".equals(columns[3])) {
                    return columns[3];
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
