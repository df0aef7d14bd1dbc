package com.qihoo.gamecenter.sdk.login.realname;

import org.json.JSONObject;

/**
 * 返回结果
 */
public class ResultPayload {

    /** 执行的结果码 */
    public int resultCode = -1;

    /**
     * 返回结果
     *
     * 要提取数据建议使用 {@link #getResultText()}
     */
    public JSONObject jsonResult = null;

    /**
     * 返回结果
     *
     * 要提取数据建议使用 {@link #getResultText()}
     */
    public String stringResult = null;

    /**
     * 返回结果
     *
     * 要提取数据建议使用 {@link #getResultText()}
     */
    public String rawResult = null;

    /**
     * 获取结果文本
     */
    public String getResultText() {
        // Priority is jsonResult, then stringResult, then rawResult; the result is null only when
        // all three are null.
        if (jsonResult != null) {
            return jsonResult.toString();
        }

        if (stringResult != null) {
            return stringResult;
        }

        return rawResult;
    }

}
