/*
 * Builds and normalises the JSON strings returned for real-name queries. buildResult writes
 * error_code and error_msg, and for code 0 adds content.ret as a one-element array holding qid and
 * status. normalizeResult parses a raw response and maps it onto that shape or onto the fixed
 * error strings.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.PluginUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description : 实名认证结果统一处理
 **/
public class RealNameResult {

    /**
     * 实名认证中断标识
     */
    public static final String interruptMarker = "realname_interrupt";

    /**
     * Prebuilt replies, returned as they are without passing through buildResult.
     */
    public static final String errorQueryClosed = "{\"error_code\":-3001, \"error_msg\":\"实名查询关闭，请手动调用查询接口查询\"}";
    public static final String errorQueryException = "{\"error_code\":-3002, \"error_msg\":\"实名查询异常，请手动调用查询接口查询\"}";

    /**
     * 给出通用接口结构的实名认证结果
     *
     * @param errorCode 错误码，为 0 时补充 content 内容
     * @param errorMsg  提示
     * @param qid       为空时使用当前用户的 qid
     * @param status    为空时使用 "0"
     * @return 结果 JSON 字符串
     */
    public static String buildResult(int errorCode, String errorMsg, String qid, String status) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("error_code", errorCode);
            resultJson.put("error_msg", errorMsg);
            // Example: buildResult(0, "ok", null, null) gives
            // {"error_code":0,"error_msg":"ok","content":{"ret":[{"qid":<PluginUser.getQid()>,"status":"0"}]}}.
            // Any non-zero code gives only the first two fields.
            if (errorCode == 0) {//通过的情况下，补充所需内容
                JSONObject contentJson = new JSONObject();
                JSONArray retArray = new JSONArray();
                JSONObject retJson = new JSONObject();
                retJson.put("qid", TextUtils.isEmpty(qid) ? PluginUser.getQid() : qid);
                retJson.put("status", TextUtils.isEmpty(status) ? "0" : status);
                retArray.put(retJson);
                contentJson.put("ret", retArray);
                resultJson.put("content", contentJson);
            }
        } catch (Throwable e) {
        }
        // Any JSON failure is swallowed, so the fields already put are still returned.
        return resultJson.toString();
    }

    /**
     * 规范化实名查询结果：error_code 为 0 时按通用结构重建，为 -1 时视为请求成功，
     * 其他情况或解析失败时返回查询异常结果
     */
    public static String normalizeResult(String realNameResult) {
        // The interrupt marker passes through unchanged; empty input becomes errorQueryException.
        if (interruptMarker.equals(realNameResult)) {
            return realNameResult;
        } else if (!TextUtils.isEmpty(realNameResult)) {
            try {
                JSONObject json = new JSONObject(realNameResult);
                int error_code = SafeJsonUtils.optInt(json, "error_code");
                String error_msg = SafeJsonUtils.optString(json, "error_msg");
                if (error_code == 0) {
                    //返回正常，解析结果
                    try {
                        JSONObject contentJson = SafeJsonUtils.optJsonObject(json, "content");
                        JSONArray retArray = SafeJsonUtils.optJsonArray(contentJson, "ret");
                        // If this rebuild throws, the exception is swallowed and the original
                        // response string is returned unchanged.
                        realNameResult = buildResult(error_code, error_msg,
                                SafeJsonUtils.optString(retArray.getJSONObject(0), "qid"),
                                SafeJsonUtils.optString(retArray.getJSONObject(0), "status"));
                    } catch (Exception e) {
                    }
                } else if (error_code == -1) {
                    // A code of -1 is reported as success with status "0" and the current user's
                    // qid, because buildResult fills a null qid from PluginUser.
                    return buildResult(0, "请求成功", null, "0");
                } else {//查询未知错误
                    return errorQueryException;
                }
            } catch (Exception e) {
                return errorQueryException;
            }
        } else {//返回为空，查询未知错误
            return errorQueryException;
        }
        return realNameResult;
    }

}
