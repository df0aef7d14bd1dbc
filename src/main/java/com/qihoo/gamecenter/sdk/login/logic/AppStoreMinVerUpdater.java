/*
 * Fetches a remote JSON document holding a minimum version number, then stores its "minver" value
 * and the fetch time in PluginPrefs. One shared instance keeps the Context it was first created
 * with. checkUpdate runs its checks in order: busy flag, context, network type, then the 60-day
 * interval. Only after all of them pass does it make the request on a new thread.
 */
package com.qihoo.gamecenter.sdk.login.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import org.json.JSONObject;

/**
 * 应用商店服务最低版本号更新类。
 */
public class AppStoreMinVerUpdater {
	private static final String LOG_TAG = "AppStoreMinVerUpdater";
	
	private Context context;
	private static final String MIN_VER_URL = "http://static.example/html/gamecenter/zssdkver.json";
	private static AppStoreMinVerUpdater instance;
	/**
	 * The worker thread sets this to true while it runs and clears it when done, so checkUpdate
	 * returns early during that window.
	 */
	private boolean updating;
	
	private AppStoreMinVerUpdater(Context context) {
		this.context = context;
		updating = false;
	}
	
	/**
	 * A missing or unparseable timestamp leaves ts at 0, so the update is due. 60*24*60*60 is
	 * 5,184,000 seconds, or 60 days. A fetch saved 10 days ago gives 864,000 and is not due, and a
	 * future timestamp gives a negative difference and is not due either.
	 */
	private boolean isUpdateDue() {
		long now = System.currentTimeMillis();
	
		String tsStr = PluginPrefs.getDefaultString(context, "appstore_service_min_ver_ts");
		long ts = 0;
		boolean doUpdate = true;
	
		if (tsStr.equals("") == false) {
			try {
				ts = Long.parseLong(tsStr);
			} catch (Exception e) {			
			}
		}
	
		if ((now - ts) / 1000 < 60 * 24 * 60 * 60) { //两个月
			doUpdate = false;
		} 
	
		return doUpdate;
	}
	
	/**
	 * The first Context passed in is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AppStoreMinVerUpdater getInstance(Context c) {
		if (instance == null) {
			instance = new AppStoreMinVerUpdater(c);
		}
		return instance;
	}

	public void checkUpdate() {
		if (updating) {
			return;
		}
		
		if (context == null) {
			return;
		}
		
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		ni = cm.getActiveNetworkInfo();
		
		// Only an available connection that is not Wi-Fi stops the check; when no active network
		// is reported, the check carries on.
		if (ni != null && ni.isAvailable() && ni.getType() != ConnectivityManager.TYPE_WIFI) {
			return;
		}
		
		if (isUpdateDue() == false) {
			//还没到更新时间,返回
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {				
				updating = true;
				
				long now = System.currentTimeMillis();
				// The current time in milliseconds is appended as a query parameter, so each
				// request URL differs.
				String url = MIN_VER_URL + "?time=" + Long.toString(now);
				String resp = OkHttpServerAgentWrap.request(context, url, null);
				
				// Both values are saved only after "minver" parses, so a null reply or bad JSON
				// leaves the old timestamp and the next check tries again.
				if (resp != null) {
					try {
						JSONObject jo = new JSONObject(resp);
						int minVer = jo.getInt("minver");
						PluginPrefs.saveDefaultInt(context, "appstore_service_min_ver", minVer);
						long ts = System.currentTimeMillis();
						PluginPrefs.saveDefaultString(context, "appstore_service_min_ver_ts", Long.toString(ts));
					} catch (Exception e) {
						SdkLog.logError(LOG_TAG, "run error!", e);
					}					
				}
				
				updating = false;
			}
		}).start();
	}
}
