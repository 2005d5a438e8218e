// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// How a chat session looks: background, actions, stickers and the title bar buttons.
package com.netease.nim.uikit.session;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class SessionCustomization {

    public int backgroundColor;
    public ArrayList<Object> actions;
    public boolean withSticker;
    public ArrayList<OptionsButton> buttons;

    public abstract static class OptionsButton {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
