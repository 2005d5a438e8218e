/*
 * Configures the chat UI kit's one-to-one sessions. init installs a session customization with two
 * toolbar buttons, an avatar listener, forward and revoke filters, and an observer for revoked
 * messages. The second button opens a popup menu that is created once and kept in static fields,
 * with its item list refilled on each show. Each menu item carries a numeric tag that the shared
 * click listener switches on. Tag 0 opens the message history when the network is available. Tag 2
 * asks for confirmation and then clears the session's local history and the open message list.
 */
package com.melvaren.app.ui.chat.session;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.melvaren.app.ui.store.MemberActivity;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.popupmenu.NIMPopupMenu;
import com.netease.nim.uikit.common.ui.popupmenu.PopupMenuItem;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.activity.MessageHistoryActivity;
import com.netease.nim.uikit.session.helper.MessageHelper;
import com.netease.nim.uikit.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.session.module.MsgForwardFilter;
import com.netease.nim.uikit.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：聊天定制。
 */
public class ChatSessionSetup
{
    private static final String TAG = ChatSessionSetup.class.getName();
    /**
     * Created on first use with that caller's context and reused for every later popup.
     */
    private static NIMPopupMenu popupMenu;
    /**
     * The same list object is passed to the menu's constructor, so clearing and refilling it
     * changes the entries the menu shows after notifyData.
     */
    private static  List<PopupMenuItem> items;

    /**
     * Builds two entries on each call. Their tags, 0 and 2, must match the cases in the click
     * listener below.
     */
    private static List<PopupMenuItem> getData(Context context, String sessionId, SessionTypeEnum sessionType) {
        List<PopupMenuItem> itemList = new ArrayList<>();
        itemList.add(new PopupMenuItem(context, 0, sessionId, sessionType, "历史聊天记录"));
        itemList.add(new PopupMenuItem(context, 2, sessionId, sessionType, "清空本地消息记录"));
        return itemList;
    }

    private static NIMPopupMenu.MenuItemClickListener listener = new NIMPopupMenu.MenuItemClickListener() {
        @Override
        public void onItemClick(final PopupMenuItem item) {
            // A tag without a case does nothing.
            switch (item.getTag()) {
                case 0:
                    // The history screen opens only when a network is available. Otherwise a toast
                    // asks the user to check the connection.
                    if (NetworkUtils.isNetworkAvailable(item.getContext())) {
                        MessageHistoryActivity.start(item.getContext(), item.getSessionId(), item.getSessionTypeEnum());
                    } else {
                        ToastUtils.showToast(item.getContext(), "请检测网络状态.");
                    }
                    break;
                case 2:
                    EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {}

                        @Override
                        public void doOkAction() {
                            // The stored history for this session is cleared through MsgService.
                            // Then the message list panel is notified with the same session id so
                            // it can drop the messages it shows.
                            NIMClient.getService(MsgService.class).
                                    clearChattingHistory(item.getSessionId(), item.getSessionTypeEnum());
                            MessageListPanelHelper.getInstance().notifyClearMessages(item.getSessionId());
                        }
                    };
                    // doOkAction runs only if the user confirms. doCancelAction does nothing.
                    EasyAlertDialogHelper
                            .createOkCancelDiolag(item.getContext(), null, "确定要清空吗？", true, listener)
                            .show();
                    break;
            }
        }
    };

    /**
     * 注册聊天会话的定制与监听。
     */
    public static void init() {
        // Each step registers a global setting with NimUIKit or NIMClient. The customization
        // applies to one-to-one sessions.
        NimUIKit.setCommonP2PSessionCustomization(buildP2PCustomization());
        setupSessionListener();
        setupPlaceholder();
        setupForwardFilter();
        setupRevokeFilter();
        observeRevokeMessages();
    }

    private static void showPopupMenu(Context context, View view, String sessionId, SessionTypeEnum sessionType) {
        // The menu is built only once. Later calls reuse it and only replace its items.
        if (popupMenu == null) {
            items = new ArrayList<>();
            popupMenu = new NIMPopupMenu(context, items, listener);
        }

        items.clear();
        items.addAll(getData(context, sessionId, sessionType));
        popupMenu.notifyData();
        popupMenu.show(view);
    }

    private static SessionCustomization buildP2PCustomization(){
        SessionCustomization custom = new SessionCustomization() {};
        custom.backgroundColor = Color.parseColor("#EDEDED");
        custom.actions = new ArrayList<>();
        custom.withSticker = true;
        ArrayList<SessionCustomization.OptionsButton> buttons = new ArrayList<>();

        SessionCustomization.OptionsButton adminButton = new SessionCustomization.OptionsButton() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                // The context is cast to Activity, so this button must be clicked from a screen
                // whose context is an Activity. The member screen gets the value
                // ServicePreferences stores for this session id.
                MemberActivity.start((Activity) context, ServicePreferences.getNimValue(context, sessionId));
            }
        };
        adminButton.iconId = R.drawable.nim_team_admin_icon;

        SessionCustomization.OptionsButton moreButton = new SessionCustomization.OptionsButton() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                // The menu is always built for P2P sessions, matching the customization this
                // button belongs to.
                ChatSessionSetup.showPopupMenu(context, view, sessionId, SessionTypeEnum.P2P);
            }
        };
        moreButton.iconId = R.drawable.mystore_icon_qr_code;

        // 加入
        buttons.add(adminButton);
        buttons.add(moreButton);
        // Both buttons are attached by replacing the customization's button list.
        custom.buttons = buttons;
        return custom;
    }


    /**
     * 会话窗口监听。
     */
    private static void setupSessionListener() {
        SessionEventListener listener = new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                // Avatar clicks and long clicks are only logged.
                Log.d(TAG,"click 头像.");
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
                Log.d(TAG,"long click 头像.");
            }
        };
        NimUIKit.setSessionListener(listener);
    }

    private static void setupPlaceholder() {
    }

    /**
     * 过滤一些消息类型
     * */
    private static void setupForwardFilter() {
        NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returns true for every message, whatever its type.
                return true;
            }
        });
    }

    /**
     * 过滤 消息撤回
     * */
    private static void setupRevokeFilter() {
        NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returns true for every message, whatever its type.
                return true;
            }
        });
    }

    /**
     * 观察消息撤回的类型
     * */
    private static void observeRevokeMessages() {
        Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage message) {
                // Null events are skipped. Every other revoked message is passed to MessageHelper.
                if (message != null) {
                    MessageHelper.getInstance().onRevokeMessage(message);
                }
            }
        };
        // The second argument, true, registers the observer rather than removing it.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(messageObserver, true);
    }

}
