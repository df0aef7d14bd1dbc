package com.zentero.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 青币支付模块的 Activity 基类: 同一流程中打开的页面共用一个启动标志(start tag),
 * 流程结束时可按标志一次关闭整个流程
 */
public class RootActivity extends Activity {
	public static final String EXTRA_START_TAG = "qcoin_start_tag";

	private static final Map<Integer, List<RootActivity>> FLOWS = new LinkedHashMap<Integer, List<RootActivity>>();
	private static int lastTag;

	private int startTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有带标志启动的是一个新流程的第一个页面
		startTag = getIntent().getIntExtra(EXTRA_START_TAG, 0);
		if (startTag == 0) {
			startTag = ++lastTag;
		}
		synchronized (FLOWS) {
			List<RootActivity> flow = FLOWS.get(startTag);
			if (flow == null) {
				flow = new ArrayList<RootActivity>();
				FLOWS.put(startTag, flow);
			}
			flow.add(this);
		}
	}

	public int getStartTag() {
		return startTag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (FLOWS) {
			List<RootActivity> flow = FLOWS.get(startTag);
			if (flow != null) {
				flow.remove(this);
				if (flow.isEmpty()) {
					FLOWS.remove(startTag);
				}
			}
		}
	}

	/**
	 * 关闭一个流程中的所有页面
	 */
	public static void finishByTag(int startTag) {
		List<RootActivity> flow;
		synchronized (FLOWS) {
			flow = FLOWS.get(startTag);
			flow = flow == null ? new ArrayList<RootActivity>() : new ArrayList<RootActivity>(flow);
		}
		for (RootActivity activity : flow) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
