package com.melvaren.app.ui.user;

import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Ref B17 member management ([nc]: no screen opens it in the first commit, so the test opens it): a shop with no
 * other member is told so and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberManageJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void aShopWithoutOtherMembersSaysSoAndCloses() throws Exception {
        SignedInShop.openWithPhone(RuntimeEnvironment.getApplication(), "13800006789");
        AppDriver.launch();
        final MemberManageActivity page = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
        waitFor("the member list", page::isFinishing);
        assertEquals("当前店铺不存在其他成员", ShadowToast.getTextOfLatestToast());
    }
}
