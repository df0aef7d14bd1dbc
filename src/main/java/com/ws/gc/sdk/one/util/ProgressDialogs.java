package com.ws.gc.sdk.one.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

/**
 *
 * 加载提示框
 */
public class ProgressDialogs {

    /**
     * 显示加载框
     *
     * @param context
     *            上下文对象
     * @param title
     *            标题
     * @param msg
     *            消息文本
     * @return 返回加载框对象; 如果创建或显示失败，将会返回null.
     */
    public static ProgressDialog showDialog(Context context, String title, String msg) {
        try {
            // The dialog needs a context that can host a window; a failure to create or show it is
            // caught, and the method returns null.
            ProgressDialog pd = new ProgressDialog(context);
            pd.setTitle(title);
            pd.setMessage(msg);
            // Non-cancelable: neither Back nor an outside touch closes it, so the caller must call
            // dismiss itself.
            pd.setCancelable(false);
            pd.show();
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示加载框
     *
     * @param context
     *            上下文对象
     * @param resIdOfTitle
     *            title的消息id
     * @param resIdOfMsg
     *            消息文本的消息id
     * @return 返回加载框对象; 如果创建或显示失败，将会返回null.
     */
    public static ProgressDialog showDialog(Context context, int resIdOfTitle, int resIdOfMsg) {
        try {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setTitle(resIdOfTitle);
            // Unlike the String overload, the message text is resolved through the context, so an
            // unknown resource id throws here and the method returns null.
            pd.setMessage(context.getText(resIdOfMsg));
            pd.setCancelable(false);
            pd.show();
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 修改加载框标题和消息
     *
     * @param dialog
     *            加载框对象
     * @param title
     *            新的标题，如果为null则不会更新标题
     * @param msg
     *            新的消息文本，如果为null则不会更新消息文本
     */
    public static void update(ProgressDialog dialog, String title, String msg) {
        // Null is accepted so callers can pass a failed showDialog result through unchecked.
        if (dialog == null) {
            return;
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        if (msg != null) {
            dialog.setMessage(msg);
        }
    }

    /**
     * 取消某个加载框
     *
     * @param dialog
     *            加载框对象
     */
    public static void dismiss(ProgressDialog dialog) {
        if (dialog == null) {
            return;
        }
        // Dismissing a dialog that is not showing, or whose window is already gone, is skipped.
        // Any exception from dismiss is still caught and printed.
        if (dialog.isShowing() && dialog.getWindow() != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示加载框,加载框可响应取消事件
     *
     * @param context
     *            上下文对象
     * @param title
     *            标题
     * @param msg
     *            消息文本
     * @param listener
     *            加载框取消事件监听器
     * @return 返回加载框对象; 如果创建或显示失败，将会返回null.
     */
    public static ProgressDialog showDialog(Context context, String title, String msg, OnCancelListener listener) {
        try {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setTitle(title);
            pd.setMessage(msg);
            // The dialog is non-cancelable, so Back and outside touches will not fire this
            // listener; it runs only if the dialog is cancelled programmatically.
            pd.setCancelable(false);
            pd.setOnCancelListener(listener);
            pd.show();
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示加载框,加载框可响应取消事件
     *
     * @param context
     *            上下文对象
     * @param resIdOfTitle
     *            title的消息id
     * @param resIdOfMsg
     *            消息文本的消息id
     * @param listener
     *            加载框取消事件监听器
     * @return 返回加载框对象; 如果创建或显示失败，将会返回null.
     */
    public static ProgressDialog showDialog(Context context, int resIdOfTitle, int resIdOfMsg,
            OnCancelListener listener) {
        try {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setTitle(resIdOfTitle);
            pd.setMessage(context.getText(resIdOfMsg));
            pd.setCancelable(false);
            pd.setOnCancelListener(listener);
            pd.show();
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更新加载框
     *
     * @param dialog
     *            加载框对象
     * @param title
     *            新的标题；为null将不会更新标题
     * @param msg
     *            新的消息；为null将不会更新消息文本
     * @param listener
     *            加载框的取消事件监听器，为null将不会更新
     */
    public static void update(ProgressDialog dialog, String title, String msg, OnCancelListener listener) {
        if (dialog == null) {
            return;
        }
        // A null argument keeps the current value rather than clearing it, so a listener can't be
        // removed through this method.
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        if (msg != null) {
            dialog.setMessage(msg);
        }
    }

}
