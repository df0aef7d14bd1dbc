/*
 * Fetches one page of history records from a remote endpoint in the background and passes the raw
 * response string to an optional listener. The caller supplies the number of records already
 * loaded and an Intent carrying user id, access token, order type and filter type. doInBackground
 * turns the count into a page number, signs the parameters, wraps them with a fresh per-request
 * key and posts them. onPostExecute forwards the result only if setListener was called first.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.request.RequestTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;

import java.util.HashMap;
import java.util.TreeMap;

public class HistoryRecordTask
  extends RequestTask {
  private static final String TAG = "HistoryRecordTask";
  private int page;
  private final int PAGE_SIZE = 15;

  private HistoryRecordListener listener;

  public HistoryRecordTask(Context context, int i, Intent intent) {
    super(context, intent);
    this.page = i;
  }

  public void setListener(HistoryRecordListener listener) {
    this.listener = listener;
  }

  @Override
  protected String doInBackground(String... params) {
	    // page is the number of records already loaded; request the page after them
	    int mod = (page % PAGE_SIZE);
	    // Rounds the loaded count up to whole pages; for example page 20 gives 20/15 = 1 with
	    // remainder 5, so tmpPageNum becomes 2.
	    int tmpPageNum = (page / PAGE_SIZE);
	    if (mod != 0) {
	        tmpPageNum = tmpPageNum + 1;
	    }

	    int mPageNo = 0;
	    // The requested page is 1-based and one past the pages already covered: count 0 asks for
	    // page 1, count 15 for page 2, and count 20 for page 3.
	    if (page == 0) {
	        mPageNo = 1;
	    } else {
	        mPageNo = tmpPageNum + 1;
	    }

	    TreeMap<String, String> treeMap = new TreeMap<String, String>();
	    treeMap.put("page", String.valueOf(mPageNo));
	    treeMap.put("page_size", String.valueOf(PAGE_SIZE));
	    treeMap.put("app_key", FileUtils.getAppKey(context));
	    treeMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
	    treeMap.put("access_token", intent.getStringExtra("access_token"));
	    treeMap.put("order_type", intent.getStringExtra("order_type"));
	    String type = intent.getStringExtra("Type");
	    // The value "all" means no filter, so the type key is left out of the signed map entirely.
	    if (!type.equals("all")) {
	        treeMap.put("type", type);
	    }
	    // The current time in milliseconds is part of the signed set, so no two requests are
	    // signed the same way.
	    treeMap.put("t", String.valueOf(System.currentTimeMillis()));
	    SdkLog.logDebug(TAG, "count = ", page);

	    SdkLog.logDebug(TAG, "page = ", mPageNo);
	    String tmpUrl = CONFIG_URL;
	    // The TreeMap keeps its keys sorted, so signParams always sees the parameters in a fixed
	    // order.
	    String strParam = FileUtils.signParams(treeMap, FileUtils.getSignKey(context));
	    SdkLog.logDebug(TAG, tmpUrl, "?", strParam);
	    // A new key is made for each request: the signed string is DES-encrypted with it, the key
	    // itself is RSA-encrypted, both are sent as "k" and "d", and the same key is also passed
	    // to doPost.
	    secretKey = FileUtils.generateKey();
	    String key = DesCrypto.encryptToBase64(strParam, secretKey);
	    String p = RsaUtils.getInstance().encrypt(secretKey);

	    HashMap<String, String> tmpMap = new HashMap<String, String>();
	    tmpMap.put("k", p);
	    tmpMap.put("d", key);

	    return RequestTask.doPost(tmpMap, CONFIG_URL, secretKey);
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    if (null != listener) {
      listener.onResult(result);
    }
  }

  private static final String CONFIG_URL
    = "https://mgame.360.cn/page/history_list_v2";

  @Override
  protected boolean shouldCancel() {
    return true;
  }

  public interface HistoryRecordListener {
    void onResult(String value);
  }
}
