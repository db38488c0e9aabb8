/*
 * Holds an upload answer: an integer code, a message, and a Data whose url gives the uploaded
 * file's address on the server.
 */
package com.alvenex.zhangjinggao.bean;

/** Answer of a file upload to the server. */
public class ServerUploadBean {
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
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
