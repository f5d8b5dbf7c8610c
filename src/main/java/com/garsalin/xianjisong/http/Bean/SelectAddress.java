/*
 * One region option, given as an id and name pair.
 */
package com.garsalin.xianjisong.http.Bean;

public class SelectAddress extends Result {
    public String region_id;
    public String region_name;
}
