package com.qihoo.gamecenter.sdk.suspend.floatmenu;

/**
 * 一条消息广播：action 与发送方包名
 */
public class MessageEvent {

	private String action;

	private String packageName;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
