/*
 * Holds the text and layout type of the floating-window guide, parsed from one JSON object and
 * marked valid only when that object parses.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮窗引导信息
 */
public class GuidBean {
    public static final int UI_TYPE_ONE = 1;
    public static final int UI_TYPE_TWO = 2;
    /**
     * Stays false for empty input and for JSON that cannot be parsed, because setValid(true) is
     * reached only after parsing succeeds.
     */
    private boolean valid;
    /**
     * Left at 0 when uitype is absent, which matches neither UI_TYPE_ONE nor UI_TYPE_TWO.
     */
    private int uiType;
    private String word1;
    private String word2;

    /**
     * Returns "" for a null or empty value and the trimmed text otherwise, e.g. "  Tap here "
     * becomes "Tap here"; getWord2 follows the same rule.
     */
    public String getWord1() {
        return TextUtils.isEmpty(word1) ? "" : word1.trim();
    }

    public String getWord2() {
        return TextUtils.isEmpty(word2) ? "" : word2.trim();
    }

    public int getUiType() {
        return this.uiType;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public void setWord1(String word1) {
        this.word1 = word1;
    }

    public void setWord2(String word2) {
        this.word2 = word2;
    }

    public static GuidBean parse(String jsonString) {
        GuidBean bean = new GuidBean();
        if (TextUtils.isEmpty(jsonString)) {
            bean.setValid(false);
            return bean;
        }
        try {
            JSONObject root = new JSONObject(jsonString);
            // A uitype that is present but not a number gives 0 through optInt and does not fail
            // the parse.
            if (root.has("uitype")) {
                bean.setUiType(root.optInt("uitype"));
            }
            if (root.has("word1")) {
                bean.setWord1(root.optString("word1"));
            }
            if (root.has("word2")) {
                bean.setWord2(root.optString("word2"));
            }
            bean.setValid(true);
        } catch (JSONException e) {
            SuspendLog.logException("FloatGuidBean", e);
        }
        return bean;
    }
}
