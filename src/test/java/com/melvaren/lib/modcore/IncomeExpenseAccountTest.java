package com.melvaren.lib.modcore;

import android.app.Application;

import com.melvaren.app.LocalBook;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** addIncomeExpenses books to the account it is given, with the remark it is given (the C side reads the Java order). */
@RunWith(RobolectricTestRunner.class)
public class IncomeExpenseAccountTest {

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void bookedToTheAccountGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        ManifestService service = UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService();
        String box = service.getCashBoxAccountId();
        assertEquals(0, service.addIncomeExpenses(0, 30, System.currentTimeMillis() / 1000, "调整余额", box, 0, "0"));
        List<AccountTransaction> moves = new ArrayList<>();
        service.queryManifestPayRecords(0, -1, box, null, null, moves);
        assertEquals(1, moves.size());
        assertEquals(30, moves.get(0).amount, 1e-9);
        assertEquals("调整余额", moves.get(0).memo);
        service.queryManifestPayRecords(0, -1, service.getCashAccountUuid(), null, null, moves);
        assertEquals(0, moves.size());
    }
}
