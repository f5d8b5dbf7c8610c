/*
 * One tracking step with a time and a context; it extends BaseModel, so it is Serializable.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 物流轨迹详情
 */

public class InvoiceContent extends BaseModel {
    public String time;
    public String context;
}
