/*
 * Holds the latest-version answer: a text code plus a nested Data with the download url, the
 * forceInstall flag, the release notes in content and the version number.
 */
package com.alvenex.zhangjinggao.bean;

/** Answer of the latest-version request. */
public class NewVersionModel {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        private int forceInstall;
        private String content;
        /**
         * The number is in the dotted form that VersionCodeUtil.hasNewVersion takes, such as
         * "1.0.1".
         */
        private String number;

        public String getUrl() {
            return url;
        }

        public int getForceInstall() {
            return forceInstall;
        }

        public String getContent() {
            return content;
        }

        public String getNumber() {
            return number;
        }
    }
}
