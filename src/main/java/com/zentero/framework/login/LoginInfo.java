package com.zentero.framework.login;

/**
 * 用户中心登录参数: Q/T cookie、qid, 以及换取到的rd登录票据
 */
public class LoginInfo {
    public String tCookie;
    public String qCookie;
    public String qid;
    public String rd;
}
