/*
 * Plain model for an item with a forward text and an image URL, the latter bound to the JSON key
 * "img_url".
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.SerializedName;

public class ContentList {
    private String forward;
    @SerializedName("img_url")
    private String imgUrl;

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getForward() {
        return forward;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
