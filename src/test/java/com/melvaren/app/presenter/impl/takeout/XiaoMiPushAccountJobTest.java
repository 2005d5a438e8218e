package com.melvaren.app.presenter.impl.takeout;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.callback.takeout.TakeoutBaseView;
import com.melvaren.app.presenter.IPresenter;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** C4: the device receives the pushes of the current store only (HomeFragment calls this on load and switch). */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiPushAccountJobTest {

    public static class Host extends AppCompatActivity implements TakeoutBaseView {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        public void addPresenter(IPresenter presenter) { }
    }

    @Test
    public void pushAccountFollowsTheCurrentStore() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        XiaoMiPushPresenter presenter = new XiaoMiPushPresenter(host);

        presenter.setXiaoMiPushAccount("book-A");
        assertEquals(Collections.singletonList("book-A"), MiPushClient.getAllUserAccount(host));
        presenter.setXiaoMiPushAccount("book-B");
        assertEquals(Collections.singletonList("book-B"), MiPushClient.getAllUserAccount(host));
        presenter.setXiaoMiPushAccount("");        // signed out of every store
        assertEquals(Collections.emptyList(), MiPushClient.getAllUserAccount(host));
    }
}
