/*
 * Holds one return-type option as a content string and an id; unlike most beans here, it extends
 * nothing.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 退货类型
 */

public class BackServce {
    public String content;
    public String id;
}
