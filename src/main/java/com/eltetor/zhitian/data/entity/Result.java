package com.eltetor.zhitian.data.entity;

/**
 * One picture of the gank.io list.
 */
public class Result {
    private String url;

    public String getUrl() {
        return url;
    }
}
