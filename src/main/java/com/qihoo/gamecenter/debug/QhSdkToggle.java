package com.qihoo.gamecenter.debug;

import android.util.Log;

/**
 * The SDK's run-time switches: the SDK log (the game turns it on when it initialises the SDK), the
 * sandbox (test) servers, the 独代 build and the stand-alone game inside the host. All are off
 * unless set.
 */
public class QhSdkToggle {

	private static final String TAG = "QhSdkToggle";
	private static final QhSdkToggle instance = new QhSdkToggle();

	private volatile boolean log = false;
	private volatile boolean sandBox = false;
	private volatile boolean dudai = false;
	private volatile boolean danjiInHost = false;

	public static QhSdkToggle getInstance() {
		return instance;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public boolean isSandBox() {
		return sandBox;
	}

	public void setSandBox(boolean sandBox) {
		this.sandBox = sandBox;
	}

	public boolean isDudai() {
		return dudai;
	}

	public void setDudai(boolean dudai) {
		this.dudai = dudai;
	}

	/**
	 * Whether a stand-alone (单机) game runs inside the host; the caller's tag goes to the log.
	 */
	public boolean isDanjiInHost(String tag) {
		if (log) {
			Log.d(TAG, tag + " isDanjiInHost=" + danjiInHost);
		}
		return danjiInHost;
	}

	public void setDanjiInHost(boolean danjiInHost) {
		this.danjiInHost = danjiInHost;
	}
}
