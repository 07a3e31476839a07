/*
 * Carries one brief text field, read and written by simple accessors.
 */
package com.eltetor.zhitian.data.entity.suggestion;

public class Sport {
    private String brief;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
