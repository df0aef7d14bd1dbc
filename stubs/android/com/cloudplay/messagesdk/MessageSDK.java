package com.cloudplay.messagesdk;

/**
 * Stand-in for the cloud-gaming host's message SDK (outside SDK, plain stand-in). No cloud host is
 * present here: init records the package and business id it was given, and nothing is connected.
 */
public class MessageSDK {

    private static MessageSDK instance;

    private final String packageName;
    private final String bid;
    private boolean debug;

    private MessageSDK(String packageName, String bid) {
        this.packageName = packageName;
        this.bid = bid;
    }

    public static synchronized MessageSDK init(String packageName, String bid) {
        instance = new MessageSDK(packageName, bid);
        return instance;
    }

    public MessageSDK setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
