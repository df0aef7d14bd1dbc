/*
 * Runs one share action from the values in an intent. startShare picks a sharer from the
 * "share_type" extra and calls it with URL or image data according to "share_method".
 * reportShareCalled and reportShareResult send analytics events built from the same extras.
 * setIntent must be called before startShare or either report method, because all of them read the
 * intent. The hosting activity forwards its lifecycle: onResume arms a 3-second failure timeout
 * for WeChat friend shares, onActivityResult2 passes results to the QQ sharer, and onDestroy
 * releases the sharer and cancels the timeout.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

public class ShareController {
	
	private Handler handler;
    private Context context;
    
    public static final String LOCAL_SLOT_PREFIX = "sdklocalslot:";
    
    /**
     * Stays "share_default" until startShare replaces it with the intent's share_type, which can
     * be null.
     */
    private String shareType = "share_default";
    
    private Intent intent;
    
    private BaseSharer sharer;
    
    private String shareKey; 
    
    /**
     * Set from outside. When true, the next onResume skips arming the timeout and then clears the
     * flag, so each set suppresses exactly one resume.
     */
    public boolean pendingSharing = false; 
    
    /**
     * Reports failure code 3 with code "-1" to the current sharer's callback. It runs on the
     * handler's thread 3 seconds after onResume arms it, unless the task is removed first.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (sharer.getCallback() != null) {
                final int error = 3;
                String errmsg = "分享失败";
                sharer.getCallback().onResult(error, "-1", errmsg);
            }
        }
    };
    
    public String getShareType(){
    	return shareType;
    }
    
    /**
     * Every null extra is sent as "". Because startShare calls this before updating shareKey and
     * shareType, the event carries the previous call's values: "share_default" and null on the
     * first call.
     */
    public void reportShareCalled(){
    	Map<String, String> eventMap = new HashMap<String, String>();
    	
    	String sFrom = intent.getStringExtra("share_from");
		String sTypeDefalut = intent.getStringExtra("share_type_defalut");
		
		String sMethod = intent.getStringExtra("share_method");
		String sType = this.shareType;
	    
		
		String sPic = intent.getStringExtra("share_pic");
		String sUrl = intent.getStringExtra("share_url");
		String sTitle = intent.getStringExtra("share_title");
		String sDesc = intent.getStringExtra("share_desc");
		String sIcon = intent.getStringExtra("share_icon");
		
		String sKey = this.shareKey;
		
		eventMap.put("is_from_webview", ( sFrom == null ? "" : sFrom ) );
		eventMap.put("is_share_type_defalut", ( sTypeDefalut == null ? "" : sTypeDefalut ) );
		eventMap.put("share_type", ( sType == null ? "" : sType ) );
		eventMap.put("share_method", ( sMethod == null ? "" : sMethod ) );
		eventMap.put("share_key", ( sKey == null ? "" : sKey ) );
		eventMap.put("share_title", ( sTitle == null ? "" : sTitle ) );
		eventMap.put("share_desc", ( sDesc == null ? "" : sDesc ) );
		eventMap.put("share_url", ( sUrl == null ? "" : sUrl ) );
		eventMap.put("share_icon", ( sIcon == null ? "" : sIcon ) );
		eventMap.put("share_img", ( sPic == null ? "" : sPic ) );
		
		QHStatAgent.onEvent(context, "360sdk_social_share_called", eventMap );
    }
    
    /**
     * new Handler() binds to the looper of the constructing thread, so the constructor must run on
     * a looper thread, and timeoutTask runs there.
     */
    public ShareController(Context context) {
        this.context = context;
        handler = new Handler();
    }
    
    public void setIntent(Intent mintent){
    	intent = mintent;
    }
    
    public void startShare(final String shareKey, final BaseSharer.ShareCallback callback) {
    	
    	reportShareCalled();
    	
    	this.shareKey = shareKey;
    	
        final String sType = intent.getStringExtra("share_type");
        final String sMethod = intent.getStringExtra("share_method");
        final String sPic = intent.getStringExtra("share_pic");
        final String sUrl = intent.getStringExtra("share_url");
        final String sTitle = intent.getStringExtra("share_title");
        final String sDesc = intent.getStringExtra("share_desc");
        final String sIcon = intent.getStringExtra("share_icon");
        // true when sharing to a friend rather than to a timeline/zone
        boolean toFriends = false;
        
        // shareType is stored before validation, so even an unknown type is kept and later read by
        // onResume and the report methods.
        shareType = sType;

        // Timeline and QZone shares keep toFriends false. The two "friends" types reuse the same
        // sharer class with toFriends set to true.
        if ("share2_wx_timeline".equals(sType)) {
            sharer = WeixinSharer.create(context, shareKey, callback);
        } else if ("share2_wx_friends".equals(sType)) {
            sharer = WeixinSharer.create(context, shareKey, callback);
            toFriends = true;
        } else if ("share2_qq_qzone".equals(sType)) {
            sharer = QQSharer.create(context, shareKey, callback);
        } else if ("share2_qq_friends".equals(sType)) {
            sharer = QQSharer.create(context, shareKey, callback);
            toFriends = true;
        } else if ("share2_clip_board".equals(sType)) {
            sharer = CopySharer.create(context, shareKey, callback);
        }else{
            // An unknown type reports an error to the callback, if any, and returns without
            // sharing.
            if (callback != null){
                callback.onResult(3, "-1", "分享类型有误");
            }
            return;
        }

        // Both image methods call shareImage with the share_pic extra. An unknown method reports
        // error 3 to the callback, but the sharer that was created stays assigned.
        if ("share_type_url".equals(sMethod)) {
            sharer.shareUrl(sUrl, sTitle, sDesc, sIcon, toFriends);
        }else if ("share_type_img".equals(sMethod)) {
            sharer.shareImage(sPic, toFriends);
        }else if("share_type_local_img".equals(sMethod)) {
        	sharer.shareImage(sPic, toFriends);
        }else{
        	if (callback != null){
                callback.onResult(3, "-1", "分享方式有误");
            }
        }
    }

    public void onResume(Context context) {
        SdkLog.logInfo("jw", "resume:" + shareType + ",start share:" + pendingSharing);
        // The timeout applies only to WeChat friend shares whose sharer has a callback. Removing
        // the task first makes repeated resumes restart the 3-second wait instead of queueing
        // several reports.
        if (!TextUtils.isEmpty(shareType) && !pendingSharing && "share2_wx_friends".equals(shareType) && null != sharer.getCallback()) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 3000);
        }
        pendingSharing = false;
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data){
    	if( QQSharer.getInstance() != null ){
	    	// Results are forwarded only when a QQ sharer instance exists and the current share
	    	// type targets QQ.
	    	if( "share2_qq_qzone".equals(getShareType()) || "share2_qq_friends".equals(getShareType()) ){
	    		QQSharer.getInstance().onActivityResult(requestCode, resultCode, data);
	    	}
    	}
    }
    
    /**
     * Cancelling the pending timeout keeps it from firing a failure callback after teardown.
     */
    public void onDestroy() {
        if (sharer != null) {
            sharer.release();
        }
        if (handler != null && timeoutTask != null) {
        	handler.removeCallbacks(timeoutTask);
        }
    }

   /**
    * Sends the same fields as reportShareCalled plus the result code and message. Here a missing
    * share_from or share_type_defalut is sent as "0" instead of "".
    */
   public void reportShareResult( String resultCode, String resultMsg ){
    	Map<String, String> eventMap = new HashMap<String, String>();
    	
    	String sFrom = intent.getStringExtra("share_from");
		String sTypeDefalut = intent.getStringExtra("share_type_defalut");
		
		String sMethod = intent.getStringExtra("share_method");
		String sType = this.shareType;
	    
		
		String sPic = intent.getStringExtra("share_pic");
		String sUrl = intent.getStringExtra("share_url");
		String sTitle = intent.getStringExtra("share_title");
		String sDesc = intent.getStringExtra("share_desc");
		String sIcon = intent.getStringExtra("share_icon");
		
		String sKey = this.shareKey;
		
		
		eventMap.put("is_from_webview", ( sFrom == null ? "0" : sFrom ) );
		eventMap.put("is_share_type_defalut", ( sTypeDefalut == null ? "0" : sTypeDefalut ) );
		eventMap.put("share_type", ( sType == null ? "" : sType ) );
		eventMap.put("share_method", ( sMethod == null ? "" : sMethod ) );
		eventMap.put("share_key", ( sKey == null ? "" : sKey ) );
		eventMap.put("share_title", ( sTitle == null ? "" : sTitle ) );
		eventMap.put("share_desc", ( sDesc == null ? "" : sDesc ) );
		eventMap.put("share_url", ( sUrl == null ? "" : sUrl ) );
		eventMap.put("share_icon", ( sIcon == null ? "" : sIcon ) );
		eventMap.put("share_img", ( sPic == null ? "" : sPic ) );
		
		eventMap.put("share_result_code", resultCode );
		eventMap.put("share_result_msg", resultMsg );
		
		QHStatAgent.onEvent(context, "360sdk_social_share_result", eventMap );
    }
}
