/*
 * Hooks an account settings screen into a host activity: run keeps the activity and intent, then
 * installs an inner control through the activity's setActivityControl method, found by reflection.
 * The control builds an AccountSettingMainContentView in onCreateControl and passes back and
 * resume events to it. The activity, intent and content view fields are shared between the module
 * and the control, so run must come before the lifecycle calls, and onCreateControl before back
 * and resume handling.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AccountSettingModule implements ActionHandler.ActivityHandler {
	private static final String accountTag = "Account";
	private Activity activity;
	private Intent intent;
	private AccountSettingMainContentView contentView;

	@Override
	public void run(ActivityHost hostObject, Intent intent) {
		this.activity = (Activity) hostObject;
		this.intent = intent;

		try {
			// getDeclaredMethod searches only the activity's own runtime class, not its
			// superclasses; any reflection failure is logged and no control is installed.
			Method setActivityControlMethod = activity.getClass().getDeclaredMethod("setActivityControl",
					new Class[] { ActivityHost.class });
			setActivityControlMethod.invoke(activity, new AccountActivityControl(hostObject));
		} catch (SecurityException e) {
			SdkLog.logError(accountTag, e.toString());
		} catch (NoSuchMethodException e) {
			SdkLog.logError(accountTag, e.toString());
		} catch (IllegalArgumentException e) {
			SdkLog.logError(accountTag, e.toString());
		} catch (IllegalAccessException e) {
			SdkLog.logError(accountTag, e.toString());
		} catch (InvocationTargetException e) {
			SdkLog.logError(accountTag, e.toString());
		}
	}

	private class AccountActivityControl extends BaseActivityControl {

		public AccountActivityControl(ActivityHost activityHost) {
			super(activityHost);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			SdkLog.logDebug(accountTag, "onActivityResult");
		}

		@Override
		public void onBackPressedControl() {
			// The content view handles back first, and default back handling runs only when it
			// returns false.
			if (!contentView.onBackPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			// Saved state is merged into the stored intent, so a recreated activity builds its
			// view from the original extras plus what was saved.
			if (savedInstanceState != null) {
				intent.putExtras(savedInstanceState);
			}

			contentView = new AccountSettingMainContentView(activity, intent);
			activity.setContentView(contentView);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			super.onNewIntentControl(intent);
			if (intent == null) {
				return;
			}
			// Either of these two action codes closes the payment UI and restarts the activity
			// with the incoming intent, not the stored one; other codes, and a missing extra (-1),
			// are ignored.
			int actionCode = intent.getIntExtra("action_code", -1);
			if (actionCode == 4010201 || actionCode == 4009911) {
				CouponManager.INSTANCE.dismissProgress();
				if (PayDialog.getCurrent() != null) {
					PayDialog.getCurrent().dismiss();
				}
				activity.finish();
				activity.startActivity(intent);
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onResumeControl() {
			contentView.onResume();
			super.onResumeControl();
		}
	}
}
