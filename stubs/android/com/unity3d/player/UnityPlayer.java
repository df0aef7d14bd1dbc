package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player class (the Unity engine is not rebuilt here): it holds the game's
 * current activity, and UnitySendMessage records and prints what the game's scripts would receive.
 */
public class UnityPlayer {

    /** The game's activity; the player activity sets it when it is created. */
    public static Activity currentActivity;

    /** One message sent to a game object's method. */
    public static final class Message {
        public final String object;
        public final String method;
        public final String message;

        Message(String object, String method, String message) {
            this.object = object;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return object + "." + method + "(" + message + ")";
        }
    }

    private static final List<Message> messages = new ArrayList<Message>();

    public static void UnitySendMessage(String object, String method, String message) {
        synchronized (messages) {
            messages.add(new Message(object, method, message));
        }
        System.out.println("UnitySendMessage " + object + "." + method + ": " + message);
    }

    /** What the game received so far, oldest first. */
    public static List<Message> received() {
        synchronized (messages) {
            return new ArrayList<Message>(messages);
        }
    }

    public static void clearReceived() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
