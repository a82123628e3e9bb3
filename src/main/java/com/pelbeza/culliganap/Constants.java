package com.pelbeza.culliganap;

public class Constants {

    /**
     * Preference key holding how the user signed in: NORMAL_LOGIN or SSO_LOGIN.
     */
    public static final String LOGIN_TYPE = "loginType";
    public static final String NORMAL_LOGIN = "normal";
    public static final String SSO_LOGIN = "sso";
}
