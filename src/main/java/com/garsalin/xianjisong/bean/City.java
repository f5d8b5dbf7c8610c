/*
 * Holds a city's name and pinyin, both fixed at construction and read through getName and
 * getPinyi.
 */
package com.garsalin.xianjisong.bean;

/**
 * 城市：名称和拼音（城市列表按拼音首字母分组）
 */
public class City {
    private String name;
    private String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyi() {
        return pinyin;
    }
}
