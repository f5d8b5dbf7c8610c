/*
 * Platform info that extends BaseModel directly, not Result, so it carries none of Result's status
 * fields.
 */
package com.garsalin.xianjisong.http.Bean;

public class PlatForm extends BaseModel {
    public String service_phone; //客服电话（联系客服）
}
