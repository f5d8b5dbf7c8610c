/*
 * Holds the customer-service chat_url as a single string.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 客服
 */

public class KeFu extends Result{
    public String chat_url;
}
