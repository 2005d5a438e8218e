// Stand-in for the NetEase NIM UIKit's P2P chat screen (not on a public registry; no IM cloud here).
// Lists the messages of one session of the account signed in here, sends text through MsgService,
// and shows the title-bar buttons of the app's session customization.
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.helper.MessageListPanelHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class P2PMessageActivity extends Activity {

    private static final String EXTRA_ACCOUNT = "account";

    private String account;
    private ArrayAdapter<String> messages;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        setTitle("聊天");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        SessionCustomization custom = NimUIKit.getCommonP2PSessionCustomization();
        if (custom != null && custom.buttons != null) {
            for (final SessionCustomization.OptionsButton button : custom.buttons) {
                ImageView icon = new ImageView(this);
                icon.setImageResource(button.iconId);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button.onClick(P2PMessageActivity.this, v, account);
                    }
                });
                bar.addView(icon);
            }
        }
        root.addView(bar);

        ListView list = new ListView(this);
        messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(messages);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout input = new LinearLayout(this);
        final EditText text = new EditText(this);
        text.setHint("输入消息");
        input.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    NIMClient.getService(MsgService.class).sendMessage(
                            MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, content), false);
                    text.setText("");
                    refresh();
                }
            }
        });
        input.addView(send);
        root.addView(input);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageListPanelHelper.getInstance().setOpenSession(this);
        refresh();
    }

    @Override
    protected void onPause() {
        MessageListPanelHelper.getInstance().setOpenSession(null);
        super.onPause();
    }

    public String getAccount() {
        return account;
    }

    /** Reads the session's messages again: "我" marks those sent from here. */
    public void refresh() {
        List<IMMessage> list = NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P);
        messages.clear();
        for (IMMessage message : list) {
            boolean mine = message.getFromAccount().equals(NimUIKit.getAccount());
            messages.add((mine ? "我：" : "对方：") + message.getContent());
        }
    }
}
