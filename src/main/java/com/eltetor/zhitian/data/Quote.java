/*
 * Gson reads the reply's result object into Result, whose famous_saying field holds the single
 * saying the app uses.
 */
package com.eltetor.zhitian.data;

import com.google.gson.annotations.SerializedName;

/**
 * Random famous saying reply.
 */
public class Quote {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("famous_saying")
        public String famousSaying;
    }
}
