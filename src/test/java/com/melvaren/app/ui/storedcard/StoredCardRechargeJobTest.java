package com.melvaren.app.ui.storedcard;

import android.app.Application;

import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.ManifestUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A member with a stored-value card is recharged 100 the way the recharge screen does it
 * (ManifestOperateService.startRechargeManifest, then RechargeTask's recharge), and the balance the
 * card screens load (CardBalancePresenter, cards/balance) reads 100; a second recharge
 * of 50 makes it 150.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the job needs no presenter factory; SignedInShop does MMRApplication's ParserRegistry step
public class StoredCardRechargeJobTest {

    @After
    public void stopServer() {
        SignedInShop.server.stop();
    }

    @Test
    public void rechargeACardAndSeeTheBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        Contacts member = new Contacts();
        member.name = "张三";
        member.setPhone("13900000002");
        member.cardID = "8001";
        member.cardStatus = 1;
        member.cardDiscount = 1.0;
        assertEquals(0, shop.getServiceManager().getContactsService().addContacts(member));
        assertTrue(member.getUuid().length() > 0);

        ManifestOperateService service = Robolectric.setupService(ManifestOperateService.class);
        service.startRechargeManifest(member, 100);
        String manifestId = service.generateManifestId();
        service.setManifestId(manifestId);
        assertEquals("", service.recharge(manifestId));

        assertEquals(100.0, balanceOf(app, member), 0.001);

        // a second recharge adds to the same card
        service.startRechargeManifest(member, 50);
        String second = service.generateManifestId();
        service.setManifestId(second);
        assertEquals("", service.recharge(second));
        assertEquals(150.0, balanceOf(app, member), 0.001);
    }

    /** The balances list the card screens load (CardBalancePresenter loader 303, cards/balance). */
    private static double balanceOf(Application app, Contacts member) {
        List<StoredValueCardBalance> balances = CursorParser.getStoredValueCardBalances(
                app.getContentResolver().query(ManifestUris.getCardBalanceUri(app.getPackageName()), null, null, null, null));
        for (StoredValueCardBalance b : balances) {
            if (member.getUuid().equals(b.ownerUUID)) return b.incomeBalance - b.outcomeBalance;
        }
        return -1;
    }
}
