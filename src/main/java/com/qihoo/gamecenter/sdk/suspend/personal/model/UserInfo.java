/*
 * Holds the user profile shown in the personal center, filled from the reply's "user" object by
 * PersonalResult.parseResult. That parser reads every string field with optString, so a missing
 * key yields "" rather than null. The fields stay null only on instances not built by that parser.
 * Avatar, large avatar and nickname may hold values from the local account store instead of the
 * server's.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

public class UserInfo {

    /**
     * Kept as the string from the reply, with no conversion.
     */
    private String qid;
    private String nickname;
    /**
     * When the local profile is used, avatarLarge receives the same local avatar, so both fields
     * can hold one image.
     */
    private String avatar;
    private String avatarLarge;
    private String wordScore;
    private String wordInvite;
    /**
     * 0 when vip_level is missing or not a number.
     */
    private int vipLevel;
    private String vipUrl;
    private String memberIcon;
    private String memberUrl;
    private String paidMemberIcon;
    private String paidMemberUrl;
    private String mobile;

    public String getAvatar() {
        return this.avatar;
    }

    public String getAvatarLarge() {
        return this.avatarLarge;
    }

    public String getMemberUrl() {
        return this.memberUrl;
    }

    public String getMemberIcon() {
        return this.memberIcon;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getPaidMemberIcon() {
        return this.paidMemberIcon;
    }

    public String getPaidMemberUrl() {
        return this.paidMemberUrl;
    }

    public String getQid() {
        return this.qid;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public String getVipUrl() {
        return this.vipUrl;
    }

    public String getWordInvite() {
        return this.wordInvite;
    }

    public String getWordScore() {
        return this.wordScore;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    public void setMemberIcon(String memberIcon) {
        this.memberIcon = memberIcon;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPaidMemberIcon(String paidMemberIcon) {
        this.paidMemberIcon = paidMemberIcon;
    }

    public void setPaidMemberUrl(String paidMemberUrl) {
        this.paidMemberUrl = paidMemberUrl;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public void setWordInvite(String wordInvite) {
        this.wordInvite = wordInvite;
    }

    public void setWordScore(String wordScore) {
        this.wordScore = wordScore;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

}
