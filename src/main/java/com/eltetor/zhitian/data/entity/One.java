package com.eltetor.zhitian.data.entity;

import java.util.List;

/**
 * The ONE app's id list; each id keys one day's list.
 */
public class One {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
