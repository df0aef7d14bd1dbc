/*
 * Relation-service config extending SdkUrls; DAEMON_URL is chosen once, at class load, by the
 * sandbox toggle.
 */
package com.qihoo.gamecenter.sdk.social.util;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;

public class RelationConfig extends SdkUrls {
	public static final String DAEMON_URL = QhSdkToggle.getInstance().isSandBox() ? "http://daemon.test.relation.example/6" : "http://daemon.relation.example/6";
	
}
