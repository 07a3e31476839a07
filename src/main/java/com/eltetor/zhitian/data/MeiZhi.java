/*
 * Gson target for a picture list reply; each Result carries one image URL.
 */
package com.eltetor.zhitian.data;

import com.eltetor.zhitian.data.entity.Result;

import java.util.List;

public class MeiZhi {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
