/*
 * Gson model for a response whose "images" array is read into a list of BingPic entries; the list
 * stays null when the key is absent.
 */
package com.eltetor.zhitian.data;

import com.eltetor.zhitian.data.entity.BingPic;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BingImage {
    @SerializedName("images")
    @Expose
    private List<BingPic> images = null;

    public List<BingPic> getImages() {
        return images;
    }

    public void setImages(List<BingPic> images) {
        this.images = images;
    }

}
