/*
 * Holds one entry of the personal-center module list built by PersonalResult.parseResult. That
 * parser always fills key, value, package, activity and function code, using defaults when they
 * are absent. appName, sms, name and icon stay null unless the JSON contains them.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

/**
 * 个人中心模块项
 */
public class ModuleItem {
    private String activityName;
    private String name;
    private String appName;
    private String key;
    private String icon;
    /**
     * Defaults to the package passed to parseResult when the entry has no packname.
     */
    private String packName;
    private String sms;
    private String value;
    /**
     * Taken from the module's function_code, with 2049 as the fallback. It does not come from
     * PersonalResult.getFunctionCode, which only decides whether the module is kept.
     */
    private int functionCode;

    public String getActivityName() {
        return this.activityName;
    }

    public String getAppName() {
        return this.appName;
    }

    public int getFunctionCode() {
        return this.functionCode;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public String getPackName() {
        return this.packName;
    }

    public String getSms() {
        return this.sms;
    }

    public String getValue() {
        return this.value;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

}
