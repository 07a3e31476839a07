package com.eltetor.zhitian.data;

/**
 * Daily sentence reply; only its content is shown.
 */
public class JinShan {
    private String content;

    public String getContent() {
        return content;
    }
}
