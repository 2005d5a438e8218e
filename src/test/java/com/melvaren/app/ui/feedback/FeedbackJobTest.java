package com.melvaren.app.ui.feedback;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.pump;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Send feedback from Me → 反映问题 to the server stand-in's feedback form and issue tracker. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void sendFeedback() throws Exception {
        SignedInShop.openWithPhone(RuntimeEnvironment.getApplication(), "13500006666");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        pump();
        me.findViewById(R.id.settings_feedback_ly).performClick();
        FeedbackActivity form = next(FeedbackActivity.class);
        pump();
        EditText phone = (EditText) form.findViewById(R.id.feedback_phone_et);
        EditText content = (EditText) form.findViewById(R.id.feedback_content_et);
        waitFor("phone filled in", () -> "13500006666".equals(phone.getText().toString()));
        phone.setText("1380");
        content.setText("打印小票时缺了一行");
        form.findViewById(R.id.feedback_commit_btn).performClick();
        assertEquals("输入的手机号码不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13800001111");
        content.setText("");
        form.findViewById(R.id.feedback_commit_btn).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        content.setText("打印小票时缺了一行");
        form.findViewById(R.id.feedback_commit_btn).performClick();
        waitFor("feedback sent", form::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> got = SignedInShop.server.getStore().feedback;
        assertEquals(2, got.size());
        assertTrue(String.valueOf(got.get(0).get("data")).contains("打印小票时缺了一行"));
        assertTrue(String.valueOf(got.get(1).get("title")).startsWith("13800001111-"));
    }
}
