/*
 * Holds whether a share finished and a message, which is empty by default.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.core;

/**
 * 分享状态
 * 
 */
public class ShareState {
    public boolean completed = false;
    public String message = "";
}
