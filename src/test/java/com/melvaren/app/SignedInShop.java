package com.melvaren.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ImClient;
import com.melvaren.lib.modservice.parser.ParserRegistry;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ServerConfig;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What a job test starts: the server stand-in on loopback with the app pointed at it (LOCAL), a
 * fresh account signed in the way the app does it (silent registration, then token login with
 * connectAll) and a new shop (book) created and opened on the server.
 */
public final class SignedInShop {

    public static StubServer server;

    public static SyncUserAgent open(Context context) throws Exception {
        // nothing of an earlier test still runs or stays logged in
        AppDriver.awaitBackground();
        ImClient.release();
        server = new StubServer(0, Files.createTempDirectory("stub").toFile()).start();
        System.setProperty("mmr.server.port", String.valueOf(server.getPort()));
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
        ParserRegistry.register(context);
        UserManager.release();
        UserManager users = UserManager.getInstance(context);
        UserInfo user = users.autoRegister();
        assertTrue(users.loginWithToken(user.getUserName(), user.getUserId(), user.getToken()).isSuccess());
        SyncUserAgent agent = (SyncUserAgent) users.getCurrentUser();
        assertTrue(agent.getLastError(), agent.createNewBook(context));
        return agent;
    }

    /**
     * The signed-in shop whose user then registers a phone (SMS code, then bind, as the register screen does) and sets a
     * nickname (the profile update the nickname edit sends).
     */
    public static SyncUserAgent openWithPhone(Context context, String phone) throws Exception {
        open(context);
        UserManager users = UserManager.getInstance(context);
        assertTrue(users.sendRegisterCode(phone, false));
        assertTrue(users.registerUser(phone, "pass1234", server.getStore().lastCode(phone, "regist")).isSuccess());
        SyncUserAgent agent = (SyncUserAgent) users.getCurrentUser();
        UserInfo info = agent.getUserInfo();
        info.setNickname("店主" + phone.substring(phone.length() - 4));
        assertEquals(1, agent.updateRemoteUser(info));
        return agent;
    }

    /** A server call as another device makes it (plain form fields); gives back the answer's envelope. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Runs one request of an IntentService on this thread, as its worker thread would; gives back the intent with its results. */
    public static Intent handle(Class<? extends IntentService> type, Intent intent) throws Exception {
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return intent;
    }
}
