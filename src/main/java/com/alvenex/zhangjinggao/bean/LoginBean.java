/*
 * Carries the authorization-code answer: an integer code, the authorization code itself in data,
 * and a message in msg.
 */
package com.alvenex.zhangjinggao.bean;

/** Answer of the authorization-code request: data holds the code. */
public class LoginBean {
    private int code;
    private String data;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
