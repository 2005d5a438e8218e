package com.melvaren.useragent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 记住最近选择的用户 (账户目录下的 selected_user) 和最近打开的账本 (账本目录下的 recent_book)
 */
public class BookSelector {

    private static final String SELECTED_USER = "selected_user";
    private static final String RECENT_BOOK = "recent_book";

    public static String loadSelectedUser(String accountRootDir) {
        return read(new File(accountRootDir, SELECTED_USER));
    }

    public static boolean saveSelectedUser(String accountRootDir, String userId) {
        return write(new File(accountRootDir, SELECTED_USER), userId);
    }

    /**
     * 不再记住这个用户
     *
     * @return 记住的用户已不是 userId 时为 true
     */
    public static boolean removeSelectedUser(String accountRootDir, String userId) {
        File file = new File(accountRootDir, SELECTED_USER);
        if (userId.equals(read(file))) {
            return file.delete();
        }
        return true;
    }

    /**
     * @return ids 中最近打开的账本, 没有时为 null
     */
    public static String selectRecent(String booksDir, String[] ids) {
        String recent = read(new File(booksDir, RECENT_BOOK));
        return recent != null && Arrays.asList(ids).contains(recent) ? recent : null;
    }

    public static boolean saveRecent(String booksDir, String booksId) {
        return write(new File(booksDir, RECENT_BOOK), booksId);
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        byte[] buf = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(buf, 0, n, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(File file, String text) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
