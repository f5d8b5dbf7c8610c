/*
 * Data record holding a single total, kept as a string.
 */
package com.garsalin.xianjisong.http.Bean;

public class ZjjTotal extends Result{
    public String total;
}
