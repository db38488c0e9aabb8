/*
 * Carries only the login answer's text code and message; no session field is read here.
 */
package com.alvenex.zhangjinggao.bean;

/** Answer of the project login; the session comes as a cookie. */
public class LoginResponse {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
