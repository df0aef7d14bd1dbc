package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK (outside SDK, plain stand-in): the listener of a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
