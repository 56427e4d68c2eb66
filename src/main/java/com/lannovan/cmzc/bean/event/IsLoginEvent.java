package com.lannovan.cmzc.bean.event;

/**
 * Tells the organisation apply forms that the login state has changed.
 */
public class IsLoginEvent {
    private boolean isLogin;

    public IsLoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean getIsLogin() {
        return isLogin;
    }
}
