/*
 * Keeps one shared UserInfoStore per process, whose public sessionStore slot lets outside code
 * plug in a SessionStore that holds cookies, access tokens and user identity fields. The slot
 * starts as null, and nothing here fills it or guards writes to it, so callers must set it or
 * check it before use.
 */
package com.qihoo.account.session;

public class UserInfoStore {

    /**
     * This is null until outside code assigns it; reach it through getInstance so that every
     * caller shares the same slot.
     */
    public SessionStore sessionStore = null;
    public interface SessionStore {
        /**
         * 获取cookie
         * @return  account cookie
         */
        String getCookie();
        String getAccessToken();
        void setCookie(String token);
        void setAccessToken (String token);
        void saveCookies(String[] cookies);
        void clearAll();
        /**
         * 获取qid
         *
         * @return qid
         */
        String getQid();

        /**
         * 获取昵称
         *
         * @return nickname
         */
        String getNickname();

        /**
         * 获取oaid
         *
         * @return oaid
         */
        String getOaid();
        /**
         * 保存qid
         * @param qid 用户qid
         */
        void saveQid(String qid);
        /**
         * 保存昵称
         * @param nickname 昵称
         */
        void saveNickname(String nickname);

        /** 获取用户名
         * @return String
         */
        String getUsername();
        /**
         * 设置用户名
         * @param username 用户名
         */
        void saveUsername(String username);

        String getLoginAccount();

        Boolean isDudai();

        String getBBSUrl();

        String getKefuUrl();

        String getQdasM2();

        String getUsershowName();
    }

    public static UserInfoStore getInstance() {
        return UserInfoStore.InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and INSTANCE built, only on the first getInstance call, and
     * class initialization ensures one instance even when the first calls run at the same time.
     */
    private static class InstanceHolder {
        static final UserInfoStore INSTANCE = new UserInfoStore();
    }
}
