/*
 * Holds the platform login answer: an integer code, a message and, inside Data, the token issued
 * for the user.
 */
package com.alvenex.zhangjinggao.bean;

/** Answer of the platform login. */
public class ShsLoginBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
