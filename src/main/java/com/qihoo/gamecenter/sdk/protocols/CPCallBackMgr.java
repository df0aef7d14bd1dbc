package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * Carries the SDK's own events to the game (the per-call results go through IDispatcherCallback):
 * the game hands its MatrixCallBack to Matrix.setActivity, and the SDK sends it e.g. 2092 when init
 * is done and 258 when the user asks inside the SDK to switch account.
 */
public class CPCallBackMgr {

    private static final String TAG = "CPCallBackMgr";

    public interface MatrixCallBack {
        void execute(Context ctx, int actionCode, String msg);
    }

    private static MatrixCallBack matrixCallBack = null;

    public static void setMatrixCallBack(MatrixCallBack callBack) {
        matrixCallBack = callBack;
    }

    public static MatrixCallBack getMatrixCallBack() {
        return matrixCallBack;
    }

    /**
     * Sends an event to the game's callback on the main thread; without a callback nothing is sent.
     */
    public static void notifyEvent(final Context ctx, final int actionCode, final String msg) {
        final MatrixCallBack callBack = matrixCallBack;
        SdkLog.logDebug(TAG, "event ", actionCode, " msg=", msg, " callback=", callBack);
        if (callBack == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.execute(ctx, actionCode, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.execute(ctx, actionCode, msg);
                }
            });
        }
    }
}
