package com.pellalix.unity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pellalix.android.ActivityManager;
import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the game's Unity player activity: Unity is not rebuilt here. It shows a plain
 * screen in place of the game and hands its key events on to the SDK's listeners, as the player does.
 */
public class NirvanaPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // as Unity's player does: the bridge finds the game's activity here
        UnityPlayer.currentActivity = this;
        TextView view = new TextView(this);
        view.setText("Unity game (stand-in)");
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ActivityManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
