/*
 * Shared response fields; subclasses here extend it raw, which leaves their data field typed
 * Object.
 */
package com.garsalin.xianjisong.http.Bean;

public class Result<T> extends BaseModel {
    public boolean hasmore = false;
    public boolean success;
    public int code;
    public String msg;
    public T data;
    public int page_total;
}
