/*
 * Holds one row of the project query: the project's name, its organization's name and id, and the
 * address of its service.
 */
package com.alvenex.zhangjinggao.bean;

/** One project a user name belongs to, with the address of its service. */
public class HostUrlBean {
    private String name;
    private String orgName;
    private String orgId;
    private String serviceUrl;

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
