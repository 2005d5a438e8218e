package com.melvaren.app.ui;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.pump;
import static com.melvaren.app.AppDriver.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.user.MeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About: version, the web site and the mail to join, from Me → 关于我们. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void aboutShowsVersionAndOpensSiteAndMail() throws Exception {
        SignedInShop.openWithPhone(RuntimeEnvironment.getApplication(), "13500008888");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        pump();
        me.findViewById(R.id.settings_about_ly).performClick();
        AboutActivity about = next(AboutActivity.class);
        String texts = visibleTexts(about).toString();
        assertTrue(texts, texts.contains("关于我们"));
        assertTrue(texts, texts.matches(".* \\S+ 版.*"));

        about.findViewById(R.id.activity_about_web_ll).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.shop.example", site.getDataString());

        about.findViewById(R.id.activity_about_join_ly).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
    }
}
