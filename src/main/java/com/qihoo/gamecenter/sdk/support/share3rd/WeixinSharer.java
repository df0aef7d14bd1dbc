package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.support.login.WxLoginer;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Share to WeChat friends (session) or the timeline through the WeChat open SDK, with the app id
 * the server init gave. Without WeChat on the phone the share fails at once with that message;
 * otherwise WeChat's answer reaches {@link #handleIntent} through the app's WXEntryActivity.
 */
public class WeixinSharer extends BaseSharer implements IWXAPIEventHandler {

    private static final String TAG = "WeixinSharer";
    private static final String NOT_INSTALLED = "未检测到微信客户端，请安装后重试~";

    private static WeixinSharer current;

    private IWXAPI api;

    private WeixinSharer(Context context, String shareKey, ShareCallback callback) {
        super(context, shareKey, callback);
    }

    public static WeixinSharer create(Context context, String shareKey, ShareCallback callback) {
        if (current != null) {
            current.release();
        }
        current = new WeixinSharer(context, shareKey, callback);
        return current;
    }

    /**
     * Whether the app's WXEntryActivity (through which WeChat answers) is in place.
     */
    public static boolean isWXCallbackActivityOK(Context context) {
        return WxLoginer.isWXCallbackActivityOK2(context);
    }

    /**
     * WeChat's answer to the last share, as the WXEntryActivity receives it.
     */
    public static void handleIntent(Intent intent) {
        if (current != null && current.api != null) {
            current.api.handleIntent(intent, current);
        }
    }

    private boolean prepare() {
        String appId = AppUtils.getWxAppKey(context);
        if (TextUtils.isEmpty(appId)) {
            notifyResult(RESULT_FAILED, "-1", "未配置微信分享");
            return false;
        }
        api = WXAPIFactory.createWXAPI(context, appId);
        if (api == null || !api.isWXAppInstalled()) {
            notifyResult(RESULT_FAILED, "-1", NOT_INSTALLED);
            return false;
        }
        api.registerApp(appId);
        return true;
    }

    @Override
    public void shareUrl(String url, String title, String desc, String icon, boolean toFriends) {
        if (!prepare()) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (!TextUtils.isEmpty(icon) && new File(icon).isFile()) {
            Bitmap thumb = BitmapFactory.decodeFile(icon);
            if (thumb != null) {
                message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
            }
        }
        send(message, "webpage", toFriends);
    }

    @Override
    public void shareImage(final String pic, final boolean toFriends) {
        if (!prepare()) {
            return;
        }
        if (!TextUtils.isEmpty(pic) && new File(pic).isFile()) {
            sendImage(pic, toFriends);
            return;
        }
        // A picture on the net is fetched first.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = HttpExecutor.downloadToFile(pic,
                        context.getCacheDir() + File.separator + "wx_share_" + StringUtils.md5Hex(String.valueOf(pic)));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path == null) {
                            notifyResult(RESULT_FAILED, "-1", "图片下载失败");
                        } else {
                            sendImage(path, toFriends);
                        }
                    }
                });
            }
        }).start();
    }

    private void sendImage(String path, boolean toFriends) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            notifyResult(RESULT_FAILED, "-1", "图片无效");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        send(message, "img", toFriends);
    }

    private void send(WXMediaMessage message, String kind, boolean toFriends) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = toFriends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean sent = api.sendReq(req);
        SdkLog.logDebug(TAG, "sendReq ", kind, " sent=", sent);
        if (!sent) {
            notifyResult(RESULT_FAILED, "-1", "微信接口调用失败");
        }
    }

    @Override
    public void release() {
        super.release();
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendMessageToWX.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            notifyResult(RESULT_SUCCESS, "0", "分享成功");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            notifyResult(RESULT_CANCEL, String.valueOf(resp.errCode), "分享已取消");
        } else {
            notifyResult(RESULT_FAILED, String.valueOf(resp.errCode), "分享失败");
        }
    }
}
