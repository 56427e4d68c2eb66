package com.lannovan.cmzc.bean.event;

/**
 * Login request of the organisation apply forms: JSON text {"phone":..,"pwd":..}, unparsed.
 */
public class LoginEvent {
    private String loginJson;

    public LoginEvent(String loginJson) {
        this.loginJson = loginJson;
    }

    public String getLoginJson() {
        return loginJson;
    }
}
