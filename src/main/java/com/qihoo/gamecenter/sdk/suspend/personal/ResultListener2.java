/*
 * Receives the PersonalResult that FloatPersonalTask builds when a reply is not ignored.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.suspend.personal.model.PersonalResult;

/**
 *个人信息返回的数据的回调函数
 */
public interface ResultListener2 {
    void onResult(PersonalResult result);
}
