/*
 * Holds one configuration entry as a name and value string pair.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 配置文件
 */

public class Configure extends Result{
    public String name;
    public String value;
}
