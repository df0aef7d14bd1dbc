/*
 * An abstract AsyncTask runs one HTTP request off the main thread and hands a typed result to a
 * listener at most once. In the background it either posts a form, using getPostBody as the target
 * and getPostParams as the fields, or sends a GET to the address from buildUrl, passing sign in
 * both cases. If the context is gone or the subclass supplies nothing usable, it returns a JSON
 * error string instead. On the main thread the reply's error_code and error_msg are read, a
 * non-zero code may be shown to the user, and "content" is turned into HttpResp by parseJson.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAsyncTask<HttpResp> extends AsyncTask<String, Void, String> {

    private static final String TAG = "HttpAsyncTask";
    /**
     * Held weakly so a pending task does not keep its Context alive; once it is collected,
     * getContext returns null and doInBackground skips the request.
     */
    private WeakReference<Context> contextRef;
    private ResultListener2<HttpResp> listener;
    private boolean postMode;

    private HttpExecutor requestHelper;
    /**
     * Passed unchanged to HttpExecutor on both the GET and POST paths, so a subclass must set it
     * before the task runs.
     */
    protected String sign = null;

    public HttpAsyncTask(Context context, ResultListener2<HttpResp> listener, boolean postMode) {
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
        this.postMode = postMode;
        this.requestHelper = new HttpExecutor(context);
    }

    private Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        SdkLog.logDebug(TAG, "onCancelled=");
        // Clearing the listener turns notifyResult into a no-op, so a cancelled task never reports
        // a result.
        listener = null;

        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        Context ctx = getContext();
        if (ctx != null) {
            if (postMode) {
                SdkLog.logError(TAG, "doInBackground......");
                String url = getPostBody();
                // The POST is sent only when both the target and the parameter map are present;
                // otherwise control falls through to the error JSON below.
                if (!TextUtils.isEmpty(url) && getPostParams(ctx, params) != null) {
                    return requestHelper.postForm(url, getPostParams(ctx, params), sign);
                }
            } else {
                String url = buildUrl(ctx, params);
                if (!TextUtils.isEmpty(url)) {
                    return requestHelper.get2(url, sign);
                }
            }
        }

        JSONObject json = null;
        try {
            json = new JSONObject().put("error_code", 0).put("error_msg", "Context or URL or Post Params ERROR");
            return json.toString();
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLog.logDebug(TAG, "onPostExecute=", result);
        if (!isCancelled()) {
            try {
                JSONObject json = new JSONObject(result);
                // getInt throws when error_code is missing or not numeric, which lands in the
                // catch and is reported as -1.
                int errorCode = json.getInt("error_code");
                String errorMsg = json.optString("error_msg");
                // Runs before the listener is told, and shows nothing when the context is gone,
                // the code is 0 or the message is empty.
                showError(getContext(), errorCode, errorMsg);

                // A reply without a "content" object still notifies the listener with its codes,
                // but with a null response.
                JSONObject content = json.optJSONObject("content");
                if (content != null) {
                    notifyResult(errorCode, errorMsg, parseJson(content));
                } else {
                    notifyResult(errorCode, errorMsg, null);
                }
            } catch (JSONException e) {
                SdkLog.logError(TAG, e.toString());
                notifyResult(-1, "JSON PARSE ERROR!!!", null);
            }
        }
    }

    private void notifyResult(int res, String msg, HttpResp httpResp) {
        if (listener != null) {
            listener.onResult(res, msg, httpResp);
            // Nulling the listener after the first call guarantees one delivery even if
            // notifyResult is reached again.
            listener = null;
        }
    }

    private void showError(Context context, int errno, String errorInfo) {
        if (context != null && errno != 0 && !TextUtils.isEmpty(errorInfo)) {
            FileUtils.showError(context, errno, errorInfo, false);
        }
    }

    protected abstract HttpResp parseJson(JSONObject content);

    protected abstract String buildUrl(Context ctx, String... params);

    protected abstract String getPostBody();

    protected abstract Map<String, String> getPostParams(Context ctx, String... params);
    protected boolean isPostMode() {
        return false;
    }

    protected String getParam(int index, String... params) {
        // Out-of-range or negative indexes give null rather than throwing; for example, params
        // {"a"} with index 1 returns null.
        if (params != null && params.length > index && index >= 0) {
            return params[index];
        }
        return null;
    }

    public interface ResultListener2<HttpResp> {
        public void onResult(int res, String msg, HttpResp httpResp);
    }
}
