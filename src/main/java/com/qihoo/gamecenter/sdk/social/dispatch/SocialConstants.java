/*
 * Social-module constants: tab, contact and invite-text keys, a module prefix and id, and result
 * flags. Every LoginConstants member is also reachable through this subclass.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import com.qihoo.gamecenter.sdk.login.dispatch.LoginConstants;

public class SocialConstants extends LoginConstants {

    public static class TabKeys {
        public static final String RECOMM_KEY = "recomm";
        public static final String GLOBAL_RANK_KEY = "globalrank";
    }

	public static class InviteText {
		public static final String INVITE_TEXT_URL = "http://cdn.gamesdk.example/html/gamecenter/invitetext.json";
	}
	
    public static class ContactKeys {
        public static final String ACCESS_CONTACT_KEY = "sdkaccesscontact";
        public static final String INVITE_FRIEND_NAME_KEY = "sdkinvitefriendname";
    }
    
    public static final String SOCIAL_MODULE_PREFIX = "SocialModule.";

    /**
     * Three distinct long codes, with NONE at 0, which is also the default of an unset long.
     */
    public static class ResultFlag {
        public static final long NONE = 0;
        public static final long SUCCESS = 1;
        public static final long FAILURE = 2;
    }
    
    public static final int SOCIAL_MODULE_ID = 4001;
}
