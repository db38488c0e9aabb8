/*
 * Wraps the project query's answer: a code and message as text, and rows listing the matching
 * projects as HostUrlBean objects.
 */
package com.alvenex.zhangjinggao.bean;

import java.util.List;

/** Answer of the project query by user name. */
public class HostUrlResponse {
    private String code;
    private String message;
    private List<HostUrlBean> rows;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<HostUrlBean> getRows() {
        return rows;
    }
}
