package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function code 2070: reads the clipboard's text back to the caller ({"errno":0,"content":text}),
 * as after a copy share; an empty clipboard gives an error.
 */
public class ClipboardCheckModule implements ActionHandler.ContextHandler {

    private static final String TAG = "ClipboardCheck";

    @Override
    public void run(Context context, Intent intent, IDispatcherCallback callback) {
        String text = null;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence cs = clip.getItemAt(0).coerceToText(context);
                text = cs == null ? null : cs.toString();
            }
        }
        String result;
        if (TextUtils.isEmpty(text)) {
            result = CryptoUtils.buildErrorResult(-1, "剪贴板为空");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("errno", 0);
                json.put("content", text);
            } catch (JSONException e) {
                SdkLog.logError(TAG, e.toString());
            }
            result = json.toString();
        }
        if (callback != null) {
            callback.onFinished(result);
        }
    }
}
