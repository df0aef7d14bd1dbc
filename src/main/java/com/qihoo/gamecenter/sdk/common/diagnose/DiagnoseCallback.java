/*
 * Callback that a network diagnoser invokes once its diagnosis run has finished.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

public interface DiagnoseCallback {
    void onDone();
}
