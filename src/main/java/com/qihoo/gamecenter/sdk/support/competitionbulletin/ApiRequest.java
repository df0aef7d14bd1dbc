package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * A GET on the game-service API (api.gamesdk.example/msdk, the host of the activity popup) for
 * this game and user: &lt;base&gt;/package_name/&lt;pkg&gt;/app_key/&lt;key&gt;/qid/&lt;qid&gt;. The reply
 * {"errno":0,"data":{…}} reaches the callback as the content of the SDK's result JSON.
 */
class ApiRequest extends BaseTask {

    static final String BASE_URL = "https://api.gamesdk.example/msdk/";

    private final String url;

    ApiRequest(Context context, String api) {
        super(context, null);
        String qid = CurrentUser.getQid();
        this.url = BASE_URL + api + "/package_name/" + context.getPackageName() + "/app_key/"
                + FileUtils.getAppKey(context) + "/qid/" + (TextUtils.isEmpty(qid) ? "0" : qid);
    }

    @Override
    protected String doInBackground(String... params) {
        SdkLog.logDebug("ApiRequest", "url = ", url);
        return new HttpExecutor(context).getText(url);
    }
}
