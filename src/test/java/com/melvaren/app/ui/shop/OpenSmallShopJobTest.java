package com.melvaren.app.ui.shop;

import android.app.Application;
import android.content.Intent;

import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;
import com.melvaren.useragent.result.SmallShopResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Before opening, the QR page's request is refused ("微店未开通"); the open form's request
 * (SmallShopService openSmallShop, as OpenSmallShopActivity sends it) registers the merchant, and
 * then the QR code of the shop comes back with its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the job needs no presenter factory; SignedInShop does MMRApplication's ParserRegistry step
public class OpenSmallShopJobTest {

    @After
    public void stopServer() {
        SignedInShop.server.stop();
    }

    @Test
    public void openTheSmallShopThenGetItsQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.open(app);

        Intent before = SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class).setAction("action.getQrCode"));
        assertFalse(((SmallShopResult) before.getExtras().get("result")).success);

        OpenSmallShopParamBean shop = new OpenSmallShopParamBean("老王小馆", "09:00", "21:00", "33", "浙江省",
                "3301", "杭州市", "330106", "西湖区", "", "", "文三路1号", "王五", "13800000001");
        Intent open = SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class)
                .setAction("action.openSmallShop").putExtra("extra.openShopParam", shop));
        assertTrue(((SmallShopResult) open.getExtras().get("result")).success);

        Intent qr = SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class).setAction("action.getQrCode"));
        SmallShopResult result = (SmallShopResult) qr.getExtras().get("result");
        assertTrue(result.success);
        assertEquals("老王小馆", result.name);
        assertTrue(result.qrCode.contains("/shop/"));
    }
}
