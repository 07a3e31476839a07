package com.eltetor.zhitian.data.entity;

public class BingPic {
    /**
     * A path on the site, without the host.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
