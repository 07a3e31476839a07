package com.eltetor.zhitian.data;

import com.eltetor.zhitian.data.entity.ContentList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One day's list from the ONE app: its first content item has the forward text and the image.
 */
public class OneImage {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("content_list")
        private List<ContentList> contentList;

        public List<ContentList> getContentList() {
            return contentList;
        }
    }
}
