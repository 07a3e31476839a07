package com.eltetor.zhitian.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the today-in-history lookup: the events of the asked month and day.
 */
public class HistoryToday {
    @SerializedName("result")
    private List<Result> contents;

    public List<Result> getContents() {
        return contents;
    }

    public static class Result {
        public String year;
        public String title;
    }
}
