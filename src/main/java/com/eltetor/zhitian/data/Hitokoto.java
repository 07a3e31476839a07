/*
 * Gson target for the hitokoto reply; only its single sentence field is read.
 */
package com.eltetor.zhitian.data;

public class Hitokoto {
    private String hitokoto;

    public String getHitokoto() {
        return hitokoto;
    }
}
