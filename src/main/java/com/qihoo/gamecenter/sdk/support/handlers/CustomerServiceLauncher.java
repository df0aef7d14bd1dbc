/*
 * Opens a customer-service screen in a host activity for a logged-in user. run() closes the
 * activity when there is no access token or no network, picks full-screen mode from landscape
 * orientation, paints the window white and installs a CustomerServiceActivityControl by
 * reflection. That control builds a CServiceMainLayout in onCreate through initLayout, forwards
 * pause, resume, destroy and back to it, and routes activity results either to the layout's
 * attachment handlers or to its pending web upload callback. The outer fields are filled by run()
 * and shared by the outer helpers and the inner control.
 */
package com.qihoo.gamecenter.sdk.support.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomerServiceLauncher implements ActionHandler.ActivityHandler {

    private final static String TAG = "CustomerService";

    private Activity activity;

    /**
     * Created by initLayout during onCreateControl; null before that, which the lifecycle and back
     * handlers check.
     */
    private CServiceMainLayout mainLayout;

    private Intent intent;

    /**
     * Given to the layout for its file chooser and matched in onActivityResultControl.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        this.intent = intent;
        this.activity = (Activity) activityHost;

        // Login is checked before network, so a user with no token gets only a log line and no
        // toast.
        if (TextUtils.isEmpty(CurrentUser.getAccessToken())) {
            Log.d(TAG, "请登录后使用此功能");
            activity.finish();
            return;
        }

        if (!ConnectionTools.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }
        
        Configuration con = activity.getResources().getConfiguration();
        int ori = con.orientation;
        // Only landscape selects full-screen mode; portrait, square and undefined orientations all
        // give the windowed mode.
        boolean fullScreen = ori == Configuration.ORIENTATION_LANDSCAPE;
        
        AppUtils.applyScreenMode(fullScreen, activity);
        // Opaque white window background behind the layout.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        try {
            // Same reflective install as the other launchers; a failure is only logged.
            Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
            m.invoke(activity, new CustomerServiceActivityControl(activityHost));
        } catch (SecurityException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    private void initLayout() {
        mainLayout = new CServiceMainLayout(activity, intent);
        mainLayout.setFileChooserActivityCode(REQUEST_FILE_CHOOSER);
        showLayout();
    }

    private void showLayout() {
        // FILL_PARENT has the same value as MATCH_PARENT, so the layout fills the activity's
        // content area.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        activity.setContentView(mainLayout, lp);
    }
    
    private class CustomerServiceActivityControl extends BaseActivityControl {

        public CustomerServiceActivityControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);

            // Attachment picks: the returned content Uri is resolved to a file path through
            // MediaStore's DATA column, then given to the handler for request code 8193 or 8194;
            // any other code skips both handlers.
            if (resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {
                Uri uri = data.getData();
                String[] proj = { MediaColumns.DATA };
                Cursor actualimagecursor = activity.getContentResolver().query(uri, proj, null, null, null);
                if (null != actualimagecursor) {
                    int columnIndex = actualimagecursor.getColumnIndex(proj[0]);
                    // An empty cursor or a missing DATA column leaves the path null.
                    String picPath = actualimagecursor.moveToFirst() && columnIndex >= 0
                            ? actualimagecursor.getString(columnIndex) : null;
                    actualimagecursor.close();
                    if (requestCode == 8193) {
                        mainLayout.onSeletedAttachment(picPath);
                    } else if (requestCode == 8194) {
                        mainLayout.onFeedbackAttachmentSelected(picPath);
                    }
                }
            }
            // Runs independently of the block above, so request code 1 with data also triggers the
            // cursor query there but matches neither attachment code. The result code is not
            // checked here: a cancel with no data answers the callback with null.
            if (REQUEST_FILE_CHOOSER == requestCode && null!=mainLayout) {
                ValueCallback<Uri> uploadMsg=mainLayout.getUploadtMsg();
                ValueCallback<Uri[]> uploadMsg2=mainLayout.getUploadtMsg2();
                if(uploadMsg!=null){
                    SdkLog.logDebug(TAG, "5.0以下调用");
                    uploadMsg.onReceiveValue(data == null ? null : data.getData());
                    mainLayout.setUploadMsg(null);
                }else if(uploadMsg2!=null){
                    SdkLog.logDebug(TAG, "5.0及以上调用");
                    uploadMsg2.onReceiveValue(data == null || data.getData() == null ? null : new Uri[]{data.getData()});
                    mainLayout.setUploadMsg2(null);
                }
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            initLayout();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (mainLayout != null) {
                mainLayout.onDestory();
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            if (mainLayout != null) {
                mainLayout.onPause();
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (mainLayout != null) {
                mainLayout.onResume();
            }
        }

        @Override
        public void onBackPressedControl() {
            SdkLog.logDebug(TAG, "onBackPressedControl");
            // If the layout can't go back, the activity finishes; with no layout, back is ignored
            // and super is not called.
            boolean back = true;
            if (mainLayout != null) {
                back = mainLayout.goBack();
                if(!back) {
                    activity.finish();
                }
            }
        }
        
    }

}
