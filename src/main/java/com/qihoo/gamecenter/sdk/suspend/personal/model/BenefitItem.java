/*
 * Holds one benefit entry built by PersonalResult.parseResult. Every string field there is read
 * with optString, so a missing key becomes "" rather than null.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

/**
 *福利
 * 集合的参数实体
 */
public class BenefitItem {
    private String id;
    private String content;

    /**
     * Keeps the server's raw text unchanged, unlike superFlag, which is reduced to a boolean.
     */
    private String flag;

    private String icon;

    /**
     * Set only when the entry's super value is "1"; it is read back through isSuper.
     */
    private boolean superFlag;

    private String title;

    private String type;

    private String url;

    public String getContent() {
        return this.content;
    }

    public String getFlag() {
        return this.flag;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public boolean isSuper() {
        return this.superFlag;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setContent(String textContent) {
        this.content = textContent;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String textId) {
        this.id = textId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSuper(boolean superFlag) {
        this.superFlag = superFlag;
    }
}
