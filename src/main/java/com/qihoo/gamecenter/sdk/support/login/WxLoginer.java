/*
 * Wraps one IWXAPI in a static shared instance that getLoginAutoCreate2 creates on first use,
 * attaching the caller's listener each time. init2 lazily creates and registers the API and is a
 * no-op once it succeeds; unregister undoes it, and releaseCurrentLogin drops the shared instance.
 * sendAuthRequest stores a fresh random state per request. SDK callbacks, routed through
 * handleIntent, reach onResp, which forwards a successful response only when its state matches and
 * then clears the state. The entry-activity check is static and cached for the life of the
 * process.
 */
package com.qihoo.gamecenter.sdk.support.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.SecureRandom;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLoginer implements IWXAPIEventHandler{
	
    private static final String TAG = "WXLoginer";
    /**
     * Used to create the IWXAPI and to show toasts.
     */
    private Context context;
    private String wxAppKey;
    private IWXAPI wxApi;
    /**
     * Set true only after registerApp succeeds; it guards init2 and unregister.
     */
    private boolean isInited ;
    /**
     * State of the latest request; null before any request and after a matching success.
     */
    private String authState;

    /**
     * Shared by all instances for generating auth state.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * Only one listener is held; each getLoginAutoCreate2 call replaces it.
     */
    WxEventListener loginListener = null ;

    /**
     * Filled once by isWXCallbackActivityOK2 together with isWeixinChecked; neither is ever reset.
     */
    private static boolean isWeixinOk = false;
	private static boolean isWeixinChecked = false;
    /**
     * The single shared instance, replaced only by createWXLogin2 or cleared by
     * releaseCurrentLogin.
     */
    private static WxLoginer currentLogin;
    
    /**
     * Touches no SDK; the API is created lazily by init2.
     */
    private WxLoginer(Context context, String wxAppKey) {
        this.context = context;
    		this.wxAppKey = wxAppKey;
    		this.isInited = false  ;
    }

    /**
	 * 创建WX登陆 WxLoginer
	 *
	 * @param context
	 *            用户上下文
	 * @param wxAppkey
	 *            微信APPKEY
	 */
    private static WxLoginer createWXLogin2(Context context, String wxAppkey) {
    		SdkLog.logDebug(TAG, "WXLoginer createWXLogin() before currentSharer=" + currentLogin);
    		// Unregisters any previous instance so that only one registered IWXAPI is held.
    		if (currentLogin != null) {
    			currentLogin.unregister();
    		}
        SdkLog.logDebug(TAG, "WXLoginer createWXLogin() after currentSharer=" + currentLogin);
        SdkLog.logDebug(TAG, "WXLoginer createWXLogin() wxAppkey=" + wxAppkey);

        currentLogin = new WxLoginer(context, wxAppkey);
        SdkLog.logDebug(TAG, "WXLoginer createWXLogin() after new currentSharer=" + currentLogin);
        // The init2 result is ignored: the instance becomes current even if init fails, and later
        // calls to init2 retry.
        currentLogin.init2();
        
        return currentLogin;
    }

    public static boolean isWXCallbackActivityOK2(Context context) {

        SdkLog.logDebug(TAG, "WXLoginer isWXCallbackActivityOK() isWeixinCallbackActivityChecked="
                        + isWeixinChecked);
        
        // A false result is cached too, so the manifest check runs once per process.
        if (isWeixinChecked) {
	    	    SdkLog.logDebug(TAG, "WXLoginer isWXCallbackActivityOK() true isWeixinCallbackActivityOK="
	                    + isWeixinOk);
	        return isWeixinOk;
	    }
	    isWeixinOk = checkWXEntryActivity(context);
	    isWeixinChecked = true;
	    return isWeixinOk;
    }
    
    /**
     * The next getLoginAutoCreate2 after this builds a fresh instance with the key passed at that
     * time.
     */
    public static void releaseCurrentLogin() {
    	  	if (currentLogin != null) {
    	  		currentLogin.unregister();
    	  		currentLogin = null;
    	  	}
    }

    public interface WxEventListener {
	        void onResp2(BaseResp baseResponse);

	        void onReq2(BaseReq baseRequest);
	    }
    
    public static WxLoginer getCurrentLogin2() {
    	SdkLog.logDebug(TAG, "WXLoginer getCurrentLogin() currentSharer="
                 + currentLogin);
        return currentLogin;
    }
    
   /**
    * An empty key, a null API or a failed registerApp each return false and leave isInited false,
    * so the next call starts again from the key check.
    */
   private boolean init2() {
    	SdkLog.logDebug(TAG, "WXLoginer init() mIsInited:" + isInited);
        
        if (isInited) {
            return true;
        }

        SdkLog.logDebug(TAG, "WXLoginer init() mWXAppKey:" + wxAppKey);

        if (TextUtils.isEmpty(wxAppKey)) {
            return false;
        }

        SdkLog.logDebug(TAG, "WXLoginer init() start createWXAPI");
        wxApi = WXAPIFactory.createWXAPI(context, wxAppKey);
        SdkLog.logDebug(TAG, "WXLoginer init() end createWXAPI=" + wxApi);

        if (wxApi == null) {
            return false;
        }

        SdkLog.logDebug(TAG, "WXLoginer init() start registerApp:" + wxApi.registerApp(wxAppKey));
        if (!wxApi.registerApp(wxAppKey)) {
            return false;
        }
        
        this.isInited = true ;
        
        return true;
    }

    /**
     * A no-op before a successful init; it drops the IWXAPI so that the next init2 creates a new
     * one.
     */
    private void unregister() {
    	    if(!isInited) {
    	    	   return ;
    	    }
    	    
    	   if(wxApi != null) {
    		    wxApi.unregisterApp();
    		    wxApi = null ;
    	   }
    	   
    	   isInited = false ;
    }
    
    public boolean isAppSupportApi() {
        if (!init2()) {
            return false;
        }
        // False when init fails; otherwise compares the API level the SDK reports against a fixed
        // threshold.
        return wxApi.getWXAppSupportAPI() >= 620823808;
    }

    public boolean isWxInstalled() {
        if (!init2()) {
            return false;
        }
        
        return wxApi.isWXAppInstalled();
    }


    /**
     * Returns false without sending when canLogin fails, with no toast. Each call overwrites
     * authState, so a response to an earlier request no longer matches. Any Throwable while
     * building or sending is logged and gives false.
     */
    public boolean sendAuthRequest() {
    	SdkLog.logDebug(TAG, "WXLoginer sendWXAuth() start!!");
    	if(!canLogin()) {
    		 return false ;
    	}  
    	    
        try {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            authState = newAuthState();
            req.state = authState;
            boolean reg = wxApi.sendReq(req);
            
            SdkLog.logVerbose(TAG, "send reg res : ", reg);
            SdkLog.logDebug(TAG, "WXLoginer sendWXAuth() send reg res:" + reg);
            return reg;
        } catch (Throwable t) {
            SdkLog.logError(TAG, "send web page error!" + t.getLocalizedMessage(), t);
            SdkLog.logDebug(TAG, "WXLoginer sendWXAuth() send web page error!" + t.getLocalizedMessage());
        }
        return false;
    }

   @Override
   public void onReq(BaseReq baseRequest) {
	        SdkLog.logDebug(TAG, "WXLoginer onReq()===");
	        if (loginListener != null) {
	        		loginListener.onReq2(baseRequest) ;
	        }
   }

   @Override
   public void onResp(BaseResp baseResponse) {

        SdkLog.logDebug(TAG, "WXLoginer onResp()==" + baseResponse.errCode);

        SendAuth.Resp resp = (SendAuth.Resp) baseResponse;
        // Only successful responses are checked against the state; errors such as a user cancel
        // reach the listener whatever state they carry. On a mismatch the listener is not called,
        // so the helper's callback gets no result.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (authState == null || !authState.equals(resp.state)) {
                SdkLog.logDebug(TAG, "WXLoginer onResp() state mismatch, response ignored");
                return;
            }
            // Clearing the state means a second delivery of the same successful response is
            // ignored.
            authState = null;
            SdkLog.logDebug(TAG, "WXLoginer onResp() wxcode received");
        }

        if (loginListener != null) {
    	        	loginListener.onResp2(baseResponse) ;
       }

    }

    /**
     * Runs the same checks as canLogin but shows a toast on each failure.
     */
    public boolean canLoginWithToast() {

        SdkLog.logDebug(TAG, "WXLoginer canLoginWeixin() can login wx entry!");
        SdkLog.logDebug(TAG, "can login wx entry!");

        if (!init2()) {
            SdkLog.logDebug(TAG, "WXLoginer canLoginWeixin() init failed!");
            SdkLog.logDebug(TAG, "init failed!");
            ToastUtil.showToastDefault(context, "微信初始化失败，请联系开发人员确认应用配置是否正确");
            return false;
        }

        if (! wxApi.isWXAppInstalled()) {
            SdkLog.logDebug(TAG, "WXLoginer canLoginWeixin() wei xin not installed!");
            SdkLog.logDebug(TAG, "wei xin not installed!");
            ToastUtil.showToastDefault(context, "微信未安装.请安装后重试");
            return false;
        }

        SdkLog.logDebug(TAG, "WXLoginer canLoginWeixin() can login weixin true");
        SdkLog.logDebug(TAG, "can login weixin true");
        return true;
    }
    
    
	/**
	 * 判断WX登陆 WXLoginer是否已经创建，否做一次初始化
	 *
	 * @param context
	 *            用户上下文
	 * @param wxAppKey
	 *            微信APPKEY
	 */
    public static WxLoginer getLoginAutoCreate2(Context context, String wxAppKey,
            WxEventListener listener) {
        SdkLog.logDebug(TAG, "WXLoginer getLoginAutoCreate() start currentSharer="
                        + currentLogin);
        
        // An existing instance is reused with its original context and key, and this call's
        // wxAppKey is ignored; for example, a first call with key A and a later one with key B
        // keep using A until releaseCurrentLogin.
        if (currentLogin == null) {
            createWXLogin2(context, wxAppKey);
        }
        
        currentLogin.setCallback(listener);
        SdkLog.logDebug(TAG, "WXLoginer getLoginAutoCreate() end currentSharer=" + currentLogin);
        return currentLogin;
    }

    /**
     * Runs four checks in order: the class loads and extends Activity, the intent resolves, the
     * manifest entry is found, and it is exported. Any failure or Throwable (such as a
     * ClassNotFoundException) gives false.
     */
    private static boolean checkWXEntryActivity(Context context) {
        // For example, package com.example.game gives com.example.game.wxapi.WXEntryActivity.
        String wxentryActivity = context.getPackageName() + ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), wxentryActivity);
        try {
            if(!Activity.class.isAssignableFrom(Class.forName(wxentryActivity))){
            	SdkLog.logDebug(TAG, "can not find WXEntryActivity class or it is not a activity");
            	return false;
            }
        	if (intent.resolveActivity(context.getPackageManager()) == null) {
        		SdkLog.logDebug(TAG, "can not resolve WXEntryActivty!");
        		return false;
            }
        } catch (Throwable t) {
        		SdkLog.logError(TAG, "check WXEntryActivty class error! ", t);
        		t.printStackTrace();
        		return false;
        }

        try {
        		// A missing activity makes getActivityInfo throw NameNotFoundException, which the
        		// catch below turns into false.
        		ActivityInfo wxentryInfo = context.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_ACTIVITIES);
	        if (wxentryInfo == null) {
	        	    SdkLog.logDebug(TAG, "can not find WXEntryActivity in manifest!");
	            return false;
	        }
	        // An activity that is not exported cannot be started by another app, so the client
	        // could not deliver responses.
	        if(!wxentryInfo.exported) {
	        	    SdkLog.logDebug(TAG, "WXEntryActivity is not exported!");
	            return false;
	        }
        	} catch (Throwable t) {
        		SdkLog.logError(TAG, "check WXEntryActivity in manifest error!", t);
        		t.printStackTrace();
        		return false;
        	}
        
        SdkLog.logDebug(TAG, "WXEntryActivity ok!");
        return true;
    }

    private void setCallback(WxEventListener cb) {
        this.loginListener = cb;
    }

    /**
     * 16 random bytes become 32 lowercase hex characters; b & 0xff maps each byte into 0..255, so
     * byte -1 becomes 255 and is written as "ff".
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    
	/**
	 * Same checks as canLoginWithToast but silent; sendAuthRequest relies on it.
	 */
	public boolean canLogin() {
		SdkLog.logDebug(TAG, "WXLoginer canLoginWeixin() can login wx entry!");
		SdkLog.logDebug(TAG, "can login wx entry!");

		if (!init2()) {
			SdkLog.logDebug(TAG, "WXLoginer canLoginWeixin() init failed!");
			SdkLog.logDebug(TAG, "init failed!");
			return false;
		}

		if (!wxApi.isWXAppInstalled()) {
			SdkLog.logDebug(TAG,
					"WXLoginer canLoginWeixin() wei xin not installed!");
			SdkLog.logDebug(TAG, "wei xin not installed!");
			return false;
		}

		SdkLog.logDebug(TAG,
				"WXLoginer canLoginWeixin() can login weixin true");
		SdkLog.logDebug(TAG, "can login weixin true");
		return true;
	}

	/**
	 * The SDK calls onReq or onResp on this instance. wxApi is null until init2 has succeeded, so
	 * call this only after a successful init.
	 */
	public void handleIntent(Intent intent) {
		wxApi.handleIntent(intent, this);
	}

}
