/*
 * Pairs ShareData with a TeamBean in one response.
 */
package com.garsalin.xianjisong.http.Bean;

public class ShareBean extends Result {
    public ShareData share;
    public TeamBean team;
}
