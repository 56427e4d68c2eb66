/*
 * Callback that runs once a login check passes, after any token refresh it needed.
 */
package com.lannovan.cmzc.util;

/**
 * 登录检查通过（必要时已刷新令牌）后执行
 */
public interface LoginCallback {

    void onComplete();
}
