package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.MimaAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.MimaSetAct;
import com.zentero.qcoinpay.main.MimaSetConfirmAct;
import com.zentero.qcoinpay.main.MimaSetResultAct;
import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.main.WapAct;

/**
 * 青币支付模块唯一的 Activity: 按 Intent 选出一个 act 并把生命周期转给它。
 * 带 token 和 seckey 启动时为支付页, 指定 qcoin_act 时为流程中的对应页面, 否则为 BlankAct
 */
public class QcoinActivity extends RootActivity {
	private static final String TAG = "QcoinActivity";
	public static final String EXTRA_ACT = "qcoin_act";

	private ActView actView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actView = createAct(getIntent().getStringExtra(EXTRA_ACT));
		Logger.log(TAG, "onCreate act " + actView.getClass().getSimpleName() + " tag " + getStartTag());
		actView.onCreate(savedInstanceState);
	}

	private ActView createAct(String name) {
		if (TextUtils.isEmpty(name)) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("token"))
					&& !TextUtils.isEmpty(getIntent().getStringExtra("seckey"))) {
				return new PayAct(this);
			}
			return new BlankAct(this);
		}
		if (BindMobileAct.class.getSimpleName().equals(name)) {
			return new BindMobileAct(this);
		} else if (BindMobileSmsAct.class.getSimpleName().equals(name)) {
			return new BindMobileSmsAct(this);
		} else if (MimaAct.class.getSimpleName().equals(name)) {
			return new MimaAct(this);
		} else if (MimaConfirmAct.class.getSimpleName().equals(name)) {
			return new MimaConfirmAct(this);
		} else if (MimaSetAct.class.getSimpleName().equals(name)) {
			return new MimaSetAct(this);
		} else if (MimaSetConfirmAct.class.getSimpleName().equals(name)) {
			return new MimaSetConfirmAct(this);
		} else if (MimaSetResultAct.class.getSimpleName().equals(name)) {
			return new MimaSetResultAct(this);
		} else if (WapAct.class.getSimpleName().equals(name)) {
			return new WapAct(this);
		}
		return new BlankAct(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		actView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		actView.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (actView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actView.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		if (actView != null) {
			actView.onFinish();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		actView.onDestroy();
		super.onDestroy();
	}
}
