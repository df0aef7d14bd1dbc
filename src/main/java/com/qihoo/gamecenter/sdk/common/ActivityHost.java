package com.qihoo.gamecenter.sdk.common;

/**
 * Marks the SDK's container activity (and the controls that drive it) as the host a handler runs in.
 */
public interface ActivityHost {
}
