/*
 * Groups the host names probed by network diagnosis into four fixed DomainList instances. The
 * public constants are created empty, and the static block then fills each one from its private
 * array, so they hold their domains once the class has loaded.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

public class DomainConfig {

    public static class DomainList {
        /**
         * Set only from DomainConfig's static block; the outer class can write it because a nested
         * class's private members are visible to it.
         */
        private String[] domains;

        public String[] getDomains() {
            // Returns the shared array itself, so a change made by one caller is seen by every
            // later reader.
            return domains;
        }
    }

    public static final DomainList openApiHosts = new DomainList();
    public static final DomainList mgameHosts = new DomainList();
    public static final DomainList gameBoxHosts = new DomainList();
    public static final DomainList allHosts = new DomainList();

    private static final String[] OPENAPI_DOMAINS = new String[] {
            "openapi.sdkhost.example",
            "login.sdkhost.example"
    };
    private static final String[] MGAME_DOMAINS = new String[] {
            "game.sdkhost.example",
            "api.payhost.example",
            "pay.sdkhost.example"
    };
    private static final String[] GAMEBOX_DOMAINS = new String[] {
            "api.box.sdkhost.example",
            "relation.box.sdkhost.example"
    };
    private static final String[] ALL_DOMAINS = new String[] {
            "api.box.sdkhost.example",
            "game.sdkhost.example",
            "open.game.sdkhost.example",
            "mpay.game.sdkhost.example",
            "openapi.sdkhost.example",
            "passport.sdkhost.example"};

    static {
        openApiHosts.domains=OPENAPI_DOMAINS;
        mgameHosts.domains=MGAME_DOMAINS;
        gameBoxHosts.domains=GAMEBOX_DOMAINS;
        allHosts.domains=ALL_DOMAINS;
    }

}
