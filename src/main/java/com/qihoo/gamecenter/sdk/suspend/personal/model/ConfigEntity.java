/*
 * Parses a JSON reply into a list of floating-menu configuration entries and holds each entry's
 * values. parse rejects empty input, and parseList reads data.conf, copying each entry's key,
 * value, position and UI fields, plus the optional float_conf and float_setting blocks. Each entry
 * is numbered by its position in the array. Label, name, order, kind, status and enabled are never
 * read from the JSON and keep their defaults unless a caller sets them later.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *浮窗菜单配置项
 */
public class ConfigEntity {
    private int index;
    private String menuIcon;
    private String menuName;
    private String onclick;
    private String activityName;
    private String itemParam;
    private String key;
    private String label;
    private String name;
    private int order;
    private int kind;
    private int pos;
    private String settingIcon;
    private String settingName;
    /**
     * Starts at -1 through the constructor, and parsing never changes it.
     */
    private int status;
    private String value;
    private int uiLevel;
    private int uiType;
    private boolean enabled;

    public ConfigEntity() {
        this.status = -1;
    }


    /**
     * Returns null when errno is non-zero and an empty list when data or data.conf is missing or
     * empty. On a JSONException it returns the entries added before the failure, so a bad third
     * element yields a two-entry list, and malformed JSON at the root yields an empty list rather
     * than null.
     */
    private static ArrayList<ConfigEntity> parseList(String jsonString) {
        SuspendLog.info("CurrgameConfigEntity", jsonString);
        ArrayList<ConfigEntity> list = new ArrayList();
        try {
            JSONObject root = new JSONObject(jsonString);
            // optInt gives 0 when errno is absent, so a reply without errno counts as success.
            if (root.optInt("errno") != 0) {
                return null;
            }
            if (root.has("data")) {
                JSONObject data = root.getJSONObject("data");
                if (data.has("conf")) {
                    JSONArray configs = data.getJSONArray("conf");
                    if (configs != null && configs.length() > 0) {
                        int len = configs.length();
                        for (int i = 0; i < len; i++) {
                            // Each element of conf is expected to be a JSON object here.
                            JSONObject config = (JSONObject) configs.get(i);
                            ConfigEntity entity = new ConfigEntity();
                            // optString and optInt give "" and 0 for missing keys, so these
                            // top-level fields are never left null by parsing.
                            entity.setKey(config.optString("m_key"));
                            entity.setValue(config.optString("m_val"));
                            entity.setPos(config.optInt("pos"));
                            entity.setUiLevel(config.optInt("ui_level"));
                            // The index set just below follows array order: the element at i = 2
                            // gets 259, and reordering conf on the server renumbers every entry
                            // after the change.
                            entity.setUiType(config.optInt("ui_type"));
                            // 配置项序号从 257 开始
                            entity.setIndex(i + 256 + 1);
                            // Both nested blocks are optional, and when one is missing its menu or
                            // setting fields stay null rather than "".
                            if (config.has("float_conf")) {
                                JSONObject float_conf = config.getJSONObject("float_conf");
                                entity.setMenuIcon(float_conf.optString("menuIcon"));
                                entity.setMenuName(float_conf.optString("menuName"));
                                entity.setOnclick(float_conf.optString("onclick"));
                                // The JSON key is all lower case here, unlike the camel-case keys
                                // beside it.
                                entity.setActivityName(float_conf.optString("activityname"));
                                entity.setItemParam(float_conf.optString("itemParam"));
                            }
                            if (config.has("float_setting")) {
                                JSONObject float_setting = config.getJSONObject("float_setting");
                                // float_setting uses the same menuIcon and menuName keys as
                                // float_conf but fills the separate setting icon and name.
                                entity.setSettingIcon(float_setting.optString("menuIcon"));
                                entity.setSettingName(float_setting.optString("menuName"));
                            }
                            list.add(entity);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            SuspendLog.logException("CurrgameConfigEntity", e);
        }
        return list;
    }

    /**
     * Null or empty input returns null without logging, the same result as a non-zero errno.
     */
    public static ArrayList<ConfigEntity> parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return parseList(jsonString);
    }

    public int getOrder() {
        return this.order;
    }

    public int getKind() {
        return this.kind;
    }

    public String getMenuIcon() {
        return this.menuIcon;
    }

    public String getKey() {
        return this.key;
    }

    public String getLabel() {
        return this.label;
    }

    public String getItemParam() {
        return this.itemParam;
    }

    public String getValue() {
        return this.value;
    }

    public int getIndex() {
        return this.index;
    }

    public String getMenuName() {
        return this.menuName;
    }

    public int getStatus() {
        return this.status;
    }

    public String getName() {
        return this.name;
    }

    public int getPos() {
        return this.pos;
    }

    public String getSettingIcon() {
        return this.settingIcon;
    }

    public String getSettingName() {
        return this.settingName;
    }

    public int getUiLevel() {
        return this.uiLevel;
    }

    public int getUiType() {
        return this.uiType;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItemParam(String itemParam) {
        this.itemParam = itemParam;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSettingIcon(String settingIcon) {
        this.settingIcon = settingIcon;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setUiLevel(int uiLevel) {
        this.uiLevel = uiLevel;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getOnclick() {
        return this.onclick;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
