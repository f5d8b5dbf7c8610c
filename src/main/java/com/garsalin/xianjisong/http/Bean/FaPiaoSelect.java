/*
 * One invoice option: its display name and whether it is checked, which defaults to false.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 发票选择
 */
public class FaPiaoSelect extends Result {
    public boolean isCheck;
    public String name;
}
