/*
 * Pairs a GroupBean with a TeamBean in one response.
 */
package com.garsalin.xianjisong.http.Bean;

public class PintuanDetail extends Result {
    public GroupBean group;
    public TeamBean team;
}
