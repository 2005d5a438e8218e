// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// The chat history page: the session's messages kept by MsgService, one a line.
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHistoryActivity extends Activity {

    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_SESSION_TYPE = "sessionType";

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("历史聊天记录");
        StringBuilder text = new StringBuilder();
        for (IMMessage message : NIMClient.getService(MsgService.class).queryMessageList(
                getIntent().getStringExtra(EXTRA_SESSION_ID), (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE))) {
            text.append(message.getContent()).append('\n');
        }
        TextView history = new TextView(this);
        history.setGravity(Gravity.CENTER);
        history.setText(text.length() == 0 ? "暂无聊天记录" : text.toString().trim());
        setContentView(history);
    }
}
