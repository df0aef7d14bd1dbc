/*
 * Maps each MessageKey to a fixed Chinese user-facing string. The map is filled once in a static
 * block and read through getMessage.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import java.util.HashMap;

public final class SocialMessages {

    public enum MessageKey {
        network_not_connected,

        //---通讯录---begin---
        access_contacts_dlg_title,
        //---通讯录---end---

        processing,//处理中...
    }

    private final static HashMap<MessageKey, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(MessageKey.network_not_connected, "无法连接到网络，请检查您的手机网络设置！");

        MESSAGES.put(MessageKey.access_contacts_dlg_title, "查找通讯录中的朋友");

        MESSAGES.put(MessageKey.processing, "处理中……");
    }

    /**
     * All three keys have entries, so only a null key, which HashMap allows, returns null.
     */
    public static String getMessage(MessageKey key) {
        return MESSAGES.get(key);
    }

}
