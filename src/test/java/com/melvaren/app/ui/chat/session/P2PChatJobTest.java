package com.melvaren.app.ui.chat.session;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.visibleTexts;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.splash.SplashActivity;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ImClient;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.lib.modservice.service.IMService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** A member of a store writes to another member, who opens the message's notification and reads it. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<IMService> im;

    @After
    public void close() {
        if (im != null) {
            im.destroy();
        }
        LocalBook.close();
        AppDriver.freshInstall();
    }

    /** The IM service of the user signed in here logs in to IM (learning the members' IM accounts from the server). */
    private void imLogin() throws Exception {
        if (im != null) {
            im.destroy();
        }
        im = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        waitFor("the IM login", ImClient::isLogin);
    }

    @Test
    public void memberWritesAndTheOtherReadsIt() throws Exception {
        SyncUserAgent owner = SignedInShop.openWithPhone(app, "13700007777");
        String ownerId = owner.getUserInfo().getUserId();
        assertTrue(owner.setMemberRemoteRole("13700008888"));
        String code = SignedInShop.server.getStore().lastCode("13700008888", "invite");
        UserManager.release();
        UserManager users = UserManager.getInstance(app);
        UserInfo clerk = users.autoRegister();
        assertTrue(users.loginWithToken(clerk.getUserName(), clerk.getUserId(), clerk.getToken()).isSuccess());
        assertEquals(1, ((SyncUserAgent) users.getCurrentUser()).joinBookBySms(app, code));

        // the owner, signed in here, writes to the clerk
        users.switchUser(ownerId);
        imLogin();
        ChatSessionSetup.init();
        String clerkIm = ServicePreferences.getNimAccountId(app, clerk.getUserId());
        String ownerIm = ServicePreferences.getNimAccountId(app, ownerId);
        NimUIKit.startP2PSession(app, clerkIm);
        P2PMessageActivity writing = next(P2PMessageActivity.class);
        EditText text = find(writing.getWindow().getDecorView(), EditText.class);
        text.setText("  ");
        find(writing.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList(clerkIm, SessionTypeEnum.P2P).isEmpty());
        text.setText("明天十点到店盘点");
        find(writing.getWindow().getDecorView(), Button.class).performClick();
        AppDriver.pump();
        assertTrue(visibleTexts(writing).toString(), visibleTexts(writing).contains("我：明天十点到店盘点"));

        // the clerk, signed in here, taps the notification of what came in: the launcher opens that chat
        users.switchUser(clerk.getUserId());
        imLogin();
        List<IMMessage> received = NIMClient.getService(MsgService.class).queryMessageList(ownerIm, SessionTypeEnum.P2P);
        assertEquals(1, received.size());
        Intent tap = new Intent(app, SplashActivity.class).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(received));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        assertTrue(splash.isFinishing());
        P2PMessageActivity reading = next(P2PMessageActivity.class);
        AppDriver.pump();
        assertTrue(visibleTexts(reading).toString(), visibleTexts(reading).contains("对方：明天十点到店盘点"));
    }

    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
